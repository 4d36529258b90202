// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch (AMap search SDK): the map
// server's reverse geocoding, answered by android.location.Geocoder off the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Reverse geocoding asks the device's geocoder for one address, on a new thread for each call,
 * then posts the outcome on the main looper to whichever listener is set when the post runs. A
 * null query or point, no geocoder, no match or any exception all give CODE_FAILED with a result
 * holding a null address.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    /** Result code of a search that found its answer. */
    public static final int CODE_SUCCESS = 1000;
    /** Result code when the geocoder is missing or fails. */
    public static final int CODE_FAILED = 1802;

    private final Context context;
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = null;
                int code = CODE_FAILED;
                try {
                    address = getFromLocation(query);
                    if (address != null) {
                        code = CODE_SUCCESS;
                    }
                } catch (Exception e) {
                    address = null;
                }
                final RegeocodeResult result = new RegeocodeResult(address);
                final int resultCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, resultCode);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }

    /** Looks the point up with android.location.Geocoder; null when nothing is found. */
    private RegeocodeAddress getFromLocation(RegeocodeQuery query) throws Exception {
        LatLonPoint point = query == null ? null : query.getPoint();
        if (point == null || !Geocoder.isPresent()) {
            return null;
        }
        List<Address> list = new Geocoder(context).getFromLocation(point.getLatitude(), point.getLongitude(), 1);
        if (list == null || list.isEmpty()) {
            return null;
        }
        Address a = list.get(0);
        return new RegeocodeAddress(addressLine(a), a.getPostalCode());
    }

    /** The address lines joined. */
    private static String addressLine(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (a.getAddressLine(i) != null) {
                sb.append(a.getAddressLine(i));
            }
        }
        return sb.toString();
    }
}
