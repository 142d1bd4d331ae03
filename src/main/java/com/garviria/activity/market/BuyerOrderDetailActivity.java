/*
 * Shows one order from the buyer's side and lets the buyer act on it according to its current
 * state. visitInternet posts the order number to the order-detail endpoint on every onResume. The
 * parsed map comes back through mHandler, and analysisResult fills in the recipient, goods, price
 * and delivery rows, then shows exactly one action bar for the order's nav value and its refund
 * stat. Cancel, remind, confirm-receipt and cancel-refund each post to their own endpoint through
 * the same handler and then fetch the details again, so the screen always redraws from server data
 * rather than being edited in place. Clicks are handled in one onClick switch that reads the
 * response maps kept in result and tempResult.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.ShopGoodsDetailActivity;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.api.ResponseParser;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.CreditUtils;
import com.garviria.utils.DensityUtil;
import com.garviria.utils.ImageLoader2;
import com.garviria.utils.LogUtils;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Description: 买家订单详情
 */
public class BuyerOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag passed to LogUtils by the handler branches.
     */
    private String TAG = "BuyerOrderDetailActivity";
    /**
     * Replaced in initData by the "ordersn" intent extra, which is null if the caller did not
     * supply one; every request and every screen opened from here sends this value.
     */
    private String ordersn = "-1";
    /**
     * Built once in initData from the shared API base, the Buyer/orderDetail route and the
     * inherited mAuth token; visitInternet reuses it on each refresh.
     */
    private String buyerOrderDetailUrl;
    /**
     * Reassigned by every request method, so it refers only to the most recently started request.
     */
    private SimpleTask mSimpleTask;
    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;
    private LinearLayout ll_chat;
    private LinearLayout ll_call_phone;
    private TextView tv_ask_refund_conn,tv_ask_refund_cancle;
    private LinearLayout ll_shop, ll_coupon,ll_receive_location;
    private SimpleDraweeView iv_thumb, circle_iv_avatar;
    private TextView tv_goods_title, tv_stat_tip, tv_name, tv_mobile, tv_buyer_message, tv_receive_location,
            tv_price, tv_pricecarriage, tv_num, tv_sum, tv_ordersn_and_time, tv_pay,tv_need_evaluate_comfirm,
            tv_cancle_order, tv_conn_seller, tv_take_receive_comfirm,tv_need_evaluate_check,
            tv_send_refund, tv_send_remind, tv_take_refund, tv_delivery_content, tv_delivery_time,
            tv_take_delivery_check, tv_finish_delivery_check, tv_coupon, tv_shop_title,tv_copy_ordersn,tv_ask_refund;
    private LinearLayout ll_pay, ll_send, ll_take, ll_finish, ll_remarks,ll_order_state,
            ll_ask_refund,ll_delivery_state, ll_refuse_refund, ll_goods_detail, ll_interest,ll_need_evaluate;
    private LinearLayout ll_total_visible;
    private GridLayout gl_interest;
    private TextView tv_refuse_refund_official, tv_refuse_refund_cancle,tv_finish_evaluate_check;
    private ImageView iv_check_delivery,iv_order_state;
    private TextView tv_countdown_tip;
    private RelativeLayout rl_button_visibility;

    /**
     * Copied out of the detail response by analysisResult so that click handlers and dialogs can
     * use them later; type picks both the goods-detail screen and whether cancelling is allowed.
     */
    private String shopMobile, shopInfoTitle, pricecarriage, goods_title, price, type, thumb;
    @Override
    protected void initView() {

        // The layout has to be set before any findViewById call below, or each lookup returns
        // null.
        setContentView(R.layout.activity_buyer_order_detail);
        // 标题
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);

        tv_stat_tip = (TextView) findViewById(R.id.tv_stat_tip);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_receive_location = (TextView) findViewById(R.id.tv_receive_location);
        tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);

        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
        ll_shop = (LinearLayout) findViewById(R.id.ll_shop);

        // 联系卖家
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        ll_call_phone = (LinearLayout) findViewById(R.id.ll_call_phone);

        iv_thumb = (SimpleDraweeView) findViewById(R.id.iv_thumb);
        tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_pricecarriage = (TextView) findViewById(R.id.tv_pricecarriage);
        tv_sum = (TextView) findViewById(R.id.tv_sum);

        tv_ordersn_and_time = (TextView) findViewById(R.id.tv_ordersn_and_time);

        tv_ask_refund = (TextView) findViewById(R.id.tv_ask_refund);
        rl_button_visibility = (RelativeLayout) findViewById(R.id.rl_button_visibility);

        // 根据订单状态的可见布局
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_send = (LinearLayout) findViewById(R.id.ll_send);
        ll_take = (LinearLayout) findViewById(R.id.ll_take);
        ll_finish = (LinearLayout) findViewById(R.id.ll_finish);
        ll_ask_refund = (LinearLayout) findViewById(R.id.ll_ask_refund);
        ll_refuse_refund = (LinearLayout) findViewById(R.id.ll_refuse_refund);

        gl_interest = (GridLayout) findViewById(R.id.gl_interest);
        ll_interest = (LinearLayout) findViewById(R.id.ll_interest);

        // 按钮的响应
        tv_conn_seller = (TextView) findViewById(R.id.tv_conn_seller);//等待支付 卖家联系
        tv_cancle_order = (TextView) findViewById(R.id.tv_cancle_order);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_send_refund = (TextView) findViewById(R.id.tv_send_refund);//等待发货 申请退款
        tv_send_remind = (TextView) findViewById(R.id.tv_send_remind);
        tv_take_refund = (TextView) findViewById(R.id.tv_take_refund);
        tv_take_delivery_check = (TextView) findViewById(R.id.tv_take_delivery_check);
        tv_take_receive_comfirm = (TextView) findViewById(R.id.tv_take_receive_comfirm);
        tv_finish_delivery_check = (TextView) findViewById(R.id.tv_finish_delivery_check);

        //申请退款的响应
        tv_ask_refund_conn = (TextView) findViewById(R.id.tv_ask_refund_conn);
        tv_ask_refund_cancle = (TextView) findViewById(R.id.tv_ask_refund_cancle);

        ll_goods_detail = (LinearLayout) findViewById(R.id.ll_goods_detail);

        // 拒绝退款
        tv_refuse_refund_official = (TextView) findViewById(R.id.tv_refuse_refund_official);
        tv_refuse_refund_cancle = (TextView) findViewById(R.id.tv_refuse_refund_cancle);
        iv_check_delivery = (ImageView) findViewById(R.id.iv_check_delivery);

        ll_remarks = (LinearLayout) findViewById(R.id.ll_remarks);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        ll_delivery_state = (LinearLayout) findViewById(R.id.ll_delivery_state);
        tv_delivery_content = (TextView) findViewById(R.id.tv_delivery_content);
        tv_delivery_time = (TextView) findViewById(R.id.tv_delivery_time);
        circle_iv_avatar = (SimpleDraweeView) findViewById(R.id.circle_iv_avatar);
        tv_shop_title = (TextView) findViewById(R.id.tv_shop_title);
        ll_total_visible = (LinearLayout) findViewById(R.id.ll_total_visible);

        //需要评价
        ll_need_evaluate = (LinearLayout) findViewById(R.id.ll_need_evaluate);
        tv_need_evaluate_check = (TextView) findViewById(R.id.tv_need_evaluate_check);
        tv_need_evaluate_comfirm=(TextView) findViewById(R.id.tv_need_evaluate_comfirm);
        //订单已完成
        tv_finish_evaluate_check = (TextView) findViewById(R.id.tv_finish_evaluate_check);
        //复制订单号
        tv_copy_ordersn = (TextView) findViewById(R.id.tv_copy_ordersn);
        //收货地址的布局id
        ll_receive_location = (LinearLayout) findViewById(R.id.ll_receive_location);
        iv_order_state = (ImageView) findViewById(R.id.iv_order_state);
        ll_order_state = (LinearLayout) findViewById(R.id.ll_order_state);
        //倒计时提示
        tv_countdown_tip=(TextView) findViewById(R.id.tv_countdown_tip);

    }

    @Override
    protected void initData() {
        // initData writes to zm_tv_header, so it relies on initView having already bound the
        // views.
        ordersn = getIntent().getStringExtra("ordersn");
        // Unlike the other endpoints, this URL is fixed for the activity; the action URLs are
        // built fresh inside each request method.
        buyerOrderDetailUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=orderDetail&auth=" + mAuth;
        zm_tv_header.setText("订单详情");
    }

    @Override
    protected void onResume() {
        // Fetching in onResume instead of onCreate means the order is reloaded every time the
        // buyer comes back from payment, refund, evaluation or chat screens, which picks up any
        // state change made there.
        visitInternet();
        mFragementPageName="买家-订单详情";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName="买家-订单详情";
        super.onPause();
    }

    /**
     * tv_ask_refund gets no listener here because its target depends on the order state;
     * analysisResult attaches one in the send, take and refund branches.
     */
    @Override
    protected void initListener() {
        // 标题
        jg_ll_back.setOnClickListener(this);
        ll_chat.setOnClickListener(this);
        ll_call_phone.setOnClickListener(this);
        ll_shop.setOnClickListener(this);

        tv_conn_seller.setOnClickListener(this);
        tv_cancle_order.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_send_refund.setOnClickListener(this);
        tv_send_remind.setOnClickListener(this);
        tv_take_refund.setOnClickListener(this);
        tv_take_delivery_check.setOnClickListener(this);
        tv_take_receive_comfirm.setOnClickListener(this);
        tv_finish_delivery_check.setOnClickListener(this);

        //申请退款的响应
        tv_ask_refund_conn.setOnClickListener(this);
        tv_ask_refund_cancle.setOnClickListener(this);

        tv_refuse_refund_official.setOnClickListener(this);
        tv_refuse_refund_cancle.setOnClickListener(this);

        ll_delivery_state.setOnClickListener(this);
        ll_goods_detail.setOnClickListener(this);
        //需要评价
        tv_need_evaluate_check.setOnClickListener(this);
        tv_need_evaluate_comfirm.setOnClickListener(this);
        //已经完成
        tv_finish_evaluate_check.setOnClickListener(this);

        tv_copy_ordersn.setOnClickListener(this);

    }

    /**
     * Holds the last response map of any kind, whether a detail or an action result;
     * analysisResult and most click handlers read from it.
     */
    private HashMap<String, Object> result = new HashMap<>();
    /**
     * Updated only when a detail response arrives, so the pay button builds its data from order
     * fields and never from an action result that may have replaced result in the meantime.
     */
    private HashMap<String, Object> tempResult = new HashMap<>();
    /**
     * All five request methods pass this handler, so every response arrives here and is told apart
     * by its "flag" entry rather than by msg.what.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled; any other code falls through to the empty default branch.
            switch (msg.what) {

                case 1:

                    if (msg.obj != null) {
                        // The map is saved before the flag is checked, so even action results
                        // replace result until the follow-up detail fetch overwrites it again.
                        result = (HashMap<String, Object>) msg.obj;
                        String flag = (String) result.get("flag");
                        if ("buyerOrderDetail".equals(flag)) {
                            // Clears the map that was stored last time and then points the field
                            // at the new response object.
                            tempResult.clear();
                            tempResult = (HashMap<String, Object>) msg.obj;

                            // Runs with result already set to this same detail map, so
                            // analysisResult reads the new order.
                            analysisResult();

                            // The whole content block is shown only once a detail response has
                            // been applied.
                            ll_total_visible.setVisibility(View.VISIBLE);
                        } else if ("cancle".equals(flag)) {
                            // Flag "cancle" is the reply to cancleOrder: show the server message,
                            // reload the order, and broadcast the list-update action so a buyer
                            // order list can refresh too.
                            String resultMsg = (String) result.get("result_msg");
                            LogUtils.log(TAG, resultMsg);
                            Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
                            visitInternet();
                            Intent intent = new Intent();
                            intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
                            sendBroadcast(intent);
                        } else if ("notice".equals(flag)) {
                            // Reply to sendRemind; it reloads the order but sends no list
                            // broadcast.
                            String resultMsg = (String) result.get("result_msg");
                            LogUtils.log(TAG, resultMsg);
                            Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
                            visitInternet();
                        } else if ("comfirmTake".equals(flag)) {
                            // Reply to comfirmTake; handled the same way as a cancel, with a
                            // reload and a list broadcast.
                            String resultMsg = (String) result.get("result_msg");
                            LogUtils.log(TAG, resultMsg);
                            Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
                            visitInternet();
                            Intent intent = new Intent();
                            intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
                            sendBroadcast(intent);
                        } else if ("refundCancel".equals(flag)) {
                            // Reply to refundCancel, sent from both the refund-request bar and the
                            // refused-refund bar.
                            String resultMsg = (String) result.get("result_msg");
                            LogUtils.log(TAG, resultMsg);
                            Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
                            visitInternet();
                            Intent intent = new Intent();
                            intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
                            sendBroadcast(intent);
                        }
                    } else {
                        // A null msg.obj is treated as a parse failure, and nothing on screen
                        // changes.
                        Toast.makeText(getApplicationContext(), "解析数据出错！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:

                    break;
            }

        }
    };

    /**
     * Reads the detail map held in result, so it has to run after result has been assigned. It
     * fills the shared rows first, then switches on nav to choose the header image and which one
     * action bar is visible. Every branch sets the visibility of each bar itself, because the same
     * activity redraws on every resume and the previous state's views would otherwise stay shown.
     */
    private void analysisResult() {

        thumb = (String) result.get("thumb");
        goods_title = (String) result.get("goods_title");
        price = (String) result.get("price");
        shopMobile = (String) result.get("shopMobile");
        shopInfoTitle = (String) result.get("shopInfo_title");
        type = (String) result.get("type");
        // statTip is shown as the server sends it, with no local formatting.
        tv_stat_tip.setText((String) result.get("statTip"));
        final String couponAmount = (String) result.get("couponAmount");
        final String countdownTip=(String) result.get("countdownTip");

        //倒计时提示文案
        if("".equals(countdownTip)){
            // Only an exact empty string hides the tip; a missing key gives null, which is not
            // equal to "", so the tip stays visible.
            tv_countdown_tip.setVisibility(View.GONE);
        }else{
            tv_countdown_tip.setVisibility(View.VISIBLE);
            tv_countdown_tip.setText(countdownTip);
        }

        // Works the same way as the countdown tip: an empty amount hides the row. For example, "5"
        // is shown as "- ¥5".
        if ("".equals(couponAmount)) {// 没有优惠券
            ll_coupon.setVisibility(View.GONE);
        } else {
            tv_coupon.setText("- ¥" + couponAmount);
            ll_coupon.setVisibility(View.VISIBLE);
        }

        // The recommendation list is passed in unchecked; initGuessInterest hides its section when
        // the list is null or empty.
        initGuessInterest((ArrayList<HashMap<String, Object>>) result.get("recommendList"));

        // 收货人等信息
        tv_name.setText((String) result.get("buyerName"));
        tv_mobile.setText((String) result.get("mobile"));
        tv_buyer_message.setText((String) result.get("buyerMessage"));
        tv_receive_location.setText("收货地址：" + (String)result.get("buyerAddress"));
        // Colours the first five characters, 0 up to but not including 5, which is exactly the
        // label "收货地址：", so only the address after it keeps the normal colour.
        SpanUtils.setColorSpan(tv_receive_location,0,5,getResources().getColor(R.color.text666));

        // 商品及店铺信息
        iv_thumb.setImageURI(Uri.parse(UserStatusManager.thumbUrl300 + thumb));
        // Both images are relative paths joined to base URLs of different sizes: the goods
        // thumbnail uses the 300 base and the shop logo uses the 150 base.
        circle_iv_avatar.setImageURI(Uri.parse(UserStatusManager.thumbUrl150 +(String)result.get("logo")));
        tv_shop_title.setText(shopInfoTitle);

        tv_goods_title.setText(goods_title);
        pricecarriage = (String) result.get("pricecarriage");
        tv_price.setText("¥" + price);
        tv_pricecarriage.setText("¥" + pricecarriage);
        tv_sum.setText("¥" + (String) result.get("sum"));
        // For example, num "2" is shown as "2件".
        tv_num.setText((String) result.get("num") + "件");

        tv_ordersn_and_time.setText((String) result.get("orderTime"));
        // An empty deliverytitle means face-to-face trade with no shipment: the row says so, shows
        // no send time, hides the arrow, and is disabled so that its click, which opens
        // deliveryurl, cannot fire.
        if ("".equals((String) result.get("deliverytitle"))) {// 没有物流消息
            tv_delivery_content.setText("当面交易");
            tv_delivery_time.setText("发货时间：无");
            iv_check_delivery.setVisibility(View.GONE);
            ll_delivery_state.setEnabled(false);
        } else {
            tv_delivery_content.setText((String) result.get("deliverycon"));
            tv_delivery_time.setText("发货时间：" + result.get("deliverytime"));
            iv_check_delivery.setVisibility(View.VISIBLE);
            ll_delivery_state.setEnabled(true);
        }

        // nav is the server's name for the order stage. Any value not matched below changes no bar
        // visibility, and the layout keeps whatever the previous render set.
        String nav = (String) result.get("nav");

        // Pending payment: shows the pay bar and hides the delivery row, since nothing has been
        // shipped yet.
        if("pay".equals(nav)) {// 待支付
            ll_delivery_state.setVisibility(View.GONE);
            ll_receive_location.setVisibility(View.VISIBLE);
            rl_button_visibility.setVisibility(View.VISIBLE);
            iv_order_state.setBackgroundResource(R.drawable.daifukuan);
            ll_pay.setVisibility(View.VISIBLE);
            ll_send.setVisibility(View.GONE);
            ll_take.setVisibility(View.GONE);
            ll_need_evaluate.setVisibility(View.GONE);
            ll_finish.setVisibility(View.GONE);
            ll_ask_refund.setVisibility(View.GONE);
            ll_refuse_refund.setVisibility(View.GONE);
            ll_remarks.setVisibility(View.VISIBLE);
            // For type "3", the auction type, the cancel button is hidden and the buyer can only
            // pay or contact the seller.
            if("3".equals(type)){//竞拍没有取消订单
                tv_cancle_order.setVisibility(View.GONE);
            }else{
                tv_cancle_order.setVisibility(View.VISIBLE);
            }

            // 待支付中
            tv_ask_refund.setVisibility(View.GONE);

        } else if ("send".equals(nav)) {// 待发货
            ll_delivery_state.setVisibility(View.GONE);
            ll_receive_location.setVisibility(View.VISIBLE);
            rl_button_visibility.setVisibility(View.VISIBLE);
            iv_order_state.setBackgroundResource(R.drawable.daifahuo);
            ll_pay.setVisibility(View.GONE);
            ll_send.setVisibility(View.VISIBLE);
            ll_take.setVisibility(View.GONE);
            ll_need_evaluate.setVisibility(View.GONE);
            ll_finish.setVisibility(View.GONE);
            ll_ask_refund.setVisibility(View.GONE);
            ll_refuse_refund.setVisibility(View.GONE);
            ll_remarks.setVisibility(View.VISIBLE);
            // 待发货中
            tv_ask_refund.setVisibility(View.VISIBLE);
            tv_ask_refund.setText("申请退款 ");
            // A new listener replaces the old one on every render. It reads sum and pricecarriage
            // from result when it is clicked, so it passes whichever map was delivered last.
            tv_ask_refund.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BuyerOrderDetailActivity.this, AskRefundActivity.class);
                    intent.putExtra("ordersn", ordersn);
                    intent.putExtra("sum",(String)result.get("sum"));
                    intent.putExtra("pricecarriage",(String)result.get("pricecarriage"));
                    startActivity(intent);
                }
            });

        } else if ("take".equals(nav)) {// 待收货
            ll_receive_location.setVisibility(View.VISIBLE);
            ll_delivery_state.setVisibility(View.VISIBLE);
            iv_order_state.setBackgroundResource(R.drawable.daishouhuo);
            rl_button_visibility.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
            ll_send.setVisibility(View.GONE);
            ll_take.setVisibility(View.VISIBLE);
            ll_need_evaluate.setVisibility(View.GONE);
            ll_finish.setVisibility(View.GONE);
            ll_ask_refund.setVisibility(View.GONE);
            ll_refuse_refund.setVisibility(View.GONE);
            // The track-shipment button is hidden when the same deliverytitle check above finds a
            // face-to-face trade.
            if ("".equals((String) result.get("deliverytitle"))) {
                tv_take_delivery_check.setVisibility(View.GONE);
            } else {
                tv_take_delivery_check.setVisibility(View.VISIBLE);
            }
            ll_remarks.setVisibility(View.VISIBLE);

            tv_ask_refund.setVisibility(View.VISIBLE);
            tv_ask_refund.setText("申请退款 ");
            tv_ask_refund.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BuyerOrderDetailActivity.this, AskRefundActivity.class);
                    // Sends the same three extras as the pending-shipment branch, so the refund
                    // screen gets the same inputs from either stage.
                    String sum = (String)result.get("sum");
                    String pricecarriage = (String)result.get("pricecarriage");
                    intent.putExtra("ordersn", ordersn);
                    intent.putExtra("sum", sum);
                    intent.putExtra("pricecarriage", pricecarriage);
                    startActivity(intent);
                }
            });
        } else if ("evaluate".equals(nav)) {// 需要评价
            ll_receive_location.setVisibility(View.VISIBLE);
            ll_delivery_state.setVisibility(View.VISIBLE);
            iv_order_state.setBackgroundResource(R.drawable.daipingjia);
            rl_button_visibility.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
            ll_send.setVisibility(View.GONE);
            ll_take.setVisibility(View.GONE);
            ll_need_evaluate.setVisibility(View.VISIBLE);
            ll_finish.setVisibility(View.GONE);
            ll_ask_refund.setVisibility(View.GONE);
            ll_refuse_refund.setVisibility(View.GONE);
            ll_remarks.setVisibility(View.VISIBLE);
            tv_ask_refund.setVisibility(View.GONE);

        } else if ("finish".equals(nav)) {// 已完成
            ll_receive_location.setVisibility(View.VISIBLE);
            ll_delivery_state.setVisibility(View.VISIBLE);
            iv_order_state.setBackgroundResource(R.drawable.yiwancheng);
            rl_button_visibility.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
            ll_send.setVisibility(View.GONE);
            ll_take.setVisibility(View.GONE);
            ll_need_evaluate.setVisibility(View.GONE);
            // Uses the same face-to-face rule as the pending-receipt branch for the finished bar's
            // shipment button.
            if ("".equals((String) result.get("deliverytitle"))) {
                tv_finish_delivery_check.setVisibility(View.GONE);
            } else {
                tv_finish_delivery_check.setVisibility(View.VISIBLE);
            }
            // stat "1" shows the view-evaluation button and "50" hides it; any other stat leaves
            // its visibility as it was.
            if("1".equals(result.get("stat"))){
                tv_finish_evaluate_check.setVisibility(View.VISIBLE);
            }else if("50".equals(result.get("stat"))){
                tv_finish_evaluate_check.setVisibility(View.GONE);
            }
            ll_finish.setVisibility(View.VISIBLE);
            ll_ask_refund.setVisibility(View.GONE);
            ll_refuse_refund.setVisibility(View.GONE);
            ll_remarks.setVisibility(View.VISIBLE);
            tv_ask_refund.setVisibility(View.GONE);

        } else if ("refund".equals(nav)) {// 退款
            ll_remarks.setVisibility(View.VISIBLE);
            ll_receive_location.setVisibility(View.VISIBLE);
            // In the refund stage, stat picks the refund sub-step, and preNav says whether the
            // refund began before shipment ("send") or after it ("take").
            String stat=(String)result.get("stat");
            tv_ask_refund.setVisibility(View.VISIBLE);
            tv_ask_refund.setText("退款中");
            // Clicking the refund label at any refund sub-step opens the refund detail screen with
            // only the order number.
            tv_ask_refund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BuyerOrderDetailActivity.this, RefundDetailBuyerActivity.class);
                    intent.putExtra("ordersn", ordersn);
                    startActivity(intent);
                }
            });
            // Stat "30", refund requested: this is the only sub-step with an action bar, showing
            // contact-seller and cancel-refund. The header image and delivery row depend on
            // whether goods had shipped.
            if ("30".equals(stat)) {// 申请退款
                if("take".equals(result.get("preNav"))){
                    ll_delivery_state.setVisibility(View.VISIBLE);
                    iv_order_state.setBackgroundResource(R.drawable.buyer_refund_take2);
                }else{
                    ll_delivery_state.setVisibility(View.GONE);
                    iv_order_state.setBackgroundResource(R.drawable.buyer_refund_send2);
                }

                rl_button_visibility.setVisibility(View.VISIBLE);
                ll_pay.setVisibility(View.GONE);
                ll_send.setVisibility(View.GONE);
                ll_take.setVisibility(View.GONE);
                ll_need_evaluate.setVisibility(View.GONE);
                ll_finish.setVisibility(View.GONE);
                ll_ask_refund.setVisibility(View.VISIBLE);
                ll_refuse_refund.setVisibility(View.GONE);

            } else if ("31".equals(stat)) {// 请退货
                // Stat "31": the label changes to "请退货" only when the refund began after shipment;
                // no action bar is shown.
                if("take".equals(result.get("preNav"))){
                    ll_delivery_state.setVisibility(View.VISIBLE);
                    tv_ask_refund.setText("请退货");
                }else{
                    ll_delivery_state.setVisibility(View.GONE);
                }
                rl_button_visibility.setVisibility(View.GONE);
                ll_pay.setVisibility(View.GONE);
                ll_send.setVisibility(View.GONE);
                ll_take.setVisibility(View.GONE);
                ll_need_evaluate.setVisibility(View.GONE);
                ll_finish.setVisibility(View.GONE);
                ll_ask_refund.setVisibility(View.GONE);
                ll_refuse_refund.setVisibility(View.GONE);
                iv_order_state.setBackgroundResource(R.drawable.buyer_refund_take3);
            } else if ("32".equals(stat)) {
                // Stats "32" and "33" differ only in header image; both hide every action bar.
                if("take".equals(result.get("preNav"))){
                    ll_delivery_state.setVisibility(View.VISIBLE);
                }else{
                    ll_delivery_state.setVisibility(View.GONE);
                }
                rl_button_visibility.setVisibility(View.GONE);
                ll_pay.setVisibility(View.GONE);
                ll_send.setVisibility(View.GONE);
                ll_take.setVisibility(View.GONE);
                ll_need_evaluate.setVisibility(View.GONE);
                ll_finish.setVisibility(View.GONE);
                ll_ask_refund.setVisibility(View.GONE);
                ll_refuse_refund.setVisibility(View.GONE);
                iv_order_state.setBackgroundResource(R.drawable.buyer_refund_take4);
            } else if ("33".equals(stat)) {// 拒绝退款
                if("take".equals(result.get("preNav"))){
                    ll_delivery_state.setVisibility(View.VISIBLE);
                }else{
                    ll_delivery_state.setVisibility(View.GONE);
                }
                rl_button_visibility.setVisibility(View.GONE);
                ll_pay.setVisibility(View.GONE);
                ll_send.setVisibility(View.GONE);
                ll_take.setVisibility(View.GONE);
                ll_need_evaluate.setVisibility(View.GONE);
                ll_finish.setVisibility(View.GONE);
                ll_ask_refund.setVisibility(View.GONE);
                ll_refuse_refund.setVisibility(View.GONE);
                iv_order_state.setBackgroundResource(R.drawable.buyer_refund_take_refuse3);
            } else if ("35".equals(stat)) {// 退款中
                // Stat "35" always shows the delivery row, whatever preNav is, unlike the other
                // refund sub-steps.
                iv_order_state.setBackgroundResource(R.drawable.buyer_refund_refuse5);
                ll_delivery_state.setVisibility(View.VISIBLE);
                rl_button_visibility.setVisibility(View.GONE);
                ll_pay.setVisibility(View.GONE);
                ll_send.setVisibility(View.GONE);
                ll_take.setVisibility(View.GONE);
                ll_need_evaluate.setVisibility(View.GONE);
                ll_finish.setVisibility(View.GONE);
                ll_ask_refund.setVisibility(View.GONE);
                ll_refuse_refund.setVisibility(View.GONE);
                tv_ask_refund.setText("退款中");
            } else {// 未进入上述退款阶段(判定为退款成功)
                // 退款成功
                if("take".equals(result.get("preNav"))){
                    // Reached for any stat other than 30, 31, 32, 33 and 35, which the code treats
                    // as refund completed; preNav still chooses between the after-shipment and
                    // before-shipment header images.
                    iv_order_state.setBackgroundResource(R.drawable.buyer_refund_take5);
                }else{
                    iv_order_state.setBackgroundResource(R.drawable.buyer_refund_send3);
                }
                ll_delivery_state.setVisibility(View.GONE);
                rl_button_visibility.setVisibility(View.GONE);
                ll_pay.setVisibility(View.GONE);
                ll_send.setVisibility(View.GONE);
                ll_take.setVisibility(View.GONE);
                ll_need_evaluate.setVisibility(View.GONE);
                ll_finish.setVisibility(View.GONE);
                ll_ask_refund.setVisibility(View.GONE);
                ll_refuse_refund.setVisibility(View.GONE);
                tv_ask_refund.setText("退款完成");

            }

        }else if("closed".equals(nav)){//交易关闭
            // Closed orders also hide the state header, which no other branch sets back to
            // visible.
            ll_order_state.setVisibility(View.GONE);
            ll_delivery_state.setVisibility(View.GONE);
            rl_button_visibility.setVisibility(View.GONE);
            ll_pay.setVisibility(View.GONE);
            ll_send.setVisibility(View.GONE);
            ll_take.setVisibility(View.GONE);
            ll_need_evaluate.setVisibility(View.GONE);
            ll_finish.setVisibility(View.GONE);
            ll_ask_refund.setVisibility(View.GONE);
            ll_refuse_refund.setVisibility(View.GONE);
            tv_ask_refund.setVisibility(View.GONE);
        }
    }

    /**
     * description：购买推荐
     **/
    private void initGuessInterest(ArrayList<HashMap<String, Object>> recommendList) {
        // One card is built per entry. Its size is derived from the screen width, so two columns
        // fit side by side.
        if (recommendList != null && recommendList.size() > 0) {
            ll_interest.setVisibility(View.VISIBLE);
            // Clearing first matters because this runs on every refresh; without it, each onResume
            // would add another copy of the cards.
            gl_interest.removeAllViews();
            for (int i = 0; i < recommendList.size(); i++) {
                // Inflated with a null parent, so the GridLayout supplies the card's layout params
                // when addView is called.
                LinearLayout tempV = (LinearLayout) View.inflate(this, R.layout.item_orderdetail_guessinterest, null);

                String cover = (String) recommendList.get(i).get("cover");
                final String message = (String) recommendList.get(i).get("message");
                final String tip = (String) recommendList.get(i).get("tip");
                // This local type belongs to the recommended item and hides the order's type field
                // inside this loop and its click listener.
                final String type = (String) recommendList.get(i).get("type");
                final String gid = (String) recommendList.get(i).get("gid");
                String nowprice = (String) recommendList.get(i).get("nowprice");
                SimpleDraweeView iv_image = (SimpleDraweeView) tempV.findViewById(R.id.iv_image);
                TextView tv_message = (TextView) tempV.findViewById(R.id.tv_message);
                TextView tv_tip = (TextView) tempV.findViewById(R.id.tv_tip);

                // The image is square, at half the screen width minus 20 px. For example, a 1080
                // px wide screen gives 1080 / 2 - 20 = 520 px per side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(World.instance.getScreenWidth() / 2 - 20, World.instance.getScreenWidth() / 2 - 20);
                // A 1 dp margin on every side, converted to pixels for the current density.
                int dip = DensityUtil.dipToPx(this, 1.0F);
                params.setMargins(dip, dip, dip, dip);
                iv_image.setLayoutParams(params);
                ImageLoader2.showImage(iv_image, UserStatusManager.thumbUrl400 + cover);
                // Type "2" shows the server's tip and message as given. Type "3" shows the current
                // price and adds an auction icon. Other types keep the layout's default text.
                if ("2".equals(type)) {
                    tv_tip.setText(tip);
                    tv_message.setText(message);
                } else if ("3".equals(type)) {
                    tv_tip.setText("¥" + nowprice);
                    // The two spaces added in front give the image span at range 0 to 1 a
                    // character to cover, so the span does not land on the message text itself.
                    tv_message.setText("  " + message);
                    SpanUtils.setClickImageSpan(this, tv_message, 0, 1, R.drawable.isauction, 2, null);
                }

                // The final gid and type captured here make each card open its own item. Type 2
                // and type 3 go to different detail screens, and other types do nothing when
                // clicked.
                tempV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ("2".equals(type)) {
                            Intent intent = new Intent(BuyerOrderDetailActivity.this, SelfPlayGoodsDetailActivity.class);
                            intent.putExtra("gid", gid);
                            startActivity(intent);
                        } else if ("3".equals(type)) {
                            Intent intent = new Intent(BuyerOrderDetailActivity.this, AuctionGoodsDetailActivity.class);
                            intent.putExtra("gid", gid);
                            startActivity(intent);
                        }
                    }
                });

                gl_interest.addView(tempV);
            }
        } else {
            // Without any recommendations the whole section is hidden, not left as an empty grid.
            ll_interest.setVisibility(View.GONE);
        }

    }

    private void visitInternet() {
        // Offline, the buyer sees a toast and no request is sent, so the screen keeps its last
        // data. Before the first load, ll_total_visible is never shown.
        if (World.isNetWorkConnect(this)) {
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("ordersn", ordersn);
            // The order number is the only posted value. The auth token is already in the URL.
            mSimpleTask = new SimpleTask(this, values,
                    mHandler, buyerOrderDetailUrl) {
                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    // The parser chosen here decides the shape of the map the handler gets; the
                    // handler routes it by the "buyerOrderDetail" flag.
                    return ResponseParser.getInstance().parseBuyerOrderDetail(jsonObject);
                }
            };
            // A progress dialog is requested for every fetch, including the refreshes that follow
            // actions.
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * description：买家取消订单
     **/
    private void cancleOrder(String ordersn1) {
        // Builds its URL on each call. It posts only the order number, and its reply is handled
        // under the "cancle" flag.
        String cancleOrderUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=cencalOrder&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("ordersn", ordersn1);
            mSimpleTask = new SimpleTask(this, values,
                    mHandler, cancleOrderUrl) {
                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    return ResponseParser.getInstance().parseCancelResult(jsonObject);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * description：提醒卖家
     **/
    protected void sendRemind(String ordersn1) {
        // Its reply, flag "notice", refreshes the order without the list broadcast.
        String sendRemindUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=orderNotice&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("ordersn", ordersn1);
            mSimpleTask = new SimpleTask(this, values,
                    mHandler, sendRemindUrl) {
                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    return ResponseParser.getInstance().parseNoticeResult(jsonObject);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * description：买家确定收货
     **/
    protected void comfirmTake(String ordersn1) {
        // Confirming receipt is reported under the "comfirmTake" flag, which triggers both a
        // reload and the list broadcast.
        String comfirmTakeUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=confirmOrder&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("ordersn", ordersn1);
            mSimpleTask = new SimpleTask(this, values,
                    mHandler, comfirmTakeUrl) {
                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    return ResponseParser.getInstance().parseConfirmTakeResult(jsonObject);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * description：取消退款
     **/
    protected void refundCancel(String ordersn1) {
        // Called from both the refund-request bar and the refused-refund bar; the reply comes back
        // under the "refundCancel" flag.
        String refundCancelUrl = UserStatusManager.apiUrl + "&mod=Buyer&act=cancelRefund&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("ordersn", ordersn1);
            mSimpleTask = new SimpleTask(this, values,
                    mHandler, refundCancelUrl) {
                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    return ResponseParser.getInstance().parseRefundCancelResult(jsonObject);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * description：进入物流详情
     **/
    private void deliveryDetail(String zm_tv_header1, String url) {
        // Opens the in-app browser with the given title and tracking URL; callers pass deliveryurl
        // from result.
        Intent deliveryDetailIntent = new Intent(this, BrowserActivity.class);
        deliveryDetailIntent.putExtra("title", zm_tv_header1);
        deliveryDetailIntent.putExtra("url", url);
        startActivity(deliveryDetailIntent);

    }

    private void bindWeiXin(String what) {
    }

    @Override
    public void onClick(View v) {

        // Shared by the pay, shop and goods-detail branches; the other branches make their own
        // Intent.
        Intent intent;
        switch (v.getId()) {
            // The header's back control just finishes the activity, without refreshing anything.
            case R.id.jg_ll_back:
                finish();
                break;

            case R.id.ll_chat:// 联系卖家

                // Chat needs a login; otherwise the login screen opens and no chat starts. The
                // seller uid comes from result and the buyer's own uid from shared preferences,
                // defaulting to "".
                if (World.Is_login()) {
                    String uid =  World.sharedPreferences.getString("uid", "");
                    ChatLauncher.launchChat(BuyerOrderDetailActivity.this, (String) result.get("sellerUid"),uid);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;

            case R.id.ll_call_phone:// 电话联系
                // The dialog is skipped only when the mobile is exactly empty; in that case a
                // toast suggests private messaging instead.
                if ("".equals(shopMobile)) {
                    ToastUtil.showToast(this,"该商家还没有填写电话，私信联系TA试试吧！");
                    return;
                }
                new AbstractDialogFactory() {
                    @Override
                    protected void onConfirm() {
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which on Android requires the CALL_PHONE permission; the confirm dialog
                        // is the buyer's last step before it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + shopMobile));
                        startActivity(intent);
                    }

                    @Override
                    protected void onCancel() {

                    }
                }.createTypeSetDialog(this, "温馨提示", "是否确认联系商家" + shopInfoTitle + "：" + shopMobile);
                break;
            case R.id.tv_pay:// 待支付中
                // The payment screen gets one serializable HashMap under "data" instead of
                // separate extras.
                intent = new Intent(BuyerOrderDetailActivity.this, PayDetailActivity.class);
                // Every value comes from tempResult, the last detail response. The goods title is
                // stored under the key "title", not "goods_title".
                HashMap<String, Object> data = new HashMap<>();
                data.put("title",tempResult.get("goods_title"));
                data.put("ordersn",ordersn);
                data.put("num",tempResult.get("num"));
                data.put("thumb",tempResult.get("thumb"));
                data.put("price",tempResult.get("price"));
                data.put("pricecarriage",tempResult.get("pricecarriage"));
                data.put("sum",tempResult.get("sum"));
                data.put("gid",tempResult.get("gid"));

                intent.putExtra("data", data);

                startActivity(intent);
                break;
            case R.id.tv_conn_seller:
                // 跳转到聊天界面
                if (World.Is_login()) {
                    String uid =  World.sharedPreferences.getString("uid", "");
                    ChatLauncher.launchChat(BuyerOrderDetailActivity.this, (String) result.get("sellerUid"),uid);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_cancle_order:
                // Cancelling goes through a confirm dialog, and the request is sent only from
                // onConfirm.
                new AbstractDialogFactory() {
                    @Override
                    protected void onConfirm() {
                        cancleOrder(ordersn);
                    }

                    @Override
                    protected void onCancel() {

                    }
                }.createTypeSetDialog(this, "取消订单", "是否确认取消订单？");
                break;
            case R.id.tv_send_remind:// 发出了提醒
                // Sent at once without confirmation, because a reminder does not change the order.
                sendRemind(ordersn);
                break;
            case R.id.tv_take_delivery_check:// 待收货中查看物流
                deliveryDetail("查看物流", (String) result.get("deliveryurl"));
                break;
            case R.id.tv_take_receive_comfirm:
                // The dialog warns that confirming releases payment to the seller's account;
                // comfirmTake runs only after the buyer confirms.
                new AbstractDialogFactory() {
                    @Override
                    protected void onConfirm() {
                        comfirmTake(ordersn);
                    }

                    @Override
                    protected void onCancel() {
                    }
                }.createTypeSetDialog(this, "温馨提示", "确认收货后钱款将打到卖家账户中，请谨慎操作");
                break;
            //需要评价
            case R.id.tv_need_evaluate_check:
                 // The need-evaluation bar has its own shipment button, which opens the same
                 // tracking page as the other bars.
                 deliveryDetail("查看物流", (String) result.get("deliveryurl"));
                break;
            case R.id.tv_need_evaluate_comfirm:
                // Passes the order's thumbnail, title and price copied in analysisResult, so the
                // evaluation screen can show the goods without fetching them again.
                Intent evaluateIntent = new Intent(this, EvaluateActivity.class);
                evaluateIntent.putExtra("ordersn",ordersn);
                evaluateIntent.putExtra("thumb",thumb);
                evaluateIntent.putExtra("title",goods_title);
                evaluateIntent.putExtra("price",price);
                startActivity(evaluateIntent);
                break;
            //以完成的评价检查,和物流检查
            case R.id.tv_finish_evaluate_check:
                // Adds who = "buyer" to the same order extras, so the evaluation viewer knows
                // which side opened it.
                Intent intent0 = new Intent(this, EvaluateCheckActivity.class);
                intent0.putExtra("who","buyer");
                intent0.putExtra("ordersn",ordersn);
                intent0.putExtra("thumb",thumb);
                intent0.putExtra("title",goods_title);
                intent0.putExtra("price",price);
                startActivity(intent0);
                break;
            case R.id.tv_finish_delivery_check:
                deliveryDetail("查看物流", (String) result.get("deliveryurl"));
                break;
            // Same chat flow as ll_chat and tv_conn_seller, used from the refund-request bar.
            case R.id.tv_ask_refund_conn:
                    // 跳转到聊天界面
                    if (World.Is_login()) {
                        String uid =  World.sharedPreferences.getString("uid", "");
                        ChatLauncher.launchChat(BuyerOrderDetailActivity.this, (String) result.get("sellerUid"),uid);
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                break;

            case R.id.tv_ask_refund_cancle:
                new AbstractDialogFactory() {
                    @Override
                    protected void onConfirm() {
                        refundCancel(ordersn);
                    }

                    @Override
                    protected void onCancel() {

                    }
                }.createTypeSetDialog(this, "取消退款", "是否确认取消退款？");
                break;

                // The refused-refund bar's cancel button sends the same cancel-refund request as
                // the refund-request bar.
                case R.id.tv_refuse_refund_cancle:
                    new AbstractDialogFactory() {
                        @Override
                        protected void onConfirm() {
                            refundCancel(ordersn);
                        }

                        @Override
                        protected void onCancel() {

                        }
                    }.createTypeSetDialog(this, "取消退款", "是否确认取消退款？");
                    break;
            case R.id.tv_refuse_refund_official:// 联系官方
                // The official support uid comes from the detail response, not from the seller
                // fields.
                String officialUid=(String)result.get("officialuid");

                if (World.Is_login()) {
                    // Any exception from starting the chat is logged and ignored, so the screen
                    // stays open.
                    try {
                        ChatLauncher.launchChat(BuyerOrderDetailActivity.this,officialUid, World.sharedPreferences.getString("uid", ""));
                    } catch (Exception e) {
                        LogUtils.log("NomalThreadContentActivity", e.toString());
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ll_delivery_state:// 点击物流
                // Disabled in analysisResult for face-to-face orders, so this only runs when there
                // is shipment data.
                deliveryDetail("查看物流", (String) result.get("deliveryurl"));
                break;

            case R.id.ll_shop:
                // Opens the seller's shop by the shopid from the detail response.
                intent = new Intent(BuyerOrderDetailActivity.this, ShopMainActivity.class);
                intent.putExtra("shopid",(String)result.get("shopid"));
                startActivity(intent);
                break;

            case R.id.ll_goods_detail:// 点击商品详情
                // The order's type field picks one of four goods-detail screens for types "1" to
                // "4"; any other type leaves the click without effect.
                if("1".equals(type)){
                    intent = new Intent(BuyerOrderDetailActivity.this, ShopGoodsDetailActivity.class);
                    intent.putExtra("gid",(String)result.get("gid"));
                    startActivity(intent);
                }else if("2".equals(type)){
                    intent = new Intent(BuyerOrderDetailActivity.this, SelfPlayGoodsDetailActivity.class);
                    intent.putExtra("gid",(String)result.get("gid"));
                    startActivity(intent);

                }else if("3".equals(type)){
                    intent = new Intent(BuyerOrderDetailActivity.this, AuctionGoodsDetailActivity.class);
                    intent.putExtra("gid",(String)result.get("gid"));
                    startActivity(intent);
                }else if("4".equals(type)){
                    intent = new Intent(BuyerOrderDetailActivity.this, NewManOnlySelfPlayDetailActivity.class);
                    intent.putExtra("gid",(String)result.get("gid"));
                    startActivity(intent);

                }
                break;

            case R.id.tv_copy_ordersn:
                // Copies the order number passed to this activity, not any number shown in the
                // order-time text.
                CreditUtils.copyToClipboard(this, ordersn);
                break;
            default:
                break;

        }
    }

}
