/*
 * Shows the buyer's order list under the "all" tab, with pull-to-refresh and scroll-to-end paging.
 * initData builds the list URL from the auth stored in shared preferences, registers a receiver
 * that reloads page 1 and sends the first request, and only then wires the pull header and the
 * scroll listener. All requests go through one SimpleTask: the first call creates it, and later
 * calls give it a new page map through buildUrl and send it again. Each non-null result is merged
 * into tempList by analysisResult, which also broadcasts an update to the order manager screen.
 */
package com.garviria.fragment.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.BuyerGoodsManagerListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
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

import org.json.JSONObject;

/**
 * 买家订单管理-全部
 *
 *
 */
public class BuyerGoodsManagerAllFragment extends BaseFragment {

    private ListView mListView;
    private String buyerGoodsManagerUrl;
    private BuyerGoodsManagerListAdapter mAdapter;
    private String shopid;
    private SimpleTask mSimpleTask;
    private LinearLayout ll_footer;
    private View footerview;
    /**
     * Set to 1 by a reload and raised by load-more before its request. The result handler reads it
     * to choose between clearing and appending.
     */
    private int page = 1;
    private List<HashMap<String, Object>> result = new ArrayList<>();
    /**
     * Backing list of the adapter, changed in place across pages.
     */
    private List<HashMap<String, Object>> tempList = new ArrayList<>();
    private PtrClassicFrameLayout ptrLayout;

    /**
     * Only message 1, a page result, is acted on. A null result still hides the footer and ends
     * the refresh but leaves the list unchanged.
     */
    private Handler mHandler = new UserInfoHandler(mActivity) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ll_footer.setVisibility(View.GONE);
                    ptrLayout.refreshComplete();
                    result = (List<HashMap<String, Object>>) msg.obj;
                    if (result != null) {
                        analysisResult();
                    }
                    break;

                default:
                    break;
            }
        }

    };
    private InnerBroadCast receiver;

    /**
     * 解析数据
     */
    private void analysisResult() {
        // Sent on every non-null result, load-more pages included. Its action differs from the one
        // this fragment registers, so handling a result does not trigger its own reload.
        Intent intent = new Intent();
        intent.setAction("com.garviria.activity.market.BuyerOrderManagerActivity.update");
        mActivity.sendBroadcast(intent);
        // Page 1 replaces the list, even with an empty result. Later pages append to it.
        if (page == 1) {
            tempList.clear();
        }
        tempList.addAll(result);
        // The adapter is created once on tempList with mAuth, and later results only redraw it.
        if (mAdapter == null) {
            mAdapter = new BuyerGoodsManagerListAdapter(mActivity, tempList, mAuth);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initBroadcast() {
        receiver = new InnerBroadCast();
        IntentFilter filter = new IntentFilter();
        // Any broadcast with this action refetches page 1 until onDestroy unregisters the
        // receiver.
        filter.addAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
        mActivity.registerReceiver(receiver, filter);
    }

    public class InnerBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log("BroadCast", "广播调用到了");
            visitInternet();
        }

    }

    private void bindWeiXin(String wechat) {

    }

    @Override
    public void onResume() {
        mFragementPageName = "买家订单管理-全部页面";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "买家订单管理-全部页面";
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
        mContentView = inflater.inflate(R.layout.fragment_goodsmanager_new, null);
        footerview = inflater.inflate(R.layout.normal_footer, null);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
        mListView = (ListView) getViewById(R.id.lv_goods_manager);
        mListView.addFooterView(footerview);
        ll_footer.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        initBroadcast();
        // The stored auth goes into the base URL, and an empty string is used when none is stored.
        // The request maps themselves carry only page and nav.
        String auth = World.sharedPreferences.getString("auth", "");
        buyerGoodsManagerUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=orderList&auth=" + auth;
        shopid = "";
        // The first request is sent before the pull header and scroll listener are wired.
        visitInternet();
        initPtrLayout();
        initListView();
    }

    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                visitInternet();
            }
        });
    }

    private void initListView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Integer average of items per loaded page. For example, 10 items on
                            // page 1 gives 10 and loads page 2, and 15 items after page 2 gives 7
                            // and stops.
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

    @Override
    protected void initListener() {
    }

    private void initPullList() {

    }

    @Override
    protected void onUserVisible() {

    }

    /**
     * Requests the next page. page is raised first, so the result is appended rather than
     * replacing the list.
     */
    private void pullUpToLoadMore() {
        if (World.isNetWorkConnect(mActivity)) {
            page++;
            // Whichever of this method and visitInternet runs first creates the shared task, with
            // the same URL and parser in both.
            if (mSimpleTask == null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("nav", "all");
                mSimpleTask = new SimpleTask(mActivity, map, mHandler, buyerGoodsManagerUrl) {
                    @Override
                    protected Object parseResponse(JSONObject jsonObj) {
                        return ResponseParser.getInstance().getSellerOrderList(jsonObj);
                    }
                };
                mSimpleTask.setShowDialog(false);
                mSimpleTask.createRequest();
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("nav", "all");
                mSimpleTask.showLoadingDialog();
                // The reused task receives a fresh map holding the new page and nav "all" before
                // it is sent again.
                mSimpleTask.buildUrl(map);
                mSimpleTask.setShowDialog(false);
                mSimpleTask.createRequest();
            }
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads from page 1 through the shared task. When offline it shows a toast and ends any pull
     * refresh so the header closes.
     */
    private void visitInternet() {
        if (World.isNetWorkConnect(mActivity)) {
            page = 1;
            if (mSimpleTask == null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("nav", "all");
                mSimpleTask = new SimpleTask(mActivity, map, mHandler, buyerGoodsManagerUrl) {
                    @Override
                    protected Object parseResponse(JSONObject jsonObj) {
                        return ResponseParser.getInstance().getSellerOrderList(jsonObj);
                    }
                };
                mSimpleTask.setShowDialog(false);
                mSimpleTask.createRequest();
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("nav", "all");
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(map);
                mSimpleTask.setShowDialog(false);
                mSimpleTask.createRequest();
            }
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            ptrLayout.refreshComplete();
        }
    }

}
