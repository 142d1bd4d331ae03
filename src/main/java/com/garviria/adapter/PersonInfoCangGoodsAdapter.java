/*
 * Fills a RecyclerView grid of goods cards from GoodsListModle items held by the base list
 * adapter. The base adapter also chooses between data rows and an empty placeholder row. Each
 * card's image square and container span half the screen width. The optional order badge is a
 * quarter-width square placed an eighth of the width in from the top-left corner. All three
 * LayoutParams objects are single fields shared by every card, so any change to their margins or
 * sizes reaches every row that uses them.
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
import com.garviria.modle.GoodsListModle;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;

public class PersonInfoCangGoodsAdapter extends YfListAdapter<GoodsListModle> {
    /**
     * One instance is set on every card's image, so all cards share the same width, height and
     * margins.
     */
    private RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(World.width/2, World.width/2);
    private LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(World.width/2, World.width/2);
    private RelativeLayout.LayoutParams rldisplayorderparams = new RelativeLayout.LayoutParams(World.width/4, World.width/4);

    public PersonInfoCangGoodsAdapter(ArrayList<GoodsListModle> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_item, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_data, parent, false);
        return new EmptyViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // mData comes from the base adapter; position indexes directly into it.
        GoodsListModle model = mData.get(position);
        ((ContentViewHolder)holder).jg_shop_img.setLayoutParams(rlparams);
        // The top margin is truncated to int. With dp 480: 2.8*480/160 = 8.4, which becomes 8
        // pixels.
        rlparams.setMargins(0, (int) (2.8*World.dp/160),0,0);
        ((ContentViewHolder)holder).rl_contain.setLayoutParams(llparams);
        // With width 1080, the badge is 270 pixels square and offset by 135 on each side. That
        // puts its center at 270,270, the middle of the 540-pixel square set on rl_contain.
        rldisplayorderparams.setMargins(World.width/8,World.width/8,0,0);
        ((ContentViewHolder)holder).displayorder.setLayoutParams(rldisplayorderparams);
        ((ContentViewHolder)holder).jg_shop_img.setImageBitmap(null);
        // The old bitmap is cleared first so a recycled card does not show the previous item's
        // image while this one loads.
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + model.getAttachment(),
                ((ContentViewHolder)holder).jg_shop_img);
        ((ContentViewHolder)holder).jg_shop_value.setText(model.getFavourite_num());
        ((ContentViewHolder)holder).jg_shop_content.setText(model.getMessage());
        ((ContentViewHolder)holder).jg_shop_price.setText("￥"+model.getPrice());
        String type = model.getType();
        // Type "1" hides the identify icon and "2" shows it. Any other value leaves whatever
        // visibility the recycled card already had. getType() must be non-null.
        if (type.equals("1")) {
            ((ContentViewHolder)holder).tv_identify_icon.setVisibility(View.GONE);
        } else if (type.equals("2")) {
            ((ContentViewHolder)holder).tv_identify_icon.setVisibility(View.VISIBLE);
        }
        // A displayorder of exactly "-1" shows the order badge, and any other non-null value hides
        // it.
        if (model.getDisplayorder().equals("-1")) {
            ((ContentViewHolder)holder).displayorder.setVisibility(View.VISIBLE);
        } else {
            ((ContentViewHolder)holder).displayorder.setVisibility(View.GONE);
        }
        // Stores the bound model on the item view, so code holding that view can read it back with
        // getTag().
        holder.itemView.setTag(model);
    }

    private static final class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView jg_shop_img;
        TextView tv_identify_icon;
        TextView jg_shop_value;
        TextView jg_shop_content;
        TextView jg_shop_price;
        RelativeLayout rl_contain;
        TextView displayorder;

        public ContentViewHolder(View view) {
            super(view);
            jg_shop_img = (ImageView) view.findViewById(R.id.jg_shop_img);
            jg_shop_value = (TextView) view.findViewById(R.id.jg_shop_value);
            jg_shop_content = (TextView) view.findViewById(R.id.jg_shop_content);
            jg_shop_price = (TextView) view.findViewById(R.id.jg_shop_price);
            rl_contain = (RelativeLayout) view.findViewById(R.id.rl_contain);
            tv_identify_icon = (TextView) view.findViewById(R.id.tv_identify_icon);
            displayorder = (TextView) view.findViewById(R.id.displayorder);
        }
    }

    /**
     * Has no fields; it only wraps the inflated empty_data layout.
     */
    private static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
