/*
 * Lets the user choose where an item identified by the `tid` extra is recommended, then submits
 * that choice. initData reads `tid` and `rtype` from the intent, adjusts the prompt to `rtype`,
 * and posts act=recommendList. The shared `client` parses the returned `content` array into maps,
 * which RecommendTypeAdapter lists. The finish button posts act=recommend with the adapter's
 * selected skiptype and infoid. Both requests go through the same `client`, so `operation` tells
 * its handleJson which reply it is reading and must be set before each execute.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.RecommendTypeAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.api.ResponseParser;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private Intent mIntent;

	private ListView listview;
	private RecommendTypeAdapter mRecommendTypeAdapter;
	private List<HashMap<String, Object>> recommendList;

	private com.garviria.task.AsyncHttpTask client;
	private com.garviria.asynchttp.RequestParams params;
	private String tid = "";
	private String rtype = "";
	/**
	 * Tells handleJson which request the reply belongs to: "request_data" for the list load,
	 * switched to "finish" by onClick just before the submit request.
	 */
	private String operation = "request_data";
	/**
	 * Base endpoint shared by both requests; the `act` parameter, not the URL, selects the list or
	 * submit action.
	 */
	private String path = UserStatusManager.ApiUrl + "&mod=Common";
	private TextView tv_finish_shop;
	private AbstractDialogFactory hintDialog;
	private EditText input_title;
	private TextView tv_open_type;
	
	/**
	 * Passed to every client.execute call; it adds nothing to UserInfoHandler's own handling.
	 */
	private com.garviria.handler.UserInfoHandler handler = new com.garviria.handler.UserInfoHandler(this){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	@Override
	protected void initView() {
		setContentView(R.layout.activity_recommend);
		input_title = (EditText) findViewById(R.id.input_title);
		listview = (ListView) findViewById(R.id.listview);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
		tv_finish_shop.setVisibility(View.VISIBLE);
		tv_open_type = (TextView) findViewById(R.id.tv_open_type);
	}

	@Override
	protected void initData() {
		mIntent = new Intent();
		zm_tv_header.setText("推荐");
		Intent intent = getIntent();
		if (intent != null) {
			tid = intent.getStringExtra("tid");
			rtype = intent.getStringExtra("rtype");
		}
		// rtype "1" asks for an open mode only, while "2" also reveals the title field that
		// onClick requires before submitting.
		if(rtype.equals("1")){
			tv_open_type.setText("请选择打开方式");
		}else if(rtype.equals("2")){
			tv_open_type.setText("推荐到");
			input_title.setVisibility(View.VISIBLE);
		}
		
		hintDialog = new AbstractDialogFactory() {
			@Override
			protected void onConfirm() {
			}

			@Override
			protected void onCancel() {
			}
		};
		// Reply handler for both requests: status and msg are read first, then `operation` decides
		// whether to fill the list or finish the submit flow.
		client = new com.garviria.task.AsyncHttpTask() {
			@Override
			protected void handleJson(JSONObject json) {
				Object obj;
				try {
					// extractValue is asked for an "int", so the result is unboxed through an
					// Integer cast.
					obj = ResponseParser.getInstance().extractValue(json,"int","status");
					int status = ((Integer) obj).intValue();
					String msg = (String) ResponseParser.getInstance().extractValue(json,"String", "msg");
					if (operation.equals("request_data")) {
						if (status == 1) {
							// Each successful list reply builds a fresh list of maps holding
							// skiptype, infoid and title.
							recommendList = new ArrayList<HashMap<String, Object>>();
							JSONArray content = (JSONArray) ResponseParser.getInstance().extractValue(json,"JSONArray", "content");
							if ((content != null) && (content.length() > 0)) {
								for (int i = 0; i < content.length(); i++) {
									JSONObject tmpJson = (JSONObject) content.get(i);
									HashMap<String, Object> tmp = new HashMap<String, Object>();
									tmp.put("skiptype",(String) ResponseParser.getInstance().extractValue(tmpJson, "String", "skiptype"));
									tmp.put("infoid",(String) ResponseParser.getInstance().extractValue(tmpJson, "String", "infoid"));
									tmp.put("title",(String) ResponseParser.getInstance().extractValue(tmpJson, "String", "title"));
									recommendList.add(tmp);
								}
							}
							// The adapter is created and attached once; later replies only call
							// notifyDataSetChanged on it.
							if (mRecommendTypeAdapter == null) {
								mRecommendTypeAdapter = new RecommendTypeAdapter(RecommendActivity.this, recommendList);
								listview.setAdapter(mRecommendTypeAdapter);
							} else {
								mRecommendTypeAdapter.notifyDataSetChanged();
							}
						}
					} else if (operation.equals("finish")) {
						if (status == 1) {
							// A successful submit with rtype "1" just closes the screen. With
							// rtype "2" it first opens TagListActivity, passing the chosen infoid
							// as "tagid".
							if(rtype.equals("1")){
								RecommendActivity.this.finish();
							}else if(rtype.equals("2")){
								mIntent.setClass(RecommendActivity.this, TagListActivity.class);
								mIntent.putExtra("tagid", mRecommendTypeAdapter.mInfoid);
								startActivity(mIntent);
								RecommendActivity.this.finish();
							}
						} else {
							// Any non-1 submit status shows the server's msg in a hint dialog, and
							// the screen stays open.
							hintDialog.createUpdateDialog(RecommendActivity.this,
									"温馨提示", msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The list request is sent as soon as the data is set up, with `operation` still at
		// "request_data".
		params = new com.garviria.asynchttp.RequestParams();
		params.put("tid", tid);
		params.put("auth", mAuth);
		params.put("rtype", rtype);
		params.put("act", "recommendList");
		client.execute(RecommendActivity.this, handler, "post", path, params);
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		tv_finish_shop.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.tv_finish_shop:
			// Until the list reply has created the adapter there is no selection, so the tap is
			// ignored.
			if (mRecommendTypeAdapter == null) {
				break;
			}
			String inputString = input_title.getText().toString().trim();
			// rtype "1" needs both a skiptype and an infoid selected in the adapter; the title is
			// sent as a single space because there is no user title in this mode.
			if(rtype.equals("1")){
				if(!TextUtils.isEmpty(mRecommendTypeAdapter.mSkiptype) && !TextUtils.isEmpty(mRecommendTypeAdapter.mInfoid)){
					operation = "finish";
					params = new com.garviria.asynchttp.RequestParams();
					params.put("tid", tid);
					params.put("auth", mAuth);
					params.put("skiptype", mRecommendTypeAdapter.mSkiptype);
					params.put("infoid", mRecommendTypeAdapter.mInfoid);
					params.put("title", " ");
					params.put("act", "recommend");
					params.put("rtype", rtype);
					// the auth token is left out of the log
					LogUtils.log("RequestParams", "tid=" + tid + "&skiptype=" + mRecommendTypeAdapter.mSkiptype
							+ "&infoid=" + mRecommendTypeAdapter.mInfoid + "&rtype=" + rtype);
					client.execute(this, handler, "post", path, params);
				}else{
					hintDialog.createUpdateDialog(RecommendActivity.this,
							"温馨提示", "请至少选择一项打开方式");
				}
			}else if(rtype.equals("2")){
				// rtype "2" only checks the trimmed title, so skiptype and infoid are sent as
				// whatever the adapter currently holds.
				if(inputString != null && inputString.length() > 0){
					operation = "finish";
					params = new com.garviria.asynchttp.RequestParams();
					params.put("tid", tid);
					params.put("auth", mAuth);
					params.put("skiptype", mRecommendTypeAdapter.mSkiptype);
					params.put("infoid", mRecommendTypeAdapter.mInfoid);
					params.put("title", inputString);
					params.put("act", "recommend");
					params.put("rtype", rtype);
					// the auth token is left out of the log
					LogUtils.log("RequestParams", "tid=" + tid + "&skiptype=" + mRecommendTypeAdapter.mSkiptype
							+ "&infoid=" + mRecommendTypeAdapter.mInfoid + "&rtype=" + rtype);
					client.execute(this, handler, "post", path, params);
				}else{
					hintDialog.createUpdateDialog(RecommendActivity.this,
							"温馨提示", "请输入标题");
				}
			}
			break;
		}

	}
}
