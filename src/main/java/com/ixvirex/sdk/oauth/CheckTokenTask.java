/*
 * Asks the account server whether a token is still valid and reports its answer to the callback,
 * on the pool thread.
 */
package com.ixvirex.sdk.oauth;

import com.ixvirex.sdk.core.OauthCoreHelper;
import com.ixvirex.sdk.oauth.callback.CheckTokenStateCallback;
import com.ixvirex.sdk.oauth.util.OauthUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on a worker thread and calls the callback once on each path through run.
 */
class CheckTokenTask implements Runnable
{
    private final DroiAuthenticator authenticator;
    private final String token;
    private final CheckTokenStateCallback callback;

    CheckTokenTask(DroiAuthenticator authenticator, String token, CheckTokenStateCallback callback)
    {
        this.authenticator = authenticator;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // Checks the network first, so an offline device gets 470006 without any request being
        // made.
        if (!OauthUtils.isNetworkConnected(authenticator.mContext))
        {
            callback.onTokenCheckResult(new OauthError(470006, "The network is not avaliable!"), null);
            return;
        }
        String[] answer = new String[1];
        OauthError error;
        try
        {
            // The app id comes from the manifest meta-data and may be null; org.json's put with a
            // null value leaves the "app_id" key out of the body.
            JSONObject body = new JSONObject().put("app_id", OauthCoreHelper.getAppId()).put("token", token);
            error = DroiOauth.post("/account/oauth/checktoken", body, answer);
        }
        catch (JSONException e)
        {
            error = new OauthError(470002, e.toString());
        }
        // answer[0] stays null when the body couldn't be built or the request failed before any
        // answer came back; otherwise it holds the raw answer, even when the code is an error.
        callback.onTokenCheckResult(error, answer[0]);
    }
}
