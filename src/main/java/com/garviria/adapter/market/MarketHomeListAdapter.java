/*
 * Binds a list of map-backed market rows to two row layouts: a shop row with a grid of goods
 * thumbnails, and a goods row showing either a self-operated item or an auction. mGetView picks
 * the layout from the row's "isFollow" Boolean and fills a ViewHolder cached in the view tag. It
 * also wires taps that open the shop, goods or auction detail screens, or the login screen.
 * Collect and follow taps call one of four request methods, each handing mHandler to a SimpleTask.
 * The handler toasts the server message and, for shop follows, rewrites "isShopFollow" on rows
 * matching clickShopid before refreshing. currentTime is set from outside and read on each bind to
 * draw auction countdowns.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.activity.market.ShopMainActivity;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AuctionTimeUtils;
import com.garviria.utils.DensityUtil;
import com.garviria.utils.ImageLoader2;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.garviria.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows are read straight from the list passed in, and collect and follow changes are written into
 * those same maps with put, so the caller's list holds the changed state too.
 */
public class MarketHomeListAdapter extends MyBaseAdapter {

    private Context context;
    private List<HashMap<String, Object>> list;
    private Handler mHandler;
    /**
     * Screen mode chosen by the caller. 3 makes successful goods collect replies refresh the list,
     * and 2 hides the shop follow button. Other values change neither.
     */
    private int type;

