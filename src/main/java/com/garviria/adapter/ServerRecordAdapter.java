/*
 * Renders a service record as a two-sided chat. An entry whose "direction" is "1" goes on the left
 * with the avatar passed as toAvatar; any other entry goes on the right with fromAvatar. Its
 * "cvalue" is shown as an image, a "语音" label or plain text, depending on substrings it contains.
 * Both avatar URLs are fixed at construction and loaded as is. No click handlers are set.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

public class ServerRecordAdapter extends MyBaseAdapter {
    private Context mContext;
    /**
     * Raw list; each element is cast to HashMap<String, Object> at bind time, so an element of any
     * other type throws ClassCastException there.
     */
    private List mList;
    private String mFromavatar;
    private String mToavatar;

    /**
     * The avatar strings are passed straight to the image loader, so they must be full image URLs.
     */
    public ServerRecordAdapter(Context context, List list, String fromAvatar, String toAvatar) {
        super(context, list);
        mContext = context;
        mList = list;
        mFromavatar = fromAvatar;
        mToavatar = toAvatar;
    }

    @Override
    public Object getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View mGetView(final int position, View convertView, final ViewGroup parent) {

        ServerRecordViewHolder holder;

        // Views are inflated and cached only when there is no row to recycle; the holder travels
        // as the view's tag.
        if (convertView == null) {
            holder = new ServerRecordViewHolder();
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.item_server_record, null);

            holder.leftLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_left);
            holder.leftAvatar = (CircleImageView) convertView
                    .findViewById(R.id.left_avatar);
            holder.leftWordText = (TextView) convertView
                    .findViewById(R.id.left_server_record_chat_word);
            holder.leftPicture = (ImageView) convertView
                    .findViewById(R.id.left_server_record_chat_picture);

            holder.rightLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_right);
            holder.rightAvatar = (CircleImageView) convertView
                    .findViewById(R.id.right_avatar);
            holder.rightWordText = (TextView) convertView
                    .findViewById(R.id.right_server_record_chat_word);
            holder.rightPicture = (ImageView) convertView
                    .findViewById(R.id.right_server_record_chat_picture);

            convertView.setTag(holder);
        } else {
            holder = (ServerRecordViewHolder) convertView.getTag();
        }

        // A recycled view without a holder tag gets a fresh row inflated in its place.
        if (holder == null && convertView.getTag() == null) {
            holder = new ServerRecordViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_server_record, null);

            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
            holder.leftAvatar = (CircleImageView) convertView.findViewById(R.id.left_avatar);
            holder.leftWordText = (TextView) convertView.findViewById(R.id.left_server_record_chat_word);
            holder.leftPicture = (ImageView) convertView.findViewById(R.id.left_server_record_chat_picture);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
            holder.rightAvatar = (CircleImageView) convertView.findViewById(R.id.right_avatar);
            holder.rightWordText = (TextView) convertView.findViewById(R.id.right_server_record_chat_word);
            holder.rightPicture = (ImageView) convertView.findViewById(R.id.right_server_record_chat_picture);
            convertView.setTag(holder);
        }

        // With a null or empty list the row is returned as inflated or recycled, without binding.
        if (mList != null && mList.size() > 0) {
            HashMap<String, Object> recordMap = (HashMap<String, Object>) mList.get(position);

            // "direction" is compared only with "1", so null or any other value selects the right
            // side.
            String direction = (String) recordMap.get("direction");
            String content = (String) recordMap.get("cvalue");

            if ("1".equals(direction)) {
                // Only the visible side's avatar is loaded; each branch sets both layouts'
                // visibility because a recycled row may have shown the other side.
                World.scrollimageloader.displayImage(mToavatar, holder.leftAvatar);
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setVisibility(View.GONE);

                if (content.contains("http://")) {
                    if (content.contains("type=1")) {
                        // Picture and text visibility are both set in every case, since a recycled
                        // row may have shown the other kind.
                        holder.leftPicture.setVisibility(View.VISIBLE);
                        holder.leftWordText.setVisibility(View.GONE);
                        World.scrollimageloader.displayImage(content, holder.leftPicture);
                    } else if (content.contains("type=2")){
                        holder.leftPicture.setVisibility(View.GONE);
                        holder.leftWordText.setVisibility(View.VISIBLE);
                        holder.leftWordText.setText("语音");
                    } else {
                        holder.leftPicture.setVisibility(View.GONE);
                        holder.leftWordText.setVisibility(View.VISIBLE);
                        holder.leftWordText.setText(content);
                    }
                } else {
                    holder.leftPicture.setVisibility(View.GONE);
                    holder.leftWordText.setVisibility(View.VISIBLE);
                    holder.leftWordText.setText(content);
                }

            } else {
                // Mirrors the left side with the fromAvatar URL and the right-hand views.
                World.scrollimageloader.displayImage(mFromavatar, holder.rightAvatar);
                holder.leftLayout.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.VISIBLE);

                if (content.contains("http://")) {
                    if (content.contains("type=1")) {
                        holder.rightPicture.setVisibility(View.VISIBLE);
                        holder.rightWordText.setVisibility(View.GONE);
                        World.scrollimageloader.displayImage(content, holder.rightPicture);
                    } else if (content.contains("type=2")){
                        holder.rightPicture.setVisibility(View.GONE);
                        holder.rightWordText.setVisibility(View.VISIBLE);
                        holder.rightWordText.setText("语音");
                    } else {
                        holder.rightPicture.setVisibility(View.GONE);
                        holder.rightWordText.setVisibility(View.VISIBLE);
                        holder.rightWordText.setText(content);
                    }
                } else {
                    holder.rightPicture.setVisibility(View.GONE);
                    holder.rightWordText.setVisibility(View.VISIBLE);
                    holder.rightWordText.setText(content);
                }
            }
        }

        return convertView;
    }

    /**
     * Caches both sides' views so findViewById runs once per inflated row.
     */
    class ServerRecordViewHolder {

        LinearLayout leftLayout;
        LinearLayout rightLayout;
        CircleImageView leftAvatar;
        CircleImageView rightAvatar;
        TextView leftWordText;
        TextView rightWordText;
        ImageView leftPicture;
        ImageView rightPicture;
    }

}
