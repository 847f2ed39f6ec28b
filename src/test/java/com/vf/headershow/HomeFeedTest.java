/*
 * Tests the home list in MainActivity. The user's own Person is created on the server, Persons are
 * shown two to a row, and the shown Persons are written to the local database when the activity is
 * destroyed and shown again when the server is gone. A row's nickname opens DetailActivity, whose
 * camera saves a screenshot, and its head opens ImageBrowseActivity. list assumes the first
 * attached fragment holds the feed. The load-more test reuses DareTest's pullUp and rows and
 * checks that no nickname appears twice across the pairs.
 */
package com.vf.headershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.vf.headershow.activity.DetailActivity;
import com.vf.headershow.activity.ImageBrowseActivity;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.dao.util.PersonUtil;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.DensityUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Home feed: own Person, pairs in the list, cache on destroy, detail and image browse from a row. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFeedTest extends ServerTestBase {

    static RecyclerView list(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.swipe_target);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedCreatesOwnPersonShowsPairsAndCachesThem() throws Exception {
        HSUser user = signIn("小明", "男", "北京");
        // The avatar is saved first so it exists when the feed creates the user's own Person.
        user.setAvatar(ACCOUNT.headimgurl);
        assertTrue(user.save().isOk());
        // Three Persons plus the user's own one make four, shown as two rows of pairs.
        for (int i = 0; i < 3; i++) {
            assertTrue(new Person("p" + i, "女", "http://127.0.0.1:1/p" + i + ".png", "上海", i).save().isOk());
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView rv = list(controller.get());
        // Waits until row 1 has a holder, not only a count of 2, so both rows are bound before
        // their text is read.
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.findViewHolderForAdapterPosition(1) != null);

        List<JSONObject> own = new ArrayList<>();
        for (JSONObject p : server.all("Person")) {
            // The own Person is found by its user pointer's _Id, and there must be exactly one
            // even though the feed created it.
            if (p.optJSONObject("user") != null && user.getObjectId().equals(p.getJSONObject("user").getString("_Id"))) {
                own.add(p);
            }
        }
        assertEquals(1, own.size());
        assertEquals("小明", own.get(0).getString("nickName"));
        assertEquals("北京", own.get(0).getString("city"));

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            shown.add(text(row, R.id.tv_userInfo1));
            shown.add(text(row, R.id.tv_userInfo2));
        }
        assertEquals(4, shown.size());
        assertTrue(shown.toString(), shown.contains("姓名:小明\n性别:男\n城市:北京"));
        assertTrue(shown.toString(), shown.contains("姓名:p2\n性别:女\n城市:上海"));

        // nickname tap -> DetailActivity with that Person; head tap -> ImageBrowseActivity on its URL
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.tv_userInfo1).performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        // The first line has the form 姓名:p2, and dropping its three-character prefix leaves the
        // nickname, here p2.
        String name = text(row, R.id.tv_userInfo1).split("\n")[0].substring(3);
        assertEquals("昵称: " + name, ((TextView) d.findViewById(R.id.tvNickName)).getText().toString());
        // its camera saves a screenshot under the app's picture folder, the logo drawn at 20dp
        d.camera(null);
        File[] shots = new File(Environment.getExternalStorageDirectory(), "headerShow").listFiles();
        assertEquals(1, shots.length);
        Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
        Bitmap logo = BitmapFactory.decodeResource(d.getResources(), R.mipmap.si);
        // The logo is drawn 20dp in from the top-left corner, so its centre is at 20dp plus half
        // its width on both axes, and the same x serves for y.
        int x = DensityUtils.dp2px(d, 20) + logo.getWidth() / 2;
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2), shot.getPixel(x, x));
        row.findViewById(R.id.iv_right).performClick();
        // Read from the application's shadow, not the activity's, since that is where this start
        // is recorded.
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
        String url = browse.getStringArrayListExtra("images").get(0);
        assertTrue(url, url.startsWith("http://127.0.0.1:1/"));

        // destroy writes the shown Persons as the home cache
        controller.pause().stop().destroy();
        List<Person> cached = PersonUtil.getPersonUtilInstance(RuntimeEnvironment.getApplication()).queryAllPerson();
        List<String> names = new ArrayList<>();
        for (Person p : cached) {
            // Every cached Person has save type 0, and the four names include the user and p0.
            assertEquals(0, p.getDbSaveType());
            names.add(p.getNickName());
        }
        assertEquals(4, names.size());
        assertTrue(names.toString(), names.contains("小明") && names.contains("p0"));

        // next start with the server gone: the cached pairs are what is shown
        server.stop();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rv2 = list(again);
        waitFor(() -> rv2.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, rv2.getAdapter().getItemCount());
        String first = text(rv2.findViewHolderForAdapterPosition(0).itemView, R.id.tv_userInfo1);
        // Both cached pairs are shown, but their order isn't fixed, so either the user or a p name
        // may come first.
        assertTrue(first, first.startsWith("姓名:小明") || first.startsWith("姓名:p"));
    }

    @Test
    public void loadMoreAppendsNextPeopleNotTheSameAgain() throws Exception {
        HSUser user = signIn("小明", "男", "北京");
        assertTrue(new Person("小明", "男", ACCOUNT.headimgurl, "北京", user).save().isOk());
        for (int i = 0; i < 11; i++) {
            assertTrue(new Person("p" + i, "女", "http://127.0.0.1:1/p" + i + ".png", "上海", i).save().isOk());
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(a);
        // Five rows means ten of the twelve Persons are shown before the pull.
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        SwipeToLoadLayout swipe = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.swipeToLoadLayout);
        Field loading = SwipeToLoadLayout.class.getDeclaredField("loadingMore");
        loading.setAccessible(true);
        DareTest.pullUp(swipe);
        // loadingMore is SwipeToLoadLayout's private flag; it must be set right after the pull and
        // cleared once loading ends.
        assertTrue(loading.getBoolean(swipe));
        waitFor(() -> !loading.getBoolean(swipe));
        Set<String> shown = new HashSet<>();
        for (Map<Person, Person> pair : DareTest.<Map<Person, Person>>rows(rv)) {
            for (Map.Entry<Person, Person> e : pair.entrySet()) {
                // Each key and value is a shown Person, and adding a nickname already in the set
                // fails, so a page shown again would be caught.
                assertTrue(e.getKey().getNickName(), shown.add(e.getKey().getNickName()));
                assertTrue(e.getValue().getNickName(), shown.add(e.getValue().getNickName()));
            }
        }
    }
}
