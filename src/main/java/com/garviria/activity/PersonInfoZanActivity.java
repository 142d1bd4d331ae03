/*
 * Shows the signed-in user's paged list of like messages, requested from the UCenter approveMe
 * endpoint with the page number and auth value. initData builds one SimpleTask the first time it
 * runs, and pull-to-refresh and scrolling to the bottom reuse that task with new parameters.
 * Parsed rows come back through the handler, which adds them to mList; the adapter shares that
 * list. The page field is shared by every path: refresh sets it to 1, reaching the end of the list
 * increments it, and the handler reads it to decide whether to clear old rows.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.PersonInfoZanReplyAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.api.ResponseParser;
import com.garviria.task.SimpleTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心 消息 点赞
 */
public class PersonInfoZanActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
    private RefreshListView listview;
    private LinearLayout ll_footer, ll_back;
    private PersonInfoZanReplyAdapter adapter;
    /**
     * mList collects the rows of every page loaded so far and is the list the adapter displays, so
     * it is cleared and extended in place rather than replaced; list only holds the latest page
     * from the handler.
     */
    private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>(), list = new ArrayList<HashMap<String, Object>>();
    private String zanPath = UserStatusManager.apiUrl + "&mod=UCenter&act=approveMe";
    /**
     * One-based page number sent with each request; the handler and the scroll check both depend
     * on it matching the page just requested.
     */
    private int page = 1;
    private SimpleTask mSimpleTask;
    private View footerview;
    private RelativeLayout rl_head;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.person_info_zan);
        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        // The footer is inflated without a parent and then attached to the list, so ll_footer is
        // found inside footerview rather than in the activity layout.
        footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
        listview = (RefreshListView) findViewById(R.id.jg_listview);
        ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        ((TextView) findViewById(R.id.zm_tv_header)).setText("赞");
        listview.addFooterView(footerview);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
    }

    @Override
    protected void initData() {
        if (World.isNetWorkConnect(this)) {
            if (isLogin) {
                // The task is built only once; later loads change its parameters with buildUrl
                // instead of creating a new task.
                if(mSimpleTask == null){
                    HashMap<String, Object> requestParams = new HashMap<String, Object>();
                    requestParams.put("page", page);
                    requestParams.put("auth", mAuth);
                    // The anonymous subclass turns the JSON reply into rows through
                    // ResponseParser; the handler's case 1 casts msg.obj to a list of maps, so the
                    // parser must return that type.
                    mSimpleTask = new SimpleTask(this, requestParams, handler, zanPath) {

                        @Override
                        protected Object parseResponse(JSONObject jsonObject) {
                            return ResponseParser.getInstance().parseMessages(jsonObject);
                        }
                    };
                    mSimpleTask.setShowDialog(true);
                    mSimpleTask.createRequest();
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initListener() {
        listview.setOnScrollListener(this);
        ll_back.setOnClickListener(this);
        rl_head.setOnClickListener(this);
        listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void toRefresh() {
                if (World.isNetWorkConnect(PersonInfoZanActivity.this)) {
                    // Reset only when online, so an offline refresh keeps the page of the rows
                    // shown. Page 1 makes the handler clear the old rows.
                    page = 1;
                    if (isLogin) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("page", page);
                        params.put("auth", mAuth);
                        // If the first load never created the task, for example because the user
                        // was offline or logged out at start, initData builds it, and page is
                        // already 1.
                        if (mSimpleTask == null) {
                            initData();
                            return;
                        }
                        mSimpleTask.showLoadingDialog();
                        mSimpleTask.buildUrl( params);
                        mSimpleTask.setShowDialog(false);
                        mSimpleTask.createRequest();
                    } else {
                        Intent intent = new Intent(PersonInfoZanActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(PersonInfoZanActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    private Handler handler = new UserInfoHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Case 1 carries the parsed rows of the page just requested; the
                    // pull-to-refresh header is finished before the rows are merged.
                    list = (List<HashMap<String, Object>>) msg.obj;
                    listview.onRefreshFinished();
                    if (page == 1 && mList != null) {
                        mList.clear();
                    }
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                        // Exactly 10 rows counts as a full page, so more may follow and the footer
                        // keeps its space while hidden; a shorter page is the last one, so the
                        // footer is removed.
                        if (list.size() == 10) {
                            ll_footer.setVisibility(View.INVISIBLE);
                        } else {
                            ll_footer.setVisibility(View.GONE);
                        }
                        // The adapter is created on the first non-empty result and bound to mList;
                        // later results only need a change notification because mList is modified
                        // in place.
                        if (adapter == null) {
                            adapter = new PersonInfoZanReplyAdapter(PersonInfoZanActivity.this, mList, "zan");
                            listview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ll_footer.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisibleIndex = view.getLastVisiblePosition();
        listview.firstItemIndex = view.getFirstVisiblePosition();
        // getCount includes the footer row, so this is true once the footer, the last row, is
        // visible.
        if (lastVisibleIndex == view.getCount() - 1) {
            // Integer division checks whether every page so far was full. For example, after page
            // 2 is requested with only 10 rows loaded, 10 / 2 = 5, so no further request is made
            // until page 2 arrives; with 20 rows on page 2, 20 / 2 = 10 and page 3 is requested.
            if (mList.size() / page < 10) {
                return;
            } else {
                ll_footer.setVisibility(View.VISIBLE);
                if (World.isNetWorkConnect(PersonInfoZanActivity.this)) {
                    // page is raised before the request, so the handler sees a page other than 1
                    // and appends rather than clears.
                    page++;
                    if (World.isNetWorkConnect(PersonInfoZanActivity.this)) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("page", page);
                        params.put("auth", mAuth);
                        mSimpleTask.showLoadingDialog();
                        mSimpleTask.buildUrl(params);
                        mSimpleTask.setShowDialog(false);
                        mSimpleTask.createRequest();
                    } else {
                        Toast.makeText(PersonInfoZanActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PersonInfoZanActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.rl_head:
                // Tapping the header bar scrolls smoothly back to the first row, with a 10 ms
                // duration.
                if (listview.getCount() > 0) {
                    listview.smoothScrollToPositionFromTop(0, 0, 10);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The page name is set before the super call so it is already in place when BaseActivity's
        // onResume runs; onPause does the same.
        mFragementPageName = "消息赞的页面";
        super.onResume();
        UserStatusManager.retryCount = 1;
    }

    @Override
    protected void onPause() {
        mFragementPageName = "消息赞的页面";
        super.onPause();
    }
}
