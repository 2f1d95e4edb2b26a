package com.quavorio.picklejobsltd;

/**
 * Permission names the app declares for itself; other components check these exact strings, so a
 * rename must match the manifest.
 */
public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.ks.googleplaceapidemo.permission.MAPS_RECEIVE";
    /**
     * Required to receive Amazon Device Messages.
     */
    public static final String RECEIVE_ADM_MESSAGE = "com.quavorio.picklejobsltd.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA = "com.quavorio.picklejobsltd.permission.UA_DATA";
    /**
     * Allows you to send messages to this application.
     */
    public static final String C2D_MESSAGE = "com.quavorio.picklejobsltd.permission.C2D_MESSAGE";
  }
}
