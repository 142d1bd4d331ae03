/*
 * Shows a shop's goods as a two-column grid in a load-more RecyclerView, fetched page by page from
 * the type=2 shopIndex endpoint for the shopid argument. visitInternet requests page 1, and
 * pullUpToLoadMore adds a loading footer and then requests the next page. Every reply reaches
 * mHandler as what 1. initGridView merges it into tempResult, passes that list to the adapter and
 * removes the footer. A single SimpleTask is created by the first request and reused afterwards
 * with a rebuilt URL, while initRecyclerView sets column spacing and a span size per adapter mode.
 */
package com.garviria.fragment.market;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.ShopMainGoodsAdapter1;
import com.garviria.handler.UserInfoHandler;
import com.garviria.api.ResponseParser;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseFragment;
import com.garviria.utils.UserStatusManager;
import com.garviria.yfrecyclerview.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 小店首页 商品tab
 */
public class ShopMainGoodsFragment1 extends BaseFragment implements View.OnClickListener {

    public ShopMainGoodsFragment1() {
    }

    private String shopMainGoodsUrl;
    private ShopMainGoodsAdapter1 adapter;
    private GridLayoutManager mLayoutManager;
    private LoadMoreRecyclerView mRecyclerView;
    private SimpleTask mSimpleTask;
    private String shopid;
    /**
     * visitInternet resets it to 1 and pullUpToLoadMore increments it, so initGridView clears the
     * rows only for page-1 replies.
     */
    private int page = 1;
    private ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows of every page since the last page-1 reply; this is the list given to the adapter.
     */
    private ArrayList<HashMap<String, Object>> tempResult = new ArrayList<HashMap<String, Object>>();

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
                    // Unchecked cast: a what 1 reply must carry an ArrayList of row maps.
                    result = (ArrayList<HashMap<String, Object>>) msg.obj;
                    analysisResult();
                    break;

            }
        }
    };

    /**
     * 解析数据
     */
    private void analysisResult() {
        initGridView();
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.fragment_main_goods_list1, null);
        mRecyclerView = (LoadMoreRecyclerView) getViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    @Override
    protected void initData() {
        shopMainGoodsUrl = UserStatusManager.apiUrl + "&mod=Shop&act=shopIndex&type=2";
        Bundle bundle = getArguments();
        shopid = bundle.getString("shopid");
        // Sends the page-1 request first, then configures the list that its reply will fill.
        visitInternet();
        initRecyclerView();

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onUserVisible() {

    }


    /**
     * 加载列表
     */
    private void initGridView() {
        if (page == 1) {
            tempResult.clear();
        }
        tempResult.addAll(result);
        // Built once with the shared list and the RecyclerView; later replies pass tempResult
        // through setData.
        if (adapter == null) {
            adapter = new ShopMainGoodsAdapter1(mActivity, tempResult, mRecyclerView);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setData(tempResult);
        }
        // Removes the footer added by pullUpToLoadMore and marks the load finished so auto
        // load-more can fire again.
        if (adapter != null) {
            adapter.removeFooter(0);
        }
        mRecyclerView.notifyMoreFinish(true);
    }

    /**
     * Splits the gap between columns: an item whose position is a multiple of item_column gets
     * spacing on its right, and every other item gets it on its left.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private int item_column;

        public GridSpacingItemDecoration(int spacing, int item_column) {
            // 分割线的值是传入的值的2倍

            this.spacing = spacing;
            this.item_column = item_column;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // With 2 columns and spacing 5, positions 0, 2 and 4 get right 5 and positions 1, 3
            // and 5 get left 5, so neighbouring cells sit 10 px apart and the outer edges get
            // none.
            if (parent.getChildPosition(view) % item_column == 0) {
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
            }


        }

    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Two columns, which the span lookup below can merge into one full-width item.
        mLayoutManager = new GridLayoutManager(mActivity, 2);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // 5 px on one side of each item, giving 10 px between the two columns.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5, 2));
        mRecyclerView.setAutoLoadMoreEnable(true);

        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (mApp.isNetWorkConnect(mActivity)) {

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
                    // Releases the drawing cache of each recycled item view.
                    holder.itemView.destroyDrawingCache();
                }
            }
        });
        // adapter 处于模式 3 时每项占满整行，否则占一列
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // Evaluated per position from the adapter's current mMode at layout time, e.g.
                // mode 3 returns getSpanCount(), which is 2 here.
                return adapter.mMode == 3 ? mLayoutManager
                        .getSpanCount() : 1;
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
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 上拉 加载更多
     */
    private void pullUpToLoadMore() {
        if (mApp.isNetWorkConnect(mActivity)) {
            // The footer is added before the page counter moves, and initGridView removes it when
            // the page arrives.
            adapter.addFooter(0);
            // Incremented before the request; offline calls leave both the footer and the page
            // unchanged.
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
