/*
 * When run, stops the WebView's current load, blanks it and switches the activity to its error
 * container.
 */
package com.ixvirex.sdk.oauth.ui;

class LoadTimeoutTask implements Runnable {
	final AuthActivity activity;

	LoadTimeoutTask(AuthActivity a) {
		this.activity = a;
	}

	@Override
	public void run() {
		if (activity.webView != null) {
			activity.webView.stopLoading();
			activity.webView.clearView();
		}
		activity.showErrorState(true);
	}
}
