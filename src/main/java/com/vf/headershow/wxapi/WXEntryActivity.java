/*
 * Runs a WeChat login through the Droi SDK's OAuth provider and then fills the app's user profile
 * from WeChat. onCreate builds the WeChat API and the provider. An intent extra of type 1 starts
 * weixinLogin, whose success path calls saveUserToPersonTable, then requestWeChatInfo, then
 * updateUserInfo. That chain fetches the WeChat profile with the OAuth token and openid, copies it
 * into the current HSUser, saves the user, and opens MainActivity. Each failure on that path goes
 * through logInfail, which toasts and finishes. onNewIntent hands new intents to the provider, and
 * onResp turns WeChat responses into a share-result toast.
 */
package com.vf.headershow.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiUser;
import com.ixvirex.sdk.core.OAuthProvider;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vf.headershow.R;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.activity.base.BaseActivity;
import com.vf.headershow.config.Constant;
import com.vf.headershow.config.MyActivityManager;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.util.HttpUtils;
import com.vf.headershow.util.NetUtils;
import com.vf.headershow.util.SampleJsonParseUtil;
import com.vf.headershow.util.VolleyInterface;

import java.nio.charset.Charset;

public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {
    // IWXAPI 是第三方app和微信通信的openapi接口

    private IWXAPI api;
    private static final String TAG = "WXEntryActivity";
    private OAuthProvider authProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The provider must exist before weixinLogin runs and before onNewIntent forwards intents
        // to it, so it is created here, ahead of the type dispatch.
        authProvider = OAuthProvider.createAuthProvider(OAuthProvider.AuthProvider.Weixin, getApplicationContext());
        // A missing extra reads as 0, which falls to the default branch and then to the finish
        // below.
        int type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 1:
                weixinLogin();
                break;
            default:
                break;
        }
        // Only type 0 finishes at once. Type 1 stays open until the login callbacks finish it, and
        // any other value leaves the activity open.
        if (type == 0) {
            this.finish();
        }
    }

    //微信登陆
    void weixinLogin() {
        DroiUser.loginOAuthAsync(this, authProvider, new DroiCallback<HSUser>() {
            @Override
            public void result(HSUser droiUser, DroiError droiError) {
                if (droiError.isOk()) {
                    showToast("登录成功");
                    // After a successful OAuth login the provider holds the WeChat openid and
                    // access token, which the profile request below needs.
                    saveUserToPersonTable(authProvider);
                } else {
                    Log.i(TAG, "result: error===> " + droiError.toString() + droiError.getCode());
                    showToast("登录失败");
                    logInfail();
                }
            }
        }, HSUser.class);
    }


    private void saveUserToPersonTable(OAuthProvider authProvider) {
        String openid = authProvider.getId();
        String accessToken = authProvider.getToken();
        requestWeChatInfo(accessToken, openid);
    }

    private void requestWeChatInfo(String access_token, String openid) {
        String tag_json_obj = "requestWeChatInfo";

        String url = Constant.getWeChatInfo(access_token, openid);

        // When there is no network the request is never sent and the login is reported as failed
        // straight away.
        if (!NetUtils.isConnected(this)) {
            showToast("网络已断开，请检查网络连接!");
            logInfail();
        } else {
            HttpUtils.doGet(this, url, tag_json_obj, new VolleyInterface(this.getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListtener) {

                @Override
                public void onSuccess(String result) {


                    Log.i(TAG, "onSuccess: result====> " + result);
                    // A response without an "openid" key, such as an error body, counts as a
                    // failed login and nothing is saved.
                    if (!SampleJsonParseUtil.hasKey(result, "openid")) {
                        logInfail();
                    } else {

                        String name = SampleJsonParseUtil.getValue(result, "nickname");
                        if (name == null) {
                            name = "";
                        } else {
                            // Each character's low byte is taken as a Latin-1 byte and the result
                            // is decoded again with the platform default charset. For example, the
                            // two characters Ã© become the bytes C3 A9, which decode as é under
                            // UTF-8.
                            name = new String(name.getBytes(Charset.forName("ISO-8859-1")));
                        }
                        String sex = SampleJsonParseUtil.getValue(result, "sex");
                        // Only the value "1" maps to 男; any other value, or none, maps to 女.
                        sex = ("1".equals(sex)) ? "男" : "女";

                        String avatar = SampleJsonParseUtil.getValue(result, "headimgurl");

                        String city = SampleJsonParseUtil.getValue(result, "city");

                        //更新用户信息表
                        HSUser hsUser = HSUser.getCurrentUser(HSUser.class);
                        // Only fields that are still null are filled, so values the user already
                        // has are never overwritten by WeChat data. The nickname is set to ""
                        // rather than null when WeChat sends none.
                        if (hsUser.getNickName() == null) {
                            hsUser.setNickName(name);
                        }
                        if (hsUser.getSex() == null) {
                            hsUser.setSex(sex);
                        }
                        if (hsUser.getCity() == null) {
                            hsUser.setCity(city);
                        }
                        if (hsUser.getAvatar() == null) {
                            hsUser.setAvatar(avatar);
                        }

                        updateUserInfo(hsUser);

                    }
                }

                @Override
                public void onError(VolleyError error) {
                    logInfail();
                }
            });
        }
    }

    private void logInfail() {
        showToast("登录失败");
        finish();
    }


    private void updateUserInfo(HSUser hsUser) {
        hsUser.saveInBackground(new DroiCallback<Boolean>() {
            @Override
            public void result(Boolean aBoolean, DroiError droiError) {
                if (droiError.isOk()) {
                    showToast("数据更新成功");
                    loadDialog.dismiss();

                    // Clearing the activity stack before starting MainActivity means Back cannot
                    // return to the login screens.
                    MyActivityManager.removeAllActivity();
                    start(MainActivity.class);
                } else {
                    logInfail();
                }

            }
        });
    }


    //微信绑定
    void weixinBind() {
        // Binding attaches the WeChat provider to the currently logged-in user, and the activity
        // closes whatever the outcome.
        DroiUser user = DroiUser.getCurrentUser();
        user.bindOAuth(this, authProvider, new DroiCallback<Boolean>() {
            @Override
            public void result(Boolean aBoolean, DroiError droiError) {
                showToast(droiError.isOk() ? "绑定成功" : "绑定失败");
                finish();
            }
        });
    }

    //微信解绑
    void weixinUnbind() {
        // Unbinding finishes without any toast and ignores the result.
        DroiUser user = DroiUser.getCurrentUser();
        user.unbindOAuth(this, authProvider, new DroiCallback<Boolean>() {
            @Override
            public void result(Boolean aBoolean, DroiError droiError) {
                finish();
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleActivityResult is given zero codes and only the intent, so the provider reads
        // everything it needs from the intent itself.
        if (authProvider!=null)
            authProvider.handleActivityResult(0,0,intent);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "您取消了";
                break;
            // A denied authorisation and every unlisted error code produce the same failure toast.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享失败";
                break;
            default:
                result = "分享失败";
                break;
        }
        showToast(result);
        finish();
    }
}
