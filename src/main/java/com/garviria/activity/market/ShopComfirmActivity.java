/*
 * Shows the shop's verification state: the real-name status comes from the isShop extra, and the
 * deposit status is fetched from the Shop shopAuth endpoint. A click on the real-name row depends
 * on isShop. It does nothing when verified, shows an information dialog while under review, and
 * opens the phone-confirmation flow when unverified. When rejected, it shows a dialog offering to
 * restart that flow. onResume requests the deposit status again on every return to this screen,
 * through the one AsyncHttpTask kept in mClient.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import org.json.JSONObject;

/*店铺认证*/
public class ShopComfirmActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;
    private LinearLayout ll_shop_realname_comfirm;
    private LinearLayout ll_shop_bail_comfirm;
    private TextView tv_shop_realname_comfirm_flag;
    private TextView tv_shop_bail_comfirm_flag;
    private String haveSellerInfo;
    private String isShop;// 1表示已认证，0表示未认证，2表示审核中，-2表示审核未通过

    /**
     * Created by the first requestNetWork call and reused for every later one.
     */
    private AsyncHttpTask mClient;

    /**
     * Passed to every request. It only runs UserInfoHandler's own handling, because results are
     * applied in handleJson.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        mFragementPageName = "店铺认证";
        super.onResume();
        haveSellerInfo = World.sharedPreferences.getString("haveSellerInfo", "0");
        // 请求认证状态
        requestNetWork(UserStatusManager.apiUrl + "&mod=Shop&act=shopAuth&auth=" + mAuth);
    }

    @Override
    protected void onPause() {
        mFragementPageName = "店铺认证";
        super.onPause();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shop_comfirm);
        ll_shop_realname_comfirm = (LinearLayout) findViewById(R.id.ll_shop_realname_comfirm);
        ll_shop_bail_comfirm = (LinearLayout) findViewById(R.id.ll_shop_bail_comfirm);
        tv_shop_realname_comfirm_flag = (TextView) findViewById(R.id.tv_shop_realname_comfirm_flag);
        tv_shop_bail_comfirm_flag = (TextView) findViewById(R.id.tv_shop_bail_comfirm_flag);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
    }

    @Override
    protected void initData() {
        zm_tv_header.setText("店铺认证");
        isShop = getIntent().getStringExtra("isShop");
        // isShop is set only here, from the intent. The real-name label and the click handling
        // keep that value until the screen is recreated. Values other than the four listed leave
        // the label unchanged.
        switch (isShop) {
            case "1":
                tv_shop_realname_comfirm_flag.setText("已认证");
                break;
            case "2":
                tv_shop_realname_comfirm_flag.setText("审核中");
                break;
            case "0":
                tv_shop_realname_comfirm_flag.setText("未认证");
                break;
            case "-2":
                tv_shop_realname_comfirm_flag.setText("审核未通过");
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListener() {
        ll_shop_realname_comfirm.setOnClickListener(this);
        jg_ll_back.setOnClickListener(this);
        ll_shop_bail_comfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.ll_shop_realname_comfirm:// 实名认证
                // Uses the same isShop value as the label; with "1" the row does nothing.
                switch (isShop) {
                    case "1":// 已认证
                        break;
                    case "2":// 审核中
                        // Neither dialog button does anything more than close the message.
                        new AbstractDialogFactory(){
                            @Override
                            protected void onConfirm() {
                            }

                            @Override
                            protected void onCancel() {
                            }

                        }.createUpdateDialog(this,"温馨提示","您的实名认证正在审核中哦~");
                        break;
                    case "0":// 未认证
                        startActivity(new Intent(getApplicationContext(), RealNameConfirmPhoneActivity.class));
                        break;
                    case "-2":// 审核未通过
                        new AbstractDialogFactory(){
                            @Override
                            protected void onConfirm() {
                                // Confirming opens RealNameConfirmPhoneActivity again, the same
                                // screen the unverified case opens directly.
                                Intent intent=new Intent(ShopComfirmActivity.this.getApplicationContext(), RealNameConfirmPhoneActivity.class);
                                ShopComfirmActivity.this.startActivity(intent);
                            }

                            @Override
                            protected void onCancel() {

                            }
                        }.createTypeSetDialog(this,"审核未通过","是否要重新实名认证？");
                        break;
                    default:
                        break;
                }
                break;
            case R.id.ll_shop_bail_comfirm:
                startActivity(new Intent(this,HonestBailActivity.class));
                break;
            default:
                break;
        }

    }

    private void requestNetWork(String url) {
        // The first request shows the loading indicator; later resumes refresh without it.
        if (mClient == null) {
            mClient = new AsyncHttpTask() {

                @Override
                protected void handleJson(JSONObject jsonObj) {
                    try {
                        // The result is read from the content object; a missing content leaves the
                        // deposit label as it was.
                        JSONObject content = (JSONObject) ResponseParser.getInstance().extractValue(jsonObj, "JSONObject", "content");
                        if (content != null) {
                            String isBail = (String) ResponseParser.getInstance().extractValue(content, "String", "isBail"); //1表示已经缴纳,0表示未缴纳
                            // Only "1" and "0" change the deposit label; any other value keeps its
                            // previous text.
                            if ("1".equals(isBail)) {
                                tv_shop_bail_comfirm_flag.setText("已缴纳");
                            } else if ("0".equals(isBail)) {
                                tv_shop_bail_comfirm_flag.setText("未缴纳");
                            }

                        }
                    } catch (Exception e) {
                        // Parsing failures are only logged, so a bad response leaves the label
                        // unchanged.
                        LogUtils.log("xxx", e.toString());
                    }
                }


            };
            mClient.setShowLoading(true);

        } else {
            mClient.setShowLoading(false);
        }

        // execute is called on the same task object each time, with the current URL.
        mClient.execute(this, mHandler, "get", url, null);
    }
}
