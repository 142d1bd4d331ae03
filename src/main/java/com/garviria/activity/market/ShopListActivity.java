/*
 * Shows the shops that match a search keyword taken from the launching intent, as a paged list
 * with pull-down refresh and scroll-to-end loading. visitInternet restarts at page 1, and
 * pullUpToLoadMore asks for the next page. Both post the same request to the shop-search endpoint
 * and send the parsed rows to mHandler. The handler appends each page to tempList, clearing it
 * first when page is 1, and then hands the list to analysisData. The page field is shared by the
 * requests, the handler and the scroll listener, so all three need the same page number.
 */
package com.garviria.activity.market;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.ShopListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ShopListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_auction_search_visibility;
    private RefreshListView mListView;
    private SimpleTask mSimpleTask;
    private String shopSearchListUrl;
    private String keyWords;
    /**
     * Current page number. It stays 0 until visitInternet first finds a network, is set back to 1
     * on every refresh and goes up by one on each load-more.
     */
    private int page;
    private LinearLayout ll_footer;
    private TextView tv_searchtext_hint;

    /**
     * Holds only the most recent page handed over by the handler.
     */
    private ArrayList<HashMap<String, Object>> resultList = new ArrayList<>();
    /**
     * Holds every row shown so far, across all loaded pages. It is changed in place and never
     * replaced, so the adapter built over it only needs a notify.
     */
    private ArrayList<HashMap<String, Object>> tempList = new ArrayList<>();

    private ShopListAdapter mAdapter;

    private Handler mHandler = new UserInfoHandler(this) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://普通数据化
                    mListView.onRefreshFinished();
                    // The footer is hidden whenever a result comes back. The scroll listener shows
                    // it again before the next load-more.
                    if (ll_footer != null) {
                        ll_footer.setVisibility(View.GONE);
                    }
                    if (msg.obj instanceof ArrayList) {
                        resultList = (ArrayList<HashMap<String, Object>>) msg.obj;
                        // When page is 1 the result comes from a refresh, so earlier rows are
                        // dropped and the list is replaced instead of growing.
                        if (page == 1) {
                            tempList.clear();
                        }
                        tempList.addAll(resultList);
                        analysisData();
                    }
                    break;
            }
        }
    };

    /**
     * The adapter is created from the first result only. Later results reuse it and just call
     * notifyDataSetChanged, because tempList has already been updated.
     */
    private void analysisData() {
        if (mAdapter == null) {
            mAdapter = new ShopListAdapter(ShopListActivity.this, tempList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_shop_list);
        mListView = (RefreshListView) findViewById(R.id.listview);
        ll_auction_search_visibility = (LinearLayout) findViewById(R.id.ll_auction_search_visibility);
        tv_searchtext_hint = (TextView) findViewById(R.id.tv_searchtext_hint);
        View footer = View.inflate(this, R.layout.normal_footer, null);
        ll_footer = (LinearLayout) footer.findViewById(R.id.ll_footer);
        mListView.addFooterView(footer);
        // The footer is visible from the start and stays on screen until the handler receives the
        // first page.
        ll_footer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        keyWords = getIntent().getStringExtra("keyWords");
        // Both the first-page request and the load-more request post to this URL. Only the page
        // parameter differs between them.
        shopSearchListUrl = UserStatusManager.apiUrl + "&mod=Goods&act=shopSearList";
        tv_searchtext_hint.setText(keyWords);
        initListView();
        // The listeners are attached before the first request is sent.
        visitInternet();
    }


    @Override
    protected void initListener() {
        ll_auction_search_visibility.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        mFragementPageName = "搜索店铺列表页";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "搜索店铺列表页";
        super.onPause();
    }

    /**
     * 初始化ListView的下拉刷新和滑动事件监听
     */
    private void initListView() {
        //下拉刷新
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void toRefresh() {
                // Pull-down refresh calls the same first-page request, so page goes back to 1.
                visitInternet();
            }
        });

        //设置滑动事件监听
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //滚动状态改变的时候调用
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount() also counts the footer view added in initView. This test is
                        // therefore true when the footer row is the last one on screen.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Integer division checks that the pages so far were full pages of at
                            // least 10 rows. With page 2 and 20 rows, 20/2=10, so another page is
                            // requested. With page 2 and 15 rows, 15/2=7, so loading stops. The
                            // page > 0 test avoids dividing by zero before any request.
                            if (page > 0 && tempList.size() / page >= 10) {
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

                // Keeps RefreshListView's firstItemIndex equal to the first visible position on
                // every scroll callback.
                mListView.firstItemIndex = view.getFirstVisiblePosition();
            }
        });
    }

    private void visitInternet() {
        if (World.isNetWorkConnect(this)) {
            // Setting page to 1 first makes the handler clear tempList when this response arrives.
            page = 1;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", page);
            map.put("auth", mAuth);
            map.put("keyWords", keyWords);


            mSimpleTask = new SimpleTask(this, map, mHandler, shopSearchListUrl) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseShopList(response);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(ShopListActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上拉加载更多
     */
    private void pullUpToLoadMore() {
        if (World.isNetWorkConnect(this)) {
            // The page number goes up only when a network is present. The toast branch leaves it
            // unchanged.
            page++;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", page);
            map.put("auth", mAuth);
            map.put("keyWords", keyWords);

            mSimpleTask = new SimpleTask(this, map, mHandler, shopSearchListUrl) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseShopList(response);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(ShopListActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_auction_search_visibility:
                // Tapping the search-bar area closes this screen.
                finish();
                break;
            default:
                break;
        }
    }
}
