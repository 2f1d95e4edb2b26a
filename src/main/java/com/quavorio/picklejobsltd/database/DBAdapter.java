/*
 * Keeps one process-wide handle on the app's SQLite file and hands out DBTable wrappers bound to
 * it, one cached wrapper per table. init stores a single instance built from a Context, and
 * getInstance returns it. open() must run before the table getters, because each wrapper captures
 * whatever mDb holds when it is first built. The nested helper creates every table on a fresh
 * install; on an older file it walks each version step from the stored one up to DATABASE_VERSION,
 * adding the columns and tables that step introduced. Table and column names come from the
 * DBFields constants it inherits.
 */
package com.quavorio.picklejobsltd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Extends DBFields, so its protected table and column constants are used here without
 * qualification.
 */
public class DBAdapter extends DBFields {

    private static String TAG = DBAdapter.class.getName();

    /**
     * Set once by init and never reset; getInstance returns null until init has run.
     */
    private static DBAdapter sInstance;
    /**
     * Null before the first open(). After close() it still points at the closed handle, which is
     * why open() checks isOpen() as well as null.
     */
    private SQLiteDatabase mDb;
    /**
     * Built in the constructor but does not touch the file; the file is only opened, created or
     * upgraded when open() calls getWritableDatabase.
     */
    private DatabaseHelper mDbHelper;
    /**
     * One cached wrapper per table, each null until its getter first runs on the current handle.
     * getDefaultCategory caches in tJobCategory.
     */
    private DBTable tUser, tJob, tJobCandidate, tNegotiation, tChat, tNotification,
            tRating, tReceipt, tSkill, tDefaultSkills, tJobCategory, tTrackedJob, tBuddy;

    /**
     * Private, so init is the only way to build the adapter.
     */
    private DBAdapter(Context ctx) {
        mDbHelper = new DatabaseHelper(ctx);
    }

    /**
     * Only the first call has any effect; later calls, even with another Context, keep the helper
     * built from the first one.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new DBAdapter(context);
        }
    }

    /**
     * Returns null if init has not been called, so callers that chain open() on it fail with a
     * NullPointerException.
     */
    public static DBAdapter getInstance() {
        return sInstance;
    }

    /**
     * A live handle is reused, so repeated calls are cheap. The first getWritableDatabase call on
     * a missing or older file runs onCreate or onUpgrade. A new handle drops the cached wrappers,
     * so the getters rebuild them on it. Returns this so calls can chain, as in
     * getInstance().open().getJob().
     */
    public DBAdapter open() {

        if (mDb == null || !mDb.isOpen()) {
            mDb = mDbHelper.getWritableDatabase();
            tUser = tJob = tJobCandidate = tNegotiation = tChat = tNotification = tRating = tReceipt
                    = tSkill = tDefaultSkills = tJobCategory = tTrackedJob = tBuddy = null;
        }

        return this;
    }

    /**
     * Closing the helper also closes the database it handed out, and the second check covers a
     * handle that is still open. mDb and the cached wrappers keep their references until a later
     * open() replaces mDb and drops the wrappers.
     */
    public void close() {

        if (mDbHelper != null) {
            mDbHelper.close();
        }

        if (mDb != null && mDb.isOpen()) {
            mDb.close();
        }
    }

    /**
     * Picks the getter by exact, case-sensitive equality against the DBFields table names and
     * returns null for any name it does not know. For example "RECEIPT" yields getReceipt(), while
     * "receipt" yields null. A null name throws a NullPointerException whose message is
     * "tableName" before any comparison. The returned wrapper is the same cached one the direct
     * getter would return.
     */
    public DBTable getTable(String tableName) {

        if (tableName == null) {
            throw new NullPointerException("tableName");
        }

        return tableName.equals(TABLE_USER)
                ? getUser()
                : tableName.equals(TABLE_CHAT)
                ? getChat()
                : tableName.equals(TABLE_JOB)
                ? getJob()
                : tableName.equals(TABLE_JOB_CANDIDATE)
                ? getJobCandidate()
                : tableName.equals(TABLE_NEGOTIATION)
                ? getNegotiation()
                : tableName.equals(TABLE_NOTIFICATION)
                ? getNotification()
                : tableName.equals(TABLE_RATING)
                ? getRating()
                : tableName.equals(TABLE_RECEIPT)
                ? getReceipt()
                : tableName.equals(TABLE_SKILL)
                ? getSkill()
                : tableName.equals(TABLE_TRACKED_JOB_TYPE)
                ? getTrackedJob()
                : tableName.equals(TABLE_DEFAULT_SKILL)
                ? getDefaultSkills()
                : tableName.equals(TABLE_DEFAULT_CATEGORY)
                ? getDefaultCategory()
                : tableName.equals(TABLE_BUDDY)
                ? getBuddy()
                : null;
    }

