/*
 * Reads this app's manifest application id and the SDK's stored device id for the oauth code. Both
 * device-id methods read the id synchronously on the caller's thread. ReadDeviceIdTask first hands
 * the application context to Core and then reads or creates the id. It stores the id in an
 * AtomicReference that ReportDeviceIdTask later reads. The callback form then queues only the
 * report on the "MainThread" dispatcher, so the callback runs after the method has returned.
 */
package com.ixvirex.sdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.priv.CorePriv;

import java.util.concurrent.atomic.AtomicReference;

/**
 * App id and device id for the oauth package.
 */
public class OauthCoreHelper
{
    /**
     * The manifest meta-data "com.ixvirex.sdk.application_id", or null.
     */
    public static String getAppId()
    {
        // The context is null until Core.initialize has stored one, so the lookup is skipped and
        // null is returned.
        Context context = CorePriv.getContext();
        if(context == null)
        {
            return null;
        }
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. The value may be a
            // non-string type, such as a number, so String.valueOf turns it into text.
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
        new ReadDeviceIdTask(context.getApplicationContext(), atomId).run();
        return atomId.get();
    }

    /**
     * Reports the device id to the callback on the main thread.
     */
    public static void getDeviceId(Context context, DroiCallback<String> callback)
    {
        AtomicReference<String> atomId = new AtomicReference<String>();
        new ReadDeviceIdTask(context.getApplicationContext(), atomId).run();
        TaskDispatcher.getDispatcher("MainThread").enqueueTask(new ReportDeviceIdTask(atomId, callback));
    }

    static final class ReadDeviceIdTask extends DroiRunnable
    {
        final Context appContext;
        final AtomicReference<String> atomId;

        ReadDeviceIdTask(Context appContext, AtomicReference<String> atomId)
        {
            this.appContext = appContext;
            this.atomId = atomId;
        }

        @Override
        public void run()
        {
            // Initializing here sets the context that getDroiDeviceId reads, so the id works even
            // when the app never called Core.initialize itself.
            Core.initialize(appContext);
            atomId.set(Core.getDroiDeviceId());
        }
    }

    static final class ReportDeviceIdTask extends DroiRunnable
    {
        final AtomicReference<String> atomId;
        final DroiCallback<String> callback;

        ReportDeviceIdTask(AtomicReference<String> atomId, DroiCallback<String> callback)
        {
            this.atomId = atomId;
            this.callback = callback;
        }

        @Override
        public void run()
        {
            DroiError error = new DroiError();
            String deviceId = atomId.get();
            if(deviceId == null)
            {
                // A missing id reaches the callback as a null value with code 1070001.
                error.setCode(1070001);
            }

            if(callback != null)
            {
                callback.result(deviceId, error);
            }

        }
    }
}
