/*
 * Outcome of a token check or account-info lookup: code 0 is success, 470001 a bad argument,
 * 470002 a failed request, 470006 no network; other codes come from the account server.
 */
package com.ixvirex.sdk.oauth;

public class OauthError
{
    private final int code;
    private final String message;

    public OauthError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public String toString()
    {
        return "OauthError{code=" + code + ", message=" + message + "}";
    }
}
