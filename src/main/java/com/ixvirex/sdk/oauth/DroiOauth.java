/*
 * Device id and account-server address for the authorization flow.
 */
package com.ixvirex.sdk.oauth;

import android.content.Context;

import com.ixvirex.sdk.core.OauthCoreHelper;
import com.ixvirex.sdk.oauth.util.HttpHelper;
import com.ixvirex.sdk.oauth.util.OauthLogger;
import com.teltaria.aidlservice.internal.DroiConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DroiOauth
{
    private static String serverUrl;
    private static String fetchedFrom;

    public static String getDeviceId(Context context)
    {
        return OauthCoreHelper.getDeviceId(context);
    }

    /**
     * The server base URL that DroiConstants.IP_LIST_URL answers, fetched again when that setting
     * changes; null when it can't be had. The fetch runs on its own thread, since callers may be on
     * the UI thread.
     */
    static synchronized String getServerUrl()
    {
        final String listUrl = DroiConstants.IP_LIST_URL;
        if (serverUrl == null || !listUrl.equals(fetchedFrom))
        {
            FutureTask<String> fetch = new FutureTask<String>(new Callable<String>()
            {
                @Override
                public String call() throws Exception
                {
                    HttpURLConnection conn = (HttpURLConnection) new URL(listUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try (InputStream in = conn.getInputStream())
                    {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; )
                        {
                            out.write(buf, 0, n);
                        }
                        JSONObject json = new JSONObject(out.toString("UTF-8"));
                        String url = json.getJSONArray("Result").getString(0);
                        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
                    }
                    finally
                    {
                        conn.disconnect();
                    }
                }
            });
            new Thread(fetch).start();
            try
            {
                serverUrl = fetch.get(20, TimeUnit.SECONDS);
                fetchedFrom = listUrl;
            }
            catch (Exception e)
            {
                OauthLogger.errorException(e);
                return null;
            }
        }
        return serverUrl;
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
