/*
 * Shows a promotional goods detail screen and lets the user buy, follow the shop, share, chat with
 * the seller or open related pages. onResume calls visitInternet, which sends gid and auth through
 * a SimpleTask whose parsed map comes back to mHandler; the map's "flag" value picks the branch. A
 * detail response is rendered by analysisResult, which fills the texts, icons, images and
 * evaluations and then calls initEveryAct to set the buy button and share prompt for the activity
 * type. Buy responses open order confirmation, and follow or unfollow responses show a toast and
 * fetch the detail again. The result map is replaced by every response, while connResult only
 * gathers detail responses for the chat link.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.ShopGoodsDetailActivity;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.imageloader.imageloader.mImageLoader;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.World;
import com.garviria.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewManOnlySelfPlayDetailActivity extends BaseActivity implements View.OnClickListener {

    //活动类型
    public static final String NEWMAN_ONLY = "1";//新人专享
    /**
     * Activity type codes are strings, compared against the "actType" value of the detail response
     * in initEveryAct.
     */
    public static final String COUPON = "2";//优惠券
    public static final String SUPER_BUY = "3";//秒杀

    //图标
    private LinearLayout ll_back;
    private LinearLayout ll_share;
    private LinearLayout ll_chat;
    private LinearLayout ll_buy_goods;
    /**
     * Share prompt image. initEveryAct and the buy button can show it; tapping it hides it and
     * clears isOnCreate.
     */
    private ImageView iv_needshare;
    private boolean isAddress;

    /**
     * Set from each detail response. The switch in initEveryAct needs it to be non-null.
     */
    private String actType;
    //是否符合购买条件
    private String isRightBuy;
    /**
     * Stays true until the user taps the share prompt. After that, reloads from onResume or from a
     * follow change no longer bring the prompt back for types 1 and 2.
     */
    private boolean isOnCreate = true;
    /**
     * "1" marks the user as eligible. It tints the button for types 1 and 2 and is required for
     * buying in onClick and for enabling the button for type 3.
     */
    private String isRuleActUser;
    //交易方式信息
    private LinearLayout ll_trade_method;
    private EditText et_input_message;
    private EditText et_input_price;
    private TextView tv_trade_method;
    private FrameLayout fl_parent;
    /**
     * True while the container holds placeholder images instead of loaded ones. The first loaded
     * bitmap clears the placeholders and resets the flag.
     */
    private boolean noImage = false;

    private String selfPlayGoodsDetail;
    /**
     * Replaced by every handler message, so after a buy or follow response it holds that response,
     * not the detail.
     */
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * Only detail responses are merged in, so chat data survives later buy or follow responses
     * that replace result.
     */
    private HashMap<String, Object> connResult = new HashMap<String, Object>();
    /**
     * Each request overwrites this field; only the most recent task is referenced.
     */
    private SimpleTask mSimpleTask;
    //标题描述
    private TextView tv_post_visit;
    private TextView tv_tip;
    private TextView tv_message;
    //多图显示
    private List<HashMap<String, Object>> imageList = new ArrayList<HashMap<String, Object>>();
    private LinearLayout ll_image_container;

    //拍卖详情评价信息
    private LinearLayout ll_auction_pingjia_visibility;
    private LinearLayout ll_auction_pingjia_container;
    /**
     * Evaluation entries from the detail response. initAuctionEvaluateContainer rebuilds the list
     * views from them.
     */
    private List<HashMap<String, Object>> evaluateList = new ArrayList<HashMap<String, Object>>();
    private TextView tv_auction_pingjia_num;
    private String evaluateNum;//评价数量
    /**
     * Taken from the first evaluation's "selleruid" and passed to the full evaluation list screen.
     */
    private String sellerUid;//卖家uid
    //商家信息
    private ImageView iv_avatar;
    private TextView tv_uname;
    private ImageView iv_realname_confrim;
    private LinearLayout ll_go_mainshop;
    private LinearLayout ll_go_shop_main;
    private TextView tv_collect_num;
    private TextView tv_collect;
    /**
     * Shop id from the detail response. It is used for following the shop and for opening the shop
     * page.
     */
    private String shopid;

    /**
     * "0" means the shop is not followed. This value picks both the button label and whether a tap
     * follows or unfollows.
     */
    private String isCollect;
    private String priceCarriage;
    //物流，库存
    private TextView tv_carriage_storage;

    //功能图标
    private LinearLayout ll_icon_container;

    private LinearLayout ll_bottom;

    private String pid;


    //分享相关
    private String shareTitle;
    private String shareMessage;
    private String shareImage;
    private String shareUrl;
    private TextView user_uname;
    private ObservableScrollView mScrollView;

    /**
     * Seller uid from the detail response's "uid". Chat is opened with this user.
     */
    private String target = "";
    /**
     * Goods id read from the launching intent. It is sent with the detail, buy and follow
     * requests.
     */
    private String gid = "";

    /**
     * Receives SimpleTask results as what == 1 with a HashMap in obj. The map's "flag" string
     * decides how the response is used.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:

                    // The whole result field is swapped for the new response before branching, so
                    // later reads of result see this response.
                    result = (HashMap<String, Object>) msg.obj;
                    String flag = (String) result.get("flag");
                    switch (flag) {
                        // The lists are replaced before analysisResult because analysisResult and
                        // initAuctionEvaluateContainer read the fields, not the map.
                        case "newManOnlyDetail":
                            ll_bottom.setVisibility(View.VISIBLE);
                            fl_parent.setVisibility(View.VISIBLE);
                            //商品信息
                            imageList = ((ArrayList<HashMap<String, Object>>) result.get("attachs"));
                            evaluateList = ((ArrayList<HashMap<String, Object>>) result.get("evaluateList"));

                            analysisResult();
                            break;
                        // The whole parsed buy response is passed on as the "data" extra. A
                        // HashMap can travel in an intent because it is Serializable.
                        case "buyGoods":
                            Intent intent = new Intent(getApplicationContext(), OrderComfirmActivity.class);
                            intent.putExtra("data", result);
                            startActivity(intent);
                            break;
                        case "shopCollect":

                            // After following, the detail is fetched again so the follow label and
                            // count come from the server.
                            ToastUtil.showToast(getApplicationContext(), (String) result.get("msg"));
                            visitInternet();
                            break;
                        case "removeShopCollect":
                            ToastUtil.showToast(getApplicationContext(), (String) result.get("msg"));
                            visitInternet();
                            break;
                    }

                    break;

            }
        }
    };

    /**
     * Copies the detail response into fields and views. It rebuilds the icon row, the image column
     * and the evaluation list from scratch, then applies the per-type buy rules. Call only after
     * result, imageList and evaluateList hold a detail response.
     */
    private void analysisResult() {
        //获取分享的参数
        shareTitle = (String) result.get("shareTitle");
        shareMessage = (String) result.get("shareMessage");
        shareImage = (String) result.get("shareImage");
        shareUrl = (String) result.get("shareUrl");

        actType = (String) result.get("actType");

        // putAll adds to the earlier map, so keys from older detail responses stay unless the new
        // response overwrites them.
        connResult.putAll(result);

        evaluateNum = (String) result.get("evaluateNum");
        String price;
        String logo;
        String title;
        String storage;//库存
        String shopFollowNum;
        String countviews;
        //头像
        logo = (String) result.get("logo");
        title = (String) result.get("title");
        shopid = (String) result.get("shopid");
        isCollect = (String) result.get("isShopFollow");
        shopFollowNum = (String) result.get("shopFollowNum");
        price = (String) result.get("price");
        storage = (String) result.get("storage");
        priceCarriage = (String) result.get("pricecarriage");
        String isRealName = (String) result.get("isRealName");
        target = (String) result.get("uid");
        countviews = (String) result.get("countviews");
        if (TextUtils.isEmpty(((String) result.get("niceNum")))) {
        }
        tv_tip.setText("¥" + price);
        tv_message.setText((String) result.get("message"));
        tv_post_visit.setText(countviews + "人浏览");
        // Shows shipping cost and stock on one line, separated by a tab pair.
        tv_carriage_storage.setText("运费：" + priceCarriage + "\t\t 库存：" + storage);
        //功能图标
        ll_icon_container.removeAllViews();

        // Icons are rebuilt on every reload because the container was cleared just before. A null
        // or empty list leaves the row empty.
        ArrayList<HashMap<String, Object>> iconList = (ArrayList<HashMap<String, Object>>) result.get("icon");

        if (iconList != null && iconList.size() > 0) {
            for (final HashMap<String, Object> iconMap : iconList) {
                FrameLayout fl_child = (FrameLayout) View.inflate(this, R.layout.item_title_image, null);
                ImageView iv_title_icon = (ImageView) fl_child.findViewById(R.id.iv_item_title_image);
                // Each icon loads as a 150 thumbnail built from the thumbUrl150 prefix plus the
                // entry's "logo" path.
                World.scrollimageloader.displayImage(ApiConfig.thumbUrl150 + iconMap.get("logo"), iv_title_icon);
                iv_title_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String url = (String) iconMap.get("url");
                        String iconTitle = (String) iconMap.get("title");
                        // An icon whose url is an empty string does nothing when tapped. Otherwise
                        // it opens the browser with the icon's title and url.
                        if (!"".equals(url)) {
                            Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
                            intent.putExtra("title", iconTitle);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                });//end onclick
                ll_icon_container.addView(fl_child);
            }
        }

        //商品图片
        final ArrayList<String> imageUrls = new ArrayList<String>();
        // Full-size URLs are collected in imageList order, so the index captured per image below
        // opens the pager on that same picture.
        for (HashMap<String, Object> map : imageList) {
            imageUrls.add(ApiConfig.thumbUrl750x0 + (String) map.get("attachment"));
        }
        // Clearing first keeps a reload from duplicating images. Views from the loop are only
        // added once their bitmap loads.
        ll_image_container.removeAllViews();
        if (imageList != null && imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                ImageView iv_image = new ImageView(this);
                iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The ImageView is not added here. The finish callback wraps it and adds it, so
                // unloaded images never appear.
                World.scrollimageloader.displayImageWithListener(ApiConfig.thumbUrl750x0 + (String) imageList.get(i).get("attachment"), iv_image, new mImageLoader.OnImageLoaderListener() {
                    @Override
                    public void onProgressImageLoader(ImageView view, int current, int total) {

                    }

                    @Override
                    public void onFinishedImageLoader(ImageView view, Bitmap bitmap) {
                        // A null bitmap adds nothing, so placeholders stay if no image loads.
                        if (bitmap != null) {
                            // Placeholders from the fallback below are removed only once, by the
                            // first bitmap that arrives.
                            if (noImage) {
                                ll_image_container.removeAllViews();
                                noImage = false;
                            }
                            int bitWidth = bitmap.getWidth();
                            int bitHeight = bitmap.getHeight();
                            int width = World.width;
                            // Height keeps the bitmap's aspect ratio at full screen width, using
                            // integer math with multiplication before division. Example: screen
                            // width 1080 and a 750x1000 bitmap give 1080*1000/750 = 1440.
                            int height = width * bitHeight / bitWidth;
                            LinearLayout ll = new LinearLayout(getApplicationContext());
                            ll.setBackgroundColor(getResources().getColor(R.color.white));
                            ll.setPadding(0, 13, 0, 0);
                            // addView gives the view default LinearLayout params, so it must come
                            // before getLayoutParams is cast and changed.
                            ll.addView(view);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.width = World.width;
                            layoutParams.height = height;
                            view.setLayoutParams(layoutParams);
                            ll_image_container.addView(ll);
                        }
                    }
                }, R.drawable.moren_icon);
                // Each tap opens the pager at the tapped index, so the loop index is copied into a
                // final local for the listener.
                final int finalI = i;
                iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicMethodUtil.getInstance().openImagePager(NewManOnlySelfPlayDetailActivity.this, finalI, imageUrls);
                    }
                });
            }
        }

        // If no load finished during the loop, the container is still empty. One placeholder per
        // image entry is added so the layout is not blank, and noImage marks them for removal.
        if (ll_image_container.getChildCount() == 0) {
            noImage = true;
            for (int i = 0; i < imageList.size(); i++) {
                ImageView iv_image = new ImageView(this);
                iv_image.setImageDrawable(getResources().getDrawable(R.drawable.cang750));
                iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout ll = new LinearLayout(getApplicationContext());
                ll.setBackgroundColor(getResources().getColor(R.color.white));
                ll.setPadding(0, 13, 0, 0);
                ll.addView(iv_image);
                // The params exist only because of the addView just above. Only the width is set,
                // so the height stays at wrap content.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_image.getLayoutParams();
                layoutParams.width = World.width;
                iv_image.setLayoutParams(layoutParams);
                ll_image_container.addView(ll);
            }
        }

        // Both eligibility flags must be read before initEveryAct, which decides from them.
        isRightBuy = (String) result.get("isRightBuy");
        isRuleActUser = (String) result.get("isRuleActUser");
        initEveryAct();

        // Any value other than "0", including null, shows the followed label.
        if ("0".equals(isCollect)) {
            tv_collect.setText("＋关注");
        } else {
            tv_collect.setText("已关注");
        }
        tv_collect_num.setText("关注：" + shopFollowNum + "人");

        //商家信息
        World.scrollimageloader.displayImage(ApiConfig.thumbUrl150 + logo, iv_avatar);
        tv_uname.setText(title);
        tv_auction_pingjia_num.setText("店铺累计评价" + evaluateNum);

        // Values other than "0" or "1" leave the badge's current visibility unchanged.
        if ("0".equals(isRealName)) {
            iv_realname_confrim.setVisibility(View.GONE);
        } else if ("1".equals(isRealName)) {
            iv_realname_confrim.setVisibility(View.VISIBLE);
        }
        // The evaluation list is built last, from the evaluateList set by the handler.
        initAuctionEvaluateContainer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Fetching on every resume refreshes the detail after returning from login, order, share
        // or shop screens.
        mFragementPageName = "新人专享详情";
        visitInternet();
        super.onResume();
    }


    @Override
    protected void onPause() {
        mFragementPageName = "新人专享详情";
        super.onPause();
    }

    @Override
    protected void initView() {
        // Binds every view field used later. All of them must exist in this layout, or the later
        // calls on them fail.
        setContentView(R.layout.activity_newman_only_detail);
        tv_post_visit = (TextView) findViewById(R.id.tv_post_visit);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_message = (TextView) findViewById(R.id.tv_message);
        ll_image_container = (LinearLayout) findViewById(R.id.ll_image_container);
        ll_auction_pingjia_visibility = (LinearLayout) findViewById(R.id.ll_auction_pingjia_visibility);
        ll_auction_pingjia_container = (LinearLayout) findViewById(R.id.ll_auction_pingjia_container);
        tv_auction_pingjia_num = (TextView) findViewById(R.id.tv_auction_pingjia_num);
        //商家信息
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_uname = (TextView) findViewById(R.id.tv_uname);
        iv_realname_confrim = (ImageView) findViewById(R.id.iv_realname_confrim);
        ll_go_mainshop = (LinearLayout) findViewById(R.id.ll_go_mainshop);
        ll_go_shop_main = (LinearLayout) findViewById(R.id.ll_go_shop_main);
        tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
        tv_collect = (TextView) findViewById(R.id.tv_collect);

        //物流，库存
        tv_carriage_storage = (TextView) findViewById(R.id.tv_carriage_storage);

        //功能图标
        ll_icon_container = (LinearLayout) findViewById(R.id.ll_icon_container);
        iv_needshare = (ImageView) findViewById(R.id.iv_needshare);
        ll_trade_method = (LinearLayout) findViewById(R.id.ll_trade_method);
        tv_trade_method = (TextView) findViewById(R.id.tv_trade_method);

        user_uname = (TextView) findViewById(R.id.user_uname);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        fl_parent = (FrameLayout) findViewById(R.id.fl_parent);
        mScrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        ll_buy_goods = (LinearLayout) findViewById(R.id.ll_buy_goods);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

        et_input_price = (EditText) findViewById(R.id.et_input_price);
        et_input_message = (EditText) findViewById(R.id.et_input_message);

        //设置输入法遮盖内容
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void initData() {
        // Colors the first 13 characters of the trade method label.
        SpanUtils.setColorSpan(tv_trade_method, 0, 13, getResources().getColor(R.color.text7272));
        // Without a "gid" extra this is null and is sent that way with every request.
        gid = getIntent().getStringExtra("gid");
        // Detail endpoint. visitInternet uses it and adds gid and auth as request data.
        selfPlayGoodsDetail = ApiConfig.apiUrl + "&mod=Activity&act=vipGoodsDetail";
    }

    @Override
    protected void initListener() {
        // Every listed view routes to onClick in this activity, which switches on the view id.
        ll_back.setOnClickListener(this);
        ll_chat.setOnClickListener(this);
        ll_buy_goods.setOnClickListener(this);


        ll_go_mainshop.setOnClickListener(this);
        ll_go_shop_main.setOnClickListener(this);

        ll_share.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        ll_auction_pingjia_visibility.setOnClickListener(this);
        iv_needshare.setOnClickListener(this);
        ll_trade_method.setOnClickListener(this);
        //滚动时右上角标题的改变
        mScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (y > 230) {
                    user_uname.setText("¥" + (String) result.get("price"));
                    user_uname.setTextColor(getResources().getColor(R.color.cate_item_red));
                } else {
                    user_uname.setText("宝贝详情");
                    user_uname.setTextColor(getResources().getColor(R.color.text333));
                }
            }
        });
    }

    //交易方式的弹框显示
    private void addPopupWindow4Trade() {
        // Inflates the trade method explanation into a full-screen popup with a translucent
        // background. It is focusable so it takes touches, and it is shown centered over the main
        // frame.
        final View popupview = getLayoutInflater().inflate(R.layout.popupwindow_trade_method, null);
        final PopupWindow popupWindow = new PopupWindow(popupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.translucent_background_99));

        //设置popupwindow的焦点，如果为false则点击popupwindow无效
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        //在指定的view的位置显示popupwindow
        popupWindow.showAtLocation(fl_parent, Gravity.CENTER, 0, 0);
        // The close button is wired after showing. It dismisses the same popup instance captured
        // in the listener.
        ImageView iv_guanbi = (ImageView) popupview.findViewById(R.id.iv_guanbi);
        iv_guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    //拍卖评价信息的动态生成
    private void initAuctionEvaluateContainer() {
        // Rebuilds the evaluation list. Each entry inflates a row with the reviewer, text,
        // optional shop reply, attached images and a link to the reviewed goods. An empty or null
        // list hides the whole section.
        if (evaluateList != null && evaluateList.size() > 0) {
            ll_auction_pingjia_visibility.setVisibility(View.VISIBLE);
            // Only the first entry's seller uid is kept for opening the full evaluation list.
            sellerUid = (String) evaluateList.get(0).get("selleruid");
            ll_auction_pingjia_container.removeAllViews();
            for (int i = 0; i < evaluateList.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_evaluate_list, null);
                ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
                TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
                TextView tv_goods_message = (TextView) view.findViewById(R.id.tv_goods_message);
                TextView tv_donetime = (TextView) view.findViewById(R.id.tv_donetime);
                ImageView iv_goodsimage = (ImageView) view.findViewById(R.id.iv_goodsimage);
                LinearLayout ll_go_goods_detail = (LinearLayout) view.findViewById(R.id.ll_go_goods_detail);
                LinearLayout ll_evaluate_image_container = (LinearLayout) view.findViewById(R.id.ll_evaluate_image_container);

                World.scrollimageloader.displayImage(ApiConfig.thumbUrl150 + (String) evaluateList.get(i).get("avatar"), iv_avatar);
                World.scrollimageloader.displayImage(ApiConfig.thumbUrl150 + (String) evaluateList.get(i).get("cover"), iv_goodsimage);
                tv_name.setText((String) evaluateList.get(i).get("username"));
                tv_date.setText((String) evaluateList.get(i).get("dateline"));
                tv_message.setText((String) evaluateList.get(i).get("message"));
                tv_goods_message.setText((String) evaluateList.get(i).get("goodsMessage"));
                tv_donetime.setText((String) evaluateList.get(i).get("donetime"));
                String post = (String) evaluateList.get(i).get("post");
                // An empty reply hides the reply line. Any other value is shown after the shop
                // reply label.
                if ("".equals(post)) {
                    tv_reply.setVisibility(View.GONE);
                } else {
                    tv_reply.setVisibility(View.VISIBLE);
                    tv_reply.setText("掌柜回复：" + post);
                }
                //填入图片
                ll_evaluate_image_container.removeAllViews();
                // The pager gets the raw attachment values, while the row thumbnails below use the
                // thumbUrl300 prefix.
                final ArrayList<String> attachmentUrls = new ArrayList<String>();
                ArrayList<HashMap<String, Object>> attachs = (ArrayList<HashMap<String, Object>>) evaluateList.get(i).get("attachs");
                for (HashMap<String, Object> map : attachs) {
                    attachmentUrls.add((String) map.get("attachment"));
                }
                if (attachs != null && attachs.size() > 0) {
                    for (int position = 0; position < attachs.size(); position++) {
                        View item_imageView = LayoutInflater.from(this).inflate(R.layout.item_imageview80, null);
                        ImageView iv_image = (ImageView) item_imageView.findViewById(R.id.iv_image);
                        World.scrollimageloader.displayImage(ApiConfig.thumbUrl300 + (String) attachs.get(position).get("attachment"), iv_image);
                        ll_evaluate_image_container.addView(item_imageView);
                        // The position is copied so each thumbnail opens the pager at its own
                        // image.
                        final int pos = position;
                        iv_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublicMethodUtil.getInstance().openImagePager(NewManOnlySelfPlayDetailActivity.this, pos, attachmentUrls);
                            }
                        });
                    }
                }
                // The row index is copied so the goods link reads its own entry when tapped.
                final int evaluatePosition = i;
                ll_go_goods_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routes by the entry's "type": "1" opens the shop goods detail, "2" the
                        // self-run goods detail and "3" the auction detail. Any other type does
                        // nothing.
                        String type = (String) evaluateList.get(evaluatePosition).get("type");
                        String gid = (String) evaluateList.get(evaluatePosition).get("gid");
                        //普通类型的商品详情
                        if ("1".equals(type)) {
                            Intent intent = new Intent(NewManOnlySelfPlayDetailActivity.this, ShopGoodsDetailActivity.class);
                            intent.putExtra("gid", gid);
                            startActivity(intent);
                        }
                        else if ("2".equals(type)) {
                            Intent intent = new Intent(NewManOnlySelfPlayDetailActivity.this, SelfPlayGoodsDetailActivity.class);
                            intent.putExtra("gid", gid);
                            startActivity(intent);
                        }
                        //拍卖类型的商品详情
                        else if ("3".equals(type)) {
                            Intent intent = new Intent(NewManOnlySelfPlayDetailActivity.this, AuctionGoodsDetailActivity.class);
                            intent.putExtra("gid", gid);
                            startActivity(intent);
                        }
                    }
                });
                ll_auction_pingjia_container.addView(view);
            }
        } else {
            // No evaluations hides the section, including its link to the full list.
            ll_auction_pingjia_visibility.setVisibility(View.GONE);
        }
    }


    /**
     * Applies per-type purchase rules. For type 1 and 2, eligibility only tints the button, and
     * the share prompt shows exactly when isRightBuy is "0" and not yet dismissed. The second
     * check runs last, so isRuleActUser "0" with isRightBuy "0" still shows the prompt. For type
     * 3, the prompt is hidden and the button is enabled only when both flags are "1". Other types
     * change nothing.
     */
    private void initEveryAct() {
        switch (actType) {
            case NEWMAN_ONLY://新人1
                if ("1".equals(isRuleActUser)) {
                    ll_buy_goods.setBackgroundResource(R.color.themecolor);
                } else {
                    ll_buy_goods.setBackgroundResource(R.color.textadad);
                    iv_needshare.setVisibility(View.GONE);
                }

                if ("0".equals(isRightBuy) && isOnCreate) {
                    iv_needshare.setVisibility(View.VISIBLE);
                } else {
                    iv_needshare.setVisibility(View.GONE);
                }
                break;
            case COUPON:{//优惠券2
                if ("1".equals(isRuleActUser)) {
                    ll_buy_goods.setBackgroundResource(R.color.themecolor);
                } else {
                    ll_buy_goods.setBackgroundResource(R.color.textadad);
                    iv_needshare.setVisibility(View.GONE);
                }

                if ("0".equals(isRightBuy) && isOnCreate) {
                    iv_needshare.setVisibility(View.VISIBLE);
                } else {
                    iv_needshare.setVisibility(View.GONE);
                }
                break;
            }
            case SUPER_BUY:{//秒杀3
                iv_needshare.setVisibility(View.GONE);
                if("1".equals(isRuleActUser)){
                    if ("1".equals(isRightBuy)){
                        ll_buy_goods.setEnabled(true);
                    }else{
                        ll_buy_goods.setEnabled(false);
                    }
                }else{
                    ll_buy_goods.setEnabled(false);
                }
                break;
            }
        }
    }

    private void visitInternet() {

        // When offline, only a toast appears and no request is made, so the screen keeps its
        // previous content.
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("gid", gid);
            data.put("auth",mAuth);

            // The anonymous task only supplies the parser. The parsed map reaches mHandler, whose
            // detail branch renders it.
            mSimpleTask = new SimpleTask(this, data, mHandler, selfPlayGoodsDetail) {
                @Override
                protected Object parseResponse(JSONObject jsonobject) {
                    return ResponseParser.getInstance().parseNewManOnlyDetail(jsonobject);
                }
            };
            // This is the one request here that shows a progress dialog.
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Places an order for exactly one unit of gid. auth goes in the URL query, not in the data.
     * The parsed response reaches mHandler as the buy branch, which opens order confirmation.
     */
    private void  buySelfPlay(){
        String url = ApiConfig.apiUrl + "&mod=Buyer&act=doBuy&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("num", 1);
            data.put("gid", gid);
            mSimpleTask = new SimpleTask(this, data, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject jsonobject) {
                    return ResponseParser.getInstance().getBuyGoodsInfo(jsonobject);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * The parameter is sent as "shopid", and the activity's gid field as "gid". onClick passes
     * shopid. The response's toast and a detail reload come through mHandler.
     */
    private void shopCollect(String gid) {
        String url = ApiConfig.apiUrl + "&mod=Shop&act=shopCollect";
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("gid", this.gid);
            data.put("auth", mAuth);
            data.put("shopid", gid);
            mSimpleTask = new SimpleTask(this, data, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject jsonobject) {
                    return ResponseParser.getInstance().parseShopCollect(jsonobject);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    //移除店铺收藏
    private void removeShopCollect(String gid) {
        // Same request shape as shopCollect, to the removeCollect action, with its own parser and
        // handler branch.
        String url = ApiConfig.apiUrl + "&mod=Shop&act=removeCollect";
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("gid", this.gid);
            data.put("auth", mAuth);
            data.put("shopid", gid);

            mSimpleTask = new SimpleTask(this, data, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject jsonobject) {
                    return ResponseParser.getInstance().parseRemoveShopCollect(jsonobject);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_share:

                // Sharing needs a logged-in user; otherwise the login screen opens. The share
                // texts come from the last detail response.
                if(World.Is_login()){
                    View parentview = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
                    ShareWindows window4share = new ShareWindows(this, mDialog, gid, "newManOnlyShare");
                    window4share.showShareWindow(fl_parent, parentview, shareTitle, shareMessage, shareImage, shareUrl);
                }else{
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_collect:
                if (isLogin) {
                    // isCollect is set only by analysisResult, so this branch relies on a detail
                    // response having arrived.
                    if (isCollect.equals("0")) {
                        shopCollect(shopid);
                    } else {
                        removeShopCollect(shopid);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ll_auction_pingjia_visibility:
                // Opens the full evaluation list with the seller uid and count taken from the last
                // detail response.
                Intent evaluateIntent = new Intent(this, EvaluateListActivity.class);
                evaluateIntent.putExtra("sellerUid", sellerUid);
                evaluateIntent.putExtra("evaluateNum", evaluateNum);
                startActivity(evaluateIntent);
                break;
            case R.id.ll_chat:
                if (World.Is_login()) {//启动聊天界面
                    try {
                        String myUid = World.sharedPreferences.getString("uid", "");
                        // Chat context comes from connResult and the first image, so it reflects
                        // detail data even after buy or follow responses.
                        String messageConn = (String) connResult.get("message");
                        String info = "当前价：￥" + (String) connResult.get("price");
                        // With an empty imageList, get(0) throws. The catch below logs it and no
                        // chat opens.
                        String logoConn = (String) imageList.get(0).get("attachment");
                        String gidConn = (String) connResult.get("gid");
                        String connType = "4";
                        HashMap<String, Object> connMap = new HashMap<String, Object>();
                        connMap.put("messageConn", messageConn);
                        connMap.put("info", info);
                        connMap.put("logoConn", logoConn);
                        connMap.put("gidConn", gidConn);
                        connMap.put("connType", connType);
                        ChatLauncher.launchChat(this,target,myUid,connMap,"Market");

                    } catch (Exception e) {
                        LogUtils.log("NomalThreadContentActivity", e.toString());
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            //交易方式详细信息
            case R.id.ll_trade_method:
                addPopupWindow4Trade();
                break;
            // Both shop links open the same shop page with the current shopid and type "2".
            case R.id.ll_go_mainshop:
            case R.id.ll_go_shop_main:
                Intent go_mainshopIntent = new Intent(this, ShopMainActivity.class);
                go_mainshopIntent.putExtra("shopid",shopid);
                go_mainshopIntent.putExtra("type","2");
                startActivity(go_mainshopIntent);
                break;
            case R.id.ll_buy_goods:
                if (World.Is_login()) {

                    // An eligible user with isRightBuy "1" buys at once. An eligible user without
                    // it sees the share prompt. An ineligible user only gets a toast.
                    if ("1".equals(isRuleActUser)) {
                        if ("1".equals(isRightBuy)) {
                            buySelfPlay();
                        } else {
                            iv_needshare.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ToastUtil.showToast(this,"您不符合购买条件或您已经购买过了~");
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.iv_needshare: {
                // Dismissing the prompt clears isOnCreate, so reloads keep it hidden for types 1
                // and 2. The buy button can still show it again.
                iv_needshare.setVisibility(View.GONE);
                isOnCreate = false;
                break;

            }
        }
    }
}
