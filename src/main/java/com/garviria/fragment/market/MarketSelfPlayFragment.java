/*
 * Shows a paged list loaded from the selfPlay list endpoint, with pull-to-refresh and loading more
 * at the bottom of the list. visitInternet resets to page 1 and requests a fresh list.
 * pullUpToLoadMore requests the next page and sends the senceTime from the last non-empty
 * response. Both reuse one SimpleTask, which posts parsed rows to mHandler, and analysisData
 * merges them into tempList, the list the adapter reads. A broadcast with the update action
 * reloads from page 1; the receiver is registered in initData and unregistered in onDestroy.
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
import com.garviria.adapter.market.MarketSelfPlayAdapter;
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
 * 集市-自玩列表页面
 *
 */
public class MarketSelfPlayFragment extends BaseFragment{
	
	private ListView lv_selfplay;
	private MarketSelfPlayAdapter mAdapter;
	
	/**
	 * Rows of the most recent response only, replaced on every message.
	 */
	private List<HashMap<String,Object>> result = new ArrayList<HashMap<String,Object>>();
	/**
	 * Accumulated rows of all loaded pages; the adapter holds this same list object, so it is
	 * changed in place with clear and addAll, never reassigned.
	 */
	private List<HashMap<String,Object>> tempList = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * One-based page counter, reset by visitInternet and raised by pullUpToLoadMore before each
	 * next-page request.
	 */
	private int page = 1;
	private String marketShopUrl;
	
	/**
	 * Holds "0" for a fresh load, otherwise the value taken from the first row of the last
	 * non-empty page.
	 */
	private String senceTime = "0";
	
	/**
	 * Created on the first request and reused afterwards, with new parameters applied through
	 * buildUrl.
	 */
	private SimpleTask mSimpleTask;
	
	private LinearLayout ll_footer;
	private View footerview;
	
	private PtrClassicFrameLayout ptrLayout;
	/**
	 * Message 1 carries the parsed row list; a null or empty list only ends the refresh animation,
	 * leaving tempList and senceTime unchanged.
	 */
	private Handler mHandler = new UserInfoHandler(mActivity) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ll_footer.setVisibility(View.GONE);
				result = (List<HashMap<String,Object>>) msg.obj;
				if(result != null&& result.size() > 0)
				{
					// The first row's senceTime is carried into the next page request.
					senceTime = (String) result.get(0).get("senceTime");
					analysisData();
				}
				else
				{
					ptrLayout.refreshComplete();
				}
				break;
			}
		}
	};
	private InnerBroadCast receiver;
	
	/**
	 * Page 1 replaces the rows and later pages append, e.g. page 1 with 10 rows gives 10, then
	 * page 2 with 4 rows gives 14.
	 */
	private void analysisData() {
		if(page == 1){
			tempList.clear();
		}
		tempList.addAll(result);
		if(mAdapter == null)
		{
			mAdapter = new MarketSelfPlayAdapter(mActivity, tempList);
			lv_selfplay.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
		
		ptrLayout.refreshComplete();
	}
	
	
	
	
	private void initBroadcast() {
		receiver = new InnerBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		// The sender must use exactly this action string for the reload to happen.
		intentFilter.addAction("com.garviria.adapter.market.MarketSelfPlayFragment.update");
		mActivity.registerReceiver(receiver, intentFilter);
	}
	
	public class InnerBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("BroadCast", "广播调用到了");
			visitInternet();
		}
		
	}
	
	@Override
	public void onResume() {
		mFragementPageName = "集市-自玩页面";
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mFragementPageName = "集市-自玩页面";
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(null != receiver){
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_market_selfplay, null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = getViewById(R.id.ptr_frame);
		lv_selfplay = getViewById(R.id.lv_selfplay);
		// The footer is added before any adapter is set in analysisData, which older ListView
		// versions require.
		lv_selfplay.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// The URL and listeners are set up before visitInternet sends the first request.
		marketShopUrl = UserStatusManager.apiUrl + "&mod=selfPlay&act=selfPlayList";
		initBroadcast();
		initPtrLayout();
		initListView();
		visitInternet();
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void onUserVisible() {
		
	}
	
	private void initListView() {
		lv_selfplay.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState){
				case SCROLL_STATE_IDLE:
					// More is loaded only when scrolling stops with the last item, the footer
					// included, in view.
					if(view.getLastVisiblePosition()==view.getCount()-1){
						// Integer division gives the average rows per page; e.g. 14 rows after
						// page 2 gives 7, so loading stops, while 20 rows gives 10 and page 3 is
						// requested.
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
			// The page is raised before sending, so analysisData sees page above 1 and appends
			// rather than clears.
			page++;
			if(null == mSimpleTask){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("senceTime", senceTime);
				map.put("auth", mAuth);
				mSimpleTask = new SimpleTask(mActivity, map, mHandler,marketShopUrl) {
					@Override
					protected Object parseResponse(JSONObject json) {
						// Parsed rows are returned here and reach mHandler as message 1.
						return ResponseParser.getInstance().parseSceneGoodsList(json);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}else{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("page", page);
				hashMap.put("senceTime", senceTime);
				hashMap.put("auth", mAuth);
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
				// Pulling down is allowed only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
			
		});
	}
	
	private void visitInternet() {
		if(World.isNetWorkConnect(mActivity))
		{
			// Both are reset so the request asks for a fresh first page and analysisData clears
			// the old rows.
			senceTime = "0";
			page = 1;
			if(null == mSimpleTask){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("senceTime", senceTime);
				map.put("auth", mAuth);
				mSimpleTask = new SimpleTask(mActivity, map, mHandler,marketShopUrl) {
					@Override
					protected Object parseResponse(JSONObject json) {
						return ResponseParser.getInstance().parseSceneGoodsList(json);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}else{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("page", page);
				hashMap.put("senceTime", senceTime);
				hashMap.put("auth", mAuth);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(hashMap);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		}
		else
		{
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			// Offline, the refresh header is closed and the current rows stay.
			ptrLayout.refreshComplete();
		}
	}


}
