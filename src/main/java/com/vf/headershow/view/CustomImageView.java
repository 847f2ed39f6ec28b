/*
 * Adds nothing to ImageView. Each of its three constructors passes its arguments to the matching
 * ImageView constructor, so the view can be created in code or inflated with attributes and a
 * default style.
 */
package com.vf.headershow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView usable from XML (the feedback screen's add-image button).
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
