/*
 * Measures a GridView against an effectively unlimited height bound so that it grows to show every
 * row, leaving the width measure spec unchanged.
 */
package com.garviria.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 *类说明：自适应高度的GridView
 */
public class Gridview extends GridView {

	public Gridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Gridview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Gridview(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As in Listview: a huge AT_MOST bound (sizes use the low 30 bits of a MeasureSpec) lets
		// the grid measure every row, so it shows all its cells inside a scrolling parent.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Any height limit from the parent is dropped, so inside a fixed-height parent the grid
		// can measure taller than the space it is given.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
