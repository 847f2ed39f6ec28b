// Stand-in for the SwipeToLoadLayout library (not served): called when a pull down asks for a refresh.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
