/*
 * WebView whose JavaScript bridge is safe on every platform: from 4.2 on the platform's own bridge
 * exposes only @JavascriptInterface methods; before that, bridged objects go in jsHandlers and the
 * page reaches them through prompt() messages (see JsBridgeMessage).
 */
package com.ixvirex.sdk.oauth.ui;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class SafeWebView extends WebView
{
    /** Bridged objects by name; null while the platform bridge is used. */
    Map<String, JsBridgeMessage> jsHandlers;

    public SafeWebView(Context context)
    {
        super(context);
    }

    /**
     * Removes the interfaces older platforms register by themselves.
     */
    public void prepare()
    {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void addJavascriptInterface(Object object, String name)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            super.addJavascriptInterface(object, name);
            return;
        }
        if (jsHandlers == null)
        {
            jsHandlers = new HashMap<String, JsBridgeMessage>();
        }
        jsHandlers.put(name, new JsBridgeMessage(object, name));
    }

    /**
     * Defines every bridged object in the current page.
     */
    public void injectJavaScript()
    {
        StringBuilder js = new StringBuilder("javascript:(function(){");
        for (JsBridgeMessage handler : jsHandlers.values())
        {
            js.append(handler.script());
        }
        loadUrl(js.append("})()").toString());
    }
}
