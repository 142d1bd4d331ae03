/*
 * Order confirmation screen: initData takes a serialized map from the "data" intent extra (goods
 * id, count, prices, total, shop and an optional saved address) and fills the views from it. The
 * existAddress flag picks which of two address panels onResume shows. Either panel opens
 * ReceiveLocationManagerActivity, and a result code of 1 replaces the name, phone, address and
 * osaid. Submitting needs a non-empty osaid; visitInternet then sends gid, num, osaid,
 * pricecarriage and an optional message to orderComfirmUrl through a SimpleTask, and the handler
 * passes the parsed reply to PayDetailActivity on message 1.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.framework.BaseActivity;
import com.garviria.task.SimpleTask;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.LogUtils;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 确认订单
 */
public class OrderComfirmActivity extends BaseActivity implements View.OnClickListener {
    private TextView zm_tv_header;
    private LinearLayout jg_ll_back;//返回按钮
    private CircleImageView circle_iv_avatar;//商家logo
    private ImageView iv_goods_image;//商品缩略图
    private TextView tv_goods_detail;//商品简介
    private TextView tv_goods_value;//商品单价
    private TextView tv_goods_count_1;//商品数量（简介栏）
    private TextView tv_goods_count_2;//商品数量（总数和总价栏）
    private TextView tv_goods_shipping_cost;//物流费用
    private EditText et_buyer_message;//买家留言
    private TextView tv_goods_value_total_1;//商品总价value1
    private TextView tv_goods_value_total_2;//商品总价value2
    private TextView tv_receive_location;//收货地址
    private TextView tv_name;//收货人名字
    private TextView tv_phone_number;//收货人电话
    private TextView tv_finish;//提交订单
    private RelativeLayout rl_write_receive_location;//点击书写收货地址
    private LinearLayout ll_receive_location;//收货信息
    private TextView tv_shopname;//门店名称

    /**
     * Replaced by the intent payload in initData; the empty map set here is discarded.
     */
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * gid, num and pricecarriage come only from the payload; osaid comes from the payload or from
     * the address picker.
     */
    private String gid;
    private String num;
    private String osaid;
    private String pricecarriage;
    /**
     * Null until the first submit tap, which sets it to the trimmed message text; an empty box
     * gives "" rather than null.
     */
    private String leaveMessage = null;

    private HashMap<String, Object> result = new HashMap<>();
    private boolean existAddress;
    private String name;
    private String phoneNumber;
    private String location;

    /**
     * Built on the first submit and reused on later submits.
     */
    private SimpleTask mSimpleTask;//提交订单

    private static final String TAG = "OrderComfirmActivity";

