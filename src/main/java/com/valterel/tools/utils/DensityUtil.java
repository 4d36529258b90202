package com.valterel.tools.utils;

import android.content.Context;

public class DensityUtil {

    /** Converts dp to whole pixels for the context's screen density, rounding to the nearest. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
