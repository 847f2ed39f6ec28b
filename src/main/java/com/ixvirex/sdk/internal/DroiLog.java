/*
 * Static wrappers over android.util.Log, so SDK code logs through one class; each method forwards
 * its tag and message unchanged.
 */
package com.ixvirex.sdk.internal;

import android.util.Log;

public class DroiLog
{
    public static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg)
    {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg)
    {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable e)
    {
        Log.w(tag, e);
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable e)
    {
        // Passes an empty message, so only the throwable and its stack trace are logged.
        Log.e(tag, "", e);
    }
}
