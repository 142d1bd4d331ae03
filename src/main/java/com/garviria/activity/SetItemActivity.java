/*
 * Edits one text setting, the shop name, and saves it with a GET request. initData fills the title
 * from the extras and, for shopName, a hint and the current value; the finish button compares the
 * trimmed input with that value and calls setitem only when it changed. setitem shows the dialog,
 * parses the JSON reply, and on status 1 sets UserStatusManager.shopSettingSaved to 1 and closes.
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
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetItemActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back;
	private TextView setitem_title;
	private EditText et_setitem;
	private TextView finish;
	/**
	 * Value passed in as stringname; used to prefill the box and to skip saving when the input is
	 * unchanged.
	 */
	private String stringname;
	/**
	 * Setting kind from the extras; only shopName gets a hint, a prefill and a save request.
	 */
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	};

	@Override
	protected void initView() {
		setContentView(R.layout.setitem);
		back = (LinearLayout) findViewById(R.id.jg_ll_back); 
		finish = (TextView) findViewById(R.id.tv_finish_shop); 
		setitem_title = (TextView) findViewById(R.id.zm_tv_header); 
		et_setitem = (EditText) findViewById(R.id.et_setitem); 
	}

	@Override
	protected void initData() { 
		finish.setVisibility(View.VISIBLE);
		finish.setText("完成");
		Bundle bundle_title = this.getIntent().getExtras();
		if(bundle_title!=null){
		String title = bundle_title.getString("title");
		setitem_title.setText(title);
		type = bundle_title.getString("type");
		stringname = bundle_title.getString("stringname");
			if(type.equals("shopName")){
				et_setitem.setHint("店铺名最长不超过10个汉字");
				if(!stringname.equals("")){
					et_setitem.setText(stringname);
					// Puts the cursor after the prefilled text.
					et_setitem.setSelection(et_setitem.getText().length());
				}
			}
		}
		
	}

	@Override
	protected void initListener() {
		finish.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// The page name is set before calling super, so it is in place when the base class method
		// runs.
		mFragementPageName = "小店昵称修改页面";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "小店昵称修改页面";
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;

		case R.id.tv_finish_shop://点击完成 
			 String content_setitem = this.et_setitem.getText().toString().trim();
			 if(content_setitem.length()>0){
				 // When the input equals the original value, the screen just closes without a
				 // request.
				 if(!content_setitem.equals(stringname)){
					 // The token is read from shared preferences here, not from mAuth.
					 String auth = World.sharedPreferences.getString("auth", "");
					 if(type.equals("shopName")){
						 String path="";
						try {
							// The name is URL-encoded as UTF-8 so spaces and non-ASCII characters
							// survive in the query string; on the encoding error the click does
							// nothing.
							path = UserStatusManager.apiUrl+ "&mod=Shop&act=nameSet&shopName="+URLEncoder.encode(content_setitem, "UTF-8")+"&auth="+auth;
						} catch (UnsupportedEncodingException e) {
							return;
						}
						 this.setitem(path);
					 }
				 }else{
					finish();
					break;
				}
			}else{
				Toast.makeText(SetItemActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
			 }
			break;
		}
	}
	private void setitem(String path) {
		// The dialog is shown, and later dismissed, only while the activity is not finishing.
		if (this.mDialog != null && !isFinishing()) {
			this.mDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, new AsyncResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (mDialog != null && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					LogUtils.log("responseBody", new String(responseBody));
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					// Only status 1 counts as saved; any other status shows the server message and
					// keeps the screen open for another try.
					if(status==1){
						Toast.makeText(SetItemActivity.this, msg, Toast.LENGTH_SHORT).show();
						UserStatusManager.shopSettingSaved=1;
						finish();
					}else{
						Toast.makeText(SetItemActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (mDialog != null && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}

				// Transport failures show a generic failure toast and leave the input in place.
				Toast.makeText(SetItemActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
