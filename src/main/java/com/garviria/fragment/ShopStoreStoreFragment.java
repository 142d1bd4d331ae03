/*
 * Shows stores in a RefreshListView, with pull-to-refresh and a footer that loads further pages of
 * up to 10 items. One MyCollectsTask is built in initData and reused for the first load, refresh,
 * load-more and a retry from setUserVisibleHint. Each result arrives in handler as message 1
 * carrying a list of maps. handler clears mList when page is 1, appends the new page and sets the
 * footer state. The first result creates the adapter and gives it the scroll listener that drives
 * load-more.
 */
package com.garviria.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.activity.PersonInfoMyCangActivity;
import com.garviria.adapter.ShopCangStoreAdapter;
import com.garviria.adapter.listener.OnAdapterScrollListener;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.MyCollectsTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopStoreStoreFragment extends BaseFragment {

	private RefreshListView listview;

	private ShopCangStoreAdapter adapter;

	private View footerview;
	private LinearLayout ll_footer;

	/**
	 * Accumulates all loaded pages of store maps; the adapter is built on this list.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds only the most recent page from handler.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * 1-based page index; load-more also divides mList.size() by it to decide whether every page
	 * so far was full.
	 */
	private int page = 1;
	/**
	 * Counts setUserVisibleHint calls: the first call is ignored, and later calls retry the first
	 * page if no adapter exists yet.
	 */
	private int count =0;//切换fragment

	private MyCollectsTask mShopCangStoreTask;

	private  OnAdapterScrollListener OnAdapterScrollListener= new OnAdapterScrollListener() {

		 @Override
		 public void onScrollStateChanged(AbsListView view, int scrollState) {
			 int itemsLastIndex = view.getLastVisiblePosition();//这是当前页面最后一项的索引
			 listview.firstItemIndex = view.getFirstVisiblePosition();//当前页第一项的索引，用于下拉刷新控制。
			 // Loads more only when the last visible position equals mList.size()+1 and the pages
			 // averaged at least 10 items. With 20 items on page 2, 20/2=10 triggers; with 15
			 // items on page 2, 15/2=7 in integer division stops, because a short page means
			 // nothing follows.
			 if (itemsLastIndex - 1 == mList.size() && mList.size()/page>=10) {//出现"加载更多"
				 ll_footer.setVisibility(View.VISIBLE);
				 if (World.isNetWorkConnect(mActivity)){
					 // Incremented before the map is built so the request carries the next page
					 // number.
					 page++;
					 HashMap<String, Object> map = new HashMap<>();
					 map.put("page",page); //保存数据
					 map.put("auth",mAuth); //保存数据
					 mShopCangStoreTask.showLoadingDialog();
					 mShopCangStoreTask.buildUrl(map);
					 mShopCangStoreTask.setShowDialog(false);
					 mShopCangStoreTask.createRequest();
				 }else{
					 Toast.makeText(mActivity,"网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
				 }
			 }
		 }
		 @Override
		 public void onScroll(AbsListView view, int firstVisibleItem,
							  int visibleItemCount, int totalItemCount) {
		 }
	 };

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.myshop_listview, null);
		listview = (RefreshListView) getViewById(R.id.myshop_listview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview
				.findViewById(R.id.ll_footer);
	}

	@Override
	protected void initData() {
		// Computed before creation, so the task is built even when offline and refresh or
		// setUserVisibleHint can use it later; only a newly built task sends its first request
		// here.
		boolean isNewTask = null==mShopCangStoreTask;
		if(isNewTask){
			HashMap<String, Object> map = new HashMap<>();
			map.put("page",page); //保存数据
			map.put("auth",mAuth); //保存数据
			mShopCangStoreTask = new MyCollectsTask(mActivity,map,handler);
		}
		if (World.isNetWorkConnect(mActivity)){
			if(isNewTask){
				mShopCangStoreTask.setShowDialog(true);
				mShopCangStoreTask.createRequest();
			}
		}else{
			Toast.makeText(mActivity,"网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	protected void initListener() {
		/**
		 * 下拉刷新
		 */
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				if (World.isNetWorkConnect(mActivity)){
					if (null!=mShopCangStoreTask){
						// Resetting to 1 makes handler clear mList before adding the fresh first
						// page.
						page=1;
						HashMap<String, Object> map = new HashMap<>();
						map.put("page",page); //保存数据
						map.put("auth",mAuth); //保存数据
						mShopCangStoreTask.showLoadingDialog();
						mShopCangStoreTask.buildUrl(map);
						mShopCangStoreTask.setShowDialog(false);
						mShopCangStoreTask.createRequest();
					}
				}else{
					Toast.makeText(mActivity,"网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
					// Offline, the refresh header is finished here; online, handler finishes it
					// when data arrives.
					listview.onRefreshFinished();
				}

			}
		});
		PersonInfoMyCangActivity.setSmoothScrollToPositionListener(new PersonInfoMyCangActivity.SmoothScrollToPosition2() {
			@Override
			public void ScrollToPosition2() {
				if (listview.getCount()>0){
					// Scrolls to the first row with a 0 offset over a 10 ms animation.
					listview.smoothScrollToPositionFromTop(0,0,10);
				}
			}
		});

	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		count++;
		// For example, the first call leaves count at 1 and does nothing; a second call while no
		// result has built the adapter (such as after an offline start) requests page 1 again.
		if (adapter==null && count>1){
			page=1;
			if (World.isNetWorkConnect(mActivity) && mShopCangStoreTask!=null){
				HashMap<String, Object> map = new HashMap<>();
				map.put("page",page); //保存数据
				map.put("auth",mAuth); //保存数据
				mShopCangStoreTask.showLoadingDialog();
				mShopCangStoreTask.buildUrl(map);
				mShopCangStoreTask.setShowDialog(false);
				mShopCangStoreTask.createRequest();
			}
		}
	}

	private Handler handler = new UserInfoHandler(mActivity) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list = (List<HashMap<String, Object>>) msg.obj;
				// Page 1 means a first load or a refresh, so earlier pages are dropped.
				if (page==1 && null!=mList)mList.clear();
				if (list!=null && list.size()>0){
					mList.addAll(list);
					// A full page of 10 makes the footer INVISIBLE, which keeps its space because
					// more may follow; a shorter or empty page removes it with GONE.
					if (list.size() == 10){
						ll_footer.setVisibility(View.INVISIBLE);
					}else{
						ll_footer.setVisibility(View.GONE);
					}
				}else{
					ll_footer.setVisibility(View.GONE);
				}
				// Ends the refresh header on every result, whichever path sent the request.
				listview.onRefreshFinished();
				if (adapter==null) {
					adapter = new ShopCangStoreAdapter(mActivity, mList,listview);
					adapter.setOnAdapterScrollListener(OnAdapterScrollListener);//设置适配器对listView的监听事件：上拉加载
					listview.setAdapter(adapter);
				}else{
					// mList was changed in place above, so notifying the existing adapter is
					// enough.
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onUserVisible() {
		mFragementPageName = "收藏的店铺";
		e.a(mActivity,mFragementPageName);
	}
	@Override
	public void onResume() {
		mFragementPageName = "收藏的店铺";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "收藏的店铺";
		super.onPause();
	}

}
