/*
 * Drives the auth activity's web view. Each page start resets the error screen when the device is
 * online and arms a load timeout, which a finished page disarms. A load error stops the page and
 * shows the error screen.
 */
package com.ixvirex.sdk.oauth.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ixvirex.sdk.oauth.util.OauthLogger;
import com.ixvirex.sdk.oauth.util.OauthUtils;

class AuthWebViewClient extends JsInjectWebViewClient {
	final AuthActivity activity;

	AuthWebViewClient(AuthActivity activity, SafeWebView webview) {
		super(webview);
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
        // removeCallbacks drops every pending post of this task, so repeated page starts leave no
        // stale timeout once a page finishes.
        activity.handler.removeCallbacks(activity.loadTimeoutTask);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every navigation is loaded in this same view instead of being handed to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// 当有网络时再reset 界面
		if (OauthUtils.isNetworkConnected(activity)) {
			if (activity.errorShown) {
				activity.webView.clearView();
			}
			activity.showErrorState(false);
		}
        activity.handler.postDelayed(activity.loadTimeoutTask,activity.timeoutMillis);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		view.stopLoading();
		view.clearView();
		activity.showErrorState(true);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		super.onReceivedSslError(view, handler, error);
		if (null != error) {
			// Only logs the primary error code; what happens to the load is decided by the default
			// handling called above.
			OauthLogger.error(" Warnning: find sslError>> " + error.getPrimaryError());
		}
	}
}
