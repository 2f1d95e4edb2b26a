/*
 * Gathers sign-up details; the constructor stores verifyCode as validationCode and always sets
 * platform to the Android platform constant, so callers cannot choose it.
 */
package com.quavorio.picklejobsltd.model;

import com.quavorio.picklejobsltd.utils.Constants;

public class PSignUpData {
    String email;
    String name;
    String validationCode;
    int version;
    int platform;

    public PSignUpData(String email, String name, String verifyCode, int version) {
        this.email = email;
        this.name = name;
        this.validationCode = verifyCode;
        this.version = version;
        this.platform = Constants.PICKLE_API_ANDROID_PLATFORM_CODE;
    }


}
