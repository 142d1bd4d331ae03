/*
 * Binds market feed rows, each a HashMap of string keys, into a RecyclerView with three kinds of
 * view: a content card, an empty placeholder and a footer. onBindDataViewHolder reads one row's
 * map and fills a ContentViewHolder. Type "2" rows show time, comments and a favourite toggle, and
 * type "3" rows show views, price, an end badge and an auction icon before the text. Taps either
 * open a detail screen, toggle a goods favourite or follow or unfollow the shop. Those toggles
 * call one of four request methods, each of which starts a SimpleTask whose parsed reply reaches
 * mHandler as a message with what 1 and a result map. The adapter-wide type, clickShopid and
 * currentTime tie binding, clicks and replies together.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AuctionTimeUtils;
import com.garviria.utils.ImageLoader2;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.garviria.view.MyHorizontalScrollView;
import com.garviria.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/***
 * @description:市场首页列表适配器
 */
public class MarketHomeListAdapter1 extends YfListAdapter<HashMap<String, Object>> {
    /**
     * Used for inflating views, reading resources, starting activities, showing toasts and
     * checking the network; it is also handed to the handler and to every SimpleTask.
     */
    private Context context;
    /**
     * The same list object given to the superclass, so edits made in place to a row's map here are
     * what the next bind reads.
     */
    private List<HashMap<String, Object>> list;
    /**
     * Reference time passed to AuctionTimeUtils.updateCountdown for every row; it stays -1 until
     * setCurrentTime is called.
     */
    private long currentTime = -1;
    /**
     * Adapter mode: 2 hides the shop follow button on every row, and 3 makes the handler call
     * notifyDataSetChanged after a successful reply.
     */
    private int type;
    /**
     * Written by the shop follow click listener just before its request and read by the handler to
     * find matching rows; the initial "-1" matches only a row whose shopid is "-1".
     */
    private String clickShopid = "-1"; //点击的关注的shopid
    /**
     * Holds the most recent request; each request method replaces it with a new task.
     */
    private SimpleTask mSimpleTask;
    /**
     * Last result map taken from a handler message; it is read only inside handleMessage.
     */
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * Overwritten once per image while binding, so it holds only the last image URL built.
     */
    private String url;
    private String goodsFollowNum; //收藏数
    private String isGoodsFollow; //商品是否被收藏 0 未收藏 1已收藏
    /**
     * Parsed form of goodsFollowNum for the row being bound; it is 0 when the row has no count.
     */
    private int goodsFollowNumInt; //收藏数int型
    /**
     * Reassigned on every bind to the row's "icon" list, so it reflects only the last bound row.
     */
    private List<HashMap<String, Object>> icon = new ArrayList<HashMap<String, Object>>(); //标签
    /**
     * Receives the replies of all four request methods; it is built in the constructor after
     * context is assigned.
     */
    private Handler mHandler;

