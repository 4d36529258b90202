// Stand-in for AMap's com.amap.api.maps.AMap (AMap 3D maps SDK): the map shown by a MapView. It
// keeps its markers and its camera; every camera move is told to the camera-change listener.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    public interface OnCameraChangeListener {
        /** The camera is moving; called for each step of a move. */
        void onCameraChange(CameraPosition cameraPosition);

        /** The camera has stopped at cameraPosition. */
        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface InfoWindowAdapter {
        /** The whole window shown above the marker, or null to use getInfoContents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    /** Before any move the camera looks at the centre of Beijing. */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void onMarkerMoved(Marker marker) {
            mapView.onMapChanged();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (markers.contains(marker)) {
                infoWindowMarker = marker;
                mapView.onInfoWindowChanged();
            }
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** Only the plain map exists here; every type draws it. */
    public void setMapType(int type) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        mapView.onMapChanged();
        return marker;
    }

    /** Moves the camera at once: one change, then the finish. */
    public void moveCamera(CameraUpdate update) {
        changeCamera(update.apply(camera));
        finishCameraChange();
    }

    CameraPosition camera() {
        return camera;
    }

    List<Marker> markers() {
        return markers;
    }

    Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    InfoWindowAdapter infoWindowAdapter() {
        return infoWindowAdapter;
    }

    /** Sets the camera without telling the listener (a restored state). */
    void restoreCamera(CameraPosition position) {
        camera = clamp(position);
        mapView.onMapChanged();
    }

    /** One step of a camera move. */
    void changeCamera(CameraPosition position) {
        camera = clamp(position);
        mapView.onMapChanged();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** The end of a camera move. */
    void finishCameraChange() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /** Drops the markers and the listeners (the map view is destroyed). */
    void clear() {
        markers.clear();
        infoWindowMarker = null;
        cameraChangeListener = null;
        infoWindowAdapter = null;
    }

    private static CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        return zoom == position.zoom ? position : new CameraPosition(position.target, zoom);
    }
}
