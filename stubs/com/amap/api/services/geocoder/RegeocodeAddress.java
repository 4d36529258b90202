// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeAddress (AMap search SDK): the
// address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private String formatAddress;
    private String adCode;

    public RegeocodeAddress(String formatAddress, String adCode) {
        this.formatAddress = formatAddress == null ? "" : formatAddress;
        this.adCode = adCode == null ? "" : adCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    /** The area code; this stand-in fills it with the address's postal code. */
    public String getAdCode() {
        return adCode;
    }
}
