/*
 * Binds coupon rows showing the coupon name, amount, rule text, status message and time, plus an
 * icon chosen by "stat". The row layout is inflated once per new view and its children are cached
 * in the tag. Rows are reached by position into list, so getItem and getItemId return fixed
 * placeholders.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.utils.MyBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonInfoMyCouponAdapter extends MyBaseAdapter  {

	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;

	public PersonInfoMyCouponAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
		this.context = context;
		this.list = list;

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
	public View mGetView(int position, View convertView, ViewGroup parent) {
		PersonInfoMyCouponViewHolder holder;
		if (convertView == null) {
			holder = new PersonInfoMyCouponViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mycard_coupon, null);

			holder.shopName = (TextView) convertView.findViewById(R.id.tv_shopname);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.rule = (TextView) convertView.findViewById(R.id.tv_rule);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.usefulIcon = (ImageView) convertView.findViewById(R.id.iv_useful);

			convertView.setTag(holder);
		} else {
			holder = (PersonInfoMyCouponViewHolder) convertView.getTag();
		}

		// Runs only when a recycled view carries no holder in its tag. It inflates a new row in
		// place of that view and caches a fresh holder on it.
		if (holder == null && convertView.getTag() == null) {
			holder = new PersonInfoMyCouponViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mycard_coupon, null);

			holder.shopName = (TextView) convertView.findViewById(R.id.tv_shopname);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.rule = (TextView) convertView.findViewById(R.id.tv_rule);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.usefulIcon = (ImageView) convertView.findViewById(R.id.iv_useful);

			convertView.setTag(holder);
		}
		// Binding is skipped for a null or empty list, leaving the view as inflated or recycled.
		if (list != null && list.size() > 0) {

			// "stat" equal to "1" gets the usable-coupon icon; any other value, including a
			// missing one, gets the unusable icon.
			if ("1".equals((String) list.get(position).get("stat"))) {
				holder.usefulIcon.setBackgroundResource(R.drawable.gouwuquan720);
			} else {
				holder.usefulIcon.setBackgroundResource(R.drawable.gouwuquan720useless);
			}

			holder.shopName.setText((String) list.get(position).get("couponName"));
			holder.price.setText((String) list.get(position).get("couponAmount"));
			holder.rule.setText((String) list.get(position).get("couponMsg"));
			holder.state.setText((String) list.get(position).get("statMsg"));
			holder.time.setText((String) list.get(position).get("time"));
		}
		return convertView;
	}

	class PersonInfoMyCouponViewHolder {
		TextView shopName;
		TextView price;
		TextView rule;
		TextView state;
		TextView time;
		ImageView usefulIcon;
	}
}
