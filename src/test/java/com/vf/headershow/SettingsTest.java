/*
 * Two settings screens are checked. NotifactionActivity's state row toggles JPush between stopped
 * and resumed, with the label switching between 已开启 and 已关闭. TellMeActivity.call requests a
 * permission with request code 100 and, once the grant arrives, starts ACTION_DIAL to
 * Constant.TELL_NUMBER.
 */
package com.vf.headershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.vf.headershow.activity.me.NotifactionActivity;
import com.vf.headershow.activity.me.TellMeActivity;
import com.vf.headershow.config.Constant;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Push on/off from the notification screen; contact us dials after the CALL_PHONE permission. */
public class SettingsTest extends ServerTestBase {

    @Test
    public void pushSwitchShowsAndSwitchesPushState() throws Exception {
        NotifactionActivity a = Robolectric.buildActivity(NotifactionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView state = a.findViewById(R.id.tvState);
        // The clickable row is two levels above the label, not the label itself.
        View row = (View) state.getParent().getParent();
        // Push starts out on, because each test begins with fresh preferences.
        assertEquals("已开启", state.getText().toString());

        row.performClick();
        ShadowLooper.idleMainLooper();
        // The label is read again from the activity after each click before it is checked.
        state = a.findViewById(R.id.tvState);
        assertEquals("已关闭", state.getText().toString());
        // The label and the stored stopped flag must change together.
        assertTrue(JPushInterface.isPushStopped(a));

        ((View) state.getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("已开启", ((TextView) a.findViewById(R.id.tvState)).getText().toString());
        assertFalse(JPushInterface.isPushStopped(a));
    }

    @Test
    public void contactUsDialsAfterPermission() throws Exception {
        TellMeActivity a = Robolectric.buildActivity(TellMeActivity.class).setup().get();
        // a SIM in place; as on recent systems, the app may not read phone state (the SIM serial)
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) a.getSystemService(TelephonyManager.class));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setReadPhoneStatePermission(false);
        a.call(null);
        // 100 is the request code the activity uses, and onRequestPermissionsResult below must be
        // called with the same code.
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        // Takes off any activity started before the grant, so the next one read must come from the
        // permission result.
        shadowOf(a).getNextStartedActivity();
        // The grant is recorded on the application as well, so a permission check made inside the
        // callback passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric only records permission requests, so the test calls the result callback
        // itself.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Constant.TELL_NUMBER, dial.getDataString());
    }
}
