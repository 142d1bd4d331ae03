/*
 * Shows a buyer the detail of one refund request and lets them act on it according to its state.
 * initData takes the order number from the launching intent, and every onResume posts it with the
 * auth token to the refundDetail API through a SimpleTask. The parsed map comes back to mHandler,
 * which stores it in result and calls analysisResult to fill the text, the photos and the
 * state-dependent sections and buttons. onClick then uses the fields that analysisResult saved
 * (deliveryurl, officialuid, the photo lists and result) to open tracking, chat, the image pager
 * or follow-up screens. Cancelling goes through a confirmation dialog to refundCancel, whose reply
 * reaches mHandler as message 2, which broadcasts an update and closes the screen.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 买家-退款详情
 */
public class RefundDetailBuyerActivity extends BaseActivity implements View.OnClickListener {

    private TextView zm_tv_header;
    private LinearLayout jg_ll_back;
    private SimpleDraweeView iv_refund_photo1, iv_refund_photo2, iv_refund_photo3;
    private SimpleDraweeView iv_refuse_photo1, iv_refuse_photo2, iv_refuse_photo3;
    private TextView tv_send_goods, tv_cancel_auction, tv_conn_official;
    private String ordersn;// 订单号
    private String deliveryurl;// 物流链接
    /**
     * Holds the most recent request; visitInternet and refundCancel both replace it, and both
     * deliver their reply to mHandler.
     */
    private SimpleTask mSimpleTask;
    /**
     * Last map delivered to mHandler. It starts empty, so lookups in onClick before the first
     * reply give null values rather than failing on a null map. Message 2 replaces it with the
     * cancel reply.
     */
    private HashMap<String, Object> result = new HashMap<>();
    private TextView tv_stat_tip, tv_countdown_tip, tv_delivery_content;
    private TextView tv_delivery_time, tv_name, tv_mobile;
    private TextView tv_receive_location, tv_refuse_reason, tv_refuse_explain;
    private LinearLayout ll_delivery_state, ll_receive_location;
    private TextView tv_refund_reason, tv_refund_money, tv_refund_explain;
    /**
     * File names of the buyer's refund photos, shown with ApiConfig.thumbUrl300 in front and
     * passed whole to the image pager. It is replaced on each load and becomes null if the reply
     * map has no "image" key.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * Same role as imageList, for the photos attached to the refusal ("refuseAttachment").
     */
    private ArrayList<String> refusePhotoList = new ArrayList<>();
    private TextView tv_change_delivery, tv_change_apply;
    private RelativeLayout rl_button_visibility;
    private LinearLayout ll_explain_visibility;
    private ImageView iv_check_delivery;
    private LinearLayout ll_refuse_reason;
    /**
     * Chat partner id for the contact-official button, set by analysisResult from the latest
     * reply.
     */
    private String officialuid;
    private LinearLayout ll_total_visible;

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls below, or each lookup returns null.
        setContentView(R.layout.activity_refund_detail_buyer);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        ll_total_visible = (LinearLayout) findViewById(R.id.ll_total_visible);
        tv_stat_tip = (TextView) findViewById(R.id.tv_stat_tip);
        tv_countdown_tip = (TextView) findViewById(R.id.tv_countdown_tip);
        tv_delivery_content = (TextView) findViewById(R.id.tv_delivery_content);
        tv_delivery_time = (TextView) findViewById(R.id.tv_delivery_time);
        iv_check_delivery = (ImageView) findViewById(R.id.iv_check_delivery);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_receive_location = (TextView) findViewById(R.id.tv_receive_location);
        tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason);
        tv_refund_money = (TextView) findViewById(R.id.tv_refund_money);
        tv_refund_explain = (TextView) findViewById(R.id.tv_refund_explain);
        iv_refund_photo1 = (SimpleDraweeView) findViewById(R.id.iv_refund_photo1);
        iv_refund_photo2 = (SimpleDraweeView) findViewById(R.id.iv_refund_photo2);
        iv_refund_photo3 = (SimpleDraweeView) findViewById(R.id.iv_refund_photo3);
        ll_refuse_reason = (LinearLayout) findViewById(R.id.ll_refuse_reason);
        tv_refuse_reason = (TextView) findViewById(R.id.tv_refuse_reason);
        tv_refuse_explain = (TextView) findViewById(R.id.tv_refuse_explain);
        iv_refuse_photo1 = (SimpleDraweeView) findViewById(R.id.iv_refuse_photo1);
        iv_refuse_photo2 = (SimpleDraweeView) findViewById(R.id.iv_refuse_photo2);
        iv_refuse_photo3 = (SimpleDraweeView) findViewById(R.id.iv_refuse_photo3);
        rl_button_visibility = (RelativeLayout) findViewById(R.id.rl_button_visibility);

        tv_change_delivery = (TextView) findViewById(R.id.tv_change_delivery);
        tv_send_goods = (TextView) findViewById(R.id.tv_send_goods);
        tv_cancel_auction = (TextView) findViewById(R.id.tv_cancel_auction);
        tv_conn_official = (TextView) findViewById(R.id.tv_conn_official);
        tv_change_apply = (TextView) findViewById(R.id.tv_change_apply);
        ll_explain_visibility = (LinearLayout) findViewById(R.id.ll_explain_visibility);
        ll_delivery_state = (LinearLayout) findViewById(R.id.ll_delivery_state);
        ll_receive_location = (LinearLayout) findViewById(R.id.ll_receive_location);

    }

    @Override
    protected void initData() {
        zm_tv_header.setText("退款详情");
        // ordersn is read once here, and every later request and every screen this activity starts
        // uses it. If the extra is missing it stays null.
        ordersn = getIntent().getStringExtra("ordersn");
    }

    @Override
    protected void initListener() {
        // One listener serves all registered views, and onClick dispatches on the view id.
        jg_ll_back.setOnClickListener(this);
        iv_refund_photo1.setOnClickListener(this);
        iv_refund_photo2.setOnClickListener(this);
        iv_refund_photo3.setOnClickListener(this);
        tv_send_goods.setOnClickListener(this);
        tv_conn_official.setOnClickListener(this);
        tv_change_delivery.setOnClickListener(this);
        tv_cancel_auction.setOnClickListener(this);
        ll_delivery_state.setOnClickListener(this);
        ll_total_visible.setOnClickListener(this);
        tv_change_apply.setOnClickListener(this);
        iv_refuse_photo1.setOnClickListener(this);
        iv_refuse_photo2.setOnClickListener(this);
        iv_refuse_photo3.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        mFragementPageName = "买家-退款详情";
        // The detail is reloaded on every resume, so returning from the screens that onClick opens
        // shows the refund in its current state, which analysisResult then renders again.
        visitInternet();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "买家-退款详情";
        super.onPause();
    }

    /**
     * Loads the refund detail of the current order.
     */
    private void visitInternet() {
        // The detail request carries auth in the POST body, while refundCancel appends it to the
        // URL.
        String url = ApiConfig.apiUrl + "&mod=Buyer&act=refundDetail";
        // Without a connection no request is made, and the views keep whatever the previous load
        // set.
        if (World.isNetWorkConnect(this)) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("ordersn", ordersn);
            postData.put("auth", mAuth);
            // The anonymous subclass decides how the JSON reply becomes the map that mHandler
            // receives as message.obj.
            mSimpleTask = new SimpleTask(this, postData, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseRefundDetail(response);
                }
            };
            mSimpleTask.setShowDialog(true);
            // No setWhat call here. refundCancel sets 2 so that its reply reaches the cancel
            // branch of mHandler instead of this rendering path.
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(RefundDetailBuyerActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message message) {
            // UserInfoHandler's own handling runs before the cases below.
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // Case 1 is the detail reply. The content container is made visible even when
                    // the map is null, in which case the views keep their layout defaults.
                    result = (HashMap<String, Object>) message.obj;
                    ll_total_visible.setVisibility(View.VISIBLE);
                    if (result != null) {
                        analysisResult();
                    }
                    break;
                case 2:
                    // Case 2 is the cancel reply. It overwrites result, but the screen finishes
                    // right after, so the detail values are no longer needed.
                    result = (HashMap<String, Object>) message.obj;
                    String result_msg = (String) result.get("result_msg");
                    Toast.makeText(getApplicationContext(), result_msg, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // Receivers registered for exactly this action string are notified, so they
                    // can refresh after the cancellation.
                    intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
                    sendBroadcast(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the views from the loaded refund detail and shows the parts that fit its state.
     */
    private void analysisResult() {
        // Every value is taken with a String cast, so the parser must store strings here (and
        // lists under the photo keys). A missing key yields null.
        String amount = (String) result.get("amount");
        String sellerAddress = (String) result.get("sellerAddress");
        String sellerName = (String) result.get("sellerName");
        String sellerMobile = (String) result.get("sellerMobile");
        officialuid = (String) result.get("officialuid");
        String stat = (String) result.get("stat");
        String nav = (String) result.get("nav");
        String statTip = (String) result.get("statTip");
        String countdownTip = (String) result.get("countdownTip");
        String deliverysn = (String) result.get("deliverysn");
        String deliverytitle = (String) result.get("deliverytitle");
        String deliverycon = (String) result.get("deliverycon");
        String deliverytime = (String) result.get("deliverytime");
        // Kept in a field because a tap on ll_delivery_state opens this URL later.
        deliveryurl = (String) result.get("deliveryurl");
        String preNav = (String) result.get("preNav");

        String reason = (String) result.get("reason");
        String reaMessage = (String) result.get("reaMessage");
        imageList = (ArrayList<String>) result.get("image");
        // Only an exact empty string hides the tip. A null value goes to the else branch, where
        // setText(null) shows empty text in a visible view.
        if ("".equals(countdownTip)) {
            tv_countdown_tip.setVisibility(View.GONE);
        } else {
            tv_countdown_tip.setVisibility(View.VISIBLE);
            tv_countdown_tip.setText(countdownTip);
        }
        tv_stat_tip.setText(statTip);
        // An empty carrier title means no shipment. The row shows a face-to-face label and is
        // disabled so that a tap on it does not open tracking.
        if ("".equals(deliverytitle)) {
            tv_delivery_content.setText("当面交易");
            tv_delivery_time.setText("发货时间：无");
            iv_check_delivery.setVisibility(View.GONE);
            ll_delivery_state.setEnabled(false);
        } else {
            tv_delivery_content.setText("物流公司：" + deliverytitle);
            tv_delivery_time.setText("快递单号：" + deliverysn);
            iv_check_delivery.setVisibility(View.VISIBLE);
            ll_delivery_state.setEnabled(true);
        }
        tv_name.setText(sellerName);
        tv_mobile.setText(sellerMobile);
        tv_receive_location.setText("收货地址：" + sellerAddress);
        // Colours the first five characters, which are exactly the label "收货地址：" (four characters
        // plus a full-width colon), and leaves the address itself in the default colour.
        SpanUtils.setColorSpan(tv_receive_location, 0, 5, getResources().getColor(R.color.text666));

        tv_refund_reason.setText(reason);
        tv_refund_money.setText(amount);
        if ("".equals(reaMessage)) {
            tv_refund_explain.setVisibility(View.GONE);
        } else {
            tv_refund_explain.setVisibility(View.VISIBLE);
            tv_refund_explain.setText(reaMessage);
        }

        // Each pass sets one photo and rewrites all three visibilities, so the state left by the
        // last pass matches the count. One name shows photo1 only, two show photo1 and photo2, and
        // three or more show all three. Names past index 2 are never displayed but stay in the
        // list handed to the pager.
        if (imageList != null && imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                if (i == 0) {
                    iv_refund_photo1.setImageURI(Uri.parse(ApiConfig.thumbUrl300 + imageList.get(i)));
                    iv_refund_photo1.setVisibility(View.VISIBLE);
                    iv_refund_photo2.setVisibility(View.GONE);
                    iv_refund_photo3.setVisibility(View.GONE);
                } else if (i == 1) {
                    iv_refund_photo2.setImageURI(Uri.parse(ApiConfig.thumbUrl300 + imageList.get(i)));
                    iv_refund_photo1.setVisibility(View.VISIBLE);
                    iv_refund_photo2.setVisibility(View.VISIBLE);
                    iv_refund_photo3.setVisibility(View.GONE);
                } else if (i == 2) {
                    iv_refund_photo3.setImageURI(Uri.parse(ApiConfig.thumbUrl300 + imageList.get(i)));
                    iv_refund_photo1.setVisibility(View.VISIBLE);
                    iv_refund_photo2.setVisibility(View.VISIBLE);
                    iv_refund_photo3.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A null or empty list hides all three, which also clears thumbnails that a previous
            // load showed.
            iv_refund_photo1.setVisibility(View.GONE);
            iv_refund_photo2.setVisibility(View.GONE);
            iv_refund_photo3.setVisibility(View.GONE);
        }

        String refuseReason = (String) result.get("refuseReason");
        tv_refuse_reason.setText(refuseReason);

        String refuseReaMessage = (String) result.get("refuseReaMessage");
        // Same rule as the countdown tip: only "" hides the explanation, and null leaves the view
        // visible and empty.
        if ("".equals(refuseReaMessage)) {
            tv_refuse_explain.setVisibility(View.GONE);
        } else {
            tv_refuse_explain.setVisibility(View.VISIBLE);
            tv_refuse_explain.setText(refuseReaMessage);
        }
        refusePhotoList = (ArrayList<String>) result.get("refuseAttachment");
        // Same count-to-visibility rule as the refund photos. For example, two refusal images
        // leave iv_refuse_photo3 hidden.
        if (refusePhotoList != null && refusePhotoList.size() > 0) {
            for (int i = 0; i < refusePhotoList.size(); i++) {
                if (i == 0) {
                    iv_refuse_photo1.setImageURI(Uri.parse(ApiConfig.thumbUrl300 + refusePhotoList.get(i)));
                    iv_refuse_photo1.setVisibility(View.VISIBLE);
                    iv_refuse_photo2.setVisibility(View.GONE);
                    iv_refuse_photo3.setVisibility(View.GONE);
                } else if (i == 1) {
                    iv_refuse_photo2.setImageURI(Uri.parse(ApiConfig.thumbUrl300 + refusePhotoList.get(i)));
                    iv_refuse_photo1.setVisibility(View.VISIBLE);
                    iv_refuse_photo2.setVisibility(View.VISIBLE);
                    iv_refuse_photo3.setVisibility(View.GONE);
                } else if (i == 2) {
                    iv_refuse_photo3.setImageURI(Uri.parse(ApiConfig.thumbUrl300 + refusePhotoList.get(i)));
                    iv_refuse_photo1.setVisibility(View.VISIBLE);
                    iv_refuse_photo2.setVisibility(View.VISIBLE);
                    iv_refuse_photo3.setVisibility(View.VISIBLE);
                }
            }
        } else {
            iv_refuse_photo1.setVisibility(View.GONE);
            iv_refuse_photo2.setVisibility(View.GONE);
            iv_refuse_photo3.setVisibility(View.GONE);
        }

        // stat must not be null here, because a switch on a null String throws
        // NullPointerException. Each case sets every toggled view explicitly, since this method
        // runs after every reload and a view left untouched would keep the visibility of the
        // previous state.
        switch (stat) {
            // State 30: only the explanation block and the cancel button are shown.
            case "30":
                ll_explain_visibility.setVisibility(View.VISIBLE);
                ll_delivery_state.setVisibility(View.GONE);
                ll_receive_location.setVisibility(View.GONE);
                ll_refuse_reason.setVisibility(View.GONE);
                tv_change_delivery.setVisibility(View.GONE);
                tv_send_goods.setVisibility(View.GONE);
                tv_conn_official.setVisibility(View.GONE);
                tv_cancel_auction.setVisibility(View.VISIBLE);
                tv_change_apply.setVisibility(View.GONE);
                rl_button_visibility.setVisibility(View.VISIBLE);
                break;
            // State 31: the seller's address and the send-goods button appear, and cancel is still
            // offered.
            case "31":
                ll_explain_visibility.setVisibility(View.GONE);
                ll_delivery_state.setVisibility(View.GONE);
                ll_receive_location.setVisibility(View.VISIBLE);
                ll_refuse_reason.setVisibility(View.GONE);
                tv_change_delivery.setVisibility(View.GONE);
                tv_send_goods.setVisibility(View.VISIBLE);
                tv_conn_official.setVisibility(View.GONE);
                tv_cancel_auction.setVisibility(View.VISIBLE);
                tv_change_apply.setVisibility(View.GONE);
                rl_button_visibility.setVisibility(View.VISIBLE);
                break;
            // State 32: tracking and address are shown, and the shipment can be changed, but
            // cancel is not offered.
            case "32":
                ll_explain_visibility.setVisibility(View.GONE);
                ll_delivery_state.setVisibility(View.VISIBLE);
                ll_receive_location.setVisibility(View.VISIBLE);
                ll_refuse_reason.setVisibility(View.GONE);
                tv_change_delivery.setVisibility(View.VISIBLE);
                tv_send_goods.setVisibility(View.GONE);
                tv_conn_official.setVisibility(View.GONE);
                tv_cancel_auction.setVisibility(View.GONE);
                tv_change_apply.setVisibility(View.GONE);
                rl_button_visibility.setVisibility(View.VISIBLE);
                break;
            // State 33: the buyer may contact the official account, cancel, or change the
            // application, while delivery details stay hidden.
            case "33":
                ll_explain_visibility.setVisibility(View.GONE);
                ll_delivery_state.setVisibility(View.GONE);
                ll_receive_location.setVisibility(View.GONE);
                ll_refuse_reason.setVisibility(View.GONE);
                tv_change_delivery.setVisibility(View.GONE);
                tv_send_goods.setVisibility(View.GONE);
                tv_conn_official.setVisibility(View.VISIBLE);
                tv_cancel_auction.setVisibility(View.VISIBLE);
                tv_change_apply.setVisibility(View.VISIBLE);
                rl_button_visibility.setVisibility(View.VISIBLE);
                break;
            case "34":
                // When preNav equals "take", tracking and address stay visible. Any other preNav,
                // including null, hides every section. Both branches hide the button bar.
                if ("take".equals(preNav)) {
                    ll_explain_visibility.setVisibility(View.GONE);
                    ll_delivery_state.setVisibility(View.VISIBLE);
                    ll_receive_location.setVisibility(View.VISIBLE);
                    ll_refuse_reason.setVisibility(View.GONE);
                    tv_change_delivery.setVisibility(View.GONE);
                    tv_send_goods.setVisibility(View.GONE);
                    tv_conn_official.setVisibility(View.GONE);
                    tv_cancel_auction.setVisibility(View.GONE);
                    tv_change_apply.setVisibility(View.GONE);
                    rl_button_visibility.setVisibility(View.GONE);
                } else {
                    ll_explain_visibility.setVisibility(View.GONE);
                    ll_delivery_state.setVisibility(View.GONE);
                    ll_receive_location.setVisibility(View.GONE);
                    ll_refuse_reason.setVisibility(View.GONE);
                    tv_change_delivery.setVisibility(View.GONE);
                    tv_send_goods.setVisibility(View.GONE);
                    tv_conn_official.setVisibility(View.GONE);
                    tv_cancel_auction.setVisibility(View.GONE);
                    tv_change_apply.setVisibility(View.GONE);
                    rl_button_visibility.setVisibility(View.GONE);
                }
                break;
            // State 35: the refusal block with its reason and photos appears next to tracking and
            // address, and contact-official is the only button.
            case "35":
                ll_explain_visibility.setVisibility(View.GONE);
                ll_delivery_state.setVisibility(View.VISIBLE);
                ll_receive_location.setVisibility(View.VISIBLE);
                ll_refuse_reason.setVisibility(View.VISIBLE);
                tv_change_delivery.setVisibility(View.GONE);
                tv_send_goods.setVisibility(View.GONE);
                tv_conn_official.setVisibility(View.VISIBLE);
                tv_cancel_auction.setVisibility(View.GONE);
                tv_change_apply.setVisibility(View.GONE);
                rl_button_visibility.setVisibility(View.VISIBLE);
                break;
            // Any other stat hides the sections and the button bar. ll_refuse_reason is not set
            // here and keeps whatever visibility it already had.
            default:
                ll_explain_visibility.setVisibility(View.GONE);
                ll_delivery_state.setVisibility(View.GONE);
                ll_receive_location.setVisibility(View.GONE);
                tv_change_delivery.setVisibility(View.GONE);
                tv_send_goods.setVisibility(View.GONE);
                tv_conn_official.setVisibility(View.GONE);
                tv_cancel_auction.setVisibility(View.GONE);
                tv_change_apply.setVisibility(View.GONE);
                rl_button_visibility.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Opens the delivery tracking page in the browser.
     */
    private void deliveryDetail(String title, String url) {
        // BrowserActivity gets the page title and the tracking URL as the extras "title" and
        // "url".
        Intent intent = new Intent(RefundDetailBuyerActivity.this, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Cancels the refund of the given order; the reply is delivered as message 2.
     */
    protected void refundCancel(String ordersn) {
        // Here auth travels in the query string, and the POST body carries only ordersn.
        String url = ApiConfig.apiUrl + "&mod=Buyer&act=cancelRefund&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("ordersn", ordersn);
            mSimpleTask = new SimpleTask(this, postData, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    // The cancel reply has its own parser, and case 2 of mHandler reads
                    // "result_msg" from the resulting map.
                    return ResponseParser.getInstance().parseRefundCancelResult(response);
                }
            };
            mSimpleTask.setShowDialog(true);
            // The value 2 routes the reply to the cancel branch of mHandler, which shows
            // result_msg, broadcasts the update and finishes the activity.
            mSimpleTask.setWhat(2);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(RefundDetailBuyerActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reachable only while analysisResult left the row enabled, that is, when a carrier
            // title was present. deliveryurl comes from that same reply.
            case R.id.ll_delivery_state:
                deliveryDetail("查看物流", deliveryurl);
                break;
            case R.id.jg_ll_back:
                finish();
                break;
            // The index is the starting page in the whole list and matches which of the three
            // thumbnails was tapped. A thumbnail is visible only if the list has at least that
            // many entries.
            case R.id.iv_refuse_photo1:
                PublicMethodUtil.getInstance().openImagePager(this, 0, refusePhotoList);
                break;
            case R.id.iv_refuse_photo2:
                PublicMethodUtil.getInstance().openImagePager(this, 1, refusePhotoList);
                break;
            case R.id.iv_refuse_photo3:
                PublicMethodUtil.getInstance().openImagePager(this, 2, refusePhotoList);
                break;
            case R.id.iv_refund_photo1:
                PublicMethodUtil.getInstance().openImagePager(this, 0, imageList);
                break;
            case R.id.iv_refund_photo2:
                PublicMethodUtil.getInstance().openImagePager(this, 1, imageList);
                break;
            case R.id.iv_refund_photo3:
                PublicMethodUtil.getInstance().openImagePager(this, 2, imageList);
                break;
            case R.id.tv_change_delivery:
                // Opens the shipping screen for this order with the "refund" marker, the same
                // extras that tv_send_goods passes.
                Intent intent1 = new Intent(RefundDetailBuyerActivity.this, SendGoodsActivity.class);
                intent1.putExtra("ordersn", ordersn);
                intent1.putExtra("refund", "refund");
                startActivity(intent1);
                break;
            case R.id.tv_send_goods:
                // A logged-out user is sent to LoginActivity instead, and this code does not open
                // the shipping screen afterwards.
                if (World.Is_login()) {
                    Intent intent = new Intent(RefundDetailBuyerActivity.this, SendGoodsActivity.class);
                    intent.putExtra("ordersn", ordersn);
                    intent.putExtra("refund", "refund");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(RefundDetailBuyerActivity.this, LoginActivity.class));
                }
                break;
            case R.id.tv_conn_official:
                if (World.Is_login()) {
                    // The user's own uid comes from shared preferences, with an empty string as
                    // default. It is passed together with officialuid from the last detail load.
                    String uid = World.sharedPreferences.getString("uid", "");
                    ChatLauncher.launchChat(this, officialuid, uid);
                } else {
                    startActivity(new Intent(RefundDetailBuyerActivity.this, LoginActivity.class));
                }
                break;
            case R.id.tv_cancel_auction:
                // The cancel request is sent only from onConfirm, and onCancel does nothing.
                AbstractDialogFactory dialogFactory = new AbstractDialogFactory() {
                    @Override
                    protected void onConfirm() {
                        RefundDetailBuyerActivity.this.refundCancel(RefundDetailBuyerActivity.this.ordersn);
                    }

                    @Override
                    protected void onCancel() {
                    }
                };
                dialogFactory.createTypeSetDialog(this, "取消退款", "是否确认取消退款？");
                break;
            case R.id.tv_change_apply:/**申请退款**/
                Intent intent = new Intent(RefundDetailBuyerActivity.this, AskRefundActivity.class);
                // sum and pricecarriage come from the most recent detail reply stored in result.
                // Before any reply they are null, because result starts empty.
                String sum = (String) result.get("sum");
                String pricecarriage = (String) result.get("pricecarriage");
                intent.putExtra("ordersn", ordersn);
                intent.putExtra("sum", sum);
                intent.putExtra("pricecarriage", pricecarriage);
                startActivity(intent);
                break;
        }
    }
}
