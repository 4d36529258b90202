// Stand-in for AMap's com.amap.api.location.AMapLocationListener (AMap location SDK): receives
// each fix, or each failure, on the main looper.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
