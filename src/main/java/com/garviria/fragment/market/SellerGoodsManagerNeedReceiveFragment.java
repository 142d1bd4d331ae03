/*
 * Lists the seller's orders in the awaiting-receipt tab, page by page, with pull-to-refresh and
 * scroll-to-bottom loading. Every request sends nav=take plus the current page through a single
 * reused SimpleTask, and mHandler hands the parsed list to analysisResult. A refresh sets page to
 * 1 so the reply replaces tempList, while load-more raises page so the reply is appended. The page
 * value therefore has to match the request in flight when the reply arrives. An update broadcast
 * from the list adapter starts a refresh.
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

public class SellerGoodsManagerNeedReceiveFragment extends BaseFragment {
	/**
	 * Page sent with the next request. A value of 1 makes the reply replace the rows and any
	 * higher value makes it append them; the load-more check also divides by it.
	 */
	private int page = 1; //网络访问时所传的页码
	/**
	 * Built on the first request, then reused with fresh parameters.
	 */
	private SimpleTask mSimpleTask; //网络访问请求类
	private InnerBroadCast receiver;
	private ListView mListView;
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>(); //网络访问得到的源数据
	/**
	 * The one list the adapter shows. It is cleared and extended in place and never replaced, so
	 * notifyDataSetChanged is enough to refresh the view.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>(); //暂时存储网络访问得到的源数据
	private SellerGoodsManagerListAdapter mAdapter; //网络访问得到的源数据的适配器
	private String SellerGoodsManagerUrl; //网络访问路径
	private View footerview;
	private LinearLayout ll_footer; //ListView的加载更多
	private PtrClassicFrameLayout ptrLayout; //下拉刷新布局

	/**
	 * Only what == 1 is handled, with obj holding the parsed list of order maps.
	 */
	private Handler mHandler = new UserInfoHandler(mActivity) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each reply, whether from a refresh or a load-more, hides the footer and stops
				// the refresh header.
				ll_footer.setVisibility(View.GONE);
				ptrLayout.refreshComplete(); //提示用户刷新完成---------
				result = (List<HashMap<String, Object>>) msg.obj;
				if (result != null) {
					analysisResult();
				}
				break;
			}
		}
	};

	/**
	 * Page 1 clears tempList before adding the reply, and later pages add to what is there.
	 * Example: 12 rows shown, page becomes 2, and 8 arrive, giving 20 rows.
	 */
	private void analysisResult() {
		if (page == 1) { //page=1时,表示刷新过，此时出去暂存数据之前，清空
			tempList.clear();
		}
		tempList.addAll(result); //暂存数据

		//首次加载时创建适配器，之后只通知数据变化
		if (mAdapter == null) {
			mAdapter = new SellerGoodsManagerListAdapter(mActivity, tempList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set up in initData and removed in onDestroy; each matching broadcast restarts loading from
	 * page 1.
	 */
	private void initBroadcast() {
		receiver = new InnerBroadCast();
		IntentFilter filterBack = new IntentFilter();
		filterBack.addAction("com.garviria.adapter.market.SellerGoodsManagerListAdapter.update");
		mActivity.registerReceiver(receiver, filterBack);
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
		// Assigned before super.onResume() so the value is set by the time the base method runs.
		mFragementPageName = "卖家订单管理-待收货页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "卖家订单管理-待收货页面";
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clearing the reference means a later call does not try to unregister again.
		if (receiver != null) {
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		// The footer starts hidden and is only made visible while more rows are being fetched.
		mContentView = inflater.inflate(R.layout.fragment_goodsmanager_new, null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		mListView = (ListView) getViewById(R.id.lv_goods_manager);
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
	}

	@Override
	protected void onUserVisible() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		initBroadcast();
		String auth = World.sharedPreferences.getString("auth", "");
		// Must exist before visitInternet runs, since the task is constructed with this URL; page
		// and nav are passed per request in the parameter map.
		SellerGoodsManagerUrl = UserStatusManager.apiUrl + "&mod=Seller&act=orderList&auth=" + auth;
		visitInternet();
		initPtrLayout();
		initListView();
	}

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
			}
		});
	}

	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: //闲置状态
					// Integer division: 10 rows on page 1 gives 10 and fetches page 2, but 18 rows
					// on page 2 gives 9 and stops, so a page with fewer than 10 rows ends further
					// loading.
					if (view.getLastVisiblePosition() == (view.getCount() - 1) && tempList.size() / page >= 10) { //判断是否滚动到底部，并且已加载的条数平均每页不少于10条
						ll_footer.setVisibility(View.VISIBLE);
						pullUpToLoadMore(); //加载更多
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int TotalItemCount) {

			}
		});
	}

	//从网络加载更多数据
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(mActivity)) {
			// Incremented first so the reply is appended when it arrives; offline, the page is
			// left as it was.
			page++;
			if (mSimpleTask == null) {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("page", page);
				paramMap.put("nav", "take");
				mSimpleTask = new SimpleTask(mActivity, paramMap, mHandler, SellerGoodsManagerUrl) {

					@Override
					protected Object parseResponse(JSONObject json) {
						return ResponseParser.getInstance().getBuyerOrderList(json);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("page", page);
				paramMap.put("nav", "take");
				mSimpleTask.showLoadingDialog();
				// The new page is set on the reused task before createRequest sends it.
				mSimpleTask.buildUrl(paramMap);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	private void setPullToRefreshLable() {
	}

	//从网络加载刷新数据
	private void visitInternet() {
		if (World.isNetWorkConnect(mActivity)) {
			// Going back to page 1 makes the reply overwrite tempList.
			page = 1; //刷新时，重置page
			if (mSimpleTask == null) {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("page", page);
				paramMap.put("nav", "take");
				mSimpleTask = new SimpleTask(mActivity, paramMap, mHandler, SellerGoodsManagerUrl) {

					@Override
					protected Object parseResponse(JSONObject json) {
						return ResponseParser.getInstance().getBuyerOrderList(json);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("page", page);
				paramMap.put("nav", "take");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(paramMap);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// With no request sent, the handler will never stop the refresh animation, so it is
			// stopped here.
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			ptrLayout.refreshComplete();
		}
	}
}
