/*
 * What the authorization page hands back: a one-time code or an access token.
 */
package com.ixvirex.sdk.oauth;

public enum ResponseType
{
    CODE("code"),
    TOKEN("token");

    final String value;

    ResponseType(String value)
    {
        this.value = value;
    }
}
