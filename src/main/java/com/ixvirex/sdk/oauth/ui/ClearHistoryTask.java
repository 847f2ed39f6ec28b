/*
 * Clears the back and forward history of the auth activity's web view when run.
 */
package com.ixvirex.sdk.oauth.ui;

class ClearHistoryTask implements Runnable {
	final AuthActivity.AccountInterface accountInterface;
	
	ClearHistoryTask(AuthActivity.AccountInterface accountInterface) {
		this.accountInterface = accountInterface;
	}

	@Override
	public void run() {
		accountInterface.activity.webView.clearHistory();
	}

}
