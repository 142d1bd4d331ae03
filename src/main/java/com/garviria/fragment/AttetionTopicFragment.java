/*
 * Shows a paged list of tags for the logged-in user from the hotTag endpoint, with pull-to-refresh
 * on a RefreshListView and next-page loading at the end of the list. A SimpleTask sends each
 * request with page and auth, and the handler receives the tag maps parsed by parseTagMaps. The
 * request paths and the handler share page: page 1 clears mList before the batch is added, and
 * later pages append. onResume builds a new task when a shared reload flag is set. A user who is
 * not logged in is sent to the login screen instead.
 */
package com.garviria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.adapter.TagAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 话题热门推荐
 *
 */
public class AttetionTopicFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private RefreshListView listview;
	/**
	 * All rows shown; the adapter is bound to this instance, so it is cleared and appended to
	 * rather than replaced.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Batch from the latest reply.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Page of the latest request; the handler clears mList only when this is 1.
	 */
	private int page = 1;
	private TagAdapter adapter;
	private LinearLayout ll_footer;
	private String Path = "";
	/**
	 * Reused by refresh and paging; onResume replaces it when the reload flag is set.
	 */
	private SimpleTask mSimpleTask;
	private View footerview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.person_info_reply,null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		listview = (RefreshListView)getViewById(R.id.jg_listview);
		// The auth value goes in the request params, not in this URL.
		Path = UserStatusManager.apiUrl + "&mod=Index&act=hotTag&type=my";
		// Added before any adapter is set, so the footer counts in getCount() at the end of the
		// list.
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout)footerview.findViewById(R.id.ll_footer);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				if(World.isNetWorkConnect(mActivity)){
					// An online refresh restarts from page 1 so the handler clears mList. Offline
					// the page of the rows shown is kept.
					page = 1;
					// A task created here parses with parseTagMaps, as on the other paths.
					if (mSimpleTask == null) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("page", page);
						map.put("auth", mAuth);
						mSimpleTask = new SimpleTask(mActivity, map, handler, Path) {
							@Override
							protected Object parseResponse(JSONObject JObject) {
								return ResponseParser.getInstance().parseTagMaps(JObject);
							}
						};
						mSimpleTask.setShowDialog(true);
						mSimpleTask.start();
					}else{
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("page", page);
						map.put("auth", mAuth);
						mSimpleTask.reset();
						mSimpleTask.setParams(map);
						mSimpleTask.setShowDialog(false);
						mSimpleTask.start();
					}
				}else{
					Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					// Closes the refresh header even though no request is sent.
					listview.onRefreshFinished();
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int visibleLastIndex = view.getLastVisiblePosition();
		// Passes the first visible position to the list view on every scroll state change.
		listview.firstItemIndex = view.getFirstVisiblePosition();
		if (visibleLastIndex == view.getCount()-1) {
			// Loads more only when the average per page is at least the batch size of 10; e.g. 30
			// rows on page 3 loads page 4, while 25 rows gives 8 and stops.
			if (mList.size()/page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				if(World.isNetWorkConnect(mActivity)){
					// Raised before the request so the params carry the next page and the handler
					// appends.
					page++;
					if(World.isNetWorkConnect(mActivity)){
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("page", page);
						map.put("auth", mAuth);
						mSimpleTask.reset();
						mSimpleTask.setParams(map);
						// Page loads show no dialog; the footer marks progress.
						mSimpleTask.setShowDialog(false);
						mSimpleTask.start();
					}else{
						Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onResume() {
		mFragementPageName = "话题热门推荐";
		super.onResume();
		// When the flag is set, the list reloads at the current page with a dialog; the flag is
		// cleared even when offline.
		if(UserStatusManager.topicListNeedsReload){
			if(World.isNetWorkConnect(mActivity)){
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("page",page);
				map.put("auth",mAuth);
				// A new task replaces any earlier one, so later refresh and paging calls reuse
				// this one.
				mSimpleTask = new SimpleTask(mActivity,map,handler,Path) {

					@Override
					protected Object parseResponse(JSONObject JObject) {
						return ResponseParser.getInstance().parseTagMaps(JObject);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.start();
			}else{
				Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			UserStatusManager.topicListNeedsReload = false;
		}
	}

	@Override
	public void onPause() {
		mFragementPageName = "话题热门推荐";
		super.onPause();
	}
	
	private Handler handler = new UserInfoHandler(mActivity) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list = (List<HashMap<String, Object>>) msg.obj;
				// Ends the refresh header for both refresh and paging replies.
				listview.onRefreshFinished();
				// A page-1 reply replaces the rows; later pages are added after them.
				if (page == 1 && mList != null) {
					mList.clear();
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// A full batch of 10 keeps the footer's space with INVISIBLE; a shorter or
					// empty batch removes it with GONE.
					if(list.size() == 10){
						ll_footer.setVisibility(View.INVISIBLE);
					}else{
						ll_footer.setVisibility(View.GONE);
					}
				}else{
					ll_footer.setVisibility(View.GONE);
				}
				// The first reply binds the adapter to mList; after that only a change notice is
				// needed.
				if(adapter == null){
					adapter = new TagAdapter(mActivity, mList);
					listview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	protected void onUserVisible() {
		// Without login, only the login screen opens and nothing is loaded.
		if(!isLogin){
			startActivity(new Intent(mActivity,LoginActivity.class));
		}else{
			if(World.isNetWorkConnect(mActivity)){
				// Only the first visit sends a request; after that rows come from refresh, paging
				// or the reload flag.
				if (mSimpleTask == null) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("page", page);
					map.put("auth", mAuth);
					mSimpleTask = new SimpleTask(mActivity, map, handler, Path) {
						@Override
						protected Object parseResponse(JSONObject JObject) {
							return ResponseParser.getInstance().parseTagMaps(JObject);
						}
					};
					mSimpleTask.setShowDialog(true);
					mSimpleTask.start();
				}
			}else{
				Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
