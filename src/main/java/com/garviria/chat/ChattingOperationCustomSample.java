/*
 * Customizes the chat page of the IM kit. When a chat is opened by an Intent with a "type" extra,
 * it builds a JSON custom message for a post, a self-play order, a market item or a service, and
 * sends it. For each custom message it reads the "customizeMessageType" field of the JSON body,
 * picks one of seven view types, and inflates and binds a row whose clicks open detail screens,
 * resend the card or check an order's payment. The Intent's data and type stay in instance fields
 * for the "link" handlers. A static conversation, stored by ywMessageToSendWhenOpenChatting, and a
 * static last local card let removeLocalData delete that card later.
 */
package com.garviria.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWGeoMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageLoader;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.dordeno.garviria.R;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.activity.ServerDetailActivity;
import com.garviria.activity.ShopGoodsDetailActivity;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.NewManOnlySelfPlayDetailActivity;
import com.garviria.activity.market.PayDetailActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingOperationCustomSample extends IMChattingPageOperateion {

	
	/**
	 * Log tag for the YWLog calls in getCustomView.
	 */
	private static final String TAG = "ChattingOperationCustomSample";
	
	/**
	 * Nothing in this class adds to this list, so getReplybarItems hands back an empty list.
	 */
	private List<ReplyBarItem> replyBarItems = new ArrayList<ReplyBarItem>();
	/**
	 * Returned by getCustomViewTypeCount; every type_N that getCustomViewType returns must stay
	 * below it, so adding a view type means raising this count too.
	 */
	private final int typeCount = 7;
	/**
	 * View type ids returned by getCustomViewType and dispatched in getCustomView; type_2 and
	 * type_6 also hide the sender head in needHideHead.
	 */
	private final int type_0 = 0;
	private final int type_1 = 1;
	private final int type_2 = 2;
	private final int type_3 = 3;
	private final int type_4 = 4;
	private final int type_5 = 5;
	private final int type_6 = 6;
	
	/**
	 * Data of the "Thread" Intent; the link area of a local post card resends this map, not the
	 * message being shown.
	 */
	private HashMap<String, Object> thread_data;
	/**
	 * Data of the "Market" Intent, resent by the link area of a local market card in the same way.
	 */
	private HashMap<String, Object> detail_data;
	/**
	 * Holds the latest order-status request started by a buy button.
	 */
	private SimpleTask mSimpleTask;
	/**
	 * Written by the order-status response parser; true means the order can still be paid.
	 */
	private boolean isPay;
	/**
	 * The Intent's "type" extra; it becomes null when the extra is absent, and it is reused as
	 * customizeMessageType when a card is resent.
	 */
	private String mMessageType = "";
	/**
	 * Last card built with isLocal true by the post or market builders; removeLocalData deletes it
	 * from the conversation.
	 */
	public static YWMessage mYWMessage;
	/**
	 * Stored by ywMessageToSendWhenOpenChatting; the parameters named mConversation in
	 * getReplybarItems and other methods shadow it, so only unqualified uses inside click handlers
	 * and removeLocalData read this field.
	 */
	public static YWConversation mConversation;
	
	/**
	 * The pointcut goes straight to the base class.
	 */
	public ChattingOperationCustomSample(Pointcut pointcut) {
		super(pointcut);
	}

	/**
	 * 根据启动聊天的Intent发送对应的自定义消息
	 */
	@Override
	public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation mConversation) {
		// Reads the Intent that launched the chat activity; the fragment must already be attached,
		// or getActivity() returns null.
		Intent intent = fragment.getActivity().getIntent();
		if(intent != null) {
			// The type selects which builder runs; a missing or unknown type sends nothing.
			mMessageType = intent.getStringExtra("type");
			if (mMessageType != null) {
				if (mMessageType.equals("Thread")) {
					thread_data = (HashMap<String, Object>) intent.getSerializableExtra("thread_data");
					if (thread_data != null) {
						// The post card is built local, so it is only shown on this device as a
						// preview with a link to send it. The same 120 and null arguments are
						// passed by every send in this class.
						mConversation.getMessageSender().sendMessage(sendP2PCustomThreadMessage(thread_data,mMessageType,true), 120, null);
					}
				} else if (mMessageType.equals("ZiWan")) {
					HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("thread_data");
					if (data != null) {
						// The self-play card is not marked local, so it is sent to the peer
						// straight away.
						mConversation.getMessageSender().sendMessage(sendP2PCustomSelfPlayMessage(data,mMessageType), 120, null);
					}
				} else if ("Market".equals(mMessageType)) {
					detail_data = (HashMap<String, Object>) intent.getSerializableExtra("thread_data");
					if (detail_data != null) {
						// The market card is local, like the post card, and is also recorded in
						// mYWMessage.
						mConversation.getMessageSender().sendMessage(sendP2PCustomDetailMessage(detail_data,mMessageType,true), 120, null);
					}
				} else if ("Server".equals(mMessageType)) {
					HashMap<String, Object> data = (HashMap<String, Object>) intent.getSerializableExtra("thread_data");
					// A service card goes out only when the data map's isSendMessage is exactly
					// "yes"; null data or any other value sends nothing. A non-String value there
					// would fail the cast.
					String isSendMessage = data != null ? (String) data.get("isSendMessage") : null;
					if (data != null && "yes".equals(isSendMessage)) {
						mConversation.getMessageSender().sendMessage(sendP2PCustomServerDetailMessage(data,mMessageType), 120, null);
					}
				}
			}
		}
		
		// The list is returned after any send; sending does not depend on it.
		return replyBarItems;
	}
	
	/**
	 * Builds the post card JSON that getCustomView type_3 reads back. The data map must hold
	 * non-null message, tid and type, because toString on a missing value throws
	 * NullPointerException, which the JSONException catch does not cover. Example: attachs_arr
	 * holding a first map with attachment "a.jpg" gives ThreadImage "a.jpg"; an absent or empty
	 * list gives "".
	 */
	public YWMessage sendP2PCustomThreadMessage(HashMap<String, Object> data,String type,boolean isLocal) {
		YWCustomMessageBody messageBody = new YWCustomMessageBody();
		JSONObject obj = new JSONObject();
		try {
			obj.put("customizeMessageType",type);//发帖
			List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) data.get("attachs_arr");
			if (list != null && list.size() > 0) {
				obj.put("ThreadImage", list.get(0).get("attachment").toString());
			} else {
				obj.put("ThreadImage", "");
			}
			obj.put("ThreadText", data.get("message").toString());//标题
			obj.put("ThreadTid", data.get("tid").toString());
			obj.put("ThreadType", data.get("type").toString());
		} catch (JSONException e) {

		}
		// The summary string is the short text shown in place of the card, for example in a
		// conversation list.
		messageBody.setContent(obj.toString());//要发送的consent
		messageBody.setSummary("[帖子]");//要发送的概述
		YWMessage customMessage = YWMessageChannel.createCustomMessage(messageBody);
	    // A local card is also remembered in the static mYWMessage so removeLocalData can delete
	    // it later.
	    customMessage.setIsLocal(isLocal);//是否是本地消息，本地消息不收发，只用来做特殊显示
	    if(isLocal){
	    	mYWMessage = customMessage;
	    }
		
		return customMessage;
	}
	
	/**
	 * Builds a geo message from fixed coordinates and a fixed address, and sends it through the
	 * given conversation.
	 */
	private void sendGeoMessage(YWConversation mConversation) {
		YWMessage geoMessage = YWMessageChannel.createGeoMessage(30.274379, 120.142253, "浙江省杭州市西湖区");
        mConversation.getMessageSender().sendMessage(geoMessage, 120, null);
    }

	/**
	 * 自玩
	 * @param data
	 * @param type
	 */
	public YWMessage sendP2PCustomSelfPlayMessage(HashMap<String, Object> data,String type) {
		// Maps order fields to the JSON keys that getCustomView type_4 reads back: num becomes
		// buyNum, pricecarriage becomes fare, thumb becomes logoImage and title becomes message.
		// userId is the current user's stored uid, which later hides the buy button for that user.
		// Android's JSONObject.put removes the key when the value is null, so a missing field
		// leaves its key out.
		YWCustomMessageBody messageBody = new YWCustomMessageBody();
		JSONObject obj = new JSONObject();
		try {
			obj.put("buyNum",(String)data.get("num"));//购买数量
			obj.put("customizeMessageType",type);//类型
			obj.put("fare",(String)data.get("pricecarriage"));//运费
			obj.put("gid",(String)data.get("gid"));//商品id
			obj.put("logoImage",(String)data.get("thumb"));//图片
			obj.put("price",(String)data.get("price"));//价格
			obj.put("userId",World.sharedPreferences.getString("uid", ""));//用户id
			obj.put("sum",(String)data.get("sum"));//总额
			obj.put("ordersn",(String)data.get("ordersn"));//订单id
			obj.put("message",(String)data.get("title"));//子标题
		} catch (JSONException e) {
			e.printStackTrace();
		}
		messageBody.setContent(obj.toString());
		messageBody.setSummary("[商品]");
		YWMessage customMessage = YWMessageChannel.createCustomMessage(messageBody);
		// Not marked local, so the card is really sent.
		return customMessage;
	}
	
	/**
	 * 拍卖/闲置/新人专享
	 * @param data
	 * @param type
	 * @param isLocal
	 */
	public YWMessage sendP2PCustomDetailMessage(HashMap<String, Object> data,String type,boolean isLocal) {
		// Maps messageConn, info, logoConn, gidConn and connType to the keys message, info,
		// logoImage, gid and type that getCustomView type_5 reads; userId comes from the stored
		// uid.
		YWCustomMessageBody messageBody = new YWCustomMessageBody();
		JSONObject obj = new JSONObject();
		try {
			obj.put("customizeMessageType",type);//类型
			obj.put("message",(String)data.get("messageConn"));//子标题
			obj.put("info",(String)data.get("info"));//信息
			obj.put("logoImage",(String)data.get("logoConn"));//图片
			obj.put("gid",(String)data.get("gidConn"));//商品id
			obj.put("type",(String)data.get("connType"));//类型
			obj.put("userId",World.sharedPreferences.getString("uid", ""));//用户id
		} catch (JSONException e) {
			e.printStackTrace();
		}
		messageBody.setContent(obj.toString());//要发送的consent
		messageBody.setSummary("[商品]");//要发送的概述
		YWMessage customMessage = YWMessageChannel.createCustomMessage(messageBody);
	    // A local market card is recorded in mYWMessage, just like the post card.
	    customMessage.setIsLocal(isLocal);//是否是本地消息，本地消息不收发，只用来做特殊显示
	    if(isLocal){
	    	mYWMessage = customMessage;
	    }
		
		return customMessage;
	}
	
	/**
	 * 服务
	 * @param data
	 * @param type
	 */
	public YWMessage sendP2PCustomServerDetailMessage(HashMap<String, Object> data,String type) {
		// Suname, Savatar and Ssuid come from the current user's stored preferences, not from the
		// data map, so the card always describes the sender as the buyer of the service.
		YWCustomMessageBody messageBody = new YWCustomMessageBody();
		JSONObject obj = new JSONObject();
		try {
			obj.put("customizeMessageType",type);//类型
			obj.put("Suname",World.sharedPreferences.getString("uname", ""));//用户名
			obj.put("Savatar",World.sharedPreferences.getString("avatar", ""));//头像
			obj.put("Sattachment",(String)data.get("attachment"));//大图
			obj.put("Sskill",(String)data.get("skill"));//服务内容
			obj.put("Sprice",(String)data.get("price"));//价格
			obj.put("Spaytime", (String)data.get("paytime"));//开始时间
			obj.put("Sendtime", (String)data.get("endtime"));//结束时间
			obj.put("Ssuid", World.sharedPreferences.getString("uid",""));//用户id
			obj.put("Ssid", (String)data.get("sid"));//服务id
		} catch (JSONException e) {
			e.printStackTrace();
		}
		messageBody.setContent(obj.toString());//要发送的consent
		messageBody.setSummary("[服务]");//要发送的概述
		YWMessage customMessage = YWMessageChannel.createCustomMessage(messageBody);
		return customMessage;
	}
	
	@Override
	public int getCustomViewTypeCount() {
		// Must cover ids 0 through 6, the highest value getCustomViewType returns.
		return typeCount;
	}
	
	@Override
	public int getCustomViewType(YWMessage message) {
        // 表示自定义布局。
		if(message.getSubType() == 8) {
			return type_0;
		}else if(message.getSubType() == 0x42 || message.getSubType() == 0x11) {
			String messageTypeString = null;
			try
            {
                String YWMessageBody = message.getMessageBody().getContent();
                JSONObject o = new JSONObject(YWMessageBody);
                
                messageTypeString = o.getString("customizeMessageType");
            }
            catch (Exception e)
            {
               
            }
			// An unrecognized customizeMessageType also falls through to the base class.
			if (!TextUtils.isEmpty(messageTypeString)) {
				if (messageTypeString.equals("Greeting")) {
					return type_1;
                } else if (messageTypeString.equals("CallingCard")) {
                	return type_2;
                } else if (messageTypeString.equals("Thread")) {
                	return type_3;
                } else if (messageTypeString.equals("ZiWan")) {
                	return type_4;
                } else if ("Market".equals(messageTypeString)){
                	return type_5;
                } else if ("Server".equals(messageTypeString)){
                	return type_6;
                }
			}
		}
		return super.getCustomViewType(message);
	}
	
	@Override
	public boolean needHideHead(int customViewType) {
		// The CallingCard and Server rows are drawn without the avatar head; other types defer to
		// the base class.
		if (customViewType == type_2 || customViewType == type_6) {//名片和服务
			return true;
		}
		return super.needHideHead(customViewType);
	}
	
	@Override
	public View getCustomView(Fragment fragment, YWMessage message,View convertView, int customViewType, YWContactHeadLoadHelper headLoadHelper) {
		// Each branch either inflates a new row and stores its holder in the tag, or reuses
		// convertView's holder. The cast assumes the list hands back only rows of the same view
		// type.
		if(customViewType == type_0) {//地理位置
			HeaderViewHolder viewHolder;
            if (convertView == null) {
            	viewHolder = new HeaderViewHolder();
	            // Geo rows get the header layout, and their holder has no fields.
	            convertView = View.inflate(fragment.getActivity(), R.layout.activity_head, null);
	            convertView.setTag(viewHolder);
	            YWLog.i(TAG, "getCustomView, convertView == null");
            }else{
            	viewHolder = (HeaderViewHolder) convertView.getTag();
            	YWLog.i(TAG, "getCustomView, convertView != null");
            }
            YWGeoMessageBody geoBody = (YWGeoMessageBody)message.getMessageBody();
            
		}else if(customViewType == type_1) {//带有文字的招呼（预留）
			GreetingViewHolder viewHolder;
            if (convertView == null) {
            	YWLog.i(TAG, "getCustomView, convertView == null");
            	viewHolder = new GreetingViewHolder();
            	// Greeting rows are a bare TextView built in code; the LayoutParams created here
            	// are not applied.
            	convertView = new TextView(fragment.getActivity());
            	LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                convertView.setTag(viewHolder);
            }else{
            	viewHolder = (GreetingViewHolder) convertView.getTag();
            	YWLog.i(TAG, "getCustomView, convertView != null");
            }
		}else if(customViewType == type_2) {//名片
			// On a parse failure, or a missing imgUrl or threadMessage, both stay "", and the row
			// shows empty text with no image URL.
			String imgUrl = "";
			String messageText = "";
			try
            {
                String YWMessageBody = message.getMessageBody().getContent();
                JSONObject o = new JSONObject(YWMessageBody);
                imgUrl = o.getString("imgUrl");
                messageText = o.getString("threadMessage");
            }
            catch (Exception e)
            {
            }
			ThreadViewHolder viewHolder;
			if (convertView == null) {
				// CallingCard reuses the post layout and holder but looks up only the image and
				// message views.
				viewHolder = new ThreadViewHolder();
				convertView = View.inflate(fragment.getActivity(), R.layout.chat_thread, null);
				viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.chat_thread_img);
				viewHolder.messageText = (TextView) convertView.findViewById(R.id.chat_thread_message);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ThreadViewHolder) convertView.getTag();
			}
			viewHolder.messageText.setText(messageText);
			World.scrollimageloader.displayImage(imgUrl, viewHolder.thumbImage);
		}else if(customViewType == type_3) {//帖子
			String imgUrl = "";
			String messageText = "";
			String messageTypeString = null;
			// These defaults remain if parsing fails. Because getString throws at the first
			// missing key, later fields also keep their defaults.
			boolean isLocal = false;
			String tid = "";
			String type = "";
			try
            {
                String YWMessageBody = message.getMessageBody().getContent();
                // isLocal is read before the JSON parse, so a malformed body still gets the right
                // local or sent layout.
                isLocal = message.getIsLocal();
                JSONObject o = new JSONObject(YWMessageBody);
                imgUrl = o.getString("ThreadImage");
                messageText = o.getString("ThreadText");
                messageTypeString = o.getString("customizeMessageType");
                tid = o.getString("ThreadTid");
                type = o.getString("ThreadType");
            }
            catch (Exception e)
            {
            }
			ThreadViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ThreadViewHolder();
				convertView = View.inflate(fragment.getActivity(), R.layout.chat_thread, null);
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.chat_thread_img);
				viewHolder.messageText = (TextView) convertView.findViewById(R.id.chat_thread_message);
				viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
				viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
				viewHolder.linkLayout = (LinearLayout) convertView.findViewById(R.id.ll_link);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ThreadViewHolder) convertView.getTag();
			}
			
			
			// A local preview shows only the link area for sending it, and a sent card shows the
			// title and bottom area instead. Both branches set every view because recycled rows
			// carry the previous visibility.
			if (isLocal) {
				viewHolder.titleText.setVisibility(View.GONE);
				viewHolder.bottomLayout.setVisibility(View.GONE);
				viewHolder.linkLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.titleText.setVisibility(View.VISIBLE);
				viewHolder.bottomLayout.setVisibility(View.VISIBLE);
				viewHolder.linkLayout.setVisibility(View.GONE);
			}
			
			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) viewHolder.parentLayout.getLayoutParams();
			// A card with text stretches to full width; an image-only card wraps its content.
			if (!messageText.equals("")) {
				layoutParams.width = LayoutParams.MATCH_PARENT;
				viewHolder.messageText.setText(messageText);
			} else {
				layoutParams.width = LayoutParams.WRAP_CONTENT;
			}
			
			viewHolder.parentLayout.setLayoutParams(layoutParams);
			// The stored image is a relative path, prefixed here with the 750-wide thumbnail base
			// URL.
			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl750x0 + imgUrl, viewHolder.thumbImage);
			// Copied into final locals so the click listener can capture them.
			String threadType = type;
			String threadTid = tid;
			viewHolder.bottomLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Types "1" and "4" open the normal post screen with thread_type, and "2"
					// opens the reward-post screen with only tid. Any other type, including ""
					// after a failed parse, does nothing.
					if (threadType.equals("1")) {//一般帖子
						Intent intent = new Intent(fragment.getActivity(), NomalThreadContentActivity.class);
						intent.putExtra("tid", threadTid);
						intent.putExtra("thread_type", threadType);
						fragment.startActivity(intent);
					} else if (threadType.equals("4")) {//分享贴
						Intent intent = new Intent(fragment.getActivity(), NomalThreadContentActivity.class);
						intent.putExtra("tid", threadTid);
						intent.putExtra("thread_type", threadType);
						fragment.startActivity(intent);
					} else if (threadType.equals("2")) {//悬赏帖
						Intent intent = new Intent(fragment.getActivity(), IdentifyThreadContentActivity.class);
						intent.putExtra("tid", threadTid);
						fragment.startActivity(intent);
					}
				}
			});
			
			viewHolder.linkLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Resending needs the static conversation; until
					// ywMessageToSendWhenOpenChatting has stored one, the tap is ignored.
					if (null == mConversation)
						return;
					
					// Sends the Intent's thread_data as a non-local copy, so the peer receives it;
					// this does not replace or delete the local preview.
					if (null != thread_data) {
						mConversation.getMessageSender().sendMessage(sendP2PCustomThreadMessage(thread_data, mMessageType, false), 120, null);
					}
				}
			});
		}else if(customViewType == type_4) {//自玩
			// Handler passed to the order-status request; its own switch only delegates to the
			// parent handler.
			UserInfoHandler handler = new UserInfoHandler(fragment.getActivity()) {
            	@Override
            	public void handleMessage(android.os.Message msg) {
            		super.handleMessage(msg);
            		switch (msg.what) {
					
					default:
						break;
					}
            	}
            };
            
			String gid = "";
			String price = "";
			String buyNum = "";
			String fare = "";
			String logoImage = "";
			String messageText = "";
			String userId = "";
			String sum = "";
			String ordersn = "";
			// The first missing key throws; fields read before it keep their values and the rest
			// stay "".
			try {
				String YWMessageBody = message.getMessageBody().getContent();
				JSONObject o = new JSONObject(YWMessageBody);
				gid = o.getString("gid");
				price = o.getString("price");
				buyNum = o.getString("buyNum");
				messageText = o.getString("message");
				fare = o.getString("fare");
				logoImage = o.getString("logoImage");
				userId = o.getString("userId");
				sum = o.getString("sum");
				ordersn = o.getString("ordersn");
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.log("devtag", e.toString());
			}
			
			SelfPlayViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new SelfPlayViewHolder();
				convertView = View.inflate(fragment.getActivity(), R.layout.chat_ziwan_item, null);
				viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.iv_logoimage);
				viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.fareText = (TextView) convertView.findViewById(R.id.tv_fare);
				viewHolder.buyButton = (TextView) convertView.findViewById(R.id.tv_buy);
				viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_go_detail);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SelfPlayViewHolder) convertView.getTag();
			}
			
			// For example, price "12" shows "￥12" and fare "5" shows "含运费5元".
			viewHolder.priceText.setText("￥" + price);
			viewHolder.fareText.setText("含运费"+fare+"元");//运费
			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + logoImage, viewHolder.logoImage);
			// The card's userId is the sender's uid, so the user who sent the order sees no buy
			// button and the receiver does.
			if (userId.equals(World.sharedPreferences.getString("uid", ""))) {//卖家自己不显示购买按钮
				viewHolder.buyButton.setVisibility(View.GONE);
			} else {
				viewHolder.buyButton.setVisibility(View.VISIBLE);
			}
			
			// Final copies for the buy listener, which rebuilds the payment map from them.
			final String capturedOrdersn = ordersn;
			final String capturedMessage = messageText;
			final String capturedLogoImage = logoImage;
			final String capturedPrice = price;
			final String capturedFare = fare;
			final String capturedSum = sum;
			final String capturedGid = gid;
			final String capturedBuyNum = buyNum;
			viewHolder.buyButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Before paying, the order status is checked on the server with the auth token
					// and the order number.
					String urlString = UserStatusManager.apiUrl + "&mod=selfPlay&act=orderStatus";
					
					if (World.isNetWorkConnect(fragment.getActivity())) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("auth", World.auth);
						map.put("ordersn", capturedOrdersn);
						// When isPay is true, parseResponse opens the payment screen with a map
						// under the same keys that sendP2PCustomSelfPlayMessage reads (title,
						// ordersn, thumb, price, pricecarriage, sum, gid, num). When it is false,
						// a toast says the order is already paid.
						mSimpleTask = new SimpleTask(fragment.getActivity(), map, handler, urlString) {

							@Override
							protected Object parseResponse(JSONObject json) {
								try {
									isPay = (Boolean) getMyJSON(json, "boolean", "isPay");
									if (isPay) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("title", capturedMessage);
										map.put("ordersn", capturedOrdersn);// 订单号
										map.put("thumb", capturedLogoImage);// 商品图片
										map.put("price", capturedPrice);//商品价格
										map.put("pricecarriage",capturedFare);// 运费
										map.put("sum",capturedSum);
										map.put("gid", capturedGid);
										map.put("num", capturedBuyNum);//商品数量
										Intent intent = new Intent(fragment.getActivity(),PayDetailActivity.class);
										intent.putExtra("data", map);
										fragment.getActivity().startActivity(intent);
									} else {
										Toast.makeText(fragment.getActivity(), "该订单已经付款！", Toast.LENGTH_SHORT).show();
									}
									return isPay;
								} catch (JSONException e) {
									e.printStackTrace();
									LogUtils.log("/////////////", e.toString());
								}
								return false;
							}
						};
						// The request shows a progress dialog and starts only after createRequest.
						mSimpleTask.setShowDialog(true);
						mSimpleTask.createRequest();
					} else {
						// Without a network connection no request is made and only a toast is
						// shown.
						Toast.makeText(fragment.getActivity(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			final String capturedGid2 = gid;
			// Tapping the goods area opens the self-play goods page for this gid.
			viewHolder.detailLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(fragment.getActivity(), SelfPlayGoodsDetailActivity.class);
					intent.putExtra("gid", capturedGid2);
					fragment.getActivity().startActivity(intent);
				}
			});
			
		}else if(customViewType == type_5) {//拍卖/闲置/新人专享
			String messageTypeString = null;
			String gid = "";
			String logoImage = "";
			String info = "";
			String type = "";
			String messageText = "";
			String userId = "";
			boolean isLocal = false;
			// isLocal is taken from the message before parsing; the JSON fields stop at the first
			// missing key, as in the other branches.
			try {
				String YWMessageBody = message.getMessageBody().getContent();
				isLocal = message.getIsLocal();
				JSONObject o = new JSONObject(YWMessageBody);
				messageTypeString = o.getString("customizeMessageType");
				messageText = o.getString("message");
				info = o.getString("info");
				logoImage = o.getString("logoImage");
				gid = o.getString("gid");
				type = o.getString("type");
				userId = o.getString("userId");
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.log("devtag", e.toString());
			}
			
			DetailViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new DetailViewHolder();
				convertView = View.inflate(fragment.getActivity(), R.layout.chat_detail_item, null);
				viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.iv_logo);
				viewHolder.typeLabel = (TextView) convertView.findViewById(R.id.tv_detail_type);
				viewHolder.messageText = (TextView) convertView.findViewById(R.id.tv_chat_message);
				viewHolder.infoText = (TextView) convertView.findViewById(R.id.tv_chat_info);
				viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
				viewHolder.linkLayout = (LinearLayout) convertView.findViewById(R.id.ll_link);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DetailViewHolder) convertView.getTag();
			}
			
			// A local preview hides the type label and shows the send link; a sent card does the
			// reverse.
			if (isLocal) {
				viewHolder.typeLabel.setVisibility(View.GONE);
				viewHolder.linkLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.typeLabel.setVisibility(View.VISIBLE);
				viewHolder.linkLayout.setVisibility(View.GONE);
			}
			
			// Maps the type code to label text; any other code leaves the label's current text,
			// which may come from a recycled row.
			if ("1".equals(type)) {//闲置
				viewHolder.typeLabel.setText("正在浏览的商品");
			} else if ("2".equals(type)) {//自玩
				viewHolder.typeLabel.setText("正在浏览的商品");
			} else if ("3".equals(type)) {//拍卖
				viewHolder.typeLabel.setText("正在浏览的拍卖");
			} else if ("4".equals(type)) {//新人专享
				viewHolder.typeLabel.setText("正在浏览的新人专享商品");
			}
			
			viewHolder.messageText.setText(messageText);
			viewHolder.infoText.setText(info);
			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + logoImage, viewHolder.logoImage);
			final String capturedType = type;
			final String capturedGid = gid;
			final boolean capturedIsLocal = isLocal;
			// Resends the Intent's detail_data as a non-local copy; nothing happens without a
			// stored conversation or market data.
			viewHolder.linkLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != mConversation && null != detail_data) {
						mConversation.getMessageSender().sendMessage(sendP2PCustomDetailMessage(detail_data, mMessageType, false), 120, null);
					}
				}
			});
			
			// Only sent cards open a detail page. "1" opens shop goods, "2" self-play, "3" auction
			// and "4" new-user goods; other codes, and local previews, do nothing.
			viewHolder.parentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!capturedIsLocal) {
						if ("1".equals(capturedType)) {//闲置
							Intent intent = new Intent(fragment.getActivity(), ShopGoodsDetailActivity.class);
							intent.putExtra("gid", capturedGid);
							fragment.getActivity().startActivity(intent);
						} else if ("2".equals(capturedType)) {//自玩
							Intent intent = new Intent(fragment.getActivity(), SelfPlayGoodsDetailActivity.class);
							intent.putExtra("gid", capturedGid);
							fragment.getActivity().startActivity(intent);
						} else if ("3".equals(capturedType)) {//拍卖
							Intent intent = new Intent(fragment.getActivity(), AuctionGoodsDetailActivity.class);
							intent.putExtra("gid", capturedGid);
							fragment.getActivity().startActivity(intent);
						} else if ("4".equals(capturedType)) {//新人专享
							Intent intent = new Intent(fragment.getActivity(), NewManOnlySelfPlayDetailActivity.class);
							intent.putExtra("gid", capturedGid);
							fragment.getActivity().startActivity(intent);
						}
					}
				}
			});
		} else if (customViewType == type_6){//服务
			String Suname = "";
			String Savatar = "";
			String Sattachment = "";
			String Sskill = "";
			String Sprice = "";
			String Spaytime = "";
			String Sendtime = "";
			String Ssuid = "";
			String Ssid = "";
			// Any missing key stops parsing, and the remaining fields stay "".
			try {
				String YWMessageBody = message.getMessageBody().getContent();
				JSONObject o = new JSONObject(YWMessageBody);
				Suname = o.getString("Suname");
				Savatar = o.getString("Savatar");
				Sattachment = o.getString("Sattachment");
				Sskill = o.getString("Sskill");
				Sprice = o.getString("Sprice");
				Spaytime = o.getString("Spaytime");
				Sendtime = o.getString("Sendtime");
				Ssuid = o.getString("Ssuid");
				Ssid = o.getString("Ssid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ServerViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ServerViewHolder();
				convertView = View.inflate( fragment.getActivity(), R.layout.chat_server, null);
				viewHolder.avatarImage = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
				viewHolder.userNameText = (TextView) convertView.findViewById(R.id.tv_uname);
				viewHolder.canDetailText = (TextView) convertView.findViewById(R.id.tv_can_detail);
				viewHolder.orderImage = (ImageView) convertView.findViewById(R.id.submit_order_img);
				viewHolder.orderCanText = (TextView) convertView.findViewById(R.id.submit_order_can);
				viewHolder.orderPriceText = (TextView) convertView.findViewById(R.id.submit_order_price);
				viewHolder.orderTimeText = (TextView) convertView.findViewById(R.id.tv_server_order_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ServerViewHolder) convertView.getTag();
			}
			
			// The avatar path is prefixed with the 150-wide thumbnail base URL.
			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + Savatar, viewHolder.avatarImage);
			viewHolder.userNameText.setText(Suname + "购买了服务");
			// With no attachment the big image is hidden; otherwise it loads at the 300-wide size.
			if (null != Sattachment && !"".equals(Sattachment)) {
				viewHolder.orderImage.setVisibility(View.VISIBLE);
				World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + Sattachment, viewHolder.orderImage);
			} else {
				viewHolder.orderImage.setVisibility(View.GONE);
			}
			
			viewHolder.orderCanText.setText(Sskill);//内容
			viewHolder.orderPriceText.setText(Sprice + "/次");
			try {
				// Characters 5 to 15 of each time are shown; for a timestamp laid out like
				// yyyy-MM-dd HH:mm:ss this gives MM-dd HH:mm. A shorter string throws, which is
				// logged, and the time text is left unchanged.
				viewHolder.orderTimeText.setText("服务时间:" + Spaytime.substring(5, 16) + "至" + Sendtime.substring(5, 16));//时间
			} catch (Exception e) {
				LogUtils.log("Exception", e.toString());
			}
			final String capturedSuid = Ssuid;
			// Opens the profile of Ssuid, the uid of the user who built the card.
			viewHolder.avatarImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(fragment.getActivity(), PersonInfoOtherCenterActivity.class);
					intent.putExtra("uid", capturedSuid);
					fragment.getActivity().startActivity(intent);
				}
			});
			final String capturedSid = Ssid;
			// The whole row opens the service detail page; taps on the avatar go to its own
			// listener instead.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(fragment.getActivity(), ServerDetailActivity.class);
					intent.putExtra("sid", capturedSid);
					fragment.getActivity().startActivity(intent);
				}
			});
		}else{
			// Any other view type is built by the base class.
			convertView = super.getCustomView(fragment, message, convertView, customViewType, headLoadHelper);
		}
		
		return convertView;
	}

	/**
	 * Holder for geo rows; it has no views to bind.
	 */
	public class HeaderViewHolder{}
	
	/**
	 * Holder for greeting rows; it has no views to bind.
	 */
	public class GreetingViewHolder{}
	
	/**
	 * Shared by CallingCard and post rows; CallingCard rows fill only thumbImage and messageText.
	 */
	public class ThreadViewHolder{
		ImageView thumbImage;
		TextView messageText;
		TextView titleText;
		LinearLayout parentLayout;
		LinearLayout bottomLayout;
		LinearLayout linkLayout;
	}
	
	/**
	 * Views of a self-play order row, looked up once when the row is inflated.
	 */
	public class SelfPlayViewHolder{
		ImageView logoImage;
		TextView priceText;
		TextView fareText;
		TextView buyButton;
		LinearLayout detailLayout;
	}
	
	/**
	 * Views of a market item row, looked up once when the row is inflated.
	 */
	public class DetailViewHolder {
		ImageView logoImage;
		TextView typeLabel;
		TextView messageText;
		TextView infoText;
		LinearLayout parentLayout;
		LinearLayout linkLayout;
	}
	
	/**
	 * Views of a service row, looked up once when the row is inflated.
	 */
	public class ServerViewHolder {
		CircleImageView avatarImage;
		TextView userNameText;
		TextView canDetailText;
		ImageView orderImage;
		TextView orderCanText;
		TextView orderPriceText;
		TextView orderTimeText;
	}
	
	/**
	 * 打开聊天窗口时要发送的文本消息
	 */
	@Override
	public String messageToSendWhenOpenChatting(Fragment fragment, YWConversation mConversation) {
		
		// Every branch is empty, so null is returned for every conversation type and no text is
		// sent when the chat opens.
		int type = mConversation.getConversationType().getValue();
		if (type == YWConversationType.P2P.getValue()) {
			
		} else if (type == YWConversationType.SHOP.getValue()) {

		} else {
			
		}
		
		return null;
	}
	
	@Override
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation mConversation, boolean sendOrPrompt) {
		// Stores the conversation statically for the link handlers and removeLocalData; returning
		// null sends no message when the chat opens.
		ChattingOperationCustomSample.mConversation = mConversation;//在此处将到来的conversation保存起来
		return null;
	}

	@Override
	public boolean onUrlClick(Fragment fragment, YWMessage ywMessage, String url, YWConversation conversation) {
		if (url.contains("garviria")) {//点击网址
			HashMap<String, String> map = StringUtils2.parseQuery(url);
			if (null != map) {
				String type = map.get("type");
				String gid = map.get("gid");
				if (null != type && null != gid) {
					Intent intent = new Intent();
					if ("2".equals(type)) {//自玩
						intent.setClass(fragment.getActivity(), SelfPlayGoodsDetailActivity.class);
					} else if ("3".equals(type)) {//拍卖
						intent.setClass(fragment.getActivity(), AuctionGoodsDetailActivity.class);
					} else {
						intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
					}
					intent.putExtra("gid", gid);
					fragment.startActivity(intent);
				} else {
					Intent itt = new Intent(Intent.ACTION_VIEW);
					itt.setData(Uri.parse(url));
					fragment.startActivity(itt);
				}
			} else {
				Intent itt = new Intent(Intent.ACTION_VIEW);
				itt.setData(Uri.parse(url));
				fragment.startActivity(itt);
			}
		} else {
			Intent itt = new Intent(Intent.ACTION_VIEW);
			itt.setData(Uri.parse(url));
			fragment.startActivity(itt);
		}
		return true;
	}

	@Override
	public GoodsInfo getGoodsInfoFromUrl(Fragment fragment,YWMessage ywMessage, String url, YWConversation conversation) {
		GoodsInfo goodsInfo = null;
		if (url.equals("https://www.taobao.com/")) {//点击网址
			Bitmap photo = BitmapFactory.decodeResource(fragment.getResources(),R.drawable.icon);
			goodsInfo = new GoodsInfo("我的淘宝宝贝", "60.03", "86.25", "8.00", photo);
		} else {
			return null;
		}
		return goodsInfo;
	}

	@Override
	public View getCustomUrlView(Fragment fragment,YWMessage ywMessage, String url, YWConversation conversation) {
		View customUrlView = null;
		if (url.equals("https://www.baidu.com/")) {//点击网址
			customUrlView = View.inflate(World.instance, R.layout.activity_head, null);
			TextView textView = (TextView) customUrlView.findViewById(R.id.zm_tv_header);
			textView.setText("https://www.baidu.com/中国最大的中文搜索网");
		} 
		
		return customUrlView;
	}
	
	/**
	 * Typed lookup on a JSON object. For an absent or null key, JSONObject, JSONArray and boolean
	 * give null, String gives "" and int gives -1; Strings are trimmed. An unknown contentType
	 * gives null. Example: {"isPay":true} with "boolean" gives Boolean.TRUE, and a missing isPay
	 * gives null.
	 */
	public Object getMyJSON(JSONObject json, String contentType, String key) throws JSONException{
		Object object = null;
		if (contentType.equals("JSONObject")) {
			if (!json.isNull(key)) {
				object = json.getJSONObject(key);
			}
		} else if (contentType.equals("JSONArray")) {
			if (!json.isNull(key)) {
				object = json.getJSONArray(key);
			}
		}else if (contentType.equals("String")) {
			object = json.isNull(key)? "" : json.getString(key).trim();
		} else if (contentType.equals("int")) {
			object = json.isNull(key)?-1: json.getInt(key);
		} else if (contentType.equals("boolean")) {
			if (!json.isNull(key)) {
				object = json.getBoolean(key);
			}
		}
		
		return object;
	}

	/**
	 * 删除本地数据库里的数据
	 */
	public static void removeLocalData() {
		// Deletes the last local card from the stored conversation's message loader; nothing
		// happens without a recorded card, with a non-local card, or without a stored conversation
		// or loader.
		if (null != mYWMessage) {
			boolean isLocal = mYWMessage.getIsLocal();
			if (isLocal) {
				if (null != mConversation) {
					YWMessageLoader messageLoader = mConversation.getMessageLoader();
					if (null != messageLoader) {
						messageLoader.deleteMessage(mYWMessage);
					}
				}
			}
			
		}
	}
}
