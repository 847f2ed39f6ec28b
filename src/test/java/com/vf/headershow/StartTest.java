/*
 * StartActivity starts CacheService immediately. After 2 s it opens LoginActivity when no user is
 * kept and MainActivity after a sign-in, then finishes. CacheService copies the weiXin, qq and
 * tell fields of the Communic record into Constant, and leaves Constant unchanged when there is no
 * record.
 */
package com.vf.headershow;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvirex.sdk.core.TaskDispatcher;
import com.vf.headershow.activity.LoginActivity;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.activity.StartActivity;
import com.vf.headershow.config.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

/** Start: the splash routes by the kept user and starts CacheService, which fills Constant. */
public class StartTest extends ServerTestBase {

    /** Runs the splash for 2 s; returns the activity it opened and the service it started. */
    private Intent[] splash(Class<?> expected) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The service is checked before the looper runs, so it must be started during setup, not
        // after the delay.
        Intent service = shadowOf(start).getNextStartedService();
        assertEquals(CacheService.class.getName(), service.getComponent().getClassName());
        // Two seconds of looper time cover the splash delay before it routes.
        ShadowLooper.idleMainLooper(2, SECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Index 0 is the activity intent and index 1 is the service intent.
        return new Intent[] {next, service};
    }

    @Test
    public void noUserOpensLogin() {
        splash(LoginActivity.class);
    }

    @Test
    public void keptUserOpensMain() throws Exception {
        signIn("小红", "女", "上海");
        splash(MainActivity.class);
    }

    @Test
    public void cacheServiceCopiesFirstCommunic() throws Exception {
        // Known values are set first so the test can see that an empty query leaves them
        // unchanged.
        Constant.WEIXIN_NUMBER = "wx0";
        Constant.QQ_NUMBER = "qq0";
        Constant.TELL_NUMBER = "tel0";
        Intent service = splash(LoginActivity.class)[1];
        // No record yet: the query ends and Constant keeps its values.
        Robolectric.buildService(CacheService.class, service).create().startCommand(0, 1);
        final AtomicBoolean done = new AtomicBoolean();
        // A marker task is enqueued on the same dispatcher name after the service's query. Once it
        // has run, the test takes the query as finished.
        TaskDispatcher.getDispatcher("DroiQueryOPQueueCloud").enqueueTask(() -> done.set(true));
        waitFor(done::get);
        assertEquals("wx0", Constant.WEIXIN_NUMBER);
        assertEquals("qq0", Constant.QQ_NUMBER);
        assertEquals("tel0", Constant.TELL_NUMBER);

        // Field mapping: weiXin goes to WEIXIN_NUMBER, qq to QQ_NUMBER and tell to TELL_NUMBER.
        server.put("Communic", new JSONObject().put("weiXin", "hs_wx").put("qq", "12345").put("tell", "4008001234"));
        // A new service instance runs with start id 2 so it queries again and finds the record now
        // on the server.
        Robolectric.buildService(CacheService.class, service).create().startCommand(0, 2);
        waitFor(() -> "4008001234".equals(Constant.TELL_NUMBER));
        assertEquals("hs_wx", Constant.WEIXIN_NUMBER);
        assertEquals("12345", Constant.QQ_NUMBER);
    }
}
