package com.valterel.tools.utils;

import android.content.Context;

public class DisplayUtil {

    /** Converts dp to whole pixels for the context's screen density, rounding to the nearest. */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /** Converts sp to whole pixels, following the user's font scale as well as the density. */
    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
