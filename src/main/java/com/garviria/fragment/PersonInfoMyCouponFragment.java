/*
 * Lists the user's shopping coupons with pull-to-refresh and paged loading on scroll.
 * visitInternet fetches page 1, both on the first data load and on each pull. pullUpToLoadMore
 * fetches the next page when the list settles on its last row. Both send auth and cardType "2" and
 * share one SimpleTask, whose responses are parsed by parseCoupons. mHandler passes each page to
 * analysisResult, which clears tempList on page 1, appends the result and refreshes the adapter.
 * Tapping a coupon opens ShopMainActivity for that coupon's shopid.
 */
package com.garviria.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.market.ShopMainActivity;
import com.garviria.adapter.market.PersonInfoMyCouponAdapter;
import com.garviria.api.ResponseParser;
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

import org.json.JSONObject;

/**
 * 个人信息购物券
 */
public class PersonInfoMyCouponFragment extends BaseFragment{
	/**
	 * Set to 1 by visitInternet and raised by pullUpToLoadMore; analysisResult reads it to decide
	 * whether to clear the old rows.
	 */
	private int page = 1; // 页
	/**
	 * Latest response page delivered by mHandler.
	 */
	private List<HashMap<String,Object>> result = new ArrayList<HashMap<String,Object>>();
	/**
	 * Accumulated rows that the adapter shows and that item clicks index into.
	 */
	private List<HashMap<String,Object>> tempList = new ArrayList<HashMap<String,Object>>();
	private String buyerGoodsManagerUrl;
	private PtrClassicFrameLayout ptrLayout;
	private PersonInfoMyCouponAdapter mAdapter;
	private ListView mListView;
	private SimpleTask mSimpleTask;
	private View footerview ;
	private LinearLayout ll_footer;
	/**
	 * 分析返回结果
	 */
	private void analysisResult() {
		// On page 1 the old rows are cleared, so a refresh replaces the list instead of appending
		// duplicates.
		if(page == 1) {
			tempList.clear();
		}
		tempList.addAll(result);
		if(mAdapter==null){
			// The adapter wraps tempList itself, so later pages only need notifyDataSetChanged.
			mAdapter = new PersonInfoMyCouponAdapter(mActivity,tempList);
	    	mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 处理网络结果
	 */
	private Handler mHandler = new UserInfoHandler (mActivity) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// The footer is hidden on every result and shown again only by the scroll
					// check.
					ll_footer.setVisibility(View.GONE);
					ptrLayout.refreshComplete();
					result = (List<HashMap<String, Object>>) msg.obj;
					// A null result leaves the list unchanged, but the refresh animation has
					// already been ended.
					if (result != null) {
						LogUtils.log("BuyerGoodsManagerNeedPayFragment", result.toString());
						analysisResult();
					}
					break;
				default:
					break;
				}
			}
	};

	public void onResume() {
		mFragementPageName = "购物券页面";
		super.onResume();
	}

	public void onPause() {
		mFragementPageName = "购物券页面";
		super.onPause();
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_goodsmanager_new, null);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout)footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout)getViewById(R.id.frame_ptr_classic);
		mListView = (ListView)getViewById(R.id.lv_goods_manager);
		mListView.addFooterView(footerview);
		// The footer stays hidden until a scroll to the end starts a load.
		ll_footer.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// The URL must be set before visitInternet uses it below. Views are wired first, so the
		// first result lands on a ready list.
		buyerGoodsManagerUrl = UserStatusManager.apiUrl + "&mod=UCenter&act=myCards";
		initPtrLayout();
		initListView();
		visitInternet();
	}

	@Override
	protected void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击底部加载栏时没有对应的数据项
				if(tempList != null && tempList.size() > 0 && position < tempList.size()){
					Intent intent = new Intent(mActivity, ShopMainActivity.class);
					intent.putExtra("shopid",(String)tempList.get(position).get("shopid"));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onUserVisible() {

	}
	/**
	 * 刷新控件
	 */
	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
											 View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				visitInternet();
			}
		});
	}
	/**
	 * 初始化listView
	 */
	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState){
				switch (scrollState) {
					case SCROLL_STATE_FLING:
						break;
					case SCROLL_STATE_IDLE:
						// getCount() includes the footer row, so this holds when the footer itself
						// is the last visible position.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							//显示loading
							if(tempList.size()/page >= 10) {
									ll_footer.setVisibility(View.VISIBLE);
									pullUpToLoadMore();
							}
						}
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						break;
					}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}
		});
	}
	/**
	 * 上拉加载
	 */
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(mActivity)) {
			// page is raised before the request so analysisResult appends rather than clears. When
			// offline, page stays unchanged.
			page++;
			// Both request methods create the shared task on first use. After that they rebuild
			// its URL with the new page, keeping auth and cardType.
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				params.put("cardType", "2");
				mSimpleTask = new SimpleTask(mActivity, params, mHandler, buyerGoodsManagerUrl) {

					@Override
					protected Object parseResponse(JSONObject jsonObject) {
						return ResponseParser.getInstance()
								.parseCoupons(jsonObject);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();

			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				map.put("cardType", "2");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}

		} else {

			Toast.makeText(mActivity, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * 请求网络数据
	 */
	private void visitInternet(){
		if(World.isNetWorkConnect(mActivity)){
			page = 1;
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				params.put("cardType", "2");
				mSimpleTask = new SimpleTask(mActivity, params, mHandler, buyerGoodsManagerUrl) {

					@Override
					protected Object parseResponse(JSONObject jsonObject) {
						return ResponseParser.getInstance()
								.parseCoupons(jsonObject);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();

			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("page", page);
				map.put("auth", mAuth);
				map.put("cardType", "2");
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		}else{
			Toast.makeText(mActivity, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
			// Ends any pull-to-refresh animation, because no request will deliver a result.
			ptrLayout.refreshComplete();
		}
	}

}
