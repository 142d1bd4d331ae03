/*
 * Shows the seller's finished orders as a paged list from the Seller orderList endpoint, always
 * sending nav=finish. visitInternet reloads from page 1 and pullUpToLoadMore asks for the next
 * page. Both go through one shared SimpleTask, which posts the parsed rows to mHandler, and
 * analysisResult merges them into tempList, the list the adapter shows. The auth value is read
 * once in initData and embedded in the base URL. A broadcast with the update action reloads page
 * 1; its receiver lives from initData until onDestroy.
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
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseFragment;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.LogUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 卖家订单管理-已完成页面
 *
 */
public class SellerGoodsManagerCompleteFragment extends BaseFragment{
	
	private String shopid;
	
	/**
	 * One-based page counter, reset by visitInternet and raised by pullUpToLoadMore.
	 */
	private int page = 1;
	
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * Accumulated orders of all pages; the adapter holds this same list object, so it is only
	 * changed in place.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String,Object>>();
	
	private SellerGoodsManagerListAdapter mAdapter;
	
	private ListView mListView;
	private String SellerGoodsManagerUrl;
	
	private SimpleTask mSimpleTask;
	private LinearLayout ll_footer;
	private View footerview;
	private PtrClassicFrameLayout ptrLayout;
	/**
	 * The footer is hidden and the refresh ended before the result is checked, so even a null
	 * result stops the loading indicators.
	 */
	private Handler mHandler = new UserInfoHandler(mActivity) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ll_footer.setVisibility(View.GONE);
				ptrLayout.refreshComplete();  
				result = (List<HashMap<String, Object>>) msg.obj;
				LogUtils.log("SellerGoodsManagerNeedfinishFragment", String.valueOf(result));
				// A null result leaves the list untouched; an empty page 1 still clears it through
				// analysisResult.
				if(result != null){
					analysisResult();
				}
				break;
			}
		}
	};

	/**
	 * Page 1 replaces the rows and later pages append, e.g. 10 orders then 3 more gives 13 rows.
	 */
	private void analysisResult() {
		if(page == 1){
			tempList.clear();
		}
		tempList.addAll(result);
		if(mAdapter == null)
		{
			mAdapter = new SellerGoodsManagerListAdapter(mActivity, tempList);
			mListView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private InnerBroadCast receiver;
	private void initBroadcast() {
		receiver = new InnerBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		// The sender must broadcast exactly this action to trigger a reload.
		intentFilter.addAction("com.garviria.adapter.market.SellerGoodsManagerListAdapter.update");
		mActivity.registerReceiver(receiver, intentFilter);
	}
	
	public class InnerBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("BroadCast", "广播调用到了");
			// Any matching broadcast reloads from page 1.
			visitInternet();
		}
		
	};
	
	@Override
	public void onResume() {
		mFragementPageName = "卖家订单管理-已完成页面";
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mFragementPageName = "卖家订单管理-已完成页面";
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(null != receiver){
			// Unregistering here pairs with the registration in initBroadcast and drops the
			// reference so it is not unregistered twice.
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_goodsmanager_new, null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		mListView = getViewById(R.id.lv_goods_manager);
		
		// Added before the adapter is set in analysisResult, as older ListView versions require.
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		initBroadcast();
		// A missing auth value gives an empty string; later changes to the stored value take
		// effect only when initData runs again.
		String auth = World.sharedPreferences.getString("auth", "");
		SellerGoodsManagerUrl = UserStatusManager.apiUrl + "&mod=Seller&act=orderList&auth=" + auth;
		shopid = "";
		// The first request starts before the refresh and scroll listeners are attached; its rows
		// arrive later through mHandler.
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
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				visitInternet();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}
	
	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState){
				case SCROLL_STATE_IDLE:
					// More is loaded only when scrolling stops with the last item, footer
					// included, visible.
					if(view.getLastVisiblePosition()==view.getCount()-1){
						// Integer division gives average orders per page; e.g. 25 orders on page 2
						// gives 12 and page 3 is requested, while 15 gives 7 and loading stops.
						if(tempList.size()/page >= 10)
						{
							ll_footer.setVisibility(View.VISIBLE);
						    pullUpToLoadMore();
						}
					}
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(mActivity)) {
			// The page is raised first, so the response is appended instead of replacing the list.
			page++;
			if(null == mSimpleTask){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("nav", "finish");	//需加参数区分进行中与已完成
				mSimpleTask = new SimpleTask(mActivity, map, mHandler,SellerGoodsManagerUrl) {
					@Override
					protected Object parseResponse(JSONObject json) {
						// Parsed orders are returned here and delivered to mHandler as message 1.
						return ResponseParser.getInstance().getBuyerOrderList(json);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}else{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("page", page);
				hashMap.put("nav", "finish");	//需加参数区分进行中与已完成
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(hashMap);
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
	
	private void visitInternet() {
		if(World.isNetWorkConnect(mActivity))
		{
			// Only the page is reset; this list has no senceTime parameter.
			page = 1;
			if(null == mSimpleTask){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("nav", "finish");	//需加参数区分进行中与已完成
				mSimpleTask = new SimpleTask(mActivity, map, mHandler,SellerGoodsManagerUrl) {
					@Override
					protected Object parseResponse(JSONObject json) {
						return ResponseParser.getInstance().getBuyerOrderList(json);
					}
				};
				// Neither path here enables the dialog flag, unlike the first request in the
				// self-play list.
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}else{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("page", page);
				hashMap.put("nav", "finish");	//需加参数区分进行中与已完成
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(hashMap);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		}
		else
		{
			// Offline, the refresh header is closed and the current rows are kept.
			ptrLayout.refreshComplete();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

}
