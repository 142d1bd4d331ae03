package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Stand-in for the Alibaba IM SDK's IMChattingPageUI: the app's customisation of the chat page's
 * look (bound to Pointcut.CHATTING_PAGE_UI). By default the page keeps its own title.
 */
public class IMChattingPageUI {

	private final Pointcut pointcut;

	public IMChattingPageUI(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	/** The title bar of the chat page, or null for the page's own. */
	public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
			YWConversation conversation) {
		return null;
	}

	/** The chat page closes. */
	public void onDestroy(Fragment fragment, YWConversation conversation) {
	}
}
