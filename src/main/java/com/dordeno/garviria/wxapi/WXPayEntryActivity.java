/*
 * Shows and acts on the outcome of a WeChat Pay request. WeChat starts this activity, onCreate
 * sets the layout, and IWXAPI turns the intent into an onResp call. Only that call binds the
 * views, builds the confirm URL and snapshots UserStatusManager.payingOrderSn, so no layout method
 * may run before it. In flow "1" success, visitInternet sends the order number to the server
 * through a SimpleTask; the parsed map comes back to mHandler and visitSuccess fills the page. The
 * static payingOrderSn uses "-1" to mean no order, and the leaving buttons reset it to that.
 */
package com.dordeno.garviria.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.IndexActivity;
import com.garviria.activity.PayedOrderDetailActivity;
import com.garviria.activity.market.BuyerOrderDetailActivity;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows the WeChat Pay result. UserStatusManager.wechatPayFlow picks the flow: "1" queries the
 * server and fills this page, "2" jumps to the paid order detail, "3" and "4" show a toast and
 * close.
 */
public class WXPayEntryActivity extends Activity implements View.OnClickListener,
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	private TextView zm_tv_header;
	private LinearLayout jg_ll_back;
	private TextView tv_pay_result; // 支付结果
	private LinearLayout ll_ordersn; // 订单编号ll
	private TextView tv_ordersn; // 订单编号
	private LinearLayout ll_goods_detail; // 宝贝信息 ll
	private TextView tv_title; // 宝贝名称
	private ImageView iv_thumb; // 宝贝缩略图
	private TextView tv_price; // 购物单价
	private TextView tv_num; // 购物数量
	private LinearLayout ll_pay_way; // 支付方式ll
	private TextView tv_pay_type; // 支付手段
	private TextView tv_pay_time; // 付款时间
	private Button bt_check_order_detail; // 查看订单明细
	private Button bt_return; // 返回首页
	private Button bt_check_pay_detail; // 查看支付详情
	private ImageView iv_pay_stat;
	private LinearLayout ll_total_visible;

	private SimpleTask mSimpleTask;
	private String comfirmPayUrl = "";
	private HashMap<String, Object> result = new HashMap<String, Object>();
	private String ordersn;

	private Intent mIntent;

	/**
	 * Receives the task's result on the main thread; what 1 carries the parsed trade-state map,
	 * which replaces the field before rendering.
	 */
	private Handler mHandler = new UserInfoHandler(this) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				result = (HashMap<String, Object>) msg.obj;
				visitSuccess();
				break;
			}
		};
	};

	private void visitSuccess() {
		// The map must hold a Boolean under tradeState: true shows the paid layout and order
		// details, false the failure layout.
		if ((Boolean) result.get("tradeState")) {
			// 支付成功
			paySuccess();
			tv_ordersn.setText("订单编号：" + (String) result.get("ordersn"));
			tv_title.setText((String) result.get("title"));

			/* 加载缩略图 */
			World.scrollimageloader.displayImage(
					UserStatusManager.thumbUrl150 + (String) result.get("thumb"),
					iv_thumb);

			// Values are shown as strings with fixed text around them, e.g. price "12.50" shows
			// "¥12.50" and num "2" shows "2件".
			tv_price.setText("¥" + (String) result.get("price"));
			tv_num.setText((String) result.get("num") + "件");
			tv_pay_type.setText("付款方式：" + (String) result.get("payType"));
			tv_pay_time.setText("付款时间：" + (String) result.get("payTime"));

			result.get("sum");
			result.get("gid");
		} else {
			payError();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_result);

		// Views are not bound here; they are found in onResp, because the page is built only for a
		// pay response.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Each new intent runs onResp again, which binds the views again and reads the current
		// flow and order number again.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		// Any other response type leaves the bare layout with no bound views and no action.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			// Order matters: views must exist before any flow renders, and initData must build
			// comfirmPayUrl before visitInternet reads it.
			initView();
			initData();
			initListener();
			ordersn = UserStatusManager.payingOrderSn;

			// Each flow checks errCode 0 (success), -1 (error) and -2 (cancel); any other code
			// matches no branch and the activity stays open unchanged. In flow "2" all three codes
			// close this activity.
			if ("2".equals(UserStatusManager.wechatPayFlow)) {
				if (resp.errCode == 0) { // 成功
					if (mIntent == null) {
						mIntent = new Intent();
					}
					mIntent.setClass(this, PayedOrderDetailActivity.class);
					mIntent.putExtra("ordersn", ordersn);
					startActivity(mIntent);
					this.finish();
				} else if (resp.errCode == -1) { // 错误
					finish();
				} else if (resp.errCode == -2) { // 用户取消
					finish();
				}
			} else if ("1".equals(UserStatusManager.wechatPayFlow)) {
				if (resp.errCode == 0) { // 成功
					// Success does not render yet; the page waits for the server to confirm the
					// trade state.
					visitInternet();
				} else if (resp.errCode == -1) { // 错误
					payError();
				} else if (resp.errCode == -2) { // 用户取消
					payCancle();
				}
			} else if ("3".equals(UserStatusManager.wechatPayFlow)) {
				// 保证金支付
				if (resp.errCode == 0) { // 成功
					Toast.makeText(this, "保证金支付成功", Toast.LENGTH_SHORT).show();
					// Of the four flows, only a successful flow "3" calls exitPayActivity before
					// closing.
					World.getInstance().exitPayActivity();
					finish();
				} else if (resp.errCode == -1) { // 错误
					Toast.makeText(this, "保证金支付错误，请重新支付 ",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (resp.errCode == -2) { // 用户取消
					Toast.makeText(this, "用户取消支付", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else if ("4".equals(UserStatusManager.wechatPayFlow)) {
				// 诚信保证金账户
				if (resp.errCode == 0) { // 成功
					Toast.makeText(this, "诚信保障金支付成功", Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (resp.errCode == -1) { // 错误
					Toast.makeText(this, "诚信保障金支付错误，请重新支付 ",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (resp.errCode == -2) { // 用户取消
					Toast.makeText(this, "用户取消支付", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}

	/****** 支付成功情况下的布局 ******/
	private void paySuccess() {
		tv_pay_result.setText("付款成功!");
		ll_ordersn.setVisibility(View.VISIBLE);
		ll_goods_detail.setVisibility(View.VISIBLE);
		ll_pay_way.setVisibility(View.VISIBLE);
		bt_check_order_detail.setVisibility(View.VISIBLE);
		bt_return.setVisibility(View.VISIBLE);
		bt_check_pay_detail.setVisibility(View.GONE);
		iv_pay_stat.setImageResource(R.drawable.finish_3x);
		ll_total_visible.setVisibility(View.VISIBLE);
		Intent intent = new Intent();
		// Sends a broadcast with this action so receivers registered for it can refresh after a
		// payment.
		intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
		sendBroadcast(intent);
	}

	/**
	 * Both error and cancel leave the page in this same state: the failure text and icon, order,
	 * goods and pay-way rows hidden, and only the pay-detail button shown.
	 */
	private void payError() {
		tv_pay_result.setText("付款失败!");
		ll_ordersn.setVisibility(View.GONE);
		ll_goods_detail.setVisibility(View.GONE);
		ll_pay_way.setVisibility(View.GONE);
		bt_check_order_detail.setVisibility(View.GONE);
		bt_return.setVisibility(View.GONE);
		bt_check_pay_detail.setVisibility(View.VISIBLE);
		iv_pay_stat.setImageResource(R.drawable.detail_close_3x);
		// ll_total_visible is shown on both success and failure, so the result area appears only
		// after one of them runs.
		ll_total_visible.setVisibility(View.VISIBLE);
	}

	private void payCancle() {
		tv_pay_result.setText("付款失败!");
		ll_ordersn.setVisibility(View.GONE);
		ll_goods_detail.setVisibility(View.GONE);
		ll_pay_way.setVisibility(View.GONE);
		bt_check_order_detail.setVisibility(View.GONE);
		bt_return.setVisibility(View.GONE);
		bt_check_pay_detail.setVisibility(View.VISIBLE);
		iv_pay_stat.setImageResource(R.drawable.detail_close_3x);
		ll_total_visible.setVisibility(View.VISIBLE);
	}

	private void initView() {
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		tv_pay_result = (TextView) findViewById(R.id.tv_pay_result); // 支付结果
		ll_ordersn = (LinearLayout) findViewById(R.id.ll_ordersn); // 订单编号ll
		ll_goods_detail = (LinearLayout) findViewById(R.id.ll_goods_detail); // 宝贝信息
																				// ll
		ll_pay_way = (LinearLayout) findViewById(R.id.ll_pay_way); // 支付方式ll
		bt_check_order_detail = (Button) findViewById(R.id.bt_check_order_detail); // 查看订单明细
		bt_check_pay_detail = (Button) findViewById(R.id.bt_check_pay_detail); // 查看支付详情
		bt_return = (Button) findViewById(R.id.bt_return); // 返回首页

		tv_ordersn = (TextView) findViewById(R.id.tv_ordersn); // 订单编号
		tv_title = (TextView) findViewById(R.id.tv_title); // 宝贝名称
		iv_thumb = (ImageView) findViewById(R.id.iv_thumb); // 宝贝缩略图
		tv_price = (TextView) findViewById(R.id.tv_price); // 购物单价
		tv_num = (TextView) findViewById(R.id.tv_num); // 购物数量
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type); // 支付手段
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time); // 付款时间

		iv_pay_stat = (ImageView) findViewById(R.id.iv_pay_stat);

		ll_total_visible = (LinearLayout) findViewById(R.id.ll_total_visible);
	}

	private void initData() {
		String auth = World.sharedPreferences.getString("auth", "");
		// Result URL is apiUrl followed by "&mod=Pay&act=confirmPay&auth=" and the saved auth,
		// e.g. auth "abc" ends the URL with "auth=abc".
		comfirmPayUrl = UserStatusManager.apiUrl
				+ "&mod=Pay&act=confirmPay&auth=" + auth;
		zm_tv_header.setText("交易详情");
		// With the back control hidden, the page is left through its buttons or the system back
		// key.
		jg_ll_back.setVisibility(View.GONE);
	}

	private void initListener() {
		bt_return.setOnClickListener(this);
		bt_check_order_detail.setOnClickListener(this);
		bt_check_pay_detail.setOnClickListener(this);
	}

	private void visitInternet() {
		if (World.isNetWorkConnect(this)) {
			// "-1" means no order is in progress, so no request is sent.
			if (!"-1".equals(ordersn)) {
				// The first call creates the task with the order number and the response parser.
				// Later calls reuse it: they pass the order number to buildUrl and show the
				// loading dialog directly.
				if (mSimpleTask == null) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ordersn", ordersn);
					mSimpleTask = new SimpleTask(this, params, mHandler,
							comfirmPayUrl) {

						@Override
						protected Object parseResponse(JSONObject jsobj) {
							// The object returned here is what mHandler later casts to the result
							// map.
							return ResponseParser.getInstance()
									.getTradeStateInfo(jsobj);
						}
					};
					mSimpleTask.setShowDialog(true);
					mSimpleTask.createRequest();
				} else {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("ordersn", ordersn);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(params);
					mSimpleTask.setShowDialog(true);
					mSimpleTask.createRequest();
				}
			} else {
				Toast.makeText(this, "查询异常，订单号有误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		// Both buttons that leave for another screen reset payingOrderSn to "-1", so a later pay
		// result does not reuse this order. The pay-detail button only closes this activity.
		switch (v.getId()) {
		// 点击查看订单明细
		case R.id.bt_check_order_detail:
			// This check uses the order number read in onResp, so a reset made after that time has
			// no effect here.
			if (!"-1".equals(ordersn)) {
				Intent intent = new Intent(WXPayEntryActivity.this,
						BuyerOrderDetailActivity.class);
				intent.putExtra("ordersn", ordersn);
				startActivity(intent);
				World.getInstance().exitPayActivity();
				UserStatusManager.payingOrderSn = "-1";
				finish();
			} else {
				Toast.makeText(this, "查询异常，订单号有误", Toast.LENGTH_SHORT).show();
			}
			break;
		// 点击返回首页
		case R.id.bt_return:
			Intent intent = new Intent(WXPayEntryActivity.this,
					IndexActivity.class);
			intent.putExtra("flag", "2");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// The index screen is started before exitPayActivity and finish, so something is on
			// screen when this activity closes.
			World.getInstance().exitPayActivity();
			UserStatusManager.payingOrderSn = "-1";
			finish();
			break;
		// 点击查看支付详情
		case R.id.bt_check_pay_detail:
			finish();
			break;
		}
	}
}
