/*
 * Builds the outer list of community ranking cards, each row a HashMap holding an image path, a
 * type and an inner list of entries. mGetView loads the image through the 300 thumbnail prefix. It
 * hands the inner list and the type to a new CangStarListAdapter2 on the row's nested Listview. A
 * tap on the card opens the ranking screen matching the type. The inner adapter uses the same type
 * to send its own row taps to that same screen.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.CommunityHeartTopActivity;
import com.garviria.activity.CommunitySignsTopActivity;
import com.garviria.activity.CommunityZanTopActivity;
import com.garviria.utils.Listview;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;
import java.util.List;

public class CangStarListAdapter extends MyBaseAdapter {
    private Context mContext;
    private List mList;

    public CangStarListAdapter(Context context, List list) {
        super(context, list);
        mContext = context;
        mList = list;
    }

    /**
     * Returns the raw HashMap row; its id is simply its position.
     */
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the card image and the nested list so recycled rows skip the view lookups.
     */
    class ViewHolder {
        SimpleDraweeView image;
        Listview innerList;
    }

    @Override
    public View mGetView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cang_star, null);
            holder.image = (SimpleDraweeView) view.findViewById(R.id.cang_star_img);
            holder.innerList = (Listview) view.findViewById(R.id.listview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if (view == null && view.getTag() == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cang_star, null);
            holder.image = (SimpleDraweeView) view.findViewById(R.id.cang_star_img);
            holder.innerList = (Listview) view.findViewById(R.id.listview);
            view.setTag(holder);
        }

        // A null or empty list returns the row unfilled and without a click listener.
        if (mList != null && mList.size() > 0) {
            final HashMap<String, Object> map = (HashMap<String, Object>) mList.get(position);
            final String type = (String) map.get("type");
            Uri uri = Uri.parse(UserStatusManager.thumbUrl300 + (String) map.get("image"));
            holder.image.setImageURI(uri);
            final List list = (List) map.get("list");
            // A new inner adapter is made on every bind, so a recycled card shows this row's
            // entries rather than the previous ones.
            CangStarListAdapter2 adapter = new CangStarListAdapter2(mContext, list, (String) map.get("type"));
            holder.innerList.setAdapter(adapter);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // "approves", "hearts" and "signs" select CommunityZanTopActivity,
                    // CommunityHeartTopActivity and CommunitySignsTopActivity; other values set no
                    // class on the intent.
                    if ("approves".equals(type)) {
                        intent.setClass(mContext, CommunityZanTopActivity.class);
                    } else if ("hearts".equals(type)) {
                        intent.setClass(mContext, CommunityHeartTopActivity.class);
                    } else if ("signs".equals(type)) {
                        intent.setClass(mContext, CommunitySignsTopActivity.class);
                    }
                    mContext.startActivity(intent);
                }
            });
        }
        return view;
    }
}
