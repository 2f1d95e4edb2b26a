/*
 * Names four job list views, one of which DBMethods.getJobs takes; each trailing comment records
 * that constant's ordinal.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum EFilterType {
    AVAILABLE_JOBS, //0
    ACTIVE_JOBS, //1
    NEGOTIATION_JOBS, //2
    POSTED_JOBS //3
}
