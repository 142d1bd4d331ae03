/*
 * Lists replies to the logged-in user's posts. When the device is online and the user is logged
 * in, initData sends page 1; otherwise it opens LoginActivity or shows a toast. Pull to refresh
 * resets page to 1, and reaching the last row of full pages advances page. Both go through
 * loadPage, which reuses one SimpleTask whose responses reach handler as message 1. The handler
 * merges the rows into mList, sets the footer's visibility, and creates or refreshes the adapter.
 */
package com.garviria.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.adapter.PersonInfoZanReplyAdapter;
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

// 个人中心消息回复的页面
public class PersonInfoReplyFragment extends BaseFragment implements AbsListView.OnScrollListener {

	/**
	 * The replies to my posts, 10 a page; pulling down reloads page 1, scrolling to the end of a
	 * full page loads the next. Rows of every page loaded accumulate in mList, which the adapter
	 * shows.
	 */
	private SimpleTask mSimpleTask;
	/**
	 * The adapter holds this same list object, so after the list changes, notifyDataSetChanged is
	 * enough and no new list is handed over.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private RefreshListView listview;
	private PersonInfoZanReplyAdapter adapter;
	/**
	 * VISIBLE while the next page is loading, INVISIBLE (space kept) after a full page, and GONE
	 * after a short or empty page.
	 */
	private LinearLayout ll_footer;
	private int page = 1;
	/**
	 * Built once, when the fragment object is created, from the apiUrl of that moment.
	 */
	private String replyPath = UserStatusManager.apiUrl + "&mod=UCenter&act=replyMe";

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.person_info_reply, null);
		listview = (RefreshListView) getViewById(R.id.jg_listview);
		View footerview = inflater.inflate(R.layout.normal_footer, null);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
	}

	@Override
	protected void initData() {
		if (World.isNetWorkConnect(mActivity)) {
			if (isLogin) {
				// Only the first call sends a request. Once a task exists, a later initData does
				// nothing.
				if (mSimpleTask == null) {
					page = 1;
					loadPage(true);
				}
			} else {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivity(intent);
			}
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/** Requests the current page; one task is made and then reused with new parameters. */
	private void loadPage(boolean showDialog) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// This endpoint takes the page number under the key "page".
		params.put("page", page);
		params.put("auth", mAuth);
		if (mSimpleTask == null) {
			mSimpleTask = new SimpleTask(mActivity, params, handler, replyPath) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().parseContentList(response, "reply");
				}
			};
		} else {
			// Only the parameters change. The parse method, the handler and the url stay those of
			// the first task.
			mSimpleTask.setParams(params);
		}
		mSimpleTask.setShowDialog(showDialog);
		mSimpleTask.createRequest();
	}

	private Handler handler = new UserInfoHandler(mActivity) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) msg.obj;
				// Stops the pull-down indicator on every response, including responses to scroll
				// loads.
				listview.onRefreshFinished();
				// Page 1 (first load or pull to refresh) replaces the rows, later pages append.
				if (page == 1) {
					// The list is cleared before the rows are checked, so an empty or null page 1
					// leaves the list empty.
					mList.clear();
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// 满一页时可能还有更多数据
					if (list.size() == 10) {
						ll_footer.setVisibility(LinearLayout.INVISIBLE);
					} else {
						ll_footer.setVisibility(LinearLayout.GONE);
					}
				} else {
					ll_footer.setVisibility(LinearLayout.GONE);
				}
				// The adapter is created on the first response and bound to mList.
				if (adapter == null) {
					adapter = new PersonInfoZanReplyAdapter(mActivity, mList, "reply");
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastItem = view.getLastVisiblePosition();
		listview.firstItemIndex = view.getFirstVisiblePosition();
		// 滑到最后一条且已加载的每页都是满页时，加载下一页
		if (mSimpleTask != null && lastItem == view.getCount() - 1 && mList.size() / page >= 10) {
			if (World.isNetWorkConnect(mActivity)) {
				ll_footer.setVisibility(LinearLayout.VISIBLE);
				// page is advanced before the request is sent, so the response is appended rather
				// than replacing the rows.
				page++;
				loadPage(false);
			} else {
				Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				if (!World.isNetWorkConnect(mActivity)) {
					listview.onRefreshFinished();
					Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				} else if (!isLogin) {
					listview.onRefreshFinished();
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				} else {
					// Reset to 1 so that the response replaces every row.
					page = 1;
					loadPage(false);
				}
			}
		});
	}

	@Override
	public void onResume() {
		mFragementPageName = "消息回复的页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "消息回复的页面";
		super.onPause();
	}
}
