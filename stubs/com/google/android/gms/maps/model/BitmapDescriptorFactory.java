package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (Google Play services, not served by any
 * registry).
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
