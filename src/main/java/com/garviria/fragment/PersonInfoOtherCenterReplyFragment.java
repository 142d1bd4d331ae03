/*
 * Shows, in a load-more list, the posts that another user, given by the "uid" argument, has
 * replied to. initData builds the request URL, reads uid and sets up the list. The first page is
 * requested when the fragment becomes visible, and only while no request has been built yet.
 * Reaching the end of the list calls pullUpToLoadMore, which asks for the next page. Every request
 * reports to mHandler, which merges the rows into tempList and passes them to the adapter through
 * analysisData. The adapter is created on the first response, and a tapped row opens a screen
 * chosen by its "ttype".
 */
package com.garviria.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.EveryDayDetal;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.adapter.PersonInfoOtherCenterReplyAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.yfrecyclerview.LoadMoreRecyclerView;
import com.garviria.yfrecyclerview.YfListInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 页面别人的个人中心回复过的帖子的页面
 */ 
public class PersonInfoOtherCenterReplyFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The list reports reaching its end through the LoadMoreListener set in initRecyclerView.
	 */
	private LoadMoreRecyclerView mRecyclerView;
	
	private View footerview;
	private LinearLayout ll_footer;
	
	/**
	 * The page number, starting at 1, is sent as "pages"; refreshNet and visitInternet reset it to
	 * 1, and each load-more raises it by one.
	 */
	private int page = 1;
	private PersonInfoOtherCenterReplyAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;

	/**
	 * Stays null until the first request is built; refreshNet checks it, so the first page is
	 * fetched only once for this fragment instance.
	 */
	private SimpleTask mSimpleTask;
	
	/**
	 * Filled in initData; every request of this fragment goes to this URL.
	 */
	private String replyUrl = "";
	
	private String uid = "";

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_person_info_other, null);
		
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		
		mRecyclerView = (LoadMoreRecyclerView) getViewById(R.id.id_stickynavlayout_innerscrollview);
	}

	@Override
	protected void initData() {
		replyUrl = UserStatusManager.apiUrl + "&mod=UCenter&act=personPosts";
		
		Bundle bundle = getArguments();
		// Bundle.getString returns null when the arguments carry no "uid", and uid is then null in
		// every request map.
		uid = bundle.getString("uid");
		
		initRecyclerView();
	}

	@Override
	protected void initListener() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		// The name is assigned before the super call in both onResume and onPause, so it is
		// already set when the base class runs.
		mFragementPageName = "别人的个人中心评论过的页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "别人的个人中心评论过的页面";
		super.onPause();
	}

	@Override
	protected void onUserVisible() {
		// Runs each time the fragment is shown to the user, but refreshNet sends a request only
		// while mSimpleTask is still null.
		refreshNet();
	}

	// 仅在尚未发起过请求时加载第一页
	private void refreshNet() {
		if (World.isNetWorkConnect(mActivity)) {
			if (mSimpleTask == null) {
				page = 1;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pages", page);
				map.put("auth", mAuth);
				map.put("uid", uid);
				// The task is given mHandler, whose case 1 takes a List of row maps from mes.obj.
				mSimpleTask = new SimpleTask(mActivity, map, mHandler, replyUrl) {

					@Override
					protected Object parseResponse(JSONObject returnData) {
						ResponseParser parser = ResponseParser.getInstance();
						return parser.parsePostReplies(returnData);
					}
				};
				// The first load shows a dialog; pullUpToLoadMore turns it off, so paging shows
				// none.
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	private void initRecyclerView() {
		mLayoutManager = new LinearLayoutManager(mActivity);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAutoLoadMoreEnable(true);
		mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (World.isNetWorkConnect(mActivity)) {
					// mAdapter is assigned only in analysisData, on the first response; the footer
					// added here is removed there when the next page arrives.
					mAdapter.addFooter(0);
					pullUpToLoadMore();
				} else {
					Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
			@Override
			public void onViewRecycled(RecyclerView.ViewHolder holder) {
				// Frees each row's drawing cache as the row is recycled, so off-screen rows do not
				// keep cached bitmaps.
				if (holder.itemView != null) {
					holder.itemView.destroyDrawingCache();
				}
			}
		});
	}

	private void initAdapterEvent() {
		mAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {

			@Override
			public void onItemClick(View v, Object data) {
				HashMap<String, Object> map = (HashMap<String, Object>) data;
				String ttype = (String) map.get("ttype");
				String tid = (String) map.get("tid");
				String articleId = (String) map.get("articleid");
				String articletitle = (String) map.get("articletitle");
				// Types 1 and 4 both open NomalThreadContentActivity with the type passed as
				// thread_type; 2 passes only tid; 5 passes articleid and articletitle instead of
				// tid; any other type does nothing.
				if (ttype.equals("1")) {
					Intent intent = new Intent(mActivity, NomalThreadContentActivity.class);
					intent.putExtra("thread_type", ttype);
					intent.putExtra("tid", tid);
					startActivity(intent);
				} else if (ttype.equals("2")) {// 原创认证帖子
					Intent intent = new Intent(mActivity, IdentifyThreadContentActivity.class);
					intent.putExtra("tid", tid);
					startActivity(intent);
				} else if (ttype.equals("4")) {
					Intent intent = new Intent(mActivity, NomalThreadContentActivity.class);
					intent.putExtra("thread_type", ttype);
					intent.putExtra("tid", tid);
					startActivity(intent);
				} else if ("5".equals(ttype)) {// 每日点评内容帖子
					Intent intentdetal = new Intent(mActivity, EveryDayDetal.class);
					intentdetal.putExtra("id", articleId);
					intentdetal.putExtra("title", articletitle);
					startActivity(intentdetal);
				}
			}
		});
	}

	private Handler mHandler = new UserInfoHandler(mActivity) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message mes) {
			super.handleMessage(mes);
			switch (mes.what) {
			case 1:
				// The footer is hidden on every result; if mes.obj is not a List, that is the only
				// change and the list is not updated.
				ll_footer.setVisibility(View.GONE);
				if (mes.obj instanceof List) {
					result = (ArrayList<HashMap<String, Object>>) mes.obj;
					// Page 1 replaces the shown rows, even when empty, and later pages append.
					if (page == 1) {
						tempList.clear();
					}
					// Example: with 10 rows shown and page 2 returning 10, tempList grows to 20;
					// an empty page 2 leaves the 10 in place.
					if (result != null && result.size() > 0) {
						tempList.addAll(result);
					}
					analysisData();
				}
				break;
			}
		}
	};
	
	/**
	 * Holds the most recent parsed page; its rows are copied into tempList, which is the list the
	 * adapter renders.
	 */
	private ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>(); // 网络请求后的结果
	private ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>(); // 列表渲染数据

	/**
	 * 将数据显示到列表
	 */
	@SuppressWarnings("unchecked")
	private void analysisData() {
		// The adapter is built once, around tempList itself; later calls pass the same list back
		// through setData.
		if (mAdapter == null) {
			mAdapter = new PersonInfoOtherCenterReplyAdapter(mActivity, tempList);
			mRecyclerView.setAdapter(mAdapter);
			initAdapterEvent();
		} else {
			mAdapter.setData(tempList);
		}
		if (mAdapter != null) {
			// Drops the loading footer that onLoadMore added before the request.
			mAdapter.removeFooter(0);
		}
		// Tells the list that the pending load is over.
		mRecyclerView.notifyMoreFinish(true);
	}
	
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(mActivity)) {
			// Raised before the map is built, so after page 1 the next load asks for page 2, then
			// 3.
			page++;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pages", page);
			map.put("auth", mAuth);
			map.put("uid", uid);
			mSimpleTask = new SimpleTask(mActivity, map, mHandler, replyUrl) {

				@Override
				protected Object parseResponse(JSONObject returnData) {
					ResponseParser parser = ResponseParser.getInstance();
					return parser.parsePostReplies(returnData);
				}
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the same first-page request as refreshNet but without the mSimpleTask check, so it
	 * always restarts from page 1.
	 */
	private void visitInternet() {
		if (World.isNetWorkConnect(mActivity)) {
			page = 1;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pages", page);
			map.put("auth", mAuth);
			map.put("uid", uid);
			mSimpleTask = new SimpleTask(mActivity, map, mHandler, replyUrl) {

				@Override
				protected Object parseResponse(JSONObject returnData) {
					ResponseParser parser = ResponseParser.getInstance();
					return parser.parsePostReplies(returnData);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
}
