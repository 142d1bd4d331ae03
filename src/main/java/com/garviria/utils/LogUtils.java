/*
 * Writes info-level log lines only while UserStatusManager.isDebug is true.
 */
package com.garviria.utils;

import android.util.Log;

public class LogUtils {
	public static void log(String tag,String mess){
		if(UserStatusManager.isDebug){
			Log.i(tag, mess);
		}
	}
}
