/*
 * Shows the auction list of type "finish" for a category or keyword, refreshed by pull-down or by
 * broadcast and extended page by page from the list's end. Each SimpleTask reply reaches mHandler
 * as message 1, which merges rows into tempList and requests server time. That time comes back as
 * message 11, sets current and creates or redraws the adapter. The ticker started in initData and
 * again in each onResume posts message 10, which advances current and hands it to the adapter.
 * senceTime from the first reply row is sent with later page requests.
 */
package com.garviria.fragment.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.MarketHomeListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseFragment;
import com.garviria.utils.World;
import com.garviria.utils.AUrl;
import com.garviria.utils.AuctionTimeUtils;
import com.garviria.utils.LogUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Keeps paging, clock and row state in fields shared by the list listener, the refresh handler and
 * mHandler.
 */
public class AuctionMoreFinishFragment extends BaseFragment implements View.OnClickListener {
    private View footerview;
    private LinearLayout ll_footer;
    private PtrClassicFrameLayout ptrLayout;
    private ListView lv_auction;
    private String marketAuctionUrl;
    private InnerBroadCast receiver;
    private Timer timer;
    private MarketHomeListAdapter mAdapter;
    /**
     * Starts true but initData sets it false before the first request.
     */
    private boolean createComplete = true;// 是否初始化数据完毕
    /**
     * Starts at 0, not -1, so ticks advance it before the first server time. Nothing is drawn then
     * because mAdapter is still null, and message 11 overwrites the value.
     */
    private long current;// 当前时间
    /**
     * Last page requested; visitInternet resets it to 1 and pullUpToLoadMore increases it.
     */
    private int page = 1;
    private String catid = "";//对应catid
    private String catname = "";
    /**
     * Copied from the first row of a non-empty reply and reset to "0" on each full refresh.
     */
    private String senceTime = "0";

