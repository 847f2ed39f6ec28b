/*
 * Drives DroiAuthenticator against a local StandInServer: authRequest starting AuthActivity, page
 * results passed through the JavaScript bridge, token checks and account-info lookups. Login
 * results come from fetching the authorize URL with form answers appended and cutting the JSON out
 * of the returned page's script. Callbacks that report before the call returns are collected in
 * results, and callbacks arriving later go through the async queue with a ten-second poll.
 */
package com.ixvirex.sdk.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ixvirex.sdk.core.Core;
import com.ixvirex.sdk.oauth.callback.DroiAccountLoginCallBack;
import com.ixvirex.sdk.oauth.callback.GetAccountInfoCallBack;
import com.ixvirex.sdk.oauth.ui.AuthActivity;
import com.teltaria.aidlservice.internal.DroiConstants;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import standin.WeChatAccount;

/** Account authorization, token check and account info against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DroiAuthenticatorTest
{
    private StandInServer server;
    private Activity activity;
    private DroiAuthenticator auth;
    /**
     * Callback outputs in call order, read right after the call that produced them, so those
     * callbacks have to run before the call returns.
     */
    private final List<String> results = new ArrayList<String>();
    /**
     * Capacity 4; each later callback adds one entry, and a poll that times out yields null, which
     * fails the test when it is dereferenced.
     */
    private final BlockingQueue<Object[]> async = new ArrayBlockingQueue<Object[]>(4);

    @Before
    public void setUp()
    {
        server = StandInServer.start(0, new WeChatAccount("oid1", "tok1", "Nick", 1, "", ""));
        DroiConstants.IP_LIST_URL = server.ipListUrl();
        // Internet and network-state permissions are granted before Core.initialize runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        Core.initialize(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        auth = new DroiAuthenticator(activity);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private static String get(String url) throws Exception
    {
        // try-with-resources closes the stream even when reading throws.
        try (InputStream in = new URL(url).openStream())
        {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The JSON the result page's script hands to DroiAccountSDK.onLoginResult. */
    private static String pageResult(String authUrl, String answer) throws Exception
    {
        String html = get(authUrl + answer);
        // 29 is the length of the prefix DroiAccountSDK.onLoginResult( so i points just past the
        // opening parenthesis.
        int i = html.indexOf("DroiAccountSDK.onLoginResult(") + 29;
        // The argument is a JavaScript string literal; wrapping it in brackets and parsing it as a
        // JSON array unescapes it, so getString(0) returns the JSON text itself.
        return new JSONArray("[" + html.substring(i, html.indexOf(");</script>")) + "]").getString(0);
    }

    /** authRequest, then the AuthActivity it starts, built from the started intent. */
    private AuthActivity request() throws Exception
    {
        // The callback records ok or error together with the text it received, which the tests
        // compare with the page result.
        auth.authRequest(activity, ResponseType.TOKEN, new DroiAccountLoginCallBack()
        {
            public void onSuccess(String authToken)
            {
                results.add("ok " + authToken);
            }

            public void onError(String error)
            {
                results.add("error " + error);
            }
        });
        // The started intent carries the request, with app id and device id, plus a response
        // object the page reports to.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("headershow-local", AuthRequest.fromIntent(intent).getAppId());
        assertEquals(Core.getDroiDeviceId(), AuthRequest.fromIntent(intent).getDeviceId());
        assertNotNull(DroiAuthorizeResponse.fromIntent(intent));
        // Builds the page from that intent, the way it would be started from the activity.
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    private static WebView webView(AuthActivity page) throws Exception
    {
        // The page's WebView is a private field, so it is read through reflection.
        Field f = AuthActivity.class.getDeclaredField("webView");
        f.setAccessible(true);
        return (WebView) f.get(page);
    }

    private static void bridge(AuthActivity page, String json) throws Exception
    {
        // Calls the object registered as DroiAccountSDK directly, the way the page's script would.
        Object js = shadowOf(webView(page)).getJavascriptInterface("DroiAccountSDK");
        java.lang.reflect.Method m = js.getClass().getMethod("onLoginResult", String.class);
        m.setAccessible(true);
        m.invoke(js, json);
    }

    @Test
    public void pageResultsReachTheCaller() throws Exception
    {
        AuthActivity page = request();
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        // The page loads exactly the URL the request builds, which targets the server's authorize
        // path and serves a form with an account field.
        assertEquals(AuthRequest.fromIntent(page.getIntent()).buildAuthUrl(page), url);
        assertTrue(url.startsWith(server.baseUrl() + "/account/oauth/authorize?"));
        assertTrue(get(url).contains("name=\"account\""));

        // An account plus confirm=1 grants; the JSON the page yields reaches onSuccess unchanged,
        // and the page finishes.
        String granted = pageResult(url, "&account=alice&confirm=1");
        bridge(page, granted);
        assertEquals("ok " + granted, results.get(0));
        assertTrue(page.isFinishing());

        // A denial reaches onError with the page's JSON but leaves the page open.
        page = request();
        String denied = pageResult(url, "&confirm=0");
        bridge(page, denied);
        assertEquals("error " + denied, results.get(1));
        assertFalse(page.isFinishing());

        page = request();
        // Back press reports "cancel authorizing" and finishes the page.
        page.onBackPressed();
        assertEquals("error cancel authorizing", results.get(2));
        assertTrue(page.isFinishing());

        // A page started with the request but no response object still finishes on back press.
        Intent bare = new Intent(activity, AuthActivity.class);   // no response to report to
        AuthRequest.fromIntent(page.getIntent()).saveToIntent(bare);
        page = Robolectric.buildActivity(AuthActivity.class, bare).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void checkTokenExpire() throws Exception
    {
        // An empty token is reported before the call returns, with code 470001 and a null message.
        auth.checkTokenExpire("", (error, msg) -> results.add(error.getCode() + " " + msg));
        assertEquals("470001 null", results.get(0));

        // Gets a real token by granting on the authorize page directly, without going through
        // AuthActivity.
        String url = AuthRequest.create("d", "headershow-local", ResponseType.TOKEN, null, "p", "en", null)
                .buildAuthUrl(activity);
        JSONObject granted = new JSONObject(pageResult(url, "&account=bob&confirm=1"));
        auth.checkTokenExpire(granted.getString("access_token"), (error, msg) -> async.add(new Object[] {error, msg}));
        Object[] r = async.poll(10, TimeUnit.SECONDS);
        // A valid token gives code 0 and an answer whose openid matches the grant.
        assertEquals(0, ((OauthError) r[0]).getCode());
        assertEquals(granted.getString("openid"), new JSONObject((String) r[1]).getString("openid"));

        auth.checkTokenExpire("unknown", (error, msg) -> async.add(new Object[] {error, msg}));
        // An unknown token gives 470004 while the server runs; with the server stopped, the same
        // call gives 470002 and a null answer.
        assertEquals(470004, ((OauthError) async.poll(10, TimeUnit.SECONDS)[0]).getCode());

        server.stop();   // the account server drops away: an error and no answer
        auth.checkTokenExpire("unknown", (error, msg) -> async.add(new Object[] {error, msg}));
        r = async.poll(10, TimeUnit.SECONDS);
        assertEquals(470002, ((OauthError) r[0]).getCode());
        assertEquals(null, r[1]);
    }

    @Test
    public void getAccountInfo() throws Exception
    {
        // Each blank or null argument is rejected at once with 470001 and a message naming the
        // first missing one, checked in the order openid, token, scope.
        GetAccountInfoCallBack back = (error, info) -> results.add(error.getCode() + " " + error.getMessage());
        auth.getAccountInfo("", "", "", back);
        auth.getAccountInfo("o", "", "", back);
        auth.getAccountInfo("o", "t", null, back);
        assertEquals("470001 OpenId is null or empty string!", results.get(0));
        assertEquals("470001 Token is null or empty string!", results.get(1));
        assertEquals("470001 The scope is null or empty string!", results.get(2));
        // Exactly one result per rejected call at this point.
        assertEquals(3, results.size());

        String url = AuthRequest.create("d", "headershow-local", ResponseType.TOKEN, null, "p", "en", null)
                .buildAuthUrl(activity);
        JSONObject granted = new JSONObject(pageResult(url, "&account=carol&confirm=1"));
        // With the granted openid and token and the userinfo scope, the answer holds the nickname
        // of the granting account, carol.
        auth.getAccountInfo(granted.getString("openid"), granted.getString("access_token"), "userinfo",
                (error, info) -> async.add(new Object[] {error, info}));
        Object[] r = async.poll(10, TimeUnit.SECONDS);
        assertEquals(0, ((OauthError) r[0]).getCode());
        assertEquals("carol", new JSONObject((String) r[1]).getString("nickname"));
    }
}
