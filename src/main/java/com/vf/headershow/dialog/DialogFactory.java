/*
 * Static builders that configure a SweetAlertDialog as a progress, two-button or warning dialog,
 * or create a ShareDialog, and return it without showing it.
 */
package com.vf.headershow.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Builds the app's dialogs; callers show them.
 */
public class DialogFactory {

    /**
     * The progress dialog has no content line; the given text is used as its title.
     */
    public static SweetAlertDialog getLoadingDialog(Context context, String content) {
        return new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(content);
    }

    /**
     * The left button cancels, the right one confirms; each listener handles its own dismiss.
     */
    public static SweetAlertDialog getTwoBtnDialog(Context context, String title, String content, String cancelText, String confirmText,
                                                   SweetAlertDialog.OnSweetClickListener cancelListener,
                                                   SweetAlertDialog.OnSweetClickListener confirmListener) {
        // NORMAL_TYPE shows no icon; showCancelButton(true) makes the left button visible, since
        // the library shows only the confirm button unless asked.
        return new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setCancelText(cancelText)
                .setConfirmText(confirmText)
                .showCancelButton(true)
                .setCancelClickListener(cancelListener)
                .setConfirmClickListener(confirmListener);
    }

    /**
     * Warning with one button, which closes it.
     */
    public static SweetAlertDialog getWaringDialog(Context context, String title, String content) {
        return new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText("确定");
    }

    /**
     * The drawable is passed on unchanged; ShareDialog decides how it is shown.
     */
    public static ShareDialog getShareDialog(Context context, Drawable drawable) {
        return new ShareDialog(context, drawable);
    }
}
