/*
 * Collects a phone number and SMS code for real-name shop verification, requests the code through
 * a direct POST to send_sms and then submits phone plus code to verifyShop through a reusable
 * SimpleTask. A 60-second CountDownTimer locks the get-code button after a successful send. The
 * shared field phonenumber is filled in onClick before registphone reads it, so the send request
 * always uses the text just typed. When mHandler receives a message with what equal to 1, it opens
 * RealNameConfirmActivity and closes this screen.
 */
package com.garviria.activity.market;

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
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 实名认证下一步手机号验证
 */
public class RealNameConfirmPhoneActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header, tv_finish_shop;
	private EditText et_phone, register_et_code;
	/**
	 * Refreshed from et_phone on every tap of get-code or next; registphone has no parameter and
	 * reads this field, so it must only run after onClick has set it.
	 */
	private String phonenumber;
	private TextView register_tv_getcode;
	/**
	 * Built once in initData and restarted for each successful send; start() on a running
	 * CountDownTimer restarts the count from the full duration.
	 */
	private SendCodeTimer time;
	/**
	 * Null until the first next tap; later taps reset and reuse the same task instead of building
	 * a new one.
	 */
	private SimpleTask mSimpleTask;

	@Override
	protected void onResume()
	{
		mFragementPageName = "实名认证手机验证界面";
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		mFragementPageName = "实名认证手机验证界面";
		super.onPause();
	}

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_realname_confirm_phone);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
		et_phone = (EditText) findViewById(R.id.et_phone);
		register_et_code = (EditText) findViewById(R.id.register_et_code);
		register_tv_getcode = (TextView) findViewById(R.id.register_tv_getcode);
	}

	@Override
	protected void initData()
	{
		tv_finish_shop.setText("下一步");
		tv_finish_shop.setVisibility(View.VISIBLE);
		zm_tv_header.setText("手机验证");
		// 60000 ms total with 1000 ms ticks gives about sixty updates, so the button counts down
		// from 59 or 60 to 1 before onFinish.
		time = new SendCodeTimer(60000, 1000);
		World.getInstance().addShopInfoActivity(RealNameConfirmPhoneActivity.this);
	}

	@Override
	protected void initListener()
	{
		register_tv_getcode.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);
		tv_finish_shop.setOnClickListener(this);
	}

	/**
	 * Sends mobile, auth and type verifyShop to send_sms. On status 1 it starts the countdown and
	 * posts a what 99 message to mHandler. On any other status it toasts the server msg. A parse
	 * error is only logged, so the user sees no message and the button stays clickable.
	 */
	private void registphone()
	{
		String url = UserStatusManager.apiUrl + "&mod=Passport&act=send_sms";
		// Showing or closing a dialog on a finishing activity can throw a window-token error, so
		// both the show and the later dismissals are guarded.
		if (!isFinishing())
		{
			mDialog.show();
		}
		RequestParams params = new RequestParams();
		params.put("mobile", phonenumber);
		params.put("auth", mAuth);
		params.put("type", "verifyShop");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(url, params, new AsyncResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				if (!isFinishing())
				{
					mDialog.cancel();
					mDialog.dismiss();
				}
				try
				{
					// The body is decoded with the platform default charset and must be JSON with
					// an integer status and a string msg. A missing key throws and lands in the
					// catch below.
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					LogUtils.log("responseBody", new String(responseBody));
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					if (status == 1)
					{
						// The timer starts only on status 1, so a rejected number leaves the
						// button free for another try.
						time.start();
						Message mg = Message.obtain();
						// The switch in mHandler acts only on 1, so this message goes only to the
						// base UserInfoHandler.handleMessage.
						mg.what = 99;
						mg.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonObject);
						mHandler.sendMessage(mg);
					} else
					{
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e)
				{
					LogUtils.log("e", e.toString());
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{

				if (!isFinishing())
				{
					mDialog.cancel();
					mDialog.dismiss();
				}
				// A transport failure shows a fixed toast and does not start the timer.
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Locks the get-code button while the count runs and shows the seconds left. onFinish restores
	 * the original label and clickability.
	 */
	class SendCodeTimer extends CountDownTimer
	{

		public SendCodeTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			register_tv_getcode.setText("获取验证码");
			register_tv_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			register_tv_getcode.setClickable(false);
			// Integer division drops the fraction: 59400 ms left shows 重新发送(59), and 999 ms shows
			// 重新发送(0).
			register_tv_getcode.setText("重新发送(" + millisUntilFinished / 1000 + ")");

		}

	}

	/**
	 * Given to mSimpleTask at construction. After the base handling, only what 1 is acted on;
	 * finish() removes this screen, so Back from the next screen does not return here.
	 */
	private Handler mHandler = new UserInfoHandler(this)
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				Intent intent = new Intent(RealNameConfirmPhoneActivity.this, RealNameConfirmActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	/**
	 * Posts code, mobile and auth to the given url if the network is up, otherwise it only shows a
	 * toast. Both branches send the same map and show the dialog.
	 */
	private void visitInternet(String url, final String mbile, String code)
	{
		if (World.isNetWorkConnect(RealNameConfirmPhoneActivity.this))
		{
			if (mSimpleTask == null)
			{
				HashMap<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("code", code);
				postParams.put("mobile", mbile);
				postParams.put("auth", mAuth);
				mSimpleTask = new SimpleTask(RealNameConfirmPhoneActivity.this, postParams, mHandler, url)
				{
					@Override
					protected Object parseResponse(JSONObject response)
					{		
						// The task's parsed result is whatever ResponseParser.getMessageIfOk
						// returns for the raw response.
						return ResponseParser.getInstance().getMessageIfOk(response);
					}
				};

				mSimpleTask.setShowDialog(true);
				mSimpleTask.start();
			} else
			{
				HashMap<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("code", code);
				postParams.put("mobile", mbile);
				postParams.put("auth", mAuth);
				// reset comes before buildUrl and start, so the reused task runs again with the
				// new parameter map.
				mSimpleTask.reset();
				mSimpleTask.buildUrl(postParams);
				mSimpleTask.setShowDialog(true);
				mSimpleTask.start();
			}
		} else
		{
			Toast.makeText(RealNameConfirmPhoneActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v)
	{
		String url = "";
		switch (v.getId())
		{
		case R.id.jg_ll_back: // 返回
			finish();
			break;

		case R.id.tv_finish_shop:// 下一步
			url = UserStatusManager.apiUrl + "&mod=Shop&act=verifyShop";
			// Only emptiness is checked here; the phone format is checked only on the get-code
			// path.
			phonenumber = et_phone.getText().toString().trim();
			String code = register_et_code.getText().toString().trim();
			if (phonenumber.isEmpty())
			{
				ToastUtil.showToast(this, "手机号码不能为空");
			} else if (code.isEmpty())
			{
				ToastUtil.showToast(this, "验证码不能为空");
			} else
			{
				visitInternet(url, phonenumber, code);
			}
			break;
		case R.id.register_tv_getcode:// 获取验证码
			phonenumber = et_phone.getText().toString().trim();
			LogUtils.log("headers", phonenumber);
			// The checks run in order (empty, then StringUtils2.isPhoneNumber, then network), and
			// each failure gives its own toast without sending.
			if (phonenumber != null && !phonenumber.equals(""))
			{
				if (StringUtils2.isPhoneNumber(phonenumber))
				{
					if (World.isNetWorkConnect(RealNameConfirmPhoneActivity.this))
					{
						registphone();
					} else
					{
						Toast.makeText(RealNameConfirmPhoneActivity.this, "网络连接异常，请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}

				} else
				{
					Toast.makeText(RealNameConfirmPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				}

			} else
			{
				Toast.makeText(RealNameConfirmPhoneActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	};
}
