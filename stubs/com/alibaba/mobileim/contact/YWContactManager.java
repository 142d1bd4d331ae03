package com.alibaba.mobileim.contact;

/**
 * Stand-in for the Alibaba IM SDK's contact manager (YWIMCore.getContactManager()). Every user id
 * is a user of the stand-in chat service.
 */
public class YWContactManager {

	private final String appKey;

	public YWContactManager(String appKey) {
		this.appKey = appKey;
	}

	/** The user of that id. */
	public IYWContact getWXIMContact(String userId) {
		return new YWContact(userId, appKey);
	}
}
