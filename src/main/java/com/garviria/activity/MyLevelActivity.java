/*
 * Shows the user's level. A SimpleTask fetches level info, and the handler passes the parsed map
 * to bindData, which fills the header views and binds the rule list. The task is created in
 * initData, and each later onResume reuses it. Tapping a rule row acts on the row's "type": it
 * signs in for the day, opens a share popup, or sets returnToCommunityTab and calls
 * mApp.Exitlevel. Two static flags in UserStatusManager carry state between calls: SignIn sets
 * signedInToday and onResume reacts to it, while onStart clears shareStarted after closing the
 * share dialog.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyLevelAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncHttpResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.LogUtils;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/** 我的等级 */
public class MyLevelActivity extends BaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener {
	private LinearLayout jg_ll_back;
	/**
	 * The auth value is appended straight onto this URL, so the task is given empty params.
	 */
	private String path = UserStatusManager.apiUrl + "&mod=UCenter&act=myLevel&auth=";
	private SimpleTask mSimpleTask;
	private RelativeLayout rl_head;
	private ListView listview;
	private LinearLayout ll_credit_rule;
	private TextView cur_level_credit;
	private TextView next_level_credit;
	private TextView pre_level_credit;
	private TextView next_level;
	private TextView pre_level;
	private TextView cur_level;
	private LinearLayout ll_pre_level;
	private MyLevelAdapter myLevelAdapter;
	private CircleImageView head_img;
	private LinearLayout ll_parent;
	private View popshare;
	/**
	 * Holds the last share popup so that onStart can close it.
	 */
	private PopupWindow pw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_level);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		TextView tv_title = (TextView) findViewById(R.id.zm_tv_header);
		tv_title.setText("我的等级");
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		listview = (ListView) findViewById(R.id.my_level_listview);
		View convertView = getLayoutInflater().inflate(R.layout.my_level_head, null);
		// The header is added before any adapter is set. Position 0 is therefore the header, whose
		// item data is null, and onItemClick skips it through its null check.
		listview.addHeaderView(convertView);
		head_img = (CircleImageView) convertView.findViewById(R.id.head_img);
		cur_level = (TextView) convertView.findViewById(R.id.cur_level);
		cur_level_credit = (TextView) convertView.findViewById(R.id.cur_level_credit);
		ll_pre_level = (LinearLayout) convertView.findViewById(R.id.ll_pre_level);
		pre_level = (TextView) convertView.findViewById(R.id.pre_level);
		pre_level_credit = (TextView) convertView.findViewById(R.id.pre_level_credit);
		next_level = (TextView) convertView.findViewById(R.id.next_level);
		next_level_credit = (TextView) convertView.findViewById(R.id.next_level_credit);
		ll_credit_rule = (LinearLayout) convertView.findViewById(R.id.ll_credit_rule);
		popshare = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
	}

	@Override
	protected void initData() {
		if (World.isNetWorkConnect(MyLevelActivity.this)) {
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Params stay empty because mAuth is already part of the URL.
				mSimpleTask = new SimpleTask(this, params,
						handler, path + mAuth) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().parseLevelInfo(
								response);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(MyLevelActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		ll_credit_rule.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		rl_head.setOnClickListener(this);
	}

	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				HashMap<String, Object> hashmap = (HashMap<String, Object>) msg.obj;
				
				// A null result leaves the current views as they are.
				if (hashmap !=null) {
					bindData(hashmap);
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void bindData(HashMap<String, Object> hashmap) {
		// Each key (avatar, curLevel, differ, preLevel, nextLevel and their "level" entries) is
		// read without a check, so a missing one throws here.
		World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + hashmap.get("avatar").toString(), head_img);
		HashMap<String, Object> map= (HashMap<String, Object>) hashmap.get("curLevel");
		cur_level.setText(map.get("level").toString());
		// "differ" is the number of points still needed to reach the next level.
		cur_level_credit.setText("还需 " + hashmap.get("differ").toString() + " 积分升级");
		map = (HashMap<String, Object>) hashmap.get("preLevel");
		// A previous level of "Lv0" hides that block with INVISIBLE, so the layout keeps its
		// space.
		if (map.get("level").toString().equals("Lv0")) {
			ll_pre_level.setVisibility(View.INVISIBLE);
		}else {
			ll_pre_level.setVisibility(View.VISIBLE);
			pre_level.setText(map.get("level").toString());
			// The previous level shows its upper credit bound, and the next level shows its lower
			// bound.
			pre_level_credit.setText(map.get("credithigher").toString());
		}
		map = (HashMap<String, Object>) hashmap.get("nextLevel");
		next_level.setText(map.get("level").toString());
		next_level_credit.setText(map.get("creditlower").toString());
		List<HashMap<String, String>> ruleList = (List<HashMap<String, String>>) hashmap.get("ruleList");
		// The adapter is built from the first ruleList received. Later binds only redraw the
		// existing adapter.
		if (myLevelAdapter ==null) {
			myLevelAdapter = new MyLevelAdapter(MyLevelActivity.this, ruleList);
			listview.setAdapter(myLevelAdapter);
		}else {
			myLevelAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.rl_head:
			if (listview.getCount() > 0) {
				listview.smoothScrollToPositionFromTop(0, 0, 10);
			}
			break;
		case R.id.ll_credit_rule:
			Intent intent = new Intent(MyLevelActivity.this, LiuLanQiActivity.class);
			intent.putExtra("url", UserStatusManager.homeUrl + "&mod=Thread&act=levelRule");
			intent.putExtra("title", "积分规则");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getAdapter returns the header-wrapping adapter here, so positions line up with the
		// header and rows. For the header, getItem returns null.
		HashMap<String, String> hashMap = (HashMap<String, String>) parent.getAdapter().getItem(position);
		if (hashMap !=null) {
			String type = hashMap.get("type").toString();  //"1":签到  "8":等级分享
			if (type.equals("1")) {
				// Sign-in runs only while signedInToday is 0. A successful sign-in sets it to 1, so
				// later taps do nothing.
				if (UserStatusManager.signedInToday ==0) {
					SignIn();
				}
			}else if (type.equals("8")) {
				// Sharing requires a login. Otherwise the login screen opens instead.
				if (World.Is_login()) {
					String mUrl = UserStatusManager.homeUrl + "&mod=Thread&act=download";
					pw = new ShareWindows(MyLevelActivity.this, mDialog,"0", "等级分享下载app链接").showShareWindowWithoutImage(ll_parent, popshare, "青禾珍玩", "做玩友信赖的鉴宝社区", mUrl);
				}else {
					startActivity(new Intent(MyLevelActivity.this, LoginActivity.class));
				}
			}else {
				// Any type other than "1" or "8" takes this branch.
				UserStatusManager.returnToCommunityTab = 1;
				// 执行退出
				mApp.Exitlevel();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// shareStarted works as a one-shot flag. The open dialog and share popup are closed once,
		// then the flag is cleared.
		if (UserStatusManager.shareStarted ==1) {
			if (mDialog !=null && !isFinishing()) {
				mDialog.cancel();
				mDialog.dismiss();
			}
			if (pw !=null && pw.isShowing()) {
				pw.dismiss();
			}
			UserStatusManager.shareStarted = 0;
		}
	}

	@Override
	public void onResume() {
		mFragementPageName = "我的等级";
		super.onResume();
		// After the first load, each return to the screen refetches the level data with the same
		// task.
		if (mSimpleTask !=null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			mSimpleTask.showLoadingDialog();
			mSimpleTask.buildUrl(params);
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		}
		// The rows are redrawn after a sign-in has set signedInToday to 1.
		if (myLevelAdapter !=null && UserStatusManager.signedInToday ==1) {
			myLevelAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		mFragementPageName = "我的等级";
		super.onPause();
	}
	
	// 每日签到
	private void SignIn() {
		// This local path hides the field of the same name and targets the sign-in endpoint.
		String path = UserStatusManager.apiUrl + "&mod=UCenter&act=signIn&auth=";
		if (mDialog !=null && !isFinishing()) {
			mDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Sends the sign-in request with empty params. Only one of the two callbacks below
		// follows.
		client.a(path + mAuth,params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						// the auth token is left out of the log
						LogUtils.log("path", path);
						LogUtils.log("statusCode", String.valueOf(statusCode));
						LogUtils.log("responseBody", new String(responseBody));
						// The dialog is closed before parsing, so it closes on every successful
						// HTTP response, whatever the body says.
						if (mDialog !=null && !isFinishing()) {
							mDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody)); 
							// getInt and getString throw when a key is missing. The catch below
							// only logs that, so a malformed body shows no toast.
							int status = jsonObject.getInt("status");
							String msg = jsonObject.getString("msg");
							if (status ==1) {
								// The flag is set before "gold" and "skipurl" are read, so the
								// sign-in still counts if reading either one then throws.
								UserStatusManager.signedInToday = 1;
								String gold = jsonObject.getString("gold");
								if (gold !=null) {
									gold = gold.trim();
								}
								String skipurl = jsonObject.getString("skipurl");
								if (skipurl !=null) {
									skipurl = skipurl.trim();
								}
								// The trimmed skipurl is passed on as the "url" extra of the page
								// opened after a successful sign-in.
								Intent intent = new Intent(MyLevelActivity.this, YuanBaoIndexActivity.class);
								intent.putExtra("url", skipurl);
								startActivity(intent);
							}else {
								Toast.makeText(MyLevelActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							LogUtils.log("e", e.toString());
						}
					}
					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							byte[] responseBody, Throwable throwable) {
						// On failure the dialog is closed and a generic network error is shown
						// instead of a server message.
						if (mDialog !=null && !isFinishing()) {
							mDialog.dismiss();
						}
						Toast.makeText(MyLevelActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
}
