package com.quavorio.picklejobsltd.model.requests;

/**
 * Model object sent as request body when a user is requesting to delay an ongoing job
 */
public class JobDelay {

    /**
     * New date, held as text, that the ongoing job is pushed to.
     */
    private String delayDate;
}
