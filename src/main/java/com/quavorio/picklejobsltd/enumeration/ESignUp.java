/*
 * Enumerates sign-up and recovery steps as plain constants with no attached data.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum ESignUp {
    AUTHORISE, VERIFY, RESEND, POLL, RECOVER_DETAILS
}
