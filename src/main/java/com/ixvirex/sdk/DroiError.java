/*
 * Carries a numeric result code and an optional message through SDK calls. Callers pass one in,
 * and the methods set its code and message when something fails.
 */
package com.ixvirex.sdk;

/**
 * Result of an SDK call: code 0 means success, any other code is a failure.
 */
public class DroiError
{
    private int code;
    private String appendedMessage;

    /**
     * A new instance starts as success, so methods that only touch the error on failure report
     * success otherwise.
     */
    public DroiError()
    {
        this(0, null);
    }

    public DroiError(int code, String appendedMessage)
    {
        this.code = code;
        this.appendedMessage = appendedMessage;
    }

    public boolean isOk()
    {
        return code == 0;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setAppendedMessage(String appendedMessage)
    {
        this.appendedMessage = appendedMessage;
    }

    @Override
    public String toString()
    {
        return "DroiError{code=" + code + ", message=" + appendedMessage + "}";
    }
}
