/*
 * Binds each map in the list to an invite row that shows an avatar, user name, title and reward
 * count. Rows are recycled: a holder is built when a view is first inflated, stored as the view's
 * tag, and read back when the view is reused. The vHolder field is reassigned on every getView
 * call, so it only points at the row being bound at that moment.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.Constants;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

public class InviteAdapter extends BaseAdapter {
    private InviteViewHolder vHolder;
    private List<HashMap<String, Object>> list;
    private Context context;
    private LayoutInflater fInflater;

    public InviteAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
        fInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        // A null convertView means a new lv_item row; the widgets are looked up once here and kept
        // in the tag for later reuse.
        if (convertview == null) {
            convertview = fInflater.inflate(R.layout.lv_item, null);
            vHolder = new InviteViewHolder();
            vHolder.avatar = (CircleImageView) convertview.findViewById(R.id.user_img);
            vHolder.username = (TextView) convertview.findViewById(R.id.username);
            vHolder.position = (TextView) convertview.findViewById(R.id.position);
            vHolder.rewardCount = (TextView) convertview.findViewById(R.id.reward_count);
            convertview.setTag(vHolder);
        } else {
            vHolder = (InviteViewHolder) convertview.getTag();
        }


        if (list != null && list.size() > 0) {
            // Every map needs non-null "avatar", "uname", "title" and "reward" entries, because
            // each is read with toString().trim(). The avatar value is appended to
            // Constants.AVATAR_URL to form the image address.
            String avatar = list.get(position).get("avatar").toString().trim();
            // Clearing the bitmap before the asynchronous load keeps a recycled row from showing
            // the previous row's avatar until the new image arrives.
            vHolder.avatar.setImageBitmap(null);
            World.scrollimageloader.displayImage(Constants.AVATAR_URL + avatar, vHolder.avatar);
            vHolder.username.setText(list.get(position).get("uname").toString().trim());
            vHolder.position.setText(list.get(position).get("title").toString().trim());
            vHolder.rewardCount.setText(list.get(position).get("reward").toString().trim());

        }

        return convertview;
    }

    class InviteViewHolder {  //定义一个内部类来存储控件句柄
        CircleImageView avatar;
        TextView username;
        TextView position;
        TextView rewardCount;
    }
}
