package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for Google Maps' GoogleMap (Google Play services, not served by any registry). No
 * tiles are drawn: the map is a plain FrameLayout (made by SupportMapFragment) that keeps the
 * camera, the markers and the listeners.
 * - Each marker is a small ImageView child of the map view, placed by Projection, with its title
 *   as content description and tag; clicking it calls the OnMarkerClickListener (a test can find
 *   it with mapView.findViewWithTag(title) and performClick()).
 * - moveCamera/animateCamera change the camera at once; the OnCameraChangeListener is called on
 *   the next turn of the main looper, as after a real camera move.
 * - Dragging the map view moves the camera (the listener is called when the finger lifts).
 * - The OnMapLoadedCallback is called (on the main looper) once the map view has been laid out.
 * - getMyLocation gives the host LocationManager's newest GPS/network last known location while
 *   the my-location layer is enabled.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final Map<Marker, View> markerViews = new HashMap<Marker, View>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private MapView view;

    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void onMarkerMoved(Marker marker) {
            placeMarkers();
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker);
            removeMarkerView(markerViews.remove(marker));
        }
    };

    GoogleMap() {
    }

    /** Makes the view that shows this map (called by SupportMapFragment.onCreateView). */
    View createView(Context context) {
        view = new MapView(context);
        markerViews.clear();
        for (Marker marker : markers) {
            addMarkerView(marker);
        }
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (view != null && view.laidOut) {
            postMapLoaded();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera));
    }

    /** The stand-in does not animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        setCamera(update.apply(camera));
    }

    public Projection getProjection() {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        return new Projection(camera.target, camera.zoom, width, height);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(owner, options);
        markers.add(marker);
        if (view != null) {
            addMarkerView(marker);
        }
        return marker;
    }

    public void clear() {
        for (View markerView : markerViews.values()) {
            removeMarkerView(markerView);
        }
        markerViews.clear();
        markers.clear();
    }

    public Location getMyLocation() {
        if (!myLocationEnabled || view == null) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER }) {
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

    private void setCamera(CameraPosition position) {
        camera = position;
        placeMarkers();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    private void postMapLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mapLoadedCallback;
                mapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    private void addMarkerView(final Marker marker) {
        ImageView markerView = new ImageView(view.getContext());
        if (marker.getIcon() != null) {
            markerView.setImageResource(marker.getIcon().getResourceId());
        }
        markerView.setContentDescription(marker.getTitle());
        markerView.setTag(marker.getTitle());
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
            }
        });
        view.addView(markerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        markerViews.put(marker, markerView);
        placeMarkers();
    }

    private static void removeMarkerView(View markerView) {
        if (markerView != null && markerView.getParent() != null) {
            ((ViewGroup) markerView.getParent()).removeView(markerView);
        }
    }

    /** Puts each marker's view with its bottom centre on the marker's screen point. */
    private void placeMarkers() {
        if (view == null) {
            return;
        }
        Projection projection = getProjection();
        for (Map.Entry<Marker, View> entry : markerViews.entrySet()) {
            Point point = projection.toScreenLocation(entry.getKey().getPosition());
            View markerView = entry.getValue();
            markerView.setX(point.x - markerView.getWidth() / 2f);
            markerView.setY(point.y - markerView.getHeight());
        }
    }

    private final class MapView extends FrameLayout {

        boolean laidOut;
        private final int touchSlop;
        private float lastX, lastY;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            placeMarkers();
            if (!laidOut) {
                laidOut = true;
                if (mapLoadedCallback != null) {
                    postMapLoaded();
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    break;
                }
                dragging = true;
                // The point under the finger stays under it: the new centre is the old centre
                // moved against the drag.
                Point centre = new Point(Math.round(getWidth() / 2f - dx),
                        Math.round(getHeight() / 2f - dy));
                camera = new CameraPosition(getProjection().fromScreenLocation(centre),
                        camera.zoom);
                placeMarkers();
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setCamera(camera);
                }
                break;
            }
            return true;
        }
    }
}
