/*
 * Carries everything a single network call needs (URL, optional body, HTTP method, callback,
 * request kind, whether to authorise, and an optional extra) from the caller into
 * VPAPIRequest.execute. The fields are only set in the constructors and read through the getters.
 */
package com.quavorio.picklejobsltd.networking;

import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.Extra;

public class APIData {

    private EHttp httpType;
    private String apiURL, content;
    private VPAPIRequest.OnNetworkListener networkListener;
    private ERequest request;
    private boolean needAuthorise;
    /**
     * Extra data for the call; the job id in the negotiation screen.
     */
    private Extra extra;

    public APIData(String apiURL, String content, EHttp httpType, VPAPIRequest.OnNetworkListener networkListener,
	    ERequest request, boolean needAuthorise, Extra extra) {
	this.apiURL = apiURL;
	this.content = content;
	this.httpType = httpType;
	this.networkListener = networkListener;
	this.request = request;
	this.needAuthorise = needAuthorise;
	this.extra = extra;
    }

    /**
     * Same as the full constructor, except extra stays null, so getExtra returns null for objects
     * made this way.
     */
    public APIData(String apiURL, String content, EHttp httpType, VPAPIRequest.OnNetworkListener networkListener,
	    ERequest request, boolean needAuthorise) {
	this.apiURL = apiURL;
	this.content = content;
	this.httpType = httpType;
	this.networkListener = networkListener;
	this.request = request;
	this.needAuthorise = needAuthorise;
    }

    public EHttp getHttpType() {
	return httpType;
    }

    public String getApiURL() {
	return apiURL;
    }

    public String getContent() {
	return content;
    }

    public VPAPIRequest.OnNetworkListener getNetworkListener() {
	return networkListener;
    }

    public ERequest getRequest() {
	return request;
    }

    public boolean needAuthorise() {
	return needAuthorise;
    }

    public Extra getExtra() {
	return extra;
    }
}
