/*
 * Opens an IM chat. Any target other than the housekeeper id from string resources goes to a
 * normal conversation through IMManager, while the housekeeper id opens a customer-service chat
 * built from a fixed service contact.
 */
package com.garviria.utils;

import android.content.Context;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.dordeno.garviria.R;
import com.garviria.chat.IMManager;

import java.util.HashMap;

/**
 * @description 启动Im聊天类
 */
public class ChatLauncher {
	/**
	 * 开始聊天(小管家)
	 */
	public static void launchChat(Context context, String targetId, String worker_ID) {
		if (!context.getResources().getText(R.string.housekeeper_uid).toString().equals(targetId)) {
			IMManager.getInstance().openChatting(context , targetId ,worker_ID);
		}else{
			EServiceContact contact = new EServiceContact("示例客服",0);
			context.startActivity(IMManager.getInstance().getIMKit().getChattingActivityIntent(contact));
		}
	}
	
	/**
	 * 开始聊天(小管家)
	 */
	public static void launchChat(Context context, String targetId, String worker_ID, HashMap<String, Object> map, String groupId) {
		// Same branching as the three-argument version, but ordinary targets also pass the map and
		// groupId on to openChattingWithData.
		if (!context.getResources().getText(R.string.housekeeper_uid).toString().equals(targetId)) {
			IMManager.getInstance().openChattingWithData(context , targetId ,worker_ID, map, groupId);
		}else{
			EServiceContact contact = new EServiceContact("示例客服",0);
			context.startActivity(IMManager.getInstance().getIMKit().getChattingActivityIntent(contact));
		}
	}
}
