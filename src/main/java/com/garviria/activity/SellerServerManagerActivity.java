/*
 * Shows the seller's sold-service orders as three swipeable tabs: in progress, completed and
 * after-sale. initView inflates the layout, finds the views and styles the tab strip. initData
 * then builds the tab labels and the pager adapter and links the strip to the pager. initView must
 * run first, because initData uses the views it finds. The back row finishes the activity.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.SellerServerManagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;

import java.util.ArrayList;

public class SellerServerManagerActivity extends BaseActivity implements View.OnClickListener {
	private TextView zm_tv_header;
	private LinearLayout jg_ll_back;
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private SellerServerManagerAdapter mSellerServerManagerAdapter;
	@Override
	public void onResume() {
		// Set before the super call so the inherited lifecycle code already sees this screen's
		// page name.
		mFragementPageName = "卖家-我的服务订单";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "卖家-我的服务订单";
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_server_manager);
		mSlidingTabLayout=(SlidingTabLayout) findViewById(R.id.slide_tabs);
		mViewPager=(ViewPager) findViewById(R.id.node_view_pager);
		jg_ll_back=(LinearLayout)findViewById(R.id.jg_ll_back);
		zm_tv_header=(TextView)findViewById(R.id.zm_tv_header);	
		initSlidingLayout();
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("已售服务");
		ArrayList<String> arrayList=new ArrayList<String>();
		arrayList.add("进行中");
		arrayList.add("已完成");
		arrayList.add("售后");
		// With three pages, a limit of 3 keeps every tab's page alive while the user swipes
		// between them.
		mViewPager.setOffscreenPageLimit(3);
		// The adapter receives the three labels in display order, so the label at index i belongs
		// to page i.
		mSellerServerManagerAdapter=new SellerServerManagerAdapter(getSupportFragmentManager(), arrayList);
		mViewPager.setAdapter(mSellerServerManagerAdapter);
		mViewPager.setCurrentItem(0);
		if (mSlidingTabLayout != null && mViewPager != null) {
			// Linked only after setAdapter, so the strip is attached to a pager that already holds
			// its pages.
			mSlidingTabLayout.setViewPager(mViewPager);
		}		
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	}
	private void initSlidingLayout() {
		// Each tab is drawn from item_goods_manager, and its label goes into tv_slide_new.
		mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager, R.id.tv_slide_new);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onTabItemClick(View v, int which) {
				// Tapping a tab jumps straight to the page with the same index.
				mViewPager.setCurrentItem(which);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		}
	}
}
