/*
 * Hosts a two-tab screen for shopping coupons and lottery coupons, where a SlidingTabLayout title
 * strip drives a ViewPager filled by MyCardManagerAdapter. initView finds the views and styles the
 * tab strip, initData builds the adapter from the tab titles and binds the strip to the pager, and
 * initListener wires the back button to finish the screen.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.MyCardManagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;

import java.util.ArrayList;

/**
 * =======我的卡券管理页面=======
 */
public class MyCardManagerActivity extends BaseActivity implements
        View.OnClickListener {

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager; // 左右滑动的对象
    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;

    private MyCardManagerAdapter mMyCardManagerAdapter;

    @Override
    public void onResume() {
        // Assigned before super so the value is already in place when the superclass method runs.
        mFragementPageName = "我的卡券";

        super.onResume();

    }

    @Override
    public void onPause() {
        mFragementPageName = "我的卡券";

        super.onPause();

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_buyer_goodsmanager);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.node_view_pager);

        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);

        // 初始化slidingtab相关控件
        initSlidingLayout();

    }

    @Override
    protected void initData() {
        zm_tv_header.setText("我的卡券");

        // The list order is the tab order; index 0, the shopping-coupon tab, is selected first.
        ArrayList<String> titleList = new ArrayList<String>();
        titleList.add("购物券");
        titleList.add("抽奖券");

        mMyCardManagerAdapter = new MyCardManagerAdapter(getSupportFragmentManager(), titleList);

        // A limit of 3 exceeds the two pages, so both tab pages stay alive while switching.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mMyCardManagerAdapter);
        mViewPager.setCurrentItem(0);

        /**
         * slidingLayout与viewpager整合
         */
        if (mSlidingTabLayout != null && mViewPager != null) {
            mSlidingTabLayout.setViewPager(mViewPager);
        }
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
    }


    private void initSlidingLayout() {
        // Each tab is built from item_goods_manager, with its title placed in the tv_slide_new
        // text view.
        mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager,
                R.id.tv_slide_new);

        // 设置显示indicator的颜色 Set the color of the indicator drawn below each tab.
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
                R.color.themecolor));
        // 设置tab 背景色
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(
                R.color.white));

        // Tabs share the strip width equally instead of sizing to their text.
        mSlidingTabLayout.setDistributeEvenly(true);
        // 点击每个title
        mSlidingTabLayout
                .setTabItemClickListener(new SlidingTabLayout.TabItemClickListener()

        {
            @SuppressLint("NewApi")
            @Override
            public void onTabItemClick(View view, int position) {
                // A tap on a title moves the pager to the matching page.
                mViewPager.setCurrentItem(position);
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
