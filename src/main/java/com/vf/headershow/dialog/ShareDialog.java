/*
 * Shows a dialog with an image, two radio buttons and two clickable views, and reports which side
 * was tapped to an optional listener. The drawable given to the constructor is placed in the image
 * view when onCreate builds the views. Each click first dismisses the dialog and then calls the
 * listener. The right side also passes a type read from the radio buttons.
 */
package com.vf.headershow.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.vf.headershow.R;

public class ShareDialog extends BaseDialog {

    private View rightView, leftView;
    private Drawable drawable;
    private ImageView imageView;

    /**
     * Read only when the right view is tapped, to pick the type passed to clickRight.
     */
    private RadioButton rd0,rd1;

    public ShareDialog(@NonNull Context context, Drawable drawable) {
        super(context);
        this.drawable = drawable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before setListener, because setListener attaches click handlers to the
        // views that initView looks up.
        initView();
        setListener();
    }

    @Override
    public float getWidth() {
        return 250;
    }

    @Override
    public float getHeight() {
        return 400;
    }

    private void initView() {
        imageView = (ImageView) mDialogRootView.findViewById(R.id.dialogView);
        imageView.setImageDrawable(drawable);
        leftView = (View) mDialogRootView.findViewById(R.id.tvLeft);
        rightView = (View) mDialogRootView.findViewById(R.id.tvRight);

        rd0 = (RadioButton)mDialogRootView.findViewById(R.id.rd0);
        rd1 = (RadioButton)mDialogRootView.findViewById(R.id.rd1);
    }

    private void setListener() {
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (shareDialogListener != null) {
                    shareDialogListener.clickLeft();
                }
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (shareDialogListener != null) {
                    // The type stays 0 when rd0 is checked or when neither button is checked, and
                    // becomes 1 only when rd1 is checked.
                    int type = 0;
                    if(rd0.isChecked()){
                        type = 0;
                    }else if(rd1.isChecked()){
                       type = 1;
                    }
                    shareDialogListener.clickRight(type);
                }
            }
        });
    }


    @Override
    protected int getDialogRootViewLayout() {
        return R.layout.share_dialog_lay;
    }

    /**
     * Optional; while it is null, taps still dismiss the dialog but report nothing.
     */
    private ShareDialogListener shareDialogListener;

    public void setShareDialogListener(ShareDialogListener shareDialogListener) {
        this.shareDialogListener = shareDialogListener;
    }

    public interface ShareDialogListener {
        void clickLeft();

        void clickRight(int id);
    }

    @Override
    public void show() {
        // Only reaches the base show while the dialog is hidden, so repeated calls do not show it
        // again.
        if (this != null && !this.isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Only reaches the base dismiss while the dialog is showing, so the dismiss calls in both
        // click handlers never act on an already hidden dialog.
        if (this != null && this.isShowing()) {
            super.dismiss();
        }
    }

}
