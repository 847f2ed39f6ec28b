package com.ixvirex.sdk.core.priv;

import android.content.Context;

/**
 * Holds the application context given to Core.initialize.
 */
public class CorePriv
{
    private static Context context;

    public static Context getContext()
    {
        return context;
    }

    public static void setContext(Context appContext)
    {
        context = appContext;
    }
}
