/*
 * Shows the user's own auctions as two tabs in a ViewPager backed by BuyerMarketAuctionAdapter. It
 * extends FragmentActivity directly and runs its own onCreate, which calls initView, initData and
 * initListener in that order. initView must come before initData, because it finds the views and
 * configures the tab strip that initData binds to the pager.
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
import com.garviria.adapter.market.BuyerMarketAuctionAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;

public class AuctionOfMineActivity extends FragmentActivity implements View.OnClickListener {

    private BuyerMarketAuctionAdapter buyerMarketAuctionAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;
    /**
     * Holds the index of the last tab tapped, and is set only by the tab click listener.
     */
    private int index;
    private static final String TAG = "SellerGoodsManagerActivity";

    @Override
    public void onResume() {
        // The same page label is passed to e.a on resume and to e.b on pause, each time before the
        // super call.
        e.a(this, "我的拍卖");
        super.onResume();
    }

    @Override
    public void onPause() {
        e.b(this, "我的拍卖");
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the framework throws.
        // Here it drops the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Slides the new screen in from the right, with no exit animation for the previous screen.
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
        zm_tv_header.setText("我的拍卖");
        ArrayList<String> list = new ArrayList<String>();
        list.add("参拍拍品");
        list.add("关注拍品");
        // Two tab labels give the pager pages 0 and 1. The third constructor argument is passed as
        // an empty string.
        buyerMarketAuctionAdapter = new BuyerMarketAuctionAdapter(getSupportFragmentManager(), list, "");
        mViewPager.setAdapter(buyerMarketAuctionAdapter);
        mViewPager.setCurrentItem(0);
        // Binding happens only after the adapter is set and page 0 is chosen.
        if (mSlidingTabLayout != null && mViewPager != null) {
            mSlidingTabLayout.setViewPager(mViewPager);
        }
    }

    private void initListener(){
        jg_ll_back.setOnClickListener(this);
    }

    private void initSlidingLayout() {
        mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager, R.id.tv_slide_new);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onTabItemClick(View view, int position) {
                // Each tab tap is logged, moves the pager to that page and stores the position in
                // index.
                LogUtils.log(TAG, "" + position);
                mViewPager.setCurrentItem(position);
                index = position;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
