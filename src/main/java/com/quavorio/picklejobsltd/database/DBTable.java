/*
 * Stores and reads back the app's local copy of users, jobs, candidates, negotiations, chats,
 * notifications, ratings, receipts, skills, buddies and categories in SQLite. Each DBTable
 * instance is bound to one table name that most of its methods read or write, but many methods
 * also name tables such as USER, JOB or NOTIFICATION directly, so callers must use an instance
 * bound to the table a method expects. Writes are mostly upserts: an existence count chooses
 * between insert and update. Any user a row refers to is first cached in USER through
 * checkAndAddUser, so later reads can turn usernames back into PUser objects. Each write leaves
 * its raw result in queryId, which isQueryExecuted turns into the boolean many write methods
 * return. Reads map cursor rows to model objects and run further queries per row for related users
 * and jobs; the signed-in username from Preferences scopes many job and notification queries, and
 * status and type columns are compared as enum ordinals.
 */
package com.quavorio.picklejobsltd.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quavorio.picklejobsltd.enumeration.EFilterType;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.enumeration.ENotificationType;
import com.quavorio.picklejobsltd.enumeration.ERatingType;
import com.quavorio.picklejobsltd.model.Buddy;
import com.quavorio.picklejobsltd.model.Category;
import com.quavorio.picklejobsltd.model.PChat;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PJobCandidate;
import com.quavorio.picklejobsltd.model.PJobFeed;
import com.quavorio.picklejobsltd.model.PNegotiation;
import com.quavorio.picklejobsltd.model.PNotification;
import com.quavorio.picklejobsltd.model.PRating;
import com.quavorio.picklejobsltd.model.PReceipt;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.model.Skill;
import com.quavorio.picklejobsltd.utils.DateFormatter;
import com.quavorio.picklejobsltd.utils.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds one open SQLiteDatabase and one table name. The table name is the default target of most
 * queries, so the same class serves every table, and a method only behaves as intended on an
 * instance bound to the table it was written for. For example, getJobFeeds computes its unread
 * flag through isAnyUnReadNotifications, which counts rows in the bound table, so it needs an
 * instance bound to the notification table.
 */
public class DBTable extends DBFields implements DBMethods {
    private SQLiteDatabase db;
    /**
     * Raw result of the latest insert, update or delete made through this instance: a new row id
     * (or -1 when insert fails) or an affected-row count. It is never reset, so a method that
     * writes nothing reports whatever an earlier call left here.
     */
    private long queryId;
    private String tableName;

    /**
     * Keeps the given database handle as is; this class neither opens nor closes it, so its
     * lifetime belongs to the caller.
     */
    public DBTable(SQLiteDatabase mDb, String tableName) {
        db = mDb;
        this.tableName = tableName;
    }

    /*
        Checking whether the last query affected any row

    */
    private boolean isQueryExecuted() {
        // Insert gives a positive row id on success and -1 on failure, while update and delete
        // give the number of rows touched, so 0 matched rows and a failed insert both read as
        // false.
        return queryId > 0;
    }

    @Override
    public long getCount() {
        // Counts every row of the bound table with SQLite's count query; isUserLoggedIn builds on
        // this.
        return DatabaseUtils.queryNumEntries(db, tableName);
    }

    /*
         Deleting all rows of the table
    */
    @Override
    public boolean emptyTable() {
        // A null where clause deletes every row, and delete then returns how many were removed, so
        // clearing a table that was already empty returns false.
        queryId = db.delete(tableName, null, null);
        return isQueryExecuted();
    }

    @Override
    public boolean emptyDB() {
        // Clears a fixed list of tables and ignores the bound table name. DEFAULT_SKILLS and
        // DEFAULT_CATEGORY are kept. Returns true whatever each delete did.
        db.delete("USER", null, null);
        db.delete("CHAT", null, null);
        db.delete("JOB", null, null);
        db.delete("JOB_CANDIDATE", null, null);
        db.delete("NEGOTIATION", null, null);
        db.delete("NOTIFICATION", null, null);
        db.delete("RATING", null, null);
        db.delete("RECEIPT", null, null);
        db.delete("BUDDY", null, null);
        db.delete("SKILL", null, null);
        db.delete("TRACKED_JOB_TYPE", null, null);
        return true;
    }

    @Override
    public boolean isUserLoggedIn() {
        // True as soon as the bound table holds any row, whichever user that row belongs to.
        return getCount() > 0;
    }

    /*
         Getting column name and table name for looking up the existence criteria
    */
    @Override
    public boolean isUserExists(String userName) {
        // Only the number of matching rows is used; the projected column is never read back.
        String PROJECTIONS[] = {"USER_NAME"};
        String selection = "USER_NAME=?";
        // String.valueOf turns a null name into the text "null", so a null argument matches only a
        // row stored under that literal name rather than throwing.
        Cursor userCursor = db.query(tableName, PROJECTIONS, selection, new String[]{String.valueOf(userName)},
                null, null, null);

        boolean userExists = false;

        // A null cursor and an empty result both leave the answer false.
        if (userCursor != null && userCursor.getCount() > 0) {
            userExists = true;
        }

        if (userCursor != null)
            userCursor.close();

        return userExists;
    }

    /*
        Getting column name and table name for looking up the existence criteria
    */
    public boolean isUserExists(String userName, String table) {
        // Same check against an explicitly named table. The upsert and job paths call it with USER
        // so the answer does not depend on which table this instance is bound to.
        String PROJECTIONS[] = {"USER_NAME"};
        String selection = "USER_NAME=?";
        Cursor userCursor = db.query(table, PROJECTIONS, selection, new String[]{String.valueOf(userName)},
                null, null, null);

        boolean userExists = false;

        if (userCursor != null && userCursor.getCount() > 0) {
            userExists = true;
        }

        if (userCursor != null)
            userCursor.close();

        return userExists;
    }

    /*
       Adding user details to the database
    */
    @Override
    public boolean addUser(String email, int hasRecoveryCode, int banned,
                           int pending_verification, int verified,
                           float jobAlertDistance, float jobAlertMaxPrice,
                           float jobAlertMinPrice, String name,
                           String phoneCountryCode, String phoneNumber,
                           String profileImageURL, String stripeAccessToken,
                           String stripeRefreshToken, int rating,
                           String stripePublishableKey, String stripeUserId,
                           String userName) {
        // Adding user to the table user
        ContentValues values = new ContentValues();
        // Flags arrive here as 0/1 ints, matching how getUserFromCursor reads them back: any
        // stored value above zero becomes true.
        values.put("EMAIL", email);
        values.put("HAS_RECOVERY", hasRecoveryCode);
        values.put("IS_BANNED", banned);
        values.put("IS_PENDING_VERIFICATION", pending_verification);
        values.put("IS_VERIFIED", verified);
        values.put("JOB_ALERT_DISTANCE", jobAlertDistance);
        values.put("JOB_ALERT_MAX_PRICE", jobAlertMaxPrice);
        values.put("JOB_ALERT_MIN_PRICE", jobAlertMinPrice);
        values.put("NAME", name);
        values.put("PHONE_COUNTRY_CODE", phoneCountryCode);
        values.put("PHONE_NUMBER", phoneNumber);
        values.put("PROFILE_IMAGE_URL", profileImageURL);
        values.put("STRIPE_ACCESS_TOKEN", stripeAccessToken);

        if (stripeAccessToken != null) {
            values.put("STRIPE_ACCESS_TOKEN", stripeAccessToken);
        }

        // A null refresh token leaves the column out of the insert, so it takes the table's
        // default value instead of an explicit null.
        if (stripeRefreshToken != null) {
            values.put("STRIPE_REFRESH_TOKEN", stripeRefreshToken);
        }

        // Rating is an int on this path, while getUserFromCursor reads the column back with
        // getFloat.
        values.put("RATING", rating);
        values.put("STRIPE_PUBLISHABLE_KEY", stripePublishableKey);
        values.put("STRIPE_USER_ID", stripeUserId);
        values.put("USER_NAME", userName);

        // Inserting Row
        queryId = db.insert(tableName, null, values);
        // True when insert produced a row id; a constraint or other SQL error makes insert return
        // -1 and this method return false.
        return isQueryExecuted();
    }

    /*
        Adding user details to the database
     */
    @Override
    public boolean addUser(PUser user) {
        // Adding user to the table user
        ContentValues values = new ContentValues();
        // Unlike the field-by-field overload, this one also writes FACEBOOK and TWITTER.
        values.put("EMAIL", user.getEmail());
        // HAS_RECOVERY is nullable on the model; when it is null the key is omitted and the column
        // keeps its default. A Boolean put into ContentValues is stored by SQLite as 1 or 0.
        if (user.isHasRecovery() != null)
            values.put("HAS_RECOVERY", user.isHasRecovery());

        values.put("IS_BANNED", user.isBanned());
        values.put("IS_PENDING_VERIFICATION", user.isPendingVerification());
        values.put("IS_VERIFIED", user.isVerified());
        values.put("JOB_ALERT_DISTANCE", user.getJobAlertDistance());
        values.put("JOB_ALERT_MAX_PRICE", user.getJobAlertMaxPrice());
        values.put("JOB_ALERT_MIN_PRICE", user.getJobAlertMinPrice());
        values.put("NAME", user.getName());
        values.put("PHONE_COUNTRY_CODE", user.getPhoneCountryCode());
        values.put("PHONE_NUMBER", user.getPhoneNumber());
        values.put("PROFILE_IMAGE_URL", user.getProfileImageUrl());

        // Null tokens are omitted rather than written as null, so an insert falls back to the
        // column default for them.
        if (user.getStripeAccessToken() != null) {
            values.put("STRIPE_ACCESS_TOKEN", user.getStripeAccessToken());
        }
        if (user.getStripeRefreshToken() != null) {
            values.put("STRIPE_REFRESH_TOKEN", user.getStripeRefreshToken());
        }
        values.put("RATING", user.getRating());
        values.put("STRIPE_PUBLISHABLE_KEY", user.getStripePublishableKey());
        values.put("STRIPE_USER_ID", user.getStripeUserId());
        values.put("USER_NAME", user.getUsername());
        values.put("FACEBOOK", user.getFacebook());
        values.put("TWITTER", user.getTwitter());

        // Inserting Row
        queryId = db.insert(tableName, null, values);
        return isQueryExecuted();
    }

    /*
    Updating user details to the database
    */
    @Override
    public boolean updateUser(PUser user) {
        // Updating user in the table user
        ContentValues values = new ContentValues();
        // Every column is rewritten from the model except the two tokens and HAS_RECOVERY, which
        // are left untouched when the model holds null, so a partial user object cannot wipe
        // stored tokens.
        values.put("EMAIL", user.getEmail());
        if (user.isHasRecovery() != null)
            values.put("HAS_RECOVERY", user.isHasRecovery());

        values.put("IS_BANNED", user.isBanned());
        values.put("IS_PENDING_VERIFICATION", user.isPendingVerification());
        values.put("IS_VERIFIED", user.isVerified());
        values.put("JOB_ALERT_DISTANCE", user.getJobAlertDistance());
        values.put("JOB_ALERT_MAX_PRICE", user.getJobAlertMaxPrice());
        values.put("JOB_ALERT_MIN_PRICE", user.getJobAlertMinPrice());
        values.put("NAME", user.getName());
        values.put("PHONE_COUNTRY_CODE", user.getPhoneCountryCode());
        values.put("PHONE_NUMBER", user.getPhoneNumber());
        values.put("PROFILE_IMAGE_URL", user.getProfileImageUrl());

        if (user.getStripeAccessToken() != null) {
            values.put("STRIPE_ACCESS_TOKEN", user.getStripeAccessToken());
        }
        if (user.getStripeRefreshToken() != null) {
            values.put("STRIPE_REFRESH_TOKEN", user.getStripeRefreshToken());
        }
        values.put("RATING", user.getRating());
        values.put("STRIPE_PUBLISHABLE_KEY", user.getStripePublishableKey());
        values.put("STRIPE_USER_ID", user.getStripeUserId());
        values.put("USER_NAME", user.getUsername());
        // The row is matched by the same USER_NAME that is also written into it. A user whose
        // stored name differs from the model's matches no row; nothing is inserted and the method
        // returns false.
        String where_clause = "USER_NAME=?";
        values.put("FACEBOOK", user.getFacebook());
        values.put("TWITTER", user.getTwitter());

        // Updating Row
        queryId = db.update(tableName, values, where_clause, new String[]{String.valueOf(user.getUsername())});
        // update returns the number of changed rows, so this is false when no row carries that
        // username.
        return isQueryExecuted();
    }

    /*
        Add user To Whatever table is requested

    */
    public boolean addUser(PUser user, String tableName, boolean updateCurrentUser) {
        // Upserts one user into the given table, keyed by USER_NAME. The tableName parameter
        // shadows the field, so the bound table is not used here.
        String where_clause = "USER_NAME=?";
        ContentValues values = new ContentValues();
        values.put("EMAIL", user.getEmail());
        if (user.isHasRecovery() != null)
            values.put("HAS_RECOVERY", user.isHasRecovery());

        values.put("IS_BANNED", user.isBanned());
        values.put("IS_PENDING_VERIFICATION", user.isPendingVerification());
        values.put("IS_VERIFIED", user.isVerified());
        values.put("JOB_ALERT_DISTANCE", user.getJobAlertDistance());
        values.put("JOB_ALERT_MAX_PRICE", user.getJobAlertMaxPrice());
        values.put("JOB_ALERT_MIN_PRICE", user.getJobAlertMinPrice());
        values.put("NAME", user.getName());
        values.put("PHONE_COUNTRY_CODE", user.getPhoneCountryCode());
        values.put("PHONE_NUMBER", user.getPhoneNumber());
        values.put("PROFILE_IMAGE_URL", user.getProfileImageUrl());

        // The same column set as addUser(PUser), including the null-skipping of tokens and
        // HAS_RECOVERY, so an update through this path keeps stored tokens when the model lacks
        // them.
        values.put("STRIPE_PUBLISHABLE_KEY", user.getStripePublishableKey());

        if (user.getStripeAccessToken() != null) {
            values.put("STRIPE_ACCESS_TOKEN", user.getStripeAccessToken());
        }
        if (user.getStripeRefreshToken() != null) {
            values.put("STRIPE_REFRESH_TOKEN", user.getStripeRefreshToken());
        }
        values.put("STRIPE_USER_ID", user.getStripeUserId());
        values.put("RATING", user.getRating());
        values.put("USER_NAME", user.getUsername());
        values.put("FACEBOOK", user.getFacebook());
        values.put("TWITTER", user.getTwitter());

        // Updating or inserting Row
        if (isUserExists(user.getUsername(), "USER")) {
            queryId = db.update(tableName, values, where_clause, new String[]{String.valueOf(user.getUsername())});
        } else {
            queryId = db.insert(tableName, null, values);
        }

        // Reflects whichever branch ran: the new row id for an insert, or the number of updated
        // rows for an update.
        return isQueryExecuted();
    }

