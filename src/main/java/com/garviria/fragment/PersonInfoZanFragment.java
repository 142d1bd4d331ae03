/*
 * Shows the signed-in user's paged list of approval ("zan") messages and adds more rows as the
 * user scrolls. initData builds one SimpleTask for page 1 with the auth value, or opens
 * LoginActivity when not logged in. Responses arrive at handler as message 1, where rows are added
 * to mList and the adapter is created once, then notified. Scrolling to the last row and
 * pull-to-refresh reuse that same task, changing only the page parameter. The shared field page
 * decides whether the handler replaces the rows or adds to them.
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

// 个人中心消息赞的页面
public class PersonInfoZanFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private SimpleTask mSimpleTask;
	/**
	 * mList holds every row loaded so far and is the list the adapter reads, while list holds only
	 * the latest response.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList();
	private RefreshListView listview;
	private List<HashMap<String, Object>> list = new ArrayList();
	private PersonInfoZanReplyAdapter adapter;
	private View footerview;
	private LinearLayout ll_footer;
	@Override
	protected void onUserVisible() {

	}

	private int page = 1;
	/**
	 * The same endpoint serves every page, because the page number and auth go in as request
	 * parameters.
	 */
	private String zanPath = UserStatusManager.apiUrl
			+ "&mod=UCenter&act=approveMe";

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.person_info_reply, null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		listview = (RefreshListView) getViewById(R.id.jg_listview);
		
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
	}

	@Override
	protected void initData() {

		if (World.isNetWorkConnect(mActivity)) {

			if (isLogin) {
				// The task is created only once, and later pages and refreshes reuse it through
				// buildUrl and createRequest.
				if(mSimpleTask == null){
					HashMap<String, Object> str = new HashMap();
					str.put("page", page);
					str.put("auth", mAuth);
					
					mSimpleTask = new SimpleTask(mActivity, str, handler, zanPath) {
						@Override
						protected Object parseResponse(JSONObject response) {
							return ResponseParser.getInstance()
									.parseMessages(response);
						}
					};
					// Only the first load shows the task's dialog, because scroll loads and
					// refreshes turn it off before their requests.
					mSimpleTask.setShowDialog(true);
					mSimpleTask.createRequest();
				}
			} else {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivity(intent);
			}

		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", 0).show();
		}
	}

	private Handler handler = new UserInfoHandler(mActivity) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
		switch (msg.what) {
			case 1:
				// The handler treats msg.obj as a list of row maps, and it may be null.
				list = (List<HashMap<String, Object>>) msg.obj;
		
				listview.onRefreshFinished();
				
				// Page 1 means a first load or a refresh, so old rows are cleared before the new
				// ones are added.
				if(page==1&&mList!=null){
					mList.clear();
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// 满一页时可能还有更多数据
					if (list.size() == 10) {
						// INVISIBLE keeps the footer's space in the list, while GONE in the other
						// branches collapses it because a short page marks the end.
						ll_footer.setVisibility(LinearLayout.INVISIBLE);
					} else {
						ll_footer.setVisibility(LinearLayout.GONE);
					}
					if (adapter == null) {
						// The adapter is given mList itself, so a later addAll followed by
						// notifyDataSetChanged shows the new rows.
						adapter =  new PersonInfoZanReplyAdapter(mActivity, mList, "zan"); 
						listview.setAdapter(adapter);
					}else {			
						adapter.notifyDataSetChanged();
					}
					
				} else {
					ll_footer.setVisibility(LinearLayout.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	// 滚动条
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int lastItem = view.getLastVisiblePosition();
		listview.firstItemIndex = view.getFirstVisiblePosition();
		// 滑到最后一条且已加载的每页都是满页时，加载下一页
		if (lastItem == view.getCount() - 1 && mList.size()/page >= 10) {
			ll_footer.setVisibility(LinearLayout.VISIBLE);
			if (World.isNetWorkConnect(mActivity)) {
				// page is raised before the request, so the handler's page == 1 check fails and
				// the response is added to the rows.
				page++;
				if (World.isNetWorkConnect(mActivity)) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("page", page);
					params.put("auth", mAuth);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(params);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				} else {
					Toast.makeText(mActivity, "网络异常，请检查网络设置",
							0).show(); 
				}

			} else {
				Toast.makeText(mActivity, "网络异常，请检查网络设置", 0).show();
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	protected void initListener() {

		
		listview.setOnScrollListener(this);
		listview
				.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

					@Override
					public void toRefresh() {

						if (World.isNetWorkConnect(mActivity)) {
							// Reset only when online, so the response clears the old rows and an
							// offline refresh keeps the page of the rows shown.
							page = 1;

							if (isLogin) {

								// If no task exists yet, initData builds one and sends page 1.
								if (mSimpleTask == null) {
									initData();
									return;
								}
								HashMap<String, Object> para = new HashMap();
								para.put("page", page);
								para.put("auth", mAuth);
								mSimpleTask.showLoadingDialog();
								mSimpleTask.buildUrl(para);
								mSimpleTask.setShowDialog(false);
								mSimpleTask.createRequest();

							} else {
								Intent intent = new Intent(mActivity,
										LoginActivity.class);
								startActivity(intent);
							}

						} else {
							Toast.makeText(mActivity, "网络异常，请检查网络设置", 0)
									.show();
						}
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		}
	}
	
	@Override
	public void onResume() {
		
		// The page name is set before super.onResume() runs.
		mFragementPageName = "消息赞的页面";
		super.onResume();
		// UserStatusManager.retryCount is set back to 1 on every resume of this page.
		UserStatusManager.retryCount = 1;
	}
	
	@Override
	public void onPause() {
		
		mFragementPageName = "消息赞的页面";
		super.onPause();
	}
}
