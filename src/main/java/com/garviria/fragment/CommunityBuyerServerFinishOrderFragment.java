/*
 * Lists the buyer's completed service orders with pull-to-refresh and ten-row paging from the
 * buyerOrderList endpoint, sending nav "finish". requestNetwork restarts at page 1, and reaching
 * the bottom requests the next page through the same SimpleTask. Both results land in handler,
 * which replaces or extends mList and refreshes the adapter. Row actions report back through
 * mOpotionHandler; a success broadcasts "BuyerServerOrderRefresh", which this fragment listens for
 * in order to reload.
 */
package com.garviria.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.BuyerServerManagerListAdapter;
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
 *
 * 买家服务列表，订单已完成
 */
public class CommunityBuyerServerFinishOrderFragment extends BaseFragment implements AbsListView.OnScrollListener {

	private PtrClassicFrameLayout ptrLayout;
	private ListView listview;
	private View footerview;
	private LinearLayout ll_footer;
	/**
	 * 1-based number of the last page requested; requestNetwork resets it to 1, and each load-more
	 * adds one before sending.
	 */
	private int page = 1;
	private BuyerServerManagerListAdapter adapter;
	/**
	 * All rows shown so far; the adapter is built on this same list, so it is only cleared and
	 * appended in place.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<>();
	private List<HashMap<String, Object>> list = new ArrayList<>();
	private String mPath = UserStatusManager.apiUrl
			+ "&mod=Service&act=buyerOrderList";
	/**
	 * Created on the first request and reused after that; each later request rebuilds its URL from
	 * a new parameter map before executing.
	 */
	private SimpleTask mSimpleTask;

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(
				R.layout.fragment_common_ptr_listview_layout, null);
		listview = (ListView) getViewById(R.id.listview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		// The footer counts as a list row, so the bottom check in onScrollStateChanged compares
		// against a count that includes it.
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
	}

	@Override
	protected void initData() {
			registerReceiver(new String[]{"BuyerServerOrderRefresh"});
			requestNetwork();
			initPtrLayout();
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
	    if(intent!=null&&intent.getAction().equals("BuyerServerOrderRefresh")){
			requestNetwork();
		}
	}

	/**
	 * 下拉刷新
	 */
	private void initPtrLayout() {

		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content,
					View header) {
				// Allows the pull only when the list is scrolled to its top, so a drag in a
				// scrolled list scrolls it instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestNetwork();
			}
		});
	}

	private void requestNetwork() {
		boolean isNetConnect = World.isNetWorkConnect(mActivity);
		if (isNetConnect) {
			page = 1;
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (mSimpleTask == null) {
				map.put("page", page);
				map.put("auth", mAuth);
				map.put("nav", "finish");
				mSimpleTask = new SimpleTask(mActivity, map, handler, mPath) {

					@Override
					protected Object parseResponse(JSONObject jsonObj) {
						return ResponseParser.getInstance().parseOrderList(
								jsonObj);
					}
				};
				// Only the first request lets the task show its own dialog; later requests call
				// showLoadingDialog directly and clear the flag.
				mSimpleTask.setShowDialog(true);
				mSimpleTask.execute();
			} else {
				map.put("page", page);
				map.put("auth", mAuth);
				map.put("nav", "finish");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.execute();
			}

		} else {

			// Ends any running pull animation even though no request is sent.
			if (ptrLayout != null)
				ptrLayout.refreshComplete();

			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1) {// 判断listview已经到最低端
			// Integer division checks whether the pages so far came back full: 10 rows on page 1
			// gives 10/1 = 10 and loads page 2, while 15 rows on page 2 gives 15/2 = 7 and stops.
			if (mList.size() / page >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				boolean isNetConnect = World.isNetWorkConnect(mActivity);
				if (isNetConnect) {
					// Incremented only after the network check passes, so an offline attempt
					// leaves page unchanged.
					page = page + 1;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("page", page);
					map.put("auth", mAuth);
					map.put("nav", "finish");
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(map);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.execute();
				} else {
					Toast.makeText(mActivity, "网络异常，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Passed to the adapter, so it gets the results of row actions; msg.obj must hold an Integer
	 * "status" and a String "msg".
	 */
	private Handler mOpotionHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
				if (hm != null) {
					int status = (Integer) hm.get("status");
					String msgStr = (String) hm.get("msg");
					// On success, broadcasts the action that both buyer order lists register for,
					// so each reloads page 1; the message is toasted in every case.
					if (status == 1) {
						ThreadActions.getInstance().broadcastAction(mActivity,
								"BuyerServerOrderRefresh", "0");
					}
					Toast.makeText(mActivity, msgStr, Toast.LENGTH_SHORT)
							.show();
				}

				break;
			default:
				break;
			}
		};
	};

	private Handler handler = new UserInfoHandler(mActivity) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				list = (List<HashMap<String, Object>>) msg.obj;
				if (ptrLayout != null)
					ptrLayout.refreshComplete();
				// Page 1 means a fresh load, so the old rows are dropped before the new ones are
				// appended.
				if (page == 1) {
					if (mList != null)
						mList.clear();
				}
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// A full page of 10 keeps the footer's space but hides it, since more may
					// follow; a short or empty page removes it.
					if (list.size() == 10)
						ll_footer.setVisibility(View.INVISIBLE);
					else
						ll_footer.setVisibility(View.GONE);
				} else {
					ll_footer.setVisibility(View.GONE);
				}
				// Built once and bound to mList; later results only notify it, because it already
				// holds the updated list.
				if (adapter == null) {
					adapter = new BuyerServerManagerListAdapter(mActivity,
							mOpotionHandler, mList, "finish");
				    listview.setAdapter(adapter);

				} else {
					adapter.notifyDataSetChanged();
				}

				break;
			}
		};
	};
	@Override
	public void onResume() {
		mFragementPageName="买家服务列表订单已完成";
		super.onResume();
		// Reloads page 1 on resume while isFirst is false; initData issues the first load.
		if(!isFirst) {
			requestNetwork();
		}
	}

	@Override
	public void onPause() {
		mFragementPageName="买家服务列表订单已完成";
		super.onPause();
	}

	@Override
	protected void onUserVisible() {
		mFragementPageName="买家服务列表订单已完成";
		com.baidu.mobstat.e.a(mActivity,mFragementPageName);
	}
}
