/*
 * Binds a user's posts, each a HashMap of string fields, into RecyclerView rows through
 * YfListAdapter, which asks this class for data, empty and footer holders. onBindDataViewHolder
 * reads the map's "type" to choose one of three bottom panels (normal, identify, knowledge), fills
 * the counts with word labels when a value is empty or zero, and lays out attachment thumbnails.
 * Click listeners either open the matching detail screen or toggle a like. The like handlers check
 * login and the stored isGag flag, update the row, write the new count and isnice back into the
 * same map, and then send an ActionTask with the row's tid, so later binds show the toggled state.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.EveryDayDetal;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.net.ActionTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.AnimationHelper;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.garviria.view.MyHorizontalScrollView;
import com.garviria.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row data are plain maps keyed by server field names such as "type", "tid", "approves", "isnice"
 * and "attachs", all read as Strings except "attachs", which is a list of maps.
 */
public class PersonInfoOtherCenterThreadAdapter extends YfListAdapter<HashMap<String, Object>> {

    /**
     * Passed unchanged to every ActionTask started by a like toggle.
     */
    private Handler mHandler;
    private Context context;
    /**
     * The initial empty list is replaced in the constructor, so this field always ends up pointing
     * at the caller's list.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<>();

    /**
     * The same list object goes to the base class and to the field, so position in
     * onBindDataViewHolder indexes the caller's list directly.
     */
    public PersonInfoOtherCenterThreadAdapter(Context context, Handler mHandler, ArrayList<HashMap<String, Object>> list1) {
        super(list1);
        this.list = list1;
        this.context = context;
        this.mHandler = mHandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflated with the parent but not attached (false), as RecyclerView attaches the item
        // view itself.
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_person_info_other_center_thread, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup emptyView) {
        View view = LayoutInflater.from(emptyView.getContext())
                .inflate(R.layout.empty_data, emptyView, false);
        return new EmptyViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup footerView) {
        View view = LayoutInflater.from(footerView.getContext())
                .inflate(R.layout.recyclerview_normal_footer, footerView, false);
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every field is read once here into finals for display; the like listeners instead
        // re-read "isnice" and "approves" from the map on each click, so repeated taps see the
        // values they wrote back.
        HashMap<String, Object> item = list.get(position);
        final String type = (String) item.get("type");
        final String message = (String) item.get("message");
        final String tid = (String) item.get("tid");
        final String approves = (String) item.get("approves");
        final String replies = (String) item.get("replies");
        final String views = (String) item.get("views");
        final String dateline = (String) item.get("dateline");
        final String isnice = (String) item.get("isnice");

        //初始化状态
        ((ContentViewHolder) holder).ll_nomal.setVisibility(View.VISIBLE);
        ((ContentViewHolder) holder).ll_indentify.setVisibility(View.GONE);
        ((ContentViewHolder) holder).ll_knowledge.setVisibility(View.GONE);

        // A recycled holder may keep another type's panels, so the reset above shows the normal
        // panel first; types "1" and "4" rely on that reset, while "2" and "5" switch panels
        // themselves. For type "2" the message gets 16 leading spaces and the "求鉴定" label, and for
        // "5" 14 spaces and the "知识" label, both shown through tv_heart.
        if ("1".equals(type)) {
            //普通帖子
            ((ContentViewHolder) holder).zm_mt_message.setText(message);
            ((ContentViewHolder) holder).tv_heart.setVisibility(View.GONE);
        } else if ("2".equals(type)) {
            ((ContentViewHolder) holder).zm_mt_message.setText("                " + message);
            ((ContentViewHolder) holder).tv_heart.setVisibility(View.VISIBLE);
            //添加文字
            ((ContentViewHolder) holder).tv_heart.setText("求鉴定");
            ((ContentViewHolder) holder).ll_nomal.setVisibility(View.GONE);
            ((ContentViewHolder) holder).ll_indentify.setVisibility(View.VISIBLE);
            ((ContentViewHolder) holder).ll_knowledge.setVisibility(View.GONE);
        } else if ("4".equals(type)) {
            ((ContentViewHolder) holder).zm_mt_message.setText(message);
            ((ContentViewHolder) holder).tv_heart.setVisibility(View.GONE);
        } else if ("5".equals(type)) {
            //知识
            ((ContentViewHolder) holder).zm_mt_message.setText("              " + message);
            ((ContentViewHolder) holder).tv_heart.setVisibility(View.VISIBLE);
            //添加文字
            ((ContentViewHolder) holder).tv_heart.setText("知识");
            ((ContentViewHolder) holder).ll_nomal.setVisibility(View.GONE);
            ((ContentViewHolder) holder).ll_indentify.setVisibility(View.GONE);
            ((ContentViewHolder) holder).ll_knowledge.setVisibility(View.VISIBLE);

        }

        ((ContentViewHolder) holder).zm_mt_dateline.setText(dateline);

        // Only an exactly empty message hides the text view; any other value, including
        // whitespace, keeps it visible.
        if ("".equals(message)) {
            ((ContentViewHolder) holder).zm_mt_message.setVisibility(View.GONE);
        } else {
            ((ContentViewHolder) holder).zm_mt_message.setVisibility(View.VISIBLE);
        }

        // An empty or "0" count shows the word "赞" instead of a number, e.g. approves "0" shows
        // "赞" and approves "12" shows "12"; both the normal and knowledge panels get the same
        // text.
        if ("".equals(approves) || "0".equals(approves)) {
            ((ContentViewHolder) holder).zm_nomal_approves.setText("赞");
            ((ContentViewHolder) holder).zm_knowle_approves.setText("赞");
        } else {
            ((ContentViewHolder) holder).zm_nomal_approves.setText(approves);
            ((ContentViewHolder) holder).zm_knowle_approves.setText(approves);
        }
        // Same rule for replies with the word "评论"; tv_jian_count in the identify panel gets the
        // raw value with no placeholder.
        if ("".equals(replies) || "0".equals(replies)) {
            ((ContentViewHolder) holder).zm_nomal_replies.setText("评论");
        } else {
            ((ContentViewHolder) holder).zm_nomal_replies.setText(replies);
        }

        ((ContentViewHolder) holder).tv_jian_count.setText(replies);
        // Views use the word "浏览" when empty or "0", for the identify and knowledge panels alike.
        if ("".equals(views) || "0".equals(views)) {
            ((ContentViewHolder) holder).tv_liulan_count.setText("浏览");
            ((ContentViewHolder) holder).zm_knowle_scan.setText("浏览");
        } else {
            ((ContentViewHolder) holder).tv_liulan_count.setText(views);
            ((ContentViewHolder) holder).zm_knowle_scan.setText(views);
        }

        // Only "0" and "1" change the like icon; any other value leaves whatever background the
        // recycled view already had.
        if ("0".equals(isnice)) {
            ((ContentViewHolder) holder).tv_nomal_zan.setBackgroundResource(R.drawable.jg_no_zan);
            ((ContentViewHolder) holder).tv_knowle_zan.setBackgroundResource(R.drawable.jg_no_zan);
        } else if ("1".equals(isnice)) {
            ((ContentViewHolder) holder).tv_nomal_zan.setBackgroundResource(R.drawable.index_jg_zan);
            ((ContentViewHolder) holder).tv_knowle_zan.setBackgroundResource(R.drawable.index_jg_zan);
        }

        //列表item中的图片
        final ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) (this.list.get(position).get("attachs"));
        // Old thumbnails are cleared only when new ones follow; with no attachments the whole
        // scroll view is hidden instead, so stale children are never seen.
        if (list != null && list.size() > 0) {
            ((ContentViewHolder) holder).ll_image_container.removeAllViews();
            // With one attachment the loop runs once and uses the large layout; with more, each
            // gets the small layout, e.g. three attachments give three small frames in order.
            for (int j = 0; j < list.size(); j++) {
                if (list.size() == 1) {
                    FrameLayout inflate = (FrameLayout) View.inflate(context, R.layout.item_scroll_imageview_large, null);
                    SimpleDraweeView iv_image = (SimpleDraweeView) inflate.findViewById(R.id.iv_image_large);
                    // The image URI is the thumbUrl400x0 prefix joined to the attachment's
                    // "attachment" path.
                    iv_image.setImageURI(Uri.parse(UserStatusManager.thumbUrl400x0 + list.get(0).get("attachment")));
                    ((ContentViewHolder) holder).ll_image_container.addView(inflate);
                } else {
                    FrameLayout inflate = (FrameLayout) View.inflate(context, R.layout.item_scroll_imageview, null);
                    SimpleDraweeView iv_image = (SimpleDraweeView) inflate.findViewById(R.id.iv_image);
                    iv_image.setImageURI(Uri.parse(UserStatusManager.thumbUrl400x0 + list.get(j).get("attachment")));
                    ((ContentViewHolder) holder).ll_image_container.addView(inflate);
                }
            }
            ((ContentViewHolder) holder).myhorizontal_scrollview.setVisibility(View.VISIBLE);
        } else {
            ((ContentViewHolder) holder).myhorizontal_scrollview.setVisibility(View.GONE);
        }