    /**
     * Not cached, unlike the table getters: each call builds a fresh wrapper with a null table
     * name on whatever mDb holds at that moment, which is null before open().
     */
    public DBTable getDB() {
        return new DBTable(mDb, null);
    }

    /**
     * The wrapper is built once per handle, with whatever mDb holds at that moment, and open()
     * drops it when it takes a new handle. Until open() has run it holds null. Every table getter
     * below follows the same rule.
     */
    public DBTable getUser() {

        if (tUser == null) {
            tUser = new DBTable(mDb, TABLE_USER);
        }

        return tUser;
    }

    public DBTable getJob() {

        if (tJob == null) {
            tJob = new DBTable(mDb, TABLE_JOB);
        }

        return tJob;
    }

    public DBTable getJobCandidate() {

        if (tJobCandidate == null) {
            tJobCandidate = new DBTable(mDb, TABLE_JOB_CANDIDATE);
        }

        return tJobCandidate;
    }

    public DBTable getNegotiation() {

        if (tNegotiation == null) {
            tNegotiation = new DBTable(mDb, TABLE_NEGOTIATION);
        }

        return tNegotiation;
    }

    public DBTable getChat() {

        if (tChat == null) {
            tChat = new DBTable(mDb, TABLE_CHAT);
        }

        return tChat;
    }

    public DBTable getNotification() {

        if (tNotification == null) {
            tNotification = new DBTable(mDb, TABLE_NOTIFICATION);
        }

        return tNotification;
    }

    public DBTable getRating() {

        if (tRating == null) {
            tRating = new DBTable(mDb, TABLE_RATING);
        }

        return tRating;
    }

    public DBTable getReceipt() {

        if (tReceipt == null) {
            tReceipt = new DBTable(mDb, TABLE_RECEIPT);
        }

        return tReceipt;
    }

    public DBTable getSkill() {

        if (tSkill == null) {
            tSkill = new DBTable(mDb, TABLE_SKILL);
        }

        return tSkill;
    }

    public DBTable getBuddy() {

        if (tBuddy == null) {
            tBuddy = new DBTable(mDb, TABLE_BUDDY);
        }

        return tBuddy;
    }

    public DBTable getTrackedJob() {

        if (tTrackedJob == null) {
            tTrackedJob = new DBTable(mDb, TABLE_TRACKED_JOB_TYPE);
        }

        return tTrackedJob;
    }

    public DBTable getDefaultSkills() {

        if (tDefaultSkills == null) {
            tDefaultSkills = new DBTable(mDb, TABLE_DEFAULT_SKILL);
        }

        return tDefaultSkills;
    }

    /**
     * Caches in tJobCategory, which open() clears along with the other wrappers.
     */
    public DBTable getDefaultCategory() {

        if (tJobCategory == null) {
            tJobCategory = new DBTable(mDb, TABLE_DEFAULT_CATEGORY);
        }

        return tJobCategory;
    }

