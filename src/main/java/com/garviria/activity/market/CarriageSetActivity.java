/*
 * Edits the shop's shipping fee. The starting value comes from the "carriage" intent extra and is
 * shown in a text field. Tapping the finish button trims the text, rejects an empty value and
 * posts it as pricecarriage to the price-setting API with a loading dialog. On success, mHandler
 * shows the server's message, stores the fee with two decimals in UserStatusManager.shopCarriage
 * and closes the screen.
 */
package com.garviria.activity.market;

import android.os.Bundle;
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
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.EditTextUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 类描述：运费设置
 */
public class CarriageSetActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout jg_ll_back;
	private SimpleTask mSimpleTask;
	private EditText et_carriage_set;
	private TextView zm_tv_header;
	private  TextView tv_finish_shop;
	/**
	 * Starts as the intent extra and is replaced with the trimmed input on each finish tap;
	 * mHandler reads it again after the response to store the fee.
	 */
	private String carriage;
	
	/**
	 * msg.obj for what == 1 is the message string from parseRefundMessage; other codes are left to
	 * the base handler.
	 */
	private  Handler mHandler = new UserInfoHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 获取数据成功
				String message = (String) msg.obj;
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				//在此保存运费设置
				float carriageFloat = Float.valueOf(carriage);
				// The ".00" pattern always gives two decimals and no required integer digit,
				// rounding half-even: 5 becomes "5.00", 3.456 becomes "3.46" and 0.5 becomes
				// ".50".
				UserStatusManager.shopCarriage = new DecimalFormat(".00")
						.format(carriageFloat);
				finish();
				break;
			default:
				break;
			}
		}

	};
	
	
	@Override
	public void onResume() {
		mFragementPageName = "运费设置";
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mFragementPageName = "运费设置";
		super.onPause();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_carriage_set);
		et_carriage_set = (EditText) findViewById(R.id.et_carriage_set);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
	}
	
	@Override
	protected void initData() {
		carriage = getIntent().getStringExtra("carriage");
		zm_tv_header.setText("运费设置");
		et_carriage_set.setText(carriage);
		// The cursor goes after the prefilled value so the user can keep typing or delete from the
		// end.
		EditTextUtils.moveCursorToEnd(et_carriage_set);
		// Shows the header's finish button, which sends the new fee.
		tv_finish_shop.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		tv_finish_shop.setOnClickListener(this);
	}
	
	
	private void visitInternet() {
		String carriageUrl = UserStatusManager.apiUrl
				+ "&mod=Shop&act=priceCarSet&auth=" + mAuth;
		if (World.isNetWorkConnect(CarriageSetActivity.this)) {
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("pricecarriage",carriage);

				mSimpleTask = new SimpleTask(CarriageSetActivity.this, params,
						mHandler, carriageUrl) {

					@Override
					protected Object parseResponse(JSONObject jsonObject) {
						return ResponseParser.getInstance()
								.parseRefundMessage(jsonObject);
					}

				};
				// Unlike the list screens, this save shows the dialog while it runs.
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("pricecarriage",carriage);

				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(params);
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}

		} else {
			Toast.makeText(CarriageSetActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.tv_finish_shop:
			//上传服务器，更新信息
			carriage =et_carriage_set.getText().toString().trim();
			// Whitespace-only input is empty after trim, so it is rejected with a toast and no
			// request is sent.
			if(TextUtils.isEmpty(carriage)){
				ToastUtil.showToast(CarriageSetActivity.this, "请填写一个运费哦~");
				break;
			}
			visitInternet();
			break;

		default:
			break;
		}
		
	}
	
	

}
