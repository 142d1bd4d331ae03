/*
 * Fills list rows for a notification-style feed. Each row shows an avatar, a post image, a name, a
 * time and honor icons. The mode string given at construction sets how the content area is filled:
 * "zan" shows a like marker, "reply" shows the message, and "idetify" shows a colored invitation
 * sentence with the cost. Clicking a row opens a thread screen chosen by the item's "type". In
 * "reply" mode the row's map is also passed to that screen. Clicking the avatar opens that user's
 * profile screen.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;
import java.util.List;

public class PersonInfoZanReplyAdapter extends GarviriaAdapter {
	private Context context;
	/**
	 * Compared with "zan", "reply" and "idetify". Any other value skips all three content
	 * branches, but the images, name, time and click listeners are still set.
	 */
	private String zanreply;// 区分被赞、被回复、邀请鉴定
	private List<HashMap<String, Object>> list;// 存放全数据list

	public PersonInfoZanReplyAdapter(Context context,
			List<HashMap<String, Object>> list, String str) {
		super(context);
		this.context = context;
		this.list = list;
		zanreply = str;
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
		return R.layout.person_info_zan_reply_item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent,
			GarviriaViewHolder viewHolder) {
		ImageView jg_left_img = (ImageView) viewHolder.findCachedView(convertView,// 头像
				R.id.jg_left_img);
		ImageView jg_right_img = (ImageView) viewHolder.findCachedView(convertView,// 帖子图片
				R.id.jg_right_img);
		TextView jg_reply_name = (TextView) viewHolder.findCachedView(convertView,// 用户名
				R.id.jg_reply_name);
		TextView jg_reply_content = (TextView) viewHolder.findCachedView(convertView,// 内容
				R.id.jg_reply_content);
		TextView jg_reply_date = (TextView) viewHolder.findCachedView(convertView,// 时间
				R.id.jg_reply_date);
		TextView jg_zan_icon = (TextView) viewHolder.findCachedView(convertView,// 用户赞了我
				R.id.jg_zan_icon);
		TextView jg_see = (TextView) viewHolder.findCachedView(convertView,// item右箭头
				R.id.jg_see);
		LinearLayout ll_honor_icon = (LinearLayout) viewHolder.findCachedView(convertView,// 荣誉勋章
				R.id.ll_honor_icon);

		// Guards against a null or empty list, although getCount normally keeps the position
		// inside the list.
		if (list != null && list.size() > 0) {
			final HashMap<String, Object> map = list.get(position);
			if (map != null) {
				// Both icon dimensions are World.dp * 20 / 160. For example, a World.dp of 480
				// gives 60.
				PublicMethodUtil.getInstance().showHonors(context,
						ll_honor_icon, map, (World.dp * 20 / 160),
						(World.dp * 20 / 160), false);
				if (zanreply.equals("zan")) {
					jg_reply_content.setVisibility(View.GONE);
					jg_zan_icon.setVisibility(View.VISIBLE);
				} else if (zanreply.equals("reply")) {
					jg_reply_content.setVisibility(View.VISIBLE);
					jg_zan_icon.setVisibility(View.GONE);

					jg_reply_content.setText(map.get("message").toString());
				} else if (zanreply.equals("idetify")) {
					jg_reply_content.setVisibility(View.VISIBLE);
					jg_see.setVisibility(View.VISIBLE);
					jg_zan_icon.setVisibility(View.GONE);

					// The leading "花费 " is three characters, so the cost starts at index 3.
					String str = "花费 " + map.get("cost").toString() + " 元宝邀请你帮忙鉴定";
					SpannableStringBuilder builder = new SpannableStringBuilder(
							str);
					ForegroundColorSpan greenSpan = new ForegroundColorSpan(
							context.getResources().getColor(R.color.text666));
					ForegroundColorSpan yellowSpan = new ForegroundColorSpan(
							context.getResources().getColor(R.color.yellow));
					builder.setSpan(greenSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The range runs from the cost through the three characters " 元宝". For
					// example, with a cost of "50" the string is "花费 50 元宝邀请你帮忙鉴定", so indices 3
					// to 8 cover "50 元宝".
					builder.setSpan(yellowSpan, 3, 6 + map.get("cost").toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(greenSpan, 6 + map.get("cost").toString()
							.length(), str.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					jg_reply_content.setText(builder);
				}
				// Clears the images left over from a recycled row before the loader fills them in,
				// so the old pictures do not show while the new ones load.
				jg_left_img.setImageBitmap(null);
				jg_right_img.setImageBitmap(null);
				jg_left_img
						.setBackgroundResource(R.drawable.moren_head);
				World.scrollimageloader.displayImage(
						UserStatusManager.thumbUrl150
								+ map.get("avatar").toString(), jg_left_img);
				World.scrollimageloader.displayImage(
						UserStatusManager.thumbUrl300
								+ map.get("attachs").toString(), jg_right_img);
				jg_reply_name.setText(map.get("uname").toString());
				jg_reply_date.setText(map.get("time").toString());
				// The "type" value is read from the list at click time. "2" opens the identify
				// screen, and "1", "4" and "5" open the normal thread screen with "thread_type"
				// set. Any other type does nothing.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String type = list.get(position).get("type").toString();
						if (type.equals("2")) {// 鉴定真伪贴
							Intent intent2 = new Intent(context, IdentifyThreadContentActivity.class);
							intent2.putExtra("tid", (String) list.get(position).get("tid"));
							if (zanreply.equals("reply")) {//所有回复，集合包括：鉴定回复、普通回复
								intent2.putExtra("map", map);
							}
							context.startActivity(intent2);
						} else if (type.equals("1")) {// 普通帖
							Intent intent2 = new Intent(context, NomalThreadContentActivity.class);
							intent2.putExtra("tid", (String) list.get(position).get("tid"));
							intent2.putExtra("thread_type",type);
							if (zanreply.equals("reply")) {//所有回复，集合包括：鉴定回复、普通回复
								intent2.putExtra("map", map);
							}
							context.startActivity(intent2);
						} else if (type.equals("4")) {
							Intent intent2 = new Intent(context, NomalThreadContentActivity.class);
							intent2.putExtra("tid", (String) list.get(position).get("tid"));
							intent2.putExtra("thread_type",type);
							if (zanreply.equals("reply")) {//所有回复，集合包括：鉴定回复、普通回复
								intent2.putExtra("map", map);
							}
							context.startActivity(intent2);
						} else if (type.equals("5")) {
							Intent intent2 = new Intent(context, NomalThreadContentActivity.class);
							intent2.putExtra("tid", (String) list.get(position).get("tid"));
							intent2.putExtra("thread_type",type);
							if (zanreply.equals("reply")) {//所有回复，集合包括：鉴定回复、普通回复
								intent2.putExtra("map", map);
							}
							context.startActivity(intent2);
						}
					}
				});
				// Opens the profile screen of the row's "uid", read from the list at click time.
				jg_left_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PersonInfoOtherCenterActivity.class);
						intent.putExtra("uid", list.get(position).get("uid").toString());
						context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}

}
