/*
 * Shows which phone number and WeChat account are bound to the user and lets the user bind or
 * change the phone, or bind or unbind WeChat. The no-argument requestNetWork loads the bindIndex
 * data. Its callback restyles both rows, stores a tag on each, and fills phone, phoneTag and
 * bindurl, which onClick then branches on. Binding or changing the phone goes through WeChat
 * authorization first: pullWechat sets UserStatusManager.wechatAuthPending and sends a SendAuth
 * request. On the next onResume the stored code goes to the wechat endpoint, and
 * requestNetWork(String) opens PhoneBindActivity with the returned unionid. Unbinding confirms in
 * a dialog and then calls unsetWechat; mHandler reloads the page on status 1.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.LogUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号绑定
 */

public class NumberBindActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back, ll_phone_bind, ll_weichat_bind, ll_phone, ll_wechat;
	private TextView zm_tv_header, number_bind_phone, number_bind_name, btn_bind_phone, btn_bind_wechat, bind_url;
	private AsyncHttpTask mClient;
	/**
	 * mPath is built once in initData. phoneTag, phone and bindurl are filled only from the latest
	 * bindIndex response and stay empty strings until it arrives; the click branches test them
	 * against the empty string.
	 */
	private String mPath = "", phoneTag = "", phone = "", bindurl = "";
	/**
	 * A single Intent is reused for every PhoneBindActivity launch, so extras put for one launch
	 * stay on it for later ones.
	 */
	private Intent mIntent = new Intent();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_number_bind);

		back = findViewById(R.id.jg_ll_back);
		zm_tv_header = findViewById(R.id.zm_tv_header);
		number_bind_phone = findViewById(R.id.number_bind_phone);
		number_bind_name = findViewById(R.id.number_bind_name);
		btn_bind_phone = findViewById(R.id.btn_bind_phone);
		btn_bind_wechat = findViewById(R.id.btn_bind_wechat);
		ll_phone = findViewById(R.id.ll_phone);
		ll_wechat = findViewById(R.id.ll_wechat);
		ll_phone_bind = findViewById(R.id.ll_phone_bind);
		ll_weichat_bind = findViewById(R.id.ll_weichat_bind);
		bind_url = findViewById(R.id.bind_url);
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("账号绑定");
		// Every refresh through the no-argument requestNetWork reuses this URL, with mAuth
		// appended as the auth parameter.
		mPath = UserStatusManager.apiUrl + "&mod=UCenter&act=bindIndex&auth=" + mAuth;
	}

	@Override
	protected void initListener() {

		back.setOnClickListener(this);
		ll_phone_bind.setOnClickListener(this);
		ll_weichat_bind.setOnClickListener(this);
		bind_url.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.jg_ll_back :
				World.getInstance().hideSoftKeyboard(this);
				finish();

				break;

			// Both tags start the same WeChat authorization. phoneTag is read again in the
			// requestNetWork(String) callback to choose the PhoneBindActivity title and tag. While
			// phoneTag is still empty, the click does nothing.
			case R.id.ll_phone_bind :
				// 绑定手机号或者修改手机号
				if ("bind_phone".equals(phoneTag)) {
					// 绑定手机号码
					pullWechat();
				} else if ("change_phone".equals(phoneTag)) {
					// 修改手机号
					pullWechat();
				}

				break;
			case R.id.ll_weichat_bind :

				// 绑定微信或者解绑微信
				String weichat_bind_tag = (String) ll_weichat_bind.getTag();
				// The tag stays null until the first bindIndex response sets it, so clicks made
				// before then do nothing.
				if (weichat_bind_tag != null) {

					if ("bind_wechat".equals(weichat_bind_tag)) {
						// Binding WeChat needs a phone from the last response; an empty phone
						// string skips the launch.
						if (!"".equals(phone)) {
							mIntent.setClass(this, PhoneBindActivity.class);
							mIntent.putExtra("title", "微信绑定");
							mIntent.putExtra("tag", "bind_wechat");
							mIntent.putExtra("phone", phone);
							startActivity(mIntent);
						}

					} else if ("unbind_wechat".equals(weichat_bind_tag)) {

						// unsetWechat is requested only after confirmation, with mHandler as the
						// target. A reply with status 1 there reloads this page.
						new AbstractDialogFactory() {

							@Override
							protected void onConfirm() {
								// 解绑微信
								String wechatUrl = UserStatusManager.apiUrl + "&mod=UCenter&act=unsetWechat&auth="
										+ mAuth;
								PublicMethodUtil.getInstance().requestUrl(NumberBindActivity.this, mHandler, wechatUrl,
										true);
							}

							@Override
							protected void onCancel() {

							}
						}.createTypeSetDialog(this, "温馨提示", "解绑后，您将不能用微信号登录此账号~要继续解绑么?");
					}

				}
				break;

			case R.id.bind_url :
				// bindurl is set only by a bindIndex response; while it is empty, the link does
				// nothing.
				if (!"".equals(bindurl)) {
					Intent intent = new Intent(this, LiuLanQiActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("url", bindurl);
					startActivity(intent);
				}
				break;
			default :
				break;
		}
	}

	@Override
	protected void onResume() {
		// The page name is set before super.onResume() so it is already in place when the base
		// class runs.
		mFragementPageName = "账号绑定页面";
		super.onResume();

		// Closes the dialog that pullWechat showed before switching to WeChat.
		if (mDialog != null && !this.isFinishing()) {
			mDialog.cancel();
			mDialog.dismiss();
		}

		// wechatAuthPending is 1 only after pullWechat. In that case wechatAuthCode is sent as the
		// code parameter.
		if (World.Is_login() && UserStatusManager.wechatAuthPending == 1) {
			// A null or empty code skips the request but still reaches the reset below.
			if (UserStatusManager.wechatAuthCode != null && !UserStatusManager.wechatAuthCode.equals("")) {
				if (World.isNetWorkConnect(this)) {
					String userNameLoginPath = UserStatusManager.apiUrl + "&mod=UCenter&act=wechat&code="
							+ UserStatusManager.wechatAuthCode + "&auth=" + mAuth;
					LogUtils.log("weixinpath", userNameLoginPath);
					requestNetWork(userNameLoginPath);
				} else {
					Toast.makeText(getApplicationContext(), "网络异常，登录前请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}
			// Reset even when there was no code or no network, so later resumes do not send the
			// code again. wechatAuthCode itself is not cleared here.
			UserStatusManager.wechatAuthPending = 0;
		}

		// Runs on every resume, including the first, so bind state is fetched again after
		// returning from any other screen.
		requestNetWork();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "账号绑定页面";
		super.onPause();
	}

	/**
	 * Creates the bindIndex task once and reuses it afterwards. Only the first run shows the
	 * loading indicator, so later refreshes run without it.
	 */
	private void requestNetWork() {

		if (mClient == null) {
			mClient = new AsyncHttpTask() {

				@Override
				protected void handleJson(JSONObject json) {

					try {
						JSONObject contentJson = (JSONObject) ResponseParser.getInstance().extractValue(json,
								"JSONObject", "content");
						if (contentJson != null) {

							phone = (String) ResponseParser.getInstance().extractValue(contentJson, "String",
									"phone");
							String unionid = (String) ResponseParser.getInstance().extractValue(contentJson,
									"String", "unionid");

							String nickname = (String) ResponseParser.getInstance().extractValue(contentJson,
									"String", "nickname");
							// 手机绑定
							if (phone != null && !"".equals(phone)) {
								number_bind_phone.setText(phone);
								number_bind_phone.setVisibility(View.VISIBLE);
								btn_bind_phone.setText("更换手机号");
								btn_bind_phone.setTextColor(getResources().getColor(R.color.text999));
								btn_bind_phone.setBackgroundResource(R.drawable.rectange_cicle_f8f8_graycolor);
								ll_phone_bind.setTag("change_phone");
								// With only a phone bound, the phone row is disabled and ll_phone
								// is hidden; the both-bound block below enables the row again.
								ll_phone_bind.setEnabled(false);
								ll_phone.setVisibility(View.INVISIBLE);
							} else {
								number_bind_phone.setVisibility(View.GONE);
								btn_bind_phone.setText("绑定");
								btn_bind_phone.setTextColor(getResources().getColor(R.color.white));
								btn_bind_phone.setBackgroundResource(R.drawable.rectange_cicle_themecolor);
								ll_phone_bind.setTag("bind_phone");
								ll_phone_bind.setEnabled(true);
								ll_phone.setVisibility(View.VISIBLE);
							}

							// 微信绑定
							if (unionid != null && !"".equals(unionid)) {
								if (nickname != null && !"".equals(nickname)) {
									number_bind_name.setText(nickname);
									number_bind_name.setVisibility(View.VISIBLE);
								} else {
									number_bind_name.setVisibility(View.GONE);
								}
								btn_bind_wechat.setText("解绑");
								btn_bind_wechat.setTextColor(getResources().getColor(R.color.text999));
								btn_bind_wechat.setBackgroundResource(R.drawable.rectange_cicle_f8f8_graycolor);
								ll_weichat_bind.setTag("unbind_wechat");
								// With only WeChat bound, the unbind row is disabled, so unbinding
								// is reachable only when a phone is bound too.
								ll_weichat_bind.setEnabled(false);
								ll_wechat.setVisibility(View.INVISIBLE);
							} else {
								number_bind_name.setVisibility(View.GONE);
								btn_bind_wechat.setText("绑定");
								btn_bind_wechat.setTextColor(getResources().getColor(R.color.white));
								btn_bind_wechat.setBackgroundResource(R.drawable.rectange_cicle_themecolor);
								ll_weichat_bind.setTag("bind_wechat");
								ll_weichat_bind.setEnabled(true);
								ll_wechat.setVisibility(View.VISIBLE);

							}

							// 手机和微信都绑定了
							if ((phone != null && !"".equals(phone)) && (unionid != null && !"".equals(unionid))) {
								number_bind_phone.setText(phone);
								number_bind_phone.setVisibility(View.VISIBLE);
								btn_bind_phone.setText("更换手机号");
								btn_bind_phone.setTextColor(getResources().getColor(R.color.white));
								btn_bind_phone.setBackgroundResource(R.drawable.rectange_cicle_themecolor);
								ll_phone_bind.setTag("change_phone");
								ll_phone_bind.setEnabled(true);

								if (nickname != null && !"".equals(nickname)) {
									number_bind_name.setText(nickname);
									number_bind_name.setVisibility(View.VISIBLE);
								} else {
									number_bind_name.setVisibility(View.GONE);
								}
								btn_bind_wechat.setText("解绑");
								btn_bind_wechat.setTextColor(getResources().getColor(R.color.white));
								btn_bind_wechat.setBackgroundResource(R.drawable.rectange_cicle_themecolor);
								ll_weichat_bind.setTag("unbind_wechat");
								ll_weichat_bind.setEnabled(true);

								ll_phone.setVisibility(View.VISIBLE);
								ll_wechat.setVisibility(View.VISIBLE);
							}

							// phoneTag mirrors the view tag so onClick and the auth callback can
							// read it. phoneTag and bindurl change only when content is present.
							phoneTag = (String) ll_phone_bind.getTag();
							bindurl = (String) ResponseParser.getInstance().extractValue(contentJson, "String",
									"bindurl");
						}
					} catch (Exception E) {
						// Any parse or cast failure is only logged, and the views keep whatever
						// was set before the failure.
						LogUtils.log("xxx", E.toString());
					}

				}
			};
			// Only the first creation shows loading; the else branch turns it off for every later
			// run.
			mClient.setShowLoading(true);
		} else {
			mClient.setShowLoading(false);
		}
		mClient.execute(this, mHandler, "get", mPath, null);
	}

	/**
	 * The pending flag is set before the install check. Even when WeChat is missing, the next
	 * onResume therefore enters the code branch and resets the flag.
	 */
	private void pullWechat() {
		UserStatusManager.wechatAuthPending = 1;
		if (mDialog != null && !this.isFinishing()) {
			mDialog.show();
		}
		try {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			String APP_ID = "YOUR_WECHAT_APP_ID";
			IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, false);

			if (api.isWXAppInstalled()) {
				// 将应用的appId注册到微信
				api.registerApp(APP_ID);
				// 发送授权请求
				SendAuth.Req req = new SendAuth.Req();
				// snsapi_userinfo asks for user-info authorization, and WeChat returns state
				// unchanged in its response.
				req.scope = "snsapi_userinfo";
				req.state = "demo_app";
				api.sendReq(req);
			} else {

				Toast toast = Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT);
				toast.show();
			}
		} catch (Exception e) {
			LogUtils.log("Exception", e.toString());
		}
	}

	/**
	 * Sends the WeChat code and handles the reply. On status 1 it opens PhoneBindActivity with the
	 * returned unionid, and phoneTag, read at reply time, decides between bind and change. The
	 * change branch also requires a non-empty phone. Any other status shows msg in a hint dialog.
	 */
	private void requestNetWork(String pathString) {
		AsyncHttpTask ss = new AsyncHttpTask() {

			@Override
			protected void handleJson(JSONObject json) {

				try {
					int status = json.getInt("status");
					String msg = json.getString("msg");
					if (status == 1) {
						String unionid = (String) ResponseParser.getInstance().extractValue(json, "String",
								"unionid");

						if ("bind_phone".equals(phoneTag)) {

							// 绑定手机号
							mIntent.setClass(NumberBindActivity.this, PhoneBindActivity.class);
							mIntent.putExtra("title", "手机绑定");
							mIntent.putExtra("unionid", unionid);
							mIntent.putExtra("tag", "bind_phone");
							startActivity(mIntent);
						} else if ("change_phone".equals(phoneTag) && !"".equals(phone)) {

							// 更换手机号码
							mIntent.setClass(NumberBindActivity.this, PhoneBindActivity.class);
							mIntent.putExtra("title", "手机更换");
							mIntent.putExtra("tag", "change_phone");
							mIntent.putExtra("unionid", unionid);
							startActivity(mIntent);
						}

					} else {
						hintDialog.showHintDialog(NumberBindActivity.this, "温馨提示", msg);
					}
				} catch (Exception E) {
					LogUtils.log("xxx", E.toString());
				}

			}
		};
		ss.setShowLoading(true);
		ss.execute(this, mHandler, "get", pathString, null);
	}

	private Handler mHandler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1 :
					@SuppressWarnings("unchecked")
					HashMap<String, Object> result0 = (HashMap<String, Object>) msg.obj;
					// Unboxing expects status as an Integer in the map; status 1 reloads the bind
					// state so the rows reflect the change.
					int type = (Integer) result0.get("status");
					String message = (String) result0.get("msg");
					if (type == 1) {
						requestNetWork();
					} else {

						Toast.makeText(NumberBindActivity.this, message, Toast.LENGTH_SHORT).show();

					}
					break;

				default :
					break;
			}
		}
	};
}
