/*
 * Holder for one row. getView looks an id up in the row once and keeps it in a SparseArray, and
 * every setter goes through getView and returns this, so bindHolder can chain several setters.
 * Images are loaded through BitmapUtil with the context and fragment the adapter passed in.
 */
package com.vf.headershow.adapter.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vf.headershow.util.BitmapUtil;

/**
 * Row holder that caches looked-up views; its setters return the holder so calls can be chained.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();
    private View mConvertView;
    private Context mContext;
    private Fragment mFragment;

    public CommonViewHolder(View itemView, Context context, Fragment fragment) {
        super(itemView);
        this.mConvertView = itemView;
        this.mContext = context;
        this.mFragment = fragment;
    }

    /**
     * The cast is unchecked: the caller's variable type picks T, so a wrong type throws
     * ClassCastException at the caller's assignment. An id that is not in the row is stored as
     * null, so it is searched again on the next call.
     */
    public <T> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getmConvertView() {
        return mConvertView;
    }

    public CommonViewHolder setTextView(int viewId, String content) {
        TextView textView = getView(viewId);
        textView.setText(content == null ? "" : content);
        return this;
    }

    public CommonViewHolder appendTextView(int viewId, String text) {
        TextView textView = getView(viewId);
        // append reads the text's length, so a null text is replaced by an empty string rather
        // than passed on.
        textView.append(text == null ? "" : text);
        return this;
    }

    public CommonViewHolder setImageView(int viewId, String url, int width, int height) {
        ImageView imageView = getView(viewId);
        BitmapUtil.loadImage2(imageView, url, mContext, mFragment, width, height);
        return this;
    }

    /**
     * 设置背景
     */
    public CommonViewHolder setTextVeiwColor(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setVisibity(int viewId, boolean isVisibity) {
        View view = getView(viewId);
        // false gives GONE rather than INVISIBLE, so the view also gives up its layout space.
        view.setVisibility(isVisibity ? View.VISIBLE : View.GONE);
        return this;
    }
}
