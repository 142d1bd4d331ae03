/*
 * Binds seller auction rows from a list of string-keyed maps, laying out one of three modes chosen
 * by the action string: running auctions ("ing"), closed deals ("trade") and failed listings
 * ("fail"). mGetView keeps one ViewHolder per row and fills text and images from keys such as
 * thumb, gid and nowprice. It also wires click listeners that read the item at their captured
 * position when tapped. Network actions go through SimpleTask: remindPay sends a payment reminder
 * for a deal, and doTop polishes a running listing and, on success, marks the row and redraws the
 * list. Both need a network connection and share mHandler.
 */
package com.garviria.adapter.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.ChoiceEndTimeActivity;
import com.garviria.activity.market.EditAuctionActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.LogUtils;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerMarketAuctionListAdapter extends MyBaseAdapter {

    private Context context = null;

    /**
     * Rows are read by index straight from this list, the same reference passed to the base
     * adapter; doTop also writes into its maps.
     */
    private List<HashMap<String, Object>> list;

    /**
     * Auth value sent with reminder requests and passed by the polish click to doTop.
     */
    private String mAuth;

    /**
     * Created on the first remindPay call and reused by every later one; doTop builds its own task
     * instead.
     */
    private SimpleTask mSimpleTask;

    /**
     * Selects the row mode in mGetView; only "ing", "trade" and "fail" bind anything, and any
     * other value returns rows unfilled.
     */
    private String action;

    /**
     * Passed as the anchor argument to showShareWindow when a row is shared.
     */
    private final View ll_parent;

    private Dialog mDialog;

    /**
     * Passed to every SimpleTask this adapter creates.
     */
    private Handler mHandler;

    /** Built in the constructor, once context is set. */
    private Handler createHandler() {
        // The switch has only a default case, so all message handling is whatever UserInfoHandler
        // itself does.
        return new UserInfoHandler(context) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
        };
    }

    public SellerMarketAuctionListAdapter(Context context,
                                          List<HashMap<String, Object>> list, String auth,
                                          String action, View ll_parent, Dialog mDialog) {
        super(context, list);
        this.context = context;
        // Must follow the context assignment, because createHandler reads the context field, which
        // is still null before it.
        mHandler = createHandler();
        this.list = list;
        this.mAuth = auth;
        this.action = action;
        this.ll_parent = ll_parent;
        this.mDialog = mDialog;
    }

    @Override
    public Object getItem(int arg0) {
        // mGetView reads items straight from list by position and does not call this, so the null
        // return does not affect binding.
        return null;
    }

    /**
     * Holds the looked-up views of one inflated row so a recycled row skips the findViewById
     * calls; stored as the row's tag.
     */
    class ViewHolder {
        // 图片
        SimpleDraweeView ivAuctionImage;
        // 内容
        TextView tvAuctionMessage1;
        TextView tvAuctionMessage2;
        TextView tvAuctionMessage3;
        TextView tvPostCount;
        TextView tvAuctionTitle1;
        TextView tvAuctionTitle2;
        // 联系买家
        TextView tvConnectBuyer;

        TextView tvRemindPay;// 催付款

        TextView tvDate;

        TextView tvPolish;

        // 跳详情
        LinearLayout llAuctionDetail;

        RelativeLayout rlButtonVisibility;
        // 拍卖中布局
        LinearLayout llAuctionVisibility;
        // 失败布局
        LinearLayout llUselessVisibility;
        LinearLayout llAuctionScan;

        // 拍卖中分享
        LinearLayout llShare;
        // 失败详情
        LinearLayout llUselessScan;
        // 重新发布
        LinearLayout llAuctionReup;

        // 跳转记号
        ImageView ivInto;

        LinearLayout llPolish;

        ImageView ivPolish;

        View polishLine;

        LinearLayout llPostCount;

    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View mGetView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A fresh row is inflated and each view is looked up once; a recycled row takes its
        // ViewHolder back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflating with no parent means the root's layout_ attributes from the row layout are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_market_auction_list, null);
            vh.ivAuctionImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.iv_auction_image);
            vh.tvAuctionMessage1 = (TextView) convertView
                    .findViewById(R.id.tv_auction_message1);
            vh.tvAuctionMessage2 = (TextView) convertView
                    .findViewById(R.id.tv_auction_message2);
            vh.tvAuctionMessage3 = (TextView) convertView
                    .findViewById(R.id.tv_auction_message3);

            vh.tvAuctionTitle1 = (TextView) convertView.findViewById(R.id.tv_auction_title1);
            vh.tvAuctionTitle2 = (TextView) convertView.findViewById(R.id.tv_auction_title2);
            vh.tvConnectBuyer = (TextView) convertView.findViewById(R.id.tv_connect_buyer);
            vh.tvRemindPay = (TextView) convertView.findViewById(R.id.tv_remind_pay);
            vh.tvDate = (TextView) convertView.findViewById(R.id.tv_date);

            vh.llAuctionDetail = (LinearLayout) convertView
                    .findViewById(R.id.ll_auction_detail);

            vh.rlButtonVisibility = (RelativeLayout) convertView
                    .findViewById(R.id.rl_button_visibility);

            vh.llAuctionVisibility = (LinearLayout) convertView
                    .findViewById(R.id.ll_auction_visibility);
            vh.llUselessVisibility = (LinearLayout) convertView
                    .findViewById(R.id.ll_useless_visibility);

            vh.llAuctionScan = (LinearLayout) convertView.findViewById(R.id.ll_auction_scan);
            vh.llShare = (LinearLayout) convertView.findViewById(R.id.ll_share);

            vh.llUselessScan = (LinearLayout) convertView
                    .findViewById(R.id.ll_useless_scan);
            vh.llAuctionReup = (LinearLayout) convertView
                    .findViewById(R.id.ll_auction_reup);

            vh.ivInto = (ImageView) convertView.findViewById(R.id.iv_into);

            vh.llPolish = (LinearLayout) convertView
                    .findViewById(R.id.ll_polish);
            vh.tvPolish = (TextView) convertView.findViewById(R.id.tv_polish);
            vh.ivPolish = (ImageView) convertView.findViewById(R.id.iv_polish);
            vh.polishLine = convertView.findViewById(R.id.v_polish_line);

            vh.llPostCount = (LinearLayout) convertView
                    .findViewById(R.id.ll_post_count);

            vh.tvPostCount = (TextView) convertView.findViewById(R.id.tv_post_count);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Reached only for a recycled view that carries no tag: it is not reused, and a new row is
        // inflated and bound in its place, so the returned view can differ from the one passed in.
        if (vh == null && convertView.getTag() == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_market_auction_list, null);
            vh.ivAuctionImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.iv_auction_image);
            vh.tvAuctionMessage1 = (TextView) convertView
                    .findViewById(R.id.tv_auction_message1);
            vh.tvAuctionMessage2 = (TextView) convertView
                    .findViewById(R.id.tv_auction_message2);

            vh.tvAuctionMessage3 = (TextView) convertView
                    .findViewById(R.id.tv_auction_message3);

            vh.tvAuctionTitle1 = (TextView) convertView.findViewById(R.id.tv_auction_title1);
            vh.tvAuctionTitle2 = (TextView) convertView.findViewById(R.id.tv_auction_title2);

            vh.tvConnectBuyer = (TextView) convertView.findViewById(R.id.tv_connect_buyer);
            vh.tvRemindPay = (TextView) convertView.findViewById(R.id.tv_remind_pay);
            vh.tvDate = (TextView) convertView.findViewById(R.id.tv_date);

            vh.llAuctionDetail = (LinearLayout) convertView
                    .findViewById(R.id.ll_auction_detail);

            vh.rlButtonVisibility = (RelativeLayout) convertView
                    .findViewById(R.id.rl_button_visibility);

            vh.llAuctionVisibility = (LinearLayout) convertView
                    .findViewById(R.id.ll_auction_visibility);
            vh.llUselessVisibility = (LinearLayout) convertView
                    .findViewById(R.id.ll_useless_visibility);

            vh.llAuctionScan = (LinearLayout) convertView.findViewById(R.id.ll_auction_scan);
            vh.llShare = (LinearLayout) convertView.findViewById(R.id.ll_share);

            vh.llUselessScan = (LinearLayout) convertView
                    .findViewById(R.id.ll_useless_scan);
            vh.llAuctionReup = (LinearLayout) convertView
                    .findViewById(R.id.ll_auction_reup);

            vh.ivInto = (ImageView) convertView.findViewById(R.id.iv_into);

            vh.llPolish = (LinearLayout) convertView
                    .findViewById(R.id.ll_polish);
            vh.tvPolish = (TextView) convertView.findViewById(R.id.tv_polish);
            vh.ivPolish = (ImageView) convertView.findViewById(R.id.iv_polish);
            vh.polishLine = convertView.findViewById(R.id.v_polish_line);

            vh.llPostCount = (LinearLayout) convertView
                    .findViewById(R.id.ll_post_count);

            vh.tvPostCount = (TextView) convertView.findViewById(R.id.tv_post_count);

            convertView.setTag(vh);
        }
        // A null or empty list leaves the row as it was inflated or recycled, with nothing filled
        // in.
        if (list != null && list.size() > 0) {
            // Running auctions: shows bid count, end time and current price, the edit arrow when
            // isEdit is "1", and the scan, share and polish actions.
            if ("ing".equals(action)) {
                vh.llPostCount.setVisibility(View.VISIBLE);
                // These values are cast to String, so the map must hold strings or null under
                // these keys; thumb is appended to ApiConfig.thumbUrl150 to form the image URI.
                vh.tvPostCount.setText((String) list.get(position).get("priceNum"));
                vh.ivAuctionImage.setImageURI(Uri.parse(ApiConfig.thumbUrl150
                        + (String) list.get(position).get("thumb")));
                vh.tvAuctionMessage1.setText((String) list.get(position).get("message"));
                vh.tvAuctionMessage2.setText((String) list.get(position).get("endtime"));
                vh.tvAuctionMessage2.setTextColor(context.getResources().getColor(
                        R.color.cate_item_red));
                // Plain concatenation, so nowprice may be any type; for example a value of 12.5
                // shows as ￥12.5.
                vh.tvAuctionMessage3.setText("￥" + list.get(position).get("nowprice"));

                vh.tvAuctionMessage3.setTextColor(context.getResources().getColor(
                        R.color.cate_item_red));
                // Every branch sets both labels and all three group visibilities explicitly, so
                // nothing depends on what a recycled row showed before.
                vh.tvAuctionTitle1.setText("结束时间：");
                vh.tvAuctionTitle2.setText("当前价：");
                vh.llAuctionVisibility.setVisibility(View.VISIBLE);
                vh.rlButtonVisibility.setVisibility(View.GONE);
                vh.llUselessVisibility.setVisibility(View.GONE);
                vh.tvAuctionMessage2.setVisibility(View.VISIBLE);

                // The arrow and the row click use the same flag: only items with isEdit "1" show
                // the arrow and open EditAuctionActivity when tapped.
                if ("1".equals((String) list.get(position).get("isEdit"))) {
                    vh.ivInto.setVisibility(View.VISIBLE);
                } else {
                    vh.ivInto.setVisibility(View.GONE);
                }

                // Listeners capture position, not the item, and call list.get(position) when
                // tapped, so they act on whatever item holds that index at click time.
                vh.llAuctionDetail.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ("1".equals(list.get(position).get("isEdit"))) {
                            Intent intent = new Intent(context,
                                    EditAuctionActivity.class);
                            intent.putExtra("gid",
                                    (String) list.get(position).get("gid"));
                            context.startActivity(intent);
                        }
                    }
                });

                // Returning false leaves the long press unconsumed; the other long-click listeners
                // below work the same way.
                vh.llAuctionDetail.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                // Opens the goods detail page for this item's gid.
                vh.llAuctionScan.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                AuctionGoodsDetailActivity.class);
                        intent.putExtra("gid",
                                (String) list.get(position).get("gid"));
                        context.startActivity(intent);
                    }
                });

                vh.llAuctionScan.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                // Sharing requires login; a logged-out user is sent to LoginActivity instead, and
                // the popup layout is inflated in both cases.
                vh.llShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        View popView = View.inflate(context,
                                R.layout.popupwindow_share, null);

                        String shareTitle = (String) list.get(position).get(
                                "shareTitle");
                        String shareMessage = (String) list.get(position).get(
                                "shareMessage");
                        String shareImage = (String) list.get(position).get(
                                "shareImage");
                        String shareUrl = (String) list.get(position).get(
                                "shareUrl");
                        String gid = (String) list.get(position).get("gid");

                        if (World.Is_login()) {
                            // context is cast to Activity, so the adapter must be built with an
                            // Activity for sharing to work; the "redBagShareJungle" string is
                            // passed through unchanged.
                            ShareWindows sw = new ShareWindows((Activity) context, mDialog, gid,
                                    "redBagShareJungle");
                            sw.showShareWindow(ll_parent, popView, shareTitle,
                                    shareMessage, shareImage, shareUrl);

                        } else {
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            context.startActivity(intent);
                        }

                    }
                });

                vh.llShare.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                // Read under the exact key vaild, which doTop also writes. "1" shows the polished
                // label with eraser1, "0" shows the polish label with eraser2, and any other
                // value, null included, hides the polish button and its divider line.
                String valid = (String) list.get(position).get("vaild");

                if ("1".equals(valid)) {
                    vh.polishLine.setVisibility(View.VISIBLE);
                    vh.llPolish.setVisibility(View.VISIBLE);

                    vh.tvPolish.setText("已擦亮");

                    vh.ivPolish.setImageResource(R.drawable.eraser1);

                    vh.tvPolish.setTextColor(context.getResources().getColor(
                            R.color.textadad));

                } else if ("0".equals(valid)) {
                    vh.polishLine.setVisibility(View.VISIBLE);
                    vh.llPolish.setVisibility(View.VISIBLE);
                    vh.tvPolish.setText("擦亮");

                    vh.ivPolish.setImageResource(R.drawable.eraser2);

                    vh.tvPolish.setTextColor(context.getResources().getColor(
                            R.color.text333));
                } else {

                    vh.polishLine.setVisibility(View.GONE);
                    vh.llPolish.setVisibility(View.GONE);

                }

                // The click calls doTop with type "3" whichever state is shown; a successful reply
                // sets vaild to "1", and the redraw switches this row to the polished look.
                vh.llPolish.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doTop((String) list.get(position).get("gid"), mAuth,
                                "3", position);
                    }
                });

                vh.llPolish.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

            } else if ("trade".equals(action)) {
                vh.llPostCount.setVisibility(View.GONE);
                vh.ivAuctionImage.setImageURI(Uri.parse(ApiConfig.thumbUrl150
                        + list.get(position).get("thumb")));
                vh.tvAuctionMessage1.setText((String) list.get(position).get("message"));
                vh.tvAuctionMessage2.setText((String) list.get(position).get("dealerName"));
                vh.tvAuctionMessage3.setText("￥" + (String) list.get(position).get("nowprice"));
                vh.tvAuctionMessage3.setTextColor(context.getResources().getColor(
                        R.color.cate_item_red));
                vh.tvAuctionTitle1.setText("成交人：");
                vh.tvAuctionTitle2.setText("成交价：");
                vh.llAuctionVisibility.setVisibility(View.GONE);
                vh.rlButtonVisibility.setVisibility(View.VISIBLE);
                vh.llUselessVisibility.setVisibility(View.GONE);
                vh.tvAuctionMessage2.setVisibility(View.VISIBLE);
                vh.ivInto.setVisibility(View.GONE);
                vh.tvDate.setText((String) list.get(position).get("time"));

                vh.tvConnectBuyer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Chat needs login. The user's own uid comes from World.sharedPreferences
                        // with an empty default, and the other side is the item's dealerUid. Any
                        // exception while launching is caught and only logged, so the tap then
                        // shows nothing.
                        if (World.Is_login()) {
                            String uid = "";
                            try {
                                uid = World.sharedPreferences.getString("uid",
                                        "");
                                String dealerId = (String) list.get(position)
                                        .get("dealerUid");
                                // 跳到 聊天
                                ChatLauncher.launchChat(context, dealerId, uid);
                            } catch (Exception e) {
                                LogUtils.log("NomalThreadContentActivity",
                                        e.toString());
                            }
                        } else {
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            context.startActivity(intent);
                        }

                    }
                });

                // isNotice is compared without a cast: only the string "1" hides the reminder
                // button, while an Integer 1 or a missing key leaves it visible.
                Object isNotice = list.get(position).get("isNotice");

                if ("1".equals(isNotice)) {
                    vh.tvRemindPay.setVisibility(View.GONE);
                } else {
                    vh.tvRemindPay.setVisibility(View.VISIBLE);
                }
                // Sends this item's gid to remindPay, which reuses one shared task for all
                // reminders.
                vh.tvRemindPay.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String gid = (String) list.get(position).get("gid");
                        remindPay(gid);
                    }
                });

                // In this mode the row body opens the detail page rather than the edit page.
                vh.llAuctionDetail.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                AuctionGoodsDetailActivity.class);
                        intent.putExtra("gid",
                                (String) list.get(position).get("gid"));
                        context.startActivity(intent);
                    }
                });
            } else if ("fail".equals(action)) {
                // Failed listings: end time and failReason fill the two message slots, the
                // failed-action group is shown, polish is hidden and the arrow is always visible.
                vh.llPostCount.setVisibility(View.GONE);
                vh.ivAuctionImage.setImageURI(Uri.parse(ApiConfig.thumbUrl150
                        + (String) list.get(position).get("thumb")));
                vh.tvAuctionMessage1.setText((String) list.get(position).get("message"));
                vh.tvAuctionMessage2.setText((String) list.get(position).get("endtime"));
                vh.tvAuctionMessage3.setText((String) list.get(position).get("failReason"));
                vh.tvAuctionTitle1.setText("结束时间：");
                vh.tvAuctionTitle2.setText("失败原因：");
                vh.llAuctionVisibility.setVisibility(View.GONE);
                vh.rlButtonVisibility.setVisibility(View.GONE);
                vh.llUselessVisibility.setVisibility(View.VISIBLE);
                vh.tvAuctionMessage2.setVisibility(View.VISIBLE);
                vh.ivInto.setVisibility(View.VISIBLE);
                vh.llPolish.setVisibility(View.GONE);
                vh.llUselessScan.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                AuctionGoodsDetailActivity.class);
                        intent.putExtra("gid",
                                (String) list.get(position).get("gid"));
                        context.startActivity(intent);
                    }
                });

                vh.llUselessScan.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                // Re-publishing opens ChoiceEndTimeActivity with flag "rePublish" and the item's
                // gid.
                vh.llAuctionReup.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                ChoiceEndTimeActivity.class);
                        intent.putExtra("flag", "rePublish");
                        intent.putExtra("gid",
                                (String) list.get(position).get("gid"));
                        context.startActivity(intent);
                    }
                });

                vh.llAuctionReup.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                // Unlike the running mode, the edit page opens here without checking isEdit.
                vh.llAuctionDetail.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                EditAuctionActivity.class);
                        intent.putExtra("gid",
                                (String) list.get(position).get("gid"));
                        context.startActivity(intent);
                    }
                });

                vh.llAuctionDetail.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Sends a payment reminder for gid after a connectivity check; when offline, only a toast
     * appears and no request is made.
     */
    private void remindPay(final String gid) {
        final String url = ApiConfig.apiUrl + "&mod=Auction&act=auctionNotice";
        boolean isNetWorkStatus = World.isNetWorkConnect(context);
        if (isNetWorkStatus) {
            // The first call builds the task with its response parser and keeps it; later calls
            // reuse it, passing fresh auth and gid through buildUrl before sending again.
            if (mSimpleTask == null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("auth", mAuth);
                params.put("gid", gid);
                mSimpleTask = new SimpleTask(context, params, mHandler, url) {
                    @Override
                    protected Object parseResponse(JSONObject result) {
                        try {
                            // status is cast to Integer: 0 shows a failure toast, 1 a success
                            // toast, and any other status shows nothing. A JSONException is
                            // printed and swallowed, and the parser returns null on every path.
                            int status = (Integer) (result.get("status"));
                            if (status == 0) {
                                Toast.makeText(context, "提醒失败，请检查网络",
                                        Toast.LENGTH_SHORT).show();
                            } else if (status == 1) {
                                Toast.makeText(context, "提醒成功",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            } else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("auth", mAuth);
                params.put("gid", gid);
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(params);
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            }
        } else {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polishes a listing by posting auth, gid and type to the doTop endpoint, with a new task for
     * each call. On status 1 it writes "1" under vaild for the item at position and calls
     * notifyDataSetChanged; the server's msg is shown as a toast whatever the status.
     */
    public void doTop(final String gid, String auth, final String type, final int position) {
        String url = ApiConfig.apiUrl + "&mod=Auction&act=doTop";
        boolean is_net_work_status = World.isNetWorkConnect(context);

        if (is_net_work_status) {

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("auth", auth);
            params.put("gid", gid);
            params.put("type", type);
            SimpleTask simpleTask = new SimpleTask(context, params, mHandler,
                    url) {
                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    try {
                        String msg = (String) (jsonObject.get("msg"));
                        // 状态码
                        int status = (Integer) (jsonObject.get("status"));
                        if (status == 1) {
                            // 标记为已擦亮
                            list.get(position).put("vaild", "1");
                            notifyDataSetChanged();
                        }
                        ToastUtil.showToast(context, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            simpleTask.setWhat(2);
            simpleTask.setShowDialog(true);
            simpleTask.createRequest();
        } else {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
