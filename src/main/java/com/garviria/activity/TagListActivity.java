/*
 * Shows one topic tag's page: a header with the tag's name, cover image, post count, follow
 * button, related tags and recommendations, above a staggered grid of posts filtered by a tab. Tab
 * clicks, pull-to-refresh and scrolling to the bottom each build a parameter map and send it
 * through one of two reusable request tasks, the post-list task or the ranking task. Both tasks
 * are given the shared handler, which resets or extends mList, rebinds the header and picks an
 * adapter and column count from index and isTop. Most broadcasts from the post detail screen only
 * record which post changed and how, and onResume then patches that post in mList. The page
 * counter, index, isTop and since_time are fields shared by all these paths, so each request path
 * sets them before sending.
 */
package com.garviria.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.etsy.android.grid.StaggeredGridView;
import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.adapter.CommunityAttentionAdapter;
import com.garviria.adapter.TagListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.modle.TagInfo;
import com.garviria.modle.TagItem;
import com.garviria.net.ActionTask;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.PublishMenu;
import com.garviria.utils.ShareWindows;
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
 * 标签列表页
 * 
 */
public class TagListActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {
    // 整个Activity的布局
    private LinearLayout ll_back, ll_footer;
    /**
     * jg_tag_list_title shows the tag name from the latest reply; jg_choice_photo is the publish
     * button, hidden while the grid scrolls and shown again when it stops.
     */
    private TextView jg_tag_list_title, jg_choice_photo;

    /**
     * Holds the header and footer views added in initView; its column count is set again after
     * each reply, one column for the ranking view and indexes 3, 5 and 6, two otherwise.
     */
    private StaggeredGridView gridview;
    /**
     * Used only while index is 5; the handler sets it to null when another tab's data arrives, so
     * a later return to index 5 builds and sets a fresh adapter.
     */
    private CommunityAttentionAdapter communityAttentionAdapter;
    /**
     * Single list instance shared with whichever adapter is set; it is cleared, appended and
     * edited in place, never reassigned, so notifyDataSetChanged is enough to show changes.
     */
    private List<CommunityModle> mList = new ArrayList<CommunityModle>();
    /**
     * 1-based page of the current view; reset to 1 before every first-page request and raised by
     * one for each load-more. The handler treats page 1 as a fresh list and clears mList.
     */
    private int page = 1;
    private String path = UserStatusManager.apiUrl
            + "&mod=Thread&act=threadList";// 获取标签列表页标签详情和帖子列表接口
    /**
     * Created at most once per activity, in initData or refresh, then reused: later requests pass
     * a new parameter map to buildUrl and call createRequest again.
     */
    private SimpleTask mCommunityTask;

    /**
     * Read from the launching intent in initData and sent with every post-list request and follow
     * action; the ranking path carries it inside ActionTopPath instead.
     */
    private String tagid = "";
    /**
     * Selected tab: 1 all, 2 appraisal, 3 ranking, 4 video, 5 knowledge, 6 the last tab. It
     * decides the type parameter, the column count, the adapter and the argument given to the
     * parser.
     */
    private int index = 1;

    /*---------------热门排行需要的参数----------------*/
    private String ActionTopPath = UserStatusManager.apiUrl
            + "&mod=Thread&act=actRank";// 热门标签排行榜详情
    /**
     * Ranking request task; each ranking tab click makes a new one, pull-to-refresh reuses it or
     * creates it if missing, and load-more reuses it, always with only a page parameter.
     */
    private SimpleTask mSimpleTask;

    private TagListAdapter tagListAdapter;
    private View footerview,headview;
    /**
     * Latest parsed reply; bindHeadData reads tagInfo, isShow, relateTagList and recommond from
     * it, and the handler adds tagid and reads list and since_time.
     */
    private HashMap<String, Object> hash;
    /**
     * Null until the first reply is bound, so the follow and share clicks check it before use.
     */
    private TagInfo tagInfo;
    /**
     * Created empty in initData and filled from tagInfo by bindHeadData; handed to the publish
     * menu so a new post can carry this tag.
     */
    private TagItem tagItem;

    // HeadView的布局
    private ImageView big_img;
    private TextView follow, thread_count, tag_name, tag_tv_all,
            tag_tv_identify, tag_tv_video, tag_tv_knowledge, tag_tv_top,
            tag_tv_fashion;
    private LinearLayout ll_all, ll_identify, ll_video, ll_knowledge,
            ll_action_top, ll_fashion, ll_hot_topic, ll_tag, ll_recommend,
            ll_recommend_parent, ll_tag_manager;

    private View all_line, identify_line, vedio_line, knowledge_line,
            action_top_line, fashion_line, rl_parent;

    // 分享的布局
    private RelativeLayout jg_ll_share;
    private View popshare;
    /**
     * Tag name from the latest reply, used both as the title bar text and as the share title.
     */
    private String title = "";
    /**
     * Becomes true only on a ranking tab click; every other tab click that passes the network
     * check clears it. It routes pull-to-refresh and load-more to mSimpleTask and turns off
     * partial refresh in onPartRefresh.
     */
    private boolean isTop;// 判断是否是热门排行页
    // 下拉刷新
    private PtrClassicFrameLayout ptrLayout;

