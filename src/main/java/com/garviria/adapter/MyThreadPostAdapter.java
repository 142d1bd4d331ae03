/*
 * Binds map-based records to rows of one layout, where each row is either a thread the user
 * started or a reply the user made. getView reads the item's "tag" value to pick a branch, fills
 * that section's text and image, hides the other section, and sets a tap handler. The tap handler
 * opens a detail screen chosen by the item's "type" value. The list and context given to the
 * constructor are kept and read again on every bind and every tap.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.EveryDayDetal;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;
import java.util.List;

public class MyThreadPostAdapter extends GarviriaAdapter {

    /**
     * Held by reference, not copied, so getCount, getItem and getView all read this same list.
     */
    private List<HashMap<String, Object>> list;
    private Context context;

    public MyThreadPostAdapter(Context context, List<HashMap<String, Object>> list) {
        super(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not tied to the record
        // itself.
        return position;
    }

    @Override
    public int itemLayoutRes() {
        // This one layout holds both the topic section and the reply section, and getView shows
        // exactly one of them per row.
        return R.layout.other_center_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, GarviriaViewHolder holder) {
        // Views for both sections are looked up on every bind, because a recycled row may have
        // shown the other section last time.
        TextView zm_mt_dateline = (TextView) holder.findCachedView(convertView, R.id.zm_mt_dateline);
        TextView zm_mt_message = (TextView) holder.findCachedView(convertView, R.id.zm_mt_message);
        TextView zm_mt_approves = (TextView) holder.findCachedView(convertView, R.id.zm_mt_approves);
        TextView zm_mt_replies = (TextView) holder.findCachedView(convertView, R.id.zm_mt_replies);
        SimpleDraweeView zm_mt_attach = (SimpleDraweeView) holder.findCachedView(convertView, R.id.zm_mt_attach);
        LinearLayout zm_mt_container = (LinearLayout) holder.findCachedView(convertView, R.id.zm_mt_container);
        RelativeLayout rl_topic = (RelativeLayout) holder.findCachedView(convertView, R.id.rl_topic);

        TextView zm_mp_dateline = (TextView) holder.findCachedView(convertView, R.id.zm_mp_dateline);
        TextView zm_mp_message = (TextView) holder.findCachedView(convertView, R.id.zm_mp_message);
        TextView zm_mp_uname = (TextView) holder.findCachedView(convertView, R.id.zm_mp_uname);
        TextView zm_mp_title = (TextView) holder.findCachedView(convertView, R.id.zm_mp_title);
        SimpleDraweeView zm_mp_thumb = (SimpleDraweeView) holder.findCachedView(convertView, R.id.zm_mp_thumb);
        LinearLayout zm_mp_container = (LinearLayout) holder.findCachedView(convertView, R.id.zm_mp_container);
        LinearLayout ll_my_reply = (LinearLayout) holder.findCachedView(convertView, R.id.ll_my_reply);

        // With a null or empty list nothing is bound, and the row is returned as it came in.
        if (list != null && list.size() > 0) {
            final HashMap<String, Object> item = list.get(position);
            // The tid is read once here so that both click listeners capture the same value.
            // toString() throws if the key is missing, so every item must carry "tid" and "tag".
            final String tid = item.get("tid").toString();
            // Only the exact string "topic" takes this branch; any other tag value is shown as a
            // reply.
            if (item.get("tag").toString().equals("topic")) {
                rl_topic.setVisibility(View.VISIBLE);
                ll_my_reply.setVisibility(View.GONE);
                zm_mt_dateline.setText(item.get("dateline").toString());
                zm_mt_message.setText(item.get("message").toString());
                zm_mt_approves.setText(item.get("approves").toString());
                zm_mt_replies.setText(item.get("replies").toString());
                // This is an unchecked cast; "attachs" may be absent or empty, which the next
                // check covers.
                final List<HashMap<String, Object>> attachs = (List<HashMap<String, Object>>) item.get("attachs");
                if (attachs != null && attachs.size() > 0) {
                    // Only the first attachment is shown, as the 400x0 thumbnail prefix joined
                    // with its "attachment" path. For example, prefix + "a/b.jpg" gives one URI
                    // string.
                    zm_mt_attach.setImageURI(Uri.parse(UserStatusManager.thumbUrl400x0 + attachs.get(0).get("attachment").toString()));
                    // The container gets a tap handler only inside this check, so a topic row is
                    // tappable only when it has at least one attachment.
                    zm_mt_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type "2" opens the identify screen, types "1" and "4" open the
                            // normal thread screen with that thread_type, and "5" opens the daily
                            // detail screen. Any other value does nothing on tap.
                            String type = (String) item.get("type");
                            if ("2".equals(type)) {
                                Intent intent = new Intent(context, IdentifyThreadContentActivity.class);
                                intent.putExtra("tid", tid);
                                context.startActivity(intent);
                            } else if ("1".equals(type)) {
                                Intent intent = new Intent(context, NomalThreadContentActivity.class);
                                intent.putExtra("tid", tid);
                                intent.putExtra("thread_type", "1");
                                context.startActivity(intent);
                            } else if ("4".equals(type)) {
                                Intent intent = new Intent(context, NomalThreadContentActivity.class);
                                intent.putExtra("tid", tid);
                                intent.putExtra("thread_type", "4");
                                context.startActivity(intent);
                            } else if ("5".equals(type)) {
                                Intent intent = new Intent(context, EveryDayDetal.class);
                                // Type "5" is keyed by the item's "articleid" under the extra
                                // "id", not by the tid captured above.
                                intent.putExtra("id", (String) item.get("articleid"));
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                rl_topic.setVisibility(View.GONE);
                ll_my_reply.setVisibility(View.VISIBLE);
                zm_mp_dateline.setText(item.get("dateline").toString());
                zm_mp_message.setText(item.get("message").toString());
                zm_mp_uname.setText(item.get("uname").toString());
                zm_mp_title.setText(item.get("title").toString());
                // The thumb path is joined to the 300 thumbnail prefix. A missing "thumb" key
                // throws on toString().
                zm_mp_thumb.setImageURI(Uri.parse(UserStatusManager.thumbUrl300 + (item.get("thumb").toString())));
                zm_mp_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the topic branch, every type other than "2" goes to the normal
                        // thread screen. The raw type string is passed on as thread_type, so "1",
                        // "4" or any other value reaches that screen unchanged.
                        if (item.get("type").toString().equals("2")) {
                            Intent intent = new Intent(context, IdentifyThreadContentActivity.class);
                            intent.putExtra("tid", tid);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, NomalThreadContentActivity.class);
                            intent.putExtra("tid", tid);
                            intent.putExtra("thread_type", item.get("type").toString());
                            context.startActivity(intent);
                        }
                    }
                });
            }

        }
        // The same row view that was passed in is returned, after it has been filled.
        return convertView;
    }
}
