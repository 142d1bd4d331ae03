/*
 * Fills invite-reward rows with a reward icon, reward text, title and time, taken from a list of
 * maps. A PrizeHolder caches the four views of each inflated row, so recycled rows skip
 * findViewById. The map's type picks the icon background: types 1 and 2 use fixed drawables, and
 * type 3 uses a third drawable and also loads the image URL from the map.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

/**
 * 邀请有奖
 */
public class MyInvitePrizeAdapter extends MyBaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;
	private LayoutInflater fInflater;

	public MyInvitePrizeAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
		this.context = context;
		this.list = list;
		fInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View mGetView(int position, View convertView, ViewGroup parent) {
		PrizeHolder holder = null;
		View view = null;
		if (convertView == null) {
			view = fInflater.inflate(R.layout.my_invite_prize_item, null);
			holder = new PrizeHolder();
			holder.userImage = (ImageView) view.findViewById(R.id.user_img);
			holder.username = (TextView) view.findViewById(R.id.username);
			holder.position = (TextView) view.findViewById(R.id.position);
			holder.dateline = (TextView) view.findViewById(R.id.dateline);
			view.setTag(holder);
		} else {
			holder = (PrizeHolder) convertView.getTag();
			view = convertView;
		}

		// 重新加载default Holder
		if (holder == null && view.getTag() == null) {
			view = fInflater.inflate(R.layout.my_invite_prize_item, null);
			holder = new PrizeHolder();
			holder.userImage = (ImageView) view.findViewById(R.id.user_img);
			holder.username = (TextView) view.findViewById(R.id.username);
			holder.position = (TextView) view.findViewById(R.id.position);
			holder.dateline = (TextView) view.findViewById(R.id.dateline);
			view.setTag(holder);
		}

		if (list != null && list.size() > 0) {
			// The bitmap is cleared before binding so a recycled row does not show an image it
			// held for another entry. For types other than 3, no new image is loaded.
			holder.userImage.setImageBitmap(null);
			String type = (String) list.get(position).get("type");
			if ("1".equals(type)) {
				holder.userImage.setBackgroundResource(R.drawable.yuanbao);
			} else if ("2".equals(type)) {
				holder.userImage.setBackgroundResource(R.drawable.xianjinda);
			} else if("3".equals(type)){
				holder.userImage.setBackgroundResource(R.drawable.cang100);
				holder.userImage.setImageBitmap(null);
				// The image value is used as the full URL; no base URL is prepended.
				World.scrollimageloader.loadImage(
						(String) list.get(position).get("image"),
						holder.userImage);
			}
			holder.username.setText((String) list.get(position).get("reward"));
			holder.position.setText((String) list.get(position).get("title"));
			holder.dateline.setText((String) list.get(position).get("time"));
		}
		return view;
	}

	class PrizeHolder {
		ImageView userImage;
		TextView username;
		TextView position;
		TextView dateline;
	}

}
