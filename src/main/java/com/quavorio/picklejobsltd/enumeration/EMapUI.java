/*
 * A plain set of constants with no fields or methods; callers compare or switch on them.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum EMapUI {
    NORMAL, SET_ADDRESS, JOB_DESCRIPTION
}
