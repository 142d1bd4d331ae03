/*
 * Shows the screen for changing the withdrawal password, and starts a recovery flow when the user
 * forgot it. Submit checks the old, new and confirm fields and posts all three to setWithdrawPsd.
 * The forgot link opens Tx_Phone_Find_Password when the user has a phone number. When the phone
 * number is "", it starts WeChat authorization instead. pullWechat sets
 * UserStatusManager.wechatAuthPending to 1 before leaving for WeChat. When the user comes back,
 * onResume sees that flag and sends UserStatusManager.wechatAuthCode to the server. If the server
 * accepts, requestNetWork opens Tx_Wechat_Find_Password. The screen registers with
 * PublicMethodUtil, so either recovery screen can close it by class name after a reset.
 */
package com.garviria.activity;

import android.content.Intent;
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
import com.garviria.modle.PersonModle;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 提现修改密码
 *
 */
public class Tx_Revisions_Password extends BaseActivity implements View.OnClickListener {
    private LinearLayout jg_ll_back;
    private TextView tv_finish_shop;
    private String path = "";
    private TextView tx_forget_password;
    private LinearLayout ll_set;
    private EditTextClear confirm_password;
    private EditTextClear old_password;
    private EditTextClear new_password;
    /**
     * Starts as "" and is replaced by the PersonModle phone in initData; "" is what sends the
     * forgot link down the WeChat path.
     */
    private String phoneString = "";


