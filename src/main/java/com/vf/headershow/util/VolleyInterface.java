/*
 * Adapts Volley callbacks to two abstract methods: loadingListener and errorListener build
 * listeners that forward to onSuccess and onError of this instance. The listener fields are
 * static, so each instance that builds listeners overwrites the ones any other instance stored.
 */
package com.vf.headershow.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Callback of a Volley request: the listeners it hands out report to onSuccess and onError, which
 * Volley calls on the main thread.
 */
public abstract class VolleyInterface {
    public Context mContext;
    public static Response.Listener<String> mListener;
    public static Response.ErrorListener mErrorListtener;

    /**
     * The listeners passed in are kept only until loadingListener or errorListener runs;
     * HttpUtils.doGet calls both of them for every request.
     */
    public VolleyInterface(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.mContext = context;
        mListener = listener;
        mErrorListtener = errorListener;
    }

    public abstract void onSuccess(String result);

    public abstract void onError(VolleyError error);

    /**
     * Each call creates a new listener bound to this instance, so a request reports to the
     * instance it was built from, even after another instance replaces the static field.
     */
    public Response.Listener<String> loadingListener() {
        mListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccess(response);
            }
        };
        return mListener;
    }

    public Response.ErrorListener errorListener() {
        mErrorListtener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        };
        return mErrorListtener;
    }
}
