/*
 * Binds a seller's service orders into list rows. The layout and buttons depend on the tab string
 * given to the constructor ("ing", "finish" or "refund") and on each row's "status" value.
 * mGetView reuses or inflates a row, fills it from the row's map, then attaches fresh click
 * listeners that capture that row's map, status and position. Agreeing to or refusing a refund
 * goes through two ConfirmDialogs that are created on first click and then reused; the clicked
 * position is stored in mSelectedPosition first, and the dialog's onConfirm reads it to pick the
 * order number sent with the request. The other buttons and the row itself start activities or a
 * chat through one shared Intent.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.ServerOrderDetailActivity;
import com.garviria.activity.ServerRateDetailActivity;
import com.garviria.activity.ServerRecordActivity;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;
import java.util.List;

public class SellerServerManagerListAdapter extends MyBaseAdapter {
    private Context context;
    private List<HashMap<String, Object>> list;
    /**
     * Handler passed to PublicMethodUtil.requestUrl for the agree and deny refund requests; this
     * class itself never reads from it.
     */
    private Handler mHandler;
    private ConfirmDialog mHintDialog;
    /**
     * Tab mode fixed at construction and compared with "ing", "finish" and "refund" both when
     * binding and when handling clicks; any other value matches no mode branch.
     */
    private String mNav;
    /**
     * One Intent reused for every activity launch from this adapter; setClass and putExtra replace
     * the target and the named extras each time, while extras put under other keys by an earlier
     * launch stay on it.
     */
    private Intent mIntent = new Intent();
    /**
     * Map handed to ChatLauncher when an ongoing service is continued; each such click overwrites
     * the same six keys, so it describes the last clicked row.
     */
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * Created on the first agree click and then kept, so its onConfirm cannot capture a row and
     * reads mSelectedPosition instead.
     */
    private ConfirmDialog mAgreeHintDialog;
    /**
     * Created on the first refuse click and then kept; like the agree dialog, it reads
     * mSelectedPosition when confirmed.
     */
    private ConfirmDialog mRefudeHintDialog;
    // Row whose refund confirmation dialog was last opened
    private int mSelectedPosition;
    /**
     * The list is held by reference, so changes the caller makes to it appear at the next bind and
     * at confirm time in the refund dialogs.
     */
    public SellerServerManagerListAdapter(final Context context, final Handler handler, final List<HashMap<String, Object>> list, final String status) {
        super(context, list);
        this.context = context;
        mHandler = handler;
        this.list = list;
        mNav = status;

        //确认框实现的方法
        if (mHintDialog == null) {
            mHintDialog = new ConfirmDialog() {
                @Override
                protected void onConfirm() {

                }

                @Override
                protected void onCancel() {
                }
            };
        }
    }

    @Override
    public Object getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Item ids are just positions, so an id names a different order once the list changes.
        return position;
    }

    @Override
    public View mGetView(final int position, View convertView, final ViewGroup parent) {
        SellerManagerViewHolder holder;

        // With no row to recycle, the layout is inflated and its views are cached in a holder
        // stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            holder = new SellerManagerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buyer_server_manager, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_uname);
            holder.tipText = (TextView) convertView.findViewById(R.id.tv_tip);
            holder.orderImage = (ImageView) convertView.findViewById(R.id.submit_order_img);
            holder.priceText = (TextView) convertView.findViewById(R.id.submit_order_price);
            holder.canText = (TextView) convertView.findViewById(R.id.submit_order_can);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.operationText1 = (TextView) convertView.findViewById(R.id.tv_oprtion1);
            holder.operationText2 = (TextView) convertView.findViewById(R.id.tv_oprtion2);
            holder.operationText3 = (TextView) convertView.findViewById(R.id.tv_oprtion3);

            convertView.setTag(holder);
        } else {
            holder = (SellerManagerViewHolder) convertView.getTag();
        }


        /***********************************数据宣染区************************************************/
        if (holder == null && convertView.getTag() == null) {

            holder = new SellerManagerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buyer_server_manager, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_uname);
            holder.tipText = (TextView) convertView.findViewById(R.id.tv_tip);
            holder.orderImage = (ImageView) convertView.findViewById(R.id.submit_order_img);
            holder.priceText = (TextView) convertView.findViewById(R.id.submit_order_price);
            holder.canText = (TextView) convertView.findViewById(R.id.submit_order_can);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.operationText1 = (TextView) convertView.findViewById(R.id.tv_oprtion1);
            holder.operationText2 = (TextView) convertView.findViewById(R.id.tv_oprtion2);
            holder.operationText3 = (TextView) convertView.findViewById(R.id.tv_oprtion3);

            convertView.setTag(holder);
        }

        // With a null or empty list nothing is bound and no listeners are set; the row is returned
        // as inflated or recycled.
        if (list != null && list.size() > 0) {
            final HashMap<String, Object> map = list.get(position);
            final String status = (String) map.get("status");
            final String attachment = (String) map.get("attachment");

            //注:记得判断头像是否为空
            holder.avatar.setImageBitmap(null);
            // Clearing the bitmap and restoring the placeholder before the asynchronous load keeps
            // a recycled row from showing the previous row's avatar until the new one arrives.
            holder.avatar.setBackgroundResource(R.drawable.moren_head);
            World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + (String) map.get("avatar"), holder.avatar);
            holder.userName.setText((String) map.get("uname"));
            // A null or empty attachment hides the order image; otherwise it goes through the same
            // clear, placeholder and load steps at the 300 thumbnail prefix.
            if (null != attachment && !"".equals(attachment)) {
                holder.orderImage.setVisibility(View.VISIBLE);
                holder.orderImage.setImageBitmap(null);
                holder.orderImage.setBackgroundResource(R.drawable.cang300);
                World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + attachment, holder.orderImage);
            } else {
                holder.orderImage.setVisibility(View.GONE);
            }
            holder.canText.setText((String) map.get("skill"));
            // String concatenation turns a missing price into "null/次".
            holder.priceText.setText((String) map.get("price") + "/次");
            // The third button is visible in every mode, so only the first two are toggled per
            // mode.
            holder.operationText3.setVisibility(View.VISIBLE);
            final String dateline = (String) map.get("dateline");
            // In "ing" mode the time is characters 5 to 9 of "dateline", so that value needs at
            // least 10 characters or substring throws. The tip shows the end time, and only the
            // third button remains, themed and labelled "继续服务"; its click opens the chat.
            if ("ing".equals(mNav)) {

                holder.timeText.setText(dateline.substring(5, 10));
                holder.tipText.setText("服务结束时间:" + (String) map.get("endtime"));
                holder.operationText1.setVisibility(View.GONE);
                holder.operationText2.setVisibility(View.GONE);
                holder.operationText3.setText("继续服务");
                holder.operationText3.setBackgroundResource(R.drawable.rectange_themecolor);
                holder.operationText3.setTextColor(context.getResources().getColor(R.color.white));

            } else if ("finish".equals(mNav)) {

                // "finish" takes its date from "endtime" instead, with the same 10-character
                // requirement.
                String endTime1 = (String) map.get("endtime");
                holder.timeText.setText(endTime1.substring(5, 10));
                holder.tipText.setText("交易完成");
                holder.operationText1.setVisibility(View.GONE);

                // Only status "50" gets the "查看评价" button, whose click opens the rating detail.
                if ("50".equals(status)) {
                    holder.operationText2.setText("查看评价");
                    holder.operationText2.setVisibility(View.VISIBLE);
                } else {
                    holder.operationText2.setVisibility(View.GONE);
                }
                holder.operationText3.setText("服务记录");
                holder.operationText3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
                holder.operationText3.setTextColor(context.getResources().getColor(R.color.text333));

            } else if ("refund".equals(mNav)) {

                holder.timeText.setText(dateline.substring(5, 10));
                holder.operationText3.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
                holder.operationText3.setTextColor(context.getResources().getColor(R.color.text333));
                // Status "30" shows both the agree and refuse buttons. "72", "31" and "70" show as
                // refunded and "33" as refused, each with only the record button left.
                if ("30".equals(status)) {
                    holder.tipText.setText("买家申请退款");
                    holder.operationText1.setVisibility(View.VISIBLE);
                    holder.operationText2.setVisibility(View.VISIBLE);
                    holder.operationText1.setText("同意退款");
                    holder.operationText2.setText("拒绝退款");
                    holder.operationText3.setText("服务记录");
                } else if ("72".equals(status) || "31".equals(status)||"70".equals(status)) {
                    holder.tipText.setText("退款完成");
                    holder.operationText1.setVisibility(View.GONE);
                    holder.operationText2.setVisibility(View.GONE);
                    holder.operationText3.setText("服务记录");
                } else if ("33".equals(status)) {
                    holder.tipText.setText("拒绝退款");
                    holder.operationText1.setVisibility(View.GONE);
                    holder.operationText2.setVisibility(View.GONE);
                    holder.operationText3.setText("服务记录");
                }
            }

            // Listeners are set again on every bind so they capture this row's map, status and
            // position rather than those of the row the view last showed.
            holder.operationText1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /***********************************点击事件区************************************************/

                    if ("refund".equals(mNav)) {
                        if ("30".equals(status)) {
                            // The clicked row is recorded before the shared dialog is shown;
                            // onConfirm looks up "ordersn" through this index in the list as it is
                            // at confirm time.
                            mSelectedPosition = position;
                            if (mAgreeHintDialog == null) {
                                mAgreeHintDialog = new ConfirmDialog() {
                                    @Override
                                    protected void onConfirm() {
                                        // The URL carries the "auth" value from shared preferences
                                        // (empty if absent) and the order number; the request is
                                        // made with the constructor's handler and true as the last
                                        // argument.
                                        String auth = World.sharedPreferences
                                                .getString("auth", "");
                                        String ordersn = (String) list.get(
                                                mSelectedPosition).get("ordersn");
                                        String url = UserStatusManager.apiUrl
                                                + "&mod=Service&act=agreeRefund&auth="
                                                + auth + "&ordersn" + "="
                                                + ordersn;
                                        PublicMethodUtil.getInstance()
                                                .requestUrl(context, mHandler,
                                                        url, true);

                                    }

                                    @Override
                                    protected void onCancel() {

                                    }
                                };


                            }
                                // The dialog is shown on every click, whether it was just created
                                // or reused.
                                mAgreeHintDialog.createTypeSetDialog(
                                        context,
                                        "温馨提示", "同意退款么");
                        }
                    }
                }
            });
            /***********************************点击事件区************************************************/
            holder.operationText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /***********************************点击事件区************************************************/
                    if ("finish".equals(mNav)) {
                        // In "finish" mode the second button acts only for status "50", opening
                        // the rating detail by "orderid".
                        if ("50".equals(status)) {
                            mIntent.setClass(context, ServerRateDetailActivity.class);
                            mIntent.putExtra("orderid", (String)map.get("orderid"));
                            context.startActivity(mIntent);
                        }
                    } else if ("refund".equals(mNav)) {
                        // The refuse path does not check status again; binding shows this button
                        // in refund mode for status "30".
                        mSelectedPosition = position;
                        if (mRefudeHintDialog == null) {

                            mRefudeHintDialog = new ConfirmDialog() {
                                @Override
                                protected void onConfirm() {
                                    String auth = World.sharedPreferences
                                            .getString("auth", "");
                                    String ordersn = (String) list.get(
                                            mSelectedPosition).get("ordersn");
                                    // Same request as the agree path except that act is
                                    // denyRefund.
                                    String url = UserStatusManager.apiUrl
                                            + "&mod=Service&act=denyRefund&auth="
                                            + auth + "&ordersn" + "=" + ordersn;
                                    PublicMethodUtil.getInstance()
                                            .requestUrl(context, mHandler, url,
                                                    true);
                                }

                                @Override
                                protected void onCancel() {

                                }
                            };

                        }
                            mRefudeHintDialog.createTypeSetDialog(
                                    context,
                                    "温馨提示", "确定拒绝退款么");
                    }
                    /***********************************点击事件区************************************************/
                }
            });
            holder.operationText3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In "ing" mode the third button opens a chat. It passes the row's "uid", the
                    // stored "uid", the order fields with isBuyer "no" in the shared result map,
                    // and "Server" as the last argument.
                    if ("ing".equals(mNav)) {
                        String buyUid = World.sharedPreferences.getString("uid", "");
                        String sellUid = (String) map.get("uid");
                        result.put("ordersn", (String) map.get("ordersn"));
                        result.put("attachment", attachment);
                        result.put("skill", (String) map.get("skill"));
                        result.put("price", (String) map.get("price"));
                        result.put("endtime", (String) map.get("endtime"));
                        result.put("isBuyer","no");
                        ChatLauncher.launchChat(context,sellUid,buyUid, result,
                                "Server");
                    } else {
                        // In every other mode the third button opens the service record for the
                        // order, with where_page set to "order".
                        mIntent.setClass(context, ServerRecordActivity.class);
                        mIntent.putExtra("ordersn", (String)map.get("ordersn"));
                        mIntent.putExtra("where_page", "order");
                        context.startActivity(mIntent);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere else on the row opens the order detail for its "ordersn".
                    mIntent.setClass(context, ServerOrderDetailActivity.class);
                    mIntent.putExtra("ordersn", (String)map.get("ordersn"));
                    context.startActivity(mIntent);
                }
            });
        }


        return convertView;
    }

    /**
     * Caches a row's views so findViewById runs once per inflated row.
     */
    class SellerManagerViewHolder {
        CircleImageView avatar;
        TextView userName;
        TextView tipText;
        TextView timeText;
        ImageView orderImage;
        TextView priceText;
        TextView canText;
        TextView operationText1;
        TextView operationText2;
        TextView operationText3;
    }
}
