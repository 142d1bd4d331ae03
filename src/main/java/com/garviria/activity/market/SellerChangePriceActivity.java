/*
 * Lets the seller edit the product price and the carriage of order ordersn. initData fills both
 * fields from intent extras, showing the price with two decimals and locking it when type is "3".
 * Tapping finish checks that the price is not empty and sends priceproduct, pricecarriage and
 * ordersn. A reply with what 1 sends an update broadcast, shows the returned message and closes
 * the screen.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.EditTextUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *       卖家卖家修改价格
 */
public class SellerChangePriceActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "ChangePriceActivity";
	private EditText et_price;

	private EditText et_pricecarriage;
	/**
	 * Price from the launching intent, or 0 when the extra is absent.
	 */
	private float realPrice;
	private String pricecarriage;
	private String ordersn;
	private String type;

	private SimpleTask mSimpleTask;
	private String changePriceUrl;

	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private TextView tv_finish_shop;

	@Override
	protected void onResume() {
		mFragementPageName = "卖家修改价格";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "卖家修改价格";
		super.onPause();
	}
	
	/**
	 * A what of 1 carries the server's message string. The broadcast action is sent before closing
	 * so that other components can refresh their order lists.
	 */
	private Handler mHandler = new UserInfoHandler(this){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String message = (String) msg.obj;
				Intent intent = new Intent();
				intent.setAction("com.garviria.adapter.market.SellerGoodsManagerListAdapter.update");
				SellerChangePriceActivity.this.sendBroadcast(intent);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};				

	@Override
	protected void initView() {
		setContentView(R.layout.activity_change_price);
		et_price = (EditText) findViewById(R.id.et_price);
		et_pricecarriage = (EditText) findViewById(R.id.et_pricecarriage);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
	}

	@Override
	protected void initData() {
		changePriceUrl = UserStatusManager.apiUrl + "&mod=Seller&act=changePirce" + "&auth=" + mAuth;

		Intent intent = getIntent();
		realPrice = intent.getFloatExtra("realPrice", 0);
		pricecarriage = intent.getStringExtra("pricecarriage");
		ordersn = intent.getStringExtra("ordersn");
		type = intent.getStringExtra("type");
		
		// The pattern ".00" always prints two decimals and drops a leading zero: 12.5 becomes
		// "12.50", 0.5 becomes ".50" and 0 becomes ".00".
		DecimalFormat format = new DecimalFormat(".00");
		et_price.setText(format.format(realPrice));
		// The cursor is placed after the prefilled price, so typing edits the end of the value.
		EditTextUtils.moveCursorToEnd(et_price);
		et_pricecarriage.setText(pricecarriage);		
		zm_tv_header.setText("修改价格");
		tv_finish_shop.setVisibility(View.VISIBLE);
		tv_finish_shop.setTextColor(getResources().getColor(R.color.text333));
		// Type "3" makes the product price read-only, but its prefilled value is still read and
		// sent on submit.
		if ("3".equals(type)) {
			et_price.setEnabled(false);
		} else {
			et_price.setEnabled(true);
		}
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		tv_finish_shop.setOnClickListener(this);
	}

	// 访问网络
	private void visitInternet(String price, String carriage) {
		if (World.isNetWorkConnect(this)) {
			// The task is created on the first submit and reused after that. A later submit passes
			// the new input to buildUrl and sends the request again.
			if (null == mSimpleTask) {
				HashMap<String, Object> maps = new HashMap<String, Object>();
				maps.put("priceproduct", price);
				maps.put("pricecarriage", carriage);
				maps.put("ordersn", ordersn);
				mSimpleTask = new SimpleTask(SellerChangePriceActivity.this, maps, mHandler, changePriceUrl) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().parseMessageAndContent(response);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> maps = new HashMap<String, Object>();
				maps.put("priceproduct", price);
				maps.put("pricecarriage", carriage);
				maps.put("ordersn", ordersn);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(maps);
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(SellerChangePriceActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;

		case R.id.tv_finish_shop:
			String price = et_price.getText().toString().trim();
			// Carriage may be left empty; only the product price is checked.
			pricecarriage = et_pricecarriage.getText().toString().trim();
			if (TextUtils.isEmpty(price)) {
				Toast.makeText(getApplicationContext(), "价格不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			visitInternet(price, pricecarriage);
			break;

		default:
			break;
		}
	}
}