        //跳转帖子详情
        ((ContentViewHolder) holder).ll_image_container.setOnClickListener(new View.OnClickListener() {
            // Only taps on the image strip open the detail screen here; type "2" goes to the
            // identify screen, "1" and "4" to the normal screen with thread_type, and "5" to an
            // article screen keyed by articleid and articletitle instead of tid.
            @Override
            public void onClick(View view) {
                if (type.equals("2")) {
                    Intent intent = new Intent(context, IdentifyThreadContentActivity.class);
                    intent.putExtra("tid", tid);
                    context.startActivity(intent);
                } else if (type.equals("1")) {
                    //普通帖子详情
                    Intent intent = new Intent(context, NomalThreadContentActivity.class);
                    intent.putExtra("tid", tid);
                    intent.putExtra("thread_type", type);
                    context.startActivity(intent);
                } else if (type.equals("4")) {
                    Intent intent = new Intent(context, NomalThreadContentActivity.class);
                    intent.putExtra("tid", tid);
                    intent.putExtra("thread_type", type);
                    context.startActivity(intent);
                } else if (type.equals("5")) {
                    final String articleId = (String) item.get("articleid");
                    final String articleTitle = (String) item.get("articletitle");
                    Intent intent = new Intent(context, EveryDayDetal.class);
                    intent.putExtra("id", articleId);
                    intent.putExtra("title", articleTitle);
                    context.startActivity(intent);
                }
            }
        });

