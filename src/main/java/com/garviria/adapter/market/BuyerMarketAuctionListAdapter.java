/*
 * Renders auction rows for a buyer's list; each row comes from one map of values under thumb,
 * message, endtime, nowprice, isEnd and gid. The action field picks the labelling. "join" always
 * uses one fixed price label, while "follow" picks between two price labels using isEnd. Any other
 * action leaves a recycled row's texts as they were. mGetView reuses a ViewHolder stored as the
 * row tag, fills the texts and thumbnail, and wires the detail area to open
 * AuctionGoodsDetailActivity with the row's gid.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

public class BuyerMarketAuctionListAdapter extends MyBaseAdapter {

	private Context context;
	/**
	 * This is the same list handed to MyBaseAdapter. mGetView and the click listener read it
	 * directly by position.
	 */
	private List<HashMap<String, Object>> list;
	private String action;
	private String mAuth;

	public BuyerMarketAuctionListAdapter(Context context,
			List<HashMap<String, Object>> list, String auth, String action) {
		super(context, list);
		this.context = context;
		this.list = list;
		this.mAuth = auth;
		this.action = action;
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
	public View mGetView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means there is no row to recycle, so item_market_auction_list is
		// inflated and every child view is cached in a new ViewHolder stored on the tag.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_market_auction_list, null);

			holder.auctionImage = (ImageView) convertView
					.findViewById(R.id.iv_auction_image);
			holder.message1 = (TextView) convertView
					.findViewById(R.id.tv_auction_message1);
			holder.message2 = (TextView) convertView
					.findViewById(R.id.tv_auction_message2);
			holder.message3 = (TextView) convertView
					.findViewById(R.id.tv_auction_message3);
			holder.title1 = (TextView) convertView
					.findViewById(R.id.tv_auction_title1);
			holder.title2 = (TextView) convertView
					.findViewById(R.id.tv_auction_title2);
			holder.connectBuyer = (TextView) convertView
					.findViewById(R.id.tv_connect_buyer);
			holder.remindPay = (TextView) convertView
					.findViewById(R.id.tv_remind_pay);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.auctionDetail = (LinearLayout) convertView
					.findViewById(R.id.ll_auction_detail);
			holder.buttonVisibility = (RelativeLayout) convertView
					.findViewById(R.id.rl_button_visibility);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Covers a recycled view that carries no tag: getTag gave null, so a fresh row is
		// inflated, tagged and used in place of the passed view.
		if (holder == null && convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_market_auction_list, null);

			holder.auctionImage = (ImageView) convertView
					.findViewById(R.id.iv_auction_image);
			holder.message1 = (TextView) convertView
					.findViewById(R.id.tv_auction_message1);
			holder.message2 = (TextView) convertView
					.findViewById(R.id.tv_auction_message2);
			holder.message3 = (TextView) convertView
					.findViewById(R.id.tv_auction_message3);
			holder.title1 = (TextView) convertView
					.findViewById(R.id.tv_auction_title1);
			holder.title2 = (TextView) convertView
					.findViewById(R.id.tv_auction_title2);
			holder.connectBuyer = (TextView) convertView
					.findViewById(R.id.tv_connect_buyer);
			holder.remindPay = (TextView) convertView
					.findViewById(R.id.tv_remind_pay);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.auctionDetail = (LinearLayout) convertView
					.findViewById(R.id.ll_auction_detail);
			holder.buttonVisibility = (RelativeLayout) convertView
					.findViewById(R.id.rl_button_visibility);

			convertView.setTag(holder);
		}

		// With a null or empty list, the row is returned with no binding and no click listener.
		if (list != null && list.size() > 0) {
			if ("join".equals(action)) {
				// Clears the image, then sets the placeholder before the image loader is asked for
				// the thumbnail, so a reused row does not go on showing the previous item's
				// picture.
				holder.auctionImage.setImageDrawable(null);
				holder.auctionImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.cang100));
				// The image URL is the thumbUrl300 prefix followed by the row's thumb value. A
				// missing thumb appends the text "null".
				World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300
						+ list.get(position).get("thumb"), holder.auctionImage);
				holder.message1.setText((String) list.get(position).get(
						"message"));

				holder.message2
						.setText((String) list.get(position).get("endtime"));
				holder.message2.setTextColor(context.getResources().getColor(
						R.color.cate_item_red));
				// The price text is a fixed prefix character followed by nowprice. The cast
				// expects the map value to be a String.
				holder.message3.setText("\uffe5"
						+ (String) list.get(position).get("nowprice"));
				holder.message3.setTextColor(context.getResources().getColor(
						R.color.cate_item_red));
				holder.title1.setText("结束时间：");
				holder.title2.setText("当前价：");
				// Both branches hide the button strip and force message2 visible, so the row
				// layout is the same for either action.
				holder.buttonVisibility.setVisibility(View.GONE);
				holder.message2.setVisibility(View.VISIBLE);
			} else if ("follow".equals(action)) {
				holder.auctionImage.setImageDrawable(null);
				holder.auctionImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.cang100));
				World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300
						+ list.get(position).get("thumb"), holder.auctionImage);
				holder.message1.setText((String) list.get(position).get(
						"message"));
				holder.message2
						.setText((String) list.get(position).get("endtime")); // 结束时间
				holder.message2.setTextColor(context.getResources().getColor(
						R.color.cate_item_red));
				holder.message3.setText("\uffe5"
						+ (String) list.get(position).get("nowprice"));
				holder.message3.setTextColor(context.getResources().getColor(
						R.color.cate_item_red));

				holder.title1.setText("结束时间：");
				// isEnd is compared as the string "1". Any other value, including a missing key,
				// keeps the same label as the join branch.
				if ("1".equals(list.get(position).get("isEnd"))) {
					holder.title2.setText("成交价：");
				} else {
					holder.title2.setText("当前价：");
				}
				holder.buttonVisibility.setVisibility(View.GONE);
				holder.message2.setVisibility(View.VISIBLE);
			}
			// A new listener is attached on every bind. The final position makes the click read
			// gid from list at click time, for the row as it was bound.
			holder.auctionDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AuctionGoodsDetailActivity.class);
					intent.putExtra("gid", (String) list.get(position).get("gid"));
					// NEW_TASK lets startActivity work even when context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding skips findViewById. connectBuyer, remindPay and
	 * date are looked up but never set in this class.
	 */
	class ViewHolder {
		ImageView auctionImage;
		TextView message1, message2, message3;
		TextView title1, title2;
		TextView connectBuyer;
		TextView remindPay;
		TextView date;
		LinearLayout auctionDetail;
		RelativeLayout buttonVisibility;
	}
}
