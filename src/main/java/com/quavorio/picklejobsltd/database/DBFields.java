/*
 * Holds the name of the database file, its schema version, and the name of every table and column
 * as protected constants, which DBAdapter inherits and concatenates into its SQL. Several
 * constants share one string: NE_JOB, RE_JOB, JC_JOB, CH_JOB and NO_JOB are all "JOB", and each
 * names a column in a different table, so a column name cannot identify its table on its own.
 * Changing a value changes only the SQL built from then on; existing files keep the old names
 * unless an upgrade step renames them.
 */
package com.quavorio.picklejobsltd.database;

/**
 * Has no methods; subclasses reach the constants by inheritance.
 */
public class DBFields {

    //Table Names

    protected static final String TABLE_JOB = "JOB";
    protected static final String TABLE_RECEIPT = "RECEIPT";
    protected static final String TABLE_RATING = "RATING";
    protected static final String TABLE_NOTIFICATION = "NOTIFICATION";
    protected static final String TABLE_NEGOTIATION = "NEGOTIATION";
    protected static final String TABLE_CHAT = "CHAT";
    protected static final String TABLE_JOB_CANDIDATE = "JOB_CANDIDATE";
    protected static final String TABLE_USER = "USER";
    protected static final String TABLE_SKILL = "SKILL";
    protected static final String TABLE_TRACKED_JOB_TYPE = "TRACKED_JOB_TYPE";
    /**
     * The value is the plural "DEFAULT_SKILLS", which is the spelling getTable must be given.
     */
    protected static final String TABLE_DEFAULT_SKILL = "DEFAULT_SKILLS";
    protected static final String TABLE_DEFAULT_CATEGORY = "DEFAULT_CATEGORY";
    protected static final String TABLE_BUDDY = "BUDDY";

    //Common Field

    protected static final String COMMON_ID = "COMMON_ID";

    //Fields for TABLE_DEFAULT_CATEGORY

    protected static final String DE_CATEGORY_ID = "CATEGORY_ID";
    protected static final String DE_CATEGORY_NAME = "CATEGORY_NAME";

    //Fields for TABLE_NOTIFICATION

    protected static final String NO_DATE_SENT = "DATE_SENT";
    protected static final String NO_FROM_USER = "FROM_USER";
    /**
     * The stored column name starts with an underscore, "_IS_READ", so raw SQL must use that exact
     * spelling or this constant.
     */
    protected static final String NO_IS_READ = "_IS_READ";
    /**
     * Shares its value with TABLE_JOB; SQLite allows a column to have the same name as a table.
     */
    protected static final String NO_JOB = "JOB";
    protected static final String NO_TO_USER = "TO_USER";
    protected static final String NO_TYPE = "TYPE";
    protected static final String NO_UUID = "UUID";

    //Fields for TABLE_NEGOTIATION

    protected static final String NE_ASAP = "ASAP";
    protected static final String NE_DATE_AVAILABLE = "DATE_AVAILABLE";
    protected static final String NE_DATE_CREATED = "DATE_CREATED";
    protected static final String NE_IS_REJECTED = "IS_REJECTED";
    protected static final String NE_JOB = "JOB";
    /**
     * Same text as JO_PRICE, but the NEGOTIATION column is FLOAT while the JOB column is INTEGER.
     */
    protected static final String NE_PRICE = "PRICE";

    //Common
    protected static final String NE_USER = "USER";

    //Fields for TABLE_RATING

    protected static final String RA_DATE_RATED = "DATE_RATED";
    protected static final String RA_FROM_USER = "FROM_USER";
    protected static final String RA_RATING = "RATING";
    protected static final String RA_TO_USER = "TO_USER";
    protected static final String RA_TYPE = "TYPE";

    //Fields for TABLE_TRACKED_JOB_TYPE

    protected static final String TR_JOB_TYPE = "TYPE";

        //Fields for TABLE_DEFAULT_SKILLS

        protected static final String DESKILL_ID = "SKILL_ID";
        /**
         * Paired with DESKILL_ID in the DEFAULT_SKILLS table.
         */
        protected static final String DESKILL_NAME = "SKILL_NAME";

