/*
 * Login screen that hands off to WXEntryActivity. The login button calls openWeiXin, which checks
 * the network, shows the loading snackbar and starts WXEntryActivity with the extra type set to 1.
 * The warning snackbar's retry action calls loginByWeiXin, which also checks that the app it looks
 * for is installed. If it is, it disables the login button first and then calls openWeiXin; if
 * not, it sends the user to an app store through AppUtils. Both snackbars are built in onCreate
 * and dismissed in onDestroy.
 */
package com.vf.headershow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.vf.headershow.R;
import com.vf.headershow.activity.base.BaseActivity;
import com.vf.headershow.util.AppUtils;
import com.vf.headershow.util.CheckAppPackageInstallUtil;
import com.vf.headershow.util.NetUtils;
import com.vf.headershow.wxapi.WXEntryActivity;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private TSnackbar snackBar, waringSnackBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before the click listener is set, because openWeiXin and onDestroy both use the
        // snackbars.
        initLoadingTips();

        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from openWeiXin is printed and swallowed, leaving the screen as it
                // was.
                try {
                    openWeiXin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openWeiXin() {
        if (!NetUtils.isConnected(this)) {
            showToast("网络已断开，请检查网络连接!");
        } else {
            snackBar.setText("正在拉取微信...");
            snackBar.show();
            Intent intent = new Intent(this, WXEntryActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }

    }

    private void loginByWeiXin(View view) {
        if (!NetUtils.isConnected(this)) {
            showToast("网络已断开，请检查网络连接!");
        } else {
            boolean isInstallWeChat = CheckAppPackageInstallUtil.isWeixinAvilible(this);
            if (isInstallWeChat) {
                view.setEnabled(false);
                snackBar.setText("正在拉取微信...");
                snackBar.show();
                // openWeiXin repeats the network check and sets the same snackbar text again.
                openWeiXin();
            } else {
                showToast("未安装微信哦，请你先安装微信吧");
                AppUtils.jumpToMarket("com.tencent.mm", "com.tencent.Android.qqdownloader", this);
            }
        }

    }

    @Override
    protected void onDestroy() {
        snackBar.dismiss();
        waringSnackBar.dismiss();
        super.onDestroy();
    }

    private void initLoadingTips() {
        // Indefinite length, so the snackbar stays on screen until it is dismissed.
        snackBar = TSnackbar.make(getWindow().getDecorView().getRootView(), "正在登陆服务器...", TSnackbar.LENGTH_INDEFINITE, 0);
        snackBar.setBackgroundColor(getResources().getColor(R.color.royalblue));
        snackBar.addIconProgressLoading(0, true, false);

        waringSnackBar = TSnackbar.make(getWindow().getDecorView().getRootView(), "登陆服务器失败，是否重试？", TSnackbar.LENGTH_INDEFINITE);
        waringSnackBar.setPromptThemBackground(Prompt.WARNING);
        // The retry action passes the login button so that loginByWeiXin can disable it.
        waringSnackBar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByWeiXin(findViewById(R.id.tv_login));
            }
        });
    }
}
