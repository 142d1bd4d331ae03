/*
 * Lists followed users or fans held as maps, built on GarviriaAdapter. The base getView inflates
 * my_attation_item, reusing it through the tag unless multiplexing is off, and passes a
 * GarviriaViewHolder to this class's getView. That method finds widgets by id through
 * findCachedView. Each row shows an avatar, a name, honor icons and a follow button, and the
 * button is hidden on the row whose uid matches the stored "uid". Tapping the button flips the
 * item's "isFollow" in the list, restyles the button at once and sends an ActionTask that reports
 * to the handler; tapping the avatar, name or row opens the person's info screen.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.net.ActionTask;
import com.garviria.utils.Constants;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

/******************************************
 * 类描述：关注、粉丝 适配器
 * 类名称：MyFansFollowAdapter
 ******************************************/
public class MyFansFollowAdapter extends GarviriaAdapter {

    private Context context;
    private List<HashMap<String, Object>> list;
    /**
     * Handed to each ActionTask the follow button starts.
     */
    private Handler mHandler;

    public MyFansFollowAdapter(Context context, Handler handler, List<HashMap<String, Object>> list) {
        super(context);
        this.context = context;
        this.list = list;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row layout that the base getView inflates for every new row.
     */
    @Override
    public int itemLayoutRes() {
        return R.layout.my_attation_item;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent, GarviriaViewHolder vh) {
            // findCachedView keeps found views in the holder's SparseArray by id. On a reused row
            // these lookups are map hits rather than findViewById calls.
            final ImageView zm_avatar = vh.findCachedView(convertview, R.id.zm_avatar);
            final TextView zm_uname = vh.findCachedView(convertview, R.id.zm_uname);
        final View magin_10 = vh.findCachedView(convertview, R.id.magin_10);
            final TextView zm_follow = vh.findCachedView(convertview, R.id.zm_follow);
        LinearLayout ll_honor_icon = vh.findCachedView(convertview, R.id.ll_honor_icon);
        if (list != null && list.size() > 0) {

        // The spacer shows only on the first row. Both branches are needed because a recycled view
        // keeps whatever visibility it had last.
        if (position == 0) {
            magin_10.setVisibility(View.VISIBLE);
        }else{
            magin_10.setVisibility(View.GONE);
        }

            final HashMap<String, Object> item = list.get(position);

          final   String uid = item.get("uid").toString();
            zm_uname.setText(item.get("uname").toString());
                zm_avatar.setImageBitmap(null);
            zm_avatar.setBackgroundResource(R.drawable.moren_head);
            World.scrollimageloader.displayImage(Constants.AVATAR_URL
                    + item.get("avatar").toString(), zm_avatar);

            String isFollow = item.get("isFollow").toString().trim();
            // The follow button is hidden on the row for the uid stored in
            // World.sharedPreferences, and shown with follow or followed styling on every other
            // row.
            if (uid.equals(World.sharedPreferences.getString("uid", ""))) {
                zm_follow.setVisibility(View.GONE);
            } else {
                zm_follow.setVisibility(View.VISIBLE);
                if (isFollow.equals("1")) {//已关注
                    zm_follow.setText("已关注");
                    zm_follow.setTextColor(context.getResources().getColor(R.color.text999));
                    zm_follow
                            .setBackgroundResource(R.drawable.rectange_whiteborder);
                } else {//+关注
                    zm_follow.setText("+ 关注");
                    zm_follow.setTextColor(context.getResources().getColor(R.color.white));
                    zm_follow.setBackgroundResource(R.drawable.rectange_themecolor);
                }
            }


            // Honor icons are drawn into ll_honor_icon at World.dp*20/160 in both dimensions; for
            // example, a dp of 480 gives 60.
            PublicMethodUtil.getInstance().showHonors(context, ll_honor_icon, item, World.dp * 20 / 160, World.dp * 20 / 160, false);

           zm_follow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads "isFollow" when the tap happens, from the same map that
                    // list.get(position) changes below, so repeated taps alternate. For example,
                    // starting at "1", the first tap sets "0" and sends code 4, and the next tap
                    // sets "1" and sends code 3.
                    if (item.get("isFollow").toString().equals("1")) {//已关注
                        zm_follow.setText("+ 关注");
                        list.get(position).put("isFollow", "0");
                        // The button text and style change right away, without waiting for the
                        // request's result on the handler.
                        new ActionTask(context, mHandler, 4, uid).sendRequest();
                        zm_follow.setTextColor(context.getResources().getColor(R.color.white));
                        zm_follow.setBackgroundResource(R.drawable.rectange_themecolor);
                    } else {//+关注
                        zm_follow.setText("已关注");
                        list.get(position).put("isFollow", "1");
                        new ActionTask(context, mHandler, 3, uid).sendRequest();
                        zm_follow.setTextColor(context.getResources().getColor(R.color.text999));
                        zm_follow.setBackgroundResource(R.drawable.rectange_whiteborder);

                    }
                }
            });

            // The uid is read from the list by position when the tap happens. The name and
            // whole-row listeners below do the same.
            zm_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            PersonInfoOtherCenterActivity.class);
                    intent.putExtra("uid", list.get(position).get("uid")
                            .toString());
                    context.startActivity(intent);
                }
            });
            zm_uname.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            PersonInfoOtherCenterActivity.class);
                    intent.putExtra("uid", list.get(position).get("uid")
                            .toString());
                    context.startActivity(intent);
                }
            });

            convertview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            PersonInfoOtherCenterActivity.class);
                    intent.putExtra("uid", list.get(position).get("uid")
                            .toString());
                    context.startActivity(intent);
                }
            });
        }


        return convertview;
    }
}
