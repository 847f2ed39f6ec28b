// Stand-in for a WeChat user's account data (not available here), given to StandInServer at its start.
package standin;

/** The signed-in WeChat account the stand-in's sign-in service answers for. */
public final class WeChatAccount {
    public final String openid;
    public final String accessToken;
    public final String nickname;
    /** 1 = male, 2 = female, as WeChat's userinfo sends it; null leaves it out of the answer. */
    public final Integer sex;
    public final String headimgurl;
    public final String city;

    public WeChatAccount(String openid, String accessToken, String nickname, Integer sex,
            String headimgurl, String city) {
        this.openid = openid;
        this.accessToken = accessToken;
        this.nickname = nickname;
        this.sex = sex;
        this.headimgurl = headimgurl;
        this.city = city;
    }
}
