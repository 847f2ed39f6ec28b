/*
 * Shows a web page whose URL arrives as the URL_KEY intent extra, which startWebActivity fills in.
 * The activity forwards its lifecycle, result and back events to the AdvancedWebView. It also
 * receives the view's page callbacks to show the progress bar while loading and hide it on finish
 * or error. The header's right icon reloads the page, and the left one closes the screen.
 */
package com.vf.headershow.activity.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.vf.headershow.R;
import com.vf.headershow.activity.base.ToolbarActivity;
import com.vf.headershow.view.CommonHeaderView;

import im.delight.android.webview.AdvancedWebView;

/**
 * 描述:H5帮助
 */
public class HelpActivity extends ToolbarActivity implements AdvancedWebView.Listener {

    public static final String URL_KEY = "URL_KEY";
    private ProgressBar progressBar;
    private AdvancedWebView mWebView;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yan_zhi_mi_ji);
        mWebView = (AdvancedWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mWebView.setListener(this, this);
        loadUrl();
        setListener();
    }

    private void setListener() {
        commonHeaderView.setIvVisibity(true,true);
        commonHeaderView.setIvRight(R.drawable.ic_autorenew_black_24dp);
        commonHeaderView.setHeaderClickListener(new CommonHeaderView.HeaderClickListener() {
            @Override
            public void clickLeft() {
                HelpActivity.this.finish();
            }

            @Override
            public void clickRight() {
                mWebView.reload();
            }
        });
    }

    private void loadUrl() {
        // Without the extra nothing is loaded, and the web view stays blank.
        mUrl = getIntent().getStringExtra(URL_KEY);
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    public static void startWebActivity(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, HelpActivity.class);
        intent.putExtra(URL_KEY, url);
        context.startActivity(intent);
    }

    @Override
    public String getTitleContent() {
        return "帮助";
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        // The web view is resumed after the activity and paused before it, so it is only active
        // while the activity is.
        mWebView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // AdvancedWebView.onBackPressed returns false when it has gone back in its own history. In
        // that case the activity stays open, and only when there is no history does the normal
        // back close it.
        if (!mWebView.onBackPressed()) {return;}
        super.onBackPressed();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // A failed load shows a toast and hides the progress bar, since onPageFinished may not
        // follow.
        showToast("数据加载失败");
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }
}
