/*
 * Callback that delivers a found Location together with the location type it was requested for.
 */
package com.quavorio.picklejobsltd.interfaces;

import android.location.Location;

import com.quavorio.picklejobsltd.enumeration.ELocationType;

public interface OnLocationListener {
	void onLocationFoundListener(ELocationType locationType, Location locationResult);
}
