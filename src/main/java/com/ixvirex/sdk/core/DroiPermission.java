/*
 * Holds public read and write flags, both false until set, and renders them as an object's access
 * rules.
 */
package com.ixvirex.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access rules sent with an object as its "_ACL".
 */
public class DroiPermission
{
    private boolean publicRead;
    private boolean publicWrite;

    public void setPublicReadPermission(boolean read)
    {
        publicRead = read;
    }

    public void setPublicWritePermission(boolean write)
    {
        publicWrite = write;
    }

    JSONObject toJson() throws JSONException
    {
        // Produces {"public":{"read":r,"write":w}}; calling only setPublicReadPermission(true)
        // gives read true and write false.
        return new JSONObject().put("public", new JSONObject().put("read", publicRead)
                .put("write", publicWrite));
    }
}
