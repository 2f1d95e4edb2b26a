package com.quavorio.picklejobsltd.model.requests;

/**
 * Model object sent as request body when a user is confirming the completion of a given job
 */
public class ConfirmJob {

    /**
     * Due date is held as text; shouldRepost says whether the job is posted again.
     */
    private String dueDate;
    private boolean shouldRepost;
}
