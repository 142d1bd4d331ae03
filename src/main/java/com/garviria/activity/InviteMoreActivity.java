/*
 * Shows a paged list of invitation entries from the inviteList endpoint in a RefreshListView with
 * a footer. initData creates and starts a single SimpleTask for page 1. Pull-to-refresh reuses
 * that task with page reset to 1, and reaching the list's end reuses it with page incremented;
 * each time buildUrl gets fresh params. The handler appends each parsed page to mList, clearing it
 * first when page is 1, and creates the InviteAdapter on the first non-empty page. A user who is
 * not logged in is sent to LoginActivity, and being offline shows a toast.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.InviteAdapter;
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

public class InviteMoreActivity extends BaseActivity  implements OnClickListener, OnScrollListener{
	private RefreshListView listview;
	/**
	 * Rows gathered across pages. This list backs the adapter, so it is cleared and appended in
	 * place rather than replaced.
	 */
	private List<HashMap<String, Object>> mList=new ArrayList<HashMap<String, Object>>();;
	private InviteAdapter adapter;
	private SimpleTask mSimpleTask;
	/**
	 * Holds only the most recently received page.
	 */
	private List<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
    /**
     * The 1-based number of the page last requested.
     */
    private int page=1;
	private String inviteMorePath=UserStatusManager.apiUrl+"&mod=UCenter&act=inviteList&auth=";
	private LinearLayout ll_back;
	private View footerview;
	private LinearLayout ll_footer;
	private RelativeLayout rl_head;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	protected void initView() {
    	setContentView(R.layout.person_info_zan);
    	rl_head=(RelativeLayout) findViewById(R.id.rl_head);
    	 footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
    	listview=(RefreshListView) findViewById(R.id.jg_listview);
    	ll_back=(LinearLayout)findViewById(R.id.jg_ll_back);
		((TextView)findViewById(R.id.zm_tv_header)).setText("大家都在邀请");
      
		// The footer is added here, before the handler sets any adapter.
		listview.addFooterView(footerview);//添加尾部
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
	}

    @Override
	protected void initData() {   	
    	if(World.isNetWorkConnect(this)){
			if(isLogin) {
				// The null check makes initData create and start the task only once. toRefresh
				// relies on this by calling initData when no task exists yet.
				if(mSimpleTask==null){
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("page", page);
					params.put("auth", mAuth);
					mSimpleTask = new SimpleTask(this,params,handler,inviteMorePath) {
						@Override
						protected Object parseResponse(JSONObject response) {
							return  ResponseParser.getInstance().parseRewardList(response);
						}
					};
					mSimpleTask.setShowLoading(true);
					mSimpleTask.start();
				}
			
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
         }else{
        	Toast.makeText(this,"网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
         }

	}
   private Handler handler=new UserInfoHandler(this){
	   @Override
	    public void handleMessage(Message msg) {
		   super.handleMessage(msg);
		   switch (msg.what) {
			case 1:
				list=(List<HashMap<String, Object>>) msg.obj;
				// Called for every result so the pull-to-refresh header resets.
				listview.onRefreshFinished();
			if (page == 1) {
				if (mList != null) {
					 mList.clear();
				 }
			} 
			if(list!=null&&list.size()>0){
				mList.addAll(list);
				// 满10条时可能还有下一页
				if(list.size()==10){
					// INVISIBLE keeps the footer's space; GONE removes it.
					ll_footer.setVisibility(View.INVISIBLE);
				}else{
					ll_footer.setVisibility(View.GONE);
				}
			
				if (adapter == null) {
					adapter = new InviteAdapter(InviteMoreActivity.this, mList);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				
			}else{
				// A null or empty page hides the footer and leaves the adapter untouched.
				ll_footer.setVisibility(View.GONE);
			}
			break;

		}
   }
	   
   };
  
    @Override
	protected void initListener() {
    	listview.setOnScrollListener(this);
		ll_back.setOnClickListener(this);
		rl_head.setOnClickListener(this);
		listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				if (World.isNetWorkConnect(InviteMoreActivity.this)) {
					// Reset only when online, so an offline refresh keeps the page of the rows
					// shown. Page 1 makes the handler clear mList before adding the new results.
					page = 1;
					if(isLogin) {
						if (mSimpleTask == null) {
							initData();
							return;
						}
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("page", page);
						params.put("auth", mAuth);
						mSimpleTask.showLoadingDialog();
						mSimpleTask.buildUrl(params);
						mSimpleTask.setShowLoading(false);
						mSimpleTask.start();
					}else{
						Intent intent = new Intent(InviteMoreActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(InviteMoreActivity.this,"网络异常，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastItem = view.getLastVisiblePosition();
		// Passes the first visible position to the RefreshListView on each scroll-state change.
		listview.firstItemIndex = view.getFirstVisiblePosition();
		// Fires when the last visible position is the final item, and getCount includes the
		// footer.
		if (lastItem == view.getCount() - 1) {
			// This uses integer division. With 20 rows on page 2, 20/2 = 10, so page 3 loads; with
			// 15 rows, 15/2 = 7, so nothing loads.
			if (mList.size() / page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);

				if (World.isNetWorkConnect(InviteMoreActivity.this)) {
					// Page is raised before the request, so the handler appends instead of
					// clearing.
					page++;
					if (World.isNetWorkConnect(InviteMoreActivity.this)) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("page", page);
						params.put("auth", mAuth);
						mSimpleTask.showLoadingDialog();
						mSimpleTask.buildUrl(params);
						mSimpleTask.setShowLoading(false);
						mSimpleTask.start();
					} else {
						Toast.makeText(this,"网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}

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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.rl_head:
			if (listview.getCount() > 0) {
				// A tap on the header scrolls smoothly back to the first row over 10 ms.
				listview.smoothScrollToPositionFromTop(0, 0, 10);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		// The page name is set before super, here and in onPause.
		mFragementPageName ="邀请更多页面";
		super.onResume();
	}
	@Override
	protected void onPause() {
		mFragementPageName ="邀请更多页面";
		super.onPause();
	}
}
