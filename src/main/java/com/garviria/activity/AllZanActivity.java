/*
 * Shows a paged, pull-to-refresh list of users linked to a thread or an item. Depending on the
 * intent extras, the list holds users who liked a thread (tid), users rewarded in a thread's
 * replies when type is "reward_reply", or users who liked a gid item. initData picks the endpoint
 * and builds one SimpleTask that is reused for every page. Results come back on the handler as
 * message 1 and are merged into myfanslist by setHandlerData. Reaching the footer advances page
 * and re-issues the same task, while pull-to-refresh resets page to 1.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.garviria.utils.RefreshListView.OnRefreshListener;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AllZanActivity extends BaseActivity implements OnScrollListener,
		OnClickListener {
	// Путь к запросу
	private String AllZanPath = "";
	private LinearLayout jg_ll_back;
	private RefreshListView lv_fans;
	/**
	 * One-based number of the last page requested; setHandlerData treats page 1 as a replace and
	 * any later page as an append.
	 */
	private int page = 1;
	/**
	 * Rows gathered across all pages; the adapter is built on this same list, so it is changed in
	 * place and never reassigned.
	 */
	private List<HashMap<String, Object>> myfanslist;
	private MyFansFollowAdapter adapter;
	/**
	 * Holds only the rows of the most recent response.
	 */
	private List<HashMap<String, Object>> pagelist;
	private LinearLayout ll_noshop, ll_footer;
	private View footerview;
	private RelativeLayout rl_head;
	/**
	 * Created once in initData and reused by refresh and paging, which pass a new page map to
	 * buildUrl before each request.
	 */
	private SimpleTask mSimpleTask;
	private String tid = "";
	private String gid = "";
    private String type="";
    private TextView tv_header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.my_message);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		// The footer is inflated on its own and added to the list; its ll_footer child is shown
		// while the next page loads and is hidden when a response arrives.
		footerview = getLayoutInflater().inflate(
				R.layout.normal_footer, null);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        tv_header= (TextView) findViewById(R.id.zm_tv_header);
        tv_header.setText("赞过的人");
		lv_fans = (RefreshListView) findViewById(R.id.jg_listview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		lv_fans.addFooterView(footerview);
	}

	@Override
	protected void initData() {
		tid=getIntent().getStringExtra("tid");
		gid=getIntent().getStringExtra("gid");
        type =getIntent().getStringExtra("type");

		// An empty gid means a thread list: the like list by default, or the reward list when type
		// is reward_reply. The header text follows the same choice.
		if(TextUtils.isEmpty(gid)){
			AllZanPath = UserStatusManager.GET_APIURL
					+ "&mod=Thread&act=approveList";
			AllZanPath = AllZanPath + "&auth=" + mAuth + "&tid=" + tid;
            if("reward_reply".equals(type)){
                tv_header.setText("回复被打赏的人");
                AllZanPath = UserStatusManager.GET_APIURL
                        + "&mod=Thread&act=rewardPostList";
                AllZanPath = AllZanPath + "&auth=" + mAuth + "&tid=" + tid;
            }else{
                tv_header.setText("赞过的人");
            }
		}else if(TextUtils.isEmpty(tid)){
			AllZanPath = UserStatusManager.GET_APIURL
					+ "&mod=selfPlay&act=niceList";
			AllZanPath = AllZanPath + "&auth=" + mAuth + "&gid=" + gid;
		}
		// Both lists exist before any request, so the handler and the scroll listener never see
		// them as null.
		myfanslist = new ArrayList<HashMap<String, Object>>();
		pagelist = new ArrayList<HashMap<String, Object>>();
		if (World.isNetWorkConnect(AllZanActivity.this)) {
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				mSimpleTask = new SimpleTask(AllZanActivity.this, map, handler,
						AllZanPath) {
					@Override
					protected Object parseResponse(JSONObject object) {
						// The parser gets the type only for reward_reply; every other case is
						// parsed with an empty type.
						if("reward_reply".equals(type)){
							return ResponseParser.getInstance()
									.parseNiceUsers(object, type);
						}else{
							return ResponseParser.getInstance().parseNiceUsers(
									object, "");
						}
						
					}
				};
				// Only the first load uses the task's own dialog; refresh and paging call
				// showLoadingDialog explicitly and then turn the flag off.
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}
			// Registered only if the network was up at startup. Resetting page to 1 makes
			// setHandlerData clear the old rows before adding the new ones.
			lv_fans.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void toRefresh() {
					page = 1;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("page", page);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(map);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				}
			});							
		} else {
			Toast.makeText(AllZanActivity.this, "网络异常，请检查网络设置", 0).show();
		}

	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		lv_fans.setOnScrollListener(this);
		rl_head.setOnClickListener(this);
	}

	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pagelist = (List<HashMap<String, Object>>) msg.obj;
				// A null or empty response leaves myfanslist and the adapter untouched and does
				// not call onRefreshFinished.
				if (pagelist != null && pagelist.size() > 0) {
					setHandlerData();
					// A full page of 10 rows makes the footer INVISIBLE, which keeps its space for
					// the next load. A shorter page hides it with GONE because no further page is
					// expected.
					if (pagelist.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}

				} else {
					ll_footer.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	private void setHandlerData() {
		// The pull-to-refresh state ends first. After that, page 1 replaces the rows and later
		// pages are appended.
		lv_fans.onRefreshFinished();
		if (page == 1 && myfanslist != null) {
			myfanslist.clear();
		}
		myfanslist.addAll(pagelist);

		if (myfanslist != null && myfanslist.size() > 0) {
		
		}
		// The adapter is made on the first non-empty response and is only notified afterwards,
		// since it shares myfanslist.
		if (adapter == null) {
			adapter = new MyFansFollowAdapter(AllZanActivity.this, handler,
					myfanslist);
			lv_fans.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int endposition;
		endposition = view.getLastVisiblePosition();
		lv_fans.firstItemIndex = view.getFirstVisiblePosition();
		// The last visible position must equal the row count plus one, which the code takes as the
		// footer being in view. size/page >= 10 means every page so far was full. Example: on page
		// 2 with 20 rows, 20/2 = 10, so page 3 is requested; with 15 rows, 15/2 = 7 and paging
		// stops.
		if (endposition - 1 == myfanslist.size()
				&& (myfanslist.size() / page >= 10)) {
			ll_footer.setVisibility(View.VISIBLE);
			if (World.isNetWorkConnect(AllZanActivity.this)) {
				// page is advanced before the request, so the handler's append branch applies to
				// the response.
				page += 1;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				Toast.makeText(AllZanActivity.this, "网络异常，请检查网络设置", 0).show();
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
				// Tapping the header bar scrolls back to the first row, with zero offset, over 10
				// ms.
				lv_fans.smoothScrollToPositionFromTop(0, 0, 10);
			}
			break;
		default:
			break;
		}

	}


	@Override
	public void onResume() {
		// The page name is set before the base call, so anything the base implementation does with
		// it on resume or pause uses this value.
		mFragementPageName = "所有赞过的人";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "所有赞过的人";
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
