/*
 * Keeps one current user in static fields, loaded lazily from SharedPreferences and written back
 * whenever it is set or saved, and shares its session token with ApiClient. getCurrentUser reloads
 * the user when the app context changes. setCurrentUser and store write the class name, JSON and
 * token together, so load can rebuild the exact subclass. The OAuth methods run the provider
 * sign-in, then call the users endpoint, and each result reaches its callback through the
 * MainThread dispatcher.
 */
package com.ixvirex.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.priv.ApiClient;
import com.ixvirex.sdk.core.priv.ApiClient.RequestMode;
import com.ixvirex.sdk.core.priv.CorePriv;
import com.ixvirex.sdk.internal.DroiLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the "_User" table. The logged-in user and its session token are kept on the device
 * (SharedPreferences, JSON) so a later start finds them.
 */
public class DroiUser extends DroiObject
{
    private static final String TAG = "DroiUser";
    private static final String PREFS = "droi_user";
    private static DroiUser current;
    /**
     * Context the cached user was loaded or set under; a different context makes getCurrentUser
     * read the stored user again.
     */
    private static Context currentContext;
    /**
     * Last known session token, copied into ApiClient whenever it changes here.
     */
    private static String sessionToken;
    private static boolean autoAnonymousUser;

    public static void setAutoAnonymousUser(boolean auto)
    {
        autoAnonymousUser = auto;
    }

    public static synchronized DroiUser getCurrentUser()
    {
        Context context = CorePriv.getContext();
        // A null context keeps the cached user, which may be null; only a new non-null context
        // re-reads the stored user.
        if(context != null && context != currentContext)
        {
            currentContext = context;
            current = load(context);
        }
        return current;
    }

    public static <T extends DroiUser> T getCurrentUser(Class<T> userClass)
    {
        DroiUser user = getCurrentUser();
        // Returns null when there is no current user or the current user isn't of userClass.
        return userClass.isInstance(user) ? userClass.cast(user) : null;
    }

    private static DroiUser load(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The token is read and handed to ApiClient before the user JSON, so a stored token is
        // applied even when no user JSON was stored.
        sessionToken = sp.getString("token", null);
        ApiClient.setSessionToken(sessionToken);
        String json = sp.getString("json", null);
        try
        {
            // The stored class name lets the JSON be decoded as the same DroiUser subclass; an
            // unknown class or bad JSON is logged and yields null.
            return json == null ? null : fromJson(new JSONObject(json),
                    Class.forName(sp.getString("class", "")).asSubclass(DroiUser.class));
        }
        catch(JSONException | ClassNotFoundException e)
        {
            DroiLog.w(TAG, e);
            return null;
        }
    }

    /**
     * Makes user the current user and stores it with its session token.
     */
    private static synchronized void setCurrentUser(DroiUser user, String token)
    {
        current = user;
        currentContext = CorePriv.getContext();
        // The token and context have to be set before store runs, because it writes sessionToken
        // and opens preferences through currentContext.
        sessionToken = token;
        ApiClient.setSessionToken(token);
        user.store();
    }

    private void store()
    {
        // All three keys are written in one commit, using the same keys that load reads.
        currentContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("class", getClass().getName())
                .putString("json", toJson(new DroiError()).toString())
                .putString("token", sessionToken).commit();
    }

    private boolean isCurrent()
    {
        DroiUser user = getCurrentUser();
        // Compares object ids, so a separately decoded copy of the current user also counts as
        // current.
        return user != null && user.getObjectId().equals(getObjectId());
    }

    public boolean isLoggedIn()
    {
        return sessionToken != null && isCurrent();
    }

    @Override
    void onSaved()
    {
        // Takes the same lock as the static synchronized methods, and rewrites storage only when
        // this exact instance is the current user.
        synchronized(DroiUser.class)
        {
            if(this == current)
            {
                store();
            }
        }
    }

    /**
     * Signs in with the provider, then logs in on the cloud; the user (of userClass) becomes the
     * current user. The callback runs on the main thread.
     */
    public static <T extends DroiUser> void loginOAuthAsync(Activity activity,
            final OAuthProvider provider, final DroiCallback<T> callback, final Class<T> userClass)
    {
        // The sign-in listener is called on a background queue, so the cloud request below runs
        // off the main thread.
        provider.signIn(activity, new DroiCallback<Boolean>()
        {
            @Override
            public void result(Boolean ok, DroiError error)
            {
                T user = null;
                try
                {
                    // The cloud request is skipped when sign-in failed, and a failed request
                    // writes its own failure into error.
                    String ret = error.isOk() ? ApiClient.request("/droi/users/v2/oauth", "POST",
                            provider.authJson().toString(), null, RequestMode.DEFAULT, error) : null;
                    if(error.isOk())
                    {
                        // Expects {"Result":{"User":{...},"Token":"..."}}; the user is decoded as
                        // userClass and becomes current along with that token.
                        JSONObject result = new JSONObject(ret).getJSONObject("Result");
                        user = fromJson(result.getJSONObject("User"), userClass);
                        setCurrentUser(user, result.getString("Token"));
                    }
                }
                catch(JSONException e)
                {
                    // A JSON failure replaces the error, and user stays null on any failure.
                    error = new DroiError(1070001, "parse json fail");
                }
                deliver(callback, user, error);
            }
        });
    }

    public void bindOAuth(Activity activity, final OAuthProvider provider,
            final DroiCallback<Boolean> callback)
    {
        provider.signIn(activity, new DroiCallback<Boolean>()
        {
            @Override
            public void result(Boolean ok, DroiError error)
            {
                try
                {
                    if(error.isOk())
                    {
                        ApiClient.request("/droi/users/v2/" + getObjectId() + "/oauth/bind", "POST",
                                provider.authJson().toString(), null, RequestMode.DEFAULT, error);
                    }
                }
                catch(JSONException e)
                {
                    error = new DroiError(1070001, "to json fail");
                }
                // The Boolean is simply whether both the sign-in and the bind request succeeded.
                deliver(callback, error.isOk(), error);
            }
        });
    }

    public void unbindOAuth(Activity activity, final OAuthProvider provider,
            final DroiCallback<Boolean> callback)
    {
        // Unbinding does no fresh sign-in; it posts only the provider name, on this user's
        // operation queue.
        TaskDispatcher.getDispatcher(operation().getQueueName()).enqueueTask(new Runnable()
        {
            @Override
            public void run()
            {
                DroiError error = new DroiError();
                try
                {
                    ApiClient.request("/droi/users/v2/" + getObjectId() + "/oauth/unbind", "POST",
                            new JSONObject().put("provider", provider.getName()).toString(), null,
                            RequestMode.DEFAULT, error);
                }
                catch(JSONException e)
                {
                    error = new DroiError(1070001, "to json fail");
                }
                deliver(callback, error.isOk(), error);
            }
        });
    }

    private static <T> void deliver(final DroiCallback<T> callback, final T result,
            final DroiError error)
    {
        // Results are posted to the MainThread dispatcher, so callbacks run there and not on the
        // worker that produced them.
        TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable()
        {
            @Override
            public void run()
            {
                callback.result(result, error);
            }
        });
    }
}
