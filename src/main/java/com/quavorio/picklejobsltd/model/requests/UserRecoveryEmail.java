package com.quavorio.picklejobsltd.model.requests;

/**
 * Request body object sent when a user is requesting a new password email recovery
 */
public class UserRecoveryEmail {

    private String email;
    /**
     * newEmail is a separate field from email; password travels with both.
     */
    private String newEmail;
    private String password;
}
