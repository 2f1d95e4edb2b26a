/*
 * Receives location updates for one ELocationType and forwards each fix, tagged with that type, to
 * an OnLocationListener. When the provider is turned off, it shows a toast and opens the system
 * location settings, and it toasts again when the provider comes back. All UI work goes through
 * the application-wide context that PApplication exposes.
 */
package com.quavorio.picklejobsltd.services;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.enumeration.ELocationType;
import com.quavorio.picklejobsltd.interfaces.OnLocationListener;

public class PickleLocationListener implements LocationListener {

    /**
     * Fixed at construction and passed back with every update so that one callback can tell
     * several listeners apart.
     */
    private ELocationType locationType;
    private OnLocationListener onLocationListener;

    public PickleLocationListener(ELocationType locationType, OnLocationListener onLocationListener) {
        this.locationType = locationType;
        this.onLocationListener = onLocationListener;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // A null callback is allowed; fixes are then silently dropped.
        if (onLocationListener != null) {
            onLocationListener.onLocationFoundListener(this.locationType, loc);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

        // Runs every time the provider turns off, so repeated disable events show the toast and
        // open settings repeatedly.
        Toast.makeText(PApplication.getContext(),
                "Enable GPS", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Starting an activity from a context that is not an Activity requires the NEW_TASK flag,
        // or startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PApplication.getContext().startActivity(intent);

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only a toast; no location update is requested from here.
        Toast.makeText(PApplication.getContext(),
                "Gps Enabled", Toast.LENGTH_SHORT).show();

    }

    /**
     * Status changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
