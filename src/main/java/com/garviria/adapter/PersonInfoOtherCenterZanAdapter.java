/*
 * Binds a RecyclerView list of liked items, each showing a thumbnail, a like count and a like
 * icon, plus an empty-state view and a footer view. Each row's click listener toggles that row's
 * like state in place. It updates the count text and icon, sends an ActionTask request with the
 * item's tid, and writes the new "isnice" and "approves" values back into the item map. Because
 * the item map is changed directly, a later rebind of the row shows the toggled state. Clicks
 * first pass a login check and a check of the stored "isGag" flag, and they are ignored when the
 * logged-in uid equals the uid passed to the constructor.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.LoginActivity;
import com.garviria.net.ActionTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.AnimationHelper;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Typed over HashMap rows. The same list reference goes to the YfListAdapter superclass and to the
 * local field, so both see the same rows.
 */
public class PersonInfoOtherCenterZanAdapter extends YfListAdapter<HashMap<String, Object>> {
    private Context context;
    private Handler mHandler;
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * Uid given at construction. A like click does nothing when the logged-in user's uid matches
     * it.
     */
    private String mUid = "";
    /**
     * Read again from shared preferences on every click, so it follows logins and logouts that
     * happen after the adapter is built.
     */
    private String mLoginUid = "";

    public PersonInfoOtherCenterZanAdapter(Context context, Handler handler, ArrayList<HashMap<String, Object>> list, String uid) {
        super(list);
        this.list = list;
        this.context = context;
        mHandler = handler;
        this.mUid = uid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_info_other_center_zan, parent, false);
        RecyclerView.ViewHolder holder = new ContentViewHolder(view);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_data, parent, false);
        RecyclerView.ViewHolder holder = new EmptyViewHolder(view);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_normal_footer, parent, false);
        RecyclerView.ViewHolder holder = new FooterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindDataViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The handler captures this map and changes it, so any other holder of the same list also
        // sees the new "isnice" and "approves" values.
        final HashMap<String, Object> item = list.get(position);
        final String tid = (String) item.get("tid");
        final String isNice = (String) item.get("isnice");// 是否赞过
        // The stored "thumb" value is appended to the thumbUrl300 prefix to form the image URI.
        Uri avatar_url = Uri.parse(UserStatusManager.thumbUrl300 + (String) item.get("thumb"));
        ((ContentViewHolder) holder).zan_img.setImageURI(avatar_url);
        ((ContentViewHolder) holder).tv_zan_count.setText((String) item.get("approves"));
        // Only "0" and "1" set a background. Any other value leaves whatever background the
        // recycled view already had.
        if ("0".equals(isNice)) {
            ((ContentViewHolder) holder).tv_zan.setBackgroundResource(R.drawable.person_info_no_zan_icon);
        } else if ("1".equals(isNice)) {
            ((ContentViewHolder) holder).tv_zan.setBackgroundResource(R.drawable.index_jg_zan);
        }
        ((ContentViewHolder) holder).ll_zan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to LoginActivity and nothing is toggled.
                if (World.Is_login()) {
                    mLoginUid = World.sharedPreferences.getString("uid", "");
                    String isGag = World.sharedPreferences.getString("isGag", "");
                    // Only "1" lets the toggle go ahead. "0" shows the notice dialog, and any
                    // other value, including the empty default, does nothing.
                    if ("1".equals(isGag)) {
                        if (!mLoginUid.equals(mUid)) {
                            // Re-read from the item when clicked rather than using the value
                            // captured at bind time, so repeated clicks on the same row keep
                            // alternating.
                            String isNice = (String) item.get("isnice");
                            String approves = (String) item.get("approves");
                            if ("1".equals(isNice)) {// 如果当前为已赞
                                try {// 赞数解析失败时不更新显示
                                    // For example, "12" becomes "11". If parsing fails, the count
                                    // text and the stored "approves" stay unchanged, but the icon,
                                    // the request and "isnice" are still updated below.
                                    int count = Integer.valueOf(approves);
                                    approves = String.valueOf(--count);
                                    ((ContentViewHolder) holder).tv_zan_count.setText(approves);
                                    item.put("approves", approves);
                                } catch (Exception e) {
                                    LogUtils.log("e", e.toString());
                                }
                                ((ContentViewHolder) holder).tv_zan.setBackgroundResource(R.drawable.person_info_no_zan_icon);
                                // Sends action code 6 with the row's tid. The handler given to the
                                // adapter is passed along with it.
                                ActionTask task = new ActionTask(context, mHandler, 6, tid);
                                task.sendRequest();
                                // The map is marked as not liked right after the request starts.
                                // The result of the request is not awaited.
                                item.put("isnice", "0");
                            } else {// 如果当前为未被赞
                                try {// 赞数解析失败时不更新显示
                                    int count = Integer.valueOf(approves);
                                    // For example, "12" becomes "13". A count that cannot be
                                    // parsed is handled the same way as in the other branch.
                                    approves = String.valueOf(++count);
                                    ((ContentViewHolder) holder).tv_zan_count.setText(approves);
                                    item.put("approves", approves);
                                } catch (Exception e) {
                                    LogUtils.log("e", e.toString());
                                }
                                ((ContentViewHolder) holder).tv_zan.setBackgroundResource(R.drawable.index_jg_zan);
                                // Sends action code 5 with the same tid.
                                ActionTask task = new ActionTask(context, mHandler, 5, tid);
                                task.sendRequest();
                                item.put("isnice", "1");
                            }
                            // The scale animation on the icon runs after either branch.
                            AnimationHelper scaleAnimator = new AnimationHelper(((ContentViewHolder) holder).tv_zan, "scale");
                            scaleAnimator.play();
                        }
                    } else if ("0".equals(isGag)) {
                        // Both dialog callbacks are empty, so the dialog only shows the text and
                        // changes nothing.
                        new AbstractDialogFactory() {
                            @Override
                            protected void onConfirm() {
                            }

                            @Override
                            protected void onCancel() {
                            }
                        }.createUpdateDialog(context, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
                    }
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        // Stores the row's map on the item view so code that holds only the view can get its data
        // back.
        holder.itemView.setTag(item);
    }

    /**
     * Looks up the row's image, icon, count text and clickable area once when the holder is
     * created, so binding does not search for them again.
     */
    private static final class ContentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView zan_img;
        TextView tv_zan;
        TextView tv_zan_count;// 赞的个数
        LinearLayout ll_zan;

        public ContentViewHolder(View view) {
            super(view);
            zan_img = (SimpleDraweeView) view.findViewById(R.id.zan_img);
            tv_zan = (TextView) view.findViewById(R.id.tv_zan);
            tv_zan_count = (TextView) view.findViewById(R.id.tv_zan_count);
            ll_zan = (LinearLayout) view.findViewById(R.id.ll_zan);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    private static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
