package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat.StatService): page and event
 * statistics. The calls succeed and are written to the log; nothing is sent and nothing is kept
 * for the app to read.
 */
public class StatService {

	private static final String TAG = "StatService";

	/** An event with its id and label. */
	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}

	/** A page comes into view. */
	public static void onPageStart(Context context, String pageName) {
		Log.d(TAG, "page start " + pageName);
	}

	/** A page leaves the view. */
	public static void onPageEnd(Context context, String pageName) {
		Log.d(TAG, "page end " + pageName);
	}

	/** Same as onPageStart (the SDK's short name). */
	public static void a(Context context, String pageName) {
		onPageStart(context, pageName);
	}

	/** Same as onPageEnd (the SDK's short name). */
	public static void b(Context context, String pageName) {
		onPageEnd(context, pageName);
	}
}
