/*
 * Holds Stripe settings read from string resources and builds the Stripe Connect OAuth authorize
 * URL. setup must run first, since the three static fields start out null. connectStripe fills in
 * a fixed GB/GBP sole-proprietor account template and adds the user's profile link. It then
 * appends any non-empty phone, first name, last name and email, and escapes spaces.
 */
package com.quavorio.picklejobsltd.networking;

import android.content.Context;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.utils.Preferences;

public class StripeAPI {

    private static String mClientId = null;
    private static String mPushableKey = null;
    private static String mTokenUrl = null;

    /**
     * Sent as the OAuth state value in the authorize URL.
     */
    private static final int ANDROID_IDENTIFIER = 2111;

    // Stripe Request
    private static final String STRIPE_AUTHORISE = "https://connect.stripe.com/oauth/authorize?";

    /**
     * Must run before connectStripe, getPublishableKey or getStripeToken; until then those see
     * null.
     */
    public static void setup(Context context) {
        mClientId = context.getResources().getString(R.string.stripe_client_id);
        mPushableKey = context.getResources().getString(R.string.stripe_pushable_key);
        mTokenUrl = context.getResources().getString(R.string.stripe_token_url);
    }

    public static final String connectStripe(String phoneNumber, String name, String email) {

        // Logs an analytics action every time the URL is built.
        PApplication.getInstance().sendAnalyticsAction(PApplication.getContext().getString(R.string.stripe_account_setup_webpage));

        // Connect with Stripe can set up sub accounts automatically from the fields below.
        String clientId = mClientId;
        // The client id fills the first %s, and ANDROID_IDENTIFIER fills the state slot.
        String arguments = String.format("response_type=code&client_id=%s&scope=read_write&state=%s&stripe_landing=register&stripe_user[country]=GB&stripe_user[currency]=GBP&stripe_user[business_name]=Pickle User&stripe_user[business_type]=sole_prop&stripe_user[physical_product]=false&stripe_user[product_category]=other&stripe_user[product_description]=Services provided through Pickle Jobs&stripe_user[average_payment]=100", clientId, ANDROID_IDENTIFIER);

        // Build the request URL
        String url = STRIPE_AUTHORISE;
        url += arguments;

        // Include any user details that are available
        String profileUrl = PickleAPI.getPlainUrl() + "profile/" + Preferences.getUserName();
        url += String.format("&stripe_user[url]=%s", profileUrl);

        // Grab first and last names if they exist
        String mFirstName = null;
        String mLastName = null;
        String mPhoneNumber = phoneNumber;
        String mFullName = name;
        String mEmail = email;

        // name must be non-null. Only the first two space-separated words are used: "Ann Marie
        // Smith" gives first "Ann" and last "Marie", while "" yields [""], which isValid rejects.
        String[] split = mFullName.split(" ");
        if (split != null && split.length > 0) {
            mFirstName = split[0];
            if (split.length > 1) {
                mLastName = split[1];
            }
        }

        if (isValid(mPhoneNumber)) {
            // A 0 is prepended to the number, so "7700" becomes "07700".
            url += String.format("&stripe_user[phone_number]=0%s", mPhoneNumber);
        }

        if (isValid(mFirstName)) {
            url += String.format("&stripe_user[first_name]=%s", mFirstName);
        }

        if (isValid(mLastName)) {
            url += String.format("&stripe_user[last_name]=%s", mLastName);
        }

        if (isValid(mEmail)) {
            url += String.format("&stripe_user[email]=%s", mEmail);
        }

        // Only spaces are escaped, so "Pickle User" becomes "Pickle%20User".
        url = url.replace(" ", "%20");

        return url;
    }

    public static String getPublishableKey() {
        return mPushableKey;
    }

    public static String getStripeToken() {
        return mTokenUrl;
    }

    public static boolean isValid(String value) {
        // True for any non-null, non-empty string, including one made only of whitespace.
        return (value != null && !value.isEmpty()) ? true : false;
    }
}
