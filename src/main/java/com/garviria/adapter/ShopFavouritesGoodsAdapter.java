/*
 * Shows favourite goods as grid cells of a square image and a price, bound from HashMaps that
 * YfListAdapter keeps in mData and read with the keys attachs and price. Every cell shares the two
 * LayoutParams built in the constructor. The bound map is stored as the item view's tag for code
 * that reads it back from the view. An empty_data layout supplies the holder that YfListAdapter
 * requests through onCreateEmptyViewHolder.
 */
package com.garviria.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.utils.World;
import com.garviria.utils.ApiConfig;
import com.garviria.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopFavouritesGoodsAdapter extends YfListAdapter<HashMap<String, Object>> {
    private RelativeLayout.LayoutParams rlparams;
    private LinearLayout.LayoutParams llparams;

    public ShopFavouritesGoodsAdapter(ArrayList<HashMap<String, Object>> data) {
        super(data);
        // Cells are square and a third of World.width minus a margin, with integer math run left
        // to right. With width 1080 and dp 480, 20 * 480 / 160 is 60, and (1080 - 60) / 3 gives
        // 340 pixels.
        rlparams = new RelativeLayout.LayoutParams((World.width - 20 * World.dp
                / 160) / 3, (World.width - 20 * World.dp / 160) / 3);
        llparams = new LinearLayout.LayoutParams((World.width - 20 * World.dp
                / 160) / 3, (World.width - 20 * World.dp / 160) / 3);
    }

	@Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.favourites_goods_item, parent, false);
        return new ContentViewHolder(item);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, Object> goodsBean = mData.get(position);
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        contentViewHolder.favourites_goods_img.setLayoutParams(rlparams);
        // The shared params get a top margin of 5 * World.dp / 160, which is 15 pixels at dp 480.
        // It is set again on each bind because every cell uses the same object.
        llparams.setMargins(0, 5*World.dp/160, 0, 0);
        contentViewHolder.rl_contain.setLayoutParams(llparams);
        // Clearing first keeps a recycled cell from showing the previous image until the new one
        // loads.
        contentViewHolder.favourites_goods_img.setImageBitmap(null);
        World.scrollimageloader.loadImage(ApiConfig.thumbUrl300 + goodsBean.get("attachs").toString(), contentViewHolder.favourites_goods_img);
        // The price text is the raw price value with a currency sign prefixed.
        contentViewHolder.favourites_goods_price.setText("￥"+goodsBean.get("price").toString());
        holder.itemView.setTag(goodsBean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View emptyView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.empty_data, parent, false);
        return new EmptyViewHolder(emptyView);
    }

    private static final class ContentViewHolder extends RecyclerView.ViewHolder {


        ImageView favourites_goods_img;
        RelativeLayout rl_contain;
        TextView favourites_goods_price;

        public ContentViewHolder(View itemView) {
            super(itemView);
            favourites_goods_img = (ImageView) itemView
                    .findViewById(R.id.favourites_goods_img);
            favourites_goods_price = (TextView) itemView.findViewById(R.id.favourites_goods_price);
            rl_contain = (RelativeLayout) itemView.findViewById(R.id.rl_contain);
        }

    }

    private static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
