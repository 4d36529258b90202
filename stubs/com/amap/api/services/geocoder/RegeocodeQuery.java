// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeQuery (AMap search SDK): a
// reverse-geocoding request; only its point is used (the search radius and coordinate type are not).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
