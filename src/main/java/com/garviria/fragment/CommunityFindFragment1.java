/*
 * Shows a community feed fragment: a list of posts under a header with a banner pager, hot-topic
 * tags, a featured master and three sort tabs (hot, all, recommend), plus a floating copy of those
 * tabs. requestNetwork and clickRequestNetwork put page, auth, since_time and action into a map
 * and send it through one of two reused CommunityTask objects; each reply comes back as message 1
 * on handler, which replaces or extends mList, rebinds the header and notifies the adapter.
 * Broadcasts from detail screens are recorded in operationMap and the two refresh maps, and
 * onPartRefresh later applies them to mList on the main thread through updata and message 2.
 * Scroll callbacks load the next page when the list rests on its last row, and they show the
 * floating tab bar once the header has scrolled far enough. requestNetwork reads the page,
 * since_time and mAction fields, so callers set those before calling it.
 */
package com.garviria.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.AllEveryDayListActivity;
import com.garviria.activity.CangStarActivity;
import com.garviria.activity.CommunityServerActivity;
import com.garviria.activity.HotTopicActivity;
import com.garviria.activity.IndexActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.MastersListActivity;
import com.garviria.activity.PersonInfoMessageActivity;
import com.garviria.activity.SearchActivity;
import com.garviria.activity.TagListActivity;
import com.garviria.adapter.CommunityAttentionAdapter;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.BannerModle;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.task.CommunityTask;
import com.garviria.task.SimpleTask;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能描述：发现
 */
