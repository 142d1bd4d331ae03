/*
 * Shows a paged, sortable list of goods for one category id or, when the id is empty, for a
 * keyword, with pull-to-refresh and scroll-to-bottom loading. visitInternet starts over at page 1
 * and pullUpToLoadMore asks for the next page. Both hand a SimpleTask the same parameters and
 * mHandler, and the handler merges each parsed page into tempList before analysisData shows it. A
 * page-1 reload comes from the first load in initData, a pull gesture, an update broadcast, or the
 * host activity's sort callback. The server's senceTime from each reply is sent back with the next
 * page request.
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
import com.garviria.activity.market.MarketVarietyListActivity;
import com.garviria.adapter.market.MarketHomeListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VarietyListPriceFragment extends BaseFragment {
    private ListView lv_auction;
    private MarketHomeListAdapter mAdapter;
    private String varietyListnUrl;
    private PtrClassicFrameLayout ptrLayout;
    /**
     * One-based page counter: visitInternet resets it to 1 and pullUpToLoadMore raises it before
     * requesting. The scroll check also divides by it.
     */
    private int page = 1;
    /**
     * senceTime is "0" for a first page and afterwards holds the value from the latest reply. SORT
     * starts at "2" and becomes "3" when the host reports that ascending order is not chosen.
     */
    private String senceTime = "0", SORT = "2";
    private InnerBroadCast receiver;
    private SimpleTask mSimpleTask;
    /**
     * Both come from the fragment arguments. An empty catid switches the request from a catid
     * parameter to a keyWord parameter carrying catname.
     */
    private String catid, catname;
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * listList holds only the latest page, while tempList builds up every page and is the list the
     * adapter shows. tempList must therefore be changed in place and never replaced.
     */
    private List<HashMap<String, Object>> listList = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
    private LinearLayout ll_footer;
    private View footerview;
    private Handler mHandler = new UserInfoHandler(mActivity) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // super.handleMessage sees every message first; only what == 1 is read here as a
            // loaded page.
            switch (msg.what) {
                case 1:
                    // The refresh header is closed and the footer hidden as soon as a reply
                    // arrives, even if it carries no list.
                    ptrLayout.refreshComplete();
                    ll_footer.setVisibility(View.GONE);
                    if (msg.obj instanceof HashMap) {
                        result = (HashMap<String, Object>) msg.obj;
                        // The parsed map is expected to hold "list" and "senceTime". With no list,
                        // the shown data and senceTime stay unchanged.
                        listList = (List<HashMap<String, Object>>) result.get("list");
                        if (null != listList) {
                            senceTime = (String) result.get("senceTime");
                            // A first-page reply replaces the content. For example, a refresh
                            // after three pages of 10 clears all 30 rows and then adds the new 10.
                            if (page == 1) {
                                tempList.clear();
                            }
                            tempList.addAll(listList);
                            analysisData();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The first call builds the adapter on tempList and attaches it. Later calls only notify,
     * which works because the adapter holds that same list object.
     */
    private void analysisData() {
        if (null == mAdapter) {
            mAdapter = new MarketHomeListAdapter(mActivity, tempList, 3);
            lv_auction.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Registered on the host activity, so every broadcast with this action reloads from page 1.
     * onDestroy unregisters it.
     */
    private void initBroadcast() {
        receiver = new InnerBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garviria.adapter.market.AuctionMoreLatestFragment.update");
        mActivity.registerReceiver(receiver, filter);
    }


    @Override
    public void onResume() {
        // The page name is set before super so that the statistics calls in BaseFragment report
        // this name.
        mFragementPageName = "商品分类价格页面";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "商品分类价格页面";
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Nulling after unregistering keeps a second onDestroy from unregistering twice.
        if (null != receiver) {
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
        // The footer is attached here, before analysisData sets any adapter, and stays hidden
        // until a load-more starts.
        lv_auction.addFooterView(footerview);
        ll_footer.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // getArguments must carry catid and catname. The steps then register the receiver, set up
        // pull and scroll handling, and start the first load, all while BaseFragment builds the
        // view.
        Bundle myBun = getArguments();
        catid = myBun.getString("catid");
        catname = myBun.getString("catname");
        varietyListnUrl = UserStatusManager.apiUrl + "&mod=Goods&act=getGoodsList";
        initBroadcast();
        initPtrLayout();
        initListView();
        visitInternet();
    }

    @Override
    protected void initListener() {
        ((MarketVarietyListActivity) mActivity).setOnPriceRefreshListener(new MarketVarietyListActivity.OnGoodsPriceRefreshListener() {
            @Override
            public void onRefreshData(boolean SORTASC, boolean SORTDESC) {
                if (SORTASC) {
                    SORT = "2";
                    visitInternet();
                } else {
                    SORT = "3";
                    visitInternet();
                }
            }
        });
    }

    @Override
    protected void onUserVisible() {

    }

    private void initListView() {
        lv_auction.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 滑到底部且每页都满10条时加载下一页
                        if (view.getLastVisiblePosition() == (view.getCount() - 1) && (tempList.size() / page) >= 10) {
                            ll_footer.setVisibility(View.VISIBLE);
                            pullUpToLoadMore();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * A pull starts only when the list is scrolled to the top, as PtrDefaultHandler checks, and
     * each pull reloads page 1. The last-update time is keyed to this fragment.
     */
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

    /**
     * Resetting page and senceTime first means every refresh, sort change or broadcast restarts
     * from the first page with a loading dialog. When offline, a toast shows and the pull header
     * is closed so it does not stay open.
     */
    private void visitInternet() {
        if (World.isNetWorkConnect(mActivity)) {
            page = 1;
            senceTime = "0";
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("page", page);
            params.put("auth", mAuth);
            params.put("senceTime", senceTime);
            params.put("sort", SORT);
            // "".equals is false for a null catid, so keyword mode needs catid to be exactly
            // empty.
            if ("".equals(catid)) {
                params.put("keyWord", catname);
            } else {
                params.put("catid", catid);
            }
            // The task sends its result to mHandler. parseResponse turns the JSON into the map
            // that the what == 1 branch reads.
            mSimpleTask = new SimpleTask(mActivity, params, mHandler, varietyListnUrl) {

                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    return ResponseParser.getInstance().parseAuctionList(jsonObject);
                }

            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            ptrLayout.refreshComplete();
        }
    }

    /**
     * Keeps the last senceTime, raises page before building the parameters, and shows no dialog.
     * When offline, page is left unchanged.
     */
    private void pullUpToLoadMore() {
        if (World.isNetWorkConnect(mActivity)) {
            page += 1;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("page", page);
            params.put("auth", mAuth);
            params.put("senceTime", senceTime);
            params.put("sort", SORT);
            if ("".equals(catid)) {
                params.put("keyWord", catname);
            } else {
                params.put("catid", catid);
            }
            mSimpleTask = new SimpleTask(mActivity, params, mHandler, varietyListnUrl) {

                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    return ResponseParser.getInstance().parseAuctionList(jsonObject);
                }

            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Every broadcast this receiver gets triggers a full page-1 reload, with the intent itself
     * ignored.
     */
    public class InnerBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log("BroadCast", "广播调用到了");
            visitInternet();
        }

    }

}
