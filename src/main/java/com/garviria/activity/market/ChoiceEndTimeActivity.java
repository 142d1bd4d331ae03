/*
 * Fetches the auction end-time options from the server and lists them. initData reads the "flag"
 * and "gid" extras, then calls visitInternet. visitInternet sends an Auction/auctionTime request
 * through a SimpleTask whose parseResponse hands the JSON to ResponseParser.parseAuctionTimes. The
 * parsed list comes back to mHandler as message 1. analysisData then appends it to tempList and
 * creates or refreshes the ChoiceEndTimeAdapter, which also receives flag and gid.
 */
package com.garviria.activity.market;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.ChoiceEndTimeAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.api.ResponseParser;
import com.garviria.task.SimpleTask;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 竞拍，设置截止时间
 */
public class ChoiceEndTimeActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private ListView lv_listview;

	//活动的跳转入口
	private String flag = "";

	private List<HashMap<String, Object>> result = new ArrayList<>();//从服务器中取得的原始数据
	private ArrayList<HashMap<String, Object>> tempList = new ArrayList<>();//用于显示的中间变量
	private ChoiceEndTimeAdapter mAdapter;
	private SimpleTask mSimpleTask;
	private String gid = "";

	/**
	 * Only message code 1 is acted on; its obj is taken as the list of option maps and replaces
	 * result before analysisData runs.
	 */
	private Handler mHandler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					result = (List<HashMap<String, Object>>) msg.obj;
					analysisData();
					break;
			}
		}
	};

	/**
	 * Appends rather than replaces, so a second load adds its rows after the first. The adapter is
	 * built only on the first call, with tempList, flag and gid; later calls only issue
	 * notifyDataSetChanged.
	 */
	private void analysisData() {
		tempList.addAll(result);
		if (mAdapter == null) {
			mAdapter = new ChoiceEndTimeAdapter(this, tempList, flag, gid);
			lv_listview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		// Assigned before calling super, so any use of the page name in the base lifecycle method
		// gets this screen's name.
		mFragementPageName = "设置截止时间";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "设置截止时间";
		super.onPause();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_choice_endtime);

		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);

		lv_listview = (ListView) findViewById(R.id.lv_listview);
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("设置截止时间");
		//获取跳转标示
		flag = getIntent().getStringExtra("flag");
		gid = getIntent().getStringExtra("gid");

		visitInternet();
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	}

	/**
	 * Offline, only a toast is shown and the list stays empty. The first call builds the task with
	 * an empty parameter map. A repeat call reuses it, showing the loading dialog and rebuilding
	 * the URL before a new request.
	 */
	private void visitInternet() {
		String url = UserStatusManager.apiUrl + "&mod=Auction&act=auctionTime&auth=" + mAuth;
		if (World.isNetWorkConnect(this)) {
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<>();

				mSimpleTask = new SimpleTask(this, map, mHandler, url) {
					@Override
					protected Object parseResponse(JSONObject jsonResult) {
						return ResponseParser.getInstance().parseAuctionTimes(jsonResult);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> map = new HashMap<>();
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//返回
			case R.id.jg_ll_back:
				finish();
				break;
		}
	}
}
