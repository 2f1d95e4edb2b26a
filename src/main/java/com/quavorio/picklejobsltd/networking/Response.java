package com.quavorio.picklejobsltd.networking;

import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.StripeDetails;

/**
 * Result of a successful request, handed to OnNetworkListener.onConnectionSuccess. ParseRequest
 * sets the request type on every success; message and Stripe details only for the requests that
 * carry them.
 */
public class Response {

    private ERequest request;
    /**
     * The username after an authenticate or recovery request, the new job id after a job post,
     * "DELETE" after a free cancellation.
     */
    private String message;
    private StripeDetails stripeDetails;

    public ERequest getRequest() {
        return request;
    }

    public void setRequest(ERequest request) {
        this.request = request;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StripeDetails getStripeDetails() {
        return stripeDetails;
    }

    public void setStripeDetails(StripeDetails stripeDetails) {
        this.stripeDetails = stripeDetails;
    }
}
