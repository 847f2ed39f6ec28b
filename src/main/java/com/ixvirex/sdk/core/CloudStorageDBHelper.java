/*
 * Static helpers the storage operations share. They read the first value stored under a QueryMap
 * key and turn the where condition and order entries into strings. They join these with limit,
 * offset and count into a URL-encoded query string. They also read or write a DroiObject's stored
 * fields by name through DroiObject.findField and convert.
 */
package com.ixvirex.sdk.core;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.priv.QueryMap;
import com.ixvirex.sdk.internal.DroiLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;

/**
 * Helpers the operations share: query map values, query strings and field access by name.
 */
public class CloudStorageDBHelper
{
    private static final String TAG = "CloudStorageDBHelper";

    public static Object getQueryValue(QueryMap map, String key)
    {
        List values = map.getValues(key);
        // Null both when the key is absent and when its value list is empty; later values under
        // the same key are ignored.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public static String getWhereParam(QueryMap map)
    {
        DroiCondition cond = (DroiCondition)getQueryValue(map, "where");
        try
        {
            // The where value is the condition's JSON text; a serialization failure is logged and
            // treated as no condition.
            return cond == null ? null : cond.toJson().toString();
        }
        catch(JSONException e)
        {
            DroiLog.w(TAG, e);
            return null;
        }
    }

    /**
     * The "order" entries ("field" ascending, "-field" descending) joined by commas, or null.
     */
    public static String getOrderParam(QueryMap map)
    {
        List values = map.getValues("order");
        if(values == null || values.isEmpty())
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for(Object v : values)
        {
            // Joins the entries in order, so name and -age give name,-age.
            sb.append(sb.length() == 0 ? "" : ",").append(v);
        }
        return sb.toString();
    }

    /**
     * The URL query string; empty when there are no parameters, null when encoding fails.
     */
    public static String buildQueryString(String where, String order, Integer limit,
            Integer offset, boolean count)
    {
        // Appends only the non-null parts, in a fixed order; limit 10 with count gives
        // limit=10&count=true.
        StringBuilder sb = new StringBuilder();
        try
        {
            append(sb, "where", where);
            append(sb, "order", order);
            append(sb, "limit", limit);
            append(sb, "offset", offset);
            append(sb, "count", count ? "true" : null);
        }
        catch(UnsupportedEncodingException e)
        {
            return null;
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, Object value)
            throws UnsupportedEncodingException
    {
        if(value != null)
        {
            // Values are URL-encoded as UTF-8, so the JSON of a where condition is percent-encoded
            // and cannot break the query string.
            sb.append(sb.length() == 0 ? "" : "&").append(key).append('=')
                    .append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
    }

    public static DroiError saveReferenceData(DroiObject obj)
    {
        return obj.saveReferences();
    }

    /**
     * Sets a stored field by name, converting numbers to its type; false when it cannot.
     */
    public static boolean setFieldValue(String key, Object obj, Object value)
    {
        // Only fields that findField returns can be set, which are the @DroiExpose or
        // @DroiReference fields of a DroiObject. convert adapts numbers, so Integer 5 becomes 5L
        // for a long field.
        Field f = obj instanceof DroiObject ? DroiObject.findField(obj.getClass(), key) : null;
        Object v = value == null || f == null ? null : DroiObject.convert(value, f.getType());
        // A null value, an unknown field or a type that convert rejects all return false without
        // touching the object.
        if(v == null)
        {
            return false;
        }
        try
        {
            f.set(obj, v);
            return true;
        }
        catch(IllegalAccessException e)
        {
            return false;
        }
    }

    public static Object getFieldValue(String key, Object obj)
    {
        Field f = obj instanceof DroiObject ? DroiObject.findField(obj.getClass(), key) : null;
        try
        {
            return f == null ? null : f.get(obj);
        }
        catch(IllegalAccessException e)
        {
            return null;
        }
    }
}
