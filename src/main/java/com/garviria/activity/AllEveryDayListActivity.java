/*
 * Shows a five-tab pager of categories with a SlidingTabLayout strip above it.
 * AllEveryDayListManagerAdapter supplies each page from the tab names built in initData. initView
 * styles the strip through initSlidingLayout before initData attaches the pager to it. A header
 * button opens TagTypeActivity, and back closes the screen.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.AllEveryDayListManagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;

import java.util.ArrayList;

public class AllEveryDayListActivity extends BaseActivity implements
        OnClickListener {
    private SlidingTabLayout mSlidingTabLayout;
    private AllEveryDayListManagerAdapter mAllEveryDayListManagerAdapter;
    private ViewPager mViewPager;
    private LinearLayout jg_ll_back;
    private LinearLayout jg_ll_type;
    private TextView zm_tv_header;

    @Override
    public void onResume() {
        // Set before super.onResume, as in onPause, so the page name is in place when
        // BaseActivity's handling runs.
        mFragementPageName = "知识干货";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "知识干货";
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
        jg_ll_type = (LinearLayout) findViewById(R.id.jg_ll_type);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        initSlidingLayout();

    }

    @Override
    protected void initData() {
        zm_tv_header.setText("知识干货");
        jg_ll_type.setVisibility(View.VISIBLE);
        // The order of these names is the tab order; the adapter receives this list and the pager
        // starts on index 0.
        ArrayList<String> nameList=new ArrayList<String>();
        nameList.add("全部");
        nameList.add("知识");
        nameList.add("手工");
        nameList.add("实验");
        nameList.add("打假");

        // The limit counts pages on each side of the current one. With 5 pages no page is more
        // than 4 away, so none is dropped as the user moves between tabs.
        mViewPager.setOffscreenPageLimit(5);
        mAllEveryDayListManagerAdapter = new AllEveryDayListManagerAdapter(getSupportFragmentManager(),nameList);
        mViewPager.setAdapter(mAllEveryDayListManagerAdapter);
        mViewPager.setCurrentItem(0);

        if (mSlidingTabLayout != null && mViewPager != null) {
            mSlidingTabLayout.setViewPager(mViewPager);
        }

    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        jg_ll_type.setOnClickListener(this);
    }

    /**
     * 初始化SlidingTabLayout
     */
    private void initSlidingLayout() {
        // Each tab is inflated from item_goods_manager with its label in tv_slide_new. These
        // settings are applied from initView, before initData calls setViewPager.
        mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager,
                R.id.tv_slide_new);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
                R.color.themecolor));
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(
                R.color.white));
        // Tabs share the strip's width evenly instead of sizing to their labels.
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout
                .setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onTabItemClick(View v, int position) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
            this.finish();
                break;

            // This entry point passes where = all along with the intent.
            case R.id.jg_ll_type:
                Intent intent = new Intent(this, TagTypeActivity.class);
                intent.putExtra("where", "all");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
