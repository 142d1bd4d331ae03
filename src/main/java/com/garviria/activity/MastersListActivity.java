/*
 * Shows a paged list of masters under a banner carousel header. A single SimpleTask loads every
 * page, and its parsed result reaches the handler as message 1. initData sends the first request,
 * pull-to-refresh restarts from page 1 through requestNetWork, and a scroll that stops on the last
 * row asks for the next page by rebuilding the same task's URL. The handler clears the collected
 * rows on page 1, appends each page, rebinds the banner and creates the adapter once, later only
 * notifying it. The page field is shared by both request paths and the handler.
 */
package com.garviria.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MasterListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 大师列表
 */
public class MastersListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private TextView zm_tv_header;
	private RefreshListView listview;
	private int page = 1;
	private LinearLayout jg_ll_back;
	/**
	 * mList collects every loaded row and backs the adapter; list holds only the most recent page.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private String mPath = UserStatusManager.apiUrl + "&mod=Index&act=masterList";
	private SimpleTask mSimpleTask;
	private MasterListAdapter adapter;

	private View footerview;
	private LinearLayout ll_footer;
	// 标题头
	private ViewPager mViewPager;// 轮播图控件
	private LinearLayout ll_dot;// 灰点

	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The parsed map carries the rows under "masterList" and the banner entries under
				// "adInfo".
				HashMap<String, Object> result_data = (HashMap<String, Object>) msg.obj;
				list = (List<HashMap<String, Object>>) result_data.get("masterList");
				listview.onRefreshFinished();// 收缩
				// Clearing only when page is 1 lets a refresh replace the rows while later pages
				// append to them.
				if (page == 1 && mList != null) {
					mList.clear();
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// A full page of 10 suggests more may follow, so the footer keeps its space as
					// INVISIBLE; a shorter or empty page is treated as the end, and the footer is
					// set to GONE.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}
				onBindHeadData(result_data);
				// The adapter keeps a reference to mList, so later pages only need
				// notifyDataSetChanged.
				if (adapter == null) {
					adapter = new MasterListAdapter(MastersListActivity.this,
							mList);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_person_info_my_server);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		listview = (RefreshListView) findViewById(R.id.server_listview);
		// listview设置headerview和footerview
		// 设置标题头
		View headerview = getLayoutInflater().inflate(
				R.layout.activity_masters_list_head, null);
		mViewPager = (ViewPager) headerview.findViewById(R.id.viewPager);
		ll_dot = (LinearLayout) headerview.findViewById(R.id.ll_dot);
		footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
		listview.addHeaderView(headerview);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("名家大师");
		// 发送请求
		requestNetWork();
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		listview.setOnScrollListener(this);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				requestNetWork();
			}
		});
	}

	@Override
	public void onResume() {
		mFragementPageName = "名家大师列表";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "名家大师列表";
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int Last_id = view.getLastVisiblePosition();// 最后一个item显示的位置
		listview.firstItemIndex = view.getFirstVisiblePosition();// 第一个item显示的位置
		// The next page loads when the last position is visible and the average rows per loaded
		// page is at least 10. After page 2 with 20 rows, 20/2=10 and page 3 is requested; if page
		// 2 returned 7 rows, 17/2 is 8 and loading stops. getCount includes the header and footer
		// views.
		if (Last_id == view.getCount() - 1&& mList.size() / page >= 10) {
			ll_footer.setVisibility(View.VISIBLE);
			if (World.isNetWorkConnect(MastersListActivity.this)) {
				// page is raised before the request, so the handler sees a value above 1 and
				// appends instead of clearing.
				page = page + 1;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);// 页码
				map.put("auth", mAuth);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				Toast.makeText(this, "网络异常，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		
	}

	/**
	 * 请求数据
	 */
	private void requestNetWork() {
		if (World.isNetWorkConnect(MastersListActivity.this)) {
			// Resetting to page 1 makes the handler replace mList when the response arrives.
			page = 1;
			// The first call builds the task with the banner-and-masters parser and its dialog
			// shown; later calls reuse it, rebuilding the URL from new parameters.
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);// 页码
				map.put("auth", mAuth);
				mSimpleTask = new SimpleTask(this, map, handler, mPath) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().parseBannerAndMasters(
								response);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);// 页码
				map.put("auth", mAuth);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// With no network no response reaches the handler, so the refresh header is collapsed
			// here.
			listview.onRefreshFinished();// 收缩
			Toast.makeText(this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Banner page views, passed again to initBanner each time the header is rebound.
	 */
	private List<View> mImgList = new ArrayList<View>();
	/**
	 * 绑定轮播图
	 */
	private void onBindHeadData(HashMap<String, Object> mData) {
		List<HashMap<String, String>> mAdList = (List<HashMap<String, String>>) mData
				.get("adInfo");
		//初始化轮播图
		PublicMethodUtil.getInstance().initBanner(IndexActivity.instance, mViewPager, mAdList, mImgList, ll_dot);
	}
}
