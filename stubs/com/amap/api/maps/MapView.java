// Stand-in for AMap's com.amap.api.maps.MapView (AMap 3D maps SDK): a plain view that draws the
// camera's area as a blank grid with the markers' icons, shows the info window and pans on drag.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.List;

public class MapView extends FrameLayout {
    private static final String KEY_LAT = "com.amap.api.maps.MapView.lat";
    private static final String KEY_LNG = "com.amap.api.maps.MapView.lng";
    private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";
    /** Web Mercator: the world is 256 * 2^zoom pixels wide. */
    private static final double TILE_SIZE = 256;
    private static final double MAX_LAT = 85.05112878;
    private static final float GRID_STEP = 128f;
    private static final int LAND_COLOR = 0xFFF2EFE9;
    private static final int GRID_COLOR = 0xFFDAD6CF;
    private static final int MARKER_COLOR = 0xFF3A7BD5;

    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_PAN = 1;
    private static final int GESTURE_DRAG_MARKER = 2;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private View infoWindow;

    private int gesture = GESTURE_NONE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private Marker pressedMarker;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new AMap(this);
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            LatLng target = new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LNG));
            map.restoreCamera(new CameraPosition(target, savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    /** Nothing runs in the background here, so resuming has nothing to restart. */
    public void onResume() {
    }

    /** Nothing runs in the background here, so pausing has nothing to stop. */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        removeAllViews();
        infoWindow = null;
        invalidate();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.camera();
        outState.putDouble(KEY_LAT, camera.target.latitude);
        outState.putDouble(KEY_LNG, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    public AMap getMap() {
        return map;
    }

    void onMapChanged() {
        requestLayout();
        invalidate();
    }

    /** Puts the shown marker's info window (from the adapter) in place of the old one. */
    void onInfoWindowChanged() {
        Marker marker = map.infoWindowMarker();
        AMap.InfoWindowAdapter adapter = map.infoWindowAdapter();
        View view = null;
        if (marker != null && adapter != null) {
            view = adapter.getInfoWindow(marker);
            if (view == null) {
                view = adapter.getInfoContents(marker);
            }
        }
        if (view != infoWindow) {
            if (infoWindow != null) {
                removeView(infoWindow);
            }
            infoWindow = view;
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        onMapChanged();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.infoWindowMarker();
        if (infoWindow == null || marker == null || marker.getPosition() == null) {
            return;
        }
        // The window sits centred on top of the marker's icon.
        RectF icon = iconBounds(marker);
        int w = infoWindow.getMeasuredWidth();
        int h = infoWindow.getMeasuredHeight();
        int l = Math.round(icon.centerX() - w / 2f);
        int b = Math.round(icon.top);
        infoWindow.layout(l, b - h, l + w, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No map tiles: where AMap draws roads and labels, this paints a flat background, a grid
        // line every 128 projected pixels and the markers' icons. A marker with no icon gets a
        // blue dot in place of AMap's default pin.
        canvas.drawColor(LAND_COLOR);
        CameraPosition camera = map.camera();
        double[] center = project(camera.target, camera.zoom);
        float w = getWidth();
        float h = getHeight();
        double left = center[0] - w / 2;
        double top = center[1] - h / 2;
        paint.setColor(GRID_COLOR);
        paint.setStrokeWidth(1f);
        for (double x = Math.ceil(left / GRID_STEP) * GRID_STEP; x < left + w; x += GRID_STEP) {
            canvas.drawLine((float) (x - left), 0, (float) (x - left), h, paint);
        }
        for (double y = Math.ceil(top / GRID_STEP) * GRID_STEP; y < top + h; y += GRID_STEP) {
            canvas.drawLine(0, (float) (y - top), w, (float) (y - top), paint);
        }
        for (Marker marker : map.markers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            Bitmap bitmap = icon(marker);
            if (bitmap != null) {
                RectF bounds = iconBounds(marker);
                canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
            } else {
                PointF p = toScreen(marker.getPosition());
                paint.setColor(MARKER_COLOR);
                canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }

    /**
     * A drag pans the map (each step a camera change, the release its finish). A drag that starts
     * with a long press on a draggable marker moves that marker instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only the first pointer's coordinates are read, so, unlike AMap, there is no pinch or
        // double-tap zoom. Multi-touch just pans with the first finger.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                gesture = GESTURE_NONE;
                pressedMarker = markerAt(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (gesture == GESTURE_NONE && Math.hypot(x - downX, y - downY) > touchSlop) {
                    boolean longPress = event.getEventTime() - event.getDownTime()
                            >= ViewConfiguration.getLongPressTimeout();
                    gesture = pressedMarker != null && pressedMarker.getOptions().isDraggable() && longPress
                            ? GESTURE_DRAG_MARKER : GESTURE_PAN;
                }
                if (gesture == GESTURE_PAN) {
                    // The pan follows the finger exactly and stops on release, with none of AMap's
                    // fling.
                    CameraPosition camera = map.camera();
                    double[] center = project(camera.target, camera.zoom);
                    LatLng target = unproject(center[0] - (x - lastX), center[1] - (y - lastY), camera.zoom);
                    map.changeCamera(new CameraPosition(target, camera.zoom));
                } else if (gesture == GESTURE_DRAG_MARKER) {
                    pressedMarker.setPosition(fromScreen(x, y));
                }
                lastX = x;
                lastY = y;
                return true;
            // A release without a pan or drag does nothing, even on a marker, where a tap in AMap
            // would show that marker's info window.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gesture == GESTURE_PAN) {
                    map.finishCameraChange();
                }
                gesture = GESTURE_NONE;
                pressedMarker = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private Bitmap icon(Marker marker) {
        MarkerOptions options = marker.getOptions();
        return options.getIcon() == null ? null : options.getIcon().getBitmap(getResources());
    }

    /** Where the marker's icon is drawn; an empty rect at its point when it has none. */
    private RectF iconBounds(Marker marker) {
        PointF p = toScreen(marker.getPosition());
        Bitmap bitmap = icon(marker);
        if (bitmap == null) {
            return new RectF(p.x, p.y, p.x, p.y);
        }
        MarkerOptions options = marker.getOptions();
        float l = p.x - options.getAnchorU() * bitmap.getWidth();
        float t = p.y - options.getAnchorV() * bitmap.getHeight();
        return new RectF(l, t, l + bitmap.getWidth(), t + bitmap.getHeight());
    }

    private Marker markerAt(float x, float y) {
        List<Marker> markers = map.markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() != null && iconBounds(marker).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    private PointF toScreen(LatLng latLng) {
        CameraPosition camera = map.camera();
        double[] center = project(camera.target, camera.zoom);
        double[] p = project(latLng, camera.zoom);
        return new PointF((float) (getWidth() / 2f + p[0] - center[0]),
                (float) (getHeight() / 2f + p[1] - center[1]));
    }

    private LatLng fromScreen(float x, float y) {
        CameraPosition camera = map.camera();
        double[] center = project(camera.target, camera.zoom);
        return unproject(center[0] + x - getWidth() / 2f, center[1] + y - getHeight() / 2f, camera.zoom);
    }

    private static double[] project(LatLng latLng, float zoom) {
        double size = TILE_SIZE * Math.pow(2, zoom);
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, latLng.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        double x = (latLng.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    private static LatLng unproject(double x, double y, float zoom) {
        double size = TILE_SIZE * Math.pow(2, zoom);
        double lng = x / size * 360 - 180;
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / size)));
        lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        return new LatLng(lat, lng);
    }
}
