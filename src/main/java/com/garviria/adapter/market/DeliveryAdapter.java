/*
 * Feeds an indexable list from IndexItem entries. Group headers are TextViews taken from
 * item_tv_title_city, and each entry is an item_city row whose tv_name shows the item's name.
 * mContext, given at construction, is used only to obtain the LayoutInflater.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.b.IndexItem;

import me.yokeyword.indexablelistview.IndexableAdapter;

public class DeliveryAdapter extends IndexableAdapter<IndexItem> {

	private Context mContext;

	public DeliveryAdapter(Context context) {
		mContext = context;
	}

	@Override
	protected TextView onCreateTitleViewHolder(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.item_tv_title_city, parent,
				false);
		return (TextView) view.findViewById(R.id.tv_title);
	}

	@Override
	protected ViewHolder onCreateViewHolder(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Inflating with the parent and attachToRoot false gives the row the parent's layout
		// params without adding it to the parent here.
		View view = layoutInflater.inflate(R.layout.item_city, parent, false);
		return new CityViewHolder(view);
	}

	@Override
	protected void onBindViewHolder(ViewHolder holder, IndexItem indexItem) {
		// Holders passed here are expected to come from onCreateViewHolder, which only ever
		// creates CityViewHolder, so this cast relies on that.
		CityViewHolder cityHolder = (CityViewHolder) holder;
		cityHolder.cityName.setText(indexItem.getName());
	}

	class CityViewHolder extends ViewHolder {
		TextView cityName;

		public CityViewHolder(View itemView) {
			super(itemView);
			cityName = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
}
