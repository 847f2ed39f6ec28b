package com.vf.headershow.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Volley requests on one app-wide queue.
 */
public class HttpUtils {
    private static RequestQueue requestQueue;

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * GET of url as text; the answer or the failure goes to vif on the main thread.
     */
    public static void doGet(Context context, String url, String tag, VolleyInterface vif) {
        StringRequest request = new StringRequest(Request.Method.GET, url, vif.loadingListener(), vif.errorListener());
        request.setTag(tag);
        getRequestQueue(context).add(request);
    }
}
