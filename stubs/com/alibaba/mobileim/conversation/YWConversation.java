package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.YWContact;

/**
 * Stand-in for the Alibaba IM SDK's YWConversation: a kit's one-to-one chat with another user
 * (YWIMKit.getConversationByUserId makes it). Its id is the other user's id. Messages that user
 * sends arrive unread until the conversation is marked read; a listener hears every change. A
 * message that arrives while no chat page shows the conversation (no listener) is announced by
 * the kit's notification.
 */
public class YWConversation {

	private final YWIMKit kit;
	private final String userId;
	private final YWP2PConversationBody body;
	private final YWMessageLoader loader = new YWMessageLoader(this);
	private final YWMessageSender sender = new YWMessageSender(this);
	private int unreadCount;
	private Runnable changeListener;

	public YWConversation(YWIMKit kit, String userId) {
		this.kit = kit;
		this.userId = userId;
		body = new YWP2PConversationBody(new YWContact(userId, kit.getAppKey()));
	}

	public YWIMKit getKit() {
		return kit;
	}

	public String getConversationId() {
		return userId;
	}

	public YWConversationType getConversationType() {
		return YWConversationType.P2P;
	}

	public YWConversationBody getConversationBody() {
		return body;
	}

	public YWMessageSender getMessageSender() {
		return sender;
	}

	public YWMessageLoader getMessageLoader() {
		return loader;
	}

	/** The newest message, or null. */
	public YWMessage getLatestMessage() {
		int count = loader.getMessages().size();
		return count == 0 ? null : loader.getMessages().get(count - 1);
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void markRead() {
		unreadCount = 0;
		changed();
	}

	/** Called on every change of the messages or the unread count (null for none). */
	public void setOnChangeListener(Runnable listener) {
		changeListener = listener;
	}

	void receive(YWMessage message) {
		unreadCount++;
		boolean shown = changeListener != null;
		loader.add(message);
		if (!shown) {
			kit.notifyArrival(this, message);
		}
	}

	void changed() {
		if (changeListener != null) {
			changeListener.run();
		}
	}
}
