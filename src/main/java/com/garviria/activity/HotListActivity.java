/*
 * Shows the hot topics of one category, passed in as cateid and title through the Intent. It
 * supports pull-to-refresh, load-more on scroll, tap-to-top on the header, and opening
 * TagListActivity for a tapped topic. One SimpleTask, created in initData or in toRefresh, sends
 * every request with pages and cateid parameters. Results arrive at handler as message 1, which
 * appends them to mList. The page field ties these together: refresh sets it to 1 so the handler
 * clears mList, and load-more increases it before requesting. onDestroy sets mList to null, after
 * which the handler ignores late results.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.HotListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.TagItem;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** 
* @ClassName: HotListActivity 
* @Description: 热门话题列表页面
*
*/
public class HotListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private RefreshListView listview;//列表
	private SimpleTask mSimpleTask;//网络请求
	private List<TagItem> mList = new ArrayList<TagItem>();//保存从服务器获取的热门话题集合
	private List<TagItem> list = new ArrayList<TagItem>();//临时保存从服务器获取的热门话题集合
	private HotListAdapter adapter;//列表适配器
	private int page = 1;//记录第page页
	private View footerview;//尾部视图
	private LinearLayout ll_footer;//加载更多
	private LinearLayout back;//返回
	private String cateid ;//大类ID
	private String title;//标题
	private String Path = ApiConfig.apiUrl+"&mod=Thread&act=tagList";//返回数据路径
	private TextView jg_tv_title;
	private RelativeLayout rl_head;
	
	
	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
				// mList is set to null only in onDestroy, so a response that arrives after
				// destruction is dropped here.
				if (mList == null) {
					break;
				}
				list = (List<TagItem>) msg.obj;
				// The refresh indicator is closed for every result, whether it came from a
				// refresh, the first load or load-more.
				listview.onRefreshFinished();
				// 如果是第一页的数据，要先清除列表再加载
				if (page == 1) {
					if (mList != null) {
						mList.clear();
					}
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// 10 rows is treated as a full page. The footer stays INVISIBLE so more can be
					// loaded; a shorter batch hides it with GONE.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);// 隐藏，但仍然占位置
					} else {
						ll_footer.setVisibility(View.GONE);// 不占位置
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}
	
				// Unlike HotActionActivity, the adapter is created even when the first batch is
				// empty, so an empty list still gets an adapter.
				if (adapter == null) {
					adapter = new HotListAdapter(HotListActivity.this, mList);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
		}
	}
};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.host_list);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
		jg_tv_title = (TextView) findViewById(R.id.jg_tv_title);
		listview = (RefreshListView) findViewById(R.id.listview);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		back = (LinearLayout) findViewById(R.id.ll_back);
	}

	@Override
	protected void initData() {
		cateid = getIntent().getStringExtra("cateid");
		title = getIntent().getStringExtra("title");
		// Three known category titles get a matching heading. Any other title leaves the heading
		// from the layout unchanged.
		if (title.equals("文玩")) {
			jg_tv_title.setText("文玩热门话题");
		} else if (title.equals("玉")) {
			jg_tv_title.setText("玉热门话题");
		} else if (title.equals("宝石")) {
			jg_tv_title.setText("宝石热门话题");
		}
		if (mApp.isNetWorkConnect(this)) {
			// When the device is offline here, no task is created; toRefresh covers this case by
			// creating the task itself.
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("pages", page);
				params.put("cateid", cateid);
				mSimpleTask = new SimpleTask(HotListActivity.this,params,handler, Path) {
					@Override
					protected Object parseResponse(JSONObject jobj) {
						return ResponseParser.getInstance().parseTagItemsWithCommunities(jobj);
					}
				};
				// The first load runs without the task's dialog, unlike the first request in
				// HotActionActivity.
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		listview.setOnScrollListener(this);
		rl_head.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		//下拉刷新
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void toRefresh() {
				if (mApp.isNetWorkConnect(HotListActivity.this)) {
					// Resetting page to 1 makes the handler clear mList before showing the fresh
					// first page. Only done when online, so an offline refresh keeps the page.
					page = 1;
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("pages", page);
					params.put("cateid", cateid);
					if (mSimpleTask == null) {
						mSimpleTask = new SimpleTask(HotListActivity.this,params,handler, Path) {
							@Override
							protected Object parseResponse(JSONObject jobj) {
								return ResponseParser.getInstance().parseTagItemsWithCommunities(jobj);
							}
						};
					}
					// A loading dialog is shown explicitly on the task, and then
					// setShowDialog(false) is called before the request is sent.
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(params);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				} else {
					Toast.makeText(HotListActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	@Override
	public void onResume() {
		mFragementPageName = "热门话题列表页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "热门话题列表页面";
		super.onPause();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//如果滚动到了最下面，就获取更多
		int lastItemIndex = view.getLastVisiblePosition();
		// Hands the first visible position to RefreshListView's public firstItemIndex field on
		// every scroll-state change.
		listview.firstItemIndex = view.getFirstVisiblePosition(); 
		// Fires when the last visible position is one more than the number of loaded topics.
		if(lastItemIndex-1 == mList.size()){
			// The division is done on ints before the result is widened to double. Example: 25
			// rows after page 3 gives 8, so loading stops; 30 rows gives 10, so page 4 is
			// requested.
			double count = mList.size()/page;
			if (count>=10) {
				ll_footer.setVisibility(View.VISIBLE);
				if (mApp.isNetWorkConnect(this)) {
					// page is increased only when the device is online, so an offline attempt can
					// be retried for the same page.
					page++;
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("pages", page);
					params.put("cateid", cateid);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(params);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				} else {
					Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
		// The item is read from the list's own adapter for the clicked position. A position
		// without an item returns without starting TagListActivity.
		TagItem item = (TagItem) parent.getAdapter().getItem(postion);
		if (item == null) {
			return;
		}
		Intent intent = new Intent(this, TagListActivity.class);
		intent.putExtra("tagid", item.getTagid());
		intent.putExtra("title", item.getTagname());
		startActivity(intent);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.rl_head:
			int count = listview.getCount();
			if (count >0) {
				// Scrolls back to the first row at offset 0 over 10 milliseconds. It is skipped
				// when the list has no rows.
				listview.smoothScrollToPositionFromTop(0, 0 , 10);
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// mList is set to null after clearing, which handler checks to drop responses that arrive
		// late.
		if (mList != null) {
			mList.clear();
			mList = null;
		}
		
		if (list != null) {
			list.clear();
			list = null;
		}
		
		if (adapter!=null) {
			// The adapter is detached from the list before the reference is dropped.
			listview.setAdapter(null);
			adapter = null;
		}
		super.onDestroy();
	}

}
