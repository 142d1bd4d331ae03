/*
 * Triggers loading of more rows from RecyclerView's scroll callback. Three flags gate it: the auto
 * load-more switch, a loading flag that is raised before the listener is called and lowered only
 * by notifyMoreFinish, and hasMore. hasMore starts true and then takes whatever value is given to
 * notifyMoreFinish.
 */
package com.garviria.yfrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到底部自动加载更多的RecyclerView。
 * With auto load-more on, scrolling down until the last row shows calls LoadMoreListener.onLoadMore
 * once; no further call comes until notifyMoreFinish(true). Works with LinearLayoutManager and
 * GridLayoutManager.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private boolean mAutoLoadMore;
    private boolean mLoadingMore;
    private boolean mHasMore = true;
    private LoadMoreListener mLoadMoreListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 是否滑到底部时自动加载更多
     */
    public void setAutoLoadMoreEnable(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * 本次加载结束；hasMore 为 false 时不再加载更多
     */
    public void notifyMoreFinish(boolean hasMore) {
        mLoadingMore = false;
        mHasMore = hasMore;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only downward scrolls count, so scrolling up or a call with dy of 0 never loads.
        if (!mAutoLoadMore || mLoadingMore || !mHasMore || mLoadMoreListener == null || dy <= 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // Only a LinearLayoutManager, or a subclass such as GridLayoutManager, is checked; with
        // any other layout manager nothing is loaded.
        if (layoutManager instanceof LinearLayoutManager && getAdapter() != null
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
            // The flag is set before the callback, so scroll events that arrive while the listener
            // works do not call it again. Example: 21 rows with row 20 visible trigger one call.
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 加载更多回调
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
