/*
 * Fetches the default display's metrics through the window service and returns the width or height
 * in pixels; each call fills a fresh DisplayMetrics.
 */
package com.vf.headershow.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics reports the area available to the app, which can leave out system bars, so
        // the height can be less than the physical screen.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }
}