    /**
     * Calls close() after the superclass finalizer when the collector finalizes the adapter.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    /**
     * Opens DATABASE_NAME at DATABASE_VERSION. SQLiteOpenHelper compares that version with the one
     * stored in the file on the first getWritableDatabase call, and then calls onCreate for a new
     * file or onUpgrade for an older one.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {

            // The null cursor factory makes queries return the platform's default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Builds all thirteen tables with their latest columns, including GOODS, ASAP, the fee
         * columns, FACEBOOK, TWITTER and BUDDY. A fresh install is therefore already at
         * DATABASE_VERSION and never passes through the upgrade steps. No foreign keys are
         * declared, so the order of these calls does not matter.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createUser(db);
            createTrackedJobType(db);
            createSkill(db);
            createReceipt(db);
            createRating(db);
            createNotification(db);
            createNegotiation(db);
            createJobCandidate(db);
            createJob(db);
            createChat(db);
            createDefaultSkills(db);
            createDefaultCategory(db);
            createBuddy(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Runs each step once, starting just above the stored version, because ADD COLUMN
            // fails on a column that already exists. For example, old 2 and new 5 run steps 3, 4
            // and 5: fees and ASAP, then BUDDY, then the social columns. SQLiteOpenHelper wraps
            // onUpgrade in one transaction, so a failing step rolls back the whole upgrade and the
            // stored version stays as it was.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                onDatabaseVersionUpgrade(db, i);
            }
        }

        /**
         * Each branch holds the schema change that first appeared in that version. Any other
         * version number matches no branch and changes nothing; version 1 never arrives here
         * because the loop starts at oldVersion + 1.
         */
        private void onDatabaseVersionUpgrade(SQLiteDatabase db, int version) {

            if (version == 2) {
                addGoodsToJob(db);
            }
            else if (version == 3) {
                addReceiptFees(db);
                addAsapFieldToJob(db);
            }
            else if (version == 4) {
                // Uses the same CREATE TABLE IF NOT EXISTS statement as onCreate, so it does
                // nothing when the table is already present.
                createBuddy(db);
            }
            else if(version == 5){
                addSocialMedia(db);
            }
        }

        /**
         * Adds two nullable TEXT columns, so existing user rows read NULL for both.
         */
        private void addSocialMedia(SQLiteDatabase db){
            String tableQuery = "ALTER TABLE " + TABLE_USER + " ADD COLUMN " + UR_FACEBOOK + " TEXT;";
            db.execSQL(tableQuery);
            tableQuery = "ALTER TABLE " + TABLE_USER + " ADD COLUMN " + UR_TWITTER + " TEXT;";
            db.execSQL(tableQuery);
        }

        private void addGoodsToJob(SQLiteDatabase db) {

            // ADD COLUMN always appends, so on an upgraded file GOODS sits at the end of JOB,
            // whereas createJob places it mid-table. Column positions therefore differ between
            // fresh and upgraded files, and reads must go by column name.
            String tableQuery = "ALTER TABLE " + TABLE_JOB + " ADD COLUMN " + JO_GOODS + " INTEGER;";
            db.execSQL(tableQuery);
        }

        private void addReceiptFees(SQLiteDatabase db) {

            // The order differs from createReceipt, which lists PAYER_FEE before RECEIVER_FEE.
            // Existing receipts get NULL in both new columns.
            String tableQuery = "ALTER TABLE " + TABLE_RECEIPT + " ADD COLUMN " + RE_RECEIVER_FEE + " INTEGER;";
            db.execSQL(tableQuery);

            tableQuery = "ALTER TABLE " + TABLE_RECEIPT + " ADD COLUMN " + RE_PAYER_FEE + " INTEGER;";
            db.execSQL(tableQuery);
        }

        private void addAsapFieldToJob(SQLiteDatabase db) {

            // ASAP goes into both JOB and NEGOTIATION in the same step; createJob and
            // createNegotiation already contain it.
            String tableQuery = "ALTER TABLE " + TABLE_JOB + " ADD COLUMN " + JO_ASAP + " INTEGER;";
            db.execSQL(tableQuery);

            tableQuery = "ALTER TABLE " + TABLE_NEGOTIATION + " ADD COLUMN " + NE_ASAP + " INTEGER;";
            db.execSQL(tableQuery);
        }

        /**
         * Matches the version 5 schema: FACEBOOK and TWITTER are already here, so the version 5
         * step only runs on files created earlier.
         */
        private void createUser(SQLiteDatabase db) {

            String tableQuery;

            // COMMON_ID as INTEGER PRIMARY KEY is SQLite's rowid, and AUTOINCREMENT keeps it from
            // reusing the id of a deleted row. Every table below uses the same key.
            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_USER
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + UR_HAS_RECOVERY
                    + " INTEGER, "
                    + UR_IS_BANNED
                    + " INTEGER, "
                    + UR_IS_PENDING_VERIFICATION
                    + " INTEGER, "
                    + UR_IS_VERIFIED
                    + " INTEGER, "
                    + UR_JOB_ALERT_DISTANCE
                    + " INTEGER, "
                    + UR_REPORTED
                    + " INTEGER, "
                    + UR_JOB_ALERT_MAX_PRICE
                    + " INTEGER, "
                    + UR_JOB_ALERT_MIN_PRICE
                    + " INTEGER, "
                    + UR_RATING
                    + " INTEGER, "
                    + UR_EMAIL
                    + " TEXT, "
                    + UR_USER_NAME
                    + " TEXT, "
                    + UR_HAS_TRACK
                    + " INTEGER, "
                    + UR_NAME
                    + " TEXT, "
                    + UR_PHONE_COUNTRY_CODE
                    + " TEXT, "
                    + UR_PHONE_NUMBER
                    + " TEXT, "
                    + UR_PROFILE_IMAGE_URL
                    + " TEXT, "
                    + UR_STRIPE_ACCESS_TOKEN
                    + " TEXT, "
                    + UR_STRIPE_PUBLISHABLE_KEY
                    + " TEXT, "
                    + UR_STRIPE_REFRESH_TOKEN
                    + " TEXT, "
                    + UR_STRIPE_USER_ID
                    + " TEXT, "
                    + UR_STRIPE_USER_NAME
                    + " TEXT, "
                    + UR_TWITTER
                    + " TEXT, "
                    + UR_FACEBOOK
                    + " TEXT"
                    + ");";

            db.execSQL(tableQuery);
        }

