/*
 * Thin logging facade: every message or exception is passed to DroiLog at the matching level under
 * the fixed tag DROI_OAUTH, so all OAuth log output can be filtered by one tag.
 */
package com.ixvirex.sdk.oauth.util;

import com.ixvirex.sdk.internal.DroiLog;

public class OauthLogger {
	private static final String TAG = "DROI_OAUTH";
    public static void debug(String log) {
    	DroiLog.d(TAG, log);
    }
    
    public static void verbose(String log) {
    	DroiLog.v(TAG, log);
    }
    
    public static void info(String log) {
    	DroiLog.i(TAG, log);
    }

    public static void warn(String log) {
    	DroiLog.w(TAG, log);
    }

    public static void warnException(Exception e) {
    	DroiLog.w(TAG, e);
    }
    
    public static void error(String error) {
    	DroiLog.e(TAG, error);
    }

    public static void errorException(Exception e) {
    	DroiLog.e(TAG, e);
    }
}
