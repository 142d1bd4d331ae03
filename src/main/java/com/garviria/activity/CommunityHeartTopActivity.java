/*
 * Shows the weekly and monthly rankings as two swipeable pages under a tab strip. initView styles
 * the strip through initSlidingLayout, and initData builds the pager adapter from the two tab
 * titles and then binds the strip to the pager, so initData needs the views that initView assigns.
 * The back bar is the only click that does anything.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.HeartTopManagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;

import java.util.ArrayList;

/**
 * 社区的 走心榜 页面（周榜 ，  月榜）
 */
public class CommunityHeartTopActivity extends BaseActivity implements View.OnClickListener {
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private HeartTopManagerAdapter mHeartTopManagerAdapter;

	@Override
	public void onResume() {
		mFragementPageName = "走心榜";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "走心榜";
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		 setContentView(R.layout.activity_server_manager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slide_tabs);
		mViewPager = (ViewPager) findViewById(R.id.node_view_pager);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		
		initSlidingLayout();
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("走心榜");
		ArrayList<String> tabData = new ArrayList<String>();
		tabData.add("周榜");
		tabData.add("月榜");
		// A limit of 2 keeps both ranking pages alive, so switching tabs does not recreate them.
		mViewPager.setOffscreenPageLimit(2);
		// The adapter receives the titles in the order 周榜 then 月榜.
		mHeartTopManagerAdapter = new HeartTopManagerAdapter(getSupportFragmentManager(), tabData);
		mViewPager.setAdapter(mHeartTopManagerAdapter);
		mViewPager.setCurrentItem(0);

		// Binding comes after setAdapter, so the strip is handed a pager that already has its two
		// pages.
		if (mSlidingTabLayout != null && mViewPager != null) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	}

	/**
	 * 初始化Tab滑动组件
	 */
	private void initSlidingLayout() {
		// Each tab uses the item_goods_manager layout and shows its title in tv_slide_new.
		mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager, R.id.tv_slide_new);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
		// Splits the strip's width equally between the two tabs.
		mSlidingTabLayout.setDistributeEvenly(true);
		// The click callback is empty, so tab taps have no extra effect here.
		mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onTabItemClick(View itemView, int position) {
			}
		});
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
