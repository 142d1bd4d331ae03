/*
 * Shows one service, named by the "sid" extra. A header shows the seller's avatar, skill, price,
 * sales, view count, description, image carousel and review count, and a pull-to-refresh list
 * below it holds the reviews. visitInternet resets to page 1 and sends a serviceDetail request
 * with auth, page and sid. The parsed map returns through mHandler with what == 1, which merges
 * its "evaluate" list into mList, refreshes the header through bindData and creates or updates the
 * shared adapter. Scrolling idle to the end calls pullUpToLoadMore, which raises page and reuses
 * the same SimpleTask. The bottom chat and buy buttons need a login and check the stored "isGag"
 * flag.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyPagerAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServerDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private SimpleTask mSimpleTask;
    private RefreshListView mListView;
    private ServerDetailAdapter mAdapter;
    private LinearLayout ll_back, ll_bottom, ll_chat, ll_buy, ll_footer,
            ll_comment;

    private CircleImageView server_head;
    private TextView zm_tv_header, tv_can_detail, server_datail_price,
            server_sell_count, server_scan_count, tv_message,
            server_detail_img_count, server_comment_count, server_detail_buy;
    private ViewPager thread_attachs;
    /**
     * Image entries from the last response; bindData reads each entry's width, height and
     * attachment path.
     */
    private List<HashMap<String, Object>> attachs = new ArrayList<HashMap<String, Object>>();
    private RelativeLayout viewpager_container;
    private ArrayList<View> imageviewList;
    /**
     * Latest parsed detail map, replaced on every response; click handlers read the seller uid
     * from it, and it is sent on to the order screen.
     */
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * Accumulated reviews across pages; the list adapter holds this same object, so it is only
     * cleared or appended in place, never reassigned.
     */
    private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private String sid = "";
    private Intent mIntent;
    private View footerview, headerview;
    /**
     * Page number of the latest request; 1 after a refresh, raised by one for each load-more.
     */
    private int page;
    /**
     * Copied from the response by bindData; "0" makes the buy button open a chat instead of an
     * order.
     */
    private String isBuy = "";
    /**
     * Receives parsed responses from the SimpleTask on the UI thread; what == 1 carries the detail
     * map.
     */
    private Handler mHandler = new UserInfoHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 请求到网络
                    ll_footer.setVisibility(View.GONE);
                    mListView.onRefreshFinished();
                    // Both the header fields and the review page come from this single map.
                    result = (HashMap<String, Object>) msg.obj;
                    list = (List<HashMap<String, Object>>) result.get("evaluate");
                    // A first-page response replaces the list, so a pull-to-refresh does not
                    // append duplicate reviews.
                    if (page == 1 && mList != null) {
                        mList.clear();
                    }
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                        // A full page of 10 may have more behind it, so the footer keeps its space
                        // (INVISIBLE); a short page such as 7 items is the last one, so the footer
                        // is removed (GONE).
                        if (list.size() == 10) {
                            ll_footer.setVisibility(View.INVISIBLE);
                        } else {
                            ll_footer.setVisibility(View.GONE);
                        }
                    } else {
                        ll_footer.setVisibility(View.GONE);
                    }
                    // The header is rebound on every response, load-more pages included, so the
                    // carousel is rebuilt each time.
                    bindData(result);
                    if (mAdapter == null) {
                        // Created on the first response only; later responses just notify, since
                        // the adapter reads mList directly.
                        mAdapter = new ServerDetailAdapter(mList);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_server_detail);
        // Header and footer are inflated unattached, so their widgets are looked up in those views
        // rather than in the activity.
        footerview = View.inflate(this, R.layout.normal_footer, null);
        headerview = View.inflate(this, R.layout.header_activity_server_detail,
                null);
        ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        server_head = (CircleImageView) headerview
                .findViewById(R.id.server_head);
        tv_can_detail = (TextView) headerview.findViewById(R.id.tv_can_detail);
        server_datail_price = (TextView) headerview
                .findViewById(R.id.server_datail_price);
        server_sell_count = (TextView) headerview
                .findViewById(R.id.server_sell_count);
        server_scan_count = (TextView) headerview
                .findViewById(R.id.server_scan_count);
        tv_message = (TextView) headerview.findViewById(R.id.tv_message);
        thread_attachs = (ViewPager) headerview
                .findViewById(R.id.thread_attachs);
        server_detail_img_count = (TextView) headerview
                .findViewById(R.id.server_detail_img_count);
        ll_comment = (LinearLayout) headerview.findViewById(R.id.ll_comment);
        server_comment_count = (TextView) headerview
                .findViewById(R.id.server_comment_count);
        viewpager_container = (RelativeLayout) headerview
                .findViewById(R.id.viewpager_container);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
        server_detail_buy = (TextView) findViewById(R.id.server_detail_buy);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        mListView = (RefreshListView) findViewById(R.id.lv_listview);
        // Both are added here, before any adapter exists; the adapter is only set once the first
        // response arrives.
        mListView.addFooterView(footerview);
        mListView.addHeaderView(headerview);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent, and that value is then sent as
            // the request's sid.
            sid = intent.getStringExtra("sid");
        }
        // One Intent is shared by every navigation on this screen and retargeted with setClass
        // before each start.
        mIntent = new Intent();
        visitInternet();
        initListView();

    }

    @Override
    protected void initListener() {
        ll_back.setOnClickListener(this);
        ll_chat.setOnClickListener(this);
        ll_buy.setOnClickListener(this);
        server_head.setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Pager positions start at 0, so the second image shows "2/N". imageviewList exists only
        // after bindData has built the carousel.
        server_detail_img_count.setText(arg0 + 1 + "/" + imageviewList.size());
    }

    @Override
    public void onResume() {
        mFragementPageName = "服务详情";
        super.onResume();
        // The inherited isFirst flag gates this, so returning to the screen reloads the detail,
        // while the initial load is left to initData.
        if (!isFirst) {
            visitInternet();
        }
    }

    @Override
    public void onPause() {
        mFragementPageName = "服务详情";
        super.onPause();
    }

    /**
     * Restarts from page 1: it empties mList and notifies the adapter first, so stale reviews
     * vanish before the new ones arrive.
     */
    private void visitInternet() {
        // The URL is used only when the task is first built; later calls reuse the URL the task
        // already has and only rebuild its parameters.
        String url = UserStatusManager.apiUrl
                + "&mod=Service&act=serviceDetail";
        if (World.isNetWorkConnect(this)) {
            mList.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            page = 1;
            if (mSimpleTask == null) {
                final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                mHashMap.put("auth", mAuth);
                mHashMap.put("page", page);
                mHashMap.put("sid", sid);
                // Each response is parsed by ResponseParser.parseServiceDetail and then handed to
                // mHandler.
                mSimpleTask = new SimpleTask(this, mHashMap, mHandler, url) {
                    @Override
                    protected Object parseResponse(JSONObject jsonObj) {
                        return ResponseParser.getInstance().parseServiceDetail(
                                jsonObj);
                    }
                };
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            } else {
                final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                mHashMap.put("auth", mAuth);
                mHashMap.put("page", page);
                mHashMap.put("sid", sid);
                // On a reused task the loading dialog is shown directly, and the task's own dialog
                // flag is turned off.
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(mHashMap);
                mSimpleTask.setShowDialog(false);
                mSimpleTask.createRequest();
            }
        } else {
            // Without a network, the refresh spinner is stopped so the list is not left in the
            // refreshing state, and a network-error toast is shown.
            mListView.onRefreshFinished();
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void pullUpToLoadMore() {
        if (World.isNetWorkConnect(this)) {
            // The page is raised before the request, so the handler sees page > 1 and appends
            // instead of clearing.
            page++;
            if (mSimpleTask != null) {
                final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                mHashMap.put("auth", mAuth);
                mHashMap.put("page", page);
                mHashMap.put("sid", sid);
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(mHashMap);
                mSimpleTask.setShowDialog(false);
                mSimpleTask.createRequest();
            }
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void initListView() {
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void toRefresh() {
                visitInternet();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Passes the first visible position to RefreshListView's public field on every
                // scroll-state change.
                mListView.firstItemIndex = view.getFirstVisiblePosition();
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // ListView counts the header and footer views, so this fires when the
                        // footer row is in view.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Loads more only while every loaded page was full: 20 reviews after
                            // page 2 gives 10 and loads page 3, but 15 gives 7 and stops. The page
                            // > 0 check avoids dividing by zero.
                            if (page > 0 && mList.size() / page >= 10) {
                                ll_footer.setVisibility(View.VISIBLE);
                                pullUpToLoadMore();
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_chat:
                // Chat needs a login: "1" in isGag opens the chat with the seller, "0" shows a
                // dialog saying the user is muted and should contact support, and any other value
                // does nothing.
                if (World.Is_login()) {
                    try {
                        String isGag = World.sharedPreferences.getString("isGag", "");
                        if ("1".equals(isGag)) {
                            ChatLauncher.launchChat(this, (String) result.get("uid"), World.sharedPreferences.getString("uid", ""));
                        } else if ("0".equals(isGag)) {
                            new AbstractDialogFactory() {
                                @Override
                                protected void onConfirm() {

                                }

                                @Override
                                protected void onCancel() {

                                }
                            }.createUpdateDialog(this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
                        }
                    } catch (Exception e) {
                        // A failure while opening the chat is only logged, and the screen stays as
                        // it is.
                        LogUtils.log("ServerDetailActivity", e.toString());
                    }
                } else {
                    mIntent.setClass(ServerDetailActivity.this, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.ll_buy:
                if (World.Is_login()) {
                    String isGag = World.sharedPreferences.getString("isGag", "");
                    // When isBuy is "0", the button continues the talk: the detail map goes to the
                    // chat with "isback" = "noBack" and "isSendMessage" = "no" added, and the
                    // isGag flag is not checked.
                    if ("0".equals(isBuy)) {
                        String my_uid = World.sharedPreferences.getString("uid", "");
                        String uid = result.get("uid").toString().trim();
                        result.put("isback", "noBack");
                        result.put("isSendMessage", "no");
                        ChatLauncher.launchChat(this, uid, my_uid, result, "Server");
                    } else {
                        if ("1".equals(isGag)) {
                            // The whole detail map is passed on as the "result" extra for the
                            // order form.
                            mIntent.setClass(this, SubmitOrderActivity.class);
                            mIntent.putExtra("result", result);
                            startActivity(mIntent);
                        } else if ("0".equals(isGag)) {
                            new AbstractDialogFactory() {
                                @Override
                                protected void onConfirm() {

                                }

                                @Override
                                protected void onCancel() {

                                }
                            }.createUpdateDialog(this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
                        }
                    }
                } else {
                    mIntent.setClass(ServerDetailActivity.this, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.server_head:
                // Opening the seller's profile needs no login; it uses the uid from the latest
                // response.
                mIntent.setClass(ServerDetailActivity.this, PersonInfoOtherCenterActivity.class);
                mIntent.putExtra("uid", (String) result.get("uid"));
                startActivity(mIntent);
                break;
        }
    }

    /**
     * Fills the header and bottom bar from the detail map and rebuilds the image carousel.
     */
    private void bindData(HashMap<String, Object> result) {
        String uid = (String) result.get("uid");
        // The bottom bar is hidden when the viewer is the seller. This relies on the inherited
        // mUid being non-null.
        if (this.mUid.equals(uid)) {
            ll_bottom.setVisibility(View.GONE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
        }
        isBuy = (String) result.get("isBuy");
        // "0" turns the buy button into continue-consulting and hides the separate chat button,
        // since the buy button then opens the chat.
        if ("0".equals(isBuy)) {
            server_detail_buy.setText("继续咨询");
            ll_chat.setVisibility(View.GONE);
        } else {
            server_detail_buy.setText("立即购买");
            ll_chat.setVisibility(View.VISIBLE);
        }

        zm_tv_header.setText((String) result.get("uname"));
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + (String) result.get("avatar"), server_head);
        tv_can_detail.setText("我能 · " + (String) result.get("skill"));
        SpanUtils.setColorSpan(tv_can_detail, 0, 4, this.getResources().getColor(R.color.themecolor));
        server_datail_price.setText((String) result.get("price") + "元/次");
        server_sell_count.setText("销量" + (String) result.get("sales") + "笔");
        server_scan_count.setText("浏览数" + (String) result.get("views"));
        tv_message.setText((String) result.get("message"));
        String evaluates = (String) result.get("evaluates");
        // An empty or "0" review count hides the review header row.
        if ("".equals(evaluates) || "0".equals(evaluates)) {
            ll_comment.setVisibility(View.GONE);
        } else {
            server_comment_count.setText("共" + (String) result.get("evaluates") + "条");
            ll_comment.setVisibility(View.VISIBLE);
        }
        attachs = (ArrayList<HashMap<String, Object>>) result.get("attachs");

        if (attachs != null && attachs.size() > 0) {
            // Only the first image's size is used, and it sets the height for every page.
            int width = (Integer) attachs.get(0).get("width");
            int height = (Integer) attachs.get(0).get("height");
            // The scale factor is a whole number. On a 1080-wide screen, a 2160-wide image halves
            // its height; a 1500-wide image keeps it, since 1.39 rounds to 1; a 720-wide image
            // doubles it, since 1.5 rounds to 2. In this branch the ratio is above 1, so the
            // divisor is at least 1.
            if (width > World.width) {
                height = Math.round((float) height / Math.round((float) width / World.width));
            } else {
                height = height * Math.round((float) World.width / width);
            }
            android.widget.RelativeLayout.LayoutParams p = new
                    RelativeLayout.LayoutParams(World.width, height);
            thread_attachs.setLayoutParams(p);
            imageviewList = new ArrayList<>();
            server_detail_img_count.setText("1/" + attachs.size());
            // The full URLs are collected in carousel order, so a tap can open the image viewer at
            // the same index.
            final ArrayList<String> imageUrls=new ArrayList<String>();
            LinearLayout.LayoutParams p1 = new
                    LinearLayout.LayoutParams(World.width, height);
            for (int i = 0; i < attachs.size(); i++) {
                // A final copy of the loop index, so each click listener remembers its own image
                // position.
                final int index = i;
                imageUrls.add(UserStatusManager.thumbUrl750x0 + attachs.get(i).get("attachment").toString());
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundResource(R.drawable.cang750);
                imageView.setLayoutParams(p1);
                World.scrollimageloader.displayImage(UserStatusManager.thumbUrl750x0 + attachs.get(i).get("attachment").toString(), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                     // 跳到查看原图界面
         PublicMethodUtil.getInstance().openImagePager(ServerDetailActivity.this,
                 index, imageUrls);

                    }
                });
                
                imageviewList.add(imageView);
            }
            MyPagerAdapter adapter = new MyPagerAdapter(imageviewList, 2);
            thread_attachs.setAdapter(adapter);
            // The activity is the page listener, so onPageSelected keeps the "n/N" counter in
            // step.
            thread_attachs.setOnPageChangeListener(this);
            viewpager_container.setVisibility(View.VISIBLE);
        } else {
            viewpager_container.setVisibility(View.GONE);
        }
    }


    /**
     * Draws one review row per entry of the list it is given, which is the activity's mList
     * itself, so notifyDataSetChanged on the activity side is enough to show new data.
     */
    public class ServerDetailAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        public ServerDetailAdapter(List<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Recycled rows reuse their ViewHolder, so each child view is looked up once per
            // inflated row.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(
                        ServerDetailActivity.this.getApplicationContext(),
                        R.layout.server_detail_item, null);
                vh.avatar = (CircleImageView) convertView
                        .findViewById(R.id.server_img_head);
                vh.name = (TextView) convertView
                        .findViewById(R.id.server_tv_name);
                vh.rate = (TextView) convertView
                        .findViewById(R.id.server_tv_rate);
                vh.rateContent = (TextView) convertView
                        .findViewById(R.id.server_rate_content);
                vh.rateContent = (TextView) convertView
                        .findViewById(R.id.server_rate_content);
                vh.chatLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_chat);
                vh.chatMessage = (TextView) convertView
                        .findViewById(R.id.server_chat_message);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The listeners below are set again on every bind, because a recycled row must act on
            // its current item rather than an earlier one.
            if (list != null && list.size() > 0) {
                final HashMap<String, Object> item = list.get(position);

                World.scrollimageloader.displayImage((String) item.get("avatar"), vh.avatar);
                vh.name.setText((String) item.get("uname"));
                vh.rate.setText((String) item.get("star"));
                String rate = (String) item.get("message");
                // A missing or empty review text hides its view, and the view is shown again
                // otherwise, so a recycled row keeps no stale state.
                if (rate == null || "".equals(rate)) {
                    vh.rateContent.setVisibility(View.GONE);
                } else {
                    vh.rateContent.setText(rate);
                    vh.rateContent.setVisibility(View.VISIBLE);
                }
                String chat = (String) item.get("chat");
                if (chat == null || "".equals(chat)) {
                    vh.chatLayout.setVisibility(View.GONE);
                } else {
                    vh.chatLayout.setVisibility(View.VISIBLE);
                    vh.chatMessage.setText((String) item.get("chat"));
                }
                vh.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIntent.setClass(ServerDetailActivity.this,
                                PersonInfoOtherCenterActivity.class);
                        mIntent.putExtra("uid", (String) item.get("uid"));
                        startActivity(mIntent);
                    }
                });
                // A row opens the service record, keyed by the item's ordersn, only when the
                // review has chat text; otherwise a tap does nothing.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String chat = (String) item.get("chat");
                        if (chat == null || "".equals(chat)) {
                        } else {
                            mIntent.setClass(ServerDetailActivity.this,
                                    ServerRecordActivity.class);
                            mIntent.putExtra("where_page", "server_detail");
                            mIntent.putExtra("ordersn", (String) item.get("ordersn"));
                            startActivity(mIntent);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches a row's child views in the row's tag.
         */
        class ViewHolder {
            CircleImageView avatar;
            TextView name, rate, rateContent, chatMessage;
            LinearLayout chatLayout;
        }
    }
}
