/*
 * Keeps the app's persisted settings in six SharedPreferences files, opened once when the class
 * loads: tips and social tokens, the verification form, user credentials and card details, job
 * polling status, per-job chat positions, and cached promotions. Each getter returns the stored
 * value or a default: COMMON_EMPTY for strings, false for the tips flag, and -1 for numbers. Each
 * setter commits synchronously, except the chat index, which uses apply. clear wipes five of the
 * six files but leaves the promotions cache.
 */
package com.quavorio.picklejobsltd.utils;

import android.content.SharedPreferences;

import com.quavorio.picklejobsltd.baseclasses.PApplication;

public class Preferences {

    /**
     * File names passed to getSharedPreferences; the key constants below name entries inside those
     * files.
     */
    private static String PREFERENCE_JOB_INFO = "JOB_INFO";
    private static String PREFERENCE_USER_CREDENTIALS = "USER_CREDENTIALS";
    private static String PREFERENCE_JOB_STATUS = "JOB_STATUS";
    private static String PREFERENCE_CHAT_MESSAGE = "PREFERENCE_CHAT_MESSAGE";

    // stores if the view has been viewed
    private static String JOB_INFO = "INFO";

    private static String TWITTER_USERNAME = "TWITTER_USERNAME";
    private static String TWITTER_TOKEN_1 = "TWITTER_TOKEN_1";
    private static String TWITTER_TOKEN_2 = "TWITTER_TOKEN_2";

    private static String COMMON_EMPTY = "";

    private static String PREFERENCE_VERIFY_FORM = "VERIFY_FORM";
    private static String VERIFY_COMPANY = "COMPANY";
    private static String VERIFY_WEBSITE = "WEBSITE";
    private static String VERIFY_EMAIL = "EMAIL";
    private static String VERIFY_PHONE = "PHONE";
    private static String VERIFY_CONTACT = "CONTACT";

    private static String USER_NAME = "USER_NAME";
    private static String USER_FULL_NAME = "USER_FULL_NAME";
    private static String PASSWORD = "PASSWORD";
    private static String VALIDATION_CODE = "VALIDATION_CODE";
    private static String CARD_NUMBER = "CARD_NUMBER";
    private static String CARD_EXPIRY = "CARD_EXPIRY";
    private static String JOB_LAST_POLL_DATE = "LAST_POLL_DATE";
    /**
     * Prefix joined with a job id to give one key per job; job 42, for example, is stored under
     * CHAT_MESSAGE_42.
     */
    private static String CHAT_MESSAGE = "CHAT_MESSAGE_";

    private static String PROFILE_UPDATED = "PROFILE_UPDATED";

    // promotions
    private static String PROMOTIONS = "PROMOTIONS";
    private static String FIXER_FOR_THE_DAY = "FIXER_FOR_THE_DAY";
    private static String TIMESTAMP = "TIMESTAMP";
    private static String STRIPE_CURRENCY = "STRIPE_CURRENCY";

    /**
     * Opened in static initialisers with mode 0 (MODE_PRIVATE). PApplication.getContext() must
     * therefore already return a context the first time any member of this class is touched;
     * otherwise class initialisation fails.
     */
    private static SharedPreferences picklePreferences = PApplication.getContext().getSharedPreferences(PREFERENCE_JOB_INFO, 0);

    private static SharedPreferences verifyFormPreferences = PApplication.getContext().getSharedPreferences(PREFERENCE_VERIFY_FORM, 0);

    private static SharedPreferences userCredentialsPreferences = PApplication.getContext().getSharedPreferences(PREFERENCE_USER_CREDENTIALS, 0);

    private static SharedPreferences jobStatusPreferences =  PApplication.getContext().getSharedPreferences(PREFERENCE_JOB_STATUS, 0 );

    private static SharedPreferences chatMessagePreferences = PApplication.getContext().getSharedPreferences(PREFERENCE_CHAT_MESSAGE, 0);

    private static SharedPreferences promotionPreferences = PApplication.getContext().getSharedPreferences(PROMOTIONS, 0);

