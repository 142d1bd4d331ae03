/*
 * Shows one marketplace goods listing, chosen by the "gid" intent extra. From it the viewer can
 * bid, leave or reply to messages, follow the goods or the shop, buy, share, chat with the owner,
 * and delete the listing when the manager flag is "1". visitInternet requests the listing's detail
 * on every onResume and again after each successful follow, unfollow or post. mHandler takes each
 * result map, branches on its "flag" string, and for detail data stores the lists and calls
 * analysisResult, which fills every section and the bottom bar. onClick branches on the fields
 * analysisResult set, such as target, strikeuid, ordersn, isCollect and isGoodsFollow, so most
 * actions expect a detail response to have arrived first.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.DeleteThreadPostReasonActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.activity.ShopGoodsDetailActivity;
import com.garviria.api.ResponseParser;
import com.garviria.chat.ChattingOperationCustomSample;
import com.garviria.customview.ActionSheetDialog.SheetItemColor;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.imageloader.imageloader.mImageLoader.OnImageLoaderListener;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ActionSheetUtils;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.DensityUtil;
import com.garviria.utils.ImageLoader2;
import com.garviria.utils.InputMethodLinearLayout;
import com.garviria.utils.InputMethodLinearLayout.onKeyboardsChangeListener;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.garviria.view.ObservableScrollView;
import com.garviria.view.ObservableScrollView.ScrollViewListener;
import com.yixia.camera.ui.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 自玩详情页面
 */
