/*
 * Fetches the account info a token grants for an open id and scope and reports the account
 * server's answer to the callback, on the pool thread.
 */
package com.ixvirex.sdk.oauth;

import com.ixvirex.sdk.oauth.callback.GetAccountInfoCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class AccountInfoTask implements Runnable
{
    private final String appId;
    private final String token;
    private final String openId;
    private final String scope;
    private final GetAccountInfoCallBack callback;

    /** The authenticator has already checked every argument and the network. */
    AccountInfoTask(DroiAuthenticator authenticator, String appId, String token, String openId, String scope,
                    GetAccountInfoCallBack callback)
    {
        this.appId = appId;
        this.token = token;
        this.openId = openId;
        this.scope = scope;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        String[] answer = new String[1];
        OauthError error;
        try
        {
            JSONObject body = new JSONObject().put("app_id", appId).put("token", token)
                    .put("openid", openId).put("scope", scope);
            error = DroiOauth.post("/account/oauth/accountinfo", body, answer);
        }
        catch (JSONException e)
        {
            error = new OauthError(470002, e.toString());
        }
        if (callback != null)
        {
            callback.onGetAccountInfo(error, answer[0]);
        }
    }
}
