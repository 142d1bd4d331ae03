/*
 * Shows goods in a two-column pull-to-refresh grid that loads more pages as the user scrolls.
 * initData creates a single MyCollectGoodsTask with page and auth. Pull-to-refresh and load-more
 * reuse that task: they rebuild its URL from a new map and call createRequest again. Every result
 * arrives in handler as message 1 carrying one page, which is appended to mList, or replaces it
 * when page is 1. The adapter, click handling and span lookup are created only when the first
 * result arrives.
 */
package com.garviria.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.activity.PersonInfoMyCangActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.adapter.PersonInfoCangGoodsAdapter;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.GoodsListModle;
import com.garviria.task.MyCollectGoodsTask;
import com.garviria.utils.World;
import com.garviria.yfrecyclerview.LoadMoreRecyclerView;
import com.garviria.yfrecyclerview.YfListInterface;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopStoreGoodsFragment extends BaseFragment {

	private PtrClassicFrameLayout ptrLayout;

	private LoadMoreRecyclerView mRecyclerView;

	private GridLayoutManager mLayoutManager;

	private PersonInfoCangGoodsAdapter adapter;

	/**
	 * Accumulates every page loaded since the last page-1 result; this is the list handed to the
	 * adapter.
	 */
	private ArrayList<GoodsListModle> mList = new ArrayList<GoodsListModle>();

	/**
	 * Holds only the most recent page received by handler.
	 */
	private ArrayList<GoodsListModle> list = new ArrayList<GoodsListModle>();

	/**
	 * 1-based page index shared by every request path: initData sends it, load-more increments it,
	 * refresh resets it to 1, and handler clears old items when it is 1.
	 */
	private int page = 1;

	/**
	 * Created once in initData and reused for every later request, so refresh and load-more only
	 * rebuild its URL.
	 */
	private MyCollectGoodsTask mPersonInfoShopCangGoodsTask;

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.shop_list, null);
		mRecyclerView = (LoadMoreRecyclerView) getViewById(R.id.staggered_recycler_view);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.staggered_ptr_frame);
		// Both setup calls run after the two lookups because they configure those views.
		initPtrLayout();
		initRecyclerView();
	}

	private void initRecyclerView() {
		//第一个参数是上下文，第二个是列数
		mLayoutManager = new GridLayoutManager(mActivity, 2);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// The column count of 2 must match the layout manager's span count, or the column test in
		// getItemOffsets puts spacing on the wrong side.
		mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5,
				2));
		mRecyclerView.setAutoLoadMoreEnable(true);
		mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (World.isNetWorkConnect(mActivity)){
					// Incremented before the map is built so the request asks for the next page;
					// after the first page, the first load-more sends page 2.
					page++;
					HashMap<String, Object> map = new HashMap<>();
					map.put("page",page); //保存数据
					map.put("auth",mAuth); //保存数据
	                mPersonInfoShopCangGoodsTask.showLoadingDialog();
                    // Replaces the task's URL parameters with the new page before createRequest
                    // sends it; the reply comes back through handler.
                    mPersonInfoShopCangGoodsTask.buildUrl(map);
                    mPersonInfoShopCangGoodsTask.setShowDialog(false);
                    mPersonInfoShopCangGoodsTask.createRequest();
                }else{
					Toast.makeText(mActivity,"网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
				}
			}
		});
		mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
			@Override
			public void onViewRecycled(RecyclerView.ViewHolder holder) {
				if (holder.itemView != null) {
					// Frees the cached drawing bitmap of each recycled item view.
					holder.itemView.destroyDrawingCache();
				}
			}
		});
	}

	private void initAdapterEvent() {
		adapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
			@Override
			public void onItemClick(View view, Object obj) {
				// Items come from mList, so obj is a GoodsListModle; its gid is passed to the
				// detail screen under the "gid" extra.
				GoodsListModle goodListModle = (GoodsListModle) obj;
				String id = goodListModle.getGid();
				Intent intent = new Intent(mActivity, SelfPlayGoodsDetailActivity.class);
				intent.putExtra("gid",id);
				startActivity(intent);
			}
		});

		// Set here rather than in initRecyclerView because it reads adapter, which only exists
		// once the first result has arrived.
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// When adapter.mMode is 3 an item takes both spans and fills a row by itself;
				// otherwise each item takes 1 span, giving two per row.
				return adapter.mMode == 3 ? mLayoutManager.getSpanCount() : 1;
			}
		});

	}

	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {              //下拉刷新
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a refresh only when the content can be pulled down, that is, when it is
				// scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				if (World.isNetWorkConnect(mActivity)){
					// If initData never created the task (for example, when offline at start),
					// pull-to-refresh only ends the refresh.
					if (null==mPersonInfoShopCangGoodsTask){
						frame.refreshComplete();
					}else{
						// Resetting to 1 makes handler discard the earlier pages; after three
						// loaded pages of 10, a refresh leaves only the new first 10.
						page=1;
						HashMap<String, Object> map = new HashMap<>();
						map.put("page",page); //保存数据
						map.put("auth",mAuth); //保存数据
                        mPersonInfoShopCangGoodsTask.showLoadingDialog();
                        mPersonInfoShopCangGoodsTask.buildUrl(map);
                        mPersonInfoShopCangGoodsTask.setShowDialog(false);
                        mPersonInfoShopCangGoodsTask.createRequest();
					}
				}else{
					// Offline, the header animation is ended here; online, handler ends it when
					// data arrives.
					frame.refreshComplete();
					Toast.makeText(mActivity,"网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}




	@Override
	protected void initData() {
		if (World.isNetWorkConnect(mActivity)){
			// Prevents a second task or a repeated first request if initData runs again; later
			// loads go through refresh or load-more.
			if(null==mPersonInfoShopCangGoodsTask){
				HashMap<String, Object> map = new HashMap<>();
				map.put("page",page); //保存数据
				map.put("auth",mAuth); //保存数据
				// Passing handler routes this task's results to handleMessage.
				mPersonInfoShopCangGoodsTask = new MyCollectGoodsTask(mActivity,map,handler);
				mPersonInfoShopCangGoodsTask.setShowDialog(true);
				mPersonInfoShopCangGoodsTask.createRequest();
			}
		}else{
			Toast.makeText(mActivity,"网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	protected void initListener() {
		// Registers on the activity a listener that jumps back to the top, but only when the grid
		// already has child views.
		PersonInfoMyCangActivity.setSmoothScrollToPositionListener(new PersonInfoMyCangActivity.SmoothScrollToPosition1() {
			@Override
			public void ScrollToPosition1() {
				if (mRecyclerView.getChildCount()>0){
					mRecyclerView.scrollToPosition(0);
				}
			}
		});
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private Handler handler = new UserInfoHandler(mActivity) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list = (ArrayList<GoodsListModle>) msg.obj;
				// Ends the pull-to-refresh header on every result, whichever path sent the
				// request.
				ptrLayout.refreshComplete();
				// Signals that loading more finished only when the page had items; an empty page
				// skips this call.
				if (list.size()>0)mRecyclerView.notifyMoreFinish(true);
				// Page 1 comes from the first load or a refresh, so old items are dropped from
				// both the adapter data and mList before appending.
				if (page==1){
					if (null!=adapter)adapter.mData.clear();
					mList.clear();
				}
				mList.addAll(list);
				// The first result builds the adapter from mList and wires clicks and span sizes;
				// later results pass mList in through setData.
				if (adapter==null) {
					adapter = new PersonInfoCangGoodsAdapter(mList);
					initAdapterEvent();//点击事件
					mRecyclerView.setAdapter(adapter);
				}else{
					adapter.setData(mList);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Puts horizontal spacing between grid columns: an item in the first column (position %
	 * item_column == 0) gets right spacing, every other item gets left spacing.
	 */
	public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int spacing;
		private int item_column;

		public GridSpacingItemDecoration(int i, int j) {
			spacing = i;
			item_column =j;
		}

		@Override
		public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
			// With spacing 5 and 2 columns, position 0 gets right 5 and position 1 gets left 5, so
			// columns are 10 apart and the outer edges get 0.
			if (recyclerView.getChildPosition(view) % item_column == 0) {
				rect.right = spacing;
			} else {
				rect.left = spacing;
			}
		}
	}
	@Override
	protected void onUserVisible() {
		mFragementPageName = "收藏的商品";
		e.a(mActivity,mFragementPageName);
	}
	@Override
	public void onResume() {
		// Assigned before the super call, so the name is already set when BaseFragment.onResume
		// runs.
		mFragementPageName = "收藏的商品";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "收藏的商品";
		super.onPause();
	}
}
