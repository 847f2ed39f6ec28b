/*
 * Drives MainActivity's screenshot crop from the home header's left icon through to the share
 * dialog. Each test calls drag, which signs in, builds the activity, taps the icon, confirms the
 * start dialog and sends a down, move, move, up touch sequence straight to the activity. The tests
 * then check the activity's screenshot_bitmap, its screenshotView and the latest dialog. The
 * native-graphics test turns Robolectric's status bar on with statusBar, and turns it off again in
 * a finally block so the next test starts without one.
 */
package com.vf.headershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.dialog.ShareDialog;
import com.vf.headershow.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Camera in MainActivity: the home header's left icon, the hint dialog, a drag, the crop and the share dialog. */
public class CameraTest extends ServerTestBase {

    /**
     * Returns the activity only after the looper is idled past ACTION_UP, so the crop and dialog
     * that follow the release have run. The extra move goes through the midpoint; for example,
     * (220,300) to (20,60) passes (120,180).
     */
    private MainActivity drag(int x0, int y0, int x1, int y1) throws Exception {
        signIn("小明", "男", "北京");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the fragments attach before their views are searched for the left icon.
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                f.getView().findViewById(R.id.iv_left).performClick();
            }
        }
        assertTrue(a.startDialog.isShowing());
        // confirm_button is the SweetAlert library's id, because startDialog is built from that
        // library's layout.
        a.startDialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
        touch(a, MotionEvent.ACTION_DOWN, x0, y0);
        touch(a, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(a, MotionEvent.ACTION_MOVE, x1, y1);
        touch(a, MotionEvent.ACTION_UP, x1, y1);
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void touch(MainActivity a, int action, int x, int y) {
        // Uses downTime 0, eventTime 0 and meta state 0; the events are not recycled after
        // dispatch.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void dragCropsAndOpensShareDialog() throws Exception {
        // dragged up and to the left
        MainActivity a = drag(220, 300, 20, 60);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());
        // The crop is 200 by 240 because |220-20| = 200 and |300-60| = 240, so an up-left drag
        // gives the same rectangle as the matching down-right one.
        assertEquals(200, a.screenshot_bitmap.getWidth());
        assertEquals(240, a.screenshot_bitmap.getHeight());
        assertNotNull(((ImageView) dialog.findViewById(R.id.dialogView)).getDrawable());
        assertTrue(a.screenshotView.isSign());
    }

    @Test
    public void dragPastTopLeftEdgeCropsFromTheEdge() throws Exception {
        // The end point is off screen at (-20,-10), and the expected 220 by 300 crop is 220-0 by
        // 300-0, so the rectangle is clipped at the screen's top-left corner.
        MainActivity a = drag(220, 300, -20, -10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertEquals(220, a.screenshot_bitmap.getWidth());
        assertEquals(300, a.screenshot_bitmap.getHeight());
    }

    /** Turns Robolectric's 24dp status bar on or off (its switch is package-private there). */
    private static void statusBar(boolean on) throws Exception {
        // SystemUi is package-private, so its class, the behavior constant, the default-display
        // getter and the setter are all reached by reflection. The setter's parameter type is
        // taken from the constant's own field type.
        Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
        Field behavior = ui.getDeclaredField(on ? "STANDARD_STATUS_BAR" : "NO_STATUS_BAR");
        Method get = ui.getDeclaredMethod("systemUiForDefaultDisplay");
        Method set = ui.getDeclaredMethod("setStatusBarBehavior", behavior.getType());
        behavior.setAccessible(true);
        get.setAccessible(true);
        set.setAccessible(true);
        set.invoke(get.invoke(null), behavior.get(null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropBelowStatusBarHoldsTheDrawnRectangle() throws Exception {
        // With the 24dp bar on, touch y and bitmap y differ by the bar's height. The red pixels on
        // the crop's first and last rows show that the crop is offset to match the outline drawn
        // at y 100 and 340.
        statusBar(true);
        try {
            Bitmap b = drag(20, 100, 220, 340).screenshot_bitmap;
            // the red outline drawn while dragging lies on the crop's top and bottom rows
            assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, 0));
            assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() - 1));
        } finally {
            statusBar(false);
        }
    }

    @Test
    public void refusesRectangleUnder50dp() throws Exception {
        // The drag is 200 by 40 px, and the 40 px height is below the 50dp limit the test name
        // gives. The result is the too-small toast and no ShareDialog.
        drag(20, 60, 220, 100);
        assertEquals("绘制区域太小，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }
}
