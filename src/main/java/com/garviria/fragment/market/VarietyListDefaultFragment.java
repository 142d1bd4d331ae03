/*
 * Shows a goods list for one category or keyword in a pull-to-refresh ListView, fetched page by
 * page from the getGoodsList API with sort value "0". visitInternet restarts at page 1 and runs
 * from initData, from a pull-down refresh and from the update broadcast. pullUpToLoadMore asks for
 * the next page when scrolling stops on the last row. Both paths send a SimpleTask that is given
 * mHandler, whose what==1 branch either replaces or extends tempList and then builds or refreshes
 * the adapter. page and senceTime are shared by the two request paths and the handler, so the
 * handler clears or appends according to the page value current when the reply is handled.
 */
package com.garviria.fragment.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.MarketHomeListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseFragment;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VarietyListDefaultFragment extends BaseFragment {
	private PtrClassicFrameLayout ptrLayout;
	private LinearLayout ll_footer;
	private ListView lv_auction;
	private MarketHomeListAdapter mAdapter;
	private SimpleTask mSimpleTask;
	private InnerBroadCast receiver;
	
	private View footerview;
	/**
	 * Page number of the latest request; while it is 1 the next reply replaces the rows instead of
	 * appending.
	 */
	private int page=1;
	/**
	 * Taken from each reply and sent back with the next page request; reset to "0" on every full
	 * reload.
	 */
	private String senceTime="0";
	private String SORT="0";
	
	private String catid;
	private String catname;
	
	private String varietyListnUrl;
	private HashMap<String, Object> result=new HashMap<String, Object>();
	private List<HashMap<String, Object>> listList=new ArrayList<HashMap<String,Object>>();
	/**
	 * tempList is the same list object the adapter reads, so it is cleared and filled in place and
	 * must not be reassigned.
	 */
	private List<HashMap<String, Object>> tempList=new ArrayList<HashMap<String,Object>>();

	private Handler mHandler=new UserInfoHandler(mActivity){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Runs for every what==1 reply, even one without a list, so the refresh header and
				// the load-more footer never stay shown.
				ptrLayout.refreshComplete();
				ll_footer.setVisibility(View.GONE);
				
				if (msg.obj instanceof HashMap<?, ?>) {
					result=(HashMap<String, Object>) msg.obj;
					listList=(List<HashMap<String, Object>>) result.get("list");
					if(listList!=null){
						// Updated only when a list is present, so a reply without one keeps the
						// previous senceTime for the next page.
						senceTime=(String)result.get("senceTime");
						// After visitInternet page is 1 and old rows are dropped; after
						// pullUpToLoadMore page is above 1 and rows are added after them.
						if(page==1){
							tempList.clear();
						}
						tempList.addAll(listList);
						analysisData();
					}
				}
				break;

			default:
				break;
			}
		};
	};

	
	/**
	 * The adapter is created once over tempList; later replies only call notifyDataSetChanged
	 * because the adapter keeps reading that list.
	 */
	private void analysisData() {
		if(mAdapter==null){
			mAdapter=new MarketHomeListAdapter(mActivity, tempList,3);
			lv_auction.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();	
		}
		
	}

	/**
	 * Registered here and released in onDestroy, which checks receiver for null so a fragment
	 * whose initData never ran does not unregister.
	 */
	private void initBroadcast() {
		receiver=new InnerBroadCast();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.garviria.adapter.market.AuctionMoreLatestFragment.update");
		mActivity.registerReceiver(receiver, myIntentFilter);
	}
	
	/**
	 * Every broadcast with the registered action reloads the list from page 1.
	 */
	public class InnerBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("BroadCast", "广播调用到了");
			visitInternet();
		}
	}
	
	@Override
	protected void onUserVisible() {
		
	}
	
	@Override
	public void onResume() {
		mFragementPageName="商品分类默认页面";
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mFragementPageName="商品分类默认页面";
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(receiver!=null){
			mActivity.unregisterReceiver(receiver);
			receiver=null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		// The footer is attached before analysisData sets any adapter, and its inner layout stays
		// hidden until a load-more starts.
		mContentView=inflater.inflate(R.layout.fragment_auction_more, null);
		footerview=inflater.inflate(R.layout.normal_footer, null);
		ll_footer=(LinearLayout)footerview.findViewById(R.id.ll_footer);
		
		ptrLayout=(PtrClassicFrameLayout)getViewById(R.id.ptr_frame);
		lv_auction=(ListView)getViewById(R.id.lv_auction);
		lv_auction.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// Arguments are required: with no bundle getString throws. An empty catid makes every
		// request a keyword search on catname.
		Bundle mBundle=getArguments();
		catid=mBundle.getString("catid");
		catname=mBundle.getString("catname");
		varietyListnUrl=UserStatusManager.apiUrl+"&mod=Goods&act=getGoodsList";
		// The receiver, the refresh handler and the scroll listener are all set up before the
		// first request is sent.
		initBroadcast();
		initPtrLayout();
		initListView();
		visitInternet();
	}
	
	@Override
	protected void initListener() {
	
	}
	
	private void initListView() {
		lv_auction.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					//判断是否滚到到底了
					if(view.getLastVisiblePosition()==view.getCount()-1&&tempList.size()/page>=10){
						ll_footer.setVisibility(View.VISIBLE);
						pullUpToLoadMore();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}
	
	
	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Uses the library's default check, which allows a refresh only when the content
				// can be pulled down, that is, when it is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);

			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				visitInternet();
			}
		});
	}

	private void visitInternet() {
		if (World.isNetWorkConnect(mActivity)) {
			// Resetting both values makes this a fresh first-page request and makes the handler
			// clear tempList when the reply arrives.
			page=1;
			senceTime="0";
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			params.put("auth", mAuth);
			params.put("senceTime", senceTime);
			params.put("sort", SORT);
			// A null catid is not equal to "", so it is sent as a null catid value rather than as
			// a keyword.
			if("".equals(catid)){
				params.put("keyWord", catname);
			}else{
				params.put("catid", catid);	
			}
			
			mSimpleTask = new SimpleTask(mActivity, params, mHandler,varietyListnUrl) {

				@Override
				protected Object parseResponse(JSONObject object) {
					return ResponseParser.getInstance().parseAuctionList(object);
				}

			};
			// A progress dialog is shown for full reloads only; page loads run without one.
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
			// No request is sent, so the refresh header is stopped here rather than by the
			// handler.
			ptrLayout.refreshComplete();
		}
	}
	
	private void pullUpToLoadMore(){
		if(World.isNetWorkConnect(mActivity)){
			// page is raised before the request goes out, so the reply is appended instead of
			// replacing the list.
			page+=1;
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("page", page);
			params.put("auth", mAuth);
			params.put("senceTime", senceTime);
			params.put("sort", SORT);
			if("".equals(catid)){
				params.put("keyWord", catname);
			}else{
				params.put("catid", catid);
			}
			mSimpleTask=new SimpleTask(mActivity, params, mHandler, varietyListnUrl) {
				
				@Override
				protected Object parseResponse(JSONObject object) {
					return ResponseParser.getInstance().parseAuctionList(object);
				}
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
			
		}else{
			// Without a connection nothing is sent and page keeps its value.
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
}
