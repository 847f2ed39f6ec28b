/*
 * Tests DareFragment's list inside MainActivity against the test server: first page and load-more
 * order, refresh from the header's right icon, the list rebuilt from the local database while
 * offline, votes recorded as Mate rows, and sharing through ScreenshotDareActivity. The static
 * helpers are package-visible, and HomeFeedTest also uses them. rows reads the adapter's private
 * mList by reflection, and row binds a position into a newly created holder so its views can be
 * clicked whether or not the RecyclerView has laid them out. network swaps the shadowed active
 * network and returns the previous one so a test can put it back.
 */
package com.vf.headershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.animation.ObjectAnimator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.activity.ScreenshotDareActivity;
import com.vf.headershow.adapter.base.CommonAdapter;
import com.vf.headershow.dao.DaoManager;
import com.vf.headershow.fragment.DareFragment;
import com.vf.headershow.model.DareResult;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.AnimationUtil;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.view.CommonHeaderView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Dare list (DareFragment in MainActivity): pages, votes through Mate, share screenshot. */
public class DareTest extends ServerTestBase {

    /**
     * Saves a pair whose red and blue Persons carry the given scores. Each name and header URL
     * holds the tag with an r or b prefix, so a test can check each row's order and fields by tag
     * alone.
     */
    private DareResult dare(String tag, int redScore, int blueScore) {
        Person red = new Person("r" + tag, "女", "http://127.0.0.1:1/r" + tag, "深圳", redScore);
        Person blue = new Person("b" + tag, "男", "http://127.0.0.1:1/b" + tag, "上海", blueScore);
        DareResult d = new DareResult(red, "r" + tag, "女", "深圳", blue, "b" + tag, "男", "上海");
        assertTrue(d.save().isOk());
        return d;
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> rows(RecyclerView rv) throws Exception {
        // Field.get returns the adapter's own list object, so each call shows the list as it is at
        // that moment. That is why waitFor conditions call rows again instead of keeping a result.
        Field f = CommonAdapter.class.getDeclaredField("mList");
        f.setAccessible(true);
        return (List<T>) f.get(rv.getAdapter());
    }

    /** Binds row pos into a fresh holder, as the RecyclerView does. */
    static View row(RecyclerView rv, int pos) {
        // View type 0 is passed; the adapter's real view type isn't consulted.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, pos);
        return h.itemView;
    }

    /** A finger pull up over the layout's list, scrolled to its end: load more. */
    static void pullUp(SwipeToLoadLayout swipe) {
        RecyclerView rv = swipe.findViewById(R.id.swipe_target);
        // Scrolls to the last item and idles 50ms so the layout sees the list at its end before
        // the gesture starts, which is where it takes an upward pull as load-more.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // The finger moves from y 400 to 100 at x 50, a 300 px pull upward, with event times 0,
        // 10, 20 and 30 ms. Each event is recycled once it has been dispatched.
        float[] ys = {400, 300, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(0, i * 10, actions[i], 50, ys[i], 0);
            swipe.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    static <T extends Fragment> T fragment(MainActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        // If no fragment of that class is attached, an AssertionError naming the class fails the
        // test.
        throw new AssertionError(cls.getSimpleName());
    }

    /** Sets the active network (null = offline), returning the one before. */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    private RecyclerView list(MainActivity a) {
        return fragment(a, DareFragment.class).getView().findViewById(R.id.swipe_target);
    }

    @Test
    public void pagesByModifiedTimeWithHeadsLoadMoreAndCache() throws Exception {
        signIn("小明", "男", "北京");
        DareResult[] d = new DareResult[12];
        for (int i = 0; i < 12; i++) {
            d[i] = dare("" + i, 0, 0);
        }
        // atomicAdd changes d[3] on the server after the others were saved, so by modified time it
        // sorts first. That gives the order 3, 11 down to 4, then 2, and only 1 and 0 remain for
        // the second page.
        assertTrue(d[3].atomicAdd("blueScore", 1).isOk()); // newest now
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView rv = list(c.get());
        // The wait also requires a non-null red Person, so it ends only after the heads for the
        // first row have been filled in, not on the bare page.
        waitFor(() -> rows(rv).size() == 10 && ((DareResult) rows(rv).get(0)).getUserRed() != null);
        String[] order = {"3", "11", "10", "9", "8", "7", "6", "5", "4", "2"};
        List<DareResult> page = rows(rv);
        for (int i = 0; i < 10; i++) {
            DareResult r = page.get(i);
            assertEquals("r" + order[i], r.getUserRed().getNickName());
            assertEquals("http://127.0.0.1:1/r" + order[i], r.getUserRedHeaderImgUrl());
            assertEquals("http://127.0.0.1:1/b" + order[i], r.getUserBlueHeaderImgUrl());
        }

        SwipeToLoadLayout swipe = fragment(c.get(), DareFragment.class).getView().findViewById(R.id.swipeToLoadLayout);
        // The second pull appends the last two rows, 1 then 0, which brings the count to 12. The
        // third pull only raises the no-more-data toast.
        pullUp(swipe);
        waitFor(() -> rows(rv).size() == 12);
        assertEquals("http://127.0.0.1:1/b1", ((DareResult) rows(rv).get(10)).getUserBlueHeaderImgUrl());
        assertEquals("r0", ((DareResult) rows(rv).get(11)).getRedNickName());
        pullUp(swipe);
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(rv).size());

        // the header's right icon refreshes from page 0
        CommonHeaderView header = fragment(c.get(), DareFragment.class).getView().findViewById(R.id.commonHeaderView);
        // The refresh replaces the 12 rows with page 0 again, 10 rows with 3 first.
        header.getRightView().performClick();
        waitFor(() -> rows(rv).size() == 10);
        assertEquals("r3", ((DareResult) rows(rv).get(0)).getRedNickName());

        c.pause().stop().destroy();
        // Going offline after destroy makes the new activity build its list without the server.
        NetworkInfo online = network(null);
        // Clearing the DAO session drops its cached entities, so the new activity reads rows back
        // from the database.
        DaoManager.getInstance().getDaoSession().clear(); // a new process reads rows from the file
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<DareResult> cached = rows(list(again));
        assertEquals(10, cached.size());
        // Cached rows have no red Person object but keep its nickname and URL fields. Row 9 is
        // pair 2, the last on the first page.
        assertNull(cached.get(0).getUserRed());
        assertEquals("r3", cached.get(0).getRedNickName());
        assertEquals("http://127.0.0.1:1/b2", cached.get(9).getUserBlueHeaderImgUrl());
        // The share click works on a cached row because it builds the red and blue Persons from
        // the row's name and URL fields; the red one is sent as parmas_one.
        row(list(again), 0).findViewById(R.id.tvShare).performClick(); // sides built from the row's fields
        Person red = shadowOf(again).getNextStartedActivityForResult().intent.getParcelableExtra("parmas_one");
        assertEquals("r3", red.getNickName());
        assertEquals("http://127.0.0.1:1/r3", red.getHeaderImgUrl());

        // online again, the new screen's header icon spins while it refreshes
        network(online);
        View icon = fragment(again, DareFragment.class).getView()
                .<CommonHeaderView>findViewById(R.id.commonHeaderView).getRightView();
        icon.performClick();
        // AnimationUtil keeps its animator in the static field anim, which is read here to check
        // which view spins and when it stops.
        Field spin = AnimationUtil.class.getDeclaredField("anim");
        spin.setAccessible(true);
        ObjectAnimator anim = (ObjectAnimator) spin.get(null);
        assertTrue(anim.isStarted());
        assertEquals(icon, anim.getTarget());
        waitFor(() -> ((DareResult) rows(list(again)).get(0)).getUserRed() != null);
        // The animator is stopped once the refreshed list has Persons again.
        assertFalse(anim.isStarted());
    }

    @Test
    public void votesOncePerUserThroughMate() throws Exception {
        HSUser user = signIn("小明", "男", "北京");
        // The Persons start at 5 and 2, while the DareResult's own scores start unset. So one red
        // vote gives redScore 1 and red Person score 6.
        DareResult d = dare("v", 5, 2);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(a);
        waitFor(() -> rows(rv).size() == 1 && ((DareResult) rows(rv).get(0)).getUserRed() != null);

        row(rv, 0).findViewById(R.id.tv_left).performClick();
        waitFor(() -> "点评成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> mates = server.all("Mate");
        assertEquals(1, mates.size());
        // The Mate row links the voting user to the DareResult through its submitObjectKey and
        // dareResultObjectKey strings.
        assertEquals(user.getObjectId(), mates.get(0).getString("submitObjectKey"));
        assertEquals(d.getObjectId(), mates.get(0).getString("dareResultObjectKey"));
        assertEquals(1, server.get("DareResult", d.getObjectId()).getInt("redScore"));
        assertEquals(6, server.get("Person", d.getUserRed().getObjectId()).getInt("score"));
        View shown = row(rv, 0);
        // Rebinding the row after the vote shows the new red count of 1 and the left head mark.
        assertEquals("1", ((TextView) shown.findViewById(R.id.tv_score_red)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_left_header).getVisibility());

        // a fresh list has no marks; the server still refuses this user's second vote
        CommonHeaderView header = fragment(a, DareFragment.class).getView().findViewById(R.id.commonHeaderView);
        // Keeping the old row object lets the wait tell the refreshed list apart from the old one,
        // since both have one row.
        Object before = rows(rv).get(0);
        header.getRightView().performClick();
        waitFor(() -> rows(rv).size() == 1 && rows(rv).get(0) != before);
        row(rv, 0).findViewById(R.id.tv_right).performClick();
        // After the refresh the row has no local vote mark, so the blue tap reaches the server,
        // and the server answers with the already-voted toast.
        waitFor(() -> "你已经点评过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.all("Mate").size());
        // optInt is used because blueScore was never written and would be absent; the blue Person
        // stays at 2.
        assertEquals(0, server.get("DareResult", d.getObjectId()).optInt("blueScore"));
        assertEquals(2, server.get("Person", d.getUserBlue().getObjectId()).getInt("score"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharesTheScreenshotPath() throws Exception {
        signIn("小明", "男", "北京");
        dare("s", 7, 3);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(a);
        waitFor(() -> rows(rv).size() == 1 && ((DareResult) rows(rv).get(0)).getUserRed() != null);

        row(rv, 0).findViewById(R.id.tvShare).performClick();
        // The share starts ScreenshotDareActivity for a result and is checked below to use request
        // code 201.
        org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(sent);
        assertEquals(ScreenshotDareActivity.class.getName(), sent.intent.getComponent().getClassName());
        ScreenshotDareActivity shot = Robolectric.buildActivity(ScreenshotDareActivity.class, sent.intent).setup().get();
        // The screen shows the red Person's score of 7; with red 7 ahead of blue 3, the first
        // result image is visible and the second is gone.
        assertEquals("7", ((TextView) shot.findViewById(R.id.tv_score_red)).getText().toString());
        assertEquals(View.VISIBLE, shot.findViewById(R.id.iv_compare_result).getVisibility());
        assertEquals(View.GONE, shot.findViewById(R.id.iv_compare_result2).getVisibility());
        // Within 100ms of posted work the screen saves itself as a PNG and finishes with result
        // code 300 and the file path in "key". The saved image is 330dp tall.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertTrue(shot.isFinishing());
        assertEquals(300, shadowOf(shot).getResultCode());
        Intent back = shadowOf(shot).getResultIntent();
        File png = new File(back.getStringExtra("key"));
        assertTrue(png.isFile());
        byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(DensityUtils.dp2px(shot, 330), b.getHeight());
        assertEquals(sent.requestCode, 201);
    }
}
