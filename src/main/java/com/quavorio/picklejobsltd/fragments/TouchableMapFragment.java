package com.quavorio.picklejobsltd.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.picklejobsltd.fragments.wrappers.TouchableWrapper;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The home screen's map fragment: the map view inside a TouchableWrapper, so the activity hears
 * about the user's drags.
 */
public class TouchableMapFragment extends SupportMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, parent, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        wrapper.addView(mapView);
        return wrapper;
    }
}
