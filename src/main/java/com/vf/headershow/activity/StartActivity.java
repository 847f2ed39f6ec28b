/*
 * Splash screen that plays a scale animation on the logo, starts CacheService and, two seconds
 * later, routes the user onward. The target is MainActivity when the current HSUser is logged in
 * and LoginActivity otherwise. The jump is posted on the handler shared from BaseActivity, and
 * onDestroy clears that handler. onPause calls the same animation helper with false.
 */
package com.vf.headershow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvirex.sdk.core.DroiUser;
import com.vf.headershow.CacheService;
import com.vf.headershow.R;
import com.vf.headershow.activity.base.BaseActivity;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.util.AnimationUtil;

public class StartActivity extends BaseActivity {
    private static final String TAG = "StartActivity";

    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏设置，隐藏窗口所有装饰
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        view = (View) findView(R.id.iv);
        // The same helper is called with false in onPause.
        AnimationUtil.showScaleAnimation(view, true);
        autoLogin();
        //启动服务
        startService();
    }

    @Override
    protected void onPause() {
        AnimationUtil.showScaleAnimation(view, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Leaving during the splash cancels the pending jump to the login or main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Calls Activity.startService(Intent). The different signature keeps this no-argument helper
     * from calling itself.
     */
    private void startService() {
        Intent intent = new Intent();
        intent.setClass(this, CacheService.class);
        startService(intent);
    }

    /**
     * There are three cases: no current user goes to login, a user who is not logged in goes to
     * login, and a logged-in user goes to main. Each case waits 2000 ms.
     */
    private void autoLogin() {
        HSUser hsUser = DroiUser.getCurrentUser(HSUser.class);
        if (hsUser != null) {
            if (!hsUser.isLoggedIn()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start(LoginActivity.class);
                        // Finishing after the jump keeps the back button from returning to the
                        // splash screen.
                        finish();
                    }
                }, 2000);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start(MainActivity.class);
                        finish();
                    }
                }, 2000);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start(LoginActivity.class);
                    finish();
                }
            }, 2000);
        }
    }

}
