/*
 * Reads Stripe account details whose JSON keys are snake_case, such as stripe_user_id, into
 * camelCase fields through Gson's SerializedName; with no constructor or setters, a plain new
 * StripeDetails() leaves every field null.
 */
package com.quavorio.picklejobsltd.model;

import com.google.gson.annotations.SerializedName;

public class StripeDetails {
    @SerializedName("stripe_user_id")
    private String stripeUserId;
    @SerializedName("access_token")
    private String stripeAccessToken;
    @SerializedName("refresh_token")
    private String stripeRefreshToken;
    @SerializedName("stripe_publishable_key")
    private String stripePublishableKey;

    public String getStripeUserId() {
        return stripeUserId;
    }

    public String getStripeAccessToken() {
        return stripeAccessToken;
    }

    public String getStripeRefreshToken() {
        return stripeRefreshToken;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }
}
