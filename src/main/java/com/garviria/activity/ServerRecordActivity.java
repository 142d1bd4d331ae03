/*
 * Shows the paged chat log of one service order below a header with the service image, skill and
 * price, with pull-to-refresh and load-more on scroll. requestNetwork resets page to 1 and starts
 * a single SimpleTask, creating it on first use and rebuilding its URL later. The parsed result
 * reaches handler, which binds the header, replaces or extends mList, sets footer visibility and
 * creates or refreshes the adapter. onScrollStateChanged raises page and reuses the same task, so
 * it relies on requestNetwork having created it. The bottom button opens the service detail or
 * closes this page, depending on where_page.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.ServerRecordAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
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
 * 服务订单 -> 服务记录详情页面
 *
 */
public class ServerRecordActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{

    private TextView zm_tv_header;
    private LinearLayout jg_ll_back;
    private PtrClassicFrameLayout ptrLayout;

    private ListView listview;
    private ServerRecordAdapter adapter;

    private View footerview;
    private LinearLayout ll_footer;
    private TextView tv_bootom;
    /**
     * One-based page number; requestNetwork resets it to 1 and only the scroll listener raises it.
     */
    private int page = 1;

    /**
     * mList holds all loaded rows and is the list the adapter shows; list holds only the latest
     * response's rows.
     */
    private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();


    /**
     * A single task is created on the first requestNetwork call and reused for refreshes and later
     * pages.
     */
    private SimpleTask mSimpleTask;
    /**
     * Unlike the rating pages, auth and ordersn travel in the params map rather than in this path.
     */
    private String mPath = UserStatusManager.apiUrl + "&mod=Service&act=getChatLog";

    private String ordersn = "";
    /**
     * The avatars reach the adapter only when it is first created; values from later responses are
     * not handed to the existing adapter.
     */
    private String fromavatar = "";
    private String toavatar = "";
    /**
     * "order" or "server_detail" decides what the bottom button does; any other value makes it do
     * nothing.
     */
    private String where_page = "";

    private ImageView server_record_img;
    private TextView server_record_can;
    private TextView server_record_price;
    /**
     * Set by bindData from each response; while it is null the bottom button does nothing.
     */
    private HashMap<String, Object> serviceInfoHash;

    private Intent mIntent = new Intent();

    private LinearLayout ll_tip;
    private TextView tv_tip;


