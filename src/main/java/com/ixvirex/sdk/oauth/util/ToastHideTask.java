/*
 * Hides the shared toast that ToastHelper shows.
 */
package com.ixvirex.sdk.oauth.util;

class ToastHideTask implements Runnable
{
    @Override
    public void run()
    {
        if (ToastHelper.toast != null)
        {
            ToastHelper.toast.cancel();
        }
    }
}
