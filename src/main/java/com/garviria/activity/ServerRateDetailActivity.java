/*
 * Shows a stored rating for one service order in read-only form. initData builds the viewEvaluate
 * URL, reads orderid from the intent and immediately calls requestNetwork. That method starts a
 * SimpleTask whose response is parsed by parseEvaluation and delivered to mHandler. The handler
 * binds only messages whose what is 1, passing the map to bindHead. bindHead fills the image,
 * skill, price, star label, rating bar and message row. With no network a toast is the only result
 * and the fields keep their layout defaults.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 服务订单 -> 评价详情页面
 *
 */
public class ServerRateDetailActivity extends BaseActivity implements View.OnClickListener{

    private SimpleTask mSimpleTask;

    private TextView zm_tv_header;
    private ImageView rate_img;
    private TextView rate_can;
    private TextView rate_price;
    private RatingBar rate_ratingBar;
    private TextView rate_content;
    private TextView tv_rate_message;
    private LinearLayout ll_rate_message;

    private String mPath = "";
    private String orderid = "";
    private  LinearLayout back;

    /**
     * Runs the UserInfoHandler handling first, then binds the parsed evaluation map when what is 1
     * and the map is not null.
     */
    private Handler mHandler = new UserInfoHandler(this){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map != null) {
                        bindHead(map);
                    }
                    break;
            }
        };
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_rate_detail);
        back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header= (TextView) findViewById(R.id.zm_tv_header);
        zm_tv_header.setText("评价详情");

        rate_img = (ImageView) findViewById(R.id.rate_img);
        rate_can = (TextView) findViewById(R.id.rate_can);
        rate_price = (TextView) findViewById(R.id.rate_price);
        rate_ratingBar = (RatingBar) findViewById(R.id.rate_ratingBar);
        rate_content = (TextView) findViewById(R.id.rate_content);
        tv_rate_message = (TextView) findViewById(R.id.tv_rate_message);
        ll_rate_message = (LinearLayout) findViewById(R.id.ll_rate_message);

    }

    @Override
    protected void initData() {
        // Auth is part of the path here, while orderid is sent through the task's params map.
        mPath = UserStatusManager.apiUrl + "&mod=Service&act=viewEvaluate&auth=" + mAuth;
        Intent intent = getIntent();
        if(intent!=null){
            // getStringExtra returns null when the extra is absent, and that null is what goes
            // into the request params.
            orderid = intent.getStringExtra("orderid");
        }
        requestNetwork();
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        // Hides the keyboard once during setup; this page has no input fields of its own.
        World.getInstance().hideSoftKeyboard(ServerRateDetailActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
        }
    }



    private void bindHead(HashMap<String,Object> hash) {
        String attachment = (String) hash.get("attachment");
        if(attachment !=null && !"".equals(attachment)){
            rate_img.setVisibility(View.VISIBLE);
            World.scrollimageloader.displayImage((String)hash.get("attachment"), rate_img);
        }else{
            rate_img.setVisibility(View.GONE);
        }
        rate_can.setText((String) hash.get("skill"));
        rate_price.setText((String) hash.get("price") +"/次");
        // Stays 0 when "star" is missing or not a number, because the parse exception is
        // swallowed; 0 matches no case, so the label keeps its layout text and the bar shows no
        // stars.
        int star = 0;
        try {
            star = Integer.valueOf((String)hash.get("star"));
        } catch (Exception e) {

        }
        switch (star) {
            case 1:
                rate_content.setText("很不满意");
                break;
            case 2:
                rate_content.setText("不满意");
                break;
            case 3:
                rate_content.setText("一般");
                break;
            case 4:
                rate_content.setText("满意");
                break;
            case 5:
                rate_content.setText("非常满意");
                break;
        }
        // For example "4" parses to 4, gives the satisfied label and a four-star bar.
        rate_ratingBar.setRating(star);
        String message = (String) hash.get("message");
        // Only an exact empty string hides the message row; a null message takes the else branch
        // and the row stays visible.
        if("".equals(message)){
            ll_rate_message.setVisibility(View.GONE);
        }else{
            tv_rate_message.setText(message);
            ll_rate_message.setVisibility(View.VISIBLE);
        }
    }

    private void requestNetwork() {
        // Connectivity is checked before any task is built, and each call creates a new
        // SimpleTask.
        if (World.isNetWorkConnect(ServerRateDetailActivity.this)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("orderid", orderid);
            mSimpleTask = new SimpleTask(ServerRateDetailActivity.this, params,
                    mHandler, mPath) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseEvaluation(response);
                }
            };
            // The loading indicator is turned on before the task starts.
            mSimpleTask.setShowLoading(true);
            mSimpleTask.start();
        } else {
            Toast.makeText(ServerRateDetailActivity.this, "网络异常，请检查网络设置", 0)
                    .show();
        }
    }

    @Override
    protected void onResume() {
        // The same page name is set before the super call in both onResume and onPause.
        mFragementPageName="评价详情页面";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName="评价详情页面";
        super.onPause();
    }
}
