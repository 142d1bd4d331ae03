/*
 * Lists goods entries held as maps, each row showing an attachment image, a message and a price.
 * Rows reuse a holder stored in the view's tag. Tapping a row opens a detail screen picked by the
 * entry's "type" and passes its "gid". Items are read straight from the list by position; getItem
 * and getItemId are not used for that.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.utils.Constants;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MasterGoodsAuctionAdapter extends BaseAdapter {

    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private Context context;

    public MasterGoodsAuctionAdapter(Context context, List<HashMap<String, Object>> list) {
        this.list = list;
        this.context = context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns null for every position, and getItemId returns 0 for every position.
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Filled once per inflated item_master_goods_auction view and kept as its tag.
     */
    class MasterGoodsAuctionViewHolder {
        ImageView image, star;
        TextView message, price;
        LinearLayout itemLayout;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        MasterGoodsAuctionViewHolder holder;
        if (convertview == null) {
            holder = new MasterGoodsAuctionViewHolder();
            convertview = View.inflate(context, R.layout.item_master_goods_auction, null);
            holder.image = (ImageView) convertview.findViewById(R.id.iv_image);
            holder.star = (ImageView) convertview.findViewById(R.id.iv_star);
            holder.message = (TextView) convertview.findViewById(R.id.tv_message);
            holder.price = (TextView) convertview.findViewById(R.id.tv_price);

            holder.itemLayout = (LinearLayout) convertview.findViewById(R.id.ll_item);
            convertview.setTag(holder);
        } else {
            holder = (MasterGoodsAuctionViewHolder) convertview.getTag();
        }
        if (list != null && list.size() > 0) {


            // The type is captured as final at bind time for the click listener. The gid, by
            // contrast, is read from the list by position when the tap happens.
            final String type = (String) list.get(position).get("type");
            String image = (String) list.get(position).get("attachment");
            // The cang300 drawable is shown before the asynchronous load of ATTACHMENT_URL +
            // attachment, so a recycled row shows the placeholder rather than the previous entry's
            // image.
            holder.image.setImageDrawable(null);
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.cang300));
            World.scrollimageloader.displayImage(Constants.ATTACHMENT_URL + image, holder.image);
            holder.message.setText((String) list.get(position).get("message"));
            holder.price.setText((String) list.get(position).get("price"));

            // The listener sits on the inner ll_item layout, not on the row view. It is replaced
            // on every bind, so a recycled view always uses its current position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Calling equals on the "2" literal keeps a null type from throwing. A type of
                    // "2" opens the self-play detail and "3" opens the auction detail; any other
                    // value, null included, does nothing on tap.
                    if ("2".equals(type)) {
                        Intent intent = new Intent(context, SelfPlayGoodsDetailActivity.class);
                        intent.putExtra("gid", (String) list.get(position).get("gid"));
                        context.startActivity(intent);
                    } else if ("3".equals(type)) {
                        Intent intent = new Intent(context, AuctionGoodsDetailActivity.class);
                        intent.putExtra("gid", (String) list.get(position).get("gid"));
                        context.startActivity(intent);
                    }
                }
            });
        }
        return convertview;
    }
}
