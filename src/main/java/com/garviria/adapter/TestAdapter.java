/*
 * Supplies rows for a list widget from the given list: each new row inflates the my_level_item
 * layout once, looks up its avatar and three text views, and keeps them in a LevelItemHolder
 * stored as the row's tag, so recycled rows reuse those lookups. The count, items and ids are all
 * read from the same list.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.utils.CircleImageView;

import java.util.List;

/**
 * 我的等级适配器
 */
public class TestAdapter extends BaseAdapter {
    private List mList;
    private Context mContext;
    /**
     * The list is kept by reference, and getCount calls size() on it, so it must not be null.
     */
    public TestAdapter(Context context, List list) {
        this.mContext = context;
        this.mList = list;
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
        // Ids are just positions, so an item's id changes when it moves.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LevelItemHolder holder;
        if (convertView == null) {
            holder = new LevelItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_level_item, null);
            holder.iconImg = (CircleImageView) convertView.findViewById(R.id.icon_img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.fractions = (TextView) convertView.findViewById(R.id.fractions);
            holder.jgLevel = (TextView) convertView.findViewById(R.id.jg_level);
            convertView.setTag(holder);
        } else {
            holder = (LevelItemHolder) convertView.getTag();
        }
        if (mList != null && mList.size() > 0) {
        }
        return convertView;
    }

    class LevelItemHolder{
        CircleImageView iconImg;
        TextView name;
        TextView fractions;
        TextView jgLevel;
    }
}
