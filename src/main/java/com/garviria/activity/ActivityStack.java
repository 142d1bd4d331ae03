package com.garviria.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Static list of open activities.
 */
public class ActivityStack {

	public static List<Activity> activities = new LinkedList<Activity>();

	public static void addActivity(Activity activity) {
		// Each activity is listed only once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * The list is left unchanged after finishing.
	 */
	public static void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}
}
