/*
 * Classifies the app's own process as foreground, background or not listed. It scans
 * ActivityManager's running processes for the first one whose name equals the package name and
 * returns one of the three int codes declared here.
 */
package com.vf.headershow.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class AppRunState {
    /**
     * 未知状态
     */
    public static final int APP_RUN_IN_DEFCULT=0x0010;

    /**
     * 前台运行
     */
    public static final int APP_RUN_IN_FRONT=0;


    /**
     * 后台运行
     */
    public static final int APP_RUN_IN_BEHIND=0x0001;

    /**
     * 判断运行还是前台运行还是后台运行
     * @param mContext
     * @return APP_RUN_IN_FRONT 前台运行, APP_RUN_IN_BEHIND 后台运行, APP_RUN_IN_DEFCULT 未找到进程
     */
    public static int isBackground(Context mContext) {
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(mContext.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts as in front; any other importance level, such
                // as visible or service, is reported as behind.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(mContext.getPackageName(), "处于后台" + appProcess.processName);
                    return AppRunState.APP_RUN_IN_BEHIND;
                } else {
                    Log.i(mContext.getPackageName(), "处于前台" + appProcess.processName);
                    return AppRunState.APP_RUN_IN_FRONT;
                }
            }
        }
        // Reached when no process carries the package name, including when the list is empty.
        return AppRunState.APP_RUN_IN_DEFCULT;
    }
}
