/*
 * Shows a paged list of fans, either for the current user or, when the intent's type extra is
 * "other", for the user given by uid. initData finishes the request URL and creates a single
 * SimpleTask that parses each response into a list of maps, then sends page 1. Pull-to-refresh
 * resets page to 1, and scrolling to the footer advances page; both resend through the same task.
 * Every response reaches handler, which calls setHandlerData. That method replaces myfanslist on
 * page 1 and appends on later pages, and it sets the footer from the page size. The adapter holds
 * myfanslist itself, so after the first page notifyDataSetChanged is enough.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyFansFollowAdapter;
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
 * 粉丝列表界面
 * 
 */
public class PersonInfoMyFansActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private TextView tv_header;
	private LinearLayout ll_noshop;
	private LinearLayout ll_footer;
	private LinearLayout jg_ll_back;

	private View headview;
	private View footerview;
	private RefreshListView lv_fans;

	private RelativeLayout rl_head;
	private SimpleTask mSimpleTask;
	/**
	 * SimpleTask receives this string when it is constructed, so initData must finish appending
	 * auth, type and uid before it creates the task.
	 */
	private String MyFansPath = UserStatusManager.apiUrl
			+ "&mod=UCenter&act=myFans";
	/**
	 * The page number starts at 1 and is shared by refresh, scroll loading and setHandlerData.
	 */
	private int page = 1;

	private MyFansFollowAdapter adapter;
	private List<HashMap<String,Object>> pagelist ;
	/**
	 * Rows from all loaded pages; the adapter holds this same object, so in-place clear and addAll
	 * show up after a notify.
	 */
	private List<HashMap<String,Object>> myfanslist ;
	private Handler handler = new UserInfoHandler(this) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A null payload means the request or the parse failed: a toast is shown and the
				// existing rows stay untouched.
				pagelist = (List<HashMap<String, Object>>) msg.obj;
				// The refresh indicator is closed on success and on failure alike.
				lv_fans.onRefreshFinished();
				if (pagelist == null) {
					Toast.makeText(PersonInfoMyFansActivity.this,
							"获取数据失败，请重新尝试", Toast.LENGTH_SHORT).show();
				} else {
					setHandlerData();
				}

				break;
			}
		}
	};

	private void setHandlerData() {
		// Page 1 is either the first load or a refresh, so the old rows are dropped before the new
		// page is added.
		if (page == 1 && myfanslist != null) {
			myfanslist.clear();
		}
		myfanslist.addAll(pagelist);
		if (pagelist == null || pagelist.size() <= 0) {
			ll_footer.setVisibility(View.GONE);
		} else {
			// Exactly 10 rows counts as a full page that may have a successor, so the footer keeps
			// its space but stays hidden; a shorter page is the last one, so the footer is
			// removed.
			if (pagelist.size() == 10) {
				ll_footer.setVisibility(View.INVISIBLE);
			} else {
				ll_footer.setVisibility(View.GONE);
			}
		}

		if (adapter == null) {
			// The adapter also receives handler, so it can post messages to this activity.
			adapter = new MyFansFollowAdapter(this, handler, myfanslist);
			lv_fans.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		setContentView(R.layout.my_message);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		// The footer is inflated without a parent and attached to the list below through
		// addFooterView.
		footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);

		tv_header = (TextView) findViewById(R.id.zm_tv_header);
		lv_fans = (RefreshListView) findViewById(R.id.jg_listview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		lv_fans.addFooterView(footerview);
	}

	@Override
	protected void initData() {
		MyFansPath = MyFansPath + "&auth=" + mAuth;
		myfanslist = new ArrayList<HashMap<String,Object>>();
		pagelist = new ArrayList<HashMap<String,Object>>();

		Intent intent = getIntent();

		if (intent != null) {
			String type = intent.getStringExtra("type");
			String uid = intent.getStringExtra("uid");
			// Only the value "other" selects another user's fans, by uid; a missing or different
			// type shows the user's own fans.
			if ("other".equals(type)) {
				tv_header.setText("TA的粉丝");
				MyFansPath += "&auth=" + mAuth + "&type=" + "other" + "&uid=" + uid;
			}else{
				tv_header.setText("我的粉丝");
				MyFansPath += "&auth=" + mAuth;
			}
		}

		// When offline, no task is created and no refresh listener is set; only a toast appears.
		if (World.isNetWorkConnect(this)) {
			// The null check keeps a single task, which later requests reuse by rebuilding its
			// URL.
			if (mSimpleTask == null) {
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("page", page);
				mSimpleTask = new SimpleTask(this, map, handler,
						MyFansPath) {
					@Override
					protected Object parseResponse(JSONObject response) {
						// The parser reads the user list under the key "myfans".
						return ResponseParser.getInstance()
								.parseUserList(response, "myfans");
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}

			lv_fans.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

				@Override
				public void toRefresh() {
					// Resetting page to 1 before the request makes setHandlerData replace the list
					// instead of appending to it.
					page = 1;
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("page",page);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(map);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				}
			});
		} else {
			Toast toast = Toast.makeText(this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	@Override
	protected void initListener() {
		lv_fans.setOnScrollListener(this);
		rl_head.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// The page name comes from the header text, so the own-fans and other-user variants are
		// reported separately.
		String text = tv_header.getText().toString().trim();
		if (text != null){
			mFragementPageName = text+"页面";
		}
		super.onResume();
	}
	
	@Override
    protected void onPause() {
		String text = tv_header.getText().toString().trim();
		if (text != null){
			mFragementPageName = text+"页面";
		}
        super.onPause();
    }
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int lastItemIndex = view.getLastVisiblePosition();
		int firstItemIndex = view.getFirstVisiblePosition();
		// Keeps the RefreshListView's firstItemIndex field in step with the scroll position.
		lv_fans.firstItemIndex = firstItemIndex;

		// This fires when the last visible position equals the row count plus one (10 rows →
		// position 11). It also requires the average number of rows per loaded page to be at least
		// 10, using integer division: 20 rows over 2 pages gives 10 and loads more, while 15 rows
		// over 2 pages gives 7 and stops.
		if ((lastItemIndex - 1) == myfanslist.size()
				&& myfanslist.size() / page >= 10) {
			ll_footer.setVisibility(View.VISIBLE);
			if (World.isNetWorkConnect(this)) {
				// Page is incremented before the request, so the handler's setHandlerData sees a
				// page above 1 and appends.
				page++;
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("page",page);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				Toast toast = Toast.makeText(this, "网络异常，请检查网络设置",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.rl_head:

			if (lv_fans.getCount() > 0) {
				// Tapping the header bar scrolls back to the first row over 10 ms.
				lv_fans.smoothScrollToPositionFromTop(0, 0, 10);
			}

			break;
		}
	}
}
