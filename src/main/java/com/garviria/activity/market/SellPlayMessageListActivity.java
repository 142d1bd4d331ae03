/*
 * Lists the messages and bids left on one self-play item, identified by the gid passed in the
 * Intent, with pull-to-refresh, load-on-scroll paging and a reply box. visitInternet resets page
 * to 1 and senceTime to "0", while pullUpToLoadMore advances page and sends the stored senceTime.
 * Both requests call the same postList URL, and mHandler receives the result as a map flagged
 * "detailPriceList". analysisResult merges each page into tempList, which backs the adapter.
 * Sending a message posts to addPost, and the "postPriceAndMessage" response triggers a full
 * refresh. isReplyAndReply and pid, set from a row's reply area, decide whether a message is sent
 * as a reply.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.InputMethodLinearLayout;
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
 * @description: 商品留言列表
 */
public class SellPlayMessageListActivity extends BaseActivity implements View.OnClickListener {

    private PtrClassicFrameLayout ptrLayout;
    private ListView mListView;
    private View footerview;
    private LinearLayout ll_footer, jg_ll_back, ll_post_price_visibility;
    /**
     * Holds the most recent map delivered to mHandler, whose "flag" entry tells which request it
     * answers.
     */
    private HashMap<String, Object> result = new HashMap<>();
    /**
     * Created once, on the first page of data, and afterwards only notified of changes.
     */
    private SelfPlayGoodsDetailAdapter  mAdapter;
    /**
     * Holds only the rows of the latest page received, not the whole list shown.
     */
    private List<HashMap<String, Object>> list = new ArrayList<>();
    /**
     * Accumulates every loaded row. The adapter keeps this exact list object, so it must be
     * cleared and filled in place and never reassigned.
     */
    private List<HashMap<String, Object>> tempList = new ArrayList<>(); //临时list
    private SimpleTask mSimpleTask;
    /**
     * pid is the id of the message being replied to, taken from the row whose reply area was last
     * tapped.
     */
    private String postPriceList,gid,pid;
    private TextView zm_tv_header, tv_send;
    /**
     * senceTime is "0" on a refresh and is then replaced by the value returned with each non-empty
     * page. isReplyAndReply is "0" for a plain message and "1" for a reply to pid.
     */
    private String senceTime = "0",isReplyAndReply = "0";
    private int page = 1;
    private InputMethodLinearLayout ll_parent;
    private EditText et_input_message;
    /**
     * Only what == 1 is handled, and the inner switch on the "flag" entry picks between list data
     * and the result of a post.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    result = (HashMap<String, Object>) msg.obj;
                    switch ((String) result.get("flag")) {
                        case "detailPriceList":
                            list = (List<HashMap<String, Object>>) result.get("list");
                            // The refresh indicator and the footer are cleared for every list
                            // response, including an empty one. An empty page leaves tempList and
                            // senceTime as they were.
                            ptrLayout.refreshComplete();
                            ll_footer.setVisibility(View.GONE);
                            if (list != null && list.size() > 0) {
                                senceTime = (String) result.get("senceTime");
                                analysisResult();
                            }
                            break;
                        case "postPriceAndMessage":
                            // A successful post reloads from page 1, so the new message appears in
                            // the list.
                            visitInternet();
                            break;
                    }
                    break;
            }

        }

    };

    /**
     * @description: 解析数据
     */
    private void analysisResult() {
        // Page 1 replaces the rows and later pages append. For example, a refresh with 10 rows
        // clears the old 30 rows and shows 10.
        if (page == 1) {
            tempList.clear();
        }
        tempList.addAll(list);
        if (mAdapter == null) {
            mAdapter = new SelfPlayGoodsDetailAdapter(tempList);
            mListView.setAdapter(mAdapter);
        } else {
            // The adapter reads tempList directly, so notifying it is enough to show the appended
            // rows.
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onResume() {
        mFragementPageName = "商品出价列表";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "商品出价列表";
        super.onPause();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_post_price_list);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);
        mListView = (ListView) findViewById(R.id.lv_listview);
        //初始化底部布局
        footerview = View.inflate(this, R.layout.normal_footer, null);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        mListView.addFooterView(footerview);
        ll_footer.setVisibility(View.VISIBLE);
        ll_post_price_visibility = (LinearLayout) findViewById(R.id.ll_post_price_visibility);
        et_input_message = (EditText) findViewById(R.id.et_input_message);
        tv_send = (TextView) findViewById(R.id.tv_send);
        ll_parent = (InputMethodLinearLayout) findViewById(R.id.ll_parent);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
    }

