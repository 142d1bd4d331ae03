/*
 * Binds report-reason rows to a name label and a selection marker; each row is a map with a name
 * and a Boolean isSelect. The row named 其他 shows its spacer and right-hand view instead of the
 * marker. Every other row shows the marker with a selected or unselected background.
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

public class MyReportAdapter extends BaseAdapter {
	private Context mContext;
	private List mList;

	public MyReportAdapter(Context mContext, List mList) {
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
		ReportHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ReportHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.repory_listview_item,
					null);
			holder.space = (TextView) view.findViewById(R.id.tv_space);
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			holder.select = (TextView) view.findViewById(R.id.tv_select);
			holder.otherRight = (TextView) view.findViewById(R.id.tv_orther_right);
			view.setTag(holder);
		} else {
			holder = (ReportHolder) convertView.getTag();
			view = convertView;
		}

		if (mList != null && mList.size() > 0) {
			// Entries come from a raw List and are cast to HashMap here.
			HashMap<String, Object> map=(HashMap<String, Object>) mList.get(position);
			String name=(String)map.get("name");
			// Every map needs a non-null Boolean under isSelect, because unboxing a missing value
			// throws. This holds even for the 其他 row, which never uses it.
			boolean isSelect=(Boolean)map.get("isSelect");
			holder.name.setText(name);
			if("其他".equals(name)){
				// All three visibilities are set in both branches because a recycled row keeps
				// whatever the previous name left.
				holder.space.setVisibility(View.VISIBLE);
				holder.otherRight.setVisibility(View.VISIBLE);
				holder.select.setVisibility(View.GONE);
			}else{
				if(isSelect){
					holder.select.setBackgroundResource(R.drawable.report_select);
				}else{
					holder.select.setBackgroundResource(R.drawable.report_no_select);
				}
				holder.select.setVisibility(View.VISIBLE);
				holder.space.setVisibility(View.GONE);
				holder.otherRight.setVisibility(View.GONE);
			}
		}

		return view;
	}

	class ReportHolder {
		TextView space;
		TextView name;
		TextView select;
		TextView otherRight;
	}

}
