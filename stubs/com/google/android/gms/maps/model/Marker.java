package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Maps' Marker (Google Play services, not served by any registry). The map
 * that made it (its Owner) draws it and is told when it moves or is removed.
 */
public final class Marker {

    /** The stand-in GoogleMap's side: it redraws or drops the marker. */
    public interface Owner {
        void onMarkerMoved(Marker marker);

        void onMarkerRemoved(Marker marker);
    }

    private final Owner owner;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.onMarkerMoved(this);
    }

    public void remove() {
        owner.onMarkerRemoved(this);
    }

    /** The icon it was added with (read by the stand-in map to draw it). */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