    /**
     * Set from the tid extra of each broadcast; the default "0" also blocks removal in the delete
     * case of onPartRefresh.
     */
    private String refresh_tid = "0";// 需要刷新的item的tid
    /**
     * Set by any received broadcast and cleared by onPartRefresh only after an adapter has been
     * notified.
     */
    private boolean isReresh;// 是否局部刷新
    private int RefreshType = 0;// 刷新类型。1是赞；2是取消赞；3是关注；4是取消关注；5是评论点赞；6是评论取消点赞;7是删除；8回复

    /**
     * Copied from each reply and sent with load-more requests; first-page requests send 0 instead.
     */
    private String since_time = "0";
    /**
     * Counts posts removed locally after a delete broadcast, so the load-more check still sees
     * full pages: 9 remaining posts plus 1 deleted still gives 10 on page 1.
     */
    private int mDeleteCount = 0;// 已删除的帖子数量

    /**
     * Maps each broadcast from the detail screen to a RefreshType code and records the post's tid;
     * the list itself is patched later in onPartRefresh when the activity resumes. Lock, top and
     * bottom actions instead reload the first page of the current tab at once and leave
     * RefreshType at its previous value.
     */
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // 详情更改，列表局部刷新
        if (intent != null) {
            // Stored before the action is checked, so even the reload actions overwrite the
            // pending tid.
            refresh_tid = intent.getStringExtra("tid");
            String action = intent.getAction();
            if (action.equals("ThreadDatailZan")) {
                RefreshType = 1;
            } else if (action.equals("ThreadDatailCancleZan")) {
                RefreshType = 2;

            } else if (action.equals("ThreadDatailAttention")) {
                RefreshType = 3;

            } else if (action.equals("ThreadDatailCancleAttention")) {
                RefreshType = 4;

            } else if (action.equals("ThreadDatailReplyZan")) {
                RefreshType = 5;

            } else if (action.equals("ThreadDatailReplyCancleZan")) {
                RefreshType = 6;

            } else if (action.equals("ThreadDatailDelete")) {
                RefreshType = 7;
            } else if (action.equals("ThreadDatailReply")) {

                RefreshType = 8;

            } else if (action.equals("ThreadLock")
                    || action.equals("ThreadLock")
                    || action.equals("ThreadTop")
                    || action.equals("ThreadBottom")) {
                // These actions are answered by requesting page 1 of the current tab again rather
                // than by patching a single item.
                refresh(index);
            }
            // Set for every non-null intent, including the reload actions; onPartRefresh then
            // looks up refresh_tid in whatever list is current when the activity resumes.
            isReresh = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the page, adds the tag header above the grid and the loading footer below it, then
     * looks up the header's tab labels, underlines and sections. Header and footer are added
     * before any adapter is set on the grid.
     */
    @Override
    protected void initView() {
        this.setContentView(R.layout.tag_list);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        jg_tag_list_title = (TextView) findViewById(R.id.jg_tag_list_title);
        gridview = (StaggeredGridView) findViewById(R.id.listview);
        gridview = (StaggeredGridView) this.findViewById(R.id.gridview);
        // The header is inflated without a parent and then added to the grid, so its child views
        // are looked up through headview rather than through the activity.
        headview = getLayoutInflater().inflate(
                R.layout.tag_list_headview2, null);
        footerview = getLayoutInflater().inflate(
                R.layout.normal_footer, null);
        // Footer bar shown while loading more; the handler sets it INVISIBLE after a full page of
        // 10 and GONE after a short or empty one.
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        gridview.addHeaderView(headview);
        gridview.addFooterView(footerview);

        tag_name = (TextView) headview.findViewById(R.id.tag_name);
        big_img = (ImageView) headview.findViewById(R.id.big_img);
        follow = (TextView) headview.findViewById(R.id.follow);
        thread_count = (TextView) headview.findViewById(R.id.thread_count);
        ll_all = (LinearLayout) headview.findViewById(R.id.ll_all);
        ll_identify = (LinearLayout) headview.findViewById(R.id.ll_identify);
        ll_video = (LinearLayout) headview.findViewById(R.id.ll_video);
        ll_knowledge = (LinearLayout) headview.findViewById(R.id.ll_knowledge);
        ll_action_top = (LinearLayout)headview.findViewById(R.id.ll_action_top);
        ll_fashion = (LinearLayout) headview.findViewById(R.id.ll_fashion);

        tag_tv_all = (TextView) headview.findViewById(R.id.tag_tv_all);
        tag_tv_identify = (TextView) headview
                .findViewById(R.id.tag_tv_identify);
        tag_tv_video = (TextView) headview.findViewById(R.id.tag_tv_video);
        tag_tv_knowledge = (TextView) headview
                .findViewById(R.id.tag_tv_knowledge);
        tag_tv_top = (TextView) headview.findViewById(R.id.tag_tv_top);
        tag_tv_fashion = (TextView) headview.findViewById(R.id.tag_tv_fashion);

        all_line = headview.findViewById(R.id.all_line);
        identify_line = headview.findViewById(R.id.identify_line);
        vedio_line = headview.findViewById(R.id.vedio_line);
        knowledge_line = headview.findViewById(R.id.knowledge_line);
        action_top_line = headview.findViewById(R.id.action_top_line);
        fashion_line = headview.findViewById(R.id.fashion_line);

        ll_tag_manager = (LinearLayout) headview
                .findViewById(R.id.ll_tag_manager);
        ll_hot_topic = (LinearLayout) headview.findViewById(R.id.ll_hot_topic);
        ll_tag = (LinearLayout) headview.findViewById(R.id.ll_tag);
        ll_recommend = (LinearLayout) headview.findViewById(R.id.ll_recommend);
        ll_recommend_parent = (LinearLayout) headview
                .findViewById(R.id.ll_recommend_parent);

        jg_choice_photo = (TextView) findViewById(R.id.jg_choice_photo);

        rl_parent = findViewById(R.id.rl_parent);
        jg_ll_share = (RelativeLayout) findViewById(R.id.jg_ll_share);
        // Share popup layout, inflated once here and passed to ShareWindows on each share click.
        popshare = getLayoutInflater().inflate(R.layout.popupwindow_share,
                null);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);
        // Must run after ptrLayout has been found, since it sets the pull handler on it.
        initPtrLayout();
    }

