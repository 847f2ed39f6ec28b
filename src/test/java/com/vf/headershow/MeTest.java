/*
 * Exercises MainActivity's Me tab against the test server: profile fields, score, and a level
 * worked out from how many Persons score higher. It also covers a refresh after the server copy
 * changes, the values shown again from the device on the next start, and the avatar upload after a
 * picture pick. seed saves extra Persons with the given scores plus the user's own Person. showMe
 * opens the activity and switches to the Me tab. It can first wait for the home feed's load so the
 * home feed's server work is done before counts are read.
 */
package com.vf.headershow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Person;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** The Me tab of MainActivity: profile, score and level from the two counts (kept for the next start), pull to refresh, avatar upload chain. */
public class MeTest extends ServerTestBase {

    /**
     * Holds the activity from the latest showMe; the avatar test reads the intents it started.
     */
    private MainActivity activity;

    /**
     * Saves one Person per value in others, named p plus its score, then the own Person linked to
     * user with ownScore; code 0 marks a successful save.
     */
    private Person seed(HSUser user, int ownScore, int... others) {
        for (int s : others) {
            Person p = new Person("p" + s, "男", "", "北京", s);
            assertEquals(0, p.save().getCode());
        }
        Person own = new Person(user.getNickName(), user.getSex(), "", user.getCity(), user);
        own.setScore(ownScore);
        assertEquals(0, own.save().getCode());
        return own;
    }

    /** Starts MainActivity, optionally lets the home feed finish its load, then taps the Me tab. */
    private View showMe(boolean homeLoaded) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment's refresh layout; its private refreshing field turning false is read
        // as the end of the feed load.
        View home = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.swipeToLoadLayout);
        if (homeLoaded) {
            waitFor(() -> !(Boolean) ReflectionHelpers.getField(home, "refreshing"));
        }
        ((BottomNavigationBar) activity.findViewById(R.id.navigation)).selectTab(3);
        activity.getSupportFragmentManager().executePendingTransactions();
        // After the switch the Me tab's refresh layout must be shown and the home view hidden.
        View root = activity.findViewById(R.id.swipeRefreshLayout);
        assertTrue(root.isShown());
        assertFalse(home.isShown());
        return root;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileScoreAndLevelAndRefreshes() throws Exception {
        HSUser user = signIn("小红", "女", "上海");
        // The saved confident value of 3 appears below as 自信: 3.
        user.setConfident(3);
        user.save();
        // Own score 5 among 10, 8, 3 and 1 makes five Persons in all.
        Person own = seed(user, 5, 10, 8, 3, 1);
        final View root = showMe(true);
        // The rank text ends in __ until the level has been worked out.
        waitFor(() -> !text(root, R.id.tv_rank).endsWith("__"));
        assertEquals("小红", text(root, R.id.tv_nickName));
        assertEquals(R.drawable.ic_woman,
                shadowOf(((ImageView) root.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
        assertEquals("自信: 3", text(root, R.id.tv_confident));
        assertEquals("颜值: 5", text(root, R.id.tvYanZhi));
        // the home feed found the seeded own Person and made none; 2 of 5 Persons score higher: 0.4
        assertEquals(5, server.all("Person").size());
        assertEquals("级别: 一般", text(root, R.id.tv_rank));

        JSONObject stored = server.get("Person", own.getObjectId());
        // Raising the own score to 20 on the server leaves 0 of 5 Persons above it, which the
        // refresh must turn into 高.
        server.put("Person", stored.put("score", 20));
        // The refresh listener is taken from the layout's private mListener field and called
        // directly, as a swipe would.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) root;
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        waitFor(() -> text(root, R.id.tv_rank).equals("级别: 高"));
        assertEquals("颜值: 20", text(root, R.id.tvYanZhi));

        // the next start shows score and level from the device before the server answers
        View again = showMe(false);
        // Read with no wait, so these values must already be shown when the tab opens.
        assertEquals("颜值: 20", text(again, R.id.tvYanZhi));
        assertEquals("级别: 高", text(again, R.id.tv_rank));
    }

    @Test
    public void headTapUploadsAvatarToUserAndPerson() throws Exception {
        HSUser user = signIn("小明", "男", "北京");
        Person own = seed(user, 5);
        View root = showMe(true);
        waitFor(() -> text(root, R.id.tvYanZhi).equals("颜值: 5"));

        // The head tap starts the image selector for a result.
        root.findViewById(R.id.iv_header).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.yuyh.library.imgsel.ImgSelActivity", pick.getComponent().getClassName());
        // Plain bytes rather than an image: the upload is checked only by byte equality.
        byte[] bytes = "picked picture bytes".getBytes("UTF-8");
        File file = new File(activity.getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        // Delivers the picker's answer by hand in the same shape it returns: RESULT_OK with the
        // file path in the result list extra.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", paths));

        // The upload and the saves after it run asynchronously; the success toast marks their end.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject storedUser = server.get("_User", user.getObjectId());
        // The stored file's Uri must appear as the user's avatar, the own Person's headerImgUrl
        // and the cached current user's avatar.
        String url = storedUser.getJSONObject("headerImgFile").getString("Uri");
        assertEquals(url, storedUser.getString("avatar"));
        assertEquals(url, server.get("Person", own.getObjectId()).getString("headerImgUrl"));
        assertEquals(url, HSUser.getCurrentUser(HSUser.class).getAvatar());
        assertArrayEquals(bytes, read(url));
    }

    /**
     * Reads the served file fully into memory, stopping when read reports no more bytes.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
