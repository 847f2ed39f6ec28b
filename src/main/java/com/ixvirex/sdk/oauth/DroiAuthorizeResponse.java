/*
 * Carries a caller's IDroiAuthorizeResponse binder inside intents so another component can report
 * authorization success, error or cancel back to it. attachToIntent stores the object under
 * "extra_response", and fromIntent reads it back. Parceling writes only the binder, and the Parcel
 * constructor rebuilds the interface from it. The static send helpers make the actual calls, skip
 * a null response, and catch and log exceptions instead of passing them on.
 */
package com.ixvirex.sdk.oauth;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixvirex.account.IDroiAuthorizeResponse;
import com.ixvirex.sdk.oauth.util.OauthLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DroiAuthorizeResponse implements Parcelable {
    public static final String className = DroiAuthorizeResponse.class.getName();
    public static final Parcelable.Creator<DroiAuthorizeResponse> CREATOR = new AuthorizeResponseCreator();
    private IDroiAuthorizeResponse response;

    /**
     * Returns null when the intent holds no "extra_response" extra.
     */
    public static DroiAuthorizeResponse fromIntent(Intent extras)
    {
        return extras.getParcelableExtra("extra_response");
    }

    public DroiAuthorizeResponse(IDroiAuthorizeResponse response) {
        this.response = response;
    }

    public DroiAuthorizeResponse(Parcel parcel)
    {
        // The binder read back is wrapped with asInterface, so calls reach the response the sender
        // attached.
        response = IDroiAuthorizeResponse.Stub.asInterface(parcel.readStrongBinder());
    }

    public void attachToIntent(Intent intent)
    {
        if(intent != null)
            intent.putExtra("extra_response", this);
    }

    public void cancel()
    {
        sendCancel(response);
    }

    /**
     * Only a binder is written, with no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * The flag picks the sender; an empty result string is dropped by both, so nothing is
     * reported.
     */
    public void dispatchResult(boolean isSuccess, String result)
    {
        if(isSuccess)
            sendSuccess(response, result);
        else
            sendError(response, result);
    }

    /**
     * Failures here are only logged, with no fallback onError call.
     */
    public static void sendCancel(IDroiAuthorizeResponse response) {
        if(response != null)
            try
            {
                response.onCancel();
            }
            catch(RuntimeException e)
            {
                OauthLogger.errorException(e);
            }
            catch(RemoteException e)
            {
                OauthLogger.errorException(e);
            }
    }

    public static void sendError(IDroiAuthorizeResponse response, String error) {
        // Empty error text means no call is made at all.
        if(response != null && !TextUtils.isEmpty(error))
        {
            try
            {
                response.onError(error);
            }
            catch(RuntimeException e)
            {
                OauthLogger.errorException(e);
                // A RuntimeException from the callback is reported once more as onError with JSON
                // holding result -1 and the exception text as desc; if that second call fails, it
                // is only logged.
                JSONObject o = new JSONObject();
                try
                {
                    o.put("result", -1);
                    o.put("desc", e.toString());
                    response.onError(o.toString());
                }
                catch(JSONException je)
                {
                    OauthLogger.errorException(je);
                }
                catch(RemoteException re)
                {
                    OauthLogger.errorException(re);
                }
            }
            catch(RemoteException e)
            {
                OauthLogger.errorException(e);
            }
        }
    }

    public static void sendSuccess(IDroiAuthorizeResponse response, String info) {
        if(response != null && !TextUtils.isEmpty(info))
        {
            try
            {
                response.onSuccess(info);
            }
            catch(RuntimeException e)
            {
                OauthLogger.errorException(e);
                JSONObject o = new JSONObject();
                try
                {
                    o.put("result", -1);
                    o.put("desc", e.toString());
                    response.onError(o.toString());
                }
                catch(JSONException je)
                {
                    OauthLogger.errorException(je);
                }
                catch(RemoteException re)
                {
                    OauthLogger.errorException(re);
                }
            }
            catch(RemoteException e)
            {
                // A failed success delivery becomes an onError carrying the same JSON shape,
                // provided the second call gets through.
                OauthLogger.errorException(e);
                JSONObject o = new JSONObject();
                try
                {
                    o.put("result", -1);
                    o.put("desc", e.toString());
                    response.onError(o.toString());
                }
                catch(JSONException je)
                {
                    OauthLogger.errorException(je);
                }
                catch(RemoteException re)
                {
                    OauthLogger.errorException(re);
                }
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        // Only the binder is written, matching what the Parcel constructor reads back.
        parcel.writeStrongBinder(response.asBinder());
    }

}
