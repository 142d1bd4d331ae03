/*
 * Shows a seller's to-ship orders as a paged list with pull-down refresh and load-more when
 * scrolled to the bottom. initData reads the stored auth value into the request URL and registers
 * a receiver for an update action. It then sends the first request and attaches the refresh header
 * and scroll listener. visitInternet resets page to 1 and pullUpToLoadMore advances it. Both send
 * through one shared SimpleTask, whose replies reach mHandler, and mHandler either replaces or
 * extends tempList through analysisResult. The receiver is released in onDestroy.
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
import com.garviria.adapter.market.SellerGoodsManagerListAdapter;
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

/**
 * 卖家订单管理待发货页面
 */
public class SellerGoodsManagerNeedSendFragment extends BaseFragment {
	private ListView mListView;
	private LinearLayout ll_footer;
	private View footerview;
	private SellerGoodsManagerListAdapter mAdapter;
	/**
	 * Page number of the latest request; 1 makes the next reply replace the list, and higher
	 * values make it append.
	 */
	private int page = 1;
	/**
	 * Holds only the rows of the most recent reply, reassigned on every handled message.
	 */
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
	/**
	 * All rows shown so far; the adapter is built over this very list object, so it is only
	 * changed in place with clear and addAll.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Created on the first request and reused afterwards by both refresh and load-more.
	 */
	private SimpleTask mSimpleTask;
	private String SellerGoodsManagerUrl;
	private InnerBroadCast receiver;
	private PtrClassicFrameLayout ptrLayout;

	@Override
	public void onResume() {
		// Set ahead of the super call so the name is already in place when the base lifecycle
		// method runs.
		this.mFragementPageName = "卖家订单管理-待发货页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		this.mFragementPageName = "卖家订单管理-待发货页面";
		super.onPause();
	}

	/**
	 * 初始化广播
	 */
	private void initBroadcast() {
		receiver = new InnerBroadCast();
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action reloads the list from page 1 through InnerBroadCast.
		filter.addAction("com.garviria.adapter.market.SellerGoodsManagerListAdapter.update");
		mActivity.registerReceiver(receiver, filter);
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
		// The footer is attached before any adapter is set and kept hidden until a load-more
		// starts; the handler hides it again when a reply arrives.
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		initBroadcast();
		String auth = World.sharedPreferences.getString("auth", "");
		// auth falls back to an empty string when nothing is stored, and it is fixed into the URL
		// only here, once per initData call.
		SellerGoodsManagerUrl = UserStatusManager.apiUrl
				+ "&mod=Seller&act=orderList&auth=" + auth;
		// The first request is sent before the refresh and scroll listeners are attached; its
		// reply comes back through mHandler.
		visitInternet();
		initPtrLayout();
		initListView();

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new UserInfoHandler(mActivity) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only what == 1 is handled as a list reply; the footer and the refresh header are
			// closed before the payload is checked, so a null payload still clears both
			// indicators.
			case 1:
				ll_footer.setVisibility(View.GONE);
				ptrLayout.refreshComplete();
				result = (List<HashMap<String, Object>>) msg.obj;
			    LogUtils.log("SellerGoodsManagerNeedfinishFragment", String.valueOf(result));
				if (result != null) {
					analysisResult();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onUserVisible() {
	}

	private void analysisResult() {
		// page == 1 marks a refresh, so old rows are dropped; otherwise rows are appended, e.g. 10
		// rows plus a page-2 reply of 10 gives 20.
		if (page == 1)
			tempList.clear();
		tempList.addAll(result);

		// The adapter is built once over tempList; later replies only notify it because it already
		// holds that same list.
		if (mAdapter == null) {
			mAdapter = new SellerGoodsManagerListAdapter(mActivity, tempList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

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

	@Override
	public void onDestroy() {
		if (receiver != null) {
			// Balances the registration made in initData; clearing the field stops a second
			// unregister call.
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull-down refresh may start only when the library's default check says the
				// list can be pulled down from its top.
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
						// Treats an average below 10 rows per page as the end of the data: 25 rows
						// after page 3 gives 25/3 = 8 by integer division, so nothing is
						// requested, while 30 rows gives 10 and loading goes on; an empty list
						// gives 0 and stops.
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

	/**
	 * 加载更多
	 */
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(mActivity)) {
			// page is advanced before sending, so analysisResult sees page > 1 and appends; when
			// offline page is left unchanged.
			page++;
			if (mSimpleTask == null) {
				HashMap<String, Object> requestMapData = new HashMap<String, Object>();
				requestMapData.put("page", page);
				requestMapData.put("nav", "send");
				mSimpleTask = new SimpleTask(mActivity, requestMapData, mHandler,
						SellerGoodsManagerUrl) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().getBuyerOrderList(
								response);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				// The shared task is reused: the new page and nav values are passed to buildUrl on
				// the existing task instead of creating another.
				HashMap<String, Object> requestMapData = new HashMap<String, Object>();
				requestMapData.put("page", page);
				requestMapData.put("nav", "send");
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

	private void setPullToRefreshLable() {
	}

	/**
	 * 访问网络
	 */
	private void visitInternet() {
		if (World.isNetWorkConnect(mActivity)) {
			// Reset so the reply replaces tempList rather than extending it.
			page = 1;
			if (mSimpleTask == null) {
				HashMap<String, Object> requestMapData = new HashMap<String, Object>();
				requestMapData.put("page", page);
				requestMapData.put("nav", "send");
				mSimpleTask = new SimpleTask(mActivity, requestMapData, mHandler,
						SellerGoodsManagerUrl) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().getBuyerOrderList(
								response);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> requestMapData = new HashMap<String, Object>();
				requestMapData.put("page", page);
				requestMapData.put("nav", "send");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(requestMapData);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
			// Offline, no reply reaches mHandler, so the refresh header is closed here instead.
			ptrLayout.refreshComplete();
		}
	}
}
