package com.ixvirex.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvirex.sdk.core.priv.CorePriv;

import java.util.UUID;

/**
 * Starts the SDK for the application.
 */
public class Core
{
    private static final String PREFS = "droi_core";

    public static void initialize(Context context)
    {
        Context app = context.getApplicationContext();
        CorePriv.setContext(app != null ? app : context);
        getDroiDeviceId();
    }

    /**
     * A random id made on the first call and kept on the device.
     */
    public static synchronized String getDroiDeviceId()
    {
        SharedPreferences sp = CorePriv.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if(id == null)
        {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
