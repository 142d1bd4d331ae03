/*
 * Shows a paged list of knowledge articles for the category passed in the fragment arguments under
 * "type". All requests go through one reused SimpleTask, which posts the parsed rows to the
 * handler. The first visit loads data, pull-to-refresh restarts from page 1, and scrolling to the
 * end loads the next page. The request paths and the handler share page: page 1 replaces allList
 * and any other page appends to it. The adapter is created on the first reply and bound to
 * allList, so later replies only notify it.
 */
package com.garviria.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.AllEveryDayStudyAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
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
 * 知识干货列表
 *
 */
public class AllEveryDayListFragment extends BaseFragment{
	/**
	 * Footer row that is shown while a next page loads and is hidden or removed once a batch
	 * arrives.
	 */
	private LinearLayout ll_footer;
	private PtrClassicFrameLayout ptrLayout;
	private ListView listview;
	
	/**
	 * Page of the latest request; 1 makes the next reply replace the rows instead of appending.
	 */
	private int page = 1;
	/**
	 * All rows loaded so far; the adapter holds this same list, so it is only cleared and appended
	 * to.
	 */
	private List<HashMap<String, Object>> allList;
	/**
	 * Batch from the latest reply, replaced by each handler message.
	 */
	private List<HashMap<String, Object>> currentList;
	private AllEveryDayStudyAdapter adapter;
	
	private String mType = "";
	/**
	 * Created on the first request, then reset and restarted with new params, so every path posts
	 * to the same handler.
	 */
	private SimpleTask mSimpleTask;
	private String mPath = "";
	private View footerview;
	
	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_common_ptr_listview_layout, null);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		listview = (ListView) getViewById(R.id.listview);
		ll_footer = (LinearLayout)footerview.findViewById(R.id.ll_footer);
		// Added before any adapter is set, so the footer counts as the last position in
		// getCount().
		listview.addFooterView(footerview);
	}
	
	@Override
	protected void initData() {
		super.initData();
		allList = new ArrayList<HashMap<String,Object>>();
		currentList = new ArrayList<HashMap<String,Object>>();
		initPtrLayout();
		Bundle bs = getArguments();
		if(bs != null){
			mType = bs.getString("type");
		}
		if(mType != null && "".equals(mType)){
			requestNetWork();
		}
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Because getCount() includes the footer, this is true once the footer row is
				// visible, that is, at the end of the list.
				if(view.getLastVisiblePosition() == view.getCount() -1 ){
					// More rows are requested only when the average per page reaches the batch
					// size of 10; e.g. 20 rows on page 2 gives 10 and loads page 3, while 17 rows
					// gives 8 and stops.
					if (allList.size()/page >= 10) {
						ll_footer.setVisibility(View.VISIBLE);
						if(World.isNetWorkConnect(mActivity)){
							// page is raised only when online, so an offline scroll does not skip
							// a page.
							page++;
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("page", page);
							map.put("category", mType);
							mSimpleTask.reset();
							mSimpleTask.setParams(map);
							// Page loads show no dialog; the footer is the progress cue.
							mSimpleTask.setShowDialog(false);
							mSimpleTask.start();
						}else{
							Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	@Override
	public void onResume() {
		// Set before the super call so the base class gets the category-specific name.
		mFragementPageName = mType+"知识干货";
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mFragementPageName = mType+"知识干货";
		super.onPause();
	}
	
	@Override
	protected void onUserVisible() {
		if(mType == null){
			return;
		}
		if(mType != null && !"".equals(mType)){
			if(World.isNetWorkConnect(mActivity)){
				mPath = UserStatusManager.apiUrl + "&mod=Index&act=knowledgeList&auth=" + mAuth;
				// Only the first visit sends a request; later visits keep the loaded rows.
				if (mSimpleTask == null) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("category", mType);
					map.put("page", page);
					mSimpleTask = new SimpleTask(mActivity, map, handler, mPath) {

						@Override
						protected Object parseResponse(JSONObject JObject) {
							return ResponseParser.getInstance().parseArticleList(JObject);
						}
					};
					mSimpleTask.setShowDialog(true);
					mSimpleTask.start();
				}
			}else{
				// Ends the pull-to-refresh state so the header does not stay open.
				ptrLayout.refreshComplete();
				Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 刷新，从第一页开始
	 */
	private void requestNetWork(){
		if(World.isNetWorkConnect(mActivity)){
			// Resetting to page 1 makes the handler replace the list instead of appending. Only
			// done when a request goes out, so an offline pull keeps the page of the rows shown.
			page = 1;
			mPath = UserStatusManager.apiUrl + "&mod=Index&act=knowledgeList&auth=" + mAuth;
			// A refresh before any visit creates the task with a dialog; later refreshes reuse it
			// without one.
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("category", mType);
				map.put("page", page);
				mSimpleTask = new SimpleTask(mActivity, map, handler, mPath) {

					@Override
					protected Object parseResponse(JSONObject JObject) {
						return ResponseParser.getInstance().parseArticleList(JObject);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.start();
			}else{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("category", mType);
				map.put("page", page);
				mSimpleTask.reset();
				mSimpleTask.setParams(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.start();
			}			
		}else{
			ptrLayout.refreshComplete();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Receives the list built by parseArticleList under what == 1.
	 */
	private Handler handler = new UserInfoHandler(mActivity){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Closes the pull header for both refresh and page replies.
				ptrLayout.refreshComplete();
				currentList = (List<HashMap<String,Object>>)msg.obj;
				// Page 1 is a first load or refresh, so old rows are dropped before the new batch
				// is added.
				if(page == 1 && allList != null){
					allList.clear();
				}
				if(currentList != null && currentList.size()>0){
					allList.addAll(currentList);
					// A full batch of 10 keeps the footer's space with INVISIBLE since more may
					// follow; a shorter or empty batch removes it with GONE.
					if(currentList.size() == 10){
						ll_footer.setVisibility(View.INVISIBLE);
					}else{
						ll_footer.setVisibility(View.GONE);
					}
				}else{
					ll_footer.setVisibility(View.GONE);
				}
				if(adapter == null){
					adapter = new AllEveryDayStudyAdapter(mActivity, allList);
					listview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	private void initPtrLayout(){
		// Keys the header's last-update time to this fragment.
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestNetWork();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,content,header);
			}
		});
	}
}
