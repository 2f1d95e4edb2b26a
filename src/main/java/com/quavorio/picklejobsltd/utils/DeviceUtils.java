/*
 * Reads device facts through the application context held by PApplication: platform API level,
 * package name, whether a phone radio exists, screen size in pixels, and sizes derived from it.
 * The pop-up, info message and job view sizes are fixed percentages cut from the current screen
 * size, recomputed on every call.
 */
package com.quavorio.picklejobsltd.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quavorio.picklejobsltd.baseclasses.PApplication;

public class DeviceUtils {
    public static int getAPILevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getPackageName() {
        return PApplication.getContext().getPackageName();
    }

    /**
     * PHONE_TYPE_NONE means the device has no telephony radio, so a Wi-Fi-only tablet returns
     * false.
     */
    public static boolean doesThisDeviceSupportsCall() {
        TelephonyManager telephonyManager = (TelephonyManager) PApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    public static int getScreenWidth(){
        Context context = PApplication.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return metrics.widthPixels;
    }

    public static int getScreenHeight(){
        Context context = PApplication.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return metrics.heightPixels;
    }

    private static final int jobViewPercentage = 15;
    private static final int marginPercentage = 10;

    /**
     * Keeps 90% of the height: a 2000-pixel screen gives 2000 - 200 = 1800, while getJobViewHeight
     * keeps 85% and gives 1700.
     */
    public static int getPopUpHeight(){
        return Math.round(getScreenHeight() - ((marginPercentage/100f) * getScreenHeight()));
    }

    public static int getInfoMessageWidth(){
        return Math.round(getScreenWidth() - ((marginPercentage/100f) * getScreenWidth()));
    }

    public static int getJobViewHeight(){
        return Math.round(getScreenHeight() - ((jobViewPercentage/100f) * getScreenHeight()));
    }

    public static int getBottomNavigationHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's own navigation bar dimension by name; getIdentifier returns 0
        // when no such resource exists, and the height stays 0 then or below API 21.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            height = resources.getDimensionPixelSize(resourceId);
        }

        return height;
    }
}
