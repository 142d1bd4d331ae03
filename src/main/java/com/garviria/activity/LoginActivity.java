/*
 * Signs a user in, either with a phone number and password or through WeChat authorization. The
 * phone path posts the credentials directly. The WeChat path sends a SendAuth request and sets
 * wechatAuthPending; when the activity resumes with an authorization code in
 * UserStatusManager.wechatAuthCode, it posts that code instead. Both paths go through login(),
 * which reads the JSON reply into fields. initLoginData then writes those fields to shared
 * preferences and, for bound accounts, sets the reload flags, registers push and logs into IM.
 * WeChat accounts with no bound phone are sent to the phone-binding screen.
 */
package com.garviria.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.baidu.mobstat.StatService;
import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.chat.IMManager;
import com.garviria.framework.BaseGarviriaActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseGarviriaActivity implements View.OnClickListener {
    private EditTextClear phone_login_phone;// 电话号码
    private EditTextClear phone_login_password;// 密码
    private TextView phonelogin;// 电话登录按钮
    private TextView wechatlogin;// 微信登录按钮
    private TextView ll_login_regist;// 注册
    private LinearLayout ll_login_back;// 返回键
    private TextView jg_forget_password;// 忘记密码
    /**
     * Taken from World.sharedPreferences in initData and committed only in initLoginData.
     */
    private SharedPreferences.Editor editor;
    /**
     * Stays empty until a login reply supplies it, so the registration screen normally receives an
     * empty auth.
     */
    private String auth = "";
    private String uid = "";
    private String uname = "";
    /**
     * These fields hold values copied from a successful login reply; they are kept only so
     * initLoginData can persist them.
     */
    private String isFirst = "";
    private String gaid = "";
    private String actVipUrl = "";
    private String iconBig = "";
    private String iconSmall = "";
    private String vipActShow = "";
    private String actType = "";
    private String newManTitle = "";
    private String isBind = "";
    private String avatar = "";
    private String isShop = "";
    /**
     * The device id is sent as a POST field on phone login and as a query parameter on WeChat
     * login.
     */
    private String device = "";
    private TextView zm_tv_header;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        World.getInstance().addReqistActivity(this);
        this.setContentView(R.layout.login);
        // initView must run first because initData and initListener use the views it finds.
        initView();
        initData();
        initListener();

    }

    protected void initView() {
        phone_login_phone = (EditTextClear) findViewById(R.id.phone_login_phone);
        phone_login_password = (EditTextClear) findViewById(R.id.phone_login_password);
        phonelogin = (TextView) findViewById(R.id.phone_login);
        wechatlogin = (TextView) findViewById(R.id.login_weixin);
        ll_login_regist = (TextView) findViewById(R.id.ll_login_regist);
        ll_login_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        jg_forget_password = (TextView) findViewById(R.id.jg_forget_password);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        zm_tv_header.setText("登录");

        // One loading dialog is created here and shared by both login paths and onResume.
        dialog = UserStatusManager.createLoadingDialog(this, "正在加载中......");
    }

    protected void initData() {
        editor = World.sharedPreferences.edit();
        device = PublicMethodUtil.getInstance().getDeviceUuid(this);
    }

    protected void initListener() {
        wechatlogin.setOnClickListener(this);
        phonelogin.setOnClickListener(this);
        ll_login_regist.setOnClickListener(this);
        ll_login_back.setOnClickListener(this);
        jg_forget_password.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        String phonepath;
        switch (v.getId()) {
            case R.id.jg_ll_back:// 返回键
                // Hides the soft keyboard before closing so it does not stay open over the
                // previous screen.
                World.getInstance().hideSoftKeyboard(this);
                finish();
                break;
            case R.id.phone_login:// 电话登录按钮
                if (World.isNetWorkConnect(this)) {
                    phonepath = UserStatusManager.apiUrl + "&mod=Passport&act=login";
                    String phone = phone_login_phone.getText().toString().trim();
                    String password = phone_login_password.getText().toString().trim();
                    // The phone is checked before the password, so when both are empty only the
                    // phone prompt appears.
                    if (phone != null && !phone.equals("")) {
                        if (password != null && !password.equals("")) {
                            LogUtils.log("phonepath", phonepath);
                            StatService.onEvent(this, "login_phone", "手机号登录");
                            login(phonepath, phone, password);
                        } else {
                            Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络异常，登录前请检查网络连接", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.jg_forget_password:// 忘记密码
                Intent iforget = new Intent(LoginActivity.this, PersonInfoForgetPasswordActivity.class);
                startActivity(iforget);
                break;
            case R.id.ll_login_regist:// 注册按钮
                Intent intent = new Intent(LoginActivity.this, RegistPhoneActivity.class);
                intent.putExtra("title", "注册");
                intent.putExtra("tag", "regist");
                intent.putExtra("auth", auth);
                startActivity(intent);
                break;
            case R.id.login_weixin:// 微信登录
                // Marks a WeChat request as started so that onResume, which runs when the user
                // returns from WeChat, knows to look for an authorization code.
                UserStatusManager.wechatAuthPending = 1;
                if (!isFinishing()) {
                    dialog.show();
                }
                StatService.onEvent(this, "login_weixin", "微信登录");
                try {
                    //通过WXAPIFactory工厂，获取IWXAPI的实例
                    IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", false);
                    boolean wxAppInstalled = api
                            .isWXAppInstalled();
                    if (wxAppInstalled) {
                        //将该app注册到微信
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        //想微信发送请求
                        SendAuth.Req req = new SendAuth.Req();
                        // snsapi_userinfo asks for access to the user's profile, and the state
                        // value is echoed back in the WeChat reply.
                        req.scope = "snsapi_userinfo";
                        req.state = "demo_app";
                        api.sendReq(req);
                    } else {
                        Toast.makeText(LoginActivity.this, "请安装微信客户端",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.log("Exception", e.toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume closes the loading dialog, including the one shown before leaving for
        // WeChat.
        if (!isFinishing()) {
            dialog.cancel();
            dialog.dismiss();
        }
        StatService.onPageStart(this, "登录页面");
        // The WeChat result is handled only when no user is logged in yet.
        if (!World.Is_login()) {
            if (UserStatusManager.wechatAuthPending == 1) {

                // With no code, no request is sent, but the pending flag is still cleared below,
                // so a later resume does not try again.
                if (UserStatusManager.wechatAuthCode != null && !UserStatusManager.wechatAuthCode.equals("")) {
                    if (World.isNetWorkConnect(this)) {
                        // The code and device id go in the URL, and login receives empty phone and
                        // password, which marks the request as a WeChat login.
                        String weixinlogin = UserStatusManager.apiUrl + "&mod=WeiXin&act=login&code=" + UserStatusManager.wechatAuthCode + "&device=" + device;
                        LogUtils.log("weixinpath", weixinlogin);
                        login(weixinlogin, "", "");
                    } else {
                        Toast.makeText(getApplicationContext(), "网络异常，登录前请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
                UserStatusManager.wechatAuthPending = 0;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "登录页面");
    }


    /**
     * Shared by both login paths. Empty phone and password both mean a WeChat login: no POST
     * fields are added, and the reply is checked for binding.
     */
    private void login(final String url, final String phone, final String password) {
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        if (!phone.equals("") && !password.equals("")) {
            params.put("mobile", phone);
            params.put("password", password);
            params.put("device", device);
        }
        client.post(url, params,
                new AsyncResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode,
                                           Header[] headers,
                                           byte[] responseBody) {
                        if (dialog != null && !isFinishing()) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                        LogUtils.log("responseBody", url + "|" + statusCode);
                        try {
                            // The reply must hold an integer status and a msg, and only status 1
                            // counts as success. Bad JSON or a missing key is only logged, after
                            // the dialog has already closed.
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("msg");
                            if (status == 1) {
                                // Message 99 carries the parsed home info to UserInfoHandler, and
                                // it is sent before the auth check, so even a reply with an empty
                                // auth is passed along.
                                Message usermsg = Message.obtain();
                                usermsg.what = 99;
                                usermsg.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonObject);
                                mHandler.sendMessage(usermsg);
                                // An empty auth with status 1 is treated as a failure and shows
                                // the "获取登录信息失败" dialog.
                                auth = jsonObject.getString("auth");
                                if (!auth.equals("")) {
                                    uid = jsonObject.getString("uid").trim();
                                    uname = jsonObject.getString("uname").trim();
                                    avatar = jsonObject.getString("avatar").trim();
                                    isFirst = jsonObject.getString("isFirst").trim();
                                    isShop = jsonObject.getString("isShop").trim();
                                    // The activity fields come from the nested actVip object
                                    // through ResponseParser.extractValue, which takes the
                                    // expected type by name.
                                    JSONObject actVip = (JSONObject) ResponseParser.getInstance().extractValue(jsonObject, "JSONObject", "actVip");
                                    gaid = (String) ResponseParser.getInstance().extractValue(actVip, "String", "gaid");
                                    actVipUrl = (String) ResponseParser.getInstance().extractValue(actVip, "String", "url");
                                    iconBig = (String) ResponseParser.getInstance().extractValue(actVip, "String", "iconBig");
                                    iconSmall = (String) ResponseParser.getInstance().extractValue(actVip, "String", "iconSmall");
                                    vipActShow = (String) ResponseParser.getInstance().extractValue(actVip, "String", "vipActShow");
                                    actType = (String) ResponseParser.getInstance().extractValue(actVip, "String", "actType");
                                    newManTitle = (String) ResponseParser.getInstance().extractValue(actVip, "String", "title");
                                    if (phone.equals("") && password.equals("")) {
                                        isBind = jsonObject.getString("isBind");
                                        // An unbound WeChat account still has its data stored, but
                                        // it is taken to the binding screen with its auth token
                                        // and this activity stays open. Because isBind is "0",
                                        // initLoginData skips the push and IM setup.
                                        if (isBind.equals("0")) {
                                            initLoginData();
                                            Intent intent = new Intent(LoginActivity.this, RegistPhoneActivity.class);
                                            intent.putExtra("title", "绑定手机号");
                                            intent.putExtra("tag", "bind");
                                            intent.putExtra("auth", auth);
                                            startActivity(intent);
                                        } else {
                                            initLoginData();
                                            finish();
                                        }
                                    } else {
                                        // Phone logins are always counted as bound.
                                        isBind = "1";
                                        initLoginData();
                                        finish();
                                    }

                                } else {
                                    // Both buttons do nothing, so the dialog only informs the
                                    // user.
                                    new ConfirmDialog() {
                                        @Override
                                        protected void onConfirm() {
                                            return;
                                        }

                                        @Override
                                        protected void onCancel() {
                                            return;
                                        }
                                    }.createUpdateDialog(LoginActivity.this, "温馨提示", "获取登录信息失败");
                                }
                            } else {
                                // Any status other than 1 shows the server's msg text.
                                new ConfirmDialog() {
                                    @Override
                                    protected void onConfirm() {
                                    }

                                    @Override
                                    protected void onCancel() {
                                    }
                                }.createUpdateDialog(LoginActivity.this, "温馨提示", msg);
                            }
                        } catch (Exception e) {
                            LogUtils.log("e", e.toString());
                        }
                    }

                    @Override
                    public void onFailure(
                            int statusCode,
                            Header[] headers,
                            byte[] responseBody,
                            Throwable error) {
                        // On a network failure, the dialog is closed and a toast shown; no login
                        // state changes.
                        if (dialog != null && !isFinishing()) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                        Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Writes every login field through the shared editor and saves them with one commit before
     * acting on them.
     */
    private void initLoginData() {
        editor.putString("isBind", isBind);
        editor.putString("auth", auth);
        editor.putString("uname", uname);
        editor.putString("uid", uid);
        editor.putString("avatar", avatar);
        editor.putString("isFirst", isFirst);
        // The tag-hint flag is set to the same value as isFirst.
        editor.putString("isTagHint", isFirst);// 标签提示
        editor.putString("isShop", isShop);

        // If the stored pregaid differs from the new gaid, this marks a new activity and copies
        // the previous gaid into pregaid before gaid is overwritten. For example, stored gaid "5"
        // and pregaid "4" with a new gaid "6" give newAct "1", pregaid "5" and gaid "6".
        if (!World.sharedPreferences.getString("pregaid", "").equals(gaid)) {
            editor.putString("newAct", "1");
            String gaidStr = World.sharedPreferences.getString("gaid", "");
            editor.putString("pregaid", gaidStr);
        }
        editor.putString("gaid", gaid);
        editor.putString("actVipUrl", actVipUrl);
        editor.putString("iconBig", iconBig);
        editor.putString("iconSmall", iconSmall);
        editor.putString("vipActShow", vipActShow);
        editor.putString("actType", actType);
        editor.putString("newManTitle", newManTitle);
        // commit writes synchronously, so the vipActShow read further down sees the value just
        // saved.
        editor.commit();


        // Only bound accounts finish logging in. These flags tell other screens to refresh when
        // they next start, and LiuLanQiActivity.onStart checks browserNeedsReload, for example.
        // Some flags are ints set to 1 and others booleans, matching how each field is declared.
        if (isBind.equals("1")) {
            UserStatusManager.goodsDetailNeedsReload = 1;
            UserStatusManager.shopListNeedsReload = 1;
            UserStatusManager.shopHomeNeedsReload = 1;
            UserStatusManager.articleDetailNeedsReload = 1;
            UserStatusManager.browserNeedsReload = 1;
            UserStatusManager.attentionFeedNeedsReload = true;
            UserStatusManager.signRankNeedsReload = true;
            UserStatusManager.topicListNeedsReload = true;
            UserStatusManager.communityFeedNeedsReload = 1;

            // Push is initialized before its alias is registered, and then the "LoginSuccess"
            // broadcast is sent.
            JPushInterface.init(getApplicationContext());
            PublicMethodUtil.getInstance().registerJPushAlias(LoginActivity.this);
            ThreadActions.getInstance().broadcastAction(this, "LoginSuccess", "");

            // The IM kit is initialized and logged in with the uid, and the callback records in
            // chatEnabled whether chat is available.
            IMManager.getInstance().initIMKit(uid);
            IMManager.getInstance().login2(uid, uid, new IWxCallback() {

                @Override
                public void onSuccess(Object... objects) {
                    UserStatusManager.chatEnabled = true;
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onError(int code, String message) {
                    UserStatusManager.chatEnabled = false;
                }

            });
        }

        // First-time users go to interest selection. Otherwise, a stored vipActShow of "1" makes
        // the promotion entry visible.
        if (isFirst.equals("1")) {// 新人标签选择
            Intent interestIntent = new Intent(LoginActivity.this, InterestedActivity.class);
            startActivity(interestIntent);
        } else if ("1".equals(World.sharedPreferences.getString("vipActShow", "0"))) {// 老人活动提示
            UserStatusManager.promoEntryVisible = 1;
            if ("1".equals(World.sharedPreferences.getString("newAct", "0"))) {
            }
        }
    }

    /**
     * Receives message 99 from login and hands it to UserInfoHandler unchanged.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
