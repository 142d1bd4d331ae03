package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * Stand-in for the Alibaba IM SDK's EServiceContact: a customer-service account (and its group of
 * service staff) to chat with. The stand-in chat service treats it as the user of that id.
 */
public class EServiceContact implements IYWContact {

	private final String userId;
	private final int groupId;

	public EServiceContact(String userId, int groupId) {
		this.userId = userId;
		this.groupId = groupId;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	/** A service account belongs to the app's own key. */
	@Override
	public String getAppKey() {
		return null;
	}

	@Override
	public String getShowName() {
		return userId;
	}
}
