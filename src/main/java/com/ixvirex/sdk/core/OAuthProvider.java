package com.ixvirex.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.priv.ApiClient;
import com.ixvirex.sdk.core.priv.ApiClient.RequestMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with an outside provider. The provider's app hands back a one-time code to the calling
 * activity (a new intent to it, passed on to handleActivityResult); the code is exchanged for the
 * openid and access token used to log in. The WeChat app and its servers are a sign-in service that
 * isn't here: the sign-in step is a plain stand-in, answered by the stand-in server of stubs/server.
 */
public class OAuthProvider
{
    public enum AuthProvider
    {
        Weixin
    }

    private static final String EXTRA_CODE = "com.ixvirex.sdk.oauth_code";
    private static final String QUEUE = "DroiOAuthQueue";

    private final AuthProvider provider;
    private String id;
    private String token;
    private DroiCallback<Boolean> listener;

    private OAuthProvider(AuthProvider provider)
    {
        this.provider = provider;
    }

    public static OAuthProvider createAuthProvider(AuthProvider provider, Context context)
    {
        return new OAuthProvider(provider);
    }

    public String getId()
    {
        return id;
    }

    public String getToken()
    {
        return token;
    }

    String getName()
    {
        return provider.name();
    }

    JSONObject authJson() throws JSONException
    {
        return new JSONObject().put("provider", getName()).put("id", id).put("token", token);
    }

    /**
     * Asks the provider for a code and hands it to the activity as a new intent; listener learns
     * on a background thread whether id and token were obtained.
     */
    void signIn(final Activity activity, DroiCallback<Boolean> listener)
    {
        this.listener = listener;
        TaskDispatcher.getDispatcher(QUEUE).enqueueTask(new Runnable()
        {
            @Override
            public void run()
            {
                DroiError error = new DroiError();
                String ret = ApiClient.request("/wechat/authorize", "GET", null, null,
                        RequestMode.DEFAULT, error);
                if(!error.isOk())
                {
                    finish(error);
                    return;
                }
                try
                {
                    final Intent intent = new Intent(activity, activity.getClass())
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra(EXTRA_CODE, new JSONObject(ret).getString("code"));
                    TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activity.startActivity(intent);
                        }
                    });
                }
                catch(JSONException e)
                {
                    finish(new DroiError(1070001, "no code"));
                }
            }
        });
    }

    /**
     * Takes the code from the intent and exchanges it for the openid and access token.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        final String code = data == null ? null : data.getStringExtra(EXTRA_CODE);
        if(code == null || listener == null)
        {
            return;
        }
        TaskDispatcher.getDispatcher(QUEUE).enqueueTask(new Runnable()
        {
            @Override
            public void run()
            {
                DroiError error = new DroiError();
                try
                {
                    String ret = ApiClient.request("/sns/oauth2/access_token?code="
                            + URLEncoder.encode(code, "UTF-8"), "GET", null, null,
                            RequestMode.DEFAULT, error);
                    if(error.isOk())
                    {
                        JSONObject json = new JSONObject(ret);
                        if(json.has("errcode"))
                        {
                            error = new DroiError(json.getInt("errcode"), json.optString("errmsg"));
                        }
                        else
                        {
                            id = json.getString("openid");
                            token = json.getString("access_token");
                        }
                    }
                }
                catch(JSONException | UnsupportedEncodingException e)
                {
                    error = new DroiError(1070001, "parse json fail");
                }
                finish(error);
            }
        });
    }

    private void finish(DroiError error)
    {
        DroiCallback<Boolean> l = listener;
        listener = null;
        if(l != null)
        {
            l.result(error.isOk(), error);
        }
    }
}