    /** Built in the constructor, once context is set. */
    private Handler createHandler() {
        // Subclass of UserInfoHandler that runs its parent's handling first and then acts on
        // replies from the collect and follow requests.
        return new UserInfoHandler(context) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries a reply map in msg.obj, and any other value is left to the parent
            // handling alone.
            switch (msg.what) {

                case 1: //接受到回调的数据
                    result = (HashMap<String, Object>) msg.obj;
                    // The four handled flags pair with the four request methods below, and any
                    // other flag is ignored.
                    switch ((String) result.get("flag")) {

                        case "goodsCollect": //点击收藏

                            // Status 1 is success, and then the server's msg text is toasted. Any
                            // other status shows nothing, and the row keeps whatever the click
                            // listener already wrote into it.
                            if ((int) result.get("status") == 1) {
                                ToastUtil.showToast(context, (String) result.get("msg"));
                                // Only in mode 3 is the list redrawn here; in other modes the
                                // changes already written to the row appear on the next bind.
                                if (type == 3) {
                                    notifyDataSetChanged(); //刷新数据
                                }
                            }
                            break;

                        case "removeCollect": //取消点击收藏
                            if ((int) result.get("status") == 1) {
                                ToastUtil.showToast(context, (String) result.get("msg"));
                                if (type == 3) {
                                    notifyDataSetChanged(); //刷新数据
                                }
                            }
                            break;

                        case "shopCollect": //关注店铺
                            if ((int) result.get("status") == 1) {
                                ToastUtil.showToast(context, (String) result.get("msg"));
                                // Scans every row because several goods can come from one shop.
                                // For example, two rows with shopid "12" both switch to "1" after
                                // one follow.
                                for (HashMap<String, Object> hashmap : list) {
                                    // clickShopid is the receiver of equals, so a row without a
                                    // shopid simply does not match.
                                    if (clickShopid.equals((String) hashmap.get("shopid"))) {
                                        hashmap.put("isShopFollow", "1"); //更改当前的是否关注值
                                    }
                                }
                                if (type == 3) {
                                    notifyDataSetChanged(); //刷新数据
                                }
                            }
                            break;

                        case "removeShopCollect": //取消关注店铺
                            if ((int) result.get("status") == 1) {
                                ToastUtil.showToast(context, (String) result.get("msg"));
                                // Mirror of the follow branch: every row of the clicked shop is
                                // set back to "0".
                                for (HashMap<String, Object> hashmap : list) {
                                    if (clickShopid.equals((String) hashmap.get("shopid"))) {
                                        hashmap.put("isShopFollow", "0"); //更改当前的是否关注值
                                    }
                                }
                                if (type == 3) {
                                    notifyDataSetChanged(); //刷新数据
                                }

                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        };
    }

    /**
     * Read once per bind to drive that row's countdown.
     */
    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Binding reads this value for every row, so the rows drawn in one pass share the same
     * reference time.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * The list goes to the superclass and is also kept here. The handler is created only after
     * context is set, because createHandler passes context to UserInfoHandler.
     */
    public MarketHomeListAdapter1(Context mContext, ArrayList<HashMap<String, Object>> muList, int type) {
        super(muList);
        this.context = mContext;
        mHandler = createHandler();
        this.list = muList;
        this.type = type;
    }

    /**
     * Inflates item_market_home without attaching it, leaving the RecyclerView to add it to the
     * parent.
     */
    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_home, parent, false);
        return new ContentViewHolder(view);
    }

