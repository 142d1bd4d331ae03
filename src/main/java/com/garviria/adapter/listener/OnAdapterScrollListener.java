/*
 * Declares both AbsListView.OnScrollListener callbacks again unchanged, so implementers receive
 * the same scroll-state and visible-range events under this type.
 */
package com.garviria.adapter.listener;

import android.widget.AbsListView;

public interface OnAdapterScrollListener extends AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount);
}
