/*
 * Collects a deletion reason for a thread, a reply or a goods listing, then sends the delete
 * request. The reason can be a row chosen from a list, free text, or both. threadDel and postDel
 * fetch the reason list from the server, while goodsDel builds a two-row list locally; the
 * handler's case 1 installs either list in the adapter. Row clicks, the text watcher and the send
 * button all share isPoint, mSelectMessage and mTag. Those three fields decide whether send
 * prompts for a choice, deletes with no reason, or deletes with a composed reason. threadDel and
 * postDel requests go through ThreadActions; goodsDel goes through visitInternet.
 */
package com.garviria.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.LogUtils;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteThreadPostReasonActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout jg_ll_back;
    private TextView tv_finish_shop;
    private ListView listview;
    private EditText et_message;
    private TextView zm_tv_header;
    private String id = "-1";
    private String tag = "";    //页面标记
    private String message = "";
    /**
     * Detail text of the selected row when that row is not row 0; it is "" when nothing is
     * selected or row 0 is.
     */
    private String mSelectMessage = "";
    /**
     * Three states: "-1" means nothing chosen yet (send shows a prompt), "0" means delete with no
     * reason, and "1" means delete with a reason.
     */
    private String isPoint = "-1";
    private DeleteThreadPostAdapter adapter;
    private String threadDelPath = UserStatusManager.apiUrl + "&mod=Thread&act=threadDel&tid=";
    private String postDelPath = UserStatusManager.apiUrl + "&mod=Thread&act=postDel&pid=";
    private SimpleTask mSimpleTask;
    /**
     * Raw list of HashMaps, each holding a "detail" String and an "isSelect" Boolean. The adapter
     * treats position 0 as the no-reason entry.
     */
    private List list;
    /**
     * Becomes true on any row click that does not select row 0. At send time it decides whether
     * "nothing chosen and nothing typed" means prompt (-1) or no reason (0).
     */
    private boolean mTag = false;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_delete_thread_post_reason);
        // The edit box sits in a footer added to the ListView, so it has to be found through the
        // footer view rather than the activity.
        View view = getLayoutInflater().inflate(R.layout.footview_delete_thread_post, null);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        listview = (ListView) findViewById(R.id.listview);
        listview.addFooterView(view);
        et_message = (EditText) view.findViewById(R.id.et_message);
        zm_tv_header.setText("删除理由");

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
            tag = intent.getStringExtra("tag");
        }
        if (!tag.equals("") && tag.equals("threadDel")) {
            requestNetWork("thread");
        } else if (!tag.equals("") && tag.equals("postDel")) {
            requestNetWork("post");
        } else if ("goodsDel".equals(tag)) {
            // goodsDel needs no server call: the two entries (no-reason first) are posted as
            // message 1, so they reach the adapter through the same handler case as a fetched
            // list.
            List list = new ArrayList();
            HashMap map = new HashMap();
            map.put("detail", "无删除理由");
            map.put("isSelect", false);
            list.add(map);
            HashMap map1 = new HashMap();
            map1.put("detail", "在集市发布的交易信息违规");
            map1.put("isSelect", false);
            list.add(map1);
            Message msg = Message.obtain();
            msg.obj = list;
            msg.what = 1;
            handler.sendMessage(msg);
        }
        tv_finish_shop.setVisibility(View.VISIBLE);
        tv_finish_shop.setText("发送");
        // Puts the cursor at the end of the current text, which is position 0 because the footer's
        // box starts empty.
        et_message.setSelection(et_message.getText().toString().trim().length());
        et_message.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.tv_finish_shop:
                String messages = "";
                message = et_message.getText().toString().trim();
                // Handles the case where nothing is typed and no reason row is selected. If the
                // page was never touched, mTag is false, isPoint becomes "0", and the item is
                // deleted with no reason. If a row was clicked and then unselected, mTag is true,
                // isPoint becomes "-1", and the prompt dialog appears.
                if ("".equals(message) && "".equals(mSelectMessage)) {
                    if (mTag) {
                        isPoint = "-1";
                    } else {
                        isPoint = "0";
                    }
                }
                if (!"-1".equals(isPoint)) {
                    // Builds messages from the typed text alone, the selected row alone, or both
                    // joined by a comma. For example, row "A" with typed "B" gives "A,B". The
                    // later assignments overwrite the earlier ones, so the combined form wins when
                    // both exist.
                    if (isPoint.equals("1")) {
                        message = et_message.getText().toString().trim();
                        if (!"".equals(message)) {
                            messages = message;
                        }
                        if (!"".equals(mSelectMessage)) {
                            messages = mSelectMessage;
                        }
                        if (!(message == null || "".equals(message)) && !"".equals(mSelectMessage)) {
                            messages = mSelectMessage + "," + message;
                        }
                        // Logs the isPoint value and the composed reason just before the request
                        // is sent.
                        LogUtils.log("data1", isPoint + "|" + messages);
                        // 帖子删除
                        if (tag.equals("threadDel")) {
                            ThreadActions.getInstance().sendDeleteRequest(this, handler, threadDelPath + id + "&isPoint=" + isPoint + "&message=" + Uri.encode(messages) + "&auth=" + mAuth, mDialog, 1, id);
                        } else if (tag.equals("postDel")) {
                            ThreadActions.getInstance().sendDeleteRequest(this, handler, postDelPath + id + "&isPoint=" + isPoint + "&message=" + Uri.encode(messages) + "&auth=" + mAuth, mDialog, 2, id);
                        } else if ("goodsDel".equals(tag)) {
                            visitInternet(messages);
                        }
                    } else if (isPoint.equals("0")) {
                        //无删除理由
                        if (tag.equals("threadDel")) {
                            // The no-reason path sends an empty message parameter; for goodsDel,
                            // visitInternet receives an empty reason.
                            ThreadActions.getInstance().sendDeleteRequest(this, handler, threadDelPath + id + "&isPoint=" + isPoint + "&message=" + "&auth=" + mAuth, mDialog, 1, id);
                        } else if (tag.equals("postDel")) {
                            ThreadActions.getInstance().sendDeleteRequest(this, handler, postDelPath + id + "&isPoint=" + isPoint + "&message=" + "&auth=" + mAuth, mDialog, 2, id);
                        } else if ("goodsDel".equals(tag)) {
                            visitInternet("");
                        }
                    }
                } else {
                    // Shown when isPoint is still "-1". Both callbacks are empty, so the dialog
                    // only informs and nothing is sent.
                    new AbstractDialogFactory() {
                        @Override
                        protected void onConfirm() {
                        }

                        @Override
                        protected void onCancel() {
                        }
                    }.createUpdateDialog(this, "温馨提示", "请选择删除理由");
                }
                break;
            default:
                break;
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Typing any non-blank text forces isPoint to "1" and unselects row 0, so free text
            // overrides a no-reason choice. A selected reason row keeps its mSelectMessage.
            // Clearing the text again does not reset isPoint.
            String msg = editable.toString().trim();
            if (msg.length() > 0) {
                isPoint = "1";
                ((HashMap)list.get(0)).put("isSelect",false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        World.getInstance().hideSoftKeyboard(this);
    }

    private Handler handler = new UserInfoHandler(this) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 1 replaces the list field and builds a fresh adapter; the row click handler and
            // the text watcher both use this list.
            switch (msg.what) {
                case 1:
                    list = (List) msg.obj;
                    adapter = new DeleteThreadPostAdapter(DeleteThreadPostReasonActivity.this, list);
                    listview.setAdapter(adapter);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        if (!tag.equals("")) {
            if (tag.equals("threadDel")) {
                mFragementPageName = "删除帖子理由页面";
            } else if (tag.equals("postDel")) {
                mFragementPageName = "删除回复理由页面";
            } else if ("goodsDel".equals(tag)) {
                mFragementPageName = "删除商品拍卖理由页面";
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (!tag.equals("")) {
            if (tag.equals("threadDel")) {
                mFragementPageName = "删除帖子理由页面";
            } else if (tag.equals("postDel")) {
                mFragementPageName = "删除回复理由页面";
            } else if ("goodsDel".equals(tag)) {
                mFragementPageName = "删除商品拍卖理由页面";
            }
        }
        super.onPause();
    }

    public class DeleteThreadPostAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> mList;
        private Context mContext;
        public DeleteThreadPostAdapter(Context context, List list) {
            mContext = context;
            mList = list;
        }


        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a new row inflates and caches its views in the tag, and a
            // recycled row reads them back.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_delete_thread_post, null);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_delete_content);
                viewHolder.reasonIcon = (TextView) convertView.findViewById(R.id.tv_reason);
                viewHolder.topDivider = convertView.findViewById(R.id.view1);
                viewHolder.bottomDivider = convertView.findViewById(R.id.view2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (mList != null && mList.size() > 0) {
                // Both dividers are shown only around row 0, which visually sets the no-reason
                // entry apart from the rest.
                if (position == 0) {
                    viewHolder.topDivider.setVisibility(View.VISIBLE);
                    viewHolder.bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.topDivider.setVisibility(View.GONE);
                    viewHolder.bottomDivider.setVisibility(View.GONE);
                }
                final HashMap<String, Object> o = mList.get(position);
                viewHolder.contentText.setText((String) o.get("detail"));
                if ((Boolean) o.get("isSelect")) {
                    viewHolder.reasonIcon.setBackgroundResource(R.drawable.select);
                } else {
                    viewHolder.reasonIcon.setBackgroundResource(R.drawable.no_select);
                }
                // Click handling keeps at most one row selected: the clicked row toggles and every
                // other row is cleared. Selecting row 0 gives isPoint "0", clears the text and the
                // selected reason, and resets mTag. Selecting another row gives "1" and stores its
                // detail text. Unselecting row 0 gives "-1" and clears the text. Unselecting
                // another row gives "1" if text remains, otherwise "-1".
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < mList.size(); i++) {
                            HashMap<String, Object> map = mList.get(i);
                            if (i == position) {
                                boolean flag = (boolean) map.get("isSelect");
                                String data = et_message.getText().toString().trim();
                                // Set before the branch so any click counts as a user choice; only
                                // selecting row 0 sets it back to false.
                                mTag = true;
                                if (flag) {
                                    map.put("isSelect", false);
                                    if (position == 0) {
                                        isPoint = "-1";
                                        et_message.setText("");
                                    } else if (!"".equals(data)) {
                                        isPoint = "1";
                                    } else {
                                        isPoint = "-1";
                                    }
                                    mSelectMessage = "";
                                } else {
                                    map.put("isSelect", true);
                                    if (position == 0) {
                                        isPoint = "0";
                                        // Clearing the text here fires the watcher with an empty
                                        // string, which changes nothing, so the "0" set just above
                                        // survives.
                                        et_message.setText("");
                                        mSelectMessage = "";
                                        mTag = false;
                                    } else {
                                        isPoint = "1";
                                        mSelectMessage = (String) o.get("detail");
                                    }
                                }
                            } else {
                                map.put("isSelect", false);
                            }
                        }
                        // Redraws every row so the select/no_select icons match the updated
                        // isSelect flags.
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            TextView contentText;
            TextView reasonIcon;
            View topDivider;
            View bottomDivider;
        }
    }

    /**
     * Asks the Common/reason endpoint for the reason list, with from set to "thread" or "post" and
     * auth in the URL. parseResponse turns the JSON into the list through
     * ResponseParser.getDeleteReasons. Without a network connection only a toast is shown.
     */
    private void requestNetWork(String from) {
        if (World.isNetWorkConnect(this)) {
            String requestApi = UserStatusManager.apiUrl + "&mod=Common&act=reason&auth=" + mAuth;
            HashMap requestParams = new HashMap();
            requestParams.put("from", from);
            mSimpleTask = new SimpleTask(this, requestParams, handler, requestApi) {
                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    return ResponseParser.getInstance().getDeleteReasons(jsonObject);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the goods deletion with auth, gid and reason as request parameters rather than in the
     * URL. All result handling happens inside parseResponse.
     */
    private void visitInternet(String reason) {
        if (World.isNetWorkConnect(this)) {
            String requestApi = UserStatusManager.apiUrl + "&mod=Goods&act=delGoodsManage";
            HashMap requestParams = new HashMap();
            requestParams.put("auth", mAuth);
            requestParams.put("gid", id);
            requestParams.put("reason", reason);
            mSimpleTask = new SimpleTask(this, requestParams, handler, requestApi) {
                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    try {
                        // The status is read as an int. Only 1 counts as success: it shows the
                        // server's msg, sets result code 3 for the caller and closes the page. Any
                        // other status leaves the page open with no message.
                        int status = (int) ResponseParser.getInstance().extractValue(jsonObject, "int", "status");
                        if (status == 1) {
                            String msg = (String) ResponseParser.getInstance().extractValue(jsonObject, "String", "msg");
                            ToastUtil.showToast(DeleteThreadPostReasonActivity.this, msg);
                            DeleteThreadPostReasonActivity.this.setResult(3);
                            DeleteThreadPostReasonActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Returns null in every case because the response has already been acted on
                    // above.
                    return null;
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
