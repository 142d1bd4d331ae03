/*
 * Shows the seller's ongoing auction items in a pull-to-refresh list that pages in more rows at
 * the bottom. initData registers a broadcast receiver, builds the request URL and requests page 1.
 * Pull-to-refresh and the broadcast go through visitInternet, which restarts at page 1, and the
 * scroll listener goes through pullUpToLoadMore, which asks for the next page. Both reuse a single
 * SimpleTask sending action "ing"; its results arrive in mHandler and are merged into tempList by
 * analysisResult, which uses the shared page field to decide between replacing and appending.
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
import com.garviria.adapter.market.SelfPlayManagerListAdapter;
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
 * 正在拍卖的商品管理
 */
public class SellerMarketSelfPlayIngFragment extends BaseFragment{
	
	
	/**下拉刷新组件*/
	private PtrClassicFrameLayout ptrLayout;
	
	/**列表页面*/
	private ListView mListView;
	
	/**列表适配器*/
	private SelfPlayManagerListAdapter mAdapter;
	
	/**用于请求网络的url前半部分*/
	private String selfPlayManagerUrl;
	
	/**请求的网络任务**/
	private SimpleTask mSimpleTask;
	
	/**第几页**/
	private int page = 1;
	
	/**最后的listview的footerview**/
	private View footerview;
	
	/** 底部的被返回的视图*/
	private LinearLayout ll_footer;
	
	/**全局的异步请求返回的数据**/
	private List<HashMap<String,Object>> result = new ArrayList<HashMap<String,Object>>();
	
	/**全局的数据*/
	private List<HashMap<String,Object>> tempList = new ArrayList<HashMap<String,Object>>();

	/**popupWindow的父控件**/
	private LinearLayout ll_parent;
	
	/**异步处理的类对象**/
	private Handler mHandler = new UserInfoHandler(mActivity){
		
		// Message 1 holds a parsed page. The footer and refresh header are closed first, so both
		// end even when msg.obj is null and the list stays as it was.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 成功获取列表的数据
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
	
	/**刷新整个listview的数据**/
	private void analysisResult(){
		// A page-1 response comes from visitInternet and replaces the list; higher pages are
		// appended to it.
		if(page == 1)
			tempList.clear();
		
		tempList.addAll(result);
		// The adapter is created on the first non-null result in "ing" mode; afterwards it is only
		// told that tempList changed.
		if(mAdapter == null){
			mAdapter = new SelfPlayManagerListAdapter(mActivity, tempList,"ing",mDialog, ll_parent);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 初始化广播
	 */
	private void initBroadcast(){
		// Shares this action with the finished-auction list, so a single broadcast triggers a
		// page-1 reload in each fragment that registered it.
		receiver = new InnerBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garviria.fragment.market.SellerMarketSelfPlayFragment.update");
		mActivity.registerReceiver(receiver, filter);
	}
	
	/**用于接受其他的需要关于该页面的更新数据**/
	private InnerBroadCast receiver;
	
	public class InnerBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("BroadCast", "广播调用到了");
			// A broadcast always reloads from page 1, dropping any rows added by scrolling.
			visitInternet();
		}
	}
	
	@Override
	public void onResume() {
		// Set before super so the base implementation sees this page's name; onPause assigns the
		// same string.
		mFragementPageName = "买家商品列表-商品出售中页面";
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mFragementPageName = "买家商品列表-商品出售中页面";
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		//注销广播
		if(receiver != null){
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.activity_selfplay_manager, null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		mListView = (ListView) getViewById(R.id.lv_selfplay_list);
		// Attached before analysisResult sets the adapter, and hidden until the scroll listener
		// asks for another page.
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
		ll_parent = (LinearLayout) getViewById(R.id.ll_parent);
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void initData(){
		initBroadcast();
		// Has to precede visitInternet, since the first SimpleTask is constructed with this URL.
		selfPlayManagerUrl = UserStatusManager.apiUrl + "&mod=selfPlay&act=SelfPlayManager";
		visitInternet();//开始时主动请求
		initPtrLayout();
		initListView();
	}
	
	@Override
	protected void onUserVisible() {
		
	}
	
	/**
	 * 初始化PtrLayout
	 */
	private void initPtrLayout(){
		// header
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				visitInternet();// 请求网络
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// The pull gesture is allowed only while the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}	
		});
	}
	
	/**
	 * 初始化ListView
	 */
	private void initListView(){
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// When scrolling stops, the next page is fetched only if the footer is the last
				// visible row (getCount counts it) and rows per page average 10 or more. With 30
				// rows on page 3, 30 / 3 = 10 asks for page 4; with 25 rows, 25 / 3 = 8 by integer
				// division, so loading stops after a short page.
				switch (arg1) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (arg0.getLastVisiblePosition() == (arg0.getCount() - 1) && (tempList.size() / page >= 10)) {
						ll_footer.setVisibility(View.VISIBLE);
						pullUpToLoadMore();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2,int arg3) {

			}
		});
	}

	/**
	 * 上拉加载更多
	 */
	private void pullUpToLoadMore(){
		if(World.isNetWorkConnect(mActivity)){
			// Incremented before building params so the request fetches the following page; the
			// offline branch leaves it untouched.
			page ++;
			if(mSimpleTask == null){
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				params.put("action", "ing");
				
				mSimpleTask = new SimpleTask(mActivity, params, mHandler, selfPlayManagerUrl) {
					
					@Override
					protected Object parseResponse(JSONObject result) {
						return ResponseParser.getInstance().parseGoodsList2(result);
					}
				};
				mSimpleTask.sendResult(false);
				mSimpleTask.createRequest();
			}else{
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				params.put("action", "ing");
				
				mSimpleTask.showLoadingDialog();
				// Rebuilding the URL from the new params is how the reused task picks up the
				// updated page number.
				mSimpleTask.buildUrl(params);
				mSimpleTask.sendResult(false);
				mSimpleTask.createRequest();
			}
		}else{
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 请求网络
	 */
	private void visitInternet(){
		if(World.isNetWorkConnect(mActivity)){
			// Going back to page 1 makes analysisResult clear tempList when the reply comes, so
			// the list is replaced rather than extended.
			page = 1;						
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				params.put("action", "ing");

				mSimpleTask = new SimpleTask(mActivity, params, mHandler, selfPlayManagerUrl) {

					@Override
					protected Object parseResponse(JSONObject result) {
						
						return ResponseParser.getInstance().parseGoodsList2(result);
					}
				};
				mSimpleTask.sendResult(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				params.put("action", "ing");

				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(params);
				mSimpleTask.sendResult(false);
				mSimpleTask.createRequest();
			}
		}else{
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			// Without a request no message 1 reaches mHandler, so the pull-to-refresh header is
			// closed here.
			ptrLayout.refreshComplete();
		}
		
	}

}
