/*
 * Holds an integer width and height, both starting at 0; unlike the other model classes here, it
 * does not implement Serializable.
 */
package com.garviria.modle;

public class SizeModle {
	private int width=0;
	private int height = 0;
	private int num=0;
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	
	@Override
	public String toString() {
		return "SizeModle [width=" + width + ", height=" + height + ", num=" + num + "]";
	}
	
}
