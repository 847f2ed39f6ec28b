// Stand-in for the TSnackbar library (not served): a bar at the top of the window with text, progress and action.
package com.trycatch.mysnackbar;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The bar is a LinearLayout added at the top of the content frame found from the given view.
 * It stays until dismiss() for LENGTH_INDEFINITE, otherwise it is removed after a delay.
 */
public class TSnackbar {

    public static final int LENGTH_INDEFINITE = -2;
    private static final int DEFAULT_DURATION_MS = 2750;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final TextView text;
    private final int duration;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private TSnackbar(View view, CharSequence message, int duration) {
        parent = findParent(view);
        this.duration = duration;
        bar = new LinearLayout(view.getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        int pad = (int) (12 * view.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        text = new TextView(view.getContext());
        text.setTextColor(Color.WHITE);
        text.setText(message);
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** The content frame under the view's root, else the nearest FrameLayout at or above it. */
    private static ViewGroup findParent(View view) {
        View content = view.getRootView().findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            return (ViewGroup) content;
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                return (ViewGroup) v;
            }
        }
        return view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(view, text, duration);
    }

    /** appearDirection: the bar always comes in at the top here. */
    public static TSnackbar make(View view, CharSequence text, int duration, int appearDirection) {
        return new TSnackbar(view, text, duration);
    }

    public TSnackbar setText(CharSequence message) {
        text.setText(message);
        return this;
    }

    /** Takes an ARGB color. */
    public TSnackbar setBackgroundColor(int color) {
        bar.setBackgroundColor(color);
        return this;
    }

    public TSnackbar setPromptThemBackground(Prompt prompt) {
        bar.setBackgroundColor(prompt.color);
        return this;
    }

    /** A spinning progress bar before and/or after the text; resId 0 keeps the default look. */
    public TSnackbar addIconProgressLoading(int resId, boolean left, boolean right) {
        int size = (int) (24 * bar.getResources().getDisplayMetrics().density);
        if (left) {
            bar.addView(progress(resId), 0, new LinearLayout.LayoutParams(size, size));
        }
        if (right) {
            bar.addView(progress(resId), bar.indexOfChild(text) + 1, new LinearLayout.LayoutParams(size, size));
        }
        return this;
    }

    private ProgressBar progress(int resId) {
        ProgressBar bar = new ProgressBar(this.bar.getContext());
        if (resId != 0) {
            bar.setIndeterminateDrawable(ContextCompat.getDrawable(bar.getContext(), resId));
        }
        return bar;
    }

    public TSnackbar setAction(CharSequence label, final View.OnClickListener listener) {
        Button action = new Button(bar.getContext());
        action.setText(label);
        action.setTextColor(Color.WHITE);
        action.setBackgroundColor(Color.TRANSPARENT);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        bar.addView(action);
        return this;
    }

    public void show() {
        bar.removeCallbacks(hide);
        if (bar.getParent() == null) {
            ViewGroup.LayoutParams lp = parent instanceof FrameLayout
                    ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.addView(bar, lp);
        }
        if (duration != LENGTH_INDEFINITE) {
            bar.postDelayed(hide, duration > 0 ? duration : DEFAULT_DURATION_MS);
        }
    }

    public void dismiss() {
        bar.removeCallbacks(hide);
        if (bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }
}
