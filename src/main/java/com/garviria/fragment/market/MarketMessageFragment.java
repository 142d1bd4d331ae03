/*
 * Lists shop notice messages in pages with pull-to-refresh and load-more on scroll. Unlike a load
 * in initData, the first request is sent from onUserVisible, and only on the first visible call
 * made while online. visitInternet requests page 1 and pullUpToLoadMore the next page, both
 * through one reused SimpleTask parsed by parseCommentList. mHandler receives the rows, hides
 * PersonInfoMessageActivity.mShopCicle and the footer, and passes the rows to analysisData, which
 * replaces or extends tempList for the adapter.
 */
package com.garviria.fragment.market;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.PersonInfoMessageActivity;
import com.garviria.adapter.market.MarketMessageListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MarketMessageFragment extends BaseFragment {
	/**
	 * Stays 0 until the first visitInternet sets it to 1. The scroll check guards its division
	 * against that 0.
	 */
	private int page;
	private PtrClassicFrameLayout ptr_frame;
	private MarketMessageListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Number of onUserVisible calls that found a network. Only the call seen at 0 sends a request.
	 */
	private int mCount = 0;
	private String marketMessageUrl;
	private  LinearLayout ll_footer;
	private  View footerview;
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
	private SimpleTask mSimpleTask;

	/**
	 * What 1 carries the parsed list in obj. Every such message ends the refresh and hides the
	 * footer, even when obj is null.
	 */
	private Handler mHandler = new UserInfoHandler(mActivity) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				result = (List<HashMap<String, Object>>) msg.obj;
				ptr_frame.refreshComplete();
                ll_footer.setVisibility(View.GONE);// 下滑不到10，footerview隐藏
				// A static view on another activity, hidden once any response arrives. It is
				// null-checked because it may not be set.
				if (PersonInfoMessageActivity.mShopCicle != null) {
					PersonInfoMessageActivity.mShopCicle
							.setVisibility(View.GONE);
				}
				if (result != null) {
					analysisData();
				}
				break;
			default:
				break;
			}
		}

	};

	private void analysisData() {
		// page was set before the request, so 1 here means the result starts a new list.
		if (page == 1) {
			tempList.clear();
		}
		tempList.addAll(result);

		// Created once over tempList. Later results only notify it, since it reads the same list.
		if (mAdapter == null) {
			mAdapter = new MarketMessageListAdapter(mActivity, tempList);
			mListView.setAdapter(mAdapter);
		} else {

			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		mFragementPageName = "集市消息通知列表";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "集市消息通知列表";
		super.onPause();
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.activity_market_message, null);
		ptr_frame = (PtrClassicFrameLayout) getViewById(R.id.ptr_frame);
		mListView = (ListView) getViewById(R.id.listview);
		footerview = View.inflate(mActivity, R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);// 下滑不到10，footerview隐藏
	}

	@Override
	protected void initListener() {
	
	}

	@Override
	protected void initData() {
		marketMessageUrl = UserStatusManager.apiUrl
				+ "&mod=UCenter&act=shopNoticeList";

		initListView();
		initPtrLayout();
	}

	@Override
	protected void onUserVisible() {
		// 只在首次可见且有网络时加载
		if (!World.isNetWorkConnect(mActivity)) {
			return;
		}
		// Trace: on the first online call mCount is 0, so page 1 is requested and mCount becomes
		// 1. Every later call then skips the request.
		if (mCount == 0) {
			visitInternet();
		}
		mCount++;
	}
	/**
	 * 
	 * Description：请求网络
	 */
	private void visitInternet() {
		if (!World.isNetWorkConnect(mActivity)) {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
			ptr_frame.refreshComplete();
			return;
		}
		// Reset before sending, so the reply replaces tempList.
		page = 1;
		if (mSimpleTask == null) {
			HashMap<String, Object> inputParams = new HashMap<String, Object>();
			inputParams.put("page", page);
			inputParams.put("auth", mAuth);

			mSimpleTask = new SimpleTask(mActivity, inputParams, mHandler,
					marketMessageUrl) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().parseCommentList(
							response);
				}

			};
			// Only a first request made here shows the task's dialog. Every reuse, and any first
			// request from pullUpToLoadMore, passes false.
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			HashMap<String, Object> mInputParams = new HashMap<String, Object>();
			mInputParams.put("page", page);
			mInputParams.put("auth", mAuth);

			mSimpleTask.showLoadingDialog();
			// The reused task receives the new page through buildUrl.
			mSimpleTask.buildUrl(mInputParams);
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		}

	}

	/**
	 * 
	 * Description :上拉加载更多
	 */
	private void pullUpToLoadMore() {
		if (!World.isNetWorkConnect(mActivity)) {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Advanced before sending, so the reply is appended rather than replacing the list.
		page = page + 1;
		if (mSimpleTask == null) {
			HashMap<String, Object> inputParams = new HashMap<String, Object>();
			inputParams.put("page", page);
			inputParams.put("auth", mAuth);
			mSimpleTask = new SimpleTask(mActivity, inputParams, mHandler,
					marketMessageUrl) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().parseCommentList(
							response);
				}

			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			HashMap<String, Object> mInputParams = new HashMap<String, Object>();
			mInputParams.put("page", page);
			mInputParams.put("auth", mAuth);

			mSimpleTask.showLoadingDialog();
			mSimpleTask.buildUrl(mInputParams);
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		}

	}
	private void initPtrLayout() {
		// Last-update time is tied to the host activity object.
		ptr_frame.setLastUpdateTimeRelateObject(mActivity);// 发布更新时间
		ptr_frame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only while the list is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
						header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				visitInternet();

			}
		});
	}

	private void initListView() {
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// getCount includes the footer row, so this is true when the footer is the
						// last visible row.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							// 已经到/底部
							int a = 0;
							// With page 0, meaning nothing has been requested yet, a is 0 and no
							// load starts. Otherwise it is the average rows per page. For example,
							// 20 rows after 2 pages gives 10, which loads page 3.
							a = page > 0 ? tempList.size() / page : 0;
							if (a >= 10) {// 当数值大于等于10是，显示footerview；
								ll_footer.setVisibility(View.VISIBLE);
								pullUpToLoadMore();
							}
						}
						break;

					}
				}

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				}
			});
	}

}
