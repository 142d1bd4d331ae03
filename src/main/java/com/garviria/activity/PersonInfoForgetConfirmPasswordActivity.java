/*
 * A screen for setting a new password. The phone number comes from the launching intent. A click
 * on the submit control checks that both fields are filled in and match, then checks the network,
 * then posts both values to the password update endpoint. The JSON reply decides the next step:
 * status 1 shows the server message, hands parsed data to mHandler as message 99 and closes the
 * screen. Any other status only shows the message.
 */
package com.garviria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import org.apache.http.Header;
import org.json.JSONObject;


public class PersonInfoForgetConfirmPasswordActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
    private TextView zm_tv_header,after;
    private EditTextClear new_password,confirm_password;
    /**
     * Fixed base URL. Each submit builds NextPath from it, so the phone number is added once per
     * request and never piles up.
     */
    private String path = UserStatusManager.apiUrl + "&mod=Passport&act=updatePassword";
    private String NextPath;
    /**
     * Server message from the latest reply that got far enough to read it. The catch block reuses
     * it, so that toast may show an earlier reply's text.
     */
    private String msg;
    private String mobile;
    private String new_password_String;
    private String confirm_password_String;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.confirm_password);
		 back = (LinearLayout) findViewById(R.id.jg_ll_back);
	     zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
	     zm_tv_header.setText("设置新密码");
	     new_password = (EditTextClear) findViewById(R.id.new_password);
	     confirm_password = (EditTextClear) findViewById(R.id.confirm_password);
	     after = (TextView) findViewById(R.id.reset_password_after);
	}

	@Override
	protected void initData() {
		// This value is appended to the request URL as the mobile parameter when the user submits.
		mobile = getIntent().getStringExtra("mobile");
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		after.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		mFragementPageName = "设置新密码页面";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "设置新密码页面";
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.reset_password_after:
			// Trimming makes a field of only spaces count as empty. Leading and trailing spaces
			// are dropped before the values are compared and sent.
			new_password_String = new_password.getText().toString().trim();
			confirm_password_String = confirm_password.getText().toString().trim();
			if (new_password_String!=null&&!new_password_String.equals("")) {
				if (confirm_password_String!=null&&!confirm_password_String.equals("")) {
					// The match is checked on trimmed text, so "abc " and "abc" count as equal.
					if (new_password_String.equals(confirm_password_String)) {
						if (World.isNetWorkConnect(PersonInfoForgetConfirmPasswordActivity.this)) {
				    		NextPath = path + "&mobile=" + mobile;
				    		RequestParams params = new RequestParams();
				    		params.put("newPwd", new_password_String);
				    		params.put("confirmPwd", confirm_password_String);
				    		confirmPassword(NextPath, params);
				    	}else{
				    		Toast.makeText(PersonInfoForgetConfirmPasswordActivity.this,"网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				    	}
					}else{
						Toast.makeText(PersonInfoForgetConfirmPasswordActivity.this,"新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(PersonInfoForgetConfirmPasswordActivity.this,"请输入密码", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(PersonInfoForgetConfirmPasswordActivity.this,"请输入密码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void confirmPassword(String url, RequestParams params){
		// The progress dialog is shown only when one exists and the activity is not already
		// finishing.
		if(mDialog!=null&&!isFinishing()){
			mDialog.show();
		}
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(url, params, new AsyncResponseHandler() {
			@Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogUtils.log("statusCode",String.valueOf(statusCode));
				LogUtils.log("responseBody", new String(responseBody));
				// The dialog is closed before parsing, so it also closes when the body is not
				// valid JSON.
				if (mDialog!=null&&!isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				JSONObject mJsonObject;
				try {
					mJsonObject = new JSONObject(new String(responseBody));
					LogUtils.log("responseBody", new String(responseBody));
					// getInt and getString throw if a key is missing or of the wrong type, which
					// sends control to the catch block.
					int status = mJsonObject.getInt("status");
					msg = mJsonObject.getString("msg");
					// On success the toast uses the application context, so it stays visible after
					// finish() closes this screen.
					if (status == 1) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						Message message = Message.obtain();
						message.what = 99;
						message.obj = PublicMethodUtil.getInstance().parseHomeInfo(mJsonObject);
						mHandler.sendMessage(message);
						finish();
					}else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
 				if (mDialog!=null&&!isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	/**
	 * The subclass only calls super, so UserInfoHandler, created with this activity, decides what
	 * happens with message 99.
	 */
	private Handler mHandler = new UserInfoHandler(this) {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    } ;
}
