/*
 * Gives a fixed set of job actions so that callers switch on a constant.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum EJobAction {
    JOB_COMPLETE, JOB_HIDE, JOB_PAYMENT
}
