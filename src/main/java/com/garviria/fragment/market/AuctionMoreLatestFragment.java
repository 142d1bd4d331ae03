/*
 * Shows a paged, pull-to-refresh list of the latest auction items, filtered by category id or by
 * keyword, with countdown times driven by a clock value. initData reads the arguments, wires the
 * broadcast receiver, the pull header and the scroll listener, starts the ticker and loads page 1.
 * Each page result is merged into tempList and then requests the current time. Message 11 carries
 * that time into current and attaches or redraws the adapter, and ticker messages (10) add 1000 to
 * current and redraw the rows. page, senceTime and tempList are shared by the request, result and
 * scroll paths, so a page-1 reload resets page and senceTime before it sends.
 */
package com.garviria.fragment.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.MarketHomeListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AuctionTimeUtils;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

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
 * 拍卖-最新拍品页面
 *
 */
public class AuctionMoreLatestFragment extends BaseFragment implements View.OnClickListener {

    /**
     * False from initData until the first page result arrives, so onResume leaves the time fetch
     * to the result handler while that load is pending; each result sets it back to true.
     */
    private boolean createComplete = true;
    private ListView lv_auction;
    private int page = 1;
    private MarketHomeListAdapter mAdapter;
    private View footerview;
    private LinearLayout ll_footer;
    private PtrClassicFrameLayout ptrLayout;
    private String catid = "";
    private String catname = "";
    private String marketAuctionUrl;
    private SimpleTask mSimpleTask;
    private Timer timer;
    /**
     * Clock value handed to the adapter. It starts at 0, is replaced by message 11 and grows by
     * 1000 on each tick, and ticks are ignored while it equals -1.
     */
    private long current;
    /**
     * Sent with every request. It is "0" for page 1 and afterwards holds the first item's
     * senceTime from the latest non-empty result, so load-more requests carry the value from the
     * page before.
     */
    private String senceTime = "0";
    /**
     * result holds only the latest page. tempList is the accumulated list the adapter is built on,
     * so it is cleared and appended in place rather than replaced.
     */
    private List<HashMap<String, Object>> result = new ArrayList<>();
    private List<HashMap<String, Object>> tempList = new ArrayList<>();

