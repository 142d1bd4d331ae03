/*
 * Withdraws money from the user's balance. The screen shows the withdrawable amount passed in the
 * "enable_money" extra and checks the amount the user types. A valid amount opens a password
 * panel, and once the GridPasswordView is full, onTx posts the amount and password to the Deposit
 * action. On success, setMoney redraws the balance. On status 4, the user is offered recovery: by
 * phone, or through WeChat authorization when no phone is known, with the returned code sent to
 * the server in onResume via requestNetWork. IsWithdrawpsd ("0" or "1") decides whether the
 * buttons lead to the set-password or change-password screen, and onActivityResult updates it.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.imebugfixer.ImeDelBugFixedEditText;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncHttpResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.PersonModle;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonInfoTxActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout ll_close;
    private GridPasswordView gpv_normal;
    private TextView tv_finish_shop;
    private TextView tx_show_money;
    private EditTextClear etc_money;
    private TextView btn_tx;
    private String show_enable_money;
    private TextView enable_money;
    private PersonModle mPersonModle;
    private LinearLayout ll_tx_password;
    /**
     * "1" means a withdrawal password exists and "0" means none; any other value lets the withdraw
     * button go straight to the amount check.
     */
    private String IsWithdrawpsd = "";
    private TextView tv_bg;// 为提现密码框提供背景
    /**
     * A reusable message dialog whose callbacks do nothing; it only shows text.
     */
    private ConfirmDialog hint;
    /**
     * Set when the withdraw button is pressed; showHidePay uses it for the panel label and onTx
     * sends it as the amount.
     */
    private String input_amount = "";
    /**
     * An empty string sends password recovery through WeChat instead of the phone screen.
     */
    private String phoneString = "";
    private TextView tv_kf;// 客服中心

    /**
     * Passed to the AsyncHttpTask in requestNetWork; the override only defers to the parent
     * handler.
     */
    private Handler mHandler = new UserInfoHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }

    };

    /**
     * 初始化头部
     */
    private void initHeader() {
        TextView zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        zm_tv_header.setText("提  现");
        LinearLayout jgll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        jgll_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.my_tx);
        initHeader();
        btn_tx = (TextView) findViewById(R.id.btn_tx);
        etc_money = (EditTextClear) findViewById(R.id.etc_money);
        tv_kf = (TextView) findViewById(R.id.tv_kf);

        enable_money = (TextView) findViewById(R.id.enable_money);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        tv_finish_shop.setVisibility(View.VISIBLE);
        tv_finish_shop.setText("密码设置");

        gpv_normal = (GridPasswordView) findViewById(R.id.gpv_normal);
        ll_tx_password = (LinearLayout) findViewById(R.id.ll_tx_password);

        tv_bg = (TextView) findViewById(R.id.tv_bg);

        ll_close = (LinearLayout) findViewById(R.id.ll_close);

        tx_show_money = (TextView) findViewById(R.id.tx_show_money);

    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        show_enable_money = intent.getStringExtra("enable_money");
        // The caller must supply a PersonModle extra, because its password flag and phone are read
        // at once.
        mPersonModle = (PersonModle) getIntent().getSerializableExtra(
                "PersonModle");

        IsWithdrawpsd = mPersonModle.getIsWithdrawpsd();
        phoneString = mPersonModle.getPhone();

        // The amount is placed right after the five-character label, so the red span runs from
        // offset 5 for the amount's length; for "12.50" that is offsets 5 to 10, and the rest of
        // the sentence starts at 10.
        String textstring = "可提现零钱" + show_enable_money + "元，提现将在3个工作日内到账。";

        SpannableStringBuilder sp = new SpannableStringBuilder(textstring);

        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources()
                .getColor(R.color.text999));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources()
                .getColor(R.color.red));


        sp.setSpan(span1, 0, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // show_enable_money must not be null here, because its length sets the span bounds.
        sp.setSpan(span2, 5,  show_enable_money.length()+5,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(span1, show_enable_money.length()+5, textstring.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        enable_money.setText(sp);

        hint = new ConfirmDialog() {
            @Override
            protected void onConfirm() {
            }

            @Override
            protected void onCancel() {

            }
        };

    }

    @Override
    protected void initListener() {
        btn_tx.setOnClickListener(this);
        tv_kf.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
        ll_close.setOnClickListener(this);

        gpv_normal
                .setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

                    // onInputFinish fires once every password cell is filled, and then calls onTx
                    // directly with no separate confirm button.
                    public void onTextChanged(String psw) {

                    }

                    // 手动输入提现密码
                    public void onInputFinish(String psw) {

                        onTx(psw);

                    }
                });
    }

    @Override
    protected void onResume() {
        mFragementPageName = "提现页面";
        super.onResume();
        // This branch runs when the user returns from the WeChat authorization started in
        // pullWechat(), which set wechatAuthPending to 1. The code in wechatAuthCode is then exchanged
        // with the server.
        if (World.Is_login() && UserStatusManager.wechatAuthPending == 1) {
            if (null != mDialog) {
                mDialog.dismiss();
            }

            // Only a non-empty code is sent to the server.
            if (UserStatusManager.wechatAuthCode != null
                    && !UserStatusManager.wechatAuthCode.equals("")) {
                if (World.isNetWorkConnect(this)) {
                    // The server gets the WeChat code together with mAuth, the auth value kept by
                    // the base class.
                    String weixinpath = UserStatusManager.apiUrl
                            + "&mod=UCenter&act=wechat&code="
                            + UserStatusManager.wechatAuthCode + "&auth="
                            + mAuth;
                    LogUtils.log("weixinpath", weixinpath);
                    requestNetWork(weixinpath);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "网络异常，登录前请检查网络连接",
                            Toast.LENGTH_SHORT).show();
                }
            }

            // The flag is cleared whether or not a request went out, so a later resume does not
            // resend the code.
            UserStatusManager.wechatAuthPending = 0;
        }
    }

    @Override
    protected void onPause() {
        mFragementPageName = "提现页面";
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_close:
                showHidePay(false);
                break;
            case R.id.tv_finish_shop:
                // "1" opens the change screen with the model; "0" opens the set screen for a
                // result; any other value does nothing.
                if ("1".equals(IsWithdrawpsd)) {
                    Intent intent = new Intent(PersonInfoTxActivity.this,
                            Tx_Revisions_Password.class);
                    intent.putExtra("PersonModle", mPersonModle);
                    startActivity(intent);
                } else if ("0".equals(IsWithdrawpsd)) {
                    Intent intent = new Intent(PersonInfoTxActivity.this,
                            Tx_Set_Password.class);
                    // Started with request code 100, but onActivityResult checks the result code,
                    // not this value.
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.btn_tx:

                if ("0".equals(IsWithdrawpsd)) {
                    ConfirmDialog down = new ConfirmDialog() {

                        @Override
                        protected void onConfirm() {
                            Intent i = new Intent(PersonInfoTxActivity.this,
                                    Tx_Set_Password.class);
                            startActivityForResult(i, 100);
                        }

                        @Override
                        protected void onCancel() {

                        }
                    };
                    down.createUpdateDialog(PersonInfoTxActivity.this, "温馨提示",
                            "请先设置提现密码再提现");

                } else {
                    input_amount = etc_money.getText().toString().trim();

                    // Empty input and a lone "." are rejected before Double.valueOf parses the
                    // text.
                    if (input_amount.equals("") || input_amount.equals(".")) {
                        hint.createUpdateDialog(PersonInfoTxActivity.this,
                                "温馨提示", "请输入提现金额");

                    } else {

                        Double inputDouble = Double.valueOf(input_amount);
                        Double canMoney = 0.0;

                        // An empty balance counts as 0, so the amount check below then fails for
                        // any input.
                        if (!show_enable_money.equals("")) {
                            canMoney = Double.valueOf(show_enable_money);
                        }

                        // With a balance of "5.00", input "0.5" gets the one-yuan minimum message,
                        // "6" gets the wrong-amount message and "3" opens the password panel.
                        if (inputDouble >= 1) {
                            if (inputDouble > 0.0 && canMoney > 0.0
                                    && inputDouble <= canMoney) {
                                showHidePay(true);

                            } else {
                                hint.createUpdateDialog(PersonInfoTxActivity.this,
                                        "温馨提示", "请输入正确的金额或者可以提现的金额");
                            }
                        } else {
                            hint.createUpdateDialog(PersonInfoTxActivity.this,
                                    "温馨提示", "零钱超过1元才可以进行提现操作,您输入的提现金额有误,请检查!");
                        }

                    }

                }

                break;

            // 官方客服
            case R.id.tv_kf:
                // Opens the help page in LiuLanQiActivity, passing the URL and title as extras.
                Intent intent_kf = new Intent(PersonInfoTxActivity.this, LiuLanQiActivity.class);
                intent_kf.putExtra("url", UserStatusManager.homeUrl + "&mod=Thread&act=help");
                intent_kf.putExtra("title", "帮助及反馈");
                startActivity(intent_kf);
                break;
        }
    }

    // 提现网络请求
    private void onTx(String psw) {

        AsyncHttpClient client = new AsyncHttpClient();
        if (null != mDialog && !isFinishing()) {
            mDialog.show();
        }

        RequestParams params = new RequestParams();

        // The amount and the password are sent as request parameters.
        String txString = UserStatusManager.apiUrl
                + "&mod=UCenter&act=Deposit&auth="
                + World.sharedPreferences.getString("auth", "");
        // The amount and password go in the request parameters, while the auth token is in the
        // URL.
        params.add("amount", "" + input_amount);
        params.add("withdrawpsd", psw);
        // 日志中不输出登录凭证和提现密码
        LogUtils.log("path", UserStatusManager.apiUrl
                + "&mod=UCenter&act=Deposit&amount=" + input_amount);
        // The callbacks below handle the reply.
        client.a(txString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                LogUtils.log("statusCode", String.valueOf(statusCode));
                LogUtils.log("responseBody", new String(responseBody));
                if (null != mDialog && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                JSONObject json;
                String msgssString;
                try {
                    json = new JSONObject(new String(responseBody));
                    int status = json.getInt("status");
                    msgssString = json.getString("msg");
                    if (1 == status) {

                        // On status 1 the content object carries the new balance ("money") and a
                        // message for the user; both isPay cases redraw the balance the same way.
                        JSONObject content = json.getJSONObject("content");
                        int isPay = content.getInt("isPay");
                        String msg = content.getString("msg");
                        String money = content.getString("money");

                        if (isPay == 1) {

                            setMoney(money, msg);

                        } else {

                            setMoney(money, msg);

                        }
                        int num = 0;
                        if (!money.equals("")) {
                            // Turns the balance into whole cents by rounding, for example "12.34"
                            // gives 1234 and "0.80" gives 80, so the button stays enabled only
                            // while at least one yuan (100) remains.
                            num = Math.round(Float.valueOf(money) * 100);
                        }

                        if (num >= 100) {
                            btn_tx.setEnabled(true);

                            btn_tx.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            btn_tx.setEnabled(false);

                            btn_tx.setTextColor(getResources().getColor(R.color.text999));
                        }


                        // Hides the panel behind the result dialog that setMoney has just opened.
                        showHidePay(false);
                        World.getInstance().hideSoftKeyboard(
                                PersonInfoTxActivity.this);

                    } else if (status == 4) {
                        // Status 4 shows the server message with two choices: confirm starts
                        // password recovery, and cancel reopens the panel so the user can try
                        // again.
                        showHidePay(false);
                        ConfirmDialog wrong_down = new ConfirmDialog() {
                            @Override
                            protected void onConfirm() {
                                // With no phone on record, recovery goes through WeChat
                                // authorization; otherwise the phone recovery screen gets the
                                // number.
                                if ("".equals(phoneString)) {
                                    pullWechat();
                                } else {
                                    Intent intent = new Intent(PersonInfoTxActivity.this,
                                            Tx_Phone_Find_Password.class);
                                    intent.putExtra("phone", phoneString);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            protected void onCancel() {
                                showHidePay(true);
                            }
                        };
                        wrong_down.createConfirmDialog(PersonInfoTxActivity.this, "温馨提示",
                                msgssString, "忘记密码", "重试");
                    } else {

                        // Any other status just shows the server's message.
                        hint.createUpdateDialog(PersonInfoTxActivity.this,
                                "温馨提示", msgssString);

                    }

                } catch (Exception e) {
                    // A parse failure is only logged, and the panel stays as it was.
                    LogUtils.log("///", e.toString());
                }

            }



            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Closes the loading dialog on network failure, as on success.
                if (null != mDialog && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "网络访问失败",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    // 提现之后给控件赋值
    private void setMoney(String money, String msg) {


        // Clears the amount field and rebuilds the balance label with the same span layout as
        // initData, using the balance the server returned.
        etc_money.setText("");

        String textstring = "可提现零钱" + money + "元，提现将在3个工作日内到账。";

        SpannableStringBuilder sp = new SpannableStringBuilder(textstring);

        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources()
                .getColor(R.color.text999));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources()
                .getColor(R.color.red));


        sp.setSpan(span1, 0, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //已面值开始和长度来算结尾，不是值算结尾
        sp.setSpan(span2, 5, money.length()+5,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(span1, money.length()+5, textstring.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        enable_money.setText(sp);

        // Confirm closes the screen; "继续提现" hides the panel so a new amount can be entered.
        ConfirmDialog down3 = new ConfirmDialog() {

            @Override
            protected void onConfirm() {
                finish();
            }

            @Override
            protected void onCancel() {
                showHidePay(false);
            }
        };
        down3.createConfirmDialog(PersonInfoTxActivity.this, "温馨提示", msg, "确定",
                "继续提现");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Updates the flag only when the returning screen sets result code 100 and sends data; the
        // set-password screen must also put an IsWithdrawpsd extra.
        if (null != intent) {
            if (resultCode == 100) {
                IsWithdrawpsd = intent.getStringExtra("IsWithdrawpsd");
            }
        }

    }

    // 显示隐藏支付键盘
    private void showHidePay(boolean isShow) {

        if (isShow) {
            // The grid's first child is its input field; a numeric input type is set before the
            // keyboard is shown for it.
            ImeDelBugFixedEditText editText = (ImeDelBugFixedEditText) gpv_normal
                    .getChildAt(0);
            if (editText != null) {

                LogUtils.log("xxx", "执行");
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                World.getInstance().showSoftKeyboard(editText);

            }

            ll_tx_password.setVisibility(View.VISIBLE);
            tv_bg.setVisibility(View.VISIBLE);
            // The password is cleared on both show and hide, so a partly typed entry never carries
            // over.
            gpv_normal.clearPassword();
            // Writes the fullwidth yuan sign, the raw input and ".00", so input "3" shows as
            // "￥3.00".
            tx_show_money.setText("\uffe5" + input_amount + ".00");
        } else {
            // Hiding the panel also clears the typed amount.
            etc_money.setText("");
            ll_tx_password.setVisibility(View.GONE);
            tv_bg.setVisibility(View.GONE);
            gpv_normal.clearPassword();
            World.getInstance().hideSoftKeyboard(PersonInfoTxActivity.this);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key event hides the panel first and then passes to the default handling.
        showHidePay(false);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * wechatAuthPending is set to 1 before WeChat is launched, so that onResume() handles the result
     * on return. The loading dialog stays up until the app returns from WeChat.
     */
    private void pullWechat() {
        // Set before WeChat opens, so the next onResume clears it even if the request fails.
        UserStatusManager.wechatAuthPending = 1;
        if (null != mDialog && !isFinishing()) {
            mDialog.show();
        }
        try {
            IWXAPI mWxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
                    false);
            if (mWxAPI.isWXAppInstalled()) {
                mWxAPI.registerApp("YOUR_WECHAT_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                // Requests the scope that allows reading the user's profile.
                req.scope = "snsapi_userinfo";
                req.state = "demo_app";
                mWxAPI.sendReq(req);
            } else {
                Toast.makeText(PersonInfoTxActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT)
                        .show();
                // Without the client, the loading dialog shown above is closed at once.
                if (null != mDialog) {
                    mDialog.dismiss();
                }
            }
        } catch (Exception e) {
            LogUtils.log("Exception", e.toString());
            if (null != mDialog) {
                mDialog.dismiss();
            }
        }

    }

    /**
     * Sends the WeChat code to the server. Status 1 opens the WeChat password-recovery screen; any
     * other status shows the server message in the base class's hintDialog.
     */
    private void requestNetWork(String url) {
        AsyncHttpTask task = new AsyncHttpTask() {
            @Override
            protected void handleJson(JSONObject json) {
                try {
                    int status = json.getInt("status");
                    String msg = json.getString("msg");

                    if (status == 1) {
                        Intent intent = new Intent(PersonInfoTxActivity.this,
                                Tx_Wechat_Find_Password.class);
                        startActivity(intent);
                    } else {
                        hintDialog.createUpdateDialog(PersonInfoTxActivity.this,
                                "温馨提示", msg);

                    }
                } catch (Exception e) {
                    LogUtils.log("xxx", e.toString());
                }

            }
        };
        task.setShowLoading(true);
        // Runs a "get" request on the URL, with no parameters and with the loading indicator on,
        // through mHandler.
        task.execute(this, mHandler, "get", url, null);
    }
}
