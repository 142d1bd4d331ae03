/*
 * Runs the community search screen, with two modes in flag: 0 searches topics and 1 searches
 * players, which needs login. With an empty box in topic mode, initRequest starts two
 * TagDataThreads for the history and hot topic lists. They are built with codes 3 and 4, which
 * match mHandler's cases. A keyword search goes through SimpleTask, and result lists handled in
 * case 1 choose an adapter by the first entry's "flag" value. The ListView carries a header
 * holding the history chips, the hot label and the clear button, so every list renders under it.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.adapter.SearchFriendListViewAdapter;
import com.garviria.adapter.SearchTagListViewAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.lable.view.FlowLayout;
import com.garviria.net.TagDataThread;
import com.garviria.task.AsyncHttpTask;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list for the case 1 adapters. It is cleared and refilled for each result instead of
     * being replaced.
     */
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
    private ListView lv_search;
    private EditTextClear etc_search;
    private LinearLayout ll_search_tag;
    private LinearLayout ll_search_friend;
    private LinearLayout ll_search_index;
    private LinearLayout jg_ll_back;
    private LinearLayout ll_no_tag_friend;
    private LinearLayout ll_tag_delete;
    private LinearLayout ll_histroy_tag;
    private LinearLayout ll_hot_search;
    private LinearLayout ll_parent;
    private TextView tv_search_tag;
    private TextView tv_search_friend;
    private TextView tv_tag_biaoji;
    private TextView tv_friend_biaoji;
    private FlowLayout histroy_flow_tag;
    private SearchFriendListViewAdapter friendAdapter;
    private SearchTagListViewAdapter tagAdapter;
    /**
     * The URL-encoded key is appended after "key=", followed by "&auth=" and mAuth.
     */
    private String searchFriendPath = UserStatusManager.apiUrl + "&mod=Thread&act=searchUser&from=search&key=";
    private String searchTagPath = UserStatusManager.apiUrl + "&mod=Thread&act=changeTagList&key=";
    private String searchPath;
    private static final String TAG = "SearchActivity";
    /**
     * 0 = topic search, 1 = player search. Tab clicks and history chips set it, and search() and
     * selectFoucs read it.
     */
    private int flag = 0;
    /**
     * Latest case 1 payload, which setHandlerData copies into tempList.
     */
    private List<HashMap<String, Object>> resultList;
    private SimpleTask mSimpleTask;
    private View headView;

    private Handler mHandler = new UserInfoHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    // Unchecked cast. A null or empty list shows the no-result panel and hides the
                    // list.
                    resultList = (List<HashMap<String, Object>>) msg.obj;
                    if (resultList != null && resultList.size() > 0) {

                        ll_no_tag_friend.setVisibility(View.GONE);
                        lv_search.setVisibility(View.VISIBLE);
                        setHandlerData();
                    } else {

                        ll_no_tag_friend.setVisibility(View.VISIBLE);
                        lv_search.setVisibility(View.GONE);
                    }

                    break;
                // History result: shows the header's ll_parent and rebuilds the chips, or hides
                // the history row if the list is empty.
                case 3:
                    //历史话题搜索
                    ll_parent.setVisibility(View.VISIBLE);
                    List<HashMap<String, Object>> histroyList = (List<HashMap<String, Object>>) msg
                            .obj;
                    if (histroyList != null && histroyList.size() > 0) {
                        ll_histroy_tag.setVisibility(View.VISIBLE);
                        initHistoryTag(histroyList);
                    } else {
                        ll_histroy_tag.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    // Dismisses mDialog, the same dialog handed to the hot-list thread, unless the
                    // activity is finishing.
                    if (mDialog != null && !isFinishing()) {
                        mDialog.dismiss();
                    }
                    //热门话题
                    List<HashMap<String, Object>> tagList = (List<HashMap<String, Object>>) msg
                            .obj;
                    // The list stays visible even when there are no hot topics, so the header with
                    // the history chips still shows.
                    lv_search.setVisibility(View.VISIBLE);
                    if (tagList != null && tagList.size() > 0) {
                        ll_hot_search.setVisibility(View.VISIBLE);
                        // Hot topics reuse the tag adapter, replacing whatever list was displayed.
                        tagAdapter = new SearchTagListViewAdapter(SearchActivity.this, tagList);
                        lv_search.setAdapter(tagAdapter);
                        ll_no_tag_friend.setVisibility(View.GONE);
                    } else {
                        ll_hot_search.setVisibility(View.GONE);
                    }

                    break;
            }
        }
    };

    /**
     * Hides the header's history and hot section and fills tempList. The first entry's "flag"
     * picks the adapter: "tag" uses the tag adapter and "friend" uses the friend adapter with this
     * activity. With any other value no adapter is set, so the list stays empty after search()
     * cleared it.
     */
    private void setHandlerData() {
        ll_parent.setVisibility(View.GONE);
        if (tempList != null) {
            tempList.clear();
        }
        tempList.addAll(resultList);
        // get(0) relies on case 1 having checked size > 0.
        if (tempList.get(0).get("flag").equals("tag")) {
            tagAdapter = new SearchTagListViewAdapter(getApplicationContext(), tempList);
            lv_search.setAdapter(tagAdapter);
        } else if (tempList.get(0).get("flag").equals("friend")) {
            friendAdapter = new SearchFriendListViewAdapter(getApplicationContext(), tempList, SearchActivity.this);
            lv_search.setAdapter(friendAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        lv_search = (ListView) findViewById(R.id.lv_search);
        etc_search = (EditTextClear) findViewById(R.id.etc_search);
        ll_search_tag = (LinearLayout) findViewById(R.id.ll_search_tag);
        ll_search_friend = (LinearLayout) findViewById(R.id.ll_search_friend);
        ll_search_index = (LinearLayout) findViewById(R.id.ll_search_index);
        ll_no_tag_friend = (LinearLayout) findViewById(R.id.ll_no_tag_friend);
        tv_tag_biaoji = (TextView) findViewById(R.id.tv_tag_biaoji);
        tv_friend_biaoji = (TextView) findViewById(R.id.tv_friend_biaoji);
        tv_search_tag = (TextView) findViewById(R.id.tv_search_tag);
        tv_search_friend = (TextView) findViewById(R.id.tv_search_friend);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        // The header is inflated and added before any adapter is set, and its child views are
        // found through headView rather than the activity.
        headView = getLayoutInflater().inflate(R.layout.activity_search_head, null);
        lv_search.addHeaderView(headView);
        ll_tag_delete = (LinearLayout) headView.findViewById(R.id.ll_tag_delete);
        ll_histroy_tag = (LinearLayout) headView.findViewById(R.id.ll_histroy_tag);
        ll_hot_search = (LinearLayout) headView.findViewById(R.id.ll_hot_search);
        histroy_flow_tag = (FlowLayout) headView.findViewById(R.id.histroy_flow_tag);
        ll_parent = (LinearLayout) headView.findViewById(R.id.ll_parent);
    }

    @Override
    protected void initData() {
        // Starts on the topic tab and loads the history and hot lists.
        selectFoucs(flag);
        initRequest();
    }

    @Override
    protected void initListener() {
        ll_search_tag.setOnClickListener(this);
        ll_search_friend.setOnClickListener(this);
        ll_search_index.setOnClickListener(this);
        jg_ll_back.setOnClickListener(this);
        ll_tag_delete.setOnClickListener(this);
        etc_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Fires on the keyboard's search action or a hardware Enter key, and returns true
                // to consume it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    search();
                    handled = true;
                }
                return handled;
            }
        });
        etc_search.addTextChangedListener(mTextWatcher);
    }

    /**
     * Only afterTextChanged acts.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 搜索框清空后重新加载历史和热门话题
            if (etc_search.getText().toString().trim().length() <= 0) {
                if (flag == 0) {
                    initRequest();

                }
            }
        }
    };

    @Override
    protected void onResume() {
        mFragementPageName = "社区搜索页面";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "社区搜索页面";
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tab clicks switch mode and search with the current text. An empty box reloads the
            // lists in topic mode and only moves the tab highlight in player mode.
            case R.id.ll_search_tag:
                e.a(this, "tag_search", "话题搜索");
                flag = 0;
                search();
                break;
            case R.id.ll_search_friend:
                e.a(this, "friend_search", "玩家搜索");
                flag = 1;
                search();
                break;
            case R.id.ll_search_index:
                String text = etc_search.getText().toString();
                // Unlike the tab clicks, this button refuses an empty box and shows a toast
                // instead.
                if (text != null && text.length() > 0) {

                    if (flag == 0) {
                        e.a(this, "tag_search", "话题搜索");
                    } else if (flag == 1) {
                        e.a(this, "friend_search", "玩家搜索");
                    }
                    search();
                } else {
                    Toast.makeText(getApplicationContext(), "请输入文字搜索", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.jg_ll_back:
                World.getInstance().hideSoftKeyboard(this);
                finish();
                break;
            case R.id.ll_tag_delete:
                //清空历史话题搜索内容
                AbstractDialogFactory dialog = new AbstractDialogFactory() {
                    @Override
                    protected void onConfirm() {
                        String url = UserStatusManager.apiUrl + "&mod=Thread&act=historySearchDel&auth=" + mAuth;
                        new AsyncHttpTask() {
                            @Override
                            protected void handleJson(JSONObject result) {
                                try {
                                    // status is read as an int here. Any exception, such as a
                                    // missing field, is ignored without a message.
                                    int status = (Integer) ResponseParser.getInstance().extractValue(result, "int", "status");
                                    String msg = (String) ResponseParser.getInstance().extractValue(result, "String", "msg");
                                    if (status == 1) {
                                        //删除成功，界面不显示历史话题，并重新请求数据

                                        ll_histroy_tag.setVisibility(View.GONE);
                                        initRequest();
                                        Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        //删除失败
                                        Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }.execute(SearchActivity.this, mHandler, "get", url, null);
                    }

                    @Override
                    protected void onCancel() {

                    }
                };
                dialog.createTypeSetDialog(this, "温馨提示", "确认删除历史搜索话题么?");
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Clears the list and hides the keyboard before any request. Player mode also hides the
     * header's history and hot section. An empty key reloads the lists in topic mode and does
     * nothing more in player mode.
     */
    public void search() {
        lv_search.setAdapter(null);
        World.getInstance().hideSoftKeyboard(this);
        if (flag == 1) {
            ll_parent.setVisibility(View.GONE);
        }
        String key = etc_search.getText().toString();
        selectFoucs(flag);
        if (key.length() == 0) {
            if (flag == 0) {
                initRequest();
            }
        } else {

            try {
                // Example: "a b" becomes "a+b", and non-ASCII characters become %XX bytes in
                // UTF-8. If encoding fails, the raw key is used.
                key = URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            if (flag == 0) {
                searchPath = searchTagPath + key + "&auth=" + mAuth;
                // The logged URL leaves out the auth part.
                LogUtils.log(TAG, searchTagPath + key);
                selectFoucs(flag);
                // Offline: shows a toast and sends no request.
                if (World.isNetWorkConnect(this)) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    mSimpleTask = new SimpleTask(this, map, mHandler,
                            searchPath) {
                        @Override
                        protected Object parseResponse(JSONObject result) {
                            // Parses the reply into the topic list that the handler receives.
                            return ResponseParser.getInstance().parseTagList(
                                    result);
                        }
                    };
                    mSimpleTask.setShowDialog(true);
                    mSimpleTask.createRequest();
                } else {
                    Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (flag == 1) {
                searchPath = searchFriendPath + key + "&auth=" + mAuth;
                LogUtils.log(TAG, searchFriendPath + key);
                selectFoucs(flag);
                // Player search needs login. Without it LoginActivity opens and no search is sent.
                if (World.Is_login()) {
                    if (World.isNetWorkConnect(this)) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        mSimpleTask = new SimpleTask(this, map, mHandler,
                                searchPath) {
                            @Override
                            protected Object parseResponse(JSONObject result) {
                                return ResponseParser.getInstance().parseFriendList(
                                        result);
                            }
                        };
                        mSimpleTask.setShowDialog(true);
                        mSimpleTask.createRequest();
                    } else {
                        Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }

            }
        }
    }

    /**
     * Highlights the tab for mode f and shows its marker. Values other than 0 and 1 change
     * nothing.
     */
    private void selectFoucs(int f) {
        if (f == 0) {
            tv_search_tag
                    .setTextColor(getResources().getColor(R.color.themecolor));
            tv_search_friend.setTextColor(getResources()
                    .getColor(R.color.text999));
            tv_tag_biaoji.setVisibility(View.VISIBLE);
            tv_friend_biaoji.setVisibility(View.INVISIBLE);
        } else if (f == 1) {
            tv_search_tag.setTextColor(getResources().getColor(R.color.text999));
            tv_search_friend.setTextColor(getResources().getColor(
                    R.color.themecolor));
            tv_tag_biaoji.setVisibility(View.INVISIBLE);
            tv_friend_biaoji.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the history chips from scratch. Clicking a chip puts its key in the box with the
     * cursor at the end, switches to topic mode and searches.
     */
    private void initHistoryTag(List<HashMap<String, Object>> list) {

        if (histroy_flow_tag.getChildCount() > 0) {
            histroy_flow_tag.removeAllViews();
        }
        // One LayoutParams object is shared by every chip, each with 20 px left and top margins.
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < list.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.activity_tag, null);
            TextView tag = (TextView) view.findViewById(R.id.tag_name);
            // The chip text and its search both use the entry's "key" value.
            final String key = (String) list.get(i).get("key");
            view.setBackgroundResource(R.drawable.rectange_cicle_f8f8_graycolor);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    e.a(SearchActivity.this, "tag_search", "话题搜索");
                    etc_search.setText(key);
                    etc_search.setSelection(key.length());
                    flag = 0;
                    search();
                }
            });
            lp.setMargins(20, 20, 0, 0);
            view.setLayoutParams(lp);
            view.setTop(20);
            tag.setText(key);
            histroy_flow_tag.addView(view);

        }
    }

    /**
     * Both threads run at once, so their results can reach the handler in either order. Only the
     * hot-list thread gets mDialog, which case 4 dismisses.
     */
    private void initRequest() {
        if (World.isNetWorkConnect(getApplicationContext())) {
            // Neither path carries a search key, and each gets "&auth=" and mAuth appended below.
            String histroy_path = UserStatusManager.apiUrl
                    + "&mod=Thread&act=historySearchList";
            String hot_path = UserStatusManager.apiUrl
                    + "&mod=Thread&act=hotTagList&type=hot";


            TagDataThread histroy_data = new TagDataThread(mHandler, null, histroy_path
                    + "&auth=" + mAuth, 3);
            histroy_data.start();

            //获取热门话题
            TagDataThread tagThread = new TagDataThread(mHandler, mDialog, hot_path
                    + "&auth=" + mAuth, 4);
            tagThread.start();
        } else {
            Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置!",
                    Toast.LENGTH_SHORT).show();
        }

    }

}
