/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.vf.headershow;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.vf.headershow.permission.JPUSH_MESSAGE";
    }
}
