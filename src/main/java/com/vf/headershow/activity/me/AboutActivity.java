/*
 * Fills two text views: one with the app's label as read from the package manager, and one with
 * the version name from AppUtils after a Chinese label; getTitleContent supplies the toolbar
 * title.
 */
package com.vf.headershow.activity.me;

import android.os.Bundle;
import android.widget.TextView;

import com.vf.headershow.R;
import com.vf.headershow.activity.base.ToolbarActivity;
import com.vf.headershow.util.AppUtils;

/**
 * 关于: app name and version.
 */
public class AboutActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTextView((TextView) findView(R.id.tv_about_name), getApplicationInfo().loadLabel(getPackageManager()).toString());
        setTextView((TextView) findView(R.id.tv_about_version), "版本信息: " + AppUtils.getVersionName(this));
    }

    @Override
    public String getTitleContent() {
        return "关于";
    }
}