    /**
     * Registers for the detail-screen broadcasts, reads tagid and sends the first page of the all
     * tab with a loading dialog. ActionTopPath is extended in place here, so this must run only
     * once per instance or auth and tagid would be appended a second time.
     */
    @Override
    protected void initData() {

        registerReceiver(new String[]{"ThreadDatailAttention",
                "ThreadDatailCancleAttention", "ThreadDatailZan",
                "ThreadDatailCancleZan", "ThreadDatailDelete",
                "ThreadDatailReply", "ThreadDatailReplyZan",
                "ThreadDatailReplyCancleZan", "ThreadLock", "ThreadLock",
                "ThreadTop", "ThreadBottom"});
        tagid = getIntent().getStringExtra("tagid");
        tagItem = new TagItem();
        ActionTopPath = ActionTopPath + "&auth=" + mAuth + "&tagid=" + tagid;
        // Without network no task is created, so the tab clicks, which only reuse mCommunityTask,
        // send nothing until pull-to-refresh creates it through refresh.
        if (World.isNetWorkConnect(this)) {
            if (mCommunityTask == null) {
                HashMap<String, Object> mComParam = new HashMap<String, Object>();
                mComParam.put("pages", page);
                mComParam.put("auth", mAuth);
                mComParam.put("tagid", tagid);
                // The first page starts from since_time 0; load-more later sends the value the
                // server returned.
                mComParam.put("since_time", 0);

                mCommunityTask = new SimpleTask(TagListActivity.this,
                        mComParam, handler, path) {
                    @Override
                    protected Object parseResponse(JSONObject response) {
                        // index is read when the reply is parsed, not when the request was built.
                        return ResponseParser.getInstance().parseCommunityData(
                                response, index);
                    }
                };
                mCommunityTask.setShowDialog(true);
                mCommunityTask.createRequest();

            }

        } else {
            Toast.makeText(TagListActivity.this, "网络异常，请检查网络设置",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下拉刷新，用新布局
     */
    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        // A pull starts only when the grid is at its top, as decided by the library's default
        // check.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (World.isNetWorkConnect(TagListActivity.this)) {
                    // Every pull reloads page 1, so the handler clears mList before adding the
                    // reply.
                    page = 1;
                    if (isTop) {
                        // Creates the ranking task on first use; otherwise reuses it with a fresh
                        // page map and the dialog flag off.
                        if (mSimpleTask == null) {
                            HashMap<String, Object> mParam = new HashMap<String, Object>();
                            mParam.put("page", page);
                            mSimpleTask = new SimpleTask(TagListActivity.this,
                                    mParam, handler, ActionTopPath) {
                                @Override
                                protected Object parseResponse(
                                        JSONObject response) {
                                    return ResponseParser.getInstance()
                                            .parseTagDetail(response);
                                }
                            };
                            mSimpleTask.setShowDialog(true);
                            mSimpleTask.createRequest();
                        } else {
                            HashMap<String, Object> mParams = new HashMap<String, Object>();
                            mParams.put("page", page);
                            mSimpleTask.showLoadingDialog();
                            mSimpleTask.buildUrl(mParams);
                            mSimpleTask.setShowDialog(false);
                            mSimpleTask.createRequest();
                        }
                    } else {
                        // Other views reload through refresh, which sends type equal to index, so
                        // the all tab sends type 1 here while its click sends no type key.
                        refresh(index);
                    }
                } else {
                    Toast.makeText(TagListActivity.this, "网络异常，请检查网络设置",
                            Toast.LENGTH_SHORT).show();
                    // No request is sent, so the spinner has to be stopped here; on the request
                    // paths it is the handler's refreshComplete that ends it.
                    ptrLayout.refreshComplete();
                }
            }
        });

    }

    /**
     * Wires the header tabs, follow button, share, publish and tag-manager buttons to onClick, and
     * the grid's scroll state to onScrollStateChanged.
     */
    @Override
    protected void initListener() {
        ll_back.setOnClickListener(this);
        jg_ll_share.setOnClickListener(this);
        jg_choice_photo.setOnClickListener(this);
        ll_all.setOnClickListener(this);
        ll_identify.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        ll_knowledge.setOnClickListener(this);
        ll_action_top.setOnClickListener(this);
        ll_fashion.setOnClickListener(this);
        follow.setOnClickListener(this);
        gridview.setOnScrollListener(this);
        ll_tag_manager.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A shareStarted of 1 closes the open dialog once. Resetting it to 0 stops this from
        // repeating on later starts.
        if (UserStatusManager.shareStarted == 1) {
            if (mDialog != null && !isFinishing()) {
                mDialog.cancel();
                mDialog.dismiss();
            }
            UserStatusManager.shareStarted = 0;
        }
    }

    /**
     * Handles every clickable control on the page. The post-list tab cases share one pattern: set
     * index, reset all tab styles with ClearTheme, highlight the chosen tab, reset page to 1 and
     * resend the post-list task with that tab's type. Share, follow, publish and tag manager open
     * LoginActivity when isLogin is false.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();

                break;
            case R.id.jg_ll_share:
                // 分享页面
                if (isLogin) {

                    String isGag = World.sharedPreferences
                            .getString("isGag", "");

                    // isGag comes from shared preferences: "1" goes on to the share window, "0"
                    // shows a notice dialog, and any other value, including the empty default,
                    // does nothing.
                    if ("1".equals(isGag)) {

                        // Sharing needs the loaded tag and its icon, which becomes the share
                        // image.
                        if (tagInfo != null && tagInfo.getIcon_image() != null) {
                            // The share link is built from homeUrl and this tag's tagid; this
                            // local path hides the field of the same name.
                            String path = UserStatusManager.homeUrl
                                    + "&mod=Thread&act=download&to=tagList"
                                    + "&tagid=" + tagid;
                            ShareWindows shareWindows = new ShareWindows(this,
                                    mDialog, "0", "分享话题列表页");
                            shareWindows.showShareWindow(rl_parent, popshare,
                                    "示例商城", title, tagInfo.getIcon_image(),
                                    path);
                        }
                    } else if ("0".equals(isGag)) {
                        // Both callbacks are empty, so confirming or cancelling starts no further
                        // action.
                        new AbstractDialogFactory() {
                            @Override
                            protected void onCancel() {

                            }

                            @Override
                            protected void onConfirm() {

                            }
                        }.createUpdateDialog(TagListActivity.this, "温馨提示",
                                "您已被禁言，请在我的-帮助反馈-联系在线客服");

                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.ll_all:
                e.a(TagListActivity.this, "tagList_all", "话题列表页全部");
                // 全部
                index = 1;
                // ClearTheme has to run before the highlight, or the previously chosen tab would
                // stay coloured.
                ClearTheme();
                tag_tv_all.setTextColor(getResources().getColor(
                        R.color.themecolor));
                all_line.setVisibility(View.VISIBLE);
                if (World.isNetWorkConnect(this)) {
                    page = 1;
                    isTop = false;
                    // Reuses the task made by initData or refresh; if none exists yet, the click
                    // only changes the tab styling.
                    if (mCommunityTask != null) {
                        HashMap<String, Object> mComParam = new HashMap<String, Object>();
                        mComParam.put("pages", page);
                        mComParam.put("auth", mAuth);
                        mComParam.put("tagid", tagid);
                        mComParam.put("since_time", 0);
                        mCommunityTask.showLoadingDialog();
                        mCommunityTask.buildUrl(mComParam);
                        mCommunityTask.setShowDialog(true);
                        mCommunityTask.createRequest();

                    }
                } else {
                    Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.follow:
                // 关注
                if (isLogin) {

                    // tagInfo is null until the first reply, so there is no follow state to toggle
                    // yet.
                    if (tagInfo == null) {
                        break;
                    }
                    // The button and tagInfo are flipped before the request is sent, so the screen
                    // changes at once; ActionTask gets 1 to follow and 2 to unfollow, with tagid
                    // as the target.
                    if (tagInfo.getTagfollow().equals("0")) {
                        // 未关注
                        String name = "tagList_attation_tag";
                        String content = "话题列表页关注";
                        e.a(TagListActivity.this, name, content);
                        follow.setText("已关注");

                        follow.setBackgroundResource(R.drawable.rectange_whiteborder);
                        tagInfo.setTagfollow("1");
                        ActionTask mActionTask = new ActionTask(this, handler,
                                1, tagid);
                        mActionTask.sendRequest();
                    } else {
                        String name = "tagList_cacle_attation_tag";
                        String content = "话题列表页取消关注";
                        e.a(TagListActivity.this, name, content);
                        follow.setText("+ 关注");
                        follow.setBackgroundResource(R.drawable.rectange_themecolor);

                        tagInfo.setTagfollow("0");
                        ActionTask mActionTask = new ActionTask(this, handler,
                                2, tagid);
                        mActionTask.sendRequest();
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.ll_identify:
                e.a(TagListActivity.this, "tagList_identify", "话题列表页鉴定");
                // 鉴定
                index = 2;
                ClearTheme();
                tag_tv_identify.setTextColor(getResources().getColor(
                        R.color.themecolor));
                identify_line.setVisibility(View.VISIBLE);
                if (World.isNetWorkConnect(this)) {
                    page = 1;
                    isTop = false;
                    if (mCommunityTask != null) {
                        HashMap<String, Object> mComParam = new HashMap<String, Object>();
                        mComParam.put("pages", page);
                        mComParam.put("auth", mAuth);
                        mComParam.put("tagid", tagid);
                        mComParam.put("type", "2");// 鉴定：2
                        mComParam.put("since_time", 0);
                        mCommunityTask.showLoadingDialog();
                        mCommunityTask.buildUrl(mComParam);
                        mCommunityTask.setShowDialog(true);
                        mCommunityTask.createRequest();
                    }
                } else {
                    Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.jg_choice_photo:
                // 发帖
                if (isLogin) {
                    PublishMenu menu = new PublishMenu(TagListActivity.this,
                            "tagList_page");
                    // tagItem carries the name, id and type filled by bindHeadData; before the
                    // first reply it is still the empty item created in initData.
                    menu.showTagMenu(rl_parent, tagItem);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.ll_knowledge:
                // 知识点
                e.a(TagListActivity.this, "tagList_knowledge", "话题列表页知识");

                // Index 5 makes the handler switch to CommunityAttentionAdapter and a single
                // column.
                index = 5;
                ClearTheme();
                tag_tv_knowledge.setTextColor(getResources().getColor(
                        R.color.themecolor));
                knowledge_line.setVisibility(View.VISIBLE);
                if (World.isNetWorkConnect(this)) {
                    page = 1;
                    isTop = false;
                    if (mCommunityTask != null) {
                        HashMap<String, Object> mComParam = new HashMap<String, Object>();
                        mComParam.put("pages", page);
                        mComParam.put("auth", mAuth);
                        mComParam.put("tagid", tagid);
                        mComParam.put("type", "5");// 知识
                        mComParam.put("since_time", 0);
                        mCommunityTask.showLoadingDialog();
                        mCommunityTask.buildUrl(mComParam);
                        mCommunityTask.setShowDialog(true);
                        mCommunityTask.createRequest();
                    }
                } else {
                    Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_action_top:
                e.a(TagListActivity.this, "tagList_action_top", "话题列表页排行榜");

                ClearTheme();
                tag_tv_top.setTextColor(getResources()
                        .getColor(R.color.themecolor));
                action_top_line.setVisibility(View.VISIBLE);
                // The ranking tab always builds a new task on ActionTopPath with only a page
                // parameter and sets isTop so later pulls and scrolls go to it. Unlike the other
                // tabs, no network check is made first.
                page = 1;
                index = 3;

                isTop = true;
                HashMap<String, Object> mParam = new HashMap<String, Object>();
                mParam.put("page", page);
                mSimpleTask = new SimpleTask(TagListActivity.this, mParam,
                        handler, ActionTopPath) {
                    @Override
                    protected Object parseResponse(JSONObject response) {
                        return ResponseParser.getInstance().parseTagDetail(
                                response);
                    }
                };
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();

                break;
            case R.id.ll_tag_manager:
                if (isLogin) {
                    String isGag = World.sharedPreferences
                            .getString("isGag", "");

                    // Same isGag rule as sharing: only "1" opens the tag-manager request screen,
                    // with tagid passed on in the intent.
                    if ("1".equals(isGag)) {
                        Intent intent = new Intent(TagListActivity.this,
                                RequestTagManagerActivity.class);
                        intent.putExtra("tagid", tagid);
                        startActivity(intent);
                    } else if ("0".equals(isGag)) {
                        new AbstractDialogFactory() {
                            @Override
                            protected void onCancel() {

                            }

                            @Override
                            protected void onConfirm() {

                            }
                        }.createUpdateDialog(TagListActivity.this, "温馨提示",
                                "您已被禁言，请在我的-帮助反馈-联系在线客服");

                    }

                } else {
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    startActivity(intent2);
                }

                break;
            case R.id.ll_video:
                // 视频
                e.a(TagListActivity.this, "tagList_video", "话题列表页视频");

                // Index 4 keeps the two-column TagListAdapter layout.
                index = 4;
                ClearTheme();

                tag_tv_video.setTextColor(getResources().getColor(
                        R.color.themecolor));
                vedio_line.setVisibility(View.VISIBLE);
                if (World.isNetWorkConnect(this)) {
                    page = 1;
                    isTop = false;
                    if (mCommunityTask != null) {
                        HashMap<String, Object> mComParam = new HashMap<String, Object>();
                        mComParam.put("pages", page);
                        mComParam.put("auth", mAuth);
                        mComParam.put("tagid", tagid);
                        mComParam.put("type", "4");// 视频：4
                        mComParam.put("since_time", 0);
                        mCommunityTask.showLoadingDialog();
                        mCommunityTask.buildUrl(mComParam);
                        mCommunityTask.setShowDialog(true);
                        mCommunityTask.createRequest();
                    }
                } else {
                    Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.ll_fashion:
                // 达人
                e.a(TagListActivity.this, "tagList_fashion", "话题列表页达人");

                // Index 6 gets a single column when the handler processes the reply.
                index = 6;
                ClearTheme();

                tag_tv_fashion.setTextColor(getResources().getColor(
                        R.color.themecolor));
                fashion_line.setVisibility(View.VISIBLE);
                if (World.isNetWorkConnect(this)) {
                    page = 1;
                    isTop = false;
                    if (mCommunityTask != null) {
                        HashMap<String, Object> mComParam = new HashMap<String, Object>();
                        mComParam.put("pages", page);
                        mComParam.put("auth", mAuth);
                        mComParam.put("tagid", tagid);
                        mComParam.put("type", "6");// 达人：6
                        mComParam.put("since_time", 0);
                        mCommunityTask.showLoadingDialog();
                        mCommunityTask.buildUrl(mComParam);
                        mCommunityTask.setShowDialog(true);
                        mCommunityTask.createRequest();
                    }
                } else {
                    Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    /**
     * Resets every tab label to the plain text colour and hides every underline, so a click can
     * then highlight exactly one tab.
     */
    private void ClearTheme() {
        tag_tv_all.setTextColor(getResources().getColor(R.color.text333));
        tag_tv_identify.setTextColor(getResources().getColor(R.color.text333));
        tag_tv_video.setTextColor(getResources().getColor(R.color.text333));
        tag_tv_knowledge
                .setTextColor(getResources().getColor(R.color.text333));
        tag_tv_top.setTextColor(getResources().getColor(R.color.text333));
        tag_tv_fashion.setTextColor(getResources().getColor(R.color.text333));

        all_line.setVisibility(View.GONE);
        identify_line.setVisibility(View.GONE);
        vedio_line.setVisibility(View.GONE);
        knowledge_line.setVisibility(View.GONE);
        action_top_line.setVisibility(View.GONE);
        fashion_line.setVisibility(View.GONE);
    }

    /**
     * Hides the publish button while the grid moves and shows it when it stops; a stop at the
     * grid's last position may also load the next page.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                jg_choice_photo.setVisibility(View.VISIBLE);
                // 判断滚动到底部
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The average number of posts per loaded page, counting locally deleted ones,
                    // must be at least 10, the full-page size the handler also checks. Example:
                    // page 1 with 10 posts gives 10/1 = 10, so page 2 is requested; if page 2 adds
                    // 4 posts, 14/2 = 7 by integer division and loading stops.
                    if ((mList.size() + mDeleteCount) / page >= 10) {
                        ll_footer.setVisibility(View.VISIBLE);
                        // 加载更多功能的代码
                        if (World.isNetWorkConnect(this)) {
                            // page is raised before the request, so the handler does not treat the
                            // reply as a fresh list and appends instead of clearing.
                            page++;
                            // Ranking pages send only page; the post-list branches resend auth,
                            // tagid, the tab's type and the last since_time, with the dialog flag
                            // off.
                            if (isTop) {
                                HashMap<String, Object> mParams = new HashMap<String, Object>();
                                mParams.put("page", page);
                                mSimpleTask.showLoadingDialog();
                                mSimpleTask.buildUrl(mParams);
                                mSimpleTask.setShowDialog(false);
                                mSimpleTask.createRequest();
                            } else {
                                if (index == 1) {
                                    HashMap<String, Object> mComParam = new HashMap<String, Object>();
                                    mComParam.put("pages", page);
                                    mComParam.put("auth", mAuth);
                                    mComParam.put("tagid", tagid);
                                    mComParam.put("since_time", since_time);
                                    mCommunityTask.showLoadingDialog();
                                    mCommunityTask.buildUrl(mComParam);
                                    mCommunityTask.setShowDialog(false);
                                    mCommunityTask.createRequest();
                                } else if (index == 2) {
                                    HashMap<String, Object> mComParam = new HashMap<String, Object>();
                                    mComParam.put("pages", page);
                                    mComParam.put("auth", mAuth);
                                    mComParam.put("tagid", tagid);
                                    mComParam.put("type", "2");// 鉴定：2
                                    mComParam.put("since_time", since_time);
                                    mCommunityTask.showLoadingDialog();
                                    mCommunityTask.buildUrl(mComParam);
                                    mCommunityTask.setShowDialog(false);
                                    mCommunityTask.createRequest();
                                } else if (index == 4) {
                                    HashMap<String, Object> mComParam = new HashMap<String, Object>();
                                    mComParam.put("pages", page);
                                    mComParam.put("auth", mAuth);
                                    mComParam.put("tagid", tagid);
                                    mComParam.put("type", "4");// 视频：4
                                    mComParam.put("since_time", since_time);
                                    mCommunityTask.showLoadingDialog();
                                    mCommunityTask.buildUrl(mComParam);
                                    mCommunityTask.setShowDialog(false);
                                    mCommunityTask.createRequest();
                                } else if (index == 5) {
                                    HashMap<String, Object> mComParam = new HashMap<String, Object>();
                                    mComParam.put("pages", page);
                                    mComParam.put("auth", mAuth);
                                    mComParam.put("tagid", tagid);
                                    mComParam.put("type", "5");// 知识
                                    mComParam.put("since_time", since_time);
                                    mCommunityTask.showLoadingDialog();
                                    mCommunityTask.buildUrl(mComParam);
                                    mCommunityTask.setShowDialog(false);
                                    mCommunityTask.createRequest();
                                }
                            }
                        } else {
                            Toast.makeText(this, "网络异常，请检查网络设置",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                // 手指滚动
                jg_choice_photo.setVisibility(View.GONE);
                break;
            case SCROLL_STATE_FLING:
                // 惯性滑动
                jg_choice_photo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Not used; loading more is triggered from onScrollStateChanged instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Handler
     */
    private Handler handler = new UserInfoHandler(this) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Called for every handled reply, whether or not a pull started it.
                    ptrLayout.refreshComplete();
                    hash = (HashMap<String, Object>) msg.obj;
                    // Page 1 means a reload or tab switch, so old posts are dropped and the grid
                    // returns to the top before the new ones are added.
                    if (page == 1 && mList != null) {
                        mList.clear();
                        gridview.scrollTo(0, 0);
                    }
                    if (hash != null) {
                        // tagid is added so the map handed to TagListAdapter carries it.
                        hash.put("tagid", tagid);
                        // Kept for the next load-more request.
                        since_time = (String) hash.get("since_time");
                        bindHeadData(hash);

                        List<CommunityModle> list = (List<CommunityModle>) hash
                                .get("list");
                        // 加载成功，隐藏提示条
                        if (list != null && list.size() > 0) {
                            mList.addAll(list);
                            // A full page of 10 leaves the footer INVISIBLE, keeping its space for
                            // the next load; fewer than 10 removes it from the layout with GONE.
                            if (list.size() == 10) {
                                ll_footer.setVisibility(View.INVISIBLE);
                            } else {
                                ll_footer.setVisibility(View.GONE);
                            }
                        } else {
                            ll_footer.setVisibility(View.GONE);
                        }

                    }
                    // 设置gridview列数
                    if (isTop) {
                        // 热门排行
                        gridview.setColumnCount(1);
                    } else {
                        // Indexes 3, 5 and 6 use one column, the rest two. Example: index 4 gives
                        // 2 columns, index 6 gives 1.
                        if (index != 6 && index != 5 && index != 3) {
                            gridview.setColumnCount(2);
                        } else {
                            gridview.setColumnCount(1);
                        }

                    }
                    // 知识
                    if (index == 5) {
                        // Only one adapter reference is kept at a time; clearing the other one
                        // forces a new setAdapter when the view switches back.
                        tagListAdapter = null;
                        if (communityAttentionAdapter == null) {
                            communityAttentionAdapter = new CommunityAttentionAdapter(
                                    TagListActivity.this, handler, mList,
                                    "taglist");
                            gridview.setAdapter(communityAttentionAdapter);
                        } else {
                            // The adapter holds the same mList instance, so notifying is enough
                            // after clear or addAll.
                            communityAttentionAdapter.notifyDataSetChanged();
                        }

                    } else {
                        communityAttentionAdapter = null;
                        if (tagListAdapter == null) {
                            tagListAdapter = new TagListAdapter(
                                    TagListActivity.this, handler, mList, hash);
                            gridview.setAdapter(tagListAdapter);
                        } else {
                            tagListAdapter.notifyDataSetChanged();
                        }
                    }
                }
                default:
                    break;
            }
        }
    };

    /**
     * Applies any change recorded by handleReceiver while another screen was in front.
     */
    @Override
    protected void onResume() {
        mFragementPageName = "话题列表页";
        super.onResume();
        onPartRefresh();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "话题列表页";
        super.onPause();
    }

    /*
     * 标签头部列表数据绑定
	 */
    private void bindHeadData(HashMap<String, Object> hash) {
        tagInfo = (TagInfo) hash.get("tagInfo");
        title = tagInfo.getTagname();
        jg_tag_list_title.setText(title);
        tag_name.setText(tagInfo.getTagname());
        // tagItem is refreshed on every reply, so the publish menu gets the latest name and type.
        tagItem.setTagname(tagInfo.getTagname());
        tagItem.setTagid(tagid);
        tagItem.setTagType(tagInfo.getIsAct());
        // The cover URL is the thumbUrl640 prefix plus the relative path from tagInfo.
        World.scrollimageloader.displayImage(
                UserStatusManager.thumbUrl640 + tagInfo.getBackground_image(),
                big_img);
        thread_count.setText("发帖数" + tagInfo.getThreads());
        // isShow "1" shows the tag-manager entry and "0" hides it; any other value leaves its
        // visibility as it was.
        if (hash.get("isShow").equals("1")) {
            ll_tag_manager.setVisibility(View.VISIBLE);
        } else if (hash.get("isShow").equals("0")) {
            ll_tag_manager.setVisibility(View.GONE);
        }
        if (tagInfo.getTagfollow().equals("0")) {
            follow.setText("+ 关注");
            follow.setBackgroundResource(R.drawable.rectange_themecolor);
        } else {
            follow.setText("已关注");
            follow.setBackgroundResource(R.drawable.rectange_whiteborder);
        }

        // When isAct is "1" the appraisal and video tabs are hidden and the ranking tab shown;
        // otherwise the reverse.
        if (tagInfo.getIsAct().equals("1")) {
            // 活动
            ll_identify.setVisibility(View.GONE);
            ll_video.setVisibility(View.GONE);
            ll_action_top.setVisibility(View.VISIBLE);
        } else {
            ll_identify.setVisibility(View.VISIBLE);
            ll_video.setVisibility(View.VISIBLE);
            ll_action_top.setVisibility(View.GONE);
        }

        List<HashMap<String, String>> relateTagList = (List<HashMap<String, String>>) hash
                .get("relateTagList");
        // Old related-tag views are removed first, since this runs on every reply, load-more pages
        // included, and would otherwise stack duplicates.
        if (ll_tag.getChildCount() > 0) {
            ll_tag.removeAllViews();
        }
        if (relateTagList != null && relateTagList.size() > 0) {
            ll_hot_topic.setVisibility(View.VISIBLE);

            for (int i = 0; i < relateTagList.size(); i++) {
                final HashMap<String, String> relateTag = relateTagList.get(i);
                LogUtils.log("HashMap", relateTag.toString());
                View view = View.inflate(this, R.layout.taglist_relate_tag,
                        null);
                SimpleDraweeView thread_img = (SimpleDraweeView) view
                        .findViewById(R.id.thread_img);
                TextView tv_detail = (TextView) view
                        .findViewById(R.id.tv_detail);

                // The icon URL is the thumbUrl300 prefix plus the relative icon path from the map.
                thread_img.setImageURI(Uri
                        .parse(UserStatusManager.thumbUrl300
                                + relateTag.get("icon")));
                tv_detail.setText(relateTag.get("tagname"));
                ll_tag.addView(view);
                // Each related tag opens another instance of this activity for its own tagid;
                // relateTag is final so the listener can capture it.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String tagid = relateTag.get("tagid");
                        Intent intent = new Intent(TagListActivity.this,
                                TagListActivity.class);
                        intent.putExtra("tagid", tagid);
                        startActivity(intent);
                    }
                });

            }

        } else {
            ll_hot_topic.setVisibility(View.GONE);
        }

        List recommond = (List) hash
                .get("recommond");
        // The recommendation list is passed on as received; the helper fills ll_recommend inside
        // ll_recommend_parent.
        PublicMethodUtil.getInstance().showCommunityRecommend(
                TagListActivity.this, recommond, ll_recommend,
                    ll_recommend_parent);

    }

    /**
     * Patches the single post named by refresh_tid in mList according to RefreshType, then
     * notifies the active adapter. It does nothing on the ranking view, with an empty list, or
     * when no post has that tid; in the last case isReresh stays true.
     */
    private void onPartRefresh() {
        LogUtils.log("isReresh", isReresh + "");

        if (isReresh && !isTop && mList != null && mList.size() > 0) {
            CommunityModle mItem = null;
            int thraedIndex = -1;
            // Stops at the first post with the tid; indexOf then gives its position.
            for (CommunityModle thraed : mList) {
                if (thraed.getTid().equals(refresh_tid)) {
                    mItem = thraed;
                    thraedIndex = mList.indexOf(mItem);
                    break;
                }

            }
            if (thraedIndex != -1) {
                String approves = mItem.getApproves();
                // The current user's uid and avatar, used to add the user to or remove the user
                // from the post's list of likers.
                String uid = World.sharedPreferences.getString("uid", "");
                String avater = World.sharedPreferences.getString("avatar", "");
                // Types 5, 6 and 8 have no case here, so for them the post is left as it is and
                // only the adapter is notified.
                switch (RefreshType) {
                    case 1:
                        // 赞
                        mItem.setIsnice("1");
                        if (approves != null && !approves.equals("")) {
                            mItem.setApproves((Integer.valueOf(approves) + 1)
                                    + "");
                        }

                        PersonModle person = new PersonModle();
                        person.setUid(uid);
                        person.setAvatar(avater);
                        mItem.getNice().add(0, person);
                        mList.set(thraedIndex, mItem);

                        break;
                    case 2:
                        // 取消赞
                        mItem.setIsnice("0");

                        // The count drops by one, and only the first liker entry with this uid is
                        // removed.
                        if (approves != null && !approves.equals("")) {
                            mItem.setApproves((Integer.valueOf(approves) - 1)
                                    + "");
                        }
                        for (int p = 0; p < mItem.getNice().size(); p++) {
                            PersonModle pe = (PersonModle) mItem.getNice().get(p);
                            if (pe.getUid().equals(uid)) {
                                mItem.getNice().remove(p);
                                break;
                            }
                        }
                        mList.set(thraedIndex, mItem);
                        break;
                    case 3:
                        // 关注
                        mItem.setFollow("1");
                        mList.set(thraedIndex, mItem);

                        break;
                    case 4:
                        // 取消关注
                        mItem.setFollow("0");
                        mList.set(thraedIndex, mItem);
                        break;
                    case 7:
                        // 删除
                        if (!refresh_tid.equals("0")) {
                            mList.remove(thraedIndex);
                            mDeleteCount++;
                            break;
                        }
                }
                // The adapter in use is notified here. isReresh is cleared only when one is
                // notified.
                if (tagListAdapter != null) {
                    tagListAdapter.notifyDataSetChanged();
                    isReresh = false;
                } else if (communityAttentionAdapter != null) {
                    communityAttentionAdapter.notifyDataSetChanged();
                    isReresh = false;
                }

            }
        }
    }

    /**
     * Reloads page 1 of the given type with since_time 0, creating the post-list task on first
     * use. Callers pass index, so the type sent matches the current tab.
     */
    private void refresh(final int type) {
        if (World.isNetWorkConnect(this)) {
            page = 1;
            if (mCommunityTask == null) {
                HashMap<String, Object> mComParam = new HashMap<String, Object>();
                mComParam.put("pages", page);
                mComParam.put("auth", mAuth);
                mComParam.put("tagid", tagid);
                // type is sent as the int passed in, including 1 for the all tab.
                mComParam.put("type", type);
                mComParam.put("since_time", 0);

                mCommunityTask = new SimpleTask(TagListActivity.this,
                        mComParam, handler, path) {
                    @Override
                    protected Object parseResponse(JSONObject response) {
                        return ResponseParser.getInstance().parseCommunityData(
                                response, index);
                    }
                };
                mCommunityTask.setShowDialog(true);
                mCommunityTask.createRequest();

            } else {
                HashMap<String, Object> mComParam = new HashMap<String, Object>();
                mComParam.put("pages", page);
                mComParam.put("auth", mAuth);
                mComParam.put("tagid", tagid);
                mComParam.put("type", type);
                mComParam.put("since_time", 0);

                // The reuse path shows the loading dialog directly and turns the dialog flag off,
                // like the load-more requests.
                mCommunityTask.showLoadingDialog();
                mCommunityTask.buildUrl(mComParam);
                mCommunityTask.setShowDialog(false);
                mCommunityTask.createRequest();
            }

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }
}
