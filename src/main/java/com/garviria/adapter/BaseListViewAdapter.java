/*
 * Base adapter for list views that tracks whether its list is scrolling. The constructor registers
 * the adapter as the list's scroll listener. Scroll callbacks update the flag and are passed on to
 * an optional OnAdapterScrollListener.
 */
package com.garviria.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garviria.adapter.listener.OnAdapterScrollListener;
import com.garviria.utils.LogUtils;

public abstract class BaseListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {


    protected Context context;
    /**
     * list是否在滚动中
     */
    private boolean isScrolling;

    public boolean isScrolling() {
        return isScrolling;
    }

    private OnAdapterScrollListener onAdapterScrollListener;
    public void setOnAdapterScrollListener(OnAdapterScrollListener onAdapterScrollListener) {
        this.onAdapterScrollListener = onAdapterScrollListener;
    }

    /**
     * Registering here replaces any scroll listener the list view already had, so other code must
     * use setOnAdapterScrollListener to get scroll events.
     */
    protected BaseListViewAdapter(Context context, AbsListView absListView) {
        this.context = context;
        absListView.setOnScrollListener(this);
    }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(onAdapterScrollListener != null)
                onAdapterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops, the flag clears and every visible row is bound again. getView
            // code that reads isScrolling() during a fling then gets a second pass once the list
            // is idle.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                isScrolling = false;
                notifyDataSetChanged();
            } else isScrolling = true;
		LogUtils.log("isScrolling",isScrolling+"");

            // The listener gets the event after isScrolling has been updated, so it sees the new
            // state.
            if(onAdapterScrollListener != null)
                onAdapterScrollListener.onScrollStateChanged(view, scrollState);
        }
}
