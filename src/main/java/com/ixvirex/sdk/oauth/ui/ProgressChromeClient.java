/*
 * Chrome client that keeps the activity's progress bar in step with page loading and defers
 * JavaScript prompts to JsPromptChromeClient.
 */
package com.ixvirex.sdk.oauth.ui;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

class ProgressChromeClient extends JsPromptChromeClient {

	final AuthActivity activity;

	ProgressChromeClient(AuthActivity a, SafeWebView webView) {
		super(webView);
		this.activity = a;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	/**
	 * At 100 the bar is hidden; any lower value, such as 40, makes it visible again if hidden and
	 * sets it to 40, so a new load shows it again.
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress == 100) {
			activity.progressBar.setVisibility(View.GONE);
		} else {
			if (activity.progressBar.getVisibility() == View.GONE)
				activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(newProgress);
		}
	}
}
