/*
 * Binds a user's service listings to rows and handles taps on them. Each row shows the owner's
 * avatar, name, price per use, skill, message, view count and attached images. Each map supplies
 * avatar, uname, price, skill, message, views, attachs, uid and sid. A ServerHolder caches the
 * row's views for recycling, and one shared Intent field is reused for every navigation, so extras
 * set by earlier taps stay on it. Taps on the row or image strip open ServerDetailActivity by sid,
 * and a tap on the avatar opens PersonInfoOtherCenterActivity by uid. The withdraw area asks for
 * confirmation before sending a soldOut request with the shared handler.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.activity.ServerDetailActivity;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyServerAdapter extends MyBaseAdapter {

    private Context context;
    private List<HashMap<String, Object>> list;
    /**
     * Shared by all rows and clicks; setClass and putExtra rewrite it in place each time.
     */
    private Intent intent = new Intent();
    private Handler mHandler;
    private AbstractDialogFactory mHintDialog;

    public MyServerAdapter(Context context, Handler mHandler, List<HashMap<String, Object>> list) {
        super(context, list);
        this.context = context;
        this.list = list;
        this.mHandler = mHandler;
        if (mHintDialog == null) {
            mHintDialog = new AbstractDialogFactory() {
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
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View mGetView(final int position, View convertView, ViewGroup parent) {
        ServerHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ServerHolder();
            view = View.inflate(context, R.layout.item_my_server_list, null);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.userName = (TextView) view.findViewById(R.id.tv_uname);
            holder.tip = (TextView) view.findViewById(R.id.tv_tip);
            holder.canDetail = (TextView) view.findViewById(R.id.tv_can_detail);
            holder.detail = (TextView) view.findViewById(R.id.tv_detail);
            holder.imageContainer = (LinearLayout) view.findViewById(R.id.ll_image_container);
            holder.horizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.myhorizontal_scrollview);
            holder.scanNum = (TextView) view.findViewById(R.id.tv_scan_num);
            holder.headLayout = (LinearLayout) view.findViewById(R.id.ll_head);
            holder.withdrawLayout = (LinearLayout) view.findViewById(R.id.ll_withdraw);
            view.setTag(holder);
        } else {
            holder = (ServerHolder) convertView.getTag();
            view = convertView;
        }

        // 重新加载default Holder
        if (holder == null && view.getTag() == null) {
            holder = new ServerHolder();
            view = View.inflate(context, R.layout.item_my_server_list, null);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.userName = (TextView) view.findViewById(R.id.tv_uname);
            holder.tip = (TextView) view.findViewById(R.id.tv_tip);
            holder.canDetail = (TextView) view.findViewById(R.id.tv_can_detail);
            holder.detail = (TextView) view.findViewById(R.id.tv_detail);
            holder.imageContainer = (LinearLayout) view.findViewById(R.id.ll_image_container);
            holder.horizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.myhorizontal_scrollview);
            holder.scanNum = (TextView) view.findViewById(R.id.tv_scan_num);
            holder.headLayout = (LinearLayout) view.findViewById(R.id.ll_head);
            holder.withdrawLayout = (LinearLayout) view.findViewById(R.id.ll_withdraw);
            view.setTag(holder);
        }

        if (list != null && list.size() > 0) {
            // The avatar is cleared before loading imageBaseUrl plus the avatar path, so a
            // recycled row does not flash the previous owner's picture.
            holder.avatar.setImageDrawable(null);
            World.scrollimageloader.loadImage(
                    UserStatusManager.imageBaseUrl + (String) list.get(position).get("avatar"),
                    holder.avatar);
            holder.userName.setText((String) list.get(position).get("uname"));
            // The price gets a /次 suffix, so a price of 50 shows as 50/次.
            holder.tip.setText((String) list.get(position)
                    .get("price") + "/次");
            // The skill text is preceded by a fixed run of spaces inside the same view.
            holder.canDetail.setText("           " + (String) list.get(position)
                    .get("skill"));
            holder.detail.setText((String) list.get(position).get("message"));

            String viewNum = (String) list.get(position).get("views");
            // A views value of 0 or the empty string shows the 浏览 label instead of a number; any
            // other value is shown as given.
            if ("0".equals(viewNum) || "".equals(viewNum)) {
                holder.scanNum.setText("浏览");
            } else {
                holder.scanNum.setText((String) list.get(position).get("views"));
            }
            ArrayList<HashMap<String, String>> attachs = (ArrayList<HashMap<String, String>>) list
                    .get(position).get("attachs");
            // When attachs is null or empty, the strip is hidden instead of rebuilt.
            if (attachs != null && attachs.size() > 0) {
                // A recycled row still holds the previous entry's image views, so the container is
                // emptied before new ones are added.
                holder.imageContainer.removeAllViews();
                for (int i = 0; i < attachs.size(); i++) {
                    // A single attachment uses the large image layout and index 0, which the loop
                    // reaches only once. Two or more attachments each get a small image item, in
                    // list order.
                    if (attachs.size() == 1) {
                        FrameLayout item = (FrameLayout) View.inflate(context,
                                R.layout.item_scroll_imageview_large, null);
                        SimpleDraweeView imageView = (SimpleDraweeView) item
                                .findViewById(R.id.iv_image_large);
                        // Each image URI is attachmentBaseUrl joined with the attachment path, and
                        // the SimpleDraweeView loads it itself.
                        imageView.setImageURI(Uri
                                .parse(UserStatusManager.attachmentBaseUrl
                                        + attachs.get(0).get("attachment")));

                        holder.imageContainer.addView(item);
                    } else {
                        FrameLayout item = (FrameLayout) View.inflate(context,
                                R.layout.item_scroll_imageview, null);
                        SimpleDraweeView imageView = (SimpleDraweeView) item
                                .findViewById(R.id.iv_image);
                        imageView.setImageURI(Uri
                                .parse(UserStatusManager.attachmentBaseUrl
                                        + attachs.get(i).get("attachment")));

                        holder.imageContainer.addView(item);
                    }
                }
                holder.horizontalScrollView.setVisibility(View.VISIBLE);
            } else {
                holder.horizontalScrollView.setVisibility(View.GONE);
            }
        }
        // These listeners are set on every bind and replace the ones left from the row's earlier
        // position.
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(context, PersonInfoOtherCenterActivity.class);
                // Adds uid to the shared Intent; a sid set by an earlier tap stays on it too.
                intent.putExtra(
                        "uid",
                        (String) list.get(position)
                                .get("uid"));
                context.startActivity(intent);
            }
        });

        holder.imageContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(context, ServerDetailActivity.class);
                intent.putExtra(
                        "sid",
                        (String) list.get(position)
                                .get("sid"));
                context.startActivity(intent);
            }
        });

        holder.withdrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built for each tap. createTypeSetDialog shows a prompt asking to
                // confirm deleting this service, and onConfirm holds the request.
                new AbstractDialogFactory() {
                    @Override
                    protected void onConfirm() {
                        // auth comes from shared preferences and is empty when none is stored.
                        String myAuth = World.sharedPreferences.getString("auth", "");
                        String sid = (String) list.get(position).get("sid");
                        // The URL is apiBaseUrl plus mod=Service, act=soldOut, the stored auth and
                        // this row's sid. requestUrl gets the constructor's handler along with it.
                        String urlServer = UserStatusManager.apiBaseUrl
                                + "&mod=Service&act=soldOut&auth=" + myAuth
                                + "&sid=" + sid;
                        PublicMethodUtil.getInstance().requestUrl(context, mHandler, urlServer, true);
                    }

                    @Override
                    protected void onCancel() {

                    }
                }.createTypeSetDialog(
                        context, "温馨提示", "确定删除该服务么");
            }
        });

        // A tap anywhere else on the row opens the same detail screen as the image strip.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(context, ServerDetailActivity.class);
                intent.putExtra("sid",
                        (String) list.get(position)
                                .get("sid"));
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Holds the views looked up once when the row is inflated.
     */
    class ServerHolder {
        ImageView avatar;
        TextView userName;
        TextView tip;
        TextView detail;
        TextView canDetail;
        TextView scanNum;
        LinearLayout imageContainer;
        MyHorizontalScrollView horizontalScrollView;
        LinearLayout headLayout;
        LinearLayout withdrawLayout;
    }

}
