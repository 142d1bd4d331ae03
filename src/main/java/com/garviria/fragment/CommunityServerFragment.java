/*
 * Shows a paged service list in a RefreshListView, together with a message entry. requestNetWork
 * restarts from page 1 and sends page and auth. It creates one SimpleTask that parses with
 * parseSkillList, and later calls rebuild that task's URL. onScrollStateChanged requests the next
 * page when the last row shows. handler replaces mList on page 1 and appends on later pages.
 * Tapping rl_message opens the message screen for a logged-in user and the login screen otherwise.
 */
package com.garviria.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.PersonInfoMessageActivity;
import com.garviria.adapter.ServerAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 列表服务
 *
 */
public class CommunityServerFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private RelativeLayout rl_message;
	/**
	 * This field is static, so it refers to the count view of whichever instance last ran
	 * initView. Other classes can reach it through the class.
	 */
	public static TextView jg_message_total_count;
	private RefreshListView listview;
	private View footerview;
	private LinearLayout ll_footer;
	private int page = 1;
	/**
	 * Rows gathered across pages. ServerAdapter wraps this exact list, so it is only cleared and
	 * appended to.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ServerAdapter adapter;
	private String mPath = ApiConfig.apiUrl + "&mod=Service&act=serviceList";
	/**
	 * One Intent is shared by both click targets; setClass retargets it before each startActivity.
	 */
	private Intent mIntent = new Intent();
	private SimpleTask mSimpleTask;

	/**
	 * Receives the parsed service list from SimpleTask as msg.obj with what 1.
	 */
	private Handler handler = new UserInfoHandler(mActivity) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list = (List<HashMap<String, Object>>) msg.obj;
				// The refresh header is finished first, even when the page comes back empty or
				// null.
				listview.onRefreshFinished();
				if (page == 1) {
					if (mList != null) {
						mList.clear();
					}
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// Exactly 10 rows marks a full page: the footer stays INVISIBLE and keeps its
					// space. Fewer rows mean the end, so it becomes GONE.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}
				// The adapter is created lazily on the first result, and later results only notify
				// it.
				if (adapter == null) {
					adapter = new ServerAdapter(mActivity, mList);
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
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_community_server, null);
		listview = (RefreshListView) getViewById(R.id.server_listview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		// The footer is added before the first setAdapter call in handler.
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		jg_message_total_count = (TextView) getViewById(R.id.jg_message_total_count);
		rl_message = (RelativeLayout) getViewById(R.id.rl_message);
	}

	@Override
	protected void initData() {
		requestNetWork();
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
		rl_message.setOnClickListener(this);
		// A pull on the list goes through requestNetWork, which resets to page 1 so the result
		// replaces the rows.
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void toRefresh() {
				requestNetWork();
			}
		});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = view.getLastVisiblePosition();
		int firstIndex = view.getFirstVisiblePosition();
		// Gives RefreshListView the current first visible position each time the scroll state
		// changes.
		listview.firstItemIndex = firstIndex;
		if (itemsLastIndex == view.getCount() - 1) {
			// Example: after page 1 returns 10 rows, 10/1 = 10 triggers page 2. After 15 rows over
			// 2 pages, 15/2 = 7 stops loading. A non-empty mList implies mSimpleTask already
			// exists.
			if (mList.size() / page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				if (World.isNetWorkConnect(mActivity)) {
					// The counter is raised before the call, so the result is appended instead of
					// replacing the rows.
					page++;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("page", page);
					map.put("auth", mAuth);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(map); // 调用buildUrl
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				} else {
					Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onResume() {
		mFragementPageName = "服务列表页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "服务列表页面";
		super.onPause();
	}

	@Override
	protected void onUserVisible() {

	}

	@SuppressWarnings("unchecked")
	private void requestNetWork() {
		if (World.isNetWorkConnect(mActivity)) {
			// Reset only when a request goes out, so an offline refresh keeps the page of the rows shown.
			page = 1;
			// The first request creates the task with parseSkillList as its parser. Every later
			// request reuses that task with rebuilt parameters.
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				mSimpleTask = new SimpleTask(mActivity, map, handler, mPath) {

					@Override
					protected Object parseResponse(JSONObject jo) {
						return ResponseParser.getInstance().parseSkillList(jo);
					}
				};

				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map); // 调用buildUrl
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// Offline, the pull is ended and page keeps its current value.
			listview.onRefreshFinished();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_message:// 消息
			// World.Is_login() chooses between the message screen and the login screen.
			if (World.Is_login()) {
				mIntent.setClass(mActivity, PersonInfoMessageActivity.class);
				startActivity(mIntent);
			} else {
				mIntent.setClass(mActivity, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		}
	}

}
