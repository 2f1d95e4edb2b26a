package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' BitmapDescriptor (Google Play services, not served by any registry):
 * the drawable resource a marker is drawn with.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id (read by the stand-in map to draw the marker). */
    public int getResourceId() {
        return resourceId;
    }
}
