package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

/**
 * Stand-in for the Alibaba IM SDK's IMNotification: the icon and app name of the notification the
 * kit posts when a message arrives (bound to Pointcut.NOTIFICATION). The defaults (0, null) leave
 * the app's own icon and label.
 */
public class IMNotification {

	private final Pointcut pointcut;

	public IMNotification(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	public int getNotificationIconResID() {
		return 0;
	}

	public String getAppName() {
		return null;
	}
}