public class CommunityFindFragment1 extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Created on the first message 1 that carries data, and reused after that; later replies only
     * change its type and notify it.
     */
    private CommunityAttentionAdapter adapter;
    /**
     * Holds the request most recently built by either task, so a tab click can cancel it before
     * starting another.
     */
    private JsonObjectRequest mJsonObjectRequest;
    private RefreshListView listview;
    private PersonModle mPersonModle;
    /**
     * Used only for the "hot" action. "all" and "recommend" share the next task, and its URL is
     * rebuilt whenever the tab changes.
     */
    private CommunityTask mCommunityHotTask;
    private CommunityTask mCommunityAllTask;
    private SimpleTask mFindTask;
    /**
     * Holds the last reply map from message 1; onBindHeadData reads tagList and masters from it.
     */
    private HashMap<String, Object> mHashMap = new HashMap<String, Object>();
    /**
     * Holds every post shown so far. It is cleared only when a page-1 reply arrives, and later
     * pages are appended to it.
     */
    private ArrayList<CommunityModle> mList = new ArrayList<CommunityModle>();// 论坛列表

    private LinearLayout ll_footer;
    /**
     * One-based page of the current tab. Scrolling to the end increments it, and pull-to-refresh
     * and the tab handlers set it back to 1.
     */
    private int page = 1;
    private String Path = UserStatusManager.apiUrl + "&mod=Index&act=newFind";
    private ViewPager mViewPager;
    private LinearLayout ll_dot;

    /**
     * Static, so every instance of this fragment shares this reference, and it points at whichever
     * view initView ran for last.
     */
    public static TextView jg_message_total_count;//消息总数
    private LinearLayout ll_server;//参看服务
    private LinearLayout ll_everyday_study;//每日一学
    private LinearLayout ll_storer_top;//藏云最热
    private SimpleDraweeView masters_head;//大师头像
    private TextView masters_name;//名字
    private TextView masters_title;//title
    private TextView tv_head_hot;//头部最热
    private TextView tv_head_hot_biaoji;//头部最热标记
    private TextView tv_head_new;//头部最新
    private TextView tv_head_new_biaoji;//头部最新标记
    private TextView tv_head_recommend;//头部推荐
    private TextView tv_head_recommend_biaoji;//头部推荐标记
    private LinearLayout ll_master;//大师专栏
    private LinearLayout ll_hot_topic;//热门话题
    private LinearLayout ll_hot_topic_more;//热门话题更多
    private LinearLayout show_tabs;//展示bar
    private TextView tv_hot;//最热
    private TextView tv_hot_biaoji;//最热标记
    private TextView tv_new;//最新
    private TextView tv_new_biaoji;//最新标记
    private TextView tv_recommend;//推荐
    private TextView tv_recommend_biaoji;//推荐标记
    private LinearLayout ll_search;//搜索

    /**
     * Replaced by each reply's adInfo and handed back to initBanner in onResume.
     */
    private List<BannerModle> bannerlist = new ArrayList<BannerModle>();//轮播图
    private List<HashMap<String, Object>> categoryList = new ArrayList<HashMap<String, Object>>();
    /**
     * Posts from the latest reply only; its size decides the footer state.
     */
    private List<CommunityModle> everyList = new ArrayList<CommunityModle>();//当前页帖子列表
    private List<View> mImgList = new ArrayList<View>();//轮播图集合
    /**
     * Thread event codes from handleReceiver. Each code is stored as both key and value, so the
     * map acts as a set, and a code received twice is applied once.
     */
    private ConcurrentHashMap<Integer, Integer> threadRefreshMap = new ConcurrentHashMap<Integer, Integer>();//帖子刷新map
    /**
     * Same set-like use as threadRefreshMap, for reply events; code 1 means a deleted reply.
     */
    private ConcurrentHashMap<Integer, Integer> postRefreshMap = new ConcurrentHashMap<Integer, Integer>();//回复刷新map

    /**
     * Keys "thread", "post" and "signIn" mark which kinds of change are pending, and "tid" and
     * "pid" carry the id for the last such event; updata reads and then clears it.
     */
    private ConcurrentHashMap<String, String> operationMap = new ConcurrentHashMap<String, String>();

    private int postRefreshType = 0;
    /**
     * Sent as since_time on every request. Fresh loads set it to "0", and each reply replaces it
     * with the reply's value.
     */
    private String since_time = "0";
    /**
     * Id from the last broadcast. For PostDelete it is the reply id, which is also stored under
     * "pid".
     */
    private String refresh_tid = "0";//帖子id
    private int threadRefreshType = 0;//帖子刷新type
    /**
     * Pixel height of the list header from R.dimen.find_header_height; getScrollY uses it once the
     * first two rows are off screen.
     */
    private int headerHeight;//头部高度
    /**
     * Stored as a negative pixel distance, so scroll can compare it with the negated scroll
     * offset.
     */
    private int headerTranslationDis;//头部偏移距离
    /**
     * One of "hot", "all" or "recommend". It picks the task in requestNetwork and is passed to the
     * adapter as its type.
     */
    private String mAction = "hot";
    /**
     * Set by page-1 calls of clickRequestNetwork. The next reply scrolls the list to position 2
     * and then clears this flag.
     */
    private boolean gotoTopItem = false;
    /**
     * Set by handleReceiver when changes are pending. onPartRefresh runs updata only while it is
     * true, and message 2 clears it.
     */
    private boolean isReresh;

    /**
     * Counts posts removed locally by updata, so the paging check in onScrollStateChanged still
     * sees full pages. Example: a 10-post page with one deletion gives 9 + 1 = 10.
     */
    private int mDeleteCount = 0;

    /**
     * Built with IndexActivity.instance and calls the parent handleMessage first, so
     * UserInfoHandler's handling runs before the cases below.
     */
    private Handler handler = new UserInfoHandler(IndexActivity.instance) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Both flags are cleared by any reply, which lets clickRequestNetwork send the
                    // next tab request.
                    isClick = false;
                    isClick2 = false;
                    mHashMap = (HashMap<String, Object>) msg.obj;
                    // Ends the pull-to-refresh state before the data checks, so it also ends when
                    // a reply is empty.
                    listview.onRefreshFinished();
                    if (null != mHashMap && mHashMap.size() > 0) {
                        everyList = (ArrayList<CommunityModle>) mHashMap.get("list");
                        since_time = (String) mHashMap.get("since_time");
                        bannerlist = (List<BannerModle>) mHashMap.get("adInfo");
                        // The banner and the header are rebuilt on every reply, including replies
                        // for later pages.
                        PublicMethodUtil.getInstance().initBanner(IndexActivity.instance, mViewPager, bannerlist, mImgList, ll_dot);
                        onBindHeadData(mHashMap);
                        // A page-1 reply replaces the list and any other page appends to it.
                        // Example: page 2 with 7 posts after a 10-post page 1 leaves 17 posts.
                        if (page == 1) {
                            mList.clear();
                        }
                        // A reply with exactly 10 posts leaves the footer INVISIBLE, so its space
                        // stays for the next load. A shorter reply or an empty one removes the
                        // footer with GONE.
                        if (null != everyList && everyList.size() > 0) {
                            mList.addAll(everyList);
                            //满一页时保留底部占位
                            if (everyList.size() == 10) {
                                ll_footer.setVisibility(View.INVISIBLE);
                            } else {
                                ll_footer.setVisibility(View.GONE);
                            }
                        } else {
                            ll_footer.setVisibility(View.GONE);
                        }
                        if (adapter == null) {
                            // The handler is passed to the adapter, so the adapter can post
                            // messages back to this switch.
                            adapter = new CommunityAttentionAdapter(CommunityFindFragment1.this.mActivity, handler, mList, mAction);
                            listview.setAdapter(adapter);
                        } else if (gotoTopItem) {
                            adapter.setType(mAction);
                            adapter.notifyDataSetChanged();
                            // After a tab switch the list is placed at position 2 and then
                            // scrolled to it, 80 pixels from the top; getScrollY treats the same
                            // index as the first row after the two leading rows.
                            listview.setSelection(2);
                            listview.smoothScrollToPositionFromTop(2, 80);
                            gotoTopItem = false;
                        } else {
                            adapter.setType(mAction);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Message 2 is sent after updata has changed mList on the main thread. The adapter
                // is only notified here, and isReresh is cleared only when an adapter exists.
                case 2://局部刷新完成
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        isReresh = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView(LayoutInflater inflater) {
        // Inflated with no parent; the header and footer views come from separate layouts below.
        mContentView = inflater.inflate(R.layout.community_find1, null);
        listview = (RefreshListView) getViewById(R.id.listview);
        jg_message_total_count = (TextView) getViewById(R.id.jg_message_total_count);
        rl_message = (RelativeLayout) getViewById(R.id.rl_message);

        tv_hot = (TextView) getViewById(R.id.tv_hot);
        tv_hot_biaoji = (TextView) getViewById(R.id.tv_hot_biaoji);
        tv_new = (TextView) getViewById(R.id.tv_new);
        tv_new_biaoji = (TextView) getViewById(R.id.tv_new_biaoji);
        tv_recommend = (TextView) getViewById(R.id.tv_recommend);
        tv_recommend_biaoji = (TextView) getViewById(R.id.tv_recommend_biaoji);
        show_tabs = (LinearLayout) getViewById(R.id.show_tabs);
        ll_search = (LinearLayout) getViewById(R.id.ll_search);

        View mHeaderView = inflater.inflate(R.layout.fragment_find_head1, null);
        // Header and footer are added in initView, before any setAdapter call, because older
        // ListView versions accept them only before an adapter is set.
        listview.addHeaderView(mHeaderView);

        View mFooterView = inflater.inflate(R.layout.normal_footer, null);
        listview.addFooterView(mFooterView);

        mViewPager = (ViewPager) mHeaderView.findViewById(R.id.viewPager);
        // The footer row is found through its own inflated view, because it is not part of
        // mContentView.
        ll_footer = (LinearLayout) mFooterView.findViewById(R.id.ll_footer);
        ll_dot = (LinearLayout) mHeaderView.findViewById(R.id.ll_dot);
        ll_server = (LinearLayout) mHeaderView.findViewById(R.id.ll_server);
        ll_everyday_study = (LinearLayout) mHeaderView.findViewById(R.id.ll_everyday_study);
        ll_storer_top = (LinearLayout) mHeaderView.findViewById(R.id.ll_storer_top);
        ll_master = (LinearLayout) mHeaderView.findViewById(R.id.ll_master);
        masters_head = (SimpleDraweeView) mHeaderView.findViewById(R.id.masters_head);
        masters_name = (TextView) mHeaderView.findViewById(R.id.masters_name);
        masters_title = (TextView) mHeaderView.findViewById(R.id.masters_title);
        tv_head_hot = (TextView) mHeaderView.findViewById(R.id.tv_head_hot);
        tv_head_new = (TextView) mHeaderView.findViewById(R.id.tv_head_new);
        tv_head_recommend = (TextView) mHeaderView.findViewById(R.id.tv_head_recommend);
        tv_head_hot_biaoji = (TextView) mHeaderView.findViewById(R.id.tv_head_hot_biaoji);
        tv_head_new_biaoji = (TextView) mHeaderView.findViewById(R.id.tv_head_new_biaoji);
        tv_head_recommend_biaoji = (TextView) mHeaderView.findViewById(R.id.tv_head_recommend_biaoji);
        ll_hot_topic_more = (LinearLayout) mHeaderView.findViewById(R.id.ll_hot_topic_more);
        ll_hot_topic = (LinearLayout) mHeaderView.findViewById(R.id.ll_hot_topic);
        ll_tag = (LinearLayout) mHeaderView.findViewById(R.id.ll_tag);
    }

    @Override
    protected void initData() {
        // Registers the detail-screen actions that handleReceiver turns into pending list changes.
        registerReceiver(new String[]{"ThreadDatailAttention", "ThreadDatailCancleAttention", "ThreadDatailZan",
                "ThreadDatailCancleZan", "ThreadDatailDelete", "ThreadDatailReply", "ThreadDatailReplyZan",
                "ThreadDatailReplyCancleZan", "ThreadDatailSignIn", "PostDelete", "UpdataReplyThreadData"});
        // Runs before the first request, because onBindHeadData sizes the "more" tile from
        // World.dp.
        set_dp();
        // Loads the header sizes that scroll and getScrollY need before any scroll event.
        getHeaderHeight();
        mAction = "hot";
        // The first load is page 1 of "hot", with since_time still at its initial "0".
        requestNetwork(1, false);
    }

    @Override
    protected void initListener() {
        listview.setOnScrollListener(this);
        listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void toRefresh() {
                // The page and since_time fields are reset before the call, because requestNetwork
                // reads since_time from the field and the reply handler compares the page field
                // with 1.
                page = 1;
                since_time = "0";
                requestNetwork(page, false);
            }
        });
        // Registered through a static setter on CommunityIndexFragment. The child-count check
        // skips the scroll while the list has no rows.
        mSmoothScrollToPosition = new CommunityIndexFragment.SmoothScrollToPosition1() {
            @Override
            public void ScrollToPosition1() {
                if (listview.getChildCount() > 0) {
                    listview.smoothScrollToPosition(0);
                }
            }
        };
        CommunityIndexFragment.setSmoothScrollToPositionListener(mSmoothScrollToPosition);
        ll_hot_topic_more.setOnClickListener(this);
        ll_server.setOnClickListener(this);
        ll_everyday_study.setOnClickListener(this);
        ll_storer_top.setOnClickListener(this);
        ll_master.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        tv_hot.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        tv_head_hot.setOnClickListener(this);
        tv_head_new.setOnClickListener(this);
        tv_head_recommend.setOnClickListener(this);
        ll_search.setOnClickListener(this);
    }

    /**
     * Keeps the scroll-to-top callback created in initListener.
     */
    private CommunityIndexFragment.SmoothScrollToPosition1 mSmoothScrollToPosition;

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if (null != intent) {
            String action = intent.getAction();
            // Sign-in only marks "signIn" as pending. Every other action reads "tid" and records
            // one event code.
            if(!action.equals("ThreadDatailSignIn")){
                LogUtils.log("action",action);
                // The same extra is read for every action. For PostDelete it is stored as the
                // reply id under "pid".
                refresh_tid = intent.getStringExtra("tid");
                //判断Receiver的Action，进行刷新操作
                if (action.equals("ThreadDatailZan")) {
                    // Codes 1 to 9 mark thread events, and each branch also stores the thread id.
                    // Several broadcasts before one refresh build up in the map, and only the last
                    // tid is kept. Example: a like and then a follow give codes 1 and 3 for one
                    // thread. Codes 5, 6 and 8 are recorded like the others; updata has cases only
                    // for 1, 2, 3, 4, 7 and 9.
                    threadRefreshType = 1;
                    threadRefreshMap.put(threadRefreshType, threadRefreshType);
                    operationMap.put("thread", "thread");
                    operationMap.put("tid", refresh_tid);
                }//点赞
                if (action.equals("ThreadDatailCancleZan")) {
                    threadRefreshType = 2;
                    threadRefreshMap.put(threadRefreshType, threadRefreshType);
                    operationMap.put("thread", "thread");
                    operationMap.put("tid", refresh_tid);
                }//取消点赞
                if (action.equals("ThreadDatailAttention")) {
                    threadRefreshType = 3;
                    threadRefreshMap.put(threadRefreshType, threadRefreshType);
                    operationMap.put("thread", "thread");
                    operationMap.put("tid", refresh_tid);
                }//关注
                if (action.equals("ThreadDatailCancleAttention")) {
                    threadRefreshType = 4;
                    threadRefreshMap.put(threadRefreshType, threadRefreshType);
                    operationMap.put("thread", "thread");
                    operationMap.put("tid", refresh_tid);
                }//取消关注
                if (action.equals("ThreadDatailReplyZan")) {
                    threadRefreshType = 5;
                    threadRefreshMap.put(threadRefreshType, threadRefreshType);
                    operationMap.put("thread", "thread");
                    operationMap.put("tid", refresh_tid);
                }//回复点赞
                if (action.equals("ThreadDatailReplyCancleZan")) {
                    threadRefreshType = 6;
                    threadRefreshMap.put(threadRefreshType, threadRefreshType);
                    operationMap.put("thread", "thread");
                    operationMap.put("tid", refresh_tid);
                }//回复取消点赞
                if (action.equals("ThreadDatailDelete")) {
                    threadRefreshType = 7;
                    threadRefreshMap.put(threadRefreshType, threadRefreshType);
                    operationMap.put("thread", "thread");
                    operationMap.put("tid", refresh_tid);
                }//删除帖子
                if (action.equals("ThreadDatailReply")) {
                    threadRefreshType = 8;
                    threadRefreshMap.put(threadRefreshType, threadRefreshType);
                    operationMap.put("thread", "thread");
                    operationMap.put("tid", refresh_tid);
                }//回复
                if (action.equals("PostDelete")) {
                    // A deleted reply uses the separate post map and the "pid" key, so it is
                    // handled apart from thread events in updata.
                    postRefreshType = 1;
                    postRefreshMap.put(postRefreshType, postRefreshType);
                    operationMap.put("post", "post");
                    operationMap.put("pid", refresh_tid);
                }//删除回复

                if (action.equals("UpdataReplyThreadData")) {
                    threadRefreshType = 9;
                    // The new reply to insert is carried as a serialized PersonModle; case 9 in
                    // updata adds it to the thread.
                    mPersonModle = (PersonModle) intent.getSerializableExtra("object");
                    threadRefreshMap.put(threadRefreshType, threadRefreshType);
                    operationMap.put("thread", "thread");
                    operationMap.put("tid", refresh_tid);
                    // This is the one action applied at once. isReresh is set before the call
                    // because onPartRefresh checks it; the other actions wait for onResume or
                    // onUserVisible.
                    isReresh = true;
                    onPartRefresh();
                }
            }else{
                operationMap.put("signIn", "signIn");
            }

            // Set for every action, sign-in included, so the next onPartRefresh runs updata.
            isReresh = true;
        }

    }

    /**获取屏幕密度**/
    private void set_dp() {
        DisplayMetrics disp = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(disp);
        // Stores the density in a global field. Example: a 480 dpi screen gives 480, so the tag
        // tile in onBindHeadData is 480 * 90 / 160 = 270 pixels.
        World.dp = disp.densityDpi;
    }

    @Override
    public void onResume() {
        mFragementPageName = "发现页面";
        super.onResume();
        // Skipped on the first resume, when the initial request is still in flight. Pending
        // changes are applied only when the user is logged in.
        if (!isFirst) {
            if (World.Is_login()) {
                onPartRefresh();
            }
            // Rebuilds the banner from the last reply's list, using the same views as message 1.
            if (null != bannerlist) {
                PublicMethodUtil.getInstance().initBanner(IndexActivity.instance, mViewPager, bannerlist, mImgList, ll_dot);
            }
        }
    }

    @Override
    public void onPause() {
        mFragementPageName = "发现页面";
        super.onPause();

    }

    @Override
    protected void onUserVisible() {
        // Applies pending changes whenever the fragment becomes visible again; nothing happens
        // unless isReresh is set and mList has posts.
        onPartRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The page name is set before the calls on class e, which get the activity and this name.
        mFragementPageName = "发现页面";
        if (isVisibleToUser) {
            e.a(mActivity, mFragementPageName);
        } else {
            e.b(mActivity, mFragementPageName);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 描述：刷新
     */
    public void onRefresh() {
        // Stores the current activity in the global World.mActivity before the reload checks.
        World.mActivity = getActivity();
        // communityFeedNeedsReload == 1 works as a one-shot flag. It triggers a reload of page 1 once and is then
        // reset to 0.
        if (!isFirst && UserStatusManager.communityFeedNeedsReload == 1) {
            // Resets page and since_time first, because requestNetwork reads them from the fields.
            page = 1;
            since_time = "0";
            requestNetwork(page, false);
            UserStatusManager.communityFeedNeedsReload = 0;
        }
        LogUtils.log("发现", IndexActivity.instance.CommunityFindIsRefresh + "|" + IndexActivity.instance.CommunityFindCount);
        // When IndexActivity reports CommunityFindIsRefresh with a count of 2 and the list already
        // has rows, the adapter is set again with the current tab type, which rebinds every row.
        if (IndexActivity.instance.CommunityFindIsRefresh && IndexActivity.instance.CommunityFindCount == 2 && listview != null && listview.getChildCount() > 0){
            adapter.setType(mAction);
            listview.setAdapter(adapter);
        }
    }

    private void onPartRefresh() {
        LogUtils.log("关注", "onPartRefresh");
        // With nothing pending or an empty list, the maps stay as they are until a later call.
        if (isReresh && null != mList && mList.size() > 0) {
            // updata changes mList on the main thread, where the adapter reads it, so runs never
            // overlap; the adapter learns of it only through message 2.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updata();
                    handler.sendEmptyMessage(2);
                }
            });
        }
    }

    /**
     * isClick is set by page-1 calls and isClick2 by calls for other pages. Message 1 clears both.
     */
    private boolean isClick = false;
    private boolean isClick2 = false;
    /**
     * The nested checks pass a page-1 call only while isClick2 is false, and a later-page call
     * only while isClick is false. Example: after a page-2 call with no reply yet, a page-1 call
     * is dropped until message 1 arrives. Every call in this file passes page 1.
     */
    private void clickRequestNetwork(String action, int pageIndex, String sinceTime, boolean isShow){
        if (World.isNetWorkConnect(mActivity)) {
            if(1 == pageIndex)isClick=true;
            if(1 == pageIndex || !isClick){
                if(1 != pageIndex)isClick2=true;
                if(1 != pageIndex || !isClick2){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if ("hot".equals(action)) {
                        // A page-1 call repaints the floating tabs and the header tabs alike, then
                        // resets page, sets mAction and asks the next reply to scroll to the top.
                        if(1 == pageIndex) {
                            tv_hot.setTextColor(getResources().getColor(R.color.themecolor));//最热
                            tv_new.setTextColor(getResources().getColor(R.color.text333));//最新
                            tv_recommend.setTextColor(getResources().getColor(R.color.text333));//推荐
                            tv_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));//最热标记
                            tv_new_biaoji.setBackgroundColor(getResources().getColor(R.color.white));//最新标记
                            tv_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));//推荐标记

                            tv_head_hot.setTextColor(getResources().getColor(R.color.themecolor));//最热
                            tv_head_new.setTextColor(getResources().getColor(R.color.text333));//最新
                            tv_head_recommend.setTextColor(getResources().getColor(R.color.text333));//推荐
                            tv_head_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));//最热标记
                            tv_head_new_biaoji.setBackgroundColor(getResources().getColor(R.color.white));//最新标记
                            tv_head_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));//推荐标记

                            page = 1;
                            mAction = "hot";
                            gotoTopItem = true;
                        }else{
                            gotoTopItem = false;
                        }

                        // The first use builds the task with its dialog on. Later uses rebuild the
                        // URL on the same task, show the loading dialog and then apply isShow.
                        if (mCommunityHotTask == null) {
                            map.put("page", pageIndex);
                            map.put("auth", mAuth);
                            map.put("since_time", sinceTime);
                            map.put("action", action);
                            mCommunityHotTask = new CommunityTask(mActivity, map, handler, Path);
                            // Type 2 is set here for "hot", and type 3 for "all" and "recommend";
                            // the value goes to CommunityTask.
                            mCommunityHotTask.setType(2);
                            mCommunityHotTask.setShowDialog(true);
                            // The created request is kept so the next tab click can cancel it.
                            mJsonObjectRequest = mCommunityHotTask.createRequest();
                        } else {
                            map.put("page", pageIndex);
                            map.put("auth", mAuth);
                            map.put("since_time", sinceTime);
                            map.put("action", action);
                            mCommunityHotTask.showLoadingDialog();
                            mCommunityHotTask.buildUrl(map);
                            mCommunityHotTask.setShowDialog(isShow);
                            mJsonObjectRequest = mCommunityHotTask.createRequest();
                        }
                    } else if("all".equals(action)){
                        if(1 == pageIndex) {
                            tv_hot.setTextColor(getResources().getColor(R.color.text333));
                            tv_new.setTextColor(getResources().getColor(R.color.themecolor));
                            tv_recommend.setTextColor(getResources().getColor(R.color.text333));
                            tv_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                            tv_new_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));
                            tv_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

                            tv_head_hot.setTextColor(getResources().getColor(R.color.text333));
                            tv_head_new.setTextColor(getResources().getColor(R.color.themecolor));
                            tv_head_recommend.setTextColor(getResources().getColor(R.color.text333));
                            tv_head_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                            tv_head_new_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));
                            tv_head_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

                            page = 1;
                            mAction = "all";
                            gotoTopItem = true;

                        }else{
                            gotoTopItem = false;

                        }
                        if (mCommunityAllTask == null) {
                            map.put("page", pageIndex);
                            map.put("auth", mAuth);
                            map.put("since_time", sinceTime);
                            map.put("action", action);
                            mCommunityAllTask = new CommunityTask(mActivity, map, handler, Path);
                            mCommunityAllTask.setType(3);
                            mCommunityAllTask.setShowDialog(true);
                            mJsonObjectRequest = mCommunityAllTask.createRequest();
                        } else {
                            map.put("page", pageIndex);
                            map.put("auth", mAuth);
                            map.put("since_time", sinceTime);
                            map.put("action", action);
                            mCommunityAllTask.showLoadingDialog();
                            mCommunityAllTask.buildUrl(map);
                            mCommunityAllTask.setShowDialog(isShow);
                            mJsonObjectRequest = mCommunityAllTask.createRequest();
                        }
                    }else if("recommend".equals(action)){
                        if(1 == pageIndex) {
                            tv_hot.setTextColor(getResources().getColor(R.color.text333));
                            tv_new.setTextColor(getResources().getColor(R.color.text333));
                            tv_recommend.setTextColor(getResources().getColor(R.color.themecolor));
                            tv_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                            tv_new_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                            tv_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));

                            tv_head_hot.setTextColor(getResources().getColor(R.color.text333));
                            tv_head_new.setTextColor(getResources().getColor(R.color.text333));
                            tv_head_recommend.setTextColor(getResources().getColor(R.color.themecolor));
                            tv_head_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                            tv_head_new_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                            tv_head_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));

                            page = 1;
                            mAction = "recommend";
                            gotoTopItem = true;

                        }else{
                            gotoTopItem = false;
                        }
                        // "recommend" reuses the "all" task, so switching between those two tabs
                        // rebuilds one task's URL instead of creating another.
                        if (mCommunityAllTask == null) {
                            map.put("page", pageIndex);
                            map.put("auth", mAuth);
                            map.put("since_time", sinceTime);
                            map.put("action", action);
                            mCommunityAllTask = new CommunityTask(mActivity, map, handler, Path);
                            mCommunityAllTask.setType(3);
                            mCommunityAllTask.setShowDialog(true);
                            mJsonObjectRequest = mCommunityAllTask.createRequest();
                        } else {
                            map.put("page", pageIndex);
                            map.put("auth", mAuth);
                            map.put("since_time", sinceTime);
                            map.put("action", action);
                            mCommunityAllTask.showLoadingDialog();
                            mCommunityAllTask.buildUrl(map);
                            mCommunityAllTask.setShowDialog(isShow);
                            mJsonObjectRequest = mCommunityAllTask.createRequest();
                        }
                    }
                }
            }
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 描述：请求网络刷新社区论坛时使用
     */
    private void requestNetwork(int page,boolean isShow){
        // The page parameter hides the field, while since_time and mAction come from the fields.
        // An mAction other than the three known values sends nothing.
        if (World.isNetWorkConnect(mActivity)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if ("hot".equals(mAction)) {
                if (mCommunityHotTask == null) {
                    map.put("page", page);
                    // The map is the same for both branches. A new task receives it in its
                    // constructor, and an existing task receives it through buildUrl.
                    map.put("auth", mAuth);
                    map.put("since_time", since_time);
                    map.put("action", mAction);
                    mCommunityHotTask = new CommunityTask(mActivity, map, handler, Path);
                    mCommunityHotTask.setType(2);
                    mCommunityHotTask.setShowDialog(true);
                    mJsonObjectRequest = mCommunityHotTask.createRequest();
                } else {
                    map.put("page", page);
                    map.put("auth", mAuth);
                    map.put("since_time", since_time);
                    map.put("action", mAction);
                    // Reused tasks show their loading dialog before isShow is applied.
                    // Pull-to-refresh, scroll paging and the initial load pass false.
                    mCommunityHotTask.showLoadingDialog();
                    mCommunityHotTask.buildUrl(map);
                    mCommunityHotTask.setShowDialog(isShow);
                    mJsonObjectRequest = mCommunityHotTask.createRequest();
                }
            } else if("all".equals(mAction)){
                if (mCommunityAllTask == null) {
                    map.put("page", page);
                    map.put("auth", mAuth);
                    map.put("since_time", since_time);
                    map.put("action", mAction);
                    mCommunityAllTask = new CommunityTask(mActivity, map, handler, Path);
                    mCommunityAllTask.setType(3);
                    mCommunityAllTask.setShowDialog(true);
                    mJsonObjectRequest = mCommunityAllTask.createRequest();
                } else {
                    map.put("page", page);
                    map.put("auth", mAuth);
                    map.put("since_time", since_time);
                    map.put("action", mAction);
                    mCommunityAllTask.showLoadingDialog();
                    mCommunityAllTask.buildUrl(map);
                    mCommunityAllTask.setShowDialog(isShow);
                    mJsonObjectRequest = mCommunityAllTask.createRequest();
                }
            }else if("recommend".equals(mAction)){
                if (mCommunityAllTask == null) {
                    map.put("page", page);
                    map.put("auth", mAuth);
                    map.put("since_time", since_time);
                    map.put("action", mAction);
                    mCommunityAllTask = new CommunityTask(mActivity, map, handler, Path);
                    mCommunityAllTask.setType(3);
                    mCommunityAllTask.setShowDialog(true);
                    mJsonObjectRequest = mCommunityAllTask.createRequest();
                } else {
                    map.put("page", page);
                    map.put("auth", mAuth);
                    map.put("since_time", since_time);
                    map.put("action", mAction);
                    mCommunityAllTask.showLoadingDialog();
                    mCommunityAllTask.buildUrl(map);
                    mCommunityAllTask.setShowDialog(isShow);
                    mJsonObjectRequest = mCommunityAllTask.createRequest();
                }
            }
        } else {
            Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Copies the first visible position into RefreshListView's own field on every state
        // change.
        listview.firstItemIndex = view.getFirstVisiblePosition();
        int lastIndex = view.getLastVisiblePosition();
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                // 0空闲状态/停止状态
                if (lastIndex == view.getCount() - 1 && (mList.size()+mDeleteCount)/page>=10) {
                    // Shows the footer while the next page loads; message 1 hides it again unless
                    // that page has exactly 10 posts.
                    ll_footer.setVisibility(View.VISIBLE);
                    if (World.isNetWorkConnect(mActivity)) {
                        // The page is raised only when a request can be sent, so being offline
                        // does not skip a page.
                        ++page;
                        requestNetwork(page,false);
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll event updates the visibility of the floating tab bar.
        scroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search://搜索
                Intent intentSearch = new Intent(mActivity, SearchActivity.class);
                startActivity(intentSearch);
                break;
            case R.id.ll_server://服务
                Intent server_intent = new Intent(mActivity, CommunityServerActivity.class);
                mActivity.startActivity(server_intent);
                break;
            case R.id.tv_hot://最热
                // Cancels the earlier tab's request so its reply cannot land after the new tab's
                // reply.
                if(null != mJsonObjectRequest)mJsonObjectRequest.cancel();
                // Floating tabs go through clickRequestNetwork, which repaints both tab rows and
                // sets gotoTopItem.
                since_time = "0";
                clickRequestNetwork("hot",1,"0", true);
                break;
            case R.id.tv_new://最新
                if(null != mJsonObjectRequest)mJsonObjectRequest.cancel();
                since_time = "0";
                clickRequestNetwork("all",1,"0", true);
                break;
            case R.id.tv_recommend://推荐
                if(null != mJsonObjectRequest)mJsonObjectRequest.cancel();
                since_time = "0";
                clickRequestNetwork("recommend",1,"0", true);
                break;
            case R.id.ll_everyday_study://每日一学
                Intent intent = new Intent(mActivity, AllEveryDayListActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.ll_storer_top://藏云最热
                Intent intent1 = new Intent(mActivity, CangStarActivity.class);
                mActivity.startActivity(intent1);
                break;

            case R.id.ll_master://大师专栏
                Intent intent2 = new Intent(mActivity, MastersListActivity.class);
                mActivity.startActivity(intent2);
                break;

            case R.id.ll_hot_topic_more://热门话题更多
                Intent intent3 = new Intent(mActivity, HotTopicActivity.class);
                mActivity.startActivity(intent3);
                break;
            case R.id.tv_head_hot://最热
                // The header tabs repaint both rows here and call requestNetwork directly, without
                // setting gotoTopItem, so their reply does not scroll the list.
                if(null != mJsonObjectRequest)mJsonObjectRequest.cancel();
                tv_hot.setTextColor(getResources().getColor(R.color.themecolor));//最热
                tv_new.setTextColor(getResources().getColor(R.color.text333));//最新
                tv_recommend.setTextColor(getResources().getColor(R.color.text333));//推荐
                tv_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));//最热标记
                tv_new_biaoji.setBackgroundColor(getResources().getColor(R.color.white));//最新标记
                tv_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));//推荐标记

                tv_head_hot.setTextColor(getResources().getColor(R.color.themecolor));//最热
                tv_head_new.setTextColor(getResources().getColor(R.color.text333));//最新
                tv_head_recommend.setTextColor(getResources().getColor(R.color.text333));//推荐
                tv_head_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));//最热标记
                tv_head_new_biaoji.setBackgroundColor(getResources().getColor(R.color.white));//最新标记
                tv_head_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));//推荐标记
                since_time = "0";
                mAction = "hot";
                // The page field is reset as on the floating tabs, so the reply replaces the list.
                page = 1;
                requestNetwork(1,true);

                break;
            case R.id.tv_head_new://最新
                if(null != mJsonObjectRequest)mJsonObjectRequest.cancel();
                tv_hot.setTextColor(getResources().getColor(R.color.text333));
                tv_new.setTextColor(getResources().getColor(R.color.themecolor));
                tv_recommend.setTextColor(getResources().getColor(R.color.text333));
                tv_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                tv_new_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));
                tv_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

                tv_head_hot.setTextColor(getResources().getColor(R.color.text333));
                tv_head_new.setTextColor(getResources().getColor(R.color.themecolor));
                tv_head_recommend.setTextColor(getResources().getColor(R.color.text333));
                tv_head_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                tv_head_new_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));
                tv_head_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                since_time = "0";
                mAction = "all";
                page = 1;
                // The dialog is shown because true is passed; the page field was just set to 1, so
                // the reply replaces the list.
                requestNetwork(1,true);
                break;
            case R.id.tv_head_recommend://推荐
                if(null != mJsonObjectRequest)mJsonObjectRequest.cancel();
                tv_hot.setTextColor(getResources().getColor(R.color.text333));
                tv_new.setTextColor(getResources().getColor(R.color.text333));
                tv_recommend.setTextColor(getResources().getColor(R.color.themecolor));
                tv_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                tv_new_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                tv_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));

                tv_head_hot.setTextColor(getResources().getColor(R.color.text333));
                tv_head_new.setTextColor(getResources().getColor(R.color.text333));
                tv_head_recommend.setTextColor(getResources().getColor(R.color.themecolor));
                tv_head_hot_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                tv_head_new_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
                tv_head_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));
                since_time = "0";
                mAction = "recommend";
                page = 1;
                requestNetwork(1,true);
                break;
            case R.id.rl_message://消息
                // Logged-out users are sent to the login screen instead of the message list.
                if (World.Is_login()) {
                    Intent intentMessage = new Intent(mActivity,PersonInfoMessageActivity.class);
                    startActivity(intentMessage);
                }else {
                    Intent intentMessage = new Intent(mActivity, LoginActivity.class);
                    startActivity(intentMessage);
                }
                break;

            default:
                break;
        }
    }

    /***************************************悬浮tab栏显示控制*****************************************************/
    public void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // headerTranslationDis is negative, so the result stays at that value once the scroll
        // passes the offset. Example: an offset of 200 px gives -200; at a scroll of 150 px,
        // max(-150, -200) = -150 and the bar is hidden; at 250 px the result is -200 and the bar
        // shows.
        int translationY = Math.max(-getScrollY(view), headerTranslationDis);
        if (translationY == headerTranslationDis) {
            show_tabs.setVisibility(View.VISIBLE);
        } else {
            show_tabs.setVisibility(View.INVISIBLE);
        }
    }

    public int getScrollY(AbsListView view) {
        // Returns an estimated scroll offset in pixels; it is 0 when the list has no children.
        int top = 0;
        int offSet = 0;
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        top = c.getTop();
        int firstVisiblePosition = view.getFirstVisiblePosition();
        // For positions 0 and 1 the offset is just how far the top visible row has scrolled off.
        if (firstVisiblePosition == 0) {
            offSet = -top;
        } else if (firstVisiblePosition == 1) {
            offSet = -top;
        } else {
            // Past the first two rows, it adds headerHeight to the current first child's height
            // times the rows after index 2. Example: header 600, position 4, row height 300, top
            // -50 gives 600 + 600 + 50 = 1250.
            offSet = headerHeight + c.getHeight() * (firstVisiblePosition - 2) - top;
        }
        return offSet;
    }

    private void getHeaderHeight() {
        // Both values are pixel sizes from dimension resources, and the offset is negated for the
        // comparison in scroll.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.find_header_height);
        headerTranslationDis = -getResources().getDimensionPixelSize(R.dimen.find_header_offset_dis);
    }

    /**
     * 描述：刷新操作，刷新帖子，局部刷新
     */
    private void updata() {
        // Keys are visited in the map's iteration order. "tid" and "pid" match no branch, so they
        // only carry ids for the "thread" and "post" branches.
        if (null != operationMap && operationMap.size() > 0) {
            for (String key : operationMap.keySet()) {
                if (key.equals("thread")) {
                    String tid = operationMap.get("tid");
                    int index = -1;
                    CommunityModle find = null;
                    // Uses the first post whose tid equals the last broadcast's tid; its index is
                    // needed for mList.set and remove.
                    for (CommunityModle threadModle : mList) {
                        if (threadModle.getTid().equals(tid) && tid != null) {
                            find = threadModle;
                            index = mList.indexOf(threadModle);
                            break;
                        }
                    }
                    if (index != -1 && find != null) {
                        // The like count is read once before the loop, so cases 1 and 2 each start
                        // from the same value. Example: "12" becomes "13" after a like or "11"
                        // after an unlike, and an empty or null count is left as it is.
                        String zan_count = find.getApproves();
                        // Reads the current user's uid and avatar from shared preferences, each
                        // defaulting to an empty string.
                        String uid = World.sharedPreferences.getString("uid", "");
                        String avatar = World.sharedPreferences.getString("avatar", "");
                        if (null != threadRefreshMap && threadRefreshMap.size() > 0) {
                            for (Integer key1 : threadRefreshMap.keySet()) {
                                LogUtils.log("帖子操作", "" + key1);
                                switch (key1) {
                                    case 1://点赞
                                        find.setIsnice("1");
                                        if (null != zan_count && !zan_count.equals("")) {
                                            int zan_count_int = Integer.valueOf(zan_count);
                                            find.setApproves((zan_count_int + 1) + "");
                                        }

                                        PersonModle modle1 = new PersonModle();
                                        modle1.setUid(uid);
                                        modle1.setAvatar(avatar);
                                        // Puts the current user at the front of the post's like
                                        // list.
                                        find.getNice().add(0, modle1);
                                        mList.set(index, find);
                                        break;
                                    case 2://取消点赞
                                        find.setIsnice("0");
                                        if (null != zan_count && !zan_count.equals("")) {
                                            int zan_count_int = Integer.valueOf(zan_count);
                                            find.setApproves((zan_count_int - 1) + "");
                                        }
                                        // Removes only the first like entry whose uid equals the
                                        // current user's.
                                        for (int i = 0; i < find.getNice().size(); i++) {
                                            if (find.getNice().get(i).getUid().equals(uid)) {
                                                find.getNice().remove(i);
                                                break;
                                            }
                                        }
                                        mList.set(index, find);
                                        break;
                                    case 3://关注
                                        find.setFollow("1");
                                        mList.set(index, find);
                                        break;
                                    case 4://取消关注
                                        find.setFollow("0");
                                        mList.set(index, find);
                                        break;

                                    case 7://删除帖子
                                        // The removal is counted in mDeleteCount, so the paging
                                        // check still treats the page as full. It is skipped when
                                        // refresh_tid is "0".
                                        if (!"0".equals(refresh_tid)) {
                                            mList.remove(index);
                                            mDeleteCount++;
                                        }
                                        break;

                                    case 9://回复帖子
                                        // A post of type "2" keeps replies in aePost and other
                                        // posts keep them in post. The new reply goes to the front
                                        // when the list has entries.
                                        if("2".equals(find.getType())){
                                            List<PersonModle> aePost = find.getAePost();
                                            if(null!=aePost && aePost.size()>0){
                                                aePost.add(0,mPersonModle);
                                            }else{
                                                aePost.add(mPersonModle);
                                            }
                                            find.setAePost(aePost);
                                        }else{
                                            List<PersonModle> post = find.getPost();
                                            if(null!=post && post.size()>0){
                                                post.add(0,mPersonModle);
                                            }else{
                                                post.add(mPersonModle);
                                            }
                                            find.setPost(post);
                                        }

                                        // An empty count is left as it is, and a count that does
                                        // not parse is skipped by the catch. Example: "4" becomes
                                        // "5".
                                        String replies = find.getReplies();
                                        if(!"".equals(replies)){
                                            try{
                                                int i = Integer.valueOf(replies);
                                                find.setReplies((i+1) + "");
                                            }catch(Exception e){}
                                        }

                                        mList.set(index, find);
                                        break;
                                }
                            }
                        }
                    }
                    // Cleared whether or not the thread was found, so types recorded for a
                    // thread not in mList are not applied to the next thread event.
                    threadRefreshMap.clear();
                }
                // Searches every thread's reply list for the pid. The outer loop stops on the
                // first match, so posts still refers to that thread's list when the reply is
                // removed.
                if (key.equals("post")) {
                    if (null != postRefreshMap && postRefreshMap.size() > 0) {
                        for (Integer key1 : postRefreshMap.keySet()) {
                            LogUtils.log("回复操作", "" + key1);
                            switch (key1) {
                                case 1://删除回复
                                    LogUtils.log("删除回复", "删除回复");
                                    int index = -1;
                                    String pid = operationMap.get("pid");
                                    List<PersonModle> posts = null;
                                    for (CommunityModle thread : mList) {
                                        posts = thread.getPost();
                                        if (null != posts && posts.size() > 0) {
                                            for (PersonModle post : posts) {
                                                if (pid != null && pid.equals(post.getPid())) {
                                                    index = posts.indexOf(post);
                                                    break;
                                                }
                                            }
                                        }
                                        if (index != -1) {
                                            break;
                                        }
                                    }

                                    if (posts != null && posts.size() > 0 && index != -1) {
                                        posts.remove(index);
                                    }

                                    break;
                            }
                        }
                        postRefreshMap.clear();
                    }
                }
                // Sign-in needs no list change here; its key is simply cleared with the rest of
                // the map.
                if (key.equals("signIn")) {
                }

            }
            // Cleared after all keys are processed, so each recorded event is applied at most
            // once.
            operationMap.clear();
        }
    }



    /**
     * Holds the hot-topic tiles; onBindHeadData rebuilds its children on every reply.
     */
    private LinearLayout ll_tag;
    /**
     * Opens the message list for logged-in users and the login screen otherwise.
     */
    private RelativeLayout rl_message;//消息
    /*************************************************
     * 描述：绑定数据
     ***************************************************/
    private void onBindHeadData(final HashMap<String, Object> dataMap) {
        // Reads the tag list and the master entry from the reply map; either may be missing.
        final List<HashMap<String, Object>> dataList = (List<HashMap<String, Object>>) dataMap.get("tagList");
        final HashMap<String, Object> mas = (HashMap<String, Object>) dataMap.get("masters");

        //话题
        if (null != dataList && dataList.size() > 0) {
            ll_hot_topic.setVisibility(View.VISIBLE);
            // Old tiles are removed first, so replies for later pages do not add the tags twice.
            if(ll_tag.getChildCount()>0)ll_tag.removeAllViews();
            // Converts 90 dp to pixels from densityDpi. Example: 320 dpi gives 320 * 90 / 160 =
            // 180 px. Only the trailing "more" tile uses these params.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(World.dp * 90 / 160,World.dp * 90 / 160);
            for (int i = 0; i < dataList.size(); i++) {
                //每个标签内容
                final HashMap<String, Object> tag = dataList.get(i);
                View content = View.inflate(mActivity, R.layout.find_hot_tag, null);
                final SimpleDraweeView thread_img = (SimpleDraweeView) content.findViewById(R.id.thread_img);
                final TextView tv_detail = (TextView) content.findViewById(R.id.tv_detail);
                // The icon path is appended to UserStatusManager.imageBaseUrl.
                thread_img.setImageURI(Uri.parse(UserStatusManager.imageBaseUrl + (String) tag.get("icon")));
                tv_detail.setText((String) tag.get("tagname"));
                ll_tag.addView(content);
                // Each tile captures its own tag map, so a tap opens TagListActivity with that
                // tag's id.
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before opening the tag list, class e is called with the activity, a
                        // fixed key and a text label.
                        e.a(mActivity, "attation_page_head_tagList", "关注页头部话题进入话题列表页");
                        String tagid = (String) tag.get("tagid");
                        Intent intent = new Intent(mActivity, TagListActivity.class);
                        intent.putExtra("tagid", tagid);
                        mActivity.startActivity(intent);
                    }
                });
            }
            // A "more" tile is appended after the tags. It opens HotTopicActivity, as
            // ll_hot_topic_more does.
            ImageView content = new ImageView(mActivity);
            content.setBackgroundResource(R.drawable.find_find_more);
            content.setLayoutParams(lp);
            content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(mActivity, HotTopicActivity.class);
                    mActivity.startActivity(intent2);
                }
            });
            ll_tag.addView(content);
        } else {
            // The whole hot-topic section is hidden when the reply has no tags.
            ll_hot_topic.setVisibility(View.GONE);
        }

        //大师
        if (null != mas) {
            Uri uri = Uri.parse(UserStatusManager.thumbUrl200+ (String) mas.get("head"));
            masters_head.setImageURI(uri);
            masters_name.setText((String) mas.get("name"));
            masters_title.setText((String) mas.get("title"));
        }

    }



}
