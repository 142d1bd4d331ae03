/*
 * Shows the buyer's orders awaiting evaluation in a pull-to-refresh list that loads further pages
 * as the user scrolls. initData registers a broadcast receiver, builds the order-list URL from the
 * stored auth value, sends the first page request, then attaches the refresh and scroll listeners.
 * visitInternet and pullUpToLoadMore share one SimpleTask and the page counter. mHandler receives
 * parsed rows as message 1 and passes them to analysisResult, which either replaces or extends
 * tempList, the list the adapter shows. A separate WeChat-binding request opens the refund screen
 * for the order at UserStatusManager.selectedIndex.
 */
package com.garviria.fragment.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.market.AskRefundActivity;
import com.garviria.adapter.market.BuyerGoodsManagerListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *买家订单管理-待评价列表
 * @ClassName BuyerGoodsManagerNeedEvaluateFragment
 */
public class BuyerGoodsManagerNeedEvaluateFragment extends BaseFragment{

	private String shopid;
	private String buyerGoodsManagerUrl;
	private ListView mListView;
	/**
	 * One-based page number. visitInternet resets it to 1 and pullUpToLoadMore increments it
	 * before sending. analysisResult reads it to decide whether to clear or append.
	 */
	private int page = 1;
	/**
	 * Holds only the latest page delivered to mHandler, because each message replaces it;
	 * bindWeiXin also indexes into it.
	 */
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String,Object>>();
	/**
	 * Accumulated rows across pages. The adapter wraps this same instance, so it is cleared and
	 * refilled in place rather than reassigned.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String,Object>>();
	private BuyerGoodsManagerListAdapter mAdapter;
	private View footerview;
	private LinearLayout ll_footer;
	/**
	 * Created on the first request and reused afterwards, with buildUrl swapping in the new page
	 * parameters.
	 */
	private SimpleTask mSimpleTask;
	private InnerBroadCast receiver;
	private PtrClassicFrameLayout ptrLayout;