        //普通帖子点赞
        ((ContentViewHolder) holder).ll_nomal_zan.setOnClickListener(new View.OnClickListener() {

            // Login is checked first, and a logged-out tap opens LoginActivity; when logged in, an
            // isGag value of "1" allows the toggle, "0" shows the muted-user dialog, and any other
            // value does nothing.
            @Override
            public void onClick(View view) {
                if (World.Is_login()) {
                    String isGag = World.sharedPreferences.getString("isGag", "");
                    if ("1".equals(isGag)) {
                        String s = (String) item.get("isnice");
                        String approves = (String) item.get("approves");
                        // An already liked row is unliked: count minus one, empty icon, action
                        // code 6 and isnice "0". Otherwise it is liked with count plus one, filled
                        // icon, code 5 and isnice "1". For example approves "3" with isnice "1"
                        // becomes "2" on screen and in the map.
                        if ("1".equals(s)) {
                            try {
                                // An empty or non-numeric approves, which is displayed as "赞",
                                // throws here; the exception is logged and the count stays
                                // unchanged, but the icon, the request and isnice below still
                                // change.
                                int i = Integer.valueOf(approves).intValue();
                                int i1 = i - 1;
                                ((ContentViewHolder) holder).zm_nomal_approves.setText(String.valueOf(i1));
                                item.put("approves", String.valueOf(i1));
                            } catch (Exception e) {
                                LogUtils.log("e", e.toString());
                            }
                            ((ContentViewHolder) holder).tv_nomal_zan.setBackgroundResource(R.drawable.jg_no_zan);
                            // The request is sent after the row is already updated, and nothing
                            // here waits for its result.
                            new ActionTask(context, mHandler, 6, tid).sendRequest();
                            item.put("isnice", "0");
                        } else {
                            try {
                                int i = Integer.valueOf(approves).intValue();
                                int i1 = i + 1;
                                ((ContentViewHolder) holder).zm_nomal_approves.setText(String.valueOf(i1));
                                item.put("approves", String.valueOf(i1));
                            } catch (Exception e) {
                                LogUtils.log("e", e.toString());
                            }
                            ((ContentViewHolder) holder).tv_nomal_zan.setBackgroundResource(R.drawable.index_jg_zan);
                            new ActionTask(context, mHandler, 5, tid).sendRequest();
                            // Writing isnice back into the row map makes the next tap take the
                            // other branch and makes a rebind draw the new icon.
                            item.put("isnice", "1");
                        }
                        //动画
                        new AnimationHelper(((ContentViewHolder) holder).tv_nomal_zan, "scale").play();
                    } else if ("0".equals(isGag)) {
                        // Both callbacks are empty, so the dialog only informs the user and
                        // changes no state.
                        AbstractDialogFactory abstractDialogFactory = new AbstractDialogFactory() {
                            @Override
                            protected void onConfirm() {

                            }

                            @Override
                            protected void onCancel() {

                            }
                        };
                        // The message tells the user they are muted and points them to online
                        // support under the help and feedback section.
                        abstractDialogFactory.createUpdateDialog(context, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
                    }
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //知识点赞
        ((ContentViewHolder) holder).ll_knowle_zan.setOnClickListener(new View.OnClickListener() {
            // Mirrors the normal-panel like handler but updates the knowledge panel's count and
            // icon; the unliked icon here is taglist_no_zan_icon rather than the jg_no_zan used
            // when binding.
            @Override
            public void onClick(View view) {
                if (World.Is_login()) {
                    String isGag = World.sharedPreferences.getString("isGag", "");
                    if ("1".equals(isGag)) {
                        String s = (String) item.get("isnice");
                        String approves = (String) item.get("approves");
                        // Both panels share the same "approves" and "isnice" entries of the row
                        // map, so a toggle made here is what the next bind shows in either panel.
                        if ("1".equals(s)) {
                            try {
                                // As in the normal handler, a non-numeric approves is only logged,
                                // and the toggle still goes ahead.
                                int i = Integer.valueOf(approves).intValue();
                                int i1 = i - 1;
                                ((ContentViewHolder) holder).zm_knowle_approves.setText(String.valueOf(i1));
                                item.put("approves", String.valueOf(i1));
                            } catch (Exception e) {
                                LogUtils.log("e", e.toString());
                            }
                            ((ContentViewHolder) holder).tv_knowle_zan.setBackgroundResource(R.drawable.taglist_no_zan_icon);
                            // The knowledge like uses the same action codes 6 and 5 and the same
                            // tid as the normal-panel like.
                            new ActionTask(context, mHandler, 6, tid).sendRequest();
                            item.put("isnice", "0");
                        } else {
                            try {
                                int i = Integer.valueOf(approves).intValue();
                                int i1 = i + 1;
                                ((ContentViewHolder) holder).zm_knowle_approves.setText(String.valueOf(i1));
                                item.put("approves", String.valueOf(i1));
                            } catch (Exception e) {
                                LogUtils.log("e", e.toString());
                            }
                            ((ContentViewHolder) holder).tv_knowle_zan.setBackgroundResource(R.drawable.index_jg_zan);
                            new ActionTask(context, mHandler, 5, tid).sendRequest();
                            item.put("isnice", "1");
                        }
                        //动画
                        new AnimationHelper(((ContentViewHolder) holder).tv_knowle_zan, "scale").play();
                    } else if ("0".equals(isGag)) {
                        AbstractDialogFactory abstractDialogFactory = new AbstractDialogFactory() {
                            @Override
                            protected void onConfirm() {

                            }

                            @Override
                            protected void onCancel() {

                            }
                        };
                        abstractDialogFactory.createUpdateDialog(context, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
                    }
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //点击评论
        ((ContentViewHolder) holder).ll_nomal_reply.setOnClickListener(new View.OnClickListener() {
            // Same routing as the image tap, but the thread screens also get the extra "jump" = 1;
            // type "5" opens the article screen with the same extras as before and no "jump".
            @Override
            public void onClick(View view) {
                if (type.equals("2")) {
                    Intent intent = new Intent(context, IdentifyThreadContentActivity.class);
                    intent.putExtra("tid", tid);
                    intent.putExtra("jump", 1);
                    context.startActivity(intent);
                } else if (type.equals("1")) {
                    //普通帖子详情
                    Intent intent = new Intent(context, NomalThreadContentActivity.class);
                    intent.putExtra("tid", tid);
                    intent.putExtra("thread_type", type);
                    intent.putExtra("jump", 1);
                    context.startActivity(intent);
                } else if (type.equals("4")) {
                    Intent intent = new Intent(context, NomalThreadContentActivity.class);
                    intent.putExtra("tid", tid);
                    intent.putExtra("thread_type", type);
                    intent.putExtra("jump", 1);
                    context.startActivity(intent);
                } else if (type.equals("5")) {
                    final String articleId = (String) item.get("articleid");
                    final String articleTitle = (String) item.get("articletitle");
                    Intent intent = new Intent(context, EveryDayDetal.class);
                    intent.putExtra("id", articleId);
                    intent.putExtra("title", articleTitle);
                    context.startActivity(intent);
                }
            }
        });
        // The row's map is stored on the item view so code holding only the view can reach its
        // data.
        holder.itemView.setTag(item);
    }

    /**
     * Looks up every child view once per holder; the three groups of ids below belong to the
     * normal, identify and knowledge panels, which onBindDataViewHolder shows one at a time.
     */
    private static final class ContentViewHolder extends RecyclerView.ViewHolder {
        /**
         * tv_heart is the type label drawn with the message, and tv_liulan_count and tv_jian_count
         * hold the identify panel's view and reply counts.
         */
        TextView zm_mt_dateline, zm_mt_message, zm_nomal_approves, zm_nomal_replies, zm_knowle_approves, zm_knowle_scan, tv_heart, tv_liulan_count, tv_jian_count;
        /**
         * ll_image_container both holds the thumbnails and is the click target that opens the
         * detail screen.
         */
        LinearLayout ll_image_container, ll_indentify, ll_nomal, ll_knowledge, ll_nomal_zan, ll_knowle_zan, ll_nomal_reply;
        MyHorizontalScrollView myhorizontal_scrollview;
        TextView tv_nomal_zan, tv_knowle_zan;

        public ContentViewHolder(View itemView) {
            super(itemView);
            zm_mt_dateline = (TextView) itemView.findViewById(R.id.zm_mt_dateline);
            zm_mt_message = (TextView) itemView.findViewById(R.id.zm_mt_message);
            myhorizontal_scrollview = (MyHorizontalScrollView) itemView.findViewById(R.id.myhorizontal_scrollview);
            ll_image_container = (LinearLayout) itemView.findViewById(R.id.ll_image_container);

            //导航item如果是普通主题帖：
            ll_nomal = (LinearLayout) itemView.findViewById(R.id.ll_nomal);
            ll_nomal_zan = (LinearLayout) itemView.findViewById(R.id.ll_nomal_zan);
            ll_nomal_reply = (LinearLayout) itemView.findViewById(R.id.ll_nomal_reply);
            tv_nomal_zan = (TextView) itemView.findViewById(R.id.tv_nomal_zan);
            zm_nomal_approves = (TextView) itemView.findViewById(R.id.zm_nomal_approves);
            zm_nomal_replies = (TextView) itemView.findViewById(R.id.zm_nomal_replies);
            //导航item如果是鉴定帖：
            ll_indentify = (LinearLayout) itemView.findViewById(R.id.ll_indentify);
            tv_heart = (TextView) itemView.findViewById(R.id.tv_heart);
            tv_liulan_count = (TextView) itemView.findViewById(R.id.tv_liulan_count);
            tv_jian_count = (TextView) itemView.findViewById(R.id.tv_jian_count);

            //导航item如果是知识帖：
            ll_knowledge = (LinearLayout) itemView.findViewById(R.id.ll_knowledge);
            ll_knowle_zan = (LinearLayout) itemView.findViewById(R.id.ll_knowle_zan);
            tv_knowle_zan = (TextView) itemView.findViewById(R.id.tv_knowle_zan);
            zm_knowle_approves = (TextView) itemView.findViewById(R.id.zm_knowle_approves);
            zm_knowle_scan = (TextView) itemView.findViewById(R.id.zm_knowle_scan);
        }
    }

    /**
     * Holds the inflated footer layout only; no data is bound to it here.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the empty_data layout that YfListAdapter requests through onCreateEmptyViewHolder.
     */
    private static final class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
