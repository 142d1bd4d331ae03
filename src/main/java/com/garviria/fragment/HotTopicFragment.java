/*
 * Lists hot tags page by page in a RefreshListView. initView fixes the endpoint in Path, and the
 * first SimpleTask copies it, so initData and any refresh must run after initView. initData sends
 * only the first request and only if no task exists yet. A pull resets to page 1, and scrolling to
 * the bottom asks for the next page. Each result reaches handler, which clears mList on page 1,
 * appends rows, sets the footer and creates or notifies TagAdapter.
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
import com.garviria.activity.PersonInfoZanActivity;
import com.garviria.adapter.TagAdapter;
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

public class HotTopicFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private RefreshListView listview;
	private View footerview;
	private LinearLayout ll_footer;
	/**
	 * Starts at 1. initData relies on this starting value, because it never sets page itself.
	 */
	private int page = 1;
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private TagAdapter adapter;
	private SimpleTask mSimpleTask;
	/**
	 * Stays empty until initView assigns the hot-tag endpoint. A task created before that would
	 * use the empty path.
	 */
	private String Path = "";
	private String messagePath = ApiConfig.apiUrl + "&mod=UCenter&act=getNewsNum&auth=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Gets the parsed tag maps from SimpleTask as msg.obj with what 1.
	 */
	private Handler handler = new UserInfoHandler(mActivity) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list = (List<HashMap<String, Object>>) msg.obj;
				// Finishes the pull header for every result, including an empty one.
				listview.onRefreshFinished();
				if (page == 1) {
					if (mList != null) {
						mList.clear();
					}
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// A page of exactly 10 keeps the footer's space as INVISIBLE. Anything shorter
					// hides it with GONE, because no more pages are expected.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}
				// TagAdapter is built on mList at the first result. Later pages only call
				// notifyDataSetChanged.
				if (adapter == null) {
					adapter = new TagAdapter(mActivity, mList);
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
		mContentView = inflater.inflate(R.layout.person_info_reply, null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		listview = (RefreshListView) getViewById(R.id.jg_listview);
		// Set here, before initData builds the task with Path.
		Path = ApiConfig.apiUrl + "&mod=Index&act=hotTag";
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		// Offline, only a toast appears. With no task yet, the first pull or scroll must supply
		// the data.
		if (World.isNetWorkConnect(mActivity)) {
			// Whichever of initData or toRefresh creates mSimpleTask first fixes its parser:
			// parseTagMaps in both. Every later request reuses that task and
			// only rebuilds the URL.
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				mSimpleTask = new SimpleTask(mActivity, map, handler, Path) {

					@Override
					protected Object parseResponse(JSONObject jo) {
						return ResponseParser.getInstance().parseTagMaps(jo);
					}
				};

				// The first load shows the task's dialog; the later paths clear this flag after
				// calling showLoadingDialog.
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void toRefresh() {
				if (World.isNetWorkConnect(mActivity)) {
					// An online pull starts again from page 1, so the handler replaces the rows.
					// Offline the page of the rows shown is kept.
					page = 1;
					if (mSimpleTask == null) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("page", page);
						map.put("auth", mAuth);
						mSimpleTask = new SimpleTask(mActivity, map, handler, Path) {

							@Override
							protected Object parseResponse(JSONObject jo) {
								return ResponseParser.getInstance().parseTagMaps(jo);
							}
						};

						mSimpleTask.setShowDialog(true);
						mSimpleTask.createRequest();
					} else {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("page", page);
						map.put("auth", mAuth);
						// On a reused task, only the parameters change through buildUrl; the
						// parser stays parseTagMaps.
						mSimpleTask.showLoadingDialog();
						mSimpleTask.buildUrl(map);
						mSimpleTask.setShowDialog(false);
						mSimpleTask.createRequest();
					}
				} else {
					Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					// Ends the pull-down state so the header does not stay open when offline.
					listview.onRefreshFinished();
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int itemsLastIndex = view.getLastVisiblePosition();
		int firstIndex = view.getFirstVisiblePosition();
		listview.firstItemIndex = firstIndex;
		if (itemsLastIndex == view.getCount() - 1) {
			// Integer division as rows per page: 10 rows on page 1 gives 10 and loads page 2,
			// while 18 rows over 2 pages gives 9 and stops. Only a non-empty mList passes, and
			// that needs an existing mSimpleTask.
			if (mList.size() / page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				if (World.isNetWorkConnect(mActivity)) {
					// The page number rises before the request, so the handler appends the next
					// page after the current rows.
					page++;
					if (World.isNetWorkConnect(mActivity)) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		// 赞
		case R.id.jg_rl_zan:
			// Opens PersonInfoZanActivity with a fresh Intent for the jg_rl_zan view.
			startActivity(new Intent(mActivity, PersonInfoZanActivity.class));
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		// Sets the page name before super.onResume(), so the field holds it when the base method
		// runs.
		mFragementPageName = "关注话题";
		super.onResume();

	}

	@Override
	public void onPause() {
		mFragementPageName = "关注话题";
		super.onPause();
	}

	@Override
	protected void onUserVisible() {
	}

}
