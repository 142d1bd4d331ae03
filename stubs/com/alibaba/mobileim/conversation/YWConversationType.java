package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the Alibaba IM SDK's YWConversationType: one-to-one, shop and group (tribe) chats.
 * The stand-in chat service has one-to-one chats only.
 */
public enum YWConversationType {

	P2P(1), SHOP(2), Tribe(3);

	private final int value;

	YWConversationType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
