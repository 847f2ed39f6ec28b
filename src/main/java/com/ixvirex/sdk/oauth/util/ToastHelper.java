/*
 * Shows toasts through one shared Toast, reusing it by replacing its text, and reschedules
 * hideRunnable on a static Handler to run 1000 ms after each call, cancelling any pending run
 * first.
 */
package com.ixvirex.sdk.oauth.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

class ToastHelper {

    static Toast toast = null;
    private static Handler handler = new Handler();
    private static Runnable hideRunnable = new ToastHideTask();
    

    public static void showToast(Context context, String msg, int duration) {
        handler.removeCallbacks(hideRunnable);
        if(toast != null){
            toast.setText(msg);
        }else{
            toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        }
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable,1000);
        toast.show();
    }

}
