/*
 * Shows the likes ranking as three swipeable tabs (day, week and month), each page supplied by
 * ZanTopManagerAdapter from the title list. initView finds the views and styles the tab strip.
 * initData creates the adapter, sets it on the ViewPager and then binds the tab strip to that
 * pager. The back button closes the screen.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.ZanTopManagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;

import java.util.ArrayList;

/**
 * 赞值榜
 */
public class CommunityZanTopActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private ZanTopManagerAdapter mZanTopManagerAdapter;

	@Override
	public void onResume() {
		// The page name is set before the super call, so it is already in place when the base
		// class's onResume runs; onPause sets it the same way.
		mFragementPageName = "赞值榜";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "赞值榜";
		super.onPause();
	};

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
		zm_tv_header.setText("赞值榜");
		ArrayList<String> titleList = new ArrayList<String>();
		titleList.add("日榜");
		titleList.add("周榜");
		titleList.add("月榜");
		// A limit of 3 is at least the number of other pages, so all three ranking pages stay
		// alive while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mZanTopManagerAdapter = new ZanTopManagerAdapter(
				getSupportFragmentManager(), titleList);
		mViewPager.setAdapter(mZanTopManagerAdapter);
		mViewPager.setCurrentItem(0);
		// The tab strip is bound last, once the pager already has its adapter and first page.
		if (null != mSlidingTabLayout && null != mViewPager) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	}

	private void initSlidingLayout() {
		// Each tab uses the item_goods_manager layout with its title in tv_slide_new; the selected
		// indicator takes the theme color on a white strip.
		mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager,
				R.id.tv_slide_new);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
		// 设置Tab是自动填充满屏幕的
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout
				.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onTabItemClick(View source, int index) {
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
