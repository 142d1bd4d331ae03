/*
 * Shows, in a load-more list, the threads posted by another user, given by the "uid" argument.
 * initData sets up the list and at once requests page 1 through visitInternet, so becoming visible
 * triggers nothing. Reaching the end of the list calls pullUpToLoadMore for the next page. Both
 * requests parse the response with parseUserProfile and report to mHandler, which takes the rows
 * from the map's "threads" entry, merges them into tempList and hands them to the adapter through
 * analysisData. A tapped row opens a screen chosen by its "type".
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
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.EveryDayDetal;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.adapter.PersonInfoOtherCenterThreadAdapter;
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

import org.json.JSONObject;

/**
 * 别人的个人中心帖子页面。
 */
public class PersonInfoOtherCenterThreadFragment extends BaseFragment implements View.OnClickListener {
	private LoadMoreRecyclerView mRecyclerView;

	/**
	 * Set in initData before visitInternet runs, since both request builders read it.
	 */
	private String threadUrl ;
	
	/**
	 * The page number, starting at 1, is sent as "pages"; visitInternet resets it to 1 and each
	 * load-more raises it by one.
	 */
	private int page = 1;
	private PersonInfoOtherCenterThreadAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;

	private SimpleTask mSimpleTask;
	
	private String uid = "";

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_person_info_other, null);

		mRecyclerView = (LoadMoreRecyclerView) getViewById(R.id.id_stickynavlayout_innerscrollview);
	}

	@Override
	protected void initData() {
		threadUrl = UserStatusManager.apiUrl + "&mod=UCenter&act=personIndex";
		Bundle bundle = getArguments();
		uid = bundle.getString("uid");
		
		initRecyclerView();
		
		// The first page is requested as soon as data is initialised, because onUserVisible is
		// empty here.
		visitInternet();
	};

	@Override
	protected void initListener() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		mFragementPageName = "别人的个人中心帖子页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "别人的个人中心帖子页面";
		super.onPause();
	}

	@Override
	protected void onUserVisible() {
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
					// added here is removed there once the next page arrives.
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
				if (holder.itemView != null) {
					// Frees each row's drawing cache as the row is recycled, so off-screen rows do
					// not keep cached bitmaps.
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
				// The type is read from the "type" key: 1 and 4 open NomalThreadContentActivity
				// with thread_type, 2 opens IdentifyThreadContentActivity with tid only, 5 opens
				// EveryDayDetal with articleid and articletitle, and any other value does nothing.
				String ttype = (String) map.get("type");
				String tid = (String) map.get("tid");
				String articleId = (String) map.get("articleid");
				String articletitle = (String) map.get("articletitle");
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
				// The response is a map, not a list; its "threads" entry holds the row maps, and a
				// null map leaves result as it was.
				HashMap<String, Object> obj = (HashMap<String, Object>) mes.obj;
				if (obj != null) {
					result = (ArrayList<HashMap<String, Object>>) obj.get("threads");
				}
				
				// Page 1 replaces the rows and later pages append: for example, 10 rows plus a
				// page 2 of 8 gives 18, while an empty page 1 clears the list.
				if (page == 1) {
					tempList.clear();
				}
				if (result != null && result.size() > 0) {
					tempList.addAll(result);
				}
				analysisData();
				
				// Called after analysisData, so the list hears the load has ended once the adapter
				// already holds the new rows.
				mRecyclerView.notifyMoreFinish(true);
				break;
			}
		}
	};
	
	private ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>(); // 网络请求后的结果
	private ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>(); // 列表渲染数据

	/**
	 * 将数据显示到列表
	 */
	@SuppressWarnings("unchecked")
	private void analysisData() {
		if (mAdapter == null) {
			// Built once around tempList, with mHandler passed in as well; later responses reuse
			// it through setData.
			mAdapter = new PersonInfoOtherCenterThreadAdapter(mActivity, mHandler, tempList);
			mRecyclerView.setAdapter(mAdapter);
			initAdapterEvent();
		} else {
			mAdapter.setData(tempList);
		}
		if (mAdapter != null) {
			// Removes the loading footer that onLoadMore added before this request.
			mAdapter.removeFooter(0);
		}
	}
	
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(mActivity)) {
			// Raised before the map is built, so the request already carries the next number: page
			// 1 is followed by 2, then 3.
			page++;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pages", page);
			map.put("auth", mAuth);
			map.put("uid", uid);
			mSimpleTask = new SimpleTask(mActivity, map, mHandler, threadUrl) {

				@Override
				protected Object parseResponse(JSONObject returnData) {
					ResponseParser parser = ResponseParser.getInstance();
					// Parsed with parseUserProfile; mHandler then reads the rows from the map's
					// "threads" entry.
					return parser.parseUserProfile(returnData);
				}
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void visitInternet() {
		if (World.isNetWorkConnect(mActivity)) {
			page = 1;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pages", page);
			map.put("auth", mAuth);
			map.put("uid", uid);
			mSimpleTask = new SimpleTask(mActivity, map, mHandler, threadUrl) {

				@Override
				protected Object parseResponse(JSONObject returnData) {
					ResponseParser parser = ResponseParser.getInstance();
					return parser.parseUserProfile(returnData);
				}
			};
			// The first load shows a dialog, while pullUpToLoadMore turns it off for later pages.
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
}
