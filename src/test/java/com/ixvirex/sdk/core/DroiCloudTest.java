/*
 * Runs the SDK's object save, query, count, atomic add, file upload, local storage and OAuth login
 * against a local StandInServer under Robolectric. setUp starts the server, points
 * DroiConstants.IP_LIST_URL at it, initializes Core and registers the three model classes;
 * tearDown stops the server. Asynchronous results are waited for by polling an AtomicReference
 * while idling the main looper, so callbacks posted there can run on the test thread.
 */
package com.ixvirex.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.DroiProgressCallback;
import com.teltaria.aidlservice.internal.DroiConstants;
import com.vf.headershow.model.DareResult;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Person;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.WeChatAccount;

import static org.robolectric.Shadows.shadowOf;

/** The SDK against the stand-in server, as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DroiCloudTest
{
    /**
     * A new server for each test; tests seed and inspect its tables directly with put, get and
     * all.
     */
    private StandInServer server;

    @Before
    public void setUp()
    {
        // oauthLoginKeepsCurrentUser resolves its login to this account, and it checks the
        // account's first value, oid1, as the provider id.
        server = StandInServer.start(0, new WeChatAccount("oid1", "tok1", "Nick", 1, "http://h/a.png", "City"));
        // Set before Core.initialize runs, so initialization is given this server's address list
        // URL.
        DroiConstants.IP_LIST_URL = server.ipListUrl();
        Core.initialize(RuntimeEnvironment.getApplication());
        // Each model class the tests save or query is registered after initialization, once per
        // test.
        DroiObject.registerCustomClass(Person.class);
        DroiObject.registerCustomClass(DareResult.class);
        DroiObject.registerCustomClass(HSUser.class);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /** Waits for a callback, running main-thread tasks meanwhile. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException
    {
        // Polls at most 1000 times with 10 ms sleeps, roughly ten seconds plus looper time, and
        // stops as soon as the reference is set.
        for(int i = 0; i < 1000 && ref.get() == null; i++)
        {
            // Tasks posted to the main looper run only when it is idled here, so a callback
            // delivered there would otherwise never fire.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A reference still null fails with "no callback"; a callback that stores null looks the
        // same as a timeout.
        assertNotNull("no callback", ref.get());
        return ref.get();
    }

    private static <T extends DroiObject> List<T> query(DroiQuery query, final AtomicReference<DroiError> err) throws Exception
    {
        final AtomicReference<List<T>> ref = new AtomicReference<>();
        query.runQueryInBackground(new DroiQueryCallback<T>()
        {
            @Override
            public void result(List<T> list, DroiError error)
            {
                // The error is stored before the list because await watches only the list
                // reference, so the error is already in place once the list is seen.
                err.set(error);
                ref.set(list);
            }
        });
        return await(ref);
    }

    /**
     * The callback only stores the error; awaiting that reference returns when the save finishes,
     * and isOk tells whether it succeeded.
     */
    private static DroiCallback<Boolean> saved(final AtomicReference<DroiError> ref)
    {
        return new DroiCallback<Boolean>()
        {
            @Override
            public void result(Boolean ok, DroiError error)
            {
                ref.set(error);
            }
        };
    }

    private HSUser user(String nick) throws Exception
    {
        HSUser u = new HSUser();
        // Seeds the _User record on the server under the object id generated for the new HSUser,
        // then reads it back into an HSUser through fromJson.
        server.put("_User", new JSONObject().put("_Id", u.getObjectId()).put("nickName", nick));
        return DroiObject.fromJson(server.get("_User", u.getObjectId()), HSUser.class);
    }

    @Test
    public void savePersonThenQueryByUserIdAndParcel() throws Exception
    {
        // The person refers to u, and the query below filters on Person.USER_ID equal to u's
        // object id.
        HSUser u = user("owner");
        Person p = new Person("Ann", "女", "http://h/1.png", "Rome", u);
        AtomicReference<DroiError> err = new AtomicReference<>();
        p.saveInBackground(saved(err));
        assertTrue(await(err).isOk());
        List<Person> list = query(DroiQuery.Builder.newBuilder().query(Person.class)
                .where(DroiCondition.cond(Person.USER_ID, "EQ", u.getObjectId())).build(), err);
        assertEquals(1, list.size());
        assertEquals("Ann", list.get(0).getNickName());
        // The referenced user comes back with its nickname, so the query result carries the user's
        // fields and not only its id.
        assertEquals("owner", list.get(0).getUser().getNickName());

        // Round-trips the queried person through a Parcel; both the object id and the nested
        // user's nickname have to survive it.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(list.get(0), 0);
        parcel.setDataPosition(0);
        Person back = parcel.readParcelable(Person.class.getClassLoader());
        assertEquals(p.getObjectId(), back.getObjectId());
        assertEquals("owner", back.getUser().getNickName());
    }

    @Test
    public void pagingAndCount() throws Exception
    {
        for(int i = 1; i <= 5; i++)
        {
            // Synchronous saves of five people with scores 1 to 5.
            assertTrue(new Person("p" + i, "男", null, "c", i).save().isOk());
        }
        AtomicReference<DroiError> err = new AtomicReference<>();
        // Descending order gives 5,4,3,2,1; offset 1 drops 5 and limit 2 keeps 4 and 3.
        List<Person> page = query(DroiQuery.Builder.newBuilder().query(Person.class)
                .orderBy(Person.SCORE, false).offset(1).limit(2).build(), err);
        assertEquals(2, page.size());
        assertEquals(4, page.get(0).getScore());
        assertEquals(3, page.get(1).getScore());

        final AtomicReference<Integer> count = new AtomicReference<>();
        // Counts scores greater than 2, that is 3, 4 and 5.
        DroiQuery.Builder.newBuilder().query(Person.class).where(DroiCondition.cond("score", "GT", 2))
                .build().countInBackground(new DroiCallback<Integer>()
                {
                    @Override
                    public void result(Integer n, DroiError error)
                    {
                        // -1 on error keeps the reference non-null, so await returns and the
                        // assertion fails on the value rather than as a timeout.
                        count.set(error.isOk() ? n : -1);
                    }
                });
        assertEquals(3, (int)await(count));
    }

    @Test
    public void atomicAddOnPersonAndUser() throws Exception
    {
        Person p = new Person("A", "男", null, "c", 5);
        assertTrue(p.save().isOk());
        AtomicReference<DroiError> err = new AtomicReference<>();
        // Adding 3 to a saved score of 5 has to leave 8 both on the local object and in the server
        // record.
        p.atomicAddInBackground("score", 3, saved(err));
        assertTrue(await(err).isOk());
        assertEquals(8, p.getScore());
        assertEquals(8, server.get("Person", p.getObjectId()).getInt("score"));

        HSUser u = user("u");
        // Synchronous atomicAdd on a field the seeded user record lacks; the result 2 shows the
        // field starts from 0.
        assertTrue(u.atomicAdd("confident", 2).isOk());
        assertEquals(2, u.getConfident());
        assertEquals(2, server.get("_User", u.getObjectId()).getInt("confident"));
    }

    @Test
    public void dareResultReferencesComeBackExpanded() throws Exception
    {
        Person red = new Person("Red", "女", "http://h/red.png", "c", 0);
        Person blue = new Person("Blue", "男", "http://h/blue.png", "c", 0);
        // Neither person is saved on its own; the query filters on their object ids, which exist
        // before any save.
        assertTrue(new DareResult(red, "Red", "女", "c", blue, "Blue", "男", "c").save().isOk());
        AtomicReference<DroiError> err = new AtomicReference<>();
        List<DareResult> list = query(DroiQuery.Builder.newBuilder().query(DareResult.class)
                .where(DroiCondition.eq(DareResult.RED_PERSON, red.getObjectId())
                        .and(DroiCondition.eq(DareResult.BLUE_PERSON, blue.getObjectId()))).build(), err);
        assertEquals(1, list.size());
        // Both references come back as full Person objects, carrying each side's image URL and
        // nickname.
        assertEquals("http://h/red.png", list.get(0).getUserRed().getHeaderImgUrl());
        assertEquals("Blue", list.get(0).getUserBlue().getNickName());
    }

    @Test
    public void fileUploadReportsProgress() throws Exception
    {
        // 20000 bytes of the pattern i mod 256, for example byte 300 holds 44, so the downloaded
        // copy can be compared byte for byte.
        byte[] bytes = new byte[20000];
        for(int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte)i;
        }
        File f = File.createTempFile("img", ".jpg");
        Files.write(f.toPath(), bytes);
        final DroiFile file = new DroiFile(f);
        final AtomicLong last = new AtomicLong();
        AtomicReference<DroiError> err = new AtomicReference<>();
        // The progress callback checks that it reports this file with the full length as max, and
        // keeps the latest current value.
        file.saveInBackground(saved(err), new DroiProgressCallback()
        {
            @Override
            public void progress(Object o, long current, long max)
            {
                assertEquals(file, o);
                assertEquals(bytes.length, max);
                last.set(current);
            }
        });
        assertTrue(await(err).isOk());
        // The final progress report has to equal the full length, which shows the upload reported
        // completion.
        assertEquals(bytes.length, last.get());
        // Downloads the file again through its URI and compares it with the bytes written.
        InputStream in = new URL(file.getUri().toString()).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the stream.
        for(int n; (n = in.read(buf)) > 0;)
        {
            out.write(buf, 0, n);
        }
        assertArrayEquals(bytes, out.toByteArray());
    }

    @Test
    public void localStorageSaveQueryDelete()
    {
        Person p = new Person("Me", "男", null, "c", 7);
        // With local storage, the record stays on the device: the server's Person table stays
        // empty while the local query finds it.
        p.setLocalStorage(true);
        assertTrue(p.save().isOk());
        // GE 7 matches the saved score of exactly 7.
        DroiQuery q = DroiQuery.Builder.newBuilder().localStorage().query(Person.class)
                .where(DroiCondition.cond("score", "GE", 7)).build();
        DroiError err = new DroiError();
        List<Person> list = q.runQuery(err);
        assertTrue(err.isOk());
        assertEquals(1, list.size());
        assertEquals("Me", list.get(0).getNickName());
        assertTrue(server.all("Person").isEmpty());
        // Deleting the local record makes the same query return nothing.
        assertTrue(list.get(0).delete().isOk());
        assertEquals(0, q.runQuery(err).size());
    }

    @Test
    public void serverDownGivesError() throws Exception
    {
        // With the server stopped, the query callback still gets a non-null empty list together
        // with an error carrying the code checked below.
        server.stop();
        AtomicReference<DroiError> err = new AtomicReference<>();
        List<Person> list = query(DroiQuery.Builder.newBuilder().query(Person.class).build(), err);
        assertTrue(list.isEmpty());
        assertFalse(err.get().isOk());
        assertEquals(1070002, err.get().getCode());
    }

    @Test
    public void oauthLoginKeepsCurrentUser() throws Exception
    {
        // The OAuth login starts another activity, and the loop below waits for that intent by
        // idling the main looper up to 500 times.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final OAuthProvider provider = OAuthProvider.createAuthProvider(OAuthProvider.AuthProvider.Weixin, activity);
        final AtomicReference<HSUser> ref = new AtomicReference<>();
        DroiUser.loginOAuthAsync(activity, provider, new DroiCallback<HSUser>()
        {
            @Override
            public void result(HSUser user, DroiError error)
            {
                assertTrue(error.toString(), error.isOk());
                ref.set(user);
            }
        }, HSUser.class);
        Intent next = null;
        for(int i = 0; i < 500 && next == null; i++)
        {
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        // Feeds the started intent back to the provider as the activity result so the login can
        // finish.
        provider.handleActivityResult(0, 0, next);
        HSUser user = await(ref);
        // The provider id equals the first value of the account given in setUp.
        assertEquals("oid1", provider.getId());
        // After login, the SDK's current user is logged in and has the same object id as the user
        // the callback received.
        assertTrue(DroiUser.getCurrentUser(HSUser.class).isLoggedIn());
        assertEquals(user.getObjectId(), DroiUser.getCurrentUser().getObjectId());
        // A later save of the logged-in user reaches the server's _User table.
        user.setNickName("Nick");
        assertTrue(user.save().isOk());
        assertEquals("Nick", server.get("_User", user.getObjectId()).getString("nickName"));
    }
}
