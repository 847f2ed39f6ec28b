/*
 * Parses a JSON result and reports it to the auth activity: a negative "result" code dispatches
 * failure and keeps the activity open, while any other value, including a missing key read as 0,
 * dispatches success and finishes it.
 */
package com.ixvirex.sdk.oauth.ui;

import com.ixvirex.sdk.oauth.util.OauthLogger;

import org.json.JSONException;
import org.json.JSONObject;

class AccountResultTask implements Runnable {
	final String result;
	final AuthActivity.AccountInterface accountInterface;
	
	AccountResultTask(AuthActivity.AccountInterface accountInterface,String result) {
		this.result = result;
		this.accountInterface = accountInterface;
	}

	@Override
	public void run() {
		JSONObject json;
		try {
			json = new JSONObject(result);
			int resultCode = json.optInt("result");
			if ( resultCode < 0){
				accountInterface.activity.authorizeResponse.dispatchResult(false, result);
			}else{
				accountInterface.activity.authorizeResponse.dispatchResult(true, result);
				accountInterface.activity.finish();
			}
		} catch (JSONException e) {
			// Unparseable input is only logged, and nothing is dispatched.
			OauthLogger.errorException(e);
		}
	}
}
