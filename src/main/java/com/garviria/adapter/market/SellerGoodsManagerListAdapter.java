/*
 * Fills seller order rows from maps in the list shared with MyBaseAdapter: order number, date,
 * title, buyer, unit price, quantity, total, status tip and a thumbnail. Labels are built by
 * string concatenation and their prefixes recoloured through SpanUtils, so the figures keep the
 * default colour. Tapping the goods area opens the order detail screen with that row's ordersn and
 * preNav.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.market.SellerOrderDetailActivity;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.SpanUtils;

import java.util.HashMap;
import java.util.List;

public class SellerGoodsManagerListAdapter extends MyBaseAdapter {
	protected static final String TAG = "SellerGoodsManagerListAdapter";
	private Context context;
	private List<HashMap<String, Object>> list;

	public SellerGoodsManagerListAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View mGetView(final int position, View convertView, ViewGroup parent) {
		SellerGoodsItemViewHolder itemViewHolder = null;
		// Child views are looked up once per inflated row and kept in the holder stored as the
		// view's tag.
		if (null == convertView) {
			itemViewHolder = new SellerGoodsItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_seller_goodsmanager, null);
			itemViewHolder.orderSnText = (TextView) convertView
					.findViewById(R.id.tv_ordersn);
			itemViewHolder.tradeDateText = (TextView) convertView
					.findViewById(R.id.tv_trade_date);
			itemViewHolder.goodsMessageText = (TextView) convertView
					.findViewById(R.id.tv_goods_message);
			itemViewHolder.receiverNameText = (TextView) convertView
					.findViewById(R.id.tv_name);
			itemViewHolder.goodsPriceText = (TextView) convertView
					.findViewById(R.id.tv_goods_price);
			itemViewHolder.goodsNumText = (TextView) convertView
					.findViewById(R.id.tv_num);
			itemViewHolder.totalPriceText = (TextView) convertView
					.findViewById(R.id.tv_price_total);
			itemViewHolder.goodsDetailLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_goods_detail);
			itemViewHolder.goodsImage = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_goods_image);
			itemViewHolder.statusTipText = (TextView) convertView
					.findViewById(R.id.tv_stattip);
			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (SellerGoodsItemViewHolder) convertView.getTag();
		}
		// A recycled view without a holder tag is swapped for a newly inflated row, so the binding
		// below always has a holder.
		if (null == itemViewHolder && null == convertView.getTag()) {
			itemViewHolder = new SellerGoodsItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_seller_goodsmanager, null);
			itemViewHolder.orderSnText = (TextView) convertView
					.findViewById(R.id.tv_ordersn);
			itemViewHolder.tradeDateText = (TextView) convertView
					.findViewById(R.id.tv_trade_date);
			itemViewHolder.goodsMessageText = (TextView) convertView
					.findViewById(R.id.tv_goods_message);
			itemViewHolder.receiverNameText = (TextView) convertView
					.findViewById(R.id.tv_name);
			itemViewHolder.goodsPriceText = (TextView) convertView
					.findViewById(R.id.tv_goods_price);
			itemViewHolder.goodsNumText = (TextView) convertView
					.findViewById(R.id.tv_num);
			itemViewHolder.totalPriceText = (TextView) convertView
					.findViewById(R.id.tv_price_total);
			itemViewHolder.goodsDetailLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_goods_detail);
			itemViewHolder.goodsImage = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_goods_image);
			itemViewHolder.statusTipText = (TextView) convertView
					.findViewById(R.id.tv_stattip);
			convertView.setTag(itemViewHolder);
		}
		// A null or empty list leaves the row unfilled.
		if (null != list && list.size() > 0) {
			// Concatenation turns a missing ordersn into the text null rather than failing; the
			// same holds for buyer, price, num and sum below.
			itemViewHolder.orderSnText.setText("订单号："
					+ list.get(position).get("ordersn"));
			itemViewHolder.tradeDateText.setText((String) list.get(position)
					.get("dateline"));
			itemViewHolder.goodsMessageText.setText((String) list.get(position)
					.get("title"));
			itemViewHolder.receiverNameText.setText("收货人："
					+ list.get(position).get("buy_username"));
			// A range of 0 to 4 is the length of the label 收货人：, so only the label takes text666
			// and the name keeps the default colour.
			SpanUtils.setColorSpan(itemViewHolder.receiverNameText, 0, 4,
					context.getResources().getColor(R.color.text666));
			itemViewHolder.goodsPriceText.setText("单价：¥"
					+ list.get(position).get("price"));
			// A range of 0 to 3 spans the label 单价： and stops before ¥; for price 25 the text
			// 单价：¥25 has only its first three characters recoloured.
			SpanUtils.setColorSpan(itemViewHolder.goodsPriceText, 0, 3,
					context.getResources().getColor(R.color.text666));
			// For num 2 and sum 50 this row reads 共2件商品，总价 and the separate total field reads ¥50.
			itemViewHolder.goodsNumText.setText("共"
					+ list.get(position).get("num") + "件商品，总价");
			itemViewHolder.totalPriceText.setText("¥"
					+ list.get(position).get("sum"));
			itemViewHolder.statusTipText.setText((String) list.get(position)
					.get("statTip"));
			// The thumb value is appended to the thumbUrl300 prefix to form the image address.
			Uri uri = Uri.parse(ApiConfig.thumbUrl300
					+ list.get(position).get("thumb"));
			itemViewHolder.goodsImage.setImageURI(uri);
			// Set again on each bind, so a recycled row opens the order now at this position
			// rather than the one it showed before.
			itemViewHolder.goodsDetailLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String ordersn = (String) list.get(position).get(
									"ordersn");
							Intent intent = new Intent(context,
									SellerOrderDetailActivity.class);
							intent.putExtra("ordersn", ordersn);
							intent.putExtra("preNav", (String) list
									.get(position).get("preNav"));
							// Started without NEW_TASK, so the adapter's context needs to be an
							// Activity for this tap to open the screen.
							context.startActivity(intent);
						}
					});
		}
		return convertView;
	}

	/**
	 * Holds each row's child views, so lookups run only when a row is inflated.
	 */
	class SellerGoodsItemViewHolder {
		TextView orderSnText;
		TextView tradeDateText;
		TextView goodsMessageText;
		TextView receiverNameText;
		TextView goodsPriceText;
		TextView goodsNumText;
		TextView totalPriceText;
		TextView statusTipText;
		LinearLayout goodsDetailLayout;
		SimpleDraweeView goodsImage;
	}
}