    /**
     * Placeholder row built from empty_data, with nothing bound to it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_data, parent, false);
        return new EmptyViewHolder(view);
    }

    /**
     * Footer row built from recyclerview_normal_footer, with nothing bound to it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_normal_footer, parent, false);
        return new FooterViewHolder(view);
    }

    /**
     * Fills one content card in this order: the type-specific block, shop info, text, labels,
     * images, comment log, detail clicks, countdown, shop follow and seller marks. The holder is
     * cast to ContentViewHolder, and every click listener reads the row through the captured
     * position when it is tapped.
     */
    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only "2" and "3" get a type-specific block; any other value still gets the shared parts
        // below.
        String itemType = (String) list.get(position).get("type");
        if ("2".equals(itemType)) { //自摆
            ((ContentViewHolder) holder).ll_selfplay.setVisibility(View.VISIBLE); //自摆时间，评论模块
            ((ContentViewHolder) holder).ll_auction.setVisibility(View.GONE); //拍卖相关模块
            ((ContentViewHolder) holder).iv_end.setVisibility(View.GONE); //隐藏拍卖结束图标

            ((ContentViewHolder) holder).tv_time.setText((String) list.get(position).get("dateline"));
            // A count of "0" shows the comment label text instead of a number.
            if ("0".equals((String) list.get(position).get("postNum"))) { //评论数
                ((ContentViewHolder) holder).tv_comment.setText("评论");
            } else {
                ((ContentViewHolder) holder).tv_comment.setText((String) list.get(position).get("postNum"));
            }
            String tip = (String) list.get(position).get("tip");
            String priceType = (String) list.get(position).get("priceType");
            ((ContentViewHolder) holder).tv_price.setText(tip);
            // priceType "0" uses 28sp and any other value 20sp; auction rows always use 28sp.
            if ("0".equals(priceType)) {
                ((ContentViewHolder) holder).tv_price.setTextSize(28);
            } else {
                ((ContentViewHolder) holder).tv_price.setTextSize(20);
            }
            // The count must be an integer string when present; a missing count is treated as 0.
            goodsFollowNum = (String) list.get(position).get("goodsFollowNum"); //点赞数
            if (goodsFollowNum!=null){
                goodsFollowNumInt = Integer.parseInt(goodsFollowNum);
            }else{
                goodsFollowNumInt = 0;
            }
            isGoodsFollow = (String) list.get(position).get("isGoodsFollow");
            // Zero shows the favourite label text and any other count shows the number itself, for
            // example "7".
            if (goodsFollowNumInt == 0) {
                ((ContentViewHolder) holder).tv_guanzhu.setText("收藏");
            } else {
                ((ContentViewHolder) holder).tv_guanzhu.setText(goodsFollowNum);
            }
            // "1" selects the followed drawable, and any other value, null included, selects the
            // default one.
            if ("1".equals(isGoodsFollow)) {
                ((ContentViewHolder) holder).iv_guanzhu_img.setImageDrawable(context.getResources().getDrawable(R.drawable.yiguanzhu));
            } else {
                ((ContentViewHolder) holder).iv_guanzhu_img.setImageDrawable(context.getResources().getDrawable(R.drawable.guanzhu));
            }
            ((ContentViewHolder) holder).ll_guanzhu.setOnClickListener(new View.OnClickListener() { //点赞
                @Override
                public void onClick(View view) {
                    // Toggling needs a logged-in user; otherwise the tap opens LoginActivity and
                    // changes nothing.
                    if (World.Is_login()) {
                        goodsFollowNum = (String) list.get(position).get("goodsFollowNum"); //点赞数
                        // "1" unfavourites and "0" favourites, while any other value, such as a
                        // missing flag, makes the tap do nothing.
                        if ("1".equals(list.get(position).get("isGoodsFollow"))) { //已点赞，此次取消点赞
                            // The request is sent and the row is changed at once, without waiting
                            // for the reply; the handler later only toasts and, in mode 3,
                            // redraws.
                            removeCollect((String) list.get(position).get("gid")); //取消此商品的点赞
                            list.get(position).put("isGoodsFollow", "0"); // 设置是否点赞字段为否
                            String fansNum = (String) list.get(position).get("goodsFollowNum");
                            int fans = 0;
                            if (fansNum != null) {
                                fans = Integer.parseInt(fansNum);
                            } else {
                                fans = 0;
                            }
                            // For example, a stored "5" becomes "4" and is written back as a
                            // string.
                            fans--;
                            list.get(position).put("goodsFollowNum", "" + fans); //粉丝数减1
                        } else if ("0".equals(list.get(position).get("isGoodsFollow"))) { //未点赞，此次点击点赞
                            goodsCollect((String) list.get(position).get("gid")); //点赞此商品
                            list.get(position).put("isGoodsFollow", "1"); // 设置是否点赞字段为是
                            String fansNum = (String) list.get(position).get("goodsFollowNum");
                            int fans = 0;
                            if (fansNum != null) {
                                fans = Integer.parseInt(fansNum);
                            } else {
                                fans = 0;
                            }
                            // For example, a stored "5" becomes "6" and is written back as a
                            // string.
                            fans++;
                            list.get(position).put("goodsFollowNum", "" + fans); //粉丝数加1
                        }
                    } else { //未登录 去登录
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        } else if ("3".equals(itemType)) { //竞拍
            ((ContentViewHolder) holder).ll_selfplay.setVisibility(View.GONE); //自摆时间，评论模块
            ((ContentViewHolder) holder).ll_auction.setVisibility(View.VISIBLE); //拍卖相关模块

            ((ContentViewHolder) holder).tv_countviews.setText((String) list.get(position).get("countviews") + "人围观"); //围观数
            ((ContentViewHolder) holder).tv_price.setText("¥" + (String) list.get(position).get("nowprice"));
            ((ContentViewHolder) holder).tv_price.setTextSize(28);
            // isEnd "1" shows the ended badge; any other value hides it.
            if ("1".equals(list.get(position).get("isEnd"))) { //拍卖结束
                ((ContentViewHolder) holder).iv_end.setVisibility(View.VISIBLE);
            } else { //进行中
                ((ContentViewHolder) holder).iv_end.setVisibility(View.GONE);
            }
        }
        //用户信息部分
        ImageLoader2.showImage(((ContentViewHolder) holder).iv_avatar, UserStatusManager.thumbUrl150 + list.get(position).get("shopLogo"));
        ((ContentViewHolder) holder).tv_uname.setText((String) list.get(position).get("shopName")); //店铺名

        // Plain text is set for every row first, and the auction branch below replaces it with a
        // spanned version.
        String message = (String) list.get(position).get("message");
        ((ContentViewHolder) holder).tv_detail.setText(message);
        if ("2".equals(itemType)) { //自摆
            String tvmessage = (String) list.get(position).get("message");
            ((ContentViewHolder) holder).tv_detail.setText(tvmessage);
        } else if ("3".equals(itemType)) { //竞拍
            // Two leading spaces are added: the first character is covered by the image span and
            // the second stays as a gap before the text.
            String tvmessage = "  " + (String) list.get(position).get("message");
            Drawable drawable = context.getResources().getDrawable(R.drawable.isauction);
            // Draws the icon at half its intrinsic width and height so it fits the line of text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
            SpannableString spannableString = new SpannableString(tvmessage);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The span covers only index 0 to 1, which is the first added space.
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((ContentViewHolder) holder).tv_detail.setText(spannableString);
        }

        //显示标签
        icon = (List<HashMap<String, Object>>) list.get(position).get("icon"); //标签数据
        // Labels are drawn only when the row has at least one entry.
        if (icon != null && icon.size() > 0) {
            PublicMethodUtil.getInstance().showLogoImages(context, ((ContentViewHolder) holder).ll_icon_container, icon); //标签
        }
        //图片部分
        ArrayList<HashMap<String, Object>> attachs = (ArrayList<HashMap<String, Object>>) list.get(position).get("attachs");
        // Recycled cards still hold the previous row's images, so the container is emptied before
        // new ones are added.
        if (attachs != null && attachs.size() > 0) {
            ((ContentViewHolder) holder).ll_image_container.removeAllViews();
            for (int i = 0; i < attachs.size(); i++) {
                // A single attachment uses the large layout with the 400x0 thumbnail of entry 0.
                // Two or more use the small layout with the 300 thumbnail of each entry, for
                // example three small tiles for three attachments.
                if (attachs.size() == 1) {
                    FrameLayout frameLayout = (FrameLayout) View.inflate(context, R.layout.item_scroll_imageview_large, null);
                    SimpleDraweeView iv_image_large = (SimpleDraweeView) frameLayout.findViewById(R.id.iv_image_large);
                    ImageView videoImage = (ImageView) frameLayout.findViewById(R.id.video); //播放视频图标
                    url = UserStatusManager.thumbUrl400x0 + attachs.get(0).get("attachment");
                    new ImageLoader2(iv_image_large).loadImage(url, R.id.iv_image_large);
                    // A non-empty videoUrl shows the play icon over that image.
                    if (TextUtils.isEmpty((String) attachs.get(0).get("videoUrl"))) { //不是视频
                        videoImage.setVisibility(View.GONE);
                    } else {
                        videoImage.setVisibility(View.VISIBLE);
                    }
                    ((ContentViewHolder) holder).ll_image_container.addView(frameLayout);
                } else {
                    FrameLayout frameLayout = (FrameLayout) View.inflate(context, R.layout.item_scroll_imageview, null);
                    SimpleDraweeView iv_image = (SimpleDraweeView) frameLayout.findViewById(R.id.iv_image);
                    ImageView videoImage = (ImageView) frameLayout.findViewById(R.id.video); //播放视频图标
                    url = UserStatusManager.thumbUrl300 + attachs.get(i).get("attachment");
                    new ImageLoader2(iv_image).loadImage(url, R.id.iv_image);
                    if (TextUtils.isEmpty((String) attachs.get(i).get("videoUrl"))) { //不是视频
                        videoImage.setVisibility(View.GONE);
                    } else {
                        videoImage.setVisibility(View.VISIBLE);
                    }
                    ((ContentViewHolder) holder).ll_image_container.addView(frameLayout);
                }
            }
        }
        //呱唧
        ArrayList<HashMap<String, Object>> log = (ArrayList<HashMap<String, Object>>) (list.get(position).get("log"));
        ((ContentViewHolder) holder).ll_post_container.removeAllViews();
        // The log container is emptied above for every row, so a row with no log shows no
        // comments.
        if (log != null && log.size() > 0) {
                for (int i = 0; i < log.size(); i++) {
                    TextView textview = new TextView(context);
                    // The name length marks where the colour span ends. For example, uname "Ann"
                    // and message "hi" give "Ann：hi", with characters 0 to 3 in deepbrown and the
                    // rest in textadad.
                    int length = log.get(i).get("uname").toString().length();
                    textview.setText(log.get(i).get("uname") + "：" + log.get(i).get("message"));
                    // Padding is 3 pixels above and below, and the text size is 12sp.
                    textview.setPadding(0, 3, 0, 3);
                    textview.setTextSize(12);
                    textview.setTextColor(context.getResources().getColor(R.color.textadad));
                    SpanUtils.setColorSpan(textview, 0, length, context.getResources().getColor(R.color.deepbrown));
                    ((ContentViewHolder) holder).ll_post_container.addView(textview);
                }
        }
        ((ContentViewHolder) holder).ll_detail.setOnClickListener(new View.OnClickListener() { //文字详情部分
            @Override
            public void onClick(View view) {
                // Routes by row type to the matching detail screen and passes the row's gid; other
                // types open nothing.
                if ("2".equals((String) list.get(position).get("type"))) { //自摆进入商品详情
                    Intent intent = new Intent(context, SelfPlayGoodsDetailActivity.class);
                    intent.putExtra("gid", (String) list.get(position).get("gid"));
                    context.startActivity(intent);
                } else if ("3".equals((String) list.get(position).get("type"))) { //竞拍
                    Intent intent = new Intent(context, AuctionGoodsDetailActivity.class);
                    intent.putExtra("gid", (String) list.get(position).get("gid"));
                    context.startActivity(intent);
                }
            }
        });
        ((ContentViewHolder) holder).ll_image_container.setOnClickListener(new View.OnClickListener() { //图片部分
            @Override
            public void onClick(View view) {
                // Same routing as the text area, so tapping the image strip opens the same detail
                // screen.
                if ("2".equals((String) list.get(position).get("type"))) { //自摆进入商品详情
                    Intent intent = new Intent(context, SelfPlayGoodsDetailActivity.class);
                    intent.putExtra("gid", (String) list.get(position).get("gid"));
                    context.startActivity(intent);
                } else if ("3".equals((String) list.get(position).get("type"))) { //竞拍
                    Intent intent = new Intent(context, AuctionGoodsDetailActivity.class);
                    intent.putExtra("gid", (String) list.get(position).get("gid"));
                    context.startActivity(intent);
                }
            }
        });
        //倒计时
        AuctionTimeUtils.updateCountdown(
                (String) list.get(position).get("endtime"),
                getCurrentTime(),
                ((ContentViewHolder) holder).ll_auction_ing,
                ((ContentViewHolder) holder).ll_auction_end,
                ((ContentViewHolder) holder).tv_time_hours,
                ((ContentViewHolder) holder).tv_time_minute,
                ((ContentViewHolder) holder).tv_time_second);
        // The poster's uid is compared with the stored "uid" (default "-1") to hide the follow
        // button on the user's own posts.
        String uid = (String) list.get(position).get("uid");
        // Mode 2 never shows the shop follow button.
        if (type == 2) {
            ((ContentViewHolder) holder).tv_shop_guanzhu.setVisibility(View.GONE); //不显示关注
        } else {
            if (World.sharedPreferences.getString("uid", "-1").equals(uid)) { //自已的动态
                ((ContentViewHolder) holder).tv_shop_guanzhu.setVisibility(View.GONE); //不显示关注
            } else { //不是自已的动态
                ((ContentViewHolder) holder).tv_shop_guanzhu.setVisibility(View.VISIBLE); //显示关注
                String isShopFollow = (String) list.get(position).get("isShopFollow");
                // "1" shows the followed label and "0" the follow label; any other value leaves
                // the text as it was.
                if ("1".equals(isShopFollow)) { //已经关注
                    ((ContentViewHolder) holder).tv_shop_guanzhu.setText("已关注");
                } else if ("0".equals(isShopFollow)) { //未关注
                    ((ContentViewHolder) holder).tv_shop_guanzhu.setText("＋ 关注");
                }
                ((ContentViewHolder) holder).tv_shop_guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is read when tapped rather than when bound, and the handler
                        // changes it only after a successful reply, so a second tap acts on the
                        // confirmed state.
                        String followFlag = (String) list.get(position).get("isShopFollow");
                        // Must be set before the request so the handler can update every row of
                        // this shop when the reply arrives.
                        clickShopid = (String) list.get(position).get("shopid");
                        if ("1".equals(followFlag)) { //该店铺已关注
                            //取消关注
                            removeShopCollect(clickShopid, (String) list.get(position).get("gid")); //取消关注此店铺
                        } else if ("0".equals(followFlag)) { //该店铺非关注
                            shopCollect(clickShopid, (String) list.get(position).get("gid")); //关注此店铺
                        }
                    }
                });
            }
        }
        // Seller marks are passed to showLogoLinks on every bind, whatever the row type or mode.
        List<HashMap<String, Object>> sellerIcon = (List<HashMap<String, Object>>) (list.get(position).get("sellerIcon")); //卖家标签
        PublicMethodUtil.getInstance().showLogoLinks(context, ((ContentViewHolder) holder).shop_ll_marks, sellerIcon); //标签
    }

