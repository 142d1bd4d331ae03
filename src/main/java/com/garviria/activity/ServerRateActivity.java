/*
 * Lets a logged-in user rate a finished service order with one to five stars and an optional
 * message, then submits the rating to the serviceEvaluate endpoint. The header is filled from the
 * "result" map in the launching intent, which also supplies ordersn and isback. Tapping the
 * publish button copies the rating and trimmed text into star and message. A user who is not
 * logged in is sent to the login page; otherwise a confirmation dialog guards visitInternet, which
 * sends a GET request. The response either opens the order detail or closes this page and flags
 * the service order list for reload.
 */
package com.garviria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务订单 -> 评价页面
 *
 */
public class ServerRateActivity extends BaseActivity implements View.OnClickListener{

    private TextView zm_tv_header;
    private TextView tv_finish_shop;
    private ImageView rate_img;
    private TextView rate_can;
    private TextView rate_price;
    private RatingBar rate_ratingBar;
    private TextView rate_content;
    private EditText edit_rate_message;
    private  LinearLayout ll_parent;

    /**
     * Holds only the endpoint and auth, set in initData; visitInternet appends ordersn, star and
     * message for each request.
     */
    private String mPath = "";
    private String ordersn = "";
    /**
     * Starts at 1 to match the one-star floor the rating listener keeps; each publish tap
     * overwrites it from the rating bar.
     */
    private int star = 1;
    private String message = "";
    private  LinearLayout back;
    /**
     * Taken from the "isback" entry of the launch map; "noBack" is the only value that changes
     * behaviour after a successful submit.
     */
    private String mBackString = "";
    /**
     * One Intent object is reused for the login page and the order detail page, so extras put on
     * it stay on it for later launches.
     */
    private Intent mIntent = new Intent();

    /**
     * Adds nothing to UserInfoHandler; it exists to be passed to AsyncHttpTask.
     */
    private Handler mHandler = new UserInfoHandler(this){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        };
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_rate);
        ll_parent = (LinearLayout)findViewById(R.id.ll_parent);
        back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header= (TextView) findViewById(R.id.zm_tv_header);
        zm_tv_header.setText("评价");

        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        rate_img = (ImageView) findViewById(R.id.rate_img);
        rate_can = (TextView) findViewById(R.id.rate_can);
        rate_price = (TextView) findViewById(R.id.rate_price);
        rate_ratingBar = (RatingBar) findViewById(R.id.rate_ratingBar);
        rate_content = (TextView) findViewById(R.id.rate_content);
        edit_rate_message = (EditText) findViewById(R.id.edit_rate_message);
    }

    @Override
    protected void initData() {
        // mAuth is read here once, so the auth value in the URL is the one present when the page
        // is set up.
        mPath = UserStatusManager.apiUrl + "&mod=Service&act=serviceEvaluate&auth=" + mAuth;
        tv_finish_shop.setVisibility(View.VISIBLE);
        tv_finish_shop.setText("发表");

        Intent intent = getIntent();
        if(intent!=null){
            // The map is expected to carry ordersn, isback, attachment, skill and price; if it or
            // the intent is missing, ordersn stays empty and the header keeps its layout defaults.
            HashMap<String, Object> map = (HashMap<String, Object>)intent.getSerializableExtra("result");
            if(map!=null){
                bindHead(map);
                ordersn = (String) map.get("ordersn");
                mBackString = (String) map.get("isback");

            }
        }
    }

    @Override
    protected void initListener() {
        tv_finish_shop.setOnClickListener(this);
        ll_parent.setOnClickListener(this);
        back.setOnClickListener(this);

        rate_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
                // A rating under one, for example 0 or 0.5 from dragging fully left, is pushed
                // back to 1.0, so the bar never reads zero.
                if(arg1 < 1.0f){
                    arg0.setRating(1.0f);
                }
                // The label comes from the truncated rating, for example 3.5 becomes 3 and shows
                // the "average" text; labels run from very dissatisfied at 1 to very satisfied at
                // 5.
                switch ((int)arg0.getRating()) {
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
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_parent:
                World.getInstance().hideSoftKeyboard(ServerRateActivity.this);
                break;
            case R.id.jg_ll_back:
                World.getInstance().hideSoftKeyboard(ServerRateActivity.this);
                finish();
                break;
            case R.id.tv_finish_shop:
                // The cast drops any half star, so a 4.5 rating is sent as 4.
                star = (int) rate_ratingBar.getRating();
                message = edit_rate_message.getText().toString().trim();
                // Only a logged-in user gets the dialog and can send the rating; others are only
                // sent to the login page.
                if(isLogin){
                    // The dialog warns that confirming completes the transaction and releases
                    // payment to the seller; only onConfirm sends the request, and cancel leaves
                    // the page unchanged.
                    new AbstractDialogFactory() {
                        @Override
                        protected void onConfirm() {
                            visitInternet();
                        }
                        @Override
                        protected void onCancel() {
                        }
                    }.createTypeSetDialog(this, "温馨提示", "点击确定后视为本次交易完成，服务款项将直接转到卖家账户里!");
                }else{
                    mIntent.setClass(ServerRateActivity.this, LoginActivity.class);
                    startActivity(mIntent);
                }

                break;
        }
    }
    /**
     * Shows the image only when attachment is non-empty and adds a per-time suffix to the price,
     * for example "50" becomes "50/次".
     */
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
    }

    /**
     * 访问接口,发表评论
     */
    private void visitInternet() {
        // The GET query is built by concatenation of ordersn, star and the encoded trimmed message.
        new AsyncHttpTask() {
            @Override
            protected void handleJson(JSONObject json) {
                try {
                    // If either field cannot be extracted, the JSONException skips every UI update
                    // and is only printed.
                    int status = (Integer) ResponseParser.getInstance().extractValue(json, "int", "status");
                    String msgtip = (String) ResponseParser.getInstance().extractValue(json, "String", "msg");
                    if (status == 1) {
                        // "noBack" opens the order detail with the same ordersn and isback, and
                        // this page is not finished. Otherwise serviceOrderNeedsReload is set to 1 and the page
                        // closes.
                        if("noBack".equals(mBackString)){
                            mIntent.setClass(ServerRateActivity.this, ServerOrderDetailActivity.class);
                            mIntent.putExtra("ordersn", ordersn);
                            mIntent.putExtra("isback",mBackString);
                            startActivity(mIntent);
                        }else{
                            UserStatusManager.serviceOrderNeedsReload = 1;
                            finish();
                        }
                        // The server message is toasted after both success branches.
                        Toast.makeText(ServerRateActivity.this, msgtip, Toast.LENGTH_SHORT).show();
                    } else {
                        // On any status other than 1 the page stays open with the server message,
                        // so the user can submit again.
                        hintDialog.showMessage(ServerRateActivity.this, "温馨提示", msgtip);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(ServerRateActivity.this, mHandler, "get",
                mPath + "&ordersn="+ordersn+"&star="+star+"&message="+Uri.encode(message),
                null);
    }

    @Override
    protected void onResume() {
        // The same page name is set before the super call in both onResume and onPause.
        mFragementPageName="评价页面";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName="评价页面";
        super.onPause();
    }
}
