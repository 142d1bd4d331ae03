/*
 * Shows a shop's auction goods in a pull-to-refresh list whose countdowns follow a clock from the
 * server. visitInternet asks for page 1 of shopIndex type 3 for the shopid argument, and
 * pullUpToLoadMore asks for the next page; each uses a new SimpleTask whose parsed list reaches
 * mHandler as what 1. mHandler merges that page into tempList, then asks AuctionTimeUtils for the
 * server time; the reply, what 11, is stored in current and binds or refreshes the adapter. While
 * the fragment is resumed, a ticker posts what 10, and each tick moves current forward by 1000 and
 * passes it to the adapter.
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
import com.garviria.adapter.market.MarketHomeListAdapter;
import com.garviria.handler.UserInfoHandler;
import com.garviria.api.ResponseParser;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseFragment;
import com.garviria.utils.World;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.AuctionTimeUtils;
import com.garviria.utils.LogUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class ShopMainAuctionFragment extends BaseFragment implements View.OnClickListener {

	private InnerBroadCast receiver;
	/**
	 * Server time parsed from the what 11 reply; each what 10 tick adds 1000 to it.
	 */
	private long current;
	private ListView lv_auction;
	private View footerview;
	/**
	 * Ticker started in each onResume and cancelled in onPause.
	 */
	private Timer timer;
	private String shopMainAuctionUrl;
	private SimpleTask mSimpleTask;
	private MarketHomeListAdapter mAdapter;
	private PtrClassicFrameLayout ptrLayout;
	private LinearLayout ll_footer;
	private int page = 1;
	private String shopid;
	/**
	 * The last page as received.
	 */
	private List<HashMap<String, Object>> result = new ArrayList<>();
	/**
	 * All loaded items; the adapter is built on this instance, so it is only cleared and appended
	 * to.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<>();

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_market_auction, null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.ptr_frame);
		lv_auction = (ListView) getViewById(R.id.lv_auction);
		lv_auction.addFooterView(footerview);
		// The footer stays hidden until a load-more request starts.
		ll_footer.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		shopMainAuctionUrl = UserStatusManager.apiUrl + "&mod=Shop&act=shopIndex&type=3";
		// Needs arguments holding "shopid"; without any arguments, getArguments returns null and
		// this throws.
		shopid = getArguments().getString("shopid");
		initBroadcast();
		initPtrLayout();
		initListView();
		visitInternet();
	}

	@Override
	protected void initListener() {

	}

	private void initListView() {
		lv_auction.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// Loads more only after scrolling stops with the last row, the footer, in
					// view.
					if (view.getLastVisiblePosition() == view.getCount() - 1)
						if (tempList.size() / page >= 10) {
							ll_footer.setVisibility(View.VISIBLE);
							pullUpToLoadMore();
						}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/** 加载更多 */
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(mActivity)) {
			// The page is raised first, so mHandler appends instead of clearing.
			page++;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("auth", mAuth);
			map.put("shopid", shopid);
			// Each load-more request builds a new task, without the loading dialog.
			mSimpleTask = new SimpleTask(mActivity, map, mHandler, shopMainAuctionUrl) {
				@Override
				protected Object parseResponse(JSONObject json) {
					return ResponseParser.getInstance().parseGoodsList(json);
				}
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onUserVisible() {

	}

	/** 初始化ptr的参数 */
	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				visitInternet();
				// Besides reloading page 1, it broadcasts "IsShopRefresh" to other receivers.
				ThreadActions.getInstance().broadcastAction(mActivity, "IsShopRefresh", "");
			}
		});
	}

	private Handler mHandler = new UserInfoHandler(mActivity) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each page result ends the pull animation and hides the load-more footer.
				ptrLayout.refreshComplete();
				ll_footer.setVisibility(View.GONE);
				if (msg.obj instanceof List<?>) {
					result = (List<HashMap<String, Object>>) msg.obj;
					// Page 1 replaces the items, even with an empty result.
					if (page == 1)
						tempList.clear();
					if (result != null && result.size() > 0) {
						tempList.addAll(result);
					}
					// 获取服务器当前时间
					AuctionTimeUtils.fetchCurrentTime(mActivity, mHandler);
				}
				break;
			// The list is bound only once the server time arrives, so items are never shown
			// without a value in current.
			case 11:
				if (msg.obj instanceof String) {
					String currentTime = (String) msg.obj;
					// A reply that is not a whole number makes parseLong throw
					// NumberFormatException.
					current = Long.parseLong(currentTime);
					analysisData();
				}
				break;
			case 10:
				// A value of -1 in current skips the tick; otherwise the adapter gets the new time
				// and redraws.
				if (current != -1L) {
					current += 1000L;
					if (mAdapter != null) {
						mAdapter.setCurrentTime(current);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};

	private void visitInternet() {
		if (World.isNetWorkConnect(mActivity)) {
			// Page 1 makes mHandler clear tempList before adding the new items.
			page = 1;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("auth", mAuth);
			map.put("shopid", shopid);
			mSimpleTask = new SimpleTask(mActivity, map, mHandler, shopMainAuctionUrl) {
				@Override
				protected Object parseResponse(JSONObject json) {
					return ResponseParser.getInstance().parseGoodsList(json);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
	}

	private void analysisData() {
		if (mAdapter == null) {
			// Created on the first bind with tempList; later binds only notify it of changes.
			mAdapter = new MarketHomeListAdapter(mActivity, tempList, 2);
			lv_auction.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

	}

	private void initBroadcast() {
		receiver = new InnerBroadCast();
		IntentFilter filter = new IntentFilter();
		// The only action that makes InnerBroadCast reload page 1.
		filter.addAction("com.garviria.adapter.market.ShopMainActivity.update");
		mActivity.registerReceiver(receiver, filter);
	}

	public class InnerBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("BroadCast", "广播调用到了");
			visitInternet();
		}
	}

	@Override
	public void onResume() {
		mFragementPageName = "店铺首页-拍卖页面";
		// A new ticker is started on each resume, and onPause cancels it, so ticks only come while
		// the fragment is visible.
		timer = AuctionTimeUtils.startTicker(mHandler);
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "店铺首页-拍卖页面";
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			// The receiver was registered on the activity, so it is removed here and the field
			// cleared so it is not removed twice.
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
