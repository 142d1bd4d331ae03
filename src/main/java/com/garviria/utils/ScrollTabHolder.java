/*
 * Declares the callbacks a scrolling list page uses to report scroll position with its page index,
 * scroll-height adjustments and header position.
 */
package com.garviria.utils;

import android.widget.AbsListView;

public interface ScrollTabHolder {
	
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int pagePosition);
	
	void adjustScroll(int scrollHeight);
	
	void onHeaderScroll(boolean isTouch, int headerY, int headerBottom);
}
