/*
 * Binds auction rows into list items, choosing one of two row layouts by type and filling each
 * recycled row through a view holder stored in the row's tag. For each position, mGetView reads
 * the row's map to set the price, the description (with a bidding icon while an auction runs), the
 * end badge, the attached images, the comment lines, the click-through to the goods detail screen
 * and a countdown. The countdown is computed against currentTime rather than the device clock, so
 * it only changes when rows are bound again after setCurrentTime.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.garviria.view.MyHorizontalScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MarketAuctionAdapter extends MyBaseAdapter {

	private List<HashMap<String, Object>> list;
	/**
	 * Reference clock in milliseconds that each end time is measured against; -1 until the
	 * constructor sets it, and a new value only shows once rows are bound again.
	 */
	private long currentTime = -1;
	/**
	 * Holds the end time last parsed in mGetView; overwritten on every bind.
	 */
	private Date time = null;
	/**
	 * Selects the row layout: 1 gives the market layout with avatar and user name, 2 the main
	 * layout without them, and any other value inflates nothing.
	 */
	private int type;
	private Context context;
	/**
	 * Shared across calls and reassigned at the top of every mGetView, so it always refers to the
	 * holder of the row being bound.
	 */
	private AuctionViewHolder mViewHolder = null;

	public MarketAuctionAdapter(Context context,
			List<HashMap<String, Object>> list, int type, long currentTime) {
		super(context, list);
		this.currentTime = currentTime;
		this.context = context;
		this.list = list;
		this.type = type;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View mGetView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mViewHolder = new AuctionViewHolder();

			if (type == 1) {
				convertView = View.inflate(context,
						R.layout.item_market_auction, null);
			} else if (type == 2) {
				convertView = View.inflate(context,
						R.layout.item_main_auction, null);
			}

			// Avatar and user name are looked up only for type 1; for type 2 they stay null, and
			// the bind step below touches them only under the same type check.
			if (type == 1) {
				mViewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);

				mViewHolder.userName = (TextView) convertView
						.findViewById(R.id.tv_uname);
			}

			mViewHolder.detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			mViewHolder.imageContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_image_container);
			mViewHolder.postContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_post_container);
			mViewHolder.imageScroll = (MyHorizontalScrollView) convertView
					.findViewById(R.id.myhorizontal_scrollview);

			mViewHolder.price = (TextView) convertView
					.findViewById(R.id.tv_price);
			mViewHolder.auctionLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_auction);

			mViewHolder.endTime = (TextView) convertView
					.findViewById(R.id.tv_end_time);

			mViewHolder.endIcon = (ImageView) convertView
					.findViewById(R.id.iv_end);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (AuctionViewHolder) convertView.getTag();
		}

		// Runs only when a recycled view came back without a holder in its tag; it then inflates a
		// fresh row and binds that instead of the passed view.
		if (mViewHolder == null && convertView.getTag() == null) {
			mViewHolder = new AuctionViewHolder();

			if (type == 1) {
				convertView = View.inflate(context,
						R.layout.item_market_auction, null);
			} else if (type == 2) {
				convertView = View.inflate(context, R.layout.item_main_auction,
						null);
			}

			if (type == 1) {
				mViewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);

				mViewHolder.userName = (TextView) convertView
						.findViewById(R.id.tv_uname);
			}

			mViewHolder.detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			mViewHolder.imageContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_image_container);
			mViewHolder.postContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_post_container);
			mViewHolder.imageScroll = (MyHorizontalScrollView) convertView
					.findViewById(R.id.myhorizontal_scrollview);

			mViewHolder.price = (TextView) convertView
					.findViewById(R.id.tv_price);
			mViewHolder.auctionLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_auction);

			mViewHolder.endTime = (TextView) convertView
					.findViewById(R.id.tv_end_time);

			mViewHolder.endIcon = (ImageView) convertView
					.findViewById(R.id.iv_end);

			convertView.setTag(mViewHolder);
		}

		if (list != null && list.size() > 0) {

			if (type == 1) {
				// Shows the placeholder before the asynchronous load so a recycled row does not
				// keep the previous item's avatar while the new one arrives.
				mViewHolder.avatar.setImageDrawable(null);
				mViewHolder.avatar.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.cang100));

				World.scrollimageloader.loadImage(
						UserStatusManager.thumbUrl150 + (String) list.get(position).get("logo"),
						mViewHolder.avatar);

				mViewHolder.userName.setText((String) list.get(position).get(
						"title"));
			}
			mViewHolder.price.setText("¥"
					+ (String) list.get(position).get("nowPrice"));

			// A row that is not bidding ("isBiding" is "0") or has ended ("isEnd" is "1") gets
			// plain text; only a running auction gets the icon prefix below.
			if ("0".equals(list.get(position).get("isBiding"))) {
				String content = (String) list.get(position).get("message");
				mViewHolder.detail.setText(content);
			} else if ("1".equals(list.get(position).get("isEnd"))) {
				String content = (String) list.get(position).get("message");
				mViewHolder.detail.setText(content);
			} else {
				// The two leading spaces give the image span a character to replace: the span
				// covers index 0 to 1, so the icon takes the first space and the second stays as a
				// gap before the message.
				String content = "  " + (String) list.get(position).get("message");

				Drawable drawable = context.getResources().getDrawable(
						R.drawable.jingpaizhong);

				// Draws the icon at half its intrinsic width and height, for example a 60x40 image
				// shows as 30x20.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
						drawable.getIntrinsicHeight() / 2);

				SpannableString ss = new SpannableString(content);

				ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
						0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				mViewHolder.detail.setText(ss);

			}

			if ("1".equals(list.get(position).get("isEnd"))) {
				mViewHolder.endIcon.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.endIcon.setVisibility(View.GONE);
			}

			ArrayList<HashMap<String, String>> listimage = (ArrayList<HashMap<String, String>>) list
					.get(position).get("attachs");

			// Cleared on every bind so a recycled row never keeps another item's images.
			mViewHolder.imageContainer.removeAllViews();

			if (null != listimage && listimage.size() > 0) {

				for (int i = 0; i < listimage.size(); i++) {

					// With exactly one attachment the loop runs once and shows it in the large
					// frame with the 400-wide thumbnail; with two or more, each gets the smaller
					// frame and the 300 thumbnail.
					if (listimage.size() == 1) {
						FrameLayout frameLayout_large = (FrameLayout) View
								.inflate(context,
										R.layout.item_scroll_imageview_large,
										null);

						ImageView imageView = (ImageView) frameLayout_large
								.findViewById(R.id.iv_image_large);

						World.scrollimageloader.loadImage(
								UserStatusManager.thumbUrl400x0
										+ listimage.get(0).get("attachment"),
								imageView);

						mViewHolder.imageContainer.addView(frameLayout_large);

					} else {
						FrameLayout frameLayout = (FrameLayout) View.inflate(
								context, R.layout.item_scroll_imageview, null);

						ImageView imageView = (ImageView) frameLayout
								.findViewById(R.id.iv_image);

						World.scrollimageloader.loadImage(
								UserStatusManager.thumbUrl300
										+ listimage.get(i).get("attachment"),
								imageView);

						mViewHolder.imageContainer.addView(frameLayout);
					}

				}
			}

			ArrayList<HashMap<String, String>> listpost = (ArrayList<HashMap<String, String>>) list
					.get(position).get("post");

			// Cleared on every bind for the same reason as the image container, so a recycled row
			// never keeps another item's comments.
			mViewHolder.postContainer.removeAllViews();

			if (null != listpost && listpost.size() > 0) {

				for (int i = 0; i < listpost.size(); i++) {

					TextView tvPostContnet = new TextView(context);

					// The character count of "uname" marks where the name ends in "uname：message",
					// so the range 0..length passed below covers only the name.
					int length = listpost.get(i).get("uname").toString()
							.length();

					tvPostContnet.setText(listpost.get(i).get("uname") + "："
							+ listpost.get(i).get("message"));

					tvPostContnet.setPadding(0, 3, 0, 3);
					tvPostContnet.setTextSize(12);
					tvPostContnet.setTextColor(context.getResources().getColor(
							R.color.textadad));

					SpanUtils.setColorSpan(
							tvPostContnet,
							0,
							length,
							context.getResources().getColor(
									R.color.deepbrown));

					mViewHolder.postContainer.addView(tvPostContnet);

				}
			}

			// Both listeners capture this bind's position and read "gid" only when clicked, so
			// they open whatever item sits at that index at click time.
			mViewHolder.auctionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AuctionGoodsDetailActivity.class);

					intent.putExtra("gid", (String) list.get(position)
							.get("gid"));

					context.startActivity(intent);
				}
			});

			mViewHolder.imageContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AuctionGoodsDetailActivity.class);

					intent.putExtra("gid", (String) list.get(position)
							.get("gid"));

					context.startActivity(intent);
				}
			});

			// "endtime" must match the pattern yyyy-MM-dd HH:mm:ss below to be parsed.
			String endLong = (String) list.get(position).get("endtime");

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			try {
				time = simpleDateFormat.parse(endLong);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 取得时间相减后的差，返回结果是毫秒
			long l = time.getTime() - getCurrentTime();

			// 返回某一单位的标准时间
			long day = l / (24 * 60 * 60 * 1000);
			// Splits the remaining milliseconds into units; for l = 90061000 this gives day 1,
			// hour 1, min 1, s 1.
			long hour = (l - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
			long min = (l - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000)) / (60 * 1000);
			long s = (l - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000) - min * (60 * 1000)) / (1000);

			if (l <= 0) {
				mViewHolder.endTime.setText("拍卖已结束");
				mViewHolder.endTime
						.setTextColor(context.getResources().getColor(R.color.text666));

				mViewHolder.endTime.setBackgroundDrawable(null);
			} else {
				// Days are folded into hours for display, so the example above shows 25 hours, 1
				// minute, 1 second.
				if (day >= 1) {
					hour = hour + day * 24;
				}
				mViewHolder.endTime.setText(" 距结束：" + hour + "小时" + min
						+ "分" + s + "秒 ");
				mViewHolder.endTime.setTextColor(context.getResources().getColor(
						R.color.white));

				mViewHolder.endTime.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.rectange_cicle_browncolor));
			}

			String isEnd = (String) list.get(position).get("isEnd");

			String priceNum = (String) list.get(position).get("priceNum");

			// The price is hidden only for an ended auction whose "priceNum" is "0"; every other
			// case shows it.
			if ("1".equals(isEnd)) {
				if ("0".equals(priceNum)) {
					mViewHolder.price.setVisibility(View.GONE);
				} else {
					mViewHolder.price.setVisibility(View.VISIBLE);
				}
			} else {
				mViewHolder.price.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row is bound without repeated findViewById
	 * lookups; avatar and userName stay null for type 2 rows.
	 */
	class AuctionViewHolder {
		ImageView avatar, endIcon;

		TextView userName, price, detail, endTime;

		MyHorizontalScrollView imageScroll;

		LinearLayout imageContainer, auctionLayout, postContainer;
	}

}
