/*
 * Lists a seller's ended auctions as a paged list with pull-down refresh and load-more when
 * scrolled to the bottom. initData registers a receiver for an update action, fixes the auction
 * URL and sends the first request, then attaches the refresh header and scroll listener.
 * visitInternet resets page to 1 and pullUpToLoadMore advances it. Both build a request holding
 * the page, the inherited mAuth value and the "trade" action, sent through one shared SimpleTask
 * whose replies go to mHandler. analysisResult then replaces or extends tempList, and the receiver
 * is unregistered in onDestroy.
 */
package com.garviria.fragment.market;

import android.annotation.SuppressLint;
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
import com.garviria.adapter.market.SellerMarketAuctionListAdapter;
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

public class SellerMarketAuctionEndFragment extends BaseFragment {
	private ListView mListView;
	private LinearLayout ll_footer;
	private View footerview;
	/**
	 * Page number of the latest request; 1 means the reply replaces the rows and any higher value
	 * appends them.
	 */
	private int page = 1;
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
	/**
	 * Accumulated rows handed to the adapter as one object, so it is cleared and filled in place,
	 * never reassigned.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Built lazily on the first request and then shared by refresh and load-more.
	 */
	private SimpleTask mSimpleTask;
	private String sellerMarketAuction;
	private InnerBroadCast receiver;
	private PtrClassicFrameLayout ptrLayout;
	private SellerMarketAuctionListAdapter mAdapter;

	@Override
	public void onResume() {
		// Set before calling super so the name is in place when the base lifecycle method runs.
		this.mFragementPageName = "买家拍卖列表-拍卖已结束页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		this.mFragementPageName = "买家拍卖列表-拍卖已结束页面";
		super.onPause();
	}

	/**
	 * 初始化广播
	 */
	private void initBroadcast() {
		receiver = new InnerBroadCast();
		IntentFilter filter = new IntentFilter();
		// A broadcast carrying this action reloads the whole list from page 1 through
		// InnerBroadCast.
		filter.addAction("com.garviria.adapter.market.SellerMarketAuctionFragment.update");
		mActivity.registerReceiver(receiver, filter);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new UserInfoHandler(mActivity) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only what == 1 counts as a list reply; the footer and refresh header are closed
			// first, so even a null payload ends both indicators.
			case 1:
				ll_footer.setVisibility(View.GONE);
				ptrLayout.refreshComplete();
				result = (List<HashMap<String, Object>>) msg.obj;
				if (result != null) {
					analysisResult();

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 收到更新广播时重新加载数据
	 */
	public class InnerBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("BroadCast", "广播调用到了");
			visitInternet();
		}
	}

	private void analysisResult() {
		// When page is 1 the reply is a refresh and replaces old rows; otherwise it is appended,
		// e.g. 10 rows plus a page-2 reply of 7 gives 17.
		if (page == 1)
			tempList.clear();
		tempList.addAll(result);
		if (mAdapter == null) {

			// Built once with tempList, the auth value, the "trade" action, the refresh layout and
			// the base dialog; later replies only notify it, since it keeps the same tempList.
			mAdapter = new SellerMarketAuctionListAdapter(mActivity, tempList, mAuth , "trade", ptrLayout, this.mDialog);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			// Matches the registration in initData; setting the field to null keeps a repeated
			// onDestroy from unregistering twice.
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_goodsmanager_new,
				null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) this
				.getViewById(R.id.frame_ptr_classic);
		mListView = (ListView) this.getViewById(R.id.lv_goods_manager);
		// The footer is added before any adapter and stays hidden until a load-more begins.
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		initBroadcast();
		sellerMarketAuction = UserStatusManager.apiUrl
				+ "&mod=Auction&act=sellerAuction";
		// The first request goes out before the refresh and scroll listeners exist; its reply
		// arrives through mHandler.
		visitInternet();
		initPtrLayout();
		initListView();
	}

	@Override
	protected void onUserVisible() {
	}

	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Refresh may begin only when the library's default check finds the list pullable
				// from its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				visitInternet();
			}
		});
	}

	/**
	 * 初始化ListView滚动监听
	 */
	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Stops when rows per page average below 10: 19 rows after page 2 gives
						// 19/2 = 9, so no request is sent, while 20 rows gives 10 and the next
						// page loads; an empty list yields 0 and stops.
						if (tempList.size() / page < 10)
							return;
						ll_footer.setVisibility(View.VISIBLE);
						pullUpToLoadMore();

					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initPullList() {

	}

	/**
	 * 加载更多
	 */
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(mActivity)) {
			// Incremented before sending so the reply is appended; without a network page keeps
			// its value.
			page++;
			if (mSimpleTask == null) {
				HashMap<String, Object> requestMapData = new HashMap<String, Object>();
				requestMapData.put("page", page);
				requestMapData.put("auth", mAuth);
				requestMapData.put("action", "trade");
				mSimpleTask = new SimpleTask(mActivity, requestMapData,
						mHandler, sellerMarketAuction) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().parseDealList(
								response);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				// Reuses the shared task by passing fresh page, auth and action values to buildUrl
				// instead of creating another task.
				HashMap<String, Object> requestMapData = new HashMap<String, Object>();
				requestMapData.put("page", page);
				requestMapData.put("auth", mAuth);
				requestMapData.put("action", "trade");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(requestMapData);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 访问网络
	 */
	private void visitInternet() {
		if (World.isNetWorkConnect(mActivity)) {
			// Reset to 1 so the reply replaces the rows already shown.
			page = 1;
			if (mSimpleTask == null) {
				HashMap<String, Object> requestMapData = new HashMap<String, Object>();
				requestMapData.put("page", page);
				requestMapData.put("auth", mAuth);
				requestMapData.put("action", "trade");
				mSimpleTask = new SimpleTask(mActivity, requestMapData,
						mHandler, sellerMarketAuction) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().parseDealList(
								response);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> requestMapData = new HashMap<String, Object>();
				requestMapData.put("page", page);
				requestMapData.put("auth", mAuth);
				requestMapData.put("action", "trade");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(requestMapData);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
			// Without a network no reply reaches mHandler, so the pull-down header is closed here
			// directly.
			ptrLayout.refreshComplete();
		}

	}

}
