/*
 * Binds rows of tag search results, each with an icon, a tag name and a use count taken from one
 * HashMap. Rows keep their child views in a holder in the view tag. Tapping a row opens
 * TagListActivity with that row's tag name as "title" and its tagid.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.TagListActivity;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

public class SearchTagListViewAdapter extends BaseAdapter {
	private static final String TAG = "SearchListViewAdapter";
	private Context context;
	private List<HashMap<String, Object>> list;

	class SearchTagViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView countView;
	}

	public SearchTagListViewAdapter(Context context,
			List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchTagViewHolder holder;
		if (convertView == null) {
			holder = new SearchTagViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_tag, null);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_search_title);
			holder.countView = (TextView) convertView
					.findViewById(R.id.tv_number);
			convertView.setTag(holder);

		} else {
			holder = (SearchTagViewHolder) convertView.getTag();
		}
		// Empty or null data leaves a reused row with its previous contents and click listener.
		if (list != null && list.size() > 0) {
			String icon = (String) list.get(position).get("icon");
			// The icon path is appended to ApiConfig.thumbUrl150 to form the address that is
			// loaded.
			World.scrollimageloader.loadImage(ApiConfig.thumbUrl150 + icon,
					holder.iconView);
			holder.titleView.setText(list.get(position).get("tagname")
					.toString());
			// A "uses" value of 12 is shown as "12个参与贴".
			holder.countView.setText(list.get(position).get("uses").toString()
					+ "个参与贴");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TagListActivity.class);
					// Tag name and id are read when the row is tapped, so they reflect the list at
					// that moment.
					String title = list.get(position).get("tagname").toString();
					String tagid = list.get(position).get("tagid").toString();
					intent.putExtra("title", title);
					intent.putExtra("tagid", tagid);
					// This flag allows the start even when the adapter's context is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});

		}
		return convertView;
	}
}
