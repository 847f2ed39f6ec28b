/*
 * Reads single fields from a JSON text by key, parsing the whole string again in each helper.
 * Malformed JSON or a missing key gives false or null after the exception's stack trace is
 * printed; no exception reaches the caller.
 */
package com.vf.headershow.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleJsonParseUtil {

    public static boolean hasKey(String jsonContent, String key) {
        boolean isCotanis = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            // A null key leaves the result false, so getValue and getJsonObject skip their
            // lookups.
            if (key != null) {
                isCotanis = jsonObject.has(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isCotanis;
    }

    public static String getValue(String jsonContnet, String key) {
        String content = null;
        // hasKey parses the text once, and the lookup below parses it a second time.
        if (hasKey(jsonContnet, key)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonContnet);
                // getString turns non-string values into text, so {"age":3} with key "age" gives
                // "3".
                content = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    public static JSONObject getJsonObject(String jsonObject, String key) {
        JSONObject object = null;
        if (hasKey(jsonObject, key)) {
            try {
                JSONObject object2 = new JSONObject(jsonObject);
                object = object2.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static String getWeChatInfo(String jsonStr, String key) {
        String value = null;
        // The key is read from the nested object stored under "weixin". For example,
        // {"weixin":{"openid":"x"}} with key "openid" gives "x", while a missing "weixin" object
        // gives null.
        JSONObject object = getJsonObject(jsonStr, "weixin");
        if (object != null && key != null && jsonStr != null) {
            if (object.has(key)) {
                try {
                    value = object.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

}
