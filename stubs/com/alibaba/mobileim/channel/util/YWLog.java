package com.alibaba.mobileim.channel.util;

import android.util.Log;

/**
 * Stand-in for the Alibaba IM SDK's YWLog: the chat log, written to the Android log.
 */
public class YWLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
