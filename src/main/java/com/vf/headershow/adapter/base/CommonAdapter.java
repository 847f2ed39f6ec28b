/*
 * Generic RecyclerView adapter. Each row inflates the one layout id into a CommonViewHolder that
 * carries the adapter's context and optional fragment, and onBindViewHolder hands the item at that
 * position to the subclass's bindHolder. A null list counts as zero rows, and updateListData swaps
 * the list reference and asks for a full redraw.
 */
package com.vf.headershow.adapter.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over one item layout; subclasses fill each row in bindHolder.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected List<T> mList;
    protected Context mContext;
    protected Fragment mFragment;
    private int mLayoutId;

    public CommonAdapter(List<T> mList, int layoutId, Context context) {
        this.mList = mList;
        this.mLayoutId = layoutId;
        this.mContext = context;
    }

    /**
     * Images are then loaded bound to the fragment's lifecycle.
     */
    public CommonAdapter(List<T> mList, int layoutId, Fragment fragment) {
        // getContext() is read here once, so the fragment must already be attached; a detached
        // fragment gives a null mContext.
        this(mList, layoutId, fragment.getContext());
        this.mFragment = fragment;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it; RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new CommonViewHolder(view, mContext, mFragment);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindHolder(holder, mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public abstract void bindHolder(CommonViewHolder holder, T t, int position);

    /**
     * Replaces the list with the given one and redraws every row.
     */
    public void updateListData(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }
}
