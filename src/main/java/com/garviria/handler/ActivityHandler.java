/*
 * Lets a screen use a Handler without a queued message tying up its lifetime. Subclasses override
 * handleMessage as usual and receive messages only while the activity is alive.
 */
package com.garviria.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler for one activity: it holds the activity weakly (a queued message does not keep a
 * closed screen alive) and drops the messages that arrive once the activity is gone or finishing.
 */
public class ActivityHandler extends Handler {

	private final WeakReference<Activity> activity;

	public ActivityHandler(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}

	@Override
	public void dispatchMessage(Message msg) {
		Activity current = activity.get();
		if (current != null && !current.isFinishing()) {
			super.dispatchMessage(msg);
		}
	}
}
