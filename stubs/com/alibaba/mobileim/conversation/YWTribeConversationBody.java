package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the Alibaba IM SDK's YWTribeConversationBody: a group (tribe) chat's group. The
 * stand-in chat service makes no group chats.
 */
public class YWTribeConversationBody extends YWConversationBody {

	public static class Tribe {

		private final String tribeName;

		public Tribe(String tribeName) {
			this.tribeName = tribeName;
		}

		public String getTribeName() {
			return tribeName;
		}
	}

	private final Tribe tribe;

	public YWTribeConversationBody(Tribe tribe) {
		this.tribe = tribe;
	}

	public Tribe getTribe() {
		return tribe;
	}
}
