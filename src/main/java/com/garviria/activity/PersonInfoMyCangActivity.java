package com.garviria.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.ShopSlideMyCangAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.app.ui.sliding.SlidingTabLayout.TabItemClickListener;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoMyCangActivity extends FragmentActivity implements
OnClickListener {
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private TextView zm_tv_header;
	private LinearLayout jg_ll_back;
	private RelativeLayout rl_head;
	private int index=1;

	private ShopSlideMyCangAdapter nodeAdapter ;

	private void initSlidingLayout() {
		mSlidingTabLayout.setCustomTabView(
				R.layout.shop_slidingtab_custom_tab_item, R.id.tv_slide_new);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setTabItemClickListener(new TabItemClickListener(){

			@Override
			@SuppressLint("NewApi")
			public void onTabItemClick(View paramView, int paramInt) {
				LogUtils.log("paramView",paramInt+"");

				index = paramInt+1;
			}
			});

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		World.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.slide_right_in, 0);
		World.getInstance().addActivity(this);
		setContentView(R.layout.shop_list_slide);

		initView();
		initData();
		initListener();
	}

	protected void initView() {
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		mViewPager = (ViewPager) findViewById(R.id.node_view_pager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		initSlidingLayout();	
	}
	
	protected void initData() {
		zm_tv_header.setText("我的收藏");
		ArrayList<String> nodenamesArray = new ArrayList<String>();
		nodenamesArray.add("收藏的宝贝");
		nodenamesArray.add("关注的店铺");

		mViewPager.setOffscreenPageLimit(2);
		nodeAdapter = new ShopSlideMyCangAdapter(getSupportFragmentManager(), nodenamesArray);
		mViewPager.setAdapter(nodeAdapter);
		if (mSlidingTabLayout != null && mViewPager != null) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}
	}

	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		rl_head.setOnClickListener(this);
	}

	//监听开始
	private static SmoothScrollToPosition1 mSmoothScrollToPosition1;
	private static SmoothScrollToPosition2 mSmoothScrollToPosition2;
	
	/**点击标题栏时回调*/
	public interface SmoothScrollToPosition1{
		void ScrollToPosition1();
	}
	/**点击标题栏时回调*/
	public interface SmoothScrollToPosition2{
		void ScrollToPosition2();
	}
	public static void setSmoothScrollToPositionListener(SmoothScrollToPosition1 mSmoothScrollToPosition1){
		PersonInfoMyCangActivity.mSmoothScrollToPosition1 = mSmoothScrollToPosition1;
	}
	public static void setSmoothScrollToPositionListener(SmoothScrollToPosition2 mSmoothScrollToPosition2){
		PersonInfoMyCangActivity.mSmoothScrollToPosition2 = mSmoothScrollToPosition2;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getSupportFragmentManager() != null) {
			List<Fragment> fragList = getSupportFragmentManager().getFragments();
			if (fragList != null && !fragList.isEmpty()) {
				for (Fragment fragment : fragList) {
					getSupportFragmentManager().beginTransaction().detach(fragment);
					getSupportFragmentManager().beginTransaction().remove(fragment);
				}
			}
		}

		if (nodeAdapter != null) {
			nodeAdapter.clear();
			nodeAdapter = null;
		}
		PersonInfoMyCangActivity.this.finish();
		overridePendingTransition(0, R.anim.slide_left_out);
	}


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		//返回键
		case R.id.jg_ll_back:
			PersonInfoMyCangActivity.this.finish();
			break;
		
		case R.id.rl_head:
			LogUtils.log("index", index+"");
			if(index==1){
				mSmoothScrollToPosition1.ScrollToPosition1();
			} else if(index==2){
				mSmoothScrollToPosition2.ScrollToPosition2();
			}
			break;
			
		default:
			break;
		}
	}

}
