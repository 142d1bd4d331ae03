package com.garviria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.TopicManagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;

import java.util.ArrayList;

/**
 * Shows a topics screen with two tabs, hot recommendations and followed topics. The tabs are
 * served by TopicManagerAdapter as fragments in a ViewPager, and a SlidingTabLayout is bound to
 * that pager. initView finds the views and styles the tab strip through initSlidingLayout.
 * initData then builds the adapter and binds the pager to the tab layout, so the styling is
 * already in place when that binding happens. The back and search buttons are handled in onClick.
 */
public class HotTopicActivity extends BaseActivity implements View.OnClickListener {
	private TopicManagerAdapter mTopicManagerAdapter;
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;

	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private LinearLayout jg_ll_serch;

	private TextView common_icon;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_server_manager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slide_tabs);
		mViewPager = (ViewPager) findViewById(R.id.node_view_pager);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		jg_ll_serch = (LinearLayout) findViewById(R.id.jg_ll_serch);
		// The search button is hidden in the shared layout until it is made visible here.
		jg_ll_serch.setVisibility(View.VISIBLE);
		initSlidingLayout();
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("话题");
		ArrayList<String> title = new ArrayList<String>();
		title.add("热门推荐");
		title.add("关注话题");
		// The off-screen limit equals the tab count, so both tab fragments stay alive while the
		// user switches between them.
		mViewPager.setOffscreenPageLimit(title.size());
		mTopicManagerAdapter = new TopicManagerAdapter(getSupportFragmentManager(), title);
		mViewPager.setAdapter(mTopicManagerAdapter);
		mViewPager.setCurrentItem(0);
		
		// The tab strip is bound only when both views were found in the layout.
		if (mSlidingTabLayout != null && mViewPager != null) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		jg_ll_serch.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		// The page name is set before calling super, so it is already in place when the base
		// class's onResume and onPause run.
		mFragementPageName = "话题";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "话题";
		super.onPause();
	}

	

	/**
	 * 话题标题布局
	 */
	private void initSlidingLayout() {
		// 使用自定义View的时候
		mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager, R.id.tv_slide_new);
		// 设置滑动下面划线的颜色
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
		// 设置背景色为白色
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
		// 设置标题栏等分布局
		mSlidingTabLayout.setDistributeEvenly(true);
		// 设置标题栏点击事件
		mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
			// The tab click callback is empty, so a tab tap only does what SlidingTabLayout itself
			// does.
			@SuppressLint("NewApi")
			@Override
			public void onTabItemClick(View arg0, int arg1) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
			
         case R.id.jg_ll_serch:
			startActivity(new Intent(this, SearchActivity.class));
			break;

		default:
			break;
		}
	}
}
