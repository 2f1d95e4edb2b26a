package net.hockeyapp.android;

import android.content.Context;

/*
 * Stand-in for HockeyApp's CrashManager (not served by any registry): does nothing; no crash
 * reports are looked for or sent.
 */
public class CrashManager {

    private CrashManager() {
    }

    public static void register(Context context, String appIdentifier) {
    }
}
