/*
 * Shows the notifications of one job and turns a tapped notification, or an incoming push, into
 * navigation: a job view, chat, wallet, rating, candidates, negotiation, or a result handed back
 * to the caller for its active jobs list. The job id arrives in the launching intent; the job and
 * its notification list are read from the local DBAdapter, while VPAPIRequest and Request calls
 * ask the server for fresh data. Replies to requests that name this activity as listener arrive in
 * onConnectionSuccess, which reloads the list and branches on the request type. Most actions are
 * therefore two steps: a perform method sends a request, and its reply opens the next screen. The
 * fields job, jobId, notification and isEmployerNegotiation carry state between those two steps.
 */
package com.quavorio.picklejobsltd.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.chat.ChatActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EFilterType;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.enumeration.ENotificationType;
import com.quavorio.picklejobsltd.enumeration.EPushType;
import com.quavorio.picklejobsltd.enumeration.ERatingType;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.job.JobInfoActivity;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PNotification;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.wallet.MyWalletActivity;

import java.util.ArrayList;

/**
 * Listens for its own network replies and for taps on the notification list; both paths end in the
 * perform methods below, which choose the next screen from the job's status and the logged-in
 * user's role.
 */
public class NotificationsDetailsActivity extends PickleActivity implements VPAPIRequest.OnNetworkListener, ListView.OnItemClickListener {

    /**
     * Id of the job whose notifications are shown. It is 0 when the intent's JOB_ID was not an
     * int, as with the String a push sends; the reply branches then parse the string form.
     */
    private int jobId;
    private String jobTitle;
    /**
     * Name of an EPushType constant taken from the PUSH_INTENT extra; getPushNotification turns it
     * into a constant.
     */
    private String pushAlertType;

    private TextView tJobTitle;
    private ListView lNotifications;

    /**
     * Job that the push and result paths act on, loaded from DBAdapter by id and overwritten by
     * performCandidateAccepted. showActiveJobs and the receipt reply read this field, not the job
     * passed to the perform methods.
     */
    private PJob job;
    /**
     * Notification tapped in the list, kept here while the job detail request is in flight so that
     * performNotificationAction can act on it when the reply arrives.
     */
    private PNotification notification;

    /**
     * Set just before each negotiation request so that the REQUEST_JOB_NEGOTIATION reply knows
     * whether to open the employer or the user negotiation; it is true only when the logged-in
     * user posted the job.
     */
    private boolean isEmployerNegotiation = false;

    private ArrayList<PNotification> notifications = new ArrayList<>();
    private JobNotificationsAdapter jobNotificationsAdapter;

