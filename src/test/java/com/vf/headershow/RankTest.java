/*
 * Seeds people through the SDK's save (twelve women, three men and the signed-in user's own
 * score-1 record), then opens the rank tab of MainActivity. The first test covers the three child
 * tabs: filtering by sex, order by descending score, pages of ten, a pull-up load more, and
 * opening DetailActivity from a row. It also checks that a fresh MainActivity shows the same rows
 * for each tab after network(null) and a cleared DAO session. The second test checks that a load
 * more after an empty page asks for the same page again. Lists are read with the row helpers from
 * DareTest.
 */
package com.vf.headershow;

import static com.vf.headershow.DareTest.network;
import static com.vf.headershow.DareTest.pullUp;
import static com.vf.headershow.DareTest.row;
import static com.vf.headershow.DareTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.vf.headershow.activity.DetailActivity;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.dao.DaoManager;
import com.vf.headershow.fragment.rankChildFragment.RankChildFragment;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Person;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Rankings (RankFragment's three RankChildFragment tabs in MainActivity). */
public class RankTest extends ServerTestBase {

    /**
     * Sorted by descending score, the top ten are 60, 51, 45, 38, 30, 27, 22, 18, 14 and 12, which
     * leaves 9 and 7 for page two.
     */
    private static final int[] WOMEN = {30, 12, 45, 7, 60, 22, 18, 51, 9, 38, 27, 14};
    /**
     * Sorted, the men are 50, 20 and 2, which is a single page of three rows.
     */
    private static final int[] MEN = {50, 2, 20};

    /** Opens the rank tab and lets the pager make its pages. */
    private static ViewPager openRank(MainActivity a) {
        ((BottomNavigationBar) a.findViewById(R.id.navigation)).selectTab(2);
        // Gives the main looper 100 ms so the pager creates and attaches its child fragments
        // before tab() searches for them.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return a.findViewById(R.id.viewPager);
    }

    /**
     * Finds the page by its mParam1 title rather than its position. It throws an AssertionError
     * naming the title if no attached RankChildFragment has that title.
     */
    private static RankChildFragment tab(MainActivity a, String title) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankChildFragment && title.equals(((RankChildFragment) f).mParam1)) {
                return (RankChildFragment) f;
            }
        }
        throw new AssertionError(title);
    }

    private static RecyclerView list(MainActivity a, String title) {
        // swipe_target is the RecyclerView that the tab's SwipeToLoadLayout wraps.
        return tab(a, title).getView().findViewById(R.id.swipe_target);
    }

    /**
     * Casts every row to Person, so it works only on lists whose adapter holds Person objects.
     */
    private static List<String> names(RecyclerView rv) throws Exception {
        List<String> n = new ArrayList<>();
        for (Object p : rows(rv)) {
            n.add(((Person) p).getNickName());
        }
        return n;
    }

    @Test
    public void tabsFilterOrderPageAndCache() throws Exception {
        HSUser user = signIn("小红", "女", "广州");
        Person own = new Person("小红", "女", "http://127.0.0.1:1/me", "广州", user);
        // A score of 1 is below every seeded woman, so the user's own record ranks last among the
        // women, after w7.
        own.setScore(1);
        assertTrue(own.save().isOk());
        for (int i = 0; i < WOMEN.length; i++) {
            assertTrue(new Person("w" + WOMEN[i], "女", "http://127.0.0.1:1/w", "杭州", WOMEN[i]).save().isOk());
        }
        for (int s : MEN) {
            assertTrue(new Person("m" + s, "男", "http://127.0.0.1:1/m", "南京", s).save().isOk());
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ViewPager pager = openRank(a);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("女神榜", pager.getAdapter().getPageTitle(0));
        assertEquals("男神榜", pager.getAdapter().getPageTitle(1));
        assertEquals("综合榜", pager.getAdapter().getPageTitle(2));

        RecyclerView women = list(a, "女神榜");
        RecyclerView men = list(a, "男神榜");
        RecyclerView all = list(a, "综合榜");
        // Expected first pages: women gives 10 of 13 rows (12 seeded plus the user), men gives all
        // 3, and the combined tab gives 10 of 16.
        waitFor(() -> rows(women).size() == 10 && rows(men).size() == 3 && rows(all).size() == 10);
        assertEquals(List.of("w60", "w51", "w45", "w38", "w30", "w27", "w22", "w18", "w14", "w12"), names(women));
        assertEquals(List.of("m50", "m20", "m2"), names(men));
        // The combined tab merges both sexes by score: m50 falls between 51 and 45, and m20 falls
        // between 22 and 18.
        assertEquals(List.of("w60", "w51", "m50", "w45", "w38", "w30", "w27", "w22", "m20", "w18"), names(all));
        // tv_rank shows the 1-based position, so the first row reads 1 and the tenth reads 10.
        assertEquals("1", ((TextView) row(all, 0).findViewById(R.id.tv_rank)).getText().toString());
        assertEquals("10", ((TextView) row(all, 9).findViewById(R.id.tv_rank)).getText().toString());

        pullUp(tab(a, "女神榜").getView().<SwipeToLoadLayout>findViewById(R.id.swipeToLoadLayout));
        // Page two holds the remaining three women, w9 (9), w7 (7) and the user (1), which brings
        // the list to 13 rows.
        waitFor(() -> rows(women).size() == 13);
        assertEquals(List.of("w9", "w7", "小红"), names(women).subList(10, 13));

        // Row 1 of the men's list is m20, the second of 50, 20, 2.
        row(men, 1).findViewById(R.id.tv_share).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // DetailActivity receives the tapped Person as a Parcelable under the extra "key".
        assertEquals("m20", ((Person) detail.getParcelableExtra("key")).getNickName());

        // rows are kept per tab and shown first on the next start
        c.pause().stop().destroy();
        // With network(null) set and the DAO session cleared, the lists checked below must come
        // from what the first MainActivity kept.
        network(null);
        DaoManager.getInstance().getDaoSession().clear();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        openRank(again);
        // The women list is compared with all 13 rows loaded earlier, not just the first ten, so
        // the kept rows include pages added by load more.
        assertEquals(names(women), names(list(again, "女神榜")));
        assertEquals(List.of("m50", "m20", "m2"), names(list(again, "男神榜")));
        assertEquals(names(all), names(list(again, "综合榜")));
    }

    @Test
    public void loadMoreAfterAnEmptyPageAsksForThatPageAgain() throws Exception {
        HSUser user = signIn("小红", "女", "广州");
        assertTrue(new Person("小红", "女", "http://127.0.0.1:1/me", "广州", user).save().isOk());
        // Ten men with scores 20 to 29 fill exactly one page, so the first pull-up finds nothing
        // further.
        for (int i = 0; i < 10; i++) {
            assertTrue(new Person("m" + (20 + i), "男", "http://127.0.0.1:1/m", "南京", 20 + i).save().isOk());
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        openRank(a);
        RecyclerView men = list(a, "男神榜");
        // The women tab holds only the user's own record, and the combined tab shows 10 of the 11
        // people.
        waitFor(() -> rows(men).size() == 10 && rows(list(a, "女神榜")).size() == 1 && rows(list(a, "综合榜")).size() == 10);
        SwipeToLoadLayout swipe = tab(a, "男神榜").getView().findViewById(R.id.swipeToLoadLayout);
        pullUp(swipe);
        // This toast marks the empty page.
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        // m5 scores below all ten men, so it belongs on page two. An eleventh row appearing
        // therefore shows that the second pull-up asked for page two again, not page three.
        assertTrue(new Person("m5", "男", "http://127.0.0.1:1/m", "南京", 5).save().isOk());
        pullUp(swipe);
        waitFor(() -> rows(men).size() == 11);
        assertEquals("m5", names(men).get(10));
    }
}
