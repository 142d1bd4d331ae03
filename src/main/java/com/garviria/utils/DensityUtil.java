/*
 * Converts dp to whole pixels by multiplying by the display density and rounding.
 */
package com.garviria.utils;

import android.content.Context;

/**
 * dp to pixels on the device's screen density; dipToPx and dpToPx are the same conversion.
 */
public class DensityUtil {
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel, so 3 dp at density 1.5 gives
		// 4.5, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}
}
