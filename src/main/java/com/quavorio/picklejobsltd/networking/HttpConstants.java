/*
 * Holds header names and values for JSON requests sent without caching; TYPE_BASIC is a
 * String.format template whose %s takes the credential part of a Basic Authorization header.
 */
package com.quavorio.picklejobsltd.networking;

public class HttpConstants {

    public static String FIELD_CONTENT_TYPE = "Content-Type";
    public static String FIELD_ACCEPT = "Accept";
    public static String FIELD_CACHE_CONTROL = "Cache-Control";
    public static String FIELD_AUTHORISATION = "Authorization";
    public static String TYPE_JSON = "application/json";

    public static String TYPE_CACHE = "no-cache";

    public static String TYPE_BASIC = "Basic %s";

}
