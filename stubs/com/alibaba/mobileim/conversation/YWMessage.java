package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the Alibaba IM SDK's YWMessage: a message of a conversation, made by
 * YWMessageChannel. Its sub type tells text (0), place (8) and app-defined (0x42) apart. A local
 * message stays in the sender's conversation and is not delivered.
 */
public class YWMessage {

	private final int subType;
	private final YWMessageBody body;
	private boolean isLocal;
	private String authorUserId;
	private long time;

	YWMessage(int subType, YWMessageBody body) {
		this.subType = subType;
		this.body = body;
	}

	public int getSubType() {
		return subType;
	}

	public YWMessageBody getMessageBody() {
		return body;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public boolean getIsLocal() {
		return isLocal;
	}

	/** The sender's user id (set when sent). */
	public String getAuthorUserId() {
		return authorUserId;
	}

	/** When it was sent, in ms. */
	public long getTime() {
		return time;
	}

	void sent(String authorUserId, long time) {
		this.authorUserId = authorUserId;
		this.time = time;
	}

	/** The copy that the other user's conversation receives. */
	YWMessage copy() {
		YWMessage copy = new YWMessage(subType, body);
		copy.sent(authorUserId, time);
		return copy;
	}
}
