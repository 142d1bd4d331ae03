/*
 * Shows a paged auction list for one category or search term inside a three-tab ViewPager. The
 * starting Intent supplies catname, catid and an optional flag. initData reads them, picks which
 * header bar is visible, builds an AuctionMorePagerAdapter from the three tab labels plus catid
 * and catname, and selects the first or second page. initView has to run before initData, because
 * it finds every view and configures the SlidingTabLayout that initData later binds to the pager.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.AuctionMorePagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;

import java.util.ArrayList;

public class AuctionMoreActivity extends BaseActivity implements View.OnClickListener {

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private LinearLayout jg_ll_back, ll_search;
    private TextView zm_tv_header, tv_fenlei;
    private AuctionMorePagerAdapter auctionMorePagerAdapter;
    /**
     * catid starts as "0", but initData overwrites it with the Intent extra, so a missing extra
     * leaves it null rather than "0".
     */
    private String catname, catid = "0";
    private LinearLayout ll_auction_search_visibility;
    private RelativeLayout rl_classify_search_visibility;
    private TextView tv_searchtext_hint;

    @Override
    public void onResume() {
        // The page name is assigned before the super call, so it is already set when the base
        // class's resume logic runs.
        this.mFragementPageName = "更多拍卖列表";
        super.onResume();
    }

    @Override
    public void onPause() {
        this.mFragementPageName = "更多拍卖列表";
        super.onPause();
    }

    @Override
    protected void initView() {
        // setContentView must come before the findViewById calls below, which would otherwise all
        // return null.
        setContentView(R.layout.activity_auction_more);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.node_view_pager);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        tv_fenlei = (TextView) findViewById(R.id.tv_fenlei);
        ll_auction_search_visibility = (LinearLayout) findViewById(R.id.ll_auction_search_visibility);
        rl_classify_search_visibility = (RelativeLayout) findViewById(R.id.rl_classify_search_visibility);
        tv_searchtext_hint = (TextView) findViewById(R.id.tv_searchtext_hint);
        // Tab appearance and the tab click listener are set here, before initData attaches the
        // pager to the strip.
        initSlidingLayout();
    }

    @Override
    protected void initData() {
        catname = this.getIntent().getStringExtra("catname");
        catid = this.getIntent().getStringExtra("catid");
        tv_fenlei.setBackgroundResource(R.drawable.paimaifenlei);
        // An empty catid selects the search-style bar, with catname as its hint text. Any other
        // value, including null from a missing extra, shows the category bar with catname as the
        // title.
        if ("".equals(catid)) {
            ll_auction_search_visibility.setVisibility(View.VISIBLE);
            rl_classify_search_visibility.setVisibility(View.GONE);
            tv_searchtext_hint.setText(catname);
        } else {
            ll_auction_search_visibility.setVisibility(View.GONE);
            rl_classify_search_visibility.setVisibility(View.VISIBLE);
            zm_tv_header.setText(catname);
        }
        // The labels become tabs in this order, so page index 0 is the first label and index 1 the
        // second.
        ArrayList<String> list = new ArrayList<String>();
        list.add("全部拍品");
        list.add("即将结束");
        list.add("最新拍品");
        auctionMorePagerAdapter = new AuctionMorePagerAdapter(getSupportFragmentManager(), list, catid, catname);
        mViewPager.setAdapter(auctionMorePagerAdapter);
        // A flag extra of "finish" opens on the second tab (index 1). Anything else, including no
        // flag at all, opens on the first tab.
        if("finish".equals(getIntent().getStringExtra("flag"))){
            mViewPager.setCurrentItem(1);
        }else{
            mViewPager.setCurrentItem(0);
        }
        // The strip is bound only after the adapter is set and the current page is chosen.
        if (mSlidingTabLayout != null && mViewPager != null) {
            mSlidingTabLayout.setViewPager(mViewPager);
        }

    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_auction_search_visibility.setOnClickListener(this);
    }

    private void initSlidingLayout() {
        // Each tab is inflated from item_goods_manager with tv_slide_new as its text view, and the
        // tabs share the strip width evenly.
        mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager, R.id.tv_slide_new);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));

        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
            @Override
            public void onTabItemClick(View view, int position) {
                // Tapping a tab moves the pager to the page with the same index.
                mViewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back button and the search-style bar both close this screen. The ll_search area
        // opens SearchGoodsClassifyActivity with a fixed info extra.
        switch (v.getId()) {
            case R.id.jg_ll_back:
                this.finish();
                break;
            case R.id.ll_search:
                Intent intent = new Intent(this, SearchGoodsClassifyActivity.class);
                intent.putExtra("info", "拍卖分类");
                startActivity(intent);
                break;
            case R.id.ll_auction_search_visibility:
                this.finish();
                break;
            default:
                break;
        }
    }
}
