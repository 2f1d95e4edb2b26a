/*
 * Builds the full request URLs for the app's server calls by joining a base address, read once
 * from an Android string resource, with relative path templates held as constants. setup must run
 * before any builder, because every builder passes through getUrl, which returns null while the
 * base is unset. Templates with %s slots are filled through String.format, with numeric ids turned
 * into decimal text first. pollJobs also reads the last poll time from Preferences and URL-encodes
 * it into the query. The base URL is one static field shared by the whole process, and a later
 * setup call replaces it for every later builder call.
 */
package com.quavorio.picklejobsltd.networking;

import android.content.Context;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.utils.DateFormatter;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds no per-instance state; every builder is static and reads only the shared base field.
 */
public class PickleAPI {

    /**
     * Base address shared by all builders; it stays null until setup runs, and getUrl and
     * getPlainUrl hand that null back to callers.
     */
    private static String mApiUrl = null;

    public static final String URBAN_API_KEY = "YOUR_URBAN_API_KEY";
    public static final String URBAN_SECRET = "YOUR_URBAN_SECRET";
    public static final String URBAN_GCM_SENDER = "YOUR_URBAN_GCM_SENDER";

    /*
    Developers
    */
    public static final String URBAN_DEV_API_KEY = "YOUR_URBAN_DEV_API_KEY";
    public static final String URBAN_DEV_SECRET = "YOUR_URBAN_DEV_SECRET";
    public static final String URBAN_DEV_GCM_SENDER = "YOUR_URBAN_DEV_GCM_SENDER";



    //AUTH
    private static final String SIGNUP_AUTHENTICATE_USER = "user/authenticate";
    /**
     * The %s takes the username as given, so "bob" gives "user/authenticate/bob/verify";
     * SIGNUP_RESEND_CODE is the same path with "/code" appended.
     */
    private static final String SIGNUP_VERIFY_USER = "user/authenticate/%s/verify";
    private static final String SIGNUP_RESEND_CODE = "user/authenticate/%s/verify/code";
    private static final String SIGNUP_RECOVERY = "user/authenticate/recovery";

    /**
     * Unlike the other templates this is already an absolute address, so passing it through getUrl
     * would put the base in front of it and produce a wrong URL.
     */
    public static final String STRIPE_AUTHORIZE_USER = "https://connect.stripe.com/oauth/token";
    public static final String STRIPE_USER_UPDATE = "user/stripe";
    public static final String STRIPE_CANCEL_JOB_PAYMENT = "payment/%s/cancel";
    public static final String STRIPE_FINISH_JOB_PAYMENT = "payment/%s/finish";
    public static final String STRIPE_VALIDATION_PAYMENT = "payment/validation";

    public static final String COMMON_LOGOUT = "user/logout";
    //PROFILE
    private static final String USER_UPDATE = "user/";
    /**
     * type is an int formatted by %s, so getUserProfileRating("bob", 2) yields
     * "user/bob/rate?type=2".
     */
    private static final String USER_RATING = "user/%s/rate?type=%s";
    private static final String USER_RECEIPTS = "payment/";
    /**
     * Slots are filled in the order username, job id, rating, type, so sendUserRatingForJob("bob",
     * 12, 5, 1) gives "user/bob/rate/12?rating=5&type=1".
     */
    private static final String USER_RATE_FOR_JOB = "user/%s/rate/%s?rating=%s&type=%s";
    private static final String USER_REPORT = "user/%s/report/%s";
    private static final String USER_SETUP_RECOVERY = "user/recovery";
    /**
     * Same path as SIGNUP_RECOVERY.
     */
    private static final String USER_RECOVERY = "user/authenticate/recovery";
    private static final String USER_UPDATE_RECOVERY_EMAIL = "user/recovery/update";
    private static final String USER_UPDATE_USER_TRACKING = "user/tracking";
    /**
     * Latitude and longitude go in as Java double text, so 51.5 becomes "51.5".
     */
    private static final String USER_UPDATE_LOCATION = "user/location?username=%s&latitude=%s&longitude=%s";
    private static final String USER_TRACKING_TYPES = "user/tracking/types";

    //PROMOTIONS
    public static final String USER_FIXER_FOR_DAY = "promotion/active";
    public static final String PROMOTION_ENTER = "promotion/%s/enter/%s";

