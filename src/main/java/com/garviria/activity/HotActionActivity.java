/*
 * Shows a paged list of hot activities for a logged-in user and loads the next page when the list
 * is scrolled to its footer. initData sends the first request through one SimpleTask, whose parsed
 * result comes back to handler as message 1. Later pages reuse the same task with a new page
 * number. Every batch is appended to mlist, the list the adapter is given once. page drives both
 * the request and the handler: when page is 1 the handler clears mlist before appending. A batch
 * of exactly 10 items counts as full, meaning more may follow.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.HotactionAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 
* @Description: 热门活动页面
*/


public class HotActionActivity extends BaseActivity {

	private SimpleTask mSimpleTask;
	private TextView tv_header;
	private ListView listview;
	/**
	 * Holds only the latest batch from the handler; the accumulated rows live in mlist.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
	private HotactionAdapter adapter;
	/**
	 * Last page number requested, starting at 1; it is increased before each load-more request.
	 */
	private int page = 1;
	private View footerview;
	private LinearLayout ll_footer;
	/**
	 * The page number is appended to this string for the first request.
	 */
	private String path = ApiConfig.apiUrl+"&mod=Thread&act=hotActivity&page=";


	private Handler handler = new UserInfoHandler(this ){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Message 1 carries the parsed rows of the latest request. Other message codes
					// are left to UserInfoHandler.
					list = (List<Map<String, Object>>) msg.obj;
					//第一页的数据，先清空列表
					if (page == 1) {
						if (mlist != null) {
							mlist.clear();
						}
					}
					if (list != null && list.size() > 0) {
						mlist.addAll(list);
						// A batch of 10 keeps the footer INVISIBLE, which still takes up space. A
						// shorter batch sets it to GONE, marking the end of the data.
						if (list.size()==10) {
							ll_footer.setVisibility(View.INVISIBLE);
						} else {
							ll_footer.setVisibility(View.GONE);
						}
						// The adapter is created on the first non-empty batch. After that the same
						// mlist is appended to and notifyDataSetChanged is called instead of
						// building a new adapter.
						if (adapter==null) {
							adapter = new HotactionAdapter(mlist,HotActionActivity.this);
							listview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						ll_footer.setVisibility(View.GONE);
					}
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in ActivityStack only once, even if onCreate runs again for the
		// same instance.
		if (!ActivityStack.activities.contains(this)) {
			ActivityStack.addActivity(this);
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.hotactionlayout);
		tv_header = (TextView) findViewById(R.id.zm_tv_header);
		footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		tv_header.setText("热门活动");
		((LinearLayout)findViewById(R.id.jg_ll_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview = (ListView) findViewById(R.id.hotaction_listview);
		// Adding the footer makes it the row just after the last data row, at position
		// mlist.size(); the scroll listener relies on this.
		listview.addFooterView(footerview);
	}

	@Override
	protected void initData() {
		if (World.isNetWorkConnect(this)) {
			if (isLogin) {
				// The task is built only once. Later pages reuse it through buildUrl, so calling
				// initData again will not issue a second first-page request.
				if (mSimpleTask==null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("auth", mAuth);
					mSimpleTask = new SimpleTask(HotActionActivity.this,params,handler,path + page) {
						@Override
						protected Object parseResponse(JSONObject jobj) {
							return ResponseParser.getInstance().parseTagList2(jobj);
						}
					};
					mSimpleTask.setShowDialog(true);
					mSimpleTask.createRequest();
				}
			} else {
				// A user who is not logged in is sent to LoginActivity and nothing is loaded.
				startActivity(new Intent(this,LoginActivity.class));
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				int lastPosition = absListView.getLastVisiblePosition();//获取最后可见条目是当前第几条
				// True when the footer is the last visible row, meaning the user reached the end
				// of the list.
				if (lastPosition==mlist.size()) {//代表到了最后一条
					// Average rows per loaded page, using integer division. Example: 20 rows after
					// page 2 gives 10, so page 3 is requested; 15 rows after page 2 gives 7, so no
					// further request is made.
					int max = (mlist.size()/page);
					if (max>=10) {
						ll_footer.setVisibility(View.VISIBLE);
						if (World.isNetWorkConnect(HotActionActivity.this)) {
							page++;
							if (World.isNetWorkConnect(HotActionActivity.this)) {
								HashMap<String,Object> params = new HashMap<String,Object>();
								params.put("page", page);
								params.put("auth", mAuth);
								mSimpleTask.showLoadingDialog();
								mSimpleTask.buildUrl(params);
								mSimpleTask.setShowDialog(false);
								mSimpleTask.createRequest();
							} else {
								Toast.makeText(HotActionActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(HotActionActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});
	}
}
