/*
 * Renders the replies in a thread detail list. Each row shows the replier's avatar, name, optional
 * level badge, title icons and honors, and the message, prefixed as a reply when "author" is set.
 * It also shows the time, the like state and count, an optional heart marker, and three nested
 * lists of reward records. Clicks are wired per row: the avatar opens the user's page; the more
 * button builds an action sheet from the "postPerm" permission flags; the like button toggles
 * optimistically and sends an ActionTask; the heart opens a web page at "heartUrl"; the content
 * and the row forward to IdentifyThreadContentActivity.instance. Likes write back into the row's
 * map so later rebinding shows the new state.
 */
package com.garviria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.LiuLanQiActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.net.ActionTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.AnimationHelper;
import com.garviria.utils.Listview;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.TitleUtils;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.ViewMeasurer;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row layout comes from itemLayoutRes, and child views are fetched through
 * GarviriaViewHolder.findCachedView.
 */
public class IdentifyThreadDetailAdapter extends GarviriaAdapter {
    private Context context;
    /**
     * Shared thread-level data. This adapter reads "postPerm" and "heartUrl" from it and passes it
     * to ThreadActions.
     */
    private Map<String, Object> mAdapterDataMap;
    /**
     * Permission flags read on each more-button tap; "1" turns on delete, reward or heart items.
     */
    private Map<String, String> mPostManageMap;


    private Handler mHandler;
    private List<HashMap<String, Object>> list;

    /**
     * One list reused by every more-button tap: it is cleared, refilled, and handed to
     * showOperationSheet.
     */
    private List<String> functionList = new ArrayList<String>();
    /**
     * Running pixel width taken by the level badge and heart marker of the row being bound; reset
     * at the start of each bind.
     */
    private int view_width =0;

