/*
 * Binds MyCardModle items to RecyclerView rows through YfListAdapter. The parent calls
 * onCreateDataViewHolder and onBindDataViewHolder for data rows and onCreateEmptyViewHolder for
 * the empty-state row. Each data row shows the activity name, a draw-time line and a coupon count,
 * and carries its card as the row view's tag.
 */
package com.garviria.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.modle.MyCardModle;
import com.garviria.utils.World;
import com.garviria.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;

public class MyCardAdapter extends YfListAdapter<MyCardModle> {
    /**
     * A single LayoutParams instance is shared by every row's tv_detail. The width is World.width
     * minus World.dp*40/160, and the height is a quarter of that width, using integer math. For
     * example, width 1080 and dp 480 give 480*40/160 = 120, so the size is 960 by 240.
     */
    private LinearLayout.LayoutParams large_params = new LinearLayout.LayoutParams(
            World.width - World.dp * (20 + 20) / 160,
            (World.width - World.dp * (20 + 20) / 160) / 4);

    public MyCardAdapter(ArrayList<MyCardModle> mData) {
        super(mData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_reward_item, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_data
                , parent, false);
        return new EmptyViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder mHolder, int position) {
        ContentViewHolder holder = (ContentViewHolder) mHolder;
        // The shared size is applied on every bind, and tv_count is made visible, so a recycled
        // row always gets these settings.
        holder.tv_detail.setLayoutParams(large_params);
        holder.tv_count.setVisibility(View.VISIBLE);
        MyCardModle card = mData.get(position);
        holder.tv_detail.setText(card.getActName());
        holder.tv_time.setText("开奖时间:" + card.getLotteryTime());
        holder.tv_count.setText(card.getCoupons() + "张");
        // Stores the bound card on the row view, so the view carries the data it shows.
        holder.itemView.setTag(card);
    }

    private static final class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_detail, tv_time, tv_count;

        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);

        }
    }

    /**
     * Has no fields; the empty_data layout is shown as inflated.
     */
    private static final class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
