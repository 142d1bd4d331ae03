/*
 * Shows a pull-to-refresh list of knowledge articles for one tag, fetched ten rows per page
 * through a single SimpleTask whose parsed result comes back to the handler as message 1. initData
 * reads the tag id and name from the launching Intent, sets up the pull layout and requests the
 * first page. A pull-down, or a "TagEveryDayStudy" broadcast (sent by TagTypeActivity when it was
 * opened with where "tag"), starts again from page 1, while scrolling to the footer increments
 * page. The handler clears allList when page is 1, appends each page and uses the page size to set
 * the footer, so page, tagid and allList are state shared by the scroll listener, the receiver and
 * the handler.
 */
package com.garviria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.TagEveryDayStudyAdapter;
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

/**
 * 根据标签的id得到相应的知识干货列表
 */
public class TagEveryDayListActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout jg_ll_back;//返回上一个界面
    TextView tv_header;

    private LinearLayout jg_ll_type;//点击进入知识标签分类

    /**
     * Rebuilt on each online request, but it only reaches the task through the SimpleTask
     * constructor, so the value from the first build is the one the task keeps.
     */
    private String mPath = "";//请求网络地址

    /**
     * Created on the first online request and then reused: later requests rebuild its URL
     * parameters instead of making a new task, and the scroll listener calls it directly.
     */
    private SimpleTask mSimpleTask;
    private PtrClassicFrameLayout ptrLayout;
    private View footerview;
    private LinearLayout ll_footer;

    private ListView listview ;
    /**
     * Holds only the page delivered last; allList keeps every page added since the last reset.
     */
    private List<HashMap<String, Object>> currentList;
    private List<HashMap<String, Object>> allList;//所有的数据，刷新或加载更多时增加
    private TagEveryDayStudyAdapter adapter;

    /**
     * A value of 1 tells the handler to replace the rows instead of appending, so it must be set
     * before the request goes out: the scroll listener increments it first, and refreshes set it
     * back to 1.
     */
    private int page = 1;//加载更多，页数
    private String tagid = "";//查询该tagid下面的知识干货列表
    private String tagname = "";

    private Handler handler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Ends the pull header for every result, whether the request came from a pull,
                    // a tag change or loading more.
                    ptrLayout.refreshComplete();
                    currentList = (List<HashMap<String, Object>>) msg.obj;

                    if(page == 1){//如果是第一页，刷新这一页，把所有的数据清空
                        if (allList != null) {
                            allList.clear();
                        }
                    }

                    if(currentList != null && currentList.size() > 0){//那么就加载
                        allList.addAll(currentList);
                        // A full page means more may follow: with 10 rows the footer stays in the
                        // layout, invisible, for the scroll listener to show; with 7 rows it is
                        // removed. An empty or null page also removes it and adds nothing.
                        if(currentList.size() == 10){//说明还有更多数据，继续加载更多
                            ll_footer.setVisibility(View.INVISIBLE);
                        }else{//listview中以隐藏加载更多
                            ll_footer.setVisibility(View.GONE);
                        }
                    }else{
                        ll_footer.setVisibility(View.GONE);
                    }

                    // The adapter is built once, on the first result, around allList; later pages
                    // change that same list in place, so notifying the adapter is enough.
                    if (adapter == null) {
                        adapter = new TagEveryDayStudyAdapter(TagEveryDayListActivity.this,allList);
                        listview.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        // The layout must be set before any findViewById call below, or the lookups return null.
        setContentView(R.layout.activity_common_ptr_listview);

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frameLayout);
        // The footer is added here, before the handler first calls setAdapter, because older
        // platform versions only accept footers added before an adapter is set.
        footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        jg_ll_type = (LinearLayout)findViewById(R.id.jg_ll_type);
        tv_header = (TextView)findViewById(R.id.zm_tv_header);
        listview = (ListView)findViewById(R.id.jg_listview);
        ll_footer = (LinearLayout)footerview.findViewById(R.id.ll_footer);
        listview.addFooterView(footerview);
    }

    @Override
    protected void initData() {
        super.initData();
        jg_ll_type.setVisibility(View.VISIBLE);
        // Subscribes to the action handled in handleReceiver, so a tag chosen elsewhere reloads
        // this list.
        registerReceiver(new String[]{"TagEveryDayStudy"});
        // Both lists exist before the first request, so the handler can always clear and append.
        allList = new ArrayList<>();
        currentList = new ArrayList<>();

        Intent intent = getIntent();
        if(intent != null){
            tagid = intent.getStringExtra("tagid");
            tagname = intent.getStringExtra("tagname");
        }

        tv_header.setText(tagname);

        initPtrLayout();

        // On this first call the task is created, and that path always shows the dialog, so the
        // false passed here takes effect only from later calls.
        requestNetWork(false);
    }

    @Override
    protected void initListener() {
        super.initListener();
        jg_ll_back.setOnClickListener(this);
        jg_ll_type.setOnClickListener(this);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            // The footer is part of the count, so the last visible position equals getCount() - 1
            // only when the footer is on screen. The integer division checks that every page so
            // far was full: 20 rows on page 2 gives 10, so page 3 loads; 15 rows on page 2 gives
            // 7, so nothing loads.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动到最底部时加载下一页
                if (view.getLastVisiblePosition() == view.getCount() - 1 && (allList.size()/page >= 10)) {//说明还有更多消息，继续加载
                    //显示底部加载更多
                    ll_footer.setVisibility(View.VISIBLE);
                    if (World.isNetWorkConnect(TagEveryDayListActivity.this)) {
                        // Incremented before the request so the handler sees a page above 1 and
                        // appends instead of replacing.
                        page++;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("page", page);
                        params.put("tagid", tagid);
                        // Same request sequence as the reuse branch of requestNetWork, with the
                        // dialog turned off.
                        mSimpleTask.showLoadingDialog();
                        mSimpleTask.buildUrl(params);
                        mSimpleTask.setShowDialog(false);
                        mSimpleTask.createRequest();
                    } else {
                        Toast.makeText(TagEveryDayListActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    //当前固定的界面，点击相应的知识干货类型，刷新所有的数据
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if (intent != null && intent.getAction().equals("TagEveryDayStudy")) {
            // This broadcast carries the tag under the keys "tid" and "object", not the "tagid"
            // and "tagname" keys of the launching Intent.
            tagid = intent.getStringExtra("tid");
            tagname = (String) intent.getSerializableExtra("object");

            tv_header.setText(tagname);
            // Set here whether or not a network is available, since requestNetWork only resets
            // page on its online path.
            page = 1;//页数还原
            requestNetWork(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.jg_ll_back://知识干货界面
                finish();
                break;
            case R.id.jg_ll_type://类型选择
                Intent intent = new Intent(this,TagTypeActivity.class);
                // With where set to "tag", TagTypeActivity broadcasts the choice back to this
                // screen instead of opening a new list.
                intent.putExtra("where","tag");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 请求服务器数据
     */
    private void requestNetWork(boolean isShowLoadingDialog) {
        if (World.isNetWorkConnect(TagEveryDayListActivity.this)) {
            // Every request here is for page 1. It is reset only when one goes out, so an offline
            // pull keeps the page of the rows shown.
            page = 1;
            // The auth value goes into the path itself, while page and tagid are sent as request
            // parameters.
            mPath = UserStatusManager.apiUrl + "&mod=Index&act=knowledgeList&auth="+mAuth;

            if (mSimpleTask == null) {
                HashMap<String,Object> myparams = new HashMap<>();
                myparams.put("page",page);
                myparams.put("tagid",tagid);

                // Each response is parsed by parseArticleList into the list of maps that the
                // handler casts from msg.obj.
                mSimpleTask = new SimpleTask(this, myparams, handler, mPath) {
                    @Override
                    protected Object parseResponse(JSONObject mJSONObject) {
                        return ResponseParser.getInstance().parseArticleList(mJSONObject);
                    }
                };

                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();

            }else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("tagid", tagid);
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(params);
                mSimpleTask.setShowDialog(isShowLoadingDialog);
                mSimpleTask.createRequest();
            }
        } else {
            // Offline, the pull header is ended here because no result message will arrive to end
            // it.
            ptrLayout.refreshComplete();
            Toast.makeText(TagEveryDayListActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    protected void onResume() {
        mFragementPageName = "所有的知识干货";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "所有的知识干货";
        super.onPause();
    }

    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the default check allows it, that is when the
                // list content can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads page 1 with no loading dialog.
                requestNetWork(false);
            }
        });
    }
}
