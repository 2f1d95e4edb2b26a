package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

/*
 * Stand-in for Urban Airship's UAirship (not served by any registry). No push service is reached:
 * takeOff keeps the options and makes the PushManager, which keeps the alias in memory and
 * delivers pushes to the app's receiver. As with
 * the real library, shared() before takeOff is an error.
 */
public class UAirship {

    private static UAirship shared;

    private final Application application;
    private final AirshipConfigOptions options;
    private final PushManager pushManager;

    private UAirship(Application application, AirshipConfigOptions options) {
        this.application = application;
        this.options = options;
        this.pushManager = new PushManager(application);
    }

    public static void takeOff(Application application, AirshipConfigOptions options) {
        shared = new UAirship(application, options);
    }

    public static UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("UAirship.takeOff must be called first.");
        }
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
