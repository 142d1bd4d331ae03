package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * Stand-in for the Alibaba IM SDK's YWP2PConversationBody: a one-to-one chat's other user.
 */
public class YWP2PConversationBody extends YWConversationBody {

	private final IYWContact contact;

	public YWP2PConversationBody(IYWContact contact) {
		this.contact = contact;
	}

	public IYWContact getContact() {
		return contact;
	}
}
