// Stand-in for AMap's com.amap.api.location.AMapLocationClient (AMap location SDK): a device that
// reports LocationManager's last known fix and Geocoder's address for it, on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    /** Bumped by each start and stop, so a fix worked out for an earlier start is dropped. */
    private int round;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        started = true;
        locate(++round);
    }

    public void stopLocation() {
        started = false;
        round++;
        main.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    /** Works the fix out off the main thread and hands it to the listeners on the main looper. */
    private void locate(final int myRound) {
        final boolean needAddress = option.isNeedAddress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = readFix(needAddress);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started || myRound != round) {
                            return;
                        }
                        if (option.isOnceLocation()) {
                            started = false;
                        } else {
                            main.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (started && myRound == round) {
                                        locate(myRound);
                                    }
                                }
                            }, Math.max(1000, option.getInterval()));
                        }
                        for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) {
                            l.onLocationChanged(location);
                        }
                    }
                });
            }
        }, "AMapLocationClient").start();
    }

    /**
     * Unlike AMap, which asks its positioning service for a new fix, this only reads the newest
     * last-known fix among the GPS, network and passive providers. With none cached, the listener
     * gets code 4, or 12 when a provider refused for lack of permission.
     */
    private AMapLocation readFix(boolean needAddress) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        boolean denied = false;
        if (manager != null) {
            for (String provider : PROVIDERS) {
                try {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                } catch (SecurityException e) {
                    denied = true;
                } catch (IllegalArgumentException e) {
                    // the device has no such provider
                }
            }
        }
        if (best == null) {
            AMapLocation error = new AMapLocation(LocationManager.PASSIVE_PROVIDER);
            if (denied) {
                error.setErrorCode(AMapLocation.ERROR_CODE_NO_PERMISSION);
                error.setErrorInfo("no location permission");
            } else {
                error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
                error.setErrorInfo("no location fix");
            }
            return error;
        }
        AMapLocation location = new AMapLocation(best);
        if (needAddress) {
            fillAddress(location);
        }
        return location;
    }

    /**
     * The address comes from Android's Geocoder, not AMap's own service. It fills the city, the
     * postal code as adCode and the joined address lines. Any failure leaves them empty.
     */
    private void fillAddress(AMapLocation location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return;
            }
            Address a = list.get(0);
            location.setCity(a.getLocality() == null ? "" : a.getLocality());
            location.setAdCode(a.getPostalCode() == null ? "" : a.getPostalCode());
            StringBuilder line = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                if (a.getAddressLine(i) != null) {
                    line.append(a.getAddressLine(i));
                }
            }
            location.setAddress(line.toString());
        } catch (Exception e) {
            // no address: the fix is still reported
        }
    }
}
