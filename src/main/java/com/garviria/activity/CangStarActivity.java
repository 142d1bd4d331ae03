/*
 * Shows the collectors' ranking list with pull-to-refresh. The first load and each pull both call
 * requestNetWork, which posts the auth token to the cangStar endpoint through a single reused
 * SimpleTask. The parsed rows reach the handler, which refills the shared list in place and then
 * creates or notifies the adapter. When there is no network, the refresh indicator is stopped and
 * a toast is shown instead of sending a request.
 */
package com.garviria.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.CangStarListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CangStarActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private RefreshListView listview;
	private CangStarListAdapter adapter;
	private SimpleTask mSimpleTask;
	/**
	 * This is the list handed to the adapter. It is cleared and refilled rather than replaced, so
	 * the adapter keeps seeing the same object.
	 */
	private List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	/**
	 * Built once, from UserStatusManager.apiUrl, when the activity instance is constructed.
	 */
	private String mPath = UserStatusManager.apiUrl + "&mod=Index&act=cangStar";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_common_refreshlistview);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        listview=(RefreshListView) findViewById(R.id .jg_listview);
    }

    @Override
    protected void initData() {
		zm_tv_header.setText("藏友榜单");
		requestNetWork();
    }

    @Override
    protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	   listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
		
		@Override
		public void toRefresh() {
			// A pull-to-refresh takes the same request path as the first load, so it reaches the
			// task-reuse branch of requestNetWork.
			requestNetWork();
		}
	});
    }


  	@Override
  	public void onResume() {
  		mFragementPageName = "藏友榜单";
  		super.onResume();
  	}
  	
	@Override
	public void onPause() {
		mFragementPageName = "藏友榜单";
		super.onPause();
	}

	private Handler handler=new UserInfoHandler(this) {
    	@Override
    	public void handleMessage(Message msg) {
    		// UserInfoHandler's own handling runs first for every message, before the what-1 case
    		// below.
    		super.handleMessage(msg);
    		switch (msg.what) {
    		case 1:
				// Case 1 casts msg.obj to the row list; any other what value is ignored here.
				List<HashMap<String,Object>> result = (List<HashMap<String,Object>>) msg.obj;
				list.clear();
				list.addAll(result);
				// The refresh header is closed on every successful delivery, before the rows are
				// shown.
				listview.onRefreshFinished();
				// The adapter is created from the first result only. Later results just notify it,
				// which works because list was refilled in place.
				if(adapter == null) {
					adapter = new CangStarListAdapter(CangStarActivity.this, list);
					listview.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
    			break;

    		default:
    			break;
    		}
    	}
    };
	
	
	/**
	 * 从服务器获取用户数据，并存放到异步加载器的构造函数
	 */
	private void requestNetWork() {
			if(World.isNetWorkConnect(CangStarActivity.this)) {
				// The first request builds the task with the loading overlay shown. Each later
				// request resets that same task, rebuilds its URL from a fresh auth map and runs
				// it without the overlay.
				if( mSimpleTask == null ) {
					HashMap<String,Object> hashMap = new HashMap<String, Object>();
					hashMap.put("auth", mAuth);
					mSimpleTask = new SimpleTask(CangStarActivity.this,hashMap,handler, mPath){
						@Override
						protected Object parseResponse(JSONObject jsonObject) {
							return ResponseParser.getInstance().parseGroupList(jsonObject);
						}
					};
					mSimpleTask.setShowLoading(true);
					mSimpleTask.start();
				}else {
					HashMap<String,Object> hashMap = new HashMap<String, Object>();
					hashMap.put("auth", mAuth);
					mSimpleTask.reset();
					mSimpleTask.buildUrl(hashMap);
					mSimpleTask.setShowLoading(false);
					mSimpleTask.start();
				}	
			}else {
				// Closing the refresh header here stops a pull from staying in its refreshing
				// state when no request is sent.
				listview.onRefreshFinished();
				Toast.makeText(CangStarActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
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
