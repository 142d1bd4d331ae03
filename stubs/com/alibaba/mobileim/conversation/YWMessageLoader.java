package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Alibaba IM SDK's YWMessageLoader: the messages of a conversation, oldest first.
 */
public class YWMessageLoader {

	private final YWConversation conversation;
	private final List<YWMessage> messages = new ArrayList<YWMessage>();

	YWMessageLoader(YWConversation conversation) {
		this.conversation = conversation;
	}

	public List<YWMessage> getMessages() {
		return Collections.unmodifiableList(messages);
	}

	public void deleteMessage(YWMessage message) {
		if (messages.remove(message)) {
			conversation.changed();
		}
	}

	void add(YWMessage message) {
		messages.add(message);
		conversation.changed();
	}
}
