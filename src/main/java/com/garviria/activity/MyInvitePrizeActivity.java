/*
 * Shows the signed-in user's invite prizes as a paged list. initData builds one SimpleTask for the
 * reward endpoint, and both pull-to-refresh and scrolling to the bottom point that same task at a
 * new page through buildUrl and createRequest. Each parsed page reaches handler as msg.what 1:
 * page 1 clears mList first, and later pages are appended. The adapter is bound to mList once and
 * is only notified after that. The page field is the cursor all these paths share, so it must be
 * set before a request is built.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyInvitePrizeAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

// 我的奖品
public class MyInvitePrizeActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private RelativeLayout rl_head;
	private RefreshListView listview;
	private LinearLayout ll_footer;
	private SimpleTask mSimpleTask;
	private LinearLayout ll_back;
	/**
	 * Every row on screen. It is handed to the adapter when the adapter is built, and after that
	 * it is only cleared and added to in place.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private View footerview;
	private MyInvitePrizeAdapter adapter;
	/**
	 * The last page exactly as the handler received it, replaced on each response.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * 1-based number of the page last requested. The handler reads it to choose between clearing
	 * and appending, and scroll paging divides by it.
	 */
	private int page = 1;
	private RelativeLayout rl_parent;
	private RelativeLayout invite_friend;
	private View popshare;
	/**
	 * Map from the starting Intent, read only for "invcode" and "shareurl". It stays null when the
	 * extra is absent.
	 */
	private HashMap<String, Object> result;
	private String inviteMyPrizePath = UserStatusManager.apiUrl + "&mod=UCenter&act=myReward&auth=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.person_info_zan);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		// Inflated without a parent and then added as the list's footer. ll_footer inside it is
		// the loading row that the handler and scroll paging show or hide.
		footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
		listview = (RefreshListView) findViewById(R.id.jg_listview);
		ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		TextView tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_header.setText("我的奖品");
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		invite_friend = (RelativeLayout) findViewById(R.id.invite_friend);
		invite_friend.setVisibility(View.VISIBLE);
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
		popshare = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Unchecked cast of the serializable extra, which is null if the Intent does not carry
			// "result".
			result = (HashMap<String, Object>) intent.getSerializableExtra("result");
		}
		if (World.isNetWorkConnect(MyInvitePrizeActivity.this)) {
			// The task is created only once. Pull-to-refresh comes back here while it is missing,
			// and scroll paging reuses it without a null check.
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				mSimpleTask = new SimpleTask(this, params, handler, inviteMyPrizePath) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance()
								.parseTaskList(response);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}
		}else {
			Toast.makeText(MyInvitePrizeActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
		ll_back.setOnClickListener(this);
		rl_head.setOnClickListener(this);
		invite_friend.setOnClickListener(this);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				if (World.isNetWorkConnect(MyInvitePrizeActivity.this)) {
					// Going back to page 1 makes the handler clear mList before adding rows, so a
					// refresh replaces the list instead of appending to it. Only done when online,
					// so an offline refresh keeps the page of the rows shown.
					page = 1;
					if (isLogin) {
						if (mSimpleTask == null) {
							initData();
							return;
						}
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("page", page);
						params.put("auth", mAuth);
						mSimpleTask.showLoadingDialog();
						mSimpleTask.buildUrl(params);
						mSimpleTask.setShowDialog(false);
						mSimpleTask.createRequest();
					} else {
						Intent intent = new Intent(MyInvitePrizeActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}else  {
					Toast.makeText(MyInvitePrizeActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The msg.obj cast is unchecked, and it may be null or empty.
				list = (List<HashMap<String, Object>>) msg.obj;
				listview.onRefreshFinished();
				// A page-1 response replaces every row, whether it comes from the first load or
				// from a refresh.
				if (page == 1 && mList != null) {
					mList.clear();
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// Exactly 10 rows means a full page, so more may follow. The footer stays
					// INVISIBLE and keeps its space, while a short or empty page removes it with
					// GONE.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					}else {
						ll_footer.setVisibility(View.GONE);
					}
				}else {
					ll_footer.setVisibility(View.GONE);
				}
				// The adapter is created on the first response only. Later responses just notify
				// it, because mList was changed in place.
				if (adapter == null) {
					adapter = new MyInvitePrizeAdapter(MyInvitePrizeActivity.this, mList);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the footer view, so paging starts only once the footer itself is the
		// last visible item.
		int lastItemIndex = view.getLastVisiblePosition();
		listview.firstItemIndex = view.getFirstVisiblePosition();
		if (lastItemIndex == view.getCount() - 1) {
			// Full pages hold 10 rows, so this asks whether every loaded page came back full. For
			// example, page 2 with 20 rows gives 10 and fetches page 3, while page 2 with 15 rows
			// gives 7 and stops.
			if (mList.size() / (page) >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				if (World.isNetWorkConnect(MyInvitePrizeActivity.this)) {
					// Incremented before the params are built, so the request carries the next
					// page. The handler then appends, because page is no longer 1.
					page++;
					if (World.isNetWorkConnect(MyInvitePrizeActivity.this)) {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("page", page);
							params.put("auth", mAuth);
							mSimpleTask.showLoadingDialog();
							mSimpleTask.buildUrl(params);
							mSimpleTask.setShowDialog(false);
							mSimpleTask.createRequest();
					} else {
						Toast.makeText(MyInvitePrizeActivity.this,
								"网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MyInvitePrizeActivity.this,
							"网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			} 
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.rl_head:
			if (listview.getCount() > 0) {
				// A tap on the title bar scrolls back to the first row.
				listview.smoothScrollToPositionFromTop(0, 0, 10);
			}
			break;
		case R.id.invite_friend:
			// The share popup opens only when the Intent supplied the result map.
			if (result !=null) {
				new ShareWindows(MyInvitePrizeActivity.this, mDialog, null, "分享邀请码").showShareWindow(rl_parent, popshare, "死党才推荐给你，青禾珍玩红包和福利多多", "晒过瘾、能交友，玩友信赖的鉴宝社区，注册后输入邀请码 " + (String) result.get("invcode") + " 领取福利!", null,
						(String) result.get("shareurl"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		mFragementPageName = "我的奖品页面";
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mFragementPageName = "我的奖品页面";
		super.onPause();
	}
}
