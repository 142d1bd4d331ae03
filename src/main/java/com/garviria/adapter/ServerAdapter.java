/*
 * Shows service offers as list rows with avatar, name, price, skill, message, a view count and a
 * horizontal strip of attachment images. mGetView reuses or inflates a row, binds it from the map
 * at its position and rebuilds the image strip on each bind. Tapping the avatar opens the poster's
 * profile by "uid"; tapping the image strip or the row opens the service detail by "sid". All
 * three launches go through one shared Intent. Click handlers read the list when clicked, so they
 * act on whichever entry holds that position at that moment.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServerAdapter extends MyBaseAdapter {
    private Context context;
    private List<HashMap<String, Object>> list;
    /**
     * Single Intent reused for every launch; setClass and putExtra replace the target and the
     * "uid" or "sid" extra each time.
     */
    private Intent intent = new Intent();

    public ServerAdapter(Context context, List<HashMap<String, Object>> list) {
        super(context, list);
        this.context = context;
        this.list = list;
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
        ServerViewHolder holder;
        // Views are inflated and cached only when there is no row to recycle; the tag carries the
        // holder for later binds.
        if (convertView == null) {
            holder = new ServerViewHolder();
            convertView = View.inflate(context, R.layout.item_server_list, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_uname);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_tip);
            holder.skillText = (TextView) convertView.findViewById(R.id.tv_can_detail);
            holder.messageText = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_image_container);
            holder.scrollView = (MyHorizontalScrollView) convertView.findViewById(R.id.myhorizontal_scrollview);
            holder.scanNumText = (TextView) convertView.findViewById(R.id.tv_scan_num);
            holder.headLayout = (LinearLayout) convertView.findViewById(R.id.ll_head);
            convertView.setTag(holder);
        } else {
            holder = (ServerViewHolder) convertView.getTag();
        }
        /***********************************数据宣染区************************************************/
        if (holder == null && convertView.getTag() == null) {
            holder = new ServerViewHolder();
            convertView = View.inflate(context, R.layout.item_server_list, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_uname);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_tip);
            holder.skillText = (TextView) convertView.findViewById(R.id.tv_can_detail);
            holder.messageText = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_image_container);
            holder.scrollView = (MyHorizontalScrollView) convertView.findViewById(R.id.myhorizontal_scrollview);
            holder.scanNumText = (TextView) convertView.findViewById(R.id.tv_scan_num);
            holder.headLayout = (LinearLayout) convertView.findViewById(R.id.ll_head);
            convertView.setTag(holder);
        }

        // With a null or empty list the row is left unbound, though the listeners below are still
        // attached.
        if (list != null && list.size() > 0) {
            // Clearing the drawable first keeps a recycled row from showing the previous avatar
            // while the new one loads.
            holder.avatar.setImageDrawable(null);
            World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + (String) list.get(position).get("avatar"), holder.avatar);
            holder.userName.setText((String) list.get(position).get("uname"));
            holder.priceText.setText((String) list.get(position).get("price") + "/次");
            // The leading spaces shift the skill text to the right inside its TextView.
            holder.skillText.setText("           " + (String) list.get(position).get("skill"));
            holder.messageText.setText((String) list.get(position).get("message"));
            String views = (String) list.get(position).get("views");

            // A views value of "0" or empty shows the label "浏览" instead of a number; null fails
            // both checks, so setText receives null.
            if ("0".equals(views)
                    || "".equals(views)) {
                holder.scanNumText.setText("浏览");
            } else {
                holder.scanNumText.setText((String) list.get(position).get("views"));
            }

            // "attachs" is cast without a check; each element must be a map holding an
            // "attachment" path.
            final ArrayList<HashMap<String, String>> attachs = (ArrayList<HashMap<String, String>>) list.get(position).get("attachs");
            if (attachs != null && attachs.size() > 0) {
                // The container's children are removed first because a recycled row still holds
                // the previous row's images.
                holder.imageContainer.removeAllViews();
                for (int i = 0; i < attachs.size(); i++) {
                    FrameLayout fl = null;
                    // A single attachment uses the large item layout; with two or more, each image
                    // gets the regular layout. Both load through Fresco's SimpleDraweeView at the
                    // 400x0 thumbnail prefix.
                    if (attachs.size() == 1) {
                        fl = (FrameLayout) View.inflate(context, R.layout.item_scroll_imageview_large, null);
                        SimpleDraweeView iv_image = (SimpleDraweeView) fl.findViewById(R.id.iv_image_large);
                        iv_image.setImageURI(Uri.parse(UserStatusManager.thumbUrl400x0
                                + attachs.get(0).get("attachment")));
                        holder.imageContainer.addView(fl);
                    } else {
                        fl = (FrameLayout) View.inflate(context, R.layout.item_scroll_imageview, null);
                        SimpleDraweeView iv_image = (SimpleDraweeView) fl.findViewById(R.id.iv_image);
                        iv_image.setImageURI(Uri.parse(UserStatusManager.thumbUrl400x0
                                + attachs.get(i).get("attachment")));
                        holder.imageContainer.addView(fl);
                    }
                }
                holder.scrollView.setVisibility(View.VISIBLE);
            } else
            {
                // With no attachments the whole scroll view is hidden; the old children stay in
                // the container but out of sight.
                holder.scrollView.setVisibility(View.GONE);
            }
        }
        /***********************************数据宣染区************************************************/

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(context, PersonInfoOtherCenterActivity.class);
                intent.putExtra("uid", (String) list.get(position).get("uid"));
                context.startActivity(intent);
            }
        });
        // The image strip opens the same detail screen as the row, so a tap on an image leads to
        // the same place as a tap elsewhere.
        holder.imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(context, ServerDetailActivity.class);
                intent.putExtra("sid", (String)list.get(position).get("sid"));
                context.startActivity(intent);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(context, ServerDetailActivity.class);
                intent.putExtra("sid", (String)list.get(position).get("sid"));
                context.startActivity(intent);
            }
        });


        return convertView;
    }


    /**
     * Caches a row's views so findViewById runs once per inflated row.
     */
    class ServerViewHolder {
        ImageView avatar;
        TextView userName;
        TextView priceText;
        TextView skillText;
        TextView messageText;
        TextView scanNumText;
        LinearLayout imageContainer;
        LinearLayout headLayout;
        MyHorizontalScrollView scrollView;
    }
}
