/*
 * Starts an account authorization for the host app and delivers the outcome to the caller's
 * DroiAccountLoginCallBack. It also runs token checks and account-info lookups on a shared thread
 * pool. authRequest builds an AuthRequest and wraps the callback in a DroiAuthorizeResponse. If
 * the com.ixvirex.account package or its authorize service is missing, or binding is refused, it
 * launches AuthActivity with both attached; otherwise it binds and calls requestAuthorize with
 * mCallback, falling back to AuthActivity when that call fails on a fresh binding. Results
 * reaching mCallback or handleAuthorizeResult go through mAuthorizeResponse, so authRequest must
 * run first. isServiceConnected and mServiceCallback are shared between authRequest and conn.
 */
package com.ixvirex.sdk.oauth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixvirex.account.IClientAuthorize;
import com.ixvirex.account.IDroiAuthorizeResponse;
import com.ixvirex.account.IServiceAuthorizeCallbackManager;
import com.ixvirex.sdk.core.OauthCoreHelper;
import com.ixvirex.sdk.oauth.callback.CheckTokenStateCallback;
import com.ixvirex.sdk.oauth.callback.DroiAccountLoginCallBack;
import com.ixvirex.sdk.oauth.callback.GetAccountInfoCallBack;
import com.ixvirex.sdk.oauth.ui.AuthActivity;
import com.ixvirex.sdk.oauth.util.OauthLogger;
import com.ixvirex.sdk.oauth.util.OauthUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DroiAuthenticator {
    private AuthRequest mAuthinfo;
    protected Context mContext;
    private DroiAuthorizeResponse mAuthorizeResponse;
    Activity mActivity;
    private String mPageStyle = null;
    String mLanguage = null;
    private String mAppId = null;
    private String mPackageName = null;
    /**
     * The pool is static, so every instance shares the same threads for CheckTokenTask and
     * AccountInfoTask.
     */
    private static ExecutorService mExecutor = Executors.newCachedThreadPool();
    
    public DroiAuthenticator(Context context) {
        mContext = context;
        mAppId = OauthCoreHelper.getAppId();
        mPackageName = mContext.getPackageName();
    }
    
    /**
     * Needs mAuthinfo and mAuthorizeResponse to be set already, as authRequest does before calling
     * it; a null activity does nothing.
     */
    final void authLogin(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(activity, AuthActivity.class);
            mAuthinfo.saveToIntent(intent);
            mAuthorizeResponse.attachToIntent(intent);
            activity.startActivity(intent);
        }
    }

	/**
	 * 
	 * @descrip	: 请求账户授权
	 * @param	: activity 发起端上下文
	 * @param	: scope 授权类型
	 * @param	: back DroiAuth授权回调接口
	 */
    public void authRequest(final Activity activity, ResponseType scope, final DroiAccountLoginCallBack back)
    {
        //验证环境和参数
        boolean environmentCheck = OauthUtils.checkLoginEnvironment(activity, back);
        // A failed check returns before mActivity, mAuthinfo or mAuthorizeResponse are replaced.
        if(!environmentCheck)
            return;
        
        // Kept so handleAuthorizeResult can later start a follow-up activity for result.
        mActivity = activity;
        
        //构造授权请求信息
        mAuthinfo = AuthRequest.create(DroiOauth.getDeviceId(activity), mAppId, scope, null, mPackageName, mLanguage, mPageStyle);
        
        //构造授权回调接口
        mAuthorizeResponse = new DroiAuthorizeResponse(new IDroiAuthorizeResponse.Stub() {
        	
        	@Override
        	public void onSuccess(String successInfo) {
        		// A null back is allowed; results are then dropped.
        		if(back != null)
            		back.onSuccess(successInfo);
        	}
        	
        	@Override
        	public void onError(String errorInfo) {
        		if(back != null)
            		back.onError(errorInfo);
        	}
        	
        	// A cancel reaches the caller as onError with the fixed text "cancel authorizing";
        	// back gets no separate cancel call.
        	@Override
        	public void onCancel() {
        		if(back != null)
            		back.onError("cancel authorizing");
        	}
        });
        
        //检测是否存在 droi account
        boolean appExist = OauthUtils.isAppInstalled(activity, "com.ixvirex.account");
        
        //不存在则采用网页授权方式，否则采用授权服务方式
        if(!appExist) {
        	// Without the account package, authorization uses the AuthActivity page flow instead.
        	authLogin(activity);
        } else {
        	PackageManager pm = mContext.getPackageManager();
        	// setPackage limits resolution and binding to services inside com.ixvirex.account.
        	Intent intent = new Intent("com.ixvirex.account.action_AUTHORIZE_SERVICE");
        	intent.setPackage("com.ixvirex.account");
        	//检测是否存在授权服务
        	List<ResolveInfo> infos = pm.queryIntentServices(intent, 0);
        	// No matching service means binding cannot work, so the page flow is used.
        	if(infos == null || infos.isEmpty()) {
        		authLogin(activity);
        	} else {
        		//已建立有效服务连接并使用服务远程调用授权
        		if(isServiceConnected && mServiceCallback != null) {
        			String appId = OauthCoreHelper.getAppId();
        			// With an empty app id nothing is sent and no callback fires.
        			if(!TextUtils.isEmpty(appId)) {
        				try {
        					Bundle params = new Bundle();
        					if (!TextUtils.isEmpty(mLanguage))
        					{
        						params.putString("language", mLanguage);
        					}
        					// The caller's package name is always sent as pname; language is sent
        					// only when set.
        					params.putString("pname", mContext.getPackageName());
        					mServiceCallback.requestAuthorize(appId, params, mCallback);
        				} catch (Exception ex) {
        					//远程调用异常表明连接出错，断开连接
        					OauthLogger.errorException(ex);
        					// Clearing the flags makes the rebind below go through
        					// onServiceConnected, which resends the request.
        					isServiceConnected = false;
        					mServiceCallback = null;
        					if(!mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
        	        			authLogin(activity);
        	        		}
        				}
        			}
        		}
        		else {
        			//绑定服务
                	boolean isbound = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
                	if(!isbound) {
                		authLogin(activity);
                	}
        		}
        	}
        }
    }
    
    /**
     * A null callback makes this a no-op; an empty token is rejected on the calling thread without
     * touching the pool.
     */
    public void checkTokenExpire(String token, CheckTokenStateCallback callback) {
        if(callback != null) {
            if(TextUtils.isEmpty(token)) {
                callback.onTokenCheckResult(new OauthError(470001, "The passing argument 'token' is null or empty string in getTokenState!"), null);
                return;
            }
            mExecutor.execute(new CheckTokenTask(this, token, callback));
        }
        
    }
    
    /**
     * Checks run in the order userId, token, scope, app id, network, and the first failure reports
     * once and returns; a call with every value empty therefore reports only the missing OpenId.
     */
    public void getAccountInfo(String userId, String token, String scope, GetAccountInfoCallBack back)
    {
        if(TextUtils.isEmpty(userId) && back != null) {
            back.onGetAccountInfo(new OauthError(470001, "OpenId is null or empty string!"), null);
            return;
        }
        if (TextUtils.isEmpty(token) && back != null) {
            back.onGetAccountInfo(new OauthError(470001, "Token is null or empty string!"), null);
            return;
        }
        if (TextUtils.isEmpty(scope) && back != null) {
            back.onGetAccountInfo(new OauthError(470001, "The scope is null or empty string!"), null);
            return;
        }
        String appid = OauthCoreHelper.getAppId();
        if (TextUtils.isEmpty(appid) && back != null) {
            back.onGetAccountInfo(new OauthError(470001, "The appid is null or empty string!"), null);
            return;
        }
        // The network check reports a different code from the argument checks.
        if(!OauthUtils.isNetworkConnected(mContext) && back != null) {
            back.onGetAccountInfo(new OauthError(470006, "The network is not avaliable!"), null);
            return;
        }
        // The lookup is queued only after every check has passed.
        mExecutor.execute(new AccountInfoTask(this, appid, token, userId, scope, back));
    }

    /**
     * Receives results from the bound service and forwards success and error strings through the
     * mAuthorizeResponse built in authRequest.
     */
    final IClientAuthorize.Stub mCallback = new IClientAuthorize.Stub() {
		
		@Override
		public void onSuccess(String successInfo) throws RemoteException {
			mAuthorizeResponse.dispatchResult(true, successInfo);
		}
		
		@Override
		public void onError(String errorInfo) throws RemoteException {
			mAuthorizeResponse.dispatchResult(false, errorInfo);
		}
		
		@Override
		public void onPoiUpdated() throws RemoteException {
			// Only logged; nothing reaches the caller.
			OauthLogger.verbose("onPoiUpdated");
		}
	};
	
	/**
	 * Written by both authRequest and conn; true only between onServiceConnected and a disconnect
	 * or a failed remote call.
	 */
	boolean isServiceConnected = false;
	IServiceAuthorizeCallbackManager mServiceCallback = null;
	
	ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			OauthLogger.verbose("onServiceDisconnected!");
			// Clearing the stub makes the next authRequest bind again.
			isServiceConnected = false;
			mServiceCallback = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			OauthLogger.verbose("onServiceConnected!");
			isServiceConnected = true;
			// asInterface turns the raw binder into the stub used for requestAuthorize.
			mServiceCallback = IServiceAuthorizeCallbackManager.Stub.asInterface(service);
			// Fresh bindings send the request here, with the same language and pname params as the
			// reuse branch in authRequest.
			String appId = OauthCoreHelper.getAppId();
			if(!TextUtils.isEmpty(appId)) {
				try {
					Bundle params = new Bundle();
					if (!TextUtils.isEmpty(mLanguage))
					{
						params.putString("language", mLanguage);
					}
					params.putString("pname", mContext.getPackageName());
					mServiceCallback.requestAuthorize(appId, params, mCallback);
				} catch (Exception ex) {
					//远程调用异常表明连接出错，断开连接
					OauthLogger.errorException(ex);
					isServiceConnected = false;
					mServiceCallback = null;
					authLogin(mActivity);
				}
			}
		}
	};
	
	/**
	 * A null inner intent yields a plain AuthActivity intent without the "authorize_intent" extra.
	 */
	private Intent createMiddleIntent(Intent authorizeIntent) {
		Intent dispatchIntent = new Intent(mContext, AuthActivity.class);

		if (authorizeIntent != null)
		{
			authorizeIntent = wrapAuthorizePageUrl(authorizeIntent);
			dispatchIntent.putExtra("authorize_intent", authorizeIntent);
		}
		return dispatchIntent;
	}
	
	/**
	 * Returns the intent unchanged when it, its extras or its "url" extra is missing or empty.
	 */
	private Intent wrapAuthorizePageUrl(Intent authorizeIntent) {
		if (authorizeIntent == null)
		{
			return authorizeIntent;
		}
		Bundle extrasBundle = authorizeIntent.getExtras();
		if (extrasBundle == null)
		{
			return authorizeIntent;
		}
		String url = extrasBundle.getString("url");
		
		if (TextUtils.isEmpty(url))
		{
			return authorizeIntent;
		}
		
		// Each request value is appended only when non-empty; with only a device id d1 set, the
		// url gains device_id=d1, package_name, and language if one is known.
		Uri.Builder startAuthBuilder = Uri.parse(url).buildUpon();
		String deviceId = mAuthinfo.getDeviceId();
		if (!TextUtils.isEmpty(deviceId))
		{
			startAuthBuilder.appendQueryParameter("device_id", deviceId);
		}
		
		String appId = mAuthinfo.getAppId();
		if (!TextUtils.isEmpty(appId))
		{
			startAuthBuilder.appendQueryParameter("app_id", appId);
		}
		
		String responseType = mAuthinfo.getResponseType();
		if (!TextUtils.isEmpty(responseType))
		{
			startAuthBuilder.appendQueryParameter("response_type", responseType);
		}
		
		String state = mAuthinfo.getState();
		if (!TextUtils.isEmpty(state))
		{
			startAuthBuilder.appendQueryParameter("state", state);
		}
		// package_name is appended unconditionally.
		startAuthBuilder.appendQueryParameter("package_name", mContext.getPackageName());
		
		// An unset mLanguage is filled from the device locale and stays in the field, so later
		// service requests send it too.
		if (TextUtils.isEmpty(mLanguage))
		{
			Locale locale = mContext.getResources().getConfiguration().locale;
			if (locale != null)
				mLanguage = locale.getLanguage();
		}
		if (!TextUtils.isEmpty(mLanguage))
		{
			startAuthBuilder.appendQueryParameter("language", mLanguage);
		}

		// The rewritten url is stored in the bundle, and the bundle is put back on the intent so
		// the intent carries it.
		extrasBundle.putString("url", startAuthBuilder.toString());
		authorizeIntent.putExtras(extrasBundle);
		return authorizeIntent;
	}

	/**
	 * A null bundle, or one holding neither key, is ignored.
	 */
	protected void handleAuthorizeResult(Bundle extras) {
		if (extras == null)
		{
			return;
		}
		
		// extra_intent is checked first, so a bundle with both keys only starts the follow-up
		// activity.
		if (extras.containsKey("extra_intent"))
		{
			Intent intent = createMiddleIntent((Intent)extras.getParcelable("extra_intent"));
			mAuthorizeResponse.attachToIntent(intent);
			// Depends on mActivity from authRequest; the response is attached so the launched
			// screen has it.
			mActivity.startActivityForResult(intent, 10010);
		}
		else if (extras.containsKey("auth_result"))
		{
			String authResult = extras.getString("auth_result");
			mAuthorizeResponse.dispatchResult(true , authResult);
		}
	}

	/**
	 * Applies to later requests, both to the service params and to the url language parameter.
	 */
	public void setLanguage(String language) {
		mLanguage = language;
	}

	/**
	 * Read only when authRequest builds the AuthRequest, so it must be set before that call.
	 */
	public void setMainColorTone(String pageStyle) {
		mPageStyle = pageStyle;
	}
}
