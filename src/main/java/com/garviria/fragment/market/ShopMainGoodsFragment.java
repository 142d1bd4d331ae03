/*
 * Lists a shop's goods in a GridView under a pull-to-refresh layout, requesting type=2 shopIndex
 * pages for the shopid argument. visitInternet loads page 1 and pullUpToLoadMore loads the next
 * page. Each reply arrives in mHandler as what 1, ends any refresh, and is merged by initGridView
 * into tempResult, which backs the adapter. One SimpleTask is created by the first request and
 * reused afterwards with a rebuilt URL. Paging is driven by a scroll listener that requests more
 * once the grid rests on its last item and the loaded rows average at least 10 per page.
 */
package com.garviria.fragment.market;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.ShopMainGoodsAdapter;
import com.garviria.handler.UserInfoHandler;
import com.garviria.api.ResponseParser;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseFragment;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.ThreadActions;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 小店首页 商品tab
 */
public class ShopMainGoodsFragment extends BaseFragment implements View.OnClickListener {

    public ShopMainGoodsFragment() {
    }

    private String shopMainGoodsUrl;
    private ShopMainGoodsAdapter adapter;
    private GridView mGridView;
    private PtrClassicFrameLayout ptrLayout;
    private SimpleTask mSimpleTask;
    private String shopid;
    /**
     * 0 until the first request; visitInternet sets it to 1 and pullUpToLoadMore increments it
     * before each further page.
     */
    private int page = 0;
    private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows of every page since the last page-1 reply; this list is cleared and refilled in place,
     * never replaced.
     */
    private List<HashMap<String, Object>> tempResult = new ArrayList<HashMap<String, Object>>();

    @Override
    public void onResume() {
        mFragementPageName = "小店首页-商品页面";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "小店首页-商品页面";
        super.onPause();


    }

    @Override
    public void onClick(View v) {

    }

    private Handler mHandler = new UserInfoHandler(mActivity) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The reply object is taken as the row list; analysisResult stops the refresh
                    // indicator before merging.
                    result = (List<HashMap<String, Object>>) msg.obj;
                    analysisResult();
                    break;

            }
        }
    };

    /**
     * 解析数据
     */
    private void analysisResult() {
        ptrLayout.refreshComplete();
        initGridView();
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.fragment_main_goods_list, null);
        ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.ptr_frame);
        mGridView = (GridView) getViewById(R.id.gv_gridview);
    }

    @Override
    protected void initData() {
        shopMainGoodsUrl = UserStatusManager.apiUrl + "&mod=Shop&act=shopIndex&type=2";
        Bundle bundle = getArguments();
        shopid = bundle.getString("shopid");
        visitInternet();
        // ptrLayout already exists from initView, so visitInternet's offline branch can call
        // refreshComplete even before the pull handler is set.
        initPtrLayout();

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onUserVisible() {

    }

    /**
     * 初始化ptrlayout
     */
    private void initPtrLayout() {
        // Ties the header's last-updated time to this fragment.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {


            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Sends the IsShopRefresh action, then reloads page 1.
                ThreadActions.getInstance().broadcastAction(mActivity, "IsShopRefresh", "");
                visitInternet();
            }
        });
    }

    private void initGridView() {
        // Page 1 replaces the rows and any other page appends.
        if (page == 1) {
            tempResult.clear();
        }
        tempResult.addAll(result);
        if (adapter == null) {
            adapter = new ShopMainGoodsAdapter(mActivity, tempResult);
            mGridView.setAdapter(adapter);
        } else {
            // The existing adapter is only notified, because tempResult is changed in place.
            adapter.notifyDataSetChanged();
        }
        // Each reply installs a new listener, which replaces the previous one.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            //加载更多功能的代码
                            if (tempResult.size() / page >= 10) {
                                pullUpToLoadMore();
                            }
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
     * 网络请求
     */
    private void visitInternet() {
        if (mApp.isNetWorkConnect(mActivity)) {
            page = 1;
            // The first request creates the task; later ones reuse it by showing its loading
            // dialog and rebuilding its URL from the new parameters.
            if (mSimpleTask == null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("auth", mAuth);
                map.put("shopid", shopid);
                mSimpleTask = new SimpleTask(mActivity, map, mHandler, shopMainGoodsUrl) {

                    @Override
                    protected Object parseResponse(JSONObject obj) {
                        return ResponseParser.getInstance().getGoodsList(obj);
                    }
                };
                mSimpleTask.sendResult(true);
                mSimpleTask.createRequest();
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("auth", mAuth);
                map.put("shopid", shopid);
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(map);
                mSimpleTask.sendResult(false);
                mSimpleTask.createRequest();
            }
        } else {
            // Ends a pull that started this call so that the header closes.
            ptrLayout.refreshComplete();
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 上拉 加载更多
     */
    private void pullUpToLoadMore() {
        if (mApp.isNetWorkConnect(mActivity)) {
            // Incremented before the request; offline calls leave it unchanged.
            page++;
            if (mSimpleTask == null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("auth", mAuth);
                map.put("shopid", shopid);

                mSimpleTask = new SimpleTask(mActivity, map, mHandler, shopMainGoodsUrl) {

                    @Override
                    protected Object parseResponse(JSONObject obj) {
                        return ResponseParser.getInstance().getGoodsList(obj);
                    }
                };
                mSimpleTask.sendResult(false);
                mSimpleTask.createRequest();
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("auth", mAuth);
                map.put("shopid", shopid);
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(map);
                mSimpleTask.sendResult(false);
                mSimpleTask.createRequest();
            }
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();

        }

    }
}
