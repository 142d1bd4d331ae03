/*
 * Lists reward cards from a raw List of MyCardModle objects, showing the coupon name and the use
 * time. Selected cards get the card_bak_0 background and unselected ones the gray background. Both
 * are set on each bind because rows are recycled.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.modle.MyCardModle;
import com.garviria.utils.World;

import java.util.List;

public class MyRewardAdapter extends BaseAdapter {
	private Context mContext;
	private List mList;

	/**
	 * Width is World.width minus World.dp * 60 / 160, and height is a quarter of that width. With
	 * width 1080 and dp 480 this gives 1080 - 180 = 900 wide by 225 high. The values are read
	 * once, when the adapter is built.
	 */
	private LinearLayout.LayoutParams large_params1 = new LinearLayout.LayoutParams(World.width
			- World.dp * 60 / 160, (World.width - World.dp * 60 / 160) / 4);

	public MyRewardAdapter(Context mContext, List mList) {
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
		RewardHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new RewardHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_reward_card_item, null);
			holder.detail = (TextView) view.findViewById(R.id.tv_detail);
			holder.time = (TextView) view.findViewById(R.id.tv_time);

			view.setTag(holder);
		} else {
			holder = (RewardHolder) convertView.getTag();
			view = convertView;
		}

		if (mList != null && mList.size() > 0) {
			// The same LayoutParams object is applied to every detail view.
			holder.detail.setLayoutParams(large_params1);
			MyCardModle myCardModle = (MyCardModle) mList.get(position);
			holder.detail.setText(myCardModle.getCoupon_name());
			holder.time.setText("使用时间 : " + myCardModle.getUseTime());
			boolean isSelect = myCardModle.isSelect();
			if (isSelect) {
				holder.detail
						.setBackgroundResource(R.drawable.card_bak_0);
			} else {
				holder.detail
						.setBackgroundResource(R.drawable.card_bak_gray);
			}
		}

		return view;
	}

	class RewardHolder {
		TextView detail;
		TextView time;
	}

}
