/*
 * Shows the buyer's joined auction items as a paged list, with pull-to-refresh and load-more once
 * the list is scrolled to its bottom. visitInternet sets page to 1 and pullUpToLoadMore increments
 * it. Both send the page, mAuth and the action "join" through one shared SimpleTask. The parsed
 * rows arrive in mHandler, and analysisResult either replaces or extends tempList, which the
 * adapter displays. A receiver registered in initData triggers a page-1 reload on a matching
 * broadcast until onDestroy unregisters it. initView must have run first, since initData's request
 * and listeners rely on the views it finds.
 */
package com.garviria.fragment.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.BuyerMarketAuctionListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.LogUtils;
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

public class BuyerMarketAuctionJoinFragment extends BaseFragment {
	/**
	 * Page of the latest request. Page 1 makes the next result replace tempList, and later pages
	 * append to it. It also divides tempList.size() in the scroll check, and it only ever takes
	 * values from 1 upward.
	 */
	private int page = 1;
	private BuyerMarketAuctionListAdapter mAdapter;
	/**
	 * Holds only the most recent response's rows and is reassigned on each message.
	 */
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
	/**
	 * Accumulated rows across pages. The adapter keeps a reference to this exact list, so it is
	 * changed in place, never replaced.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
	private String buyerMarketAuctionUrl;
	private InnerBroadCast receiver;
	private  LinearLayout ll_footer;
	private  View footerview;
	/**
	 * Created by whichever request runs first, then reused, with parameters rebuilt through
	 * buildUrl on each later call.
	 */
	private SimpleTask mSimpleTask;
	private PtrClassicFrameLayout ptrLayout;
	private ListView mListView;
	@Override
	public void onResume() {
		// Set before super.onResume so the base implementation sees this page's name.
		mFragementPageName = "买家拍卖列表-参加拍品页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "买家拍卖列表-参加拍品页面";
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Guarding on null and clearing the field keeps a second onDestroy from calling
		// unregisterReceiver again, which would throw.
		if (receiver != null) {
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private Handler mHandler = new UserInfoHandler(mActivity) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The footer and refresh indicator are reset on every response with what 1,
				// including one whose obj is null.
				ll_footer.setVisibility(View.GONE);// 下滑不到10，footerview隐藏
				ptrLayout.refreshComplete();
				result = (List<HashMap<String, Object>>) msg.obj;
				// With no list, the current rows stay on screen unchanged.
				if (result != null) {
					analysisResult();
				}
				break;

			default:
				break;
			}
		}

	};
	private void analysisResult() {
		// page still holds the value used for this request, so 1 here means a fresh load.
		if (page == 1) {
			tempList.clear();
		}
		tempList.addAll(result);
		// The first non-null result creates the adapter over tempList and attaches it. Every later
		// result just notifies it, since it shares the same list.
		if (mAdapter == null) {
			mAdapter = new BuyerMarketAuctionListAdapter(mActivity, tempList,
					mAuth,"join");
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_goodsmanager_new,
				null);
		// The footer is inflated on its own and added once. Its ll_footer child is what gets
		// toggled between visible and gone.
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		 mListView = (ListView) getViewById(R.id.lv_goods_manager);
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);// 下滑不到10，footerview隐藏
	}

	/**
	 * 
	 * Description :注册广播
	 */
	private void initBroadcast() {
		receiver = new InnerBroadCast();
		IntentFilter filter = new IntentFilter();
		// Reacts to this action string, and InnerBroadCast then reloads page 1.
		filter.addAction("com.garviria.adapter.market.BuyerMarketAuctionFragment.update");
		mActivity.registerReceiver(receiver, filter);
	}

	@Override
	protected void initData() {
		initBroadcast();
		buyerMarketAuctionUrl = UserStatusManager.apiUrl
				+ "&mod=Auction&act=buyerAuction";
		// The initial page-1 request is sent before the pull and scroll listeners exist.
		visitInternet();
		initPtrLayout();
        initListView();

	}


	@Override
	protected void initListener() {
	
	}
	@Override
	protected void onUserVisible() {
	
	}
	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);// 发布更新时间
		ptrLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A refresh starts only when the content cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
						header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				visitInternet();
			}
		});
	}

	@SuppressWarnings("unused")
	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滚动停止  
					// getCount counts the footer added in initView, so this is true when the
					// footer row is the last visible one.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 已经到/底部
						int a = 0;
						// Rows per loaded page on average. 10 or more triggers the next page.
						// Trace: 10 rows after page 1 gives 10, which shows the footer and loads
						// page 2. If page 2 brings 3 rows, 13 / 2 = 6 and loading stops.
						a = tempList.size() / page;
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

	@SuppressWarnings("unused")
	private void initPullList() {

	}

	/**
	 * 
	 * Description :上拉加载更多
	 */
	private void pullUpToLoadMore() {
		// Offline: a toast is shown, and page keeps its value because the increment below is never
		// reached.
		if (!World.isNetWorkConnect(mActivity)) {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Incremented before the request so the reply is appended in analysisResult.
		page = page + 1;
		if (mSimpleTask == null) {
			HashMap<String, Object> inputParams = new HashMap<String, Object>();
			inputParams.put("page", page);
			inputParams.put("auth", mAuth);
			inputParams.put("action", "join");
			// The anonymous task's parseResponse yields the row list that mHandler reads back from
			// msg.obj.
			mSimpleTask = new SimpleTask(mActivity, inputParams, mHandler,
					buyerMarketAuctionUrl) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance()
							.parseGoodsSummaryList(response);
				}

			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			HashMap<String, Object> mInputParams = new HashMap<String, Object>();
			mInputParams.put("page", page);
			mInputParams.put("auth", mAuth);
			mInputParams.put("action", "join");

			// The existing task is reused, and buildUrl replaces its query with the new page.
			mSimpleTask.showLoadingDialog();
			mSimpleTask.buildUrl(mInputParams);
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		}
	}

	/**
	 * 
	 * Description：请求网络
	 */
	private void visitInternet() {
		if (!World.isNetWorkConnect(mActivity)) {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
			// Ends the pull animation here, because no response will arrive to end it.
			ptrLayout.refreshComplete();
			return;
		}
		// Set before sending so the reply replaces the rows already shown.
		page = 1;
		if (mSimpleTask == null) {
			HashMap<String, Object> inputParams = new HashMap<String, Object>();
			inputParams.put("page", page);
			inputParams.put("auth", mAuth);
			inputParams.put("action", "join");
			mSimpleTask = new SimpleTask(mActivity, inputParams, mHandler,
					buyerMarketAuctionUrl) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance()
							.parseGoodsSummaryList(response);
				}

			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			HashMap<String, Object> mInputParams = new HashMap<String, Object>();
			mInputParams.put("page", page);
			mInputParams.put("auth", mAuth);
			mInputParams.put("action", "join");

			mSimpleTask.showLoadingDialog();
			mSimpleTask.buildUrl(mInputParams);
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		}

	}

	/**
	 * Registered by initBroadcast. On a matching broadcast it logs and reloads the first page.
	 */
	public class InnerBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("BroadCast", "广播调用到了");
			visitInternet();
		}
	}

}
