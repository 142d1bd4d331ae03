package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.garviria.utils.LogUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonInfoForgetPasswordActivity extends BaseActivity implements OnClickListener{


	private LinearLayout back;
	private TextView after,getcode,zm_tv_header;
	private EditText et_phone,et_code;
	private String code = UserStatusManager.apiUrl+"&mod=Passport&act=send_sms&type=updatePW";
	private String phonenumber, phonecode, msg;
	private String next = UserStatusManager.apiUrl+"&mod=Passport&act=forgetPassword";

	
	private Handler mHandler =   new UserInfoHandler (this)  {
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
		}
	};



	private CodeResendTimer time;
	
	class CodeResendTimer extends CountDownTimer {

		public CodeResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getcode.setText("获取验证码");
			getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getcode.setClickable(false);
			getcode.setText("重新发送(" + (millisUntilFinished / 1000) + "s)");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}

	@Override
	protected void initView() {

		this.setContentView(R.layout.set_password);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		zm_tv_header.setText("忘记密码");
		et_phone = (EditText) findViewById(R.id.register_et_phone);
		et_code = (EditText) findViewById(R.id.register_et_code);
		getcode = (TextView) findViewById(R.id.register_tv_getcode);
		after = (TextView) findViewById(R.id.register_phone_after);

	}

	@Override
	protected void initData() {
		time =new CodeResendTimer(60000, 1000);
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		getcode.setOnClickListener(this);
		after.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		mFragementPageName = "忘记密码页面";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "忘记密码页面";
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.jg_ll_back:
			this.finish();
			break;

		case R.id.register_tv_getcode:
			phonenumber = et_phone.getText().toString().trim();
			LogUtils.log("headers", phonenumber);
			if (phonenumber == null || phonenumber.equals("")) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils2.isPhoneNumber(phonenumber)) {
				if(World.isNetWorkConnect(this)){
					registphone(code, 1);
				}else{
					Toast.makeText(this, "网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.register_phone_after:
			phonecode = et_code.getText().toString().trim();
			phonenumber = et_phone.getText().toString().trim();
			if (phonenumber == null || phonenumber.equals("")
					|| phonecode == null || phonecode.equals("")) {
				Toast.makeText(this, "手机号或密码为空", Toast.LENGTH_SHORT).show();
			} else {
				if (World.isNetWorkConnect(this)) {
					registphone(next, 2);
				}else{
					Toast.makeText(this, "网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}

	private void registphone(String s, final int type) {

		if (null != mDialog && !isFinishing()) {
			mDialog.show();
		}

		RequestParams params = new RequestParams();
		params.put("mobile", phonenumber);
		if (type == 2) {
			params.put("code", phonecode);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(s, params, new AsyncResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				LogUtils.log("statusCode", statusCode + "");
				LogUtils.log("responseBody", new String(responseBody));
				if (mDialog != null && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}

				try {

					JSONObject json = new JSONObject(new String(responseBody));
					LogUtils.log("responseBody", new String(responseBody));
					final int status = json.getInt("status");
					msg = json.getString("msg");

					if (status == 1) {

						Message mes = Message.obtain();

					
						mes.what = 99;
						
						mes.obj = PublicMethodUtil.getInstance().parseHomeInfo(json);
						mHandler.sendMessage(mes);
						
						if (type == 2) {
							
							Intent intent = new Intent(PersonInfoForgetPasswordActivity.this,PersonInfoForgetConfirmPasswordActivity.class);
							intent.putExtra("mobile", phonenumber);
							startActivity(intent);

							PersonInfoForgetPasswordActivity.this.finish();

						} else if (type == 1) {
							time.start();
						}
					} else {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				if (mDialog != null && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
