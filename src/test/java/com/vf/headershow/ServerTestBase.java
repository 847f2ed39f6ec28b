/*
 * Base of the app's Robolectric tests. Before each test it starts a local server for a WeChat
 * account and points DroiConstants.IP_LIST_URL and Constant.WECHAT_HOST at it. After each test it
 * stops the server and nulls the singleton instances of DaoManager, PersonUtil and DareResultUtil.
 * The helpers build on this state: waitFor polls the main looper, signIn logs in through the SDK
 * against the running server, and devicePictures registers a provider that answers picture
 * queries.
 */
package com.vf.headershow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiUser;
import com.ixvirex.sdk.core.OAuthProvider;
import com.teltaria.aidlservice.internal.DroiConstants;
import com.vf.headershow.config.Constant;
import com.vf.headershow.dao.DaoManager;
import com.vf.headershow.dao.util.DareResultUtil;
import com.vf.headershow.dao.util.PersonUtil;
import com.vf.headershow.model.HSUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import standin.WeChatAccount;

/**
 * These tests run the app against the stand-in server started in-process; the app's settings point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** The userinfo request names no language, so WeChat gives the city in English. */
    protected static final WeChatAccount ACCOUNT =
            new WeChatAccount("wx-openid", "wx-token", "小明", 1, "http://127.0.0.1:1/head.png", "Beijing");

    /**
     * Tests use this field to read and seed server records; start replaces it.
     */
    protected StandInServer server;

    @Before
    public void startServer() {
        start(ACCOUNT);
    }

    /** Starts the stand-in server for the account, in place of the one running. */
    protected void start(WeChatAccount account) {
        // start also runs after the @Before call when a test needs another account, as in
        // profileWithoutSexStillSignsIn, so the old server is stopped first.
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start(0, account);
        // Both settings are written after the server starts because their values come from that
        // server's URLs.
        DroiConstants.IP_LIST_URL = server.ipListUrl();
        Constant.WECHAT_HOST = server.baseUrl();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The app keeps its database in singletons; the next test is a new device with its own files.
        for (Class<?> holder : new Class<?>[] {DaoManager.class, PersonUtil.class, DareResultUtil.class}) {
            for (Field field : holder.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == holder) {
                    field.setAccessible(true);
                    // A null receiver is accepted because the field is static.
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper, in real time since the SDK works on background threads, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // There are at most 1000 rounds with a 10 ms sleep each, so the wait lasts roughly ten
        // seconds plus looper time before it fails with "timed out".
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            // Using Boolean.TRUE.equals means a null result from the condition counts as false
            // instead of throwing.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Signs in through the SDK's WeChat provider, as WXEntryActivity does, and saves the profile. */
    protected HSUser signIn(String nickName, String sex, String city) throws Exception {
        // A plain Activity is the host for the provider, so no screen of the app runs during
        // sign-in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OAuthProvider provider = OAuthProvider.createAuthProvider(OAuthProvider.AuthProvider.Weixin, activity);
        final AtomicReference<HSUser> ref = new AtomicReference<>();
        DroiUser.loginOAuthAsync(activity, provider, new DroiCallback<HSUser>() {
            @Override
            public void result(HSUser user, DroiError error) {
                // This assertion runs in the SDK's callback; on failure it reports the DroiError
                // text.
                assertTrue(error.toString(), error.isOk());
                ref.set(user);
            }
        }, HSUser.class);
        final AtomicReference<Intent> back = new AtomicReference<>();
        // The provider starts an activity for the WeChat step; its intent is then handed back as
        // the activity result to finish the login.
        waitFor(() -> {
            back.set(shadowOf(activity).getNextStartedActivity());
            return back.get() != null;
        });
        provider.handleActivityResult(0, 0, back.get());
        waitFor(() -> ref.get() != null);
        HSUser user = ref.get();
        // The WeChat profile values are overwritten with the given ones and saved, so tests can
        // choose sex and city.
        user.setNickName(nickName);
        user.setSex(sex);
        user.setCity(city);
        assertTrue(user.save().isOk());
        assertNotNull(DroiUser.getCurrentUser());
        return user;
    }

    /** Lists the files, newest first, as the device's pictures in MediaStore (their DATA paths). */
    protected void devicePictures(final File... files) {
        // Registered under the authority "media", which MediaStore's content URIs use, so the
        // app's picture queries reach this provider.
        ContentProviderController.of(new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The selection and sort arguments are not applied, so rows come in the order the
                // files were passed. Only the DATA column is filled, and every other requested
                // column is null.
                MatrixCursor cursor = new MatrixCursor(projection);
                for (File file : files) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    for (String column : projection) {
                        row.add(MediaStore.Images.Media.DATA.equals(column) ? file.getAbsolutePath() : null);
                    }
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/*";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        }).create("media");
    }
}
