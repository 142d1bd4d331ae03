/*
 * Checks date text against a SimpleDateFormat pattern with lenient parsing turned off.
 */
package com.garviria.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date checks for the time wheels.
 */
public class DateUtil {

	/**
	 * Whether text is a real date in pattern: "2016-2-30" is not a valid "yyyy-MM-dd" date, nor
	 * is null or "".
	 */
	public static boolean isValidDate(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Without this, out-of-range fields would roll over instead of failing, so February 30
		// would parse as a date in March.
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
