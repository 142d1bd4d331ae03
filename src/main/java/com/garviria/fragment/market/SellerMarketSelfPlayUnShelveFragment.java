/*
 * Shows a paged list of items that the selfPlay manager endpoint returns for the action "soldOut",
 * with pull-to-refresh, loading more on scroll, and reloading when a broadcast arrives. initData
 * registers the receiver, builds the URL and loads page 1 through visitInternet, then wires the
 * pull and scroll listeners. Every request goes through the one reused mSimpleTask, which posts
 * the parsed page to mHandler; the handler hands it to analysisResult, which appends it to
 * tempList, the list the adapter shows. page, tempList and mSimpleTask are shared by all these
 * paths, and onDestroy unregisters the receiver.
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

public class SellerMarketSelfPlayUnShelveFragment extends BaseFragment
{
	/**
	 * Number of the last page requested, starting at 1: visitInternet resets it to 1,
	 * pullUpToLoadMore raises it, and analysisResult reads it to decide between replacing and
	 * appending rows.
	 */
	private int page = 1;
	private ListView mListView;
	/**
	 * Created by the first request and reused after that; later requests rebuild its URL with new
	 * parameters instead of making a new task.
	 */
	private SimpleTask mSimpleTask;
	private InnerBroadCast receiver;
	private PtrClassicFrameLayout ptrLayout;
	/**
	 * Holds only the most recent page delivered to mHandler; tempList below collects all pages.
	 */
	private List<HashMap<String, Object>> result;
	/**
	 * This same list object is given to the adapter, so it is only ever cleared and appended to,
	 * never replaced.
	 */
	private List<HashMap<String, Object>> tempList;
	private SelfPlayManagerListAdapter mAdapter;// 定义一个适配器
	private LinearLayout ll_footer, ll_parent;// 底部加载更多布局
	private View footerview;
	private String selfPlayManagerUrl;

	public SellerMarketSelfPlayUnShelveFragment()
	{
		result = new ArrayList<HashMap<String, Object>>();
		tempList = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * Message 1 carries the parsed page; the footer and refresh indicator are reset before the
	 * null check, so they clear even when the parsed page is null.
	 */
	@SuppressWarnings("unchecked")
	private Handler mHandler = new UserInfoHandler(mActivity)
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
			{
				ll_footer.setVisibility(View.GONE);
				ptrLayout.refreshComplete();
				result = (List<HashMap<String, Object>>) msg.obj;
				if (result != null)
				{
					analysisResult();
				}
			}

				break;
			}
		}

	};

	// 解析数据
	private void analysisResult()
	{
		// Page 1 means a fresh load (first open, pull, or broadcast), so earlier rows are dropped;
		// later pages are appended.
		if (page == 1)
		{
			tempList.clear();
		}
		tempList.addAll(result);
		// The adapter is built once around tempList; after that a notify is enough because it
		// reads the same list.
		if (mAdapter == null)
		{
			mAdapter = new SelfPlayManagerListAdapter(mActivity, tempList, "soldOut", mDialog, ll_parent);
			mListView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 注册广播
	 */
	private void initBroadcast()
	{
		receiver = new InnerBroadCast();
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action reloads from page 1 through InnerBroadCast.
		filter.addAction("com.garviria.fragment.market.SellerMarketSelfPlayFragment.update");
		mActivity.registerReceiver(receiver, filter);
	}

	public class InnerBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			LogUtils.log("BroadCast", "广播调用到了");
			visitInternet();
		}
	}

	@Override
	public void onResume()
	{
		mFragementPageName = "买家商品管理列表-商品已下架页面";
		super.onResume();
	}

	@Override
	public void onPause()
	{
		mFragementPageName = "买家商品管理列表-商品已下架页面";
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// The null check covers onDestroy running before initBroadcast, and clearing the field
		// prevents a second unregister.
		if(receiver!=null)
		{
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView(LayoutInflater inflater)
	{
		mContentView = inflater.inflate(R.layout.activity_selfplay_manager, null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		mListView = (ListView) getViewById(R.id.lv_selfplay_list);
		// The footer is added here, before analysisResult sets the adapter, and stays hidden until
		// a load-more starts.
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
		ll_parent = (LinearLayout) getViewById(R.id.ll_parent);
	}

	@Override
	protected void initData()
	{
		initBroadcast();
		// Built before visitInternet because the task is created with this URL.
		selfPlayManagerUrl = UserStatusManager.apiUrl + "&mod=selfPlay&act=selfPlayManager";
		visitInternet();
		initPtrLayout();
		initListView();
	}

	@Override
	protected void onUserVisible()
	{
	}

	@Override
	protected void initListener()
	{

	}

	private void initPtrLayout()
	{
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler()
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				visitInternet();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
			{
				// A pull is allowed only when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	private void initListView()
	{
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Loads more only when scrolling stops at the last position and the rows per
					// page so far average at least 10 (integer division): 20 rows at page 2 gives
					// 10 and loads page 3, while 15 rows at page 2 gives 7 and stops.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && tempList.size() / page >= 10)
					{
						ll_footer.setVisibility(View.VISIBLE);
						pullUpToLoadMore();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});

	}

	/**
	 * 上拉加载更多
	 */
	private void pullUpToLoadMore()
	{
		if (World.isNetWorkConnect(mActivity))
		{
			// Raised before the request so the parameters ask for the next page and analysisResult
			// appends rather than replaces.
			page++;
			if (mSimpleTask == null)
			{
				HashMap<String, Object> paramst = new HashMap<String, Object>();
				paramst.put("page", page);
				paramst.put("auth", mAuth);
				paramst.put("action", "soldOut");
				mSimpleTask = new SimpleTask(mActivity, paramst, mHandler, selfPlayManagerUrl)
				{
					@Override
					protected Object parseResponse(JSONObject response)
					{
						return ResponseParser.getInstance().parseGoodsList2(response);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
			else
			{
				HashMap<String, Object> paramst = new HashMap<String, Object>();
				paramst.put("page", page);
				paramst.put("auth", mAuth);
				paramst.put("action", "soldOut");
				// Reuse path: the existing task gets a URL rebuilt from the new parameters and is
				// sent again.
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(paramst);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		}
		else
		{
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 访问网络
	 */
	private void visitInternet()
	{
		if (World.isNetWorkConnect(mActivity))
		{
			// Reset to 1 so the handler's analysisResult clears tempList before adding the reply.
			page = 1;
			if (mSimpleTask == null)
			{
				HashMap<String, Object> paramst = new HashMap<String, Object>();
				paramst.put("page", page);
				paramst.put("auth", mAuth);
				paramst.put("action", "soldOut");
				mSimpleTask = new SimpleTask(mActivity, paramst, mHandler, selfPlayManagerUrl)
				{
					@Override
					protected Object parseResponse(JSONObject response)
					{
						return ResponseParser.getInstance().parseGoodsList2(response);
					}
				};
				// Only the first request, which creates the task, sets the dialog flag to true.
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}
			else
			{
				HashMap<String, Object> paramst = new HashMap<String, Object>();
				paramst.put("page", page);
				paramst.put("auth", mAuth);
				paramst.put("action", "soldOut");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(paramst);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		}
		else
		{
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			// No reply will arrive to stop the pull indicator, so it is stopped here.
			ptrLayout.refreshComplete();
		}
	}
}
