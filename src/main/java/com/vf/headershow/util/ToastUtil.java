package com.vf.headershow.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; callers on background threads (SDK callbacks) are posted to the main thread.
 */
public class ToastUtil {

    public static void showToast(final Context context, final String content) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
