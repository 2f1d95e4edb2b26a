package com.quavorio.picklejobsltd.model;

/**
 * One tracked job category as the server lists it (JSON: type). The type is 0-based, the
 * EJobCategoryType ordinal.
 */
public class PTrackedJobType {

    private int type;

    public int getType() {
        return type;
    }
}
