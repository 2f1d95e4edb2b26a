/*
 * Collects the string names used as keys across the app, so whatever writes a value and whatever
 * reads it agree on the exact spelling. Each constant's value is the key itself and the Java name
 * is only a label; they can differ, as IS_INTENT_FILTER holds "isStart".
 */
package com.quavorio.picklejobsltd.utils;

public class Key {
    /**
     * Only this constant is final; the rest are mutable static fields, so assigning one at runtime
     * changes that key for every later reader and writer. USER_EMAIL ("user_email") and EMAIL
     * ("email") are distinct keys.
     */
    public static final String USER_EMAIL = "user_email";

    public static String JOB_ID            = "jobId";
    public static String JOB_STATUS        = "jobStatus";
    public static String JOB_TITLE         = "jobTitle";
    public static String NOTIFICATION_TYPE = "notificationType";
    public static String USER_ID           = "userId";

    public static String JOB_IDS = "jobIds";

    public static String EMAIL = "email";
    public static String PASSWORD = "password";
    public static String NEW_EMAIL = "newEmail";
    public static String JOB_TRACKER = "jobTracker";

    public static String LATITUDE = "latitude";
    public static String LONGITUDE = "longitude";
    public static String ADDRESS = "address";
    public static String PRICE       = "price";
    public static String DATE_AVAILABLE = "dateAvailable";
    public static String IS_POSTED      = "isPosted";
    public static String MORE_NOTIFICATIONS = "moreNotifications";
    public static String DATE_CREATED   = "dateCreated";

    public static String FIRST_NOTIFICATION_ID = "firstNotificationId";
    public static String NOTIFICATIONS         = "notifications";
    public static String CARD_TOKEN            = "cardToken";
    public static String GOODS                 = "goods";
    public static String DELAY_DATE            = "delayDate";

    public static String KEY_BODY = "body";
    public static String IS_UPDATED = "isUpdated";

    public static String FILTER_TYPE = "filterType";
    public static String IS_INTENT_FILTER = "isStart";
    public static String SHOULD_REPOST = "shouldRepost";

    public static String DUE_DATE = "dueDate";

    public static String PUSH_INTENT           = "pushIntent";

    /**
     * These three values use snake_case, unlike the camelCase values around them; a receiver must
     * match these exact spellings.
     */
    public static String STRIPE_CLIENT_SECRET  = "client_secret";
    public static String STRIPE_CODE           = "code";
    public static String STRIPE_GRANT_TYPE     = "grant_type";

    public static String STRIPE_URL             = "stripeUrl";
    public static String STRIPE_USER_ID       = "stripeUserId";
    public static String STRIPE_ACCESS_TOKEN   = "stripeAccessToken";
    public static String STRIPE_REFRESH_TOKEN  = "stripeRefreshToken";
    public static String STRIPE_PUBLISHABLE_KEY = "stripePublishableKey";

    public static String REVALIDATE            = "revalidate";

    public static String JSON_DEVELOPER_MESSAGE = "developerMessage";
}
