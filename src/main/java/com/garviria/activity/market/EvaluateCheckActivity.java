/*
 * Shows the saved evaluation for one order and, when the "who" extra is "seller", lets the seller
 * post a reply. initData reads the order extras and calls visitInternet, which requests the
 * evaluation detail through a SimpleTask whose response ResponseParser turns into a map. mHandler,
 * which is given to that task, takes a what-1 message carrying that map and hands it to
 * analysisResult, which fills in the stars, the buyer message, the seller reply and the photos.
 * reply posts the seller's text and calls visitInternet again on success, so the page reloads
 * showing the reply. Both requests are stored in the same mSimpleTask field and use the same
 * handler.
 */
package com.garviria.activity.market;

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
import com.garviria.utils.EditTextClear;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateCheckActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;
    private RatingBar mRatingBar;
    private EditTextClear et_seller_reply;
    private TextView tv_reply_evaluate;// 卖家回复
    private TextView tv_evaluate;// 买家留言
    private TextView tv_post;// 商家回复
    // 评价图片（3张）
    private ImageView iv_photo1, iv_photo2, iv_photo3;
    private LinearLayout ll_reply_visibility;
    private LinearLayout ll_parent;
    private String ordersn = "";
    private String thumb, title, price;
    private ImageView iv_goods_image;// 商品图片
    private TextView tv_goods_message, tv_goods_value;// 商品名和价格
    /**
     * Holds the "who" extra; only "buyer" and "seller" change the visibility of the reply box.
     */
    private String whoCheck;
    private SimpleTask mSimpleTask;// 网络连接
    /**
     * The latest detail map; analysisResult reads its "level", "post", "message" and "attachs"
     * keys.
     */
    private HashMap<String, Object> result = new HashMap<String, Object>();
    private List<HashMap<String, Object>> attachs = new ArrayList<HashMap<String, Object>>();
    /**
     * The raw "attachment" values in server order, passed to the image pager; the thumbnails
     * instead prefix them with thumbUrl300.
     */
    private ArrayList<String> imageList = new ArrayList<String>();// 图片集合

    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null map is skipped, so the page stays hidden and keeps whatever it showed
                    // before.
                    result = (HashMap<String, Object>) msg.obj;
                    if (result != null) {
                        analysisResult();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void analysisResult() {
        // 数据取出以后，显示界面
        ll_parent.setVisibility(View.VISIBLE);
        String level = (String) result.get("level");
        String post = (String) result.get("post");
        String message = (String) result.get("message");
        attachs = (List<HashMap<String, Object>>) result.get("attachs");
        // Cleared first so that the reload after a reply does not append the same attachments a
        // second time.
        imageList.clear();
        Iterator<HashMap<String, Object>> it = attachs.iterator();
        while (it.hasNext()) {
            HashMap<String, Object> entry = it.next();
            String attachment = (String) entry.get("attachment");
            imageList.add(attachment);
        }

        // The level is a string from the server. A value such as "4" becomes 4.0 stars, and a
        // value that is not a number throws NumberFormatException here.
        float levelfloat = Float.parseFloat(level);
        mRatingBar.setRating(levelfloat);// 星标赋值显示
        tv_evaluate.setText(message);// 买家留言
        if ("".equals(post)) {
            tv_post.setVisibility(View.GONE);
        } else {
            tv_post.setVisibility(View.VISIBLE);
            tv_post.setText("掌柜回复：" + post);
        }
        // A buyer never sees the reply box. A seller sees it only while post is empty, so once a
        // reply exists the seller cannot reply again from this page.
        if ("buyer".equals(whoCheck)) {

            ll_reply_visibility.setVisibility(View.GONE);

        } else if ("seller".equals(whoCheck)) {
            if ("".equals(post)) {
                ll_reply_visibility.setVisibility(View.VISIBLE);
            } else {
                ll_reply_visibility.setVisibility(View.GONE);
            }
        }
        showPhoto(attachs);
    }

    private void showPhoto(List<HashMap<String, Object>> attachs2) {
        // Each count from 0 to 3 has its own branch; with more than three attachments no branch
        // matches and the visibility stays unchanged.
        if (attachs2.size() == 0) {
            iv_photo1.setVisibility(View.GONE);
            iv_photo2.setVisibility(View.GONE);
            iv_photo3.setVisibility(View.GONE);
        } else if (attachs2.size() == 1) {

            iv_photo1.setVisibility(View.VISIBLE);
            iv_photo2.setVisibility(View.GONE);
            iv_photo3.setVisibility(View.GONE);
            World.scrollimageloader.displayImage(
                    UserStatusManager.thumbUrl300
                            + (String) attachs2.get(0).get("attachment"), iv_photo1);
        } else if (attachs2.size() == 2) {

            iv_photo1.setVisibility(View.VISIBLE);
            iv_photo2.setVisibility(View.VISIBLE);
            iv_photo3.setVisibility(View.GONE);
            World.scrollimageloader.displayImage(
                    UserStatusManager.thumbUrl300
                            + (String) attachs2.get(0).get("attachment"), iv_photo1);
            World.scrollimageloader.displayImage(
                    UserStatusManager.thumbUrl300
                            + (String) attachs2.get(1).get("attachment"), iv_photo2);

        } else if (attachs2.size() == 3) {

            iv_photo1.setVisibility(View.VISIBLE);
            iv_photo2.setVisibility(View.VISIBLE);
            iv_photo3.setVisibility(View.VISIBLE);
            World.scrollimageloader.displayImage(
                    UserStatusManager.thumbUrl300
                            + (String) attachs2.get(0).get("attachment"), iv_photo1);
            World.scrollimageloader.displayImage(
                    UserStatusManager.thumbUrl300
                            + (String) attachs2.get(1).get("attachment"), iv_photo2);
            World.scrollimageloader.displayImage(
                    UserStatusManager.thumbUrl300
                            + (String) attachs2.get(2).get("attachment"), iv_photo3);

        }

    }

    @Override
    protected void onResume() {
        mFragementPageName = "评价查看页面";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "评价查看页面";
        super.onPause();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_evaluate_check);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
        et_seller_reply = (EditTextClear) findViewById(R.id.et_seller_reply);
        tv_reply_evaluate = (TextView) findViewById(R.id.tv_reply_evaluate);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
        tv_post = (TextView) findViewById(R.id.tv_post);
        ll_reply_visibility = (LinearLayout) findViewById(R.id.ll_reply_visibility);
        iv_photo1 = (ImageView) findViewById(R.id.iv_photo1);
        iv_photo2 = (ImageView) findViewById(R.id.iv_photo2);
        iv_photo3 = (ImageView) findViewById(R.id.iv_photo3);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        // 商品详情
        iv_goods_image = (ImageView) findViewById(R.id.iv_goods_image);
        tv_goods_message = (TextView) findViewById(R.id.tv_goods_message);
        tv_goods_value = (TextView) findViewById(R.id.tv_goods_value);

    }

    @Override
    protected void initData() {
        ordersn = getIntent().getStringExtra("ordersn");
        thumb = getIntent().getStringExtra("thumb");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
        whoCheck = getIntent().getStringExtra("who");
        // The detail request needs ordersn, so it starts only after the extras have been read.
        visitInternet();
        zm_tv_header.setText("评价详情");
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + thumb,
                iv_goods_image);
        tv_goods_message.setText(title);
        tv_goods_value.setText("¥" + price);
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        tv_reply_evaluate.setOnClickListener(this);
        iv_photo1.setOnClickListener(this);
        iv_photo2.setOnClickListener(this);
        iv_photo3.setOnClickListener(this);

    }

    /*
     * 回复
     */
    private void reply() {
        if (World.isNetWorkConnect(EvaluateCheckActivity.this)) {
            String reply = et_seller_reply.getText().toString().trim();
            // A blank or whitespace-only reply is rejected before any request is made.
            if ("".equals(reply)) {
                ToastUtil.showToast(EvaluateCheckActivity.this, "请给买家一个回复吧~");
            } else {
                String url = UserStatusManager.apiUrl
                        + "&mod=Seller&act=evaluateOrder";
                HashMap<String, Object> aoParams = new HashMap<String, Object>();
                aoParams.put("auth", mAuth);
                aoParams.put("ordersn", ordersn);
                aoParams.put("post", reply);
                // Each reply creates a new task, which replaces the one visitInternet stored in
                // mSimpleTask.
                mSimpleTask = new SimpleTask(EvaluateCheckActivity.this,
                        aoParams, mHandler, url) {
                    @Override
                    protected Object parseResponse(JSONObject object) {
                        try {
                            int status = (Integer) object.get("status");
                            String msg = (String) object.get("msg");

                            if (status == 1) {
                                ToastUtil.showToast(
                                        getApplicationContext(), msg);
                                // Re-fetching the detail makes analysisResult show the new reply
                                // and hide the reply box.
                                visitInternet();
                            } else {
                                ToastUtil.showToast(
                                        getApplicationContext(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            }

        } else {
            Toast.makeText(EvaluateCheckActivity.this, "网络异常，请检查网络设置",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 查看
     */
    private void visitInternet() {
        if (World.isNetWorkConnect(EvaluateCheckActivity.this)) {
            String url = UserStatusManager.apiUrl
                    + "&mod=Seller&act=evaluateDetail";
            HashMap<String, Object> aoParams = new HashMap<String, Object>();
            aoParams.put("auth", mAuth);
            aoParams.put("ordersn", ordersn);
            mSimpleTask = new SimpleTask(EvaluateCheckActivity.this, aoParams,
                    mHandler, url) {

                @Override
                protected Object parseResponse(JSONObject object) {
                    // The raw JSON is turned into the map that mHandler's case 1 expects.
                    return ResponseParser.getInstance().getOrderDetail(object);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(EvaluateCheckActivity.this, "网络异常，请检查网络设置",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.tv_reply_evaluate:// 回复
                reply();
                break;
            case R.id.iv_photo1:// 图1
                // The index is the photo's position in imageList. Clicks only reach photos that
                // showPhoto made visible, so the index is always within the list.
                PublicMethodUtil.getInstance().openImagePager(EvaluateCheckActivity.this, 0,
                        imageList);
                break;
            case R.id.iv_photo2:// 图2
                PublicMethodUtil.getInstance().openImagePager(EvaluateCheckActivity.this, 1,
                        imageList);
                break;

            case R.id.iv_photo3:// 图3
                PublicMethodUtil.getInstance().openImagePager(EvaluateCheckActivity.this, 2,
                        imageList);
                break;
        }

    }

}
