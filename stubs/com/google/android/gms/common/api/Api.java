package com.google.android.gms.common.api;

/*
 * Stand-in for Google Play services' Api (not served by any registry): a plain token that
 * GoogleApiClient.Builder.addApi accepts (LocationServices.API).
 */
public final class Api {
}
