/*
 * Swipe-to-delete list of job feed entries built on the swipe library's adapter, which splits row
 * creation from data binding. generateView inflates a row once and wires its swipe and trash
 * listeners, which hold no item and only call the SwipeListViewListener; fillValues then binds
 * title, category name, notification count and the poster's picture and verified badge for a
 * position. Deletion itself is left to the listener, which gets the positions of the open rows.
 */
package com.quavorio.picklejobsltd.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.model.PJobFeed;
import com.quavorio.picklejobsltd.services.CategoryService;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class JobFeedAdapter extends BaseSwipeAdapter {

    /**
     * Held by reference, so changes made by the owner appear after notifyDataSetChanged.
     */
    private ArrayList<PJobFeed> jobFeeds;
    private Context context;
    private SwipeListViewListener swipeListViewListener;

    public JobFeedAdapter(Context context,ArrayList<PJobFeed> jobFeeds,SwipeListViewListener swipeListViewListener) {
        this.context = context;
        this.jobFeeds = jobFeeds;
        this.swipeListViewListener = swipeListViewListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // The same id for every position, so every row uses one swipe layout.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_job_feed, null);
        final SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // On open the trash icon plays a 500 ms Tada starting after 100 ms, then the
                // listener is told.
                YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.trash));
                swipeListViewListener.onListItemOpen();
            }

            @Override
            public void onClose(SwipeLayout layout) {
                super.onClose(layout);
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
                super.onStartClose(layout);
                // The closed notice is posted 250 ms after closing starts, on the thread that
                // creates the Handler, which needs a Looper, rather than at the start of the
                // close.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        swipeListViewListener.onListItemClosed();
                    }
                }, 250);
            }
        });

        v.findViewById(R.id.trash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends every open row's position, not just this row's; with one open row it is a
                // one-item list.
                swipeListViewListener.onItemDeleteClick(getOpenItems());
            }
        });

        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        // Views are looked up on every bind because the row comes from generateView with no holder
        // attached.
        PJobFeed jobFeed = jobFeeds.get(position);
        ImageView iProfile = (ImageView) convertView.findViewById(R.id.imProfilePicture);
        ImageView verifiedIcon = (ImageView) convertView.findViewById(R.id.verificationIcon);
        TextView tJobTitle = (TextView) convertView.findViewById(R.id.lblJobTitle);
        TextView tJobCategory = (TextView) convertView.findViewById(R.id.lblCategory);
        TextView tNotificationCount = (TextView) convertView.findViewById(R.id.lblNotificationCount);

        // With no job, the picture and badge are cleared. With a job, getUser() must not be null.
        if(jobFeed.getJob() != null) {
            CommonService.setProfileImage(jobFeed.getJob().getUser().getProfileImageUrl(),iProfile);
            if (jobFeed.getJob().getUser().isVerified()) {
                verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                verifiedIcon.setVisibility(View.GONE);
            }
        } else {
            iProfile.setImageDrawable(null);
            verifiedIcon.setVisibility(View.GONE);
        }

        tJobTitle.setText(jobFeed.getJobTitle());
        tJobCategory.setText(CategoryService.nameForCategory(jobFeed.getJobCategory()));
        // The count is always shown; unread state only picks the badge, red if any notification is
        // unread and grey otherwise.
        tNotificationCount.setText(String.valueOf(jobFeed.getNotificationCount()));
        if(jobFeed.isAnyUnReadNotifications()) {
            UIUtils.setBackgroundForView(tNotificationCount, R.drawable.notification_red_btn);
        } else {
            UIUtils.setBackgroundForView(tNotificationCount, R.drawable.notification_grey_btn);
        }

    }

    @Override
    public int getCount() {
        return jobFeeds.size();
    }

    @Override
    public Object getItem(int position) {
        return jobFeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries move or are removed.
        return position;
    }

    public interface SwipeListViewListener {
        void onItemDeleteClick(List<Integer> positions);

        void onListItemOpen();

        void onListItemClosed();
    }

}
