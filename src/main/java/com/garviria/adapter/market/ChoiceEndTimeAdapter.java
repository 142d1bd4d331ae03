/*
 * Lists pickable end times grouped by day. Each outer row shows a day's date string and a GridView
 * of that day's time strings, read from the day's map under date, auctionTime and timeid. When
 * flag is "rePublish", tapping a time opens EditAuctionActivity with the chosen time, timeid, date
 * and the stored gid. For any other flag, it returns the same values, minus gid, to the caller via
 * setResult(1). Both paths finish the hosting Activity.
 */
package com.garviria.adapter.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.market.EditAuctionActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ChoiceEndTimeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each element is one day: date is a String, auctionTime an ArrayList<String> and timeid a
	 * String, and getView casts to exactly these types.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private String flag = "";
	private String gid = "";

	public ChoiceEndTimeAdapter(Context context,
			ArrayList<HashMap<String, Object>> list, String flag, String gid) {
		this.context = context;
		this.list = list;
		this.flag = flag;
		this.gid = gid;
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
		DayHolder holder;
		if (convertView == null) {
			holder = new DayHolder();
			convertView = View.inflate(context, R.layout.item_choice_endtime,
					null);

			holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
			holder.timeGrid = (GridView) convertView.findViewById(R.id.gv_time);

			convertView.setTag(holder);
		} else {
			holder = (DayHolder) convertView.getTag();
		}
		String dayStr = (String) list.get(position).get("date");
		holder.dayText.setText(dayStr);

		// The cast replaces the empty list just created. A missing auctionTime key gives null, and
		// GridViewSecondAdapter.getCount then throws on it.
		ArrayList<String> dateList = new ArrayList<String>();
		dateList = (ArrayList<String>) list.get(position).get("auctionTime");
		final String timeid = (String) list.get(position).get("timeid");// 时间id
		// A new grid adapter is made on every bind, carrying that day's timeid and date so that a
		// tap reports which day it belongs to.
		GridViewSecondAdapter adapter = new GridViewSecondAdapter(context,
				dateList, timeid, dayStr);
		holder.timeGrid.setAdapter(adapter);
		return convertView;
	}

	class DayHolder {
		TextView dayText;
		GridView timeGrid;
	}

	class GridViewSecondAdapter extends BaseAdapter {
		private ArrayList<String> list;
		private Context context;
		private String timeid = "";
		private String date = "";

		public GridViewSecondAdapter(Context context, ArrayList<String> list,
				String timeid, String date) {
			this.list = list;
			this.context = context;
			this.timeid = timeid;
			this.date = date;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final TimeButtonHolder holder;
			if (convertView == null) {
				holder = new TimeButtonHolder();
				convertView = View.inflate(context, R.layout.item_time_button,
						null);

				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (TimeButtonHolder) convertView.getTag();
			}
			holder.timeText.setText(list.get(position));
			// The listener is reassigned on each bind and reads the shown text through the holder
			// at tap time, so the value sent matches the cell's current label.
			holder.timeText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// context must be an Activity, because both paths cast it in order to finish.
					if ("rePublish".equals(flag)) {// 重新发布操作

						Intent intent = new Intent(context,
								EditAuctionActivity.class);
						intent.putExtra("time", holder.timeText.getText() + "");
						intent.putExtra("timeid", timeid);
						intent.putExtra("date", date);
						intent.putExtra("gid", gid);
						context.startActivity(intent);
						((Activity) context).finish();
					} else {// 发布的方法入口
						// This path sends result code 1 with an Intent that carries only extras;
						// gid is not included here.
						Intent intent = new Intent();
						intent.putExtra("time", holder.timeText.getText() + "");
						intent.putExtra("timeid", timeid);
						intent.putExtra("date", date);
						((Activity) context).setResult(1, intent);
						((Activity) context).finish();
					}
				}
			});
			return convertView;
		}

	}

	class TimeButtonHolder {
		TextView timeText;
	}
}
