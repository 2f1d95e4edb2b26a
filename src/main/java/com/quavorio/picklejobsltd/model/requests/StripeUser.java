/*
 * Four private String fields holding user id, tokens and key, with no accessors.
 */
package com.quavorio.picklejobsltd.model.requests;

public class StripeUser {

    private String stripeUserId;
    private String stripeAccessToken;
    private String stripeRefreshToken;
    private String stripePublishableKey;
}
