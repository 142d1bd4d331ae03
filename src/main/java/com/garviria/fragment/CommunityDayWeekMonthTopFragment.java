/*
 * Shows one of five ranking lists, chosen by the "type" argument, which sets both the request path
 * and the page name. Rows load through one SimpleTask created on first use. Each response gives
 * the rows and a since_time value that is sent back with later requests. zan_day_top and
 * heat_week_top request at once in initData, while the other three types wait until the page
 * becomes visible and call refreshNet. handler replaces the rows on page 1 and appends them on
 * later pages, and reaching the list end requests the next page.
 */
package com.garviria.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.CommunityDayWeekMonthTopAdapter;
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

/*根据参数不同，显示内容有所区别（赞日榜、赞周榜、赞月榜、走心周榜、走心月榜）*/
public class CommunityDayWeekMonthTopFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener{

	private RefreshListView listview;
	private View footerview;
	private LinearLayout ll_footer;
	
	private CommunityDayWeekMonthTopAdapter adapter;

	private int page = 1;
	/**
	 * Cursor sent with every request. "0" starts a fresh listing, and each response replaces it
	 * with the server's value.
	 */
	private String since_time;
	/*返回数据*/
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private SimpleTask mSimpleTask;
	/**
	 * Stays empty when the type matches none of the five keys, and in that case initData sends no
	 * request.
	 */
	private String mPath = "";

