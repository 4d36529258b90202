// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor (AMap 3D maps SDK): a marker icon,
// here a drawable resource decoded when the map first draws it.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resId;
    private Bitmap bitmap;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** The icon's bitmap, or null when the resource can not be decoded. */
    public Bitmap getBitmap(Resources res) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(res, resId);
        }
        return bitmap;
    }
}
