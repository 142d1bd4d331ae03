/*
 * Binds rows of hot topics, each given as a map of string keys to values. Each row shows its
 * participant count and name, a background thumbnail, a hot icon chosen by "status", and an ended
 * icon chosen by comparing "endTime" with the current time. Tapping a row opens TagListActivity
 * with the topic's id and name. Every key read here is required: a missing key makes toString
 * throw. A non-numeric "endTime" makes parseLong throw.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.TagListActivity;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.LogUtils;

import java.util.List;
import java.util.Map;

public class HotactionAdapter extends BaseAdapter
{
    /**
     * Holder kept as a field and replaced on every getView call, so it only refers to the row
     * being bound in the current call.
     */
    private HotactionViewHolder vHolder;
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;
    private Context context;

    public HotactionAdapter(List<Map<String, Object>> list, Context context)
    {
        super();
        this.list = list;
        this.context = context;
        // Inflater taken once from the system service and reused for every new row.
        inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    class HotactionViewHolder
    {
        TextView tagName;	// 话题名称
        TextView perNum;	// 参与人数
        ImageView img;		// 话题背景图
        ImageView finishIcon;	// 已结束图标
        ImageView hotIcon;		// 热门图标
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (null == convertView)
        {
            convertView = inflater.inflate(R.layout.hotaction_item, null);
            vHolder = new HotactionViewHolder();
            vHolder.tagName = (TextView)convertView.findViewById(R.id.hotaction_tagname);
            vHolder.perNum = (TextView)convertView.findViewById(R.id.hotaction_pernum);
            vHolder.img = (ImageView)convertView.findViewById(R.id.hotaction_img);
            vHolder.finishIcon = (ImageView)convertView.findViewById(R.id.hotaction_finish);
            vHolder.hotIcon = (ImageView)convertView.findViewById(R.id.hotaction_hotimg);
            convertView.setTag(vHolder);
        }
        else
        {
            vHolder = (HotactionViewHolder)convertView.getTag();
        }

        /**
         * 设置数据
         */
        vHolder.perNum.setText(list.get(position).get("uses").toString());
        // "uses" and "tagname" are shown as text through toString, so any value type is accepted.
        vHolder.tagName.setText(list.get(position).get("tagname").toString());

        // The "background" value is appended to the 640 thumbnail base URL to form the image
        // address.
        String imgsrc = list.get(position).get("background").toString();
        // Clearing the bitmap first stops a recycled row from showing the previous row's picture
        // until the new one loads.
        vHolder.img.setImageBitmap(null);
        World.scrollimageloader.loadImage(UserStatusManager.thumbUrl640 + imgsrc, vHolder.img);

        // status==2 显示热门图标；status==3 隐藏热门图标
        if (list.get(position).get("status").equals("2"))
        {
            // Only a String "2" or "3" matches. Any other status value leaves the hot icon at
            // whatever visibility the recycled view already had.
            vHolder.hotIcon.setVisibility(View.VISIBLE);
        }
        else if (list.get(position).get("status").equals("3"))
        {
            vHolder.hotIcon.setVisibility(View.GONE);
        }
        // endTime is compared in seconds against the current millis divided by 1000. For example,
        // endTime 1000 with the clock at 1001000 ms gives 1001 s, so the row counts as ended. If
        // the two are equal, neither branch runs and the icon keeps its recycled state.
        if (Long.parseLong(list.get(position).get("endTime").toString()) < (System.currentTimeMillis() / 1000))
        {
            // Logs the parsed end time and the raw current millis for this ended row.
            LogUtils.log("qqqqqqqqq", Long.parseLong(list.get(position).get("endTime").toString()) + "");
            LogUtils.log("aaaaaaaaaaaaaaaa", System.currentTimeMillis() + "");
            // 该活动时间已到
            vHolder.finishIcon.setImageResource(R.drawable.yijieshu);
        }
        else if (Long.parseLong(list.get(position).get("endTime").toString()) > (System.currentTimeMillis() / 1000))
        {
            // Clears the ended icon so a recycled view does not keep a previous row's marker.
            vHolder.finishIcon.setImageBitmap(null);
            // 该活动时间未到
        }
        // A new listener per bind captures this row's position for the extras below.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, TagListActivity.class);
                // TagListActivity receives "tagid" and "title", both taken as strings from this
                // row's map.
                intent.putExtra("tagid", list.get(position).get("tagid").toString());
                intent.putExtra("title", list.get(position).get("tagname").toString());
                context.startActivity(intent);
            }

        });
        return convertView;
    }

}
