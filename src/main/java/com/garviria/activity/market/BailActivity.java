/*
 * Shows the user's auction deposit (a fixed 5-yuan bail) and lets them pay it from their balance
 * or through the WeChat SDK, or move a paid deposit back to their balance. Each action starts a
 * SimpleTask whose parsed response reaches mHandler as a map, and that map's "type" tag picks the
 * follow-up: refresh the views, send a WeChat pay request, or reload and report. The last response
 * is kept in result, and the isBail, isDeposit and isEnough flags read from it decide what the
 * buttons show and what a pay tap does. onResume reloads the deposit state each time the screen
 * comes back, which also refreshes it after an external payment.
 */
package com.garviria.activity.market;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class BailActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout jg_ll_back;//返回键
    private TextView zm_tv_header;//头部标题
    private TextView tv_pay;//去支付
    private TextView tv_bail;//转出到零钱
    private TextView tv_money;//交纳的金币
    private TextView tv_message;//提示信息
    private LinearLayout ll_parent;//数据显示的布局
    private SimpleTask mSimpleTask;//任务
    /**
     * Holds the most recent parsed response; each handler message replaces it, and analysisResult
     * and sendPayReq read their fields from whatever response arrived last.
     */
    private HashMap<String, Object> result = new HashMap<>();
    private IWXAPI api;
    private String isBail;
    private String isDeposit;
    private String isEnough;//零钱是否能支付，0不能，1能支付
    /**
     * Taken from the "typeWhere" intent extra, so null when the caller omits it; "money" and
     * "detail" change what happens after a balance payment and whether this screen joins the
     * pay-activity list.
     */
    private String typeWhere;

    /**
     * Receives the results of every request this screen starts; only what == 1 is handled, and the
     * content layout is shown as soon as any such result arrives.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    ll_parent.setVisibility(View.VISIBLE);
                    result = (HashMap<String, Object>) msg.obj;
                    if (result != null) {
                        switch ((String) result.get("type")) {
                            case "bail":
                                analysisResult();
                                break;
                            case "WXPay":
                                sendPayReq();
                                break;
                            case "bailDeposit":
                                // After a transfer to balance, the deposit state is fetched again
                                // so the buttons match the server, and the server's message is
                                // shown in a dialog whose buttons take no action.
                                visitInternet();
                                new AbstractDialogFactory() {

                                    @Override
                                    protected void onConfirm() {
                                    }

                                    @Override
                                    protected void onCancel() {

                                    }
                                }.createUpdateDialog(BailActivity.this, "温馨提示",
                                        (String) result.get("msg"));

                                break;
                            case "moneyPay":
                                Toast.makeText(BailActivity.this, (String) result.get("msg"), Toast.LENGTH_SHORT).show();
                                //从零钱支付保证金成功后
                                if("money".equals(typeWhere)){
                                    visitInternet();
                                }else if("detail".equals(typeWhere)){
                                    BailActivity.this.finish();
                                }

                                break;
                        }
                    }
                    break;
            }
        }
    };

    private void sendPayReq() {
        // The installed app's supported API level is checked against the same threshold as in
        // onClick; below it, or with no api, nothing is sent and no message is shown.
        if (api != null && api.getWXAppSupportAPI() >= 570425345) {
            PayReq req = new PayReq();
            //开放平台申请的appid
            req.appId = "YOUR_WECHAT_APP_ID";
            //商户号
            req.partnerId = result.get("mch_id").toString();
            //预支付订单号
            req.prepayId = result.get("prepay_id").toString();
            //随机字符串
            req.nonceStr = result.get("nonce_str").toString();
            //时间戳
            req.timeStamp = result.get("time_stamp").toString();
            //拓展字段
            req.packageValue = result.get("package").toString();
            //签名
            req.sign = result.get("sign").toString();
            // Hands the request to the installed app; the payment outcome is not returned here,
            // and the screen only sees it again through the reload in onResume.
            api.sendReq(req);
        }
    }

    /**
     * Translates the server flags into views: isBail "0" shows ¥0.00 and the pay button, and "1"
     * shows ¥5.00 and the transfer button. Any other value leaves every view as it was.
     */
    private void analysisResult() {
        isEnough = (String) result.get("isEnough");
        isBail = (String) result.get("isBail");
        isDeposit = (String) result.get("isDeposit");
        //isDeposit:是否可提现 1可提（前端可直接点亮可提现按钮），0不可提 （前端按钮置灰）
        // //isBail是否交保证金 0没交 1已交
        if ("0".equals(isBail)) {
            tv_money.setText("\u00a50.00");
            tv_pay.setText("立即支付5元保证金，参加拍卖");
            tv_message.setText("首次出价需要锁定您的保证金，未中拍或已出局可随时提现至零钱账户");
            tv_message.setTextSize(12);
            tv_bail.setVisibility(View.GONE);
            tv_pay.setVisibility(View.VISIBLE);
        } else if ("1".equals(isBail)) {
            tv_money.setText("\u00a55.00");
            tv_message.setText("首次出价需要锁定您的保证金，未中拍或已出局可随时提现至零钱账户");
            tv_message.setTextSize(12);
            tv_pay.setVisibility(View.GONE);
            tv_bail.setVisibility(View.VISIBLE);
            // If isDeposit is neither "1" nor "0", tv_bail keeps its previous enabled state and
            // text.
            if ("1".equals(isDeposit)) {
                tv_bail.setEnabled(true);
                tv_bail.setText("保证金可转出到零钱");
            } else if ("0".equals(isDeposit)) {
                tv_bail.setEnabled(false);
                tv_bail.setText("保证金不可提现");
            }
        }
    }

    @Override
    protected void onResume() {
        // The pay button is disabled when a WeChat payment starts, so it is enabled again here so
        // the user can retry after returning from the payment app.
        tv_pay.setEnabled(true);

        mFragementPageName = "交保证金页面";
        super.onResume();
        // Runs on every resume, not only the first, so deposit state stays current after leaving
        // and returning.
        visitInternet();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "交保证金页面";
        super.onPause();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bail);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_bail = (TextView) findViewById(R.id.tv_bail);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_message = (TextView) findViewById(R.id.tv_message);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
    }

    @Override
    protected void initData() {
        typeWhere = getIntent().getStringExtra("typeWhere");
        zm_tv_header.setText("我的保证金");
        //微信支付
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_bail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay://去支付
                // Only "1" offers the balance payment; any other value, including null before the
                // first bailShow response, goes to the WeChat path.
                if ("1".equals(isEnough)) {
                    new AbstractDialogFactory() {

                        @Override
                        protected void onConfirm() {
                            startMoneyPay();
                        }

                        @Override
                        protected void onCancel() {

                        }
                    }.createTypeSetDialog(this, "温馨提示",
                            "是否从零钱账户中支付5元作为保证金？");
                } else {
                    //判断微信是否被安装
                    if (api.isWXAppInstalled()) {
                        //判断微信的版本是否支持App支付
                        if (api.getWXAppSupportAPI() >= 570425345) {
                            // Disabled to stop a second tap from starting another payment while
                            // the first is pending; onResume enables it again.
                            tv_pay.setEnabled(false);
                            // Records in shared static state which flow started this WeChat
                            // payment.
                            UserStatusManager.wechatPayFlow="3";
                            //在支付详情进行的支付添加activity到队列中
                            if ("detail".equals(typeWhere)) {
                                // Only when opened from the detail flow is this activity added to
                                // World's pay-activity list.
                                World.getInstance().addPayActivity(this);
                            }
                            startWXPay();
                        } else {
                            Toast.makeText(this, "您的微信版本不支持支付，请升级后再进行支付", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "您的手机未安装微信，请安装后再进行支付", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            // Transfer asks for confirmation first; the request is sent only from onConfirm.
            case R.id.tv_bail://转出保证金
                new AbstractDialogFactory() {

                    @Override
                    protected void onConfirm() {
                        getBail();
                    }

                    @Override
                    protected void onCancel() {

                    }
                }.createTypeSetDialog(this, "温馨提示",
                        "是否将保证金转至零钱账户？");
                break;
            case R.id.jg_ll_back://返回
                finish();
                break;
        }
    }

    /**
     * 获取保证金相关信息
     */
    private void visitInternet() {
        // Sends the auth token to the bailShow action; getBailInfo parses the reply, and the
        // handler sends it to analysisResult by its type.
        String mUrl = UserStatusManager.apiUrl + "&mod=Bail&act=bailShow";
        // Without a connection only a toast appears, and the views keep whatever state they last
        // had.
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> parms = new HashMap<>();
            parms.put("auth", mAuth);
            //创建任务
            mSimpleTask = new SimpleTask(this, parms, mHandler, mUrl) {

                @Override
                protected Object parseResponse(JSONObject json) {
                    //解析json
                    return ResponseParser.getInstance().getBailInfo(json);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信支付
     */
    private void startWXPay() {
        // Requests the WeChat prepay parameters; the parsed map returns through the handler and is
        // turned into a PayReq by sendPayReq.
        String mUrl = UserStatusManager.apiUrl + "&mod=Bail&act=startPay";
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> parms = new HashMap<>();
            parms.put("auth", mAuth);
            //创建任务
            mSimpleTask = new SimpleTask(this, parms, mHandler, mUrl) {

                @Override
                protected Object parseResponse(JSONObject json) {
                    //解析json
                    return ResponseParser.getInstance().getWxPayInfo(json);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 零钱支付
     */
    private void startMoneyPay() {
        // Asks the server to take the deposit from the user's balance; the handler then shows the
        // result and reloads or closes according to typeWhere.
        String mUrl = UserStatusManager.apiUrl + "&mod=Bail&act=payBail";
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> parms = new HashMap<>();
            parms.put("auth", mAuth);
            //创建任务
            mSimpleTask = new SimpleTask(this, parms, mHandler, mUrl) {

                @Override
                protected Object parseResponse(JSONObject json) {
                    //解析json
                    return ResponseParser.getInstance().getMoneyPayResult(json);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 转入零钱
     */
    private void getBail() {
        // Asks the server to move the paid deposit back to balance; the handler then reloads the
        // state and shows the server's message.
        String mUrl = UserStatusManager.apiUrl + "&mod=Bail&act=bailDeposit";
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> parms = new HashMap<>();
            parms.put("auth", mAuth);
            //创建任务
            mSimpleTask = new SimpleTask(this, parms, mHandler, mUrl) {

                @Override
                protected Object parseResponse(JSONObject json) {
                    //解析json
                    return ResponseParser.getInstance().getBailDepositResult(json);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
