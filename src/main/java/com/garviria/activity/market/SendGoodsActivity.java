/*
 * Lets a seller, or a buyer returning goods, confirm shipment of the order given by the ordersn
 * and refund extras. The user picks express delivery (flag 1, which needs a company name and a
 * tracking number) or no logistics (flag 0). The company name can come from DeliveryPickActivity
 * and the number from the barcode scanner. Confirming posts the order, both delivery fields and
 * flag to the Buyer deliverGoods endpoint when refund is "refund", and to the Seller one
 * otherwise. On success mHandler sends the matching list-update broadcast and closes this screen.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.zxing.scan.MipcaActivityCapture;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 商家发货页面
 */
public class SendGoodsActivity extends BaseActivity implements
        View.OnClickListener {
    private EditTextClear et_deliverytit; // 快递公司名字
    private EditTextClear et_deliverysn; // 快递单号
    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;
    private LinearLayout ll_normal_delivery; // 快递发货
    private LinearLayout ll_no_delivery; // 无需物流
    private ImageView iv_no_delivery;
    private ImageView iv_normal_delivery;
    private TextView tv_finish_shop;
    private ImageView iv_deliverysn; // 扫一扫图标
    private String ordersn;
    private SimpleTask mSimpleTask;
    protected static final String TAG = "SendGoodsActivity";
    private String deliverytit;
    private String deliverysn;
    /**
     * Sent as deliverytype. 1 means express delivery; it is the default and the only case where
     * the text fields are checked. 0 means no logistics.
     */
    private int flag = 1;
    private LinearLayout ll_delivery;
    private ImageView iv_choice_delivery;
    /**
     * Replaced in initData by the refund extra, which may be null. Every comparison uses
     * "refund".equals(refund), so null or any other value takes the seller path.
     */
    private String refund = "";

    /**
     * Message what 1 means the deliverGoods call succeeded; its obj is only logged.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtils.log(TAG, msg.obj.toString());
                    // Return shipments notify listeners of the buyer list action. Normal ones send
                    // the seller list action that SellerRefundActivity registers for, so that
                    // screen reloads.
                    if ("refund".equals(refund)) {
                        //退货发货
                        Intent intent = new Intent();
                        intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        //正常发货
                        Intent intent = new Intent();
                        intent.setAction("com.garviria.adapter.market.SellerGoodsManagerListAdapter.update");
                        sendBroadcast(intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the DeliveryPickActivity pick. The chosen name arrives as the
        // deliverytit extra and overwrites whatever was typed. resultCode is not checked, only
        // that data is present.
        if (data != null && requestCode == 2) {
            String deliverytit = data.getStringExtra("deliverytit");
            et_deliverytit.setText(deliverytit);
        }
    }

    @Override
    protected void onResume() {
        // The scanner is started with startActivity, not for a result, so the scanned number comes
        // back through UserStatusManager. scanResultPending "1" marks a fresh scan. It is reset to "0" so
        // that one scan fills the field only once.
        if ("1".equals(UserStatusManager.scanResultPending)) {
            et_deliverysn.setText(UserStatusManager.scannedCode); // 扫描后给控件赋值
            UserStatusManager.scanResultPending = "0";
        }
        mFragementPageName = "发货页面";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "发货页面";
        super.onPause();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_send_goods);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        ll_normal_delivery = (LinearLayout) findViewById(R.id.ll_normal_delivery);
        ll_no_delivery = (LinearLayout) findViewById(R.id.ll_no_delivery);
        et_deliverytit = (EditTextClear) findViewById(R.id.et_deliverytit);
        et_deliverysn = (EditTextClear) findViewById(R.id.et_deliverysn);
        iv_deliverysn = (ImageView) findViewById(R.id.iv_deliverysn);
        iv_no_delivery = (ImageView) findViewById(R.id.iv_no_delivery);
        iv_normal_delivery = (ImageView) findViewById(R.id.iv_normal_delivery);
        ll_delivery = (LinearLayout) findViewById(R.id.ll_delivery);
        iv_choice_delivery = (ImageView) findViewById(R.id.iv_choice_delivery);

    }

    @Override
    protected void initData() {
        ordersn = getIntent().getStringExtra("ordersn");
        refund = getIntent().getStringExtra("refund");
        zm_tv_header.setText("发货");
        tv_finish_shop.setVisibility(View.VISIBLE);
        tv_finish_shop.setText("确认发货");
        tv_finish_shop.setTextColor(getResources().getColor(R.color.text333));

    }

    /**
     * 初始化点击事件监听
     */
    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
        ll_normal_delivery.setOnClickListener(this);
        ll_no_delivery.setOnClickListener(this);
        iv_deliverysn.setOnClickListener(this);
        iv_choice_delivery.setOnClickListener(this);
    }

    /**
     * 默认发货
     *
     * @param deliverytit 快递公司
     * @param deliverysn  单号
     */
    private void sellerDeliverGoods(String deliverytit, String deliverysn) {
        // The URL is rebuilt on every call, but it reaches SimpleTask only when the task is first
        // created; reuse passes just the new field map to buildUrl.
        String sellerDeliverGoodsUrl = UserStatusManager.apiUrl + "&mod=Seller&act=deliverGoods&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            // All four fields go into every request. With flag 0 the two text values can be empty
            // strings, because validation is skipped.
            if (mSimpleTask == null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ordersn", ordersn);
                map.put("deliverytitle", deliverytit);
                map.put("deliverysn", deliverysn);
                map.put("deliverytype", flag);
                // Seller deliveries are parsed with parseDeliveryInfo and return shipments with
                // parseExpressInfo. The handler only logs whatever comes back.
                mSimpleTask = new SimpleTask(SendGoodsActivity.this, map, mHandler, sellerDeliverGoodsUrl) {
                    @Override
                    protected Object parseResponse(JSONObject jsonObject) {
                        return ResponseParser.getInstance().parseDeliveryInfo(jsonObject);
                    }
                };
                mSimpleTask.sendResult(true);
                mSimpleTask.start();
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ordersn", ordersn);
                map.put("deliverytitle", deliverytit);
                map.put("deliverysn", deliverysn);
                map.put("deliverytype", flag);

                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(map);
                mSimpleTask.sendResult(true);
                mSimpleTask.start();
            }
        } else {
            Toast.makeText(SendGoodsActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 退货发货
     *
     * @param deliverytit 快递公司
     * @param deliverysn  单号
     */
    private void buyerDeliverGoods(String deliverytit, String deliverysn) {
        // Same request as sellerDeliverGoods, but against the Buyer module; it is chosen when the
        // refund extra equals "refund".
        String buyerDeliverGoodsUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=deliverGoods&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            if (mSimpleTask == null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ordersn", ordersn);
                map.put("deliverytitle", deliverytit);
                map.put("deliverysn", deliverysn);
                map.put("deliverytype", flag);
                mSimpleTask = new SimpleTask(SendGoodsActivity.this, map, mHandler, buyerDeliverGoodsUrl) {
                    @Override
                    protected Object parseResponse(JSONObject jsonObject) {
                        return ResponseParser.getInstance().parseExpressInfo(jsonObject);
                    }
                };
                mSimpleTask.sendResult(true);
                mSimpleTask.start();
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ordersn", ordersn);
                map.put("deliverytitle", deliverytit);
                map.put("deliverysn", deliverysn);
                map.put("deliverytype", flag);

                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(map);
                mSimpleTask.sendResult(true);
                mSimpleTask.start();
            }
        } else {
            Toast.makeText(SendGoodsActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.tv_finish_shop: // 确认发货
                // Both fields are trimmed, so input of only spaces counts as empty.
                deliverytit = et_deliverytit.getText().toString().trim();
                deliverysn = et_deliverysn.getText().toString().trim();
                // Only express delivery needs a company and a number. Each missing value shows its
                // own toast, and break leaves the switch without sending.
                if (flag == 1) { // 普通发货
                    if (TextUtils.isEmpty(deliverytit)) {
                        Toast.makeText(SendGoodsActivity.this, "请输入快递公司名称！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (TextUtils.isEmpty(deliverysn)) {
                        Toast.makeText(SendGoodsActivity.this, "请输入快递单号", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // Reached once validation has passed, or was skipped for flag 0; the refund extra
                // picks the endpoint.
                if ("refund".equals(refund)) {
                    buyerDeliverGoods(deliverytit, deliverysn);
                } else {
                    sellerDeliverGoods(deliverytit, deliverysn);
                }
                break;
            case R.id.ll_normal_delivery: // 快递发货
                // Selecting a mode swaps the two selection images and shows or hides the delivery
                // fields. Typed values are kept, and are still sent, when no logistics is chosen.
                flag = 1;
                iv_normal_delivery.setImageDrawable(getResources().getDrawable(R.drawable.select));
                iv_no_delivery.setImageDrawable(getResources().getDrawable(R.drawable.no_select));
                ll_delivery.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_no_delivery: // 无需物流
                flag = 0;
                iv_normal_delivery.setImageDrawable(getResources().getDrawable(R.drawable.no_select));
                iv_no_delivery.setImageDrawable(getResources().getDrawable(R.drawable.select));
                ll_delivery.setVisibility(View.GONE);
                break;

            case R.id.iv_choice_delivery: // 选择物流公司
                Intent intent = new Intent(SendGoodsActivity.this, DeliveryPickActivity.class);
                // Request code 2 must match the check in onActivityResult.
                startActivityForResult(intent, 2);
                break;
            case R.id.iv_deliverysn:// 点击扫一扫图标，扫描快递单号
                Intent intent2 = new Intent();
                intent2.setClass(this, MipcaActivityCapture.class);
                // Started without asking for a result; the scanned code is picked up in onResume
                // instead.
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

}
