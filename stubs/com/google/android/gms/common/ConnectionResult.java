package com.google.android.gms.common;

/*
 * Stand-in for Google Play services' ConnectionResult (not served by any registry). The app only
 * names it as the parameter of onConnectionFailed; the stand-in client never fails to connect.
 */
public class ConnectionResult {
}
