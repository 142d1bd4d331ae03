/*
 * Shows a seller one order's refund and lets them act on it. Each onResume fetches the order in
 * visitInternet, and mHandler receives the parsed map as message 1. It stores the map in result,
 * and analysisResult fills the views and picks the sections and buttons from its stat. Click
 * handlers read the same result map, so they always act on the last loaded order. Agreeing passes
 * through a confirm dialog to agreeRefund, whose reply arrives as message 2 and triggers a
 * broadcast and a reload, so the page is redrawn from the server's new state instead of being
 * changed locally.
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
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 卖家-退款详情
 *
 * The seller's side of a refund. It shows the order's refund state, the buyer's request and a
 * refusal if there is one (from Seller/orderDetail), and offers what the seller can do in that
 * state: agree (stat 30, the buyer asked) or confirm the returned goods and refund (stat 32, the
 * buyer sent them back) through Seller/agreeRefund, refuse (stats 30 and 32) in
 * RefuseApplyActivity, and chat with the buyer or the official service.
 */
public class RefundDetailSellerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All views are looked up once in initView; the rest of the class only reads these fields.
     */
    private TextView zm_tv_header;
    private LinearLayout jg_ll_back;
    private LinearLayout ll_total_visible;
    private TextView tv_stat_tip, tv_countdown_tip;
    private LinearLayout ll_delivery_state;
    private TextView tv_delivery_content, tv_delivery_time;
    private ImageView iv_check_delivery;
    private TextView tv_buyer_name, tv_buyer_mobile;
    private LinearLayout ll_receive_location;
    private TextView tv_name, tv_mobile, tv_receive_location;
    private TextView tv_refund_reason, tv_refund_money, tv_refund_explain;
    /**
     * Three fixed picture slots for the buyer's request; showPhotos fills them by index, and
     * onClick maps slot k to pager position k.
     */
    private SimpleDraweeView[] refundPhotos;
    private LinearLayout ll_refuse_reason;
    private TextView tv_refuse_reason, tv_refuse_explain;
    /**
     * Same three-slot arrangement for the seller's refusal pictures, backed by refusePhotoList.
     */
    private SimpleDraweeView[] refusePhotos;
    private RelativeLayout rl_button_visibility;
    private TextView tv_conn_buyer, tv_conn_official, tv_refuse_refund, tv_agree_refund;

    private String ordersn;// 订单号
    /**
     * Refund state code of the last load, e.g. "30"; onClick reads it to choose the confirm
     * dialog's wording.
     */
    private String stat = "";
    /**
     * Replaced by every request, so only the most recent task is referenced.
     */
    private SimpleTask mSimpleTask;
    /** The last loaded order detail. */
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /** Picture paths of the request and of the refusal, for the image pager. */
    private ArrayList<String> imageList = new ArrayList<String>();
    private ArrayList<String> refusePhotoList = new ArrayList<String>();

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_refund_detail_seller);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        ll_total_visible = (LinearLayout) findViewById(R.id.ll_total_visible);
        tv_stat_tip = (TextView) findViewById(R.id.tv_stat_tip);
        tv_countdown_tip = (TextView) findViewById(R.id.tv_countdown_tip);
        ll_delivery_state = (LinearLayout) findViewById(R.id.ll_delivery_state);
        tv_delivery_content = (TextView) findViewById(R.id.tv_delivery_content);
        tv_delivery_time = (TextView) findViewById(R.id.tv_delivery_time);
        iv_check_delivery = (ImageView) findViewById(R.id.iv_check_delivery);
        tv_buyer_name = (TextView) findViewById(R.id.tv_buyer_name);
        tv_buyer_mobile = (TextView) findViewById(R.id.tv_buyer_mobile);
        ll_receive_location = (LinearLayout) findViewById(R.id.ll_receive_location);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_receive_location = (TextView) findViewById(R.id.tv_receive_location);
        tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason);
        tv_refund_money = (TextView) findViewById(R.id.tv_refund_money);
        tv_refund_explain = (TextView) findViewById(R.id.tv_refund_explain);
        refundPhotos = new SimpleDraweeView[] {
                (SimpleDraweeView) findViewById(R.id.iv_refund_photo1),
                (SimpleDraweeView) findViewById(R.id.iv_refund_photo2),
                (SimpleDraweeView) findViewById(R.id.iv_refund_photo3) };
        ll_refuse_reason = (LinearLayout) findViewById(R.id.ll_refuse_reason);
        tv_refuse_reason = (TextView) findViewById(R.id.tv_refuse_reason);
        tv_refuse_explain = (TextView) findViewById(R.id.tv_refuse_explain);
        refusePhotos = new SimpleDraweeView[] {
                (SimpleDraweeView) findViewById(R.id.iv_refuse_photo1),
                (SimpleDraweeView) findViewById(R.id.iv_refuse_photo2),
                (SimpleDraweeView) findViewById(R.id.iv_refuse_photo3) };
        rl_button_visibility = (RelativeLayout) findViewById(R.id.rl_button_visibility);
        tv_conn_buyer = (TextView) findViewById(R.id.tv_conn_buyer);
        tv_conn_official = (TextView) findViewById(R.id.tv_conn_official);
        tv_refuse_refund = (TextView) findViewById(R.id.tv_refuse_refund);
        tv_agree_refund = (TextView) findViewById(R.id.tv_agree_refund);
    }

    @Override
    protected void initData() {
        zm_tv_header.setText("退款详情");
        // Order number from the launching Intent; it goes into both requests and is handed to
        // RefuseApplyActivity. A missing extra leaves it null.
        ordersn = getIntent().getStringExtra("ordersn");
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        ll_delivery_state.setOnClickListener(this);
        tv_conn_buyer.setOnClickListener(this);
        tv_conn_official.setOnClickListener(this);
        tv_refuse_refund.setOnClickListener(this);
        tv_agree_refund.setOnClickListener(this);
        // All six slots get listeners; showPhotos only hides unused slots, and a GONE view
        // receives no clicks, so only slots with a picture react.
        for (SimpleDraweeView photo : refundPhotos) {
            photo.setOnClickListener(this);
        }
        for (SimpleDraweeView photo : refusePhotos) {
            photo.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        mFragementPageName = "卖家-退款详情";
        // Reloads on every return, so a refusal made in RefuseApplyActivity shows when it closes.
        visitInternet();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "卖家-退款详情";
        super.onPause();
    }

    /**
     * Loads the order with its refund request; the reply comes as message 1.
     */
    private void visitInternet() {
        // The session's mAuth goes in the query string, while the order number travels in
        // postData.
        String url = UserStatusManager.apiUrl + "&mod=Seller&act=orderDetail&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> postData = new HashMap<String, Object>();
            postData.put("ordersn", ordersn);
            // The anonymous subclass decides the parsed type: getSellerOrderDetail's result is
            // what mHandler expects as a HashMap for message 1.
            mSimpleTask = new SimpleTask(this, postData, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().getSellerOrderDetail(response);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Agrees to the refund (or, after the goods came back, confirms them and refunds); the reply
     * comes as message 2.
     */
    private void agreeRefund() {
        String url = UserStatusManager.apiUrl + "&mod=Seller&act=agreeRefund&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> postData = new HashMap<String, Object>();
            postData.put("ordersn", ordersn);
            mSimpleTask = new SimpleTask(this, postData, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseMessage(response);
                }
            };
            mSimpleTask.setShowDialog(true);
            // what 2 routes this reply to the branch of mHandler that toasts, broadcasts and
            // reloads, keeping it apart from order-detail replies.
            mSimpleTask.setWhat(2);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    private Handler mHandler = new UserInfoHandler(this) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // Only a map replaces result; any other reply object is ignored, leaving the
                    // previous result and views in place.
                    if (message.obj instanceof HashMap) {
                        result = (HashMap<String, Object>) message.obj;
                        analysisResult();
                        // The content block is made visible only after the views have been filled
                        // from a parsed order.
                        ll_total_visible.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // The text returned by parseMessage is shown as it comes from the server.
                    Toast.makeText(getApplicationContext(), (String) message.obj, Toast.LENGTH_SHORT).show();
                    // The seller's order lists refresh on this action, as after a refusal.
                    Intent intent = new Intent();
                    intent.setAction("com.garviria.adapter.market.SellerGoodsManagerListAdapter.update");
                    sendBroadcast(intent);
                    // Reloading instead of editing views keeps the sections and buttons in step
                    // with the stat the server now reports.
                    visitInternet();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the views from the loaded order and shows what fits its refund state.
     */
    @SuppressWarnings("unchecked")
    private void analysisResult() {
        // stat drives the section choice below; an absent stat matches none of the codes and falls
        // to the last branch, which hides the button bar.
        stat = (String) result.get("stat");
        String preNav = (String) result.get("preNav");
        tv_stat_tip.setText((String) result.get("statTip"));
        String countdownTip = (String) result.get("countdownTip");
        // A missing or empty countdown text hides the line instead of leaving an empty gap.
        if (countdownTip == null || "".equals(countdownTip)) {
            tv_countdown_tip.setVisibility(View.GONE);
        } else {
            tv_countdown_tip.setVisibility(View.VISIBLE);
            tv_countdown_tip.setText(countdownTip);
        }

        // An empty courier name means a face-to-face trade, with no tracking page to open.
        String deliverytitle = (String) result.get("deliverytitle");
        if (deliverytitle == null || "".equals(deliverytitle)) {
            tv_delivery_content.setText("当面交易");
            tv_delivery_time.setText("发货时间：无");
            iv_check_delivery.setVisibility(View.GONE);
            ll_delivery_state.setEnabled(false);
        } else {
            tv_delivery_content.setText("物流公司：" + deliverytitle);
            tv_delivery_time.setText("快递单号：" + result.get("deliverysn"));
            iv_check_delivery.setVisibility(View.VISIBLE);
            ll_delivery_state.setEnabled(true);
        }

        tv_buyer_name.setText("买家：" + result.get("buyerName"));
        tv_buyer_mobile.setText("电话：" + result.get("mobile"));

        // Where the buyer sends the goods back: the seller's own address.
        tv_name.setText((String) result.get("sellerName"));
        tv_mobile.setText((String) result.get("sellerMobile"));
        tv_receive_location.setText("收货地址：" + result.get("sellerAddress"));
        // Colours characters 0 to 4, exactly the five-character label 收货地址：, with text666, leaving
        // the address itself in the view's default colour.
        SpanUtils.setColorSpan(tv_receive_location, 0, 5, getResources().getColor(R.color.text666));

        tv_refund_reason.setText("退款原因：" + result.get("reason"));
        tv_refund_money.setText("退款金额：¥" + result.get("amount"));
        showText(tv_refund_explain, (String) result.get("reaMessage"));
        // toList turns a missing list into an empty one, so showPhotos can call size, and gives
        // the pager a list of this activity's own.
        imageList = toList((List<String>) result.get("attachment"));
        showPhotos(refundPhotos, imageList);

        tv_refuse_reason.setText("拒绝原因：" + result.get("refuseReason"));
        showText(tv_refuse_explain, (String) result.get("refuseReaMessage"));
        refusePhotoList = toList((List<String>) result.get("refuseAttachment"));
        showPhotos(refusePhotos, refusePhotoList);

        // Every state-dependent part is hidden first and only re-shown by its stat's branch, so a
        // reload after a state change leaves nothing from the old state visible.
        ll_delivery_state.setVisibility(View.GONE);
        ll_receive_location.setVisibility(View.GONE);
        ll_refuse_reason.setVisibility(View.GONE);
        tv_conn_buyer.setVisibility(View.GONE);
        tv_conn_official.setVisibility(View.GONE);
        tv_refuse_refund.setVisibility(View.GONE);
        tv_agree_refund.setVisibility(View.GONE);
        // The button bar is shown by default and hidden only in the final branch, which covers 34
        // and any unknown code.
        rl_button_visibility.setVisibility(View.VISIBLE);
        if ("30".equals(stat)) {
            // 买家申请退款，等待卖家处理
            tv_agree_refund.setText("同意退款");
            tv_agree_refund.setVisibility(View.VISIBLE);
            tv_refuse_refund.setVisibility(View.VISIBLE);
            tv_conn_buyer.setVisibility(View.VISIBLE);
        } else if ("31".equals(stat)) {
            // 卖家已同意，等待买家退货
            ll_receive_location.setVisibility(View.VISIBLE);
            tv_conn_buyer.setVisibility(View.VISIBLE);
        } else if ("32".equals(stat)) {
            // 买家已退货，等待卖家确认收货
            ll_delivery_state.setVisibility(View.VISIBLE);
            ll_receive_location.setVisibility(View.VISIBLE);
            tv_agree_refund.setText("确认收货并退款");
            tv_agree_refund.setVisibility(View.VISIBLE);
            tv_refuse_refund.setVisibility(View.VISIBLE);
            tv_conn_buyer.setVisibility(View.VISIBLE);
        } else if ("33".equals(stat)) {
            // 卖家已拒绝
            ll_refuse_reason.setVisibility(View.VISIBLE);
            tv_conn_buyer.setVisibility(View.VISIBLE);
            tv_conn_official.setVisibility(View.VISIBLE);
        } else if ("35".equals(stat)) {
            // 收到退货后拒绝
            ll_delivery_state.setVisibility(View.VISIBLE);
            ll_receive_location.setVisibility(View.VISIBLE);
            ll_refuse_reason.setVisibility(View.VISIBLE);
            tv_conn_official.setVisibility(View.VISIBLE);
        } else {
            // 34: the refund is closed; goods that went back keep their delivery and address shown.
            if ("34".equals(stat) && "take".equals(preNav)) {
                ll_delivery_state.setVisibility(View.VISIBLE);
                ll_receive_location.setVisibility(View.VISIBLE);
            }
            rl_button_visibility.setVisibility(View.GONE);
        }
    }

    private static ArrayList<String> toList(List<String> list) {
        // Example: null gives a new empty list; ["a.jpg"] gives a separate list holding "a.jpg".
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** Shows text, or hides the view for an empty text. */
    private void showText(TextView view, String text) {
        if (text == null || "".equals(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /** One view per picture, at most three; the views without a picture are hidden. */
    private void showPhotos(SimpleDraweeView[] views, List<String> photos) {
        // Walks the slots, not the photos: with two photos, slots 0 and 1 load thumbnails and slot
        // 2 is hidden; a fourth photo has no slot but stays in the list the pager opens.
        for (int i = 0; i < views.length; i++) {
            if (i < photos.size()) {
                // Each stored path is appended to thumbUrl300, so the lists hold paths relative to
                // that base.
                views[i].setImageURI(Uri.parse(UserStatusManager.thumbUrl300 + photos.get(i)));
                views[i].setVisibility(View.VISIBLE);
            } else {
                views[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.ll_delivery_state:
                Intent browser = new Intent(this, BrowserActivity.class);
                browser.putExtra("title", "查看物流");
                // Takes deliveryurl from the last load; in the face-to-face case the row is
                // disabled and never gets here.
                browser.putExtra("url", (String) result.get("deliveryurl"));
                startActivity(browser);
                break;
            case R.id.iv_refund_photo1:
                // The tapped slot's index opens the pager at the same position within the full
                // picture list.
                PublicMethodUtil.getInstance().openImagePager(this, 0, imageList);
                break;
            case R.id.iv_refund_photo2:
                PublicMethodUtil.getInstance().openImagePager(this, 1, imageList);
                break;
            case R.id.iv_refund_photo3:
                PublicMethodUtil.getInstance().openImagePager(this, 2, imageList);
                break;
            case R.id.iv_refuse_photo1:
                PublicMethodUtil.getInstance().openImagePager(this, 0, refusePhotoList);
                break;
            case R.id.iv_refuse_photo2:
                PublicMethodUtil.getInstance().openImagePager(this, 1, refusePhotoList);
                break;
            case R.id.iv_refuse_photo3:
                PublicMethodUtil.getInstance().openImagePager(this, 2, refusePhotoList);
                break;
            case R.id.tv_conn_buyer:
                // The chat target ids come from the last loaded order, buyerUid here and
                // officialuid below.
                chat((String) result.get("buyerUid"));
                break;
            case R.id.tv_conn_official:
                chat((String) result.get("officialuid"));
                break;
            case R.id.tv_refuse_refund:
                Intent refuse = new Intent(this, RefuseApplyActivity.class);
                refuse.putExtra("ordersn", ordersn);
                startActivity(refuse);
                break;
            case R.id.tv_agree_refund:
                // Both agreeing states use the same agreeRefund call, and only the dialog wording
                // differs by stat; onConfirm sends the request, while cancelling sends nothing.
                AbstractDialogFactory dialogFactory = new AbstractDialogFactory() {
                    @Override
                    protected void onConfirm() {
                        agreeRefund();
                    }

                    @Override
                    protected void onCancel() {
                    }
                };
                if ("32".equals(stat)) {
                    dialogFactory.createTypeSetDialog(this, "确认收货", "确认已收到退货并退款给买家？");
                } else {
                    dialogFactory.createTypeSetDialog(this, "同意退款", "是否同意买家的退款申请？");
                }
                break;
            default:
                break;
        }
    }

    private void chat(String targetUid) {
        // Chat needs a logged-in user; otherwise the login screen is opened instead of a chat.
        if (World.Is_login()) {
            // The user's own uid comes from shared preferences, with an empty fallback, and is
            // passed to ChatLauncher along with the target.
            String uid = World.sharedPreferences.getString("uid", "");
            ChatLauncher.launchChat(this, targetUid, uid);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
