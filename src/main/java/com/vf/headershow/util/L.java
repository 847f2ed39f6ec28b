package com.vf.headershow.util;

import android.util.Log;

/**
 * Log wrapper with the app's tag.
 */
public class L {
    private static final String TAG = "headershow";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
