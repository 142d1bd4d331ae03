/*
 * Hosts a seller's order screen of four status tabs, each a page of a ViewPager backed by
 * SellerGoodsManagerAdapter, with a SlidingTabLayout strip above it. onCreate calls initView,
 * initData and initListener in that order. initView also styles the strip and sets its tab-click
 * listener, before initData builds the adapter and binds the strip to the pager.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.adapter.market.SellerGoodsManagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;

/**
 *  商品订单管理界面
 */
public class SellerGoodsManagerActivity extends FragmentActivity implements View.OnClickListener{
	
	private static final String TAG = "SellerGoodsManagerActivity";
	
	private SellerGoodsManagerAdapter sellerGoodsManagerAdapter;

	private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    
    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;
    
	@Override
	protected void onResume() {
		e.a(this, "卖家商品订单管理");
		super.onResume();
	}

	@Override
	protected void onPause() {
		e.b(this, "卖家商品订单管理");
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The entry animation slides the screen in from the right; 0 means the outgoing activity
		// gets no animation.
		overridePendingTransition(R.anim.slide_right_in, 0);
		setContentView(R.layout.activity_seller_goodsmanager);

		initView();
		initData();
		initListener();		
	}

	
	private void initView() {
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mViewPager = (ViewPager) findViewById(R.id.node_view_pager);
		
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		
		initSlidingLayout();
	}

	private void initData() {
		zm_tv_header.setText("订单管理");
		ArrayList<String> list = new ArrayList<String>();
		list.add("待付款");
		list.add("待发货");
		list.add("待收货");
		list.add("已完成");
		// Titles are passed in tab order: awaiting payment, awaiting shipment, awaiting receipt
		// and completed.
		sellerGoodsManagerAdapter = new SellerGoodsManagerAdapter(getSupportFragmentManager(), list,"");		
		mViewPager.setAdapter(sellerGoodsManagerAdapter);
		// The screen opens on index 1, the awaiting-shipment tab, rather than the first tab.
		mViewPager.setCurrentItem(1);

		// The strip is bound only after the pager has its adapter, so the tabs can be built from
		// the adapter's titles.
		if (mSlidingTabLayout != null && mViewPager != null) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}
	}

	private void initListener() {
		jg_ll_back.setOnClickListener(this);
	}
	
	private void initSlidingLayout() {
	    
		// The custom tab layout and its title view id are set here, before initData binds the
		// pager.
		mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager, R.id.tv_slide_new);
	    mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
	    mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
	    mSlidingTabLayout.setDistributeEvenly(true);
	    
	    mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
	        @SuppressLint("NewApi")
			@Override
	        public void onTabItemClick(View v,int position) {
	        	   // Tapping a tab moves the pager to that tab's index.
	        	   LogUtils.log(TAG,position+"");	       
	        	   mViewPager.setCurrentItem(position);	             
	        }
	    });

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.jg_ll_back:
			finish();			
			break;

		default:
			break;
		}
	}
	
}
