/*
 * Lists the user's money detail entries in pages of ten, loading the next page on scroll. initData
 * builds one SimpleTask for page 1 whose parseResponse turns the reply into a list of maps with
 * parseIncomeList. The handler receives each page with what 1, appends it to mList, and creates or
 * refreshes the adapter. onScrollStateChanged reuses the same task with the next page number.
 * Users who are not logged in are sent to LoginActivity, and when offline a toast is shown.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MoneyDetalAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MoneyDetalActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private TextView back;
	/**
	 * list holds only the latest page; mList accumulates every page and backs the adapter.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * The auth token and page number are appended in initData.
	 */
	private String MyUrl = UserStatusManager.apiUrl+"&mod=UCenter&act=dibsList&auth=";

	private SimpleTask mSimpleTask; // 请求任务
	private ListView mylistview;
	private MoneyDetalAdapter adapter;
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Page numbers start at 1 and are incremented before each load-more request.
	 */
	private int page = 1;
	private View footerview;
	private LinearLayout ll_footer;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_money_detal);
		back = (TextView) findViewById(R.id.tv_myback_moneydetal);
		footerview = this.getLayoutInflater().inflate(R.layout.normal_footer,
				null);
		mylistview = (ListView) findViewById(R.id.lv_moneydetal);
		mylistview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
	}

	@Override
	protected void initData() {
		String url = MyUrl + mAuth + "&page=" + page;
		// 判读网络是否可用
		if (World.isNetWorkConnect(this)) {
			// 判断登录，如果是登录状态就执行;如果没有登录就跳转到登录界面
			if (isLogin) {
				// The task is created only once; later pages reuse it through buildUrl.
				if (mSimpleTask == null) {
					// 请求参数
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("page", page);
					hashMap.put("auth", mAuth);
					// 初始化SimpleTask
					mSimpleTask = new SimpleTask(this, hashMap,
							handler, url) {
						@Override
						protected Object parseResponse(JSONObject j) {
							// 获取列表，把后台返回数据格式、解析格式写在这
							return ResponseParser.getInstance()
									.parseIncomeList(j);
						}
					};
					mSimpleTask.setShowDialog(true);
					mSimpleTask.createRequest();
				}
			} else {
				startActivity(new Intent(MoneyDetalActivity.this,
						LoginActivity.class));
			}
		} else {
			Toast.makeText(MoneyDetalActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		mylistview.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_myback_moneydetal:
			finish();
			break;
		default:
			break;
		}
	}

	private Handler handler = new UserInfoHandler(this) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 取出传来的数据集合
				list = (List<HashMap<String, Object>>) msg.obj;
				// 判断数据是否为第一页的数据，如果是就清空
				if (page == 1 && mList != null) {
					mList.clear();
				}
				// 如果集合不为空
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// 判断是否是最后一页数据
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
					if (adapter == null) {
						adapter = new MoneyDetalAdapter(
								MoneyDetalActivity.this, mList);
						mylistview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {// 数据为空
					ll_footer.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// 当显示的item为最后一个时，那个page加一然后发网络请求
		if ((arg0.getLastVisiblePosition() == mList.size())
				&& (mList.size() / page >= 10)) {
			ll_footer.setVisibility(View.VISIBLE);
			// 当网络连接时，加载更多
			if (World.isNetWorkConnect(this)) {
				// The page is advanced before the request; buildUrl rebuilds the task's URL with
				// the new page and the auth token.
				page++;
				if (World.isNetWorkConnect(this)) {
					HashMap<String, Object> paramsmap = new HashMap<String, Object>();
					paramsmap.put("page", page);
					paramsmap.put("auth", mAuth);

					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(paramsmap);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				} else {
					Toast.makeText(MoneyDetalActivity.this, "网络异常，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MoneyDetalActivity.this, "网络异常，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}
}
