/*
 * Handles push broadcasts delivered through the JPush library. A received notification only logs
 * its id. An opened notification first asks AppRunState.isBackground whether the app's process is
 * in front, behind or not found. Only the behind case acts: it brings up StartActivity with the
 * push extras when the process is alive, or the package's launch intent otherwise. The front and
 * not-found cases do nothing.
 */
package com.vf.headershow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.vf.headershow.activity.StartActivity;
import com.vf.headershow.util.AppRunState;
import com.vf.headershow.util.SystemUtils;

@SuppressWarnings("all")
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras are read before the action is matched; both the logged notification id and
        // the bundle forwarded to StartActivity come from this bundle.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d("RoundedImageView", "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d("RoundedImageView", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("RoundedImageView", "[MyReceiver] 用户点击打开了通知");
            int appRunState = AppRunState.isBackground(context);
            switch (appRunState) {
                case AppRunState.APP_RUN_IN_DEFCULT:

                    break;
                case AppRunState.APP_RUN_IN_FRONT:

                    break;
                case AppRunState.APP_RUN_IN_BEHIND:
                    Log.i("RoundedImageView", "onReceive: 开始打开自己定义的activity");
                    if (SystemUtils.isAppAlive(context, context.getPackageName())) {
                        Log.i("RoundedImageView", "onReceive: 进程活着的");
                        Intent intent1 = new Intent(context, StartActivity.class);
                        intent1.putExtras(bundle);
                        // A broadcast receiver's context is not an activity, so NEW_TASK is needed
                        // to start one. CLEAR_TOP finishes activities above an existing
                        // StartActivity in that task instead of stacking a new copy on top of
                        // them.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent1);
                    } else {
                        Log.i("RoundedImageView", "onReceive: 进程死了啦的");
                        PackageManager packageManager = context.getPackageManager();
                        // The launch intent is the package's launcher entry, and
                        // RESET_TASK_IF_NEEDED brings the app up as if it were started from the
                        // launcher. The push extras are not passed on along this path.
                        Intent intent2 = packageManager.getLaunchIntentForPackage(context.getPackageName());
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(intent2);
                    }
                    break;
            }
        }
    }
}
