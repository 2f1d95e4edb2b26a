package com.google.android.gms.location;

import android.location.Location;

/*
 * Stand-in for Google Play services' location LocationListener (not served by any registry).
 * LocationServices.FusedLocationApi forwards the host LocationManager's fixes to it.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
