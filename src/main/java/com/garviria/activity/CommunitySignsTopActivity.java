/*
 * Shows the sign-in ranking as a pull-to-refresh list that loads pages of ten rows. requestNetWork
 * starts over at page 1 and sends the request through one SimpleTask, which is built on first use
 * and reused afterwards. Scrolling to the last row asks for the next page, passing the since_time
 * from the previous response. Replies arrive on the handler as message 1: it resets the rows on
 * page 1, appends the new page to mList and refreshes the single adapter that shares that list.
 */
package com.garviria.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.CommunityDayWeekMonthTopAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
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
 * 签到榜
 */
public class CommunitySignsTopActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private RefreshListView listview;
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private CommunityDayWeekMonthTopAdapter adapter;

	/**
	 * Every row loaded so far; the adapter holds this same list object, so it is cleared and
	 * appended to in place rather than replaced.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows from the most recent reply only.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private String mPath = UserStatusManager.apiUrl + "&mod=Index&act=signStar";

	private int page = 1;
	/**
	 * Cursor taken from each reply and sent back with the next page request; requestNetWork resets
	 * it to "0" for a fresh start.
	 */
	private String since_time = "0";
	private LinearLayout ll_footer;
	private View footerview;
	private SimpleTask mSimpleTask;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_common_refreshlistview);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		listview = (RefreshListView) findViewById(R.id.jg_listview);
		// The footer holds the loading row, whose visibility is switched by the scroll listener
		// and the handler.
		footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("签到榜");
		requestNetWork();
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		listview.setOnScrollListener(this);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void toRefresh() {
				requestNetWork();
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastVisibleItem = view.getLastVisiblePosition();
		listview.firstItemIndex = view.getFirstVisiblePosition();
		// Acts only when the last position, which is the footer, is on screen.
		if (lastVisibleItem == view.getCount() - 1) {
			// Integer division checks that every loaded page was full, e.g. 10 rows on page 1
			// gives 10/1 = 10 and loads page 2, while 17 rows after page 2 gives 17/2 = 8 and
			// stops further loading.
			if (mList.size() / page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				if (World.isNetWorkConnect(CommunitySignsTopActivity.this)) {
					// page is raised before the request, so the handler does not treat the reply
					// as page 1 and wipe the earlier rows.
					page++;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("page", page);
					map.put("auth", mAuth);
					map.put("since_time", since_time);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(map);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				} else {
					Toast.makeText(CommunitySignsTopActivity.this, "网络异常，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	@Override
	public void onResume() {
		mFragementPageName = "签到榜";
		super.onResume();
		// Reloads only on a later resume with signRankNeedsReload set, then clears the flag so it happens
		// once.
		if (!isFirst) {
			if (UserStatusManager.signRankNeedsReload) {
				requestNetWork();
				UserStatusManager.signRankNeedsReload = false;
			}
		}
	}

	@Override
	public void onPause() {
		mFragementPageName = "签到榜";
		super.onPause();
	};

	private Handler handler = new UserInfoHandler(this) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The parsed result is a map holding the rows under "list" and the next cursor
				// under "since_time".
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				list = (List<HashMap<String, Object>>) map.get("list");
				since_time = (String) map.get("since_time");
				listview.onRefreshFinished();

				// A page 1 reply replaces all earlier rows, which covers both the first load and a
				// pull-to-refresh.
				if (page == 1) {
					if (null != mList) {
						mList.clear();
					}
				}

				if (null != list && list.size() > 0) {
					mList.addAll(list);
					// A full page of ten keeps the footer's space (INVISIBLE) because more rows
					// may follow; a short or empty page removes it (GONE).
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}

				// The adapter is created on the first reply with mList itself; later replies only
				// notify it, because it already reads the updated list.
				if (null == adapter) {
					adapter = new CommunityDayWeekMonthTopAdapter(
							CommunitySignsTopActivity.this, mList, "signs_top");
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

	private void requestNetWork() {
		if (World.isNetWorkConnect(CommunitySignsTopActivity.this)) {
			// Resets paging so the reply is handled as page 1 and the list is rebuilt.
			page = 1;
			since_time = "0";
			if (null == mSimpleTask) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				map.put("since_time", since_time);
				// The task is built once with the handler and a parser for the sign list; later
				// calls only rebuild its URL parameters and resend.
				mSimpleTask = new SimpleTask(CommunitySignsTopActivity.this,
						map, handler, mPath) {
					@Override
					protected Object parseResponse(JSONObject resp) {
						return ResponseParser.getInstance()
								.parseSignList(resp);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				map.put("since_time", since_time);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// Ends the pull-to-refresh indicator even though no request is sent.
			listview.onRefreshFinished();
			Toast.makeText(CommunitySignsTopActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		default:
			break;
		}
	}
}
