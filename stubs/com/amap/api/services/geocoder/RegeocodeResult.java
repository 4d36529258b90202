// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeResult (AMap search SDK): the address
// found for a query.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private RegeocodeAddress address;

    public RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