    /**
     * super.handleMessage runs first for every message; only what == 1 is handled here, and any
     * other value does nothing more in this override.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    // Kept in a field and forwarded whole as the "data" extra of
                    // PayDetailActivity; finishing afterwards keeps this screen out of the back
                    // stack.
                    result = (HashMap<String, Object>) msg.obj;

                    Intent intent = new Intent(getApplicationContext(), PayDetailActivity.class);
                    intent.putExtra("data", result);
                    startActivity(intent);
                    finish();
            }
        }
    };

    private String orderComfirmUrl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        // The page name is assigned before super.onResume() so the base class sees this value when
        // it runs.
        mFragementPageName = "确认订单";
        super.onResume();
        // On return from the picker, Android calls onActivityResult before onResume, so the panel
        // switch here reflects a newly picked address. This dereferences views set in initView,
        // which must have run first.
        if (!existAddress) {
            rl_write_receive_location.setVisibility(View.VISIBLE);
            ll_receive_location.setVisibility(View.GONE);
        } else {
            rl_write_receive_location.setVisibility(View.GONE);
            ll_receive_location.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        mFragementPageName = "确认订单";
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is handled and the request code is ignored; both address panels
        // launch the picker with request code 0.
        if (resultCode == 1) {
            existAddress = data.getBooleanExtra("existAddress", false);

            name = data.getStringExtra("name");
            phoneNumber = data.getStringExtra("phoneNumber");
            location = data.getStringExtra("location");
            osaid = data.getStringExtra("osaid");

            tv_name.setText(name);
            tv_receive_location.setText("收货地址：" + location);
            // The span covers characters 0 to 5, exactly the five-character label prefix, so only
            // the label takes the grey color and the address keeps the default.
            SpanUtils.setColorSpan(tv_receive_location, 0, 5, getResources().getColor(R.color.text666));
            tv_phone_number.setText(phoneNumber);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_comfirm);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        rl_write_receive_location = (RelativeLayout) findViewById(R.id.rl_write_receive_location);
        ll_receive_location = (LinearLayout) findViewById(R.id.ll_receive_location);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_receive_location = (TextView) findViewById(R.id.tv_receive_location);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        circle_iv_avatar = (CircleImageView) findViewById(R.id.circle_iv_avatar);
        iv_goods_image = (ImageView) findViewById(R.id.iv_goods_image);
        tv_goods_detail = (TextView) findViewById(R.id.tv_goods_detail);
        tv_goods_value = (TextView) findViewById(R.id.tv_goods_value);
        tv_goods_count_1 = (TextView) findViewById(R.id.tv_goods_count_1);
        tv_goods_count_2 = (TextView) findViewById(R.id.tv_goods_count_2);
        tv_goods_shipping_cost = (TextView) findViewById(R.id.tv_goods_shipping_cost);
        et_buyer_message = (EditText) findViewById(R.id.et_buyer_message);
        tv_goods_value_total_1 = (TextView) findViewById(R.id.tv_goods_value_total_1);
        tv_goods_value_total_2 = (TextView) findViewById(R.id.tv_goods_value_total_2);
        tv_shopname = (TextView) findViewById(R.id.tv_shopname);
    }

    @Override
    protected void initData() {
        // Precondition: the payload must include every key read below, and "existAddress" must
        // hold a Boolean, because unboxing a missing value at the cast below throws.
        data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        gid = (String) data.get("gid");
        tv_goods_detail.setText((String) data.get("message"));
        // The thumbnail path from the payload is appended to the thumbUrl300 prefix; the shop logo
        // below uses the thumbUrl150 prefix the same way.
        World.scrollimageloader.a(UserStatusManager.thumbUrl300 + (String) data.get("thumb"), iv_goods_image);
        tv_goods_value.setText("¥" + (String) data.get("price"));
        pricecarriage = (String) data.get("pricecarriage");
        tv_goods_shipping_cost.setText("¥" + pricecarriage);
        num = (String) data.get("num");
        tv_goods_count_1.setText(num + "件");
        tv_goods_count_2.setText("共" + (String) data.get("num") + "件，总价：");
        // The total is shown exactly as the payload gives it and is not recomputed here from
        // price, count and carriage.
        tv_goods_value_total_1.setText("¥" + (String) data.get("sum"));
        tv_goods_value_total_2.setText("¥" + (String) data.get("sum"));
        data.get("shopid");
        tv_shopname.setText((String) data.get("title"));

        World.scrollimageloader.a(UserStatusManager.thumbUrl150 + (String) data.get("logo"), circle_iv_avatar);

        existAddress = (boolean) data.get("existAddress");
        // When no saved address exists, name, phone, location and osaid stay null, so submitting
        // is blocked until the picker returns one.
        if (existAddress) {
            name = (String) data.get("username");
            phoneNumber = (String) data.get("mobile");
            location = (String) data.get("detail");
            osaid = (String) data.get("osaid");

            tv_name.setText(name);
            tv_receive_location.setText("收货地址：" + location);
            SpanUtils.setColorSpan(tv_receive_location, 0, 5, getResources().getColor(R.color.text666));
            tv_phone_number.setText(phoneNumber);

        }
        zm_tv_header.setText("确认订单");

        // Built once here, so the URL keeps whatever mAuth held when initData ran.
        orderComfirmUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=doSubmitOrder&auth=" + mAuth;
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        ll_receive_location.setOnClickListener(this);
        rl_write_receive_location.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
    }

    /**
     * 请求网络
     */
    private void visitInternet() {

        if (World.isNetWorkConnect(this)) {
            // Both branches build the same parameters; the reuse branch also calls buildUrl with
            // them and shows the loading dialog explicitly before sending.
            if (mSimpleTask == null) {
                HashMap<String, Object> mParam = new HashMap<String, Object>();
                mParam.put("gid", gid);
                mParam.put("num", num);
                mParam.put("osaid", osaid);
                mParam.put("pricecarriage", pricecarriage);
                // "message" is left out only while leaveMessage is null; after any submit tap it
                // is at least "", so an empty message is still sent.
                if (leaveMessage != null) {
                    mParam.put("message", leaveMessage);
                }
                LogUtils.log(TAG, gid + "gid");
                LogUtils.log(TAG, num + "num");
                LogUtils.log(TAG, osaid + "osaid");
                LogUtils.log(TAG, pricecarriage + "pricecarriage");
                LogUtils.log(TAG, leaveMessage + "leaveMessage");

                mSimpleTask = new SimpleTask(this, mParam, mHandler, orderComfirmUrl) {
                    @Override
                    protected Object parseResponse(JSONObject jo) {
                        // The parsed reply becomes the object the handler casts to a map on
                        // message 1.
                        return ResponseParser.getInstance().getOrderConfirmInfo(jo);
                    }
                };
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            } else {
                HashMap<String, Object> mParam = new HashMap<>();
                mParam.put("gid", gid);
                mParam.put("num", num);
                mParam.put("osaid", osaid);
                mParam.put("pricecarriage", pricecarriage);
                if (leaveMessage != null) {
                    mParam.put("message", leaveMessage);
                }
                LogUtils.log(TAG, gid + "gid");
                LogUtils.log(TAG, num + "num");
                LogUtils.log(TAG, osaid + "osaid");
                LogUtils.log(TAG, pricecarriage + "pricecarriage");
                LogUtils.log(TAG, leaveMessage + "leaveMessage");

                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(mParam);
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            }
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;

            case R.id.ll_receive_location:
                Intent intent = new Intent(this, ReceiveLocationManagerActivity.class);
                startActivityForResult(intent, 0);
                break;

            case R.id.rl_write_receive_location:
                Intent in = new Intent(this, ReceiveLocationManagerActivity.class);
                startActivityForResult(in, 0);
                break;

            case R.id.tv_finish:    //提交订单
                // Read and trimmed before the address check, so the typed message is kept even
                // when the submit is rejected.
                leaveMessage = et_buyer_message.getText().toString().trim();

                // TextUtils.isEmpty treats both null and "" as missing: with no saved address and
                // nothing picked, osaid is null and no request is sent.
                if (TextUtils.isEmpty(osaid)) {
                    Toast.makeText(this, "请输入收货信息！", Toast.LENGTH_SHORT).show();
                    return;
                }
                visitInternet();

                break;
        }
    }
}
