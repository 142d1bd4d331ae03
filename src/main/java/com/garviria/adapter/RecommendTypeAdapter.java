/*
 * Shows a single-choice list of titled rows. The row at mPosition gets the selected background,
 * and all other rows get the unselected one. While the selected row is being bound, its "skiptype"
 * and "infoid" values are copied into public fields for callers to read. A row click moves the
 * selection and calls notifyDataSetChanged, which rebinds the rows and refreshes those fields.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordeno.garviria.R;

import java.util.HashMap;
import java.util.List;

public class RecommendTypeAdapter extends BaseAdapter {
	private Context context;
	private List list;

	public RecommendTypeAdapter(Context context, List list) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is inflated with no parent, so layout parameters from the row root are
			// not applied by the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recommend_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.name);
			holder.select = (TextView) convertView
					.findViewById(R.id.recommend_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(position);
			holder.title.setText((String) map.get("title"));
			// mSkiptype and mInfoid are only updated when the selected row is bound, so they keep
			// earlier values until that row is drawn.
			if (mPosition == position) {
				holder.select
						.setBackgroundResource(R.drawable.select);
				mSkiptype = (String) map.get("skiptype");
				mInfoid = (String) map.get("infoid");
			} else {
				holder.select
						.setBackgroundResource(R.drawable.no_select);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the index is stored here. The selected item's values are copied in
					// during the rebind that notifyDataSetChanged triggers.
					mPosition = position;
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	/**
	 * Starts at 0, so the first row counts as selected before any click.
	 */
	private int mPosition = 0;
	public String mSkiptype="";
	public String mInfoid="";
	class ViewHolder {
		TextView title;
		TextView select;
	}
}