    public static String getTwitterUsername() {
        return picklePreferences.getString(TWITTER_USERNAME, COMMON_EMPTY);
    }

    public static void setTwitterUsername(String twitterUsername) {
        // commit writes to disk on the calling thread, and its boolean result is ignored here and
        // in the other setters.
        picklePreferences.edit().putString(TWITTER_USERNAME, twitterUsername).commit();
    }

    public static String getTwitterToken1() {
        return picklePreferences.getString(TWITTER_TOKEN_1, COMMON_EMPTY);
    }

    public static void setTwitterToken1(String twitterToken1) {
        picklePreferences.edit().putString(TWITTER_TOKEN_1, twitterToken1).commit();
    }

    public static String getTwitterToken2() {
        return picklePreferences.getString(TWITTER_TOKEN_2, COMMON_EMPTY);
    }

    public static void setTwitterToken2(String twitterToken2) {
        picklePreferences.edit().putString(TWITTER_TOKEN_2, twitterToken2).commit();
    }

    public static boolean isTipsEnabled() {
        // Reads the flag that PicklePinchInView's close button sets; it is false until then, and
        // false again after clear.
        return picklePreferences.getBoolean(JOB_INFO, false);
    }

    public static void setJobInfo(boolean jobInfo) {
        picklePreferences.edit().putBoolean(JOB_INFO, jobInfo).commit();
    }

    public static String getVERIFY_COMPANY() {
        return verifyFormPreferences.getString(VERIFY_COMPANY, COMMON_EMPTY);
    }

    public static void setVERIFY_COMPANY(String verify_company) {
        verifyFormPreferences.edit().putString(VERIFY_COMPANY, verify_company).commit();
    }

    public static String getVERIFY_WEBSITE() {
        return verifyFormPreferences.getString(VERIFY_WEBSITE, COMMON_EMPTY);
    }

    public static void setVERIFY_WEBSITE(String verify_website) {
        verifyFormPreferences.edit().putString(VERIFY_WEBSITE, verify_website).commit();
    }

    public static String getVERIFY_EMAIL() {
        return verifyFormPreferences.getString(VERIFY_EMAIL, COMMON_EMPTY);
    }

    public static void setVERIFY_EMAIL(String verify_email) {
        verifyFormPreferences.edit().putString(VERIFY_EMAIL, verify_email).commit();
    }

    public static String getVERIFY_PHONE() {
        return verifyFormPreferences.getString(VERIFY_PHONE, COMMON_EMPTY);
    }

    public static void setVERIFY_PHONE(String verify_phone) {
        verifyFormPreferences.edit().putString(VERIFY_PHONE, verify_phone).commit();
    }

    public static String getVERIFY_CONTACT() {
        return verifyFormPreferences.getString(VERIFY_CONTACT, COMMON_EMPTY);
    }

    public static void setVERIFY_CONTACT(String verify_contact) {
        verifyFormPreferences.edit().putString(VERIFY_CONTACT, verify_contact).commit();
    }

    public static String getUserName() {
        return userCredentialsPreferences.getString(USER_NAME, COMMON_EMPTY);
    }

    public static String getUserEmail() {
        return userCredentialsPreferences.getString(USER_NAME, COMMON_EMPTY);
    }

    public static void setUserName(String userName) {
        userCredentialsPreferences.edit().putString(USER_NAME, userName).commit();
    }

    public static void setPassword(String password) {
        userCredentialsPreferences.edit().putString(PASSWORD, password).commit();
    }

    public static String getPassword() {
        return userCredentialsPreferences.getString(PASSWORD, COMMON_EMPTY);
    }

    public static String getValidationCode() {
        return userCredentialsPreferences.getString(VALIDATION_CODE, COMMON_EMPTY);
    }

    public static void setValidationCode(String validationCode) {
        userCredentialsPreferences.edit().putString(VALIDATION_CODE, validationCode).commit();
    }

    public static void setUserCredentials(String userName, String password) {
        // Two separate commits: if the process stops between them, only the user name is stored.
        // The same applies to setValidationCredentials and setCardDetails.
        userCredentialsPreferences.edit().putString(USER_NAME, userName).commit();
        userCredentialsPreferences.edit().putString(PASSWORD, password).commit();
    }

