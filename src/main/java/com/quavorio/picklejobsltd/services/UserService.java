/*
 * Keeps the signed-in user as process-wide static state, loaded from the local database by the
 * user name stored in Preferences. init creates the single instance and loads the user, and
 * getLoggedInUser reloads the user with its skills, buddies and tracked job types on every call,
 * refreshing the cached field. setProfileImage and getSkills read that cached field directly, so a
 * load must come first. logout wipes the preferences, the database and the cache.
 */
package com.quavorio.picklejobsltd.services;

import android.content.Context;
import android.widget.ImageView;

import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.model.Skill;
import com.quavorio.picklejobsltd.utils.Preferences;

import java.util.ArrayList;

public class UserService {

    /**
     * Cache overwritten by each getUserFromDB call; setProfileImage and getSkills dereference it
     * without a null check, so they assume a user has been loaded.
     */
    private static PUser loggedInUser;
    private static UserService sInstance;
    private static DBAdapter dbAdapter = DBAdapter.getInstance();

    private UserService(Context ctx) {

    }

    /**
     * Every call reloads the user from the database, even when the instance already exists.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new UserService(context);
            getUserFromDB();
        }
        getUserFromDB();
    }

    public static UserService getInstance() {
        return sInstance;
    }

    /**
     * Finds the user by the name saved in Preferences and, only when found, attaches skills,
     * buddies and tracked job types from the adapter's other accessors; a miss leaves the cache
     * null.
     */
    private static PUser getUserFromDB() {
        loggedInUser = dbAdapter.getUser().getUserInfo(Preferences.getUserName());
        if (loggedInUser != null) {
            loggedInUser.setSkills(dbAdapter.getSkill().getUserSkills());
            loggedInUser.setBuddies(dbAdapter.getBuddy().getBuddies());
            loggedInUser.setTrackedJobTypes(dbAdapter.getTrackedJob().getTrackedJobTypes());
        }
        return loggedInUser;
    }

    public static PUser getLoggedInUser() {
        return getUserFromDB();
    }

    /**
     * Clears preferences, empties the local database and drops the cached user; it always returns
     * true.
     */
    public static boolean logout() {
        Preferences.clear();
        DBAdapter.getInstance().getDB().emptyDB();
        loggedInUser = null;
        return true;
    }

    public static void setProfileImage(ImageView imageView, Context context) {
        CommonService.setProfileImage(loggedInUser.getProfileImageUrl(), imageView);
    }

    /**
     * Separators go only between names: skills A, B and C give "A,B,C", or a newline after each
     * comma when withNewLine is set; a null or empty list gives "No Skills".
     */
    public static String getSkills(boolean withNewLine) {
        ArrayList<Skill> skills = loggedInUser.getSkills();
        int count = 0;
        StringBuilder skillsBuilder = new StringBuilder();
        if (skills != null) {
            for (Skill skill : skills) {
                count++;
                skillsBuilder.append(skill.getName());
                if (count < skills.size()) {
                    if (withNewLine) {
                        skillsBuilder.append(",\n");
                    } else {
                        skillsBuilder.append(",");
                    }
                }
            }
        }
        if (skills == null || skills.size() == 0) {
            skillsBuilder.append("No Skills");
        }

        return skillsBuilder.toString();
    }
}
