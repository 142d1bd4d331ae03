/*
 * Fills the inner rows of one ranking card. Each entry map supplies num as the rank text, an
 * avatar path loaded through the 200 thumbnail prefix, and uname. The type passed in by
 * CangStarListAdapter decides which ranking screen a row tap opens, so every row in one card leads
 * to the same screen.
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
import com.garviria.activity.CommunityHeartTopActivity;
import com.garviria.activity.CommunitySignsTopActivity;
import com.garviria.activity.CommunityZanTopActivity;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;
import java.util.List;

public class CangStarListAdapter2 extends BaseAdapter {
    private Context mContext;
    private List mList;
    /**
     * Set once by the constructor and compared with "approves", "hearts" and "signs" on each tap.
     */
    private String mType = "";

    public CangStarListAdapter2(Context context, List list, String type) {
        mContext = context;
        mList = list;
        this.mType = type;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the entry list given to the constructor.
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

    class ViewHolder {
        TextView number;
        SimpleDraweeView head;
        TextView name;
    }

    /**
     * Reuses the holder stored in convertView's tag or inflates item_cang_star2. Rank, avatar and
     * name are set on every bind, so recycled rows show the current entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cang_star2, null);
            holder.number = (TextView) view.findViewById(R.id.tv_number);
            holder.head = (SimpleDraweeView) view.findViewById(R.id.cang_star_head);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // A null or empty list leaves the row unfilled and without a click listener.
        if (mList != null && mList.size() > 0) {
            HashMap<String, Object> map = (HashMap<String, Object>) mList.get(position);
            holder.number.setText((String) map.get("num"));
            // The avatar URI is the 200 thumbnail prefix plus the entry's avatar path, loaded by
            // the SimpleDraweeView.
            Uri uri = Uri.parse(UserStatusManager.thumbUrl200 + (String) map.get("avatar"));
            holder.head.setImageURI(uri);
            holder.name.setText((String) map.get("uname"));
            // Row taps open the same screen as the outer card, chosen by mType rather than by
            // anything in the entry.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if ("approves".equals(mType)) {
                        intent.setClass(mContext, CommunityZanTopActivity.class);
                    } else if ("hearts".equals(mType)) {
                        intent.setClass(mContext, CommunityHeartTopActivity.class);
                    } else if ("signs".equals(mType)) {
                        intent.setClass(mContext, CommunitySignsTopActivity.class);
                    }
                    mContext.startActivity(intent);
                }
            });
        }
        return view;
    }
}
