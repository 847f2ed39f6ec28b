/*
 * Runs an authorization either by forwarding to an external activity or by showing a web page in a
 * WebView. onCreate picks the message set from the locale and reads the response handler from the
 * intent. If an authorize_intent extra resolves to another app, it starts that for a result
 * handled in onActivityResult; otherwise it builds the layout and loads the auth URL. The page
 * reports back through a JavaScript bridge, and LoadTimeoutTask can swap the web container for the
 * error container.
 */
package com.ixvirex.sdk.oauth.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.sdk.oauth.AuthRequest;
import com.ixvirex.sdk.oauth.DroiAuthorizeResponse;
import com.ixvirex.sdk.oauth.util.OauthLogger;
import com.ixvirex.sdk.oauth.util.OauthUtils;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class AuthActivity extends Activity {
	private AuthRequest authRequest;
	DroiAuthorizeResponse authorizeResponse;
	SafeWebView webView;
	private RelativeLayout errorContainer;
	private RelativeLayout webContainer;
	private Bitmap networkErrorLogo;
	ProgressBar progressBar;
	private TextView reloadButton;
	/**
	 * Index 0 is the error title, 1 the detail line and 2 the reload label, as read by
	 * buildLayout; both arrays must keep the same order.
	 */
	public final String[] englishMessages = {
		"web page not accessible",
		"please check network and retry",
		"reload",
		"Network is not available",
	};
	public final String[] defaultMessages = {
		"\u7f51\u9875\u4e0d\u53ef\u8bbf\u95ee",
		"\u8bf7\u68c0\u67e5\u7f51\u7edc\u5e76\u91cd\u8bd5",
		"\u91cd\u65b0\u52a0\u8f7d",
		"\u7f51\u7edc\u4e0d\u53ef\u7528",
	};
	/**
	 * Starts as defaultMessages and is switched to englishMessages in onCreate when the locale
	 * language is non-empty and does not start with zh.
	 */
	public String[] messages = defaultMessages;
	long timeoutMillis = 20000;
	Handler handler = new Handler();
	Runnable loadTimeoutTask = new LoadTimeoutTask(this);
	boolean errorShown = false;

    /**
     * JavaScript bridge exposed to the page as DroiAccountSDK. Methods annotated with
     * JavascriptInterface are called on a WebView background thread, so each one only posts a task
     * to the UI thread, where views and activity state may be touched.
     */
    static class AccountInterface {
		final AuthActivity activity;

		AccountInterface(AuthActivity act) {
			this.activity = act;
		}

		@JavascriptInterface
		public void onLoginResult(String jsonRet) {
			activity.runOnUiThread(new AccountResultTask(this, jsonRet));
		}

		@JavascriptInterface
		public void onLoadMainPage() {
			activity.runOnUiThread(new ClearHistoryTask(this));
		}
    }
    
    /**
     * Enables JavaScript, registers the bridge, disables caching so every load comes from the
     * network, and installs the chrome and view clients; requireNonNull makes a missing
     * this.webView fail at once with NullPointerException.
     */
    @SuppressLint("AddJavascriptInterface")
	private void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        this.webView.prepare();

         // init webSetting
         WebSettings webSettings = webView.getSettings();
         webSettings.setJavaScriptEnabled(true);
         
         webView.addJavascriptInterface(new AccountInterface(this), "DroiAccountSDK");
         
         webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
         webSettings.setAppCacheEnabled(false);
         this.webView.setWebChromeClient(new ProgressChromeClient(this, Objects.requireNonNull(this.webView)));
         this.webView.setWebViewClient(new AuthWebViewClient(this, Objects.requireNonNull(this.webView)));
    }

	/**
	 * The two containers are always opposite: one is VISIBLE and the other GONE, and errorShown
	 * records which.
	 */
	void showErrorState(boolean shouldShowError) {
		if (shouldShowError) {
			errorShown = true;
			errorContainer.setVisibility(View.VISIBLE);
			webContainer.setVisibility(View.GONE);
		} else {
			errorShown = false;
			webContainer.setVisibility(View.VISIBLE);
			errorContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the view tree in code: a root holding the web container and a hidden error container.
	 * The web container has a 2 dp progress bar pinned to the top with the WebView below it; the
	 * error container stacks logo, title, detail and reload text by BELOW rules. Must run after
	 * messages is chosen, since the texts are read here.
	 */
	private void buildLayout() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(params);
		rootLayout.setFitsSystemWindows(true);

		webContainer = new RelativeLayout(this);
		webContainer.setLayoutParams(params);

		// The explicit id lets the WebView's BELOW rule refer to the progress bar; ids 1002 to
		// 1004 play the same role in the error container.
		final int progressBarId = 1001;
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, OauthUtils.dpToPx(this, 2));
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(progressBarId);
		int color = getResources().getColor(android.R.color.holo_blue_dark);
		Drawable progressDrawable = new ClipDrawable(new ColorDrawable(color), Gravity.START, ClipDrawable.HORIZONTAL);
		progressBar.setProgressDrawable(progressDrawable);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		progressBar.setLayoutParams(params);
		webContainer.addView(progressBar);

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView = new SafeWebView(this);
		configureWebView(webView);
		params.addRule(RelativeLayout.BELOW, progressBarId);
		webView.setLayoutParams(params);
		webContainer.addView(webView);
		rootLayout.addView(webContainer);

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		errorContainer = new RelativeLayout(this);
		errorContainer.setGravity(Gravity.CENTER);
		errorContainer.setLayoutParams(params);
		errorContainer.setVisibility(View.GONE);

		int id = 1002;
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView logoView = new ImageView(this);
		logoView.setId(id);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.setMargins(0, 0, 0, OauthUtils.dpToPx(this, 30));
		// If the asset is missing the logo view stays empty but is still added, so the text below
		// keeps its position.
		networkErrorLogo = OauthUtils.loadAssetBitmap(this, "droi_account_network_error_logo.png");
		if (networkErrorLogo != null) {
			logoView.setImageBitmap(networkErrorLogo);
		}
		errorContainer.addView(logoView, params);

		id = 1003;
		TextView errorTitle = new TextView(this);
		errorTitle.setId(id);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, logoView.getId());
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		errorTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		errorTitle.setText(messages[0]);
		params.setMargins(0, 0, 0, OauthUtils.dpToPx(this, 3));
		errorContainer.addView(errorTitle, params);

		id = 1004;
		TextView errorDetail = new TextView(this);
		errorDetail.setId(id);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, errorTitle.getId());
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		errorDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		errorDetail.setText(messages[1]);
		params.setMargins(0, 0, 0, OauthUtils.dpToPx(this, 30));
		errorContainer.addView(errorDetail, params);

		reloadButton = new TextView(this);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.BELOW, errorDetail.getId());
		reloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		reloadButton.setText(messages[2]);
		errorContainer.addView(reloadButton, params);
		rootLayout.addView(errorContainer);
		rootLayout.setOnClickListener(new ReloadClickListener(this));
		setContentView(rootLayout);
	}

	/**
	 * Builds the URL from the AuthRequest read in onCreate; authRequest is only set on the WebView
	 * path.
	 */
	protected void loadAuthPage() {
		OauthLogger.verbose("loadAuthPage is called......");
		webView.loadUrl(authRequest.buildAuthUrl(getApplicationContext()));
	}
	
	/**
	 * Handles only request code 10011, the one used to start the forwarded intent in onCreate;
	 * other codes go straight to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 10011:
				switch (resultCode) {
				case Activity.RESULT_OK:
					if (intent != null && authorizeResponse != null) {
						String errMsg = "no response data";
						boolean success = false;
						Bundle b = intent.getExtras();
						if (b != null) {
							// success needs both the boolean extra and a non-empty auth_result.
							// For example, success=true with an empty or missing auth_result
							// dispatches false with no response data, as do no extras at all, since
							// an empty message would reach no one.
							errMsg = b.getString("auth_result");
							success = b.getBoolean("success", false) && !TextUtils.isEmpty(errMsg);
							if (TextUtils.isEmpty(errMsg)) {
								errMsg = "no response data";
							}
						}
						authorizeResponse.dispatchResult(success, errMsg);
					}
					finish();
					break;
				case Activity.RESULT_CANCELED:
					if (authorizeResponse != null) {
						authorizeResponse.cancel();
						finish();
					}
					break;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}


	/**
	 * Steps back through WebView history first; only when there is no earlier page does it cancel
	 * the authorization and close.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack(); // back to last page
		} else {
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("result", -1);
                retObj.put("error", "user cancel");
            } catch (JSONException e) {
                OauthLogger.errorException(e);
            }
            if (authorizeResponse != null) {
                authorizeResponse.cancel();
            }
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which buildLayout calls later in
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Locale locale = getResources().getConfiguration().locale;
		if (locale != null) {
			String ref = locale.getLanguage();
			if (!TextUtils.isEmpty(ref) && !ref.startsWith("zh")) {
				messages = englishMessages;
			}
		}

		Intent intent = getIntent();
		// authorizeResponse is read on both paths, since onActivityResult and onBackPressed report
		// through it.
		authorizeResponse = DroiAuthorizeResponse.fromIntent(intent);
		Intent iLaunch = intent.getParcelableExtra("authorize_intent");
		if (iLaunch != null) {
			// The forwarded intent is used only if it resolves to an activity in another package;
			// an unresolvable or same-package target is dropped and the web page is shown instead.
			ComponentName target = iLaunch.resolveActivity(getPackageManager());
			if (target == null || getPackageName().equals(target.getPackageName())) {
				OauthLogger.warn("authorize_intent does not resolve to an external activity, ignored");
				iLaunch = null;
			} else {
				// Clearing the selector and fixing the component makes the launch go to exactly
				// the activity resolved above. Removing the URI grant flags keeps the forwarded
				// intent from passing this app's URI permissions to that activity.
				iLaunch.setSelector(null);
				iLaunch.setComponent(target);
				iLaunch.setFlags(iLaunch.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
			}
		}

		// with a forwarded intent, start it for a result instead of loading the web page
        if (iLaunch != null) {
			startActivityForResult(iLaunch, 10011);
		} else {
			authRequest = AuthRequest.fromIntent(intent);
			buildLayout();
			loadAuthPage();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is only loaded on the WebView path, so it may be null; recycling frees its
        // pixels once the activity no longer shows it.
        if (networkErrorLogo != null && !networkErrorLogo.isRecycled()) {
            networkErrorLogo.recycle();
        }
    }

}
