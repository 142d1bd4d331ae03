/*
 * Phone-number screen that serves two flows, chosen by the "tag" extra: "regist" creates an
 * account and "bind" attaches a phone to the account given by the "auth" extra. onClick validates
 * the inputs and calls registphone with an endpoint and a type code: 1 requests an SMS code, 2
 * registers, 3 binds, 4 syncs the usage record. On status 1 the response handler sends a what-99
 * message to mHandler and then acts by type: it writes user fields to World.sharedPreferences,
 * logs into chat through loginchat, raises reload flags on UserStatusManager and calls World's
 * ExitRegistPage. onCreate hands the activity to World.addReqistActivity.
 */
package com.garviria.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.dordeno.garviria.R;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.chat.IMManager;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.LogUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegistPhoneActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back; // 返回
	private TextView after; // 下一步
	private TextView zm_tv_header; // 标题
	private EditText et_code;
	private EditText phone_regist_password; // 密码
	private EditText et_phone; // 手机号码
	private TextView getcode; // 获取验证码
	private TextView bind_warn; // 绑定警告
	/**
	 * Compared with "regist" and "bind" throughout; other values make the send-code and next
	 * buttons do nothing.
	 */
	private String tag; //判断是注册还是绑定
	
	private String path = UserStatusManager.ApiUrl + "&mod=Passport&act=send_sms";// 注册验证码
	private String next = UserStatusManager.ApiUrl + "&mod=Passport&act=register";// 注册下一步
	/**
	 * Ends in "auth=" so that the `auth` extra can be appended directly when the request is built.
	 */
	private String bind = UserStatusManager.ApiUrl + "&mod=UCenter&act=bindMobile&auth="; // 绑定
	private String bindCode = UserStatusManager.ApiUrl + "&mod=Passport&act=send_sms&type=updatePW"; //绑定验证码
	/**
	 * Also completed by appending `auth`; used for type 4 after a bind reports an existing usage
	 * record.
	 */
	private String applyRecordPath = UserStatusManager.ApiUrl + "&mod=UCenter&act=syncUser&auth=";// 使用记录
	private String auth = "";
	private String device = "";

	private String phonenumber, phonepassword, phonecode;
	private LinearLayout ll_together;//使用记录
	private LinearLayout ll_bind;
	private SharedPreferences.Editor editor;
	
	private CodeCountDownTimer time;

	private Handler mHandler = new com.garviria.handler.UserInfoHandler(this) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		World.getInstance().addReqistActivity(this);
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.register_phone);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		et_phone = (EditText) findViewById(R.id.register_et_phone);
		et_code = (EditText) findViewById(R.id.register_et_code);
		getcode = (TextView) findViewById(R.id.register_tv_getcode);
		after = (TextView) findViewById(R.id.register_phone_after);
		phone_regist_password = (EditText) findViewById(R.id.phone_regist_password);
		bind_warn = (TextView) findViewById(R.id.bind_warn);
		ll_together = (LinearLayout) findViewById(R.id.ll_together);
		ll_bind = (LinearLayout) findViewById(R.id.ll_bind);
	}

	@Override
	protected void initData() {
		device = PublicMethodUtil.getInstance().getDeviceUuid(this);
		editor = World.sharedPreferences.edit();
		// Countdown of 60 seconds that ticks once per second, driving the label of the send-code
		// button.
		time = new CodeCountDownTimer(60 * 1000, 1000);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		tag = intent.getStringExtra("tag");
		// In bind mode only the button label changes; layout and fields stay the same as in
		// registration.
		if(tag.equals("bind")){
			after.setText("绑定");
		}
		auth = intent.getStringExtra("auth");
		
		zm_tv_header.setText(title);
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		getcode.setOnClickListener(this);
		after.setOnClickListener(this);
		ll_together.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Page name is set before super.onResume so that BaseActivity's onResume sees it.
		mFragementPageName = "注册页面";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "注册页面";
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back: //返回
			finish();
			break;
		case R.id.register_tv_getcode: //获取验证码
			phonenumber = et_phone.getText().toString().trim();// 手机号码
			LogUtils.log("headers", phonenumber);
			// The trimmed text is never null, so the empty check is the one that matters here.
			if (phonenumber == null || phonenumber.equals("")) {
				Toast.makeText(RegistPhoneActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils2.isPhoneNumber(phonenumber)) {
				if (World.isNetWorkConnect(RegistPhoneActivity.this)) {
					// Same type 1 request, but bind mode asks the updatePW variant of the SMS
					// endpoint.
					if(tag.equals("regist")){
						registphone(path, 1);
					}else if(tag.equals("bind")){
						registphone(bindCode, 1);
					}
				}else {
					Toast.makeText(RegistPhoneActivity.this, "网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegistPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_phone_after: // 注册
			phonecode = et_code.getText().toString().trim();
			phonenumber = et_phone.getText().toString().trim();
			phonepassword = phone_regist_password.getText().toString().trim();
			if (phonenumber == null || phonenumber.equals("")) {
				Toast.makeText(RegistPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (StringUtils2.isPhoneNumber(phonenumber)) {
				if (phonepassword == null || phonepassword.equals("")) {
					Toast.makeText(RegistPhoneActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else if (phonecode == null || phonecode.equals("")) {
					Toast.makeText(RegistPhoneActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					if (World.isNetWorkConnect(RegistPhoneActivity.this)) {
						if(tag.equals("regist")){
							// Registration adds the device UUID to the URL, while binding adds the
							// user's auth.
							registphone(next + "&device=" + device, 2);
						}else if(tag.equals("bind")){
							registphone(bind + auth, 3);
						}
					} else {
						Toast.makeText(RegistPhoneActivity.this, "网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(RegistPhoneActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_together:
			phonenumber = et_phone.getText().toString().trim();// 手机号码
			if (phonenumber == null || phonenumber.equals("")) {
				Toast.makeText(RegistPhoneActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils2.isPhoneNumber(phonenumber)) {
				// Sync runs without the network check, and an invalid number gets no message.
				registphone(applyRecordPath + auth, 4);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * onTick disables the button and shows the seconds left, e.g. 45300 ms remaining gives 45300 /
	 * 1000 = 45; onFinish restores the label and makes it clickable again.
	 */
	class CodeCountDownTimer extends CountDownTimer{

		public CodeCountDownTimer(long millisInFuture,
				long countDownInterval) {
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
			getcode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
		
	}
	
	/**
	 * Shared request builder. Type 1 (send code) posts only the mobile number, and every other
	 * type also posts the password and code read in onClick.
	 */
	private void registphone(final String url, final int type) {
		if (mDialog != null && !isFinishing()){
			mDialog.show();
		}
		com.garviria.asynchttp.RequestParams params = new com.garviria.asynchttp.RequestParams();
		params.put("mobile", phonenumber);
		if(type != 1){
		params.put("password", phonepassword);
		params.put("code", phonecode);
		}
		// A new client is created for each call, and both callbacks close the progress dialog
		// unless the activity is finishing.
		new com.garviria.asynchttp.AsyncHttpClient().post(url, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogUtils.log("statusCode", statusCode + "");
				if (mDialog != null && !isFinishing()){
					mDialog.cancel();
					mDialog.dismiss();
				}
				try {
					// the response body carries the auth token, so it is not logged
					JSONObject json = new JSONObject(new String(responseBody));
					int status = json.getInt("status");
					String msg = json.getString("msg");
					if (status == 1) {
						// Sent for every successful type, before any type-specific handling.
						Message m = Message.obtain();
						m.what = 99;
						m.obj = PublicMethodUtil.getInstance().parseHomeInfo(json);
						mHandler.sendMessage(m);
						// Registration: the returned uid, uname, auth and avatar plus first-run
						// flags are committed before loginchat, so later screens read the new
						// account.
						if(type == 2){
							String uid = json.getString("uid").trim();
							String uname = json.getString("uname").trim();
							String userAuth = json.getString("auth").trim();
							String avatar = json.getString("avatar").trim();
							editor.putString("auth", userAuth);
							editor.putString("uname", uname);
							editor.putString("uid", uid);
							editor.putString("avatar", avatar);
							editor.putString("isFirst", "1");
							editor.putString("isBind", "1");
							editor.putString("isTagHint", "1");
							editor.putString("isShop", "0");
							editor.commit();
							loginchat(uid);
							UserStatusManager.personInfoNeedsReload = 1;
							Intent intent = new Intent(RegistPhoneActivity.this,InterestedActivity.class);
							startActivity(intent);
							
							World.getInstance().ExitRegistPage();
						}else if(type == 1){
							// The countdown starts only after the server confirms the code was
							// sent.
							time.start();
						}else if(type == 3){
							// Bind: isFirst is stored first, and sync "0" means the phone has no
							// usage record to merge, so binding completes at once. Otherwise the
							// server msg is shown with the ll_bind panel, whose ll_together tap
							// triggers type 4.
							String sync = json.getString("sync").trim();
							String first = json.getString("isFirst").trim();
							World.sharedPreferences.edit().putString("isFirst", first).commit();
							if(sync.equals("0")){ // 使用记录为空
								World.sharedPreferences.edit().putString("isBind", "1").commit();
								// Reads back the isFirst value committed just above, so "1" from
								// the server opens InterestedActivity.
								if(World.sharedPreferences.getString("isFirst", "").equals("1")){
									Intent intent = new Intent(RegistPhoneActivity.this,InterestedActivity.class);
									startActivity(intent);
								}
								UserStatusManager.goodsDetailNeedsReload = 1;
								UserStatusManager.shopListNeedsReload = 1;
								UserStatusManager.shopHomeNeedsReload = 1;
								UserStatusManager.articleDetailNeedsReload = 1;
								ThreadActions.getInstance().broadcastAction(RegistPhoneActivity.this, "LoginSuccess", "");
								World.getInstance().ExitRegistPage();
							}else{//使用记录不为空
								ll_bind.setVisibility(View.VISIBLE);
								bind_warn.setText(msg);
							}
						}else if(type == 4){
							World.sharedPreferences.edit().putString("isBind", "1").commit();
							String uid = World.sharedPreferences.getString("uid", "");
							loginchat(uid);
							World.getInstance().ExitRegistPage();
						}
					} else {
						Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mDialog != null && !isFinishing()){
					mDialog.cancel();
					mDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "网络访问失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	  * 登陆IM
	  * @param uid
	  */
	private void loginchat(String uid){
		// Raises the reload flags and broadcasts LoginSuccess before starting chat, then passes
		// uid for both login2 arguments. chatEnabled follows the callback's success or error.
		UserStatusManager.goodsDetailNeedsReload = 1;
		UserStatusManager.shopListNeedsReload = 1;
		UserStatusManager.shopHomeNeedsReload = 1;
		UserStatusManager.articleDetailNeedsReload = 1;
		ThreadActions.getInstance().broadcastAction(this, "LoginSuccess", "");
		IMManager.getInstance().initIMKit(uid);
		IMManager.getInstance().login2(uid, uid, new IWxCallback() {
			@Override
			public void onSuccess(Object... arg0) {
				UserStatusManager.chatEnabled = true;
			}
			
			@Override
			public void onProgress(int arg0) {
				
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				UserStatusManager.chatEnabled = false;
			}
		});
	}
}
