/*
 * Dialog base that, in onCreate, drops the title bar, inflates the subclass's layout as the
 * content, and sizes the window to the subclass's dp width and height converted to pixels for the
 * current screen.
 */
package com.vf.headershow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog showing getDialogRootViewLayout() at getWidth() x getHeight() dp; subclasses find their
 * views in mDialogRootView after super.onCreate.
 */
public abstract class BaseDialog extends Dialog {
    protected View mDialogRootView;

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; once content is set, the platform
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the layout root's own size attributes are dropped; the
        // window size set below decides the size instead.
        mDialogRootView = LayoutInflater.from(getContext()).inflate(getDialogRootViewLayout(), null);
        setContentView(mDialogRootView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: a getWidth() of 280 at density 2.0 gives 560 px; the int cast drops any
        // fraction, so 280.5 dp gives 561 px.
        params.width = dp2px(getWidth());
        params.height = dp2px(getHeight());
        window.setAttributes(params);
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    protected abstract int getDialogRootViewLayout();

    /**
     * Width in dp.
     */
    public abstract float getWidth();

    /**
     * Height in dp.
     */
    public abstract float getHeight();
}
