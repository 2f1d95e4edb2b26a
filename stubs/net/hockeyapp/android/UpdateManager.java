package net.hockeyapp.android;

import android.app.Activity;

/*
 * Stand-in for HockeyApp's UpdateManager (not served by any registry): does nothing; no update
 * is looked for.
 */
public class UpdateManager {

    private UpdateManager() {
    }

    public static void register(Activity activity, String appIdentifier) {
    }
}
