/*
 * Shows a seller's self-play goods in a ViewPager with three pages (on sale, taken down, sold),
 * supplied by SellerMarketSelfPlayAdapter and headed by a SlidingTabLayout. initView binds the
 * views and styles the tab strip, initData sets the header texts and builds the adapter from the
 * tab titles, and initListener sends the back and publish buttons to onClick. initData uses views
 * found in initView, so initView has to run first. Tapping a tab moves the pager to that tab's
 * index.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.SellerMarketSelfPlayAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;

public class SelfPlayManagerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelfPlayManagerActivity";
    private TextView zm_tv_header,tv_add_auction;
    private LinearLayout jg_ll_back,ll_add_auction;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private SellerMarketSelfPlayAdapter sellerMarketSelfPlayAdapter;

    @Override
    public void onResume() {
        // The page name is assigned before the superclass call in both onResume and onPause, so it
        // is already set whenever the base lifecycle code runs.
        mFragementPageName = "商品(自玩)管理";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "商品(自玩)管理";
        super.onPause();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_auction_manager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.node_view_pager);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        ll_add_auction = (LinearLayout) findViewById(R.id.ll_add_auction);
        tv_add_auction = (TextView) findViewById(R.id.tv_add_auction);
        // Styling the tab strip here means it is configured before initData attaches the pager to
        // it.
        initSlidingLayout();
    }

    @Override
    protected void initData() {
        zm_tv_header.setText("商品管理");
        tv_add_auction.setText("发布商品");
        ArrayList<String> tabList = new ArrayList<>();
        tabList.add("出售中");
        tabList.add("已下架");
        tabList.add("已售出");
        // The order of tabList fixes the page indices: 0 is on sale, 1 is taken down and 2 is
        // sold. The third argument is passed as an empty string.
        sellerMarketSelfPlayAdapter = new SellerMarketSelfPlayAdapter(getSupportFragmentManager(), tabList, "");
        mViewPager.setAdapter(sellerMarketSelfPlayAdapter);
        // The screen always opens on the first page, the goods on sale.
        mViewPager.setCurrentItem(0);
        if (mSlidingTabLayout != null && mViewPager != null)
            mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        ll_add_auction.setOnClickListener(this);
    }

    private void initSlidingLayout() {
        // Each tab is inflated from a custom layout, and its title is written into the text view
        // with the given id.
        mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager, R.id.tv_slide_new);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // Stretches the tabs so the three of them share the full width of the strip.
        mSlidingTabLayout.setDistributeEvenly(true); // 充满整条
        mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onTabItemClick(View view, int num) {
                LogUtils.log(TAG, num + "");
                // num is used as the page index, so tapping the third tab (num 2) shows the sold
                // page.
                mViewPager.setCurrentItem(num);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back://返回
                finish();
                break;
            case R.id.ll_add_auction://发布商品
                // Opens the publish screen on top of this one without finishing it, so back
                // returns here.
                startActivity(new Intent(this,PublishSelfPlayActivity.class));
                break;
        }
    }
}
