package com.alibaba.mobileim;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.conversation.YWMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Alibaba IM SDK's YWAPI: starts the chat service and gives each user's kit. The
 * stand-in service lives in the app's process: one kit per user id, kept for the app's life, so
 * what one user sends is in the other user's kit. It starts empty with each new app (init with
 * another Application), as the app's backend stand-in does.
 */
public final class YWAPI {

	private static Context context;
	private static final Map<String, YWIMKit> kits = new HashMap<String, YWIMKit>();

	private YWAPI() {
	}

	public static void init(Application application, String appKey) {
		if (context != application) {
			kits.clear();
		}
		context = application;
	}

	public static YWIMKit getIMKitInstance(String userId, String appKey) {
		YWIMKit kit = kits.get(userId);
		if (kit == null) {
			kit = new YWIMKit(context, userId, appKey);
			kits.put(userId, kit);
		}
		return kit;
	}

	/**
	 * The service's chat log of userId with otherId, oldest first: the messages the two exchanged
	 * (local ones stay out); none when userId has no kit. The app's backend reads it from here.
	 */
	public static List<YWMessage> getChatLog(String userId, String otherId) {
		List<YWMessage> log = new ArrayList<YWMessage>();
		YWIMKit kit = kits.get(userId);
		if (kit != null) {
			for (YWMessage message : kit.getConversationByUserId(otherId).getMessageLoader().getMessages()) {
				if (!message.getIsLocal()) {
					log.add(message);
				}
			}
		}
		return log;
	}
}