    public static void setValidationCredentials(String userName, String code) {
        userCredentialsPreferences.edit().putString(USER_NAME, userName).commit();
        userCredentialsPreferences.edit().putString(VALIDATION_CODE, code).commit();
    }

    public static String getLastPollDate(){
        // Returns the value exactly as it was stored, or COMMON_EMPTY if no poll date was ever
        // saved or clear has run since.
        return jobStatusPreferences.getString(JOB_LAST_POLL_DATE, COMMON_EMPTY );
    }

    public static void setLastPollDate(String lastPollDate){
        jobStatusPreferences.edit().putString(JOB_LAST_POLL_DATE, lastPollDate).commit();
    }

    public static String getCardExpiry() {
        return userCredentialsPreferences.getString(CARD_EXPIRY, COMMON_EMPTY);
    }

    public static void setCardExpiry(String cardExpiry) {
        userCredentialsPreferences.edit().putString(CARD_EXPIRY, cardExpiry).commit();
    }

    public static String getCardNumber() {
        return userCredentialsPreferences.getString(CARD_NUMBER, COMMON_EMPTY);
    }

    public static void setCardNumber(String cardNumber) {
        userCredentialsPreferences.edit().putString(CARD_NUMBER, cardNumber).commit();
    }

    public static void setCardDetails(String cardNumber, String expiry){
        userCredentialsPreferences.edit().putString(CARD_NUMBER, cardNumber).commit();
        userCredentialsPreferences.edit().putString(CARD_EXPIRY, expiry).commit();
    }

    public static int getChatIndexForJob(int jobId){
        // -1 means no index has been saved for this job.
        return chatMessagePreferences.getInt(CHAT_MESSAGE + jobId, -1);
    }

    public static void setChatMessageIndexForJob(int jobId, int chatIndex) {
        // apply makes the new value visible in memory at once but writes to disk in the
        // background, unlike the commit calls used elsewhere.
        chatMessagePreferences.edit().putInt(CHAT_MESSAGE + jobId, chatIndex).apply();
    }

    /**
     * Stores the time to cache promotions for
     * @param fixerActive
     */
    public static void setPromotions(String fixerActive){
        promotionPreferences.edit().putString(FIXER_FOR_THE_DAY, fixerActive).commit();
        // The timestamp is the save time in epoch milliseconds, so the cached value's age can be
        // measured against System.currentTimeMillis().
        promotionPreferences.edit().putLong(TIMESTAMP, System.currentTimeMillis()).commit();
    }

    /**
     * Get promotions last date
     * @return
     */
    public static long getPromotionsLastDate(){
        // Returns -1 only until setPromotions first runs, because clear leaves this file
        // untouched.
        return promotionPreferences.getLong(TIMESTAMP, -1);
    }

    /**
     * Get the earlier saved promotions active
     * @return
     */
    public static String getPromotionsActive(){
        return promotionPreferences.getString(FIXER_FOR_THE_DAY, COMMON_EMPTY);
    }

    public static String getStripeCurrency(){
        // The currency is kept in the credentials file, so clear removes it together with the
        // login and card details.
        return userCredentialsPreferences.getString(STRIPE_CURRENCY, COMMON_EMPTY);
    }

    public static void setStripeCurrency(String currency){
        userCredentialsPreferences.edit().putString(STRIPE_CURRENCY, currency).commit();
    }

    public static void clear() {
        // promotionPreferences is not cleared here, so the promotion flag and its timestamp
        // survive.
        picklePreferences.edit().clear().commit();
        verifyFormPreferences.edit().clear().commit();
        userCredentialsPreferences.edit().clear().commit();
        jobStatusPreferences.edit().clear().commit();
        chatMessagePreferences.edit().clear().commit();
    }

    public static String getUserFullName() {
        return userCredentialsPreferences.getString(USER_FULL_NAME, COMMON_EMPTY);
    }

    public static void setUserFullName(String userName) {
        userCredentialsPreferences.edit().putString(USER_FULL_NAME, userName).commit();
    }
}