    /*
        Getting user Details

    */
    @Override
    public PUser getUserDetails() {
        PUser user = null;
        // Takes every USER column that getUserFromCursor reads; dropping one from this list would
        // make that helper fail to find the column.
        String projections[] = {"EMAIL", "USER_NAME", "HAS_RECOVERY", "IS_BANNED",
                "IS_PENDING_VERIFICATION", "IS_VERIFIED", "JOB_ALERT_DISTANCE",
                "JOB_ALERT_MAX_PRICE", "JOB_ALERT_MIN_PRICE", "NAME",
                "PHONE_COUNTRY_CODE", "PHONE_NUMBER", "PROFILE_IMAGE_URL",
                "STRIPE_ACCESS_TOKEN", "STRIPE_REFRESH_TOKEN", "RATING",
                "STRIPE_PUBLISHABLE_KEY", "STRIPE_USER_ID", "FACEBOOK",
                "TWITTER"};

        // No filter and no ordering, so with several users in the table the row returned is the
        // first in SQLite's own row order.
        Cursor userCursor = db.query(tableName, projections, null,
                null, null, null, null);

        // The finally block closes the cursor even when mapping the row throws. When the table is
        // empty the method returns null.
        try {
            if (userCursor != null && userCursor.getCount() > 0) {
                userCursor.moveToFirst();
                user = getUserFromCursor(userCursor);
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
        return user;
    }

    @Override
    public PUser getUserInfo(String userID) {
        // Looks up one user by USER_NAME in the bound table; null when no row matches.
        return getUserWithTableName(userID, tableName, false);
    }

    /**
     * Maps the row the cursor currently points at; the caller must position it first with
     * moveToFirst or moveToNext. Every column read below has to be in the cursor's result, because
     * getColumnIndex returns -1 for a missing column and the getters then fail. The AVAILABLE_JOBS
     * and NEGOTIATION_JOBS branches of getJobs depend on this by passing a JOB-join-USER row.
     */
    private PUser getUserFromCursor(Cursor userCursor) {
        int columnIndex;

        /** getting the user details */
        // name
        columnIndex = userCursor.getColumnIndex("NAME");
        String name = userCursor.getString(columnIndex);

        // email
        columnIndex = userCursor.getColumnIndex("EMAIL");
        String email = userCursor.getString(columnIndex);

        // username
        columnIndex = userCursor.getColumnIndex("USER_NAME");
        String userName = userCursor.getString(columnIndex);

        // hasRecovery
        columnIndex = userCursor.getColumnIndex("HAS_RECOVERY");
        // Each flag is stored as an integer: any value above zero reads as true, and 0 or NULL
        // (which getInt returns as 0) reads as false.
        boolean hasRecovery = (userCursor.getInt(columnIndex) > 0);

        // banned
        columnIndex = userCursor.getColumnIndex("IS_BANNED");
        boolean isBanned = (userCursor.getInt(columnIndex) > 0);

        // pending verification
        columnIndex = userCursor.getColumnIndex("IS_PENDING_VERIFICATION");
        boolean pendingVerification = (userCursor.getInt(columnIndex) > 0);

        // verified
        columnIndex = userCursor.getColumnIndex("IS_VERIFIED");
        boolean isVerified = (userCursor.getInt(columnIndex) > 0);

        // jobAlert distance
        columnIndex = userCursor.getColumnIndex("JOB_ALERT_DISTANCE");
        // Read with getInt although both addUser overloads store a float, so a stored distance of
        // 7.9 comes back as 7.
        int jobAlertDistance = userCursor.getInt(columnIndex);

        // jobAlert maxPrice
        columnIndex = userCursor.getColumnIndex("JOB_ALERT_MAX_PRICE");
        float jobAlertMaxPrice = userCursor.getFloat(columnIndex);

        // jobAlert minPrice
        columnIndex = userCursor.getColumnIndex("JOB_ALERT_MIN_PRICE");
        float jobAlertMinPrice = userCursor.getFloat(columnIndex);

        // phoneCountryCode
        columnIndex = userCursor.getColumnIndex("PHONE_COUNTRY_CODE");
        String phoneCountryCode = userCursor.getString(columnIndex);

        // phoneNumber
        columnIndex = userCursor.getColumnIndex("PHONE_NUMBER");
        String phoneNumber = userCursor.getString(columnIndex);

        // profile image url
        columnIndex = userCursor.getColumnIndex("PROFILE_IMAGE_URL");
        String profileImageURL = userCursor.getString(columnIndex);

        // access token
        columnIndex = userCursor.getColumnIndex("STRIPE_ACCESS_TOKEN");
        String stripeAccessToken = userCursor.getString(columnIndex);

        // refresh token
        columnIndex = userCursor.getColumnIndex("STRIPE_REFRESH_TOKEN");
        String stripeRefreshToken = userCursor.getString(columnIndex);

        // rating
        columnIndex = userCursor.getColumnIndex("RATING");
        // Read as float; the int written by the field-by-field addUser comes back unchanged, e.g.
        // 4 becomes 4.0.
        float rating = userCursor.getFloat(columnIndex);

        // stripePublishableKey
        columnIndex = userCursor.getColumnIndex("STRIPE_PUBLISHABLE_KEY");
        String stripePublishableKey = userCursor.getString(columnIndex);

        // stripeUserId
        columnIndex = userCursor.getColumnIndex("STRIPE_USER_ID");
        String stripeUserId = userCursor.getString(columnIndex);

        // facebook
        columnIndex = userCursor.getColumnIndex("FACEBOOK");
        String facebook = userCursor.getString(columnIndex);

        // twitter
        columnIndex = userCursor.getColumnIndex("TWITTER");
        String twitter = userCursor.getString(columnIndex);

        // PUser's parameter order differs from the order of the reads above. Phone number comes
        // before country code, the Stripe user id comes before both tokens, and the minimum price
        // comes before the maximum, so check the order when adding a field.
        return new PUser(email, userName, name, phoneNumber, phoneCountryCode,
                profileImageURL, stripeUserId, stripeAccessToken, stripeRefreshToken,
                stripePublishableKey, pendingVerification, rating, isBanned, hasRecovery,
                isVerified, jobAlertDistance, jobAlertMinPrice, jobAlertMaxPrice, facebook, twitter);

    }

    /**
     * Reads one user by USER_NAME from the given table and maps it with getUserFromCursor, or
     * returns null when no row matches. Nearly every read in this class uses it to turn a stored
     * username back into a PUser, once per result row.
     */
    private PUser getUserWithTableName(String userID, String table, boolean isCandidate) {
        PUser user = null;
        // adding where clause to get an individual user details
        String where_clause = "USER_NAME=?";
        // Same column set as getUserDetails in a different order; order does not matter because
        // getUserFromCursor looks each column up by name.
        String projections[] = {"EMAIL", "USER_NAME", "HAS_RECOVERY", "IS_BANNED",
                "IS_PENDING_VERIFICATION", "IS_VERIFIED", "JOB_ALERT_DISTANCE",
                "JOB_ALERT_MAX_PRICE", "JOB_ALERT_MIN_PRICE", "NAME",
                "PHONE_COUNTRY_CODE", "PHONE_NUMBER", "PROFILE_IMAGE_URL",
                "STRIPE_ACCESS_TOKEN", "STRIPE_REFRESH_TOKEN", "RATING",
                "STRIPE_PUBLISHABLE_KEY", "STRIPE_USER_ID", "TWITTER",
                "FACEBOOK"};

        // String.valueOf maps a null id to the text "null". The assignee lookups therefore test
        // for null before calling, and skip the query instead of searching for that text.
        Cursor userCursor = db.query(table, projections, where_clause,
                new String[]{String.valueOf(userID)}, null, null, null);

        // The cursor is closed in finally whether or not mapping succeeds; zero matches leave the
        // result null.
        try { /** getting the user details */
            if (userCursor != null && userCursor.getCount() > 0) {
                userCursor.moveToFirst();
                user = getUserFromCursor(userCursor);
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }

        return user;
    }

    /*
        Add Job details to the table

    */
    @Override
    public boolean addJob(PJob job) {
        // Writes every job column from the model. Booleans such as CAN_NEGOTIATE are stored as 1/0
        // so that getJobFromCursor can read them back with getInt > 0.
        ContentValues values = new ContentValues();
        values.put("UUID", job.getJobId());
        values.put("JOB_TITLE", job.getTitle());
        values.put("JOB_DESCRIPTION", job.getDescription());
        values.put("PRICE", job.getPrice());
        values.put("GOODS", job.getGoods());
        values.put("DATE_TO_COMPLETE", job.getDateDue());
        values.put("DATE_DELAYED", job.getDateDelayed());
        values.put("DATE_UPDATED", job.getDateUpdated());
        values.put("DATE_CONFIRMED", job.getDateConfirmed());
        values.put("DATE_ACKNOWLEDGED", job.getDateAcknowledged());
        values.put("DATE_ASSIGNED", job.getDateAssigned());
        // The three Boolean flags are written through ContentValues, which SQLite stores as the
        // integers 1 and 0.
        values.put("CAN_NEGOTIATE", job.isCanNegotiate());
        values.put("IS_NEGOTIATION_PRIVATE", job.isNegotiationPrivate());
        values.put("ALLOW_PHONE_CALLS", job.isAllowPhoneCalls());
        values.put("DID_PAY_FOR_CANCELLATION", job.getDidPayForCancellation());
        values.put("LOCATION_LATITUDE", job.getLocationLatitude());
        values.put("LOCATION_LONGITUDE", job.getLocationLongitude());
        values.put("CATEGORY", job.getCategory());
        values.put("NEGOTIATION_COUNT", job.getNegotiationCount());
        values.put("CHAT_COUNT", job.getChatCount());
        values.put("CANDIDATE_COUNT", job.getCandidateCount());
        // STATUS holds the int the model carries; the listing queries compare it against
        // EJobStatus ordinals, so both sides must use the same numbering.
        values.put("STATUS", job.getStatus());
        values.put("ADDRESS_TEXT", job.getAddressText());
        // USER_ID holds the poster's username, not a numeric id; getJobs joins it against
        // USER.USER_NAME and getJobFromCursor looks the poster up by it. getUser() must be
        // non-null here.
        values.put("USER_ID", job.getUser().getUsername());
        values.put("ASAP", job.getAsap());

        // The assignee is optional. Without one, ASSIGNED_TO_USER_ID is left out and keeps its
        // default, and the available-jobs query requires it to be NULL.
        if (job.getAssignedToUser() != null) {
            values.put("ASSIGNED_TO_USER_ID", job.getAssignedToUser().getUsername());
        }

        // checking user existence
        if (!isUserExists(job.getUser().getUsername(), "USER")) {
            // The poster is cached in USER before the job row is written, so later reads that
            // resolve USER_ID through getUserWithTableName find it.
            checkAndAddUser(job.getUser());
        }

        // The assignee is cached only when present and not yet in USER. checkAndAddUser upserts on
        // its own, so the isUserExists test only saves a redundant write.
        if (job.getAssignedToUser() != null &&
                (!isUserExists(job.getAssignedToUser().getUsername(),
                        "USER"))) {
            checkAndAddUser(job.getAssignedToUser());
        }

        // Inserting Row
        queryId = db.insert(tableName, null, values);
        // A failed insert returns -1 and this returns false. addJobs avoids inserting a UUID twice
        // by routing known ids to updateJob.
        return isQueryExecuted();
    }

    /*
        Add user details to table

    */
    public void checkAndAddUser(PUser userInfo) {
        // Upserts the user into USER by username. The last argument compares the signed-in
        // username from Preferences with this user's name, so Preferences.getUserName() must not
        // be null here or equals throws.
        addUser(userInfo, "USER",
                Preferences.getUserName()
                        .equals(userInfo.getUsername()));
    }

    /*
        Update job Details

    */
    @Override
    public boolean updateJob(PJob job) {
        // The boolean returned by updateJobWithTableInfo is dropped, but queryId holds the same
        // update count, so the result is identical.
        updateJobWithTableInfo(job, tableName);
        return isQueryExecuted();
    }

    /*
        updating job details to table

    */
    public boolean updateJobWithTableInfo(PJob job, String tableName) {
        // adding where clause for updating individual job
        String where_clause = "UUID=" + job.getJobId();
        // The where clause puts the job id straight into SQL as UUID=<id>, so it matches the
        // numeric UUID column. Every column is rewritten, UUID included with the same value, and
        // the table comes from the parameter, which shadows the field; addReceipt passes JOB.
        ContentValues values = new ContentValues();
        values.put("UUID", job.getJobId());
        values.put("JOB_TITLE", job.getTitle());
        values.put("JOB_DESCRIPTION", job.getDescription());
        values.put("PRICE", job.getPrice());
        values.put("GOODS", job.getGoods());
        values.put("DATE_TO_COMPLETE", job.getDateDue());
        values.put("DATE_DELAYED", job.getDateDelayed());
        values.put("DATE_UPDATED", job.getDateUpdated());
        values.put("DATE_CONFIRMED", job.getDateConfirmed());
        values.put("DATE_ACKNOWLEDGED", job.getDateAcknowledged());
        values.put("DATE_ASSIGNED", job.getDateAssigned());
        values.put("CAN_NEGOTIATE", job.isCanNegotiate());
        values.put("IS_NEGOTIATION_PRIVATE", job.isNegotiationPrivate());
        values.put("ALLOW_PHONE_CALLS", job.isAllowPhoneCalls());
        values.put("DID_PAY_FOR_CANCELLATION", job.getDidPayForCancellation());
        values.put("LOCATION_LATITUDE", job.getLocationLatitude());
        values.put("LOCATION_LONGITUDE", job.getLocationLongitude());
        values.put("CATEGORY", job.getCategory());
        values.put("NEGOTIATION_COUNT", job.getNegotiationCount());
        values.put("CHAT_COUNT", job.getChatCount());
        values.put("CANDIDATE_COUNT", job.getCandidateCount());
        // ASAP goes through the same 1/0 storage as the other flags.
        values.put("ASAP", job.getAsap());
        values.put("STATUS", job.getStatus());
        values.put("ADDRESS_TEXT", job.getAddressText());
        values.put("USER_ID", job.getUser().getUsername());
        // ASSIGNED_TO_USER_ID is written only when the model has an assignee, so an update never
        // clears an assignee stored earlier.
        if (job.getAssignedToUser() != null) {
            values.put("ASSIGNED_TO_USER_ID", job.getAssignedToUser().getUsername());
        }

        // As in addJob, the poster and assignee are cached in USER before the row changes, so
        // reads can resolve them.
        if (!isUserExists(job.getUser().getUsername(), "USER")) {
            checkAndAddUser(job.getUser());
        }

        if (job.getAssignedToUser() != null &&
                (!isUserExists(job.getAssignedToUser().getUsername(),
                        "USER"))) {
            checkAndAddUser(job.getAssignedToUser());
        }

        // Updating Row
        queryId = db.update(tableName, values, where_clause, null);
        // False when no row has that UUID; a missing job is not inserted by this method.
        return isQueryExecuted();
    }

    /*
        updating or adding the given jobs in the table

    */
    @Override
    public void addJobs(List<PJob> jobDetailsList) {
        // Per-job upsert: one existence count, then an insert or an update. n jobs therefore cost
        // about 2n statements plus the user checks inside addJob or updateJobWithTableInfo. No
        // transaction is opened in this method.
        for (PJob job : jobDetailsList) {
            // isJobExists and the writes both use the bound table, so this instance must be bound
            // to the job table.
            if (isJobExists(job.getJobId())) {
                updateJob(job);
            } else {
                addJob(job);
            }
        }
    }

    @Override
    public boolean deleteJob(PJob pJob) {
        // The id is put straight into the clause. The result is false when no row in the bound
        // table had that UUID.
        String whereClause = "UUID=" + pJob.getJobId();
        queryId = db.delete(tableName, whereClause, null);
        return isQueryExecuted();
    }

    /*
        Adding column and table name for checking
    */
    @Override
    public boolean isJobExists(int jobID) {
        // Counts rows with this UUID in the bound table; any match gives true. The result variable
        // is named for users but holds the job check.
        String PROJECTIONS[] = {"UUID"};
        String selection = "UUID=" + jobID;
        // Only the row count matters, so projecting UUID alone keeps the cursor small.
        Cursor userCursor = db.query(tableName, PROJECTIONS, selection, null, null, null, null);

        boolean userExists = false;

        if (userCursor != null && userCursor.getCount() > 0) {
            userExists = true;
        }

        if (userCursor != null)
            userCursor.close();

        return userExists;
    }

    /*
        Get the list of jobs into array list from the db

    */
    @Override
    public ArrayList<PJob> getJobs(EFilterType enJobType, Set<Category> selectedCategories) {
        ArrayList<PJob> jobDetailsList = new ArrayList<PJob>();
        Cursor jobCursor = null;
        // getting the job details
        PUser assignedUserDetails;
        PUser userDetails = null;

        // A null filter falls back to the available-jobs listing.
        if (enJobType == null) {
            enJobType = EFilterType.AVAILABLE_JOBS;
        }

        String query = null;
        // Each case below sets both the SQL and the values bound to its ? marks: two, three, one
        // and one respectively.
        String[] queryArgs = null;
        switch (enJobType) {
            case AVAILABLE_JOBS:
                // Available jobs: due date still ahead of now, posted by someone other than the
                // signed-in user, poster not banned, status STATUS_AVAILABLE and no assignee.
                // Joining USER puts the poster's columns in the same row, which the mapping loop
                // reads directly.
                query = "SELECT DISTINCT * FROM JOB INNER JOIN USER ON USER_ID=USER_NAME"
                        + " WHERE DATE_TO_COMPLETE>strftime('" + DateFormatter.getUTCForDBAccess(Calendar.getInstance()
                        .getTime()) + "') AND USER_ID!=? AND USER_NAME!=? " + "AND IS_BANNED=" + 0 + " AND STATUS=" +
                        EJobStatus.STATUS_AVAILABLE.ordinal() + " AND ASSIGNED_TO_USER_ID IS NULL";
                // Both placeholders get the signed-in username: the first excludes jobs by
                // USER_ID, the second excludes by the joined USER_NAME.
                queryArgs = new String[]{String.valueOf(Preferences.getUserName()),
                        String.valueOf(Preferences.getUserName())};
                break;
            case ACTIVE_JOBS:
                // Active jobs are in one of four running statuses and involve the signed-in user
                // from either side. Either they posted the job and it has an assignee, or someone
                // else posted it and it is assigned to them.
                query = "SELECT DISTINCT * FROM JOB WHERE ("
                        + "STATUS=" + EJobStatus.STATUS_IN_PROGRESS.ordinal() + " OR STATUS=" +
                        EJobStatus.STATUS_DELAYED.ordinal() + " OR "
                        + "STATUS=" + EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal() + " OR " +
                        "STATUS=" + EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal() + ") AND" +
                        " ((USER_ID=? AND ASSIGNED_TO_USER_ID IS NOT NULL) OR ("
                        + "USER_ID!=? AND ASSIGNED_TO_USER_ID=?))";
                // Three placeholders, all the signed-in username, bound in the order USER_ID=?,
                // USER_ID!=?, ASSIGNED_TO_USER_ID=?.
                queryArgs = new String[]{String.valueOf(Preferences.getUserName()),
                        String.valueOf(Preferences.getUserName()), String.valueOf(Preferences.getUserName())};
                break;
            case POSTED_JOBS:
                // Posted jobs: those whose USER_ID is the signed-in user and whose status is one
                // of four open or running states.
                query = "SELECT DISTINCT * FROM JOB WHERE "
                        + "USER_ID=? AND (STATUS=" + EJobStatus.STATUS_AVAILABLE.ordinal()
                        + " OR STATUS=" + EJobStatus.STATUS_IN_PROGRESS.ordinal() + " OR STATUS=" +
                        EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal() + " OR " +
                        "STATUS=" + EJobStatus.STATUS_DELAYED.ordinal() + ") AND STATUS!=" + EJobStatus.STATUS_UNDER_DISPUTE.ordinal();
                queryArgs = new String[]{String.valueOf(Preferences.getUserName())};

                break;
            case NEGOTIATION_JOBS:
                // Negotiation jobs: the signed-in user's own available jobs that are not yet due,
                // whose poster is not banned and which have at least one negotiation recorded in
                // NEGOTIATION_COUNT.
                query = "SELECT DISTINCT * FROM JOB INNER JOIN USER ON USER_ID=USER_NAME"
                        + " WHERE DATE_TO_COMPLETE>strftime('" + DateFormatter.getUTCForDBAccess(Calendar
                        .getInstance().getTime()) +
                        "') " + "AND IS_BANNED=" + 0 + " AND NEGOTIATION_COUNT > 0 AND "
                        + "STATUS=" + EJobStatus.STATUS_AVAILABLE.ordinal() + " AND ("
                        + "USER_ID=?)";
                queryArgs = new String[]{String.valueOf(Preferences.getUserName())};
                break;
        }

        // A null set and an empty set both leave the query without a category filter.
        if (selectedCategories != null) {
            // building category id string
            StringBuilder selectedCategoriesStrinBuilder = new StringBuilder();

            // Each selected category's type is lowered by one before matching JOB.CATEGORY. For
            // example, types {2, 5} add " AND CATEGORY IN (1,4)"; the order follows the set's
            // iteration order, which does not matter for IN.
            if (selectedCategories.size() > 0) {
                int i = 0;
                for (Category category : selectedCategories) {
                    i++;
                    // The counter puts a comma after every entry except the last, so the list
                    // never ends with a separator.
                    if (i < selectedCategories.size()) {
                        selectedCategoriesStrinBuilder.append(category.getType() - 1 + ",");
                    } else {
                        selectedCategoriesStrinBuilder.append(String.valueOf(category.getType() - 1));
                    }
                }

                // Appended after the whole WHERE clause of the chosen case, so it narrows every
                // filter type the same way.
                query += " AND CATEGORY IN (" + selectedCategoriesStrinBuilder.toString() + ")";
            }
        }

        try {
            // The string comparisons against strftime('...') compare text. The stored dates and
            // the output of DateFormatter.getUTCForDBAccess must share a format whose text order
            // follows time order.
            jobCursor = db.rawQuery(query, queryArgs);

            while (jobCursor.moveToNext()) {
                int columnIndex = jobCursor.getColumnIndex("UUID");
                int jobId = jobCursor.getInt(columnIndex);

                // title
                columnIndex = jobCursor.getColumnIndex("JOB_TITLE");
                String title = jobCursor.getString(columnIndex);

                // description
                columnIndex = jobCursor.getColumnIndex("JOB_DESCRIPTION");
                String description = jobCursor.getString(columnIndex);

                // price
                columnIndex = jobCursor.getColumnIndex("PRICE");
                String price = jobCursor.getString(columnIndex);

                // goods
                columnIndex = jobCursor.getColumnIndex("GOODS");
                String goods = jobCursor.getString(columnIndex);

                // dateDue
                columnIndex = jobCursor.getColumnIndex("DATE_TO_COMPLETE");
                String dateDue = jobCursor.getString(columnIndex);

                // date delayed
                columnIndex = jobCursor.getColumnIndex("DATE_DELAYED");
                String dateDelayed = jobCursor.getString(columnIndex);

                // date updated
                columnIndex = jobCursor.getColumnIndex("DATE_UPDATED");
                String dateUpdated = jobCursor.getString(columnIndex);

                // date confirmed
                columnIndex = jobCursor.getColumnIndex("DATE_CONFIRMED");
                String dateConfirmed = jobCursor.getString(columnIndex);

                // date assigned
                columnIndex = jobCursor.getColumnIndex("DATE_ASSIGNED");
                String dateAssigned = jobCursor.getString(columnIndex);

                // date acknowledged
                columnIndex = jobCursor.getColumnIndex("DATE_ACKNOWLEDGED");
                String dateAcknowledged = jobCursor.getString(columnIndex);

                // can negotiate
                columnIndex = jobCursor.getColumnIndex("CAN_NEGOTIATE");
                boolean canNegotiate = (jobCursor.getInt(columnIndex) > 0);

                // is negotiation private
                columnIndex = jobCursor.getColumnIndex("IS_NEGOTIATION_PRIVATE");
                boolean isNegotiationPrivate = (jobCursor.getInt(columnIndex) > 0);

                // allow phone calls
                columnIndex = jobCursor.getColumnIndex("ALLOW_PHONE_CALLS");
                boolean allowPhoneCalls = (jobCursor.getInt(columnIndex) > 0);

                // did pay for cancellation
                columnIndex = jobCursor.getColumnIndex("DID_PAY_FOR_CANCELLATION");
                String didPayForCancellation = jobCursor.getString(columnIndex);

                // latitude
                columnIndex = jobCursor.getColumnIndex("LOCATION_LATITUDE");
                double loc_lat = jobCursor.getDouble(columnIndex);

                // longitude
                columnIndex = jobCursor.getColumnIndex("LOCATION_LONGITUDE");
                double loc_lng = jobCursor.getDouble(columnIndex);

                // category
                columnIndex = jobCursor.getColumnIndex("CATEGORY");
                int category = jobCursor.getInt(columnIndex);

                // negotiation count
                columnIndex = jobCursor.getColumnIndex("NEGOTIATION_COUNT");
                int negotiationCount = jobCursor.getInt(columnIndex);

                // chat count
                columnIndex = jobCursor.getColumnIndex("CHAT_COUNT");
                int chatCount = jobCursor.getInt(columnIndex);

                // candidate count
                columnIndex = jobCursor.getColumnIndex("CANDIDATE_COUNT");
                int candidateCount = jobCursor.getInt(columnIndex);

                // status
                columnIndex = jobCursor.getColumnIndex("STATUS");
                int status = jobCursor.getInt(columnIndex);

                // address
                columnIndex = jobCursor.getColumnIndex("ADDRESS_TEXT");
                String address = jobCursor.getString(columnIndex);

                // USER_ID and ASSIGNED_TO_USER_ID hold usernames and are used below to look up the
                // poster and assignee.
                columnIndex = jobCursor.getColumnIndex("USER_ID");
                String userId = jobCursor.getString(columnIndex);

                columnIndex = jobCursor.getColumnIndex("ASSIGNED_TO_USER_ID");
                String assignedUserId = jobCursor.getString(columnIndex);


                // asap value
                columnIndex = jobCursor.getColumnIndex("ASAP");
                boolean asapValue = (jobCursor.getInt(columnIndex) > 0);

                // Reset for every row so an unassigned job never inherits the previous row's
                // assignee.
                assignedUserDetails = null;

                // The two joined queries already carry the poster's columns, so the poster is
                // mapped from this same row. The other two read JOB alone and fetch the poster
                // from USER with one extra query per job. The assignee always costs a separate
                // lookup when present.
                switch (enJobType) {
                    case AVAILABLE_JOBS:
                    case NEGOTIATION_JOBS:
                        userDetails = getUserFromCursor(jobCursor);
                        if (assignedUserId != null) {
                            assignedUserDetails = getUserWithTableName(assignedUserId, "USER", false);
                        }
                        break;
                    case ACTIVE_JOBS:
                    case POSTED_JOBS:
                        userDetails = getUserWithTableName(userId, "USER", false);
                        if (assignedUserId != null) {
                            assignedUserDetails = getUserWithTableName(assignedUserId, "USER", false);
                        }
                        break;
                }
                // Uses the PJob constructor that takes both users; the assignee is null for
                // unassigned jobs.
                jobDetailsList.add(new PJob(jobId, title, description, price, goods, dateDue, dateDelayed, dateUpdated,
                        dateConfirmed, dateAcknowledged, dateAssigned, canNegotiate, isNegotiationPrivate,
                        allowPhoneCalls, didPayForCancellation, loc_lat, loc_lng, category, negotiationCount, chatCount,
                        candidateCount, status, address, userDetails, assignedUserDetails, asapValue));
            }
        } finally {
            // Closed in finally so an exception while mapping rows does not leak the cursor.
            if (jobCursor != null) {
                jobCursor.close();
            }
        }
        return jobDetailsList;
    }


    @Override
    public ArrayList<Integer> getJobIDs() {
        // Returns every UUID in the bound table in SQLite's row order; the list is empty for an
        // empty table.
        ArrayList<Integer> jobIDs = new ArrayList<Integer>();
        // projections to be returned
        String[] PROJECTIONS = new String[]{"UUID"};
        Cursor cursor = null;
        int columnIndex;

        try {
            cursor = db.query(tableName, PROJECTIONS, null, null, null, null,
                    null);

            // getColumnIndex is looked up again on each row; the index does not change between
            // rows.
            while (cursor.moveToNext()) {
                // job Id
                columnIndex = cursor.getColumnIndex("UUID");
                int jobId = cursor.getInt(columnIndex);
                jobIDs.add(jobId);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return jobIDs;
    }

    @Override
    public ArrayList<Integer> getOldJobs(ArrayList<Integer> activeJobIDs) {
        ArrayList<Integer> oldJobIDs = new ArrayList<Integer>();
        // projections to be returned
        String[] PROJECTIONS = new String[]{"UUID"};

        // ArrayList.toString gives text like "[3, 7]", which the two replaces turn into "(3, 7)",
        // so the clause becomes UUID IN (3, 7). SQLite accepts an empty list, so an empty argument
        // yields no ids. The result is the subset of the given ids that already exist in the bound
        // table.
        String where_clause = "UUID IN " + activeJobIDs.toString().replace("[", "(").replace("]", ")");
        Cursor cursor = null;
        int columnIndex;

        try {
            cursor = db.query(tableName, PROJECTIONS, where_clause, null, null, null,
                    null);

            // Ids come back in SQLite's row order, not in the order of the argument list.
            while (cursor.moveToNext()) {
                // job Id
                columnIndex = cursor.getColumnIndex("UUID");
                int jobId = cursor.getInt(columnIndex);
                oldJobIDs.add(jobId);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return oldJobIDs;
    }

    /**
     * Writes only STATUS for that job id; the value should be an EJobStatus ordinal for the
     * listing queries to see it. False when no job has that id.
     */
    @Override
    public boolean updateJobStatus(int jobID, int jobStatus) {
        // adding where clause for updating individual job
        String where_clause = "UUID=" + jobID;
        ContentValues values = new ContentValues();
        values.put("STATUS", jobStatus);
        queryId = db.update(tableName, values, where_clause, null);
        return isQueryExecuted();
    }

    @Override
    public PJob getJobInfo(int jobID) {
        // Reads from the bound table without resolving users, so the PJob comes from the
        // constructor that has no poster or assignee.
        return getJobInfoWithTableName(jobID, tableName, false);
    }

    /*
        getting job info from db

    */
    private PJob getJobInfoWithTableName(int jobID, String table, boolean getUser) {
        Cursor jobCursor = null;
        PJob jobDetails = null;
        // Lists every column getJobFromCursor reads; removing one would make that mapping fail.
        String[] PROJECTIONS = new String[]{"UUID",
                "JOB_TITLE", "JOB_DESCRIPTION", "PRICE", "GOODS", "DATE_DELAYED", "DATE_TO_COMPLETE", "DATE_UPDATED",
                "DATE_CONFIRMED", "DATE_ACKNOWLEDGED", "DATE_ASSIGNED", "CAN_NEGOTIATE", "IS_NEGOTIATION_PRIVATE",
                "ALLOW_PHONE_CALLS", "DID_PAY_FOR_CANCELLATION", "LOCATION_LATITUDE", "LOCATION_LONGITUDE",
                "CATEGORY", "NEGOTIATION_COUNT", "CHAT_COUNT", "CANDIDATE_COUNT", "STATUS", "ADDRESS_TEXT", "USER_ID",
                "ASSIGNED_TO_USER_ID", "ASAP"};

        // where clause for the individual job
        String whereClause = "UUID=" + jobID;

        try {
            // The job id goes straight into the clause; zero matches leave the result null.
            jobCursor = db.query(table, PROJECTIONS, whereClause,
                    null, null, null, null);

            if (jobCursor != null && jobCursor.getCount() > 0) {
                jobCursor.moveToFirst();
                jobDetails = getJobFromCursor(jobCursor, getUser);
            }
        } finally {
            if (jobCursor != null)
                jobCursor.close();
        }
        return jobDetails;
    }

    /*
        getting job info from db with user

    */
    @Override
    public PJob getJobInfoWithUser(int jobID) {
        Cursor jobCursor = null;
        PJob jobDetails = null;

        String query = "SELECT * FROM JOB"
                + " WHERE UUID=?";

        try {
            // Here the id is passed as a bound argument rather than concatenated, unlike
            // getJobInfoWithTableName.
            jobCursor = db.rawQuery(query, new String[]{String.valueOf(jobID)});

            if (jobCursor != null && jobCursor.getCount() > 0) {
                jobCursor.moveToFirst();
                jobDetails = getJobFromCursor(jobCursor, true);
            }
        } finally {
            if (jobCursor != null)
                jobCursor.close();
        }
        return jobDetails;
    }

    @Override
    public ArrayList<PJob> checkForDateDueJobs() {
        // Limited to jobs the signed-in user posted, in status IN_PROGRESS, DELAYED or
        // WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE. DATE_TO_COMPLETE must also be later
        // than the moment DateFormatter.dateWithReducedHours(12) returns. Every time value is
        // formatted through getUTCForDBAccess so it compares as text with the stored dates.
        String query = "SELECT DISTINCT * FROM JOB WHERE "
                + "USER_ID = ? AND " +
                " (STATUS=" + EJobStatus.STATUS_IN_PROGRESS.ordinal() + " OR "
                + "STATUS=" + EJobStatus.STATUS_DELAYED.ordinal() + " OR " +
                "STATUS=" + EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()
                + ") AND (("
                + "DATE_DELAYED IS NOT NULL AND "
                + "DATE_DELAYED<strftime('" + DateFormatter.getUTCForDBAccess(Calendar.getInstance().getTime()) + "')) " +
                "|| (DATE_DELAYED IS NULL AND DATE_TO_COMPLETE"
                + "<strftime('" + DateFormatter.getUTCForDBAccess(Calendar.getInstance().getTime()) + "')))" +
                " AND DATE_TO_COMPLETE>strftime('" +
                DateFormatter.getUTCForDBAccess(DateFormatter.dateWithReducedHours(12))
                + "')";

        // One bound argument, the signed-in username for USER_ID; the result rows include both
        // users.
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName())});
    }

    @Override
    public ArrayList<PJob> checkForEmployerDateOverDueJobs() {
        // Same statuses and poster as checkForDateDueJobs. Here the due date must be earlier than
        // the 12-hour-shifted time, with the earliest due first.
        String query = "SELECT DISTINCT * FROM "
                + "JOB WHERE "
                + "USER_ID = ? AND " +
                " (STATUS=" + EJobStatus.STATUS_IN_PROGRESS.ordinal() + " OR "
                + "STATUS=" + EJobStatus.STATUS_DELAYED.ordinal() + " OR " +
                "STATUS=" + EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal()
                + ") AND DATE_TO_COMPLETE<strftime('" +
                DateFormatter.getUTCForDBAccess(DateFormatter.dateWithReducedHours(12)) + "') ORDER BY DATE_TO_COMPLETE";
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName())});
    }

    @Override
    public ArrayList<PJob> checkForEmployeeDateOverDueJobs() {
        // Jobs assigned to the signed-in user whose status is STATUS_EMPLOYER_IS_DISPUTING,
        // earliest due first.
        String query = "SELECT DISTINCT * FROM "
                + "JOB WHERE "
                + "ASSIGNED_TO_USER_ID = ? AND "
                + "STATUS=" + EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal() + " ORDER BY DATE_TO_COMPLETE";
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName())});
    }

    @Override
    public ArrayList<PJob> checkForPendingEmployeeRatingJobs() {
        // Jobs the signed-in user posted that are waiting for the employee rating.
        String query = "SELECT DISTINCT * FROM JOB" +
                " WHERE USER_ID = ? AND STATUS=" +
                EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal() + " ORDER BY DATE_TO_COMPLETE";
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName())});
    }

    @Override
    public ArrayList<PJob> checkForPendingEmployerRatingJobs() {
        // Jobs assigned to the signed-in user that are waiting for the employer rating.
        String query = "SELECT DISTINCT * FROM "
                + "JOB WHERE "
                + "ASSIGNED_TO_USER_ID = ? AND STATUS=" +
                EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal() + " ORDER BY DATE_TO_COMPLETE";
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName())});
    }

    @Override
    public ArrayList<PJob> checkForPendingJobCancelledByEmployeeJobs() {
        // Jobs the signed-in user posted in which the assignee's cancellation awaits the poster's
        // confirmation.
        String query = "SELECT DISTINCT * FROM "
                + "JOB WHERE "
                + "USER_ID = ? AND STATUS=" +
                EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal() + " ORDER BY DATE_TO_COMPLETE";
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName())});
    }

    @Override
    public ArrayList<PJob> checkForPendingJobCancelledByEmployerJobs() {
        // Jobs assigned to the signed-in user in which the poster's cancellation awaits the
        // assignee's confirmation.
        String query = "SELECT DISTINCT * FROM "
                + "JOB"
                + " WHERE ASSIGNED_TO_USER_ID"
                + " = ? AND STATUS"
                + "=" + EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()
                + " ORDER BY DATE_TO_COMPLETE";
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName())});
    }

    /*
        checking for pending jobs

    */
    @Override
    public ArrayList<PJob> checkForPendingExpiredJobs() {
        // The signed-in user's jobs still in STATUS_AVAILABLE whose due date has already passed,
        // earliest due first.
        String query = "SELECT DISTINCT * FROM JOB WHERE "
                + "USER_ID = ? " +
                "AND STATUS=" + EJobStatus.STATUS_AVAILABLE.ordinal() +
                " AND DATE_TO_COMPLETE<strftime('"
                + DateFormatter.getUTCForDBAccess(Calendar.getInstance().getTime())
                + "') ORDER BY DATE_TO_COMPLETE";
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName())});
    }

    /*
        checking for pending jobs for confirmation for delay job

        */
    @Override
    public ArrayList<PJob> checkForConfirmDelayJobs() {
        // Jobs assigned to the signed-in user that are in STATUS_DELAYED and wait for that user's
        // confirmation.
        String query = "SELECT DISTINCT * FROM JOB WHERE "
                + "ASSIGNED_TO_USER_ID = ? " +
                "AND STATUS=" + EJobStatus.STATUS_DELAYED.ordinal()
                + " ORDER BY DATE_TO_COMPLETE";
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName())});
    }

    @Override
    public ArrayList<PJob> checkForConfirmEmployerJobAcceptance() {
        // Jobs assigned to the signed-in user that wait for them to confirm the poster's
        // acceptance.
        String query = "SELECT DISTINCT * FROM JOB WHERE "
                + "ASSIGNED_TO_USER_ID = ? AND "
                + "STATUS=" + EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE.ordinal() + " ORDER BY DATE_TO_COMPLETE";
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName())});
    }

    @Override
    public ArrayList<PJob> checkForConfirmEmployeeJobAcceptance() {
        // Jobs the signed-in user posted that are IN_PROGRESS, have DATE_CONFIRMED set but no
        // DATE_ACKNOWLEDGED, and are assigned to someone else. ASSIGNED_TO_USER_ID <> ? yields
        // NULL for unassigned rows, so those are excluded as well.
        String query = "SELECT DISTINCT * FROM "
                + "JOB WHERE "
                + "ASSIGNED_TO_USER_ID <> ? AND "
                + "STATUS = " + EJobStatus.STATUS_IN_PROGRESS.ordinal() + " AND "
                + "DATE_ACKNOWLEDGED IS NULL AND DATE_CONFIRMED"
                + " IS NOT NULL " + " AND USER_ID = ? " +
                "ORDER BY DATE_TO_COMPLETE";
        // Both placeholders get the signed-in username, first for the assignee test and then for
        // USER_ID.
        return getJobsWithQuery(query, new String[]{String.valueOf(Preferences.getUserName()),
                String.valueOf(Preferences.getUserName())});
    }


    /**
     * For SQL with no ? marks; it passes null selection arguments.
     */
    private ArrayList<PJob> getJobsWithQuery(String query) {
        return getJobsWithQuery(query, null);
    }

    /**
     * Runs the SQL and maps each row with users resolved, so each result row costs up to two extra
     * USER queries. An empty result gives an empty list, and the cursor is closed in finally.
     */
    private ArrayList<PJob> getJobsWithQuery(String query, String[] selectionArgs) {
        Cursor jobCursor = null;
        ArrayList<PJob> jobsList = new ArrayList<PJob>();
        try {
            jobCursor = db.rawQuery(query, selectionArgs);

            while (jobCursor.moveToNext()) {
                PJob jobDetails = getJobFromCursor(jobCursor, true);
                jobsList.add(jobDetails);
            }
        } finally {
            if (jobCursor != null)
                jobCursor.close();
        }
        return jobsList;
    }

    /*
        getting job details from the cursor

    */
    private PJob getJobFromCursor(Cursor jobCursor, boolean includeUser) {
        // Maps the current row to a PJob and returns null only when the cursor itself is null. The
        // cursor must expose every job column read below; SELECT * FROM JOB and the
        // getJobInfoWithTableName projection both do.
        int columnIndex;
        PJob jobDetails = null;
        PUser userDetails;
        PUser assignedUserDetails;

        if (jobCursor != null) {
            columnIndex = jobCursor.getColumnIndex("UUID");
            int jobId = jobCursor.getInt(columnIndex);

            // title
            columnIndex = jobCursor.getColumnIndex("JOB_TITLE");
            String title = jobCursor.getString(columnIndex);

            // description
            columnIndex = jobCursor.getColumnIndex("JOB_DESCRIPTION");
            String description = jobCursor.getString(columnIndex);

            // price
            columnIndex = jobCursor.getColumnIndex("PRICE");
            String price = jobCursor.getString(columnIndex);

            // goods
            columnIndex = jobCursor.getColumnIndex("GOODS");
            String goods = jobCursor.getString(columnIndex);

            // dateDue
            columnIndex = jobCursor.getColumnIndex("DATE_TO_COMPLETE");
            String dateDue = jobCursor.getString(columnIndex);

            // date delayed
            columnIndex = jobCursor.getColumnIndex("DATE_DELAYED");
            String dateDelayed = jobCursor.getString(columnIndex);

            // date updated
            columnIndex = jobCursor.getColumnIndex("DATE_UPDATED");
            String dateUpdated = jobCursor.getString(columnIndex);

            // date confirmed
            columnIndex = jobCursor.getColumnIndex("DATE_CONFIRMED");
            String dateConfirmed = jobCursor.getString(columnIndex);

            // date acknowledged
            columnIndex = jobCursor.getColumnIndex("DATE_ACKNOWLEDGED");
            String dateAcknowledged = jobCursor.getString(columnIndex);

            // date assigned
            columnIndex = jobCursor.getColumnIndex("DATE_ASSIGNED");
            String dateAssigned = jobCursor.getString(columnIndex);

            // can negotiate
            columnIndex = jobCursor.getColumnIndex("CAN_NEGOTIATE");
            // Flags are stored as 1/0; any positive value reads as true, and NULL reads as false
            // because getInt returns 0 for it.
            boolean canNegotiate = (jobCursor.getInt(columnIndex) > 0);

            // is negotiation private
            columnIndex = jobCursor.getColumnIndex("IS_NEGOTIATION_PRIVATE");
            boolean isNegotiationPrivate = (jobCursor.getInt(columnIndex) > 0);

            // allow phone calls
            columnIndex = jobCursor.getColumnIndex("ALLOW_PHONE_CALLS");
            boolean allowPhoneCalls = (jobCursor.getInt(columnIndex) > 0);

            // did pay for cancellation
            columnIndex = jobCursor.getColumnIndex("DID_PAY_FOR_CANCELLATION");
            String didPayForCancellation = jobCursor.getString(columnIndex);

            // latitude
            columnIndex = jobCursor.getColumnIndex("LOCATION_LATITUDE");
            double loc_lat = jobCursor.getDouble(columnIndex);

            // longitude
            columnIndex = jobCursor.getColumnIndex("LOCATION_LONGITUDE");
            double loc_lng = jobCursor.getDouble(columnIndex);

            // category
            columnIndex = jobCursor.getColumnIndex("CATEGORY");
            int category = jobCursor.getInt(columnIndex);

            // negotiation count
            columnIndex = jobCursor.getColumnIndex("NEGOTIATION_COUNT");
            int negotiationCount = jobCursor.getInt(columnIndex);

            // chat count
            columnIndex = jobCursor.getColumnIndex("CHAT_COUNT");
            int chatCount = jobCursor.getInt(columnIndex);

            // candidate count
            columnIndex = jobCursor.getColumnIndex("CANDIDATE_COUNT");
            int candidateCount = jobCursor.getInt(columnIndex);

            // status
            columnIndex = jobCursor.getColumnIndex("STATUS");
            int status = jobCursor.getInt(columnIndex);

            // address
            columnIndex = jobCursor.getColumnIndex("ADDRESS_TEXT");
            String address = jobCursor.getString(columnIndex);

            // Both user columns hold usernames that are resolved through USER only when
            // includeUser is set.
            columnIndex = jobCursor.getColumnIndex("USER_ID");
            String userId = jobCursor.getString(columnIndex);

            columnIndex = jobCursor.getColumnIndex("ASSIGNED_TO_USER_ID");
            String assignedUserId = jobCursor.getString(columnIndex);

            // asap value
            columnIndex = jobCursor.getColumnIndex("ASAP");
            boolean asapValue = (jobCursor.getInt(columnIndex) > 0);

            // Without includeUser the shorter PJob constructor is used and no USER query runs.
            if (includeUser) {
                // The poster lookup runs unconditionally, while the assignee lookup is skipped
                // when no assignee is stored and leaves it null. Either lookup returns null when
                // the username is not in USER.
                userDetails = getUserWithTableName(userId, "USER", false);
                assignedUserDetails = null;
                if (assignedUserId != null) {
                    assignedUserDetails = getUserWithTableName(assignedUserId, "USER", false);
                }

                jobDetails = new PJob(jobId, title, description,
                        price, goods, dateDue,
                        dateDelayed, dateUpdated, dateConfirmed, dateAcknowledged, dateAssigned,
                        canNegotiate, isNegotiationPrivate, allowPhoneCalls, didPayForCancellation, loc_lat,
                        loc_lng, category, negotiationCount,
                        chatCount, candidateCount, status, address, userDetails, assignedUserDetails, asapValue);
            } else {
                jobDetails = new PJob(jobId, title, description,
                        price, goods, dateDue,
                        dateDelayed, dateUpdated, dateConfirmed, dateAcknowledged, dateAssigned,
                        canNegotiate, isNegotiationPrivate, allowPhoneCalls, didPayForCancellation, loc_lat,
                        loc_lng, category, negotiationCount,
                        chatCount, candidateCount, status, address, asapValue);
            }
        }

        return jobDetails;
    }

    /*
       Adding or updating the candidate of a job

    */
    @Override
    public boolean addCandidate(PJobCandidate candidate, int jobID) {
        // getCandidates reads the candidate's user back from USER.
        checkAndAddUser(candidate.getUser());
        ContentValues contentValues = new ContentValues();
        // JOB and USER form the key of a candidate row: the job id and the candidate's username.
        contentValues.put("JOB", jobID);
        contentValues.put("USER", candidate.getUser().getUsername());
        contentValues.put("DATE_CREATED", candidate.getDateCreated());

        // Upsert keyed by job and username. An existing pair only has its DATE_CREATED rewritten,
        // so this method never stores the same user twice for one job.
        if ((hasCandidatesForUser(candidate.getUser().getUsername(), jobID))) {
            String where_clause = "JOB=" + jobID + " AND USER = ?";
            queryId = db.update(tableName, contentValues, where_clause,
                    new String[]{String.valueOf(candidate.getUser().getUsername())});
        } else {
            queryId = db.insert(tableName, null, contentValues);
        }
        return isQueryExecuted();
    }

    @Override
    public boolean addCandidates(ArrayList<PJobCandidate> jobCandidates, int jobId) {
        // Each candidate is upserted separately through addCandidate, which also caches the
        // candidate's user in USER.
        for (PJobCandidate candidate : jobCandidates) {
            addCandidate(candidate, jobId);
        }
        return false;
    }

    @Override
    public boolean updateCandidate(PJobCandidate candidate) {
        // Matches on the candidate's job id and username. Unlike addCandidate, it neither inserts
        // a missing pair nor caches the user, and getJob() and getUser() must both be non-null.
        String where_clause = "JOB=" + candidate.getJob().getJobId() + " AND USER = ?";

        ContentValues contentValues = new ContentValues();
        contentValues.put("JOB", candidate.getJob().getJobId());
        contentValues.put("USER", candidate.getUser().getUsername());
        contentValues.put("DATE_CREATED", candidate.getDateCreated());
        queryId = db.update(tableName, contentValues, where_clause,
                new String[]{String.valueOf(candidate.getUser().getUsername())});

        return isQueryExecuted();
    }

    @Override
    public boolean hasCandidatesForUser(String userId, int jobID) {
        // Counts in the bound table, so it must run on the candidate-table instance, as
        // addCandidate uses it.
        String where_clause = "JOB=" + jobID + " AND USER = ?";
        return DatabaseUtils.queryNumEntries(db, tableName, where_clause, new String[]{String.valueOf(userId)}) > 0;
    }

    @Override
    public boolean deleteCandidate(int job) {
        // Removes every candidate row of the job, not a single user's row.
        String where_clause = "JOB=" + job;
        queryId = db.delete(tableName, where_clause, null);
        return isQueryExecuted();
    }

    @Override
    public ArrayList<PJobCandidate> getCandidates(int jobID) {
        ArrayList<PJobCandidate> jobCandidates = new ArrayList<>();
        String where_clause = "JOB=" + jobID;

        String PROJECTIONS[] = new String[]{"JOB", "DATE_CREATED",
                "USER"};
        int columnIndex;
        // Ordered by the DATE_CREATED text, so the stored dates must sort by time as text for this
        // to be chronological.
        Cursor jobCursor = db.query(tableName, PROJECTIONS, where_clause, null, null, null, "DATE_CREATED");

        while (jobCursor.moveToNext()) {
            String date = jobCursor.getString(jobCursor.getColumnIndex("DATE_CREATED"));

            // user
            columnIndex = jobCursor.getColumnIndex("USER");
            String user = jobCursor.getString(columnIndex);

            columnIndex = jobCursor.getColumnIndex("JOB");
            int selectedJobId = jobCursor.getInt(columnIndex);

            // For each candidate the user and the whole job with both its users are read again. n
            // candidates therefore cost up to 1 + 4n queries, all resolving the same job.
            PUser userDetails = getUserWithTableName(user, "USER", false);
            PJob jobDetails = getJobInfoWithTableName(selectedJobId, "JOB", true);

            jobCandidates.add(new PJobCandidate(userDetails, jobDetails, date));
        }

        if (jobCursor != null)
            jobCursor.close();

        return jobCandidates;
    }

    @Override
    public boolean addSkill(int skill) {
        return false;
    }

    @Override
    public boolean addSkills(ArrayList<Skill> skills) {
        // Inserts one TYPE row per skill into the bound table without checking for existing rows.
        // Whether a repeated type is stored twice depends on the table's constraints, and
        // getUserSkills groups by TYPE.
        for (Skill s : skills) {
            ContentValues values = new ContentValues();
            values.put("TYPE", s.getType());
            db.insert(tableName, null, values);
        }
        return true;
    }

    @Override
    public ArrayList<Buddy> getBuddies() {
        ArrayList<Buddy> buddyList = new ArrayList<>();

        String projections[] = {
                "COMMON_ID", "BUDDY_ID", "BUDDY_NAME",
                "BUDDY_EMAIL", "BUDDY_PHONE_NUMBER"
        };

        // Always reads the BUDDY table whatever the binding, in SQLite's row order; an empty table
        // gives an empty list.
        Cursor cursor = db.query("BUDDY", projections, null, null, null, null, null);

        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex("BUDDY_ID");
            int buddyId = cursor.getInt(columnIndex);

            // Buddy Name
            columnIndex = cursor.getColumnIndex("BUDDY_NAME");
            String buddyName = cursor.getString(columnIndex);

            // Buddy Email
            columnIndex = cursor.getColumnIndex("BUDDY_EMAIL");
            String buddyEmail = cursor.getString(columnIndex);

            // Buddy Phone Number
            columnIndex = cursor.getColumnIndex("BUDDY_PHONE_NUMBER");
            String buddyPhNo = cursor.getString(columnIndex);

            // Adding Buddy to List
            buddyList.add(new Buddy(buddyId, buddyName, buddyEmail, buddyPhNo));
        }

        if (cursor != null)
            cursor.close();

        return buddyList;
    }

    @Override
    public boolean addBuddy(ArrayList<Buddy> buddies) {
        for (Buddy buddy : buddies) {
            final ContentValues buddyValues = new ContentValues();
            // Plain insert per buddy with no existence check. Individual insert failures do not
            // change the result, which is always true.
            buddyValues.put("BUDDY_ID", buddy.getBuddyId());
            buddyValues.put("BUDDY_NAME", buddy.getName());
            buddyValues.put("BUDDY_EMAIL", buddy.getEmail());
            buddyValues.put("BUDDY_PHONE_NUMBER", buddy.getPhoneNumber());
            db.insert(tableName, null, buddyValues);
        }

        return true;
    }

    /**
     * Same as addSkills, but into a table named by the parameter, which shadows the field.
     */
    public boolean addSkills(ArrayList<Skill> skills, String tableName) {
        for (Skill s : skills) {
            ContentValues values = new ContentValues();
            values.put("TYPE", s.getType());
            db.insert(tableName, null, values);
        }
        return true;
    }

    /*
        adding negotiations
    */
    @Override
    public boolean addNegotiations(List<PNegotiation> negotiations, int jobId) {
        for (PNegotiation negotiation : negotiations) {
            addNegotiation(negotiation, jobId);
        }

        // Reflects only the last addNegotiation. With an empty list it reports whatever queryId an
        // earlier call on this instance left.
        return isQueryExecuted();
    }

    /*
        adding the negotiation for the job

    */
    @Override
    public boolean addNegotiation(PNegotiation negotiation, int jobValue) {
        String userId;

        // A negotiation with a user is attributed to that user, who is cached in USER first; one
        // without a user is attributed to the signed-in user.
        if (negotiation.getUser() != null) {
            checkAndAddUser(negotiation.getUser());
            userId = negotiation.getUser().getUsername();
        } else {
            userId = Preferences.getUserName();
        }

        // The job id is put into the clause directly, and the username is bound to the ? mark.
        String where_clause = "JOB=" + jobValue + " AND USER=?";

        ContentValues values = new ContentValues();
        values.put("DATE_AVAILABLE", negotiation.getDateAvailable());
        values.put("DATE_CREATED", negotiation.getDateCreated());
        values.put("IS_REJECTED", negotiation.isDeclined());
        values.put("PRICE", negotiation.getPrice());
        // ASAP is stored here but not by updateNegotiation.
        values.put("ASAP", negotiation.getAsap());

        values.put("JOB", jobValue);
        values.put("USER", userId);

        // Upsert keyed by job and user: each user holds at most one negotiation per job through
        // this path, and a new offer overwrites the earlier price, dates and rejection flag. The
        // existence check always reads NEGOTIATION, while the write goes to the bound table.
        if (hasNegotiationForUser(userId, jobValue)) {
            queryId = db.update(tableName, values, where_clause, new String[]{String.valueOf(userId)});
        } else {
            queryId = db.insert(tableName, null, values);
        }
        return isQueryExecuted();
    }

    /*
        Updating negotiations for a job

    */
    @Override
    public boolean updateNegotiation(PNegotiation negotiation, int jobValue) {
        // Rewrites the user's existing offer on the job. Unlike addNegotiation it leaves ASAP
        // untouched, needs a non-null user, and inserts nothing when the pair is missing,
        // returning false.
        String where_clause = "JOB=" + jobValue + " AND USER=?";

        ContentValues values = new ContentValues();
        values.put("DATE_AVAILABLE", negotiation.getDateAvailable());
        values.put("DATE_CREATED", negotiation.getDateCreated());
        values.put("IS_REJECTED", negotiation.isDeclined());
        values.put("PRICE", negotiation.getPrice());

        values.put("JOB", jobValue);
        values.put("USER", negotiation.getUser().getUsername());
        queryId = db.update(tableName, values, where_clause,
                new String[]{String.valueOf(negotiation.getUser().getUsername())});
        return isQueryExecuted();
    }

    /*
        Getting negotiations for the given job
    */
    @Override
    public ArrayList<PNegotiation> getNegotiations(int jobID) {
        String where_clause = "JOB=" + jobID;
        ArrayList<PNegotiation> negotiation = new ArrayList<PNegotiation>();
        String PROJECTIONS[] = new String[]{"COMMON_ID", "USER", "DATE_AVAILABLE",
                "DATE_CREATED", "DATE_AVAILABLE",
                "IS_REJECTED", "JOB", "PRICE", "ASAP"};
        int columnIndex;
        // Ordered by the DATE_CREATED text, oldest first. Every row belongs to the same job id,
        // which the loop still re-reads in full for each offer.
        Cursor negotiationCursor = db.query(tableName, PROJECTIONS, where_clause, null,
                null, null, "DATE_CREATED");

        while (negotiationCursor.moveToNext()) {
            // user
            columnIndex = negotiationCursor.getColumnIndex("USER");
            String user = negotiationCursor.getString(columnIndex);
            // date available
            columnIndex = negotiationCursor.getColumnIndex("DATE_AVAILABLE");
            String availableDate = negotiationCursor.getString(columnIndex);
            // date created
            columnIndex = negotiationCursor.getColumnIndex("DATE_CREATED");
            String dateCreated = negotiationCursor.getString(columnIndex);
            // rejected
            columnIndex = negotiationCursor.getColumnIndex("IS_REJECTED");
            // IS_REJECTED and ASAP are stored as 1/0, so any positive value means true.
            boolean rejected = (negotiationCursor.getInt(columnIndex) > 0);
            // asap
            columnIndex = negotiationCursor.getColumnIndex("ASAP");
            boolean asap = (negotiationCursor.getInt(columnIndex) > 0);
            // price
            columnIndex = negotiationCursor.getColumnIndex("PRICE");
            float price = negotiationCursor.getFloat(columnIndex);

            // Each offer costs a user lookup plus a job read with both its users, up to four
            // queries per row.
            PUser userDetails = getUserWithTableName(user, "USER", false);
            PJob jobDetails = getJobInfoWithTableName(jobID, "JOB", true);
            negotiation.add(new PNegotiation(price, rejected, dateCreated, availableDate, jobDetails, userDetails, asap));
        }
        if (negotiationCursor != null)
            negotiationCursor.close();

        return negotiation;
    }

    /*
        Checking for the existence of negotiatons for the user

    */
    @Override
    public boolean hasNegotiationForUser(String userId, int jobValue) {
        String where_clause = "JOB=" + jobValue + " AND USER=?";
        // Always counts in NEGOTIATION, whatever this instance is bound to.
        return DatabaseUtils.queryNumEntries(db, "NEGOTIATION", where_clause, new String[]{String.valueOf(userId)}) > 0;
    }

    /*
        updating the negotiation status for the user's negotiation on a job

    */
    @Override
    public boolean updateNegotiationStatus(boolean isRejected, String userId, int jobId) {
        // Changes only IS_REJECTED for that user's offer on that job; false when the user has no
        // offer there.
        String where_clause = "JOB=" + jobId + " AND USER=?";
        ContentValues contentValues = new ContentValues();
        contentValues.put("IS_REJECTED", isRejected);
        queryId = db.update(tableName, contentValues, where_clause, new String[]{String.valueOf(userId)});

        return isQueryExecuted();
    }

    @Override
    public boolean isNegotiationRejected(String userId, int jobId) {
        // Booleans are stored as 1, so IS_REJECTED=1 matches offers written as rejected. Both the
        // job id and the username are bound as arguments.
        return DatabaseUtils.queryNumEntries(db, "NEGOTIATION", "JOB=? AND USER=? AND IS_REJECTED=1",
                new String[]{String.valueOf(jobId), userId}) > 0;
    }

    @Override
    public ArrayList<PJobFeed> getJobFeeds() {
        ArrayList<PJobFeed> feeds = new ArrayList<PJobFeed>();
        // UUID is projected from both tables, so the row carries two columns named UUID, and
        // COUNT(*) is read back under that literal name.
        String PROJECTIONS = "T1.UUID,CATEGORY,JOB_TITLE,FROM_USER," +
                "TO_USER,TYPE,DATE_SENT,JOB,T2.UUID,COUNT(*)";
        // Groups the notification-join-job rows by job, so each feed entry is one job and COUNT(*)
        // is its number of notifications. Columns outside the grouping, such as DATE_SENT and
        // TYPE, come from a row SQLite picks within each group.
        String query = "SELECT " + PROJECTIONS + " FROM " +
                "NOTIFICATION AS T1 INNER JOIN JOB AS T2 ON T1."
                + "JOB = T2.UUID GROUP BY T1.JOB ORDER BY T1." +
                "JOB AND TYPE DESC";

        // A null cursor yields an empty list.
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            int columnIndex;
            // get the job feeds
            while (cursor.moveToNext()) {
                // notification count
                columnIndex = cursor.getColumnIndex("COUNT(*)");
                int notificationCount = cursor.getInt(columnIndex);

                // job title
                columnIndex = cursor.getColumnIndex("JOB_TITLE");
                String jobTitle = cursor.getString(columnIndex);
                // job category
                columnIndex = cursor.getColumnIndex("CATEGORY");
                int jobCategory = cursor.getInt(columnIndex);
                // jobId
                columnIndex = cursor.getColumnIndex("UUID");
                int jobID = cursor.getInt(columnIndex);
                // unread notifications
                boolean isRead = isAnyUnReadNotifications(jobID);

                columnIndex = cursor.getColumnIndex("DATE_SENT");
                String dateSent = cursor.getString(columnIndex);
                // Each feed costs an unread count on the bound table plus a full job read with
                // both users. The unread flag is only right when this instance is bound to the
                // notification table.
                PJob job = getJobInfoWithUser(jobID);
                // add the feed
                feeds.add(new PJobFeed(jobID, jobTitle, jobCategory, notificationCount, isRead,
                        dateSent, job));
            }
            cursor.close();
        }
        return feeds;
    }

    /*
       delete job feed from DB

    */
    @Override
    public void deleteNotificationForJob(int jobID) {
        // The job id goes straight into the DELETE. execSQL returns nothing, so queryId keeps its
        // earlier value.
        String query = "DELETE FROM NOTIFICATION WHERE "
                + "JOB = " + jobID;
        db.execSQL(query);
    }

    /*
        checking for unread notifications of a job in the table

    */
    @Override
    public boolean isAnyUnReadNotifications(int jobId) {
        // _IS_READ holds 0 or 1 as written by addNotification and updateNotificationStatus; any
        // unread row for the job gives true.
        String where_clause = "JOB=" + jobId + " AND _IS_READ=" + 0;
        return DatabaseUtils.queryNumEntries(db, tableName, where_clause) > 0;
    }

    @Override
    public void addRatings(List<PRating> pRatings, int ratingType, String selectedUser) {

        // Every rating in the list is stored as given by ratingType and directed at selectedUser.
        for (PRating rating : pRatings) {
            addRating(rating, ratingType, selectedUser);
        }
    }

    @Override
    public void addRating(PRating rating, int ratingType, String selectedUser) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("DATE_RATED", rating.getDateRated());
        contentValues.put("TYPE", ERatingType.RATING_EMPLOYEE.ordinal());
        contentValues.put("FROM_USER", rating.getFromUser().getUsername());
        // TO_USER is the selectedUser argument, not a field of the rating, while FROM_USER comes
        // from the rating and must be non-null.
        contentValues.put("TO_USER", selectedUser);

        String userID = rating.getFromUser().getUsername();

        contentValues.put("RATING", rating.getRating());
        // This put replaces the TYPE set above, so the stored type is always ratingType.
        contentValues.put("TYPE", ratingType);

        // Upsert keyed by rater, rated user and type: one rater holds at most one rating of a
        // given type per user, and a later one overwrites the score and date. Neither user is
        // cached in USER here, so getRatingsForUser resolves a user missing from USER to null.
        if (isRatingExists(userID, selectedUser, ratingType)) {
            // update
            // where clause for the individual rating
            String where_clause = "TO_USER=? AND FROM_USER =? AND TYPE=" + ratingType;
            queryId = db.update(tableName, contentValues, where_clause,
                    new String[]{String.valueOf(selectedUser), String.valueOf(userID)});
        } else {
            queryId = db.insert(tableName, null, contentValues);
        }
    }

    @Override
    public boolean isRatingExists(String fromUser, String toUser, int type) {
        // The parameters arrive as fromUser then toUser, but the arguments are bound toUser first
        // to match the clause order TO_USER=? AND FROM_USER=?.
        String where_clause = "TO_USER=? AND FROM_USER =? AND TYPE=" + type;
        return DatabaseUtils.queryNumEntries(db, tableName, where_clause,
                new String[]{String.valueOf(toUser), String.valueOf(fromUser)}) > 0;
    }

    @Override
    public ArrayList<PRating> getRatingsForUser(String rateForUser, int type) {
        String PROJECTIONS[] = new String[]{"TYPE", "FROM_USER",
                "DATE_RATED", "TO_USER", "RATING"};

        ArrayList<PRating> ratings = new ArrayList<PRating>();

        // where clause for the ratings of the given user
        String selection = "TO_USER=? AND TYPE=" + type;

        String sortOder = "DATE_RATED AND FROM_USER";
        Cursor cursor = null;
        try {
            // The rated username is bound to the ? mark, while the type is put into the clause
            // directly.
            cursor = db.query(tableName, PROJECTIONS, selection, new String[]{String.valueOf(rateForUser)}, null, null,
                    sortOder, null);

            if (cursor != null) {
                int columnIndex;
                PUser fromUserDetails;
                PUser toUserDetails;
                // get the ratings
                while (cursor.moveToNext()) {
                    // from user
                    columnIndex = cursor.getColumnIndex("FROM_USER");
                    String fromUser = cursor.getString(columnIndex);

                    // to user
                    columnIndex = cursor.getColumnIndex("TO_USER");
                    String toUser = cursor.getString(columnIndex);

                    // date rated
                    columnIndex = cursor.getColumnIndex("DATE_RATED");
                    String dateRated = cursor.getString(columnIndex);

                    // rating
                    columnIndex = cursor.getColumnIndex("RATING");
                    float rating = cursor.getFloat(columnIndex);

                    // rating for type
                    columnIndex = cursor.getColumnIndex("TYPE");
                    int forType = cursor.getInt(columnIndex);

                    // Two USER lookups per rating, for the rater and the rated user; either is
                    // null when that username is not in USER.
                    fromUserDetails = getUserWithTableName(fromUser, "USER", false);
                    toUserDetails = getUserWithTableName(toUser, "USER", false);
                    PRating userRating = new PRating(rating, dateRated, forType, fromUserDetails, toUserDetails);
                    ratings.add(userRating);
                }
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ratings;
    }

    /*
        getting the count of unread notifications

    */
    @Override
    public int unReadNotifications() {
        // Counts unread rows across the whole bound table, for every job and recipient.
        String where_clause = "_IS_READ=" + 0;
        long counter = DatabaseUtils.queryNumEntries(db, tableName, where_clause);
        // The long count from queryNumEntries is narrowed to int.
        return (int) counter;
    }

    /*
        checking for notifications

    */
    @Override
    public boolean isNotificationExists(int notificationID) {
        String where_clause = "UUID=" + notificationID;
        // The id goes straight into the clause; any matching row in the bound table gives true.
        return DatabaseUtils.queryNumEntries(db, tableName, where_clause) > 0;
    }

    /*
        adding notifications, skipping job tracking notifications of jobs already due

    */
    @Override
    public boolean addNotifications(List<PNotification> notificationList) {
        // Parses dates shaped like yyyy-MM-ddTHH:mm:ss.SSS followed by a numeric zone offset such
        // as +0000, which is how SimpleDateFormat reads Z. A new formatter is made per call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                Locale.getDefault());
        Date nowDate = new Date();
        ENotificationType notificationType;

        // After the loop, tracking notifications whose job is past due or no longer available are
        // pruned. That pass also covers rows stored by earlier calls.
        for (PNotification notification : notificationList) {
            try {
                // The stored type indexes ENotificationType.values(), so types are enum ordinals.
                // A number outside the enum throws ArrayIndexOutOfBoundsException, which the
                // ParseException handler does not catch.
                notificationType = ENotificationType.values()[notification.getType()];

                // For a tracking notification, getJob() and its due date must be non-null. A due
                // date that fails to parse lands in the catch and skips just that notification.
                if ((notificationType == ENotificationType.NOTIFICATION_JOB_TRACKING) &&
                        nowDate.after(simpleDateFormat.parse(notification.getJob().getDateDue()))) {
                    continue;
                }

                // Every other notification, and each tracking one whose job is still due, is
                // upserted by id.
                addNotification(notification);
            } catch (ParseException e) {
            }
        }

        // deleting old job tracking notifications
        deleteOldJobTrackingNotifications();

        return false;
    }

    public void deleteOldJobTrackingNotifications() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                Locale.getDefault());
        Date nowDate = new Date();

        // Limited to the signed-in user's job-tracking notifications; TYPE is compared with the
        // enum ordinal.
        String selection = "TO_USER=?" + " AND TYPE"
                + "=" + ENotificationType.NOTIFICATION_JOB_TRACKING.ordinal();

        String PROJECTIONS[] = {"TO_USER", "TYPE", "JOB", "UUID"};
        Cursor cursor = null;

        try {
            cursor = db.query(tableName, PROJECTIONS, selection,
                    new String[]{String.valueOf(Preferences.getUserName())}, null, null, null);
            PJob job;

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row's job is re-read with both users. A notification whose job is
                    // missing from JOB gives null and is kept.
                    job = getJobInfoWithUser(cursor.getInt(cursor.getColumnIndex("JOB")));

                    // Deletes the notification when its job's due date has passed or its status is
                    // no longer STATUS_AVAILABLE. A ParseException on any due date ends the whole
                    // scan, leaving the remaining rows in place.
                    if ((job != null) && (nowDate.after(simpleDateFormat.parse(job.getDateDue()))
                            || (job.getStatus() != EJobStatus.STATUS_AVAILABLE.ordinal()))) {
                        // deleting old job tracking notifications
                        String notififationID = cursor.getString(cursor.getColumnIndex("UUID"));
                        selection = "UUID=" + notififationID;
                        // delete here does not update queryId.
                        db.delete(tableName, selection, null);
                    }
                }
            }
        } catch (ParseException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /*
        deleting the user's notifications older than the given one

    */
    @Override
    public boolean deleteOldNotifications(int deleteBefore) {
        // The ORDER BY rides at the end of the selection, which works because the WHERE clause is
        // the last part of the generated SELECT. With deleteBefore 50, the signed-in user's
        // notifications with UUID 1 to 49 are deleted one at a time.
        String selection = "TO_USER=?" + " AND UUID"
                + "<" + deleteBefore + " ORDER BY UUID";

        String PROJECTIONS[] = {"TO_USER", "UUID"};
        Cursor cursor = null;

        try {
            cursor = db.query(tableName, PROJECTIONS, selection,
                    new String[]{String.valueOf(Preferences.getUserName())}, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The id is read as text and put back into a delete by UUID, one statement per
                    // row.
                    String notififationID = cursor.getString(cursor.getColumnIndex("UUID"));
                    selection = "UUID=" + notififationID;
                    db.delete(tableName, selection, null);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /*
        adding or updating a notification

    */
    @Override
    public boolean addNotification(PNotification notification) {
        String where_clause = "UUID=" + notification.getNotificationId();

        ContentValues contentValues = new ContentValues();
        // The notification's own id is the key for the existence check and the update below.
        contentValues.put("UUID", notification.getNotificationId());
        contentValues.put("DATE_SENT", notification.getDateSent());

        // The sender is cached in USER so reads can resolve FROM_USER; a notification without a
        // sender stores no FROM_USER.
        if (notification.getFromUser() != null) {
            contentValues.put("FROM_USER", notification.getFromUser().getUsername());
            checkAndAddUser(notification.getFromUser());
        }

        // TO_USER is always the signed-in user rather than a field of the notification. The
        // deleteOld methods and getNotificationWithUserId filter on it.
        contentValues.put("TO_USER", Preferences.getUserName());
        contentValues.put("TYPE", notification.getType());
        // The read flag is stored as 1/0, so a later upsert can set it back to unread if the
        // incoming notification says so.
        contentValues.put("_IS_READ", notification.isRead());

        if (notification.getJob() != null) {
            // JOB is set only when the notification has a job; the feed and per-job queries match
            // on it.
            contentValues.put("JOB", notification.getJob().getJobId());
        }

        // Upsert by id: a known id rewrites every column given above, and a new id inserts a row.
        if (!isNotificationExists(notification.getNotificationId())) {
            queryId = db.insert(tableName, null, contentValues);
        } else {
            queryId = db.update(tableName, contentValues, where_clause, null);
        }

        return isQueryExecuted();
    }

    @Override
    public ArrayList<PNotification> getNotifications(int jobID) {
        String where_clause = "JOB=" + jobID;
        ArrayList<PNotification> jobNotifications = new ArrayList<PNotification>();
        String PROJECTIONS[] = new String[]{"UUID", "DATE_SENT",
                "FROM_USER", "TO_USER", "_IS_READ", "JOB", "TYPE"};
        int columnIndex;
        // Newest first by DATE_SENT text. Each row then re-reads both users and the job with its
        // own users, up to five queries per notification.
        Cursor notificationCursor = db.query(tableName, PROJECTIONS, where_clause, null,
                null, null, "DATE_SENT DESC");

        while (notificationCursor.moveToNext()) {
            columnIndex = notificationCursor.getColumnIndex("UUID");
            int notificationID = notificationCursor.getInt(columnIndex);

            // type
            columnIndex = notificationCursor.getColumnIndex("TYPE");
            int type = notificationCursor.getInt(columnIndex);
            // date sent
            columnIndex = notificationCursor.getColumnIndex("DATE_SENT");
            String dateSent = notificationCursor.getString(columnIndex);

            // From user
            columnIndex = notificationCursor.getColumnIndex("FROM_USER");
            String fromUser = notificationCursor.getString(columnIndex);

            // To User
            columnIndex = notificationCursor.getColumnIndex("TO_USER");
            String toUser = notificationCursor.getString(columnIndex);

            // isRead
            columnIndex = notificationCursor.getColumnIndex("_IS_READ");
            boolean isRead = (notificationCursor.getInt(columnIndex) > 0);

            PUser fromUserDetails = getUserWithTableName(fromUser, "USER", false);
            PUser toUserDetails = getUserWithTableName(toUser, "USER", false);
            PJob jobDetails = getJobInfoWithTableName(jobID, "JOB", true);

            jobNotifications.add(new PNotification(notificationID, type, dateSent,
                    isRead, fromUserDetails, toUserDetails, jobDetails));
        }
        if (notificationCursor != null)
            notificationCursor.close();

        return jobNotifications;
    }


    /*
        getting the notifications of a type for a job by read state

    */
    @Override
    public ArrayList<PNotification> getChatNotificationsForJob(int jobID, int type, boolean isRead) {
        // Booleans are stored as 1/0, so the flag becomes the literal matched against _IS_READ.
        int readFlag = (isRead) ? 1 : 0;
        String where_clause = "JOB=" + jobID + " AND TYPE = " + type +
                " AND _IS_READ=" + readFlag;

        ArrayList<PNotification> jobNotifications = new ArrayList<PNotification>();
        String PROJECTIONS[] = new String[]{"UUID", "DATE_SENT",
                "FROM_USER", "TO_USER", "_IS_READ", "JOB", "TYPE"};

        int columnIndex;

        Cursor notificationCursor = db.query(tableName, PROJECTIONS, where_clause, null,
                null, null, "DATE_SENT DESC");

        while (notificationCursor.moveToNext()) {
            columnIndex = notificationCursor.getColumnIndex("UUID");
            int notificationID = notificationCursor.getInt(columnIndex);

            // type
            columnIndex = notificationCursor.getColumnIndex("TYPE");
            // The type and isRead parameters are reused for each row's stored values; the filter
            // has already made them equal to the requested ones.
            type = notificationCursor.getInt(columnIndex);

            // date sent
            columnIndex = notificationCursor.getColumnIndex("DATE_SENT");
            String dateSent = notificationCursor.getString(columnIndex);

            // From user
            columnIndex = notificationCursor.getColumnIndex("FROM_USER");
            String fromUser = notificationCursor.getString(columnIndex);

            // To User
            columnIndex = notificationCursor.getColumnIndex("TO_USER");
            String toUser = notificationCursor.getString(columnIndex);

            // isRead
            columnIndex = notificationCursor.getColumnIndex("_IS_READ");
            isRead = (notificationCursor.getInt(columnIndex) > 0);

            PUser fromUserDetails = getUserWithTableName(fromUser, "USER", false);
            PUser toUserDetails = getUserWithTableName(toUser, "USER", false);
            PJob jobDetails = getJobInfoWithTableName(jobID, "JOB", true);

            jobNotifications.add(new PNotification(notificationID, type, dateSent,
                    isRead, fromUserDetails, toUserDetails, jobDetails));
        }

        if (notificationCursor != null)
            notificationCursor.close();

        return jobNotifications;
    }

    @Override
    public boolean updateNotification(PNotification pNotification) {
        return false;
    }

    @Override
    public boolean updateNotificationStatus(int notificationID) {
        String where_clause = "UUID=" + notificationID;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_IS_READ", 1);
        // Sets _IS_READ to 1 for that id; false when no row has it.
        queryId = db.update(tableName, contentValues, where_clause, null);
        return isQueryExecuted();
    }

    @Override
    public PNotification getNotificationWithUserId(String userId, boolean isAscending) {
        Cursor defaultNotigicationCursor = null;
        PNotification pNotification = null;
        try {
            // query to get the notification
            String query;
            if (isAscending) {
                // The table name is joined into the SQL text and the user is bound. Ascending
                // returns the user's lowest-id notification, and descending the highest.
                query = "SELECT * FROM " + tableName +
                        " WHERE TO_USER=? ORDER BY UUID ASC";
            } else {
                query = "SELECT * FROM " + tableName +
                        " WHERE TO_USER=? ORDER BY UUID DESC";
            }

            defaultNotigicationCursor = db.rawQuery(query, new String[]{String.valueOf(userId)});

            // moveToFirst is false on an empty result, so a user with no notifications gets null.
            if (defaultNotigicationCursor != null &&
                    defaultNotigicationCursor.moveToFirst()) {
                int columnIndex;

                // Notification ID
                columnIndex = defaultNotigicationCursor.getColumnIndex("UUID");
                // UUID is read as text and parsed with Integer.valueOf when the result is built,
                // so a non-numeric id would throw NumberFormatException.
                String notificationID = defaultNotigicationCursor.getString(columnIndex);

                // Date Sent
                columnIndex = defaultNotigicationCursor.getColumnIndex("DATE_SENT");
                String dateSent = defaultNotigicationCursor.getString(columnIndex);

                // From User
                columnIndex = defaultNotigicationCursor.getColumnIndex("FROM_USER");
                defaultNotigicationCursor.getString(columnIndex);

                // To User
                columnIndex = defaultNotigicationCursor.getColumnIndex("TO_USER");
                defaultNotigicationCursor.getString(columnIndex);

                // Type of the notification
                columnIndex = defaultNotigicationCursor.getColumnIndex("TYPE");
                int type = defaultNotigicationCursor.getInt(columnIndex);

                // If Notification Read
                columnIndex = defaultNotigicationCursor.getColumnIndex("_IS_READ");
                boolean isRead = (defaultNotigicationCursor.getInt(columnIndex) > 0);

                // Job
                columnIndex = defaultNotigicationCursor.getColumnIndex("JOB");
                defaultNotigicationCursor.getInt(columnIndex);

                // Creating Java Object
                pNotification = new PNotification(Integer.valueOf(notificationID), type, dateSent, isRead);
            }
        } finally {
            if (defaultNotigicationCursor != null)
                defaultNotigicationCursor.close();
        }
        return pNotification;
    }

    /*
        adding or updating a chat message for the job

    */
    @Override
    public boolean addChat(PChat chat, int jobID) {
        ContentValues contentValues = new ContentValues();
        // The server's message id is stored as UUID and forms the key together with the job id.
        contentValues.put("UUID", chat.getChatMessageId());
        contentValues.put("BODY", chat.getBody());
        contentValues.put("DATE_SENT", chat.getDateSent());
        contentValues.put("JOB", jobID);
        contentValues.put("USER", chat.getUser().getUsername());

        // Upsert keyed by message id and job, so a message received twice is rewritten instead of
        // duplicated. The sender is not cached in USER here, so getMessages resolves a sender
        // missing from USER to null, and getUser() must be non-null.
        if (isChatExists(chat.getChatMessageId(), jobID)) {
            String where_clause = "UUID=" + chat.getChatMessageId() + " AND JOB=" + jobID;
            queryId = db.update(tableName, contentValues, where_clause, null);
        } else {
            queryId = db.insert(tableName, null, contentValues);
        }
        return isQueryExecuted();
    }

    public boolean isChatExists(int messageID, int jobID) {
        String where_clause = "UUID=" + messageID + " AND JOB=" + jobID;
        // Counts in the bound table, so it must run on the chat-table instance, as addChat uses
        // it.
        return DatabaseUtils.queryNumEntries(db, tableName, where_clause) > 0;
    }

    /*
        adding the chat details to the chat table
    */
    @Override
    public boolean addChats(ArrayList<PChat> chats, int jobId) {
        for (PChat chat : chats) {
            addChat(chat, jobId);
        }
        // Reflects only the last addChat; with an empty list it reports whatever queryId an
        // earlier call left.
        return isQueryExecuted();
    }

    @Override
    public ArrayList<PChat> getMessages(int jobId) {
        ArrayList<PChat> chats = new ArrayList<PChat>();

        String PROJECTIONS[] = new String[]{"UUID",
                "USER", "BODY", "DATE_SENT", "JOB"};

        String selection = "JOB=" + jobId;
        int columnID;
        int jobID;
        String dateSent;
        String userId;
        // No ORDER BY, so messages come in SQLite's row order rather than by DATE_SENT.
        Cursor chatCursor = db.query(tableName, PROJECTIONS, selection, null,
                null, null, null);

        PUser userDetails;
        PJob jobDetails;

        // Each message re-reads its sender and the job with both users, the same job for every
        // row, up to four queries per message.
        while (chatCursor.moveToNext()) {
            // uuid
            columnID = chatCursor.getColumnIndex("UUID");
            int uuId = chatCursor.getInt(columnID);
            // get the message
            columnID = chatCursor.getColumnIndex("BODY");
            String body = chatCursor.getString(columnID);

            // date sent
            columnID = chatCursor.getColumnIndex("DATE_SENT");
            dateSent = chatCursor.getString(columnID);

            // fetching the job Id
            columnID = chatCursor.getColumnIndex("JOB");
            jobID = chatCursor.getInt(columnID);

            // fetching the user
            columnID = chatCursor.getColumnIndex("USER");
            userId = chatCursor.getString(columnID);

            // get user details
            userDetails = getUserWithTableName(userId, "USER", false);

            // getting job details
            jobDetails = getJobInfoWithUser(jobID);

            // adding to the list
            chats.add(new PChat(uuId, userDetails, dateSent, body, jobDetails));
        }
        if (chatCursor != null) {
            chatCursor.close();
        }

        return chats;
    }

    /*
        Adding the Receipts for the given user to the table

    */
    @Override
    public boolean addReceipts(ArrayList<PReceipt> receipts) {
        for (PReceipt receipt : receipts) {
            addReceipt(receipt);
        }

        // Reflects only the last addReceipt; with an empty list it reports whatever queryId an
        // earlier call left.
        return isQueryExecuted();
    }

    /*
         Adding the receipt details

    */
    @Override
    public boolean addReceipt(PReceipt receipt) {
        ContentValues values = new ContentValues();
        values.put("CARD_ENDING", receipt.getCardEnding());
        values.put("DATE_PAID", receipt.getDatePaid());
        // getJob() must be non-null; its id is the receipt's key.
        values.put("JOB", receipt.getJob().getJobId());
        values.put("PAID_AMOUNT", receipt.getPaidAmount());
        values.put("PROCESSED_PAID_AMOUNT", receipt.getProcessedPaidAmount());
        values.put("PROCESSED_RECEIVED_AMOUNT", receipt.getProcessedReceivedAmount());
        values.put("RECEIVED_AMOUNT", receipt.getReceivedAmount());
        values.put("PAYER_FEE", receipt.getPayerFee());
        values.put("RECEIVER_FEE", receipt.getReceiverFee());

        // Upsert keyed by JOB, one receipt per job. Only on the update path is the receipt's job
        // also written back to JOB through updateJobWithTableInfo, which then leaves queryId
        // holding that job update's result. A first insert leaves the job row as it was.
        if (hasReceiptForJob(receipt.getJob().getJobId())) {
            String where = "JOB=" + receipt.getJob().getJobId();
            queryId = db.update(tableName, values, where, null);

            updateJobWithTableInfo(receipt.getJob(), "JOB");
        } else {
            queryId = db.insert(tableName, null, values);
        }

        return isQueryExecuted();
    }

    /*
        checking for the existence for receipt of a given job

    */
    @Override
    public boolean hasReceiptForJob(int jobId) {
        String where = "JOB=" + jobId;
        // The id goes straight into the clause; any receipt row for the job gives true.
        return DatabaseUtils.queryNumEntries(db, tableName, where) > 0;
    }

    /*
        getting receipts for a given user

    */
    @Override
    public ArrayList<PReceipt> getReceiptsForUser() {
        ArrayList<PReceipt> receipts = new ArrayList<PReceipt>();
        // Joins receipts to jobs on JOB=UUID and keeps those whose job the signed-in user posted
        // or was assigned, newest DATE_PAID first. Both placeholders get the same username.
        String query = "SELECT * FROM RECEIPT"
                + " INNER JOIN JOB ON JOB="
                + "UUID " + "WHERE USER_ID=? OR "
                + "ASSIGNED_TO_USER_ID=? ORDER BY DATE_PAID DESC";

        Cursor receiptsCursor = db.rawQuery(query, new String[]{String.valueOf(Preferences.getUserName()),
                String.valueOf(Preferences.getUserName())});
        int columnIndex;

        // The loop re-reads each receipt's job with both users, up to three extra queries per
        // receipt.
        while (receiptsCursor.moveToNext()) {
            // card ending
            columnIndex = receiptsCursor.getColumnIndex("CARD_ENDING");
            String cardEnding = receiptsCursor.getString(columnIndex);

            // date paid
            columnIndex = receiptsCursor.getColumnIndex("DATE_PAID");
            String datePaid = receiptsCursor.getString(columnIndex);

            // paid amount
            columnIndex = receiptsCursor.getColumnIndex("PAID_AMOUNT");
            float paidAmount = receiptsCursor.getFloat(columnIndex);

            // proccessed paid amount
            columnIndex = receiptsCursor.getColumnIndex("PROCESSED_PAID_AMOUNT");
            String processedPaidAmount = receiptsCursor.getString(columnIndex);

            // proccessed received amount
            columnIndex = receiptsCursor.getColumnIndex("PROCESSED_RECEIVED_AMOUNT");
            String processedReceivedAmount = receiptsCursor.getString(columnIndex);

            // received amount
            columnIndex = receiptsCursor.getColumnIndex("RECEIVED_AMOUNT");
            float receivedAmount = receiptsCursor.getFloat(columnIndex);

            // receiver fee
            columnIndex = receiptsCursor.getColumnIndex("RECEIVER_FEE");
            float receiverFee = receiptsCursor.getFloat(columnIndex);

            // payer fee
            columnIndex = receiptsCursor.getColumnIndex("PAYER_FEE");
            float payerFee = receiptsCursor.getFloat(columnIndex);

            // job Id
            columnIndex = receiptsCursor.getColumnIndex("JOB");
            int jobId = receiptsCursor.getInt(columnIndex);

            // PReceipt takes receiverFee before payerFee, the reverse of the order in which they
            // are read.
            PJob job = getJobInfoWithUser(jobId);

            // adding to the list
            receipts.add(new PReceipt(paidAmount, receivedAmount, cardEnding, processedPaidAmount
                    , processedReceivedAmount, datePaid, job, receiverFee, payerFee));
        }

        if (receiptsCursor != null) {
            receiptsCursor.close();
        }
        return receipts;
    }

    /*
        getting the receipt for a given job

    */
    @Override
    public PReceipt getReceiptsForUserWithJobId(int jobId) {
        String query = "SELECT * FROM RECEIPT"
                + " WHERE JOB=" + jobId;
        PReceipt receipt = null;

        // Reads receipts for the job id with no user filter. The loop keeps only the last row,
        // which with addReceipt's one-receipt-per-job rule is the only one; no row gives null.
        Cursor receiptsCursor = db.rawQuery(query, null);
        int columnIndex;

        while (receiptsCursor.moveToNext()) {
            // card ending
            columnIndex = receiptsCursor.getColumnIndex("CARD_ENDING");
            String cardEnding = receiptsCursor.getString(columnIndex);

            // date paid
            columnIndex = receiptsCursor.getColumnIndex("DATE_PAID");
            String datePaid = receiptsCursor.getString(columnIndex);

            // paid amount
            columnIndex = receiptsCursor.getColumnIndex("PAID_AMOUNT");
            float paidAmount = receiptsCursor.getFloat(columnIndex);

            // proccessed paid amount
            columnIndex = receiptsCursor.getColumnIndex("PROCESSED_PAID_AMOUNT");
            String processedPaidAmount = receiptsCursor.getString(columnIndex);

            // proccessed received amount
            columnIndex = receiptsCursor.getColumnIndex("PROCESSED_RECEIVED_AMOUNT");
            String processedReceivedAmount = receiptsCursor.getString(columnIndex);

            // received amount
            columnIndex = receiptsCursor.getColumnIndex("RECEIVED_AMOUNT");
            float receivedAmount = receiptsCursor.getFloat(columnIndex);

            // receiver fee
            columnIndex = receiptsCursor.getColumnIndex("RECEIVER_FEE");
            float receiverFee = receiptsCursor.getFloat(columnIndex);

            // payer fee
            columnIndex = receiptsCursor.getColumnIndex("PAYER_FEE");
            float payerFee = receiptsCursor.getFloat(columnIndex);

            // job Id
            columnIndex = receiptsCursor.getColumnIndex("JOB");
            // The job id comes from the row, the same value as the argument, and is used to load
            // the job with both users.
            int newJobId = receiptsCursor.getInt(columnIndex);

            PJob job = getJobInfoWithUser(newJobId);

            // creating the receipt
            receipt = new PReceipt(paidAmount, receivedAmount, cardEnding, processedPaidAmount
                    , processedReceivedAmount, datePaid, job, receiverFee, payerFee);
        }

        if (receiptsCursor != null) {
            receiptsCursor.close();
        }
        return receipt;
    }

    @Override
    public boolean addDefaultSkills(String[] skills, int[] skillsIndex) {
        for (int i = 0; i < skills.length; i++) {
            ContentValues values = new ContentValues();
            values.put("SKILL_ID", skillsIndex[i]);
            values.put("SKILL_NAME", skills[i]);
            // skills and skillsIndex are parallel arrays: entry i pairs skillsIndex[i] with
            // skills[i]. A shorter skillsIndex throws ArrayIndexOutOfBoundsException partway,
            // after the earlier rows were inserted. Each insert's result is ignored and the method
            // returns true.
            db.insert(tableName, null, values);
        }

        return true;
    }

    /*
        getting the default skills from the table default skills
    */
    @Override
    public ArrayList<Skill> getDefaultSkills() {
        ArrayList<Skill> defaultSkills = new ArrayList<Skill>();

        String PROJECTIONS[] = {"COMMON_ID", "SKILL_ID", "SKILL_NAME"};
        int columnIndex;
        // Always reads DEFAULT_SKILLS whatever the binding; an empty table gives an empty list.
        Cursor skillsCursor = db.query("DEFAULT_SKILLS", PROJECTIONS, null,
                null, null, null, null);

        while (skillsCursor.moveToNext()) {
            // skill ID
            columnIndex = skillsCursor.getColumnIndex("SKILL_ID");
            int id = skillsCursor.getInt(columnIndex);
            // skill NAME
            columnIndex = skillsCursor.getColumnIndex("SKILL_NAME");
            String skill = skillsCursor.getString(columnIndex);

            defaultSkills.add(new Skill(id, skill));
        }

        if (skillsCursor != null) {
            skillsCursor.close();
        }

        // skills sorted by name
        Collections.sort(defaultSkills, new Comparator<Skill>() {
            @Override
            public int compare(Skill lhs, Skill rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return defaultSkills;
    }

    @Override
    public ArrayList<Skill> getUserSkills() {
        String skillsQuery;
        Cursor skillCursor = null;
        int columnIndex;
        int skillType;

        ArrayList<Skill> skills = new ArrayList<Skill>();
        try {
            // Joins the user's SKILL rows to DEFAULT_SKILLS on SKILL_ID = TYPE to get their names.
            // GROUP BY TYPE collapses repeated SKILL rows into one entry per type, and a type
            // without a default entry is dropped by the inner join.
            skillsQuery = "SELECT * FROM DEFAULT_SKILLS AS T1 INNER JOIN " +
                    "SKILL T2 ON " + "T1.SKILL_ID" + "= T2.TYPE" +
                    " GROUP BY TYPE";

            skillCursor = db.rawQuery(skillsQuery, null);

            if (skillCursor != null) {
                // moveToFirst is false on an empty result, so the do-while only runs when there is
                // at least one row.
                if (skillCursor.moveToFirst()) {
                    do {
                        //get the skill type
                        columnIndex = skillCursor.getColumnIndex("TYPE");
                        skillType = skillCursor.getInt(columnIndex);
                        //get the skill name
                        columnIndex = skillCursor.getColumnIndex("SKILL_NAME");
                        String skill = skillCursor.getString(columnIndex);
                        //add to the list
                        skills.add(new Skill(skillType, skill));
                    } while (skillCursor.moveToNext());
                }
            }
        } finally {
            if (skillCursor != null) {
                skillCursor.close();
            }
        }
        return skills;
    }

    /*
       Update tracked Job Types

     */
    @Override
    public void addTrackedJobTypes(Set<Category> selectedItems) {
        // A raw Iterator with a cast. Each category's TYPE is inserted into the bound table with
        // no duplicate check and no result kept.
        Iterator iterator = selectedItems.iterator();
        Category category;
        while (iterator.hasNext()) {
            category = (Category) iterator.next();
            ContentValues values = new ContentValues();
            values.put("TYPE", category.getType());
            db.insert(tableName, null, values);
        }
    }

    @Override
    public ArrayList<Category> getTrackedJobTypes() {
        ArrayList<Category> trackedJob = new ArrayList<Category>();
        Cursor trackedJobsCursor = null;
        try {
            String PROJECTIONS[] = new String[]{"COMMON_ID", "TYPE"};
            // Reads every row of the bound table in SQLite's row order; an empty table gives an
            // empty list.
            trackedJobsCursor = db.query(tableName, PROJECTIONS, null, null, null, null, null);

            if (trackedJobsCursor != null) {
                if (trackedJobsCursor.moveToFirst()) {
                    do {
                        //get the category type
                        int columnIndex = trackedJobsCursor.getColumnIndex("TYPE");
                        // Only the type is stored per tracked category, so names come back empty;
                        // the id-to-name pairs live in DEFAULT_CATEGORY.
                        int categoryType = trackedJobsCursor.getInt(columnIndex);
                        //add to the list
                        trackedJob.add(new Category(categoryType, ""));
                    } while (trackedJobsCursor.moveToNext());
                }
            }
        } finally {
            if (trackedJobsCursor != null) {
                trackedJobsCursor.close();
            }
        }
        return trackedJob;
    }

    /*
        geting default category from db with category name and category id
    */

    @Override
    public ArrayList<Category> getDefaultCategory() {
        ArrayList<Category> defaultCategories = new ArrayList<Category>();
        String PROJECTIONS[] = {"COMMON_ID", "CATEGORY_ID", "CATEGORY_NAME"};
        int columnIndex;

        // Always reads DEFAULT_CATEGORY, whatever the binding, in SQLite's row order.
        Cursor categoryCursor = db.query("DEFAULT_CATEGORY", PROJECTIONS, null,
                null, null, null, null);

        while (categoryCursor.moveToNext()) {
            // category ID
            columnIndex = categoryCursor.getColumnIndex("CATEGORY_ID");
            int id = categoryCursor.getInt(columnIndex);
            // category NAME
            columnIndex = categoryCursor.getColumnIndex("CATEGORY_NAME");
            String categoryName = categoryCursor.getString(columnIndex);

            defaultCategories.add(new Category(id, categoryName));
        }

        if (categoryCursor != null) {
            categoryCursor.close();
        }
        return defaultCategories;
    }

    /*
        add default catefory to the db
    */
    @Override
    public boolean addDefaultCategory(String[] defaultCategory) {
        for (int i = 0; i < defaultCategory.length; i++) {
            ContentValues values = new ContentValues();
            // CATEGORY_ID is the array position plus one, so {"A", "B"} gets ids 1 and 2. getJobs
            // subtracts one from each selected category's type before matching JOB.CATEGORY.
            values.put("CATEGORY_ID", i + 1);
            values.put("CATEGORY_NAME", defaultCategory[i]);
            db.insert(tableName, null, values);
        }
        return true;
    }
}
