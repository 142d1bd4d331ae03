/*
 * Lists the user's own services in a paged, pull-to-refresh list. requestNetWork loads page 1
 * through a single SimpleTask, created on the first call and reused afterwards with a rebuilt URL.
 * Scrolling to the end loads further pages through the same task. The handler replaces mList on
 * page 1 or appends to it, adjusts the footer and refreshes the adapter. MyServerAdapter reports
 * row actions through mOpotionHandler, and a status of 1 there reloads the list from page 1.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyServerAdapter;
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

/**
 * 我的服务管理
 * 
 */
public class PersonInfoMyServerActivity extends BaseActivity implements OnClickListener, OnScrollListener {

	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;// 标题
	private SimpleTask mSimpleTask;
	private RefreshListView listview;
	private MyServerAdapter adapter;
	private LinearLayout ll_footer;
	private View footerview;
	/**
	 * Page last requested; the handler clears mList only when this is 1.
	 */
	private int page = 1;
	/**
	 * mList holds all rows shown and is the list given to the adapter; list holds only the latest
	 * response.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private String mPath = UserStatusManager.apiUrl + "&mod=Service&act=myServiceList";
	private Intent mIntent = new Intent();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_person_info_my_server);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		listview = (RefreshListView) findViewById(R.id.server_listview);
		footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("管理服务");
		requestNetWork();
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		listview.setOnScrollListener(this);

		listview.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void toRefresh() {
				requestNetWork();
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int count = view.getLastVisiblePosition();
		int firstVisiblePosition = view.getFirstVisiblePosition();
		listview.firstItemIndex = firstVisiblePosition;
		// The next page is requested when the last visible position is the list's final position
		// and rows per page average at least 10. Example: 20 rows on page 2 gives 20/2 = 10 and
		// fetches page 3, while 19 gives 9 and stops.
		if ((count == view.getCount() - 1) && ((mList.size() / page) >= 10)) {
			ll_footer.setVisibility(View.VISIBLE);
			if (World.isNetWorkConnect(PersonInfoMyServerActivity.this)) {
				page += 1;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				// auth is sent with each page, as in the first request.
				params.put("auth", mAuth);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(params);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				Toast.makeText(PersonInfoMyServerActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onResume() {
		mFragementPageName = "我的服务列表页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "我的服务列表页面";
		super.onPause();
	}

	/**
	 * Restarts from page 1 when online; offline the page of the rows shown is kept. The first call
	 * creates the task with a dialog, and later calls reuse it by rebuilding its URL.
	 */
	private void requestNetWork() {
		if (World.isNetWorkConnect(PersonInfoMyServerActivity.this)) {
			page = 1;
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				mSimpleTask = new SimpleTask(this, params, handler, mPath) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().parseSkillList(response);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> first = new HashMap<String, Object>();
				first.put("page", page);
				first.put("auth", mAuth);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(first);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// Ends the pull-to-refresh animation here, since no response will arrive to end it.
			listview.onRefreshFinished();
			Toast.makeText(PersonInfoMyServerActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			PersonInfoMyServerActivity.this.finish();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new UserInfoHandler(PersonInfoMyServerActivity.this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list = (List<HashMap<String, Object>>) msg.obj;
				// The refresh animation ends on every response with what 1, even an empty one.
				listview.onRefreshFinished();
				if (page == 1) {
					if (mList != null) {
						mList.clear();
					}
				}
				// A null or empty page adds nothing and hides the footer; on page 1 it still
				// leaves the list cleared.
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// Exactly 10 rows means another page may exist, so the footer keeps its space
					// but stays hidden until the scroll listener shows it.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}
				if (adapter == null) {
					// The adapter gets mOpotionHandler, not handler, so row actions come back
					// apart from list loads.
					adapter = new MyServerAdapter(PersonInfoMyServerActivity.this, mOpotionHandler, mList);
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

	@SuppressWarnings("unchecked")
	private Handler mOpotionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if (map != null) {
					// status is unboxed from an Integer, so the map must carry it; the server msg
					// is shown whatever the status.
					int status = (Integer) map.get("status");
					String message = (String) map.get("msg");
					if (status == 1) {
						requestNetWork();// 刷新服务列表
					}
					Toast.makeText(PersonInfoMyServerActivity.this, message, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

}
