/*
 * One authorization request: device id, app id, response type, state, package name, language and
 * page style. It travels to AuthActivity as the "auth_request" bundle extra and becomes the query
 * of the account server's authorization page.
 */
package com.ixvirex.sdk.oauth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

public class AuthRequest
{
    private static final String EXTRA = "auth_request";
    private static final String[] KEYS = {"device_id", "app_id", "response_type", "state", "package_name", "language", "page_style"};
    private final String[] values;

    private AuthRequest(String[] values)
    {
        this.values = values;
    }

    public static AuthRequest create(String deviceId, String appId, ResponseType responseType, String state,
                                     String packageName, String language, String pageStyle)
    {
        return new AuthRequest(new String[] {deviceId, appId, responseType == null ? null : responseType.value,
                state, packageName, language, pageStyle});
    }

    public void saveToIntent(Intent intent)
    {
        Bundle b = new Bundle();
        for (int i = 0; i < KEYS.length; i++)
        {
            b.putString(KEYS[i], values[i]);
        }
        intent.putExtra(EXTRA, b);
    }

    /**
     * Returns null when the intent carries no request.
     */
    public static AuthRequest fromIntent(Intent intent)
    {
        Bundle b = intent == null ? null : intent.getBundleExtra(EXTRA);
        if (b == null)
        {
            return null;
        }
        String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++)
        {
            values[i] = b.getString(KEYS[i]);
        }
        return new AuthRequest(values);
    }

    /**
     * The account server's authorization page with every non-empty value as a query parameter; an
     * unset language is taken from the device locale. An unreachable server gives a relative URL,
     * whose load fails into AuthActivity's error view.
     */
    public String buildAuthUrl(Context context)
    {
        String base = DroiOauth.getServerUrl();
        Uri.Builder builder = Uri.parse((base == null ? "" : base) + "/account/oauth/authorize").buildUpon();
        for (int i = 0; i < KEYS.length; i++)
        {
            String value = values[i];
            if (i == 5 && TextUtils.isEmpty(value))
            {
                Locale locale = context.getResources().getConfiguration().locale;
                value = locale == null ? null : locale.getLanguage();
            }
            if (!TextUtils.isEmpty(value))
            {
                builder.appendQueryParameter(KEYS[i], value);
            }
        }
        return builder.build().toString();
    }

    public String getDeviceId()
    {
        return values[0];
    }

    public String getAppId()
    {
        return values[1];
    }

    public String getResponseType()
    {
        return values[2];
    }

    public String getState()
    {
        return values[3];
    }
}
