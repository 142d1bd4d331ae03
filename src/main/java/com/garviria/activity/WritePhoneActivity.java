/*
 * Verifies a shop's phone number with an SMS code and returns it to the caller. Requesting a code
 * checks that the number is non-empty, well formed and that the network is up, then posts to
 * send_sms. Only a status-1 reply starts a 60-second countdown that blocks resending. Save checks
 * only that both fields are non-empty and posts code and number to verifyShop. Success returns the
 * number under result code 14. The number is re-read on each click, so the one submitted is the
 * number in the field at save time.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.World;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.LogUtils;

import org.json.JSONObject;

public class WritePhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header, tv_finish_shop, register_tv_getcode;
	private EditText et_phone, register_et_code;

	private String phonenumber, code;
	/**
	 * Created once in initData and restarted on each successful code request.
	 */
	private CodeCountdown time;

	private Handler mHandler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
	    mFragementPageName = "填写手机号界面";

		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "填写手机号界面";

		super.onPause();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_realname_confirm_phone);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
		et_phone = (EditText) findViewById(R.id.et_phone);
		register_et_code = (EditText) findViewById(R.id.register_et_code);
		register_tv_getcode = (TextView) findViewById(R.id.register_tv_getcode);
	}

	@Override
	protected void initData() {
		tv_finish_shop.setText("保存");
		tv_finish_shop.setVisibility(View.VISIBLE);
		zm_tv_header.setText("填写手机号");
		// 60000 ms total with 1000 ms ticks, so the label counts down from about 59 to 0 and then
		// resets.
		time = new CodeCountdown(60000, 1000);
		World.getInstance().addShopInfoActivity(this);
	}

	@Override
	protected void initListener() {
		register_tv_getcode.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);
		tv_finish_shop.setOnClickListener(this);
	}

	private void visitInternet(String path, final String action) {
		RequestParams params = new RequestParams();
		// "getcode" sends the number, the auth token and the type "shopMobile". "finish" sends the
		// code, the number and the auth token. Any other action sends empty parameters.
		if ("getcode".equals(action)) {
			params.put("mobile", phonenumber);
			params.put("auth", mAuth);
			params.put("type", "shopMobile");
		} else if ("finish".equals(action)) {
			params.put("code", code);
			params.put("mobile", phonenumber);
			params.put("auth", mAuth);
		}

		new AsyncHttpTask() {
			@Override
			protected void handleJson(JSONObject jsonObject) {
				try {
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					// A status-1 reply to the code request starts the countdown; any other status
					// shows the server's msg.
					if ("getcode".equals(action)) {
						if (status == 1) {
							time.start();
						} else {
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}
					} else if ("finish".equals(action)) {
						if (status == 1) {
							Intent intent = new Intent();
							intent.putExtra("phone", phonenumber);
							// Result code 14 with extra "phone" hands the verified number back to
							// the caller.
							setResult(14, intent);
							WritePhoneActivity.this.finish();
						} else {
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}
		}.execute(this, mHandler, "post", path, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.tv_finish_shop:
			String api_finish = UserStatusManager.apiUrl
					+ "&mod=Shop&act=verifyShop";
			phonenumber = et_phone.getText().toString().trim();
			code = register_et_code.getText().toString().trim();
			// Only emptiness is checked here; the number format is validated only on the get-code
			// path.
			if (phonenumber.isEmpty()) {
				ToastUtil.showToast(this, "手机号码不能为空");
			} else if (code.isEmpty()) {
				ToastUtil.showToast(this, "验证码不能为空");
			} else {
				visitInternet(api_finish, "finish");
			}
			break;
		case R.id.register_tv_getcode:
			phonenumber = et_phone.getText().toString().trim();
			LogUtils.log("headers", phonenumber);
			if (phonenumber == null || phonenumber.equals("")) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// The request is sent only if the format check and the network check both pass,
				// and each failure has its own toast.
				if (StringUtils2.isPhoneNumber(phonenumber)) {
					if (World.isNetWorkConnect(this)) {
						String getCodeurl = UserStatusManager.apiUrl
								+ "&mod=Passport&act=send_sms";
						visitInternet(getCodeurl, "getcode");
					} else {
						Toast.makeText(this, "网络连接异常，请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Disables the get-code button on every tick and puts its label and clickability back when the
	 * countdown ends.
	 */
	class CodeCountdown extends CountDownTimer {// 短信验证码的倒计时

		public CodeCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			register_tv_getcode.setText("获取验证码");
			register_tv_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			register_tv_getcode.setClickable(false);
			// Integer division drops the fraction, so 59400 ms remaining shows as 59.
			register_tv_getcode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
	}
}
