/*
 * Serializable map marker holding an id, phone, title, description and coordinates as strings.
 * getLatlng turns the coordinates into an AMap LatLng.
 */
package org.rendara.badminton.beans;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

public class MapMarkInfo implements Serializable {
    public String id;
    public String tel;
    public String title;
    public String desc;
    public String lat;
    public String lng;

    /**
     * Returns null when either coordinate string is null or empty. Otherwise it parses both with
     * Double.valueOf, which throws NumberFormatException on non-numeric text.
     */
    public LatLng getLatlng(){
        LatLng mLatlng = null;
        if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)){
            mLatlng = new LatLng(Double.valueOf(lat),Double.valueOf(lng));
        }

        return mLatlng;
    }
}
