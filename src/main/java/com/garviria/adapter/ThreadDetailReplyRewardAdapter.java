/*
 * Shows one row per reward given on a thread. Each row is read from a HashMap in the list and
 * styled by the reward type passed in, which is "dibs", "gold" or "cards". getView inflates
 * thread_detail_reply_reward_item once per new row and caches its views in a ReplyRewardHolder
 * tag. It then sets the giver's name, an amount line with its colour and icon, and a click action.
 * The click action compares the uid stored in World.sharedPreferences with the uid given to the
 * constructor.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.PersonInfoMyMoneyActivity;
import com.garviria.activity.TagListActivity;
import com.garviria.activity.market.MyCardManagerActivity;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

/**
 * 帖子详情打赏
 */
public class ThreadDetailReplyRewardAdapter extends BaseAdapter {
    private List mList;
    private Context mContext;
    /**
     * Picks the branch in getView; any other value sets only the name. Passing null makes getView
     * throw on mType.equals.
     */
    private String mType = "";
    /**
     * Compared with the stored "uid" preference to decide what a click opens.
     */
    private String mUid = "";

    public ThreadDetailReplyRewardAdapter(Context context, List list, String type, String uid) {
        this.mContext = context;
        this.mList = list;
        this.mType = type;
        this.mUid = uid;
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
        final ReplyRewardHolder holder;
        if (convertView == null) {
            holder = new ReplyRewardHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.thread_detail_reply_reward_item, null);
            holder.rewardHeadImg = (CircleImageView) convertView.findViewById(R.id.reward_headimg);
            holder.ticketName = (TextView) convertView.findViewById(R.id.ticket_name);
            holder.ticketCount = (TextView) convertView.findViewById(R.id.ticket_count);
            holder.rewardTypeImg = (TextView) convertView.findViewById(R.id.reward_type_img);
            convertView.setTag(holder);
        } else {
            holder = (ReplyRewardHolder) convertView.getTag();
        }
        if (mList != null && mList.size() > 0) {
            // Each entry must be a HashMap holding "uname" and, depending on the type, "amount",
            // "coupon_name" or "tagid"; a missing key makes toString() throw NullPointerException.
            HashMap map = (HashMap) mList.get(position);
            holder.ticketName.setText(map.get("uname").toString());
            if (mType.equals("dibs")) {
                // For an amount of "5" this reads "红包 5 元" in red.
                holder.ticketCount.setText("红包 " + map.get("amount").toString() + " 元");
                holder.ticketCount.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.rewardTypeImg.setBackgroundResource(R.drawable.red_packets);
                holder.rewardTypeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time, so only a viewer whose stored uid equals the
                        // constructor's uid reaches the money page; for anyone else the click does
                        // nothing.
                        String uid = World.sharedPreferences.getString("uid", "");
                        if (mUid.equals(uid)) {
                            Intent intent = new Intent(mContext, PersonInfoMyMoneyActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                });
            } else if (mType.equals("gold")) {
                holder.ticketCount.setText(map.get("amount").toString() + " 元宝 ");
                holder.ticketCount.setTextColor(mContext.getResources().getColor(R.color.yellow));
                holder.rewardTypeImg.setBackgroundResource(R.drawable.reward_yuanbao);
                holder.rewardTypeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else if (mType.equals("cards")) {
                // For a coupon_name of "A" the line reads "A抽奖券1张".
                holder.ticketCount.setText(map.get("coupon_name").toString() + "抽奖券1张");
                holder.ticketCount.setTextColor(mContext.getResources().getColor(R.color.textec9231));
                holder.rewardTypeImg.setBackgroundResource(R.drawable.thread_detail_card);
                // Unlike the dibs branch, the stored uid is read when the row is bound, and the
                // listener goes on the whole row rather than on the icon.
                final String uid = World.sharedPreferences.getString("uid", "");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A viewer matching the constructor's uid, or one with no stored uid, goes
                        // to the card manager; anyone else opens the tag list for this row's
                        // "tagid" with an empty title.
                        if (mUid.equals(uid) || uid.equals("")) {
                            Intent intent = new Intent(mContext, MyCardManagerActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, TagListActivity.class);
                            // position is final so the listener can use it; the entry is fetched
                            // again from mList when the click happens.
                            intent.putExtra("tagid" , ((HashMap)mList.get(position)).get("tagid").toString());
                            intent.putExtra("title","");
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    class ReplyRewardHolder{
        CircleImageView rewardHeadImg;
        TextView ticketName;
        TextView ticketCount;
        TextView rewardTypeImg;

    }
}
