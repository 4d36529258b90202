// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeResult (AMap search SDK): the answer
// to a forward geocoding query, which the app never asks; only the listener's signature names it.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
