/*
 * Fills a grid of hot tags from a list of CategoryModle items; each cell shows a square icon, the
 * tag name and its use count. Cells are recycled through a holder kept as the view tag. The icon
 * is sized once, when the cell is first inflated. Tapping a cell opens TagListActivity with the
 * tag id and name at its position.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.activity.TagListActivity;
import com.garviria.modle.CategoryModle;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.List;

public class TagHotGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List mList;
    /**
     * One holder field for the whole adapter, set to the holder of the cell being bound; each
     * cell keeps its own holder as its tag.
     */
    private ViewHolder viewHolder;

    public TagHotGridViewAdapter(Context mContext, List mList) {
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
        if(null == convertView){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tag_hot_grigview_item, null);

            viewHolder.tagIcon = (ImageView) convertView.findViewById(R.id.hot_tag_icon);
            // Half of World.width after subtracting 6*World.dp/160, in integer arithmetic. With
            // World.width 1080 and World.dp 480 the subtraction is 18, so each icon is 531 by 531.
            int width = (World.width-(6*World.dp/160))/2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
            viewHolder.tagIcon.setLayoutParams(params);

            viewHolder.tagName = (TextView) convertView.findViewById(R.id.tagname);
            viewHolder.usesText = (TextView) convertView.findViewById(R.id.uses);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(null != mList && mList.size() > 0){
            CategoryModle category = (CategoryModle) mList.get(position);
            // The image address is the 300 thumbnail prefix plus the category's icon value, loaded
            // through World.scrollimageloader.
            World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300+category.getIcon(), viewHolder.tagIcon);
            viewHolder.tagName.setText(category.getTagname());
            viewHolder.usesText.setText(category.getUses());
        }

        // The listener looks up the list by position when tapped, so it uses whatever element is
        // at that position at tap time; it is set on every bind, whether the cell is new or
        // recycled.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e.a(mContext,"hot_top_tag","热门置顶的话题");
                Intent intent = new Intent(mContext, TagListActivity.class);
                intent.putExtra("tagid",((CategoryModle)mList.get(position)).getTagid());
                intent.putExtra("title",((CategoryModle)mList.get(position)).getTagname());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder{
        ImageView tagIcon;
        TextView tagName;
        TextView usesText;
    }

}
