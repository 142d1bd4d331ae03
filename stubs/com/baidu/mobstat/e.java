package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for com.baidu.mobstat.e, the Baidu statistics SDK's class under its obfuscated name
 * (kept as the app calls it). Events and pages go to StatService; the settings are logged.
 */
public class e {

	/** An event with its id and label. */
	public static void a(Context context, String eventId, String label) {
		StatService.onEvent(context, eventId, label);
	}

	/** A page comes into view. */
	public static void a(Context context, String pageName) {
		StatService.onPageStart(context, pageName);
	}

	/** A page leaves the view. */
	public static void b(Context context, String pageName) {
		StatService.onPageEnd(context, pageName);
	}

	/** The channel the statistics are reported under. */
	public static void a(Context context, String channel, boolean withCode) {
		Log.d("StatService", "channel " + channel + " " + withCode);
	}

	/** How the statistics are sent (a strategy number). */
	public static void a(Context context, int strategy) {
		Log.d("StatService", "send strategy " + strategy);
	}
}