    private Handler handler = new UserInfoHandler(this) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map != null) {
                        // Replaced by this response's chatlog, which may be null or empty.
                        list = (List<HashMap<String, Object>>) map.get("chatlog");
                        fromavatar = (String) map.get("fromavatar");
                        toavatar =  (String) map.get("toavatar");
                        bindData(map);
                    }
                    if (ptrLayout != null) {
                        ptrLayout.refreshComplete();
                    }
                    // A page-1 response clears the accumulated rows first, so a refresh replaces
                    // the list while later pages append.
                    if(page == 1 && mList !=null){
                        mList.clear();
                    }

                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                        // A full page of 10 rows means more may exist, so the footer stays
                        // INVISIBLE and keeps its space; a shorter page, for example 7 rows,
                        // removes it with GONE.
                        if (list.size() == 10) {
                            ll_footer.setVisibility(View.INVISIBLE);
                        } else {
                            ll_footer.setVisibility(View.GONE);
                        }
                    } else{
                        ll_footer.setVisibility(View.GONE);
                    }

                    // The adapter is built once around mList; later responses change mList in
                    // place and only notify.
                    if (adapter == null) {
                        adapter = new ServerRecordAdapter(ServerRecordActivity.this, mList, fromavatar,toavatar);
                        listview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        };
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_server_record);
        jg_ll_back= (LinearLayout)findViewById(R.id.jg_ll_back);
        zm_tv_header= (TextView) findViewById(R.id.zm_tv_header);

        listview = (ListView) findViewById(R.id.listview);
        // The footer is added before any adapter is set, which older ListView versions require for
        // footers.
        footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
        listview.addFooterView(footerview);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.frame_ptr_classic);

        server_record_img = (ImageView) findViewById(R.id.server_record_img);
        server_record_can = (TextView) findViewById(R.id.server_record_can);
        server_record_price = (TextView) findViewById(R.id.server_record_price);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        tv_bootom = (TextView) findViewById(R.id.tv_bootom);

    }

    @Override
    protected void initData() {
        zm_tv_header.setText("服务记录");
        Intent intent = getIntent();
        if(intent!=null){
            ordersn = intent.getStringExtra("ordersn");
            where_page = intent.getStringExtra("where_page");
            // The bottom button's text means "go buy".
            tv_bootom.setText("去购买");
        }
        // The pull handler is installed before the first request starts.
        initPtrLayout();
        requestNetwork();
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        listview.setOnScrollListener(this);
        tv_bootom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.tv_bootom:
                // From an order, the button opens the service detail for the service's sid; from
                // the service detail it just closes this page to return there.
                if(serviceInfoHash!=null){
                    if("order".equals(where_page)){
                        mIntent.setClass(ServerRecordActivity.this, ServerDetailActivity.class);
                        mIntent.putExtra("sid", (String)serviceInfoHash.get("sid"));
                        startActivity(mIntent);
                    }else if("server_detail".equals(where_page)){
                        finish();
                    }
                }
                break;
        }
    }

    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // A pull starts a refresh only when the content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                        header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // A pull reloads from page 1 through the same path as the first load.
                requestNetwork();
            }
        });
    }

    /**
     * 请求网络
     */
    private void requestNetwork() {
        if (World.isNetWorkConnect(ServerRecordActivity.this)) {
            page = 1;
            // The first call builds and starts the task with loading shown; later calls rebuild
            // the existing task's URL from the new params before starting it again.
            if (mSimpleTask == null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", page);
                params.put("auth", mAuth);
                params.put("ordersn", ordersn);
                mSimpleTask = new SimpleTask(ServerRecordActivity.this, params, handler, mPath){
                    @Override
                    protected Object parseResponse(JSONObject response) {
                        return ResponseParser.getInstance().parseChatLog(response);
                    }
                };
                mSimpleTask.setShowLoading(true);
                mSimpleTask.start();

            } else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", page);
                params.put("auth", mAuth);
                params.put("ordersn", ordersn);
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(params);
                mSimpleTask.setShowLoading(false);
                mSimpleTask.start();
            }
        } else {
            // Without network the pull spinner is stopped here, since no response will arrive to
            // stop it.
            if (ptrLayout != null) {
                ptrLayout.refreshComplete();
            }
            Toast.makeText(ServerRecordActivity.this, "网络异常，请检查网络设置",
                    Toast.LENGTH_SHORT).show();

        }
    }

    private void bindData(HashMap<String, Object> map){
        serviceInfoHash = (HashMap<String, Object>) map.get("serviceInfo");
        if(serviceInfoHash!=null){

            // The buy button is hidden when the service's owner uid equals the logged-in user's
            // mUid.
            String uid = (String)serviceInfoHash.get("uid");
            if(uid.equals(mUid)){
                tv_bootom.setVisibility(View.GONE);
                }else {
                tv_bootom.setVisibility(View.VISIBLE);
                }

            String attachment = (String) serviceInfoHash.get("attachment");
            if(attachment!=null && !"".equals(attachment)){
                World.scrollimageloader.displayImage((String) serviceInfoHash.get("attachment"), server_record_img);
                server_record_img.setVisibility(View.VISIBLE);
            }else{
                server_record_img.setVisibility(View.GONE);
            }
            server_record_can.setText((String) serviceInfoHash.get("skill"));
            server_record_price.setText((String) serviceInfoHash.get("price") + "/次");
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when the last visible position is the last item, which is the footer because
        // getCount includes it.
        int position = view.getLastVisiblePosition();
        if (position == view.getCount() - 1) {
            // Integer division gives the average rows per loaded page; for example 20 rows on page
            // 2 gives 10 and loads page 3, while 17 rows gives 8 and stops.
            if (mList.size() / page >= 10) {
                ll_footer.setVisibility(View.VISIBLE);
                if (World.isNetWorkConnect(ServerRecordActivity.this)) {
                    // page is raised before the request, so the handler sees a value above 1 and
                    // appends instead of clearing.
                    page++;
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("page", page);
                    params.put("auth", mAuth);
                    params.put("ordersn", ordersn);
                    // This reuse assumes requestNetwork has already created mSimpleTask.
                    mSimpleTask.showLoadingDialog();
                    mSimpleTask.buildUrl(params);
                    mSimpleTask.setShowLoading(false);
                    mSimpleTask.start();
                } else {
                    Toast.makeText(ServerRecordActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The same page name is set before the super call in both onResume and onPause.
        mFragementPageName = "服务记录页面";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "服务记录页面";
        super.onPause();
    }
}
