/*
 * Shows and edits message-notification settings: a master switch plus chat, community and shop
 * switches. initData sends a "showNews" request through requestNork. Its response sets the
 * community and shop switches from the server and stores them in the shared login preferences,
 * then restores the master and chat switches from locally saved values and reveals ll_parent.
 * Toggling the master or chat switch only updates preferences and the IM kit's notifications
 * locally. The community and shop switches send setNews requests whose success callbacks store the
 * new state, and the JPush service is resumed or stopped alongside these changes.
 */
package com.garviria.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.mobileim.YWIMKit;
import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.chat.IMManager;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSetActivity extends BaseActivity implements View.OnClickListener{
	private ToggleButton notification_switch_btn; //接收通知开关按钮
	private LinearLayout ll_is_have_message; // 当notification_switch_btn开关关闭时，应该隐藏其他的层
	private ToggleButton chat_switch_btn; //聊天消息开关按钮
	private ToggleButton community_switch_btn; // 社区通知开关按钮
	private ToggleButton shop_switch_btn;  // 商店开关按钮
	private LinearLayout ll_parent;
	private LinearLayout jg_ll_back; // 返回按钮
	private TextView zm_tv_header; // 头部标题
	/**
	 * Editor over World.loginOutSharedPreferences, created in initData; every write through it is
	 * followed by commit, so later reads of the same preferences see the new value.
	 */
	private SharedPreferences.Editor mEdit;
	private YWIMKit mIMKit; // 百川云旺的平台的Sdk
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.message_set);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		zm_tv_header.setText("消息设置");
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		notification_switch_btn = (ToggleButton) findViewById(R.id.notification_switch_btn);
		ll_is_have_message = (LinearLayout) findViewById(R.id.ll_is_have_message);
		chat_switch_btn = (ToggleButton) findViewById(R.id.chat_switch_btn);
		community_switch_btn = (ToggleButton) findViewById(R.id.community_switch_btn);
		shop_switch_btn = (ToggleButton) findViewById(R.id.shop_switch_btn);
		// The starting state of each switch is flipped here; the showNews response later sets the
		// master and chat switches explicitly, and the community and shop switches when the
		// response carries content.
		notification_switch_btn.toggle();
		chat_switch_btn.toggle();
		community_switch_btn.toggle();
		shop_switch_btn.toggle();
		
	}

	@Override
	protected void initData() {
		// Must exist before any toggle callback or request response runs, since all of them write
		// through it.
		mEdit = World.loginOutSharedPreferences.edit();
		
		// The kit may be null; every use below is null-checked, and the toggle callbacks fetch it
		// again.
		mIMKit = IMManager.getInstance().getIMKit();
		
		//获取是否接受新消息
		String loginShowMessage = UserStatusManager.apiUrl+"&mod=Common&act=showNews&auth="+mAuth;
		// The URL combines the shared API base with this user's auth token; the "showNews" tag
		// selects the branch in requestNork's handler that fills all four switches.
		requestNork(loginShowMessage,"showNews");
		
		
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		//通知消息开关设置
		notification_switch_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// Fetched again on each toggle so that a kit created after initData is used.
				mIMKit = IMManager.getInstance().getIMKit();
				// 改变SharedPreferences中的状态
				mEdit.putBoolean("is_reciver_notification", on);
				mEdit.commit();
				// 当在登陆的时候上一次设置的通知的的信息也需要判定，
				boolean preChatSetting = World.loginOutSharedPreferences.getBoolean("chat_notification", true);
				boolean communitySetting = World.loginOutSharedPreferences.getBoolean("community_notification", true);
				boolean shopSetting = World.loginOutSharedPreferences.getBoolean("shop_notification", true);
				// Switching on restores each sub-switch from its saved state rather than forcing
				// it on; e.g. with chat_notification false, chat stays off and IM notifications
				// stay disabled. Push resumes only if community or shop is saved as on.
				if (on) {
					
					// 按上次保存的chat_notification状态设置聊天开关
					if (preChatSetting) {
						chat_switch_btn.toggleOn();
						// 如果mIMKit不为空
						if (mIMKit != null) {
							mIMKit.setEnableNotification(true);
						}
					}else {
						chat_switch_btn.toggleOff();
						// 如果mIMKit不为空
						if (mIMKit != null) {
							mIMKit.setEnableNotification(false);
						}
					}
					// 社区消息
					// 如果等于true的时候，
					if (communitySetting) {
						// 开启推送
						JPushInterface.resumePush(World.getInstance());
						community_switch_btn.toggleOn();
					}else {
						community_switch_btn.toggleOff();
					}
					
					// 商店
					if (shopSetting) {
						// 开启推送
						JPushInterface.resumePush(World.getInstance());
						shop_switch_btn.toggleOn();
					}else {
						shop_switch_btn.toggleOff();
					}
					
					// The sub-switch panel is visible only while the master switch is on; the else
					// branch hides it.
					ll_is_have_message.setVisibility(View.VISIBLE);
				} else {
					// Turning off disables IM notifications and stops push but leaves the saved
					// chat, community and shop values as they are, so they are restored when the
					// master switch is turned on again.
					if (mIMKit != null) {
						mIMKit.setEnableNotification(false);
					}
					// 关闭推送
					JPushInterface.stopPush(World.getInstance());
					ll_is_have_message.setVisibility(View.GONE);
				}
			}
		});
		// 聊天消息开关设置
		chat_switch_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				mIMKit = IMManager.getInstance().getIMKit();
				// 当不为空的时候，进行设置
				if (mIMKit != null) {
					// The chat switch drives IM notifications directly, and its saved value is
					// what the master switch and the showNews response restore from.
					mIMKit.setEnableNotification(on);
				}
				// 把设置的聊天通知状态保存
				mEdit.putBoolean("chat_notification", on);
				mEdit.commit();
			}
		});
		// 社区消息打开与关闭设置
		community_switch_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// 判断网络是否打开
				if (World.isNetWorkConnect(MessageSetActivity.this)) {
					if (on) {
						JPushInterface.resumePush(World.getInstance());
						// isreceive 接收消息过滤
						String receiveCommunity = UserStatusManager.apiUrl+"&mod=Common&act=setNews&type=1&isreceive=1&auth="+mAuth;
						// The stored community_notification changes only when the server answers
						// with status 1, in requestNork's handler.
						requestNork(receiveCommunity,"setReceiveCommunityMessage");
					}else {
						String noReceiveCommunity = UserStatusManager.apiUrl+"&mod=Common&act=setNews&type=1&isreceive=0&auth="+mAuth;
						requestNork(noReceiveCommunity,"setNoReceiveCommunityMessage");
					}
					
				}else {
					hintDialog.showHintDialog(MessageSetActivity.this, "网络异常", "请检查您的网络设置！");
				}
				
			}
		});
		// 商店消息开关的打开与关闭的设置
		shop_switch_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// 判断网络是否打开
				if (World.isNetWorkConnect(MessageSetActivity.this)) {
					if (on) {
						JPushInterface.resumePush(World.getInstance());
						// isreceive 接收消息过滤
						String receiveShop = UserStatusManager.apiUrl+"&mod=Common&act=setNews&type=2&isreceive=1&auth="+mAuth;
						requestNork(receiveShop,"setReceiveShopMessage");
					}else {
						String noReceiveShop = UserStatusManager.apiUrl+"&mod=Common&act=setNews&type=2&isreceive=0&auth="+mAuth;
						requestNork(noReceiveShop,"setNoReceiveShopMessage");
					}
					
				}else {
					hintDialog.showHintDialog(MessageSetActivity.this, "网络异常", "请检查您的网络设置！");
				}
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		// The page name is assigned before calling super, so the base class's onResume runs with
		// it already set; onPause does the same.
		String str = zm_tv_header.getText().toString().trim();
		if (str!=null) {
			mFragementPageName=str + "页面";
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		String str = zm_tv_header.getText().toString().trim();
		if (str!=null) {
			mFragementPageName=str + "页面";
		}
		super.onPause();
	}

	/**
	 * Passed to every AsyncHttpTask started by requestNork; it adds nothing to UserInfoHandler's
	 * own handling.
	 */
	Handler handler = new UserInfoHandler(this){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends a GET to urlStr, and action picks what a status 1 reply does. Any other status, or a
	 * JSONException while parsing, leaves the switches and the preferences unchanged.
	 */
	private void requestNork(String urlStr,final String action){
		
		AsyncHttpTask task = new AsyncHttpTask(){
			@Override
			protected void handleJson(JSONObject j) {
					
				try {
					int status = (Integer) ResponseParser.getInstance().extractValue(j,
							"int", "status");
					String msg = (String) ResponseParser.getInstance().extractValue(j,
							"String", "msg");
					// 当status等于1的时候，请求数据成功
					if(status == 1){
						// 得到请求的数据
						if ("showNews".equals(action)) {
							
							JSONObject content = (JSONObject) ResponseParser.getInstance().extractValue(j,
									"JSONObject", "content");
							
							// Without content, the community and shop switches and their stored
							// values are left untouched, but the master and chat restoration below
							// still runs.
							if (content != null) {
								// 社区通知
								String communityNews = (String) ResponseParser.getInstance().extractValue(content,
										"String", "community");
								String marketNews = (String) ResponseParser.getInstance().extractValue(content,
										"String", "market");
								
								// Only the exact string "1" counts as on; any other value, such as
								// "0", turns the switch off and stores false.
								if ("1".equals(communityNews)) {
									community_switch_btn.toggleOn();
									mEdit.putBoolean("community_notification", true);
									mEdit.commit();
								}else {
									community_switch_btn.toggleOff();
									mEdit.putBoolean("community_notification", false);
									mEdit.commit();
								}
								
								if ("1".equals(marketNews)) {
									shop_switch_btn.toggleOn();
									mEdit.putBoolean("shop_notification", true);
									mEdit.commit();
								}else {
									shop_switch_btn.toggleOff();
									mEdit.putBoolean("shop_notification", false);
									mEdit.commit();
								}
							}
							
							// The master and chat states come from local preferences, not from the
							// server, and default to true.
							boolean is_receiver_notifaction = World.loginOutSharedPreferences.getBoolean("is_reciver_notification", true);
							// 获取上次chat_notification的设置状态
							boolean chat_notification = World.loginOutSharedPreferences.getBoolean("chat_notification", true);
							// Master on: push is resumed, the panel is shown, and the chat switch
							// and IM notifications follow the saved chat_notification.
							if (is_receiver_notifaction) {
								// 为true的时候，开启推送
								JPushInterface.resumePush(World.getInstance());
								notification_switch_btn.toggleOn();
								ll_is_have_message.setVisibility(View.VISIBLE);
								LogUtils.log("chat_notification", chat_notification+"");
								if (chat_notification) {
									chat_switch_btn.toggleOn();
									// 如果mIMKit不为空
									if (mIMKit != null) {
										mIMKit.setEnableNotification(true);
									}
								}else {
									chat_switch_btn.toggleOff();
									// 如果mIMKit不为空
									if (mIMKit != null) {
										mIMKit.setEnableNotification(false);
									}
								}
								
								
								
							}else {
								// 为false的时候，关闭推送
								JPushInterface.stopPush(World.getInstance());
								// Master off: push is stopped, the panel is hidden, and IM
								// notifications are disabled whatever chat_notification holds.
								notification_switch_btn.toggleOff();
								ll_is_have_message.setVisibility(View.GONE);
								// 如果mIMKit不为空
								if (mIMKit != null) {
									mIMKit.setEnableNotification(false);
								}
							}
							// ll_parent is made visible only here, after a status 1 showNews reply
							// has set the switches.
							ll_parent.setVisibility(View.VISIBLE);
						}else if ("setReceiveCommunityMessage".equals(action)) {
							// The set* replies only persist the confirmed state; the user has
							// already moved the switch.
							mEdit.putBoolean("community_notification", true);
							mEdit.commit();
						}else if ("setNoReceiveCommunityMessage".equals(action)) {
							mEdit.putBoolean("community_notification", false);
							mEdit.commit();
						}else if ("setReceiveShopMessage".equals(action)) {
							mEdit.putBoolean("shop_notification", true);
							mEdit.commit();
						}else if ("setNoReceiveShopMessage".equals(action)) {
							mEdit.putBoolean("shop_notification", false);
							mEdit.commit();
						}
						
						
					} 
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		// Runs without a loading indicator, passing this activity and the shared handler to the
		// task.
		task.setShowLoading(false);
		task.execute(MessageSetActivity.this, handler, "get", urlStr, null);
}
}