    @Override
    protected void initView() {
        // This registration lets Tx_Phone_Find_Password and Tx_Wechat_Find_Password finish this
        // screen by its fully qualified name.
        PublicMethodUtil.getInstance().addActivity(this);
        setContentView(R.layout.tx_password);
        ll_set = (LinearLayout) findViewById(R.id.ll_set);
        confirm_password = (EditTextClear) findViewById(R.id.confirm_password);
        old_password = (EditTextClear) findViewById(R.id.old_password);
        new_password = (EditTextClear) findViewById(R.id.new_password);
        // Only the old/new/confirm section of the shared layout is shown here, plus the
        // forgot-password link.
        ll_set.setVisibility(View.VISIBLE);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        ((TextView) findViewById(R.id.zm_tv_header)).setText("修改密码");
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        tv_finish_shop.setVisibility(View.VISIBLE);
        tx_forget_password = (TextView) findViewById(R.id.tx_forget_password);
        tx_forget_password.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
        path = UserStatusManager.apiUrl + "&mod=UCenter&act=setWithdrawPsd&auth=" + mAuth;
        Intent intent = getIntent();
        if (intent != null) {
            // The PersonModle is read as a Serializable extra and only its phone is kept.
            PersonModle mPersonModle = (PersonModle) intent.getSerializableExtra("PersonModle");
            phoneString = mPersonModle.getPhone();
        }
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
        tx_forget_password.setOnClickListener(this);
    }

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
            case R.id.tx_forget_password:
                // 未绑定手机时通过微信授权找回
                if ("".equals(phoneString)) {
                    // A null phone does not equal "", so it takes the phone branch instead of this
                    // one.
                    pullWechat();


                } else {
                    Intent intent = new Intent(Tx_Revisions_Password.this, Tx_Phone_Find_Password.class);
                    intent.putExtra("phone", phoneString);
                    startActivity(intent);
                }
                break;
            case R.id.tv_finish_shop:
                //获取输入字段
                String oldpassword = old_password.getText().toString().trim();
                String password = new_password.getText().toString().trim();
                String confirm = confirm_password.getText().toString().trim();
                // The checks run in order: old, new, confirm, then whether they match, and the
                // first failure is shown as a toast.
                if (oldpassword == null || oldpassword.length() == 0 || "".equals(oldpassword)) {
                    Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
                } else if (password == null || password.length() == 0 || "".equals(password)) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else if (confirm == null || confirm.length() == 0 || "".equals(confirm)) {
                    Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirm)) {
                    Toast.makeText(this, "密码与确认密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    AsyncHttpTask task4 = new AsyncHttpTask() {

                        @Override
                        protected void handleJson(JSONObject jsonResult) {
                            try {
                                int status = (Integer) ResponseParser.getInstance().extractValue(jsonResult, "int", "status");
                                String msg = (String) ResponseParser.getInstance().extractValue(jsonResult, "String", "msg");
                                if (status == 1) {
                                    Tx_Revisions_Password.this.finish();
                                } else {
                                    Toast.makeText(Tx_Revisions_Password.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                            }
                        }
                    };
                    RequestParams params = new RequestParams();
                    params.put("oldpwd", oldpassword);
                    params.put("pwd", password);
                    params.put("confirmpwd", confirm);
                    // All three values go in the POST body to the path built in initData; status 1
                    // closes this screen, and any other status shows the server's msg.
                    task4.execute(this, mHandler, "post", path, params);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the WeChat authorization step; the code it yields is picked up later in onResume, not
     * here.
     */
    private void pullWechat() {
        // 第三方登录
        UserStatusManager.wechatAuthPending = 1;
        // The dialog stays up until the next onResume cancels it, which covers the time spent in
        // WeChat.
        if (null != mDialog && !this.isFinishing()) {
            mDialog.show();
        }
        try {
            // 一 , 获取微信api余微信通信
            // 第2个参数 为用户的微信appID ，第3个参数 为微信信任级别，用false就好
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            // 三，判断用户手机有没有微信客户端
            if (wxapi.isWXAppInstalled()) {
                // 检测到用户手机有微信
                // 1，，将第3方应用注册到微信
                wxapi.registerApp("YOUR_WECHAT_APP_ID");

                // 准备微信第三方登陆参数
                // 第三方请求的数据
                SendAuth.Req req = new SendAuth.Req();
                // 作用域 ,一般都是用这个    snsapi_userinfo
                req.scope = "snsapi_userinfo";
                // The scope and state are sent with the request; this class never reads them back.
                req.state = "wxauth";

                // 发送请求
                wxapi.sendReq(req);
            } else {
                // The pending flag is already 1 on this branch; it is cleared the next time
                // onResume runs for a logged-in user.
                Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtils.log("Exception", e.toString());
        }
    }

    @Override
    protected void onResume() {
        mFragementPageName = "提现修改密码";
        super.onResume();
        // Dismisses the dialog that pullWechat opened, whether or not an authorization is pending.
        if (null != mDialog && !this.isFinishing()) {
            mDialog.cancel();
            mDialog.dismiss();
        }
        if (World.Is_login()) {
            // The callback is only handled when the user is logged in, the pending flag is 1 and a
            // non-empty code is present.
            if (UserStatusManager.wechatAuthPending == 1) {
                if (null != UserStatusManager.wechatAuthCode && !(UserStatusManager.wechatAuthCode).equals("")) {
                    // 想第三方请求数据
                    boolean net = World.isNetWorkConnect(this);
                    if (net) {
                        // This local path shadows the field, so the setWithdrawPsd URL stays as it
                        // was; the code goes into the query without encoding.
                        String path = UserStatusManager.apiUrl + "&mod=UCenter&act=wechat&code=" + UserStatusManager.wechatAuthCode + "&auth=" + mAuth;
                        // Only the base endpoint is logged, without the code or auth parameters.
                        LogUtils.log("weixinpath", UserStatusManager.apiUrl + "&mod=UCenter&act=wechat");
                        requestNetWork(path);
                    } else {
                        Toast.makeText(getApplicationContext(), "网络异常，登录前请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
                // Reset even when no code arrived or the network was down, so a later resume does
                // not send the code a second time.
                UserStatusManager.wechatAuthPending = 0;
            }
        }


    }


    @Override
    protected void onPause() {
        mFragementPageName = "提现修改密码";
        super.onPause();
    }

    private void requestNetWork(String path) {
        AsyncHttpTask task = new AsyncHttpTask() {

            @Override
            protected void handleJson(JSONObject jsonResult) {
                try {
                    // Reads status and msg straight from the JSON; a missing key throws, and the
                    // catch logs the error.
                    int status = jsonResult.getInt("status");
                    String msg = jsonResult.getString("msg");
                    if (status == 1) {
                        // Status 1 means the server accepted the WeChat code, so the user goes on
                        // to set a new password without an SMS code.
                        Intent intent = new Intent(Tx_Revisions_Password.this, Tx_Wechat_Find_Password.class);
                        Tx_Revisions_Password.this.startActivity(intent);
                    } else {
                        Tx_Revisions_Password.this.hintDialog.showHint(Tx_Revisions_Password.this,
                                "温馨提示", msg);
                    }
                } catch (Exception e) {
                    LogUtils.log("xxx", e.toString());
                }
            }
        };
        // Turns on the task's loading display, which covers the wait while the code is being
        // checked.
        task.setShowLoading(true);
        task.execute(this, mHandler, "get", path, null);
    }

}
