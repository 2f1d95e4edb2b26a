package com.quavorio.picklejobsltd.model.requests;

/**
 * Request body object sent when a user is requesting a password recovery email
 */
public class UserRecovery {

    /**
     * Carries both the email and a password.
     */
    private String email;
    private String password;
}