    /**
     * Handles three messages: page results (1), ticker steps (10) and the current time as a string
     * (11).
     */
    private Handler mHandler = new UserInfoHandler(mActivity) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ptrLayout.refreshComplete();
                    ll_footer.setVisibility(View.GONE);
                    // A message 1 whose obj is not a List still ends the pull refresh and hides
                    // the footer, but changes neither the list nor createComplete.
                    if (msg.obj instanceof List) {
                        result = (List<HashMap<String, Object>>) msg.obj;
                        // Page 1 replaces the list, even with no items; any later page is
                        // appended to it.
                        if (page == 1) {
                            tempList.clear();
                        }
                        if (result != null && result.size() > 0) {
                            // Only the first item's senceTime is kept. An empty page leaves the
                            // previous value in place.
                            senceTime = (String) result.get(0).get("senceTime");
                            tempList.addAll(result);
                        }
                        createComplete = true;
                        // The list view is not updated here. Rows change only when the time
                        // arrives as message 11 and analysisData runs.
                        AuctionTimeUtils.fetchCurrentTime(mActivity, mHandler);
                    }
                    break;
                case 10:
                    // At -1 the tick is skipped entirely: current does not advance and the adapter
                    // is not redrawn.
                    if (current != -1) {
                        current = current + 1000;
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
                        String temp = (String) msg.obj;
                        // Replacing current with the fetched time resynchronizes the countdowns
                        // before the rows are drawn.
                        current = Long.parseLong(temp);
                        analysisData();
                    }
                    break;
            }
        }
    };

    /**
     * The first call creates the adapter on tempList and binds it. Later calls only redraw,
     * because tempList is changed in place.
     */
    private void analysisData() {
        if (mAdapter == null) {
            mAdapter = new MarketHomeListAdapter(mActivity, tempList, 1);
            lv_auction.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private InnerBroadCast receiver;

    /**
     * Any broadcast with this action reloads page 1 until onDestroy unregisters the receiver.
     */
    private void initBroadcast() {
        receiver = new InnerBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garviria.adapter.market.AuctionMoreLatestFragment.update");
        mActivity.registerReceiver(receiver, filter);
    }

    public class InnerBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtils.log("BroadCast", "广播调用到了");
            visitInternet();
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    public void onResume() {
        mFragementPageName = "拍卖最新拍品页面";
        // The ticker that initData or an earlier resume started is replaced, so only one runs,
        // also after onPause cancelled it before the first load finished.
        timer.cancel();
        timer = AuctionTimeUtils.startTicker(mHandler);
        // True once at least one result has arrived. In that case the clock is refetched, because
        // the ticker was stopped while the fragment was paused.
        if (createComplete) {
            AuctionTimeUtils.fetchCurrentTime(mActivity, mHandler);
        }
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "拍卖最新拍品页面";
        // With the ticker cancelled, current stays frozen while paused. onResume starts a new
        // ticker and refetches the time.
        if (timer != null)
            timer.cancel();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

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
        // An empty catid makes every request a keyword search on catname instead of a category
        // query.
        catid = bundle.getString("catid");
        catname = bundle.getString("catname");
        marketAuctionUrl = UserStatusManager.apiUrl + "&mod=Auction&act=getAuctionList&type=latest";
        initBroadcast();
        initPtrLayout();
        initListView();
        // The first load is marked as pending before the ticker starts and the request goes out.
        createComplete = false;
        timer = AuctionTimeUtils.startTicker(mHandler);
        visitInternet();
    }

    @Override
    protected void initListener() {

    }

    private void initListView() {
        lv_auction.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The footer is part of getCount, so this is true only when the list has
                        // stopped scrolling with its last row visible.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Integer average of items per loaded page, used to guess whether more
                            // exist. For example, page 1 with 10 items gives 10/1=10 and loads
                            // page 2. If page 2 adds 5 items, 15/2=7 and no further page is
                            // requested.
                            if (tempList.size() / page >= 10) {
                                ll_footer.setVisibility(View.VISIBLE);
                                pullUpToLoadMore();
                            }
                        }
                        break;

                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Fetches the next page without a dialog. page is raised before sending, so the result handler
     * appends to tempList instead of clearing it.
     */
    private void pullUpToLoadMore() {
        if (World.isNetWorkConnect(mActivity)) {
            page++;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", page);
            map.put("auth", mAuth);
            map.put("senceTime", senceTime);
            if ("".equals(catid)) {
                map.put("keyWord", catname);
            } else {
                map.put("catid", catid);
            }
            mSimpleTask = new SimpleTask(mActivity, map, mHandler, marketAuctionUrl) {

                @Override
                protected Object parseResponse(JSONObject jsonObj) {
                    return ResponseParser.getInstance().parseSceneGoods(jsonObj);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Pull-to-refresh may start only when the library's default check finds the
                // content can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                visitInternet();
            }
        });
    }

    /**
     * Reloads from page 1 with senceTime reset to "0" and a loading dialog, and the result then
     * replaces tempList. When offline it shows a toast and ends any pull refresh, so the header
     * does not stay open.
     */
    private void visitInternet() {
        if (World.isNetWorkConnect(mActivity)) {
            page = 1;
            senceTime = "0";
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", page);
            map.put("auth", mAuth);
            map.put("senceTime", senceTime);
            if ("".equals(catid)) {
                map.put("keyWord", catname);
            } else {
                map.put("catid", catid);
            }
            mSimpleTask = new SimpleTask(mActivity, map, mHandler, marketAuctionUrl) {

                @Override
                protected Object parseResponse(JSONObject jsonObj) {
                    return ResponseParser.getInstance().parseSceneGoods(jsonObj);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            ptrLayout.refreshComplete();
        }
    }

}
