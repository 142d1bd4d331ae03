/*
 * Shows the buyer's order list for the "take" category, loaded in pages of at least ten rows with
 * pull-to-refresh and scroll-to-bottom paging. visitInternet resets to page 1 and pullUpToLoadMore
 * advances the page. Both reuse one SimpleTask whose parsed list comes back as message 1 on
 * mHandler. analysisResult then merges that list into tempList, which backs the adapter, and
 * broadcasts an order-manager update. A registered receiver reloads page 1 whenever a list-adapter
 * update broadcast arrives, and bindWeiXin opens AskRefundActivity for the selected row after a
 * successful bind.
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
import com.garviria.activity.market.AskRefundActivity;
import com.garviria.adapter.market.BuyerGoodsManagerListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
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

import org.apache.http.Header;
import org.json.JSONObject;

public class BuyerGoodsManagerNeedReceiveFragment extends BaseFragment {

    /**
     * Shared by first-page loads and load-more; each new request cancels whatever this task was
     * running, so only the latest request's result is expected.
     */
    private SimpleTask mSimpleTask;
    private ListView mListView;
    private View footerview;
    private LinearLayout ll_footer;
    private PtrClassicFrameLayout ptrLayout;
    /**
     * Current page number: reset to 1 by visitInternet, incremented by pullUpToLoadMore, and read
     * by analysisResult and the scroll check.
     */
    private int page = 1;
    /**
     * Only the most recent page delivered to mHandler; tempList holds the accumulated rows.
     */
    private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    /**
     * Backing list handed to the adapter once, so it is only ever cleared and appended in place,
     * never reassigned; a new list would leave the adapter showing stale rows.
     */
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String,Object>>();
    private String buyerGoodsManagerUrl;
    private BuyerGoodsManagerListAdapter mAdapter;

    @Override
    public void onResume() {
        // Set before the super call so that any use of the name in BaseFragment's onResume sees
        // this page's value.
        mFragementPageName = "买家订单管理-待收货页面";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "买家订单管理-待收货页面";
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver is registered in initData; the null check plus reset keeps it from being
        // unregistered twice.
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
        // Only the inner layout is hidden, so the footer view stays in the list and is still
        // counted by getCount in the scroll check.
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        ptrLayout = (PtrClassicFrameLayout) getViewById(R.id.frame_ptr_classic);
        mListView = (ListView) getViewById(R.id.lv_goods_manager);
        // Added before any adapter is set, which older ListView versions require for footers.
        mListView.addFooterView(footerview);
        ll_footer.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        initBroadcast();
        // The auth token falls back to an empty string when none is stored; it is baked into the
        // URL once, so a later login change needs initData to run again.
        String auth = World.sharedPreferences.getString("auth", "");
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
           // Only message 1 is handled; it carries the list parsed by getSellerOrderList, and a
           // null list leaves the visible rows untouched while still stopping the refresh spinner
           // and hiding the footer.
           switch (msg.what) {
        case 1:
            ll_footer.setVisibility(View.GONE);
            ptrLayout.refreshComplete();
            result = (List<HashMap<String, Object>>) msg.obj;
            LogUtils.log("BuyerGoodsManagerNeedPayFragment", String.valueOf(result));
            if (result != null) {
                analysisResult();
            }
            break;
        }
        };
    };

    private void analysisResult(){
        Intent intent = new Intent();
        // Notifies the hosting order-manager screen after every successful load, whether first
        // page or later page.
        intent.setAction("com.garviria.activity.market.BuyerOrderManagerActivity.update");
        mActivity.sendBroadcast(intent);
        
        // A first-page load replaces the rows; later pages append, e.g. 10 rows on page 1 plus 10
        // on page 2 give 20 in tempList.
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
        // Listens for the adapter's update action, so an action taken on a row, or the broadcast
        // in bindWeiXin, reloads page 1 here.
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

    /**
     * Performs a GET on the given URL behind mDialog. On status 1 it branches on the selected
     * row's "nav" value. Any exception from JSON parsing, row lookup or number parsing is only
     * logged, and a non-1 status shows the server's msg.
     */
    private void bindWeiXin(String url) {
        mDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams mRequestParams = new RequestParams();
        client.get(url, mRequestParams, new AsyncResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mDialog.dismiss();
                mDialog.cancel();
                LogUtils.log("statusCode", String.valueOf(statusCode));
                LogUtils.log("responseBody", new String(responseBody));
                try {
                    JSONObject mJson = new JSONObject(new String(responseBody));
                    int status = mJson.getInt("status");
                    String msg = mJson.getString("msg");
                    if (status == 1) {
                        Toast.makeText(mActivity, "绑定微信成功！", Toast.LENGTH_SHORT).show();
                        // The row is taken from result at UserStatusManager.selectedIndex, which
                        // is set outside this class and reset to -1 after either branch.
                        if ("send".equals(result.get(UserStatusManager.selectedIndex).get("nav"))) {
                            Intent intent = new Intent();
                            // Triggers this fragment's own receiver, so the list reloads from page
                            // 1 before the refund screen opens.
                            intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
                            mActivity.sendBroadcast(intent);
                            
                            Intent mIntent = new Intent(mActivity,AskRefundActivity.class);
                            mIntent.putExtra("ordersn", (String) result.get(UserStatusManager.selectedIndex).get("ordersn"));
                            // For a "send" row the refund amount is the raw "sum" string, passed
                            // through unchanged.
                            mIntent.putExtra("refundPrice", (String) result.get(UserStatusManager.selectedIndex).get("sum"));
                            startActivity(mIntent);
                            
                        } else if ("take".equals(result.get(UserStatusManager.selectedIndex).get("nav"))) {
                            Intent intent = new Intent();
                            intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
                            mActivity.sendBroadcast(intent);
                            
                            Intent mIntent = new Intent(mActivity,AskRefundActivity.class);
                            mIntent.putExtra("ordersn", (String) result.get(UserStatusManager.selectedIndex).get("ordersn"));
                            String sum = (String) result.get(UserStatusManager.selectedIndex).get("sum");
                            String pricecarriage = (String) result.get(UserStatusManager.selectedIndex).get("pricecarriage");
                            // For a "take" row carriage is excluded: sum "30.00" and pricecarriage
                            // "5.00" give 25.0, sent as the string "25.0".
                            float refundPrice = Float.parseFloat(sum) - Float.parseFloat(pricecarriage);
                            mIntent.putExtra("refundPrice", String.valueOf(refundPrice));
                            
                            startActivity(mIntent);
                        }
                        UserStatusManager.selectedIndex = -1;
                    } else {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.log("e", e.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                mDialog.dismiss();
                mDialog.cancel();
                Toast.makeText(mActivity, "网络访问失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化刷新控件
     */
    private void initPtrLayout() {
        // Ties the header's last-update time to this fragment.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the default handler reports the list scrolled to
                // its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads page 1; the spinner is stopped in mHandler or, when
                // offline, in visitInternet.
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
                        // Integer division estimates whether the last page was full: page 1 with
                        // 10 rows gives 10 and loads more, while page 2 with 15 rows gives 7 and
                        // stops.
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
        // When offline, page is left unchanged, so the next attempt requests the same page again.
        if (World.isNetWorkConnect(mActivity)) {
            page++;
            if (mSimpleTask == null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", page);
                params.put("nav", "take");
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
                params.put("nav", "take");
                // Cancelling first means a pending first-page load is dropped in favour of this
                // page.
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
            // Resetting page here makes analysisResult clear tempList when this result arrives.
            page = 1;
            if (mSimpleTask == null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", page);
                params.put("nav", "take");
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
                params.put("nav", "take");
                mSimpleTask.cancel();
                mSimpleTask.setParams(params);
                mSimpleTask.setShowProgress(false);
                mSimpleTask.execute();
            }
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            // Stops the pull spinner, which would otherwise wait for a message that never comes.
            ptrLayout.refreshComplete();
        }
    }
}
