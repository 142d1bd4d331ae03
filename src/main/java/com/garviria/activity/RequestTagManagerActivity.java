/*
 * Runs the screen for requesting management rights on a topic. initData reads the tag id from the
 * intent and sends a GET to tagManage, and the reply's status picks one of three panels: "1" for
 * submitted, "0" for the rules notice, "01" for the reason form. Any other status shows a hint
 * dialog. Submitting the form posts through the same AsyncHttpTask, so its handleJson also shows
 * the post's reply. isSubmit and World.ExitTagManager decide whether leaving closes only this
 * screen or the whole group of tag-manager screens.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请话题权限
 */
public class RequestTagManagerActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ll_request;
    private LinearLayout ll_submit;
    private LinearLayout ll_request_reason;
    private LinearLayout jg_ll_back;
    private LinearLayout jg_ll_close;
    private TextView request_rule;
    private TextView zm_tv_header;
    private TextView tv_finish_shop;
    private TextView tv_detail;
    private EditText edit_reason;
    /**
     * Stays empty until a status "0" reply fills it. Clicking request_rule passes it to the
     * browser screen as the "url" extra.
     */
    private String ruleUrl = "";//话题权限规则
    private String tagid = "";//话题id
    /**
     * Ends in "&auth=", so every caller appends mAuth directly. The GET adds "&tagid=" to the URL,
     * while the POST sends tagid in params instead.
     */
    private String path = UserStatusManager.apiUrl + "&mod=Common&act=tagManage&auth=";//申请网络请求地址
    private AsyncHttpTask client;
    /**
     * Set to true when a non-empty reason is posted, before any reply arrives, and never cleared.
     * It switches the back key to ExitTagManager.
     */
    private boolean isSubmit;
    /**
     * Passed to both client.execute calls. The override only defers to UserInfoHandler.
     */
    private Handler handler = new UserInfoHandler(this){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Created once in initData and filled only when the reason form is submitted.
     */
    private RequestParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this instance with World before super.onCreate so World.ExitTagManager can act
        // on it.
        World.getInstance().addTagManagerActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_tag_manager);
        ll_request = (LinearLayout) findViewById(R.id.ll_request);
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        ll_request_reason = (LinearLayout) findViewById(R.id.ll_request_reason);
        request_rule = (TextView) findViewById(R.id.request_rule);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        edit_reason = (EditText) findViewById(R.id.edit_reason);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        jg_ll_close = (LinearLayout) findViewById(R.id.jg_ll_close);
        zm_tv_header.setText("申请话题管理");
    }

    @Override
    protected void initData() {
        // If the extra is missing, string concatenation writes the GET URL with "tagid=null".
        tagid = getIntent().getStringExtra("tagid");
        client = new AsyncHttpTask(){
            @Override
            protected void handleJson(JSONObject result) {
                // A null reply leaves every panel as the layout set it.
                if (result!=null){
                    try {
                        // status is compared as a string, so "01" and "1" are separate codes.
                        String status = (String) ResponseParser.getInstance().extractValue(result, "String", "status");
                        String msg = (String) ResponseParser.getInstance().extractValue(result, "String", "msg");
                        // Submitted: only ll_submit stays visible. Close replaces back, so leaving
                        // goes through ExitTagManager.
                        if (status.equals("1")){
                            //申请成功，等待审核
                            ll_request.setVisibility(View.GONE);
                            ll_request_reason.setVisibility(View.GONE);
                            ll_submit.setVisibility(View.VISIBLE);
                            tv_finish_shop.setVisibility(View.GONE);
                            jg_ll_back.setVisibility(View.GONE);
                            jg_ll_close.setVisibility(View.VISIBLE);
                        }else if (status.equals("0")){
                            JSONObject content = (JSONObject)ResponseParser.getInstance().extractValue(result,"JSONObject","content");
                            ll_request.setVisibility(View.VISIBLE);
                            ll_request_reason.setVisibility(View.GONE);
                            ll_submit.setVisibility(View.GONE);
                            // ruleUrl comes with a status "0" reply, the only one under which the
                            // rules link (in ll_request) shows.
                            ruleUrl = (String) ResponseParser.getInstance().extractValue(content,"String","ruleUrl");
                            tv_detail.setText(msg);
                            tv_finish_shop.setVisibility(View.GONE);
                            jg_ll_back.setVisibility(View.VISIBLE);
                            jg_ll_close.setVisibility(View.GONE);
                        }else if (status.equals("01")){
                            ll_request.setVisibility(View.GONE);
                            ll_request_reason.setVisibility(View.VISIBLE);
                            ll_submit.setVisibility(View.GONE);
                            tv_finish_shop.setVisibility(View.VISIBLE);
                            tv_finish_shop.setText("提交");
                            jg_ll_back.setVisibility(View.VISIBLE);
                            jg_ll_close.setVisibility(View.GONE);
                        }else {
                            hintDialog.showHintDialog(RequestTagManagerActivity.this, "温馨提示", msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        params = new RequestParams();
        // Initial status query. The URL is the path, mAuth and the tag id.
        client.execute(this, handler, "get", path + mAuth + "&tagid=" + tagid, null);
        client.setShowLoading(true);
    }

    @Override
    protected void initListener() {
        request_rule.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
        jg_ll_back.setOnClickListener(this);
        jg_ll_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.request_rule:
                //话题规则地址
                Intent intent = new Intent(RequestTagManagerActivity.this, LiuLanQiActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", ruleUrl);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_finish_shop:
                String text = edit_reason.getText().toString();
                // toString never returns null, so only the length counts. A whitespace-only reason
                // such as "  " (length 2) still passes.
                if (text!=null&&text.length()>0){
                    params.put("tagid", tagid);
                    params.put("reason", text);
                    isSubmit = true;
                    // POST without tagid in the URL. A status "1" reply switches to the submitted
                    // panel through the shared handleJson.
                    client.execute(this, handler, "post", path + mAuth, params);
                    client.setShowLoading(true);
                }else {
                    hintDialog.showHintDialog(this, "温馨提示", "为了你尽快通过审核,请填写详细的申请理由");
                }
                break;
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.jg_ll_close:
                // Close is visible only on the submitted panel.
                World.getInstance().ExitTagManager();
                break;
        }
    }

    /**
     * The back key ends the screen. After a submit it closes every registered
     * tag-manager screen through World; otherwise it closes only this one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (isSubmit){
            World.getInstance().ExitTagManager();
        }else {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
