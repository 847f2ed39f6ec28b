/*
 * Routes page prompt() calls to the web view's registered JS handlers. A bridge message is parsed,
 * its handler is looked up by name, and the handler's return value is confirmed back to the page.
 * Other prompts get default handling. The bridge script is also re-injected on each progress
 * update.
 */
package com.ixvirex.sdk.oauth.ui;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixvirex.sdk.oauth.util.OauthLogger;

import org.json.JSONObject;

public class JsPromptChromeClient extends WebChromeClient {

    final SafeWebView webView;

    public JsPromptChromeClient(SafeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        // NOTE: 拦截 onJsPrompt 事件 分析 传递数据
        boolean ret = true;
        if (null != webView.jsHandlers && JsBridgeMessage.isBridgeMessage(message)) {
            JSONObject obj = JsBridgeMessage.parseBridgeMessage(message);
            String inst = JsBridgeMessage.extractHandlerName(obj);
            if (null != inst) {
                // A missing name or an unregistered handler falls through to the cancel below.
                JsBridgeMessage method = webView.jsHandlers.get(inst);
                if (null != method) {
                    result.confirm(method.invoke(view, obj));
                    // Returning true tells the web view the prompt was answered, so no dialog is
                    // shown.
                    return ret;
                }
            }
            result.cancel(); // no such handler: answer anyway, or the page's prompt() never returns
        }else {
            ret = super.onJsPrompt(view, url, message, defaultValue, result);
        }
        return ret;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (null != webView.jsHandlers) { webView.injectJavaScript(); // 每次注入依赖
            OauthLogger.debug("injectJavaScript, onProgressChanged.newProgress = "+newProgress+", url = "+view.getUrl());
        }
        super.onProgressChanged(view, newProgress);
    }
}
