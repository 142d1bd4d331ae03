/*
 * Renders a feed of goods posts, each row bound from a Map read by keys such as gid, tip,
 * shopLogo, attachs, price, type, favourite_num, message, isFavourite, shopid and uname. getView
 * recycles rows through a view holder in the view tag and loads the shop logo and goods image
 * through World.scrollimageloader. It wires four tap targets: the row opens
 * ShopGoodsDetailActivity, the avatar and shop entry open ShopMainActivity, and the left area
 * toggles the favourite state. The toggle edits the row's map in place, updates the views at once,
 * then sends an ActionTask built with mHandler.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.ShopGoodsDetailActivity;
import com.garviria.activity.market.ShopMainActivity;
import com.garviria.net.ActionTask;
import com.garviria.utils.AnimationHelper;
import com.garviria.utils.World;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.LogUtils;

import java.util.List;
import java.util.Map;

public class ShopIndexAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> mList;
	private Handler mHandler;
	/**
	 * The goods image spans the full width and is three quarters of it in height. Integer division
	 * runs first, so a width of 1080 gives 1080 / 4 * 3 = 810. Both params objects are shared by
	 * every row.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			World.width, World.width / 4 * 3);
	private LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
			World.width, World.width / 4 * 3);

	public ShopIndexAdapter(Context context, Handler mHandler,
			List<Map<String, Object>> mList) {
		this.context = context;
		this.mList = mList;
		this.mHandler = mHandler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShopIndexItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_index_item, null);
			holder = new ShopIndexItemHolder();
			holder.tipLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_shopindex_item_tip);
			holder.userAvatar = (ImageView) convertView
					.findViewById(R.id.ll_shopindex_item_userimg);
			holder.goodsImage = (ImageView) convertView
					.findViewById(R.id.shop_index_item_img);
			holder.identifyIcon = (TextView) convertView
					.findViewById(R.id.tv_identify_icon);
			holder.favouriteCountText = (TextView) convertView
					.findViewById(R.id.shopindex_item_zhi);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.shopindex_item_price);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.shopindex_item_content);
			holder.shopNameText = (TextView) convertView
					.findViewById(R.id.shopindex_item_name);
			holder.tipText = (TextView) convertView
					.findViewById(R.id.shopindex_item_tip);
			holder.largerLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_larger);
			holder.leftLayout = (RelativeLayout) convertView
					.findViewById(R.id.shopindex_item_left);
			holder.favouriteButton = (TextView) convertView
					.findViewById(R.id.shopindex_item_zhi_action);
			holder.shopEntryText = (TextView) convertView
					.findViewById(R.id.jg_go_weidian);
			convertView.setTag(holder);
		} else {
			holder = (ShopIndexItemHolder) convertView.getTag();
		}

		if (mList != null && mList.size() > 0) {
			// The gid is read when the row is clicked, so the listener uses the list contents at
			// that moment.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String gid = mList.get(position).get("gid").toString();
					Intent intent = new Intent(context,
							ShopGoodsDetailActivity.class);
					intent.putExtra("gid", gid);
					context.startActivity(intent);
				}
			});
			holder.largerLayout.setLayoutParams(lparams);
			// The cast truncates: at World.dp 480, 2.8 * 480 / 160 is 8.4, giving an 8 pixel top
			// margin.
			params.setMargins(0, (int) (2.8 * World.dp / 160), 0, 0);
			holder.goodsImage.setLayoutParams(params);
			// An empty tip hides the tip area and clears its text, so a recycled row keeps no old
			// tip.
			if (mList.get(position).get("tip").toString().equals("")) {
				holder.tipLayout.setVisibility(View.GONE);
				holder.tipText.setText("");
			} else {
				holder.tipLayout.setVisibility(View.VISIBLE);
				holder.tipText.setText(mList.get(position).get("tip").toString());
			}

			// Both images are cleared before loading, so recycled rows do not briefly show the
			// previous post's pictures.
			holder.userAvatar.setImageBitmap(null);
			holder.goodsImage.setImageBitmap(null);
			World.scrollimageloader.loadImage(
					ApiConfig.thumbUrl150
							+ mList.get(position).get("shopLogo").toString(),
					holder.userAvatar);
			World.scrollimageloader.loadImage(
					ApiConfig.thumbUrl750x0
							+ mList.get(position).get("attachs").toString(),
					holder.goodsImage);
			holder.shopNameText.setText(mList.get(position).get("shopName")
					.toString());
			holder.priceText.setText("￥"
					+ mList.get(position).get("price").toString());
			// Only a type of "2" shows the identity icon; any other value hides it.
			if (mList.get(position).get("type").toString().equals("2")) {
				holder.identifyIcon.setVisibility(View.VISIBLE);
			} else {
				holder.identifyIcon.setVisibility(View.GONE);
			}
			// A count of "0" hides the count text; any other value shows the count followed by a
			// fixed suffix.
			if (mList.get(position).get("favourite_num").toString()
					.equals("0")) {
				holder.favouriteCountText.setVisibility(View.GONE);
				holder.favouriteCountText.setText("");
			} else {
				holder.favouriteCountText.setVisibility(View.VISIBLE);
				holder.favouriteCountText.setText(mList.get(position)
						.get("favourite_num").toString() + "人觉得值");
			}
			if (TextUtils.isEmpty(mList.get(position).get("message")
					.toString())) {
				holder.contentText.setVisibility(View.GONE);
				holder.contentText.setText("");
			} else {
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(mList.get(position).get("message")
						.toString());
			}
			// An isFavourite of "0" draws the unfavourited background; any other value draws the
			// favourited one.
			if (mList.get(position).get("isFavourite").toString().equals("0")) {
				holder.favouriteButton.setBackgroundResource(R.drawable.nozhi);
			} else {
				holder.favouriteButton.setBackgroundResource(R.drawable.zhi);
			}
			// A final copy of the holder lets the click listener update this row's views.
			final ShopIndexItemHolder itemHolder = holder;
			holder.leftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Users who are not logged in are sent to LoginActivity, and nothing in the
					// row changes.
					if (World.Is_login()) {
						if (mList.get(position).get("isFavourite").toString()
								.equals("0")) {
							// The map and views change before the request result is known.
							// ActionTask gets code 9 here and code 10 when unfavouriting, each
							// along with the gid.
							mList.get(position).put("isFavourite", "1");
							new ActionTask(context, mHandler, 9,
							mList.get(position).get("gid").toString()).sendRequest();
							itemHolder.favouriteButton
									.setBackgroundResource(R.drawable.zhi);
							// A favourite_num that is not an integer is only logged and left as it
							// was, so the shown count stays the same.
							try {
								// Example: a count of "4" is stored as "5", and the text then
								// shows 5 with the suffix.
								mList.get(position)
										.put("favourite_num",
												""
														+ (Integer
																.valueOf(mList
																		.get(position)
																		.get("favourite_num")
																		.toString()) + 1));
							} catch (Exception e) {
								LogUtils.log("e", e.toString());
							}
							// This applies the same show-or-hide rule as binding, so a count that
							// reaches "0" hides the text.
							if (mList.get(position).get("favourite_num")
									.toString().equals("0")) {
								itemHolder.favouriteCountText
										.setVisibility(View.GONE);
								itemHolder.favouriteCountText.setText("");
							} else {
								itemHolder.favouriteCountText
										.setVisibility(View.VISIBLE);
								itemHolder.favouriteCountText.setText(mList.get(
										position).get("favourite_num")
										.toString() + "人觉得值");
							}
						} else {
							mList.get(position).put("isFavourite", "0");
							new ActionTask(context, mHandler, 10,
							mList.get(position).get("gid").toString()).sendRequest();
							itemHolder.favouriteButton
									.setBackgroundResource(R.drawable.nozhi);
							try {
								// The decrement mirrors the increment: "1" becomes "0", which then
								// hides the count.
								mList.get(position)
										.put("favourite_num",
												""
														+ (Integer
																.valueOf(mList
																		.get(position)
																		.get("favourite_num")
																		.toString()) - 1));
							} catch (Exception e) {
								LogUtils.log("e", e.toString());
							}
							if (mList.get(position).get("favourite_num")
									.toString().equals("0")) {
								itemHolder.favouriteCountText
										.setVisibility(View.GONE);
								itemHolder.favouriteCountText.setText("");
							} else {
								itemHolder.favouriteCountText
										.setVisibility(View.VISIBLE);
								itemHolder.favouriteCountText.setText(mList.get(
										position).get("favourite_num")
										.toString() + "人觉得值");
							}
						}
						// The lowScale animation plays on the button after either toggle.
						new AnimationHelper(itemHolder.favouriteButton,
								"lowScale").play();
					} else {
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
			holder.shopEntryText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ShopMainActivity.class);
					intent.putExtra("shopid", mList.get(position).get("shopid")
							.toString());
					// The shop title uses uname as is when it already ends with 的店; otherwise the
					// suffix is appended, so "abc" becomes "abc的店".
					if (mList.get(position).get("uname").toString()
							.endsWith("的店")) {
						intent.putExtra("title", mList.get(position).get("uname")
								.toString());
					} else {
						intent.putExtra("title", mList.get(position).get("uname")
								.toString() + "的店");
					}
					context.startActivity(intent);
				}
			});
			// The avatar opens the same shop page as the shop entry text and builds the title the
			// same way.
			holder.userAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ShopMainActivity.class);
					intent.putExtra("shopid", mList.get(position).get("shopid")
							.toString());
					if (mList.get(position).get("uname").toString()
							.endsWith("的店")) {
						intent.putExtra("title", mList.get(position).get("uname")
								.toString());
					} else {
						intent.putExtra("title", mList.get(position).get("uname")
								.toString() + "的店");
					}
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, set once on inflation, so recycled rows skip findViewById.
	 */
	public class ShopIndexItemHolder {
		private ImageView userAvatar; // 用户头像
		private ImageView goodsImage; // 详情图
		private TextView identifyIcon; // 个人身份标识
		private TextView favouriteCountText; // 点赞数量
		private TextView priceText; // 宝贝价格
		private TextView contentText; // 说说内容
		private TextView shopNameText; // 店铺名称
		private TextView tipText; // 标签
		private TextView favouriteButton; // 点赞Button
		private TextView shopEntryText; // 进店
		private LinearLayout tipLayout; // 标签bg
		private RelativeLayout largerLayout;
		private RelativeLayout leftLayout;
	}
}
