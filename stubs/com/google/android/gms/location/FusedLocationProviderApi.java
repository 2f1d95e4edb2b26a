package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for Google Play services' fused location provider (not served by any registry). It
 * hands on to the host's android.location.LocationManager (on a device the platform service, under
 * Robolectric its shadow):
 * - getLastLocation: the newer of the GPS and network providers' last known locations;
 * - requestLocationUpdates: one LocationManager listener per GPS/network provider on the main
 *   looper, forwarding each fix to the app's listener;
 * - removeLocationUpdates: unregisters those listeners.
 */
public final class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Map<LocationListener, Registration> registrations =
            new HashMap<LocationListener, Registration>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location last = null;
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) {
                continue;
            }
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /** A second request for the same listener replaces the first. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        Registration registration = new Registration(manager);
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) {
                continue;
            }
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            manager.requestLocationUpdates(provider, request.fastestInterval,
                    request.smallestDisplacement, forward, Looper.getMainLooper());
            registration.listeners.add(forward);
        }
        registrations.put(listener, registration);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            for (android.location.LocationListener forward : registration.listeners) {
                registration.manager.removeUpdates(forward);
            }
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class Registration {
        final LocationManager manager;
        final List<android.location.LocationListener> listeners =
                new ArrayList<android.location.LocationListener>();

        Registration(LocationManager manager) {
            this.manager = manager;
        }
    }
}
