/*
 * Binds the rows of another user's reply list in a RecyclerView, where each row is a map of string
 * fields. The YfListAdapter base chooses between data, empty and footer view holders; this class
 * inflates each of them and fills data rows in onBindDataViewHolder. A data row shows its date and
 * a "评论了 author 的帖子:" line. The author name in that line is a clickable theme-colored span that
 * opens a profile screen. The row also shows the reply text, a thumbnail and the thread text.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: 他人中心的回复列表
 */
public class PersonInfoOtherCenterReplyAdapter extends YfListAdapter<HashMap<String, Object>> {

    /**
     * Same list object that is passed to super, read here by position in onBindDataViewHolder.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private Context context;

    public PersonInfoOtherCenterReplyAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        super(list);
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_info_other_center_reply, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_data, parent, false);
        return new EmptyViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_normal_footer, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Each value is cast to String, so every field must hold a String or null. The author must
        // be non-null because its length bounds the click span.
        final HashMap<String, Object> item = list.get(i);
        String message = (String) item.get("message");
        final String author = (String) item.get("author");
        String attachment = (String) item.get("attachment");
        String dateline = (String) item.get("dateline");
        String tmessage = (String) item.get("tmessage");

        ((ContentViewHolder) holder).zm_mt_dateline.setText(dateline);
        ((ContentViewHolder) holder).reply_who_thread.setText("评论了 " + author + " 的帖子:");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tuid is read when the span is clicked, not at bind time, and is passed as the
                // "uid" extra of the profile screen it opens.
                String tuid = (String) item.get("tuid");
                Intent intent = new Intent(context, PersonInfoOtherCenterActivity.class);
                intent.putExtra("uid", tuid);
                context.startActivity(intent);
            }
        };
        // The span starts at 4, the length of "评论了 " (three characters plus a space), and ends
        // after the author name; for the author "Li" it covers characters 4 to 6.
        SpanUtils.setClickSpan(((ContentViewHolder) holder).reply_who_thread, 4, "评论了 ".length() + author.length(), context.getResources().getColor(R.color.themecolor), 1.0F, listener);

        ((ContentViewHolder) holder).reply_message.setText(message);

        // The thumbnail URL is the thumbUrl300 prefix followed by the attachment path.
        Uri uri = Uri.parse(UserStatusManager.thumbUrl300 + attachment);
        ((ContentViewHolder) holder).zm_mp_thumb.setImageURI(uri);
        ((ContentViewHolder) holder).zm_mp_title.setText(tmessage);

        // Stores the row map as the item view's tag, so the bound data can be recovered from the
        // view.
        holder.itemView.setTag(item);

    }

    /**
     * 内容的 ViewHolder
     */
    private static final class ContentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView zm_mp_thumb;//帖子缩略图
        TextView zm_mt_dateline;//回复时间
        TextView reply_who_thread;//评论了谁的帖子
        TextView reply_message;//回复的信息
        TextView zm_mp_uname;//回复人姓名
        TextView zm_mp_title;//帖子信息
        LinearLayout ll_item;//整条数据

        /**
         * Looks up each row view once when the holder is created, so binding does not search the
         * view hierarchy again.
         */
        public ContentViewHolder(View inflate) {
            super(inflate);
            zm_mp_thumb = (SimpleDraweeView) inflate.findViewById(R.id.zm_mp_thumb);
            zm_mt_dateline = (TextView) inflate.findViewById(R.id.zm_mt_dateline);
            reply_who_thread = (TextView) inflate.findViewById(R.id.reply_who_thread);
            reply_message = (TextView) inflate.findViewById(R.id.reply_message);
            zm_mp_uname = (TextView) inflate.findViewById(R.id.zm_mp_uname);
            zm_mp_title = (TextView) inflate.findViewById(R.id.zm_mp_title);
            ll_item = (LinearLayout) inflate.findViewById(R.id.ll_item);
        }
    }

    /**
     * 尾部 ViewHolder
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View inflate) {
            super(inflate);
        }
    }

    /**
     * 数据为空时的 ViewHolder
     */
    private static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View inflate) {
            super(inflate);
        }
    }
}
