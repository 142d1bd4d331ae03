/*
 * Drives a screen that confirms a phone number by SMS code and then, based on the "tag" intent
 * extra, binds that phone with a password (bind_phone), changes it (change_phone), or verifies it
 * and goes on to WeChat authorization (bind_wechat). initData picks the mode and adjusts the
 * layout. onClick checks the input and builds API URLs on UserStatusManager.apiUrl. requestNetWork
 * sends each URL and routes the JSON reply by a request type number. In the WeChat mode, a
 * successful verifyPhone reply calls pullWechat, which sets the static
 * UserStatusManager.wechatAuthPending flag; onResume reads that flag and wechatAuthCode on return
 * and sends bindWechat with the phonenumber field kept from earlier.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;
import com.garviria.asynchttp.RequestParams;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.World;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.LogUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneBindActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private TextView zm_tv_header, getcode, after;
    private EditText et_phone, et_code, phone_set_password, phone_confirm_password;
    /**
     * Holds the most recently built request URL; each send_sms or bind click overwrites it before
     * passing it to requestNetWork.
     */
    private String mPath = "";
    /**
     * In bind_wechat mode phonenumber is first filled from the "phone" extra and is later reused
     * by onResume for the bindWechat URL.
     */
    private String phonenumber = "", phonecode = "";
    // 网络请求工具
    private AsyncHttpTask mClient;
    private LinearLayout ll_password;
    private SendCodeTimer time;
    /**
     * Null when the intent has no "tag" extra; every comparison puts the literal first, so a null
     * tag matches no mode instead of throwing.
     */
    private String mTag = "";
    private String set_password = "";
    private String confirm_password = "";
    /**
     * Sent as the unionid parameter of both bindPhone requests.
     */
    private String unionid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        World.getInstance().addReqistActivity(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.bind_phone);
        back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        et_phone = (EditText) findViewById(R.id.register_et_phone);
        et_code = (EditText) findViewById(R.id.register_et_code);
        getcode = (TextView) findViewById(R.id.register_tv_getcode);
        after = (TextView) findViewById(R.id.bind_phone_after);
        ll_password = (LinearLayout) findViewById(R.id.ll_password);
        phone_set_password = (EditText) findViewById(R.id.phone_set_password);
        phone_confirm_password = (EditText) findViewById(R.id.phone_confirm_password);
    }

    @Override
    protected void initData() {
        //倒计时
        time = new SendCodeTimer(60000, 1000);
        //标题
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            unionid = intent.getStringExtra("unionid");
            mTag = intent.getStringExtra("tag");
            //根据类型设置界面
            if ("bind_phone".equals(mTag)) {
                ll_password.setVisibility(View.VISIBLE);
                after.setText("完成");
                et_phone.setEnabled(true);
            } else if ("change_phone".equals(mTag)) {
                ll_password.setVisibility(View.GONE);
                after.setText("完成");
                et_phone.setEnabled(true);
            } else if ("bind_wechat".equals(mTag)) {
                // WeChat mode locks the phone field, so later reads of et_phone in onClick return
                // the number prefilled here.
                ll_password.setVisibility(View.GONE);
                after.setText("下一步");
                phonenumber = intent.getStringExtra("phone");
                //自动填入手机号码
                et_phone.setText(phonenumber);
                et_phone.setEnabled(false);
            }
            zm_tv_header.setText(title);
        }
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        getcode.setOnClickListener(this);
        after.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        mFragementPageName = "手机绑定页面";
        super.onResume();

        // Closes the dialog that pullWechat shows before leaving for WeChat, once the user is back
        // on this screen.
        if (mDialog != null && !isFinishing()) {
            mDialog.cancel();
            mDialog.dismiss();
        }

        // Second half of the bind_wechat flow. pullWechat sets wechatAuthPending to 1 before leaving
        // for WeChat, so this runs when the user comes back. The bind request uses the phone
        // already verified by verifyPhone.
        if ("bind_wechat".equals(mTag) && World.Is_login()) {
            if (UserStatusManager.wechatAuthPending == 1) {
                // An empty or null code skips the request, but the flag below is still reset.
                if (UserStatusManager.wechatAuthCode != null && !UserStatusManager.wechatAuthCode.equals("")) {
                    if (World.isNetWorkConnect(this)) {
                        String wpath = UserStatusManager.apiUrl + "&mod=UCenter&act=bindWechat&code=" + encodeParam(UserStatusManager.wechatAuthCode) + "&mobile=" + encodeParam(phonenumber) + "&auth=" + mAuth;
                        // The logged URL leaves out the code and auth parameters.
                        LogUtils.log("weixinpath", UserStatusManager.apiUrl + "&mod=UCenter&act=bindWechat&mobile=" + phonenumber);
                        requestNetWork(wpath, 2, null);
                    } else {
                        Toast.makeText(getApplicationContext(), "网络异常，登录前请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
                // Reset on every path inside this branch, including no code and no network, so a
                // later resume does not send bindWechat again; wechatAuthCode itself is not
                // cleared here.
                UserStatusManager.wechatAuthPending = 0;
            }
        }
    }

    @Override
    protected void onPause() {
        mFragementPageName = "手机绑定页面";
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                World.getInstance().hideSoftKeyboard(this);
                finish();
                break;
            case R.id.register_tv_getcode: //获取验证码
                this.phonenumber = this.et_phone.getText().toString().trim();
                LogUtils.log("headers", this.phonenumber);
                //判断是否为空
                if (this.phonenumber == null || this.phonenumber.equals("")) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    //检查手机号码是否正确
                    if (StringUtils2.isPhoneNumber(this.phonenumber)) {
                        if (World.isNetWorkConnect(this)) {
                            //请求获取验证码
                            if ("bind_phone".equals(mTag)) {
                                // The three branches differ only in the type parameter: "phone"
                                // for both bind modes and "wechat" for bind_wechat.
                                this.mPath = UserStatusManager.apiUrl + "&mod=Passport&act=send_sms&mobile=" + encodeParam(this.phonenumber) + "&type=phone";
                            } else if ("change_phone".equals(mTag)) {
                                this.mPath = UserStatusManager.apiUrl + "&mod=Passport&act=send_sms&mobile=" + encodeParam(this.phonenumber) + "&type=phone";
                            } else if ("bind_wechat".equals(mTag)) {
                                this.mPath = UserStatusManager.apiUrl + "&mod=Passport&act=send_sms&mobile=" + encodeParam(this.phonenumber) + "&type=wechat";
                            }
                            requestNetWork(this.mPath, 1, null);
                        } else {
                            Toast.makeText(this, "网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.bind_phone_after:
                this.phonecode = this.et_code.getText().toString().trim();
                this.phonenumber = this.et_phone.getText().toString().trim();
                this.set_password = this.phone_set_password.getText().toString().trim();
                this.confirm_password = this.phone_confirm_password.getText().toString().trim();
                // 判断是否符合要求
                if (this.phonenumber == null || this.phonenumber.equals("")) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!StringUtils2.isPhoneNumber(this.phonenumber)) {
                    Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
                } else if (this.phonecode == null || this.phonecode.equals("")) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    if ("bind_phone".equals(mTag)) {
                        // Password checks apply only to bind_phone; each return leaves onClick
                        // without sending anything.
                        if (set_password == null || "".equals(set_password)) {
                            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (confirm_password == null || "".equals(confirm_password)) {
                            Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!set_password.equals(confirm_password)) {
                            Toast.makeText(this, "两个密码不一致", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // bind_phone and change_phone build the same bindPhone URL. Here the
                        // password travels in params, and non-null params make requestNetWork use
                        // POST; change_phone passes null and so uses GET.
                        this.mPath = UserStatusManager.apiUrl + "&mod=UCenter&act=bindPhone&code=" + encodeParam(this.phonecode) + "&mobile=" + encodeParam(this.phonenumber) + "&unionid=" + encodeParam(unionid) + "&auth=" + mAuth;
                        RequestParams params = new RequestParams();
                        params.put("password", set_password);
                        requestNetWork(this.mPath, 2, params);
                    } else if ("change_phone".equals(mTag)) {
                        this.mPath = UserStatusManager.apiUrl + "&mod=UCenter&act=bindPhone&code=" + encodeParam(this.phonecode) + "&mobile=" + encodeParam(this.phonenumber) + "&unionid=" + encodeParam(unionid) + "&auth=" + mAuth;
                        requestNetWork(this.mPath, 2, null);
                    } else if ("bind_wechat".equals(mTag)) {
                        // Request type 3 only verifies the phone; a successful reply goes on to
                        // pullWechat, and the actual binding happens later in onResume.
                        this.mPath = UserStatusManager.apiUrl + "&mod=UCenter&act=verifyPhone&code=" + encodeParam(this.phonecode) + "&mobile=" + encodeParam(this.phonenumber) + "&auth=" + mAuth;
                        requestNetWork(this.mPath, 3, null);
                    }
                }
                break;
        }
    }

    /**
     * 在一定时间到之前，重新发送获取验证码。
     */
    class SendCodeTimer extends CountDownTimer {

        /**
         * @param millisInFuture 剩余总时间
         * @param countDownInterval 时间间隔
         */
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the button after the countdown so a new code can be requested.
            getcode.setText("获取验证码");
            getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getcode.setClickable(false);
            // Integer division floors the remaining time, e.g. 59400 ms left shows "重新发送(59)".
            getcode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns a null value into the text "null", so a missing extra such as
            // unionid is sent as that word. UTF-8 is a charset every Java platform must support,
            // so the catch exists only to satisfy the checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void requestNetWork(String url, final int requestType, RequestParams params) {
        // Each call builds a new task and overwrites mClient; handleJson captures requestType so
        // the reply goes to the right branch.
        mClient = new AsyncHttpTask() {
            @Override
            protected void handleJson(JSONObject jsonobject) {
                try {
                    // getInt and getString throw when "status" or "msg" is missing; the catch
                    // below only logs, so the user sees no message and the screen stays as it is.
                    int status = jsonobject.getInt("status");
                    String msg = jsonobject.getString("msg");
                    // Type 1 is send_sms, type 2 is bindPhone or bindWechat, and type 3 is
                    // verifyPhone. Status 1 means success, and any other status shows the server's
                    // msg in a hint dialog.
                    switch (requestType) {
                        case 1:
                            if (status == 1) {
                                // The resend lockout starts only once the server confirms the SMS,
                                // so a failed send leaves the button clickable.
                                time.start();
                            } else {
                                hintDialog.showHint(PhoneBindActivity.this, "温馨提示", msg);
                            }
                            break;
                        case 2:
                            if (status == 1) {
                                // A successful bind closes the screen without returning a result.
                                PhoneBindActivity.this.finish();
                            } else {
                                hintDialog.showHint(PhoneBindActivity.this, "温馨提示", msg);
                            }
                            break;
                        case 3:
                            //验证成功后拉起微信授权
                            if (status == 1) {
                                pullWechat();
                            } else {
                                hintDialog.showHint(PhoneBindActivity.this, "温馨提示", msg);
                            }
                            break;
                    }
                } catch (Exception e) {
                    LogUtils.log("xxx", e.toString());
                }
            }
        };
        mClient.setShowLoading(true);
        // Null params select GET and non-null params select POST; the same params object is passed
        // along as the body.
        mClient.execute(PhoneBindActivity.this, mHandler, params == null ? "get" : "post", url, params);
    }


    /**
     * Created when the activity instance is built, before onCreate, so it already exists whenever
     * requestNetWork hands it to the task. handleMessage adds nothing beyond the UserInfoHandler
     * behaviour.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 调用微信登录操作，将状态码置{@code 1}
     */
    private void pullWechat() {
        // Set first so the onResume that follows the trip to WeChat knows to look for an
        // authorization code.
        UserStatusManager.wechatAuthPending = 1;
        if (mDialog != null && !isFinishing()) {
            mDialog.show();
        }
        try {
            // 注册微信
            String BD_C2DM_ACCOUNT = "YOUR_WECHAT_APP_ID";
            final IWXAPI wwx = WXAPIFactory.createWXAPI(this, BD_C2DM_ACCOUNT, false);
            // Without the WeChat client no request is sent, but wechatAuthPending stays 1. onResume
            // then does nothing unless wechatAuthCode is set.
            boolean bd_flag = wwx.isWXAppInstalled();
            //检查是否安装微信
            if (bd_flag) {
                wwx.registerApp(BD_C2DM_ACCOUNT);
                // The authorization reply is not handled in this class; onResume only reads
                // UserStatusManager.wechatAuthCode.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "example_app";
                wwx.sendReq(req);
            } else {
                Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any SDK failure is only logged; wechatAuthPending stays 1 and the dialog shown above
            // stays open until onResume closes it.
            LogUtils.log("Exception", e.toString());
        }
    }
}
