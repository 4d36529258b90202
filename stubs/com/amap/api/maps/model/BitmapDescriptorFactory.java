// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory (AMap 3D maps SDK).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
