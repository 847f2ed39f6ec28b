/*
 * Checks that the back key in MainActivity opens a SweetAlert confirm dialog first. Its cancel
 * button leaves both MainActivity and a separately built SettingActivity running, and its confirm
 * button finishes both.
 */
package com.vf.headershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.activity.me.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Exit: back in MainActivity asks first; 确定 closes every activity, 取消 none. */
public class ExitTest extends ServerTestBase {

    /**
     * Sends the key straight to the activity, idles so the dialog is shown, and checks its title.
     * Each call returns the newest dialog, so the second press gets a new one.
     */
    private SweetAlertDialog pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出吗？",
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        return dialog;
    }

    @Test
    public void backAsksAndConfirmFinishesAll() throws Exception {
        signIn("小明", "男", "北京");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second activity is built so the test can show that confirming finishes more than the
        // activity that asked.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        pressBack(main).findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        // Cancel must leave both activities running before the confirm path is tried on the same
        // pair.
        assertFalse(setting.isFinishing());

        pressBack(main).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
    }
}
