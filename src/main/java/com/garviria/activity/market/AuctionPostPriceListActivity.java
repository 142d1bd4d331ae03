/*
 * Lists the bids on one auction item, loading them page by page with pull-to-refresh and load-more
 * on scroll. Both visitInternet (a refresh from page 1) and pullUpToLoadMore (the next page) send
 * gid, auth, page and senceTime through one shared SimpleTask. Its parsed rows reach mHandler as
 * message 1, which keeps the first row's senceTime and passes the rows to analysisResult.
 * analysisResult replaces tempList on page 1 and appends to it otherwise. The inner adapter
 * renders tempList directly, so a change in the data only needs notifyDataSetChanged.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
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

public class AuctionPostPriceListActivity extends BaseActivity implements View.OnClickListener {

    private TextView zm_tv_header;
    private LinearLayout jg_ll_back;
    private ListView mListView;
    private LinearLayout ll_footer;
    private View footerview;
    private PtrClassicFrameLayout ptrLayout;
    private AuctionPostPriceListAdapter mAdapter;
    private String gid;
    /**
     * Current page number. visitInternet resets it to 1, and pullUpToLoadMore raises it by one
     * before each request.
     */
    private int page = 1;
    /**
     * Sent with every request. It is reset to "0" on refresh and replaced by the first row's
     * senceTime from each non-empty reply, so later pages carry the value from the latest reply.
     */
    private String senceTime = "0";
    /**
     * Created by whichever request runs first and reused afterwards. Both creation paths parse the
     * reply with parseSceneTimeList.
     */
    private SimpleTask mSimpleTask;
    private String postPriceListUrl;
    /**
     * Rows from the latest reply only. tempList gathers rows across pages and is the list the
     * adapter shows.
     */
    private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    private HashMap<String, Object> selfPlayContent = new HashMap<String, Object>();
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();// 适配器
    /**
     * Intent extra read by the adapter. With "1" a top row gets the chengjiao icon, and with "0"
     * it gets the lingxian icon.
     */
    private String isEnd = "";

    @SuppressWarnings("unchecked")
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Case 1 expects msg.obj to be the list of row maps. Every such reply ends the refresh
            // animation and hides the footer, even when it carries no rows.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    result = (List<HashMap<String, Object>>) msg.obj;
                    ptrLayout.refreshComplete();
                    ll_footer.setVisibility(View.GONE);
                    // A null or empty reply leaves tempList, senceTime and the adapter unchanged.
                    if (result != null && result.size() > 0) {
                        senceTime = (String) result.get(0).get("senceTime");
                        analysisResult();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void analysisResult() {
        // Page 1 means a fresh load, so earlier rows are cleared first. From page 2 onward, the
        // new rows are appended after the existing ones.
        if (page == 1) {
            tempList.clear();
        }
        tempList.addAll(result);
        // The adapter holds a reference to tempList itself, so after the first reply a change
        // notice is all it needs.
        if (mAdapter == null) {
            mAdapter = new AuctionPostPriceListAdapter(tempList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        mFragementPageName = "拍卖出价列表";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "拍卖出价列表";
        super.onPause();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_post_price_list);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);
        mListView = (ListView) findViewById(R.id.lv_listview);
        // The footer is added before any adapter is set. It stays hidden until a next-page load
        // starts, and each reply hides it again.
        footerview = View.inflate(this, R.layout.normal_footer, null);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        mListView.addFooterView(footerview);
        ll_footer.setVisibility(View.GONE);

        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
    }

    @Override
    protected void initData() {
        gid = getIntent().getStringExtra("gid");
        // isAct picks the Activity or the Auction priceList endpoint. priceNum is placed at the
        // start of the header text.
        isEnd = getIntent().getStringExtra("isEnd");
        String priceNum = getIntent().getStringExtra("priceNum");
        boolean isAct = getIntent().getBooleanExtra("isAct", false);
        if(isAct){
            postPriceListUrl = UserStatusManager.apiUrl+"&mod=Activity&act=priceList";
        }else{
            postPriceListUrl = UserStatusManager.apiUrl+"&mod=Auction&act=priceList";
        }
        zm_tv_header.setText(priceNum+"人出价");
        // The refresh and scroll handlers are installed before the first request is sent.
        initPtrLayout();
        initListView();
        visitInternet();
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
    }

    private void initListView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Paging starts only when scrolling stops with the last position, which
                        // includes the footer, in view.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Integer average of rows per page. With page 2 and 20 rows, 20 / 2 =
                            // 10, so page 3 is loaded. With page 1 and 7 rows, 7 / 1 = 7, so no
                            // further page is requested.
                            if (tempList.size() / page >= 10) {
                                ll_footer.setVisibility(View.VISIBLE);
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

    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down refresh is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reloads from page 1, so tempList is cleared when the reply arrives.
                visitInternet();
            }
        });

    }

    private void pullUpToLoadMore() {
        // Without a connection, page is left unchanged, so the next scroll to the bottom asks for
        // the same page.
        if (!World.isNetWorkConnect(this)) {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            return;
        }
        // page is raised before the request, so analysisResult appends the reply instead of
        // replacing the list.
        page++;
        if (mSimpleTask == null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gid", gid);
            params.put("auth", mAuth);
            params.put("page", page);
            params.put("senceTime", senceTime);
            // Only when no task exists yet: the task is built with these parameters and the dialog
            // flag off.
            mSimpleTask = new SimpleTask(this, params, mHandler, postPriceListUrl) {
                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    return ResponseParser.getInstance().parseSceneTimeList(jsonObject);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gid", gid);
            params.put("auth", mAuth);
            params.put("page", page);
            params.put("senceTime", senceTime);
            // When the task is reused, showLoadingDialog is called, the new parameters go through
            // buildUrl and the dialog flag is cleared before createRequest.
            mSimpleTask.showLoadingDialog();
            mSimpleTask.buildUrl(params);
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        }

    }

    private void visitInternet() {
        if (!World.isNetWorkConnect(this)) {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            // The refresh is ended here as well, since no reply will arrive to end it.
            ptrLayout.refreshComplete();
            return;
        }
        // Resetting page and senceTime makes this a fresh load, so the reply replaces tempList.
        page = 1;
        senceTime = "0";
        if (mSimpleTask == null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gid", gid);
            params.put("page", page);
            params.put("auth", mAuth);
            params.put("senceTime", senceTime);
            mSimpleTask = new SimpleTask(this, params, mHandler, postPriceListUrl) {
                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    return ResponseParser.getInstance().parseSceneTimeList(jsonObject);
                }
            };
            // A task is created with the dialog flag on only when a refresh is the very first
            // request.
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gid", gid);
            params.put("auth", mAuth);
            params.put("page", page);
            params.put("senceTime", senceTime);
            mSimpleTask.showLoadingDialog();
            mSimpleTask.buildUrl(params);
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    public class AuctionPostPriceListAdapter extends BaseAdapter {

        private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        public AuctionPostPriceListAdapter(List<HashMap<String, Object>> list) {
            // Stores the caller's list rather than a copy, so rows appended to tempList appear
            // after notifyDataSetChanged.
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;

            // Rows are recycled: views are looked up once per inflated row and kept in a
            // ViewHolder stored as the row's tag.
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_auction_goodsdetail_list, null);
                vHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                vHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                vHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                vHolder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_state);
                vHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                vHolder.chujiaLayout = (LinearLayout) convertView.findViewById(R.id.ll_chujia);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            if (list != null && list.size() > 0) {
                vHolder.nameText.setText((String) list.get(position).get("uname"));
                vHolder.timeText.setText((String) list.get(position).get("auctionTime"));
                vHolder.priceText.setText((String) list.get(position).get("message"));
                // The avatar address is thumbUrl150 followed by the row's avatar value.
                World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + (String) list.get(position).get("avatar"),
                        vHolder.avatar);
                String isTop = (String) list.get(position).get("isTop");
                // A top row's icon depends on isEnd being "1" or "0", and with any other isEnd no
                // background is set for it. Every row that is not on top gets the chuju icon.
                if ("1".equals(isTop)) {
                    if("1".equals(isEnd)){
                        vHolder.stateIcon.setBackgroundResource(R.drawable.chengjiao);
                    }else if("0".equals(isEnd)){
                        vHolder.stateIcon.setBackgroundResource(R.drawable.lingxian);
                    }
                } else {
                    vHolder.stateIcon.setBackgroundResource(R.drawable.chuju);
                }

                // position is final, so the listener opens the profile for this row's uid. Each
                // time the row is bound, a new listener replaces the old one.
                vHolder.avatar.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AuctionPostPriceListActivity.this, PersonInfoOtherCenterActivity.class);
                        intent.putExtra("uid", (String) list.get(position).get("uid"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            ImageView avatar;
            TextView nameText;
            TextView timeText;
            TextView priceText;
            ImageView stateIcon;
            LinearLayout chujiaLayout;
        }

    }
}
