/*
 * Prompt-based bridge for one object: the page calls window.<name>.<method>(args...), which sends
 * prompt("DroiJsBridge:" + {"obj":name,"func":method,"args":[...]}); JsPromptChromeClient hands the
 * message to invoke, which calls the matching @JavascriptInterface method.
 */
package com.ixvirex.sdk.oauth.ui;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixvirex.sdk.oauth.util.OauthLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Pairs a Java object with the name under which the page sees it.
 */
public class JsBridgeMessage
{
    /**
     * isBridgeMessage tests for this prefix, and script() puts it in front of every message the
     * page sends.
     */
    private static final String PREFIX = "DroiJsBridge:";
    private final Object target;
    private final String name;

    JsBridgeMessage(Object target, String name)
    {
        this.target = target;
        this.name = name;
    }

    public static boolean isBridgeMessage(String message)
    {
        return message != null && message.startsWith(PREFIX);
    }

    /** Null when the message isn't JSON. */
    public static JSONObject parseBridgeMessage(String message)
    {
        try
        {
            // Strips the prefix before parsing, so the caller must first check isBridgeMessage; a
            // null message, or one shorter than the prefix, throws.
            return new JSONObject(message.substring(PREFIX.length()));
        }
        catch (JSONException e)
        {
            OauthLogger.errorException(e);
            return null;
        }
    }

    public static String extractHandlerName(JSONObject obj)
    {
        // Null when the parsed object or its "obj" field is missing.
        return obj == null ? null : obj.optString("obj", null);
    }

    /**
     * Calls the @JavascriptInterface method named "func" taking as many string arguments as
     * "args" holds; returns its result as text, "" when none.
     */
    public String invoke(WebView view, JSONObject obj)
    {
        JSONArray args = obj.optJSONArray("args");
        // A missing "args" counts as zero arguments, so only methods without parameters can match.
        int n = args == null ? 0 : args.length();
        for (Method m : target.getClass().getMethods())
        {
            // Overloads are told apart only by parameter count; the first match that returns wins,
            // and if calling it throws, the search goes on to later methods.
            if (m.getName().equals(obj.optString("func")) && m.isAnnotationPresent(JavascriptInterface.class)
                    && m.getParameterTypes().length == n)
            {
                Object[] values = new Object[n];
                for (int i = 0; i < n; i++)
                {
                    // Every argument arrives as text and JSON null becomes Java null; for example,
                    // args [1,null] give "1" and null.
                    values[i] = args.isNull(i) ? null : args.optString(i);
                }
                try
                {
                    // Lets the reflective call through even when the target's class itself isn't
                    // public.
                    m.setAccessible(true);
                    Object ret = m.invoke(target, values);
                    // script() makes the page function return whatever prompt returns, so this
                    // text is the value the page sees.
                    return ret == null ? "" : String.valueOf(ret);
                }
                catch (Exception e)
                {
                    OauthLogger.errorException(e);
                }
            }
        }
        // Both a missing match and a method that throws give "".
        return "";
    }

    /** The page-side definition of the object. */
    String script()
    {
        StringBuilder js = new StringBuilder("window.").append(name).append("={");
        for (Method m : target.getClass().getMethods())
        {
            if (m.isAnnotationPresent(JavascriptInterface.class))
            {
                // For name "bridge" and method "close", this emits close:function(){return
                // prompt('DroiJsBridge:'+JSON.stringify({obj:'bridge',func:'close',args:[...]}));},
                // which turns the call's arguments into an array.
                js.append(m.getName()).append(":function(){return prompt('").append(PREFIX)
                        .append("'+JSON.stringify({obj:'").append(name).append("',func:'").append(m.getName())
                        .append("',args:Array.prototype.slice.call(arguments)}));},");
            }
        }
        // JavaScript object literals accept the trailing comma left after the last method.
        return js.append("};").toString();
    }
}
