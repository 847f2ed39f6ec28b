/*
 * Handles the reload button: it blanks the web view, then reloads and hides the error screen if
 * the device is online, or shows a toast otherwise.
 */
package com.ixvirex.sdk.oauth.ui;

import android.view.View;

import com.ixvirex.sdk.oauth.util.OauthUtils;

class ReloadClickListener implements View.OnClickListener {
	final AuthActivity activity;
	
	ReloadClickListener(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.clearView();
		// 当有网络时再显示网页
		if (OauthUtils.isNetworkConnected(activity)) {
			activity.webView.reload();
			activity.showErrorState(false);
		} else {
			OauthUtils.showToast(activity, activity.messages[3]);
		}
	}

}
