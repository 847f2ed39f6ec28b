/*
 * Covers sharing a home-feed pair as an image, drawn with native graphics. The share helper taps a
 * row's share icon, builds ScreenshotActivity from the started intent and lets its posted work
 * run. It then checks that the activity finished with RESULT_CODE and the path of an image one
 * screen wide and 330dp tall. Handing that result back to MainActivity must show a ShareDialog
 * holding the picture, which its right button closes. The flow runs on a fresh and on a recreated
 * MainActivity, and a blocked pictures folder must end in a failure toast instead.
 */
package com.vf.headershow;

import static com.vf.headershow.HomeFeedTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.activity.ScreenshotActivity;
import com.vf.headershow.dialog.ShareDialog;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.ScreenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** Pair share: the row's share icon renders the pair, saves its top 330dp and shows the share dialog. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PairShareTest extends ServerTestBase {

    @Test
    public void shareSavesPairScreenshotAndShowsDialog() throws Exception {
        signIn("小明", "男", "北京");
        // One other Person is enough for the feed to show a pair.
        assertTrue(new Person("p0", "女", "http://127.0.0.1:1/p0.png", "上海", 5).save().isOk());
        share(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void recreatedMainSharesAndSwitchesTabs() throws Exception {
        signIn("小明", "男", "北京");
        assertTrue(new Person("p0", "女", "http://127.0.0.1:1/p0.png", "上海", 5).save().isOk());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView rv = list(c.get());
        // The first row must exist before recreating so the saved state holds a loaded feed.
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // rotated once the feed is in: the fragments come back from the saved state
        MainActivity main = c.recreate().get();
        share(main);
        ((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(3);
        // Idling the main looper applies the posted tab switch.
        ShadowLooper.idleMainLooper();
        // Fragment 3 is the Me tab and fragment 0 the home feed; after the switch only home is
        // hidden.
        assertFalse(main.getSupportFragmentManager().getFragments().get(3).isHidden());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).isHidden());
    }

    @Test
    public void unwritablePicturesFolderReportsSaveFailed() throws Exception {
        // A plain file where the headerShow folder would go makes the screenshot save fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "headerShow").createNewFile());
        Person p = new Person("p0", "女", "http://127.0.0.1:1/p0.png", "上海", 5);
        // The same Person fills both sides; parmas_one and parmas_two are the extras
        // ScreenshotActivity is started with.
        Intent pair = new Intent().putExtra("parmas_one", p).putExtra("parmas_two", p);
        ScreenshotActivity shot = Robolectric.buildActivity(ScreenshotActivity.class, pair).setup().get();
        // Advances the main looper 50 ms so the work ScreenshotActivity posted runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(shot.isFinishing());
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // On failure it finishes without RESULT_CODE, so MainActivity gets no path to share.
        assertNotEquals(ScreenshotActivity.RESULT_CODE, shadowOf(shot).getResultCode());
    }

    private void share(MainActivity main) throws Exception {
        final RecyclerView rv = list(main);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvShare).performClick();
        // The share icon starts ScreenshotActivity for a result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScreenshotActivity.class.getName(), started.intent.getComponent().getClassName());

        ScreenshotActivity shot = Robolectric.buildActivity(ScreenshotActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(shot.isFinishing());
        assertEquals(ScreenshotActivity.RESULT_CODE, shadowOf(shot).getResultCode());
        Intent result = shadowOf(shot).getResultIntent();
        // The saved image's path comes back under key.
        String path = result.getStringExtra("key");
        assertTrue(path, new File(path).isFile());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(path));
        // Width is the full screen and height is 330dp in pixels, the top part of the drawn pair.
        assertEquals(ScreenUtils.getScreenWidth(shot), saved.getWidth());
        assertEquals(DensityUtils.dp2px(shot, 330), saved.getHeight());

        // The result is handed to MainActivity by hand, which must then show the ShareDialog.
        shadowOf(main).receiveResult(started.intent, ScreenshotActivity.RESULT_CODE, result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());
        assertNotNull(((android.widget.ImageView) dialog.findViewById(R.id.dialogView)).getDrawable());
        // tvRight dismisses the dialog.
        dialog.findViewById(R.id.tvRight).performClick();
        assertFalse(dialog.isShowing());
    }
}