    @Override
    protected void initView(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.fragment_auction_more, null);
        footerview = inflater.inflate(R.layout.normal_footer, null);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.ptr_frame);
        lv_auction = (ListView) getViewById(R.id.lv_auction);
        lv_auction.addFooterView(footerview);
        ll_footer.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        catid = bundle.getString("catid");
        catname = bundle.getString("catname");
        // The type in the query selects finished auctions; the other parameters are added per
        // request.
        marketAuctionUrl = AUrl.apiUrl + "&mod=Auction&act=getAuctionList&type=finish";
        initBroadcast();
        initPtrLayout();
        initListView();

        // Held false until the first list response, so onResume does not re-sync server time early.
        createComplete = false;
        // The ticker runs from setup so countdowns are live as soon as rows are shown.
        timer = AuctionTimeUtils.startTicker(mHandler);
        visitInternet();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onUserVisible() {

    }

    private void initListView() {
        lv_auction.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Integer division: 10 rows after page 1 gives 10 and loads page 2,
                            // while 19 rows after page 2 gives 9 and stops further loading.
                            if (tempList.size() / page >= 10) {
                                ll_footer.setVisibility(View.VISIBLE);
                                pullUpToLoadMore();
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private void pullUpToLoadMore() {
        if (World.isNetWorkConnect(mActivity)) {
            // Raised before sending, so the reply is appended rather than replacing the list.
            page++;
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("page", page);
            param.put("auth", mAuth);
            param.put("senceTime", senceTime);
            // An empty catid means the list is searched by catname as a keyword.
            if ("".equals(catid)) {
                param.put("keyWord", catname);
            }else {
                param.put("catid", catid);
            }
            mSimpleTask = new SimpleTask(mActivity, param, mHandler,marketAuctionUrl) {
                @Override
                protected Object parseResponse(JSONObject jsonobject) {
                    return ResponseParser.getInstance().parseSceneGoods(jsonobject);
                }
            };
            // No dialog here; the footer made visible by the scroll listener marks the load.
            mSimpleTask.setShowDialog(false);
            mSimpleTask.execute();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                visitInternet();
            }

        });
    }

    private void visitInternet() {
        if (World.isNetWorkConnect(mActivity)) {
            // A refresh restarts from page 1 with senceTime "0", and message 1 then clears
            // tempList.
            page = 1;
            senceTime = "0";
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("page", page);
            param.put("auth", mAuth);
            param.put("senceTime", senceTime);
            if ("".equals(catid)) {
                param.put("keyWord", catname);
            }else {
                param.put("catid", catid);
            }

            mSimpleTask = new SimpleTask(mActivity, param, mHandler,marketAuctionUrl) {
                @Override
                protected Object parseResponse(JSONObject jsonobject) {
                    return ResponseParser.getInstance().parseSceneGoods(jsonobject);
                }
            };
            // The blocking dialog is used for refreshes only.
            mSimpleTask.setShowDialog(true);
            mSimpleTask.execute();
        } else {
            // Closes the refresh header because no request was sent and no message 1 will close
            // it.
            ptrLayout.refreshComplete();
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any broadcast with the registered action reloads page 1.
     */
    public class InnerBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log("BroadCast", "广播调用到了");
            visitInternet();
        }
    }

    private void initBroadcast() {
        receiver = new InnerBroadCast();
        IntentFilter filter = new IntentFilter();
        // The same action as in AuctionMoreAllFragment, so one broadcast refreshes both lists.
        filter.addAction("com.garviria.adapter.market.AuctionMoreLatestFragment.update");
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * tempList is passed to the adapter, so changes to it are shown on the next redraw; result
     * only holds the last reply.
     */
    private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
    /**
     * Message 1 handles a list reply, 10 a ticker tick, and 11 a server time sent as a string.
     */
    private Handler mHandler = new UserInfoHandler(mActivity) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://下拉刷新与上拉加载更多
                    // A reply ends both the refresh header and the load-more footer, whichever
                    // started the request.
                    ptrLayout.refreshComplete();
                    ll_footer.setVisibility(View.GONE);
                    if (msg.obj instanceof List<?>) {
                        result = (List<HashMap<String, Object>>) msg.obj;
                        // Page 1 is a full refresh, so the old rows are dropped first.
                        if (page == 1) {
                            tempList.clear();
                        }
                        // A null or empty reply keeps the current senceTime; server time is still
                        // refreshed.
                        if (result != null && result.size() > 0) {
                            senceTime = (String) result.get(0).get("senceTime");
                            tempList.addAll(result);
                        }
                        createComplete = true;
                        // The new rows are drawn when the time reply arrives as message 11, or at
                        // the next tick if the adapter already exists.
                        AuctionTimeUtils.fetchCurrentTime(mActivity, mHandler);

                    }
                    break;
                case 10:
                    if (current != -1) {
                        // Each tick adds 1000 to the server-based time, so it moves forward
                        // without another request.
                        current += 1000;
                        if (mAdapter != null) {
                            synchronized (this) {
                                mAdapter.setCurrentTime(current);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 11:
                    if (msg.obj instanceof String) {
                        String str = (String) msg.obj;
                        // Long.parseLong throws NumberFormatException on a string that is not a
                        // number.
                        current = Long.parseLong(str);
                        analysisData();
                    }
                    break;
            }
        }
    };

    /**
     * Creates the adapter over tempList on the first call and only redraws on later calls.
     */
    private void analysisData() {
        if (mAdapter == null) {
            mAdapter = new MarketHomeListAdapter(mActivity, tempList,1);
            lv_auction.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        mFragementPageName = "拍卖即将结束页面";
        // Restarts the ticker stopped in onPause, and re-syncs server time once the first load has
        // finished.
        timer.cancel();
        // The old ticker is cancelled first so that only one posts ticks to mHandler.
        timer = AuctionTimeUtils.startTicker(mHandler);
        // Skipped until the first list reply, since initData already fetches the time through
        // message 1.
        if (createComplete) {
            AuctionTimeUtils.fetchCurrentTime(mActivity, mHandler);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "拍卖即将结束页面";
        timer.cancel();
        super.onPause();
    }

    private SimpleTask mSimpleTask;

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // Setting receiver to null makes a repeated onDestroy skip unregistering.
            mActivity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