    //判断图片是否相同
    public boolean isNotEqualsUriPath(String uriPath, SimpleDraweeView simpleDraweeView, int id) {
        // Returns true only when the path and the tag under id are both non-empty and differ. For
        // example, a tag of "a.jpg" and a path of "b.jpg" give true, and equal strings give false.
        // A null tag becomes the text "null", which is non-empty.
        return !TextUtils.isEmpty(uriPath)
                && !TextUtils.isEmpty(simpleDraweeView.getTag(id) + "")
                && !(simpleDraweeView.getTag(id) + "").equals(uriPath);
    }

    /**
     * Holder for the empty placeholder, with no view references.
     */
    private static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches every view of item_market_home once per inflated card so that binding never searches
     * the layout again.
     */
    private static final class ContentViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView iv_avatar;//店铺头像
        TextView tv_uname;//店铺名
        TextView tv_detail;//描述文字
        LinearLayout ll_image_container;//图片容器
        LinearLayout ll_post_container;//文字评论容器
        MyHorizontalScrollView myhorizontal_scrollview; //横向滚动的图片布局
        TextView tv_price; //价格
        LinearLayout ll_detail; //商品详情
        TextView tv_end_time;//竞拍结束时间
        ImageView iv_end; //结束竞拍的图标
        LinearLayout ll_selfplay; //自摆相关模块
        LinearLayout ll_auction; //竞拍相关模块
        TextView tv_time; //自摆时间
        TextView tv_comment; //评论数
        TextView tv_guanzhu; //收藏数
        ImageView iv_guanzhu_img; //关注图片
        LinearLayout ll_guanzhu; //关注点击区域
        TextView tv_countviews; //围观数
        LinearLayout ll_auction_ing; //竞拍进行倒计时的父布局
        LinearLayout ll_auction_end; //竞拍结束的父布局
        TextView tv_time_hours; //小时
        TextView tv_time_minute; //分钟
        TextView tv_time_second; //秒
        TextView tv_shop_guanzhu; //店铺关注
        LinearLayout ll_icon_container; //标签
        /**
         * Container for the seller marks drawn by showLogoLinks.
         */
        LinearLayout shop_ll_marks;
        /**
         * Each cast assumes the view types declared in item_market_home.
         */
        public ContentViewHolder(View itemView) {
            super(itemView);
            iv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            tv_uname = (TextView) itemView.findViewById(R.id.tv_uname);
            tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
            ll_image_container = (LinearLayout) itemView.findViewById(R.id.ll_image_container);
            ll_post_container = (LinearLayout) itemView.findViewById(R.id.ll_post_container);
            myhorizontal_scrollview = (MyHorizontalScrollView) itemView.findViewById(R.id.myhorizontal_scrollview);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
            tv_end_time = (TextView) itemView.findViewById(R.id.tv_end_time);
            iv_end = (ImageView) itemView.findViewById(R.id.iv_end);
            ll_selfplay = (LinearLayout) itemView.findViewById(R.id.ll_selfplay);
            ll_auction = (LinearLayout) itemView.findViewById(R.id.ll_auction);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
            tv_guanzhu = (TextView) itemView.findViewById(R.id.tv_guanzhu);
            iv_guanzhu_img = (ImageView) itemView.findViewById(R.id.iv_guanzhu_img);
            ll_guanzhu = (LinearLayout) itemView.findViewById(R.id.ll_guanzhu);
            tv_countviews = (TextView) itemView.findViewById(R.id.tv_countviews);
            ll_auction_ing = (LinearLayout) itemView.findViewById(R.id.ll_auction_ing);
            ll_auction_end = (LinearLayout) itemView.findViewById(R.id.ll_auction_end);
            tv_time_hours = (TextView) itemView.findViewById(R.id.tv_time_hours);
            tv_time_minute = (TextView) itemView.findViewById(R.id.tv_time_minute);
            tv_time_second = (TextView) itemView.findViewById(R.id.tv_time_second);
            tv_shop_guanzhu = (TextView) itemView.findViewById(R.id.tv_shop_guanzhu);
            ll_icon_container = (LinearLayout) itemView.findViewById(R.id.ll_icon_container);
            shop_ll_marks = (LinearLayout) itemView.findViewById(R.id.shop_ll_marks);
        }
    }

    /*---------------------------- 底部布局ViewHolder -----------------------------------*/
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for the footer, with no view references.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Favourites one goods item by gid, using the auth stored in preferences or an empty string if
     * none is stored. When offline it shows a toast and sends nothing, although the caller has
     * already changed the row. The reply is parsed by parseGoodsCollect and delivered to mHandler,
     * with the progress dialog turned off.
     */
    private void goodsCollect(String gid) {
        // 提交地址
        String url = UserStatusManager.apiUrl + "&mod=Goods&act=" + "goodsCollect";

        SharedPreferences sp = World.sharedPreferences;
        String auth = sp.getString("auth", "");

        if (World.isNetWorkConnect(context)) {

            HashMap<String, String> parammap = new HashMap<String, String>();
            parammap.put("gid",gid);
            parammap.put("auth", auth);

            // The anonymous subclass supplies only the parser; the task itself posts parammap to
            // url and hands the result to mHandler.
            mSimpleTask = new SimpleTask(context, parammap, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseGoodsCollect(response);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same shape as goodsCollect, but it uses act=removeCollect under mod=Goods and parses the
     * reply with parseRemoveGoodsCollect.
     */
    private void removeCollect(String gid) {
        // 提交地址
        String url = UserStatusManager.apiUrl + "&mod=Goods&act=" + "removeCollect";

        SharedPreferences sp = World.sharedPreferences;
        String auth = sp.getString("auth", "");

        if (World.isNetWorkConnect(context)) {

            HashMap<String, String> parammap = new HashMap<String, String>();
            parammap.put("gid",gid );
            parammap.put("auth", auth);

            mSimpleTask = new SimpleTask(context, parammap, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseRemoveGoodsCollect(response);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows a shop and sends shopid together with the gid of the tapped goods. Auth is read only
     * when the network is up, and when offline only a toast is shown, leaving the row's follow
     * flag unchanged.
     */
    private void shopCollect(String shopid, String gid) {
        // 提交地址
        String url = UserStatusManager.apiUrl + "&mod=Shop&act=" + "shopCollect";
        if (World.isNetWorkConnect(context)) {
            SharedPreferences sp = World.sharedPreferences;
            String auth = sp.getString("auth", "");
            HashMap<String, String> parammap = new HashMap<String, String>();
            parammap.put("gid", gid); //商品id
            parammap.put("auth", auth);
            parammap.put("shopid", shopid); //店铺id
            mSimpleTask = new SimpleTask(context, parammap, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseShopCollect(response);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unfollows a shop using act=removeCollect under mod=Shop, sending the same three parameters
     * as shopCollect, with the reply parsed by parseRemoveShopCollect.
     */
    private void removeShopCollect(String shopid, String gid) {
        // 提交地址
        String url = UserStatusManager.apiUrl + "&mod=Shop&act=" + "removeCollect";
        if (World.isNetWorkConnect(context)) {
            SharedPreferences sp = World.sharedPreferences;
            String auth = sp.getString("auth", "");

            HashMap<String, String> parammap = new HashMap<String, String>();
            parammap.put("gid", gid); //商品id
            parammap.put("auth", auth);
            parammap.put("shopid", shopid); //店铺id
            mSimpleTask = new SimpleTask(context, parammap, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseRemoveShopCollect(response);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }
}
