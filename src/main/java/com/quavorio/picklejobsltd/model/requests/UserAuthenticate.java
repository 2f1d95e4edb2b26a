package com.quavorio.picklejobsltd.model.requests;

import com.quavorio.picklejobsltd.utils.Constants;

/**
 * Model object sent as request body when a user signs up or re-authorises for recovery
 */
public class UserAuthenticate {

    private String name;
    private String phoneCountryCode;
    private String phoneNumber;
    private String email;
    private int version;
    private int platform;

    public UserAuthenticate(String name, String phoneCountryCode, String phoneNumber, String email, int version) {
        this.name = name;
        this.phoneCountryCode = phoneCountryCode;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.version = version;
        this.platform = Constants.PICKLE_API_ANDROID_PLATFORM_CODE;
    }
}
