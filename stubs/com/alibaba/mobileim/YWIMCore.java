package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.YWContactManager;

/**
 * Stand-in for the Alibaba IM SDK's YWIMCore (YWIMKit.getIMCore()): the kit's services.
 */
public class YWIMCore {

	private final YWContactManager contactManager;

	YWIMCore(String appKey) {
		contactManager = new YWContactManager(appKey);
	}

	public YWContactManager getContactManager() {
		return contactManager;
	}
}
