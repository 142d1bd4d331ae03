/*
 * Lists the seller's refund orders page by page, with pull-to-refresh and loading more on scroll.
 * requestNetwork always restarts from page 1 and sends page, auth and nav "refund".
 * onScrollStateChanged asks for the next page once the last row is visible. Each result reaches
 * handler, which rebuilds or extends mList and refreshes the adapter. The adapter reports row
 * actions to mOpotionHandler. A successful action broadcasts "SellerServerOrderRefresh", and
 * handleReceiver then reloads page 1. One SimpleTask is built on the first request and reused
 * afterwards, with only its URL rebuilt.
 */
package com.garviria.fragment;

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

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.adapter.SellerServerManagerListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.World;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommunitySellerServerRefundOrderFragment extends BaseFragment implements AbsListView.OnScrollListener {
	private PtrClassicFrameLayout ptrLayout;
	private ListView listview;
	private View footerview;
	private LinearLayout ll_footer;
	/**
	 * Page of the most recent request, counted from 1: requestNetwork sets it back to 1 and
	 * onScrollStateChanged raises it by one.
	 */
	private int page = 1;
	/**
	 * All rows loaded so far across pages. The adapter is built on this same list object, so it is
	 * only changed in place with clear and addAll.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds just the latest page delivered in msg.obj. It is replaced on every result.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private SellerServerManagerListAdapter adapter;
	private String mPath = ApiConfig.apiUrl + "&mod=Service&act=sellerOrderList";
	private SimpleTask mSimpleTask;
	/**
	 * The adapter posts its row-operation results here; it receives this handler at construction
	 * in handler. A what of 1 carries a map with "status" and "msg".
	 */
	private Handler mOpotionHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 操作
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if (map != null) {
					final int status = (Integer) map.get("status");
					String message = (String) map.get("msg");
					if (status == 1) {
						// This fragment registered this action in initData, so handleReceiver
						// receives the broadcast and reloads the list from page 1.
						ThreadActions.getInstance().broadcastAction(mActivity, "SellerServerOrderRefresh", "0");
					}
					// The server message is shown whatever the status, so failures are reported
					// too.
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				}
				break;

			}

		}

	};

	/**
	 * SimpleTask delivers the parsed order list here as msg.obj with what 1.
	 */
	private Handler handler = new UserInfoHandler(mActivity) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list = (List<HashMap<String, Object>>) msg.obj;
                if (null != ptrLayout) {
                    // The pull-to-refresh header is closed before the rows are merged, whether or
                    // not the page had rows.
                    ptrLayout.refreshComplete();
                }
				// A page-1 result replaces the old rows; any later page is appended.
				if (page == 1) {
					if (mList != null) {
						mList.clear();
					}
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// A full page of 10 suggests more rows, so the footer keeps its space as
					// INVISIBLE. A short page such as 7 rows removes it with GONE.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}
				// The adapter is created on the first result and then only notified, because it
				// keeps a reference to mList.
				if (adapter == null) {
					adapter = new SellerServerManagerListAdapter(mActivity, mOpotionHandler, mList, "refund");
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_common_ptr_listview_layout, null);
		listview = (ListView) getViewById(R.id.listview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		// The footer joins the list here, before any adapter is set, which happens only when the
		// first result arrives in handler.
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
	}

	@Override
	protected void initData() {
		// Without this registration handleReceiver would never see the refresh broadcast that
		// mOpotionHandler sends.
		registerReceiver(new String[] { "SellerServerOrderRefresh" });
		initPtrLayout();
		requestNetwork();
	}

	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
				// A pull only starts a refresh when the list content is already at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				requestNetwork();
			}
		});
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);

	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if (intent != null) {
			if (intent.getAction().equals("SellerServerOrderRefresh")) {
				requestNetwork();
			}
		}

	}

	@SuppressWarnings("unchecked")
	private void requestNetwork() {
		// When offline, no request is sent and page is left as it was; the refresh header is
		// closed so it does not keep spinning.
		if (World.isNetWorkConnect(mActivity)) {
			page = 1;
			// Only the first call creates the task and fixes its parser, parseOrderList. Later
			// calls send the new parameters through buildUrl on the same task.
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				map.put("nav", "refund");
				mSimpleTask = new SimpleTask(mActivity, map, handler, mPath) {

					@Override
					protected Object parseResponse(JSONObject jo) {
						return ResponseParser.getInstance().parseOrderList(jo);
					}
				};

				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				map.put("nav", "refund");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map); // 调用buildUrl
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			ptrLayout.refreshComplete();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// getCount includes the footer view, so this holds when the footer, as the last position,
		// is on screen. It is checked on every scroll-state change.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			// Integer division estimates rows per page. With page 1 and 10 rows, 10/1 = 10 loads
			// page 2; with page 2 and 17 rows, 17/2 = 8 stops. Rows only exist after
			// requestNetwork has created mSimpleTask.
			if (mList.size() / page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				if (World.isNetWorkConnect(mActivity)) {
					// page is raised before the request, so handler sees a page other than 1 and
					// appends the rows.
					page++;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("page", page);
					map.put("auth", mAuth);
					map.put("nav", "refund");
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(map); // 调用buildUrl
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
	public void onResume() {
		// The page name is set before super.onResume() runs, so it is already in place when the
		// base method uses the field.
		mFragementPageName = "卖家服务列表订单售后";
		super.onResume();
		// When isFirst is false, each resume reloads the list from page 1.
		if (!isFirst) {
			requestNetwork();
		}
	}

	@Override
    public void onPause() {
        mFragementPageName = "卖家服务列表订单售后";
        super.onPause();
    }

    @Override
    protected void onUserVisible() {
        mFragementPageName = "卖家服务列表订单售后";
        e.a(mActivity, mFragementPageName);
    }
}
