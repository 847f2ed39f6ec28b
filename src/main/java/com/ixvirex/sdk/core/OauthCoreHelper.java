package com.ixvirex.sdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.core.priv.CorePriv;

import java.util.concurrent.atomic.AtomicReference;

/**
 * App id and device id for the oauth package. OauthCoreHelper$1/$2 are its runnables, so this
 * class holds no anonymous classes.
 */
public class OauthCoreHelper
{
    /**
     * The manifest meta-data "com.ixvirex.sdk.application_id", or null.
     */
    public static String getAppId()
    {
        Context context = CorePriv.getContext();
        if(context == null)
        {
            return null;
        }
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null
                    : info.metaData.get("com.ixvirex.sdk.application_id");
            return id == null ? null : String.valueOf(id);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public static String getDeviceId(Context context)
    {
        AtomicReference<String> atomId = new AtomicReference<String>();
        new OauthCoreHelper$2(context.getApplicationContext(), atomId).run();
        return atomId.get();
    }

    /**
     * Reports the device id to the callback on the main thread.
     */
    public static void getDeviceId(Context context, DroiCallback<String> callback)
    {
        AtomicReference<String> atomId = new AtomicReference<String>();
        new OauthCoreHelper$2(context.getApplicationContext(), atomId).run();
        TaskDispatcher.getDispatcher("MainThread").enqueueTask(new OauthCoreHelper$1(atomId, callback));
    }
}
