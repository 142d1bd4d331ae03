/*
 * Lets the user pick a refund reason and add a free-text note, then submits a refund request for
 * one order. On start it reads the order number and return flag from the intent, builds the
 * service endpoint, and requests the reason list, which fills the list through bindHead. Pressing
 * submit switches mType to applyRefund and posts the order, the selected reason and the note to
 * the same endpoint. The shared mType field, not the request itself, tells mHandler how to read
 * each reply, so it must be set before each request starts.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.ServerRefundAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.Listview;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServerRefundActivity extends BaseActivity implements View.OnClickListener {

    private SimpleTask mSimpleTask;
    private Listview listview;
    private ServerRefundAdapter mServerRefundAdapter;
    private EditText edit_server_refund_reason;
    /**
     * Order number and request URL; both are set once in initData and reused by every request.
     */
    private String ordersn = "", Path = "";
    private LinearLayout back;
    private TextView zm_tv_header;
    /**
     * Trimmed text of the note box, captured on each submit press and sent as the message
     * parameter; empty text is still sent.
     */
    private String message = "";
    private TextView tv_finish_shop;
    /**
     * Request kind shared by visitInternet and mHandler; it starts as refundReason, becomes
     * applyRefund on the first accepted submit, and no code sets it back.
     */
    private String mType = "refundReason";
    /**
     * Copy of the isback value from the intent; only the exact value noBack changes what a
     * successful refund does, and null falls to the finishing branch.
     */
    private String mBackString = "";
    private Intent mIntent = new Intent();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_server_refund);
        back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        zm_tv_header.setText("申请退款");
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        tv_finish_shop.setVisibility(View.VISIBLE);
        tv_finish_shop.setText("提交");
        listview = (Listview) findViewById(R.id.listview);
        edit_server_refund_reason = (EditText) findViewById(R.id.edit_server_refund_reason);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Expects a serializable map under result holding ordersn and isback; a missing key
            // leaves the matching field null.
            HashMap<String, String> hashMap = (HashMap<String, String>) intent.getSerializableExtra("result");
            ordersn = hashMap.get("ordersn");
            mBackString = hashMap.get("isback");
        }

        // Built once from the base API URL and mAuth, so mAuth must already hold the login token
        // when initData runs.
        Path = UserStatusManager.apiUrl + "&mod=Service&auth=" + mAuth;
        visitInternet(mType);
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
        World.getInstance().hideSoftKeyboard(this);
    }

    private void visitInternet(final String action) {
        // Offline, nothing is sent and only a toast appears, while mType keeps whatever value it
        // was just given.
        if (World.isNetWorkConnect(this)) {

            HashMap<String, String> params = new HashMap<String, String>();

            if ("applyRefund".equals(action)) {
                params.put("act", "applyRefund");
                params.put("ordersn", ordersn);
                // The chosen reason comes from the adapter; onClick only reaches here once the
                // adapter exists and its reason is non-empty.
                params.put("reason", mServerRefundAdapter.mReason);
                params.put("message", message);
            } else if ("refundReason".equals(action)) {
                params.put("act", "refundReason");
            }

            mSimpleTask = new SimpleTask(this, params, mHandler, Path) {

                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    Object object = null;

                    if ("refundReason".equals(action)) {
                        object = ResponseParser.getInstance().parseStringList(jsonObject);
                    } else if ("applyRefund".equals(action)) {
                        object = ResponseParser.getInstance().parseStatusMsg(jsonObject);
                    }
                    return object;
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first list creates and attaches the adapter; later calls only refresh the existing
     * adapter and do not use the new list.
     */
    private void bindHead(List<String> list) {
        if (mServerRefundAdapter == null) {
            mServerRefundAdapter = new ServerRefundAdapter(this, list);
            listview.setAdapter(mServerRefundAdapter);
        } else {

            mServerRefundAdapter.notifyDataSetChanged();
        }
    }

    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only message code 1 is handled, and the branch is picked from mType at delivery
            // time.
            switch (msg.what) {
                case 1:
                    if ("refundReason".equals(mType)) {
                        List<String> list = (List<String>) msg.obj;

                        bindHead(list);
                    } else if ("applyRefund".equals(mType)) {
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        // Status is unboxed from the parsed map, so the parser must put an Integer
                        // under status.
                        int status = (Integer) map.get("status");
                        String message = (String) map.get("msg");
                        if (status == 1) {
                            // With "noBack", this screen opens the order detail with the same
                            // ordersn and flag and stays open. Otherwise it sets serviceOrderNeedsReload to 1
                            // and closes.
                            if ("noBack".equals(mBackString)) {
                                mIntent.setClass(ServerRefundActivity.this, ServerOrderDetailActivity.class);
                                mIntent.putExtra("ordersn", ordersn);
                                mIntent.putExtra("isback", mBackString);
                                startActivity(mIntent);
                            } else {
                                UserStatusManager.serviceOrderNeedsReload = 1;
                                finish();
                            }
                            // Shown on both success paths, after the detail screen has been
                            // started or finish has been called.
                            Toast.makeText(ServerRefundActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other status keeps this screen open with the server's message,
                            // so the user can submit again.
                            hintDialog.showHint(ServerRefundActivity.this, "温馨提示", message);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jg_ll_back:
                World.getInstance().hideSoftKeyboard(this);
                finish();
                break;
            case R.id.tv_finish_shop:
                message = edit_server_refund_reason.getText().toString().trim();
                // the reasons may not have loaded yet
                if (mServerRefundAdapter != null && !"".equals(mServerRefundAdapter.mReason)) {
                    // Set before the request so mHandler reads the reply as a refund result.
                    mType = "applyRefund";
                    visitInternet(mType);
                }
                break;
        }
    }
}
