/*
 * Wraps whatever content a subclass sets inside the activity_toolbar layout. The content goes into
 * its contentLayout frame, the header's center is set from getTitleContent, and the toolbar is
 * installed as the support action bar. All three setContentView overloads end up in the View
 * variant, and the LayoutParams variant drops its params. getTitleContent is called during
 * setContentView, so its value must be ready by then.
 */
package com.vf.headershow.activity.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vf.headershow.R;
import com.vf.headershow.view.CommonHeaderView;

public abstract class ToolbarActivity extends BaseActivity {


    private FrameLayout mContnetView;
    private Toolbar     mToolbar;
    private LinearLayout mRootView;

    /**
     * Null until setContentView has run.
     */
    public CommonHeaderView commonHeaderView;


    public ToolbarActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflating with a null parent leaves the view without layout params, so the FrameLayout
        // later gives it its defaults, which fill the frame.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View contentView) {
        mRootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_toolbar, null);
        mContnetView = (FrameLayout) mRootView.findViewById(R.id.contentLayout);
        mContnetView.addView(contentView);
        mToolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        commonHeaderView = (CommonHeaderView) mRootView.findViewById(R.id.commonHeaderView);
        commonHeaderView.setCenterView(getTitleContent());
        setSupportActionBar(mToolbar);
        // Calls the superclass version directly, which avoids re-entering this override.
        super.setContentView(mRootView);
    }

    public abstract String getTitleContent();

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        setContentView(view);
    }








}
