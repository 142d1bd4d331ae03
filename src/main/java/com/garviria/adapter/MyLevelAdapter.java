/*
 * Shows level rows with an icon, a type name and a credit score, reading each row from a map in a
 * raw List. A LevelHolder caches the four views of each inflated row so they can be reused.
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
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;
import java.util.List;

public class MyLevelAdapter extends BaseAdapter {
	private Context mContext;
	private List mList;

	public MyLevelAdapter(Context mContext, List mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LevelHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new LevelHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.my_level_item,
					null);
			holder.iconImage = (CircleImageView) view.findViewById(R.id.icon_img);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.fractions = (TextView) view.findViewById(R.id.fractions);
			holder.jgLevel = (TextView) view.findViewById(R.id.jg_level);
			view.setTag(holder);
		} else {
			holder = (LevelHolder) convertView.getTag();
			view = convertView;
		}

		if (mList != null && mList.size() > 0) {
			// The jgLevel view is hidden only on the first row, and only when signedInToday is 1.
			// It is set both ways because views are reused.
			if (position == 0 && UserStatusManager.signedInToday == 1) {
				holder.jgLevel.setVisibility(View.GONE);
			} else {
				holder.jgLevel.setVisibility(View.VISIBLE);
			}
			// Each entry must be a HashMap with icon, typename and credit keys; a missing key
			// makes toString throw.
			HashMap<String, Object> map = (HashMap<String, Object>) mList
					.get(position);
			holder.iconImage.setImageBitmap(null);
			// The icon URL is imageBaseUrl followed by the map's icon value. Clearing the bitmap
			// first stops a reused row from showing the old icon while the new one loads.
			World.scrollimageloader.loadImage(UserStatusManager.imageBaseUrl + map.get("icon").toString(),
					holder.iconImage);
			holder.name.setText(map.get("typename").toString());
			// The credit value gets the 分 suffix, so a credit of 120 shows as 120分.
			holder.fractions.setText(map.get("credit").toString() + "分");

		}

		return view;
	}

	class LevelHolder {
		CircleImageView iconImage;
		TextView name;
		TextView fractions;
		TextView jgLevel;
		
	}

}
