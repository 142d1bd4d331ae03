/*
 * Binds a shop's goods into a RecyclerView through a list adapter base that also serves empty and
 * footer rows. The base picks the kind of each position and calls the matching create method. Data
 * rows are bound from the same list passed to the base and show an image, name, price text and
 * collect count. Tapping a row opens the goods detail screen.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.garviria.yfrecyclerview.LoadMoreRecyclerView;
import com.garviria.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopMainGoodsAdapter1 extends YfListAdapter<HashMap<String, Object>> {

	/**
	 * This is the same list object passed to the base, so changes made through either reference
	 * are seen by both.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	private LoadMoreRecyclerView mRecyclerView;

	public ShopMainGoodsAdapter1(Context context, ArrayList<HashMap<String, Object>> list, LoadMoreRecyclerView mRecyclerView) {
		super(list);
		this.list = list;
		this.context = context;
		this.mRecyclerView = mRecyclerView;
	}

	@Override
	public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup viewGroup) {
		// Inflated against the parent with attachToRoot false, so the row gets the parent's layout
		// params without being added to it here.
		final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shop_main_goods, viewGroup, false);
		return new ContentViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup viewGroup) {
		// Empty-state row built from the empty_data layout; nothing is bound to it.
		final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_data, viewGroup, false);
		return new EmptyViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup) {
		final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_normal_footer, viewGroup, false);
		return new FooterViewHolder(view);
	}

	@Override
	public void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
		// The item is captured here, so the click handler opens the goods this row was bound with
		// even if positions later shift.
		final HashMap<String, Object> item = list.get(pos);

			((ContentViewHolder) viewHolder).iv_image.setImageDrawable(null);
			((ContentViewHolder) viewHolder).iv_image.setImageDrawable(context.getResources().getDrawable(R.drawable.cang300));
			// The placeholder set just above keeps a recycled holder from showing the previous
			// image; the new address is the 300 thumbnail base plus the attachment path.
			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + (String) item.get("attachment"),
					((ContentViewHolder) viewHolder).iv_image);
			((ContentViewHolder) viewHolder).tv_message.setText((String) item.get("message"));
			((ContentViewHolder) viewHolder).tv_price.setText((String) item.get("tip"));
			((ContentViewHolder) viewHolder).tv_collect.setText((String) item.get("collect_num"));

			((ContentViewHolder) viewHolder).ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SelfPlayGoodsDetailActivity.class);
					// The goods id is passed under "gid", the same key the list-view adapter uses.
					intent.putExtra("gid", (String) item.get("gid"));
					context.startActivity(intent);
				}
			});
	}

	/**
	 * Looks up the row's child views once, when the holder is created.
	 */
	private static final class ContentViewHolder extends RecyclerView.ViewHolder {

		ImageView iv_image;//图片
		ImageView iv_star;//精选标记
		TextView tv_message;//名称
		TextView tv_price;//出售价格
		TextView tv_collect;//喜欢
		LinearLayout ll_item;//整个item

		public ContentViewHolder(View itemView) {
			super(itemView);
			iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
			iv_star = (ImageView) itemView.findViewById(R.id.iv_star);
			tv_message = (TextView) itemView.findViewById(R.id.tv_message);
			tv_price = (TextView) itemView.findViewById(R.id.tv_price);
			tv_collect = (TextView) itemView.findViewById(R.id.tv_collect);
			ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
		}
	}

	/**
	 * The empty and footer holders keep no fields, because their layouts bind nothing.
	 */
	private static final class EmptyViewHolder extends RecyclerView.ViewHolder {

		public EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	private class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View itemView) {
			super(itemView);
		}
	}
}