	private Handler mHandler = new UserInfoHandler(mActivity){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			// Message 1 carries the parsed list. The footer and refresh indicator are reset before
			// the null check, so the spinner stops even when no list arrives.
			case 1:
				ll_footer.setVisibility(LinearLayout.GONE);
				ptrLayout.refreshComplete();
				result = (List<HashMap<String, Object>>) msg.obj;
				if (result != null) {
					analysisResult();
				}
				break;
			}
		};
	};

	public void onResume() {
		mFragementPageName = "买家订单管理-待评价页面";
		super.onResume();
	}
	public void onPause() {
		mFragementPageName = "买家订单管理-待评价页面";
		super.onPause();
	}


	private void analysisResult() {
		
		
		
		Intent intent = new Intent();
		// Sent on every delivered page, before the list itself changes, so listeners hear of each
		// reload.
		intent.setAction("com.garviria.activity.market.BuyerOrderManagerActivity.update");
		mActivity.sendBroadcast(intent);
		
		
		
		// Page 1 means a fresh load, so old rows are dropped; later pages append. Example: after
		// pages 1 and 2 of 10 rows each, tempList holds 20.
		if (page == 1) {
			tempList.clear();
		}
		tempList.addAll(result);
		// The adapter is built lazily on first data; afterwards only a change notification is
		// needed because it shares tempList.
		if (mAdapter == null) {
			mAdapter = new BuyerGoodsManagerListAdapter(mActivity, tempList,mAuth);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_goodsmanager_new,null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		mListView = (ListView) getViewById(R.id.lv_goods_manager);
		// The footer is added here, before analysisResult calls setAdapter, which older ListView
		// versions require.
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(LinearLayout.GONE);
	}

	protected void initData() {
		//注册广播
		initBroadcast();
		
		// The auth token comes from shared preferences, empty when absent, and is fixed into the
		// URL for the fragment's lifetime.
		String auth = World.sharedPreferences.getString("auth", "");
		buyerGoodsManagerUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=orderList&auth=" + auth;
		shopid = "";
		// The first request goes out before the listeners are attached; its result arrives later
		// through mHandler.
		visitInternet();
		initPtrLayout();
		initListView();
	}

	private void initBroadcast() {
	
		receiver = new InnerBroadCast();
		IntentFilter intentFilter = new IntentFilter();
	    // Any sender of this action triggers a full reload from page 1.
	    intentFilter.addAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
		mActivity.registerReceiver(receiver, intentFilter);
		
	}
	

	public class InnerBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("BroadCast", "广播调用到了");
			//执行刷新操作
			
			visitInternet();
			
			
		}
		
	}
	
	/**
	 * Shows mDialog and issues a GET with no parameters. On status 1 it branches on the "nav"
	 * field of the selected row to choose how much refund to request.
	 */
	private void bindWeiXin(String  url) {
		mDialog.show();
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mDialog.dismiss();
				mDialog.cancel();
				LogUtils.log("statusCode", String.valueOf(statusCode));
				LogUtils.log("responseBody", new String(responseBody));
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					if (status == 1) {
						Toast.makeText(mActivity, "绑定微信成功！", Toast.LENGTH_SHORT).show();

						// For "send" orders the full sum is passed as the refund price.
						if ("send".equals(result.get(UserStatusManager.selectedIndex).get("nav"))) {
							//发送广播
							
							Intent intent = new Intent();
							intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
							mActivity.sendBroadcast(intent);
							
							
							Intent intent2 = new Intent(mActivity, AskRefundActivity.class);
							intent2.putExtra("ordersn", (String)result.get(UserStatusManager.selectedIndex).get("ordersn"));
							intent2.putExtra("refundPrice", (String)result.get(UserStatusManager.selectedIndex).get("sum"));
							startActivity(intent2);
						} else if ("take".equals(result.get(UserStatusManager.selectedIndex).get("nav"))) {
							//发送广播
							
							Intent intent = new Intent();
							intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
							mActivity.sendBroadcast(intent);
							
							
							Intent intent2 = new Intent(mActivity, AskRefundActivity.class);
							intent2.putExtra("ordersn", (String)result.get(UserStatusManager.selectedIndex).get("ordersn"));
							// For "take" orders the carriage is subtracted. Example: sum "58.00"
							// and pricecarriage "8.00" give "50.0". Non-numeric values throw and
							// fall into the catch below.
							String sum = (String)result.get(UserStatusManager.selectedIndex).get("sum");
							String pricecarriage = (String)result.get(UserStatusManager.selectedIndex).get("pricecarriage");
							intent2.putExtra("refundPrice", String.valueOf((Float.parseFloat(sum)-Float.parseFloat(pricecarriage))));
							startActivity(intent2);
						}
						// The selection is cleared after either branch, but only when the status
						// is 1.
						UserStatusManager.selectedIndex = -1;
					} else {
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// JSON, index and number errors are only logged; the user sees no message.
					LogUtils.log("e", e.toString());
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mDialog.dismiss();
				mDialog.cancel();
				Toast.makeText(mActivity, "网络访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void initListener() {

	}


	protected void onUserVisible() {

	}

	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// visitInternet resets page to 1. Its offline branch completes the refresh itself,
				// so the spinner does not hang here.
				visitInternet();
			}
		});
	}
	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer, so the last visible position equals count
					// minus 1 only at the very bottom. The integer average per page must be at
					// least 10. Example: page 2 with 20 rows gives 10 and loads; 15 rows gives 7
					// and stops.
					if (view.getLastVisiblePosition() == view.getCount() -1 && ((tempList.size() / page) >= 10 )) {
						ll_footer.setVisibility(LinearLayout.VISIBLE);
						pullUpToLoadMore();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(mActivity)) {
			// The page is only advanced when online, so an offline attempt leaves the counter
			// unchanged.
			page++;
			if (mSimpleTask == null) {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("page", page);
				// "evaluate" selects the awaiting-evaluation orders from the shared orderList
				// endpoint.
				paramsMap.put("nav", "evaluate");
				mSimpleTask = new SimpleTask(mActivity, paramsMap, mHandler, buyerGoodsManagerUrl) {

					@Override
					protected Object parseResponse(JSONObject api_data) {
						return ResponseParser.getInstance().getSellerOrderList(api_data);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("page", page);
				paramsMap.put("nav", "evaluate");
				mSimpleTask.showLoadingDialog();
				// On the reused task, buildUrl applies the new page and nav values before the
				// request is created.
				mSimpleTask.buildUrl(paramsMap);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	private void visitInternet() {
		if (World.isNetWorkConnect(mActivity)) {

			page = 1;
			if (mSimpleTask == null) {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("page", page);
				paramsMap.put("nav", "evaluate");
				mSimpleTask = new SimpleTask(mActivity, paramsMap, mHandler, buyerGoodsManagerUrl) {

					@Override
					protected Object parseResponse(JSONObject api_data) {
						return ResponseParser.getInstance().getSellerOrderList(api_data);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("page", page);
				paramsMap.put("nav", "evaluate");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(paramsMap);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			// No response will arrive offline, so the pull-to-refresh indicator is ended here.
			ptrLayout.refreshComplete();
		}
	}
	
	public void onDestroy() {
		// Pairs with the registration in initBroadcast. Nulling the field prevents a second
		// unregister call.
		if (receiver != null) {
			mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	};
}