    //Fields for TABLE_BUDDY

    protected static final String BD_BUDDY_ID = "BUDDY_ID";
    /**
     * The BUDDY table and its columns arrive either from onCreate or from the version 4 upgrade
     * step.
     */
    protected static final String BD_BUDDY_NAME = "BUDDY_NAME";
    protected static final String BD_BUDDY_EMAIL = "BUDDY_EMAIL";
    protected static final String BD_BUDDY_PHONE_NUMBER = "BUDDY_PHONE_NUMBER";

    //Fields for TABLE_RECEIPT
    //Common
    protected static final String RE_JOB = "JOB";

    /**
     * DATE_PAID is created as a TEXT column, so dates are stored as strings.
     */
    protected static final String RE_DATE_PAID = "DATE_PAID";
    protected static final String RE_PAID_AMOUNT = "PAID_AMOUNT";
    protected static final String RE_RECEIVED_AMOUNT = "RECEIVED_AMOUNT";
    protected static final String RE_CARD_ENDING = "CARD_ENDING";
    protected static final String RE_PROCESSED_PAID_AMOUNT = "PROCESSED_PAID_AMOUNT";
    protected static final String RE_PROCESSED_RECEIVED_AMOUNT = "PROCESSED_RECEIVED_AMOUNT";
    /**
     * The two fee columns were added by the version 3 upgrade step and are also part of
     * createReceipt.
     */
    protected static final String RE_RECEIVER_FEE = "RECEIVER_FEE";
    protected static final String RE_PAYER_FEE = "PAYER_FEE";

    //Fields for TABLE_JOB_CANDIDATE

    protected static final String JC_DATE_CREATED = "DATE_CREATED";

    //Common
    protected static final String JC_JOB = "JOB";

    //Common
    protected static final String JC_USER = "USER";

    //Fields for TABLE_JOB

    protected static final String JO_ADDRESS_TEXT = "ADDRESS_TEXT";
    protected static final String JO_ALLOW_PHONE_CALLS = "ALLOW_PHONE_CALLS";
    /**
     * Added to JOB and NEGOTIATION (as NE_ASAP) by the version 3 step.
     */
    protected static final String JO_ASAP = "ASAP";
    /**
     * The SQL column is ASSIGNED_TO_USER_ID, not the constant's name.
     */
    protected static final String JO_ASSIGNED_TO_USER = "ASSIGNED_TO_USER_ID";
    protected static final String JO_CANDIDATE_COUNT = "CANDIDATE_COUNT";
    protected static final String JO_CAN_NEGOTIATE = "CAN_NEGOTIATE";
    protected static final String JO_CATEGORY = "CATEGORY";
    protected static final String JO_CHAT_COUNT = "CHAT_COUNT";
    protected static final String JO_DATE_ACKNOWLEDGED = "DATE_ACKNOWLEDGED";
    protected static final String JO_DATE_ASSIGNED = "DATE_ASSIGNED";
    protected static final String JO_DATE_CONFIRMED = "DATE_CONFIRMED";
    protected static final String JO_DATE_DELAYED = "DATE_DELAYED";
    /**
     * The SQL column is DATE_TO_COMPLETE; the constant is named for the due date.
     */
    protected static final String JO_DUE_DATE = "DATE_TO_COMPLETE";
    protected static final String JO_DATE_UPDATED = "DATE_UPDATED";
    protected static final String JO_DID_PAY_FOR_CANCELLATION = "DID_PAY_FOR_CANCELLATION";
    /**
     * Added by the version 2 upgrade step, which appends it to the end of the table on older
     * files.
     */
    protected static final String JO_GOODS = "GOODS";
    protected static final String JO_IS_NEGOTIATION_PRIVATE = "IS_NEGOTIATION_PRIVATE";
    protected static final String JO_JOB_DESCRIPTION = "JOB_DESCRIPTION";
    protected static final String JO_JOB_TITLE = "JOB_TITLE";
    protected static final String JO_LOCATION_LATITUDE = "LOCATION_LATITUDE";
    protected static final String JO_LOCATION_LONGITUDE = "LOCATION_LONGITUDE";
    protected static final String JO_NEGOTIATION_COUNT = "NEGOTIATION_COUNT";
    protected static final String JO_PRICE = "PRICE";

