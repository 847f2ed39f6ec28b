package com.vf.headershow.config;

/**
 * App-wide settings. The contact numbers are defaults that CacheService replaces with the first
 * Communic record.
 */
public class Constant {
    public static String WEIXIN_NUMBER = "headershow";
    public static String QQ_NUMBER = "10000";
    public static String TELL_NUMBER = "10086";

    public static final String HELP_URL = "file:///android_asset/help.html";

    /**
     * WeChat API host; runs and tests point it at the local stand-in.
     */
    public static String WECHAT_HOST = "https://api.weixin.qq.com";

    public static String getWeChatInfo(String access_token, String openid) {
        return WECHAT_HOST + "/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
    }
}
