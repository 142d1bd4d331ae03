/*
 * Shows a list of tags, each row holding an icon, the tag name and its use count; tapping a row
 * opens TagListActivity for that tag. Each element is a string map read through the keys "icon",
 * "tagname", "uses" and "tagid". Rows are recycled through a holder stored as the view tag.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.TagListActivity;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;
import java.util.List;

public class TagAdapter extends BaseAdapter{

    private Context mContext;
    private List mList;

    public TagAdapter(Context mContext, List mList) {
        this.mContext = mContext;
        this.mList = mList;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if(null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tag_item, null);
            holder.divider = convertView.findViewById(R.id.line);
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.head_img);
            holder.tagName = (TextView) convertView.findViewById(R.id.tag_name);
            holder.threadCount = (TextView) convertView.findViewById(R.id.thread_count);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if(null != mList && mList.size() > 0){
            // Each element must be a HashMap of strings; other types fail this cast.
            final HashMap<String,String> map = (HashMap<String,String>) mList.get(position);

            // The icon address is the 150 thumbnail prefix followed by the map's "icon" value.
            Uri uri = Uri.parse(UserStatusManager.thumbUrl150+map.get("icon"));
            holder.headImage.setImageURI(uri);
            holder.tagName.setText(map.get("tagname"));
            holder.threadCount.setText(map.get("uses"));

            // Both branches are needed because a recycled view may come from row 0 with its
            // divider still visible.
            if(position == 0){
                holder.divider.setVisibility(View.VISIBLE);
            }else{
                holder.divider.setVisibility(View.GONE);
            }

            // Set again on every bind so the listener holds the map of the row now shown, not of
            // the row the view was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tagId = map.get("tagid");
                    Intent intent = new Intent(mContext, TagListActivity.class);
                    intent.putExtra("tagid",tagId);
                    mContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    class ViewHolder{
        SimpleDraweeView headImage;
        TextView tagName;
        TextView threadCount;
        View divider;

    }
}
