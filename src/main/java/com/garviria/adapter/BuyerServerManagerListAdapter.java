/*
 * Binds each order row of a buyer's service-order list and wires its buttons. The nav string
 * ("ing", "finish" or "refund") decides the tip text, the labels on up to three option buttons and
 * what each button does. mGetView inflates or reuses a row through ViewHolder, fills it from the
 * HashMap at that position, then attaches click listeners that read the same map and its status.
 * Buttons start an activity through the shared mIntent and result fields, open a chat through
 * ChatLauncher, or confirm and send a cancelRefund request whose reply goes to the Handler passed
 * in. The nav string is fixed at construction, so one adapter serves one tab.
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
import com.garviria.activity.ServerRateActivity;
import com.garviria.activity.ServerRateDetailActivity;
import com.garviria.activity.ServerRecordActivity;
import com.garviria.activity.ServerRefundActivity;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

public class BuyerServerManagerListAdapter extends MyBaseAdapter {
    private Context context;
    private List<HashMap<String, Object>> list;
    private ConfirmDialog mHintDialog;
    /**
     * One Intent is reused for every launch from every row; setClass and putExtra replace only the
     * class and the keys they touch, so extras put by an earlier click stay on it for later
     * launches.
     */
    private Intent mIntent = new Intent();
    /**
     * Receives the response of the cancelRefund request started from either confirm dialog.
     */
    private Handler mHandler;
    /**
     * Tab selector compared against "ing", "finish" and "refund"; any other value sets no tip,
     * time or option labels, and makes option taps do nothing.
     */
    private String mNav;
    /**
     * Extras map sent under the "result" key; it is shared by all rows and never cleared, so keys
     * put by an earlier click, such as endtime or isBuyer, remain in it.
     */
    private HashMap<String, Object> result = new HashMap<String, Object>();

    public BuyerServerManagerListAdapter(Context context, Handler handler, List<HashMap<String, Object>> list, String nav) {
        super(context, list);
        this.context = context;
        this.mHandler = handler;
        this.list = list;
        this.mNav = nav;
        if (mHintDialog == null) {
            mHintDialog = new ConfirmDialog() {
                // 重写父类方法
                @Override
                protected void onConfirm() {
                }

                @Override
                protected void onCancel() {
                }
            };
        }
    }

    /**
     * Always null; rows read their data from list by position inside mGetView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Always 0 for every row.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        CircleImageView avatar;
        TextView userName;
        TextView tip;
        ImageView image;
        TextView price;
        TextView cancelButton;
        TextView time;
        TextView option1;
        TextView option2;
        TextView option3;
    }

    /**
     * Reuses convertView's holder when given, otherwise inflates item_buyer_server_manager. It
     * then resets and fills the views from this position's map, so a recycled row does not keep
     * the previous order's values. Fresh listeners capture this row's map, status and attachment.
     */
    @Override
    public View mGetView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = null;
        if (convertView == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_buyer_server_manager, null);
            holder.avatar = (CircleImageView) v.findViewById(R.id.iv_avatar);
            holder.userName = (TextView) v.findViewById(R.id.tv_uname);
            holder.tip = (TextView) v.findViewById(R.id.tv_tip);
            holder.image = (ImageView) v.findViewById(R.id.submit_order_img);
            holder.price = (TextView) v.findViewById(R.id.submit_order_price);
            holder.cancelButton = (TextView) v.findViewById(R.id.submit_order_can);
            holder.time = (TextView) v.findViewById(R.id.tv_time);
            holder.option1 = (TextView) v.findViewById(R.id.tv_oprtion1);
            holder.option2 = (TextView) v.findViewById(R.id.tv_oprtion2);
            holder.option3 = (TextView) v.findViewById(R.id.tv_oprtion3);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        // Fallback when a reused view carries no tag: a new row and holder are inflated, so the
        // holder fields below are not read from a null holder.
        if (holder == null && v.getTag() == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_buyer_server_manager, null);
            holder.avatar = (CircleImageView) v.findViewById(R.id.iv_avatar);
            holder.userName = (TextView) v.findViewById(R.id.tv_uname);
            holder.tip = (TextView) v.findViewById(R.id.tv_tip);
            holder.image = (ImageView) v.findViewById(R.id.submit_order_img);
            holder.price = (TextView) v.findViewById(R.id.submit_order_price);
            holder.cancelButton = (TextView) v.findViewById(R.id.submit_order_can);
            holder.time = (TextView) v.findViewById(R.id.tv_time);
            holder.option1 = (TextView) v.findViewById(R.id.tv_oprtion1);
            holder.option2 = (TextView) v.findViewById(R.id.tv_oprtion2);
            holder.option3 = (TextView) v.findViewById(R.id.tv_oprtion3);
            v.setTag(holder);
        }
        // With a null or empty list the row is returned unfilled and without listeners.
        if (list != null && list.size() > 0) {
            // 获得当前item的数据源
            final HashMap<String, Object> map = list.get(position);
            final String status=(String) map.get("status");
            final String attachment = (String) map.get("attachment");
            // Clearing the bitmap and showing the default head before the asynchronous load keeps
            // a recycled row from showing the previous avatar meanwhile; the URL is the 150
            // thumbnail prefix plus the avatar path.
            holder.avatar.setImageBitmap(null);
            holder.avatar.setBackgroundResource(R.drawable.moren_head);
            World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150 + (String) map.get("avatar"), holder.avatar);
            holder.userName.setText((String) map.get("uname"));
            // A null or empty attachment hides the image; otherwise the 300 thumbnail loads over a
            // placeholder background.
            if (attachment != null && !"".equals(attachment)) {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(null);
                holder.image.setBackgroundResource(R.drawable.cang200);
                World.scrollimageloader.loadImage(UserStatusManager.thumbUrl300 + attachment, holder.image);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.cancelButton.setText((String) map.get("skill"));
            // Price gets a "/次" suffix, e.g. "30" is shown as "30/次".
            holder.price.setText((String) map.get("price") + "/次");
            String dateline = (String) map.get("dateline");
            // option3 is hidden first and shown again only in the "ing" branch and for refund
            // status "33", so a recycled row does not keep a third button from an earlier order.
            holder.option3.setVisibility(View.GONE);
            if ("ing".equals(mNav)) {
                // 服务中
                holder.time.setText(dateline.substring(5, 10));
                holder.tip.setText("服务结束时间:" + (String) map.get("endtime"));
                holder.option1.setVisibility(View.VISIBLE);
                holder.option2.setVisibility(View.VISIBLE);
                holder.option3.setVisibility(View.VISIBLE);
                holder.option1.setText("申请退款");
                holder.option2.setText("评价");
                holder.option3.setText("继续咨询");
                holder.option3.setBackgroundResource(R.drawable.rectange_themecolor);
                holder.option3.setTextColor(context.getResources().getColor(R.color.white));
            } else if ("finish".equals(mNav)) {
                // 已完成
                String endTime = (String) map.get("endtime");
                holder.time.setText(endTime.substring(5, 10));
                holder.tip.setText("交易完成");
                holder.option1.setVisibility(View.VISIBLE);
                holder.option2.setVisibility(View.VISIBLE);
                // Status "50" labels option1 for viewing an existing rating and any other status
                // labels it as awaiting a rating; option1's click handler branches on the same
                // check.
                if ("50".equals(status)) {
                    holder.option1.setText("查看评价");
                } else {
                    holder.option1.setText("待评价");
                }
                holder.option2.setText("服务记录");
                holder.option2.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
                holder.option2.setTextColor(context.getResources().getColor(R.color.text333));
            } else if ("refund".equals(mNav)) {
                // 退款中
                holder.time.setText(dateline.substring(5, 10));
                // The refund status picks the layout: "30" offers cancelling the refund plus the
                // record; "72", "31" and "70" show only the record; and "33" spreads official
                // intervention, cancelling and the record over all three buttons. Other statuses
                // set no tip or labels here.
                if ("30".equals(status)) {
                    holder.tip.setText("等待卖家处理");
                    holder.option1.setVisibility(View.VISIBLE);
                    holder.option1.setText("取消退款");
                    holder.option2.setText("服务记录");
                } else if ("72".equals(status)||"31".equals(status)||"70".equals(status)) {
                    holder.tip.setText("退款完成");
                    holder.option1.setVisibility(View.GONE);
                    holder.option2.setText("服务记录");
                } else if ("33".equals(status)) {
                    holder.tip.setText("卖家拒绝退款");
                    holder.option1.setVisibility(View.VISIBLE);
                    holder.option1.setText("官方介入");
                    holder.option2.setText("取消退款");
                    holder.option3.setVisibility(View.VISIBLE);
                    holder.option3.setText("服务记录");
                }
                // Every refund status gets the grey-bordered white style on option2.
                holder.option2.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);
                holder.option2.setTextColor(context.getResources().getColor(R.color.text333));
            }
            // option1 actions follow the labels set above for the same nav and status.
            holder.option1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ("ing".equals(mNav)) {
                        // The refund request screen receives only ordersn inside the shared result
                        // map.
                        mIntent.setClass(context, ServerRefundActivity.class);
                        result.put("ordersn", (String) map.get("ordersn"));
                        mIntent.putExtra("result", result);
                        context.startActivity(mIntent);
                    } else if ("finish".equals(mNav)) {
                        // Status "50" opens the rating detail with orderid as a plain string
                        // extra; otherwise the rating form gets ordersn, attachment, skill and
                        // price inside result.
                        if("50".equals(status)){
                            mIntent.setClass(context, ServerRateDetailActivity.class);
                            mIntent.putExtra("orderid",(String) map.get("orderid"));
                            context.startActivity(mIntent);
                        }else {
                            mIntent.setClass(context, ServerRateActivity.class);
                            result.put("ordersn", (String) map.get("ordersn"));
                            result.put("attachment", attachment);
                            result.put("skill", (String) map.get("skill"));
                            result.put("price", (String) map.get("price"));
                            mIntent.putExtra("result", result);
                            context.startActivity(mIntent);
                        }
                    } else if ("refund".equals(mNav)) {
                        // Status "33" opens a chat from the stored uid to the order's manager uid.
                        if ("33".equals(status)) {
                            String uid = World.sharedPreferences.getString("uid", "");
                            String toUid = (String) map.get("manager");
                            ChatLauncher.launchChat(context, toUid, uid);
                        } else if("30".equals(status)){
                            ConfirmDialog confirmDialog = new ConfirmDialog() {
                                @Override
                                protected void onConfirm() {
                                    String auth = World.sharedPreferences.getString("auth", "");
                                    // ordersn is read from list by position when the dialog is
                                    // confirmed, not from the captured map, so it reflects the
                                    // list contents at that moment.
                                    String ordersn = (String) list.get(position).get("ordersn");
                                    String url = UserStatusManager.apiUrl + "&mod=Service&act=cancelRefund&auth=" + auth + "&ordersn=" + ordersn;
                                    PublicMethodUtil.getInstance().requestUrl(context, mHandler,
                                            url, true);
                                }

                                @Override
                                protected void onCancel() {

                                }
                            };
                            confirmDialog.createTypeSetDialog(context, "温馨提示", "确定取消退款");
                        }
                    }
                }
            });
            // option2 opens the rating form in "ing" and the service record in "finish". In the
            // refund tab it shows the cancel-refund confirmation for status "33" and the service
            // record for every other status.
            holder.option2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ("ing".equals(mNav)) {
                        mIntent.setClass(context, ServerRateActivity.class);
                        result.put("ordersn", (String) map.get("ordersn"));
                        result.put("attachment", attachment);
                        result.put("skill", (String) map.get("skill"));
                        result.put("price", (String) map.get("price"));
                        mIntent.putExtra("result", result);
                        context.startActivity(mIntent);
                    } else if ("finish".equals(mNav)) {
                        mIntent.setClass(context, ServerRecordActivity.class);
                        mIntent.putExtra("where_page", "order");
                        mIntent.putExtra("ordersn", (String) map.get("ordersn"));
                        context.startActivity(mIntent);
                    } else if ("refund".equals(mNav)) {
                        if ("33".equals(status)) {
                            ConfirmDialog confirmDialog = new ConfirmDialog() {
                                @Override
                                protected void onConfirm() {
                                    String auth = World.sharedPreferences.getString("auth", "");
                                    // Same cancelRefund request as option1's status "30" path,
                                    // built the same way.
                                    String ordersn = (String) list.get(position).get("ordersn");
                                    String url = UserStatusManager.apiUrl + "&mod=Service&act=cancelRefund&auth=" + auth + "&ordersn=" + ordersn;
                                    PublicMethodUtil.getInstance().requestUrl(context, mHandler,
                                            url, true);
                                }

                                @Override
                                protected void onCancel() {

                                }
                            };
                            confirmDialog.createTypeSetDialog(context, "温馨提示", "确定取消退款");
                        } else {
                            // The record screen is given where_page "order" and the ordersn.
                            mIntent.setClass(context, ServerRecordActivity.class);
                            mIntent.putExtra("where_page", "order");
                            mIntent.putExtra("ordersn", (String) map.get("ordersn"));
                            context.startActivity(mIntent);
                        }
                    }
                }
            });
            holder.option3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Continue consulting opens a chat with the seller uid and passes the order
                    // details, isBuyer "yes" and the "Server" tag to ChatLauncher.
                    if ("ing".equals(mNav)) {
                        String uid = World.sharedPreferences.getString("uid", "");
                        String toUid = (String) map.get("selleruid");
                        result.put("ordersn", (String) map.get("ordersn"));
                        result.put("attachment", attachment);
                        result.put("skill", (String) map.get("skill"));
                        result.put("price", (String) map.get("price"));
                        result.put("endtime", (String) map.get("endtime"));
                        result.put("isBuyer", "yes");
                        ChatLauncher.launchChat(context, toUid, uid, result, "Server");
                    } else if ("refund".equals(mNav)) {
                        if ("33".equals(status)) {
                            mIntent.setClass(context, ServerRecordActivity.class);
                            mIntent.putExtra("where_page", "order");
                            mIntent.putExtra("ordersn", (String) map.get("ordersn"));
                            context.startActivity(mIntent);
                        }
                    }
                }
            });
            // A tap on the row outside the option buttons opens the order detail by ordersn.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mIntent.setClass(context, ServerOrderDetailActivity.class);
                    mIntent.putExtra("ordersn", (String) map.get("ordersn"));
                    context.startActivity(mIntent);
                }
            });
        }
        return v;
    }
}
