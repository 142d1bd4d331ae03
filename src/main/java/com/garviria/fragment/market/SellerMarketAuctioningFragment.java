/*
 * Lists the seller's auctions for the "ing" action in a pull-to-refresh ListView, with
 * page-by-page loading and long-press deletion. visitInternet fetches page 1 on start, on
 * pull-down and on the update broadcast; pullUpToLoadMore fetches the next page once the footer
 * comes into view. Every page result goes through mHandler into analysisResult, which rebuilds or
 * extends tempList, the list the adapter draws from. deleteAuction edits tempList directly on
 * success and bumps deleteItemCount, which the scroll listener adds back when deciding whether
 * more pages exist.
 */
package com.garviria.fragment.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.SellerMarketAuctionListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseFragment;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.LogUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerMarketAuctioningFragment extends BaseFragment {
    private PtrClassicFrameLayout ptrLayout;
    private LinearLayout ll_footer;
    private View footerview;
    private ListView mListView;
    /**
     * Current page number; 1 means the next merge replaces tempList, higher values mean it
     * appends.
     */
    private int page = 1;
    private SellerMarketAuctionListAdapter mAdapter;
    private SimpleTask mSimpleTask;
    // 请求url
    private String sellerMarketAuction;
    private String deleteAuctionUrl;

    private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    /**
     * Backing list shared with the adapter; never reassigned, only cleared, extended or shortened,
     * each time followed by notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
    private InnerBroadCast receiver;
    /**
     * Successful deletes so far. Only initData sets it back to zero, so it keeps growing across
     * pull-to-refresh reloads.
     */
    private int deleteItemCount = 0;

    /**
     * 解析数据
     */
    private void analysisResult() {
        // Page 1 means a fresh load, so old rows are dropped before the new ones are added.
        if (page == 1) {
            tempList.clear();
        }
        tempList.addAll(result);
        if (mAdapter == null) {
            // Built once with the "ing" tag on the first non-null result. Later results only
            // notify, since the adapter holds tempList itself.
            mAdapter = new SellerMarketAuctionListAdapter(mActivity, tempList, mAuth, "ing", ptrLayout, mDialog);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles what 1 from every request: hides the footer, ends any pull-down animation, then
     * merges the list in msg.obj if there is one.
     */
    private Handler mHandler = new UserInfoHandler(mActivity) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ll_footer.setVisibility(View.GONE);
                    ptrLayout.refreshComplete();
                    result = (List<HashMap<String, Object>>) msg.obj;
                    // Null results, such as the one deleteAuction's parser returns, skip the
                    // merge.
                    if (result != null) {
                        analysisResult();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private void initBroadcast() {
        receiver = new InnerBroadCast();
        IntentFilter filter = new IntentFilter();
        // Same action as the "fail" fragment, so a single broadcast refreshes both lists.
        filter.addAction("com.garviria.adapter.market.SellerMarketAuctionFragment.update");
        mActivity.registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        // Assigned before super so the base class already has this page name when its lifecycle
        // method runs.
        super.mFragementPageName = "买家拍卖列表-拍卖竞拍中页面";
        super.onResume();
    }

    @Override
    public void onPause() {
        super.mFragementPageName = "买家拍卖列表-拍卖竞拍中页面";
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering only once; a repeated unregisterReceiver call would throw
        // IllegalArgumentException.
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
        // Added before setAdapter, as older Android versions require. The footer then sits at
        // position tempList.size(), the last row counted by getCount().
        mListView.addFooterView(footerview);
        ll_footer.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // The receiver is registered and both URLs are built before the first visitInternet sends
        // a request.
        initBroadcast();
        // 删除suburl
        deleteAuctionUrl = UserStatusManager.apiUrl + "&mod=Auction&act=delAuction";
        sellerMarketAuction = UserStatusManager.apiUrl + "&mod=Auction&act=sellerAuction";
        deleteItemCount = 0;
        visitInternet();
        initPtrLayout();
        initListView();
    }

    @Override
    protected void initListener() {
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rejects the footer row, whose position is tempList.size(), and any long press on
                // an empty list.
                if (null != tempList && tempList.size() > 0 && position < tempList.size()) {
                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(30);
                    showPopupWindow(position);
                }
                return true;
            }
        });
    }

    private void showPopupWindow(final int position) {
        View view = View.inflate(mActivity, R.layout.popupwindow_longclick, null);
        LinearLayout ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
        LinearLayout ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
        // Popup covers the whole screen with a translucent background. A tap on its ll_parent
        // closes it; ll_delete leads to a confirm dialog.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_background_99)));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(ll_parent, Gravity.CENTER, 0, 0);
        ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AbstractDialogFactory() {
                    @Override
                    protected void onConfirm() {
                        // Reads gid at confirm time from the row at the long-pressed position,
                        // then closes the popup without waiting for the request.
                        deleteAuction((String) tempList.get(position).get("gid"), position);
                        popupWindow.dismiss();
                    }

                    @Override
                    protected void onCancel() {
                        popupWindow.dismiss();
                    }
                }.createTypeSetDialog(getContext(), "温馨提示", "是否要删除该拍卖");
            }
        });
    }

    @Override
    protected void onUserVisible() {
    }

    /**
     * 初始化ptrLayout
     */
    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh can only start when the ListView is at its top, so an ordinary upward
                // scroll is not taken for a pull.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down restarts paging at page 1.
                visitInternet();
            }
        });
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if ((view.getLastVisiblePosition() == view.getCount() - 1) && ((tempList.size() + deleteItemCount) / page >= 10)) {
                            ll_footer.setVisibility(View.VISIBLE);
                            pullUpToLoadMore();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    /**
     * 上拉加载更多
     */
    private void pullUpToLoadMore() {
        if (World.isNetWorkConnect(mActivity)) {
            // Incremented before the request so the merge appends. Offline it is left as it was
            // and only a toast shows.
            page++;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", page);
            map.put("auth", mAuth);
            map.put("action", "ing");
            mSimpleTask = new SimpleTask(mActivity, map, mHandler, sellerMarketAuction) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseDealList(response);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }


    private void visitInternet() {
        if (World.isNetWorkConnect(mActivity)) {
            page = 1;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", page);
            map.put("auth", mAuth);
            map.put("action", "ing");
            mSimpleTask = new SimpleTask(mActivity, map, mHandler, sellerMarketAuction) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    // Unlike the "fail" fragment, a successful page-1 reply does not reset
                    // deleteItemCount here.
                    return ResponseParser.getInstance().parseDealList(response);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            // Without a network no request runs, so the pull-down header is closed directly.
            ptrLayout.refreshComplete();
        }
    }

    private void deleteAuction(String gid, final int position) {
        if (World.isNetWorkConnect(mActivity)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("gid", gid);
            map.put("auth", mAuth);
            mSimpleTask = new SimpleTask(mActivity, map, mHandler, deleteAuctionUrl) {
                @Override
                protected Object parseResponse(JSONObject response) {

                    try {
                        String msg = response.getString("msg");
                        // The server message is toasted for success and failure alike.
                        ToastUtil.showToast(mActivity, msg);
                        int status = response.getInt("status");
                        if (status == 1) {
                            // On status 1 the row is removed in place and deleteItemCount rises.
                            // The null return keeps mHandler from merging anything.
                            tempList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            deleteItemCount++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refetches page 1 whenever the update broadcast arrives, while registered between initData
     * and onDestroy.
     */
    public class InnerBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新列表
            LogUtils.log("BroadCast", "广播调用到了");
            visitInternet();
        }
    }
}