    //JOB
    public static final String JOB_JOB_DETAIL = "job/%s";
    /**
     * Same "job/" path as JOB_POST, so getJobDetails and postJob return the same URL.
     */
    public static final String JOB_JOBS_DETAILS = "job/";
    public static final String JOB_POST = "job/";
    public static final String JOB_USER_RECEIPT = "payment/";
    public static final String JOB_CHECK_CURRENCY = "payment/checkCurrency";
    /**
     * Same pattern as CONFIRM_ACCEPT_OFFER, so getJobCandidates and acceptJob give the same URL
     * for one job id.
     */
    public static final String JOB_CANDIDATES = "job/%s/accept";
    public static final String JOB_VALIDATE = "job/validate";
    public static final String JOB_CANCEL = "job/%s/checkCancel";
    public static final String JOB_DELETE = "job/%s";
    public static final String JOB_DELAY = "job/%s/delay";
    public static final String JOB_DISPUTE = "job/%s/dispute";
    public static final String JOB_NEGOTIATION = "job/%s/negotiation";
    public static final String JOB_FLAG_AS_COMPLETE = "job/%s/complete";

    public static final String CONFIRM_EMPLOYEE_JOB_CONFIRMED = "job/%s/acknowledgeEmployerAcceptance";
    public static final String CONFIRM_EMPLOYER_JOB_ACCEPTANCE = "job/%s/confirmEmployerAcceptance";
    public static final String CONFIRM_JOB_EMPLOYER_CONFIRMATION = "job/%s/confirmExpiration";
    public static final String CONFIRM_JOB_DELAY = "job/%s/confirmDelay";
    public static final String CONFIRM_JOB_CANCELLATION = "job/%s/confirmCancellation";
    public static final String CONFIRM_ACCEPT_OFFER = "job/%s/accept";
    /**
     * The reject and accept candidate templates are identical, so getRejectJobCandidate and
     * getAcceptJobCandidate return the same URL for the same job and username.
     */
    public static final String REJECT_JOB_CANDIDATE = "job/%s/accept/%s";

    public static final String ACCEPT_JOB_CANDIDATE = "job/%s/accept/%s";
    /**
     * Used by both acceptNegotiation and declineNegotiation, and identical to
     * REJECT_JOB_NEGOTIATION, so both builders return the same URL for a given job and offering
     * user.
     */
    public static final String JOB_ACCEPT_OR_DECLINE_NEGOTIATION = "job/%s/negotiation/%s";
    public static final String REJECT_JOB_NEGOTIATION =  "job/%s/negotiation/%s";
    //NOTIFICATIONS
    public static final String NOTIFICATION_FOR_JOB = "notifications/job/%s";
    public static final String NOTIFICATION_READING = "notifications/read/%s";
    public static final String NOTIFICATION_DELETE = "notifications/delete/%s";
    /**
     * getGlobalNotifications(0) gives "notifications?fromIndex=0".
     */
    public static final String NOTIFICATION_GLOBAL = "notifications?fromIndex=%s";


    /**
     * pollJobs fills this slot with an already URL-encoded date; if encoding fails the slot is
     * empty, leaving "job/poll?lastUpdateDate=".
     */
    public static final String POLL_JOBS = "job/poll?lastUpdateDate=%s";
    //COMMS
    public static final String CHAT_SEND = "chat/%s";
    public static final String POLL_CHATS = "chat/%s?fromIndex=%s";

    //STRIPE INTEGRATION
    public static final String STRIPE_CHECK_CURRENCY = "payment/checkCurrency";

    /**
     * Reads the base address from the app's string resources; calling again replaces the base for
     * all builders.
     */
    public static void setup(Context context) {
        mApiUrl = context.getResources().getString(R.string.pickle_api_url);
    }

    /**
     * Joins by plain concatenation with no separator added, so the resource value must end with
     * "/" for paths such as "user/authenticate" to land after it correctly.
     */
    private static String getUrl(String apiName) {
        return mApiUrl == null ? null : (mApiUrl + apiName);
    }

    /**
     * Returns the base with no path appended, or null before setup.
     */
    public static String getPlainUrl() {
        return mApiUrl;
    }

    public static String authenticateUser() {
        return getUrl(SIGNUP_AUTHENTICATE_USER);
    }

    public static String verifyUser(String userName) {
        return getUrl(String.format(SIGNUP_VERIFY_USER, userName));
    }

    public static String resendVerificationCode(String userName) {
        return getUrl(String.format(SIGNUP_RESEND_CODE, userName));
    }

    public static String recoverDetails() {
        return getUrl(SIGNUP_RECOVERY);
    }


    //USER
    public static String getUserDetails() {
        // Same URL as updateProfile, since both use USER_UPDATE.
        return getUrl(USER_UPDATE);
    }

