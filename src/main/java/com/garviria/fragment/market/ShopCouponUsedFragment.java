/*
 * Shows a shop's used coupons in a pull-to-refresh list, fetched page by page from the
 * sellerCouponList endpoint with navtype 3. requestNetwork goes back to page 1 and sends the
 * request through one SimpleTask, which is created on first use and reconfigured after that;
 * reaching the bottom of the list asks for the next page through the same task. Each parsed page
 * arrives in handler, which empties mList on page 1, appends the page and creates or refreshes the
 * ShopCouponAdapter. A successful delete reported to mOpotionHandler broadcasts
 * "UsedCouponDelete", and the receiver registered in initData then reloads page 1.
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
import com.garviria.handler.UserInfoHandler;
import com.garviria.api.ResponseParser;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseFragment;
import com.garviria.utils.World;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * ************* 优惠券-已使用页面 *************
 */
public class ShopCouponUsedFragment extends BaseFragment implements AbsListView.OnScrollListener {

	private PtrClassicFrameLayout ptrLayout;
	private ListView listview;
	private View footerview;
	private LinearLayout ll_footer;
	private View mPopShareView;
	private SimpleTask mSimpleTask; // 异步请求对象
	/**
	 * Page number sent with each request: requestNetwork sets it back to 1 and loading more adds
	 * 1, and handler reads it to choose between replacing and appending.
	 */
	private int page = 1; // 第几次
	/**
	 * All loaded items; the adapter is built on this same instance, so it is only cleared and
	 * appended to, never replaced.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<>(); // 数据集合
	private List<HashMap<String, Object>> list = new ArrayList<>(); // 一次请求数据集合
	private String mType = "used";
	private String mNavtype =  "3";
	private ShopCouponAdapter adapter; // 适配器
	/**
	 * Fixed endpoint path; the page, auth and navtype values are added to each request through the
	 * map.
	 */
	private String mPath = UserStatusManager.apiUrl + "&mod=Shop&act=sellerCouponList";

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_common_ptr_listview_layout, null);
		listview = (ListView) getViewById(R.id.listview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		// The footer is added here, before handler sets any adapter, and ll_footer inside it is
		// shown or hidden per page.
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		mPopShareView = mActivity.getLayoutInflater().inflate(R.layout.popupwindow_share, null);
	}

	@Override
	protected void initData() {
		// Listens for the action that mOpotionHandler broadcasts after a successful delete.
		registerReceiver(new String[] { "UsedCouponDelete" });
		initPtrLayout();
		requestNetwork();
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
	}

	@Override
	protected void onUserVisible() {

	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if (intent != null && intent.getAction().equals("UsedCouponDelete")) {
			requestNetwork();
		}
	}

	/** 网络请求 */
	private void requestNetwork() {
		if (World.isNetWorkConnect(mActivity)) {
			// Page 1 makes handler clear mList before adding, so a reload replaces the list
			// instead of growing it.
			page = 1;
			// The first call creates the task with its loading dialog; later calls reuse it, show
			// the dialog directly and rebuild the URL with the new parameters.
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("page", page);
				map.put("auth", mAuth);
				map.put("navtype", mNavtype);
				mSimpleTask = new SimpleTask(mActivity, map, handler, mPath) {
					@Override
					protected Object parseResponse(JSONObject json) {
						return ResponseParser.getInstance().parseCouponList(json);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> map = new HashMap<>();
				map.put("page", page);
				map.put("auth", mAuth);
				map.put("navtype", mNavtype);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// Ends the pull-to-refresh animation here, because no response will arrive to end it.
			ptrLayout.refreshComplete();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/** 初始化ptr的参数 */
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

	/** 刷新监听 */
	private Handler handler = new UserInfoHandler(mActivity) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A what of 1 carries the parsed coupon list, or null.
				list = (List<HashMap<String, Object>>) msg.obj;
				if (ptrLayout != null) {
					ptrLayout.refreshComplete();
				}
				if (page == 1 && mList != null) {
					mList.clear();
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// A full page of 10 keeps the footer's space (INVISIBLE), since more may
					// follow; a shorter or empty page removes it (GONE).
					if (list.size() == 10)
						ll_footer.setVisibility(View.INVISIBLE);
					else
						ll_footer.setVisibility(View.GONE);
				} else
					ll_footer.setVisibility(View.GONE);
				// The first result builds the adapter on mList, and later results only notify it
				// of changes.
				if (adapter == null) {
					adapter = new ShopCouponAdapter(mActivity, mOpotionHandler, mDialog, ptrLayout, mPopShareView,
							mList, mType);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/** 滑动监听器 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/** 滑动监听器 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this holds when the footer row is the last one visible.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			// Integer average per loaded page: with page 2 and 20 items, 20/2 = 10 asks for page
			// 3; with 15 items, 15/2 = 7 stops loading.
			if (mList.size() / page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				if (World.isNetWorkConnect(mActivity)) {
					// The page is raised before the request, so handler appends the result instead
					// of clearing.
					page++;
					HashMap<String, Object> map = new HashMap<>();
					map.put("page", page);
					map.put("auth", mAuth);
					map.put("navtype", mNavtype);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(map);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				} else {
					Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/** 对优惠券操作后消息处理 */
	private Handler mOpotionHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 优惠券删除操作
			case 1:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if (map != null) {
					// A status of 1 triggers a reload; the server's message is shown whatever the
					// status.
					int status = (Integer) map.get("status");
					String message = (String) map.get("msg");
					if (status == 1)
						ThreadActions.getInstance().broadcastAction(mActivity, "UsedCouponDelete", "0");
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		mFragementPageName = "小店优惠券可领用";
		super.onResume();
		// When isFirst is false, resuming reloads page 1.
		if (!isFirst) {
			requestNetwork();
		}
	}

	@Override
	public void onPause() {
		mFragementPageName = "小店优惠券可领用";
		super.onPause();
	}
}
