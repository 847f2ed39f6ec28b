/*
 * Login callback: onSuccess carries the auth token, onError a failure message.
 */
package com.ixvirex.sdk.oauth.callback;

public interface DroiAccountLoginCallBack {
    void onSuccess(String authToken);

    void onError(String error);
}
