/*
 * A mutable int box; value is public, so it can be set directly and read through getValue.
 */
package com.garviria.utils;

public class ValueHolder {
	public int value;
	
	public int getValue() {
		return value;
	}
}
