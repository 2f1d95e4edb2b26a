/*
 * Shows the user's notifications grouped by job, newest first. A row can be swiped open to delete
 * it, or tapped to open its details. Each onResume asks the server for the global notifications
 * and redraws at once from the local database; onConnectionSuccess redraws again when that request
 * succeeds. After a delete succeeds, it first removes that job's notifications from the database.
 * jobFeeds and notificationsSelectedToDelete are shared between the swipe listener and the delete
 * callback. A details screen that finishes with RESULT_OK also closes this screen and passes its
 * data on.
 */
package com.quavorio.picklejobsltd.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.PJobFeed;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.utils.Key;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/// <summary>
/// This is Job Feed Screen which is also referred as Notification Screen is presented in Pickle.
/// All Notifications related with the User will available here for the Users.
/// </summary>
public class JobFeedActivity extends PickleActivity {

    /**
     * Request code for the details screen, matched in onActivityResult.
     */
    private final static int NOTIFICATION_REQUEST = 100;

    private com.quavorio.picklejobsltd.adapters.JobFeedAdapter jobFeedAdapter;

    private ArrayList<PJobFeed> jobFeeds;

    private ListView lJobFeeds;

    /**
     * Replaced on every refresh.
     */
    private com.quavorio.picklejobsltd.adapters.JobFeedAdapter mAdapter;

    /**
     * Positions from the adapter's delete click. Only the first is used, both to choose the job to
     * delete and later to remove it locally.
     */
    private List<Integer> notificationsSelectedToDelete ;

    private static DBAdapter dbAdapter = DBAdapter.getInstance();

    /**
     * True while a row is swiped open; the item click handler then ignores taps, so an open row
     * does not start the details screen.
     */
    private boolean isItemOpen = false;

    /**
     * Provides capability to intercept List View Item Actions
     * like Delete & Item Open(Swipe To Left).
     */
    com.quavorio.picklejobsltd.adapters.JobFeedAdapter.SwipeListViewListener swipeListViewListener = new com.quavorio.picklejobsltd.adapters.JobFeedAdapter.SwipeListViewListener() {
        @Override
        public void onListItemOpen() {
            isItemOpen = true;
        }

        @Override
        public void onListItemClosed()
        {
            isItemOpen = false;
        }

        @Override
        public void onItemDeleteClick(List<Integer> selectedItems) {
            notificationsSelectedToDelete = selectedItems;
            // Only the first selected position is acted on.
            PJobFeed feed = jobFeeds.get(selectedItems.get(0));

            if(feed != null){
                deleteNotificationFromFeed(feed.getJobID());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_feed);
        PApplication.getInstance().sendAnalyticsAction(getString(R.string.global_notifications));

        bindViews();
    }

    public void bindViews() {
        lJobFeeds = (ListView) findViewById(R.id.listJobFeeds);
    }

    /**
     * Handles control taps in this screen.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.imBack:
                finish();
                break;
        }
    }

    /**
     * Load JobFeeds & Refresh the List UI
     */
    private void refreshAdapter() {
        // Reloads from the database on every call, so the list shows what is stored now.
        jobFeeds = dbAdapter.getNotification().getJobFeeds();
        Collections.sort(jobFeeds, new Comparator<PJobFeed>() {
            @Override
            public int compare(PJobFeed lhs, PJobFeed rhs) {
                Date job1 = null, job2 = null;
                String job1Date = lhs.getDateSent();
                String job2Date = rhs.getDateSent();
                // The comparator returns 1 when lhs is earlier, so later dates sort first. A new
                // formatter is made for each comparison.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                try {
                    job1 = df.parse(job1Date);
                    job2 = df.parse(job2Date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A date that does not match leaves the pair in the order it had.
                    return 0;
                }
                // For example, if lhs was sent before rhs this gives 1 and places lhs after rhs;
                // equal dates give 0.
                return job1.before(job2) ? 1 : job1.after(job2) ? -1 : 0;
            }
        });

        /* Intialize adapter */
        mAdapter = new com.quavorio.picklejobsltd.adapters.JobFeedAdapter(this, jobFeeds, swipeListViewListener);
        // Single mode lets only one row be swiped open at a time.
        mAdapter.setMode(Attributes.Mode.Single);
        lJobFeeds.setAdapter(mAdapter);

        lJobFeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (!isItemOpen) {
                    PJobFeed jobFeed = (PJobFeed) parent.getItemAtPosition(position);

                    Intent notificationActivity = new Intent(JobFeedActivity.this, NotificationsDetailsActivity.class);
                    notificationActivity.putExtra(Key.JOB_ID, jobFeed.getJobID());
                    notificationActivity.putExtra(Key.JOB_TITLE, jobFeed.getJobTitle());
                    startActivityForResult(notificationActivity, NOTIFICATION_REQUEST);
                }
            }
        });

        lJobFeeds.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((SwipeLayout)(lJobFeeds.getChildAt(position - lJobFeeds.getFirstVisiblePosition()))).open(true);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The server result arrives in onConnectionSuccess and redraws there; the refresh below
        // shows the stored data in the meantime.
        Request.getInstance().pGlobalNotificationsRequest(this, null, onNetworkListener);
        refreshAdapter();
    }

    @Override
    public void onConnectionSuccess(Response response) {
        switch (response.getRequest()) {
            case REQUEST_NOTIFICATION_GLOBAL:
                refreshAdapter();
                break;
            case REQUEST_NOTIFICATION_DELETE:
                // Looks up the job id through the position saved when the delete was tapped, in
                // the list as it stands now.
                dbAdapter.getNotification().deleteNotificationForJob(jobFeeds.get(notificationsSelectedToDelete.get(0)).getJobID());

                refreshAdapter();
                isItemOpen = false;
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NOTIFICATION_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Passes the details screen's result up to this screen's caller and closes.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    private void deleteNotificationFromFeed(int jobId) {
        VPAPIRequest mRequest = new VPAPIRequest(this, getResources().getString(R.string.popup_deleting_job_feed));
        // This activity is passed in, and a success comes back to onConnectionSuccess under
        // REQUEST_NOTIFICATION_DELETE.
        APIData postAPIInfo = new APIData(PickleAPI.deleteNotoficationFromFeed(jobId),
                null, EHttp.POST, this, ERequest.REQUEST_NOTIFICATION_DELETE, true);
        mRequest.execute(postAPIInfo);
    }
}
