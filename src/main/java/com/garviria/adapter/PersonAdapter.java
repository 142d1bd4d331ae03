/*
 * Shows a row of people, each with an avatar, a name and an optional detail line, and opens that
 * person's profile on tap. The constructor's type selects the mode. "manager" shows the badge and
 * crown and sizes three nested views. "contributes" and "approves" hide both of those and show a
 * contribution or approval count. In every mode the square sizes are computed from the screen
 * width divided among num columns. For any other type, only the tap handler is set.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.modle.PersonModle;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.World;

import java.util.List;

public class PersonAdapter extends BaseAdapter {
    private Context context;
    private List list;
    private String type;
    /**
     * The number of columns that share the screen width. It is the divisor in every size formula
     * below, so it must be above 0 for the three known types.
     */
    private int num = 0;

    public PersonAdapter(Context context, List list, String type, int num) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.num = num;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonViewHolder holder;
        if (convertView == null) {
            holder = new PersonViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.manager_item, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.person_img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_person_name);
            holder.detail = (TextView) convertView.findViewById(R.id.tv_person_detail);
            holder.badge = (TextView) convertView.findViewById(R.id.tv_cicle_yellow);
            holder.crown = (TextView) convertView.findViewById(R.id.tv_crown);
            holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.rl_manager_head);
            convertView.setTag(holder);
        } else {
            holder = (PersonViewHolder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            final PersonModle person = (PersonModle) list.get(position);

            // This cast requires the avatar's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
            if (type.equals("manager")) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.crown.setVisibility(View.VISIBLE);
                // The expression runs left to right. With width 1080, dp 480 and num 4:
                // 5*20*480/160 = 300, 20*480/160 = 60, and (1080-300-60)/4 = 180 pixels.
                lp.height = lp.width = (World.width
                        - (num + 1) * 20 * World.dp / 160
                        - 20 * World.dp / 160) / num;
                holder.avatar.setLayoutParams(lp);
                //badge
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.badge.getLayoutParams();
                // The same formula with 17 in place of 20. Using the numbers above,
                // (1080-255-60)/4 = 191 by integer division, so the badge is slightly larger than
                // the avatar.
                lp1.height = lp1.width =
                        (World.width
                                - (num + 1) * 17 * World.dp / 160
                                - 20 * World.dp / 160) / num;
                holder.badge.setLayoutParams(lp1);
                // headLayout's parent must be a LinearLayout. With 10 the size becomes
                // (1080-150-60)/4 = 217, the largest of the three squares.
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.headLayout.getLayoutParams();
                lp2.height = lp2.width =
                        (World.width
                                - (num + 1) * 10 * World.dp / 160
                                - 20 * World.dp / 160) / num;
                holder.headLayout.setLayoutParams(lp2);
                holder.detail.setVisibility(View.GONE);
                World.scrollimageloader.displayImage(person.getAvatar(), holder.avatar);
                holder.name.setText(person.getUname());
            } else if (type.equals("contributes")) {
                holder.badge.setVisibility(View.GONE);
                holder.crown.setVisibility(View.GONE);
                // The non-manager modes use the factor 10 for the avatar itself. With the same
                // numbers this gives 217, which makes the avatar larger than in manager mode.
                lp.height = lp.width = (World.width
                        - (num + 1) * 10 * World.dp / 160
                        - 20 * World.dp / 160) / num;
                holder.avatar.setLayoutParams(lp);
                holder.detail.setVisibility(View.VISIBLE);
                World.scrollimageloader.displayImage(person.getAvatar(), holder.avatar);
                holder.name.setText(person.getUname());
                holder.detail.setText("贡献值" + person.getContributes());
            } else if (type.equals("approves")) {
                holder.badge.setVisibility(View.GONE);
                holder.crown.setVisibility(View.GONE);
                lp.height = lp.width = (World.width
                        - (num + 1) * 10 * World.dp / 160
                        - 20 * World.dp / 160) / num;
                holder.avatar.setLayoutParams(lp);
                holder.detail.setVisibility(View.VISIBLE);
                World.scrollimageloader.displayImage(person.getAvatar(), holder.avatar);
                holder.name.setText(person.getUname());
                holder.detail.setText("赞" + person.getApproves());
            }
            // The person is captured per bind, so a tap opens the profile of the uid bound to this
            // row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonInfoOtherCenterActivity.class);
                    intent.putExtra("uid", person.getUid());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class PersonViewHolder {
        CircleImageView avatar;
        TextView name;
        TextView detail;
        TextView badge;
        TextView crown;
        RelativeLayout headLayout;
    }
}
