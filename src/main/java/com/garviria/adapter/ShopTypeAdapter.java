/*
 * Binds a list of GoodsListModle items to rows that show each item's category name, one row per
 * list element.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.modle.GoodsListModle;

import java.util.List;

public class ShopTypeAdapter extends BaseAdapter {

	private Context context;
	private List list;
	private String mPath;

	public ShopTypeAdapter(Context context, List list, String mPath) {
		this.context = context;
		this.list = list;
		this.mPath = mPath;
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
		// A new row is inflated on every call; convertView is not reused and the holder is not
		// stored as the view's tag.
		View view = LayoutInflater.from(context).inflate(
				R.layout.type_set_listviewitem, null);

		ViewHolder holder = new ViewHolder();
		 holder.typeName = (TextView) view.findViewById(R.id.type_name);

		if (null != list && list.size() > 0) {
			// Each element must be a GoodsListModle; any other type fails this cast.
			GoodsListModle bean = (GoodsListModle) list.get(position);
			holder.typeName.setText(bean.getCatname());
		}
		return view;
	}

	class ViewHolder {
		TextView typeName;
	}

}
