/*
 * Cloud record with three string fields exposed to the cloud SDK and getters only, so the app
 * reads the values but never sets them locally.
 */
package com.vf.headershow.model;

import com.ixvirex.sdk.core.DroiExpose;
import com.ixvirex.sdk.core.DroiObject;

/**
 * Contact details shown on the contact-us screen.
 */
public class Communic extends DroiObject {
    @DroiExpose
    private String weiXin;
    @DroiExpose
    private String qq;
    @DroiExpose
    private String tell;

    public Communic() {
    }

    public String getWeiXin() {
        return weiXin;
    }

    public String getQq() {
        return qq;
    }

    public String getTell() {
        return tell;
    }
}
