/*
 * Shows the buyer's orders in five tabs: all, awaiting payment, awaiting shipment, awaiting
 * receipt and awaiting review. The tabs are pages of a ViewPager bound to a SlidingTabLayout, and
 * tabs 1 to 4 carry red count badges. initView finds the views and styles the tabs. initData fills
 * the pager, picks the starting tab, registers a broadcast receiver and asks for the counts. The
 * counts request and each broadcast share one SimpleTask, whose parsed map reaches mHandler and is
 * written into the badges by analysisResult.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.BuyerGoodsManagerAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * 功能：买家我的订单列表
 * 
 */
public class BuyerOrderManagerActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG="BuyerOrderManagerActivity";
	private LinearLayout jg_ll_back;
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private BuyerGoodsManagerAdapter mBuyerGoodsManagerAdapter;
	private TextView zm_tv_header;
	private InnerBroadCast receiver;
	private SimpleTask mSimpleTask;
	/**
	 * Count strings from the order-count response, one per badge; each stays null if its key is
	 * missing.
	 */
	private String payNum;
	private String sendNum;
	private String takeNum;
	private String rateNum;
	/**
	 * Position of the current tab: taken from the "index" extra, then updated on each tab click.
	 */
	private int index = 0;

	/**
	 * Only message what == 1 is handled, with msg.obj cast unchecked to the map built by
	 * parseOrderStats; any other code is left to the base handler.
	 */
	private UserInfoHandler mHandler = new UserInfoHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 获取数据成功
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				analysisResult(result);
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
	private void analysisResult(HashMap<String, Object> result) {
		// The values are cast to String, so a count sent as another type would throw
		// ClassCastException here.
		payNum = (String) result.get("payNum");
		sendNum = (String) result.get("sendNum");
		takeNum = (String) result.get("takeNum");
		rateNum = (String) result.get("rateNum");

		View tabStrip = mSlidingTabLayout.getTabStrip();

		if(tabStrip != null&&ViewGroup.class.isInstance(tabStrip)){
			// Children 1 to 4 are read, so the strip needs at least five tabs; with fewer, no
			// badge is touched. Child 0, the "全部" tab, never gets a badge.
			if(((ViewGroup) tabStrip).getChildCount() > 4){
				final TextView orderCount1 = (TextView) ((ViewGroup) tabStrip).getChildAt(1).findViewById(R.id.tv_order_count_red);
				// A badge shows only when its count is neither "0" nor empty: "3" shows 3 and "0"
				// hides it. INVISIBLE keeps the badge's space so the tab layout does not shift.
				if(!"0".equals(payNum) && !"".equals(payNum)){
					orderCount1.setText(payNum);
					orderCount1.setVisibility(View.VISIBLE);
				}else{
					orderCount1.setVisibility(View.INVISIBLE);
				}
				final TextView orderCount2 = (TextView) ((ViewGroup) tabStrip).getChildAt(2).findViewById(R.id.tv_order_count_red);
				if(!"0".equals(sendNum) && !"".equals(sendNum)){
					orderCount2.setText(sendNum);
					orderCount2.setVisibility(View.VISIBLE);
				}else{
					orderCount2.setVisibility(View.INVISIBLE);
				}
				final TextView orderCount3 = (TextView) ((ViewGroup) tabStrip).getChildAt(3).findViewById(R.id.tv_order_count_red);
				if(!"0".equals(takeNum) && !"".equals(takeNum)){
					orderCount3.setText(takeNum);
					orderCount3.setVisibility(View.VISIBLE);
				}else{
					orderCount3.setVisibility(View.INVISIBLE);
				}
				final TextView orderCount4 = (TextView) ((ViewGroup) tabStrip).getChildAt(4).findViewById(R.id.tv_order_count_red);
				if(!"0".equals(rateNum) && !"".equals(rateNum)){
					orderCount4.setText(rateNum);
					orderCount4.setVisibility(View.VISIBLE);
				}else{
					orderCount4.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * 
	 * 功能：初始化广播
	 */
	private void initBroadcast() {
		// The same receiver object is unregistered in onDestroy; any sender of this action makes
		// the badges refresh.
		receiver = new InnerBroadCast();
		IntentFilter intentFilte = new IntentFilter();
		intentFilte.addAction("com.garviria.activity.market.BuyerOrderManagerActivity.update");
		registerReceiver(receiver, intentFilte);
	}

	public class InnerBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			LogUtils.log("BroadCast", "广播调用到了");
			visitInternet4Message();// 进行网络请求，更新提醒
		}

	}

	@Override
	public void onDestroy() {
		// The null check and reset keep a second onDestroy from unregistering twice, which would
		// throw IllegalArgumentException.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The page name is assigned before super is called, so it is already set when the base
		// method runs.
		mFragementPageName = "买家-我的订单";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "买家-我的订单";
		super.onPause();
	}

	@Override
	protected void initView() {
		// The layout must be set before any findViewById call, or every lookup returns null.
		setContentView(R.layout.activity_buyer_goodsmanager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mViewPager = (ViewPager) findViewById(R.id.node_view_pager);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		
		// This needs mSlidingTabLayout to be found first, so it stays at the end of initView.
		initSlidingLayout();
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("我的订单");
		//接收订单状态
		Intent intent = getIntent();
		if(intent != null){
			// When the extra is missing, the default 0 opens the "全部" tab; for example, index 2
			// opens "待发货".
			index = intent.getIntExtra("index", 0);
		}
		// The order of these titles fixes the tab positions, which analysisResult relies on: 1 is
		// payment, 2 shipping, 3 receipt and 4 review.
		ArrayList<String> nodeIdList = new ArrayList<String>();
		nodeIdList.add("全部");
		nodeIdList.add("待付款");
		nodeIdList.add("待发货");
		nodeIdList.add("待收货");
		nodeIdList.add("待评价");
 		mBuyerGoodsManagerAdapter = new BuyerGoodsManagerAdapter(getSupportFragmentManager(), nodeIdList);

		mViewPager.setAdapter(mBuyerGoodsManagerAdapter);
		// The page is selected before the tab layout is bound, so the tabs start on that page.
		mViewPager.setCurrentItem(index);

		if (mSlidingTabLayout != null && mViewPager != null) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}
		
		// The receiver is registered before the first request, so a broadcast during the first
		// load also refreshes the counts.
		initBroadcast();
		visitInternet4Message();

	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	}

	private void initSlidingLayout() {
		// analysisResult looks up tv_order_count_red inside each tab child, so every tab is built
		// from this custom item layout.
		mSlidingTabLayout.setCustomTabView(R.layout.item_sliding_layout_dot,
				R.id.tv_slide_new);
		// 选中高亮色
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
		// 背景颜色
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));

		// 设置 item是否平分 屏幕
		mSlidingTabLayout.setDistributeEvenly(true);
		// 处理item点击事件
		mSlidingTabLayout
				.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onTabItemClick(View v, int position) {
						LogUtils.log(TAG, position + "");
						// Clicking a tab moves the pager and records the position in index.
						mViewPager.setCurrentItem(position);
						index = position;
					}
				});
	}

	
	/**
	 * 
	 * 功能：获取提醒信息：待付款、待发货、待收货、待评价
	 */
	private void visitInternet4Message() {
		// When offline, only a toast is shown and the badges keep their old values.
		if (World.isNetWorkConnect(this)) {
			String getMessageUrl = UserStatusManager.apiUrl
					+ "&mod=Buyer&act=orderNum";

			// The first call builds the task around mHandler and the URL. Later calls reuse it,
			// rebuild the URL with fresh auth params and send again.
			if (mSimpleTask == null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("auth", mAuth);

				mSimpleTask = new SimpleTask(BuyerOrderManagerActivity.this,
						params, mHandler, getMessageUrl) {

					@Override
					protected Object parseResponse(JSONObject jsonObject) {
						// The parser turns the JSON into the payNum, sendNum, takeNum and rateNum
						// map that mHandler passes on.
						return ResponseParser.getInstance().parseOrderStats(
								jsonObject);
					}

				};
				mSimpleTask.setShowDialog(false); // 此处无论是否成功都不显示dialog
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("auth", mAuth);

				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(params);
				mSimpleTask.setShowDialog(false); // 此处无论是否成功都不显示dialog
				mSimpleTask.createRequest();
			}

		} else {
			Toast.makeText(BuyerOrderManagerActivity.this, "网络异常，请检查网络设置",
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
