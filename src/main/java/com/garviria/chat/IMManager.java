/*
 * Wraps the chat SDK for the app. init must run once with the Application before anything else; it
 * binds this package's page, list and notification customisations. After that, each login, logout
 * and chat opening goes through the single kit held in mIMKit. login2 and openChattingWithData
 * replace that kit with the kit of the user they are given, so it always belongs to the last user
 * named.
 */
package com.garviria.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.HashMap;

/**
 * The app's one door to the chat service (百川云旺): starts it with the chat page customisations of
 * this package, holds the kit of the user last named, logs in and out, and opens chats.
 */
public class IMManager {

	private static final String APP_KEY = "YOUR_IM_APP_KEY";

	/**
	 * Created on the first getInstance call and then reused for every later call.
	 */
	private static IMManager instance;

	private YWIMKit mIMKit;

	public static IMManager getInstance() {
		if (instance == null) {
			instance = new IMManager();
		}
		return instance;
	}

	/**
	 * Starts the chat service. The chat page's title bar and closing (ChattingUICustom), its cards
	 * (ChattingOperationCustomSample), the conversation list's clicks
	 * (ConversationListOperationCustomSample) and the new-message notification's icon and app name
	 * (NotificationInitHelper) are bound here.
	 */
	public void init(Application application) {
		YWAPI.init(application, APP_KEY);
		Pointcut.CHATTING_PAGE_UI.bindAdvice(ChattingUICustom.class);
		Pointcut.CHATTING_PAGE_OPERATION.bindAdvice(ChattingOperationCustomSample.class);
		Pointcut.CONVERSATION_LIST_OPERATION.bindAdvice(ConversationListOperationCustomSample.class);
		Pointcut.NOTIFICATION.bindAdvice(NotificationInitHelper.class);
	}

	/**
	 * Makes the kit of userId the current one. Every later call goes to that user's kit until the
	 * next initIMKit.
	 */
	public void initIMKit(String userId) {
		mIMKit = YWAPI.getIMKitInstance(userId, APP_KEY);
	}

	/**
	 * Null until initIMKit has run.
	 */
	public YWIMKit getIMKit() {
		return mIMKit;
	}

	/**
	 * Logs userId in to the chat service; the callback hears success or the error.
	 */
	public void login2(String userId, String password, IWxCallback callback) {
		initIMKit(userId);
		// initIMKit runs first so the kit exists before login. The callback is passed on as is.
		mIMKit.login(password, callback);
	}

	/**
	 * Logs the current kit's user out. initIMKit must have run.
	 */
	public void logout2() {
		// With no kit set, mIMKit is null here and this call throws a NullPointerException.
		mIMKit.logout();
	}

	/**
	 * 打开与targetId的聊天, as selfId. The chat page gets "uid" (the other user, e.g. for 举报用户).
	 */
	public void openChatting(Context context, String targetId, String selfId) {
		openChattingWithData(context, targetId, selfId, null, null);
	}

	/**
	 * Like openChatting, and type ("Thread", "Market", "Server" …) with data go to the chat page as
	 * the "type" and "thread_data" extras, from which ChattingOperationCustomSample sends its card
	 * and ChattingUICustom builds the service header. A context that is not an Activity starts the
	 * page in a new task.
	 */
	public void openChattingWithData(Context context, String targetId, String selfId,
			HashMap<String, Object> data, String type) {
		// Switching to selfId's kit first makes the chat open as that user, even if a different
		// user was named last.
		initIMKit(selfId);
		Intent intent = mIMKit.getChattingActivityIntent(targetId, APP_KEY);
		intent.putExtra("uid", targetId);
		// openChatting passes null for both type and data, so the chat page then receives null
		// "type" and "thread_data" extras.
		intent.putExtra("type", type);
		intent.putExtra("thread_data", data);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity, such as the Application.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
