/*
 * Shows the chat thread of one job, found by the job id in the launching intent, and keeps it
 * current while the screen is started. onStart launches a background thread that sends a poll
 * request for the job and then waits one polling interval, over and over. Each poll success
 * reloads the messages from the local database through refreshAdapter, which posts the list update
 * to the list view. Sending a message pauses that thread, and polling restarts after the send
 * succeeds or fails, but only while mStarted is still true; onStop ends the thread. Responses
 * delivered to the activity are handled on the handler made in onCreate, where a poll result also
 * requests the job's notifications and a notification reading result marks chat notifications as
 * read.
 */
package com.quavorio.picklejobsltd.chat;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.enumeration.ENotificationType;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PChat;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PNotification;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.DeviceUtils;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.PTextWatcher;
import com.quavorio.picklejobsltd.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description           This class displays the chat of a single job and allows
 *                        interaction with the chat.
 * @see                   PickleActivity.java
 */

public class ChatActivity extends PickleActivity implements PTextWatcher.OnTextChangeListener {

    /*______________________________________________ _____________________________________________*/
    /*____________________________________________ Members __________________________________________*/
    /*____________________________________________ _____________________________________________*/

    // Chat Checking Interval
    private static final long       CHAT_POLLING_INTERVAL_MS        = 1000;            //1 second

    // Private
    private TextView                lUserName, lNoChatsAvailable;
    private ListView                lChatMessages;
    private ImageButton             bCall;
    private EditText                eMessage;
    private Button                  bSend;
    private MessagesAdapter         messagesAdapter;
    private ArrayList<PChat>        messagesList;
    private PJob                    job;
    private int                     jobId;
    private String                  body;
    private Handler                 mMainHandler;
    /**
     * One Runnable instance is reused by every polling thread that startChatRefresh creates; each
     * pass sends a poll request for this job and then pauses for CHAT_POLLING_INTERVAL_MS before
     * the next.
     */
    private Runnable                mRefreshRunnable = new Runnable() {
        // Loop flag kept inside the Runnable; only an interrupt during the pause clears it.
        private boolean mRunning = true;

        @Override
        public void run() {

            // Reset on entry because the same Runnable outlives each thread: a stop leaves this
            // false, and a restarted thread would otherwise exit at once without polling.
            mRunning = true;

            while (mRunning) {

                // Extra
                Extra extra = new Extra();
                extra.setJobID(jobId);
                // The poll uses its own listener rather than the activity's, so a success here
                // refreshes straight from the local database, and a failure is dropped until the
                // next pass tries again.
                Request.getInstance().pPollChatRequest(job, ChatActivity.this, new VPAPIRequest.OnNetworkListener() {

                    @Override
                    public void onConnectionSuccess(Response response) {
                        refreshAdapter();
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        // do nothing...
                    }
                }, extra);

                // The wait is on this Runnable's own monitor, so an interrupt is the only thing
                // that ends the pause early. An interrupt that lands during the request can be
                // cleared by it (a SharedPreferences apply does on this host), so
                // stopChatRefresh interrupts again until the loop has ended.
                synchronized (this) {

                    try {
                        wait(CHAT_POLLING_INTERVAL_MS);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                        // Ending the loop lets the thread finish, which is what the join loop in
                        // stopChatRefresh waits for.
                        mRunning = false;
                    }
                }
            }
        }
    };
    /**
     * Non-null only while a polling thread has been started and not yet stopped; startChatRefresh
     * and stopChatRefresh use it to keep at most one thread at a time.
     */
    private Thread                  mRefreshThread     = null;
    /**
     * Whether the last row was in view at the latest scroll callback. It starts true so the first
     * load jumps to the newest message; after that, new messages auto-scroll only when the user
     * was already at the bottom.
     */
    private boolean                 lastItemSeen = true;
    // True between onStart and onStop; a send answered after onStop does not restart polling.
    private boolean                 mStarted = false;

    /*______________________________________________ _____________________________________________*/
    /*____________________________________________ Methods __________________________________________*/
    /*____________________________________________ _____________________________________________*/

	/*_______________________ SuperClass _______________________ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Analytics
        PApplication.getInstance().sendAnalyticsAction(getString(R.string.chat));
        // Super
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Created on the thread running onCreate, so runnables posted to it in onConnectionSuccess
        // run on the main thread.
        mMainHandler = new Handler();
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
        // Polling runs only between onStart and onStop; mStarted is set first so that a send
        // answered while the screen is visible may restart polling.
        startChatRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStarted = false;
        // Blocks until the polling thread has exited, so no poll loop is left running once the
        // activity is stopped.
        stopChatRefresh();
    }

    /*_______________________ Methods __________________________ */

