/*
 * Binds a list of tag maps to rows showing a tag icon, name and follow button, and lets the user
 * toggle following or open the tag. Each row reads tagid, tagname, icon and isFollow from its map.
 * An isFollow of 1 draws the grey 已关注 state; any other value draws the themed + 关注 state. Tapping
 * the button flips the state on screen and in the map at once, then sends an ActionTask with the
 * handler passed in. Tapping elsewhere on the row opens TagListActivity for the tag.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.TagListActivity;
import com.garviria.net.ActionTask;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;
import java.util.List;

public class MyFollowTagsAdapter extends GarviriaAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	private Handler mHandler;

	public MyFollowTagsAdapter(Context context, Handler handler,
			List<HashMap<String, Object>> list) {
		super(context);
		this.context = context;
		this.list = list;
		this.mHandler = handler;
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
	public int itemLayoutRes() {
		return R.layout.my_attation_item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent,
                        GarviriaViewHolder holder) {

		ImageView avatar = (ImageView) holder.findCachedView(convertView, R.id.zm_avatar);
		TextView userName = (TextView) holder.findCachedView(convertView, R.id.zm_uname);
		final TextView tip = (TextView) holder.findCachedView(convertView, R.id.zm_follow);
		View magin = holder.findCachedView(convertView, R.id.magin_10);

		if (list != null && list.size() > 0) {
			// The spacer shows only above the first row. Both branches are needed because a
			// recycled row keeps its last visibility.
			if (position == 0) {
				magin.setVisibility(View.VISIBLE);
			} else {
				magin.setVisibility(View.GONE);
			}
			final HashMap<String, Object> tagInfo = list.get(position);
			final String tagId = tagInfo.get("tagid").toString();
			final String tagName = tagInfo.get("tagname").toString();
			userName.setText(tagName);
			// Clearing the bitmap first stops a recycled row from showing the previous tag's icon
			// while the new one loads.
			avatar.setImageBitmap(null);
			World.scrollimageloader.loadImage(UserStatusManager.imageBaseUrl
							+ tagInfo.get("icon").toString(), avatar);
			if (tagInfo.get("isFollow").toString().trim().equals("1")) {
				tip.setText("已关注");
				tip.setTextColor(context.getResources().getColor(R.color.text999));
				tip.setBackgroundResource(R.drawable.rectange_whiteborder);
			} else {
				tip.setText("+ 关注");
				tip.setTextColor(context.getResources().getColor(R.color.white));
				tip.setBackgroundResource(R.drawable.rectange_themecolor);
			}

			// 关注标签
			tip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tagInfo and list.get(position) are the same map, so the put below changes
					// what this check reads on the next tap. For example, a followed tag becomes 0
					// after one tap, and a second tap follows it again.
					if (tagInfo.get("isFollow").toString().equals("1")) {
						tip.setText("+ 关注");
						list.get(position).put("isFollow", "0");
						// Code 2 is sent on this unfollow branch and code 1 on the follow branch
						// below. The on-screen state does not wait for the request.
						new ActionTask(context, mHandler, 2, tagId)
								.sendRequest();

						tip.setTextColor(context.getResources().getColor(
										R.color.white));
						tip.setBackgroundResource(R.drawable.rectange_themecolor);
					} else {
						tip.setText("已关注");
						list.get(position).put("isFollow", "1");
						new ActionTask(context, mHandler, 1, tagId)
								.sendRequest();
						tip.setTextColor(context.getResources().getColor(R.color.text999));
						tip.setBackgroundResource(R.drawable.rectange_whiteborder);
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TagListActivity.class);
					intent.putExtra("tagid", tagId);
					intent.putExtra("title", tagName);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
