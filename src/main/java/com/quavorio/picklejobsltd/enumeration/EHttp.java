/*
 * Enumerates HTTP request methods, one constant per verb, with no fields or behaviour.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum EHttp {
    POST, GET, DELETE, PUT
}
