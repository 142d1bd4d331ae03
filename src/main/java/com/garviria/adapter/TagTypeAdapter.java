/*
 * Shows TagItem entries in a RecyclerView through YfListAdapter, which calls separate hooks to
 * create data, empty-state and footer holders. Each data cell is forced to a square a quarter of
 * the screen width wide and shows the tag's icon thumbnail and name. The bound item is stored as
 * the cell's view tag, so code holding the view can read the TagItem back.
 */
package com.garviria.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.modle.TagItem;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.garviria.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;

public class TagTypeAdapter extends YfListAdapter<TagItem> {

    /**
     * One params object shared by all cells, a square a quarter of the screen width wide: 270 by
     * 270 on a 1080-wide screen.
     */
    private LinearLayout.LayoutParams llparams;
    public TagTypeAdapter(ArrayList<TagItem> data) {
        super(data);
        llparams = new LinearLayout.LayoutParams(
                World.width/4, World.width/4);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_type_item,parent,false);
        return new ContentViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_data,parent,false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_normal_footer,parent,false));
    }

    /**
     * Applies the shared square size on every bind, then loads the icon through the 300 thumbnail
     * base and sets the tag name.
     */
    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ContentViewHolder)holder).ll_tag_type.setLayoutParams(llparams);
        TagItem item=mData.get(position);
        String icon = item.getIcon();
        String tagname = item.getTagname();
        Uri uri= Uri.parse(UserStatusManager.thumbUrl300+icon);
        ((ContentViewHolder)holder).tag_img.setImageURI(uri);
        ((ContentViewHolder)holder).tv_tagname.setText(tagname);
        // Lets code holding itemView get the bound TagItem back with getTag.
        holder.itemView.setTag(item);
    }


    /**
     * The footer and empty holders only wrap their inflated layouts; nothing is bound to them.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder{

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static final class EmptyViewHolder extends RecyclerView.ViewHolder{

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the cell's container, image and name views once per holder, so binding only sets
     * values.
     */
    private static final class ContentViewHolder extends RecyclerView.ViewHolder{

        LinearLayout ll_tag_type;
        SimpleDraweeView tag_img;
        TextView tv_tagname;

        public ContentViewHolder(View itemView) {
            super(itemView);
            ll_tag_type = (LinearLayout) itemView.findViewById(R.id.ll_tag_type);
            tag_img = (SimpleDraweeView) itemView.findViewById(R.id.tag_img);
            tv_tagname = (TextView) itemView.findViewById(R.id.tv_tagname);
        }
    }
}
