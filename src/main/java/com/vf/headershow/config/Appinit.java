package com.vf.headershow.config;

import android.content.Context;

import com.ixvirex.sdk.core.Core;

import cn.jpush.android.api.JPushInterface;

/**
 * Starts the cloud SDK and the push service once per process.
 */
public class Appinit {

    public static void init(Context context) {
        Core.initialize(context);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);
    }
}
