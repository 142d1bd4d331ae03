package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Stand-in for the Alibaba IM SDK's IMConversationListOperation: the app's handling of clicks in
 * the conversation list (bound to Pointcut.CONVERSATION_LIST_OPERATION). Returning true takes the
 * click; false lets the list open the chat.
 */
public class IMConversationListOperation {

	private final Pointcut pointcut;

	public IMConversationListOperation(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	public boolean onItemClick(Fragment fragment, YWConversation conversation) {
		return false;
	}

	public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
		return false;
	}
}
