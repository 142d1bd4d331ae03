package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Alibaba IM library's SysUtil: keeps the application, and tells whether this is
 * the chat service's own background (TCMS) process. The stand-in chat service runs inside the
 * app's process, so there is no such process.
 */
public class SysUtil {

	private static Application application;

	public static void setApplication(Application app) {
		application = app;
	}

	public static boolean isTCMSServiceProcess(Context context) {
		return false;
	}
}
