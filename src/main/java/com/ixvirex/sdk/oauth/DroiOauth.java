/*
 * Device id and account-server address for the authorization flow.
 */
package com.ixvirex.sdk.oauth;

import android.content.Context;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.OauthCoreHelper;
import com.ixvirex.sdk.core.priv.ApiClient;
import com.ixvirex.sdk.oauth.util.HttpHelper;
import com.ixvirex.sdk.oauth.util.OauthLogger;

import org.json.JSONObject;

public class DroiOauth
{
    public static String getDeviceId(Context context)
    {
        return OauthCoreHelper.getDeviceId(context);
    }

    /**
     * The account server's base URL (the cloud's, from DroiConstants.IP_LIST_URL), or null.
     */
    static String getServerUrl()
    {
        return ApiClient.getBaseUrl(new DroiError());
    }

    /**
     * Posts the JSON body to the account server path and puts the answer into answer[0]. The
     * answer's "result" 0 is success; another value comes back as the error with its "desc". A
     * missing server or an answer that isn't JSON is 470002.
     */
    static OauthError post(String path, JSONObject body, String[] answer)
    {
        String base = getServerUrl();
        if (base == null)
        {
            return new OauthError(470002, "The account server can't be reached!");
        }
        try
        {
            answer[0] = HttpHelper.post2(base + path, body.toString());
            JSONObject json = new JSONObject(answer[0]);
            int result = json.getInt("result");
            return new OauthError(result, result == 0 ? "ok" : json.optString("desc"));
        }
        catch (Exception e)
        {
            OauthLogger.errorException(e);
            return new OauthError(470002, "Request failed: " + (answer[0] != null ? answer[0] : e.toString()));
        }
    }
}