    /**
     * Holds only the most recent request; each of the four request methods replaces it before
     * calling createRequest.
     */
    private SimpleTask mSimpleTask;
    /**
     * Stays -1 until setCurrentTime is called; it is passed unchanged to
     * AuctionTimeUtils.updateCountdown for every goods row that has an endtime.
     */
    private long currentTime = -1;    // 实时时间
    /**
     * Overwritten on each follow tap and read only when a shopCollect or removeShopCollect reply
     * arrives, so a reply is applied to the shop tapped most recently.
     */
    private String clickShopid = "-1";    // 点击关注按钮时记录下bean里的关注id，
    // 在关注或者取消关注数据返回之后再给数据里相应的对象赋值
    // 开始时为了避免出现空指针异常所以赋状态不存在的-1

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * The value is read only inside mGetView, so new countdowns appear only once the list is
     * redrawn after this call.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * The reply handler is built before the fields are stored; it reads context, list and type
     * only when a message arrives, by which time the constructor has set them.
     */
    @SuppressWarnings("unchecked")
    public MarketHomeListAdapter(Context context, List<HashMap<String, Object>> list, int type) {
        super(context, list);
        // super.handleMessage in UserInfoHandler runs first for every message; only what == 1 is
        // handled here, and other values fall through untouched.
        mHandler = new UserInfoHandler(context) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        // The reply map goes into the shared result field. Its "flag" names the
                        // request it answers, and a "status" of 1 means success; any other status
                        // produces no toast and no change.
                        result = (HashMap<String, Object>) msg.obj;
                        switch ((String) result.get("flag")) {
                            case "goodsCollect":
                                if ((int) result.get("status") == 1) {
                                    ToastUtil.showToast(MarketHomeListAdapter.this.context, (String) result.get("msg"));
                                    // The tap listener already flipped isGoodsFollow and
                                    // goodsFollowNum in the row map without redrawing; only on
                                    // screen type 3 does a successful reply trigger the redraw.
                                    if (MarketHomeListAdapter.this.type == 3) {
                                        notifyDataSetChanged();
                                    }
                                }
                                break;
                            case "removeCollect":
                                if ((int) result.get("status") == 1) {
                                    ToastUtil.showToast(MarketHomeListAdapter.this.context, (String) result.get("msg"));
                                    if (MarketHomeListAdapter.this.type == 3) {
                                        notifyDataSetChanged();
                                    }
                                }
                                break;
                            case "shopCollect":
                                if ((int) result.get("status") == 1) {
                                    ToastUtil.showToast(MarketHomeListAdapter.this.context, (String) result.get("msg"));
                                    //关注成功之后修改数据
                                    for (HashMap<String, Object> bean : MarketHomeListAdapter.this.list) {
                                        if (clickShopid.equals(bean.get("shopid"))) {
                                            bean.put("isShopFollow", "1");
                                        }
                                    }
                                    // Shop follow state changes only here, after a successful
                                    // reply, whereas goods collect state is changed in the map at
                                    // tap time.
                                    notifyDataSetChanged();
                                }
                                break;
                            case "removeShopCollect":
                                if ((int) result.get("status") == 1) {
                                    ToastUtil.showToast(MarketHomeListAdapter.this.context, (String) result.get("msg"));
                                    //取消关注成功之后修改数据
                                    for (HashMap<String, Object> bean : MarketHomeListAdapter.this.list) {
                                        if (clickShopid.equals(bean.get("shopid"))) {
                                            bean.put("isShopFollow", "0");
                                        }
                                    }
                                    notifyDataSetChanged();
                                }
                                break;
                        }
                        break;
                }
            }
        };
        this.context = context;
        this.list = list;
        this.type = type;
    }

    /**
     * Returns the position itself rather than the row map, so code needing row data must read the
     * list directly.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A recycled view inflated for the other layout keeps its own holder, whose fields for this
     * layout are null; the goodsGrid and selfPlayLayout checks below then skip binding and return
     * that view as it is.
     */
    @Override
    public View mGetView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A missing isFollow means a goods row; when present it must hold a Boolean, or the cast
        // throws.
        if (list.get(position).get("isFollow") != null && (boolean) list.get(position).get("isFollow")) {

            // The follow layout fills only avatar, shopMarks, time, uname, goodsGrid and
            // titleLayout; every other holder field stays null.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_market_home_follow, null);

                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
                holder.shopMarks = (LinearLayout) convertView.findViewById(R.id.shop_ll_marks);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.uname = (TextView) convertView.findViewById(R.id.tv_uname);
                holder.goodsGrid = (GridLayout) convertView.findViewById(R.id.gl_goods);
                holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Covers a convertView passed in without a tag: the cast above yields a null holder,
            // and a freshly inflated view replaces it.
            if (holder == null && convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_market_home_follow, null);

                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
                holder.shopMarks = (LinearLayout) convertView.findViewById(R.id.shop_ll_marks);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.uname = (TextView) convertView.findViewById(R.id.tv_uname);
                holder.goodsGrid = (GridLayout) convertView.findViewById(R.id.gl_goods);
                holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
                convertView.setTag(holder);


            }

            // Binding needs a non-empty list and a holder built from the follow layout; without
            // goodsGrid the view is returned unbound.
            if (list != null && list.size() > 0 && holder.goodsGrid != null) {
                holder.uname.setText((String) list.get(position).get("title"));
                holder.time.setText((String) list.get(position).get("tip"));

                // count stays a String and is compared only with "0"; it decides both the overlay
                // on the ninth tile and where that tile's tap goes.
                final String count = (String) list.get(position).get("count");

                // The logo value is a path appended to the 150 thumbnail prefix from
                // UserStatusManager.
                ImageLoader2.showImage(holder.avatar, UserStatusManager.thumbUrl150 + list.get(position).get("logo"));

                final List<HashMap<String, Object>> sellerIcons = (List<HashMap<String, Object>>) list.get
                        (position).get("sellerIcon");
                PublicMethodUtil.getInstance().showLogoLinks(context, holder.shopMarks, sellerIcons);

                // position is captured final, so the listener reads whatever row map sits at that
                // index when tapped and opens its shop page.
                holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShopMainActivity.class);
                        intent.putExtra("shopid", (String) list.get(position).get("shopid"));
                        context.startActivity(intent);
                    }
                });

                final List<HashMap<String, Object>> goodsList = (List<HashMap<String, Object>>) list.get(position).get("goodsList");
                // The grid is cleared on every bind, so a shop with no goods shows none.
                holder.goodsGrid.removeAllViews();
                if (goodsList != null && goodsList.size() > 0) {
                    for (int i = 0; i < goodsList.size(); i++) {
                        final HashMap<String, Object> goods = goodsList.get(i);
                        FrameLayout itemLayout = new FrameLayout(context);
                        SimpleDraweeView image = new SimpleDraweeView(context);
                        FrameLayout.LayoutParams params;
                        // A single goods item gets one tile two thirds of the screen wide;
                        // otherwise each tile is one third. On a 1080 px screen that is 720 - 15 =
                        // 705 px or 360 - 15 = 345 px square, with a further 1 dp margin on each
                        // side.
                        if (goodsList.size() == 1) {
                            params = new FrameLayout.LayoutParams(World.getInstance().getScreenWidth() * 2 / 3 - 15, World.getInstance().getScreenWidth() * 2 / 3 - 15);
                        } else {
                            params = new FrameLayout.LayoutParams(World.getInstance().getScreenWidth() / 3 - 15, World.getInstance().getScreenWidth() / 3 - 15);
                        }
                        int margin = DensityUtil.dpToPx(context, 1f);
                        params.setMargins(margin, margin, margin, margin);
                        image.setLayoutParams(params);

                        // The gray-white placeholder shows until the network image arrives; a new
                        // hierarchy is needed per tile because the tiles are created fresh on
                        // every bind.
                        image.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                                .setPlaceholderImage(context.getResources().getDrawable(R.color.graywhite))
                                .build());
                        // The requested thumbnail follows the tile size: the 640 prefix for the
                        // single large tile, 300 for the small ones.
                        if (goodsList.size() == 1) {
                            ImageLoader2.showImage(image, UserStatusManager.thumbUrl640 + goods.get("cover"));
                        } else {
                            ImageLoader2.showImage(image, UserStatusManager.thumbUrl300 + goods.get("cover"));
                        }
                        itemLayout.addView(image);

                        final int index = i;
                        // The ninth tile (index 8) gets a translucent overlay reading +count and
                        // 查看更多 whenever count is anything but "0"; for example, count "12" shows
                        // +12. Lists shorter than nine never show it.
                        if (i == 8 && !"0".equals(count)) {
                            LinearLayout countLayout = new LinearLayout(context);
                            countLayout.setOrientation(LinearLayout.VERTICAL);
                            countLayout.setGravity(Gravity.CENTER);
                            TextView countText = new TextView(context);
                            TextView moreText = new TextView(context);
                            countLayout.setBackgroundColor(context.getResources().getColor(R.color.translucent_background));

                            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(World.getInstance().getScreenWidth() / 3 - 15, World.getInstance().getScreenWidth() / 3 - 15);
                            params1.gravity = Gravity.CENTER;
                            countLayout.setLayoutParams(params1);

                            countText.setTextColor(context.getResources().getColor(R.color.white));
                            countText.setGravity(Gravity.CENTER);
                            countText.setText("+" + count);
                            // The size is given in pixels converted from 8 dp, so it follows
                            // screen density but not the system font scale.
                            countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 8f));

                            moreText.setTextColor(context.getResources().getColor(R.color.white));
                            moreText.setGravity(Gravity.CENTER);
                            moreText.setText("查看更多");
                            moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 8f));

                            countLayout.addView(countText);
                            countLayout.addView(moreText);
                            itemLayout.addView(countLayout);
                        }
                        // Tap routing: index 8 with a non-"0" count opens the shop page using the
                        // goods' own shopid. Every other tile opens the self-operated detail for
                        // type "2" or the auction detail for type "3", and any other type does
                        // nothing.
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String goodsType = (String) goods.get("type");
                                String gid = (String) goods.get("gid");
                                String shopId = (String) goods.get("shopid");
                                if (index == 8) {
                                    if ("0".equals(count)) {
                                        if ("2".equals(goodsType)) {//自营
                                            Intent intent = new Intent(context, SelfPlayGoodsDetailActivity.class);
                                            intent.putExtra("gid", gid);
                                            context.startActivity(intent);
                                        } else if ("3".equals(goodsType)) {//拍卖
                                            Intent intent = new Intent(context, AuctionGoodsDetailActivity.class);
                                            intent.putExtra("gid", gid);
                                            context.startActivity(intent);
                                        }
                                    } else {
                                        Intent intent = new Intent(context, ShopMainActivity.class);
                                        intent.putExtra("shopid", shopId);
                                        context.startActivity(intent);
                                    }

                                } else {
                                    if ("2".equals(goodsType)) {//自营
                                        Intent intent = new Intent(context, SelfPlayGoodsDetailActivity.class);
                                        intent.putExtra("gid", gid);
                                        context.startActivity(intent);
                                    } else if ("3".equals(goodsType)) {//拍卖
                                        Intent intent = new Intent(context, AuctionGoodsDetailActivity.class);
                                        intent.putExtra("gid", gid);
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        });
                        // Tiles are added in list order, so the grid shows goods in the order the
                        // row's goodsList holds them.
                        holder.goodsGrid.addView(itemLayout);
                    }
                }
            }

            return convertView;
        } else {

            // The goods layout fills the remaining holder fields; goodsGrid and titleLayout stay
            // null for these views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_market_home, null);

                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
                holder.uname = (TextView) convertView.findViewById(R.id.tv_uname);
                holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
                holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_image_container);
                holder.postContainer = (LinearLayout) convertView.findViewById(R.id.ll_post_container);
                holder.scrollView = (MyHorizontalScrollView) convertView.findViewById(R.id.myhorizontal_scrollview);
                holder.price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);
                holder.endTime = (TextView) convertView.findViewById(R.id.tv_end_time);
                // 拍卖字样是否显示
                holder.endImage = (ImageView) convertView.findViewById(R.id.iv_end);

                holder.selfPlayLayout = (LinearLayout) convertView.findViewById(R.id.ll_selfplay);
                holder.auctionLayout = (LinearLayout) convertView.findViewById(R.id.ll_auction);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.guanzhu = (TextView) convertView.findViewById(R.id.tv_guanzhu);
                holder.guanzhuImage = (ImageView) convertView.findViewById(R.id.iv_guanzhu_img);
                holder.guanzhuLayout = (LinearLayout) convertView.findViewById(R.id.ll_guanzhu);
                holder.countViews = (TextView) convertView.findViewById(R.id.tv_countviews);
                holder.auctionIngLayout = (LinearLayout) convertView.findViewById(R.id.ll_auction_ing);
                holder.auctionEndLayout = (LinearLayout) convertView.findViewById(R.id.ll_auction_end);
                holder.hours = (TextView) convertView.findViewById(R.id.tv_time_hours);
                holder.minutes = (TextView) convertView.findViewById(R.id.tv_time_minute);
                holder.seconds = (TextView) convertView.findViewById(R.id.tv_time_second);
                holder.shopGuanzhu = (TextView) convertView.findViewById(R.id.tv_shop_guanzhu);
                holder.iconContainer = (LinearLayout) convertView.findViewById(R.id.ll_icon_container);
                holder.shopMarks = (LinearLayout) convertView.findViewById(R.id.shop_ll_marks);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder == null && convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_market_home, null);

                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
                holder.uname = (TextView) convertView.findViewById(R.id.tv_uname);
                holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
                holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_image_container);
                holder.postContainer = (LinearLayout) convertView.findViewById(R.id.ll_post_container);
                holder.scrollView = (MyHorizontalScrollView) convertView.findViewById(R.id.myhorizontal_scrollview);
                holder.price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);
                holder.endTime = (TextView) convertView.findViewById(R.id.tv_end_time);
                holder.endImage = (ImageView) convertView.findViewById(R.id.iv_end);
                holder.selfPlayLayout = (LinearLayout) convertView.findViewById(R.id.ll_selfplay);
                holder.auctionLayout = (LinearLayout) convertView.findViewById(R.id.ll_auction);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.guanzhu = (TextView) convertView.findViewById(R.id.tv_guanzhu);
                holder.guanzhuImage = (ImageView) convertView.findViewById(R.id.iv_guanzhu_img);
                holder.guanzhuLayout = (LinearLayout) convertView.findViewById(R.id.ll_guanzhu);
                holder.countViews = (TextView) convertView.findViewById(R.id.tv_countviews);
                holder.auctionIngLayout = (LinearLayout) convertView.findViewById(R.id.ll_auction_ing);
                holder.auctionEndLayout = (LinearLayout) convertView.findViewById(R.id.ll_auction_end);
                holder.hours = (TextView) convertView.findViewById(R.id.tv_time_hours);
                holder.minutes = (TextView) convertView.findViewById(R.id.tv_time_minute);
                holder.seconds = (TextView) convertView.findViewById(R.id.tv_time_second);
                holder.shopGuanzhu = (TextView) convertView.findViewById(R.id.tv_shop_guanzhu);
                holder.iconContainer = (LinearLayout) convertView.findViewById(R.id.ll_icon_container);
                holder.shopMarks = (LinearLayout) convertView.findViewById(R.id.shop_ll_marks);
                convertView.setTag(holder);
            }

            // Reached only with a holder built from item_market_home. Rows whose type is neither
            // "2" nor "3" skip both layout switches but still get the shop, message, image, log,
            // countdown and follow binding below.
            if (list != null && list.size() > 0 && holder.selfPlayLayout != null) {
                String itemType = (String) list.get(position).get("type"); // 根据类型来判断哪个布局显示
                // Type "2" is the self-operated row: its block is shown, the auction block hidden,
                // and the auction mark always hidden.
                if ("2".equals(itemType)) {

                    // 根据类型显示布局
                    holder.selfPlayLayout.setVisibility(View.VISIBLE);
                    holder.auctionLayout.setVisibility(View.GONE);

                    // 自营类型下不显示“拍卖”字样
                    holder.endImage.setVisibility(View.GONE);

                    // 自营

                    holder.time.setText((String) list.get(position).get("dateline"));

                    // 评论
                    if ("0".equals((String) list.get(position).get("postNum"))) {
                        holder.comment.setText("评论");
                    } else {
                        holder.comment.setText((String) list.get(position).get("postNum"));
                    }

                    // 自营价格
                    String tip = (String) list.get(position).get("tip");
                    String priceType = (String) list.get(position).get("priceType");
                    holder.price.setText(tip);
                    // A priceType of "0" draws the tip at 28, anything else at 20; both sizes are
                    // in sp, the unit setTextSize(float) uses.
                    if ("0".equals(priceType)) {
                        holder.price.setTextSize(28f);
                    } else {
                        holder.price.setTextSize(20f);
                    }

                    // 收藏
                    goodsFollowNum = (String) list.get(position).get("goodsFollowNum");
                    if (goodsFollowNum != null) {
                        goodsFollowNumInt = Integer.parseInt(goodsFollowNum);
                    } else {
                        goodsFollowNumInt = 0;
                    }
                    isGoodsFollow = (String) list.get(position).get("isGoodsFollow");
                    if (goodsFollowNumInt == 0) {
                        holder.guanzhu.setText("收藏");
                    } else {
                        holder.guanzhu.setText(goodsFollowNum + "");
                    }
                    if ("1".equals(isGoodsFollow)) { //已经关注
                        holder.guanzhuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.yiguanzhu));
                    } else { // 未关注
                        holder.guanzhuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.guanzhu));
                    }

                    // 收藏和取消收藏
                    holder.guanzhuLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (World.Is_login()) {
                                goodsFollowNum = (String) list.get(position).get("goodsFollowNum");
                                if ("1".equals(list.get(position).get("isGoodsFollow"))) { // 已经收藏
                                    removeCollect((String) list.get(position).get("gid"));
                                    list.get(position).put("isGoodsFollow", "0");
                                    String num = (String) list.get(position).get("goodsFollowNum");
                                    int isGoodsFollowNumInt = 0;
                                    if (num != null) {
                                        isGoodsFollowNumInt = Integer.parseInt(num); // String转int
                                    } else {
                                        isGoodsFollowNumInt = 0;
                                    }
                                    isGoodsFollowNumInt = isGoodsFollowNumInt - 1;
                                    list.get(position).put("goodsFollowNum", "" + isGoodsFollowNumInt);
                                } else if ("0".equals(list.get(position).get("isGoodsFollow"))) { // 没有收藏
                                    goodsCollect((String) list.get(position).get("gid"));
                                    list.get(position).put("isGoodsFollow", "1");
                                    String num = (String) list.get(position).get("goodsFollowNum");
                                    int isGoodsFollowNumInt = 0;
                                    if (num != null) {
                                        isGoodsFollowNumInt = Integer.parseInt(num);
                                    } else {
                                        isGoodsFollowNumInt = 0;
                                    }
                                    isGoodsFollowNumInt = isGoodsFollowNumInt + 1;
                                    list.get(position).put("goodsFollowNum", isGoodsFollowNumInt + "");
                                }
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });

                } else if ("3".equals(itemType)) {

                    // 根据类型显示布局
                    holder.selfPlayLayout.setVisibility(View.GONE);
                    // Type "3" is the auction row: the self-operated block is hidden and the
                    // auction block with viewer count and current price shown.
                    holder.auctionLayout.setVisibility(View.VISIBLE);

                    // 拍卖

                    // countViews
                    holder.countViews.setText((String) list.get(position).get("countviews") + "人围观");

                    // 拍卖价格
                    holder.price.setText("¥" + (String) list.get(position).get("nowprice"));
                    // The auction price is always drawn at 28 sp with a ¥ prefix, whatever
                    // priceType holds.
                    holder.price.setTextSize(28f);// 固定的大小28sp

                    // isEnd是否拍卖结束
                    if ("1".equals(list.get(position).get("isEnd"))) {
                        // isEnd "1" shows the end mark; any other value, including a missing one,
                        // hides it.
                        holder.endImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.endImage.setVisibility(View.GONE);
                    }
                }

                // Shop logo, shop name and message are bound for every goods row regardless of
                // type.
                ImageLoader2.showImage(holder.avatar, UserStatusManager.thumbUrl150 + list.get(position).get("shopLogo"));
                holder.uname.setText((String) list.get(position).get("shopName"));
                String detail = (String) list.get(position).get("message");
                holder.detail.setText(detail);

                // The message is set again per type: type "2" sets the same text, and type "3"
                // adds two leading spaces so SpanUtils.setClickImageSpan can place the isauction
                // drawable over the first one.
                if ("2".equals(itemType)) {
                    String sellMessage = (String) list.get(position).get("message");
                    holder.detail.setText(sellMessage);
                } else if ("3".equals(itemType)) {
                    String auctionMessage = "  " + list.get(position).get("message");
                    holder.detail.setText(auctionMessage);

                    SpanUtils.setClickImageSpan(context, holder.detail, 0, 1, R.drawable
                            .isauction, 2, null);
                }

                // 图片
                final ArrayList<HashMap<String, Object>> attachs = (ArrayList<HashMap<String, Object>>) list.get(position).get("attachs");

                // With exactly one attachment the loop runs once and index 0 is that item: it uses
                // the large layout and the 400x0 thumbnail. Two or more use the normal layout with
                // one 300 thumbnail per attachment, in list order.
                if (attachs != null && attachs.size() > 0) {
                    holder.imageContainer.removeAllViews();
                    for (int j = 0; j < attachs.size(); j++) {

                        if (attachs.size() == 1) {//当前只有1张图片，放大显示
                            FrameLayout itemLayout = (FrameLayout) View.inflate(context, R.layout.item_scroll_imageview_large, null);
                            SimpleDraweeView image = (SimpleDraweeView) itemLayout.findViewById(R.id.iv_image_large);
                            ImageView video = (ImageView) itemLayout.findViewById(R.id.video);

                            String imageUrl = UserStatusManager.thumbUrl400x0 + attachs.get(0).get("attachment");
                            new ImageLoader2(image).loadImage(imageUrl, R.id.iv_image_large);

                            // The video mark shows only when videoUrl is non-empty;
                            // TextUtils.isEmpty treats a missing key as empty too.
                            if (TextUtils.isEmpty((String) attachs.get(0).get("videoUrl"))) {
                                video.setVisibility(View.GONE);
                            } else {
                                video.setVisibility(View.VISIBLE);
                            }

                            holder.imageContainer.addView(itemLayout);
                        } else {//当前图片不只1张，正常显示
                            FrameLayout itemLayout = (FrameLayout) View.inflate(context, R
                                    .layout
                                    .item_scroll_imageview, null);
                            SimpleDraweeView image = (SimpleDraweeView) itemLayout.findViewById(R
                                    .id.iv_image);
                            ImageView video = (ImageView) itemLayout.findViewById(R
                                    .id.video);
                            String imageUrl = UserStatusManager.thumbUrl300 + attachs.get(j).get
                                    ("attachment");
                            new ImageLoader2(image).loadImage(imageUrl, R.id.iv_image);

                            if (TextUtils.isEmpty((String) attachs.get(j).get("videoUrl"))) {
                                video.setVisibility(View.GONE);
                            } else {
                                video.setVisibility(View.VISIBLE);
                            }

                            holder.imageContainer.addView(itemLayout);
                        }
                    }
                }
                // 自营和拍卖如果有出价记录则显示出价记录
                ArrayList<HashMap<String, Object>> logs = (ArrayList<HashMap<String, Object>>) list.get(position).get("log");
                // Cleared on every bind, so a row without a log shows no entries.
                holder.postContainer.removeAllViews();
                if (logs != null && logs.size() > 0) {
                    for (int index = 0; index < logs.size(); index++) {
                        TextView twPost = new TextView(context);
                        // level is the length of uname, so the colour span covers exactly the name
                        // before the full-width colon. For example, uname "abc" and message "hi"
                        // give "abc：hi" with characters 0 to 3 in deep brown.
                        int level = logs.get(index).get("uname").toString().length();

                        twPost.setText(logs.get(index).get("uname") + "：" + logs.get(index).get("message"));
                        twPost.setPadding(0, 3, 0, 3);
                        twPost.setTextSize(12F);
                        twPost.setTextColor(context.getResources().getColor(R.color.textadad));
                        SpanUtils.setColorSpan(twPost, 0, level, context.getResources().getColor(R.color.deepbrown));

                        holder.postContainer.addView(twPost);
                    }
                }
                // 点击listview item进入详情
                holder.detailLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        if ("2".equals(list.get(position).get("type"))) {//自营

                            Intent intent = new Intent(context, SelfPlayGoodsDetailActivity.class);
                            intent.putExtra("gid", (String) list.get(position).get("gid"));
                            context.startActivity(intent);

                        } else if ("3".equals(list.get(position).get("type"))) {//拍卖

                            Intent intent = new Intent(context, AuctionGoodsDetailActivity.class);
                            intent.putExtra("gid", (String) list.get(position).get("gid"));
                            context.startActivity(intent);
                        }
                    }
                });

                // 点击图片进入详情
                holder.imageContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if ("2".equals((String) list.get(position).get("type"))) {//自营

                            Intent intent = new Intent(context, SelfPlayGoodsDetailActivity.class);
                            intent.putExtra("gid", (String) list.get(position).get("gid"));
                            context.startActivity(intent);

                        } else if ("3".equals((String) list.get(position).get("type"))) {//拍卖

                            Intent intent = new Intent(context, AuctionGoodsDetailActivity.class);
                            intent.putExtra("gid", (String) list.get(position).get("gid"));
                            context.startActivity(intent);
                        }
                    }
                });

                /////////////////////////////拍卖倒计时///////////////////////////////////////

                String endTime = (String) list.get(position).get("endtime");
                // Only rows with an endtime get a countdown. It is measured against currentTime,
                // so the shown hours, minutes and seconds move only when the caller updates that
                // value and the list is redrawn.
                if (endTime != null) {
                    // 刷新倒计时，具体判断都在这
                    AuctionTimeUtils.updateCountdown(endTime, currentTime, holder.auctionIngLayout, holder.auctionEndLayout, holder.hours, holder.minutes,
                            holder.seconds);
                }

                /////////////////////////////显示关注///////////////////////////////////////

                String shopidCurrentItem = (String) list.get(position).get("uid");

                // Screen type 2 never shows the button. Otherwise it is hidden when the row's uid
                // equals the stored login uid, which reads as "-1" when none is stored.
                if (type == 2) {
                    // 不显示关注
                    holder.shopGuanzhu.setVisibility(View.GONE);
                } else {
                    // 显示关注或不显示关注
                    if (World.sharedPreferences.getString("uid", "-1").equals(shopidCurrentItem)) {
                        // 当前条目的uid = 当前登录的uid 不显示“+关注”
                        holder.shopGuanzhu.setVisibility(View.GONE);

                    } else {
                        holder.shopGuanzhu.setVisibility(View.VISIBLE);
                    String isShopFollow = (String) list.get(position).get("isShopFollow");
                    // "1" draws the grey 已关注 style and "0" the theme-coloured ＋ 关注 style; these
                    // are the same two values the handler writes after a reply.
                    if ("1".equals(isShopFollow)) {
                        holder.shopGuanzhu.setText("已关注");
                        holder.shopGuanzhu.setTextColor(context.getResources().getColor(R.color.text999));
                        holder.shopGuanzhu.setBackgroundResource(R.drawable.rectange_blackcolor_follow);
                    } else if ("0".equals(isShopFollow)) {
                        holder.shopGuanzhu.setText("＋ 关注");
                        holder.shopGuanzhu.setTextColor(context.getResources().getColor(R.color.themecolor));
                        holder.shopGuanzhu.setBackgroundResource(R.drawable.rectange_themecolor_follow);
                    }

                    // 点击“关注”或“已关注”
                    holder.shopGuanzhu.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The follow state is read at tap time, and clickShopid is set before
                            // the request because the handler uses it to find rows when the reply
                            // returns; the map itself is left unchanged until then.
                            String isFollow = (String) list.get(position).get("isShopFollow");
                            clickShopid = (String) list.get(position).get("shopid");
                            if ("1".equals(isFollow)) {
                                removeShopCollect(clickShopid, (String) list.get(position)
                                        .get("gid"));
                            } else if ("0".equals(isFollow)) {
                                shopCollect(clickShopid, (String) list.get(position).get("gid"));
                            }
                        }
                    });
                }
                }
                ////////////////////平台或店铺等级///////////////////////
                final List<HashMap<String, Object>> sellerIcons = (List<HashMap<String, Object>>)list.get
                        (position).get("sellerIcon");
                // Seller marks are drawn for every goods row, whatever its type or the follow
                // button's visibility.
                PublicMethodUtil.getInstance().showLogoLinks(context, holder.shopMarks, sellerIcons);
                ////////////////////平台或店铺等级///////////////////////
                icon = (List<HashMap<String, Object>>) list.get(position).get("icon");
                // icon is another adapter field reused as scratch; the container is filled only
                // when the row has at least one icon.
                if (icon != null && icon.size() > 0) {
                    PublicMethodUtil.getInstance().showLogoImages(context, holder.iconContainer, icon);
                }
            }
        }
        // Goods rows return here; follow rows return earlier from inside their own branch.
        return convertView;
    }

    //------------------------身份勋章-------------------------------//
    private List<HashMap<String, Object>> icon = new ArrayList<HashMap<String, Object>>();

    /**
     * Replaced by each reply in mHandler, so it holds only the latest reply map.
     */
    private HashMap<String, Object> result = new HashMap<>();

    /**
     * These three hold values from the last goods row bound or tapped, not any one row's lasting
     * state.
     */
    private String goodsFollowNum;
    private String isGoodsFollow;
    private int goodsFollowNumInt;

    /**
     * 收藏
     *
     * @param gid
     */
    private void goodsCollect(String gid) {
        // Posts gid and the stored auth token to the Goods goodsCollect action. mHandler acts only
        // if the parsed map carries flag "goodsCollect" and status 1. With no network a toast
        // appears and no request is made.
        String uri = UserStatusManager.apiUrl + "&mod=Goods&act=goodsCollect";
        String urt_auth = World.sharedPreferences.getString("auth", "");
        boolean flag_Network = World.isNetWorkConnect(context);

        if (flag_Network) {
            HashMap<String, Object> paramaters = new HashMap<String, Object>();
            paramaters.put("gid", gid);
            paramaters.put("auth", urt_auth);
            mSimpleTask = new SimpleTask(context, paramaters, mHandler, uri) {

                @Override
                protected Object parseResponse(JSONObject jsonobj) {
                    return ResponseParser.getInstance().parseGoodsCollect(jsonobj);
                }
            };
            mSimpleTask.setShowDialog(false);
            // Starting the request replaces any earlier task held in mSimpleTask.
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 取消收藏
     *
     * @param gid
     */
    private void removeCollect(String gid) {
        // Same flow as goodsCollect for the removeCollect action; mHandler acts only on a parsed
        // reply flagged "removeCollect" with status 1.
        String uri = UserStatusManager.apiUrl + "&mod=Goods&act=removeCollect";
        String urt_auth = World.sharedPreferences.getString("auth", "");
        boolean flag_Network = World.isNetWorkConnect(context);

        if (flag_Network) {
            HashMap<String, Object> paramaters = new HashMap<String, Object>();
            paramaters.put("gid", gid);
            paramaters.put("auth", urt_auth);
            mSimpleTask = new SimpleTask(context, paramaters, mHandler, uri) {

                @Override
                protected Object parseResponse(JSONObject jsonobj) {
                    return ResponseParser.getInstance().parseRemoveGoodsCollect(jsonobj);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 关注店铺
     *
     * @param shopid
     */
    private void shopCollect(String shopid, String gid) {
        // Sends shopid, gid and auth to the Shop shopCollect action. The handler matches a
        // successful reply to rows by clickShopid, not by the shopid sent here, so clickShopid
        // must be set first, as the follow button listener does.
        String uri = UserStatusManager.apiUrl + "&mod=Shop&act=shopCollect";
        boolean flag_Network = World.isNetWorkConnect(context);
        if (flag_Network) {
            String urt_auth = World.sharedPreferences.getString("auth", "");
            HashMap<String, Object> paramaters = new HashMap<String, Object>();
            paramaters.put("gid", gid);
            paramaters.put("auth", urt_auth);
            paramaters.put("shopid", shopid);
            mSimpleTask = new SimpleTask(context, paramaters, mHandler, uri) {

                @Override
                protected Object parseResponse(JSONObject jsonobj) {
                    return ResponseParser.getInstance().parseShopCollect(jsonobj);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 取消关注店铺
     *
     * @param shopid
     */
    private void removeShopCollect(String shopid, String gid) {
        // Mirror of shopCollect for the Shop removeCollect action; a successful reply sets
        // isShopFollow to "0" on rows matching clickShopid.
        String uri = UserStatusManager.apiUrl + "&mod=Shop&act=removeCollect";
        boolean flag_Network = World.isNetWorkConnect(context);
        if (flag_Network) {
            String urt_auth = World.sharedPreferences.getString("auth", "");
            HashMap<String, Object> paramaters = new HashMap<String, Object>();
            paramaters.put("gid", gid);
            paramaters.put("auth", urt_auth);
            paramaters.put("shopid", shopid);
            mSimpleTask = new SimpleTask(context, paramaters, mHandler, uri) {

                @Override
                protected Object parseResponse(JSONObject jsonobj) {
                    return ResponseParser.getInstance().parseRemoveShopCollect(jsonobj);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One holder type serves both layouts; each layout fills only its own fields and leaves the
     * rest null, and mGetView checks goodsGrid and selfPlayLayout for that.
     */
    class ViewHolder {

        /**
         * 头像
         */
        SimpleDraweeView avatar;
        /**
         * 认证
         */
        LinearLayout shopMarks;

        /**
         * 名字
         */
        TextView uname;
        /**
         * 关注时间
         */
        TextView time;
        /**
         * 一组图片
         */
        GridLayout goodsGrid;

        /**
         * 详情
         */
        TextView detail;

        /**
         * 图片内容
         */
        LinearLayout imageContainer;

        /**
         * 出价记录内容
         */
        LinearLayout postContainer;
        /**
         * 水平滑动图片
         */
        MyHorizontalScrollView scrollView;
        /**
         * 当前出价
         */
        TextView price;

        /**
         * 点击此处跳转item进入详情
         */
        LinearLayout detailLayout;

        /**
         * 结束时间
         */
        TextView endTime;
        /**
         * 拍卖字样， 已结束
         */
        ImageView endImage;

        /**
         * 自营
         */
        LinearLayout selfPlayLayout;

        /**
         * 拍卖
         */
        LinearLayout auctionLayout;

        /**
         * 商铺标签（身份称号）
         */
        LinearLayout iconContainer;

        /**
         * 围观人数
         */
        TextView countViews;

        /**
         * 收藏
         */
        TextView guanzhu;

        /**
         * 评论
         */
        TextView comment;
        /**
         * 收藏图片
         */
        ImageView guanzhuImage;
        /**
         * 收藏布局
         */
        LinearLayout guanzhuLayout;

        /**
         * Title area of the follow row; tapping it opens the shop page for that row's shopid.
         */
        LinearLayout titleLayout;

        /**
         * 进行中布局
         */
        LinearLayout auctionIngLayout;
        /**
         * 结束布局
         */
        LinearLayout auctionEndLayout;
        /**
         * 时
         */
        TextView hours;
        /**
         * 分
         */
        TextView minutes;
        /**
         * 秒
         */
        TextView seconds;

        /**
         * 显示“关注”或“已关注”
         */
        TextView shopGuanzhu;

    }
}
