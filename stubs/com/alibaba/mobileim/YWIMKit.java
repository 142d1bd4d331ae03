package com.alibaba.mobileim;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.ChattingActivity;
import com.alibaba.mobileim.kit.ConversationListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Alibaba IM SDK's YWIMKit: one user's chat (YWAPI.getIMKitInstance gives it).
 * It logs the user in and out, keeps the user's conversations, and gives the stand-in's chat page
 * (kit.ChattingActivity) and conversation list (kit.ConversationListFragment). While the user is
 * logged in with notifications enabled, a message that arrives outside an open chat page is
 * announced by a notification (icon and app name from the app's Pointcut.NOTIFICATION advice)
 * that opens the chat.
 */
public class YWIMKit {

	private static final String CHANNEL = "chat";

	private final Context context;
	private final String userId;
	private final String appKey;
	private final YWIMCore core;
	private final Map<String, YWConversation> conversations = new LinkedHashMap<String, YWConversation>();
	private boolean loggedIn;
	private boolean enableNotification = true;
	private IYWContactProfileCallback profileCallback;
	private IYWCrossContactProfileCallback crossProfileCallback;

	YWIMKit(Context context, String userId, String appKey) {
		this.context = context;
		this.userId = userId;
		this.appKey = appKey;
		core = new YWIMCore(appKey);
	}

	public String getUserId() {
		return userId;
	}

	public String getAppKey() {
		return appKey;
	}

	public YWIMCore getIMCore() {
		return core;
	}

	/**
	 * Logs the user in and answers the callback: onSuccess, or onError(1, …) for an empty user id.
	 * The stand-in service keeps no passwords, so any password is taken.
	 */
	public void login(String password, IWxCallback callback) {
		if (userId == null || userId.length() == 0) {
			callback.onError(1, "用户名为空");
			return;
		}
		// Success is reported before login returns, whereas the SDK checks the password with its
		// servers and answers later.
		loggedIn = true;
		callback.onSuccess();
	}

	public void logout() {
		loggedIn = false;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/** Whether new messages are announced by a notification. */
	public void setEnableNotification(boolean enable) {
		enableNotification = enable;
	}

	/**
	 * Called by the stand-in service when a message arrives in a conversation that no chat page
	 * shows: posts the notification (one per conversation) if the user is logged in and wants them.
	 */
	public void notifyArrival(YWConversation conversation, YWMessage message) {
		if (!loggedIn || !enableNotification) {
			return;
		}
		IMNotification advice = (IMNotification) Pointcut.NOTIFICATION.newAdvice();
		int icon = advice.getNotificationIconResID() != 0 ? advice.getNotificationIconResID()
				: context.getApplicationInfo().icon;
		String title = advice.getAppName() != null ? advice.getAppName()
				: context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "聊天消息",
				NotificationManager.IMPORTANCE_DEFAULT));
		String otherId = conversation.getConversationId();
		Intent open = getChattingActivityIntent(otherId, appKey).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(context, otherId.hashCode(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, CHANNEL).setSmallIcon(icon)
				.setContentTitle(title).setContentText(message.getAuthorUserId() + ": "
						+ message.getMessageBody().getSummary())
				.setContentIntent(pending).setAutoCancel(true).build();
		manager.notify(userId, otherId.hashCode(), notification);
	}

	public void setProfileCallback(IYWContactProfileCallback callback) {
		profileCallback = callback;
	}

	public IYWContactProfileCallback getProfileCallback() {
		return profileCallback;
	}

	public void setCrossProfileCallback(IYWCrossContactProfileCallback callback) {
		crossProfileCallback = callback;
	}

	public IYWCrossContactProfileCallback getCrossProfileCallback() {
		return crossProfileCallback;
	}

	/** The conversation with that user, made if there is none yet. */
	public YWConversation getConversationByUserId(String otherUserId) {
		YWConversation conversation = conversations.get(otherUserId);
		if (conversation == null) {
			conversation = new YWConversation(this, otherUserId);
			conversations.put(otherUserId, conversation);
		}
		return conversation;
	}

	/** The conversations that have messages, newest message first. */
	public List<YWConversation> getConversations() {
		List<YWConversation> list = new ArrayList<YWConversation>();
		for (YWConversation conversation : conversations.values()) {
			if (conversation.getLatestMessage() != null) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<YWConversation>() {
			@Override
			public int compare(YWConversation left, YWConversation right) {
				long l = left.getLatestMessage().getTime();
				long r = right.getLatestMessage().getTime();
				return l < r ? 1 : l > r ? -1 : 0;
			}
		});
		return list;
	}

	/** Messages received and not yet read, over all conversations. */
	public int getUnreadCount() {
		int count = 0;
		for (YWConversation conversation : conversations.values()) {
			count += conversation.getUnreadCount();
		}
		return count;
	}

	/** A new list of this user's conversations. */
	public Fragment getConversationFragment() {
		return ConversationListFragment.newInstance(userId, appKey);
	}

	/** Opens the chat page with that user. */
	public Intent getChattingActivityIntent(String otherUserId, String otherAppKey) {
		Intent intent = new Intent(context, ChattingActivity.class);
		intent.putExtra(ChattingActivity.EXTRA_USER_ID, userId);
		// otherAppKey is ignored and this kit's own key is sent instead, so a user of another app
		// key is chatted with as if that user were in this app; the SDK would open a cross-app
		// chat.
		intent.putExtra(ChattingActivity.EXTRA_APP_KEY, appKey);
		intent.putExtra(ChattingActivity.EXTRA_TARGET_ID, otherUserId);
		return intent;
	}

	/** Opens the chat page with a customer-service account. */
	public Intent getChattingActivityIntent(EServiceContact contact) {
		// The group id is dropped, so this opens a plain one-to-one chat with the contact's user
		// id, without the SDK's routing to service staff.
		return getChattingActivityIntent(contact.getUserId(), appKey);
	}
}
