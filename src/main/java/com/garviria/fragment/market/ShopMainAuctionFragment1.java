/*
 * Shows a shop's auction listings in a load-more RecyclerView with live countdowns. initData reads
 * the shopid argument, builds the type=3 shopIndex URL, sets up the list, registers an update
 * receiver, starts a ticker and requests page 1. Each page reply reaches mHandler as what 1 and is
 * merged into tempList, after which a current-time request is made. The list is bound through
 * analysisData only when a time string arrives as what 11. Ticks arriving as what 10 advance the
 * shared clock by one second and redraw the countdowns, and onDestroy releases both the receiver
 * and the ticker.
 */
package com.garviria.fragment.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.MarketHomeListAdapter1;
import com.garviria.handler.UserInfoHandler;
import com.garviria.api.ResponseParser;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseFragment;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.AuctionTimeUtils;
import com.garviria.utils.LogUtils;
import com.garviria.yfrecyclerview.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 小店首页 拍卖tab
 */
public class ShopMainAuctionFragment1 extends BaseFragment implements View.OnClickListener {

    public ShopMainAuctionFragment1() {
    }

    /**
     * Endpoint built in initData; both request methods send page, auth and shopid to it.
     */
    private String shopMainAuctionUrl;
    private MarketHomeListAdapter1 mAdapter;
    private InnerBroadCast receiver;
    private LoadMoreRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SimpleTask mSimpleTask;
    /**
     * Countdown clock in milliseconds, set from the string handled as what 11 and advanced by 1000
     * on each what 10; it starts at 0, and -1 is the only value that stops the advance.
     */
    private long current;
    private Timer mTicker;
    private String shopid;
    /**
     * visitInternet resets it to 1 and pullUpToLoadMore increments it before sending, so when a
     * reply is handled, page 1 means a fresh load.
     */
    private int page = 1;
    private ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows of every page loaded since the last page-1 request; this is the list the adapter
     * receives.
     */
    private ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();

    @Override
    public void onResume() {
        // Assigned before super so the name is already set when the base implementation runs.
        mFragementPageName = "店铺首页-拍卖页面";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "店铺首页-拍卖页面";
        super.onPause();


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Dispatches by msg.what: 1 is a parsed page, 10 a clock tick, 11 the current time; the base
     * handler runs first for every message.
     */
    private Handler mHandler = new UserInfoHandler(mActivity) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof List<?>) {
                        result = (ArrayList<HashMap<String, Object>>) msg.obj;
                        // A page-1 reply replaces the rows and later pages append, e.g. 10 rows
                        // from page 1 plus 8 from page 2 leaves 18 in tempList.
                        if (page == 1) {
                            tempList.clear();
                        }
                        if (result != null && result.size() > 0) {
                            tempList.addAll(result);
                        }
                        // Binding is deferred: the merged rows reach the adapter only when a time
                        // string is handled in case 11.
                        AuctionTimeUtils.fetchCurrentTime(mActivity, mHandler);
                    }
                    break;
                case 10:
                    if (current != -1) {
                        // 每次计时推进一秒并刷新倒计时
                        current += 1 * 1000;
                        if (mAdapter != null) {
                            mAdapter.setCurrentTime(current);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 11:
                    if (msg.obj instanceof String) {
                        String time = (String) msg.obj;
                        // Long.parseLong throws NumberFormatException on a non-numeric string, so
                        // such a reply never reaches analysisData.
                        current = Long.parseLong(time);
                        analysisData();
                    }
                    break;
            }

        }
    };

    /**
     * 解析数据
     */
    private void analysisData() {
        // The adapter is built once, in mode 2, for the first bound reply; later replies hand it
        // tempList again through setData.
        if (mAdapter == null) {
            mAdapter = new MarketHomeListAdapter1(mActivity, tempList, 2);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(tempList);
        }
        // Drops the loading footer that onLoadMore added, then marks the load finished so another
        // one can be triggered.
        if (mAdapter != null) {
            mAdapter.removeFooter(0);
        }
        mRecyclerView.notifyMoreFinish(true);
    }

    /**
     * 注册广播
     */
    private void initBroadcast() {
        receiver = new InnerBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast with this action reloads from page 1 through InnerBroadCast.
        intentFilter.addAction("com.garviria.adapter.market.ShopMainActivity" + ".update");
        mActivity.registerReceiver(receiver, intentFilter);
    }

    /**
     * 广播接受者
     *
     */
    public class InnerBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log("BroadCast", "广播调用到了");
            // Reloads from page 1, so the next reply clears the appended pages out of tempList.
            visitInternet();
        }
    }

    @Override
    public void onDestroy() {

        // Undoes what initData set up; nulling both fields makes a repeat call do nothing.
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
            receiver = null;
        }
        if (mTicker != null) {
            mTicker.cancel();
            mTicker = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.fragment_market_auction1, null);
        mRecyclerView = (LoadMoreRecyclerView) getViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    @Override
    protected void initData() {

        shopMainAuctionUrl = UserStatusManager.apiUrl + "&mod=Shop&act=shopIndex&type=3";
        Bundle bundle = getArguments();
        // The fragment must be created with arguments; without a Bundle, bundle is null and this
        // line throws.
        shopid = bundle.getString("shopid");
        initRecyclerView();
        initBroadcast();
        // The returned Timer is kept so that onDestroy can cancel it.
        mTicker = AuctionTimeUtils.startTicker(mHandler);
        visitInternet();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onUserVisible() {

    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAutoLoadMoreEnable(true);

        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (mApp.isNetWorkConnect(mActivity)) {
                    // The footer is shown first and removed by analysisData once the next page is
                    // bound.
                    mAdapter.addFooter(0);
                    pullUpToLoadMore();
                } else {
                    Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {

                if (holder.itemView != null) {
                    // Releases the drawing cache of each recycled row view.
                    holder.itemView.destroyDrawingCache();
                }
            }
        });
    }

    /**
     * 上拉 加载更多
     */
    private void pullUpToLoadMore() {
        if (mApp.isNetWorkConnect(mActivity)) {
            // Incremented before the request; when offline, page stays unchanged and nothing is
            // sent.
            page++;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", page);
            map.put("auth", mAuth);
            map.put("shopid", shopid);
            // Same request as in visitInternet except for the page number and the sendResult flag,
            // which is false here and true for page 1.
            mSimpleTask = new SimpleTask(mActivity, map, mHandler, shopMainAuctionUrl) {

                @Override
                protected Object parseResponse(JSONObject obj) {
                    return ResponseParser.getInstance().parseGoodsList(obj);
                }
            };
            mSimpleTask.sendResult(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 网络请求
     */
    private void visitInternet() {
        if (mApp.isNetWorkConnect(mActivity)) {
            // Reset so that the handler clears tempList when the reply arrives.
            page = 1;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", page);
            map.put("auth", mAuth);
            map.put("shopid", shopid);

            mSimpleTask = new SimpleTask(mActivity, map, mHandler, shopMainAuctionUrl) {

                @Override
                protected Object parseResponse(JSONObject obj) {
                    return ResponseParser.getInstance().parseGoodsList(obj);
                }
            };
            mSimpleTask.sendResult(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
