package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/*
 * Stand-in for Google Play services' LocationServices (not served by any registry). The fused
 * provider is replaced by the host's android.location.LocationManager (see
 * FusedLocationProviderApi).
 */
public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
