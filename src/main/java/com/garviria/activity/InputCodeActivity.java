/*
 * Lets the user submit an invitation code. A tap on the confirm button sends a GET with the
 * trimmed code and the inherited auth value if the user is logged in, and otherwise opens
 * LoginActivity. The first parsed entry's status then picks the dialog and whether the two hint
 * views show: 0 and 2 show the shared hint dialog, and 1 shows a confirm dialog that closes the
 * screen. Only status 2 reveals the hints.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InputCodeActivity extends BaseActivity implements OnClickListener {
	private TextView back, hide1, hide2;
	private RelativeLayout ensure;
	private AsyncHttpTask client;
	/**
	 * MyUrl ends in "auth=", so onClick appends the auth value straight after it, followed by
	 * "&icode=" and the code.
	 */
	private String MyUrl = UserStatusManager.apiUrl
			+ "&mod=UCenter&act=doInvitation&auth=";
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private String code, msgString;
	private int status;
	private EditText inputcode;
	private RelativeLayout help;
	/**
	 * Passed to client.execute; the override only delegates, so all message handling is
	 * UserInfoHandler's own.
	 */
	private Handler handler =new UserInfoHandler(InputCodeActivity.this){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		

	};
	private SimpleTask mSimpleTask;
	
	@Override
	protected void initView(){
		setContentView(R.layout.activity_inputcode);
		back = (TextView) findViewById(R.id.tv_myback);
		hide1 = (TextView) findViewById(R.id.tv_hide);
		hide2 = (TextView) findViewById(R.id.tv_hide2);
		ensure = (RelativeLayout) findViewById(R.id.ensure);
		help = (RelativeLayout) findViewById(R.id.help);
		inputcode = (EditText) findViewById(R.id.et_inputcode);
	}
	@Override
	protected void initData(){
	}
	@Override
	protected void initListener(){
		back.setOnClickListener(this);
		ensure.setOnClickListener(this);
		help.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_myback:
			finish();
			break;
		case R.id.ensure:
			// The text is trimmed before the check, so input of only spaces shows the prompt
			// instead of sending a request.
			if (TextUtils.isEmpty(inputcode.getText().toString().trim())) {
				Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show();
			} else {
				// For example, an entry of " AB12 " becomes MyUrl + mAuth + "&icode=AB12".
				String myUrl = MyUrl + mAuth + "&icode="
						+ inputcode.getText().toString().trim();
				if (isLogin) {
					// Each tap builds a new task. Only the first parsed entry is read, and a null
					// or empty parse result leaves the screen unchanged.
					client = new AsyncHttpTask() {

						@Override
						protected void handleJson(JSONObject jsonObj) {
							list = new ResponseParser()
									.parseResult(jsonObj);
							if (list != null && list.size() > 0) {
								// The value is cast straight to Integer, so the parser must store
								// an Integer under "status".
								status = (Integer) list.get(0)
										.get("status");
								msgString = list.get(0).get("msg").toString()
										.trim();
								
								if (status == 0) {
									hide1.setVisibility(View.GONE);
									hide2.setVisibility(View.GONE);
									hintDialog.createUpdateDialog(
											InputCodeActivity.this,"温馨提示",
											msgString);
								}
								// On status 1, confirming closes this activity and cancelling
								// leaves it open.
								if (status == 1) {
									hide1.setVisibility(View.GONE);
									hide2.setVisibility(View.GONE);

									new ConfirmDialog() {
										@Override
										protected void onConfirm() {
											finish();
										}

										@Override
										protected void onCancel() {
										}

									}.createUpdateDialog(
											InputCodeActivity.this,"温馨提示",
											msgString);

								}
								// Status 2 is the only branch that makes hide1 and hide2 visible.
								if (status == 2) {
									hide1.setVisibility(View.VISIBLE);
									hide2.setVisibility(View.VISIBLE);
									hintDialog.createUpdateDialog(
											InputCodeActivity.this,"温馨提示",
											msgString);
								}

							}
						}
					};
					client.setShowLoading(true);
					client.execute(InputCodeActivity.this, handler, "get",
							myUrl, null);
				} else {
					Intent loginIntent = new Intent(InputCodeActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				}

			}

			break;

		// Help is registered as a click target, but a tap on it does nothing.
		case R.id.help:

			break;
		default:
			break;
		}
	}
};
