/*
 * Lets a list view grow tall enough to show every row, as when it sits inside a scroll container,
 * by replacing the parent's height limit with a very large at-most bound when measuring.
 */
package com.garviria.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 *类说明：自适应高度的ListView
 */
public class Listview extends ListView {

	public Listview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Listview(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public Listview(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting Integer.MAX_VALUE right by 2 keeps the size within the bits a MeasureSpec keeps
		// for size, since its top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
