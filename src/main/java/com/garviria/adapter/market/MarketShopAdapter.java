/*
 * Shows category cards, each with a cover image, category tip and message. Tapping a card opens
 * the variety list for that category. The row count is the list size, and rows are reached by
 * position into the list.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.market.MarketVarietyListActivity;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketShopAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The empty initial list is always replaced by the constructor argument.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	public MarketShopAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MarketShopViewHolder holder;
		if (convertView == null) {
			holder = new MarketShopViewHolder();

			convertView = View.inflate(context, R.layout.item_market_shop, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.catTip = (TextView) convertView.findViewById(R.id.tv_cattip);
			holder.message = (TextView) convertView.findViewById(R.id.tv_message);
			holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.ll_click);
			convertView.setTag(holder);
		} else {
			holder = (MarketShopViewHolder) convertView.getTag();
		}
		// Resets the cover to the placeholder before the async load, so a recycled row doesn't
		// show the previous category's cover.
		holder.cover.setImageBitmap(null);
		holder.cover.setImageDrawable(context.getResources().getDrawable(R.drawable.cang300));
		World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + (String) list.get(position).get("cover"), holder.cover);
		holder.catTip.setText((String) list.get(position).get("catTip"));
		holder.message.setText((String) list.get(position).get("message"));

		// The listener is set again on each bind so it captures the current position. It reads
		// "catid" and "catname" at click time and passes them with type "1".
		holder.clickLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String catId = (String) list.get(position).get("catid");
				String catName = (String) list.get(position).get("catname");
				Intent intent = new Intent(context, MarketVarietyListActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("catname", catName);
				intent.putExtra("catid", catId);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class MarketShopViewHolder {
		ImageView cover;
		TextView catTip;
		TextView message;
		LinearLayout clickLayout;

	}

}
