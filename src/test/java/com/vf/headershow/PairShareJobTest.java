package com.vf.headershow;

import static com.vf.headershow.HomeFeedJobTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.activity.ScreenshotActivity;
import com.vf.headershow.dialog.ShareDialog;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.ScreenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** Pair share: the row's share icon renders the pair, saves its top 330dp and shows the share dialog. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PairShareJobTest extends ServerTestBase {

    @Test
    public void shareSavesPairScreenshotAndShowsDialog() throws Exception {
        signIn("小明", "男", "北京");
        assertTrue(new Person("p0", "女", "http://127.0.0.1:1/p0.png", "上海", 5).save().isOk());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rv = list(main);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvShare).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScreenshotActivity.class.getName(), started.intent.getComponent().getClassName());

        ScreenshotActivity shot = Robolectric.buildActivity(ScreenshotActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(shot.isFinishing());
        assertEquals(300, shadowOf(shot).getResultCode());
        Intent result = shadowOf(shot).getResultIntent();
        String path = result.getStringExtra("key");
        assertTrue(path, new File(path).isFile());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(path));
        assertEquals(ScreenUtils.getScreenWidth(shot), saved.getWidth());
        assertEquals(DensityUtils.dp2px(shot, 330), saved.getHeight());

        shadowOf(main).receiveResult(started.intent, 300, result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());
        assertNotNull(((android.widget.ImageView) dialog.findViewById(R.id.dialogView)).getDrawable());
        dialog.findViewById(R.id.tvRight).performClick();
        assertFalse(dialog.isShowing());
    }
}
