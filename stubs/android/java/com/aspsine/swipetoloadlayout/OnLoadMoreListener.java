// Stand-in for the SwipeToLoadLayout library (not served): called when a pull up asks for more.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
