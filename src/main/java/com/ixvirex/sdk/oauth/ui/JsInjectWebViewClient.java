/*
 * Re-injects the bridge JavaScript into the shared web view at every page start, but only once JS
 * handlers have been registered, and then passes the event on to the default client.
 */
package com.ixvirex.sdk.oauth.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvirex.sdk.oauth.util.OauthLogger;

public class JsInjectWebViewClient extends WebViewClient {

    final SafeWebView webView;

    public JsInjectWebViewClient(SafeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (null != webView.jsHandlers) { webView.injectJavaScript(); // 每次注入依赖
            OauthLogger.debug("injectJavaScript, onPageStarted.url = "+view.getUrl());
        }
        super.onPageStarted(view, url, favicon);
    }
}