    public IdentifyThreadDetailAdapter(Context context, Handler mHandler, List<HashMap<String, Object>> list,  Map<String , Object> mAdapterDataMap) {
        super(context);
        this.context = context;
        this.list = list;
        this.mHandler = mHandler;
        this.mAdapterDataMap = mAdapterDataMap;
        // The constructor expects mAdapterDataMap to hold a "postPerm" map of string flags. The
        // cast is unchecked, so a wrong type only surfaces when a flag is read.
        mPostManageMap = (Map<String, String>)mAdapterDataMap.get("postPerm");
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
        return position;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.identify_thread_detail_item;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, GarviriaViewHolder vHolder) {
        // Every child view is looked up by id through the holder cache, for both fresh and
        // recycled rows.
        ImageView person_head = (ImageView) vHolder.findCachedView(convertView, R.id.identify_person_head);//评论者头像
        TextView person_name = (TextView) vHolder.findCachedView(convertView, R.id.identify_person_name);//评论者名称
        TextView identify_person_time = (TextView) vHolder.findCachedView(convertView, R.id.identify_person_time);//评论时间
        TextView identify_person_content = (TextView) vHolder.findCachedView(convertView, R.id.identify_person_content);//评论内容
        LinearLayout ll_good_zan = (LinearLayout) vHolder.findCachedView(convertView, R.id.ll_identify_good_zan);
        TextView identify_good_zan = (TextView) vHolder.findCachedView(convertView, R.id.identify_good_zan);//点赞
        TextView identify_good_count = (TextView) vHolder.findCachedView(convertView, R.id.identify_good_count);//点赞数量
        TextView zm_level = (TextView) vHolder.findCachedView(convertView, R.id.zm_level);
        LinearLayout ll_level = (LinearLayout) vHolder.findCachedView(convertView, R.id.ll_level);
        LinearLayout ll_honor_icon = (LinearLayout) vHolder.findCachedView(convertView, R.id.ll_honor_icon);
        LinearLayout ll_zan = (LinearLayout) vHolder.findCachedView(convertView, R.id.ll_zan);
        LinearLayout ll_more = (LinearLayout) vHolder.findCachedView(convertView, R.id.ll_more);
        Listview listview_dibs = (Listview) vHolder.findCachedView(convertView, R.id.listview_dibs);
        Listview listview_gold = (Listview) vHolder.findCachedView(convertView, R.id.listview_gold);
        Listview listview_cards = (Listview) vHolder.findCachedView(convertView, R.id.listview_cards);
        LinearLayout ll_heart = (LinearLayout) vHolder.findCachedView(convertView,R.id.ll_heart);

        if (list != null && list.size() > 0) {
            // Reset so widths from a previously bound row are not carried over.
            view_width = 0;
            final HashMap map = list.get(position);
            person_name.setText(map.get("uname").toString());
            // Trimmed author name. An empty value means the reply is not addressed to anyone.
            final String author = map.get("author").toString().trim();

            if (map.get("level") != null){
                zm_level.setVisibility(View.VISIBLE);
                zm_level.setText(map.get("level").toString());
                // The badge's measured width plus 5 px of spacing is counted toward the space the
                // name line uses.
                view_width = view_width + ViewMeasurer.getInstance().measure(zm_level).getWidth() +5;
            }else {
                zm_level.setVisibility(View.GONE);
            }

            LogUtils.log("isSupport",map.get("isSupport").toString());
            // "0" means the current user has not liked this reply.
            if (map.get("isSupport").toString().equals("0")){//等于0表示当前用户没有对该回复点过赞
                identify_good_zan.setBackgroundResource(R.drawable.jg_no_zan);
            }else{
                identify_good_zan.setBackgroundResource(R.drawable.index_jg_zan);//表示当前用户已经点过赞了
            }
            // A zero count shows the word 赞 instead of a number.
            if (map.get("approves").toString().equals("0")){
                identify_good_count.setText("赞");
            }else {
                identify_good_count.setText(map.get("approves").toString());
            }

            // achieve_list feeds the title icons added to ll_level below.
            List listachieve = (List) map.get("achieve_list");
            String isHeart = map.get("isheart").toString().trim();
            if (isHeart.equals("1")){
                ll_heart.setVisibility(View.VISIBLE);
                // The heart marker reserves World.dp * 85 / 160 pixels; for example, with World.dp
                // at 320 that is 170.
                view_width = view_width + World.dp * 85 / 160;
            }else if (isHeart.equals("0")){
                ll_heart.setVisibility(View.GONE);
            }

            // Width left for title icons is the screen width minus World.dp * 76 / 160, minus the
            // name's measured width, minus view_width. For example, width 1080, dp 480, name 200
            // and view_width 100 give 1080 − 228 − 200 − 100 = 552.
            int izm_level = World.width - World.dp * 76 / 160 - ViewMeasurer.getInstance().measure(person_name).getWidth() - view_width;
            TitleUtils.addTitleIcons(ll_level, listachieve, context,izm_level);
            // Honor icons are drawn at World.dp * 20 / 160 pixels square.
            PublicMethodUtil.getInstance().showHonors(context,ll_honor_icon,map,World.dp * 20 / 160,World.dp * 20 / 160,false);

            // With an empty author, the message is shown alone; otherwise it becomes "回复
            // author:message".
            if (author != null && author.equals("")) {
                identify_person_content.setText(map.get("message").toString());
            } else {
                identify_person_content.setText("回复" + "  " + author + ":" + map.get("message").toString());
            }
            identify_person_time.setText(map.get("dateline").toString());

            // The avatar is loaded from the 150 thumbnail base URL plus the "avatar" value.
            World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150 + map.get("avatar").toString(), person_head);

            // The replier's uid is captured for the avatar click, the reward adapters, the action
            // sheet and the own-reply check.
            final String uid = list.get(position).get("uid").toString().trim();

            person_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入用户主页
                    Intent intent = new Intent(context,PersonInfoOtherCenterActivity.class);
                    intent.putExtra("uid",uid);
                    context.startActivity(intent);
                }
            });

            // Each of the three reward lists (dibs, gold, coupon) gets a new
            // ThreadDetailReplyRewardAdapter tagged with its kind on every bind. A missing or
            // empty list hides its view.
            List<HashMap<String,String>> listDibs = (ArrayList<HashMap<String,String>>) map.get("dibsRecord");
            if (listDibs != null && listDibs.size() > 0) {
                listview_dibs.setVisibility(View.VISIBLE);
                ThreadDetailReplyRewardAdapter adapter = new ThreadDetailReplyRewardAdapter(context, listDibs, "dibs",uid);
                listview_dibs.setAdapter(adapter);
            } else {
                listview_dibs.setVisibility(View.GONE);
            }

            List<HashMap<String,String>> listGold = (ArrayList<HashMap<String,String>>) map.get("goldRecord");
            if (listGold != null && listGold.size() > 0) {
                listview_gold.setVisibility(View.VISIBLE);
                ThreadDetailReplyRewardAdapter adapter = new ThreadDetailReplyRewardAdapter(context, listGold, "gold",uid);
                listview_gold.setAdapter(adapter);
            } else {
                listview_gold.setVisibility(View.GONE);
            }

            List<HashMap<String,String>> listCards = (ArrayList<HashMap<String,String>>) map.get("couponRecord");
            if (listCards != null && listCards.size() > 0) {
                listview_cards.setVisibility(View.VISIBLE);
                ThreadDetailReplyRewardAdapter adapter = new ThreadDetailReplyRewardAdapter(context, listCards, "cards",uid);
                listview_cards.setAdapter(adapter);
            } else {
                listview_cards.setVisibility(View.GONE);
            }

            // The sheet is rebuilt on every tap, so changes in permissions or heart state are
            // picked up.
            ll_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing keeps items from an earlier tap from piling up.
                    if (functionList != null && functionList.size() > 0) {
                        functionList.clear();
                    }
                    String isPostDel = mPostManageMap.get("isPostDel");//删除回复
                    String isReward = mPostManageMap.get("isReward");//打赏回复
                    String isSetHeart = mPostManageMap.get("isSetHeart");//走心鉴定

                    // The heart item's label follows the isheart value captured when this row was
                    // bound: "1" offers cancel and "0" offers set.
                    if(isSetHeart != null && isSetHeart.equals("1")){
                        if(isHeart.equals("1")){
                            functionList.add("取消走心鉴定");
                        }else if (isHeart.equals("0")){
                            functionList.add("走心鉴定");
                        }
                    }

                    if (isReward != null && isReward.equals("1")) {
                        functionList.add("打赏回复");
                    }
                    if (isPostDel != null && isPostDel.equals("1")) {
                        functionList.add("删除回复");
                    }
                    // Report is always added, and always last. The fixed order is heart, reward,
                    // delete, report.
                    functionList.add("举报回复");
                    // The reply's "pid" and the replier's uid identify which reply the chosen
                    // action applies to.
                    ThreadActions.getInstance().showOperationSheet((Activity) context, functionList, list.get(position).get("pid").toString(),uid, mAdapterDataMap);

                }
            });

            ll_good_zan.setOnClickListener(new View.OnClickListener() { // 点赞

                @Override
                public void onClick(View v) {
                    // Users who are not logged in are sent to LoginActivity instead.
                    if (World.Is_login()) {
                        // 标记是否被禁言
                        String isGag = World.sharedPreferences.getString("isGag", "");
                        // Defaults to "" when no uid is stored. An empty uid fails the check below
                        // and shows the own-reply toast.
                        final String myUid = World.sharedPreferences.getString("uid", "");
                        if ("1".equals(isGag)) {
                            // Users cannot like their own reply; matching uids show a toast
                            // instead.
                            if (!myUid.equals("") && !myUid.equals(list.get(position).get("uid").toString())) {
                                // Optimistic toggle: the icon and count change before the request
                                // is sent. For example, approves "4" shows 5, sends task code 7,
                                // and stores "5" with isSupport "1".
                                if (list.get(position).get("isSupport").toString().equals("0")) {
                                    identify_good_zan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.index_jg_zan));
                                    identify_good_count.setText((Integer.valueOf(list.get(position).get("approves").toString()) + 1) + "");
                                    ActionTask task = new ActionTask(context, mHandler, 7, list.get(position).get("pid").toString());
                                    task.sendRequest();
                                    // The map is updated so that rebinding this row after
                                    // scrolling shows the new count and state.
                                    list.get(position).put("approves", (Integer.valueOf(list.get(position).get("approves").toString()) + 1) + "");
                                    list.get(position).put("isSupport", "1");
                                } else {
                                    // The unlike path sends task code 8. For example, approves "1"
                                    // shows 赞 and stores "0" with isSupport "0".
                                    identify_good_zan.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.jg_no_zan));
                                    if ((Integer.valueOf(list.get(position).get("approves").toString()) - 1) == 0) {
                                        identify_good_count.setText("赞");
                                    } else {
                                        identify_good_count.setText((Integer.valueOf(list.get(position).get("approves").toString()) - 1) + "");
                                    }
                                    ActionTask task = new ActionTask(context, mHandler, 8, list.get(position).get("pid").toString());
                                    task.sendRequest();
                                    list.get(position).put("approves", (Integer.valueOf(list.get(position).get("approves").toString()) - 1) + "");
                                    list.get(position).put("isSupport", "0");
                                }
                                // The scale animation plays for both like and unlike, but not for
                                // the own-reply toast.
                                new AnimationHelper(identify_good_zan,"scale").play();
                            } else {
                                Toast.makeText(context, "亲，不能给自己的回复点赞哦~", Toast.LENGTH_SHORT).show();
                            }
                        } else if ("0".equals(isGag)) {
                            // Both dialog callbacks are empty, so the dialog only shows the
                            // notice. An isGag of "" (the default when unset) matches neither
                            // branch and does nothing.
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
                        Intent intent_login = new Intent(context, LoginActivity.class);
                        context.startActivity(intent_login);
                    }
                }
            });
            
            // The heart marker opens LiuLanQiActivity with an empty title and the thread's
            // "heartUrl".
            ll_heart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LiuLanQiActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", (String) mAdapterDataMap.get("heartUrl"));
                    context.startActivity(intent);
                }
            });

            // Same login and isGag gate as the row click. IdentifyThreadContentActivity.instance
            // must be set, or the click throws.
            identify_person_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (World.Is_login()) {
                        // 标记是否被禁言
                        String isGag = World.sharedPreferences.getString("isGag", "");
                        if ("1".equals(isGag)) {
                            IdentifyThreadContentActivity.instance.onItemClick(list.get(position));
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
                        Intent intent_login = new Intent(context, LoginActivity.class);
                        context.startActivity(intent_login);
                    }
                }
            });


            // The row click forwards this row's map to IdentifyThreadContentActivity.instance when
            // isGag is "1".
            convertView.setOnClickListener(new View.OnClickListener() { // 点击item

                @Override
                public void onClick(View v) {
                    if (World.Is_login()) {
                        // 标记是否被禁言
                        String isGag = World.sharedPreferences.getString("isGag", "");
                        if ("1".equals(isGag)) {
                            IdentifyThreadContentActivity.instance.onItemClick(list.get(position));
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
                        Intent intent_login = new Intent(context, LoginActivity.class);
                        context.startActivity(intent_login);
                    }
                }
            });
        }
        // When the list is empty, the row is returned without binding data or listeners.
        return convertView;
    }
}
