/*
 * Seller screen for managing auctions, with three tabs: bidding, ended and expired. onCreate
 * builds the views, configures the SlidingTabLayout, fills a ViewPager through
 * SellerMarketAuctionAdapter from the three tab titles, then binds the tabs to the pager. Tapping
 * a tab moves the pager to that page, the add button opens PublishAuctionActivity, and page start
 * and end are reported to StatService on resume and pause.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dordeno.garviria.R;
import com.garviria.adapter.market.SellerMarketAuctionAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;

/**
 * 拍卖管理
 */
public class AuctionManagerActivity extends FragmentActivity implements
		View.OnClickListener {
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private LinearLayout jg_ll_back,ll_add_auction;
	private TextView zm_tv_header;
	private SellerMarketAuctionAdapter sellerMarketAuctionAdapter;

	@Override
	public void onResume() {
		// Page start here and page end in onPause use the same name so StatService can pair the
		// two events.
		StatService.onPageStart(this, "拍卖管理");
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPageEnd(this, "拍卖管理");
		super.onPause();
	}

	/**
	 * requestWindowFeature runs before setContentView, as Android requires. initView also
	 * configures the tab strip, and it has to come before initData, which uses the views and binds
	 * the pager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.slide_right_in, 0);
		setContentView(R.layout.activity_auction_manager);
		initView();
		initData();
		initListener();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mViewPager = (ViewPager) findViewById(R.id.node_view_pager);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		ll_add_auction=(LinearLayout)findViewById(R.id.ll_add_auction);
		initSlidingLayout();
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		zm_tv_header.setText("拍卖管理");
		// These three titles are passed to the adapter; tab positions 0 to 2 follow this list
		// order.
		ArrayList<String> auctionList = new ArrayList<String>();
		auctionList.add("竞拍中");
		auctionList.add("已结拍");
		auctionList.add("已失效");
		sellerMarketAuctionAdapter = new SellerMarketAuctionAdapter(
				getSupportFragmentManager(), auctionList);
		mViewPager.setAdapter(sellerMarketAuctionAdapter);
		mViewPager.setCurrentItem(0);
		// 将ViewPager与SlidingTabLayout绑定
		if (mSlidingTabLayout != null && mViewPager != null) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}
	}

	private void initListener() {
		jg_ll_back.setOnClickListener(this);
		ll_add_auction.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initSlidingLayout() {
		// Tabs use the item_goods_manager layout with tv_slide_new as the title view and are
		// spread evenly across the width; this is set before initData binds the pager.
		mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager,
				R.id.tv_slide_new);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout
				.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onTabItemClick(View titleView, int position) {
						LogUtils.log("SellerGoodsManagerActivity",
								position + "");
						mViewPager.setCurrentItem(position);
					}
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_add_auction:
			// Opens the publish screen on top of this one without finishing it.
			startActivity(new Intent(AuctionManagerActivity.this, 
					PublishAuctionActivity.class));
			 break;
		 
		case R.id.jg_ll_back:
			finish();
			break;

		default:
			break;
		}

	}
}