    /**
     * The SQL column is RECEIPT_ID, created as TEXT in JOB.
     */
    protected static final String JO_RECEIPT = "RECEIPT_ID";

    protected static final String JO_STATUS = "STATUS";

    /**
     * The SQL column is USER_ID, created as TEXT, unlike the integer USER columns in the other
     * tables.
     */
    protected static final String JO_USER = "USER_ID";
    protected static final String JO_UUID = "UUID";

    //Fields for TABLE_CHAT

    protected static final String CH_BODY = "BODY";
    protected static final String CH_DATE_SENT = "DATE_SENT";

    //Common
    protected static final String CH_JOB = "JOB";

    //Common
    protected static final String CH_USER = "USER";
    /**
     * Shares "UUID" with NO_UUID and JO_UUID; each is a column in its own table.
     */
    protected static final String CH_UUID = "UUID";

    //Fields for TABLE_SKILL

    protected static final String SK_JOB_TYPE = "TYPE";

    //Fields for TABLE_USER

    protected static final String UR_EMAIL = "EMAIL";
    protected static final String UR_HAS_RECOVERY = "HAS_RECOVERY";
    protected static final String UR_HAS_TRACK = "HAS_TRACK";
    protected static final String UR_IS_BANNED = "IS_BANNED";
    protected static final String UR_IS_PENDING_VERIFICATION = "IS_PENDING_VERIFICATION";
    protected static final String UR_IS_VERIFIED = "IS_VERIFIED";
    protected static final String UR_JOB_ALERT_DISTANCE = "JOB_ALERT_DISTANCE";
    protected static final String UR_JOB_ALERT_MAX_PRICE = "JOB_ALERT_MAX_PRICE";
    protected static final String UR_JOB_ALERT_MIN_PRICE = "JOB_ALERT_MIN_PRICE";
    protected static final String UR_NAME = "NAME";
    protected static final String UR_PHONE_COUNTRY_CODE = "PHONE_COUNTRY_CODE";
    protected static final String UR_PHONE_NUMBER = "PHONE_NUMBER";
    protected static final String UR_PROFILE_IMAGE_URL = "PROFILE_IMAGE_URL";
    protected static final String UR_RATING = "RATING";
    protected static final String UR_REPORTED = "REPORTED";
    protected static final String UR_STRIPE_ACCESS_TOKEN = "STRIPE_ACCESS_TOKEN";
    protected static final String UR_STRIPE_PUBLISHABLE_KEY = "STRIPE_PUBLISHABLE_KEY";
    protected static final String UR_STRIPE_REFRESH_TOKEN = "STRIPE_REFRESH_TOKEN";
    protected static final String UR_STRIPE_USER_ID = "STRIPE_USER_ID";
    protected static final String UR_STRIPE_USER_NAME = "STRIPE_USER_NAME";
    protected static final String UR_USER_NAME = "USER_NAME";
    /**
     * FACEBOOK and TWITTER were added by the version 5 step and are also present in createUser.
     */
    protected static final String UR_FACEBOOK = "FACEBOOK";
    protected static final String UR_TWITTER = "TWITTER";
    /**
     * The file name passed to SQLiteOpenHelper. Changing it points the app at a different file,
     * where onCreate runs on an empty database and the old data is left behind.
     */
    protected static final String DATABASE_NAME = "pickle.db";
    /**
     * Must equal the highest step handled in onDatabaseVersionUpgrade. Raising it to 6 without
     * adding a branch runs a step that matches nothing, so only the stored version changes.
     * Setting it below a file's stored version makes SQLiteOpenHelper call onDowngrade, whose
     * default throws.
     */
    protected static final int DATABASE_VERSION = 5;
}
