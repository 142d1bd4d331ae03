/*
 * Shows a list of shops; each row has a logo, title, follower count, badge icons and a horizontal
 * strip of goods thumbnails. The base adapter calls mGetView for each row, rows reuse a tagged
 * view holder, and badge drawing is handed to a shared helper. Tapping the thumbnail strip or the
 * whole row opens the shop's main screen with its shop id.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.market.ShopMainActivity;
import com.garviria.utils.ImageLoader2;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商店列表adapter
 */
public class ShopListAdapter extends MyBaseAdapter {
	/**
	 * The same list is handed to the base class; rows read their maps from it by position.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;

	public ShopListAdapter(Context context,ArrayList<HashMap<String, Object>> list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}

	/**
	 * Returns null, and getItemId returns zero; rows in this adapter are read only through the
	 * list field, so nothing here relies on these two methods.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View mGetView(final int position, View convertView, final ViewGroup parent) {
		View view = null;
		ShopListViewHolder holder = null;
		if (convertView == null){
			holder = new ShopListViewHolder();
			view = View.inflate(context, R.layout.item_shop_list, null);
			holder.avatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
			holder.userName = (TextView) view.findViewById(R.id.tv_uname);
			holder.marksLayout = (LinearLayout) view.findViewById(R.id.shop_ll_marks);
			holder.followText = (TextView) view.findViewById(R.id.tv_follow);
			holder.goodsScrollView = (MyHorizontalScrollView) view.findViewById(R.id.myhorizontal_scrollview);
			holder.imageContainer = (LinearLayout) view.findViewById(R.id.ll_image_container);
			holder.noGoodsText = (TextView) view.findViewById(R.id.tv_no_goods);
			holder.allLayout = (LinearLayout) view.findViewById(R.id.ll_all);
			view.setTag(holder);
		}else{
			holder = (ShopListViewHolder) convertView.getTag();
			view = convertView;
		}
		// A recycled view that carries no holder tag is replaced by a newly inflated row before
		// binding.
		if (holder == null && view.getTag() == null) {
			holder = new ShopListViewHolder();
			view = View.inflate(context, R.layout.item_shop_list, null);
			holder.avatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
			holder.userName = (TextView) view.findViewById(R.id.tv_uname);
			holder.marksLayout = (LinearLayout) view.findViewById(R.id.shop_ll_marks);
			holder.followText = (TextView) view.findViewById(R.id.tv_follow);
			holder.goodsScrollView = (MyHorizontalScrollView) view.findViewById(R.id.myhorizontal_scrollview);
			holder.imageContainer = (LinearLayout) view.findViewById(R.id.ll_image_container);
			holder.noGoodsText = (TextView) view.findViewById(R.id.tv_no_goods);
			holder.allLayout = (LinearLayout) view.findViewById(R.id.ll_all);
			view.setTag(holder);
		}
		if (list != null && list.size() > 0) {
			// The logo and the goods images use different thumbnail bases: 150 for the logo and
			// 300 for goods, each followed by the stored path.
			ImageLoader2.showImage(holder.avatar, UserStatusManager.thumbUrl150 + list.get(position).get("logo"));
			holder.userName.setText((String)list.get(position).get("title"));
			holder.followText.setText("关注："+list.get(position).get("collects"));
			// Badge paths for this shop, passed to the shared helper that fills marksLayout.
			List<String> mList =  (List<String>) list.get(position).get("sellerIcon");
			PublicMethodUtil.getInstance().showLogoLinks(context,holder.marksLayout, mList);
			ArrayList<String> imageList = (ArrayList<String>) list
					.get(position).get("goodsList");
			if (imageList!=null && imageList.size()>0) {
				holder.goodsScrollView.setVisibility(View.VISIBLE);
				holder.noGoodsText.setVisibility(View.GONE);
				// Thumbnails left from a recycled row are removed first; without this the strip
				// would grow on every rebind.
				holder.imageContainer.removeAllViews();
				for (int i = 0; i < imageList.size(); i++) {
					// For example, three goods paths add three framed images in list order, each
					// loaded from thumbUrl300 plus its path.
					FrameLayout fl = (FrameLayout) View.inflate(context, R.layout.item_scroll_imageview, null);
					SimpleDraweeView user_img = (SimpleDraweeView) fl.findViewById(R.id.iv_image);
					String url = UserStatusManager.thumbUrl300+imageList.get(i);
					ImageLoader2 loader2 = new ImageLoader2(user_img);
					loader2.loadImage(url, R.id.iv_image);
					holder.imageContainer.addView(fl);
				}
				// The listener keeps the position captured at bind time; rebinding the row
				// replaces it.
				holder.imageContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent(context,ShopMainActivity.class);
						intent2.putExtra("shopid", (String)list.get(position).get("shopid"));
			    		context.startActivity(intent2);
					}
				});
			}else{
				// A shop with no goods hides the strip and shows the no-goods text instead; any
				// old thumbnails stay in the hidden strip.
				holder.goodsScrollView.setVisibility(View.GONE);
				holder.noGoodsText.setVisibility(View.VISIBLE);
			}

			holder.allLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent2 = new Intent(context,ShopMainActivity.class);
					intent2.putExtra("shopid", (String)list.get(position).get("shopid"));
		    		context.startActivity(intent2);
				}
			});
		}
		return view;
	}
	
	/**
	 * Child views looked up once per inflated row and reused on rebinding.
	 */
	class ShopListViewHolder{
		SimpleDraweeView avatar;
		TextView userName,followText,noGoodsText;
		LinearLayout allLayout,marksLayout;
		LinearLayout imageContainer;
		MyHorizontalScrollView goodsScrollView;
	}
	
}
