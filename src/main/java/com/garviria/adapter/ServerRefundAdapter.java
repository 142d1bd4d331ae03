/*
 * Backs a single-choice list of refund reason strings, where each row shows one string and a
 * select mark, and tapping a row makes it the selected one. The selected index lives in mPosition.
 * The chosen text is copied into mReason only while the selected row is being bound, so mReason
 * follows a tap only after the redraw that notifyDataSetChanged triggers.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordeno.garviria.R;

import java.util.List;

public class ServerRefundAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    /**
     * Index of the selected row; it starts at 0, so the first reason is marked before any tap.
     */
    private int mPosition = 0;
    /**
     * Stays empty until the selected row has been bound at least once; callers read this public
     * field directly.
     */
    public String mReason = "";

    public ServerRefundAdapter(Context context, List<String> list) {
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

        RefundItemHolder holder = null;
        if (convertView == null) {
            holder = new RefundItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_item,
                    null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.selectView = (TextView) convertView.findViewById(R.id.recommend_select);
            convertView.setTag(holder);
        } else {
            holder = (RefundItemHolder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            String noteString = list.get(position);
            holder.nameText.setText(noteString);

            if (mPosition == position) {
                holder.selectView.setBackgroundResource(R.drawable.select);
                // Binding is the only place mReason is written, so it tracks whichever row
                // currently carries the select mark.
                mReason = list.get(position);
            } else {
                holder.selectView.setBackgroundResource(R.drawable.no_select);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPosition = position;
                    // Rebinding the visible rows moves the select mark to the tapped row and
                    // refreshes mReason.
                    ServerRefundAdapter.this.notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    class RefundItemHolder {
        TextView nameText;
        TextView selectView;
    }
}
