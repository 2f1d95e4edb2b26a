package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' CameraPosition (Google Play services, not served by any registry):
 * where the stand-in map looks (centre and zoom level).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