    public static String getUserProfileRating(String userName, int type) {
        return getUrl(String.format(USER_RATING,userName, type));
    }

    /**
     * "payment/" is also the value of JOB_USER_RECEIPT.
     */
    public static String getReceipts() {
        return getUrl(USER_RECEIPTS);
    }


    public static String sendUserRatingForJob(String username,int jobId,int rating,int type) {
        return getUrl(String.format(USER_RATE_FOR_JOB,username,String.valueOf(jobId),String.valueOf(rating),String.valueOf(type)));
    }

    public static String reportUser(String username, int jobId){
        return getUrl(String.format(USER_REPORT, username, String.valueOf(jobId)));
    }

    public static String setupUserRecovery(){
        // USER_SETUP_RECOVERY has no format specifiers, so String.format returns it unchanged and
        // needs no arguments.
        return getUrl(String.format(USER_SETUP_RECOVERY));
    }

    public static String updateUserRecoveryEmail(){
        return getUrl(String.format(USER_UPDATE_RECOVERY_EMAIL));
    }

    public static String updateUserTracking(){
        return getUrl(USER_UPDATE_USER_TRACKING);
    }

    public static String updateProfile(){
        return getUrl(USER_UPDATE);
    }

    public static String getCurrency(){
        // JOB_CHECK_CURRENCY equals STRIPE_CHECK_CURRENCY, so either constant yields this URL.
        return getUrl(JOB_CHECK_CURRENCY);
    }

    /**
     * coordinates must not be null, since its fields are read directly; a null LatLng throws
     * NullPointerException before any URL is built.
     */
    public static String updateUserLocation(String username,LatLng coordinates){
        return getUrl(String.format(USER_UPDATE_LOCATION,username,String.valueOf(coordinates.latitude),String.valueOf(coordinates.longitude)));
    }

    //Get the list of user tracking types
    public static String getUserTrackingTypes(){
        return getUrl(USER_TRACKING_TYPES);
    }

    //-------------------------------------PROMOTIONS-------------------------------------
    public static String getFixerForDay(){
        return getUrl(USER_FIXER_FOR_DAY);
    }

    //-------------------------------------JOB-------------------------------------
    public static String getJobDetails(){
        return getUrl(JOB_JOBS_DETAILS);
    }


    public static String postJob(){
        return getUrl(JOB_POST);
    }

    public static String acceptJob(int jobId){
        return getUrl(String.format(CONFIRM_ACCEPT_OFFER,String.valueOf(jobId)));
    }

    public static String getJobCandidates(int jobID){
        return getUrl(String.format(JOB_CANDIDATES,String.valueOf(jobID)));
    }
    public static String checkCancelJob(int jobID){
        return getUrl(String.format(JOB_CANCEL,String.valueOf(jobID)));
    }

    public static String deleteJob(int jobID){
        return getUrl(String.format(JOB_DELETE,String.valueOf(jobID)));
    }

    public static String postOrGetNegotiation(int jobID) {
                return getUrl(String.format(JOB_NEGOTIATION, String.valueOf(jobID)));
    }

    public static String declineNegotiation(int jobID,String offerUsername){
        return getUrl(String.format(JOB_ACCEPT_OR_DECLINE_NEGOTIATION,String.valueOf(jobID),offerUsername));
    }


    public static String acceptNegotiation(int jobID,String offerUsername){
        return getUrl(String.format(JOB_ACCEPT_OR_DECLINE_NEGOTIATION,String.valueOf(jobID),offerUsername));
    }

    public static String updateJobInformation(int jobId){
        // updateJobInformation and deleteJob both format "job/%s", giving "job/42" for job 42.
        return getUrl(String.format(JOB_JOB_DETAIL, String.valueOf(jobId)));
    }
    /*
       validate the existence of user Jobs
    */
    public static String validateJobs(){
        return getUrl(PickleAPI.JOB_VALIDATE);
    }
    public static String getJobDelay(int jobID) {
        return getUrl(String.format(JOB_DELAY, String.valueOf(jobID)));
    }

    public static String disputeJob(int jobID){
        return getUrl(String.format(JOB_DISPUTE,String.valueOf(jobID)));
    }

    /**
     * promotionID is already a String, so String.valueOf passes it through, turning null into the
     * text "null"; the username fills the second slot as given.
     */
    public static String enterPromotion(String promotionID,String userName){
        return getUrl(String.format(PROMOTION_ENTER,String.valueOf(promotionID),userName));
    }
    //--------------------------------------------------confirmations--------------------------------------------------
    public static String confirmEmployerJobAcceptance(int jobId){
        return getUrl(String.format(CONFIRM_EMPLOYER_JOB_ACCEPTANCE,String.valueOf(jobId)));
    }

