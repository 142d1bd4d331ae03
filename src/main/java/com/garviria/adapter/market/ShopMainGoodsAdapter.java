/*
 * Fills a list view with a shop's goods, each row showing an image, name, price text and collect
 * count. Tapping a row opens the goods detail screen for that item. Rows reuse a tagged view
 * holder, and the image is loaded through the app-wide image loader.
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
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopMainGoodsAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;

	public ShopMainGoodsAdapter(Context context, List<HashMap<String, Object>> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// There is no placeholder row, so an empty list yields no rows.
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = null;
		ShopGoodsViewHolder holder = null;
		if (convertView == null) {
			holder = new ShopGoodsViewHolder();
			view = View.inflate(context, R.layout.item_shop_main_goods, null);
			holder.image = (ImageView) view.findViewById(R.id.iv_image);
			holder.starIcon = (ImageView) view.findViewById(R.id.iv_star);
			holder.message = (TextView) view.findViewById(R.id.tv_message);
			holder.price = (TextView) view.findViewById(R.id.tv_price);
			holder.collectText = (TextView) view.findViewById(R.id.tv_collect);
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
			view.setTag(holder);
		} else {
			holder = (ShopGoodsViewHolder) convertView.getTag();
			view = convertView;
		}
		if (list != null && list.size() > 0) {
			// The placeholder is set before the load, so a recycled row shows it instead of the
			// previous item's picture until the new image arrives.
			holder.image.setImageDrawable(null);
			holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.cang300));
			// The image address is the 300 thumbnail base plus the item's attachment path.
			World.scrollimageloader.displayImage(
					UserStatusManager.thumbUrl300 + (String) list.get(position).get("attachment"), holder.image);
			holder.message.setText((String) list.get(position).get("message"));
			// The price field shows the item's tip string as it arrives.
			holder.price.setText((String) list.get(position).get("tip"));
			holder.collectText.setText((String) list.get(position).get("collect_num"));

			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The detail screen receives the goods id under "gid", read by the position
					// bound to this row.
					Intent intent = new Intent(context, SelfPlayGoodsDetailActivity.class);
					intent.putExtra("gid", (String) list.get(position).get("gid"));
					context.startActivity(intent);
				}
			});
		}
		return view;
	}

	/**
	 * Child views looked up once per inflated row.
	 */
	class ShopGoodsViewHolder {
		ImageView image;//图片
		ImageView starIcon;//精选标记
		TextView message;//名称
		TextView price;//出售价格
		TextView collectText;//喜欢
		LinearLayout itemLayout;//整个item
	}
}
