/*
 * Collects shared constant values: integer request codes, map zoom levels, profile picture size
 * and corner radius, fee rates, currency codes and a buddy limit.
 */
package com.quavorio.picklejobsltd.utils;

public class Constants {


    public static final String SUPPORT_EMAIL = "support@acme.example";

    /**
     * Codes in the 1000 and 2000 ranges are all distinct within this class, so none can be
     * mistaken for another.
     */
    public static final int REQUEST_POST_JOB = 1000;
    public static final int REQUEST_EMPLOYER_NEGOTIATION = 1001;
    public static final int REQUEST_EMPLOYEE_NEGOTIATION = 1002;
    public static final int REQUEST_CANDIDATE = 1003;

    public static final int REQUEST_STRIPE_CONNECT = 1004;
    public static final int MAP_INITIAL_ZOOM = 15;
    public static final int MAP_ZOOM = 16;

    public static final int SEND_MAIL = 2006;

    //Identifier for the "Fixer for a day" promotion
    public static final String FIXER_FOR_A_DAY_PROMOTION = "2";

    public static final int PICKLE_API_ANDROID_PLATFORM_CODE = 2;

    public static final int REQUEST_JOB_FEED = 1005;
    public static final int PROFILE_VERIFIED = 2004;
    public static final int PROFILE_PICTURE_CAMERA = 2001;
    public static final int PROFILE_PICTURE_LIBRARY = 2000;
    public static final int PROFILE_ADD_SKILLS = 2002;
    public static final int PROFILE_JOB_TRACKER = 2003;
    public static final int PROFILE_BUDDIES = 2005;
    public static final int PROFILE_SOCIAL_MEDIA = 2007;
    /**
     * Width and height are equal, giving a square picture.
     */
    public static final int PROFILE_PICTURE_WIDTH = 350;
    public static final int PROFILE_PICTURE_HEIGHT = 350;

    public static final int PROFILE_PICTURE_CORNER_RADIUS = 15;

    /**
     * Fee rates are fractions of one: 0.1f is 10%, 0.025f is 2.5% and 0.3f below is 30%.
     */
    public static final float SERVICE_FEE_PERCENTAGE = 0.1f;
    public static final float SERVICE_GOODS_FEE_PERCENTAGE = 0.025f;
    public static final int LOCATION_SETTING_ACTIVITY = 1006;
    public static final float CANCEL_FEE_PERCENTAGE = 0.3f;

    /**
     * Lower-case ISO 4217 currency codes.
     */
    public static final String CURRENCY_POUNDS = "gbp";
    public static final String CURRENCY_DOLLARS = "usd";
    public static final String DELETE = "DELETE";
    public static final int MAP_NORMAL = 6;
    public static final int MAX_BUDDIES_NUMBER = 3;
}
