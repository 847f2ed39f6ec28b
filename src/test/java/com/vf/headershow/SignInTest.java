/*
 * Drives WeChat sign-in. Tapping tv_login shows a progress bar and starts WXEntryActivity with
 * type 1. That activity starts itself with the provider's code, which the test delivers through
 * newIntent. With network, the profile is saved to the server, MainActivity opens, and both the
 * login and entry screens finish. Without network, a 登录失败 toast shows, entry finishes, and login
 * stays open.
 */
package com.vf.headershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvirex.sdk.core.DroiUser;
import com.vf.headershow.activity.LoginActivity;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import standin.WeChatAccount;

/** WeChat sign-in from LoginActivity through WXEntryActivity to MainActivity. */
public class SignInTest extends ServerTestBase {
    /**
     * Both screens are kept as fields so each test can check their finishing state after the
     * helper returns.
     */
    private LoginActivity login;
    private WXEntryActivity entry;

    /** Taps tv_login, opens WXEntryActivity as asked and hands it the provider's code as a new intent. */
    private void tapLoginAndDeliverCode(boolean network) throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        // The progress bar is the second child of the content view, after the layout itself, and
        // its child 1 holds the text.
        ViewGroup bar = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals("正在拉取微信...", ((TextView) bar.getChildAt(1)).getText().toString());
        // 0xFF4169E1 is an opaque ARGB colour.
        assertEquals(0xFF4169E1, ((ColorDrawable) bar.getBackground()).getColor());
        Intent wx = shadowOf(login).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        assertEquals(1, wx.getIntExtra("type", 0));
        ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        entry = c.get();
        final AtomicReference<Intent> code = new AtomicReference<>();
        waitFor(() -> {
            code.set(shadowOf(entry).getNextStartedActivity());
            return code.get() != null;
        });
        // The code comes back as an intent addressed to WXEntryActivity itself, so it is delivered
        // to the running instance with newIntent.
        assertEquals(WXEntryActivity.class.getName(), code.get().getComponent().getClassName());
        if (!network) {
            // The network is removed only after the code has arrived, so only the later userinfo
            // step runs offline.
            ConnectivityManager cm = (ConnectivityManager) entry.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        c.newIntent(code.get());
    }

    @Test
    public void signInSavesWeChatProfileAndOpensMain() throws Exception {
        tapLoginAndDeliverCode(true);
        final AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            next.set(shadowOf(entry).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(MainActivity.class.getName(), next.get().getComponent().getClassName());
        assertTrue(entry.isFinishing());
        assertTrue(login.isFinishing());

        HSUser user = DroiUser.getCurrentUser(HSUser.class);
        assertTrue(user.isLoggedIn());
        JSONObject stored = server.get("_User", user.getObjectId());
        assertEquals(ACCOUNT.openid, stored.getJSONObject("authData").getJSONObject("Weixin").getString("id"));
        assertEquals("小明", stored.getString("nickName"));
        // The account's sex value 1 is stored as 男.
        assertEquals("男", stored.getString("sex"));
        // The city is stored exactly as WeChat gave it, in English.
        assertEquals(ACCOUNT.city, stored.getString("city"));
        assertEquals(ACCOUNT.headimgurl, stored.getString("avatar"));
    }

    @Test
    public void profileWithoutSexStillSignsIn() throws Exception {
        // Same account as ACCOUNT except that sex is null.
        start(new WeChatAccount("wx-openid", "wx-token", "小明", null, ACCOUNT.headimgurl, ACCOUNT.city));
        tapLoginAndDeliverCode(true);
        waitFor(() -> shadowOf(entry).getNextStartedActivity() != null);
        // A profile without sex is still saved, with sex stored as 女.
        assertEquals("女", server.get("_User", DroiUser.getCurrentUser().getObjectId()).getString("sex"));
    }

    @Test
    public void noNetworkForUserInfoFailsAndCloses() throws Exception {
        tapLoginAndDeliverCode(false);
        waitFor(() -> entry.isFinishing());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // A failed sign-in opens no further screen and leaves LoginActivity running.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
