/*
 * Shows the buyer's order list for the "send" category with pull-to-refresh and paging by
 * scrolling to the bottom. visitInternet loads page 1 and pullUpToLoadMore loads the next page
 * through one shared SimpleTask, whose parsed list arrives as message 1 on mHandler.
 * analysisResult stores each page into tempList, which backs the adapter, and broadcasts an
 * order-manager update. A receiver registered in initData reloads page 1 on each list-adapter
 * update broadcast and is unregistered in onDestroy.
 */
package com.garviria.fragment.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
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

public class BuyerGoodsManagerNeedSendFragment extends BaseFragment {

    /**
     * One task serves both first-page and load-more requests; starting either cancels the previous
     * run.
     */
    private SimpleTask mSimpleTask;
    private ListView mListView;
    private View footerview;
    private LinearLayout ll_footer;
    private PtrClassicFrameLayout ptrLayout;
    /**
     * Starts at 1, reset by visitInternet and incremented by pullUpToLoadMore; analysisResult uses
     * it to decide between replacing and appending.
     */
    private int page = 1;
    private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    /**
     * The adapter keeps this exact list, so its contents are changed in place with clear and
     * addAll.
     */
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String,Object>>();
    private String buyerGoodsManagerUrl;
    private BuyerGoodsManagerListAdapter mAdapter;

    @Override
    public void onResume() {
        // Assigned before super so BaseFragment's lifecycle code, if it reads the name, sees this
        // page's label.
        mFragementPageName = "买家订单管理-待发货页面";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "买家订单管理-待发货页面";
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Guards against unregistering when initData never ran or the receiver was already
        // released.
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);//销毁广播接收者
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        mContentView = (View) inflater.inflate(R.layout.fragment_goodsmanager_new, null);
        footerview = (View) inflater.inflate(R.layout.normal_footer, null);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
        mListView = (ListView) getViewById(R.id.lv_goods_manager);
        // The footer must be in place before setAdapter; hiding only ll_footer keeps it as a
        // counted list item.
        mListView.addFooterView(footerview);
        ll_footer.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        initBroadcast();
        String auth = World.sharedPreferences.getString("auth", "");
        // The stored auth token, or an empty string if none, is fixed into the URL once per
        // initData.
        buyerGoodsManagerUrl = UserStatusManager.apiUrl +"&mod=Buyer&act=orderList&"+"auth=" +auth;
        visitInternet();//联网访问数据
        initPtrLayout();//初始化刷新控件
        initListView();//初始化listview的监听事件，上拉加载使用
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onUserVisible() {

    }

    private Handler mHandler = new UserInfoHandler(mActivity) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           // Message 1 carries the parsed order list; the footer and refresh spinner are reset
           // even when that list is null.
           switch (msg.what) {
        case 1:
            ll_footer.setVisibility(View.GONE);
            ptrLayout.refreshComplete();
            result = (List<HashMap<String, Object>>) msg.obj;
            if (result != null) {
                analysisResult();
            }
            break;
        }
        };
    };

    private void analysisResult(){
        Intent intent = new Intent();
        // Sent after every delivered page so the hosting order-manager screen can update.
        intent.setAction("com.garviria.activity.market.BuyerOrderManagerActivity.update");
        mActivity.sendBroadcast(intent);
        
        // Page 1 replaces the rows, e.g. a refresh returning 10 rows after 25 were shown leaves
        // 10; later pages append.
        if (page == 1) {
            tempList.clear();
        	}
        tempList.addAll(result);
        
        if (mAdapter == null) {
        	mAdapter = new BuyerGoodsManagerListAdapter(mActivity, tempList,mAuth);
        	mListView.setAdapter(mAdapter);
        }else{
        	mAdapter.notifyDataSetChanged();
        }
        	
    }
    private InnerBroadCast receiver;

    private void initBroadcast() {
        receiver = new InnerBroadCast();
        IntentFilter filter = new IntentFilter();
        // Any sender of the adapter's update action makes this fragment reload page 1.
        filter.addAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
        mActivity.registerReceiver(receiver, filter);
    }

    public class InnerBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
			LogUtils.log("BroadCast", "广播调用到了");
			visitInternet();//联网访问数据
        }
    }

     private void bindWeiXin(String url) {
     }

    /**
     * 初始化刷新控件
     */
    private void initPtrLayout() {
        // The header's last-update time is tracked for this fragment.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh starts only when the list content can no longer scroll upward.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                visitInternet();//联网访问数据
            }

        });
    }

    /**
     * 初始化listview的监听事件，上拉加载使用
     */
    private void initListView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // Integer division approximates rows per page: 20 rows on page 2 gives 10
                        // and loads page 3, while 19 gives 9 and stops.
                        if ((tempList.size() / page) >= 10) {
                            // 底部更多按钮显示出来
                            ll_footer.setVisibility(View.VISIBLE);
                            // 发送请求，传入page，得到result...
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

    private void initPullList() {
    }

    /**
     * 上拉加载使用
     */
    private void pullUpToLoadMore() {
        if (World.isNetWorkConnect(mActivity)) {
            // page is only advanced when a request will be sent, so an offline attempt retries the
            // same page later.
            page++;
            if (mSimpleTask == null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", page);
                params.put("nav", "send");
                mSimpleTask = new SimpleTask(mActivity, params, mHandler, buyerGoodsManagerUrl) {
                    @Override
                    protected Object parseResponse(JSONObject content) {
                        return ResponseParser.getInstance().getSellerOrderList(content);
                    }
                };
                mSimpleTask.setShowProgress(false);
                mSimpleTask.execute();
            } else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", page);
                params.put("nav", "send");
                // Cancelling the shared task drops any pending request before the new page is
                // requested.
                mSimpleTask.cancel();
                mSimpleTask.setParams(params);
                mSimpleTask.setShowProgress(false);
                mSimpleTask.execute();
            }
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 联网获取第一页数据
     */
    private void visitInternet() {
        if (World.isNetWorkConnect(mActivity)) {
            // Setting page back to 1 makes analysisResult clear tempList when this result arrives.
            page = 1;
            if (mSimpleTask == null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", page);
                params.put("nav", "send");
                mSimpleTask = new SimpleTask(mActivity, params, mHandler, buyerGoodsManagerUrl) {
                    @Override
                    protected Object parseResponse(JSONObject content) {
                        return ResponseParser.getInstance().getSellerOrderList(content);
                    }
                };
                mSimpleTask.setShowProgress(false);
                mSimpleTask.execute();
            } else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", page);
                params.put("nav", "send");
                mSimpleTask.cancel();
                mSimpleTask.setParams(params);
                mSimpleTask.setShowProgress(false);
                mSimpleTask.execute();
            }
        } else {
            // Without this call the pull-to-refresh header would keep spinning, since no result
            // message will arrive.
            ptrLayout.refreshComplete();
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
