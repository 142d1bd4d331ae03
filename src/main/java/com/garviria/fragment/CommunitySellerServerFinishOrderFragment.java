/*
 * Shows the seller's finished service orders in a pull-to-refresh list that pages as the user
 * scrolls. requestNetwork always asks for page 1 with nav "finish", and scrolling to the bottom
 * asks for the next page through the same SimpleTask. Both kinds of result land in handler, which
 * replaces mList for page 1 and appends to it otherwise. Actions taken from list rows report back
 * through mOpotionHandler. A success broadcasts "SellerServerOrderRefresh", and handleReceiver
 * answers it by reloading page 1. The refresh, scroll and broadcast paths all share page, mList
 * and the single mSimpleTask.
 */
package com.garviria.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.adapter.SellerServerManagerListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ThreadActions;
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
 * 卖家服务订单列表---已完成
 */
public class CommunitySellerServerFinishOrderFragment extends BaseFragment implements AbsListView.OnScrollListener {

	/**
	 * The 1-based page of the last request. Every refresh resets it to 1, and each load-more
	 * raises it by one.
	 */
	private int page = 1;
	/**
	 * All rows shown so far. The adapter is built on this same list, so it is changed in place and
	 * then notifyDataSetChanged is called.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * The last page received, kept only to compare its size with 10.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private SellerServerManagerListAdapter adapter; // 订单列表适配器
	
	
	private ListView listview;
	private PtrClassicFrameLayout ptrLayout;
	/**
	 * Created by the first requestNetwork that finds a network. Later requests reuse it, passing
	 * fresh parameters through buildUrl.
	 */
	private SimpleTask mSimpleTask;
	private String mPath = UserStatusManager.apiUrl + "&mod=Service&act=sellerOrderList";
	private View footerview;
	private LinearLayout ll_footer;
	
	/**
	 * Handed to the adapter for row actions. It expects msg.obj to be a map with an Integer
	 * "status" and a String "msg". The message is toasted whatever the status; a status of 1 also
	 * reloads the list through the broadcast.
	 */
	private Handler mOpotionHandler = new Handler() {
		
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					@SuppressWarnings("unchecked")
					HashMap<String,Object> result = (HashMap<String,Object>) msg.obj;
					if (result != null) {
						int status = (Integer) result.get("status");
						String msgStr = (String) result.get("msg");
						if (status == 1) {
							ThreadActions.getInstance().broadcastAction(mActivity, "SellerServerOrderRefresh", "0");
						}
						Toast.makeText(mActivity, msgStr, Toast.LENGTH_SHORT).show();;
					}
					break;
			}
		}
	};
	
	/**
	 * handler对象
	 */
	
	private Handler handler = new UserInfoHandler(mActivity) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
			
				list = (List<HashMap<String, Object>>) msg.obj;
				if (ptrLayout != null) {
					ptrLayout.refreshComplete();
				}
				// A page-1 result replaces the rows, so a refresh does not append duplicates;
				// later pages are appended.
				if (page == 1) {
					if (mList != null) {
						mList.clear();
					}
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// A full page of 10 means more may follow, so the footer goes INVISIBLE and
					// keeps its space until onScrollStateChanged makes it VISIBLE. A shorter or
					// empty page hides it with GONE.
					if (list.size() == 10) {  // 若返回数据为10条，则表示有可能有下一页显示提示加载更多提示
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);// 数据为空则不显示提示
				}
				if (adapter == null) { // 第一次加载
					// The "finish" argument matches the nav value this fragment requests.
					adapter = new SellerServerManagerListAdapter(mActivity, mOpotionHandler, mList, "finish");
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_common_ptr_listview_layout, null);
		listview = (ListView) getViewById(R.id.listview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		// The footer is added before any adapter is set on the list.
		listview.addFooterView(footerview);// 加载更多
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
	}

	@Override
	protected void initData() {
		// 注册广播
		registerReceiver(new String[] { "SellerServerOrderRefresh" });
		initPtrLayout();
		requestNetwork();
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
	}
	
	
	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if(intent!=null){
			// This is the same action that mOpotionHandler broadcasts, so a successful row action
			// refetches page 1.
			if (intent.getAction().equals("SellerServerOrderRefresh")) {
				requestNetwork();
			}
		}
	};

	/**
	 * 联网获取数据
	 */
	private void requestNetwork() {
		if (World.isNetWorkConnect(mActivity)) {
			page = 1; //重置page为1
			// The first request shows progress. Later requests clear the cancel flag, rebuild the
			// URL for the new page and run without progress.
			if(mSimpleTask==null){
				HashMap<String,Object> paramer =new HashMap<String, Object>();
				paramer.put("page", page);
				paramer.put("auth", mAuth);
				paramer.put("nav", "finish");
				mSimpleTask = new SimpleTask(mActivity, paramer, handler,
						mPath) {
					@Override
					protected Object parseResponse(JSONObject json) {
						return ResponseParser.getInstance().parseOrderList(json);
					}
				};
				mSimpleTask.setShowProgress(true);
				mSimpleTask.start();
			}else{
				HashMap<String,Object> paramer =new HashMap<String, Object>();
				paramer.put("page", page);
				paramer.put("auth", mAuth);
				paramer.put("nav", "finish");
				mSimpleTask.clearCancelFlag();
				mSimpleTask.buildUrl(paramer);  // 更新请求参数
				mSimpleTask.setShowProgress(false);
				mSimpleTask.start();
			}
			
		} else {
			// Without a network, the pull header is still released so that it does not stay in its
			// loading state.
			ptrLayout.refreshComplete();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 设置刷新模块
	 */
	
	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts only when the list content can be pulled down, as
				// PtrDefaultHandler decides.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestNetwork();
			}
		});
	}

	/**
	 * 滚到底部加载更多事件处理
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this holds when the footer row is the last visible one.
		if (view.getLastVisiblePosition() == (view.getCount() - 1)) { // 滚到底部
			// Integer average of rows per page. Page 1 with 10 rows gives 10/1 = 10, so page 2
			// loads; page 2 with 15 rows gives 15/2 = 7, so loading stops.
			if (mList.size() / page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				if (World.isNetWorkConnect(mActivity)) {// 网络可用
					page++; // 加载下一页
					HashMap<String,Object> mParamer =new HashMap<String, Object>();
					mParamer.put("page", page);
					mParamer.put("auth", mAuth);
					mParamer.put("nav", "finish");
					// Reuses the task built in requestNetwork, so a load-more needs an earlier
					// networked requestNetwork to have created it.
					mSimpleTask.clearCancelFlag();
					mSimpleTask.buildUrl(mParamer);  // 更新请求参数
					mSimpleTask.setShowProgress(false);
					mSimpleTask.start();
				} else {
					Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onResume() {
		mFragementPageName = "卖家服务列表订单已完成";
		super.onResume();
		// Reloads page 1 on every resume where isFirst, from BaseFragment, is false.
		if (!isFirst) {
			requestNetwork();
		}
	}

	@Override
	public void onPause() {
		mFragementPageName = "卖家服务列表订单已完成";
		super.onPause();
	}

	@Override
	protected void onUserVisible() {
		mFragementPageName = "卖家服务列表订单已完成";
		e.a(mActivity, mFragementPageName);
	}
}
