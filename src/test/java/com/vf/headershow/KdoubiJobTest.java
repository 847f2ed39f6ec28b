package com.vf.headershow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioButton;

import com.vf.headershow.activity.KdoubiActivity;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.model.Person;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** Upload a Person: the home screen's feedback text opens KdoubiActivity, which checks the form and saves. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KdoubiJobTest extends ServerTestBase {

    @Test
    public void refusesEmptyNickNameThenSavesCompletePerson() throws Exception {
        signIn("小明", "男", "北京");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.feedback).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(KdoubiActivity.class.getName(), start.getComponent().getClassName());
        KdoubiActivity k = Robolectric.buildActivity(KdoubiActivity.class, start).setup().get();
        int persons = server.all("Person").size();

        EditText nick = k.findViewById(R.id.etNickName);
        k.feedback(null);
        assertEquals("昵称不能为空", nick.getError().toString());
        assertFalse(k.isFinishing());

        nick.setText("阿花");
        ((EditText) k.findViewById(R.id.etCity)).setText("杭州");
        ((RadioButton) k.findViewById(R.id.rd1)).setChecked(true);
        // the picker hands back one picture path as ImgSelActivity does
        File picture = new File(k.getFilesDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        k.findViewById(R.id.iv_header).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(k).getNextStartedActivityForResult();
        assertEquals(ImgSelActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        shadowOf(k).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", paths));

        k.feedback(null);
        waitFor(k::isFinishing);
        assertEquals(250, shadowOf(k).getResultCode());
        Person back = shadowOf(k).getResultIntent().getParcelableExtra("Person");
        assertEquals("阿花", back.getNickName());

        assertEquals(persons + 1, server.all("Person").size());
        JSONObject saved = server.get("Person", back.getObjectId());
        assertEquals("阿花", saved.getString("nickName"));
        assertEquals("女", saved.getString("sex"));
        assertEquals("杭州", saved.getString("city"));
        String url = saved.getString("headerImgUrl");
        assertEquals(back.getHeaderImgUrl(), url);
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }
}
