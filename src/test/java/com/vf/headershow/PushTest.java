/*
 * Checks that a JPush notification broadcast sent while the app's process is listed as cached
 * behaves by type: a "received" broadcast starts no screen, and an "opened" broadcast starts
 * StartActivity with the notification id.
 */
package com.vf.headershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.vf.headershow.activity.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** Push: a push broadcast to the manifest's JPushReceiver while the app runs in the background. */
public class PushTest extends ServerTestBase {

    @Test
    public void openedInBackgroundBringsStartForward() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own process is the only running process listed, so any code that reads
        // ActivityManager's process list sees the app in the background.
        RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));

        // The category is the app's package name, so only a receiver whose intent filter names
        // that category matches the broadcast.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // Robolectric delivers broadcasts on the main looper, so it must run before any started
        // activity can be checked.
        ShadowLooper.idleMainLooper();
        // A received notification that the user has not tapped must not open any screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the intent off the queue, so this is the activity started
        // by the opened broadcast.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The id 7 sent with the broadcast must be copied onto the StartActivity intent; 0 here
        // would mean the extra was dropped.
        assertEquals(7, next.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
    }
}
