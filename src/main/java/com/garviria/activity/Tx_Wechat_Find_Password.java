/*
 * Shows the screen where the user sets a new withdrawal password after WeChat authorization.
 * Tx_Revisions_Password.requestNetWork opens it once the server has accepted the authorization
 * code. Submit checks the two trimmed fields and posts them to setWithdrawPsd. The request sends
 * no SMS code or mobile number, only the auth value in the URL. On status 1 it closes
 * Tx_Revisions_Password through PublicMethodUtil and then itself, so the user returns past the
 * change-password screen.
 */
package com.garviria.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;

import org.json.JSONObject;

/**
 * 提现密码微信找回密码
 *
 */
public class Tx_Wechat_Find_Password extends BaseActivity implements View.OnClickListener {
    private LinearLayout jg_ll_back;
    private TextView tv_finish_shop;
    private String path = "";
    private LinearLayout ll_set_password;
    private EditTextClear confirm_password;
    private EditTextClear set_password;


    @Override
    protected void initView() {
        // Registers with PublicMethodUtil's activity list, just as the other recovery screen does.
        PublicMethodUtil.getInstance().addActivity(this);
        setContentView(R.layout.tx_password);
        ll_set_password = (LinearLayout) findViewById(R.id.ll_set_password);
        confirm_password = (EditTextClear) findViewById(R.id.confirm_password);
        set_password = (EditTextClear) findViewById(R.id.set_password);
        // The shared layout is reused, with only the new-password and confirmation section made
        // visible.
        ll_set_password.setVisibility(View.VISIBLE);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        ((TextView) findViewById(R.id.zm_tv_header)).setText("找回密码");
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        tv_finish_shop.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
        // Built after the base class supplies mAuth; the submit posts to this exact URL with
        // nothing appended.
        path = UserStatusManager.apiUrl + "&mod=UCenter&act=setWithdrawPsd&auth=" + mAuth;
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
    }

    /**
     * Passed to the task's execute call; the override only calls super, so UserInfoHandler handles
     * all its messages.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.tv_finish_shop:
                //获取输入字段
                String password = set_password.getText().toString().trim();
                String confirm = confirm_password.getText().toString().trim();
                // Empty or whitespace-only password and confirmation fields are rejected first; a
                // mismatch after trimming is rejected next.
                if (password == null || password.length() == 0 || "".equals(password)) {
                    Toast.makeText(this, "请输入设置密码", Toast.LENGTH_SHORT).show();
                } else if (confirm == null || confirm.length() == 0 || "".equals(confirm)) {
                    Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirm)) {
                    Toast.makeText(this, "设置密码与确认密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    AsyncHttpTask task4 = new AsyncHttpTask() {

                        @Override
                        protected void handleJson(JSONObject jsonResult) {
                            // A parse failure is caught and ignored, so the screen stays open with
                            // no toast.
                            try {
                                int status = (Integer) ResponseParser.getInstance().extractValue(jsonResult, "int", "status");
                                String msg = (String) ResponseParser.getInstance().extractValue(jsonResult, "String", "msg");
                                if (status == 1) {
                                    // Looks up the change-password screen by the class name it
                                    // registered under and finishes it before this screen closes.
                                    PublicMethodUtil.getInstance().finishActivity("com.garviria.activity.Tx_Revisions_Password");
                                    Tx_Wechat_Find_Password.this.finish();
                                } else {
                                    Toast.makeText(Tx_Wechat_Find_Password.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                            }
                        }
                    };
                    RequestParams params = new RequestParams();
                    params.put("pwd", password);
                    params.put("confirmpwd", confirm);
                    // Only pwd and confirmpwd are sent, in the body; the server has to tie this
                    // request to the earlier WeChat step through auth alone.
                    task4.execute(this, mHandler, "post", path, params);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Assigned before the super call, so the value is in place when BaseActivity's onResume
        // runs.
        mFragementPageName = "提现微信找回密码";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "提现微信找回密码";
        super.onPause();
    }

}
