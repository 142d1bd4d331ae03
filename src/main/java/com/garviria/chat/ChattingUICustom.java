/*
 * Builds the custom title bar of a chat page and runs the service-order countdown inside it.
 * getCustomTitleView inflates the header and picks a title from the conversation. When the hosting
 * activity's intent has type "Server", it reads the thread_data map, stores its endtime and asks
 * PublicMethodUtil for the server time, passing this object's handler. The handler compares that
 * time with endtime and starts a timer that writes into tv_server_time and hides the service
 * header when it ends. result, endtime and the two views are fields because the handler and click
 * listeners read them after getCustomTitleView returns.
 */
package com.garviria.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.dordeno.garviria.R;
import com.garviria.activity.ServerRateActivity;
import com.garviria.activity.ServerRefundActivity;
import com.garviria.utils.FormattedCountDownTimer;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ThreadActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChattingUICustom extends IMChattingPageUI {
	
	/**
	 * The thread_data map from the launching intent, set only on the "Server" path; it is handed,
	 * with an added isback entry, to the refund and rate screens.
	 */
	private HashMap<String, Object> result;
	private LinearLayout ll_server_head;
	private TextView tv_server_time;
	private String endtime;
	private List<String> functionList;
	/**
	 * Live countdown started by the handler; onDestroy cancels and clears it so it stops updating
	 * the view after the page closes.
	 */
	private FormattedCountDownTimer countDown;
	

	public ChattingUICustom(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public View getCustomTitleView(final Fragment fragment, final Context context,
			LayoutInflater inflater, final YWConversation conversation) {
		// A fresh list is made each time the header is built, and the report listener refills it
		// on every tap.
		functionList = new ArrayList<String>();
		// One Intent is shared by both order buttons; each click sets its target class and result
		// extra again before starting it.
		final Intent intent = new Intent();
		View mview = inflater.inflate(R.layout.chat_server_head, new LinearLayout(context),
				false);
		mview.setBackgroundColor(Color.parseColor("#ffffff"));
		TextView tv_head = (TextView) mview.findViewById(R.id.zm_tv_header);
		LinearLayout ll_more = (LinearLayout) mview.findViewById(R.id.jg_ll_more);
		ll_server_head=(LinearLayout) mview.findViewById(R.id.ll_server_head);
		LinearLayout ll_server_right=(LinearLayout) mview.findViewById(R.id.ll_server_right);
		TextView sever_frund=(TextView) mview.findViewById(R.id.sever_frund);
		TextView sever_rate=(TextView) mview.findViewById(R.id.sever_rate);
		tv_server_time  =(TextView) mview.findViewById(R.id.tv_server_time);
		
		String thread_type=fragment.getActivity().getIntent().getStringExtra("type");
		final String uid=fragment.getActivity().getIntent().getStringExtra("uid");

		
		// endtime must be stored before fetchServerTime, since the handler reads it when the
		// server time reply arrives.
		if(thread_type != null && "Server".equals(thread_type)){
			result= (HashMap<String, Object>) fragment.getActivity().getIntent().getSerializableExtra("thread_data");
			endtime=(String) result.get("endtime");
			PublicMethodUtil.getInstance().fetchServerTime(context, handler);
			ll_server_head.setVisibility(View.VISIBLE);
			// An isBuyer value other than "yes" or "no" leaves the right-hand buttons as the
			// layout defines them.
			String isBuyer=(String) result.get("isBuyer");
			if("yes".equals(isBuyer)){
				ll_server_right.setVisibility(View.VISIBLE);
			}else if("no".equals(isBuyer)){
				ll_server_right.setVisibility(View.GONE);
			}
		}else{
			ll_server_head.setVisibility(View.GONE);
		}
	
		String title = null;
		if (conversation.getConversationType() == YWConversationType.P2P) {
			YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation
					.getConversationBody();
			// One-to-one chats take the contact's show name, else innerGetShowName, and if that
			// gives an empty string, the user id.
			if (!TextUtils.isEmpty(conversationBody.getContact().getShowName())) {
				title = conversationBody.getContact().getShowName();
			} else {
				title = innerGetShowName(conversation);
			}
			if (title != null && TextUtils.isEmpty(title)) {
				title = conversationBody.getContact().getUserId();
			}

		} else if (conversation.getConversationBody() instanceof YWTribeConversationBody) {
			String tribename = ((YWTribeConversationBody) conversation
					.getConversationBody()).getTribe().getTribeName();

			// An empty tribe name is replaced by a fixed placeholder title.
			if (TextUtils.isEmpty(tribename)) {
				tribename = "自定义的群标题";
			}
			title = tribename;
		} else if (conversation.getConversationType() == YWConversationType.SHOP) {
			// 自定义的商群标题
			title = AccountUtils.getShortUserID(conversation.getConversationId());
		}
	
		tv_head.setText(title);
	
		//返回
		LinearLayout ll_back = (LinearLayout) mview.findViewById(R.id.jg_ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.getActivity().finish();
			}
		});
		//申请退款
		sever_frund.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent.setClass(context, ServerRefundActivity.class);
				// Writes isback into the shared result map itself, so the entry stays for later
				// clicks and for the rate button too.
				result.put("isback", "noBack");
				intent.putExtra("result",result);
				context.startActivity(intent);
			}
		});
		//评价
		sever_rate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent.setClass(context, ServerRateActivity.class);
				result.put("isback", "noBack");
				intent.putExtra("result",result);
				context.startActivity(intent);
			}
		});
		//举报
		ll_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing before adding keeps the sheet at exactly one option, however often it
				// is tapped.
				if(functionList != null && functionList.size() > 0){
					functionList.clear();
				}
				functionList.add("举报用户");
				// The cast requires the context passed in to be an Activity; uid comes from the
				// launching intent.
				ThreadActions.getInstance().showOperationSheet((Activity) context,
						functionList, "", uid, null);
			}
		});
		
		return mview;
	}
	
	/**
	 * 聊天界面退出时清空数据
	 */
	@Override
	public void onDestroy(Fragment fragment, YWConversation conversation) {
		super.onDestroy(fragment, conversation);
		// Stopping the timer ends its updates to tv_server_time; the chat's local data is then
		// dropped and the host activity is finished along with the page.
		if (countDown != null) {
			countDown.cancel();
			countDown = null;
		}
		ChattingOperationCustomSample.removeLocalData();
		fragment.getActivity().finish();
	}
	
	/**
	 * Returns an empty name for a null conversation and the tribe name for Tribe chats. Otherwise
	 * it starts from the user id and tries the cross-account profile callback (by id and app key),
	 * or, only when that callback is absent, the plain profile callback. It then tries the contact
	 * manager's show name. When a cross-account callback exists but gives no name, the plain
	 * callback is not consulted.
	 */
	public String innerGetShowName(YWConversation conversation) {
		YWIMKit imKit = IMManager.getInstance().getIMKit();
		String name = "";
		if (conversation == null) {
			name = "";
		} else if (conversation.getConversationType() == YWConversationType.Tribe) {
			name = ((YWTribeConversationBody) conversation.getConversationBody())
					.getTribe().getTribeName();
		} else {
			YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation
					.getConversationBody();
			IYWContact contact = conversationBody.getContact();
			name = contact.getUserId();
			String appKey = contact.getAppKey();
			// 优先使用多帐号账户昵称展示
	        IYWCrossContactProfileCallback crossContactProfileCallback = imKit.getCrossProfileCallback();
	        if (null != crossContactProfileCallback) {
	            IYWContact foundContact = crossContactProfileCallback.onFetchContactInfo(name, appKey);
	            if (null != foundContact
	                    && !TextUtils.isEmpty(foundContact.getShowName())) {
	                return foundContact.getShowName();
	            }
	        } else {
	            IYWContactProfileCallback mIYWContactProfileCallback = imKit.getProfileCallback();
	            if (mIYWContactProfileCallback != null) {
	                IYWContact foundContact = mIYWContactProfileCallback
	                        .onFetchContactInfo(name);
	                if (null != foundContact
	                        && !TextUtils.isEmpty(foundContact.getShowName())) {
	                    return foundContact.getShowName();
	                }
	            }
	        }
			// Reached only when no callback returned a non-empty name; a null contact or empty
			// show name here leaves name as the user id.
			IYWContact IContact = imKit.getIMCore().getContactManager().getWXIMContact(name);
			if (IContact != null){
				if(!TextUtils.isEmpty(IContact.getShowName())) {
					name = IContact.getShowName();
				}
			}
		}
		return name;
	}
	
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs this object.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// what 1 carries a string map whose currentTime is the server's time, which is
				// measured against endtime.
				HashMap<String,String> result=(HashMap<String, String>) msg.obj;
				String currentTime =result.get("currentTime");
				long countTime = PublicMethodUtil.getInstance().getTimeDifference(
						currentTime, endtime);
				// No timer starts when endtime is not after the server time, so tv_server_time
				// keeps its layout text.
				if(countTime > 0){
					// Ticks every 1000; when the count ends, the whole service header is hidden.
					countDown = new FormattedCountDownTimer(
							countTime,1000) {
					@Override
					public void onCountdownFinish() {
						ll_server_head.setVisibility(View.GONE);
						}
					};
					countDown.setFormat("datail");
					countDown.setTextView(tv_server_time);
					countDown.start();	
				}	
				break;
			default:
				break;
			}
		}
	};
}
