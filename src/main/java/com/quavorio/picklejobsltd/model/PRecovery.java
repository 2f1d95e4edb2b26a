/*
 * Pairs an email with a password; only the constructor sets them.
 */
package com.quavorio.picklejobsltd.model;

public class PRecovery {
    private String email;
    private String password;

    public PRecovery(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
