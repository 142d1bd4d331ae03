/*
 * Lets the user choose how many units of one product to buy, then submits the order and moves on
 * to order confirmation. Price, stock, image and product id arrive as intent extras, and the plus
 * and minus buttons keep the count between 1 and the stock. The buy button sends the count and
 * product id to the doBuy URL through a SimpleTask. That task's result reaches mHandler, which
 * opens OrderComfirmActivity with the parsed map and closes this screen.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;

import org.json.JSONObject;

public class BuyGoodsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BuyGoodsActivity";
    private LinearLayout ll_close;
    private TextView tv_buy_goods;
    private TextView tv_value;
    private TextView tv_storage;
    private View view_space;
    private TextView tv_reduce;
    private TextView tv_plus;
    private TextView tv_buy_count;
    private ImageView iv_image;

    /**
     * Starts at 1; the minus and plus handlers keep it within 1 and the stock number.
     */
    private int count = 1;
    private String price;
    private String storage;
    private String image;
    private String gid;
    private String buyGoodsUrl;

    private SimpleTask mSimpleTask;// 第一次加载数据任务

    // 线程之间通信
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * Any what == 1 message is taken as a completed purchase request; the whole parsed map goes on
     * as the "data" extra, and this screen closes so Back from the confirmation does not return
     * here.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    result = (HashMap<String, Object>) msg.obj;

                    Intent intent = new Intent(getApplicationContext(), OrderComfirmActivity.class);
                    intent.putExtra("data", result);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        mFragementPageName = "购买商品";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "购买商品";
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_buy_goods);

        ll_close = (LinearLayout) findViewById(R.id.ll_close);// 关闭
        view_space = (View) findViewById(R.id.view_space);// 空白区域
        tv_buy_goods = (TextView) findViewById(R.id.tv_buy_goods);// 购买商品
        tv_value = (TextView) findViewById(R.id.tv_value);// 价格
        tv_storage = (TextView) findViewById(R.id.tv_storage);// 库存
        tv_reduce = (TextView) findViewById(R.id.tv_reduce);// 减
        tv_plus = (TextView) findViewById(R.id.tv_plus);// 加
        tv_buy_count = (TextView) findViewById(R.id.tv_buy_count);// 购买数量
        iv_image = (ImageView) findViewById(R.id.iv_image);
    }

    @Override
    protected void initData() {
        // The auth token is fixed into the URL once here, so a later change to mAuth is not seen
        // by the buy request.
        buyGoodsUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=doBuy&auth=" + mAuth;
        Intent intent = getIntent();
        price = intent.getStringExtra("price");
        // Kept as text; the plus handler parses it with Integer.parseInt, so it must hold a plain
        // integer.
        storage = intent.getStringExtra("storage");
        image = intent.getStringExtra("image");
        gid = intent.getStringExtra("gid");
        tv_value.setText("￥" + price);
        tv_storage.setText("库存" + storage + "件");
        // Concatenating with "" turns the int into text; setText(int) would treat the number as a
        // resource id.
        tv_buy_count.setText("" + count);
        // The image extra is a path appended to the 400-pixel thumbnail base URL.
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl400 + image, iv_image);
    }


    @Override
    protected void initListener() {
        ll_close.setOnClickListener(this);
        view_space.setOnClickListener(this);
        tv_buy_goods.setOnClickListener(this);
        tv_reduce.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
    }

    /**
     * Every exit path (close button, blank area, Back key and the finish after buying) goes
     * through this override, so each one plays the same closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close_zy);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled; auto-repeat events go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_close:
                finish();
                break;

            case R.id.tv_reduce:
                // 减去数量，最少为1
                if (count > 1) {
                    count--;
                }
                tv_buy_count.setText("" + count);
                LogUtils.log(TAG, "" + count);
                break;

            case R.id.tv_plus:
                // 添加数量
                if (count < Integer.parseInt(storage)) {
                    count++;
                } else {
                    Toast.makeText(this, "剩余库存：" + storage, Toast.LENGTH_SHORT).show();
                }
                tv_buy_count.setText("" + count);
                LogUtils.log(TAG, "" + count);

                break;

            // Tapping the blank area outside the panel closes the screen like the close button.
            case R.id.view_space:
                finish();
                break;

            case R.id.tv_buy_goods:
                // 购买商品
                visitInternet();
                break;

            default:
                break;
        }
    }


    /**
     * 第一次访问网络获取数据
     */
    private void visitInternet() {
        if (World.isNetWorkConnect(this)) {

            // The first tap builds the task; later taps reuse it and only rebuild its URL with the
            // current count, so raising the count from 1 to 2 and tapping again sends num=2.
            if (mSimpleTask == null) {
                HashMap<String, Object> parms = new HashMap<String, Object>();
                parms.put("num", count);
                parms.put("gid", gid);
                // 创建任务
                mSimpleTask = new SimpleTask(this, parms, mHandler, buyGoodsUrl) {

                    @Override
                    protected Object parseResponse(JSONObject json) {
                        // 解析json
                        return ResponseParser.getInstance().getBuyGoodsInfo(json);
                    }
                };
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            } else {
                HashMap<String, Object> parms = new HashMap<String, Object>();
                parms.put("num", count);
                parms.put("gid", gid);
                // The reused task shows its loading dialog here before sending the request again.
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(parms);
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            }
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
