package com.quavorio.picklejobsltd.model.requests;

/**
 * Model object send as request body when a user is submitting a job negotiation
 */
public class NegotiationSubmit {

    /**
     * Price is a double here, while JobPost holds price as a string.
     */
    private double price;
    private String dateAvailable;
}