    public static String confirmEmployeeJobConfirmed(int jobId){
        return getUrl(String.format(CONFIRM_EMPLOYEE_JOB_CONFIRMED,String.valueOf(jobId)));
    }

    /**
     * Expiry-delete and repost both format CONFIRM_JOB_EMPLOYER_CONFIRMATION, so they return the
     * same URL for a job id.
     */
    public static String confirmEmployerJobExpiryDelete(int jobID){
        return getUrl(String.format(CONFIRM_JOB_EMPLOYER_CONFIRMATION,String.valueOf(jobID)));
    }

    public static String confirmEmployerJobRepost(int jobID){
        return getUrl(String.format(CONFIRM_JOB_EMPLOYER_CONFIRMATION,String.valueOf(jobID)));
    }

    public static String confirmJobDelay(int jobId){
        return getUrl(String.format(CONFIRM_JOB_DELAY,String.valueOf(jobId)));
    }

    public static String confirmJobCancellation(int jobId){
        return getUrl(String.format(CONFIRM_JOB_CANCELLATION,String.valueOf(jobId)));
    }

    public static String getRejectJobCandidate(int jobID,String username){
        return getUrl(String.format(REJECT_JOB_CANDIDATE,String.valueOf(jobID),username));
    }

    public static String getAcceptJobCandidate(int jobID,String username){
        return getUrl(String.format(ACCEPT_JOB_CANDIDATE,String.valueOf(jobID),username));
    }

    //NOTIFICATIONS

    public static String getGlobalNotifications(int fromIndex) {
        return getUrl(String.format(NOTIFICATION_GLOBAL,String.valueOf(fromIndex)));
    }
    public static String getNotificationForJob(int jobId) {
        return getUrl(String.format(NOTIFICATION_FOR_JOB,String.valueOf(jobId)));
    }

    public static String readNotification(int notificationId) {
        // readNotification(5) gives "notifications/read/5".
        return getUrl(String.format(NOTIFICATION_READING,String.valueOf(notificationId)));
    }

    public static String deleteNotoficationFromFeed(int jobId) {
        return getUrl(String.format(NOTIFICATION_DELETE,String.valueOf(jobId)));
    }

    /**
     * Turns the stored last poll date into a UTC string through DateFormatter, then URL-encodes it
     * so any colons become "%3A" and any spaces become "+".
     */
    public static String pollJobs(){
        String lastUpdatedDate = "";
        try {
            lastUpdatedDate = URLEncoder.encode(DateFormatter.getUtcDateString(DateFormatter.getUTCFormattedDate(Preferences.getLastPollDate())), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The encoded text contains "%" escapes, but String.format parses only the template and
        // not its arguments, so those escapes pass through unchanged.
        return getUrl(String.format(POLL_JOBS,lastUpdatedDate));
    }

    //----------------------------------Chat---------------------------
    public static String sendChat(int jobID){
        return getUrl(String.format(CHAT_SEND,String.valueOf(jobID)));
    }

    /**
     * Slots are job id then fromIndex, so pollChats(7, 20) gives "chat/7?fromIndex=20".
     */
    public static String pollChats(int jobID,int fromIndex){
        return getUrl(String.format(POLL_CHATS,String.valueOf(jobID),String.valueOf(fromIndex)));
    }

    //STRIPE INTEGRATION
    public static String getStripeUserUpdate(){
        return getUrl(STRIPE_USER_UPDATE);
    }

    /**
     * Cancel and finish share the "payment/{id}/" prefix and differ only in the last segment, so
     * job 9 gives "payment/9/cancel" or "payment/9/finish".
     */
    public static String getStripeCancelJobPayment(int jobID){
        return getUrl(String.format(STRIPE_CANCEL_JOB_PAYMENT,String.valueOf(jobID)));
    }

    public static String getStripeFinishJobPayment(int jobID){
        return getUrl(String.format(STRIPE_FINISH_JOB_PAYMENT,String.valueOf(jobID)));
    }

    public static String getStripeValidationPayment(){
        return getUrl(STRIPE_VALIDATION_PAYMENT);
    }

    public static String logout(){
        // COMMON_LOGOUT has no specifiers, so String.format returns it as is.
        return getUrl(String.format(COMMON_LOGOUT));
    }

}
