/*
 * Checks the rows of MainActivity's Me tab one by one: each tap must start the expected activity,
 * which is then built from that intent and its first screen inspected. The tap helper signs in and
 * opens MainActivity on the Me tab only on its first call, so later taps in the same test reuse
 * that activity and user. Check update is tried with and without an active network, help with its
 * bundled page and the reload button, and the other rows by their titles or the Person they pass.
 */
package com.vf.headershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.vf.headershow.activity.DetailActivity;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.activity.me.AboutActivity;
import com.vf.headershow.activity.me.CheckUpdateActivity;
import com.vf.headershow.activity.me.HelpActivity;
import com.vf.headershow.activity.me.SettingActivity;
import com.vf.headershow.config.Constant;
import com.vf.headershow.model.Person;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The Me tab's check update, help, settings, about and share-mine, each opened by its row. */
public class MeScreensTest extends ServerTestBase {

    /**
     * Created lazily by tap; JUnit builds a fresh instance for each test, so each test signs in
     * once.
     */
    private MainActivity main;

    /** Taps the row on the Me tab of MainActivity (signed in and opened on the first tap) and returns the intent it started. */
    private Intent tap(int row) throws Exception {
        if (main == null) {
            signIn("小明", "男", "北京");
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(3);
            // Tab 3 is the Me tab, and pending fragment transactions are run at once so its rows
            // exist before findViewById.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        main.findViewById(row).performClick();
        // getNextStartedActivity consumes each intent it returns, so this is the one the tap just
        // started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void checkUpdateShowsVersionAndAnswersFromNetwork() throws Exception {
        Intent start = tap(R.id.item1);
        assertEquals(CheckUpdateActivity.class.getName(), start.getComponent().getClassName());
        CheckUpdateActivity a = Robolectric.buildActivity(CheckUpdateActivity.class, start).setup().get();
        assertEquals("版本信息: 1.0", text(a, R.id.tvVersion));
        // checkVersion(null) calls the button handler directly; with the emulated network it
        // reports that the app is current.
        a.checkVersion(null);
        assertEquals("已是最新版，无需更新", ShadowToast.getTextOfLatestToast());
        // Clearing the active network info makes the same handler take its offline branch.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.checkVersion(null);
        assertEquals("网络已断开，请检查网络连接!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpLoadsHelpUrlAndReloads() throws Exception {
        Intent start = tap(R.id.item2);
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class, start).setup().get();
        WebView web = a.findViewById(R.id.webview);
        assertEquals(Constant.HELP_URL, shadowOf(web).getLastLoadedUrl());
        // the page ships with the app
        assertTrue(a.getAssets().open(Constant.HELP_URL.replace("file:///android_asset/", "")).read() > 0);
        // The header's right icon reloads the page once, and the URL stays the help page.
        a.findViewById(R.id.iv_right).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(Constant.HELP_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsAboutAndShareMineOpen() throws Exception {
        Intent settings = tap(R.id.item5);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen shows its title in the header's centre text.
        assertEquals("设置", text(Robolectric.buildActivity(SettingActivity.class, settings).setup().get(), R.id.tv_center));
        Intent about = tap(R.id.item6);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("版本信息: 1.0", text(Robolectric.buildActivity(AboutActivity.class, about).setup().get(), R.id.tv_about_version));
        // The share-mine row starts DetailActivity with the signed-in user's Person under the key
        // extra.
        Intent share = tap(R.id.item4);
        assertEquals(DetailActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("小明", ((Person) share.getParcelableExtra("key")).getNickName());
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, share).setup().get();
        assertEquals("昵称: 小明", text(d, R.id.tvNickName));
    }
}
