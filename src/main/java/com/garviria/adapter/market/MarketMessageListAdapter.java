/*
 * Binds market notification rows: each shows the sender's name, message, time, avatar and a goods
 * cover, with placeholders shown until the images load. A holder kept in the row's tag avoids
 * repeated view lookups on recycled rows. Tapping the detail area opens the screen that "infotype"
 * names, passing "infoid" either as a goods id or, for orders, as an order number, with "usertype"
 * deciding between the seller and buyer order screens.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.ShopGoodsDetailActivity;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.BuyerOrderDetailActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.activity.market.SellerOrderDetailActivity;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

public class MarketMessageListAdapter extends MyBaseAdapter {

	private List<HashMap<String, Object>> list;

	private Context context;
	
	public MarketMessageListAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public Object getItem(int postion) {
		// Returns null for every position; callers needing row data must read the list directly.
		return null;
	}

	@Override
	public long getItemId(int postion) {
		return 0;
	}

	@Override
	public View mGetView(final int position, View convertView, ViewGroup parent) {

		// Unlike a shared field, the holder here is local, so each call binds only its own row.
		MessageViewHolder holder = null;
		if (convertView == null) {
			holder = new MessageViewHolder();

			convertView = View.inflate(context, R.layout.item_market_message,
					null);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_username);

			holder.message = (TextView) convertView
					.findViewById(R.id.tv_message);

			holder.time = (TextView) convertView.findViewById(R.id.tv_time);

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);

			holder.goodsPhoto = (ImageView) convertView
					.findViewById(R.id.iv_goods_photo);

			holder.detailLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_detail);

			holder.goDetailLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_go_detail);

			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		if (null != list && list.size() > 0) {
			holder.userName.setText((String) list.get(position).get("uname"));
			holder.message.setText((String) list.get(position).get("message"));

			holder.time.setText((String) list.get(position).get("dateline"));

			// Resetting to the placeholder before the asynchronous load keeps a recycled row from
			// showing the previous message's cover or avatar until the new image arrives.
			holder.goodsPhoto.setImageDrawable(null);

			holder.goodsPhoto.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.cang100));

			World.scrollimageloader.loadImage(
					UserStatusManager.thumbUrl300
							+ (String) list.get(position).get("cover"),
					holder.goodsPhoto);

			holder.avatar.setImageDrawable(null);
			holder.avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.moren_head));
			World.scrollimageloader.loadImage(
					UserStatusManager.thumbUrl150 + (String) list.get(position).get("avatar"),
					holder.avatar);

			// A new listener is set on every bind, so the captured position always matches the row
			// now shown.
			holder.goDetailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String infoType = (String) list.get(position).get(
							"infotype");

					// Codes "1", "2" and "3" open the physical-goods, self-run-goods and auction
					// detail screens with "infoid" as "gid"; other codes do nothing.
					if ("1".equals(infoType)) {
						// 实体商品

						Intent intent = new Intent(context,
								ShopGoodsDetailActivity.class);
						intent.putExtra("gid",
								(String) list.get(position).get("infoid"));
						context.startActivity(intent);

					} else if ("2".equals(infoType)) {
						// 自营商品

						Intent intent = new Intent(context,
								SelfPlayGoodsDetailActivity.class);
						intent.putExtra("gid",
								(String) list.get(position).get("infoid"));
						context.startActivity(intent);

					} else if ("3".equals(infoType)) {
						// 拍卖商品

						Intent intent = new Intent(context,
								AuctionGoodsDetailActivity.class);
						intent.putExtra("gid",
								(String) list.get(position).get("infoid"));
						context.startActivity(intent);
					} else if ("4".equals(infoType)) {
						// For order messages, "usertype" "1" opens the seller's order view and "2"
						// the buyer's, each with "infoid" as "ordersn"; any other value ignores
						// the tap.
						String userType = (String) list.get(position).get(
								"usertype");

						if ("1".equals(userType)) {
							// 卖家

							Intent intent = new Intent(context,
									SellerOrderDetailActivity.class);

							intent.putExtra("ordersn",
									(String) list.get(position).get("infoid"));
							context.startActivity(intent);
						} else if ("2".equals(userType)) {
							// 买家

							Intent intent = new Intent(context,
									BuyerOrderDetailActivity.class);

							intent.putExtra("ordersn",
									(String) list.get(position).get("infoid"));
							context.startActivity(intent);
						}
					}
				}
			});
		}

		return convertView;
	}

	class MessageViewHolder {

		TextView userName, message, time;

		ImageView avatar, goodsPhoto;

		LinearLayout detailLayout, goDetailLayout;

	}

}
