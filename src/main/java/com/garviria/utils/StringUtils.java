/*
 * Null and whitespace-only strings count as empty, and the two checks always return opposite
 * results.
 */
package com.garviria.utils;

public class StringUtils
{
	public static boolean isNotEmpty(String value)
	{
		if (value == null)
			return false;
		return value.trim().length() > 0;
	}

	public static boolean isEmpty(String value)
	{
		if (value == null)
			return true;
		return value.trim().length() == 0;
	}
}
