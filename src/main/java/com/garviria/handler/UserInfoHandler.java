/*
 * Handles the user-info reply (what 99): it registers the JPush alias, copies account and
 * promotion fields from the map into World.sharedPreferences, and hands the map to
 * UserStatusManager. A gaid that differs from the remembered pregaid marks a new promotion. When
 * vipActShow is "1", that mark opens NewManOnlyImageActivity once and is then cleared.
 */
package com.garviria.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.garviria.activity.market.NewManOnlyImageActivity;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;

public abstract class UserInfoHandler extends Handler{

	
	/**
	 * May be null; alias registration and the promotion screen are then skipped, but preferences
	 * are still written.
	 */
	private Context context;
	
	public UserInfoHandler(Context context){
		this.context=context;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		
		super.handleMessage(msg);
		switch (msg.what) {
		case 99:
			
			if(context!=null){
				PublicMethodUtil.getInstance().registerJPushAlias(context);
			}
			
			// 将用户信息保存
			if (msg.obj != null) {
				// Missing keys yield null, and putString with a null value removes that preference
				// key.
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				if(map != null){
					String isShop = (String) map.get("isShop");
					String isGag = (String) map.get("isGag");
					String haveSellerInfo = (String) map.get("haveSellerInfo");
					
					//用户活动相关的信息读取
					String gaid = (String) map.get("gaid");
					String actVipUrl = (String) map.get("actVipUrl");
					String iconBig = (String) map.get("iconBig");
					String iconSmall = (String) map.get("iconSmall");
					String vipActShow = (String) map.get("vipActShow");
					String actType = (String) map.get("actType");
					String newManTitle = (String) map.get("newManTitle");
					
					// Example: with pregaid "5" stored, an incoming gaid "6" sets newAct to "1"
					// and pregaid to "6"; a later message with "6" again leaves newAct unchanged.
					SharedPreferences.Editor editor = World.sharedPreferences.edit();
					editor.putString("isShop",isShop);
					editor.putString("isGag",isGag);
					//活动Id
					if(!World.sharedPreferences.getString("pregaid","").equals(gaid)){
						//有新的活动
						editor.putString("newAct","1");
						// Remembers this gaid so a later message with the same id is not
						// treated as a new activity.
						editor.putString("pregaid",gaid);
					}					
					editor.putString("gaid",gaid);
					//活动Url
					editor.putString("actVipUrl",actVipUrl);
					//新人活动图
					editor.putString("iconBig",iconBig);
					editor.putString("iconSmall",iconSmall);
					//新人活动开启
					editor.putString("vipActShow",vipActShow);
					//新人活动类型
					editor.putString("actType",actType);
					//新人活动文字
					editor.putString("newManTitle",newManTitle);
					editor.putString("haveSellerInfo",haveSellerInfo);
					editor.commit();
					
					UserStatusManager.getInstance().parseUserInfo(map, this.context);
					UserStatusManager.getInstance().refreshAll();
					// Both flags are read back with default "0", so a missing key never opens the
					// promotion screen.
					if ("1".equals(World.sharedPreferences.getString("vipActShow", "0")) && "1".equals(World.sharedPreferences.getString("newAct", "0"))) {
						UserStatusManager.promoEntryVisible = 1;
						if(context != null){
							//新的活动
							SharedPreferences.Editor editorTemp = World.sharedPreferences.edit();
							// newAct is reset before launching, so the same gaid shows the screen
							// only once; with a null context the flag stays "1", though
							// promoEntryVisible is still set.
							editorTemp.putString("newAct","0");
							editorTemp.commit();

							Intent intent = new Intent(context, NewManOnlyImageActivity.class);
							context.startActivity(intent);
						}
					}

				}
			}
			break;

		default:
			break;
		}
	}

}
