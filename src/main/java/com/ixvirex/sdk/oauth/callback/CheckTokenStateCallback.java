/*
 * Callback receiving a token check outcome as an OauthError plus message.
 */
package com.ixvirex.sdk.oauth.callback;

import com.ixvirex.sdk.oauth.OauthError;

public interface CheckTokenStateCallback {
	void onTokenCheckResult(OauthError error, String msg);
}
