/*
 * Lets the user change either the nickname or the sex, as chosen by the "sign" extra, and sends
 * the change to the server. initData fills the edit box with the current value from "stringname".
 * onClick checks the trimmed text and builds a query URL, which setitem sends. When the server
 * returns status 1, the screen raises UserStatusManager.personInfoNeedsReload, saves a new
 * nickname under "uname" and closes.
 */
package com.garviria.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncHttpResponseHandler;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PersonInfoSetActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout jg_ll_back;
	private TextView jg_tv_finish, zm_tv_header;
	private EditText jg_edit_name;
	private String sign;
	/**
	 * Both base URLs end in "auth=", so the stored auth token is appended directly, followed by
	 * the field parameter.
	 */
	private String sexPath = UserStatusManager.apiUrl
			+ "&mod=UCenter&act=sexSet&auth=";
	private String namePath = UserStatusManager.apiUrl
			+ "&mod=UCenter&act=nameSet&auth=";
	private String stringname;
	/**
	 * Holds the last text the user submitted; the success callback reads it again to save the new
	 * nickname.
	 */
	private String itemname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {

		setContentView(R.layout.person_info_name);

		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		jg_tv_finish = (TextView) findViewById(R.id.tv_finish_shop);
		jg_edit_name = (EditText) findViewById(R.id.jg_edit_name);
	}

	@Override
	protected void initData() {

		jg_tv_finish.setVisibility(View.VISIBLE);
		jg_tv_finish.setText("保存");

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			sign = bundle.getString("sign");
			// sign picks the header here, and in onClick it picks which request is sent; any other
			// value leaves the header unchanged and makes the save button send nothing.
			if (sign.equals("name")) {
				zm_tv_header.setText("昵称");
			} else if (sign.equals("sex")) {
				zm_tv_header.setText("性别");

			}

			stringname = bundle.getString("stringname");
			jg_edit_name.setText(stringname);
			// Puts the cursor after the prefilled text.
			jg_edit_name.setSelection(jg_edit_name.getText().length());

		}
	}

	@Override
	protected void initListener() {
		jg_tv_finish.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		// Assigned before the super call, so the value is already set when the base implementation
		// runs.
		mFragementPageName = "修改昵称页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "修改昵称页面";
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.tv_finish_shop:
			// trim() strips only leading and trailing blanks, so " ab " passes as "ab", while "a
			// b" fails the space check below.
			itemname = jg_edit_name.getText().toString().trim();
			if (!itemname.contains(" ")) {

				if (null == itemname || itemname.equals("")) {
					Toast.makeText(PersonInfoSetActivity.this, "输入内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (itemname.equals(stringname)) {

					// Compares against the value the screen opened with, so saving unchanged text
					// makes no request.
					Toast.makeText(PersonInfoSetActivity.this, "您没有任何更改",
							Toast.LENGTH_SHORT).show();
				} else {

					String auth = World.sharedPreferences.getString("auth", "");
					if (sign.equals("name")) {

						// length() counts UTF-16 units, so ten Chinese characters pass and eleven
						// are rejected.
						if (itemname.length() <= 10) {
							String encodedName;
							try {
								// Encoding keeps non-ASCII and reserved characters intact in the
								// query, for example "&" becomes "%26" and cannot start a new
								// parameter.
								encodedName = URLEncoder.encode(itemname, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								encodedName = itemname;
							}
							setitem(namePath + auth + "&name=" + encodedName);
						} else {
							Toast.makeText(PersonInfoSetActivity.this,
									"输入的字数不能大于10个", Toast.LENGTH_SHORT).show();
						}

					} else if (sign.equals("sex")) {

						if (!itemname.equals("男") && !itemname.equals("女")) {
							Toast.makeText(PersonInfoSetActivity.this, "请输入正确的性别",
									Toast.LENGTH_SHORT).show();
						} else {

							if (itemname.equals("男")) {
								// The server takes 男 as sex=1 and 女 as sex=2.
								setitem(sexPath + auth + "&sex=1");
							} else if (itemname.equals("女")) {
								setitem(sexPath + auth + "&sex=2");
							}
						}
					}
				}
			} else {
				Toast.makeText(PersonInfoSetActivity.this, "输入内容不能有空格",
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	// 修改昵称或者性别
	private void setitem(String path) {
		// isFinishing() keeps the dialog from being shown on a window that is closing.
		if (null != mDialog && !isFinishing()) {
			mDialog.show();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		LogUtils.log("path", path);
		client.b(path, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The loading dialog is closed before parsing, so it goes away whatever the body
				// contains.
				if (null != mDialog && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				try {

					JSONObject object = new JSONObject(new String(responseBody));
					LogUtils.log("responseBody", new String(responseBody));
					int status = object.getInt("status");
					String msg = object.getString("msg");
					if (status == 1) {

						// The shared flag is raised before the screen closes.
						UserStatusManager.personInfoNeedsReload = 1;

						// 只有修改昵称时才更新保存的用户名
						if ("name".equals(sign)) {
							World.sharedPreferences.edit()
									.putString("uname", itemname).commit();
						}
						// The screen closes only on status 1; otherwise it stays open with the
						// server's message so the user can correct the input.
						finish();

					} else {
						Toast.makeText(PersonInfoSetActivity.this, msg,
								Toast.LENGTH_SHORT).show();

					}

				} catch (Exception e) {
					// Parse errors are only logged, with no message to the user.
					LogUtils.log("e", e.toString());
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				if (null != mDialog && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}

				Toast.makeText(PersonInfoSetActivity.this, "网络异常，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

}
