package com.valterel.tools.utils;

import android.content.Context;

public class DensityUtil {

    /** Converts dp to whole pixels for the context's screen density, rounding to the nearest. */
    public static int dip2px(Context context, float dpValue) {
        return DisplayUtil.dip2px(context, dpValue);
    }
}