    /**
     * Static handle shared by all instances, taken once when the class loads.
     */
    private static DBAdapter dbAdapter = DBAdapter.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_details);

        PApplication.getInstance().sendAnalyticsAction(getString(R.string.job_notifications));

        // A push launch carries PUSH_INTENT. The global notifications request is sent first, and
        // its reply (REQUEST_NOTIFICATION_GLOBAL) loads or fetches the job and routes the push.
        if(getIntent().getExtras().containsKey(Key.PUSH_INTENT)){
            Request.getInstance().pGlobalNotificationsRequest(this, null, this.onNetworkListener);
        }

        // Order matters: bindViews sets jobId before refreshNotifications asks the server for that
        // job's list, and refreshAdapter shows what the database already holds until a reply
        // reloads it.
        bindViews();
        refreshNotifications();
        refreshAdapter();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including those in onConnectionSuccess, read the
        // new extras instead of the ones the activity was created with.
        setIntent(intent);
        if(getIntent().getExtras().containsKey(Key.PUSH_INTENT)){

            try {
                // Push extras carry JOB_ID as a String, so it is parsed here. A non-numeric value
                // is only logged, and the push is then routed with job and jobId as they were
                // before.
                job = dbAdapter.getJob().getJobInfoWithUser(Integer.valueOf(getIntent().getStringExtra(Key.JOB_ID)));
                if (job == null) {
                    // Not held here yet: as in onCreate, the global notifications response
                    // fetches the job and routes the push.
                    Request.getInstance().pGlobalNotificationsRequest(this, null, this.onNetworkListener);
                    return;
                }
                jobId = job.getJobId();
            } catch (NumberFormatException e) {
                Log.i("NumberFormatException", e.toString());
            }

            // Read after the job lookup, so getPushNotification sees both the job and the push
            // name of the new intent.
            pushAlertType = getIntent().getStringExtra(Key.PUSH_INTENT);

            getPushNotification();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews(){

        tJobTitle = (TextView) findViewById(R.id.lblJobTitle);
        lNotifications = (ListView) findViewById(R.id.listNotifications);

        // getIntExtra yields the default 0 when JOB_ID is missing or is held as another type, such
        // as the String a push sends. The reply branches check for 0 and parse the string in that
        // case.
        jobId = getIntent().getIntExtra(Key.JOB_ID, 0);
        job = dbAdapter.getJob().getJobInfoWithUser(jobId);

        jobTitle = getIntent().getStringExtra(Key.JOB_TITLE);
        tJobTitle.setText(jobTitle);
    }

    /**
     * Reloads the list from the database, not from a reply, and builds a new adapter on each call.
     * When the database returns null, the previous adapter and list stay in place.
     */
    private void refreshAdapter(){
        notifications = dbAdapter.getNotification().getNotifications(jobId);
        if (notifications != null) {
            jobNotificationsAdapter = new JobNotificationsAdapter(this, R.layout.list_notification, notifications);
            lNotifications.setAdapter(jobNotificationsAdapter);
            lNotifications.setOnItemClickListener(this);
        }
    }

    private void refreshNotifications(){
        // Fetches this job's notifications from the server. The reply arrives in
        // onConnectionSuccess, whose first step, refreshAdapter, redraws the list from the
        // database.
        new VPAPIRequest(this, getString(R.string.notifications_loading)).execute(
                new APIData(PickleAPI.getNotificationForJob(jobId), null, EHttp.GET, this, ERequest.REQUEST_NOTIFICATION_FOR_JOB, true)
        );
    }

    /**
     * Stores the tapped notification, then requests fresh detail for jobId, which is the screen's
     * job rather than the notification's. The REQUEST_JOB_DETAIL reply calls
     * performNotificationAction, which reads the stored field.
     */
    private void updateJobInformation(PNotification notify){
        notification = null;
        notification = notify;
        new VPAPIRequest(this, getString(R.string.notification_updating_job_info)).execute(
                new APIData(PickleAPI.updateJobInformation(jobId), null, EHttp.GET, this, ERequest.REQUEST_JOB_DETAIL, true)
        );
    }


    /**
     * Only the back button id is handled; any other view routed here does nothing.
     */
    public void onClick(final View view){
        switch (view.getId()){
            case R.id.imBack:
                finish();
                break;
        }
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // The cast relies on the list's adapter holding PNotification items, as refreshAdapter
        // builds it from the notifications list.
        final PNotification notification = (PNotification)(parent.getItemAtPosition(position));

        updateJobInformation(notification);

    }

    @Override
    public void onConnectionSuccess(final Response response) {
        // Runs on every successful reply, so the list is redrawn from the database before any
        // branch navigates away.
        refreshAdapter();

        switch (response.getRequest()) {
            // Reply to updateJobInformation: act on the notification tapped in the list.
            case REQUEST_JOB_DETAIL:
                performNotificationAction();
                break;
            case REQUEST_JOB_NEGOTIATION:
                // NEGOTIATION
                PApplication.getInstance().sendAnalyticsAction(getString(R.string.propose_negotiation_request));
                // jobId is still 0 after a push launch, whose JOB_ID extra is a String, so it is
                // parsed here before the negotiation screen opens. The flag set in the perform
                // method decides which screen opens.
                if(jobId == 0) {
                    try {
                        jobId = Integer.valueOf(getIntent().getStringExtra(Key.JOB_ID));
                    } catch (NumberFormatException e) {
                        Log.i("NumberFormatException", e.toString());
                    }

                }
                if (isEmployerNegotiation){
                    startEmployerNegotiation(jobId);
                } else {
                    startUserNegotiation(jobId);
                }
                break;
            // Reply to pUserReceiptRequest: opens the wallet for the job held in the field, which
            // must be set by then.
            case REQUEST_USER_RECEIPTS:
                // NOTIFICATION PAYMENT
                startActivityForReceipt(job.getJobId());
                break;
            case REQUEST_USER_RATING:
                // NOTIFICATION RATING USER
                if(job == null){
                    if(jobId == 0) {
                        try {
                            jobId = Integer.valueOf(getIntent().getStringExtra(Key.JOB_ID));
                        } catch (NumberFormatException e) {
                            Log.i("NumberFormatException", e.toString());
                        }
                    }
                    job = dbAdapter.getJob().getJobInfoWithUser(jobId);
                }
                startProfileRating(job);
                break;
            case REQUEST_JOB_CANDIDATES:
                // NEGOTIATION FOR CANDIDATES
                if(job == null){
                    if(jobId == 0) {
                        try {
                            jobId = Integer.valueOf(getIntent().getStringExtra(Key.JOB_ID));
                        } catch (NumberFormatException e) {
                            Log.i("NumberFormatException", e.toString());
                        }
                    }
                    job = dbAdapter.getJob().getJobInfoWithUser(jobId);
                }
                startCandidates(job);
                break;
            case REQUEST_NOTIFICATION_GLOBAL:
                // Reply to the global notifications request sent for a push: look the pushed job
                // up locally.
                try {
                    job = dbAdapter.getJob().getJobInfoWithUser(Integer.valueOf(getIntent().getStringExtra(Key.JOB_ID)));
                } catch (NumberFormatException e) {
                    Log.i("NumberFormatException", e.toString());
                    break;
                }

                // Parsed again here: a JOB_ID that is no number has left the case above; a job
                // not held here is fetched below.
                jobId = Integer.valueOf(getIntent().getStringExtra(Key.JOB_ID));
                // When the job is not in the database it is fetched, and the
                // REQUEST_ADD_JOB_DETAIL reply routes the push. Otherwise the push is routed now,
                // after this job's notification list has been requested.
                if (job == null){
                    new VPAPIRequest(this, getString(R.string.notification_updating_job_info)).execute(
                            new APIData(PickleAPI.updateJobInformation(jobId), null, EHttp.GET, this, ERequest.REQUEST_ADD_JOB_DETAIL, true)
                    );
                } else {
                    pushAlertType = getIntent().getStringExtra(Key.PUSH_INTENT);
                    refreshNotifications();
                    getPushNotification();
                }
                break;
            case REQUEST_ADD_JOB_DETAIL:
                try {
                    // Reads the job again by the jobId set in the global branch;
                    // getPushNotification then acts on whatever the database returns now.
                    job = dbAdapter.getJob().getJobInfoWithUser(jobId);
                } catch (NumberFormatException e) {
                    Log.i("NumberFormatException", e.toString());
                }
                pushAlertType = getIntent().getStringExtra(Key.PUSH_INTENT);
                refreshNotifications();
                getPushNotification();
                break;
            default:
                break;
        }
    }

    private void performNotificationAction() {

        // The stored type is an ordinal of ENotificationType; for example, type 0 picks the first
        // constant. The value must lie within the enum's range.
        final ENotificationType notificationType = ENotificationType.values()[notification.getType()];

        switch (notificationType){
            case NOTIFICATION_CANDIDATE_ACCEPTED:
                performCandidateAccepted(notification.getJob());
                break;
            case NOTIFICATION_CANDIDATE_REJECTED:
                performCandidateRejected(notification.getJob());
                break;
            case NOTIFICATION_JOB_CANCELLED:
                performJobCancelled(notification.getJob());
                break;
            case NOTIFICATION_JOB_PAYMENT:
                performJobPayment(notification.getJob());
                break;
            case NOTIFICATION_JOB_NEGOTIATION:
                performJobNegotiation(notification.getJob());
                break;
            case NOTIFICATION_NEGOTIATION_REJECTED:
                performNegotiationRejected(notification.getJob());
                break;
            case NOTIFICATION_NEGOTIATION_ACCEPTED:
                performNegotiationAccepted(notification.getJob());
                break;
            case NOTIFICATION_RATING:
                performRating(notification.getJob());
                break;
            case NOTIFICATION_CHAT:
                performChatAction(notification.getJob());
                break;
            case NOTIFICATION_JOB_CANDIDATE:
                performJobCandidateAction(notification.getJob());
                break;
            case NOTIFICATION_JOB_ASSIGNED_TO_ANOTHERUSER:
                performJobAssignedToAnotherUser(notification.getJob());
                break;
            case NOTIFICATION_OTHER_USER_NEGOTIATION:
                performOtherUserNegotiationAction(notification.getJob());
                break;
            case NOTIFICATION_JOB_TRACKING:
                performJobTrackingAction(notification.getJob());
                break;
            default:
                break;

        }

        // Runs after every branch, including the default one and those that have already called
        // finish. It marks the tapped notification read on the server, by the id also carried in
        // the Extra.
        Extra extra = new Extra();
        extra.setNotificationID(notification.getNotificationId());
        Request.getInstance().pNotificationsReadingRequest(notification.getNotificationId(), this, this.onNetworkListener, extra);

    }

    private void showActiveJobs() {

        final Intent data = new Intent();
        // Hands the caller a filter for its active jobs list plus this job's id and status, then
        // closes. The status comes from the job field, so that field must be non-null here.
        data.putExtra(Key.FILTER_TYPE, EFilterType.ACTIVE_JOBS);
        data.putExtra(Key.JOB_ID, jobId);
        data.putExtra(Key.JOB_STATUS, job.getStatus());
        setResult(RESULT_OK, data);
        finish();

    }

    private void showAcceptanceView(){
        // Asks the server for the job again, with the application context and this activity as
        // listener. It then returns the awaiting-confirmation status to the caller and closes
        // without waiting for the reply.
        Request.getInstance().pGetJobRequest(jobId, null, PApplication.getContext(), this);

        final Intent data = new Intent();
        data.putExtra(Key.JOB_STATUS, EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal());
        data.putExtra(Key.JOB_ID, jobId);
        setResult(RESULT_OK, data);
        finish();
    }

    private void performCandidateAccepted(PJob job){

        // Keeps the accepted job in the field so that showActiveJobs and the receipt reply can
        // read it.
        this.job = job;

        // Status groups: active states go to the active jobs list, a finished job to the receipt,
        // and cancelled or rating-pending states to the job view. Any other status, such as
        // available, does nothing.
        if (job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()
            || job.getStatus() == EJobStatus.STATUS_IN_PROGRESS.ordinal()
            ||  job.getStatus() == EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal()
            || job.getStatus() == EJobStatus.STATUS_UNDER_DISPUTE.ordinal()
            || job.getStatus() == EJobStatus.STATUS_DELAYED.ordinal()){

            showActiveJobs();

        } else if (job.getStatus() == EJobStatus.STATUS_FINISHED.ordinal()){

            this.job = job;
            // The REQUEST_USER_RECEIPTS reply then opens the wallet for this.job.
            Request.getInstance().pUserReceiptRequest(getString(R.string.notification_loading_receipt), this, this);

        }else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal()
                || job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal()){

            startActivityForJobView(ENotificationType.NOTIFICATION_CANDIDATE_ACCEPTED, job.getJobId());

        } else if (job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()){
            showAcceptanceView();
        }

    }

    private void performCandidateRejected(PJob job){
        startActivityForJobView(ENotificationType.NOTIFICATION_CANDIDATE_REJECTED, job.getJobId());
    }

    private void performJobCancelled(PJob job){
        startActivityForJobView(ENotificationType.NOTIFICATION_JOB_CANCELLED, job.getJobId());
    }

    private void performJobPayment(PJob job){
        // With a receipt, receipts are fetched first and the wallet opens from the reply, using
        // the job field's id. Without one, the wallet opens at once for the passed job's id.
        if(job.getReceipt()!=null) {
            Request.getInstance().pUserReceiptRequest(getString(R.string.notification_loading_receipt), this, this);
        }else{
            startActivityForReceipt(job.getJobId());
        }
    }

    private void performJobNegotiation(PJob job){

        // job posted by another user
        if (!job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())){

            if(job.getAssignedToUser() != null && job.getAssignedToUser().getUsername().equals(UserService.getLoggedInUser().getUsername())) {

                startActivityForJobView(ENotificationType.NOTIFICATION_NEGOTIATION_REJECTED, job.getJobId());

            } else { // not assigned to the current user

                // Negotia with Candidates
                if (job.getStatus() == EJobStatus.STATUS_AVAILABLE.ordinal()){

                    // Open job: ask the server for the negotiation, then open the user-side screen
                    // from the reply because the flag is false. The URL is built from the jobId
                    // field, while the Extra carries the passed job's id.
                    final Extra extra = new Extra();
                    extra.setJobID(job.getJobId());
                    isEmployerNegotiation = false;
                    Request.getInstance().pJobNegotiationRequest(PickleAPI.postOrGetNegotiation(jobId), this, this, extra);
                } else if (job.getStatus() == EJobStatus.STATUS_IN_PROGRESS.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_UNDER_DISPUTE.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_DELAYED.ordinal()){
                    showActiveJobs();
                } else if (job.getStatus() == EJobStatus.STATUS_FINISHED.ordinal()){
                    // A finished job with an assignee goes to payment; with none assigned, it
                    // opens the job view.
                    if(job.getAssignedToUser() != null) {
                        performJobPayment(job);
                    } else {
                        startActivityForJobView(ENotificationType.NOTIFICATION_JOB_NEGOTIATION, job.getJobId());
                    }
                } else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal()){
                    // Closed or rating-pending states open the job view; statuses outside every
                    // group do nothing.
                    startActivityForJobView(ENotificationType.NOTIFICATION_JOB_NEGOTIATION, job.getJobId());
                }
            }

        }else{ //Job posted by Current User !

            // Negotia with Candidates
            if (job.getStatus() == EJobStatus.STATUS_AVAILABLE.ordinal()){

                final Extra extra = new Extra();
                extra.setJobID(job.getJobId());
                // The poster negotiates from the employer side, so the flag is true before the
                // same request is sent.
                isEmployerNegotiation = true;
                Request.getInstance().pJobNegotiationRequest(PickleAPI.postOrGetNegotiation(jobId), this, this, extra);
            }else if (job.getStatus() == EJobStatus.STATUS_IN_PROGRESS.ordinal()
                    || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()
                || job.getStatus() == EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal()
                || job.getStatus() == EJobStatus.STATUS_UNDER_DISPUTE.ordinal()
                || job.getStatus() == EJobStatus.STATUS_DELAYED.ordinal()){
                showActiveJobs();
            } else if (job.getStatus() == EJobStatus.STATUS_FINISHED.ordinal()){

                if(job.getAssignedToUser() != null) {
                    performJobPayment(job);
                } else {
                    startActivityForJobView(ENotificationType.NOTIFICATION_JOB_NEGOTIATION, job.getJobId());
                }
            }else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal()
                    || job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal()
                    || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()
                    || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()
                    || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal()
                    || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal()){
                startActivityForJobView(ENotificationType.NOTIFICATION_JOB_NEGOTIATION, job.getJobId());
            }
        }

    }

    private void performNegotiationRejected(PJob job){

        // Only an open job leads to a negotiation request, on the user side; every other status
        // opens the job view.
        if (job.getStatus() == EJobStatus.STATUS_AVAILABLE.ordinal()) {

            final Extra extra = new Extra();
            extra.setJobID(job.getJobId());
            isEmployerNegotiation = false;
            Request.getInstance().pJobNegotiationRequest(PickleAPI.postOrGetNegotiation(jobId), this, this, extra);

        } else {

            startActivityForJobView(ENotificationType.NOTIFICATION_NEGOTIATION_REJECTED, job.getJobId());

        }
    }

    private void performNegotiationAccepted(PJob job){

        // Same status groups as performCandidateAccepted, except that a finished job goes through
        // performJobPayment.
        if (job.getStatus() == EJobStatus.STATUS_IN_PROGRESS.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()
                || job.getStatus() == EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal()
                || job.getStatus() == EJobStatus.STATUS_UNDER_DISPUTE.ordinal()
                || job.getStatus() == EJobStatus.STATUS_DELAYED.ordinal()){

            showActiveJobs();

        } else if (job.getStatus() == EJobStatus.STATUS_FINISHED.ordinal()){

            performJobPayment(job);

        }else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal()
                || job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal()){

            startActivityForJobView(ENotificationType.NOTIFICATION_NEGOTIATION_ACCEPTED, job.getJobId());

        } else if (job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()){

            showAcceptanceView();

        }

    }

    private void performRating(PJob job){


        // The logged-in user rates as employer when they posted the job, otherwise as employee.
        // The request asks for that user's own profile rating of that type, and the
        // REQUEST_USER_RATING reply opens the rating screen for the job field.
        final boolean isEmployer = job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername());
        final String userName = UserService.getLoggedInUser().getUsername();
        final int ratingType;
        if (isEmployer) {
            ratingType = ERatingType.RATING_EMPLOYER.ordinal();
        } else {
            ratingType = ERatingType.RATING_EMPLOYEE.ordinal();
        }

        final Extra extra = new Extra();
        extra.setUserName(userName);
        extra.setRatingType(ratingType);
        Request.getInstance().pUserRatingRequest(PickleAPI.getUserProfileRating(UserService.getLoggedInUser().getUsername(), ratingType), this, this, extra, null);
    }

    private void performChatAction(PJob job){
        // Chat opens while the job is under way. A job under dispute goes to the active jobs list
        // instead, closed or rating-pending jobs open the job view, and other statuses do nothing.
        if (job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()
            || job.getStatus() == EJobStatus.STATUS_IN_PROGRESS.ordinal()
            || job.getStatus() == EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal()
            || job.getStatus() == EJobStatus.STATUS_DELAYED.ordinal()){
            startChatActivity(job.getJobId());
        } else if (job.getStatus() == EJobStatus.STATUS_UNDER_DISPUTE.ordinal()){
            showActiveJobs();
        } else if (job.getStatus() == EJobStatus.STATUS_FINISHED.ordinal()
                || job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal()
                || job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal()){
            startActivityForJobView(ENotificationType.NOTIFICATION_CHAT, job.getJobId());
        }
    }

    private void performJobCandidateAction(PJob job){

        // An open job asks the server for its candidates, and the REQUEST_JOB_CANDIDATES reply
        // opens the candidates screen. Unlike the negotiation paths, this one leaves
        // isEmployerNegotiation as it is.
        if (job.getStatus() == EJobStatus.STATUS_AVAILABLE.ordinal()){
            // Negotiate with Candidates
            final Extra extra = new Extra();
            extra.setJobID(job.getJobId());
            Request.getInstance().pJobCandidatesRequest(job.getJobId(), this, this, extra, getString(R.string.notification_updating_candidates));
        } else if (job.getStatus() == EJobStatus.STATUS_IN_PROGRESS.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()
                || job.getStatus() == EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal()
                || job.getStatus() == EJobStatus.STATUS_UNDER_DISPUTE.ordinal()
                || job.getStatus() == EJobStatus.STATUS_DELAYED.ordinal()){

            showActiveJobs();

        } else if (job.getStatus() == EJobStatus.STATUS_FINISHED.ordinal()){

            // Same split as in performJobNegotiation: payment when someone is assigned, the job
            // view when no one is.
            if(job.getAssignedToUser() != null) {
                performJobPayment(job);
            } else {
                startActivityForJobView(ENotificationType.NOTIFICATION_JOB_CANDIDATE, job.getJobId());
            }

        }else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal()
                || job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal()
                || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal()){

            startActivityForJobView(ENotificationType.NOTIFICATION_JOB_CANDIDATE, job.getJobId());

        }

    }

    private void performJobAssignedToAnotherUser(PJob job){
        startActivityForJobView(ENotificationType.NOTIFICATION_JOB_ASSIGNED_TO_ANOTHERUSER, job.getJobId());
    }

    private void performJobTrackingAction(PJob job){

        // Indexes EJobStatus by the job's status ordinal, so the status must be within the enum's
        // range. The job view below opens for the jobId field, not for the passed job's id.
        final EJobStatus jobType = EJobStatus.values()[job.getStatus()];
        startActivityForJobView(ENotificationType.NOTIFICATION_JOB_TRACKING, jobId);
    }

    private void performOtherUserNegotiationAction(PJob job){
        // An open job starts a user-side negotiation. Otherwise, when the logged-in user is the
        // assignee the status picks the screen, and for anyone else the job view opens.
        if (job.getStatus() == EJobStatus.STATUS_AVAILABLE.ordinal()){

            final Extra extra = new Extra();
            extra.setJobID(job.getJobId());
            isEmployerNegotiation = false;
            Request.getInstance().pJobNegotiationRequest(PickleAPI.postOrGetNegotiation(jobId), this, this, extra);


        } else {

            if (job.getAssignedToUser() != null && job.getAssignedToUser().getUsername().equals(UserService.getLoggedInUser().getUsername())) { // Current User

                // Here the awaiting-confirmation status is left out of the active group, so that
                // status reaches showAcceptanceView at the end of this chain.
                if (job.getStatus() == EJobStatus.STATUS_IN_PROGRESS.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_UNDER_DISPUTE.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_DELAYED.ordinal()){

                    showActiveJobs();

                } else if (job.getStatus() == EJobStatus.STATUS_FINISHED.ordinal()){

                    performJobPayment(job);

                }else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal()
                        || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal()){

                    startActivityForJobView(ENotificationType.NOTIFICATION_OTHER_USER_NEGOTIATION, job.getJobId());

                } else if (job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()){

                    showAcceptanceView();

                }


            } else {
                startActivityForJobView(ENotificationType.NOTIFICATION_OTHER_USER_NEGOTIATION, job.getJobId());
            }
        }
    }

    private void startActivityForJobView(ENotificationType notificationType ,int jobID) {
        // The notification type travels as a Serializable enum extra next to the job id.
        final Intent jobView = new Intent(this, JobInfoActivity.class);
        jobView.putExtra(Key.JOB_ID, jobID);
        jobView.putExtra(Key.NOTIFICATION_TYPE, notificationType);
        startActivity(jobView);
    }

    private void startActivityForReceipt(int jobID) {
        // Opens the wallet for the given job id; it is called directly and also from the receipt
        // reply.
        final Intent wallet = new Intent(this, MyWalletActivity.class);
        wallet.putExtra(Key.JOB_ID, jobID);
        startActivity(wallet);
    }

    private void startChatActivity(int jobID) {
        final Intent chat = new Intent(this, ChatActivity.class);
        chat.putExtra(Key.JOB_ID, jobID);
        startActivity(chat);
    }

    /**
     * Routes a push through the same perform methods as a tapped notification, but passes the job
     * field instead of a notification's job, so that field must be loaded first. A
     * CandidateAccepted push is handled by performNegotiationAccepted. A name that matches no
     * constant makes valueOf throw IllegalArgumentException, which is only logged, and a constant
     * without a case here does nothing.
     */
    private void getPushNotification(){
        EPushType pushType;
        try {
           pushType = EPushType.valueOf(pushAlertType);
            switch (pushType){
                case Chat:
                    performChatAction(job);
                    break;
                case JobTracking:
                    performJobTrackingAction(job);
                    break;
                case CandidateAccepted:
                    performNegotiationAccepted(job);
                    break;
                case JobCancelled:
                    performJobCancelled(job);
                    break;
                case CandidateRejected:
                    performCandidateRejected(job);
                    break;
                case JobPayment:
                    performJobPayment(job);
                    break;
                case JobNegotiation:
                    performJobNegotiation(job);
                    break;
                case NegotiationRejected:
                    performNegotiationRejected(job);
                    break;
                case NegotiationAccepted:
                    performNegotiationAccepted(job);
                    break;
                case Rating:
                    performRating(job);
                    break;
                case JobCandidate:
                    performJobCandidateAction(job);
                    break;
                case JobAssignedToAnotherUser:
                    performJobAssignedToAnotherUser(job);
                    break;
                case OtherUserNegotiation:
                    performOtherUserNegotiationAction(job);
                    break;
            }
        } catch (IllegalArgumentException e) {
            Log.i("IllegalArgumentEx", e.toString());
        }
    }
}
