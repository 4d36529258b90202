// Stand-in for AMap's com.amap.api.maps.model.Marker (AMap 3D maps SDK): a marker on the map,
// made by AMap.addMarker.
package com.amap.api.maps.model;

public final class Marker {
    /** The map that holds the marker. */
    public interface Host {
        void onMarkerMoved(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final MarkerOptions options;
    private final Host host;
    private LatLng position;

    public Marker(MarkerOptions options, Host host) {
        this.options = options;
        this.host = host;
        this.position = options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    /** Moves the marker, as dragging it does. */
    public void setPosition(LatLng position) {
        this.position = position;
        host.onMarkerMoved(this);
    }

    public MarkerOptions getOptions() {
        return options;
    }

    /** Shows the marker's info window above it, closing any other one. */
    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
