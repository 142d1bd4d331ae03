/*
 * Shows the details of a paid service order, fetched from the confirmPay endpoint using the
 * ordersn extra, and offers refund and chat actions. visitInternet runs a SimpleTask whose parsed
 * result arrives in mHandler; the what-1 case replaces the result map and bindHead fills the
 * header. The same map is then reused as the payload for ServerRefundActivity and the chat screen,
 * so chat works only after a response has supplied suid.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 付款成功的订单详情
 */
public class PayedOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back;
	private TextView zm_tv_header, tv_hint, submit_order_can, submit_order_price, payed_order_detail_refund,
			submit_order_server;
	private ImageView submit_order_img;
	private SimpleTask mSimpleTask;
	/**
	 * Path is built once in initData; ordersn comes from the launching Intent and can be null if
	 * the extra is absent.
	 */
	private String Path = "", ordersn = "";
	private Intent mIntent = new Intent();
	/**
	 * Starts empty and is replaced by each parsed response; clicks add ordersn and isback to
	 * whichever map is current.
	 */
	private HashMap<String, Object> result = new HashMap<String, Object>();
	/**
	 * Stays true until the first chat launch, so only that first launch sends isSendMessage as
	 * yes.
	 */
	private boolean isSendServerDetail = true;

	@Override
	protected void initView() {
		setContentView(R.layout.payed_order_deatil);
		back = findViewById(R.id.jg_ll_back);
		zm_tv_header = findViewById(R.id.zm_tv_header);
		tv_hint = findViewById(R.id.tv_hint);
		submit_order_img = findViewById(R.id.submit_order_img);
		submit_order_can = findViewById(R.id.submit_order_can);
		submit_order_price = findViewById(R.id.submit_order_price);
		payed_order_detail_refund = findViewById(R.id.payed_order_detail_refund);
		submit_order_server = findViewById(R.id.submit_order_server);
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("订单详情");
		Path = UserStatusManager.apiUrl + "&mod=Service&act=confirmPay&auth=" + mAuth;
		Intent intent = getIntent();
		if (intent != null) {
			ordersn = intent.getStringExtra("ordersn");
		}
		visitInternet();
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		payed_order_detail_refund.setOnClickListener(this);
		submit_order_server.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.jg_ll_back :
				// Calls ExitServerPaysActivity before finishing, the same as the back key in
				// onKeyDown.
				World.getInstance().ExitServerPaysActivity();

				finish();
				break;
			case R.id.payed_order_detail_refund :
				// The map may still be empty if no response has arrived; only ordersn and isback
				// are certain to be in it.
				result.put("ordersn", ordersn);
				result.put("isback", "noBack");
				mIntent.setClass(PayedOrderDetailActivity.this, ServerRefundActivity.class);
				mIntent.putExtra("result", result);
				startActivity(mIntent);
				break;
			case R.id.submit_order_server :
				String uid = World.sharedPreferences.getString("uid", "");
				Object suid = result.get("suid");
				// Without a loaded suid, the click does nothing and the chat flag stays unchanged.
				if (suid == null) {
					break;
				}
				String message = suid.toString().trim();

				result.put("ordersn", ordersn);
				result.put("isback", "noBack");
				if (isSendServerDetail) {
					result.put("isSendMessage", "yes");
					isSendServerDetail = false;
				} else {
					result.put("isSendMessage", "no");
				}
				// The trimmed suid string is passed as the second argument, followed by the stored
				// uid, which defaults to an empty string.
				ChatLauncher.launchChat(PayedOrderDetailActivity.this, message, uid, result, "Server");
				break;
			default :
				break;
		}
	}

	/*
	 * 请求网络
	 */
	private void visitInternet() {
		if (World.isNetWorkConnect(this)) {
			// The first call builds the task with ordersn as its parameter; later calls rebuild
			// the URL on the existing task and run it again with loading shown.
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ordersn", ordersn);
				mSimpleTask = new SimpleTask(this, map, mHandler, Path) {

					@Override
					protected Object parseResponse(JSONObject json) {
						return ResponseParser.getInstance().parseServiceInfo(json);
					}
				};
				mSimpleTask.setShowLoading(true);
				mSimpleTask.run();
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ordersn", ordersn);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowLoading(true);
				mSimpleTask.run();
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}

	}

	private Handler mHandler = new UserInfoHandler(this) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1 :
					// Replaces the field instead of merging, so keys added by earlier clicks or an
					// earlier response are dropped.
					result = (HashMap<String, Object>) msg.obj;
					bindHead(result);
					break;

				default :
					break;
			}
		}
	};

	/*
	 * 设置contentView头部
	 */
	private void bindHead(HashMap<String, Object> result) {
		tv_hint.setText((String) result.get("tip"));
		String attachment = (String) result.get("attachment");
		if (attachment != null && !"".equals(attachment)) {
			submit_order_img.setVisibility(View.VISIBLE);
			// The image URL is thumbUrl300 followed by the attachment path; an empty attachment
			// hides the image instead.
			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + attachment, submit_order_img);
		} else {
			submit_order_img.setVisibility(View.GONE);
		}

		submit_order_can.setText((String) result.get("skill"));
		// A per-time suffix is appended, so a price of "50" is shown as "50/次".
		submit_order_price.setText((String) result.get("price") + "/次");
	}

	@Override
	protected void onResume() {
		// Set before the super call in both onResume and onPause so the base class sees this
		// page's name.
		mFragementPageName = "付款成功的订单详情";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "付款成功的订单详情";
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 只有返回键才关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			World.getInstance().ExitServerPaysActivity();

			finish();
		}
		// The back key also falls through to super.onKeyDown after finishing; other keys go only
		// to super.
		return super.onKeyDown(keyCode, event);
	}
}
