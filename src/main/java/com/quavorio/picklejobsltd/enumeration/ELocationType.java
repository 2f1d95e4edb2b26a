/*
 * Distinguishes three sources a location can come from, as plain constants.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum ELocationType {
    CURRENT, ADDRESS, JOB
}
