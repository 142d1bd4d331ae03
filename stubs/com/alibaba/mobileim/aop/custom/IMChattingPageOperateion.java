package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Alibaba IM SDK's IMChattingPageOperateion: the app's customisation of what the
 * chat page shows and does (bound to Pointcut.CHATTING_PAGE_OPERATION). Custom view types are
 * 0 .. getCustomViewTypeCount()-1; -1 means the page's own row. The defaults customise nothing.
 */
public class IMChattingPageOperateion {

	private final Pointcut pointcut;

	public IMChattingPageOperateion(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	/** Extra buttons of the reply bar (asked when the page opens). */
	public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation) {
		return new ArrayList<ReplyBarItem>();
	}

	public int getCustomViewTypeCount() {
		return 0;
	}

	/** The custom view type of a message, or -1 for the page's own row. */
	public int getCustomViewType(YWMessage message) {
		return -1;
	}

	/** Whether a row of that custom type is shown without the sender's head. */
	public boolean needHideHead(int customViewType) {
		return false;
	}

	/** The row of a message of a custom type (convertView is an earlier row of that type or null). */
	public View getCustomView(Fragment fragment, YWMessage message, View convertView,
			int customViewType, YWContactHeadLoadHelper headLoadHelper) {
		return null;
	}

	/** A text to send when the page opens, or null. */
	public String messageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation) {
		return null;
	}

	/** A message to send when the page opens, or null. */
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation,
			boolean sendOrPrompt) {
		return null;
	}

	/** A link in a message was tapped; true when the app handled it. */
	public boolean onUrlClick(Fragment fragment, YWMessage message, String url,
			YWConversation conversation) {
		return false;
	}

	/** Goods shown for a link, or null. */
	public GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage message, String url,
			YWConversation conversation) {
		return null;
	}

	/** A view shown for a link, or null. */
	public View getCustomUrlView(Fragment fragment, YWMessage message, String url,
			YWConversation conversation) {
		return null;
	}
}