	private String mType = "";

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_common_refreshlistview_layout, null);
		listview = (RefreshListView)getViewById(R.id.refreshlistview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		listview.addFooterView(footerview);
		ll_footer =  (LinearLayout) footerview.findViewById(R.id.ll_footer);
	}

	@Override
	protected void initData() {
		/*页面效果类型--赞周榜、走心周榜、月榜等*/
		mType = getArguments().getString("type", "");
		since_time = "0";
		/*根据不同 mType 配置不同的 mPath*/
		if("zan_day_top".equals(mType)){
			mPath = UserStatusManager.apiUrl +"&mod=Index&act=approveStar&type=day";
			requestNetWork();
		}else if("zan_week_top".equals(mType)){
			mPath = UserStatusManager.apiUrl +"&mod=Index&act=approveStar&type=week";
		}else if("zan_month_top".equals(mType)){
			mPath = UserStatusManager.apiUrl +"&mod=Index&act=approveStar&type=month";
		}else if("heat_week_top".equals(mType)){
			mPath = UserStatusManager.apiUrl +"&mod=Index&act=heartStar&type=week";
			requestNetWork();
		}else if("heat_month_top".equals(mType)){
			mPath = UserStatusManager.apiUrl +"&mod=Index&act=heartStar&&type=month";
		}
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			public void toRefresh() {
				// A pull resets the cursor to "0", and requestNetWork resets page to 1, so handler
				// replaces the rows.
				since_time ="0";
				requestNetWork();
			}
		});
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastItem = view.getLastVisiblePosition();
		listview.firstItemIndex = view.getFirstVisiblePosition();

		// Requests the next page when the last item, possibly the footer, is visible and
		// mList.size() / page in integer division is at least 10. For example, 30 rows on page 3
		// gives 10 and asks for page 4, while 25 rows gives 8 and stops. Rows exist only after a
		// response, so mSimpleTask is already set here.
		if (lastItem == view.getCount() - 1
				&& ((mList.size() / (page))) >= 10) {
			ll_footer.setVisibility(View.VISIBLE);
			if (World.isNetWorkConnect(mActivity)) {
				// Raised before sending so that handler appends rather than clears.
				page++;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				// Sends the cursor from the last response along with the next page.
				params.put("since_time", since_time);
				mSimpleTask.showLoadingDialog(); 
				mSimpleTask.buildUrl(params);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onResume() {
		// Sets the page name for the current type before the superclass method runs.
		if("zan_day_top".equals(mType)){
			mFragementPageName = "赞日榜";
		}else if("zan_week_top".equals(mType)){
			mFragementPageName = "赞周榜";
		}else if("zan_month_top".equals(mType)){
			mFragementPageName = "赞月榜";
		}else if("heat_week_top".equals(mType)){
			mFragementPageName = "走心周榜";
		}else if("heat_month_top".equals(mType)){
			mFragementPageName = "走心月榜";
		}
		super.onResume();

	}

	@Override
	public void onPause() {
		if("zan_day_top".equals(mType)){
			mFragementPageName = "赞日榜";
		}else if("zan_week_top".equals(mType)){
			mFragementPageName = "赞周榜";
		}else if("zan_month_top".equals(mType)){
			mFragementPageName = "赞月榜";
		}else if("heat_week_top".equals(mType)){
			mFragementPageName = "走心周榜";
		}else if("heat_month_top".equals(mType)){
			mFragementPageName = "走心月榜";
		}
		super.onPause();

	}

	@Override
	protected void onUserVisible() {
		if("zan_day_top".equals(mType)){
			// 日榜已在 initData 中请求
		}else if("zan_week_top".equals(mType)){
			refreshNet();
		}else if("zan_month_top".equals(mType)){
			refreshNet();
		}else if("heat_week_top".equals(mType)){
			// 走心周榜已在 initData 中请求
		}else if("heat_month_top".equals(mType)){
			refreshNet();
		}
	}

	/**
	 * 请求网路数据
	 */
	private void requestNetWork() {
		if (World.isNetWorkConnect(mActivity)) {
			// Reset only when a request goes out, so an offline refresh keeps the page of the rows shown.
			page = 1;//刷新时从第一页开始
			// The first request creates the task with its dialog shown. Later ones reuse it and
			// rebuild the URL from the new parameters.
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				params.put("since_time", since_time);
				mSimpleTask = new SimpleTask(mActivity, params, handler,
						mPath) {
					@Override
					protected Object parseResponse(JSONObject jsonObject) {
						return ResponseParser.getInstance().parseSignList(jsonObject);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				params.put("since_time", since_time);
				mSimpleTask.showLoadingDialog(); 
				mSimpleTask.buildUrl(params);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// Offline, the list's refresh header is finished here, since no response will arrive
			// to finish it.
			listview.onRefreshFinished();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
			default:
				break;
		}

	}

	private Handler handler = new UserInfoHandler(mActivity){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				HashMap<String, Object>result = (HashMap<String, Object>)msg.obj;
				// parseSignList returns a map whose "list" entry holds the rows and whose
				// "since_time" entry holds the next cursor. The cursor is stored for the next page
				// or refresh.
				list = (List<HashMap<String, Object>>) result.get("list");
				since_time = (String)result.get("since_time");
				listview.onRefreshFinished();
				/*更新 list 的数据*/
				if (page == 1 && mList != null) {
					mList.clear();
				}
				/*判断list.size 小于 pagesize  就把 footview 隐藏*/
				if (null != list && list.size() > 0) {
					mList.addAll(list);
					// A full page of 10 rows hides the footer but keeps its space, since more may
					// follow; fewer rows remove it.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}	

				// The first result creates the adapter with mList and mType; later results notify
				// it after mList has changed.
				if (adapter == null) {
					adapter = new CommunityDayWeekMonthTopAdapter(mActivity, mList ,mType);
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

	private void refreshNet(){
		if (World.isNetWorkConnect(mActivity)) {
			// Acts only while no task exists, resetting page and cursor and building the task.
			// Once a task exists, an online call sends nothing, so later visits rely on
			// pull-to-refresh or scrolling.
			if (mSimpleTask == null) {
				page = 1;//刷新时从第一页开始
				since_time ="0";
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				params.put("since_time", since_time);
				mSimpleTask = new SimpleTask(mActivity, params,handler, mPath) {
					@Override
					protected Object parseResponse(JSONObject jsonObject) {
						return ResponseParser.getInstance().parseSignList(jsonObject);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}

		} else {
			listview.onRefreshFinished();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
}
