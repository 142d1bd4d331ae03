/*
 * Shows a ranked list of posts for one tag, opened with tagid and title extras. A head view above
 * the list shows the tag's image, description and counts. One SimpleTask built in initData serves
 * the first load, pull-to-refresh (page 1) and scroll paging (page + 1). Its parsed map comes back
 * through handler to setHandlerData, which rebinds the head, replaces or extends actiontoplist and
 * updates the adapter. page is the shared cursor: refresh and paging set it before each request,
 * and setHandlerData reads it to choose between clearing and appending.
 */
package com.garviria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.ActionTopAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.TagInfo;
import com.garviria.task.SimpleTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.TextLineCollapser;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ActionTopActivity extends BaseActivity implements OnClickListener,
        OnScrollListener {
    private LinearLayout jg_ll_back;
    private TextView tv_header;
    private RefreshListView listview;
    private RelativeLayout rl_head;
    private View headview, footerview;
    private ActionTopAdapter adapter;
    /**
     * actiontoplist holds every row shown and is the adapter's backing list; pagelist holds only
     * the latest response's rows.
     */
    private List<CommunityModle> actiontoplist, pagelist;
    private String tagid;
    private LinearLayout ll_footer;
    private ImageView action_img;
    private TextView uses_person, uses_thread;
    private String tagname;
    private TextView tv_detail;
    private TextView shrink_icon;
    private TextView shrink_name;
    private LinearLayout ll_shrink;
    private String ActionTopPath = UserStatusManager.apiUrl
            + "&mod=Thread&act=actRank";
    private int page = 1;
    /**
     * True while the description is collapsed; each ll_shrink click flips it.
     */
    private Boolean show = true;

    // 是否执行一次
    private boolean is_do = true;

    private SimpleTask mSimpleTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_common_refreshlistview);
        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        headview = getLayoutInflater().inflate(R.layout.activity_action_top_head, null);
        footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        tv_header = (TextView) findViewById(R.id.zm_tv_header);
        action_img = (ImageView) headview.findViewById(R.id.action_img);
        tv_detail = (TextView) headview.findViewById(R.id.tv_detail);
        ll_shrink = (LinearLayout) headview.findViewById(R.id.ll_shrink);
        uses_person = (TextView) headview.findViewById(R.id.uses_person);
        uses_thread = (TextView) headview.findViewById(R.id.uses_thread);
        shrink_name = (TextView) headview.findViewById(R.id.shrink_name);
        shrink_icon = (TextView) headview.findViewById(R.id.shrink_icon);
        listview = (RefreshListView) findViewById(R.id.jg_listview);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        listview.addHeaderView(headview);
        listview.addFooterView(footerview);
    }

    @Override
    protected void initData() {
        tagid = getIntent().getStringExtra("tagid");
        tagname = getIntent().getStringExtra("title");
        tv_header.setText(tagname + "排行榜");
        // mAuth comes from BaseActivity. This must run before the SimpleTask below is built, since
        // the task receives the finished path.
        ActionTopPath += "&auth=" + mAuth + "&tagid=" + tagid;
        actiontoplist = new ArrayList<>();
        pagelist = new ArrayList<>();
        if (World.isNetWorkConnect(ActionTopActivity.this)) {
            // The null check keeps a repeated initData from building a second task; the refresh
            // listener registered below reuses this same instance.
            if (mSimpleTask == null) {
                HashMap<String, Object> postparams = new HashMap<>();
                postparams.put("page", page);
                mSimpleTask = new SimpleTask(this,
                        postparams, handler, ActionTopPath) {
                    @Override
                    protected Object parseResponse(JSONObject jsonObject) {
                        return ResponseParser.getInstance()
                                .parseTagDetail(jsonObject);
                    }
                };
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            }

            listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

                @Override
                public void toRefresh() {
                    // Resetting page to 1 makes setHandlerData clear the old rows instead of
                    // appending to them.
                    page = 1;
                    HashMap<String, Object> postparams = new HashMap<>();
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
        listview.setOnScrollListener(this);
        rl_head.setOnClickListener(this);
        ll_shrink.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        mFragementPageName = "活动排行榜";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "活动排行榜";
        super.onPause();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        int last_index = view.getLastVisiblePosition();
        // 用于记录
        listview.firstItemIndex = view.getFirstVisiblePosition();
        // This runs on every scroll state change, not only when scrolling stops. The offset of 2
        // fits this list's extra positions: with 20 rows after page 2, it loads when the last
        // visible position is 22, and 20 / 2 = 10 passes. Integer division makes the second test
        // fail once a page comes back short; for example, 17 rows after 2 pages gives 8.
        if (last_index - 2 == actiontoplist.size()
                && actiontoplist.size() / page >= 10) {
            ll_footer.setVisibility(View.VISIBLE);
            if (World.isNetWorkConnect(ActionTopActivity.this)) {
                // page is raised before the request so that setHandlerData, seeing page > 1,
                // appends the result.
                page++;
                HashMap<String, Object> postparams = new HashMap<>();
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
            case R.id.ll_shrink:
                if (show) {
                    // Expanding uses the line count TextLineCollapser reports. Collapsing returns
                    // to 2 lines, the same count passed to setupCollapse in bindHeadData.
                    tv_detail.setMaxLines(TextLineCollapser.getInstance().getCollapseState());
                    show = false;
                    shrink_icon.setBackgroundResource(R.drawable.show_top_icon);
                    shrink_name.setText("收起");
                } else {
                    tv_detail.setMaxLines(2);
                    show = true;
                    shrink_icon
                            .setBackgroundResource(R.drawable.show_down_icon);
                    shrink_name.setText("展开");
                }
                break;
            case R.id.jg_ll_back:
                this.finish();
                break;
            case R.id.rl_head:
                // Scrolls back to position 0 over 10 ms; skipped when the list has no items.
                if (listview.getCount() > 0) {
                    listview.smoothScrollToPositionFromTop(0, 0, 10);// item0是置顶的元素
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
            // Only what == 1 is handled here. msg.obj must be a map with tagInfo and
            // communityModleList keys, since setHandlerData reads both.
            switch (msg.what) {
                case 1:
                    HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
                    if (dataMap != null) {
                        setHandlerData(dataMap);
                    }
                    break;
            }
        }

    };

    private void setHandlerData(HashMap<String, Object> dataMap) {
        // The head is rebound on every response, whether it is page 1 or a later page.
        TagInfo tagInfo = (TagInfo) dataMap.get("tagInfo");
        // 设置头部数据
        bindHeadData(tagInfo);

        pagelist = (List<CommunityModle>) dataMap.get("communityModleList");

        // Ends the pull-to-refresh state whether the request came from a refresh or from paging.
        listview.onRefreshFinished();
        // 如果是下拉刷新的时候，清空listview中数据
        if (page == 1) {
            if (actiontoplist != null) {
                actiontoplist.clear();
            }
        }
        if (pagelist != null && pagelist.size() > 0) {
            actiontoplist.addAll(pagelist);
            // A full page of 10 leaves the footer INVISIBLE, keeping its space for the next load;
            // a shorter or empty page hides it with GONE.
            if (pagelist.size() == 10) {
                ll_footer.setVisibility(View.INVISIBLE);
            } else {
                ll_footer.setVisibility(View.GONE);
            }

        } else {
            ll_footer.setVisibility(View.GONE);
        }
        if (actiontoplist != null && actiontoplist.size() > 0) {
        }
        // The adapter is created once, over actiontoplist itself, so later responses only need
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new ActionTopAdapter(this, actiontoplist);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void bindHeadData(TagInfo tagInfo) {
        World.scrollimageloader.display(tagInfo.getBackground_image(), action_img);
        tv_detail.setText(tagInfo.getTagmessage());
        // is_do limits the collapse setup to the first response, while the text and counts are
        // refreshed on every response.
        if (is_do) {
            TextLineCollapser.getInstance().setupCollapse(tv_detail, 2, ll_shrink);
            is_do = false;
        }
        uses_person.setText(tagInfo.getTagfollow());
        uses_thread.setText(tagInfo.getUses());
    }

}
