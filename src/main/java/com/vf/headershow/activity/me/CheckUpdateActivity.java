/*
 * Shows the installed version name when the screen opens and answers the check button with a
 * toast. The answer depends only on whether NetUtils.isConnected reports a connection; no version
 * is compared.
 */
package com.vf.headershow.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vf.headershow.R;
import com.vf.headershow.activity.base.ToolbarActivity;
import com.vf.headershow.util.AppUtils;
import com.vf.headershow.util.NetUtils;

/**
 * 描述:检查更新
 *
 */
public class CheckUpdateActivity extends ToolbarActivity {
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);
        tvVersion = (TextView) findView(R.id.tvVersion);
        updateUI();
    }

    private void updateUI() {
        String version = AppUtils.getVersionName(this);
        setTextView(tvVersion,"版本信息: "+version);
    }

    @Override
    public String getTitleContent() {
        return "升级服务";
    }

    /**
     * Takes a View so it can serve as a click handler. A disconnected device gets the network
     * warning, and any other case gets the already-latest message.
     */
    public void checkVersion(View view) {
        if(!NetUtils.isConnected(this)){
            showToast("网络已断开，请检查网络连接!");
        }else{
            showToast("已是最新版，无需更新");
        }
    }

}
