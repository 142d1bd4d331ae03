package com.alibaba.mobileim.aop;

import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.aop.custom.IMNotification;

/**
 * Stand-in for the Alibaba IM SDK's Pointcut: a place where the app customises the chat pages.
 * The app binds its subclass of the place's base class (with a constructor taking the Pointcut);
 * each page makes its own object of it with newAdvice(), or of the base class when none is bound.
 */
public final class Pointcut {

	/** The chat page's title bar and closing (IMChattingPageUI). */
	public static final Pointcut CHATTING_PAGE_UI = new Pointcut(IMChattingPageUI.class);

	/** The chat page's messages and what it sends on opening (IMChattingPageOperateion). */
	public static final Pointcut CHATTING_PAGE_OPERATION = new Pointcut(IMChattingPageOperateion.class);

	/** Clicks in the conversation list (IMConversationListOperation). */
	public static final Pointcut CONVERSATION_LIST_OPERATION = new Pointcut(IMConversationListOperation.class);

	/** The icon and app name of the notification of a message that arrives (IMNotification). */
	public static final Pointcut NOTIFICATION = new Pointcut(IMNotification.class);

	private final Class<?> baseClass;
	private Class<?> adviceClass;

	private Pointcut(Class<?> baseClass) {
		this.baseClass = baseClass;
	}

	public void bindAdvice(Class<?> adviceClass) {
		this.adviceClass = adviceClass;
	}

	public Object newAdvice() {
		Class<?> type = adviceClass != null ? adviceClass : baseClass;
		try {
			return type.getConstructor(Pointcut.class).newInstance(this);
		} catch (Exception e) {
			throw new IllegalStateException("cannot make " + type.getName(), e);
		}
	}
}
