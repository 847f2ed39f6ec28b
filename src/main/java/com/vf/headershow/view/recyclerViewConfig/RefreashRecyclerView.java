/*
 * Keeps RecyclerView's behavior unchanged. The constructors forward to RecyclerView's own, so
 * layouts can inflate it with attributes or a default style attribute.
 */
package com.vf.headershow.view.recyclerViewConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list inside SwipeToLoadLayout (its swipe_target).
 */
public class RefreashRecyclerView extends RecyclerView {

    public RefreashRecyclerView(Context context) {
        super(context);
    }

    public RefreashRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreashRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
