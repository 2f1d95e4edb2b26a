/*
 * Builds and launches the app's server calls. Each public method packs an endpoint URL, an
 * optional JSON body, an HTTP verb, the caller's listener, an ERequest tag and an optional Extra
 * into an APIData, then hands it to a new VPAPIRequest, or to a VPAPISyncRequest for chat polling.
 * Most URLs come from PickleAPI helpers; one comes from StripeAPI and several arrive from the
 * caller already built. Bodies are JSON that Gson writes from model objects or small string maps.
 * A few methods first read local state (stored notifications, the saved chat index, the logged-in
 * user) to fill in the URL.
 */
package com.quavorio.picklejobsltd.networking;

import android.content.Context;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERatingType;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PNotification;
import com.quavorio.picklejobsltd.model.PPostJob;
import com.quavorio.picklejobsltd.model.PSignUpData;
import com.quavorio.picklejobsltd.model.StripeDetails;
import com.quavorio.picklejobsltd.model.requests.UserAuthenticate;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.google.gson.Gson;

import java.util.HashMap;

public class Request {

    /**
     * Lazily created single instance; it does not exist until getInstance is first called.
     */
    private static Request instance;

    /**
     * Fetched once when the class loads and shared by every call; only pGlobalNotificationsRequest
     * reads it here.
     */
    private static DBAdapter dbAdapter = DBAdapter.getInstance();

    //-------------------------------------------------------------------------------------------//
    // public
    //-------------------------------------------------------------------------------------------//

