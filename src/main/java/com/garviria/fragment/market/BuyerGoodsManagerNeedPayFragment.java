/*
 * Shows the buyer's orders awaiting payment in a pull-to-refresh list that loads further pages on
 * scroll. initData registers a broadcast receiver, builds the order-list URL from the stored auth
 * value and requests page 1. It then wires the refresh and scroll listeners. visitInternet and
 * pullUpToLoadMore share one SimpleTask and the page counter and send nav "pay". mHandler passes
 * parsed rows to analysisResult, which replaces or extends tempList behind the adapter.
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
import com.garviria.adapter.market.BuyerGoodsManagerListAdapter;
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
 *买家订单管理-待付款列表
 * @ClassName BuyerGoodsManagerNeedPayFragment
 */
public class BuyerGoodsManagerNeedPayFragment extends BaseFragment{

	private PtrClassicFrameLayout ptrLayout;
	private String shopid;
	private String buyerGoodsManagerUrl;
	private ListView mListView;
	/**
	 * One-based page counter. visitInternet resets it to 1, pullUpToLoadMore increments it, and
	 * analysisResult reads it.
	 */
	private int page = 1;
	/**
	 * Holds only the most recent page delivered to mHandler.
	 */
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String,Object>>();
	/**
	 * Accumulated rows shown by the adapter. It is refilled in place because the adapter keeps
	 * this exact instance.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String,Object>>();
	private BuyerGoodsManagerListAdapter mAdapter;
	private View footerview;
	private LinearLayout ll_footer;
	/**
	 * Built on first use, then reused with fresh parameters via buildUrl.
	 */
	private SimpleTask mSimpleTask;
	private InnerBroadCast receiver;

	private Handler mHandler = new UserInfoHandler(mActivity){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			// Footer and refresh indicator are reset first, so they stop even if the delivered
			// list is null.
			case 1:
				ll_footer.setVisibility(LinearLayout.GONE);
				ptrLayout.refreshComplete();
				result = (List<HashMap<String, Object>>) msg.obj;
				if (result != null) {
					analysisResult();
				}
				break;
			}
		};
	};

	public void onResume() {
		mFragementPageName = "买家订单管理-待付款页面";
		super.onResume();
	}
	public void onPause() {
		mFragementPageName = "买家订单管理-待付款页面";
		super.onPause();
	}

	private void analysisResult() {
		
		//通知主界面更新
		
		

		Intent intent = new Intent();
		// Broadcast on each delivered page, before the list is updated.
		intent.setAction("com.garviria.activity.market.BuyerOrderManagerActivity.update");
		mActivity.sendBroadcast(intent);
		
		
		
		
		
		// A page-1 response replaces the rows; any later page appends. Example: pages 1 to 3 of 10
		// rows leave 30 rows.
		if (page == 1) {
			tempList.clear();
		}
		tempList.addAll(result);


		// The first delivery creates and attaches the adapter; later ones only notify it.
		if (mAdapter == null) {
			mAdapter = new BuyerGoodsManagerListAdapter(mActivity, tempList,mAuth);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_goodsmanager_new,null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		mListView = (ListView) getViewById(R.id.lv_goods_manager);
		// Footer added before setAdapter runs in analysisResult, as older ListView versions
		// require.
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(LinearLayout.GONE);
	}

	protected void initData() {
		//注册广播
		initBroadcast();
		
		String auth = World.sharedPreferences.getString("auth", "");
		// The auth value, or empty if unset, is baked into the URL once.
		buyerGoodsManagerUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=orderList&auth=" + auth;
		shopid = "";
		visitInternet();
		initPtrLayout();
		initListView();
	}

	private void initBroadcast() {
	
		receiver = new InnerBroadCast();
		IntentFilter intentFilter = new IntentFilter();
	    // Receiving this action reloads from page 1.
	    intentFilter.addAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
		mActivity.registerReceiver(receiver, intentFilter);
		
	}

	protected void initListener() {

	}


	protected void onUserVisible() {

	}

	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				visitInternet();
				// The connectivity check is repeated here because visitInternet in this fragment
				// does not end the refresh when offline.
				if (!World.isNetWorkConnect(mActivity)) {
					frame.refreshComplete();
				}
			}
		});
	}
	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Requires the bottom row, which is the footer since getCount includes it, to
					// be visible. The integer rows-per-page average must also be at least 10.
					// Example: page 3 with 30 rows loads more; 25 rows gives 8 and stops.
					if (view.getLastVisiblePosition() == view.getCount() -1 && ((tempList.size() / page) >= 10 )) {
						ll_footer.setVisibility(LinearLayout.VISIBLE);
						pullUpToLoadMore();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(mActivity)) {
			// Incremented only when online, before the request carries it.
			page++;
			if (mSimpleTask == null) {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("page", page);
				// "pay" selects awaiting-payment orders from the shared orderList endpoint.
				paramsMap.put("nav", "pay");
				mSimpleTask = new SimpleTask(mActivity, paramsMap, mHandler, buyerGoodsManagerUrl) {

					@Override
					protected Object parseResponse(JSONObject api_data) {
						return ResponseParser.getInstance().getSellerOrderList(api_data);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("page", page);
				paramsMap.put("nav", "pay");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(paramsMap);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	private void visitInternet() {
		if (World.isNetWorkConnect(mActivity)) {

			// A refresh always restarts from page 1, so analysisResult will clear tempList.
			page = 1;
			if (mSimpleTask == null) {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("page", page);
				paramsMap.put("nav", "pay");
				mSimpleTask = new SimpleTask(mActivity, paramsMap, mHandler, buyerGoodsManagerUrl) {

					@Override
					protected Object parseResponse(JSONObject api_data) {
						return ResponseParser.getInstance().getSellerOrderList(api_data);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("page", page);
				paramsMap.put("nav", "pay");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(paramsMap);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// Only a toast here; the refresh spinner is ended by onRefreshBegin instead.
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	
	public class InnerBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("BroadCast", "广播调用到了");
			//执行刷新操作
			
			visitInternet();
			
			
			
		}
		
	}
	
	public void onDestroy() {
		// Undoes the registration from initBroadcast. The null check and reset avoid a second
		// unregister.
		if (receiver != null) {
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	};
}