    @Override
    protected void initData() {
        // The base API URL is extended with the module and action query parameters of the message
        // list.
        postPriceList = UserStatusManager.apiUrl + "&mod=selfPlay&act=postList";
        gid = getIntent().getStringExtra("gid");
        String postNum = getIntent().getStringExtra("postNum");
        zm_tv_header.setText(postNum + "人留言");
        initPtrLayout();
        initListView();
        // Resizes the window when the keyboard opens, so the input row stays visible, and keeps
        // the keyboard hidden at start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The initial load goes through the refresh path, so it starts at page 1.
        visitInternet();
    }

    @Override
    protected void initListener() {
        tv_send.setOnClickListener(this);
        jg_ll_back.setOnClickListener(this);
        ll_parent.setOnkeyboarddStateListener(new InputMethodLinearLayout.onKeyboardsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state){
                    // When the keyboard hides, the input row is hidden. An empty draft resets the
                    // box to plain-message mode, while a non-empty draft is kept and marked as a
                    // reply, so the next send uses the current pid.
                    case -2: //软键盘隐藏
                        ll_post_price_visibility.setVisibility(View.GONE);
                        if (et_input_message.getText().toString().trim().equals("")){
                            isReplyAndReply = "0";
                            et_input_message.setHint("回复");
                            et_input_message.setText("");
                        }else {
                            isReplyAndReply = "1";
                        }
                        break;
                }

            }
        });
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        //给listview设置滚动监听
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE://空闲状态
                        int lastVisiblePosition = view.getLastVisiblePosition();
                        // getCount includes the footer, so this fires when the footer row becomes
                        // visible after scrolling stops.
                        if (lastVisiblePosition == view.getCount() - 1) {
                            // Integer division tests whether every page so far averaged 10 rows.
                            // For example, 20 rows at page 2 gives 10 and loads page 3, while 15
                            // rows at page 2 gives 7 and stops paging. An empty page 3 leaves 20/3
                            // = 6, so paging also stops.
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
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // Delegates to the library's default check, which allows a pull only when the list
                // cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                visitInternet();
            }
        });
    }

    /**
     * 自玩上拉加载
     */
    private void pullUpToLoadMore() {
        // When offline, page is left unchanged and only a toast is shown.
        if (World.isNetWorkConnect(this)) {
            // page is advanced before the request is sent, and the new value is what the request
            // carries.
            page++;
            HashMap<String, Object> params = new HashMap<>();
            params.put("gid", gid);
            params.put("page", page);
            params.put("auth", mAuth);
            params.put("senceTime", senceTime);
            mSimpleTask = new SimpleTask(this, params, mHandler, postPriceList) {
                @Override
                protected Object parseResponse(JSONObject res) {
                    return ResponseParser.getInstance().parseDetailPriceList(res);
                }
            };
            // Loading more shows no dialog, because the footer row already signals loading. The
            // refresh path shows a dialog instead.
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 自玩刷新留言列表
     */
    private void visitInternet() {
        if (World.isNetWorkConnect(this)) {
            // Resetting both values makes the handler replace tempList instead of appending to it.
            page = 1;
            senceTime = "0";
            HashMap<String, Object> params = new HashMap<>();
            params.put("gid", gid);
            params.put("auth", mAuth);
            params.put("page", page);
            params.put("senceTime", senceTime);
            mSimpleTask = new SimpleTask(this, params, mHandler, postPriceList) {
                @Override
                protected Object parseResponse(JSONObject res) {
                    return ResponseParser.getInstance().parseDetailPriceList(res);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            // No response will arrive, so the pull-to-refresh indicator has to be released here.
            ptrLayout.refreshComplete();
        }
    }

    /**
     * 自玩用户出价
     */
    private void postPriceAndMessage(String message,String postPrice,String pid) {
        // auth is added to the URL query for this call, whereas the list requests pass it as a
        // parameter.
        String url = UserStatusManager.apiUrl + "&mod=selfPlay&act=addPost&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("gid", gid);
            params.put("message", message);
            // An empty price or pid is left out of the request completely. onClick always passes
            // an empty price, so this screen never sends a price.
            if (!"".equals(postPrice)){
                params.put("price", postPrice);
            }
            if (!"".equals(pid)){
                params.put("pid", pid);
            }
            mSimpleTask = new SimpleTask(this, params, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject res) {
                    return ResponseParser.getInstance().parsePostPriceAndMessage(res);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back: //返回
                finish();
                break;
            case R.id.tv_send://发送
                // The draft is trimmed first, so a message of only spaces counts as empty and is
                // rejected.
                String message = et_input_message.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(this, "请输入一个留言", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // If isReplyAndReply holds neither "0" nor "1", nothing is posted, but the
                    // input row is still hidden below.
                    if ("0".equals(isReplyAndReply)){ //普通留言
                        postPriceAndMessage(message, "","");
                    }else if ("1".equals(isReplyAndReply)){ //回复留言
                        postPriceAndMessage(message, "",pid);
                    }
                }
                ll_post_price_visibility.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Renders tempList by reference, and the row listeners also write the activity's pid and reply
     * state.
     */
    public class SelfPlayGoodsDetailAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> list = new ArrayList<>();

        public SelfPlayGoodsDetailAdapter(List<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * getItem and getItemId return placeholders, and getView reads rows from list directly
         * instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row reuses the views cached in its ViewHolder tag instead of inflating
            // the layout again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_selfplay_goodsdetail_list, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.messageView = (TextView) convertView.findViewById(R.id.tv_message1);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_postprice);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_huifu);
                holder.centerLayout = (LinearLayout) convertView.findViewById(R.id.ll_gocenter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            if (list != null && list.size() > 0) {
                //用户名
                holder.nameView.setText((String)(list.get(position).get("uname")));
                String avatarUrl = (String) list.get(position).get("avatar");
                // The avatar value is a path appended to the 150-pixel thumbnail base URL.
                World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + avatarUrl, holder.avatar);
                //留言
                String message2 = (String) (list.get(position).get("message"));
                // An empty message hides the text. A non-empty author shows the row as a reply in
                // the form "回复  author：message".
                if ("".equals(message2)){ //留言内容为空，隐藏
                    holder.messageView.setVisibility(View.GONE);
                }else {
                    holder.messageView.setVisibility(View.VISIBLE);
                    String author = (String) (list.get(position).get("author"));
                    if ("".equals(author)){ //留言
                        holder.messageView.setText(message2);
                    }else { //回复
                        holder.messageView.setText("回复" + "  " + author + "：" + message2);
                    }
                }
                //出价金额
                String postPrice1 = (String) (list.get(position).get("price"));
                // Rows without a bid hide the price view, and it is made visible again when a
                // recycled row has a price.
                if ("".equals(postPrice1)){ //出价金额为空，隐藏
                    holder.priceView.setVisibility(View.GONE);
                }else {
                    holder.priceView.setText(postPrice1);
                    holder.priceView.setVisibility(View.VISIBLE);
                }
                //时间
                holder.timeView.setText((String) (list.get(position).get("dateline")));
                //回复
                holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-in users get reply mode with this row's pid, and the input row,
                        // hint and keyboard open for them. Other users are sent to the login
                        // screen.
                        if (World.Is_login()) {
                            isReplyAndReply = "1";
                            String name = (String) (list.get(position).get("uname"));
                            pid = (String) (list.get(position).get("pid"));
                            ll_post_price_visibility.setVisibility(View.VISIBLE);
                            et_input_message.setHint("回复：" + name);
                            et_input_message.setText("");
                            World.getInstance().showSoftKeyboard(et_input_message);
                        }else{
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                //查看个人中心
                holder.centerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SellPlayMessageListActivity.this, PersonInfoOtherCenterActivity.class);
                        intent.putExtra("uid", (String) (list.get(position).get("uid")));
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the row's child views so that rebinding a recycled row avoids repeated
         * findViewById lookups.
         */
        class ViewHolder {
            ImageView avatar; //用户头像
            TextView nameView, //用户名称
                    priceView, //出价金额
                    messageView,  //留言内容
                    timeView; //时间
            LinearLayout replyLayout, //回复
                    centerLayout;//个人中心
        }
    }

}
