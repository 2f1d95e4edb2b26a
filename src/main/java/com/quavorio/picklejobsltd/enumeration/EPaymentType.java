/*
 * Separates four payment cases: verification, cancellation by either side, and a finished job.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum EPaymentType {
    VERIFICATION, JOB_CANCEL_EMPLOYEE, JOB_CANCEL_EMPLOYER, JOB_FINISHED
}
