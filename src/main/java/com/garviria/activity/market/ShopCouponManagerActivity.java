/*
 * Shows the shop's coupons in a four-tab pager, opens the coupon publishing screen, and offers a
 * share popup when that screen returns share data. initView binds the views and sets up the tab
 * strip. initData builds the tab titles and the adapter and links the strip to the pager. onClick
 * starts publishing with request code 100, and onActivityResult turns the returned "hash" map into
 * a share window. onStart reads a one-shot flag in UserStatusManager that is shared with other
 * screens, and closes mDialog when it is set.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.ShopCouponManagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠券管理
 */
public class ShopCouponManagerActivity extends BaseActivity implements View.OnClickListener{

	private SlidingTabLayout mSlidingTabLayout;
	private ShopCouponManagerAdapter mShopCouponManagerAdapter;
	private ViewPager mViewPager;
	private LinearLayout jg_ll_back;			//返回
	private TextView zm_tv_header;			//标题栏名称
	private LinearLayout ll_add_coupon;	
	
	private LinearLayout ll_coupon_publish;	//发布优惠券布局
	
	private RelativeLayout rl_parent;		//分享父类布局
	private View mPopShareView;				//分享的布局
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_server_manager);
		mSlidingTabLayout = (SlidingTabLayout)findViewById(R.id.slide_tabs);
		mViewPager = (ViewPager)findViewById(R.id.node_view_pager);	
		jg_ll_back = (LinearLayout)findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView)findViewById(R.id.zm_tv_header);
		ll_add_coupon = (LinearLayout)findViewById(R.id.ll_add_coupon);
		ll_coupon_publish = (LinearLayout)findViewById(R.id.ll_coupon_publish);	
		
		rl_parent = (RelativeLayout)findViewById(R.id.rl_parent);
		
		// The share layout is inflated without a parent and is not added to the view tree here.
		mPopShareView = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
		
		// The publish bar is made visible in code, whatever visibility the layout gives it.
		ll_coupon_publish.setVisibility(View.VISIBLE);
		
		initSlidingLayout();
	}
	
	@Override
	protected void initData() {
		zm_tv_header.setText("小店优惠券");
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("可领用");
		titles.add("未开始");
		titles.add("已领完");
		titles.add("已过期");	
		
		// With four tabs, a limit of 4 keeps every page alive on either side of the current one,
		// so swiping never rebuilds a tab's fragment.
		mViewPager.setOffscreenPageLimit(4);
		mShopCouponManagerAdapter = new ShopCouponManagerAdapter(getSupportFragmentManager(),titles);
		mViewPager.setAdapter(mShopCouponManagerAdapter);	
		mViewPager.setCurrentItem(0);
		
		// The strip is linked only after the adapter is set, so it can read the four titles from
		// the pager.
		if(mSlidingTabLayout!=null && mViewPager!=null){
			mSlidingTabLayout.setViewPager(mViewPager);
		}
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		ll_add_coupon.setOnClickListener(this);
	}

	private void initSlidingLayout(){
		mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager, R.id.tv_slide_new);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
		mSlidingTabLayout.setDistributeEvenly(true);
		// Tab clicks move the pager through this listener, so the strip and the pager stay on the
		// same index.
		mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onTabItemClick(View itemView, int position) {
				mViewPager.setCurrentItem(position);
			} 
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:				//返回
			finish();			
			break;
		case R.id.ll_add_coupon:
			Intent addIntent = new Intent(this, PublishCouponActivity.class);
			// Request code 100 must match the check in onActivityResult, which also requires
			// result code 100 from the publishing screen.
			startActivityForResult(addIntent, 100);	
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A share window opens only when three things hold: the intent is non-null, it carries a
		// "hash" map, and both codes are 100. A missing key gives a null string, which is passed
		// on to the share window as it is.
		if(data != null){
			HashMap<String,Object> hash = (HashMap<String,Object>)data.getSerializableExtra("hash");
			if(hash != null){
				if(requestCode==100 && resultCode==100){
					String shareTitle = (String) hash.get("shareTitle");
					String shareDesc = (String) hash.get("shareDesc");
					String shareUrl = (String) hash.get("shareUrl");
					String shareAttach = (String) hash.get("shareAttach");
					
					//分享弹出窗口
					new ShareWindows(this, mDialog, null, "").showRedBagShareWindow(rl_parent , 3, shareTitle, shareDesc, shareAttach, shareUrl);	
				}
			}
		}		
	} 
	
	@Override
	public void onResume() {
		// The page name is set before super runs, so the base class sees this screen's name during
		// resume and pause.
		mFragementPageName = "小店优惠券";
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mFragementPageName = "小店优惠券";
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A shareStarted of 1 is a one-shot flag. The dialog is closed once and the flag is reset to
		// 0, so later onStart calls leave the dialog alone.
		if (UserStatusManager.shareStarted == 1) {
			if(!isFinishing() && mDialog != null){
				mDialog.dismiss();
				mDialog.cancel();
			}
			
			UserStatusManager.shareStarted = 0;
		}
	}

}
