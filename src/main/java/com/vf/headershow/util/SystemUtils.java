/*
 * Walks the running app processes reported by ActivityManager, looking for one whose process name
 * equals the given package name.
 */
package com.vf.headershow.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Process checks.
 */
public class SystemUtils {

    /**
     * True when a running process carries the given package name.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        // A null process list counts as not alive.
        if (processInfos == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            // Only an exact process-name match counts, so a process named with a colon suffix does
            // not match. A null packageName throws NullPointerException.
            if (packageName.equals(processInfo.processName)) {
                return true;
            }
        }
        return false;
    }
}
