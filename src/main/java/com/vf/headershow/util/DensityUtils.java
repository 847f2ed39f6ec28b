/*
 * Converts dp to pixels with the display density, and pixels to sp with the scaled density,
 * rounding each result to the nearest int.
 */
package com.vf.headershow.util;

import android.content.Context;

/**
 * Converts between dp, sp and pixels with the display's density.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpVal * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxVal) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxVal / fontScale + 0.5f);
    }
}
