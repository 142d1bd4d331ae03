/*
 * Shows one order from the seller's side and lets the seller act on it. On each resume,
 * visitInternet posts the order number to the order-detail endpoint through a SimpleTask, and the
 * parsed map arrives in mHandler. A map flagged "sellerOrderDetail" goes to analysisResult, which
 * fills the views, picks the action panel from "nav" and the state image from "stat", then reveals
 * the whole page. The response map and the strings cached from it (type, price, sum,
 * pricecarriage, deliveryUrl, thumb, goods_title) are shared with onClick, so most buttons only
 * work properly once a detail response has been parsed. A reminder request from sendRemind goes
 * through the same handler.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.ShopGoodsDetailActivity;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.CreditUtils;
import com.garviria.utils.LogUtils;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 卖家订单详情
 */
public class SellerOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag used when logging the order number in initData.
     */
    private String TAG = SellerOrderDetailActivity.class.getSimpleName();
    private TextView zm_tv_header;
    private LinearLayout jg_ll_back;
    private ImageView iv_order_state,iv_thumb,iv_check_delivery;
    private TextView tv_stat_tip,tv_deliverytitle,tv_deliverysn,tv_buyer_name,tv_buyer_mobile,tv_buyer_message,tv_goods_message,
                    tv_price,tv_num,tv_pricecarriage,tv_needsend_conn_buyer,tv_ordersn_and_time,tv_sum,tv_conn_buyer,tv_change_price,tv_send,
                    tv_buyer_address,tv_change_delivery,tv_change_conn_buyer,tv_coupon,tv_check_evaluate,tv_copy_ordersn,tv_countdown_tip,
                    tv_refund_detail;
    private LinearLayout ll_order_state,ll_delivery_state,ll_goods_detail,ll_need_pay,ll_need_send,ll_take,ll_coupon,ll_check_evaluate,ll_refund;
    private RelativeLayout rl_finish;

    /**
     * Read from the "ordersn" intent extra; it is the only post parameter of both requests and is
     * passed on to the ship, change-price, evaluate and refund screens.
     */
    private String ordersn;
    /**
     * Starts as "" but is overwritten by the intent extra in initData, which leaves it null if the
     * extra is missing, and again by the response in analysisResult; the refund branch reads
     * "preNav" from result directly rather than this field.
     */
    private String preNav = "";
    /**
     * type chooses which goods-detail screen opens; price is set only in analysisResult, so a null
     * price means no detail has been parsed yet.
     */
    private String type,price;
    private String sellerOrderDetailUrl;
    /**
     * Holds the latest parsed response and is replaced as a whole by each what==1 message; it
     * starts empty, so lookups such as "gid" or "buyerUid" return null before the first load.
     */
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * Refers to whichever request was created last, the detail load or the reminder.
     */
    private SimpleTask mSimpleTask;
    private String nav;
    private String deliveryUrl;
    private String sellerAddress;
    /**
     * Cached from the response so that onClick can build extras and the change-price amount
     * without reading result again.
     */
    private String pricecarriage,sum,sellerName,sellerMobile,officialuid,thumb,goods_title;

    /**
     * Kept hidden until the first successful detail parse, so the page never shows its empty
     * layout.
     */
    private LinearLayout ll_total_visibility;


    /**
     * UserInfoHandler subclass; its own handleMessage runs first, then this switch looks at what.
     */
    private Handler mHandler = new UserInfoHandler(SellerOrderDetailActivity.this){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what==1 carries a parsed map in obj, and the "flag" key tells which request
                // produced it.
                case 1:
                    if(null != msg.obj){
                        // Unchecked cast; the parser's return value must be a HashMap that holds a
                        // String under "flag".
                        result = (HashMap<String, Object>) msg.obj;
                        String flag = (String) result.get("flag");
                        if("sellerOrderDetail".equals(flag)){
                            analysisResult();
                            ll_total_visibility.setVisibility(View.VISIBLE);
                        }else if("notice".equals(flag)){
                            Toast.makeText(getApplicationContext(), (String) result.get("result_msg"), Toast.LENGTH_SHORT).show();
                            // After a notice succeeds, the detail is fetched again so the page
                            // shows the order's new state.
                            visitInternet();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "我的数据！解析数据出错！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // what==2 carries a String message; it is toasted and the detail is reloaded.
                case 2:
                    String showMsg = (String) msg.obj;
                    ToastUtil.showToast(SellerOrderDetailActivity.this, showMsg);
                    visitInternet();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 解析访问数据结果——订单详情
     */
    private void analysisResult() {
        // type, deliveryUrl and preNav are kept in fields for onClick and the refund branch below.
        type = (String)result.get("type");
        deliveryUrl = (String)result.get("deliveryurl");
        preNav = (String)result.get("preNav");

        tv_stat_tip.setText((String)result.get("statTip"));

        sellerAddress = (String) result.get("sellerAddress");
        sellerName = (String) result.get("sellerName");
        sellerMobile = (String) result.get("sellerMobile");
        officialuid = (String) result.get("officialuid");

        String couponAmount = (String) result.get("couponAmount");
        String countdownTip = (String) result.get("countdownTip");
        // An empty tip hides the countdown line; any other value is shown as given.
        if("".equals(countdownTip)){
            tv_countdown_tip.setVisibility(View.GONE);
        }else {
            tv_countdown_tip.setVisibility(View.VISIBLE);
            tv_countdown_tip.setText(countdownTip);
        }

        if("".equals(couponAmount)){
            ll_coupon.setVisibility(View.GONE);
        }else {
            // The coupon is shown as a deduction, e.g. couponAmount "5" is displayed as "- ¥5".
            tv_coupon.setText("- ¥" + couponAmount);
            ll_coupon.setVisibility(View.VISIBLE);
        }

        tv_buyer_name.setText((String) result.get("buyerName"));
        tv_buyer_mobile.setText((String) result.get("mobile"));
        tv_buyer_message.setText((String) result.get("buyerMessage"));
        tv_buyer_address.setText("收货地址：" + (String) result.get("buyerAddress"));
        // The prefix "收货地址：" is five characters long, so the span over 0..5 colours only that
        // label with R.color.text666 and leaves the address itself unchanged.
        SpanUtils.setColorSpan(tv_buyer_address, 0, 5, getResources().getColor(R.color.text666));

        thumb = (String) result.get("thumb");
        // The image URL is the thumbUrl400 prefix joined to the thumb path from the response.
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl400 + thumb, iv_thumb);
        goods_title = (String) result.get("goods_title");
        tv_goods_message.setText(goods_title);

        price = (String) result.get("price");
        pricecarriage = (String) result.get("pricecarriage");
        sum = (String) result.get("sum");
        tv_price.setText("¥" + price);
        tv_pricecarriage.setText("¥" + pricecarriage);
        tv_sum.setText("¥" + sum);
        // The quantity is shown with the unit "件" appended, e.g. "2" becomes "2件".
        tv_num.setText((String)result.get("num") + "件");

        tv_ordersn_and_time.setText((String)result.get("orderTime"));

        String deliverytitle = (String)result.get("deliverytitle");
        // An empty carrier title means a face-to-face trade: no tracking number or arrow is shown,
        // and the delivery row is disabled so that tapping it does not open tracking.
        if("".equals(deliverytitle)){
            tv_deliverytitle.setText("当面交易");
            tv_deliverysn.setText("发货时间：无" );
            iv_check_delivery.setVisibility(View.GONE);
            ll_delivery_state.setEnabled(false);
        }else {
            tv_deliverytitle.setText("物流公司：" + deliverytitle);
            tv_deliverysn.setText("快递单号：" + result.get("deliverysn"));
            iv_check_delivery.setVisibility(View.VISIBLE);
            ll_delivery_state.setEnabled(true);
        }

        // nav decides which action panel (pay, send, take) and which bottom bar are visible; each
        // branch sets the views it handles, and a nav value that matches no branch leaves every
        // visibility as it was before.
        nav = (String)result.get("nav");
        if ("pay".equals(nav)) {
            ll_delivery_state.setVisibility(View.GONE);
            iv_order_state.setBackgroundResource(R.drawable.daifukuan_seller);
            ll_need_pay.setVisibility(View.VISIBLE);
            ll_need_send.setVisibility(View.GONE);
            ll_take.setVisibility(View.GONE);
            rl_finish.setVisibility(View.VISIBLE);
            ll_check_evaluate.setVisibility(View.GONE);
            ll_refund.setVisibility(View.GONE);
        } else if ("send".equals(nav)) {
            ll_delivery_state.setVisibility(View.GONE);
            iv_order_state.setBackgroundResource(R.drawable.daifahuo_seller);
            ll_need_pay.setVisibility(View.GONE);
            ll_need_send.setVisibility(View.VISIBLE);
            ll_take.setVisibility(View.GONE);
            rl_finish.setVisibility(View.VISIBLE);
            ll_check_evaluate.setVisibility(View.GONE);
            ll_refund.setVisibility(View.GONE);
        } else if ("take".equals(nav)) {
            ll_delivery_state.setVisibility(View.VISIBLE);
            iv_order_state.setBackgroundResource(R.drawable.daishouhuo_seller);
            ll_need_pay.setVisibility(View.GONE);
            ll_need_send.setVisibility(View.GONE);
            ll_take.setVisibility(View.VISIBLE);
            rl_finish.setVisibility(View.VISIBLE);
            ll_check_evaluate.setVisibility(View.GONE);
            ll_refund.setVisibility(View.GONE);
        } else if ("finish".equals(nav)) {
            ll_delivery_state.setVisibility(View.VISIBLE);
            iv_order_state.setBackgroundResource(R.drawable.yiwancheng_seller);
            ll_need_pay.setVisibility(View.GONE);
            ll_need_send.setVisibility(View.GONE);
            ll_take.setVisibility(View.GONE);
            ll_refund.setVisibility(View.GONE);

            // For finished orders, stat "50" hides the bottom bar and the evaluate button, "1"
            // shows both, and any other stat leaves them as they were before.
            String stat = (String)result.get("stat");
            if("50".equals(stat)){
                rl_finish.setVisibility(View.GONE);
                ll_check_evaluate.setVisibility(View.GONE);
            }else if("1".equals(stat)){
                rl_finish.setVisibility(View.VISIBLE);
                ll_check_evaluate.setVisibility(View.VISIBLE);
            }
        } else if ("refund".equals(nav)) {
            rl_finish.setVisibility(View.VISIBLE);
            ll_refund.setVisibility(View.VISIBLE);
            ll_need_pay.setVisibility(View.GONE);
            ll_need_send.setVisibility(View.GONE);
            ll_take.setVisibility(View.GONE);
            ll_check_evaluate.setVisibility(View.GONE);
            tv_refund_detail.setText("处理退款");

            if("take".equals(result.get("preNav"))){
                ll_delivery_state.setVisibility(View.VISIBLE);
            }else {
                ll_delivery_state.setVisibility(View.GONE);
            }

            String stat = (String)result.get("stat");
            // stat picks the refund state image; 31 and 32/35 have only a take variant, and 30, 33
            // and 34 follow preNav.
            if("30".equals(stat)){
                if("take".equals(result.get("preNav"))){
                    iv_order_state.setBackgroundResource(R.drawable.refund_take_30);
                }else {
                    iv_order_state.setBackgroundResource(R.drawable.refund_send_30);
                }
            }else if("31".equals(stat)){
                iv_order_state.setBackgroundResource(R.drawable.refund_take_31);
            }else if("32".equals(stat)){
                iv_order_state.setBackgroundResource(R.drawable.refund_take_32_35);
            }else if("33".equals(stat)){
                if("take".equals(result.get("preNav"))){
                    iv_order_state.setBackgroundResource(R.drawable.refund_take_33);
                }else {
                    iv_order_state.setBackgroundResource(R.drawable.refund_send_33);
                }
            }else if("34".equals(stat)){
                if("take".equals(result.get("preNav"))){
                    iv_order_state.setBackgroundResource(R.drawable.refund_take_34_72);
                }else {
                    iv_order_state.setBackgroundResource(R.drawable.refund_send_34_72);
                }
                // Stat 34 and any unlisted stat switch the button from "处理退款" to "退款详情", e.g. stat
                // "40" with preNav "send" shows refund_send_34_72 and "退款详情".
                tv_refund_detail.setText("退款详情");
            }else if("35".equals(stat)){
                iv_order_state.setBackgroundResource(R.drawable.refund_take_32_35);
            }else {
                if("take".equals(result.get("preNav"))){
                    iv_order_state.setBackgroundResource(R.drawable.refund_take_34_72);
                }else {
                    iv_order_state.setBackgroundResource(R.drawable.refund_send_34_72);
                }
                tv_refund_detail.setText("退款详情");
            }

        } else if ("closed".equals(nav)) {
            // A closed order hides the state header, the delivery row and the bottom bar; views
            // not named here keep their previous visibility.
            ll_order_state.setVisibility(View.GONE);
            ll_delivery_state.setVisibility(View.GONE);
            rl_finish.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Sets the page name before super.onResume, then reloads the detail on every resume, so
        // changes made on the ship, change-price or refund screens show up after returning.
        mFragementPageName = "卖家商品订单管理";
        visitInternet();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The same page name is set again before the base class's pause handling.
        mFragementPageName = "卖家商品订单管理";
        super.onPause();
    }

    @Override
    protected void initView() {
        // Every view field below is looked up here; the other methods assume this has already run.
        setContentView(R.layout.activity_seller_order_detail);

        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);

        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        iv_order_state = (ImageView) findViewById(R.id.iv_order_state);
        tv_stat_tip = (TextView) findViewById(R.id.tv_stat_tip);
        tv_deliverytitle = (TextView) findViewById(R.id.tv_deliverytitle);
        tv_deliverysn = (TextView) findViewById(R.id.tv_deliverysn);
        tv_buyer_name = (TextView)findViewById(R.id.tv_buyer_name);
        tv_buyer_mobile = (TextView)findViewById(R.id.tv_buyer_mobile);
        tv_buyer_address = (TextView)findViewById(R.id.tv_buyer_address);
        tv_buyer_message = (TextView)findViewById(R.id.tv_buyer_message);

        iv_thumb = (ImageView) findViewById(R.id.iv_thumb);
        tv_goods_message = (TextView) findViewById(R.id.tv_goods_message);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_pricecarriage = (TextView) findViewById(R.id.tv_pricecarriage);
        ll_goods_detail = (LinearLayout)findViewById(R.id.ll_goods_detail);
        tv_needsend_conn_buyer = (TextView) findViewById(R.id.tv_needsend_conn_buyer);

        tv_ordersn_and_time = (TextView) findViewById(R.id.tv_ordersn_and_time);
        tv_sum = (TextView) findViewById(R.id.tv_sum);

        ll_delivery_state = (LinearLayout) findViewById(R.id.ll_delivery_state);

        ll_need_pay = (LinearLayout) findViewById(R.id.ll_need_pay);
        ll_need_send = (LinearLayout) findViewById(R.id.ll_need_send);
        ll_take = (LinearLayout) findViewById(R.id.ll_take);
        rl_finish = (RelativeLayout) findViewById(R.id.rl_finish);

        tv_conn_buyer = (TextView) findViewById(R.id.tv_conn_buyer);
        tv_change_price = (TextView) findViewById(R.id.tv_change_price);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_change_delivery = (TextView) findViewById(R.id.tv_change_delivery);
        tv_change_conn_buyer = (TextView) findViewById(R.id.tv_change_conn_buyer);

        ll_total_visibility = (LinearLayout) findViewById(R.id.ll_total_visibility);

        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        iv_check_delivery = (ImageView) findViewById(R.id.iv_check_delivery);

        ll_check_evaluate = (LinearLayout) findViewById(R.id.ll_check_evaluate);
        tv_check_evaluate = (TextView) findViewById(R.id.tv_check_evaluate);

        tv_copy_ordersn = (TextView) findViewById(R.id.tv_copy_ordersn);
        ll_order_state = (LinearLayout) findViewById(R.id.ll_order_state);
        tv_countdown_tip = (TextView) findViewById(R.id.tv_countdown_tip);

        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        tv_refund_detail = (TextView) findViewById(R.id.tv_refund_detail);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // ordersn and preNav come only from the launching intent.
        ordersn = intent.getStringExtra("ordersn");
        preNav = intent.getStringExtra("preNav");

        LogUtils.log(TAG, ordersn);

        //获取卖家订单详情的url
        sellerOrderDetailUrl = UserStatusManager.apiUrl + "&mod=Seller&act=orderDetail&auth=" + mAuth;

        // The header title is fixed for this screen.
        zm_tv_header.setText("订单详情");
    }

    @Override
    protected void initListener() {
        // One listener, this activity, handles every clickable view and tells them apart by id in
        // onClick.
        jg_ll_back.setOnClickListener(this);
        tv_conn_buyer.setOnClickListener(this);
        tv_change_price.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_needsend_conn_buyer.setOnClickListener(this);
        tv_change_delivery.setOnClickListener(this);
        tv_change_conn_buyer.setOnClickListener(this);
        ll_delivery_state.setOnClickListener(this);
        ll_goods_detail.setOnClickListener(this);
        tv_check_evaluate.setOnClickListener(this);
        tv_copy_ordersn.setOnClickListener(this);
        tv_refund_detail.setOnClickListener(this);
    }

    /**
     * 访问网络数据
     */
    private void visitInternet() {
        // Without a network connection only a toast is shown, and no request or loading dialog
        // starts.
        if (World.isNetWorkConnect(SellerOrderDetailActivity.this)) {
            HashMap<String, Object> postMaps = new HashMap<String, Object>();

            postMaps.put("ordersn", ordersn);

            // The anonymous task overrides parseResponse so that the JSON becomes the order-detail
            // map that mHandler reads; mHandler is passed in to receive the result.
            mSimpleTask = new SimpleTask(SellerOrderDetailActivity.this, postMaps, mHandler, sellerOrderDetailUrl) {

                @Override
                protected Object parseResponse(JSONObject jObj) {
                    return ResponseParser.getInstance().getSellerOrderDetail(jObj);
                }
            };
            // A loading dialog is shown while the request runs.
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(SellerOrderDetailActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送订单提醒
     */
    protected void sendRemind() {
        // The reminder URL uses the same base and auth as the detail URL but the orderNotice
        // action.
        String orderNoticeUrl = UserStatusManager.apiUrl + "&mod=Seller&act=orderNotice&auth=" + mAuth;
        if (World.isNetWorkConnect(SellerOrderDetailActivity.this)) {
            HashMap<String, Object> postMaps = new HashMap<String, Object>();
            postMaps.put("ordersn", ordersn);
            mSimpleTask = new SimpleTask(SellerOrderDetailActivity.this, postMaps, mHandler, orderNoticeUrl) {

                @Override
                protected Object parseResponse(JSONObject jObj) {
                    // A parsed notice result flagged "notice" is toasted by mHandler, which then
                    // reloads the detail.
                    return ResponseParser.getInstance().parseNoticeResult(jObj);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(SellerOrderDetailActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调转到查看物流信息页面
     */
    private void deliveryDetail(String URL_TITLE, String URL) {
        // Opens the in-app browser with a title and URL; deliveryUrl is null until a detail
        // response has been parsed.
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("title", URL_TITLE);
        intent.putExtra("url", URL);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_delivery_state:
                deliveryDetail("查看物流", deliveryUrl);
                break;
            case R.id.ll_goods_detail:
                // type "1" to "4" each open a different goods-detail screen with the goods id from
                // the response; any other type does nothing.
                if ("1".equals(type)) {
                    Intent intent = new Intent(SellerOrderDetailActivity.this, ShopGoodsDetailActivity.class);
                    intent.putExtra("gid", (String) result.get("gid"));
                    startActivity(intent);
                } else if ("2".equals(type)) {
                    Intent intent = new Intent(SellerOrderDetailActivity.this, SelfPlayGoodsDetailActivity.class);
                    intent.putExtra("gid", (String) result.get("gid"));
                    startActivity(intent);
                } else if ("3".equals(type)) {
                    Intent intent = new Intent(SellerOrderDetailActivity.this, AuctionGoodsDetailActivity.class);
                    intent.putExtra("gid", (String) result.get("gid"));
                    startActivity(intent);
                } else if ("4".equals(type)) {
                    Intent intent = new Intent(SellerOrderDetailActivity.this, NewManOnlySelfPlayDetailActivity.class);
                    intent.putExtra("gid", (String) result.get("gid"));
                    startActivity(intent);
                }
                break;
            case R.id.tv_copy_ordersn:
                // Copies the order number, not the visible order-time text, to the clipboard.
                CreditUtils.copyToClipboard(this, ordersn);
                break;
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.tv_send:
                // price is only set by analysisResult, so this skips the click until a detail
                // response has been parsed.
                if (null != price && null != ordersn) {
                    Intent intent = new Intent(SellerOrderDetailActivity.this, SendGoodsActivity.class);
                    intent.putExtra("ordersn", ordersn);
                    startActivity(intent);
                }
                break;
            case R.id.tv_change_delivery:
                // Changing the delivery opens the same ship screen as first shipping, with the
                // same guard.
                if (null != price && null != ordersn) {
                    Intent intent = new Intent(SellerOrderDetailActivity.this, SendGoodsActivity.class);
                    intent.putExtra("ordersn", ordersn);
                    startActivity(intent);
                }
                break;
            case R.id.tv_conn_buyer:// 与买家交谈
                // Chatting needs a logged-in user; the own uid comes from shared preferences
                // (default "") and the buyer's uid from the response, otherwise the login screen
                // opens.
                if (World.Is_login()) {
                    String uid = World.sharedPreferences.getString("uid", "");
                    ChatLauncher.launchChat(this, (String) result.get("buyerUid"), uid);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_change_price:
                // The guard checks sum but not pricecarriage; Float.parseFloat throws on a null or
                // non-numeric value.
                if (null != sum && null != ordersn) {
                    Intent intent = new Intent(SellerOrderDetailActivity.this, SellerChangePriceActivity.class);
                    intent.putExtra("ordersn", ordersn);
                    // The amount without shipping is the total minus the carriage, e.g. sum
                    // "105.5" and pricecarriage "10" give 95.5f, sent as a float extra.
                    intent.putExtra("realPrice",Float.parseFloat(sum) - Float.parseFloat(pricecarriage));
                    intent.putExtra("pricecarriage", pricecarriage);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
                break;
            case R.id.tv_needsend_conn_buyer:
                // Same chat-or-login step as tv_conn_buyer, for the button on the
                // awaiting-shipment panel.
                if (World.Is_login()) {
                    String uid = World.sharedPreferences.getString("uid", "");
                    ChatLauncher.launchChat(this, (String) result.get("buyerUid"), uid);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_check_evaluate:
                // The evaluation screen gets "seller" as the viewer role and the goods thumb,
                // title and price cached from the response, so no extra fetch is needed there.
                Intent intent = new Intent(this,EvaluateCheckActivity.class);
                intent.putExtra("who","seller");
                intent.putExtra("ordersn",ordersn);
                intent.putExtra("thumb",thumb);
                intent.putExtra("title",goods_title);
                intent.putExtra("price",price);
                startActivity(intent);
                break;
            case R.id.tv_change_conn_buyer:
                // Same chat-or-login step again, for the button on the awaiting-receipt panel.
                if (World.Is_login()) {
                    String uid = World.sharedPreferences.getString("uid", "");
                    ChatLauncher.launchChat(this, (String) result.get("buyerUid"), uid);
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.tv_refund_detail:
                // The refund screen gets only the order number, whichever label the button shows.
                Intent intent2 = new Intent(this, RefundDetailSellerActivity.class);
                intent2.putExtra("ordersn",ordersn);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
