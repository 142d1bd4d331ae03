/*
 * Shows the seller's after-sales order list, fetched page by page from the Seller orderList
 * endpoint with nav set to refund. visitInternet starts again from page 1 and clears the shown
 * rows, while pullUpToLoadMore asks for the next page. Both send their request through one
 * SimpleTask. Its parsed list arrives in mHandler, and analysisResult appends it to tempList.
 * Pull-to-refresh and the update broadcast both call visitInternet, and scrolling to the bottom
 * requests the next page. page and tempList are shared by these paths, and together they decide
 * whether more pages are requested.
 */
package com.garviria.activity.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.SellerGoodsManagerListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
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

/**
 * 卖家售后
 */
public class SellerRefundActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_background;
    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;
    private ListView mListView;
    private PtrClassicFrameLayout ptrLayout;
    private View footerview;// 加载更多
    private LinearLayout ll_footer;
    /**
     * Last page requested. visitInternet resets it to 1 and each load-more raises it by one, so
     * tempList.size() / page gives the average number of rows per page.
     */
    private int page = 1;
    private InnerBroadCast receiver;
    private String sellerGoodsManagerUrl;
    /**
     * Holds only the latest page and is replaced by each response. tempList keeps every page shown
     * so far and is the list handed to the adapter.
     */
    private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
    /**
     * Shared by visitInternet and pullUpToLoadMore; whichever of them runs first creates it.
     */
    private SimpleTask mSimpleTask;
    private SellerGoodsManagerListAdapter mAdapter;

    /**
     * Message what 1 carries a List of row maps in obj; handling it hides the load-more footer and
     * appends the rows.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ll_footer.setVisibility(View.GONE);
                    result = (List<HashMap<String, Object>>) msg.obj;
                    LogUtils.log("SellerRefundActivity", result.toString());
                    if (result != null) {
                        analysisResult();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 解析的结果
     */
    private void analysisResult() {
        // Appending rather than replacing is what makes load-more add rows below the current ones;
        // a fresh load empties tempList in visitInternet first.
        tempList.addAll(result);
        // The adapter is built once, on the first response, with tempList; later responses only
        // notify it.
        if (mAdapter == null) {
            mAdapter = new SellerGoodsManagerListAdapter(this, tempList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // 刷新数据完成
        ptrLayout.refreshComplete();
    }

    /**
     * Listens for the update action that SendGoodsActivity sends after a normal delivery, so this
     * list reloads from page 1.
     */
    private void initBroadcast() {
        receiver = new InnerBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garviria.adapter.market.SellerGoodsManagerListAdapter.update");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the value is already in place when BaseActivity's onResume
        // runs.
        mFragementPageName = "卖家售后";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "卖家售后";
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in initBroadcast; clearing the field means it is
        // unregistered at most once.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goodsmanager_all);
        footerview = View.inflate(this, R.layout.normal_footer, null);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.frame_ptr_classic);
        mListView = (ListView) findViewById(R.id.lv_goods_manager);
        // The footer is added before any adapter is set, and it stays hidden until a load-more
        // starts.
        mListView.addFooterView(footerview);
        ll_footer.setVisibility(View.GONE);
        ll_background = (LinearLayout) findViewById(R.id.ll_background);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);

    }

    @Override
    protected void initData() {
        // The URL is built once here from mAuth and reused by every request, so a later change to
        // mAuth does not reach this screen.
        sellerGoodsManagerUrl = UserStatusManager.apiUrl + "&mod=Seller&act=orderList&auth=" + mAuth;
        zm_tv_header.setText("售后中心");
        initBroadcast();
        // Starts the first load before the pull-to-refresh and scroll listeners are attached.
        visitInternet();
        initPtrLayout();
        initListView();
    }


    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
    }

    /**
     * 初始化自定义的下拉刷新
     */
    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Refresh is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                visitInternet();
            }
        });

    }

    /**
     * 初始化listview，设置刷新数据，上拉加载
     */
    private void initListView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE://停止滑动
                        // 判断是否是最后一行
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Integer division treats ten rows per page as a full page. Page 1
                            // with 10 rows gives 10 and loads more. Page 2 with 15 rows gives 7
                            // and stops. An empty list gives 0.
                            if (tempList.size() / page >= 10) {
                                // 加载更多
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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 联网请求
     */
    private void visitInternet() {
        if (World.isNetWorkConnect(this)) {
            // Clears the rows and notifies at once, so the old list disappears while page 1 loads
            // again.
            tempList.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            page = 1;
            // Both branches send page and nav=refund. The first call builds the task with the map;
            // later calls reuse the task and pass the map to buildUrl.
            if (mSimpleTask == null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("nav", "refund");
                mSimpleTask = new SimpleTask(SellerRefundActivity.this, map, mHandler, sellerGoodsManagerUrl) {
                    @Override
                    protected Object parseResponse(JSONObject jsonObject) {
                        return ResponseParser.getInstance().getBuyerOrderList(jsonObject);
                    }
                };
                mSimpleTask.sendResult(false);
                mSimpleTask.start();
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("nav", "refund");
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(map);
                mSimpleTask.sendResult(false);
                mSimpleTask.start();
            }
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            // Ends the pull-to-refresh state here, because no response will arrive to call
            // analysisResult.
            ptrLayout.refreshComplete();
        }

    }

    /**
     * 上拉加载更多
     */
    private void pullUpToLoadMore() {
        if (World.isNetWorkConnect(this)) {
            // page rises only when a request is actually sent, and the rows of the response are
            // appended to the current list.
            page++;
            if (mSimpleTask == null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("nav", "refund");
                mSimpleTask = new SimpleTask(SellerRefundActivity.this, map, mHandler, sellerGoodsManagerUrl) {
                    @Override
                    protected Object parseResponse(JSONObject jsonObject) {
                        return ResponseParser.getInstance().getBuyerOrderList(jsonObject);
                    }
                };
                mSimpleTask.sendResult(false);
                mSimpleTask.start();
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("page", page);
                map.put("nav", "refund");
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(map);
                mSimpleTask.sendResult(false);
                mSimpleTask.start();
            }
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    public class InnerBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log("BroadCast", "广播调用到了");
            // Any matching broadcast reloads from page 1, dropping any later pages already loaded.
            visitInternet();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            default:
                break;
        }
    }


}
