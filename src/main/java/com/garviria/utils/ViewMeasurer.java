/*
 * Measures a view's natural size with unspecified width and height and returns it through one
 * shared SizeModle.
 */
package com.garviria.utils;

import android.view.View;

import com.garviria.modle.SizeModle;

public class ViewMeasurer {
	public static ViewMeasurer instance;
	
	public static ViewMeasurer getInstance() {
		if (instance == null) instance = new ViewMeasurer();
		return instance;
	}
	
	private SizeModle measureInfo;
	public SizeModle measure(View v) {
		if (measureInfo == null) measureInfo = new SizeModle();
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		measureInfo.setHeight(v.getMeasuredHeight());
		measureInfo.setWidth(v.getMeasuredWidth());
		// The same object is returned on every call, so each later measure overwrites the earlier
		// result.
		return measureInfo;
	}
}
