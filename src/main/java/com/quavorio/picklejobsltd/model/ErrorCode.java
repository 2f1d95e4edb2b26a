package com.quavorio.picklejobsltd.model;

import com.quavorio.picklejobsltd.enumeration.ERequest;

/**
 * Failure of a request, handed to OnNetworkListener.onError. An error body from the server is
 * parsed into it with Gson, which reads only developerMessage. The code is the HTTP status, or 0
 * when no response arrived.
 */
public class ErrorCode {

    private int code;
    private String developerMessage;
    private ERequest request;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDeveloperMessage() {
        return developerMessage;
    }

    public void setDeveloperMessage(String developerMessage) {
        this.developerMessage = developerMessage;
    }

    public ERequest getRequest() {
        return request;
    }

    public void setRequest(ERequest request) {
        this.request = request;
    }
}