    public static Request getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if (instance == null) {
            instance = new Request();
        }
        return instance;
    }

    /**
     * Sends the serialized user as a PUT body. The last APIData flag is false here, as in the
     * other two signup calls, and true in every other method of this class.
     */
    public void pAuthenticateUser(Context context, UserAuthenticate user, VPAPIRequest.OnNetworkListener networkListener) {
        new VPAPIRequest(context, PApplication.getStringValue(R.string.popup_authenticating_user)).execute(new APIData(PickleAPI.authenticateUser(), GSON().toJson(user).toString(), EHttp.PUT, networkListener, ERequest.REQUEST_SIGNUP_AUTHENTICATE_USER, false));
    }

    public void pVerifyUser(Context context, String pUserName, String pName, String pUserEmail, String verifyCode, int version, VPAPIRequest.OnNetworkListener networkListener) {
        // The username goes into the URL, while email, name, code and version travel in a
        // PSignUpData JSON body.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.popup_verify_user)).execute(new APIData(PickleAPI.verifyUser(pUserName), GSON().toJson(new PSignUpData(pUserEmail, pName, verifyCode, version)).toString(), EHttp.POST, networkListener, ERequest.REQUEST_SIGNUP_VERIFY_USER, false));
    }

    public void pResendVerificationCode(Context context, String userName, VPAPIRequest.OnNetworkListener networkListener) {
        // No body is sent; the username in the URL is the only input.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.popup_new_verification_code)).execute(new APIData(PickleAPI.resendVerificationCode(userName), null, EHttp.POST, networkListener, ERequest.REQUEST_SIGNUP_RESEND_CODE, false));
    }

    public void pGetJobRequest(int jobId, String message, Context context, VPAPIRequest.OnNetworkListener networkListener) {
        // The caller supplies the message text, and Extra is passed explicitly as null.
        new VPAPIRequest(context, message).execute(new APIData(PickleAPI.updateJobInformation(jobId),
                null, EHttp.GET, networkListener, ERequest.REQUEST_JOB_DETAIL, true, null));
    }

    public void pCheckDeleteJobRequest(int jobId, Context context, VPAPIRequest.OnNetworkListener networkListener) {
        // Uses DELETE on the check-cancel endpoint, which differs from pDeleteJobRequest: that
        // method uses the deleteJob endpoint and a different ERequest tag.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.alert_deleting_job)).execute(new APIData(PickleAPI.checkCancelJob(jobId), null, EHttp.DELETE, networkListener, ERequest.REQUEST_CHECK_JOB_DELETE, true, null));
    }

    public void pAcceptJobRequest(int jobID, Context context, VPAPIRequest.OnNetworkListener onNetworkListener, Extra extra) {
        // The Extra is passed through untouched, so the listener receives it alongside the
        // response.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.job_accepting_offer)).execute(new APIData(PickleAPI.acceptJob(jobID), null, EHttp.PUT, onNetworkListener, ERequest.REQUEST_JOB_ACCEPT, true, extra));
    }

    public void pDeleteJobRequest(Context context, int jobId, VPAPIRequest.OnNetworkListener onNetworkListener) {
        new VPAPIRequest(context, PApplication.getStringValue(R.string.job_deleting)).execute(new APIData(PickleAPI.deleteJob(jobId), null, EHttp.DELETE, onNetworkListener, ERequest.REQUEST_JOB_DELETE, true, null));
    }

    /**
     * Cancellation is always confirmed without reposting: SHOULD_REPOST is sent inside a JSON
     * object.
     */
    public void pConfirmJobCancellation(Context context, int jobId, VPAPIRequest.OnNetworkListener onNetworkListener) {

        HashMap<String, String> data = new HashMap<>();
        // String.valueOf keeps the map all strings, so Gson writes "false" as a quoted string
        // rather than a JSON boolean.
        data.put(Key.SHOULD_REPOST, String.valueOf(false));

        new VPAPIRequest(context, PApplication.getStringValue(R.string.job_confirm_cancellation)).execute(new APIData(PickleAPI.confirmJobCancellation(jobId), GSON().toJson(data), EHttp.POST, onNetworkListener, ERequest.REQUEST_CONFIRM_JOB_CANCELLATION, true, null));
    }

    public void pPostJobRequest(Context context, PPostJob postJob, VPAPIRequest.OnNetworkListener onNetworkListener) {
        // Gson serializes the whole PPostJob, so every non-static, non-transient field it holds
        // becomes part of the PUT body.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.popup_posting_job)).execute(new APIData(PickleAPI.postJob(), GSON().toJson(postJob).toString(), EHttp.PUT, onNetworkListener, ERequest.REQUEST_JOB_POST, true));
    }

    public void pUserRatingRequest(String formattedString, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra, String message) {
        // The caller builds the URL; this method only adds the GET verb and the
        // REQUEST_USER_RATING tag.
        new VPAPIRequest(context, message).execute(new APIData(formattedString, null, EHttp.GET, networkListener, ERequest.REQUEST_USER_RATING, true, extra));
    }

    public void pJobCandidateRequest(String formattedString, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra, String message) {
        // The caller builds the URL, and the response is tagged REQUEST_ACCEPT_JOB_CANDIDATE.
        new VPAPIRequest(context, message).execute(new APIData(formattedString, null, EHttp.GET, networkListener, ERequest.REQUEST_ACCEPT_JOB_CANDIDATE, true, extra));
    }

    public void pJobNegotiationRequest(String formattedString, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {
        new VPAPIRequest(context, PApplication.getStringValue(R.string.notification_negotiation_updating)).execute(new APIData(formattedString, null, EHttp.GET, networkListener, ERequest.REQUEST_JOB_NEGOTIATION, true, extra));
    }

    public void pUserReceiptRequest(String message, Context context, VPAPIRequest.OnNetworkListener networkListener) {
        // PickleAPI.getReceipts takes no arguments, so no job or user id is added to this URL.
        new VPAPIRequest(context, message).execute(new APIData(PickleAPI.getReceipts(), null, EHttp.GET, networkListener, ERequest.REQUEST_USER_RECEIPTS, true));
    }

    public void pJobCandidatesRequest(int jobId, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra, String message) {
        new VPAPIRequest(context, message).execute(new APIData(PickleAPI.getJobCandidates(jobId), null, EHttp.GET, networkListener, ERequest.REQUEST_JOB_CANDIDATES, true, extra));
    }

    public void pRejectJobCandidateRequest(String formattedString, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {
        // Declining is a DELETE and accepting (below) a POST, both on caller-built URLs, and both
        // forward the Extra.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.candidate_decline)).execute(new APIData(formattedString, null, EHttp.DELETE, networkListener, ERequest.REQUEST_REJECT_JOB_CANDIDATE, true, extra));
    }

    public void pAcceptJobCandidateRequest(String formattedString, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {
        new VPAPIRequest(context, PApplication.getStringValue(R.string.candidate_accept)).execute(new APIData(formattedString, null, EHttp.POST, networkListener, ERequest.REQUEST_ACCEPT_JOB_CANDIDATE, true, extra));
    }

    public void pDelayJobRequest(int jobId, String delayedDate, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {

        HashMap<String, String> toSend = new HashMap<>();
        // delayedDate is sent exactly as given, with no format check, under Key.DELAY_DATE.
        toSend.put(Key.DELAY_DATE, delayedDate);

        new VPAPIRequest(context, PApplication.getStringValue(R.string.alert_job_updating)).execute(new APIData(PickleAPI.getJobDelay(jobId), GSON().toJson(toSend), EHttp.POST, networkListener, ERequest.REQUEST_JOB_DELAY, true, extra));
    }

    /**
     * Deleting and reposting after expiry share one endpoint; they differ only in SHOULD_REPOST
     * and, for a repost, an added due date.
     */
    public void pEmployerConfirmJobExpirationDeleteRequest(PJob job, Context context, VPAPIRequest.OnNetworkListener networkListener) {

        HashMap<String, String> toSend = new HashMap<>();
        toSend.put(Key.SHOULD_REPOST, String.valueOf(false));

        new VPAPIRequest(context, PApplication.getStringValue(R.string.alert_deleting_job)).execute(new APIData(PickleAPI.confirmEmployerJobExpiryDelete(job.getJobId()), GSON().toJson(toSend), EHttp.POST, networkListener, ERequest.REQUEST_CONFIRM_JOB_EMPLOYER_CONFIRMATION_EXPIRY, true, null));
    }

    public void pEmployerConfirmJobExpirationRepostRequest(PJob job, String dueDate, Context context, VPAPIRequest.OnNetworkListener networkListener) {

        HashMap<String, String> toSend = new HashMap<>();
        toSend.put(Key.SHOULD_REPOST, String.valueOf(true));
        toSend.put(Key.DUE_DATE, dueDate);

        // The REPOST tag lets the listener tell this call from the delete variant, whose URL is
        // identical.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.alert_reposting_job)).execute(new APIData(PickleAPI.confirmEmployerJobExpiryDelete(job.getJobId()), GSON().toJson(toSend), EHttp.POST, networkListener, ERequest.REQUEST_CONFIRM_JOB_EMPLOYER_CONFIRMATION_REPOST, true, null));
    }

    public void pConfirmEmployerJobAcceptanceRequest(PJob job, String message, Context context, VPAPIRequest.OnNetworkListener networkListener) {
        // A POST with no body; only the job id taken from job reaches the server.
        new VPAPIRequest(context, message).execute(new APIData(PickleAPI.confirmEmployerJobAcceptance(job.getJobId()), null, EHttp.POST, networkListener, ERequest.REQUEST_CONFIRM_EMPLOYER_JOB_ACCEPTANCE, true, null));
    }

    public void pConfirmEmployeeJobConfirmed(PJob job, String message, Context context, VPAPIRequest.OnNetworkListener networkListener) {
        new VPAPIRequest(context, message).execute(new APIData(PickleAPI.confirmEmployeeJobConfirmed(job.getJobId()), null, EHttp.POST, networkListener, ERequest.REQUEST_CONFIRM_JOB_EMPLOYEE_CONFIRMED, true, null));
    }

    public void pConfirmJobDelayRequest(PJob job, Context context, VPAPIRequest.OnNetworkListener networkListener) {
        new VPAPIRequest(context, PApplication.getStringValue(R.string.alert_confirming_job)).execute(new APIData(PickleAPI.confirmJobDelay(job.getJobId()), null, EHttp.POST, networkListener, ERequest.REQUEST_CONFIRM_JOB_DELAY, true, null));
    }

    public void pDisputeJobRequest(int jobId, Context context, VPAPIRequest.OnNetworkListener networkListener) {
        new VPAPIRequest(context, PApplication.getStringValue(R.string.alert_job_updating)).execute(new APIData(PickleAPI.disputeJob(jobId), null, EHttp.POST, networkListener, ERequest.REQUEST_JOB_DISPUTE, true, null));
    }

    public void pNotificationsJobRequest(int jobId, String message, Context context, VPAPIRequest.OnNetworkListener networkListener) {
        new VPAPIRequest(context, message).execute(new APIData(PickleAPI.getNotificationForJob(jobId), null, EHttp.GET, networkListener, ERequest.REQUEST_NOTIFICATION_FOR_JOB, true, null));
    }

    public void pNotificationsReadingRequest(int notificationId, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {
        // A null message is passed, so VPAPIRequest gets no text for this call.
        new VPAPIRequest(context, null).execute(new APIData(PickleAPI.readNotification(notificationId), null, EHttp.POST, networkListener, ERequest.REQUEST_NOTIFICATION_READING, true, extra));
    }

    public void pGlobalNotificationsRequest(Context context, String message, VPAPIRequest.OnNetworkListener networkListener) {

        // -1 is sent when the database returns no notification for the stored username with the
        // false flag; otherwise that notification's id is used. For example, a stored id of 42
        // produces getGlobalNotifications(42).
        int id = -1;
        PNotification notification = dbAdapter.getNotification().getNotificationWithUserId(Preferences.getUserName(), false);
        if (notification != null) {
            id = notification.getNotificationId();
        }

        new VPAPIRequest(context, message).execute(new APIData(PickleAPI.getGlobalNotifications(id), null, EHttp.GET, networkListener, ERequest.REQUEST_NOTIFICATION_GLOBAL, true));
    }

    public void pValidationPaymentRequest(String formattedString, Context context, String data, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {
        // data must already be a JSON string; it is sent unchanged as the PUT body.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.stripe_confirming_payment)).execute(new APIData(formattedString, data, EHttp.PUT, networkListener, ERequest.REQUEST_STRIPE_VALIDATION_PAYMENT, true, extra));
    }

    public void pCancelJobPaymentRequest(int jobId, Context context, String token, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {

        HashMap<String, String> tokenID = new HashMap<>();
        // The card token is wrapped as a one-key JSON object under Key.CARD_TOKEN.
        tokenID.put(Key.CARD_TOKEN, token);

        new VPAPIRequest(context, PApplication.getStringValue(R.string.stripe_confirming_payment)).execute(new APIData(PickleAPI.getStripeCancelJobPayment(jobId), GSON().toJson(tokenID), EHttp.PUT, networkListener, ERequest.REQUEST_STRIPE_CANCEL_JOB_PAYMENT, true, extra));
    }

    public void pJobFinishedPaymentRequest(int jobId, Context context, String data, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {
        // As with payment validation, data is a prebuilt JSON string sent as-is.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.stripe_confirming_payment)).execute(new APIData(PickleAPI.getStripeFinishJobPayment(jobId), data, EHttp.PUT, networkListener, ERequest.REQUEST_STRIPE_FINISH_JOB_PAYMENT, true, extra));
    }

    public void pSendChatRequest(int jobId, String body, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {

        HashMap<String, String> data = new HashMap<>();
        // The message text is sent via PUT as a one-key JSON object under Key.KEY_BODY.
        data.put(Key.KEY_BODY, body);

        new VPAPIRequest(context, PApplication.getStringValue(R.string.chat_sending_message)).execute(new APIData(PickleAPI.sendChat(jobId), GSON().toJson(data), EHttp.PUT, networkListener, ERequest.REQUEST_CHAT_SEND, true, extra));
    }

    public void pPollChatRequest(PJob job, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {

        // -1 is sent when getChatCount() is 0; otherwise the index saved in Preferences for this
        // job id is used.
        int index = -1;
        if (job.getChatCount() != 0) {
            index = Preferences.getChatIndexForJob(job.getJobId());
        }

        // Unlike the other methods, this uses VPAPISyncRequest and passes no message.
        new VPAPISyncRequest(context).execute(new APIData(PickleAPI.pollChats(job.getJobId(), index), null, EHttp.GET, networkListener, ERequest.REQUEST_POLL_CHATS, true, extra));
    }

    public void pRateUserRequest(PJob job, int rating, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {

        // Who is being rated?
        String userToRate;
        // If the logged-in user posted the job, the assigned user is rated; otherwise the poster
        // is rated. This needs a logged-in user, and in the first case a non-null assigned user.
        if (job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())) {
            userToRate = job.getAssignedToUser().getUsername();
        } else {
            userToRate = job.getUser().getUsername();
        }

        // Who is rating?
        int ratingType;
        // This is the same owner test as above, so target and type always match: the poster rates
        // as RATING_EMPLOYEE and the other party as RATING_EMPLOYER.
        if (job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())) {
            // The enum's ordinal is what gets sent, so reordering ERatingType changes the number
            // the server receives.
            ratingType = ERatingType.RATING_EMPLOYEE.ordinal();
        } else {
            ratingType = ERatingType.RATING_EMPLOYER.ordinal();
        }

        new VPAPIRequest(context, PApplication.getStringValue(R.string.alert_rating_user)).execute(new APIData(PickleAPI.sendUserRatingForJob(userToRate, job.getJobId(), rating, ratingType), null, EHttp.PUT, networkListener, ERequest.REQUEST_RATE_USER, true, extra));
    }

    public void pReportUserRequest(PJob job, Context context, VPAPIRequest.OnNetworkListener networkListener, Extra extra) {

        // Who is being reported?
        String userToRate;
        // Same rule as rating: the poster reports the assigned user, and anyone else reports the
        // poster.
        if (job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())) {
            userToRate = job.getAssignedToUser().getUsername();
        } else {
            userToRate = job.getUser().getUsername();
        }

        // A PUT with no body that reuses the rating message text.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.alert_rating_user)).execute(new APIData(PickleAPI.reportUser(userToRate, job.getJobId()), null, EHttp.PUT, networkListener, ERequest.REQUEST_REPORT_USER, true, extra));
    }

    public void pStripeAuthorizeUserRequest(Context context, String code, VPAPIRequest.OnNetworkListener networkListener) {
        HashMap<String, String> stripeAuthorise = new HashMap<>();
        // These are the OAuth token-exchange fields: the code from the Connect redirect plus the
        // grant type "authorization_code".
        stripeAuthorise.put(Key.STRIPE_CODE, code);
        stripeAuthorise.put(Key.STRIPE_GRANT_TYPE, "authorization_code");

        // The URL is StripeAPI's token URL, which stays null until StripeAPI.setup has run.
        new VPAPIRequest(context, PApplication.getStringValue(R.string.stripe_linking_account)).execute(new APIData(StripeAPI.getStripeToken(), GSON().toJson(stripeAuthorise), EHttp.POST, networkListener, ERequest.REQUEST_STRIPE_AUTHORIZE_USER, true, null));
    }

    public void pUpdateStripeUserRequest(Context context, StripeDetails stripeDetails, VPAPIRequest.OnNetworkListener networkListener) {

        HashMap<String, String> stripeUpdate = new HashMap<>();
        // The four Stripe credentials are copied into a flat JSON object and sent to PickleAPI's
        // Stripe update endpoint.
        stripeUpdate.put(Key.STRIPE_USER_ID, stripeDetails.getStripeUserId());
        stripeUpdate.put(Key.STRIPE_ACCESS_TOKEN, stripeDetails.getStripeAccessToken());
        stripeUpdate.put(Key.STRIPE_REFRESH_TOKEN, stripeDetails.getStripeRefreshToken());
        stripeUpdate.put(Key.STRIPE_PUBLISHABLE_KEY, stripeDetails.getStripePublishableKey());

        new VPAPIRequest(context, PApplication.getStringValue(R.string.stripe_linking_account)).execute(new APIData(PickleAPI.getStripeUserUpdate(), GSON().toJson(stripeUpdate), EHttp.PUT, networkListener, ERequest.REQUEST_STRIPE_USER_UPDATE, true, null));
    }

    //-------------------------------------------------------------------------------------------//
    // private
    //-------------------------------------------------------------------------------------------//

    private Gson GSON() {
        // A new Gson is created on each call, so requests share no serializer state.
        return new Gson();
    }

}
