package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

/**
 * Stand-in for the Alibaba IM SDK's IMNotification: the icon and app name of chat notifications.
 * The stand-in chat service posts no notifications, so it has no pointcut of its own.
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
