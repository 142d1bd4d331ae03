/*
 * Lists the users who joined one tag, opened with tagid and tagname extras, and pages through them
 * 10 at a time. One SimpleTask built in initData serves the first load, pull-to-refresh and scroll
 * paging. Each parsed page arrives in handler, which passes non-empty pages to setHandlerData and
 * sets the footer. page is shared state: refresh sets it to 1 so rows are replaced, and scrolling
 * raises it so rows are appended. onDestroy releases the lists and the adapter.
 */
package com.garviria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyFansFollowAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 参与该话题的所有人
 *
 */
public class AllJoinPersonActivity extends BaseActivity implements
        OnClickListener, OnScrollListener {
    private LinearLayout jg_ll_back;
    private TextView tv_header;
    private RefreshListView lv_fans;
    private RelativeLayout rl_head;
    private View footerview;
    private MyFansFollowAdapter adapter;
    /**
     * myfanslist backs the adapter and accumulates every page; pagelist holds only the latest
     * response.
     */
    private List<HashMap<String, Object>> myfanslist, pagelist;
    private LinearLayout ll_footer,ll_noshop;
    private String tagid;
    private String tagname;
    /**
     * This is the base path. auth and tagid are appended once in initData, and page goes in the
     * request parameters.
     */
    private String AllJoinPath = UserStatusManager.apiUrl
            + "&mod=Thread&act=joinList";
    private int page = 1;

    private SimpleTask mSimpleTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.my_message);
        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        tv_header = (TextView) findViewById(R.id.zm_tv_header);
        lv_fans = (RefreshListView) findViewById(R.id.jg_listview);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        lv_fans.addFooterView(footerview);
    }

    @Override
    protected void initData() {
        tagid = getIntent().getStringExtra("tagid");
        tagname = getIntent().getStringExtra("tagname");
        tv_header.setText(tagname);
        // The path must be complete before the task below is constructed with it.
        AllJoinPath += "&auth=" + mAuth + "&tagid=" + tagid;
        myfanslist = new ArrayList<HashMap<String, Object>>();
        pagelist = new ArrayList<HashMap<String, Object>>();
        if (World.isNetWorkConnect(AllJoinPersonActivity.this)) {
            if(mSimpleTask==null){
                HashMap<String, Object> postparams = new HashMap<String, Object>();
                postparams.put("page", page);
                // The task is created only once; refresh and paging reuse it by rebuilding the URL
                // with new parameters.
                mSimpleTask = new SimpleTask(this,
                        postparams, handler, AllJoinPath) {
                    @Override
                    protected Object parseResponse(JSONObject jsonObject) {
                        return ResponseParser.getInstance().parseNiceUsers(
                                jsonObject, "");
                    }
                };
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();

            }


            lv_fans.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

                @Override
                public void toRefresh() {
                    // page 1 tells setHandlerData to clear the list before adding the response.
                    page = 1;
                    HashMap<String, Object> postparams = new HashMap<String, Object>();
                    postparams.put("page", page);
                    mSimpleTask.showLoadingDialog();
                    mSimpleTask.buildUrl(postparams);
                    mSimpleTask.setShowDialog(false);
                    mSimpleTask.createRequest();
                }
            });
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        lv_fans.setOnScrollListener(this);
        rl_head.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        mFragementPageName = "从话题列表页进入的所有参与贴的人";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "从话题列表页进入的所有参与贴的人";
        super.onPause();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        int last_index = view.getLastVisiblePosition();
        lv_fans.firstItemIndex = view.getFirstVisiblePosition();
        // Only a footer is added to this list, so the offset is 1. With 10 rows on page 1, it
        // loads when the last visible position is 11 and 10 / 1 = 10. A short page stops further
        // loads; for example, 14 rows after 2 pages gives 14 / 2 = 7.
        if (last_index - 1 == myfanslist.size()
                && myfanslist.size() / page >= 10) {
            ll_footer.setVisibility(View.VISIBLE);
            if (World.isNetWorkConnect(AllJoinPersonActivity.this)) {
                // Raised before the request so the response is appended instead of replacing the
                // list.
                page++;
                HashMap<String, Object> postparams = new HashMap<String, Object>();
                postparams.put("page", page);
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(postparams);
                mSimpleTask.setShowDialog(false);
                mSimpleTask.createRequest();
            } else {
                Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.jg_ll_back:
                this.finish();
                break;
            case R.id.rl_head:
                if (lv_fans.getCount() > 0) {
                    // Scrolls to position 0 over 10 ms, only when the list has items.
                    lv_fans.smoothScrollToPositionFromTop(0, 0, 10);// item0是置顶的元素
                }
                break;

        }

    }

    /**
     * 更新UI
     */
    private Handler handler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.obj is expected to be the list of user maps from parseNiceUsers. An
                    // empty or null page leaves the current rows and adapter untouched and only
                    // hides the footer.
                    pagelist = (List<HashMap<String, Object>>) msg.obj;
                    if (pagelist != null && pagelist.size() > 0) {
                        setHandlerData();
                        // Exactly 10 rows means more may follow, so the footer keeps its space as
                        // INVISIBLE; fewer rows hide it with GONE.
                        if (pagelist.size() == 10) {
                            ll_footer.setVisibility(View.INVISIBLE);
                        } else {
                            ll_footer.setVisibility(View.GONE);
                        }
                    } else {
                        ll_footer.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };

    private void setHandlerData() {
        lv_fans.onRefreshFinished();
        // 如果是下拉刷新的时候，清空listview中数据
        if (page == 1 && myfanslist != null) {
            myfanslist.clear();
        }
        // myfanslist is set in initData and only nulled in onDestroy; a response arriving after that is dropped.
        if (myfanslist == null) {
            return;
        }
        myfanslist.addAll(pagelist);
        if (myfanslist != null && myfanslist.size() > 0) {

        }
        if (adapter == null) {
            // The handler is given to the adapter so its rows can post to it; messages with what
            // other than 1 get only UserInfoHandler's handling.
            adapter = new MyFansFollowAdapter(this, handler, myfanslist);
            lv_fans.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Each list is cleared and nulled only when it has rows; an empty list keeps its
        // reference.
        if (myfanslist != null && myfanslist.size() > 0) {
            myfanslist.clear();
            myfanslist = null;
        }
        if (pagelist != null && pagelist.size() > 0) {
            pagelist.clear();
            pagelist = null;
        }
        if (adapter != null) {
            // The adapter is detached from the list view before the reference is dropped and
            // super.onDestroy runs.
            lv_fans.setAdapter(null);
            adapter = null;
        }
        super.onDestroy();
    }
}
