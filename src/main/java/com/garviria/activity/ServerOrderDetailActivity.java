/*
 * Loads one service order from the server and shows its details, with up to four action buttons
 * chosen by order status and by whether the current user is the seller. initData builds the
 * request URL from the "ordersn" extra and calls requestNetwork. The SimpleTask parses the JSON
 * with parseOrderInfo, and handler stores the resulting map in hash and passes it to bindHeadData.
 * bindHeadData writes each button's label into both its text and its tag, and onClick dispatches
 * on that tag, so clicks depend on a completed load. Refund actions go through a confirm dialog
 * and a separate request whose reply reaches mOpotionHandler, which reloads the order on success.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;

import org.json.JSONObject;

public class ServerOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Detail request URL, built once in initData. It is handed to SimpleTask only when the task is
	 * first created; later reloads reuse that task.
	 */
	private String mPath = "";
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private RelativeLayout rl_parent;

	private TextView tv_trade_status;
	private TextView tv_trade_content;

	private TextView tv_ordersn_and_time;
	private TextView tv_server_title;
	private TextView tv_price;
	private ImageView iv_thumb;

	private CircleImageView circle_iv_avatar;
	private TextView tv_name;
	private TextView tv_chat;

	private LinearLayout ll_refund_reason;
	private TextView tv_buyer_message;

	private TextView tv_ferund_reason;

	/**
	 * Action buttons. bindHeadData sets each one's text and tag to the same label, and onClick
	 * compares the tag, so a new label has to be set in both places and handled in onClick.
	 */
	private TextView tv_oprtion1;
	private TextView tv_oprtion2;
	private TextView tv_oprtion3;
	private TextView tv_oprtion4;

	/**
	 * Created on the first requestNetwork call and reused for every reload after that.
	 */
	private SimpleTask mSimpleTask;
	
	private LinearLayout ll_server;
	private TextView server_order_finish_icon;
	private LinearLayout ll_server_detail;
	
	private String ordersn = "";
	/**
	 * Order map from the most recent load, replaced each time handler receives what 1. onClick
	 * reads uid, sid, ordersn, selleruid, manager and orderid from it, and also passes the whole
	 * map to the refund, rate and chat screens.
	 */
	private HashMap<String, Object> hash;

	private String mSelfUid = "";
	private String mSelleruid = "";

	/**
	 * One Intent object shared by every navigation path in onClick; each path retargets it with
	 * setClass and adds its own extras before startActivity.
	 */
	private Intent mIntent = new Intent();
	
	/**
	 * Value of the "isback" extra. "noBack" hides the back arrow, adds a 返回首页 button in
	 * bindHeadData, and makes onKeyDown return false.
	 */
	private String back="";
	@Override
	protected void initView() {
		// Only looks up views and sets the fixed header text; rl_parent is made visible at the end
		// of bindHeadData.
		setContentView(R.layout.activity_server_order_detail);
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		zm_tv_header.setText("订单详情");
		
		server_order_finish_icon = (TextView) findViewById(R.id.server_order_finish_icon);
		
		tv_trade_status = (TextView) findViewById(R.id.tv_trade_status);
		tv_trade_content = (TextView) findViewById(R.id.tv_trade_content);
		circle_iv_avatar = (CircleImageView) findViewById(R.id.circle_iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_chat = (TextView) findViewById(R.id.tv_chat);

		iv_thumb = (ImageView) findViewById(R.id.iv_thumb);
		tv_server_title = (TextView) findViewById(R.id.tv_server_title);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_ordersn_and_time = (TextView) findViewById(R.id.tv_ordersn_and_time);
		tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);

		ll_refund_reason = (LinearLayout) findViewById(R.id.ll_refund_reason);
		tv_ferund_reason = (TextView) findViewById(R.id.tv_ferund_reason);

		tv_oprtion1 = (TextView) findViewById(R.id.tv_oprtion1);
		tv_oprtion2 = (TextView) findViewById(R.id.tv_oprtion2);
		tv_oprtion3 = (TextView) findViewById(R.id.tv_oprtion3);
		tv_oprtion4 = (TextView) findViewById(R.id.tv_oprtion4);
		
		ll_server = (LinearLayout)findViewById(R.id.ll_server);
		
		ll_server_detail = (LinearLayout)findViewById(R.id.ll_server_detail);
	}

	@Override
	protected void initData() {
		// The current user's uid, default "". bindHeadData compares it with the order's selleruid
		// to pick the buyer or seller layout.
		mSelfUid = World.sharedPreferences.getString("uid", "");
		Intent intent = this.getIntent();

		if (intent != null) {
			ordersn = intent.getStringExtra("ordersn");
			back = intent.getStringExtra("isback");
			// jg_ll_back is looked up in initView, so initView has to run before this line.
			if("noBack".equals(back)){
				jg_ll_back.setVisibility(View.GONE);
			}
		}
		// The query string is appended to apiUrl after "&". For example, ordersn "A1" yields
		// apiUrl&mod=Service&act=serviceOrderDetail&auth=<mAuth>&ordersn=A1, where mAuth is
		// inherited from BaseActivity.
		mPath = UserStatusManager.apiUrl + "&"+"mod=Service&act=serviceOrderDetail&auth="
				+ mAuth + "&ordersn=" + ordersn;
		// The result arrives later through handler, not as a return value.
		requestNetwork();
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		tv_oprtion1.setOnClickListener(this);
		tv_oprtion2.setOnClickListener(this);
		tv_oprtion3.setOnClickListener(this);
		tv_oprtion4.setOnClickListener(this);
		circle_iv_avatar.setOnClickListener(this);
		tv_chat.setOnClickListener(this);
		ll_server_detail.setOnClickListener(this);
	}

	private void requestNetwork() {
		// When there is no connection, only a toast is shown and nothing is retried.
		if (World.isNetWorkConnect(this)) {
			// First call: the task gets this activity, an empty parameter map, handler and mPath.
			// Its parseResponse turns the reply JSON into the order object through
			// ResponseParser.parseOrderInfo.
			if (mSimpleTask == null) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				mSimpleTask = new SimpleTask(this, param, handler, mPath) {
					@Override
					protected Object parseResponse(JSONObject json) {
						return ResponseParser.getInstance().parseOrderInfo(
								json);
					}
				};
				// The initial load uses the task's own loading dialog.
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();// 开启网络请求
			} else {
				// Reload path, used after a successful refund action and from onResume. It shows
				// the loading dialog directly, rebuilds the request with an empty parameter map
				// and switches off the task's dialog flag before sending.
				HashMap<String, Object> param = new HashMap<String, Object>();
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(param);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();// 开启网络请求
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	private void bindHeadData(HashMap<String, Object> map) {
		// The status is compared as a string throughout, so a status that matches none of the
		// listed codes leaves the buttons as the layout or an earlier bind left them.
		String orderstatus = (String) map.get("orderstatus");
		// The finish icon is shown only for "22" and "50", the same two codes that the existing
		// comments mark as a completed trade.
		if("22".equals(orderstatus) || "50".equals(orderstatus)){
			server_order_finish_icon.setVisibility(View.VISIBLE);
		}else{
			server_order_finish_icon.setVisibility(View.GONE);
		}

		// An empty tip hides the second status line; otherwise the line shows the tip text.
		String tip = (String) map.get("tip");
		if (tip.equals("")) {
			tv_trade_content.setVisibility(View.GONE);
		} else {
			tv_trade_content.setVisibility(View.VISIBLE);
			tv_trade_content.setText(tip);
		}
		tv_trade_status.setText((String) map.get("statmsg"));
		World.scrollimageloader.loadImage((String) map.get("avatar"), circle_iv_avatar);
		tv_name.setText((String) map.get("uname"));

		// A null or empty attachment hides the thumbnail, so the image loader is called only with
		// a non-empty URL.
		String attachment = (String) map.get("attachment");
		if (attachment == null || "".equals(attachment)) {
			iv_thumb.setVisibility(View.GONE);
		} else {
			iv_thumb.setVisibility(View.VISIBLE);
			World.scrollimageloader.loadImage((String) map.get("attachment"), iv_thumb);			
		}

		tv_server_title.setText((String) map.get("skill"));
		// A "/次" suffix is added to the price, so "30" is shown as "30/次".
		tv_price.setText((String) map.get("price") + "/次");
		
		tv_ordersn_and_time.setText((String) map.get("text"));

		// onClick also reads this field to choose the other party for the profile and chat
		// actions.
		mSelleruid = (String) map.get("selleruid");

		// 默认背景
		tv_oprtion3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
		
		// A null or empty comment hides the buyer message view.
		String comment = (String) map.get("comment");
		if (comment == null || "".equals(comment)) {
			tv_buyer_message.setVisibility(View.GONE);
		} else {
			tv_buyer_message.setText(comment);
			tv_buyer_message.setVisibility(View.VISIBLE);
		}
		
		//退款理由
		String reason = (String) map.get("reason");
		// Reason and reaMessage are joined by a newline into one text. ll_refund_reason is made
		// visible only by the refund-related status branches below.
		String reaMessage = (String) map.get("reaMessage");
		tv_ferund_reason.setText(reason+"\n"+reaMessage);

		// 操作
		if (!mSelleruid.equals(mSelfUid)) {
			// 买家显示
			if ("22".equals(orderstatus) || "50".equals(orderstatus)) {
				// 交易已完成,按钮2显示为“评价”或“查看评价”,按钮3显示为“服务记录”
				tv_oprtion2.setVisibility(View.VISIBLE);
				// Buyer side: selleruid differs from the current uid. Each status group sets only
				// the views it names, and views a group leaves alone keep their earlier state.
				tv_oprtion3.setVisibility(View.VISIBLE);
				
				// In "noBack" mode, button 1 carries 返回首页 in the status groups where it would
				// otherwise be hidden. In "19"/"20"/"21" and "33", button 1 has another action, so
				// 返回首页 goes on button 4 instead.
				if("noBack".equals(back)){
					tv_oprtion1.setVisibility(View.VISIBLE);
					tv_oprtion1.setText("返回首页");
					tv_oprtion1.setTag("返回首页");
				}else {
					tv_oprtion1.setVisibility(View.GONE);
				}
				
				// "50" gives 查看评价 (open the existing rating), and "22" gives 评价 (rate now).
				if("50".equals(orderstatus)){
					tv_oprtion2.setText("查看评价");
					tv_oprtion2.setTag("查看评价");
				}else {
					tv_oprtion2.setText("评价");
					tv_oprtion2.setTag("评价");
				}

				tv_oprtion3.setText("服务记录");
				tv_oprtion3.setTag("服务记录");
				tv_oprtion3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
				// The gray background and dark text are set explicitly because the "19"/"20"/"21"
				// group makes button 3 themed with white text, and a later rebind must undo that.
				tv_oprtion3.setTextColor(getResources().getColor(R.color.text333));
				tv_oprtion4.setVisibility(View.GONE);
			} else if ("19".equals(orderstatus) || "20".equals(orderstatus)||"21".equals(orderstatus)) {
				// 服务中，按钮1为“申请退款”，按钮2为“评价”，按钮3为“继续咨询”
				tv_oprtion1.setVisibility(View.VISIBLE);
				// Buyer during service: 申请退款 opens the refund screen, 评价 opens rating, and 继续咨询
				// opens chat with the seller.
				tv_oprtion2.setVisibility(View.VISIBLE);
				tv_oprtion3.setVisibility(View.VISIBLE);
				tv_oprtion1.setText("申请退款");
				tv_oprtion1.setTag("申请退款");
				tv_oprtion2.setText("评价");
				tv_oprtion2.setTag("评价");
				tv_oprtion3.setText("继续咨询");
				tv_oprtion3.setTag("继续咨询");
				if("noBack".equals(back)){
					tv_oprtion4.setVisibility(View.VISIBLE);
					tv_oprtion4.setText("返回首页");
					tv_oprtion4.setTag("返回首页");
				}else {
					tv_oprtion4.setVisibility(View.GONE);
				}
				// Button 3 gets the theme background here, which marks it as the main action in
				// this group.
				tv_oprtion3.setBackgroundResource(R.drawable.rectange_themecolor);
				tv_oprtion3.setTextColor(getResources().getColor(R.color.white));
				
			} else if ("30".equals(orderstatus)) {
				// 申请退款中，按钮2为“取消退款”，按钮3为“服务记录”，按钮4隐藏
				ll_refund_reason.setVisibility(View.VISIBLE);
				// Status "30" for the buyer: 取消退款 asks for confirmation and then calls
				// cancelRefund.
				tv_oprtion2.setVisibility(View.VISIBLE);
				tv_oprtion3.setVisibility(View.VISIBLE);
				if("noBack".equals(back)){
					tv_oprtion1.setVisibility(View.VISIBLE);
					tv_oprtion1.setText("返回首页");
					tv_oprtion1.setTag("返回首页");
				}else {
					tv_oprtion1.setVisibility(View.GONE);
				}
				tv_oprtion2.setText("取消退款");
				tv_oprtion2.setTag("取消退款");
				tv_oprtion3.setText("服务记录");
				tv_oprtion3.setTag("服务记录");
				tv_oprtion3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
				tv_oprtion3.setTextColor(getResources().getColor(R.color.text333));
				tv_oprtion4.setVisibility(View.GONE);
			} else if ("31".equals(orderstatus) || "70".equals(orderstatus)||"72".equals(orderstatus)) {
				// 按钮2隐藏，按钮3为“服务记录”，按钮4隐藏
				ll_refund_reason.setVisibility(View.VISIBLE);
				if("noBack".equals(back)){
					tv_oprtion1.setVisibility(View.VISIBLE);
					tv_oprtion1.setText("返回首页");
					tv_oprtion1.setTag("返回首页");
				}else {
					tv_oprtion1.setVisibility(View.GONE);
				}
				// For "31", "70" and "72", the buyer only gets the service record, plus 返回首页 in
				// "noBack" mode.
				tv_oprtion2.setVisibility(View.GONE);
				tv_oprtion3.setVisibility(View.VISIBLE);
				tv_oprtion3.setText("服务记录");
				tv_oprtion3.setTag("服务记录");
				tv_oprtion3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
				tv_oprtion3.setTextColor(getResources().getColor(R.color.text333));
				tv_oprtion4.setVisibility(View.GONE);
			}else if ("33".equals(orderstatus)) {
				// 按钮1为“官方介入”，按钮2为“取消退款”，按钮3为“服务记录”
				ll_refund_reason.setVisibility(View.VISIBLE);
				// For "33", 官方介入 opens a chat with the order's manager field as the recipient.
				tv_oprtion1.setVisibility(View.VISIBLE);
				tv_oprtion2.setVisibility(View.VISIBLE);
				tv_oprtion3.setVisibility(View.VISIBLE);
				tv_oprtion1.setText("官方介入");
				tv_oprtion1.setTag("官方介入");
				tv_oprtion2.setText("取消退款");
				tv_oprtion2.setTag("取消退款");
				tv_oprtion3.setText("服务记录");
				tv_oprtion3.setTag("服务记录");
				if("noBack".equals(back)){
					tv_oprtion4.setVisibility(View.VISIBLE);
					tv_oprtion4.setText("返回首页");
					tv_oprtion4.setTag("返回首页");
				}else {
					tv_oprtion4.setVisibility(View.GONE);
				}
				tv_oprtion3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
				tv_oprtion3.setTextColor(getResources().getColor(R.color.text333));
			}
		} else {
			// 卖家显示
			if ("22".equals(orderstatus) || "50".equals(orderstatus)) {
				// 交易已完成
				tv_oprtion1.setVisibility(View.GONE);
				// Seller with a completed order: button 1 is never shown, and button 2 is shown
				// only for "50", as 查看评价.
				tv_oprtion2.setVisibility(View.VISIBLE);
				tv_oprtion3.setVisibility(View.VISIBLE);
				
				if("50".equals(orderstatus)){
					tv_oprtion2.setText("查看评价");
					tv_oprtion2.setTag("查看评价");
					tv_oprtion2.setVisibility(View.VISIBLE);
				}else {
					tv_oprtion2.setVisibility(View.GONE);
				}
				tv_oprtion3.setText("服务记录");
				tv_oprtion3.setTag("服务记录");
				tv_oprtion3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
				tv_oprtion3.setTextColor(getResources().getColor(R.color.text333));
			} else if ("19".equals(orderstatus) || "20".equals(orderstatus)||"21".equals(orderstatus)) {
				// 服务中，按钮3为“继续服务”
				tv_oprtion1.setVisibility(View.GONE);
				tv_oprtion2.setVisibility(View.GONE);
				tv_oprtion3.setVisibility(View.VISIBLE);
				tv_oprtion3.setText("继续服务");
				tv_oprtion3.setTag("继续服务");
				tv_oprtion3.setBackgroundResource(R.drawable.rectange_themecolor);
				tv_oprtion3.setTextColor(getResources().getColor(R.color.white));
			} else if ("30".equals(orderstatus)) {
				// 处理买家申请退款，按钮1为“同意退款”，按钮2为“拒绝退款”，按钮3为“服务记录”
				ll_refund_reason.setVisibility(View.VISIBLE);
				// Seller with status "30": 同意退款 and 拒绝退款 each ask for confirmation and then call
				// agreeRefund or denyRefund.
				tv_oprtion1.setVisibility(View.VISIBLE);
				tv_oprtion2.setVisibility(View.VISIBLE);
				tv_oprtion3.setVisibility(View.VISIBLE);
				tv_oprtion1.setText("同意退款");
				tv_oprtion1.setTag("同意退款");
				tv_oprtion2.setText("拒绝退款");
				tv_oprtion2.setTag("拒绝退款");
				tv_oprtion3.setText("服务记录");
				tv_oprtion3.setTag("服务记录");
				tv_oprtion3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
				tv_oprtion3.setTextColor(getResources().getColor(R.color.text333));
			}else if ( "31".equals(orderstatus) || "70".equals(orderstatus)||"72".equals(orderstatus)) {
				// 按钮隐藏，服务记录
				ll_refund_reason.setVisibility(View.VISIBLE);
				// None of the seller branches touch tv_oprtion4, so it stays as the layout or an
				// earlier bind left it.
				tv_oprtion1.setVisibility(View.GONE);
				tv_oprtion2.setVisibility(View.GONE);
				tv_oprtion3.setVisibility(View.VISIBLE);
				tv_oprtion3.setText("服务记录");
				tv_oprtion3.setTag("服务记录");
				tv_oprtion3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
				tv_oprtion3.setTextColor(getResources().getColor(R.color.text333));
			}else if ("33".equals(orderstatus)) {
				// 按钮隐藏，服务记录
				ll_refund_reason.setVisibility(View.VISIBLE);
				// The seller's layout for "33" is the same as for "31", "70" and "72": the refund
				// reason plus the service record.
				tv_oprtion1.setVisibility(View.GONE);
				tv_oprtion2.setVisibility(View.GONE);
				tv_oprtion3.setVisibility(View.VISIBLE);
				tv_oprtion3.setText("服务记录");
				tv_oprtion3.setTag("服务记录");
				tv_oprtion3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
				tv_oprtion3.setTextColor(getResources().getColor(R.color.text333));
			}
		}

		// The content is revealed only after every field and button has been bound.
		rl_parent.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Receives the parsed detail response. super.handleMessage runs first, and only what 1 is
	 * handled here; other codes are left to UserInfoHandler.
	 */
	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1:
				// The cast assumes the object produced by parseOrderInfo is a HashMap<String,
				// Object>.
				hash = (HashMap<String, Object>) msg.obj;
				// 绑定数据
				bindHeadData(hash);

				break;
			}

		}

	};

	@Override
	public void onClick(View v) {
		// Button cases dispatch on the tags set by bindHeadData. The avatar, chat and detail cases
		// read from hash directly.
		switch (v.getId()) {	
		case R.id.circle_iv_avatar:
			mIntent.setClass(ServerOrderDetailActivity.this,
					PersonInfoOtherCenterActivity.class);
			// The profile shown is the other party: a buyer sees the seller (mSelleruid), and the
			// seller sees the order map's uid.
			if (!mSelleruid.equals(mSelfUid)) {
				mIntent.putExtra("uid", mSelleruid);
			} else {
				mIntent.putExtra("uid", (String) hash.get("uid"));
			}

			startActivity(mIntent);
			break;
		case R.id.jg_ll_back:
		
			finish();
			break;
		case R.id.tv_chat:
			// isLogin is inherited from BaseActivity; when the user is not logged in, the login
			// screen opens instead of chat.
			if (isLogin) {
				// 聊天fromid为当前用户
				String toid = "";
				if (!mSelleruid.equals(mSelfUid)) {
					toid = mSelleruid;
				} else {
					// As in the avatar case, the seller chats with the order map's uid, trimmed of
					// surrounding whitespace.
					toid = hash.get("uid").toString().trim();
				}
				ChatLauncher.launchChat(this, toid, mSelfUid);
			} else {
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
			
		case R.id.ll_server_detail:
			mIntent.setClass(ServerOrderDetailActivity.this,ServerDetailActivity.class);
			mIntent.putExtra("sid", (String) hash.get("sid"));
			startActivity(mIntent);
			break;
			
		// Button 4 only ever receives the label 返回首页, so no tag check is done. The home screen is
		// opened in a new task with extra "flag" set to "1".
		case R.id.tv_oprtion4:
			//返回首页按钮
			mIntent.setClass(ServerOrderDetailActivity.this, IndexActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("flag", "1");
			startActivity(mIntent);
			
			break;
		case R.id.tv_oprtion1:
			// A null tag (button never bound) matches no branch, so the click does nothing.
			String tag1 = (String)tv_oprtion1.getTag();
			if("返回首页".equals(tag1)){
				
				mIntent.setClass(ServerOrderDetailActivity.this, IndexActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.putExtra("flag", "1");
				startActivity(mIntent);
				
			}else if("申请退款".equals(tag1)){
				mIntent.setClass(this, ServerRefundActivity.class);
				// The whole order map goes to the refund screen as the Serializable extra
				// "result".
				mIntent.putExtra("result", hash);
				startActivity(mIntent);
			}else if("官方介入".equals(tag1)){
				//官方对话
				if (isLogin) {
					// 聊天fromid为当前用户
					String toid = hash.get("manager").toString().trim();
					String fromid = World.sharedPreferences
							.getString("uid", "");
					
					ChatLauncher.launchChat(this, toid, fromid);
					
				} else {
					mIntent.setClass(this, LoginActivity.class);
					startActivity(mIntent);
				}
			}else if("同意退款".equals(tag1)){
				// Nothing is sent until the user confirms. onConfirm builds the agreeRefund URL
				// with the auth value from preferences and the order map's ordersn, and the reply
				// goes to mOpotionHandler; cancelling does nothing.
				AbstractDialogFactory temp = new AbstractDialogFactory() {
					@Override
					protected void onConfirm() {
						// 去请求网络
						String auth = World.sharedPreferences.getString("auth", "");
						String ordersn = (String)hash.get("ordersn");
						String url = UserStatusManager.apiUrl+"&"+"mod=Service&act=agreeRefund&auth="+auth+"&ordersn="+ordersn;
						PublicMethodUtil.getInstance().requestUrl(ServerOrderDetailActivity.this, mOpotionHandler, url, true);
					}
					@Override
					protected void onCancel() {
					}
				};
				
				temp.createTypeSetDialog(this, "温馨提示", "确定同意退款么");
			}
			break;
		case R.id.tv_oprtion2:
			String tag2 = (String)tv_oprtion2.getTag();
			// 查看评价 passes only orderid, while 评价 passes the whole order map as "result".
			if("查看评价".equals(tag2)){
				mIntent.setClass(this, ServerRateDetailActivity.class);
				mIntent.putExtra("orderid", (String) hash.get("orderid"));
				startActivity(mIntent);
			}else if("评价".equals(tag2)){
				mIntent.setClass(this, ServerRateActivity.class);
				mIntent.putExtra("result", hash);
				startActivity(mIntent);
			}else if("取消退款".equals(tag2)){
				// The same confirm-then-request flow as 同意退款, but it calls act=cancelRefund.
				AbstractDialogFactory temp = new AbstractDialogFactory() {
					@Override
					protected void onConfirm() {
						// 去请求网络
						String auth = World.sharedPreferences.getString("auth", "");
						String url = UserStatusManager.apiUrl+"&"+"mod=Service&act=cancelRefund&auth="+auth+"&ordersn="+(String)hash.get("ordersn");
						PublicMethodUtil.getInstance().requestUrl(ServerOrderDetailActivity.this, mOpotionHandler, url, true);
					}
					
					@Override
					protected void onCancel() {
					}
				};
				
				temp.createTypeSetDialog(this, "温馨提示", "确定取消退款么");
				
			}else if("拒绝退款".equals(tag2)){
				// The same confirm-then-request flow, calling act=denyRefund.
				AbstractDialogFactory temp = new AbstractDialogFactory() {
					@Override
					protected void onConfirm() {
						// 去请求网络
						String auth = World.sharedPreferences.getString("auth", "");
						String ordersn = (String)hash.get("ordersn");
						String url = UserStatusManager.apiUrl+"&"+"mod=Service&act=denyRefund&auth="+auth+"&ordersn="+ordersn;
						PublicMethodUtil.getInstance().requestUrl(ServerOrderDetailActivity.this, mOpotionHandler, url, true);
					}
					
					@Override
					protected void onCancel() {
					}
				};
				
				temp.createTypeSetDialog(this, "温馨提示", "确定拒绝退款么");
			}
			break;
		case R.id.tv_oprtion3:
			String tag3 = (String)tv_oprtion3.getTag();
			if("服务记录".equals(tag3)){
				mIntent.setClass(this, ServerRecordActivity.class);
				// "order" tells the record screen it was opened from an order; the order number is
				// passed with it.
				mIntent.putExtra("where_page", "order"); // 参数（订单或者服务详情）
				mIntent.putExtra("ordersn", (String) hash.get("ordersn"));
				
				startActivity(mIntent);
			}else if("继续咨询".equals(tag3)){
				// 买家联系卖家
				String self_uid = World.sharedPreferences.getString("uid", "");
				String toid = (String) hash.get("selleruid");
				// isBuyer is written into hash itself before hash is handed to the chat, so it
				// stays in the map until the next load replaces it.
				hash.put("isBuyer", "yes");
				ChatLauncher.launchChat(this, toid, self_uid, hash, "Server");
			}else if("继续服务".equals(tag3)){
				String self_uid = World.sharedPreferences.getString("uid", "");
				// The seller's chat target is the order map's uid, and isBuyer is "no".
				String buyerUid = (String)hash.get("uid");
				hash.put("isBuyer", "no");
				ChatLauncher.launchChat(this, buyerUid, self_uid, hash, "Server");
			}
			break;
		}
	}
	
	/**
	 * Shared by the agree, cancel and deny refund requests. Status 1 reloads the order so the
	 * status and buttons refresh. The server's msg is shown as a toast whether or not the request
	 * succeeded. The cast expects status as an Integer.
	 */
	private Handler mOpotionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				HashMap<String,Object> result = (HashMap<String,Object>)msg.obj;
				int status = (Integer)result.get("status");
				String opMsg = (String)result.get("msg");
				if(status == 1){
					//成功,重新请求数据刷新界面
					requestNetwork();
				}
				Toast.makeText(ServerOrderDetailActivity.this, opMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// The page name is assigned before super.onResume() runs, and onPause does the same before
		// its super call.
		mFragementPageName = "服务订单详情";
		super.onResume();
		// isFirst comes from BaseActivity. A reload happens only when this is not the first resume
		// and the shared serviceOrderNeedsReload flag is 1, and the flag is reset to 0 right
		// after, so each time it is set it causes one reload.
		if (!isFirst) {
			// 刷新数据
			if (UserStatusManager.serviceOrderNeedsReload == 1) {
				requestNetwork();
				UserStatusManager.serviceOrderNeedsReload = 0;
			}
		}
	}

	@Override
	protected void onPause() {
		mFragementPageName = "服务订单详情";
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// In "noBack" mode every key returns false, so the key is passed on rather than
			// finishing; otherwise the back key finishes the activity and is consumed.
			if("noBack".equals(back)){
				return false;
			}else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			// Keys other than back, outside "noBack" mode, get the default handling.
			return super.onKeyDown(keyCode, event);
	}

}
