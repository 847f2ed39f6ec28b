/*
 * Delivers an account-info result as an OauthError and the account server's answer.
 */
package com.ixvirex.sdk.oauth.callback;

import com.ixvirex.sdk.oauth.OauthError;

public interface GetAccountInfoCallBack {
    void onGetAccountInfo(OauthError error, String accountInfo);
}
