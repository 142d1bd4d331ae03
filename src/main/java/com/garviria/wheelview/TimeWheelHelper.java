/*
 * Reads the display height in pixels once, at construction, and returns that same value from
 * getTimePicker, so a later change of the display is not seen.
 */
package com.garviria.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen facts for a time dialog: getTimePicker() is the screen height in pixels, which
 * TimeWheelController sizes the wheels' text by.
 */
public class TimeWheelHelper {

	private final int screenHeight;

	public TimeWheelHelper(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
	}

	public int getTimePicker() {
		return screenHeight;
	}
}
