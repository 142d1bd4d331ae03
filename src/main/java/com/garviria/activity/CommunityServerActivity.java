/*
 * Lists expert services from the serviceList API in pages, treating a page of ten rows as full.
 * requestNetWork reloads page 1 through one shared SimpleTask, built on first use and reused
 * afterwards with fresh parameters, and reaching the end of the list asks for the next page
 * through the same task. handler gets the parsed rows, replaces the list for page 1, appends for
 * later pages and sets the footer. Pull-to-refresh and the reload flag in onResume also go through
 * requestNetWork, and the floating publish button hides while scrolling and opens publishing or
 * login.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.ServerAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 社区 行家服务 的页面
 */
public class CommunityServerActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private RefreshListView listview;
	private View footerview;
	private LinearLayout ll_footer;
	private TextView zm_tv_header;
	private LinearLayout jg_ll_back;
	private TextView jg_choice_photo;
	private int page = 1;
	/**
	 * All rows shown so far, handed to the adapter and changed in place by handler.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows of the latest response only.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ServerAdapter adapter;
	private SimpleTask mSimpleTask;
	/**
	 * Fixed from apiUrl when the activity is created; page and auth go in the parameter map given
	 * to the task.
	 */
	private String mPath = UserStatusManager.apiUrl + "&mod=Service&act=serviceList";

	@Override
	protected void initView() {
		setContentView(R.layout.fragment_community_server);
		listview = (RefreshListView) findViewById(R.id.server_listview);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		jg_choice_photo = (TextView) findViewById(R.id.jg_choice_photo);

		footerview = View.inflate(CommunityServerActivity.this, R.layout.normal_footer, null);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		zm_tv_header.setText("行家服务");
	}

	@Override
	protected void initData() {
		requestNetWork();
	}

	/**
	 * 监听
	 */
	@Override
	protected void initListener() {
		listview.setOnScrollListener(CommunityServerActivity.this);// 监听属性
		jg_choice_photo.setOnClickListener(CommunityServerActivity.this);
		jg_ll_back.setOnClickListener(CommunityServerActivity.this);
		// 下拉刷新
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			public void toRefresh() {
				requestNetWork();
			}
		});

	}

	/**
	 * 滚动时隐藏发布按钮，停止时显示；滑到底部时加载下一页
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			jg_choice_photo.setVisibility(View.GONE);
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			jg_choice_photo.setVisibility(View.VISIBLE);
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			jg_choice_photo.setVisibility(View.GONE);
			break;

		}
		// Runs on every scroll state change, including when scrolling stops at the end of the
		// list.
		int itemposition = view.getLastVisiblePosition();
		// Kept current for RefreshListView on each state change.
		listview.firstItemIndex = view.getFirstVisiblePosition();
		if (itemposition == view.getCount() - 1) {
			// Uses the average rows per loaded page with integer division. E.g. page 1 with 10
			// rows gives 10/1 = 10, so page 2 is requested; if that returns 4, 14/2 = 7 and no
			// further page is requested.
			if (mList.size() / page < 10) {

			} else {
				// Shown while the next page loads; handler hides it again.
				ll_footer.setVisibility(View.VISIBLE);
				if (World.isNetWorkConnect(CommunityServerActivity.this)) {
					// page is raised before the request, so handler treats the reply as an extra
					// page and appends it.
					page++;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("page", page);
					map.put("auth", mAuth);
					mSimpleTask.showLoadingDialog();// 显示loading
					mSimpleTask.buildUrl(map);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				} else {
					Toast.makeText(CommunityServerActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onResume() {
		mFragementPageName = "服务列表页面";
		super.onResume();
		// serviceListNeedsReload of 1 requests one reload on return. It is reset right away so the reload
		// runs only once.
		if (UserStatusManager.serviceListNeedsReload == 1) {
			requestNetWork();
			UserStatusManager.serviceListNeedsReload = 0;
		}
	}

	@Override
	public void onPause() {
		mFragementPageName = "服务列表页面";
		super.onPause();
	}

	private Handler handler = new UserInfoHandler(CommunityServerActivity.this) {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Kept for the footer check below, while mList keeps the total.
				list = (List<HashMap<String, Object>>) msg.obj;
				listview.onRefreshFinished();
				// A page 1 reply replaces the rows, so refresh and resume do not show them twice.
				if (page == 1 && mList != null)
					mList.clear();
				if (null != list && list.size() > 0) {
					mList.addAll(list);
					// A full page of ten keeps the footer's space (INVISIBLE) since more may
					// follow; a shorter or empty page removes it.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}
				// Created on the first reply; later replies only call notifyDataSetChanged on the
				// same adapter.
				if (adapter == null) {
					adapter = new ServerAdapter(CommunityServerActivity.this, mList);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}

	};

	private void requestNetWork() {

		if (World.isNetWorkConnect(CommunityServerActivity.this)) {
			// Every online call restarts at page 1, whether from the first load, pull-to-refresh or
			// resume. Offline the page of the rows shown is kept.
			page = 1;
			// The first call builds the task with its parser and setShowDialog(true); later calls
			// reuse it, rebuild its parameters, open the loading dialog directly and set
			// setShowDialog(false).
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				mSimpleTask = new SimpleTask(CommunityServerActivity.this, map, handler, mPath) {
					// Parses each response into the list of row maps that handler's case 1 reads.
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().parseSkillList(response);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				mSimpleTask.showLoadingDialog();// 显示loading
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// Ends the pull-to-refresh state even though no request is sent.
			listview.onRefreshFinished();
			Toast.makeText(CommunityServerActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.jg_choice_photo:
			// Logged-in users go to publishing; others are sent to login first.
			if (World.Is_login()) {
				Intent intent = new Intent(CommunityServerActivity.this, PublishServerActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(CommunityServerActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

}
