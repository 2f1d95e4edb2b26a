/*
 * Enumerates request kinds, logout included, as constants with no attached data.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum EMapRequest {
    REQUEST_JOB_DETAILS, REQUEST_NOTIFICATIONS, REQUEST_RECEIPT, REQUEST_CURRENCY, LOGOUT
}
