/*
 * Shows the buyer's purchased-service orders as a three-tab pager. initView binds the views and
 * styles the tab strip. initData sets the title and passes the tab labels to
 * BuyerServerManagerAdapter. initListener wires the back button. initData and initListener both
 * use views that initView binds, so initView has to run before them.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.BuyerServerManagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;

import java.util.ArrayList;

public class BuyerServerManagerActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	private BuyerServerManagerAdapter mBuyerServerManagerAdapter;

	@Override
	public void onResume() {
		// The page name is set before the super call, so it is already in place when
		// BaseActivity's onResume runs; onPause assigns it the same way.
		mFragementPageName = "买家-我的服务订单";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "买家-我的服务订单";
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		// Every view lookup below depends on this layout being set first.
		setContentView(R.layout.activity_server_manager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slide_tabs);
		mViewPager = (ViewPager) findViewById(R.id.node_view_pager);

		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);

		// Called only after mSlidingTabLayout has been found, because it configures that view.
		initSlidingLayout();
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("已购服务");
		//准备数据
		ArrayList<String> dataKinds = new ArrayList<String>();
		dataKinds.add("进行中");
		dataKinds.add("已完成");
		dataKinds.add("售后");


		// With a limit of 3 and only three tabs, every page stays inside the retained range of the
		// current one, so no tab's page is dropped while switching.
		mViewPager.setOffscreenPageLimit(3);
		mBuyerServerManagerAdapter = new BuyerServerManagerAdapter(getSupportFragmentManager(), dataKinds);
		mViewPager.setAdapter(mBuyerServerManagerAdapter);
		mViewPager.setCurrentItem(0);
		if (mSlidingTabLayout != null && mViewPager != null) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	}


	private void initSlidingLayout() {
		// Each tab is inflated from item_goods_manager with its label in tv_slide_new, and the
		// tabs share the strip width equally.
		mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager, R.id.tv_slide_new);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onTabItemClick(View v, int position) {
			}
		});
	}


	@Override
	public void onClick(View arg0) {
		// Only the back container is handled here; it closes the activity without setting a
		// result.
		switch (arg0.getId()) {
			case R.id.jg_ll_back:
				finish();
				break;

			default:
				break;
		}
	}
}
