/*
 * Lists the buyer's after-sale orders in a ListView, with pull-to-refresh and load-more when the
 * list is scrolled to the bottom. Every request goes to the order-list URL with page and
 * nav=refund through one reused SimpleTask. The parsed page reaches mHandler and is merged into
 * tempList by analysisResult. The first load, a pull-to-refresh and the adapter's update broadcast
 * all call visitInternet, which restarts at page 1. Scrolling to the end calls pullUpToLoadMore,
 * which asks for the next page.
 */
package com.garviria.activity.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.BuyerGoodsManagerListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 类描述：订单列表 ->售后页面
 */
public class BuyerOrderManagerRefundActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout jg_ll_back;
	private String buyerGoodsManagerUrl;
	private SimpleTask mSimpleTask;
	/**
	 * Holds only the most recent page from the server; each response replaces it.
	 */
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list passed to the adapter. It is refilled in place, and notifyDataSetChanged follows
	 * each change.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
	private PtrClassicFrameLayout ptrLayout;
	private ListView mListView;
	private BuyerGoodsManagerListAdapter mAdapter;
	/**
	 * Page last requested: 1 for a fresh load, raised by one for each load-more.
	 */
	private int page = 1;
	private TextView zm_tv_header;
	private InnerBroadCast receiver;
	/**
	 * Loading row inside the list footer, shown while more items load and hidden on each response.
	 */
	private LinearLayout ll_footer;

	private Handler mHandler = new UserInfoHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 获取数据成功
				// Every successful response ends the pull-to-refresh animation and hides the
				// footer, whether it came from a refresh or a load-more.
				ptrLayout.refreshComplete();
				ll_footer.setVisibility(View.GONE);
				result = (List<HashMap<String, Object>>) msg.obj;
				LogUtils.log("BuyerGoodsManagerNeedPayFragment",result.toString());
				if (result != null) {
					analysisResult();
				}

				break;
			default:
				break;
			}
		}

	};

	/**
	 * 
	 * 功能：解析结果
	 */
	private void analysisResult() {
		// Page 1 replaces the list and later pages append. For example, page 1 with 10 rows gives
		// 10, then page 2 with 4 rows gives 14.
		if (page == 1) {
			tempList.clear();
		}
		tempList.addAll(result);
		// The adapter is created once around tempList; later responses only notify it.
		if (mAdapter == null) {
			mAdapter = new BuyerGoodsManagerListAdapter(BuyerOrderManagerRefundActivity.this, tempList,mAuth);
			mListView.setAdapter(mAdapter);
		
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 功能：初始化广播
	 */
	private void initBroadcast() {
		receiver = new InnerBroadCast();
		IntentFilter intentFilte = new IntentFilter();
		// Listens for the update action named after BuyerGoodsManagerListAdapter, so changes made
		// from list rows reload page 1.
		intentFilte
				.addAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
		registerReceiver(receiver, intentFilte);
	}

	public class InnerBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			LogUtils.log("BroadCast", "广播调用到了");
			visitInternet();// 进行网络请求，更新数据
		}

	}

	@Override
	public void onResume() {
		mFragementPageName = "买家订单管理-售后页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "买家订单管理-售后页面";
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_goodsmanager_all);
		View footerView = View.inflate(this, R.layout.normal_footer, null); // 脚布局
		ll_footer = (LinearLayout) footerView.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.frame_ptr_classic);
		mListView = (ListView) findViewById(R.id.lv_goods_manager);

		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		mListView.addFooterView(footerView);
		ll_footer.setVisibility(View.GONE);

	}

	@Override
	protected void initData() {
		zm_tv_header.setText("售后");
		initBroadcast();
		// auth travels in the URL query, while page and nav are passed as task params on each
		// request.
		buyerGoodsManagerUrl = UserStatusManager.apiUrl
				+ "&mod=Buyer&act=orderList&auth=" + mAuth;
		visitInternet();
		initPtrLayout();
		initListView();
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	}

	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts a refresh only when the list is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// When offline, the spinner is stopped at once, and visitInternet then shows the
				// network toast.
				if (!World.isNetWorkConnect(BuyerOrderManagerRefundActivity.this)) {
					frame.refreshComplete();
				}
				visitInternet();
			}
		});
	}

	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE: // 当滚动停止
					// getCount includes the footer, so this fires when the footer row is visible.
					// The integer test tempList.size() / page >= 10 expects full pages of 10: 10
					// items on page 1 gives 10/1 = 10, so page 2 loads, while 14 items after page
					// 2 gives 14/2 = 7, so loading stops.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& tempList.size() / page >= 10) {
						ll_footer.setVisibility(View.VISIBLE);
						pullUpToLoadMore();
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	/**
	 * 
	 * 功能：上拉加载更多
	 */
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(this)) {
			// The page is raised before the request, so the params and analysisResult both see the
			// new page number.
			page = page + 1;
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("nav", "refund");

				mSimpleTask = new SimpleTask(
						BuyerOrderManagerRefundActivity.this, params,
						mHandler, buyerGoodsManagerUrl) {

					@Override
				protected Object parseResponse(JSONObject jsonObject) {
					// The same parser as in visitInternet, so refreshed and appended pages have
					// the same row format.
					return ResponseParser.getInstance().getSellerOrderList(
							jsonObject);
				}

				};
				mSimpleTask.setShowDialog(false); // 此处无论是否成功都不显示dialog
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("nav", "refund");

				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(params);
				mSimpleTask.setShowDialog(false); // 此处无论是否成功都不显示dialog
				mSimpleTask.createRequest();
			}

		} else {
			Toast.makeText(BuyerOrderManagerRefundActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 功能：接口请求
	 */
	private void visitInternet() {
		if (World.isNetWorkConnect(this)) {
			// Resetting to page 1 makes analysisResult clear tempList instead of appending.
			page = 1;
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("nav", "refund");

				mSimpleTask = new SimpleTask(
						BuyerOrderManagerRefundActivity.this, params,
						mHandler, buyerGoodsManagerUrl) {

				@Override
				protected Object parseResponse(JSONObject jsonObject) {
					return ResponseParser.getInstance().getSellerOrderList(
							jsonObject);
				}

				};
				mSimpleTask.setShowDialog(false); // 此处无论是否成功都不显示dialog
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("nav", "refund");

				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(params);
				mSimpleTask.setShowDialog(false); // 此处无论是否成功都不显示dialog
				mSimpleTask.createRequest();
			}

		} else {
			Toast.makeText(BuyerOrderManagerRefundActivity.this, "网络异常，请检查网络设置",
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