        /**
         * A single integer TYPE column besides the key; the SKILL table has the same shape.
         */
        private void createTrackedJobType(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_TRACKED_JOB_TYPE
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TR_JOB_TYPE
                    + " INTEGER"
                    + ");";

            db.execSQL(tableQuery);
        }

        private void createSkill(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_SKILL
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SK_JOB_TYPE
                    + " INTEGER"
                    + ");";

            db.execSQL(tableQuery);
        }

        /**
         * Called both from onCreate and from the version 4 upgrade step. BUDDY_ID is a plain
         * integer next to the table's own COMMON_ID key.
         */
        private void createBuddy(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_BUDDY
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + BD_BUDDY_ID
                    + " INTEGER,"
                    + BD_BUDDY_NAME
                    + " TEXT, "
                    + BD_BUDDY_EMAIL
                    + " TEXT, "
                    + BD_BUDDY_PHONE_NUMBER
                    + " TEXT "
                    + ");";


            db.execSQL(tableQuery);
        }

        /**
         * The raw paid and received amounts are INTEGER, while their processed counterparts are
         * TEXT.
         */
        private void createReceipt(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_RECEIPT
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RE_JOB
                    + " INTEGER, "
                    + RE_DATE_PAID
                    + " TEXT, "
                    + RE_PAID_AMOUNT
                    + " INTEGER, "
                    + RE_RECEIVED_AMOUNT
                    + " INTEGER, "
                    + RE_CARD_ENDING
                    + " TEXT, "
                    + RE_PROCESSED_PAID_AMOUNT
                    + " TEXT, "
                    + RE_PROCESSED_RECEIVED_AMOUNT
                    + " TEXT, "
                    + RE_PAYER_FEE
                    + " INTEGER,"
                    + RE_RECEIVER_FEE
                    + " INTEGER"
                    + ");";

            db.execSQL(tableQuery);
        }

        /**
         * The from-user and to-user ids are stored as integers, and DATE_RATED is stored as text.
         */
        private void createRating(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_RATING
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RA_TYPE
                    + " INTEGER, "
                    + RA_FROM_USER
                    + " INTEGER, "
                    + RA_TO_USER
                    + " INTEGER, "
                    + RA_DATE_RATED
                    + " TEXT, "
                    + RA_RATING
                    + " INTEGER"
                    + ");";

            db.execSQL(tableQuery);
        }

        /**
         * UUID is declared INTEGER. Under SQLite's integer affinity, a value that looks like a
         * number is stored as a number, and any other text is kept as text.
         */
        private void createNotification(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NOTIFICATION
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NO_IS_READ
                    + " INTEGER, "
                    + NO_TYPE
                    + " INTEGER, "
                    + NO_UUID
                    + " INTEGER, "
                    + NO_FROM_USER
                    + " INTEGER, "
                    + NO_JOB
                    + " INTEGER, "
                    + NO_TO_USER
                    + " INTEGER, "
                    + NO_DATE_SENT
                    + " TEXT"
                    + ");";

            db.execSQL(tableQuery);
        }

