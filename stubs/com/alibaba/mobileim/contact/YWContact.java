package com.alibaba.mobileim.contact;

/**
 * Part of the stand-in for the Alibaba IM SDK: a user of the stand-in chat service, which knows
 * users by id only, so the id is also the name shown.
 */
public class YWContact implements IYWContact {

	private final String userId;
	private final String appKey;

	public YWContact(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	@Override
	public String getShowName() {
		return userId;
	}
}
