/*
 * Shows a list of masters, each row with a head image loaded into a Fresco SimpleDraweeView, a
 * name, a strong label and a brief. Tapping a row opens MasterDetailActivity with the master's
 * "uid". The class extends MyBaseAdapter, hands the context and list to its constructor, and
 * builds each row in mGetView. Its own copies of the context and list are what mGetView reads.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.MasterDetailActivity;
import com.garviria.utils.Constants;
import com.garviria.utils.MyBaseAdapter;

import java.util.HashMap;
import java.util.List;

public class MasterListAdapter extends MyBaseAdapter {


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

    class MasterListViewHolder {
        TextView name, strong, brief;
        SimpleDraweeView head;
    }

    private List<HashMap<String, Object>> list;
    private Context context;

    public MasterListAdapter(Context context, List<HashMap<String, Object>> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View mGetView(int position, View convertView, ViewGroup parent) {


        MasterListViewHolder holder;

        // The usual holder pattern: inflate and look up the widgets once, then read the holder
        // back from the tag on reuse.
        if (convertView == null) {
            holder = new MasterListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.master_list_item, null);
            holder.head = (SimpleDraweeView) convertView.findViewById(R.id.master_head);
            holder.name = (TextView) convertView.findViewById(R.id.master_name);
            holder.strong = (TextView) convertView.findViewById(R.id.master_strong);
            holder.brief = (TextView) convertView.findViewById(R.id.tv_master_brief);
            convertView.setTag(holder);
        } else {
            holder = (MasterListViewHolder) convertView.getTag();
        }


        // Covers a reused view that has no tag. For example, if a non-null convertView arrives
        // with a null tag, the else branch casts null into holder. Both tests then hold, so a
        // fresh master_list_item view is inflated and replaces the passed-in view.
        if (holder == null && convertView.getTag() == null) {
            holder = new MasterListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.master_list_item, null);
            holder.head = (SimpleDraweeView) convertView.findViewById(R.id.master_head);
            holder.name = (TextView) convertView.findViewById(R.id.master_name);
            holder.strong = (TextView) convertView.findViewById(R.id.master_strong);
            holder.brief = (TextView) convertView.findViewById(R.id.tv_master_brief);
            convertView.setTag(holder);
        }

        //这里进行数据的填充操作
        if (list != null && list.size() > 0) {
            final HashMap<String, Object> item = list.get(position);
            String head = (String) item.get("head");
            // The head value is appended to Constants.HEAD_URL and parsed into the Uri the drawee
            // loads.
            Uri uri = Uri.parse(Constants.HEAD_URL + head);
            holder.head.setImageURI(uri);
            holder.name.setText((String) item.get("name"));
            // The " | " prefix puts a separator before the strong value, so a value "x" shows as "
            // | x".
            holder.strong.setText(" | " + (String) item.get("strong"));
            holder.brief.setText((String) item.get("brief"));
            // The listener captures this row's item map and is replaced on every bind, so a
            // recycled view opens the master now bound to it.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, MasterDetailActivity.class);
                    intent.putExtra("masteruid", (String) item.get("uid"));
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }
}