        /**
         * PRICE is declared FLOAT, which gives it REAL affinity, unlike the INTEGER PRICE column
         * in JOB.
         */
        private void createNegotiation(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NEGOTIATION
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NE_IS_REJECTED
                    + " INTEGER, "
                    + NE_JOB
                    + " INTEGER, "
                    + NE_USER
                    + " INTEGER, "
                    + NE_DATE_AVAILABLE
                    + " TEXT, "
                    + NE_DATE_CREATED
                    + " TEXT, "
                    + NE_PRICE
                    + " FLOAT, "
                    + NE_ASAP
                    + " INTEGER"
                    + ");";

            db.execSQL(tableQuery);
        }

        /**
         * Links a JOB id to a USER id, with the date the link was made.
         */
        private void createJobCandidate(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_JOB_CANDIDATE
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + JC_JOB
                    + " INTEGER, "
                    + JC_USER
                    + " INTEGER, "
                    + JC_DATE_CREATED
                    + " TEXT"
                    + ");";

            db.execSQL(tableQuery);
        }

        /**
         * Latitude and longitude are declared INTEGER, but SQLite keeps a real value that has a
         * fraction as REAL, so coordinates are not truncated. The user, assigned-user and receipt
         * references here are TEXT, while other tables store user and job references as INTEGER.
         */
        private void createJob(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_JOB
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + JO_ALLOW_PHONE_CALLS
                    + " INTEGER, "
                    + JO_CAN_NEGOTIATE
                    + " INTEGER, "
                    + JO_CANDIDATE_COUNT
                    + " INTEGER, "
                    + JO_CATEGORY
                    + " INTEGER, "
                    + JO_CHAT_COUNT
                    + " INTEGER, "
                    + JO_DID_PAY_FOR_CANCELLATION
                    + " INTEGER, "
                    + JO_IS_NEGOTIATION_PRIVATE
                    + " INTEGER, "
                    + JO_NEGOTIATION_COUNT
                    + " INTEGER, "
                    + JO_STATUS
                    + " INTEGER, "
                    + JO_UUID
                    + " INTEGER, "
                    + JO_ASSIGNED_TO_USER
                    + " TEXT, "
                    + JO_RECEIPT
                    + " TEXT, "
                    + JO_USER
                    + " TEXT, "
                    + JO_DATE_ASSIGNED
                    + " TEXT, "
                    + JO_DATE_CONFIRMED
                    + " TEXT, "
                    + JO_DATE_ACKNOWLEDGED
                    + " TEXT, "
                    + JO_DATE_DELAYED
                    + " TEXT, "
                    + JO_DUE_DATE
                    + " TEXT, "
                    + JO_DATE_UPDATED
                    + " TEXT, "
                    + JO_LOCATION_LATITUDE
                    + " INTEGER, "
                    + JO_LOCATION_LONGITUDE
                    + " INTEGER, "
                    + JO_PRICE
                    + " INTEGER, "
                    + JO_GOODS
                    + " INTEGER, "
                    + JO_ASAP
                    + " INTEGER, "
                    + JO_ADDRESS_TEXT
                    + " TEXT, "
                    + JO_JOB_DESCRIPTION
                    + " TEXT, "
                    + JO_JOB_TITLE
                    + " TEXT"
                    + ");";

            db.execSQL(tableQuery);
        }

        /**
         * The chat's UUID, job and user columns are integers; the sent date and the message body
         * are text.
         */
        private void createChat(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_CHAT
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + CH_UUID
                    + " INTEGER, "
                    + CH_JOB
                    + " INTEGER, "
                    + CH_USER
                    + " INTEGER, "
                    + CH_DATE_SENT
                    + " TEXT, "
                    + CH_BODY
                    + " TEXT"
                    + ");";

            db.execSQL(tableQuery);
        }

        /**
         * Pairs a skill id with its name, kept separate from the row's own COMMON_ID key.
         */
        private void createDefaultSkills(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_DEFAULT_SKILL
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DESKILL_ID
                    + " INTEGER, "
                    + DESKILL_NAME
                    + " TEXT"
                    + ");";

            db.execSQL(tableQuery);
        }

        /**
         * The same two-column shape as DEFAULT_SKILLS, holding a category id and name.
         */
        private void createDefaultCategory(SQLiteDatabase db) {

            String tableQuery;

            tableQuery = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_DEFAULT_CATEGORY
                    + " ("
                    + COMMON_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DE_CATEGORY_ID
                    + " INTEGER, "
                    + DE_CATEGORY_NAME
                    + " TEXT"
                    + ");";

            db.execSQL(tableQuery);
        }
    }
}
