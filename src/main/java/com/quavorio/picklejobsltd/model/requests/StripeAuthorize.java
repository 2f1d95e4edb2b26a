/*
 * Four private String fields with no constructor or accessors, so each stays null unless set
 * reflectively.
 */
package com.quavorio.picklejobsltd.model.requests;

public class StripeAuthorize {

    private String code;
    private String grant_type;
    private String authorization_code;
    private String client_secret;
}
