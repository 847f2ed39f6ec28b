/*
 * Drives the upload-a-Person flow with native graphics. The home fragment's feedback view starts
 * KdoubiActivity, whose feedback handler first rejects an empty nickname. Once the form is filled
 * and a picture is picked, the same handler saves a new Person and finishes. Picture choice runs
 * through the real image-selector activity over one prepared device picture, and its result is
 * handed back by hand. The server's stored Person and the bytes served at its image URL are then
 * compared with the form and the cropped file.
 */
package com.vf.headershow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.vf.headershow.activity.KdoubiActivity;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.DensityUtils;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Upload a Person: the home screen's feedback text opens KdoubiActivity, which checks the form and saves. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KdoubiTest extends ServerTestBase {

    @Test
    public void refusesEmptyNickNameThenSavesCompletePerson() throws Exception {
        signIn("小明", "男", "北京");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.feedback).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(KdoubiActivity.class.getName(), start.getComponent().getClassName());
        KdoubiActivity k = Robolectric.buildActivity(KdoubiActivity.class, start).setup().get();
        // The count taken before the save lets the later check see exactly one new Person,
        // whatever signIn stored.
        int persons = server.all("Person").size();

        EditText nick = k.findViewById(R.id.etNickName);
        // feedback(null) calls the button handler directly; with an empty nickname it sets the
        // field error and the activity stays open.
        k.feedback(null);
        assertEquals("昵称不能为空", nick.getError().toString());
        assertFalse(k.isFinishing());

        nick.setText("阿花");
        ((EditText) k.findViewById(R.id.etCity)).setText("杭州");
        ((RadioButton) k.findViewById(R.id.rd1)).setChecked(true);
        // a 300x200 picture on the device, picked in the real picker, which crops it to cropSize
        File picture = new File(k.getFilesDir(), "face.png");
        // A solid 300x200 image, so there is a real file for the picker to list and crop.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Makes this file available to the picker; the grid count of 1 below relies on it being
        // the only picture listed.
        devicePictures(picture);
        k.findViewById(R.id.iv_header).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(k).getNextStartedActivityForResult();
        assertEquals(ImgSelActivity.class.getName(), pick.intent.getComponent().getClassName());
        ImgSelActivity picker = Robolectric.buildActivity(ImgSelActivity.class, pick.intent).setup().get();
        // Runs the work the picker queued on the main looper so its grid is filled before it is
        // read.
        ShadowLooper.idleMainLooper();
        // The grid is the second child of the picker's content root; the index depends on that
        // layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        assertEquals(1, grid.getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker and KdoubiActivity are built separately, so the picker's result code and data
        // are delivered to KdoubiActivity by hand.
        shadowOf(k).receiveResult(pick.intent, shadowOf(picker).getResultCode(), result);
        // The picker returns the path of its cropped copy in the result list extra; those bytes
        // are compared with the upload below.
        File cropped = new File(result.getStringArrayListExtra("result").get(0));

        k.feedback(null);
        // The save runs asynchronously, and finishing marks its end.
        waitFor(k::isFinishing);
        // 250 is the result code KdoubiActivity finishes with after a save, with the saved Person
        // in the Person extra.
        assertEquals(250, shadowOf(k).getResultCode());
        Person back = shadowOf(k).getResultIntent().getParcelableExtra("Person");
        assertEquals("阿花", back.getNickName());

        assertEquals(persons + 1, server.all("Person").size());
        JSONObject saved = server.get("Person", back.getObjectId());
        assertEquals("阿花", saved.getString("nickName"));
        // rd1, checked above, is stored as 女.
        assertEquals("女", saved.getString("sex"));
        assertEquals("杭州", saved.getString("city"));
        String url = saved.getString("headerImgUrl");
        assertEquals(back.getHeaderImgUrl(), url);
        // The uploaded image must be byte-identical to the cropped file and decode to a square of
        // 240dp in pixels, not the original 300x200.
        try (InputStream in = new URL(url).openStream()) {
            byte[] got = in.readAllBytes();
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), got);
            Bitmap up = BitmapFactory.decodeByteArray(got, 0, got.length);
            assertEquals(DensityUtils.dp2px(k, 240), up.getWidth());
            assertEquals(DensityUtils.dp2px(k, 240), up.getHeight());
        }
    }
}
