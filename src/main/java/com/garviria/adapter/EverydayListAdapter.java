/*
 * Lists daily articles from maps holding "title", "image", "brief" and "id". Rows are reused
 * through a cached holder, and a tap opens EveryDayDetal with the article's id and title.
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
import com.garviria.activity.EveryDayDetal;
import com.garviria.utils.World;

import java.util.List;
import java.util.Map;

/**
 * 每日列表适配器
 *
 */
public class EverydayListAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater inflater;
	public EverydayListAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View view, ViewGroup viewgroup) {
		EverydayViewHolder viewHolder = null;
		// Views are found once per inflated row and cached in the tag; recycled rows skip the
		// lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.everydaylist_item, null);
			viewHolder = new EverydayViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.item_img);
			viewHolder.titleView = (TextView) view.findViewById(R.id.item_title);
			viewHolder.briefView=(TextView) view.findViewById(R.id.item_breif);
			view.setTag(viewHolder);
		} else {
			viewHolder = (EverydayViewHolder) view.getTag();
		}

		if (list != null && list.size() > 0) {
			// toString is called on the title, image and brief values, so each of these keys must
			// be present; a missing one throws NullPointerException. Text is trimmed only for
			// display.
			viewHolder.titleView.setText(list.get(position).get("title").toString().trim());
			String imageUrl=(String) list.get(position).get("image").toString().trim();
		    World.scrollimageloader.a(imageUrl, viewHolder.imageView);
			viewHolder.briefView.setText(list.get(position).get("brief").toString().trim());
			// The listener is replaced on each bind so a recycled row opens the article now at
			// this position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,EveryDayDetal.class);
					// The id and title are cast to String, so those entries must hold Strings. The
					// title is passed untrimmed, unlike the text shown in the row.
					intent.putExtra("id", (String)list.get(position).get("id"));
					intent.putExtra("title", (String)list.get(position).get("title"));
					context.startActivity(intent);
				}
			});
		}

		return view;
	}
	class EverydayViewHolder {
		TextView briefView;
		TextView titleView;
		ImageView imageView;
	}
}
