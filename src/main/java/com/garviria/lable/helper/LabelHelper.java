/*
 * Keeps a static list of the editing screen's labels in step with their views. addLabelView and
 * removeLabelView change the container and the list together and then redraw the overlay, and
 * labelAt hit-tests the list in screen coordinates. A label added to a container any other way is
 * never found by labelAt.
 */
package com.garviria.lable.helper;

import android.view.View;
import android.view.ViewGroup;

import com.garviria.lable.view.LabelView;
import com.garviria.lable.view.MyImageViewDrawableOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts labels on the picture being edited. The labels sit in the container above the overlay, and
 * the overlay finds the one under a touch through labelAt.
 */
public class LabelHelper {

	/** Labels of the picture being edited, in the order they were added. */
	private static final List<LabelView> labels = new ArrayList<LabelView>();

	/** Starts a new editing screen: forgets the labels of the previous one. */
	public static void init() {
		labels.clear();
	}

	/**
	 * Adds label to container at child position index, with its left and top edge at (left, top).
	 */
	public static void addLabelView(MyImageViewDrawableOverlay overlay, ViewGroup container,
			LabelView label, int left, int top, int index) {
		// MarginLayoutParams are needed because LabelView.placeAt stores the position as margins
		// only for that kind of params.
		container.addView(label, index, new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		label.updateLocation(left, top);
		labels.add(label);
		overlay.invalidate();
	}

	public static void removeLabelView(MyImageViewDrawableOverlay overlay, ViewGroup container,
			LabelView label) {
		container.removeView(label);
		labels.remove(label);
		overlay.invalidate();
	}

	/**
	 * The topmost visible label at screen point (rawX, rawY), or null.
	 */
	public static LabelView labelAt(float rawX, float rawY) {
		int[] location = new int[2];
		// Searching from the end makes the most recently added label win where labels overlap.
		for (int i = labels.size() - 1; i >= 0; i--) {
			LabelView label = labels.get(i);
			if (label.getVisibility() != View.VISIBLE || label.getParent() == null) {
				continue;
			}
			label.getLocationOnScreen(location);
			// Right and bottom edges are exclusive: a label at screen x 100 that is 50 wide
			// matches rawX from 100 up to just below 150.
			if (rawX >= location[0] && rawX < location[0] + label.getWidth()
					&& rawY >= location[1] && rawY < location[1] + label.getHeight()) {
				return label;
			}
		}
		return null;
	}
}
