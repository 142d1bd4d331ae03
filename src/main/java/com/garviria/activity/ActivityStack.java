/*
 * Keeps one shared list of open activities so they can all be finished together, with finishing
 * activities pruned on each add.
 */
package com.garviria.activity;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

	public static List<Activity> activities = new LinkedList<Activity>();

	public static void addActivity(Activity activity) {
		// Drop activities that have already been finished.
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// contains compares with equals, so adding the same activity twice leaves one entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * The list is cleared after finishing.
	 */
	public static void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
