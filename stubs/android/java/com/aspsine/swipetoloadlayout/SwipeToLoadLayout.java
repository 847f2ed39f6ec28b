// Stand-in for the SwipeToLoadLayout library (not served): pull-to-refresh / pull-to-load-more around the swipe_target child.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Watches vertical drags over the swipe_target child: a pull down while the target is at its top
 * starts a refresh, a pull up while it is at its end starts a load more. The indicators are the
 * children named swipe_refresh_header / swipe_load_more_footer when the layout has them,
 * otherwise small progress bars added here. setRefreshing/setLoadingMore only show or hide them;
 * callers start their own load when they set them by hand.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View target;
    private View header;
    private View footer;
    private boolean refreshing;
    private boolean loadingMore;
    private final int touchSlop;
    private final float threshold;
    private float downY;
    private boolean dragging;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    private void findChildren() {
        if (target == null) {
            target = child("swipe_target");
            if (target == null && getChildCount() > 0) {
                target = getChildAt(0);
            }
        }
        if (header != null) {
            return;
        }
        header = child("swipe_refresh_header");
        if (header == null) {
            header = indicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        footer = child("swipe_load_more_footer");
        if (footer == null) {
            footer = indicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        header.setVisibility(refreshing ? VISIBLE : GONE);
        footer.setVisibility(loadingMore ? VISIBLE : GONE);
    }

    private View child(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private View indicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        addView(bar, new LayoutParams(size, size, gravity));
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        findChildren();
        this.refreshing = refreshing;
        header.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setLoadingMore(boolean loadingMore) {
        findChildren();
        this.loadingMore = loadingMore;
        footer.setVisibility(loadingMore ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        findChildren();
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && target != null && !refreshing && !loadingMore && Math.abs(dy) > touchSlop
                        && (dy > 0 ? !target.canScrollVertically(-1) : !target.canScrollVertically(1))) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    release(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
    }

    private void release(float dy) {
        if (dy > threshold && !target.canScrollVertically(-1)) {
            setRefreshing(true);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (dy < -threshold && !target.canScrollVertically(1)) {
            setLoadingMore(true);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }
}
