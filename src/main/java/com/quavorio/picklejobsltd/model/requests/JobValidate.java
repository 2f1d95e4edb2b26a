package com.quavorio.picklejobsltd.model.requests;

import java.util.ArrayList;

/**
 * Model object sent as request body when a pair of users are validating the completion of a given
 * job
 */
public class JobValidate {

    /**
     * Ids of the jobs being validated, held as strings.
     */
    private ArrayList<String> jobIds;
}
