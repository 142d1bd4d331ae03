/*
 * Shows the user's notices in a pull-to-refresh list that loads one page at a time. Two things
 * reset page to 1 and send a request: a pull, or the first time the fragment becomes visible while
 * online. Reaching the last row asks for the next page when the loaded rows suggest full pages of
 * ten. Both paths share one SimpleTask. It is created on the first request and later reused by
 * rebuilding its URL with new page and auth values. Results arrive in handler, which either
 * replaces or extends mList and then refreshes the adapter.
 */
package com.garviria.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.PersonInfoMessageActivity;
import com.garviria.adapter.NoticeAdapter;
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
 * fragment通知界面
 */
public class NoticeFragment extends BaseFragment implements AbsListView.OnScrollListener{
	private PtrClassicFrameLayout ptrLayout;
	private ListView listview;
	/**
	 * Page number sent with each request. Refresh resets it to 1 and scroll loading raises it;
	 * handler reads it to decide whether to clear mList first.
	 */
	private int page = 1;
	/**
	 * Accumulated rows backing the adapter, while list only holds the latest response page.
	 */
	private List<HashMap<String,Object>> mList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String,Object>> list = new ArrayList<HashMap<String, Object>>();
	private LinearLayout ll_footer;
	private NoticeAdapter adapter;
	private SimpleTask mSimpleTask;
	/**
	 * Counts visible events seen while online, so only the first one triggers the initial load.
	 */
	private int mCount = 0;
	private View footerview ;
	private String mPath = UserStatusManager.apiUrl + "&mod=UCenter&act=notice";
	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_common_ptr_listview_layout, null);
		listview = (ListView)getViewById(R.id.listview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout)footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout)getViewById(R.id.frame_ptr_classic);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
		initPtrLayout();
	}

	/**
	 * 刷新控件
	 */
	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestNetWork();
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll state change, not only when idle. getCount() includes the footer
		// row, so this holds when the footer is the last visible position.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			//显示loading
			if(mList.size()/page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				//开始加载
				if (World.isNetWorkConnect(mActivity)) {
					// page is raised before the request so handler appends the result instead of
					// clearing mList.
					page++;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("page", page);
					map.put("auth", mAuth);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(map);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				} else {
					Toast.makeText(mActivity, "网络异常，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
	    	}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

	}

	public void onResume() {
		mFragementPageName = "服务列表页面";
		super.onResume();
	}

	public void onPause() {
		mFragementPageName = "服务列表页面";
		super.onPause();
	}

	@Override
	protected void onUserVisible() {
		if(World.isNetWorkConnect(mActivity)){
			if(mCount==0){
				requestNetWork();
			}
			mCount++;
		}
	}

	private void requestNetWork() {
		if (World.isNetWorkConnect(mActivity)) {
			// Resetting page makes handler clear mList before adding the fresh first page.
			page = 1;
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				mSimpleTask = new SimpleTask(mActivity, map, handler, mPath) {
					@Override
					protected Object parseResponse(JSONObject jsonObject) {
						return ResponseParser.getInstance().parseAdList(jsonObject);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		}else{
			// Ends the pull-to-refresh animation, since no request is sent and no result will end
			// it.
			ptrLayout.refreshComplete();
			Toast.makeText(mActivity, "网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Receives parsed results from the task. Only what == 1 is handled, after UserInfoHandler's
	 * own processing.
	 */
	private Handler handler = new UserInfoHandler(mActivity){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					list = (List<HashMap<String, Object>>) msg.obj;
					ptrLayout.refreshComplete();
					// Hides the unread marker held statically by PersonInfoMessageActivity, when
					// that view exists.
					if(PersonInfoMessageActivity.mNoticesCicle != null){
						PersonInfoMessageActivity.mNoticesCicle.setVisibility(View.GONE);
					}
					if (page == 1) {
						if (mList != null) {
							mList.clear();
						}
					}
					if(list != null && list.size() > 0 ){
						mList.addAll(list);
						// A full page of ten keeps the footer's space (INVISIBLE) for further
						// loading. A shorter page or an empty one removes the footer.
						if(list.size() == 10){
							ll_footer.setVisibility(View.INVISIBLE);
						}else{
							ll_footer.setVisibility(View.GONE);
						}
					}else{
						ll_footer.setVisibility(View.GONE);
					}
					// The adapter wraps mList itself, so later pages only need
					// notifyDataSetChanged.
					if (adapter == null) {
						adapter = new NoticeAdapter(NoticeFragment.this.mActivity,mList);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	};



}
