/*
 * Shows the auction list of type "all" for one category or keyword, with pull-down refresh and
 * loading of further pages when scrolled to the end. Requests go out through SimpleTask and come
 * back to mHandler as message 1. That message stores the rows in tempList, then asks
 * AuctionTimeUtils for server time, which arrives as message 11 and builds or refreshes the
 * adapter. A ticker started on setup and on each resume posts message 10, which moves the current
 * time forward and redraws each row against it. A broadcast also triggers a reload of page 1.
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
 * Holds paging state, the server clock and the accumulated rows in fields shared by the scroll
 * listener, the refresh handler and mHandler.
 */
public class AuctionMoreAllFragment extends BaseFragment {
    private View footerview;
    private LinearLayout ll_footer;
    private PtrClassicFrameLayout ptrLayout;
    private ListView lv_auction;
    /**
     * Number of the last page requested: visitInternet sets it back to 1 and pullUpToLoadMore adds
     * 1 before sending.
     */
    private int page = 1;
    private String catid = "";//对应catid
    private String catname = "";
    /**
     * Server time given to the adapter; stays -1 until the first message 11, so ticks before then
     * are ignored.
     */
    private long current = -1;

    private Timer timer;
    private String marketAuctionUrl;
    private InnerBroadCast receiver;
    private MarketHomeListAdapter mAdapter;
    /**
     * Value read from the first row of the latest non-empty reply and sent with later page
     * requests; a full refresh resets it to "0".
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
        // The fixed query part selects the "all" list; page, auth, senceTime and catid or keyWord
        // are added per request.
        marketAuctionUrl = AUrl.apiUrl + "&mod=Auction&act=getAuctionList&type=all";
        initBroadcast();
        initPtrLayout();
        initListView();
        // Stops onResume from re-fetching time until the first list response has been handled.
        createComplete = false;

        // Ticks must run from the start so the countdown keeps moving once the adapter exists.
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
                        // Integer division means more is loaded only while every page so far
                        // averaged at least 10 rows: 10 rows on page 1 gives 10 and loads page 2,
                        // 9 rows gives 9 and stops, and 25 rows after page 2 gives 12 and loads
                        // page 3.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (tempList.size() / page >= 10) {
                                ll_footer.setVisibility(View.VISIBLE);
                                pullUpToLoadMore(catid);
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
            // A refresh always restarts at page 1 with senceTime "0", so the reply replaces
            // tempList instead of being appended.
            page = 1;
            senceTime = "0";
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("page", page);
            param.put("auth", mAuth);
            param.put("senceTime", senceTime);
            // An empty catid switches the request to a keyword search on catname.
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
            // The blocking dialog is shown for a full refresh only; load more uses the list footer
            // instead.
            mSimpleTask.setShowDialog(true);
            mSimpleTask.execute();
        } else {
            // Ends the pull-down animation, since no reply will arrive to end it through message
            // 1.
            ptrLayout.refreshComplete();
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Any broadcast with the registered action reloads page 1 of this list.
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
        // The action matches the one registered in AuctionMoreFinishFragment, so one broadcast
        // refreshes both lists.
        filter.addAction("com.garviria.adapter.market.AuctionMoreLatestFragment.update");
        mActivity.registerReceiver(receiver, filter);
    }


    private void pullUpToLoadMore(String id) {
        if (World.isNetWorkConnect(mActivity)) {
            // The page is raised before the request, so the reply handled in message 1 sees page
            // above 1 and appends.
            page++;
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("page", page);
            param.put("auth", mAuth);
            param.put("senceTime", senceTime);
            if ("".equals(id)) {
                param.put("keyWord", catname);
            }else {
                param.put("catid", id);
            }

            mSimpleTask = new SimpleTask(mActivity, param, mHandler,marketAuctionUrl) {
                @Override
                protected Object parseResponse(JSONObject jsonobject) {
                    return ResponseParser.getInstance().parseSceneGoods(jsonobject);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.execute();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * result keeps only the latest reply; tempList collects every page and is the list the adapter
     * shows, so clearing or adding to it changes the adapter's rows directly.
     */
    private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
    /**
     * Message 1 is a list reply, 10 is a ticker tick and 11 carries the server time as a string.
     */
    private Handler mHandler = new UserInfoHandler(mActivity) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://下拉刷新与上拉加载更多
                    // Both the refresh header and the load-more footer are closed for either kind
                    // of request.
                    ptrLayout.refreshComplete();
                    ll_footer.setVisibility(View.GONE);
                    if (msg.obj instanceof List<?>) {
                        result = (List<HashMap<String, Object>>) msg.obj;
                        // Page 1 means a full refresh, so older rows are dropped before the new
                        // ones are added.
                        if (page == 1) {
                            tempList.clear();
                        }
                        // A null or empty result leaves senceTime as it was. Server time is still
                        // re-fetched below.
                        if (result != null && result.size() > 0) {
                            senceTime = (String) result.get(0).get("senceTime");
                            tempList.addAll(result);
                        }
                        createComplete = true;
                        // The new rows appear once the server time returns as message 11, or at
                        // the next tick once the adapter exists.
                        AuctionTimeUtils.fetchCurrentTime(mActivity, mHandler);
                    }
                    break;
                case 10:
                    if (current != -1) {
                        // Each tick moves the held server time on by 1000 rather than reading the
                        // device clock.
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
                        // A string that is not a number makes Long.parseLong throw
                        // NumberFormatException.
                        current = Long.parseLong(str);
                        analysisData();
                    }
                    break;
            }
        }
    };

    /**
     * The first call creates the adapter over tempList; later calls only redraw, since tempList is
     * already shared with it.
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
        mFragementPageName = "拍卖全部页面";
        // Restarts the ticker cancelled in onPause, and re-syncs server time once the first load
        // has completed.
        timer.cancel();
        // Cancelling first leaves only one ticker posting to mHandler.
        timer = AuctionTimeUtils.startTicker(mHandler);
        if (createComplete) {
            AuctionTimeUtils.fetchCurrentTime(mActivity, mHandler);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Set true by the first list reply; onResume re-syncs server time only after that.
     */
    private boolean createComplete = false;

    @Override
    public void onPause() {
        mFragementPageName = "拍卖全部页面";
        // Stops ticks while the page is not in front; onResume starts a new ticker.
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }

    private SimpleTask mSimpleTask;

    @Override
    public void onDestroy() {
        // Nulling the receiver keeps a second onDestroy from unregistering it twice.
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
}
