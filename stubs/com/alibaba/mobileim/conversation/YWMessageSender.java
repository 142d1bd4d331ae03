package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Stand-in for the Alibaba IM SDK's YWMessageSender. The stand-in chat service lives in the app's
 * process: a message sent while the kit's user is logged in stands in this conversation at once
 * and, unless it is local, also in the other user's conversation with this user (unread there).
 * When the user is not logged in, nothing is sent and the callback hears an error.
 */
public class YWMessageSender {

	/** Error code: the kit's user is not logged in. */
	public static final int ERROR_NOT_LOGGED_IN = 1;

	private final YWConversation conversation;

	YWMessageSender(YWConversation conversation) {
		this.conversation = conversation;
	}

	/**
	 * The timeout is ignored here, since the message is stored in both conversations before this
	 * returns and onProgress is never called; the SDK instead sends over the network and reports
	 * an error once the timeout passes without a reply.
	 */
	public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
		YWIMKit kit = conversation.getKit();
		if (!kit.isLoggedIn()) {
			if (callback != null) {
				callback.onError(ERROR_NOT_LOGGED_IN, "未登录");
			}
			return;
		}
		message.sent(kit.getUserId(), System.currentTimeMillis());
		conversation.getMessageLoader().add(message);
		if (!message.getIsLocal()) {
			YWIMKit other = YWAPI.getIMKitInstance(conversation.getConversationId(), kit.getAppKey());
			other.getConversationByUserId(kit.getUserId()).receive(message.copy());
		}
		if (callback != null) {
			callback.onSuccess(message);
		}
	}
}
