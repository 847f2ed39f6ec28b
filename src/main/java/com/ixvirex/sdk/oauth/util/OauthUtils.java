/*
 * Static helpers for the OAuth flow: pixel conversion, loading a bitmap from the app's assets,
 * network and permission checks, an installed-package lookup and a long toast.
 * checkLoginEnvironment combines the app-id, permission and connectivity checks and reports the
 * first failure to a login callback. Failures in these helpers are logged through OauthLogger
 * rather than thrown.
 */
package com.ixvirex.sdk.oauth.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ixvirex.sdk.core.OauthCoreHelper;
import com.ixvirex.sdk.oauth.callback.DroiAccountLoginCallBack;

import java.io.IOException;
import java.io.InputStream;

public final class OauthUtils {
	/**
	 * Converts density-independent pixels to physical pixels, rounding to the nearest integer by
	 * adding 0.5 before the truncating cast; for example 2 dp at density 2.75 gives 5.5 + 0.5 = 6.
	 */
	public static int dpToPx(Context ctx, float dp) {
		DisplayMetrics disMetrics = ctx.getResources().getDisplayMetrics();
		return (int) (dp * disMetrics.density + 0.5f);
	}
	
	/**
	 * Returns null when the asset cannot be opened or BitmapFactory cannot decode it; the stream
	 * is closed in the finally block whether or not decoding succeeded.
	 */
	public static Bitmap loadAssetBitmap(Context c, String assertName) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			AssetManager assetManager = c.getResources().getAssets();
			is = assetManager.open(assertName);
            bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			OauthLogger.errorException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					OauthLogger.errorException(e);
				}
			}
		}
		return bitmap;
	}
	
	public static boolean isNetworkConnected(Context context) {
		boolean connected = false;
        try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(null != connectivityManager) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				connected = (null != networkInfo) && networkInfo.isConnected();
			}
		} catch (Exception e) {
			OauthLogger.warnException(e);
			connected = true; // ignore ConnectivityManager exception and continue
		}
        return connected;
    }
	
	/**
	 * Runs the checks in a fixed order and stops at the first failure, so the callback receives at
	 * most one onError call; when all pass it returns true without touching the callback. The
	 * callback must be non-null whenever a check can fail.
	 */
	public static boolean checkLoginEnvironment(Context ctx, DroiAccountLoginCallBack callback) {
		boolean env_ok = true;
		
		// TextUtils.isEmpty treats both a null and an empty app id as missing, and only this
		// message gets the argument_error prefix.
		if (TextUtils.isEmpty(OauthCoreHelper.getAppId())) {
			String msg = "the appId can't be null!";
			OauthLogger.error(msg);
			callback.onError("argument_error: " + msg);
			env_ok = false;
		} else if (!hasPermission(ctx, Manifest.permission.INTERNET)) {
			String msg = "Lack of 'android.permission.INTERNET' permission, please check in AndroidManifest";
			OauthLogger.error(msg);
			callback.onError(msg);
			env_ok = false;
		} else if (!hasPermission(ctx, Manifest.permission.ACCESS_NETWORK_STATE)) {
			String msg = "Lack of 'android.permission.ACCESS_NETWORK_STATE' permission, please check in AndroidManifest";
			OauthLogger.error(msg);
			callback.onError(msg);
			env_ok = false;
		} else if (!OauthUtils.isNetworkConnected(ctx)) {
			String msg = "Network is not available";
			OauthLogger.error(msg);
			callback.onError(msg);
			env_ok = false;
		}
		
		return env_ok;
	}
	
	/**
	 * Anything other than PERMISSION_DENIED counts as granted, and every check is logged at info
	 * level.
	 */
	public static boolean hasPermission(Context context, String permission) {
        boolean grant = context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_DENIED;

        OauthLogger.info("hasPermission: " + grant + " | " + permission);
        return grant;
    }
	
	/**
	 * True only when the package manager returns info whose package name equals the one asked for;
	 * a NameNotFoundException yields false.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            installed = (info != null) && packageName.equals(info.packageName);

        } catch (PackageManager.NameNotFoundException e) {
            OauthLogger.warn("DroiAccount not installed!");
        }
        
        return installed;
    }
	
	public static void showToast(Context context,String msg){
		ToastHelper.showToast(context, msg, Toast.LENGTH_LONG);
    }
}
