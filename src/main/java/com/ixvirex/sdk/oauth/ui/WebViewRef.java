/*
 * Stores a web view weakly, together with a name, an index and an enabled flag that starts true.
 */
package com.ixvirex.sdk.oauth.ui;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/** 持有 webview 的弱引用*/
public  class WebViewRef {
    private WeakReference viewRef;
    private boolean enabled = true;
    private int index;
    private String name;

    public WebViewRef(WebView view, String name, int index) {
        // The view can still be garbage collected while this object lives.
        this.viewRef = new WeakReference(view);
        this.name = name;
        this.index = index;
    }
}
