/*
 * Lists shops as rows of a logo, a name, a count label and up to three goods thumbnails, each row
 * bound from a HashMap read with the keys logo, title, collects, goods and shopid. Rows are
 * recycled through a view holder kept in the view tag. Images are fetched through
 * World.scrollimageloader using ApiConfig thumbnail prefixes. Tapping a row, or its thumbnail
 * strip when goods exist, opens ShopMainActivity for that shop.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.market.ShopMainActivity;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.World;
import com.garviria.utils.ApiConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCangStoreAdapter extends BaseListViewAdapter {
	private Context context;
	private List list;
	/**
	 * One params object is shared by all three thumbnails of every row, so each thumbnail is
	 * square and a third of the row width minus a margin. The arithmetic is integer and runs left
	 * to right: with World.width 1080 and World.dp 480, 30 * 480 / 160 is 90, and (1080 - 90) / 3
	 * gives 330 pixels.
	 */
	private RelativeLayout.LayoutParams rlparams;

	public ShopCangStoreAdapter(Context context, List list,
                                AbsListView listView) {
		super(context, listView);
		rlparams = new RelativeLayout.LayoutParams((World.width - 30 * World.dp
				/ 160) / 3, (World.width - 30 * World.dp / 160) / 3);
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		CangStoreItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_cang_store_item, null);
			holder = new CangStoreItemHolder();
			holder.shopImage = (CircleImageView) convertView.findViewById(R.id.shop_img);
			holder.shopNameText = (TextView) convertView.findViewById(R.id.shop_name);
			holder.shopValueText = (TextView) convertView.findViewById(R.id.shop_value);
			holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.zm_ll_container);
			holder.imgsContainer = (LinearLayout) convertView.findViewById(R.id.ll_imgs);
			holder.noImgsContainer = (LinearLayout) convertView.findViewById(R.id.ll_no_imgs);
			holder.detailImage1 = (ImageView) convertView.findViewById(R.id.shop_detail_img1);
			holder.detailImage2 = (ImageView) convertView.findViewById(R.id.shop_detail_img2);
			holder.detailImage3 = (ImageView) convertView.findViewById(R.id.shop_detail_img3);
			// Sizing is applied only when a row is first inflated; recycled rows keep it.
			holder.detailImage1.setLayoutParams(rlparams);
			holder.detailImage2.setLayoutParams(rlparams);
			holder.detailImage3.setLayoutParams(rlparams);
			convertView.setTag(holder);
		} else {
			holder = (CangStoreItemHolder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			final HashMap item = (HashMap) list.get(position);
			// Clearing the bitmap first keeps a recycled row from showing the previous shop's logo
			// while the new one loads.
			holder.shopImage.setImageBitmap(null);
			World.scrollimageloader.loadImage(
					ApiConfig.thumbUrl150
							+ item.get("logo").toString(), holder.shopImage);
			holder.shopNameText.setText(item.get("title").toString());
			// The label wraps the raw collects value with fixed text before and after it.
			holder.shopValueText.setText("关注: " + item.get("collects").toString() + "人");
			// Each goods entry is a Map whose attachs value is appended to the 300 thumbnail
			// prefix.
			final List goodslist = (List) item.get("goods");
			if (goodslist != null && goodslist.size() > 0) {
				holder.imgsContainer.setVisibility(View.VISIBLE);
				holder.noImgsContainer.setVisibility(View.GONE);
				// Unused slots are set INVISIBLE rather than GONE, so the shown thumbnails keep
				// fixed positions. One goods entry fills slot one; two entries fill slots one and
				// two.
				if (goodslist.size() == 1) {
					holder.detailImage1.setVisibility(View.VISIBLE);
					holder.detailImage2.setVisibility(View.INVISIBLE);
					holder.detailImage3.setVisibility(View.INVISIBLE);
					holder.detailImage1.setImageBitmap(null);
					World.scrollimageloader.loadImage(
							ApiConfig.thumbUrl300
									+ ((Map)goodslist.get(0)).get("attachs")
									.toString(), holder.detailImage1);
				}else if (goodslist.size() == 2) {
					holder.detailImage1.setVisibility(View.VISIBLE);
					holder.detailImage2.setVisibility(View.VISIBLE);
					holder.detailImage3.setVisibility(View.INVISIBLE);
					holder.detailImage1.setImageBitmap(null);
					World.scrollimageloader.loadImage(
							ApiConfig.thumbUrl300
									+ ((Map)goodslist.get(0)).get("attachs")
									.toString(), holder.detailImage1);
					holder.detailImage2.setImageBitmap(null);
					World.scrollimageloader.loadImage(
							ApiConfig.thumbUrl300
									+ ((Map)goodslist.get(1)).get("attachs")
									.toString(), holder.detailImage2);
				}else if (goodslist.size() >= 3) {
					// Three or more entries fill all slots from the first three goods, and any
					// entries past index 2 are not shown.
					holder.detailImage1.setVisibility(View.VISIBLE);
					holder.detailImage2.setVisibility(View.VISIBLE);
					holder.detailImage3.setVisibility(View.VISIBLE);
					holder.detailImage1.setImageBitmap(null);
					World.scrollimageloader.loadImage(
							ApiConfig.thumbUrl300
									+ ((Map)goodslist.get(0)).get("attachs")
									.toString(), holder.detailImage1);
					holder.detailImage2.setImageBitmap(null);
					World.scrollimageloader.loadImage(
							ApiConfig.thumbUrl300
									+ ((Map)goodslist.get(1)).get("attachs")
									.toString(), holder.detailImage2);
					holder.detailImage3.setImageBitmap(null);
					World.scrollimageloader.loadImage(
							ApiConfig.thumbUrl300
									+ ((Map)goodslist.get(2)).get("attachs")
									.toString(), holder.detailImage3);
				}
				// The strip gets its own listener, matching the row listener, so taps on the
				// thumbnails also open the shop.
				holder.imgsContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ShopMainActivity.class);
						intent.putExtra("shopid", item.get("shopid").toString());
						intent.putExtra("title", item.get("title").toString());
						context.startActivity(intent);
					}
				});
			}else{
				// A null or empty goods list swaps the strip for the placeholder container.
				holder.imgsContainer.setVisibility(View.GONE);
				holder.noImgsContainer.setVisibility(View.VISIBLE);
			}
			// The item map is captured as final, so the listener reads the map this row was bound
			// with.
			holder.itemContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, ShopMainActivity.class);
					intent.putExtra("shopid", item.get("shopid").toString());
					intent.putExtra("title", item.get("title").toString());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	public class CangStoreItemHolder {
		private CircleImageView shopImage;
		private TextView shopNameText;
		private TextView shopValueText;
		private LinearLayout itemContainer;
		private LinearLayout imgsContainer;
		private LinearLayout noImgsContainer;
		private ImageView detailImage1;
		private ImageView detailImage2;
		private ImageView detailImage3;
	}
}
