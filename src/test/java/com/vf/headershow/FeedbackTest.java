/*
 * Tests FeedbackActivity: the character counter, the enabled state of submit, checked types,
 * pictures chosen through the real ImgSelActivity, and the Suggesstion row saved on the server.
 * Native graphics are set for the whole class so real PNGs can be written, picked and compared
 * byte for byte. open signs in before the activity is built. The failure test stops the server so
 * the upload fails, and the short-text test calls submit directly to reach the length check behind
 * the disabled button.
 */
package com.vf.headershow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vf.headershow.activity.me.FeedbackActivity;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.view.PhotoGroupLinearLayout;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Feedback: text, checked types and picked pictures saved as a Suggesstion; under 10 characters refused. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest extends ServerTestBase {

    private FeedbackActivity open() throws Exception {
        signIn("小明", "男", "北京");
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savesSuggestionWithPickedFile() throws Exception {
        FeedbackActivity a = open();
        ((EditText) a.findViewById(R.id.et_suggestion)).setText("图片总是加载不出来");
        ((EditText) a.findViewById(R.id.et_suggestion)).append("啊啊");
        assertEquals("11/300", text(a, R.id.tv_count));
        assertTrue(a.findViewById(R.id.btn_sub).isEnabled());
        LinearLayout types = a.findViewById(R.id.grid_lay);
        int row = 0;
        // The type grid's first children aren't rows, so this skips to the first LinearLayout and
        // checks its second box.
        while (!(types.getChildAt(row) instanceof LinearLayout)) {
            row++;
        }
        CheckBox slow = (CheckBox) ((LinearLayout) types.getChildAt(row)).getChildAt(1);
        slow.setChecked(true);

        // three pictures on the device; two chosen in the real picker (up to 6) and confirmed
        File[] pictures = new File[3];
        for (int i = 0; i < 3; i++) {
            pictures[i] = new File(a.getCacheDir(), i + ".png");
            // The pictures are 8x8, 8x9 and 8x10, so each PNG's bytes differ and the uploaded file
            // can be matched to one picture.
            Bitmap bitmap = Bitmap.createBitmap(8, 8 + i, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(pictures[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        devicePictures(pictures);
        a.findViewById(R.id.iv_add).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ImgSelActivity picker = Robolectric.buildActivity(ImgSelActivity.class, pick).setup().get();
        ShadowLooper.idleMainLooper();
        // The picker's views have no ids to look up, so they are found by child index: the grid is
        // the root's second child, and the confirm text is the third child of the first.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        // Grid positions 2 and 1 are picked in that order, and the confirm label counts them
        // against the limit of 6.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        TextView confirm = (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(2);
        assertEquals("确定(2/6)", confirm.getText().toString());
        confirm.performClick();
        assertTrue(picker.isFinishing());
        // Robolectric doesn't route the finished picker's result back, so it is handed to the
        // feedback activity by hand.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("2/6", text(a, R.id.tv_ivcount));
        // remove the first picture again
        a.findViewById(R.id.iv_delete).performClick();
        assertEquals("1/6", text(a, R.id.tv_ivcount));

        a.findViewById(R.id.btn_sub).performClick();
        waitFor(a::isFinishing);
        assertEquals("提交成功！谢谢你的反馈意见", ShadowToast.getTextOfLatestToast());
        List<JSONObject> saved = server.all("Suggesstion");
        assertEquals(1, saved.size());
        JSONObject s = saved.get(0);
        assertEquals("图片总是加载不出来啊啊", s.getString("errorContent"));
        // The saved type is the checked box's text wrapped in brackets, with one entry for the one
        // box checked.
        assertEquals("[" + slow.getText() + "]", s.getString("suggestionType"));
        assertEquals(HSUser.getCurrentUser(HSUser.class).getObjectId(), s.getJSONObject("author").getString("_Id"));
        JSONArray files = s.getJSONArray("errorFileList");
        assertEquals(1, files.length());
        // The upload is read back from the Uri the server stored and compared with the picture's
        // bytes on disk.
        try (InputStream in = new URL(files.getJSONObject(0).getString("Uri")).openStream()) {
            assertArrayEquals(Files.readAllBytes(pictures[1].toPath()), in.readAllBytes());
        }
    }

    @Test
    public void failedUploadLetsTheUserRetry() throws Exception {
        FeedbackActivity a = open();
        ((EditText) a.findViewById(R.id.et_suggestion)).setText("图片总是加载不出来啊啊");
        // With the server stopped the upload fails; the activity must hide its load dialog, enable
        // submit again and stay open.
        server.stop();
        a.findViewById(R.id.btn_sub).performClick();
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.loadDialog.isShowing());
        assertTrue(a.findViewById(R.id.btn_sub).isEnabled());
        assertFalse(a.isFinishing());
    }

    @Test
    public void refusesUnderTenCharacters() throws Exception {
        FeedbackActivity a = open();
        ((EditText) a.findViewById(R.id.et_suggestion)).setText("太慢了太慢了太慢了");
        assertEquals("9/300", text(a, R.id.tv_count));
        View submit = a.findViewById(R.id.btn_sub);
        assertFalse(submit.isEnabled());
        // submit is called directly because performClick on the disabled button wouldn't reach the
        // length check.
        a.submit(submit);
        assertEquals("字数不能少于10个", ShadowToast.getTextOfLatestToast());
        assertFalse(a.loadDialog.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void photoGroupMadeInCodeShowsTheList() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoGroupLinearLayout group = new PhotoGroupLinearLayout(a);
        // Four paths fill group0 with three and group1 with one, so each group holds at most
        // three.
        group.setStringList(new ArrayList<>(List.of("/0.png", "/1.png", "/2.png", "/3.png")), a);
        assertEquals(3, ((ViewGroup) group.findViewById(R.id.group0)).getChildCount());
        assertEquals(1, ((ViewGroup) group.findViewById(R.id.group1)).getChildCount());
    }
}
