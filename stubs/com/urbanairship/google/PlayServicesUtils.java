package com.urbanairship.google;

import android.app.Activity;

/*
 * Stand-in for Urban Airship's PlayServicesUtils (not served by any registry): Play Services
 * count as available, so there is never an error to handle.
 */
public class PlayServicesUtils {

    private PlayServicesUtils() {
    }

    public static boolean isGooglePlayStoreAvailable() {
        return true;
    }

    /** Does nothing: there is no Play Services error to resolve. */
    public static void handleAnyPlayServicesError(Activity activity) {
    }
}