public class SelfPlayGoodsDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Log tag used only by the scroll listener's position logging.
     */
    protected static final String TAG = "SelfPlayGoodsDetailActivity";
    private InputMethodLinearLayout ll_inputmethod;
    private LinearLayout ll_back;
    private LinearLayout ll_share;
    private LinearLayout ll_more_function;
    private FrameLayout fl_parent;
    private ObservableScrollView mScrollView;
    private LinearLayout ll_chat;
    private LinearLayout ll_guanzhu;
    private LinearLayout ll_post_price;
    private LinearLayout ll_buy_goods;
    private ImageView iv_guanzhu_image;
    /**
     * Detail endpoint, built in initData; visitInternet posts to it, so initData must run before
     * the first onResume request.
     */
    private String selfPlayGoodsDetail;
    /**
     * Listing id, taken from the "gid" intent extra in initData (null if the extra is absent) and
     * sent with every request made here.
     */
    private String gid = "";
    /**
     * Latest map delivered to mHandler, whatever its flag. After a follow or post response it
     * holds that map instead of the detail until the reload that follows replaces it.
     */
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * Detail fields copied in by putAll on each detail response, so the chat launch can still read
     * "message", "tip" and "gid" when result holds some other response.
     */
    private HashMap<String, Object> connResult = new HashMap<String, Object>();
    /**
     * Bid and message rows for initPostPriceContainer; the list is replaced from each detail
     * response.
     */
    private List<HashMap<String, Object>> postList = new ArrayList<HashMap<String, Object>>();
    /**
     * Attachment maps. When isVideo is true, entry 0 is the video and the rest are images. ll_chat
     * also reads entry 0 as the chat card's logo.
     */
    private List<HashMap<String, Object>> imageList = new ArrayList<HashMap<String, Object>>();
    /**
     * Shop evaluations for initSelfPlayEvaluateContainer; sellerUid is taken from the first entry.
     */
    private List<HashMap<String, Object>> evaluateList = new ArrayList<HashMap<String, Object>>();
    private LinearLayout ll_bottom;
    /**
     * Goods follow state from the detail response. "0" makes ll_guanzhu follow, "1" makes it
     * unfollow, and any other value makes the tap do nothing.
     */
    private String isGoodsFollow = "";
    private LinearLayout ll_check_pricelist;
    private TextView tv_top_price;
    private TextView tv_price_num;
    private TextView tv_post_num;
    private LinearLayout ll_image_container;
    private TextView tv_tip;
    private TextView tv_message;
    private LinearLayout ll_go_mainshop;
    /**
     * Owner uid of the listing. Comparing it with mUid picks the owner layout (edit, share type,
     * red packet) over the buyer layout.
     */
    private String target = "";
    private LinearLayout ll_go_shop_main;
    private LinearLayout shop_main_ll_marks;
    private TextView tv_uname;
    private TextView tv_collect_num;
    private TextView tv_collect;
    private TextView tv_buy_edit;
    private String sellerUid;
    private ImageView iv_topprice_avatar;
    /**
     * Bid count string. "0" disables the bid list entry and hides the top-bid row, and the value
     * is passed to the bid list screen.
     */
    private String priceNum;
    private String postNum;
    /**
     * Stored from each detail response, but visitInternet resets it to "0" before every request,
     * so the value sent is always "0".
     */
    private String senceTime = "0";
    private String shopid;
    private LinearLayout ll_post_price_container;
    private LinearLayout ll_topprice_visibility;
    private LinearLayout ll_chujia_visibility;
    private LinearLayout ll_post_price_visibility;
    private TextView tv_send;
    private EditText et_input_price;
    private EditText et_input_message;
    private LinearLayout ll_auction_pingjia_visibility;
    private LinearLayout ll_auction_pingjia_container;
    private TextView tv_auction_pingjia_num;
    private String evaluateNum;
    private TextView tv_carriage_storage;
    private ImageView iv_redbag;
    /**
     * Uid of whoever bought the listing; empty while unsold. It picks the bottom bar state, the
     * seller label and the red packet icon.
     */
    private String strikeuid;
    /**
     * Order number. It must be empty, together with strikeuid, for the owner to get the enabled
     * edit button.
     */
    private String ordersn;
    private String priceCarriage;
    /**
     * "1" when the listing carries a red packet. It picks the red packet share popup and allows
     * the red packet icon for the owner.
     */
    private String havePacket;
    private TextView user_uname;
    private String shareTitle;
    private String tip;
    private String isCollect;
    private GridLayout gl_recommend;
    private LinearLayout ll_go_shop_visibility;
    private ImageView iv_trade_detail;
    private LinearLayout ll_trade_detail;
    private String allRuleUrl;
    private TextView tv_post_visit;
    private String manager;
    private String shareMessage;
    private String shareImage;
    private String shareUrl;
    private String pid;
    /**
     * Whether the user has a delivery address. A bid without one sends the user to the address
     * editor before anything is posted.
     */
    private boolean isAddress;
    /**
     * "0" posts a plain bid or message, "1" replies to the post in pid. A row's reply link sets
     * it, and closing the keyboard with an empty message resets it.
     */
    private String isReplyAndReply = "0";
    /**
     * Intent extra; "publish" opens the share popup once, when the first detail arrives.
     */
    private String tag = "";
    /**
     * True while the grey placeholder is the only child of ll_image_container. The first bitmap
     * that loads clears it together with the placeholder.
     */
    private boolean noImage = false;
    /**
     * True until the end of the first analysisResult. It limits the publish popup and the red
     * packet icon to the first load, not the reloads from onResume or after posting.
     */
    private boolean isOnCreate = true;
    private TextView tv_isseller;
    private FrameLayout fl_video;
    private VideoView mVideoView;
    private ProgressBar mProgressBar;
    private ImageView mRecordPlay;
    private SimpleDraweeView mRecordThemeImage;
    /**
     * Set from the detail's "isVideo" field; only the exact string "1" counts as video.
     */
    private boolean isVideo = false;
    private String videoPreview;
    private String videoUrl;

    /**
     * Calls super first, then handles only what == 1 and routes on the result's "flag". Every
     * branch replaces result, and the write branches reload the detail so that counts, follow
     * states and lists refresh.
     */
    private Handler mHandler = new UserInfoHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // result is overwritten before the flag is read, so even a follow response
                    // becomes the map the scroll listener later reads "tip" from.
                    result = (HashMap<String, Object>) msg.obj;
                    switch ((String) result.get("flag")) {
                        // Detail arrived: show the bottom bar and content, take the three lists,
                        // then let analysisResult read the rest of result.
                        case "selfPlayDetail":
                            ll_bottom.setVisibility(View.VISIBLE);
                            fl_parent.setVisibility(View.VISIBLE);
                            senceTime = (String) result.get("senceTime");
                            postList = (ArrayList<HashMap<String, Object>>) result.get("postList");
                            imageList = (ArrayList<HashMap<String, Object>>) result.get("attachs");
                            evaluateList = (ArrayList<HashMap<String, Object>>) result.get("evaluateList");

                            analysisResult();
                            break;
                        // The whole purchase response map goes to the order confirmation screen as
                        // its "data" extra.
                        case "buyGoods":
                            Intent intent = new Intent(getApplicationContext(), OrderComfirmActivity.class);
                            intent.putExtra("data", result);
                            startActivity(intent);
                            break;
                        // Post succeeded: clear both inputs, reload the detail so the new row
                        // appears, and broadcast an action string, presumably for a market list
                        // screen to refresh from.
                        case "postPriceAndMessage":
                            Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                            et_input_message.setText("");
                            et_input_price.setText("");
                            visitInternet();

                            Intent backIntent = new Intent();
                            backIntent.setAction("com.garviria.adapter.market.MarketSelfPlayFragment.update");
                            sendBroadcast(backIntent);

                            break;
                        case "goodsCollect":
                            // Only status 1 shows the server's message and reloads, which redraws
                            // the follow icon. Any other status is dropped without feedback, and
                            // this check is repeated in the next three branches.
                            if ((int) result.get("status") == 1) {
                                ToastUtil.showToast(getApplicationContext(), (String) result.get("msg"));
                                visitInternet();
                            }
                            break;
                        case "removeCollect":
                            if ((int) result.get("status") == 1) {
                                ToastUtil.showToast(getApplicationContext(), (String) result.get("msg"));
                                visitInternet();
                            }
                            break;
                        case "shopCollect":
                            if ((int) result.get("status") == 1) {
                                ToastUtil.showToast(getApplicationContext(), (String) result.get("msg"));
                                visitInternet();
                            }
                            break;
                        case "removeShopCollect":
                            if ((int) result.get("status") == 1) {
                                ToastUtil.showToast(getApplicationContext(), (String) result.get("msg"));
                                visitInternet();
                            }
                            break;
                    }
                    break;
            }

        }

    };
    /**
     * Fills the whole page from result, which mHandler has just set. It first copies fields into
     * members that onClick and the share methods read, then sets texts and visibilities, builds
     * the media area, applies the first-load-only red packet and popup rules, and finally rebuilds
     * the bottom bar, the bid and message rows, the evaluations and the recommendations. Those
     * builders read postList, evaluateList and imageList, which the handler assigns before calling
     * this method.
     */
    private void analysisResult() {
        ArrayList<HashMap<String, Object>> recommendList = (ArrayList<HashMap<String, Object>>) result.get("recommendList");
        shareTitle = (String) result.get("shareTitle");
        shareMessage = (String) result.get("shareMessage");
        shareImage = (String) result.get("shareImage");
        shareUrl = (String) result.get("shareUrl");
        // putAll adds to or overwrites earlier entries without clearing them, so connResult always
        // reflects the newest detail values.
        connResult.putAll(result);
        isAddress = (boolean) result.get("isAddress");
        evaluateNum = (String) result.get("evaluateNum");
        String logo = (String) result.get("logo");
        String title = (String) result.get("title");
        shopid = (String) result.get("shopid");
        isCollect = (String) result.get("isShopFollow");
        String shopCollects = (String) result.get("shopCollects");
        tip = (String) result.get("tip");
        String storage = (String) result.get("storage");
        String isRealName = (String) result.get("isRealName");
        strikeuid = (String) result.get("strikeuid");
        ordersn = (String) result.get("ordersn");
        priceCarriage = (String) result.get("pricecarriage");
        havePacket = (String) result.get("havePacket");
        String allRuleLogo = (String) result.get("allRuleLogo");
        allRuleUrl = (String) result.get("allRuleUrl");
        manager = (String) result.get("manager");

        // Any value other than "1", including null, means plain images.
        if("1".equals((String) result.get("isVideo"))){
            isVideo = true;
        }else{
            isVideo = false;
        }

        // With the manager flag "1", the more button (delete and share sheet) replaces the plain
        // share button; otherwise only share is shown.
        if ("1".equals(manager)) {
            ll_more_function.setVisibility(View.VISIBLE);
            ll_share.setVisibility(View.GONE);
        } else {
            ll_more_function.setVisibility(View.GONE);
            ll_share.setVisibility(View.VISIBLE);
        }

        // Owner uid, compared with mUid for the red packet, the bottom bar, share type and buy
        // behaviour.
        target = (String) result.get("uid");
        priceNum = (String) result.get("priceNum");
        postNum = (String) result.get("postNum");
        String countViews = (String) result.get("countviews");

        String niceNum = (String) result.get("niceNum");
        if (TextUtils.isEmpty(niceNum)) {

        }
        tv_tip.setText(tip);
        tv_message.setText((String) result.get("message"));
        // The count is shown with a suffix; for example, "12" becomes "12人浏览".
        tv_post_visit.setText(countViews + "人浏览");
        tv_carriage_storage.setText("运费：" + priceCarriage);
        // The highest-bid map, read with the key spelled exactly as the response uses it, supplies
        // the avatar and the price for the top-bid row.
        HashMap<String, Object> maxPriceMap = (HashMap<String, Object>) result.get("maxPirceArr");
        World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150 + (String) maxPriceMap.get("avatar"), iv_topprice_avatar);
        tv_top_price.setText((String) maxPriceMap.get("price"));
        tv_price_num.setText(priceNum + "人出价");
        tv_post_num.setText((String) result.get("postNum") + "人留言");
        // The message list entry is hidden when postNum is "0" and shown for any other value.
        if ("0".equals((String) result.get("postNum"))) {
            ll_chujia_visibility.setVisibility(View.GONE);
        } else {
            ll_chujia_visibility.setVisibility(View.VISIBLE);
        }
        //图片展示
         final ArrayList<String> imageUrls = new ArrayList<String>();

        // In video mode, entry 0 supplies the cover and the video source and the rest become image
        // URLs. For example, three attachments give one video and two images, so image pager
        // indexes count images only.
        if(isVideo){
            for (int i = 0; i < imageList.size(); i++) {
                if(i != 0){
                    imageUrls.add(UserStatusManager.thumbUrl750x0 + (String) imageList.get(i).get("attachment"));
                }else{
                    videoPreview = UserStatusManager.thumbUrl750x0 + (String) imageList.get(i).get("attachment");
                    videoUrl = (String) imageList.get(i).get("videoUrl");
                }
            }
        }else {
            for (int i = 0; i < imageList.size(); i++) {
                imageUrls.add(UserStatusManager.thumbUrl750x0 + (String) imageList.get(i).get("attachment"));
            }
        }

        // Clears the old image views so a reload after onResume or posting does not stack a second
        // copy.
        ll_image_container.removeAllViews();

        // The spinner stays visible until the VideoView's prepared listener hides it and shows the
        // play button.
        if(isVideo){
            fl_video.setVisibility(View.VISIBLE);
            mVideoView.setVideoPath(videoUrl);
            mRecordThemeImage.setImageURI(Uri.parse(videoPreview));
            mRecordThemeImage.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
            mRecordPlay.setVisibility(View.GONE);
        }else{
            fl_video.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            mRecordThemeImage.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mRecordPlay.setVisibility(View.GONE);
        }


        if (imageUrls != null && imageUrls.size() > 0) {
            for (int i = 0; i < imageUrls.size(); i++) {
                final int index = i;
                // Each ImageView is only attached to the container in its load callback. Views
                // therefore appear in the order their loads finish, while the click index keeps
                // the list position.
                final ImageView iv = new ImageView(SelfPlayGoodsDetailActivity.this);
                iv.setScaleType(ScaleType.CENTER_CROP);
                //加载图片
                World.scrollimageloader.loadImageWithListener(imageUrls.get(i), iv, new OnImageLoaderListener() {
                    @Override
                    public void onProgressImageLoader(ImageView imageView, int loadedBytes, int totalBytes) {

                    }

                    @Override
                    public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
                        // A null bitmap never adds a view, so a failed image leaves no gap and no
                        // clickable entry.
                        if (bitmap != null) {

                            //零时会先出来空图片，需将那个去掉
                            if (noImage) {
                                // Removes the grey placeholder added below when the container was
                                // still empty, so the page never shows the placeholder next to
                                // real pictures.
                                ll_image_container.removeAllViews();

                                noImage = false;
                            }

                            int bmpW = bitmap.getWidth();
                            int bmpH = bitmap.getHeight();
                            // Keeps the image's aspect ratio at full screen width, using integer
                            // maths. For example, width 1080 and a 750x1000 bitmap give
                            // 1080*1000/750 = 1440 pixels of height.
                            int h = World.width * bmpH / bmpW;

                            LinearLayout shop_main_ll_addview = new LinearLayout(getApplicationContext());
                            shop_main_ll_addview.setBackgroundColor(getResources().getColor(R.color.white));
                            shop_main_ll_addview.setPadding(0, 13, 0, 0);
                            shop_main_ll_addview.addView(iv);

                            // After addView into a LinearLayout, the child's params are
                            // LinearLayout.LayoutParams, which is why the cast and resize come
                            // after adding the view.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
                            params.width = World.width;
                            params.height = h;
                            iv.setLayoutParams(params);


                            ll_image_container.addView(shop_main_ll_addview);
                        }

                    }
                }, R.color.graywhite);
                // Opens the image pager at this picture's position within imageUrls, so all images
                // of the listing can be swiped.
                iv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PublicMethodUtil.getInstance().openImagePager(SelfPlayGoodsDetailActivity.this, index, imageUrls);
                    }
                });

            }
        }

        // Nothing has been added at this point if there are no images or if every load is still
        // pending. A full-width grey placeholder fills the gap and sets noImage so the first real
        // bitmap removes it.
        if (ll_image_container.getChildCount() == 0) {
            noImage = true;
            ImageView iv = new ImageView(this);
            iv.setBackgroundColor(getResources().getColor(R.color.graywhite));
            LinearLayout shop_main_ll_addview = new LinearLayout(getApplicationContext());
            shop_main_ll_addview.setBackgroundColor(getResources().getColor(R.color.white));
            shop_main_ll_addview.setPadding(0, 13, 0, 0);
            shop_main_ll_addview.addView(iv);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) iv.getLayoutParams();
            params1.width = World.width;
            iv.setLayoutParams(params1);

            ll_image_container.addView(shop_main_ll_addview);
        }

        // With no bids, the bid list entry is disabled and the top-bid row hidden; any other count
        // enables both.
        if ("0".equals(priceNum)) {
            ll_check_pricelist.setEnabled(false);
            ll_topprice_visibility.setVisibility(View.GONE);
        } else {
            ll_check_pricelist.setEnabled(true);
            ll_topprice_visibility.setVisibility(View.VISIBLE);
        }
        if(isOnCreate){
            //显示Popup
            if("publish".equals(tag)){

                // Runs only when the first detail arrives and the screen was opened with tag
                // "publish", because isOnCreate is cleared later in this method.
                publishPopupWindow();
            }
        }
        //红包
        //弹出红包
        if (target.equals(mUid)) {
            // The red packet icon shows only when all of these hold: the viewer owns the listing,
            // havePacket is "1", this is the first load, and there is no buyer yet. Every other
            // case, including any reload, hides it.
            if ("1".equals(havePacket)) {
                if (isOnCreate) {
                    if ("".equals(strikeuid)) {

                        iv_redbag.setVisibility(View.VISIBLE);
                    } else {
                        iv_redbag.setVisibility(View.GONE);
                    }
                } else {
                    iv_redbag.setVisibility(View.GONE);
                }

            } else {
                iv_redbag.setVisibility(View.GONE);
            }
        } else {
            iv_redbag.setVisibility(View.GONE);
        }
        // From here on, reloads skip the publish popup and hide the red packet icon.
        isOnCreate = false;
        // The seller label shows only when the saved uid equals the listing's uid and nobody has
        // bought it yet.
        if (World.sharedPreferences.getString("uid", "").equals((String) result.get("uid"))) {
            if ("".equals(strikeuid)) {
                tv_isseller.setVisibility(View.VISIBLE);
            } else {
                tv_isseller.setVisibility(View.GONE);
            }
        } else {
            tv_isseller.setVisibility(View.GONE);
        }

        // "0" means the shop is not followed. tv_collect's click reads the same field to choose
        // follow or unfollow.
        if ("0".equals(isCollect)) {
            tv_collect.setText("＋关注");
        } else {
            tv_collect.setText("已关注");
        }
        tv_collect_num.setText("关注：" + shopCollects + "人");
        World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150 + logo, iv_avatar);
        tv_uname.setText(title);
        tv_auction_pingjia_num.setText("店铺累计评价" + evaluateNum);

        List<HashMap<String, Object>> sellerIcons;
        sellerIcons = (List<HashMap<String, Object>>) result.get("sellerIcon");

        // 调用动态更新marks方法
        PublicMethodUtil.getInstance().showLogoLinks(SelfPlayGoodsDetailActivity.this, shop_main_ll_marks, sellerIcons);

        // The bottom bar first, then the rows, evaluations and recommendations; each reads members
        // set above or by the handler.
        initBottom();
        initPostPriceContainer();
        initSelfPlayEvaluateContainer();
        initRecommend(recommendList);
        World.scrollimageloader.loadImage(allRuleLogo, iv_trade_detail);
    }

    /**
     * Shop logo view, loaded with the thumbUrl150 prefix in analysisResult.
     */
    private ImageView iv_avatar;

    /**
     * Request code 2 is the address editor started by tv_send, so returning reloads the detail and
     * refreshes isAddress. Otherwise, result code 3 closes this screen; the delete flow is started
     * with request code 3.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //requestCode = 2  出价后跳转到添加地址

        if (requestCode == 2) {
            visitInternet();
        }else if(resultCode == 3){
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the detail on every resume, including the first, so returning from edit, order or
     * address screens always shows fresh data.
     */
    @Override
    protected void onResume() {
        visitInternet();
        mFragementPageName = "自玩物品详情";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "自玩物品详情";
        super.onPause();
    }

    /**
     * Binds every view of the layout. The soft input starts hidden and resizes the window, so the
     * bid and message bar rises with the keyboard.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_selfplay_goodsdetail);
        tv_post_visit = (TextView) findViewById(R.id.tv_post_visit);

        tv_isseller = (TextView) findViewById(R.id.tv_isseller);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_message = (TextView) findViewById(R.id.tv_message);
        ll_image_container = (LinearLayout) findViewById(R.id.ll_image_container);
        iv_topprice_avatar = (ImageView) findViewById(R.id.iv_topprice_avatar);
        tv_top_price = (TextView) findViewById(R.id.tv_top_price);
        tv_price_num = (TextView) findViewById(R.id.tv_price_num);
        tv_post_num = (TextView) findViewById(R.id.tv_post_num);
        ll_check_pricelist = (LinearLayout) findViewById(R.id.ll_check_pricelist);
        ll_topprice_visibility = (LinearLayout) findViewById(R.id.ll_topprice_visibility);
        ll_chujia_visibility = (LinearLayout) findViewById(R.id.ll_chujia_visibility);
        ll_auction_pingjia_visibility = (LinearLayout) findViewById(R.id.ll_auction_pingjia_visibility);
        ll_post_price_container = (LinearLayout) findViewById(R.id.ll_post_price_container);
        ll_auction_pingjia_container = (LinearLayout) findViewById(R.id.ll_auction_pingjia_container);
        tv_auction_pingjia_num = (TextView) findViewById(R.id.tv_auction_pingjia_num);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_uname = (TextView) findViewById(R.id.tv_uname);
        ll_go_mainshop = (LinearLayout) findViewById(R.id.ll_go_mainshop);
        ll_go_shop_main = (LinearLayout) findViewById(R.id.ll_go_shop_main);
        tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_carriage_storage = (TextView) findViewById(R.id.tv_carriage_storage);
        iv_redbag = (ImageView) findViewById(R.id.iv_redbag);
        ll_trade_detail = (LinearLayout) findViewById(R.id.ll_trade_detail);
        iv_trade_detail = (ImageView) findViewById(R.id.iv_trade_detail);
        ll_go_shop_visibility = (LinearLayout) findViewById(R.id.ll_go_shop_visibility);
        shop_main_ll_marks = (LinearLayout) findViewById(R.id.shop_main_ll_marks);
        gl_recommend = (GridLayout) findViewById(R.id.gl_recommend);
        user_uname = (TextView) findViewById(R.id.user_uname);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_more_function = (LinearLayout) findViewById(R.id.ll_more_function);
        ll_inputmethod = (InputMethodLinearLayout) findViewById(R.id.ll_inputmethod);
        fl_parent = (FrameLayout) findViewById(R.id.fl_parent);
        mScrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        ll_guanzhu = (LinearLayout) findViewById(R.id.ll_guanzhu);
        ll_post_price = (LinearLayout) findViewById(R.id.ll_post_price);
        ll_buy_goods = (LinearLayout) findViewById(R.id.ll_buy_goods);
        iv_guanzhu_image = (ImageView) findViewById(R.id.iv_guanzhu_image);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_buy_edit = (TextView) findViewById(R.id.tv_buy_edit);
        ll_post_price_visibility = (LinearLayout) findViewById(R.id.ll_post_price_visibility);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_input_price = (EditText) findViewById(R.id.et_input_price);
        et_input_message = (EditText) findViewById(R.id.et_input_message);
        fl_video = (FrameLayout) findViewById(R.id.fl_video);
        mVideoView = (VideoView) findViewById(R.id.preview);
        mRecordPlay = (ImageView) findViewById(R.id.record_play);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mRecordThemeImage = (SimpleDraweeView) findViewById(R.id.record_theme_image);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private TextView tv_guanzhu;

    /**
     * Reads the gid and tag extras, builds the detail URL, and makes the video and its cover
     * square at full screen width.
     */
    @Override
    protected void initData() {

        gid = this.getIntent().getStringExtra("gid");
        tag = this.getIntent().getStringExtra("tag");
        selfPlayGoodsDetail = UserStatusManager.apiUrl + "&mod=selfPlay&act=detail";

        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(World.width,
                World.width);
        mVideoView.setLayoutParams(params);
        mRecordThemeImage.setLayoutParams(params);
    }

    /**
     * Routes the listed views to onClick and attaches the scroll, keyboard and video listeners.
     */
    @Override
    protected void initListener() {
        ll_back.setOnClickListener(this);
        ll_chat.setOnClickListener(this);
        ll_guanzhu.setOnClickListener(this);
        ll_post_price.setOnClickListener(this);
        ll_buy_goods.setOnClickListener(this);
        ll_check_pricelist.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        ll_go_mainshop.setOnClickListener(this);
        ll_go_shop_main.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_more_function.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        ll_auction_pingjia_visibility.setOnClickListener(this);
        ll_chujia_visibility.setOnClickListener(this);
        ll_go_shop_visibility.setOnClickListener(this);
        iv_redbag.setOnClickListener(this);
        ll_trade_detail.setOnClickListener(this);

        mScrollView.setScrollViewListener(new ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

                LogUtils.log(TAG, "y=" + y);
                LogUtils.log(TAG, "oldy=" + oldy);

                // Past 230 pixels of scroll, the title shows the listing's tip in red; above that
                // it returns to the default title. tip is read from result, which holds the latest
                // handler map.
                if(y > 230){
                    user_uname.setText((String)result.get("tip"));

                    user_uname.setTextColor(getResources().getColor(R.color.cate_item_red));
                }else{
                    user_uname.setText("宝贝详情");

                    user_uname.setTextColor(getResources().getColor(R.color.text333));
                }
            }
        });
        ll_inputmethod.setOnkeyboarddStateListener(new onKeyboardsChangeListener() {

            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    // 键盘收起
                    case -2:
                        // When the keyboard closes, the normal bottom bar returns. Reply mode and
                        // its hint are dropped only if the message box is empty, so typed text
                        // keeps its reply target.
                        ll_bottom.setVisibility(View.VISIBLE);
                        ll_post_price_visibility.setVisibility(View.GONE);
                        if (et_input_message.getText().toString().trim().equals("")) {
                            isReplyAndReply = "0";
                            et_input_message.setHint("交易前跟卖家聊一聊");
                            et_input_message.setText("");
                        }
                        break;

                }
            }

        });

        mVideoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the video toggles between pause and play.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // When the video is ready, the spinner is replaced by the cover and the play
                // button, until playback starts.
                mProgressBar.setVisibility(View.GONE);
                mRecordThemeImage.setVisibility(View.VISIBLE);
                mRecordPlay.setVisibility(View.VISIBLE);
            }
        });
        mVideoView.setOnPlayStateListener(new VideoView.OnPlayStateListener() {
            @Override
            public void onStateChanged(boolean isPlaying) {
                // While playing, the play button and spinner are hidden; when paused, the play
                // button shows again.
                if (isPlaying) {
                    mProgressBar.setVisibility(View.GONE);
                    mRecordPlay.setVisibility(View.GONE);
                } else {
                    mRecordPlay.setVisibility(View.VISIBLE);
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of playback, the play button returns so the user can replay.
                mRecordPlay.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds one row per entry of postList, after clearing the old rows. Message and price each
     * hide when empty. A non-empty "author" turns the text into a reply; for example, author "A"
     * with message "ok" shows "回复  A：ok".
     */
    private void initPostPriceContainer() {
        ll_post_price_container.removeAllViews();
        if (postList.size() > 0) {
            for (int i = 0; i < postList.size(); i++) {
                final int index = i;
                View view = View.inflate(getApplicationContext(), R.layout.item_selfplay_goodsdetail_list, null);

                ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_message1 = (TextView) view.findViewById(R.id.tv_message1);
                TextView tv_postprice = (TextView) view.findViewById(R.id.tv_postprice);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                LinearLayout ll_huifu = (LinearLayout) view.findViewById(R.id.ll_huifu);
                LinearLayout ll_gocenter = (LinearLayout) view.findViewById(R.id.ll_gocenter);

                tv_name.setText((String) postList.get(i).get("uname"));
                World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150 + (String) postList.get(i).get("avatar"), iv_avatar);
                String message = (String) postList.get(i).get("message");
                if ("".equals(message)) {
                    tv_message1.setVisibility(View.GONE);
                } else {
                    tv_message1.setVisibility(View.VISIBLE);
                    String author = (String) postList.get(i).get("author");
                    if ("".equals(author)) {
                        tv_message1.setText(message);
                    } else {
                        tv_message1.setText("回复  " + author + "：" + message);
                    }
                }
                String price = (String) postList.get(i).get("price");
                if ("".equals(price)) {
                    tv_postprice.setVisibility(View.GONE);
                } else {
                    tv_postprice.setText(price);
                    tv_postprice.setVisibility(View.VISIBLE);
                }
                tv_time.setText((String) postList.get(i).get("dateline"));

                // Starts a reply to this row: reply mode is set, pid is kept for
                // postPriceAndMessage, the input bar replaces the bottom bar, and the keyboard
                // opens on the message box.
                ll_huifu.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        isReplyAndReply = "1";
                        String uname = (String) postList.get(index).get("uname");
                        pid = (String) postList.get(index).get("pid");

                        ll_bottom.setVisibility(View.GONE);
                        ll_post_price_visibility.setVisibility(View.VISIBLE);
                        et_input_message.setHint("回复：" + uname);
                        World.getInstance().showSoftKeyboard(et_input_message);

                    }
                });

                // Opens the profile of this row's poster.
                ll_gocenter.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SelfPlayGoodsDetailActivity.this, PersonInfoOtherCenterActivity.class);
                        intent.putExtra("uid", (String) postList.get(index).get("uid"));

                        startActivity(intent);
                    }
                });

                ll_post_price_container.addView(view);
            }
        }
    }

    /**
     * Shows the shop's evaluations, or hides the section when the list is null or empty. Old rows
     * are only cleared in the non-empty branch, and sellerUid keeps its previous value when there
     * are none.
     */
    private void initSelfPlayEvaluateContainer() {

        if (evaluateList != null && evaluateList.size() > 0) {
            ll_auction_pingjia_visibility.setVisibility(View.VISIBLE);
            // The first evaluation's seller uid is what the evaluation list screen receives.
            sellerUid = (String) evaluateList.get(0).get("selleruid");

            ll_auction_pingjia_container.removeAllViews();
            for (int i = 0; i < evaluateList.size(); i++) {
                final int index = i;

                View view = LayoutInflater.from(SelfPlayGoodsDetailActivity.this).inflate(R.layout.item_evaluate_list, null);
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

                World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150 + (String) evaluateList.get(i).get("avatar"), iv_avatar);
                World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150 + (String) evaluateList.get(i).get("cover"), iv_goodsimage);
                tv_name.setText((String) evaluateList.get(i).get("username"));
                tv_date.setText((String) evaluateList.get(i).get("dateline"));
                tv_message.setText((String) evaluateList.get(i).get("message"));
                tv_goods_message.setText((String) evaluateList.get(i).get("goodsMessage"));
                tv_donetime.setText((String) evaluateList.get(i).get("donetime"));

                String post = (String) evaluateList.get(i).get("post");
                if ("".equals(post)) {
                    tv_reply.setVisibility(View.GONE);
                } else {
                    tv_reply.setVisibility(View.VISIBLE);
                    tv_reply.setText("掌柜回复：" + post);
                }

                ll_evaluate_image_container.removeAllViews();

                List<String> image_des = new ArrayList<String>();

                ArrayList<String> attachments = new ArrayList<String>();
                ArrayList<HashMap<String, Object>> attachs;

                attachs = (ArrayList<HashMap<String, Object>>) evaluateList.get(i).get("attachs");
                // Full-size names are collected for the pager, while the thumbnails below load
                // with the thumbUrl300 prefix.
                for (HashMap<String, Object> hashMap : attachs) {
                    attachments.add((String) hashMap.get("attachment"));
                }

                if (attachs != null && attachs.size() > 0) {
                    for (int j = 0; j < attachs.size(); j++) {
                        final int imageIndex = j;
                        View imageview = LayoutInflater.from(SelfPlayGoodsDetailActivity.this).inflate(R.layout.item_imageview80, null);
                        ImageView iv_image = (ImageView) imageview.findViewById(R.id.iv_image);
                        World.scrollimageloader.loadImage(UserStatusManager.thumbUrl300 + (String) attachs.get(j).get("attachment"), iv_image);

                        ll_evaluate_image_container.addView(imageview);

                        // Opens the pager at this image's position among the evaluation's
                        // attachments.
                        iv_image.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //打开大图页面
                                PublicMethodUtil.getInstance().openImagePager(SelfPlayGoodsDetailActivity.this, imageIndex,
                                        attachments);
                            }
                        });

                    }
                }

                ll_go_goods_detail.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opens the evaluated goods by type: "1" opens the shop goods screen, "2"
                        // this screen again and "3" the auction screen. Other types do nothing.
                        String type = (String) evaluateList.get(index).get("type");
                        String gid = (String) evaluateList.get(index).get("gid");

                        if ("1".equals(type)) {
                            Intent intent = new Intent(SelfPlayGoodsDetailActivity.this, ShopGoodsDetailActivity.class);
                            intent.putExtra("gid", gid);

                            startActivity(intent);
                        } else if ("2".equals(type)) {
                            Intent intent = new Intent(SelfPlayGoodsDetailActivity.this, SelfPlayGoodsDetailActivity.class);
                            intent.putExtra("gid", gid);

                            startActivity(intent);
                        } else if ("3".equals(type)) {
                            Intent intent = new Intent(SelfPlayGoodsDetailActivity.this, AuctionGoodsDetailActivity.class);
                            intent.putExtra("gid", gid);

                            startActivity(intent);
                        }

                    }
                });
                ll_auction_pingjia_container.addView(view);
            }
        } else {
            ll_auction_pingjia_visibility.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the follow icon and the bottom bar from the sale state. For the owner, an unsold
     * listing (empty strikeuid and ordersn) shows chat and an enabled edit button, while a sold
     * one hides the bar. For other viewers, a price of "0" or "0.00" hides the buy button. An
     * unsold listing then shows "立即购买" (buy now), the buyer sees "查看订单" (view order), and anyone
     * else gets a grey disabled button.
     */
    private void initBottom() {
        isGoodsFollow = (String) result.get("isGoodsFollow");

        // Only "0" and "1" change the icon; any other value leaves the previous background.
        if ("0".equals(isGoodsFollow)) {
            iv_guanzhu_image.setBackgroundResource(R.drawable.guanzhu);
        } else if ("1".equals(isGoodsFollow)) {

            iv_guanzhu_image.setBackgroundResource(R.drawable.yiguanzhu);
        }

        if (mUid.equals(target)) {
            if (strikeuid.isEmpty() && ordersn.isEmpty()) {
                ll_chat.setVisibility(View.VISIBLE);
                tv_buy_edit.setText("编辑");
                ll_buy_goods.setEnabled(true);
                ll_buy_goods.setBackgroundResource(R.color.themecolor);
                ll_bottom.setVisibility(View.VISIBLE);
            } else {
                ll_chat.setVisibility(View.GONE);
                tv_buy_edit.setText("编辑");
                ll_buy_goods.setEnabled(false);
                ll_buy_goods.setBackgroundResource(R.color.themecolor);
                ll_bottom.setVisibility(View.GONE);
            }

        } else {
            // The price only controls visibility. The sale-state branch below sets enabled again,
            // but a hidden button stays hidden.
            String price = (String) result.get("price");

            if ("0.00".equals(price) || "0".equals(price)) {
                ll_buy_goods.setVisibility(View.GONE);
                ll_buy_goods.setEnabled(false);
            } else {
                ll_buy_goods.setVisibility(View.VISIBLE);
                ll_buy_goods.setEnabled(true);
            }
            if (strikeuid.isEmpty() && ordersn.isEmpty()) {
                ll_bottom.setVisibility(View.VISIBLE);
                ll_chat.setVisibility(View.VISIBLE);
                ll_buy_goods.setEnabled(true);
                ll_buy_goods.setBackgroundResource(R.color.themecolor);
                tv_buy_edit.setText("立即购买");
            } else if (mUid.equals(strikeuid)) {
                ll_bottom.setVisibility(View.VISIBLE);
                ll_chat.setVisibility(View.VISIBLE);
                ll_buy_goods.setEnabled(true);
                ll_buy_goods.setBackgroundResource(R.color.themecolor);
                tv_buy_edit.setText("查看订单");
            } else {
                ll_bottom.setVisibility(View.VISIBLE);
                ll_chat.setVisibility(View.VISIBLE);
                ll_buy_goods.setEnabled(false);
                ll_buy_goods.setBackgroundResource(R.color.grayzy);
                tv_buy_edit.setText("立即购买");
            }

        }
    }

    /**
     * Fills the recommendation grid, or hides it when the list is null or empty. Each cell gets a
     * square image of half the screen width minus 20 pixels, with 1dp margins; for example, a 1080
     * pixel screen gives 520x520.
     */
    private void initRecommend(ArrayList<HashMap<String, Object>> list) {

        if (list != null && list.size() > 0) {
            ll_go_shop_visibility.setVisibility(View.VISIBLE);
            gl_recommend.removeAllViews();

            for (int i = 0; i < list.size(); i++) {
                LinearLayout linearLayout = (LinearLayout) View.inflate(this, R.layout.item_orderdetail_guessinterest, null);
                String cover = (String) list.get(i).get("cover");
                String message = (String) list.get(i).get("message");
                String tip = (String) list.get(i).get("tip");
                final String type = (String) list.get(i).get("type");
                final String gid = (String) list.get(i).get("gid");
                String nowPrice = (String) list.get(i).get("nowprice");

                SimpleDraweeView mImage = (SimpleDraweeView) linearLayout.findViewById(R.id.iv_image);
                TextView tv_message = (TextView) linearLayout.findViewById(R.id.tv_message);
                TextView tv_tip = (TextView) linearLayout.findViewById(R.id.tv_tip);
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(World.instance.getScreenWidth() / 2 - 20, World.instance.getScreenWidth() / 2 - 20);
                int padding_1 = DensityUtil.dip2px(SelfPlayGoodsDetailActivity.this, 1.0F);
                mLayoutParams.setMargins(padding_1, padding_1, padding_1, padding_1);
                mImage.setLayoutParams(mLayoutParams);
                ImageLoader2.showImage(mImage, UserStatusManager.thumbUrl400 + cover);

                // Type "2" shows tip and message. Type "3" shows the current price with a ¥ sign
                // and swaps the first of two leading spaces for an auction icon span over
                // characters 0 to 1. Other types keep the layout's text.
                if ("2".equals(type)) {
                    tv_tip.setText(tip);
                    tv_message.setText(message);
                } else if ("3".equals(type)) {
                    tv_tip.setText("¥" + nowPrice);
                    tv_message.setText("  " + message);
                    SpanUtils.setClickImageSpan(this, tv_message, 0, 1, R.drawable.isauction, 2, null);
                }
                //前往详情
                linearLayout.setOnClickListener(new OnClickListener() {

                    // Type "2" opens this screen for that gid and type "3" the auction screen;
                    // other types do nothing.
                    @Override
                    public void onClick(View v) {
                        if ("2".equals(type)) {
                            Intent intent = new Intent(SelfPlayGoodsDetailActivity.this, SelfPlayGoodsDetailActivity.class);
                            intent.putExtra("gid", gid);

                            startActivity(intent);
                        } else if ("3".equals(type)) {
                            Intent intent = new Intent(SelfPlayGoodsDetailActivity.this, AuctionGoodsDetailActivity.class);
                            intent.putExtra("gid", gid);

                            startActivity(intent);
                        }
                    }
                });
                gl_recommend.addView(linearLayout);
            }
        } else {
            ll_go_shop_visibility.setVisibility(View.GONE);
        }
    }

    /**
     * Always 1 when a request is built; only the detail request sends it.
     */
    private int page;
    /**
     * The most recent request. Each request method overwrites it, and it is not read anywhere else
     * here.
     */
    private SimpleTask mSimpleTask;

    /**
     * Requests the detail with page 1 and senceTime "0", showing the task's loading dialog. The
     * task is given mHandler, whose "selfPlayDetail" branch hands the parsed map to
     * analysisResult. Offline, only a toast appears and the page keeps its old data.
     */
    private void visitInternet() {
        if (World.isNetWorkConnect(this)) {
            page = 1;
            senceTime = "0";
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gid", gid);
            params.put("auth", mAuth);
            params.put("page", page);
            params.put("senceTime", senceTime);

            mSimpleTask = new SimpleTask(SelfPlayGoodsDetailActivity.this, params, mHandler, selfPlayGoodsDetail) {

                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseSelfPlayDetail(response);
                }
            };

            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests a purchase of one unit of this listing, with auth in the URL and no loading dialog.
     * The parsed response's "buyGoods" flag opens the order confirmation screen.
     */
    private void buySelfPlay() {
        String buyGoods = UserStatusManager.apiUrl + "&mod=Buyer&act=doBuy&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("num", 1);
            params.put("gid", gid);

            mSimpleTask = new SimpleTask(SelfPlayGoodsDetailActivity.this, params, mHandler, buyGoods) {

                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().getBuyGoodsInfo(response);
                }
            };

            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the goods. This request takes auth from the saved preferences, while the shop
     * requests use mAuth. A status-1 reply makes the handler reload the detail, which redraws the
     * follow icon.
     */
    private void goodsCollect(String gid2) {
        String goodsCollect = UserStatusManager.apiUrl + "&mod=Goods&act=goodsCollect";

        String auth = World.sharedPreferences.getString("auth", "");

        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gid", gid2);
            params.put("auth", auth);

            mSimpleTask = new SimpleTask(SelfPlayGoodsDetailActivity.this, params, mHandler, goodsCollect) {

                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseGoodsCollect(response);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unfollows the goods, with the same auth source and reload-on-status-1 behaviour as
     * goodsCollect.
     */
    private void removeGoodsCollect(String gid2) {

        String goodsCollect = UserStatusManager.apiUrl + "&mod=Goods&act=removeCollect";

        String auth = World.sharedPreferences.getString("auth", "");

        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gid", gid2);
            params.put("auth", auth);

            mSimpleTask = new SimpleTask(SelfPlayGoodsDetailActivity.this, params, mHandler, goodsCollect) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseRemoveGoodsCollect(response);
                }

            };

            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the shop, sending the shop id together with this listing's gid and mAuth. Success
     * reloads the detail, which updates tv_collect and its count.
     */
    private void shopCollect(String shopid2) {
        String goodsCollect = UserStatusManager.apiUrl + "&mod=Shop&act=shopCollect";
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gid", gid);
            params.put("auth", mAuth);
            params.put("shopid", shopid2);

            mSimpleTask = new SimpleTask(SelfPlayGoodsDetailActivity.this, params, mHandler, goodsCollect) {

                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseShopCollect(response);
                }
            };

            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unfollows the shop; its parameters and handling mirror shopCollect.
     */
    private void removeShopCollect(String shopid2) {
        String removeShopCollect = UserStatusManager.apiUrl + "&mod=Shop&act=removeCollect";
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gid", gid);
            params.put("auth", mAuth);
            params.put("shopid", shopid2);

            mSimpleTask = new SimpleTask(SelfPlayGoodsDetailActivity.this, params, mHandler, removeShopCollect) {

                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseRemoveShopCollect(response);
                }
            };

            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a bid, a message or both, with auth in the URL. Price and pid are added only when
     * non-empty, so an empty pid posts a top-level entry rather than a reply.
     */
    private void postPriceAndMessage(String message, String price, String pid2) {
        String url = UserStatusManager.apiUrl + "&mod=selfPlay&act=addPost&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("gid", gid);
            params.put("message", message);
            if (!"".equals(price)) {
                params.put("price", price);
            }
            if (!"".equals(pid2)) {
                params.put("pid", pid2);
            }

            mSimpleTask = new SimpleTask(SelfPlayGoodsDetailActivity.this, params, mHandler, url) {

                @Override
                protected Object parseResponse(JSONObject response) {
                    // tv_send was disabled by onClick before this call. It is enabled again both
                    // when the response is parsed and in onError, so one send is in flight at a
                    // time.
                    tv_send.setEnabled(true);

                    return ResponseParser.getInstance().parsePostPriceAndMessage(response);
                }
                @Override
                protected void onError(String error) {
                    super.onError(error);
                    tv_send.setEnabled(true);
                }
            };

            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the share popup after publishing, if the user is logged in. With a red packet ("1"),
     * it uses the red packet share type and mode 2; otherwise it uses the normal type and mode 1.
     * Both get the share texts saved by analysisResult. Without login, the login screen opens
     * instead.
     */
    private void publishPopupWindow() {
        if (World.Is_login()) {
            if ("1".equals(havePacket)) {
                ShareWindows sharePopwindow = new ShareWindows(SelfPlayGoodsDetailActivity.this, mDialog, gid, "redBagShareJungle");

                sharePopwindow.showRedBagShareWindow(fl_parent, 2,shareTitle,shareMessage,shareImage,shareUrl);
            } else {
                ShareWindows sharePopwindow = new ShareWindows(SelfPlayGoodsDetailActivity.this, mDialog, gid, "normal");

                sharePopwindow.showRedBagShareWindow(fl_parent, 1,shareTitle,shareMessage,shareImage,shareUrl);
            }
        } else {// 没有登录
            startActivity(new Intent(this, LoginActivity.class));
        }

        return;
    }

    /**
     * Opens the share window with a copy link option for a logged-in user. The owner gets the red
     * packet share type, everyone else the normal type, and a saved uid of "0" shows nothing.
     * Without login, the login screen opens.
     */
    private void initShare() {
        if (World.Is_login()) {
            View sharePopView = getLayoutInflater().inflate(R.layout.copy_url_popupwindow_share, null);
            String uid = World.sharedPreferences.getString("uid", "");
            if (!"0".equals(uid)) {
                if (target.equals(uid)) {
                    ShareWindows sharePopwindow = new ShareWindows(SelfPlayGoodsDetailActivity.this, mDialog, gid, "redBagShareJungle");

                    sharePopwindow.showShareWindowWithCopy(fl_parent, sharePopView,shareTitle,shareMessage,shareImage,shareUrl);
                } else {
                    ShareWindows sharePopwindow = new ShareWindows(SelfPlayGoodsDetailActivity.this, mDialog, gid, "normal");

                    sharePopwindow.showShareWindowWithCopy(fl_parent, sharePopView,shareTitle,shareMessage,shareImage,shareUrl);
                }
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Dispatches taps by view id. Most actions first check login and send the user to the login
     * screen otherwise; each branch uses the state that analysisResult left in the fields.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share:
                initShare();
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_more_function:
                if (World.Is_login()) {
                    // The listeners are matched to sheetItem by position: index 0 deletes, index 1
                    // shares. Both lists must stay in the same order.
                    ArrayList<OnClickListener> listener = new ArrayList<View.OnClickListener>();
                    listener.add(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SelfPlayGoodsDetailActivity.this, DeleteThreadPostReasonActivity.class);
                            intent.putExtra("id", gid);
                            intent.putExtra("tag", "goodsDel");

                            // Request code 3 goes with the resultCode 3 check in onActivityResult,
                            // which closes this screen after the deletion.
                            startActivityForResult(intent,3);
                        }
                    });
                    listener.add(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            initShare();
                        }
                    });
                    ArrayList<String> sheetItem = new ArrayList<String>();
                    sheetItem.add("删除商品");
                    sheetItem.add("分享");
                    ActionSheetUtils.showSheet(SelfPlayGoodsDetailActivity.this, SheetItemColor.Blue,
                            sheetItem, listener);
                } else {// 没有登录
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ll_trade_detail:
                // Opens the trade rules page in the in-app browser, using the URL from the detail.
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("title", "交易服务");
                intent.putExtra("url", allRuleUrl);
                startActivity(intent);
                break;
            case R.id.ll_chujia_visibility:
                // Opens the message list for this listing, passing the message count.
                Intent intent1 = new Intent(this, SellPlayMessageListActivity.class);
                intent1.putExtra("gid", gid);
                intent1.putExtra("postNum", postNum);
                startActivity(intent1);
                break;
            case R.id.tv_collect:
                if (isLogin) {
                    // Any value other than "0", including "1", counts as already followed, so the
                    // tap unfollows.
                    if (isCollect.equals("0")) {
                        shopCollect(shopid);
                    } else {
                        removeShopCollect(shopid);
                    }
                } else {
                    startActivity(new Intent(SelfPlayGoodsDetailActivity.this, LoginActivity.class));
                }
                break;
            case R.id.ll_auction_pingjia_visibility:
                // Opens the shop's evaluation list with the seller uid from the first evaluation
                // and the total count.
                Intent mIntent = new Intent(this, EvaluateListActivity.class);
                mIntent.putExtra("sellerUid", sellerUid);
                mIntent.putExtra("evaluateNum", evaluateNum);
                startActivity(mIntent);
                break;
            case R.id.ll_go_shop_visibility:
                Intent intent2 = new Intent(this, ShopMainActivity.class);
                intent2.putExtra("shopid", shopid);
                intent2.putExtra("type", "2");
                startActivity(intent2);
                break;
            case R.id.ll_chat:
                if (World.Is_login()) {
                    try {
                        String isGag = World.sharedPreferences.getString("isGag", "");
                        // "1" opens chat with the owner, sending a goods card built from
                        // connResult and the first attachment. "0" shows only the notice dialog,
                        // and any other value does nothing. Any exception, for example from an
                        // empty imageList, is caught and logged, so the tap then has no effect.
                        if ("1".equals(isGag)) {
                            String uid = World.sharedPreferences.getString("uid", "");
                            String message = (String) connResult.get("message");
                            String info = (String) connResult.get("tip");
                            String logoConn = (String) imageList.get(0).get("attachment");

                            String gidConn = (String) connResult.get("gid");

                            HashMap<String, Object> params = new HashMap<>();
                            params.put("messageConn", message);
                            params.put("info", info);
                            params.put("logoConn", logoConn);
                            params.put("gidConn", gidConn);
                            params.put("connType", "2");
                            ChattingOperationCustomSample.removeLocalData();
                            ChatLauncher.launchChat(this, target, uid,params , "Market");
                        } else if ("0".equals(isGag)) {
                            new AbstractDialogFactory() {

                                @Override
                                protected void onConfirm() {

                                }

                                @Override
                                protected void onCancel() {
                                }
                            }.createUpdateDialog(this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
                        }
                    } catch (Exception e) {
                        LogUtils.log("NomalThreadContentActivity", e.toString());
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.iv_redbag:
                // Tapping the red packet icon only hides it; nothing else happens.
                iv_redbag.setVisibility(View.GONE);
                break;
            case R.id.ll_go_mainshop:// 打开店铺（主订单页面）
            case R.id.ll_go_shop_main:// 打开店铺
                // Both shop links open the same shop screen with type "2".
                Intent intent3 = new Intent(this, ShopMainActivity.class);
                intent3.putExtra("shopid", shopid);
                intent3.putExtra("type", "2");
                startActivity(intent3);
                break;
            // Owner without an order opens the edit screen, and an owner with an order gets no
            // action. The buyer named in strikeuid opens the order detail with ordersn. Anyone
            // else starts a purchase. initBottom already disables the button in several of these
            // states, so this branch is only reached when it is enabled.
            case R.id.ll_buy_goods:
                if (World.Is_login()) {
                    if (mUid.equals(target)) {
                        if (ordersn.isEmpty()) {
                            Intent intent4 = new Intent(this, EditSelfPlayActivity.class);
                            intent4.putExtra("gid", gid);
                            startActivity(intent4);
                        }
                    } else if (strikeuid.equals(mUid)) {//买到后
                        // 跳转到订单详情
                        Intent intent4 = new Intent(this, BuyerOrderDetailActivity.class);
                        intent4.putExtra("ordersn", ordersn);
                        startActivity(intent4);
                    } else {// 立即购买

                        buySelfPlay();
                    }
                } else {// 没有登录
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_send:
                String message = et_input_message.getText().toString().trim();
                String price = et_input_price.getText().toString().trim();
                // At least one of message or price is needed; both are trimmed, so whitespace
                // alone counts as empty.
                if (TextUtils.isEmpty(message) && TextUtils.isEmpty(price)) {
                    Toast.makeText(SelfPlayGoodsDetailActivity.this, "请输入一个出价或者留言", Toast.LENGTH_SHORT).show();
                } else {

                    //跳转到添加地址
                    if (!isAddress && !TextUtils.isEmpty(price)) {//不信息地址且出价不为空不可以
                        // A bid without an address first goes to the address editor with request
                        // code 2, and the typed text stays in place. onActivityResult then reloads
                        // so isAddress is updated for the next send.
                        Intent addIntent = new Intent(this, ReceiveLocationEditActivity.class);
                        addIntent.putExtra("type", "add");
                        startActivityForResult(addIntent,2);

                    } else {
                        // Reply mode sends the stored pid, plain mode an empty pid. The inputs are
                        // cleared only when the handler gets a success.
                        if ("0".equals(isReplyAndReply)) {
                            tv_send.setEnabled(false);
                            postPriceAndMessage(message, price, "");
                        } else if ("1".equals(isReplyAndReply)) {
                            tv_send.setEnabled(false);
                            postPriceAndMessage(message, price, pid);
                        }
                        ll_bottom.setVisibility(View.VISIBLE);
                        ll_post_price_visibility.setVisibility(View.GONE);
                    }
                }

                break;
            case R.id.ll_check_pricelist://查看出价
                // Opens the full bid list with the bid count.
                Intent intent4 = new Intent(this, SellPlayPostPriceListActivity.class);
                intent4.putExtra("gid", gid);
                intent4.putExtra("priceNum", priceNum);
                startActivity(intent4);
                break;
            case R.id.ll_post_price:
                if (World.Is_login()) {
                    //出价
                    ll_bottom.setVisibility(View.GONE);
                    // Starts a bid: the input bar replaces the bottom bar and the keyboard opens
                    // on the price box.
                    ll_post_price_visibility.setVisibility(View.VISIBLE);
                    World.getInstance().showSoftKeyboard(et_input_price);

                } else {// 没有登录
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ll_guanzhu:
                if (World.Is_login()) {
                    // Follow state "0" follows and "1" unfollows; other values do nothing. Success
                    // reloads the detail and redraws the icon.
                    if ("0".equals(isGoodsFollow)) {
                        goodsCollect(gid);
                    } else if ("1".equals(isGoodsFollow)) {
                        removeGoodsCollect(gid);
                    }
                } else {// 没有登录
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            default:
                break;
        }

    }
}
