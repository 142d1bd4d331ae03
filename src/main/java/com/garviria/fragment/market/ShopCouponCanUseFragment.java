/*
 * Shows a paged list of shop coupons from the sellerCouponList endpoint, sent with navtype "1",
 * ten per page, with pull-to-refresh and loading more on scroll. requestNetwork loads page 1 and
 * creates the shared mSimpleTask, whose parsed reply reaches handler, which fills mList, the list
 * the adapter shows. Actions started from the adapter report back to mOpotionHandler; on success
 * it broadcasts "NoStartCanUseCouponDelete", and handleReceiver turns that broadcast, or
 * "PublishCoupon", into a fresh page-1 load. onScrollStateChanged reuses mSimpleTask, so
 * requestNetwork must have created it first.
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

public class ShopCouponCanUseFragment extends BaseFragment implements AbsListView.OnScrollListener
{
	/**
	 * Number of the last page requested; reset to 1 by requestNetwork and raised by
	 * onScrollStateChanged.
	 */
	private int page = 1;
	private SimpleTask mSimpleTask;
	private View footerview, mPopShareView;
	private ListView listview;// 声明listView
	private LinearLayout ll_footer;// 底部加载更多布局
	private PtrClassicFrameLayout ptrLayout;
	private ShopCouponAdapter adapter;
	/**
	 * mList collects all pages and is the list shared with the adapter; list holds only the last
	 * page received.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * mType is passed to the adapter, and mNavtype is sent as the navtype parameter.
	 */
	private String mType = "can_use", mNavtype="1";
	private String mPath = UserStatusManager.apiUrl + "&mod=Shop&act=sellerCouponList";

	/**
	 * Given to the adapter; message 1 carries a map with "status" and "msg" for an action done on
	 * a coupon.
	 */
	private Handler mOpotionHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				HashMap<String, Object> value = (HashMap<String, Object>) msg.obj;
				if (value != null)
				{
					int status = (Integer) value.get("status");
					String mErrorMsg = (String) value.get("msg");
					// Status 1 sends the broadcast that this fragment itself listens for, which
					// reloads the list; the message is shown as a toast either way.
					if (status == 1)
					{
						ThreadActions.getInstance().broadcastAction(mActivity, "NoStartCanUseCouponDelete", "0");
					}
					Toast.makeText(mActivity, mErrorMsg, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	private Handler handler = new UserInfoHandler(mActivity)
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
			{
				list = (List<HashMap<String, Object>>) msg.obj;
				if (ptrLayout != null)
				{
					ptrLayout.refreshComplete();
				}
				// Page 1 is a fresh load, so earlier coupons are dropped before the new page is
				// added.
				if (page == 1)
				{
					if (mList != null)
					{
						mList.clear();
					}
				}
				if (list != null && list.size() > 0)
				{
					mList.addAll(list);
					// A full page of 10 means more may follow, so the footer stays INVISIBLE and
					// keeps its space; a shorter or empty page is the last one, so the footer is
					// removed with GONE.
					if (list.size() == 10)
					{
						ll_footer.setVisibility(View.INVISIBLE);
					}
					else
					{
						ll_footer.setVisibility(View.GONE);
					}
				}
				else
				{
					ll_footer.setVisibility(View.GONE);
				}
				// The adapter is built once around mList; after that a notify is enough because it
				// reads the same list.
				if (adapter == null)
				{
					adapter = new ShopCouponAdapter(mActivity, mOpotionHandler, mDialog, ptrLayout, mPopShareView, mList, mType);
					listview.setAdapter(adapter);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
				break;
			}
			}
		}
	};

	@Override
	protected void initView(LayoutInflater inflater)
	{
		mContentView = inflater.inflate(R.layout.fragment_common_ptr_listview_layout, null);
		listview = (ListView) getViewById(R.id.listview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
		// Inflated once and passed to the adapter.
		mPopShareView = mActivity.getLayoutInflater().inflate(R.layout.popupwindow_share, null);

	}

	@Override
	protected void initData()
	{
		String[] notifications = { "PublishCoupon","NoStartCanUseCouponDelete" };
		// Both actions are delivered through the base class to handleReceiver below.
		registerReceiver(notifications);
		initPtrLayout();
		// This first call creates mSimpleTask, which onScrollStateChanged later reuses.
		requestNetwork();
	}

	@Override
	protected void initListener()
	{
		listview.setOnScrollListener(this);
	}

	@Override
	protected void handleReceiver(Context context, Intent intent)
	{
		super.handleReceiver(context, intent);
		if (intent != null)
		{
			String action = intent.getAction();
			if (action.equals("PublishCoupon") || action.equals("NoStartCanUseCouponDelete"))
			{
				// Either action reloads from page 1, so handler clears mList and shows the current
				// data.
				requestNetwork();
			}
		}
	}

	/**
	 * 请求网络
	 */
	private void requestNetwork()
	{
		if (World.isNetWorkConnect(mActivity))
		{
			page = 1;
			if (mSimpleTask == null)
			{
				HashMap<String, Object> paramst = new HashMap<String, Object>();
				paramst.put("page", page);
				paramst.put("auth", mAuth);
				paramst.put("navtype", mNavtype);
				mSimpleTask = new SimpleTask(mActivity, paramst, handler, mPath)
				{
					@Override
					protected Object parseResponse(JSONObject response)
					{
						return ResponseParser.getInstance().parseCouponList(response);
					}
				};
				// Only the first request, which creates the task, sets the dialog flag to true.
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}
			else
			{
				HashMap<String, Object> paramst = new HashMap<String, Object>();
				paramst.put("page", page);
				paramst.put("auth", mAuth);
				paramst.put("navtype", mNavtype);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(paramst);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		}
		else
		{
			// No reply will arrive to stop the pull indicator, so it is stopped here.
			ptrLayout.refreshComplete();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置下拉刷新或上拉加载
	 */
	private void initPtrLayout()
	{
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler()
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				requestNetwork();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
			{
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		int lastItemId = view.getLastVisiblePosition();
		// Runs on every scroll-state change, not only when idle, and loads more when the last
		// position is visible and the average per page is at least 10 (integer division): 30
		// coupons at page 3 gives 10 and loads page 4, while 25 at page 3 gives 8 and stops.
		if (lastItemId == view.getCount() - 1 && mList.size() / page >= 10)
		{
			ll_footer.setVisibility(View.VISIBLE);
			if (World.isNetWorkConnect(mActivity))
			{
				// Raised only when the network is up, and the existing task is sent again with the
				// next page.
				page++;
				HashMap<String, Object> paramst = new HashMap<String, Object>();
				paramst.put("page", page);
				paramst.put("auth", mAuth);
				paramst.put("navtype", mNavtype);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(paramst);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
			else
			{
				Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

	}

	@Override
	public void onResume()
	{
		mFragementPageName = "小店优惠券可领用";
		super.onResume();
		// Unless isFirst is set, each resume reloads page 1 and so replaces the list.
		if (!isFirst)
		{
			requestNetwork();
		}
	}

	@Override
	public void onPause()
	{
		mFragementPageName = "小店优惠券可领用";
		super.onPause();
	}

	@Override
	protected void onUserVisible()
	{

	}
}