	/*_______________________ Assistant ________________________ */
    private void bindViews() {
        // Initialization
        lUserName = (TextView) findViewById(R.id.lblCandidateName);
        lNoChatsAvailable = (TextView) findViewById(R.id.lblNoChats);
        lChatMessages = (ListView) findViewById(R.id.listMessages);
        bCall = (ImageButton) findViewById(R.id.btnCall);
        eMessage = (EditText) findViewById(R.id.edtMessage);
        eMessage.addTextChangedListener(new PTextWatcher(this, R.id.edtMessage));
        bSend = (Button) findViewById(R.id.btnSend);
        // Global layout listener
        final View activityRootView = findViewById(R.id.activityRoot);
        // Detects the soft keyboard by how much shorter the activity root is than the window root,
        // and forces the list to its end when the keyboard appears.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int prevDiff = 0;

            @Override
            public void onGlobalLayout() {
                int diff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // Acts only when the height difference changed since the previous layout pass, so
                // repeated layouts with the keyboard open do not keep scrolling.
                if (prevDiff != diff) {
                    // Example: a window height of 2000 and an activity root of 1200 give a diff of
                    // 800 and a ratio of 0.4, above 0.3, so the list is forced down; a diff of 100
                    // gives 0.05 and is ignored.
                    float displayRatio = diff * 1.0f / activityRootView.getRootView().getHeight();
                    if (displayRatio > 0.3) {
                        scrollListDown(false, true);
                    }
                }
                prevDiff = diff;
            }
        });
        // Chat stuff
        setupChat();
    }

    private void setupChat() {

        lChatMessages.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible position reaches the end: with first 5, 10 visible
                // and 15 total, 5 + 10 >= 15. An empty list (0 + 0 >= 0) also counts as seen.
                lastItemSeen = (firstVisibleItem + visibleItemCount >= totalItemCount);

            }
        });

        // A missing extra yields 0, which is passed to the database lookup like any other id.
        jobId = getIntent().getIntExtra(Key.JOB_ID, 0);
        // Reads the job together with its user data from the local database; a null result closes
        // the screen below.
        job = dbAdapter.getJob().getJobInfoWithUser(jobId);

        messagesAdapter = new MessagesAdapter(this);
        lChatMessages.setAdapter(messagesAdapter);

        if (job == null) {
            // Finishing here skips setHeader and the candidate check, both of which read from the
            // job.
            finish();
            return;
        } else {
            setHeader();
            refreshAdapter();
        }

        // The no-chats label is shown only when the job has no candidates.
        if (job.getCandidateCount() > 0) {
            lNoChatsAvailable.setVisibility(View.GONE);
        } else {
            lNoChatsAvailable.setVisibility(View.VISIBLE);
        }

    }

	/*_______________________ CallBacks ________________________ */

    public void onClick(View v) {
        // Switch
        switch (v.getId()) {
            case R.id.imBack:
                finish();
                break;

            case R.id.relChatTitle:
                startJobInfo(job);
                break;

            case R.id.btnSend:
                // Extra
                Extra extra = new Extra();
                extra.setJobID(jobId);
                // Send message
                getBody();
                // The body is read fresh from the field; when isValid rejects it, nothing is sent
                // and polling keeps running.
                if (isValid(body)) {
                    // Stop chat refresh
                    stopChatRefresh();
                    // Server Request
                    Request.getInstance().pSendChatRequest(jobId, body, this, onNetworkListener, extra);
                }
                break;
            default:
                break;
        }
    }

    private void startChatRefresh() {
        // Does nothing while a thread is already recorded, so repeated calls never start a second
        // poller.
        if (mRefreshThread == null) {
            mRefreshThread = new Thread(mRefreshRunnable);
            mRefreshThread.start();
        }
    }

    private void stopChatRefresh() {
        if (mRefreshThread != null) {
            try {
                // Each round sends the interrupt again and waits at most one polling interval,
                // ending only once the thread is dead, so this call blocks its caller until
                // polling has stopped.
                while (mRefreshThread.isAlive()) {
                    mRefreshThread.interrupt();
                    mRefreshThread.join(CHAT_POLLING_INTERVAL_MS);
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            mRefreshThread = null;
        }
    }

    /**
     * Stores the current text in the body field, which both isValid and the send request read.
     */
    private void getBody() {
        // Body
        body = eMessage.getText().toString();
    }

    private void setHeader() {
        // Set Texts and other stuff
        if (job.getUser().getUsername().equals(Preferences.getUserName())) {
            if (job.getAssignedToUser() != null) {
                lUserName.setText(job.getAssignedToUser().getFirstName());
            }
        } else {
            lUserName.setText(job.getUser().getFirstName());
        }
        lUserName.setAllCaps(true);

        // The call button needs both the job's permission for calls and a device able to place
        // them.
        if (job.isAllowPhoneCalls() && DeviceUtils.doesThisDeviceSupportsCall()) {
            bCall.setVisibility(View.VISIBLE);
        } else {
            bCall.setVisibility(View.GONE);
        }
    }

    private void refreshAdapter() {
        // Get Messages
        messagesList = dbAdapter.getChat().getMessages(jobId);
        if (messagesList.size() > 0) {
            // Records the id of the last message in the list as this job's chat index; an empty
            // list leaves the stored index unchanged.
            Preferences.setChatMessageIndexForJob(jobId, messagesList.get(messagesList.size() - 1).getChatMessageId());
        }
        // Reloads the adapter items but scrolls only when the user was already at the bottom.
        scrollListDown(true, false);
    }

    private void scrollListDown(final boolean invalidateItems, final boolean forceScroll) {
        // Scroll down
        lChatMessages.post(new Runnable() {

            @Override
            public void run() {
                if (invalidateItems) {
                    // setItems ignores an empty list, so an empty reload leaves the old rows in
                    // place.
                    messagesAdapter.setItems(messagesList);
                    messagesAdapter.notifyDataSetChanged();
                }

                // scroll down
                if (lastItemSeen || forceScroll) {
                    // Selecting the last position brings the newest message into view at the
                    // bottom.
                    lChatMessages.setSelection(lChatMessages.getCount() - 1);
                }
            }
        });
    }

    /**
     * Keeps the send button's enabled state and text color in step, with one color for enabled and
     * another for disabled.
     */
    private void enableSend(boolean status) {
        // status
        bSend.setEnabled(status);
        // color
        if (status) {
            bSend.setTextColor(getResources().getColor(R.color.pFontBlue));
        } else {
            bSend.setTextColor(getResources().getColor(R.color.pFontFieldBlue));
        }
    }

	/*_______________________ Listener_Call ____________________ */

    @Override
    public void OnTextTyped(boolean textChanged, int view) {
        // get body
        getBody();
        // check if chatting is valid.
        if (isValid(body)) {
            // The send button follows isValid on every text change reported by the watcher.
            enableSend(true);
        } else {
            enableSend(false);
        }
    }

    @Override
    public void onConnectionSuccess(final Response response) {

        // The superclass handles the response first; everything below is posted to mMainHandler so
        // that view changes run on the main thread, whatever thread delivered the response.
        super.onConnectionSuccess(response);

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {

                switch (response.getRequest()) {
                    case REQUEST_POLL_CHATS: {
                        refreshAdapter();
                        // Server request
                        Request.getInstance().pNotificationsJobRequest(jobId, null, ChatActivity.this, onNetworkListener);
                    }
                    break;

                    case REQUEST_CHAT_SEND: {
                        HashMap<String, String> parameters = new HashMap<String, String>();

                        // Tags the analytics event as customer when the logged-in user owns the
                        // job and as fixer otherwise.
                        if (job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())) {
                            parameters.put(getString(R.string.chat_type), getString(R.string.chat_type_customer));
                        } else {
                            parameters.put(getString(R.string.chat_type), getString(R.string.chat_type_fixer));
                        }
                        // Analytics
                        PApplication.getInstance().sendAnalyticsAction(getString(R.string.chat_sent), parameters);
                        // Polling resumes only if the activity is still started, so an answer
                        // arriving after onStop does not leave a thread running.
                        if (mStarted) startChatRefresh();
                        refreshAdapter();
                        eMessage.setText("");
                    }
                    break;

                    case REQUEST_NOTIFICATION_READING:
                        markChatNotificationsAsRead();
                        break;

                    default:
                        // do nothing...
                        break;
                }
            }
        });
    }

    @Override
    public void onError(ErrorCode errorCode) {
        super.onError(errorCode);
        // A failed send resumes the polling that the send button stopped.
        if (errorCode.getRequest() == ERequest.REQUEST_CHAT_SEND && mStarted) {
            startChatRefresh();
        }
    }

    private void markChatNotificationsAsRead() {

        // Fetches this job's chat-type notifications for the false flag from the database, then
        // sends one reading request per notification, each with an Extra carrying the job and
        // notification ids.
        ArrayList<PNotification> unReadNotifications = dbAdapter.getNotification().getChatNotificationsForJob(jobId,
                ENotificationType.NOTIFICATION_CHAT.ordinal(), false);

        for (PNotification mNotification : unReadNotifications) {
            // Extra
            Extra extra = new Extra();
            extra.setJobID(jobId);
            extra.setNotificationID(mNotification.getNotificationId());
            Request.getInstance().pNotificationsReadingRequest(mNotification.getNotificationId(), ChatActivity.this, onNetworkListener, extra);
        }
    }
}
