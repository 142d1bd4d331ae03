/*
 * Lists the seller's not-yet-started coupons in a pull-to-refresh ListView, fetched from the
 * sellerCouponList endpoint with navtype 2. requestNetwork resets to page 1 whenever a connection
 * is present; initData, a pull-down, onResume while isFirst is false, and either the
 * "PublishCoupon" or the "NoStartCanUseCouponDelete" broadcast all call it. Reaching the bottom of
 * the list asks for the next page through the same SimpleTask. Every response reaches handler,
 * which replaces or extends mList. Row actions report back through mOpotionHandler, whose success
 * broadcast loops into a reload.
 */
package com.garviria.fragment.market;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.ShopCouponAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ThreadActions;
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
 * 卖家中心优惠劵未开始
 * 
 */
public class ShopCouponNoStartFragment extends BaseFragment implements AbsListView.OnScrollListener {

	private PtrClassicFrameLayout ptrLayout;
	private ListView listview;
	private View footerview;
	private LinearLayout ll_footer;
	private ShopCouponAdapter adapter;
	/**
	 * 1-based page number; handler uses it to clear or append, and onScrollStateChanged uses it to
	 * estimate whether the last page was full.
	 */
	private int page = 1;

	private SimpleTask mSimpleTask;

	/**
	 * Rows shown by the adapter, which is constructed once with this instance, so it is only
	 * cleared and appended, never reassigned.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Latest batch only, overwritten by every response.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private View mPopShareView;

	/**
	 * mType goes to the adapter; mNavtype is sent as navtype on both first-page and later-page
	 * requests.
	 */
	private String mType = "no_start";
	private String mNavtype = "2";
	private String mPath = (UserStatusManager.apiUrl + "&mod=Shop&act=sellerCouponList");

	@Override
	protected void initView(LayoutInflater inflater) {

		mContentView = inflater.inflate(R.layout.fragment_common_ptr_listview_layout, null);

		listview = (ListView) getViewById(R.id.listview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		mPopShareView = mActivity.getLayoutInflater().inflate(R.layout.popupwindow_share, null);
	}

	@Override
	protected void initData() {
		// Both actions lead to a page-1 reload in handleReceiver, so a newly published coupon or a
		// deletion shows without a manual pull.
		registerReceiver(new String[] { "PublishCoupon", "NoStartCanUseCouponDelete" });
		initPtrLayout();
		requestNetwork();
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
	}

	@Override
	protected void handleReceiver(final Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if (intent != null) {
			String action = intent.getAction();
			if (action.equals("PublishCoupon")
					|| action.equals("NoStartCanUseCouponDelete")) {
				requestNetwork();
			}
		}
	}

	// 发送网络请求
	private void requestNetwork() {
		if (World.isNetWorkConnect(mActivity)) {
			page = 1;
			// First use builds the task with base parameters and the coupon-list parser;
			// afterwards the same task is reused with a rebuilt URL, keeping handler as the one
			// receiver of results.
			if (mSimpleTask == null) {
				HashMap<String, Object> mBaseMap = new HashMap<String, Object>();
				mBaseMap.put("page", page);
				mBaseMap.put("auth", mAuth);
				mBaseMap.put("navtype", mNavtype);
				mSimpleTask = new SimpleTask(mActivity, mBaseMap, handler, mPath) {
					@Override
					protected Object parseResponse(JSONObject json) {
						return ResponseParser.getInstance().parseCouponList(json);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("page", page);
				mMap.put("auth", mAuth);
				mMap.put("navtype", mNavtype);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(mMap);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// Closes the refresh header here because, offline, handler never receives a response
			// to close it.
			ptrLayout.refreshComplete();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestNetwork();
			}
		});
	}

	private Handler handler = new UserInfoHandler(mActivity) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 网络请求成功
			case 1:
				list = (List<HashMap<String, Object>>) msg.obj;
				if (ptrLayout != null) {
					ptrLayout.refreshComplete();
				}
				// A page-1 response replaces the rows, while later pages extend them.
				if (page == 1 && mList != null) {
					mList.clear();
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// Exactly 10 rows is taken as a full page, so the footer stays laid out but
					// hidden, ready to show on the next scroll; fewer or none hides it with GONE.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}
				if (adapter == null) {
					adapter = new ShopCouponAdapter(
							mActivity, mOpotionHandler, mDialog, ptrLayout, mPopShareView, mList,
							mType);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}

	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			// Full-page estimate from the total rows: 20 rows on page 2 gives 10 and fetches page
			// 3, while 17 rows on page 2 gives 8 and stops.
			if (mList.size() / page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				if (World.isNetWorkConnect(mActivity)) {
					// Advanced before sending so the response is appended rather than replacing
					// mList.
					page++;
					HashMap<String, Object> mMap = new HashMap<String, Object>();
					mMap.put("page", page);
					mMap.put("auth", mAuth);
					mMap.put("navtype", mNavtype);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(mMap);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				} else {
					Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	protected void onUserVisible() {

	}

	@Override
	public void onResume() {
		mFragementPageName = "小店优惠券可领用";
		super.onResume();
		if (!isFirst) {
			requestNetwork();
		}
	}

	@Override
	public void onPause() {
		mFragementPageName = "小店优惠券可领用";
		super.onPause();
	}

	/**
	 * Given to the adapter to receive the result of row actions; msg.obj needs an Integer "status"
	 * and a String "msg".
	 */
	private Handler mOpotionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:// 查询成功
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if (map != null) {
					int status = (Integer) map.get("status");
					String info = (String) map.get("msg");
					// On status 1 the "NoStartCanUseCouponDelete" broadcast reaches this
					// fragment's own handleReceiver and reloads page 1; the server message is
					// toasted either way.
					if (status == 1) {
						ThreadActions.getInstance().broadcastAction(mActivity, "NoStartCanUseCouponDelete",
								"0");
					}
					Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}

		}
	};
}
