/*
 * Shows a paged, pull-to-refresh list of followed users: the signed-in user's own list, or another
 * user's by uid when the intent carries type "other". initData fixes the request URL and starts
 * one SimpleTask for page 1. Pull-to-refresh and scrolling to the end reuse that task by
 * rebuilding its URL with a new page number. Each response reaches handler as a parsed list, and
 * setHandlerData replaces the rows on page 1 or appends them on later pages, then sets the footer
 * and refreshes the adapter.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyFansFollowAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.RefreshListView.OnRefreshListener;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PersonInfoMyFollowsActivity extends BaseActivity implements OnClickListener, OnScrollListener {

	private LinearLayout jg_ll_back, ll_footer;// 返回键
	private TextView tv_header;// 标题
	private RefreshListView lv_fans;// listview
	private RelativeLayout rl_head;
	private SimpleTask mSimpleTask;// 拉取网络数据
	/**
	 * Base URL; initData appends auth and, for another user's list, type and uid, so it must run
	 * before mSimpleTask is built from it.
	 */
	private String MyFollowsPath = UserStatusManager.apiUrl + "&mod=UCenter&act=myFollows";
	private MyFansFollowAdapter adapter;
	/**
	 * Page last requested; refresh resets it to 1 and the scroll listener raises it.
	 * setHandlerData reads it to choose between replacing and appending rows.
	 */
	private int page = 1;
	/**
	 * Holds only the latest response; myfanslist accumulates all pages and is the list the adapter
	 * shows.
	 */
	private List<HashMap<String, Object>> pagelist;
	private List<HashMap<String, Object>> myfanslist;// 关注内容集合
	private View footerview;
	private View headview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.my_message);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
		tv_header = (TextView) this.findViewById(R.id.zm_tv_header);

		lv_fans = (RefreshListView) findViewById(R.id.jg_listview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);

		jg_ll_back = (LinearLayout) this.findViewById(R.id.jg_ll_back);
		lv_fans.addFooterView(footerview);
	}

	@Override
	protected void initData() {
		myfanslist = new ArrayList<HashMap<String, Object>>();
		pagelist = new ArrayList<HashMap<String, Object>>();
		Intent intent = getIntent();
		if (null != intent) {
			String type = intent.getStringExtra("type");
			String uid = intent.getStringExtra("uid");
			// Any other type, including a missing extra, falls to the own-list branch and sends
			// only auth.
			if ("other".equals(type)) {
				tv_header.setText("TA的关注");
				MyFollowsPath += "&auth=" + mAuth + "&type=other&uid=" + uid;
			} else {
				tv_header.setText("我的关注");
				MyFollowsPath += "&auth=" + mAuth;
			}
		}
		if (World.isNetWorkConnect(PersonInfoMyFollowsActivity.this)) {
			// The task is built once; later loads reuse it through buildUrl instead of creating a
			// new request object.
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				mSimpleTask = new SimpleTask(this, params, handler, MyFollowsPath) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().parseUserList(response, "myfollows");
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}
			lv_fans.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void toRefresh() {
					// Resetting page to 1 makes setHandlerData clear the old rows before the fresh
					// first page is added.
					page = 1;
					HashMap<String, Object> first = new HashMap<String, Object>();
					first.put("page", page);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(first);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				}
			});
		} else {
			Toast.makeText(PersonInfoMyFollowsActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new UserInfoHandler(PersonInfoMyFollowsActivity.this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pagelist = (List<HashMap<String, Object>>) msg.obj;
				// Called before the null check so the refresh header is reset on a failed load as
				// well.
				lv_fans.onRefreshFinished();
				if (pagelist == null) {
					Toast.makeText(PersonInfoMyFollowsActivity.this, "获取数据失败，请重新尝试", Toast.LENGTH_SHORT).show();
				} else {
					setHandlerData();
				}
			}
		}

	};

	private void setHandlerData() {
		if (page == 1) {
			if (myfanslist != null) {
				myfanslist.clear();
			}
		}
		myfanslist.addAll(pagelist);
		if (pagelist != null && pagelist.size() > 0) {
			// A full page of 10 rows means more may follow, so the footer keeps its space but
			// stays invisible; a shorter page marks the end and GONE removes it.
			if (pagelist.size() == 10) {
				ll_footer.setVisibility(View.INVISIBLE);
			} else {
				ll_footer.setVisibility(View.GONE);
			}
		} else {
			ll_footer.setVisibility(View.GONE);
		}
		// The adapter is created once around myfanslist; later pages change that same list and
		// only notify.
		if (adapter == null) {
			adapter = new MyFansFollowAdapter(PersonInfoMyFollowsActivity.this, handler, myfanslist);
			lv_fans.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initListener() {
		lv_fans.setOnScrollListener(this);
		jg_ll_back.setOnClickListener(this);
		rl_head.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.mFragementPageName = "我的关注页面";
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.mFragementPageName = "我的关注页面";
		super.onPause();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int count = view.getLastVisiblePosition();
		int firstVisiblePosition = view.getFirstVisiblePosition();
		lv_fans.firstItemIndex = firstVisiblePosition;
		// Loads the next page when the last visible position is one past the row count and rows
		// per page average at least 10. Example: page 1 with 10 rows gives 10/1 = 10, so page 2 is
		// requested; 15 rows after page 2 gives 15/2 = 7, so loading stops.
		if ((count - 1) == myfanslist.size() && ((myfanslist.size() / page) >= 10)) {
			ll_footer.setVisibility(View.VISIBLE);
			if (World.isNetWorkConnect(PersonInfoMyFollowsActivity.this)) {
				page += 1;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(params);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				Toast.makeText(PersonInfoMyFollowsActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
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
			this.finish();
			break;
		case R.id.rl_head:
			// Tapping the title bar scrolls back to the top, only when the list has any items.
			if (lv_fans.getCount() > 0) {
				lv_fans.smoothScrollToPositionFromTop(0, 0, 10);
			}
			break;

		default:
			break;
		}
		
	}
}
