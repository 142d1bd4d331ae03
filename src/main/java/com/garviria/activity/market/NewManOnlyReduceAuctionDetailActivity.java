/*
 * Shows one auction's detail screen and lets the user bid on it, follow its shop, chat with the
 * seller or share it. visitInternet fetches the full detail, and otherPeoplePostPrice fetches only
 * the latest price and bid list. Both requests post their parsed map to mHandler, which routes the
 * map by its "flag" entry to analysisResult or refresh. Those methods fill the views and then call
 * getServerTime, which compares the server clock with the start and end times, sets isStart and
 * the bid button, and runs a CountDownTimer whose finish reloads the detail. The reply map,
 * postList and the string state flags are shared by all of these methods, so each reply overwrites
 * what the previous one left.
 */
package com.garviria.activity.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.adapter.MyPagerAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.chat.ChattingOperationCustomSample;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.AuctionTimeUtils;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.yixia.camera.ui.widget.VideoView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新手专享拍卖详情
 */
public class NewManOnlyReduceAuctionDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Log tag for the timing values that getServerTime writes after each server clock reply.
     */
    protected static final String TAG = "NewManOnlyReduceAuctionDetailActivity";
    /**
     * Root layout. analysisResult makes it visible once a detail reply has been parsed, and share
     * windows anchor to it.
     */
    private FrameLayout fl_parent;

    private LinearLayout ll_back;
    private LinearLayout ll_share;
    private ViewPager mViewPager;
    private TextView shop_detail_img_count;
    private LinearLayout ll_chujia_visibility;
    private TextView tv_message;
    private TextView tv_now_price;
    private TextView tv_post_num;
    private TextView tv_start_price;
    private TextView tv_add_range;
    private LinearLayout ll_icon_container;
    private TextView tv_pricecarriage;
    private ImageView iv_avatar;//商店logo
    private TextView tv_uname;//商店名字
    private TextView tv_collect_num;
    private TextView tv_collect;//关注 已关注按钮
    private TextView tv_end;
    private TextView tv_observe;
    private LinearLayout zm_gocenter;
    private LinearLayout ll_refresh;
    /**
     * At most one countdown runs at a time: getServerTime cancels the old timer before it starts a
     * new one, and onDestroy cancels the last one.
     */
    private CountDownTimer countDownTimer;
    private TextView diff_time;
    private LinearLayout ll_post_price_container;//出价组合
    private TextView tv_jujieshu;//距离活动开始距离活动结束还是活动结束
    private LinearLayout ll_chat;
    private LinearLayout ll_footer;
    private LinearLayout ll_bottom;
    private LinearLayout ll_post;
    private TextView tv_post_text;
    private TextView tv_post_cost;//出价消耗元宝数

    /**
     * Holds the most recent request. Each request method overwrites it, so it only ever refers to
     * the last request started.
     */
    private SimpleTask mSimpleTask;
    /**
     * Registered in initData through initBroadcast and unregistered in onDestroy. The null check
     * there covers a receiver that was never created.
     */
    private InnerBroadCast receiver;

    /**
     * Server clock in epoch milliseconds as last read by getServerTime. A value of -1 means the
     * reply had no usable time, and the countdown logic is skipped.
     */
    private long currentTime = -1;

    /**
     * analysisResult clears this at its end, so the publish popup and the seller's red bag icon
     * can only come from the first detail reply.
     */
    private boolean isOnCreate = true;//是否是第一次创建（第一次要判断intent.tag=publish）
    /**
     * Used only by getServerTime for the time request. It is created in initData.
     */
    private AsyncHttpClient client;
    /**
     * Compared with "0" to hide the bid section, and passed to the bid list screen.
     */
    private String priceNum = "";//出价人数
    /**
     * Started in onResume only while isStart is "2", and cancelled in onPause.
     */
    private Timer timer;
    private float totalpriceInt;
    private float nowpriceInt;


    /**
     * 是否显示加载动画
     */
    private boolean needRefreshCircle = true;

    private ImageView iv_realname_confrim;
    private View footerview;
    /**
     * Replaced by initHorizontalImage from the detail reply. The chat button reads the first
     * entry's "attachment" from it.
     */
    private List<HashMap<String, Object>> attachs = new ArrayList<>();
    /**
     * One page view per attachment. onPageSelected uses its size as the denominator of the page
     * counter.
     */
    private ArrayList<View> imageviewList;
    private TextView tv_go_bail;//去保证金
    /**
     * Set by getServerTime to "1" (not started), "2" (running) or "3" (ended). It stays null until
     * the first time reply arrives.
     */
    private String isStart;//是否开始
    private String validMsg;//点击提交出价保证金提示语
    private ImageView iv_redbag;
    /**
     * Compared with mUid both when the bid button is labelled and when it is clicked; a match
     * makes the button open the order.
     */
    private String strikeuid;
    private String ordersn;
    //--------------------------------网络数据变量--------------------------------------------
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * Collects every key of each detail reply through putAll. Keys missing from a later reply keep
     * their old values, and the chat button reads from this map.
     */
    private HashMap<String, Object> connResult = new HashMap<String, Object>();
    /**
     * visitInternet resets this to 1 before each detail request.
     */
    private int page;
    /**
     * Bid rows that initPostPriceContainer draws. Both the detail reply and the refresh reply
     * replace it.
     */
    private List<HashMap<String, Object>> postList = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
    /**
     * "1" means ended and "0" means running. The bid button and the leading-bid badge read it.
     * Only analysisResult sets it; refresh does not.
     */
    private String isEnd = "";//是否结束
    private String starttime;//活动开始时间
    private String endtime;//活动结束时间
    private String isCollect = "";//是否收藏 0未收藏
    private String isFollow = "";//是否关注
    private String target = "";//拍卖人的uid 就是卖家Uid
    private String shopid = "";//商店ID
    private String message = "";//当前价格描述
    /**
     * When this is false, a bid tap opens the address editor instead of sending the bid.
     */
    private boolean isAddress = false;//是否有地址
    private boolean isVideo;

    private String shareUrl = "";
    private String shareTitle = "";
    private String shareMessage = "";
    private String shareImage = "";
    /**
     * Values "0" to "3" choose what the bid button does and whether tv_go_bail is visible.
     */
    private String isValid;//是否提交保证金
    private String evaluateNum;

    //----------------------------上行变量--------------------------------------
    private String gid = "";
    /**
     * Read from shared preferences in initData, with "" as the default. It is compared with target
     * to tell whether the current user is the seller.
     */
    private String mUid;
    /**
     * Intent extra. When it is "publish", the first detail reply opens the share popup.
     */
    private String tag = "";
    private DecimalFormat decimalFormat = new DecimalFormat(".00");

    /**
     * Receives the replies of all SimpleTask requests as message 1, with the parsed map in obj,
     * and a message 10 that triggers a bid list refresh.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ll_footer.setVisibility(View.GONE);
                    //---------------判断返回网络数据--------------
                    if (msg.obj instanceof HashMap) {
                        // The field is replaced by every reply, whatever its flag. initIcon and
                        // initHorizontalImage read it again later, so they rely on it holding a
                        // detail reply when analysisResult runs.
                        result = (HashMap<String, Object>) msg.obj;
                        if (result != null) {
                            String flag = (String) result.get("flag");
                            if (flag != null) {
                                switch (flag) {
                                    case "refreshResult":
                                        refresh(result);
                                        break;
                                    case "auctionGoodsDetail":
                                        // postList must be set before analysisResult runs, because
                                        // analysisResult ends by drawing this list.
                                        postList = (ArrayList<HashMap<String, Object>>) result.get("postList");
                                        analysisResult();
                                        break;
                                    case "shopCollect":
                                        // The status value is unboxed as an int, so the reply must
                                        // carry it as an integer. Only 1 shows the message and
                                        // reloads the detail, which redraws the follow button.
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
                                    // Follow and unfollow reload the detail and show the server
                                    // message whatever the status was.
                                    case "auctionFollow":
                                        visitInternet();
                                        ToastUtil.showToast(NewManOnlyReduceAuctionDetailActivity.this, (String) result.get("msg"));
                                        break;
                                    case "auctionRemoveFollow":
                                        visitInternet();
                                        ToastUtil.showToast(NewManOnlyReduceAuctionDetailActivity.this, (String) result.get("msg"));
                                        break;
                                }
                            }
                        }
                    }
                    break;
                // Refreshes only the price and the bid list, not the full detail.
                case 10:
                    otherPeoplePostPrice();
                    break;
            }
        }
    };
    /**
     * "1" lets the seller see the red bag icon and chooses the red-bag share popup.
     */
    private String havePacket;

    /**
     * Cheaper update than analysisResult. On a running auction it changes only the price, the
     * bidder count, the countdown and the bid rows. Once the auction has ended it reloads the full
     * detail instead.
     */
    private void refresh(HashMap<String, Object> result) {
        LogUtils.log("auctionRefresh", result.toString());
        String nowprice = (String) result.get("nowprice");//新价格
        // These locals shadow the fields of the same names. The fields isEnd, endtime and priceNum
        // therefore keep their last detail values until visitInternet runs.
        String isEnd = (String) result.get("isEnd");
        String endtime = (String) result.get("endtime");
        String priceNum = (String) result.get("priceNum");
        postList = (ArrayList<HashMap<String, Object>>) result.get("postList");
        if ("1".equals(isEnd)) {//拍卖已经结束
            // canRefresh is set in initData, so an ended reply triggers a full reload only once
            // per screen creation; repeated refresh broadcasts after that do nothing here.
            if (canRefresh) {
                visitInternet();
                canRefresh = false;//结束后只刷新一次
            }

        } else {
            //价格出过 直接更新新价格即可  刷新价格列表
            tv_now_price.setText("¥" + nowprice);
            tv_post_num.setText(priceNum + "人出价");//出价人数
            // Restarts the countdown, because the server may have moved the end time after a bid.
            getServerTime(endtime);
            initPostPriceContainer();//刷新价格列表
        }
    }

    private boolean canRefresh;

    /**
     * Copies the detail reply into fields and views. Fields are set first because getServerTime
     * reads starttime and strikeuid, and initShopInfo reads isCollect.
     */
    private void analysisResult() {//解析result
        fl_parent.setVisibility(View.VISIBLE);
        connResult.putAll(result);//把拍卖详情的所有信息给chat传过去
        isValid = (String) result.get("isValid");//是否提交保证金
        validMsg = (String) result.get("validMsg");//提交保证金提示
        String stepSeconds = (String) result.get("stepSeconds");//几秒/次
        String stepGold = (String) result.get("stepGold");//个金币/次
        String startprice = (String) result.get("startprice");//起拍价
        String stepprice = (String) result.get("stepprice");//加价幅度
        String nowprice = (String) result.get("nowprice");//最新价格
        message = (String) result.get("message");//当前价格描述
        target = (String) result.get("uid");//拍卖人的uid
        priceNum = (String) result.get("priceNum");//出价人数
        String logo = (String) result.get("logo");
        String uname = (String) result.get("title");
        shopid = (String) result.get("shopid");
        isFollow = (String) result.get("isFollow");
        starttime = (String) result.get("starttime");//活动开始时间
        endtime = (String) result.get("endtime");//活动结束时间
        isEnd = (String) result.get("isEnd");
        isCollect = (String) result.get("isCollect");
        String collectNum = (String) result.get("collectNum");//关注人数
        shareTitle = (String) result.get("shareTitle");
        shareMessage = (String) result.get("shareMessage");
        shareImage = (String) result.get("shareImage");
        shareUrl = (String) result.get("shareUrl");
        // Unboxed as a boolean, so the reply must carry this key as a Boolean, not a string.
        isAddress = (boolean) result.get("isAddress");
        evaluateNum = (String) result.get("evaluateNum");
        strikeuid = (String) result.get("strikeuid");
        ordersn = (String) result.get("ordersn");
        String isRealName = (String) result.get("isRealName");
        havePacket = (String) result.get("havePacket");

        if ("1".equals(result.get("isVideo"))) {
            isVideo = true;
        } else {
            isVideo = false;
        }
        tv_observe.setText(stepSeconds + "秒/次");
        tv_pricecarriage.setText(stepGold + "个/次");
        tv_post_cost.setText("消耗" + stepGold + "元宝");
        tv_start_price.setText("¥" + startprice);
        tv_add_range.setText("¥" + stepprice);
        tv_now_price.setText("¥" + nowprice);
        tv_message.setText(message);
        tv_post_num.setText(priceNum + "人出价");
        // The seller cannot bid on their own item, so the bottom bar is hidden when the seller's
        // uid is the current user.
        if (mUid.equals(target)) {
            ll_bottom.setVisibility(View.GONE);
        } else
            ll_bottom.setVisibility(View.VISIBLE);
        // The publish popup opens only when isOnCreate is still true and the intent tag was
        // "publish", so it appears at most once.
        if (isOnCreate && "publish".equals(tag)) {
            publishPopupWindow();
        }
        //判断是否是卖家 是否可以显示红包
        if (target.equals(mUid)) {
            // The red bag shows only to the seller and only on the first reply; later reloads hide
            // it.
            if ("1".equals(havePacket) && isOnCreate) {
                iv_redbag.setVisibility(View.VISIBLE);
            } else {
                iv_redbag.setVisibility(View.GONE);
            }
        } else {
            iv_redbag.setVisibility(View.GONE);
        }
        isOnCreate = false;
        //提交竞拍保证金显示
        switch (isValid) {
            case "0":
                tv_go_bail.setVisibility(View.GONE);
                break;
            case "1":
                tv_go_bail.setVisibility(View.VISIBLE);
                break;
            case "2":
                tv_go_bail.setVisibility(View.VISIBLE);
                break;
            case "3":
                tv_go_bail.setVisibility(View.GONE);
                break;
        }
        // No bids yet, so the section that links to the full bid list is hidden.
        if ("0".equals(priceNum)) {
            ll_chujia_visibility.setVisibility(View.GONE);
        } else
            ll_chujia_visibility.setVisibility(View.VISIBLE);
        initIcon();
        initHorizontalImage();
        // Passes the end time just read; starttime was set above, and getServerTime needs both.
        getServerTime(endtime);
        initShopInfo(uname, logo, collectNum);

        // Any other value leaves the real-name badge as it was.
        if ("0".equals(isRealName)) {
            iv_realname_confrim.setVisibility(View.GONE);
        } else if ("1".equals(isRealName)) {
            iv_realname_confrim.setVisibility(View.VISIBLE);
        }
        initPostPriceContainer();
    }


    @Override
    public void onPageSelected(int position) {
        // The counter is 1-based; for example, position 0 of 3 pages shows "1/3".
        shop_detail_img_count.setText((position + 1) + "/" + imageviewList.size());
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {//arg0是图片序号 arg1是arg0偏移百分比 arg2是arg0偏移像素数

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any broadcast with the update action refreshes the price and the bid list.
     */
    public class InnerBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            otherPeoplePostPrice();
        }

    }

    /**
     * @describe 启动广播
     */
    private void initBroadcast() {
        receiver = new InnerBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        // Only this action is matched, so other broadcasts do not reach the receiver.
        intentFilter.addAction("com.garviria.activity.market.NewManOnlyReduceAuctionDetailActivity.update");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        // Marks the screen as active while it is in the foreground. onPause clears it.
        UserStatusManager.isLoaded = true;
        // isStart is null on the first resume because it only comes from the time reply, so the
        // ticker starts only on resumes after a running state has been seen.
        if ("2".equals(isStart))
            timer = AuctionTimeUtils.startTicker(mHandler);
        mFragementPageName = "活动拍卖商品详情";
        // Reloads the detail on every resume, so changes made on screens opened from here, such as
        // an added address or a paid deposit, show up on return.
        visitInternet();
        super.onResume();
    }

    @Override
    public void onPause() {
        UserStatusManager.isLoaded = false;
        if (timer != null)
            timer.cancel();
        mFragementPageName = "活动拍卖商品详情";
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Stops ticks that would otherwise keep updating views and reloading after the screen is
        // gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_auction_goodsdetail_4act);
        // The footer is inflated but never attached here. ll_footer refers to a view inside it,
        // and the handler hides it.
        footerview = View.inflate(this, R.layout.normal_footer, null);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
        ll_footer.setVisibility(View.GONE);
        fl_parent = (FrameLayout) findViewById(R.id.fl_parent);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_start_price = (TextView) findViewById(R.id.tv_start_price);
        tv_add_range = (TextView) findViewById(R.id.tv_add_range);
        tv_pricecarriage = (TextView) findViewById(R.id.tv_pricecarriage);
        tv_now_price = (TextView) findViewById(R.id.tv_now_price);
        tv_post_num = (TextView) findViewById(R.id.tv_post_num);
        mViewPager = (ViewPager) findViewById(R.id.thread_attachs);
        shop_detail_img_count = (TextView) findViewById(R.id.shop_detail_img_count);
        ll_chujia_visibility = (LinearLayout) findViewById(R.id.ll_chujia_visibility);
        ll_post_price_container = (LinearLayout) findViewById(R.id.ll_post_price_container);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_uname = (TextView) findViewById(R.id.tv_uname);
        iv_realname_confrim = (ImageView) findViewById(R.id.iv_realname_confrim);
        tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_end = (TextView) findViewById(R.id.tv_end);
        ll_icon_container = (LinearLayout) findViewById(R.id.ll_icon_container);
        iv_redbag = (ImageView) findViewById(R.id.iv_redbag);
        tv_post_cost = (TextView) findViewById(R.id.tv_post_cost);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        zm_gocenter = (LinearLayout) findViewById(R.id.zm_gocenter);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        tv_observe = (TextView) findViewById(R.id.tv_observe);
        diff_time = (TextView) findViewById(R.id.tv_time);
        tv_jujieshu = (TextView) findViewById(R.id.tv_jujieshu);
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_post = (LinearLayout) findViewById(R.id.ll_post);
        tv_post_text = (TextView) findViewById(R.id.tv_post_text);
        tv_go_bail = (TextView) findViewById(R.id.tv_go_bail);
        // Keeps the keyboard hidden on entry and resizes the window when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initData() {
        // Registers the receiver first, so refresh broadcasts are caught from the start.
        initBroadcast();
        gid = getIntent().getStringExtra("gid");
        tag = getIntent().getStringExtra("tag");
        // mUid must be set before any detail reply arrives, because analysisResult calls equals on
        // it.
        mUid = World.sharedPreferences.getString("uid", "");
        client = new AsyncHttpClient();
        // These three flags are reset here so one-time behavior restarts with each creation: the
        // publish popup, the loading dialog and the single reload after the auction ends.
        isOnCreate = true;
        needRefreshCircle = true;
        canRefresh = true;
    }

    @Override
    protected void initListener() {
        ll_back.setOnClickListener(this);
        ll_chat.setOnClickListener(this);
        zm_gocenter.setOnClickListener(this);
        ll_post.setOnClickListener(this);
        ll_refresh.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_chujia_visibility.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        iv_redbag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_refresh:
                //刷新
                needRefreshCircle = true;
                visitInternet();
                break;
            case R.id.ll_back:
                //返回
                finish();
                break;
            case R.id.ll_post:
                //提交 出价 去保证金
                if (World.Is_login()) {

                    // The winning bidder is checked first, so after the end they see their order
                    // instead of the "ended" toast. strikeuid must be non-null here.
                    if (strikeuid.equals(mUid)) {
                        Intent intent = new Intent(this, BuyerOrderDetailActivity.class);
                        intent.putExtra("ordersn", ordersn);
                        startActivity(intent);
                    }
                    //isEnd =1 拍卖结束
                    else if ("1".equals(isEnd)) {
                        ToastUtil.showToast(NewManOnlyReduceAuctionDetailActivity.this, "拍卖已经结束!");
                    } else if ("0".equals(isEnd)) {
                        // isValid "0" lets the bid go ahead, but only once an address exists.
                        if ("0".equals(isValid)) {
                            if (isAddress) {
                                postPrice();
                            } else {
                                Intent intent = new Intent(this, ReceiveLocationEditActivity.class);
                                intent.putExtra("type", "add");
                                // onActivityResult only calls super, so the new address is picked
                                // up by the reload in onResume rather than by the result.
                                startActivityForResult(intent, 2);
                            }
                        } else if ("1".equals(isValid)) {
                            // isValid "1" asks for confirmation and opens the deposit page,
                            // tagging it as opened from the detail screen.
                            new AbstractDialogFactory() {
                                @Override
                                protected void onConfirm() {
                                    Intent intent = new Intent(NewManOnlyReduceAuctionDetailActivity.this, BailActivity.class);
                                    intent.putExtra("typeWhere", "detail");//从详情跳转去保证金页面的
                                    startActivity(intent);
                                }

                                @Override
                                protected void onCancel() {

                                }
                            }.createTypeSetDialog(this, "温馨提示", validMsg);
                        } else if ("2".equals(isValid)) {
                            // isValid "2" opens the deposit page the same way, but without the
                            // typeWhere extra.
                            new AbstractDialogFactory() {
                                @Override
                                protected void onConfirm() {
                                    Intent intent = new Intent(NewManOnlyReduceAuctionDetailActivity.this, BailActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                protected void onCancel() {

                                }
                            }.createTypeSetDialog(this, "温馨提示", validMsg);
                        } else if ("3".equals(isValid)) {
                            // isValid "3" only shows the server message; confirm and cancel do
                            // nothing.
                            new AbstractDialogFactory() {
                                @Override
                                protected void onConfirm() {

                                }

                                @Override
                                protected void onCancel() {

                                }
                            }.createUpdateDialog(this, "温馨提示", validMsg);
                        }
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ll_chat:
                //私聊
                if (World.Is_login()) {
                    try {
                        // "1" opens the chat. "0" shows the banned-chat dialog, and any other
                        // value does nothing.
                        String disabled = World.sharedPreferences.getString("isGag", "");
                        if ("1".equals(disabled)) {
                            String message = (String) connResult.get("message");
                            String nowpriceConn = "当前价：￥" + connResult.get("nowprice");
                            // This throws when there are no attachments. The catch below logs the
                            // error and no chat opens.
                            String logoConn = (String) attachs.get(0).get("attachment");
                            String gidConn = (String) connResult.get("gid");
                            HashMap<String, Object> settingsParams = new HashMap<>();
                            settingsParams.put("messageConn", message);
                            settingsParams.put("info", nowpriceConn);
                            settingsParams.put("logoConn", logoConn);
                            settingsParams.put("gidConn", gidConn);
                            settingsParams.put("connType", "3");
                            // Clears the previously stored chat data before the new product card
                            // values are passed in.
                            ChattingOperationCustomSample.removeLocalData();//删除之前保存在本地的值
                            ChatLauncher.launchChat(this, target, mUid, settingsParams, "Market");
                        } else if ("0".equals(disabled)) {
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
                } else startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.tv_collect:
                // isLogin is not declared in this class, so it comes from BaseActivity. The other
                // buttons check World.Is_login() instead.
                if (isLogin) {
                    // isCollect "0" means the shop is not followed yet, so a tap follows it; any
                    // other value unfollows.
                    if (isCollect.equals("0")) {
                        shopCollect(shopid);
                    } else {
                        removeShopCollect(shopid);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.zm_gocenter:
                //去商店
                Intent intent = new Intent(this, ShopMainActivity.class);
                intent.putExtra("shopid", shopid);
                // Passes the shop id with type "3" to the shop screen.
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            case R.id.ll_chujia_visibility:
                //跳转到出价列表
                Intent intent2 = new Intent(this, AuctionPostPriceListActivity.class);
                intent2.putExtra("gid", gid);
                intent2.putExtra("isEnd", isEnd);
                intent2.putExtra("priceNum", priceNum);
                // Passes isAct as true, along with the auction's end state and bidder count, to
                // the bid list screen.
                intent2.putExtra("isAct", true);
                startActivity(intent2);
                break;
            case R.id.ll_share:
                //分享
                View viewParent = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
                if (World.Is_login()) {
                    // A uid of "0" opens no share window at all.
                    if (!"0".equals(mUid)) {
                        // The seller gets the red-bag share type and other users get the normal
                        // type.
                        if (target.equals(mUid)) {
                            new ShareWindows(NewManOnlyReduceAuctionDetailActivity.this, mDialog, gid, "redBagShareJungle").showShareWindow(fl_parent, viewParent, shareTitle, shareMessage, shareImage, shareUrl);
                        } else {
                            new ShareWindows(NewManOnlyReduceAuctionDetailActivity.this, mDialog, gid, "normal").showShareWindow(fl_parent, viewParent, shareTitle, shareMessage, shareImage, shareUrl);
                        }
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.iv_redbag:
                // Tapping the red bag only hides it; nothing else is opened.
                iv_redbag.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 其他人的出价和自己的出价 要刷新列表和price
     */
    private void otherPeoplePostPrice() {
        // Asks the refresh endpoint for the newest price and bid list. The parsed map goes to
        // mHandler, which routes it by its flag.
        String url = UserStatusManager.apiUrl + "&mod=Activity&act=refresh";
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("gid", gid);
            param.put("auth", mAuth);
            mSimpleTask = new SimpleTask(this, param, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject object) {
                    return ResponseParser.getInstance().parseAuctionRefresh(object);
                }
            };
            // Runs without a dialog, because it is triggered in the background by broadcasts and
            // after bids.
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 访问网络数据
     */
    private void visitInternet() {
        // Full detail request. The reply goes to mHandler and then to analysisResult.
        String url = UserStatusManager.apiUrl + "&mod=Activity&act=decAuctionDetail";
        if (World.isNetWorkConnect(this)) {
            // Each call starts over from page 1 with an empty temp list.
            tempList.clear();
            page = 1;
            final HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("gid", gid);
            param.put("auth", mAuth);
            param.put("page", page);
            mSimpleTask = new SimpleTask(this, param, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject object) {
                    // After the first reply or error, later reloads from onResume or the handler
                    // run without the loading dialog until the refresh button sets the flag again.
                    needRefreshCircle = false;
                    return ResponseParser.getInstance().parseAuctionGoodsDetail2(object);
                }

                @Override
                protected void onError(String str) {
                    super.onError(str);
                    needRefreshCircle = false;
                }
            };

            if (needRefreshCircle) {//需要时才显示加载动画
                mSimpleTask.setShowDialog(true);
            } else {
                mSimpleTask.setShowDialog(false);
            }
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    //获取服务器时间
    private void getServerTime(final String endTime) {
        // Uses the server clock instead of the phone's, so the auction phase does not depend on
        // the device time. Both times are logged below for comparison.
        if (World.isNetWorkConnect(this)) {
            String url = UserStatusManager.apiUrl + "&mod=Auction&act=currentTime&auth=" + mAuth;
            client.get(url, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseByte) {
                    String content = null;
                    // Without both times, nothing changes: the phase and button keep their last
                    // state.
                    if (endTime != null && starttime != null) {
                        try {
                            JSONObject json = new JSONObject(new String(responseByte));
                            content = json.getString("currentTime").trim();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // currentTime is compared with Date.getTime(), so the server value is used
                        // as epoch milliseconds; -1 when the reply has none.
                        currentTime = content != null ? Long.parseLong(content) : -1;
                        // Both times must use this pattern; a parse failure leaves that Date null
                        // and skips the phase logic.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date end = null;
                        Date start = null;
                        long diff = 0;
                        try {
                            end = simpleDateFormat.parse(endTime);
                            start = simpleDateFormat.parse(starttime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (currentTime != -1 && end != null && start != null) {
                            // Example: start 10:00, end 10:30, server 10:10. Then temp1 is -600000
                            // and temp2 is 1200000, so the auction counts as running with 20
                            // minutes left.
                            long temp1 = start.getTime() - currentTime;
                            long temp2 = end.getTime() - currentTime;
                            if (temp1 > 0) {//未开始
                                isStart = "1";
                                diff = temp1;
                                tv_jujieshu.setVisibility(View.VISIBLE);
                                tv_jujieshu.setText("距活动开始还剩");
                                // The bid button stays disabled before the start.
                                ll_post.setEnabled(false);
                                tv_post_text.setText("立即竞拍");
                                tv_end.setVisibility(View.GONE);
                                tv_post_cost.setVisibility(View.VISIBLE);
                            } else if (temp2 > 0) {//进行中
                                isStart = "2";
                                diff = temp2;
                                tv_jujieshu.setVisibility(View.VISIBLE);
                                tv_jujieshu.setText("距活动结束还剩");
                                ll_post.setEnabled(true);
                                tv_post_text.setText("立即竞拍");
                                tv_end.setVisibility(View.GONE);
                                tv_post_cost.setVisibility(View.VISIBLE);
                            } else {//已结束
                                // diff is zero or negative here. A negative diff starts no timer,
                                // and zero starts one that ends at once; its onFinish does nothing
                                // while isStart is "3".
                                diff = temp2;
                                isStart = "3";
                                tv_jujieshu.setVisibility(View.GONE);
                                // After the end, only the winner can press the button, and it
                                // opens the order view.
                                if (strikeuid.equals(mUid)) {
                                    ll_post.setEnabled(true);
                                    tv_post_text.setText("查看订单");
                                } else {
                                    ll_post.setEnabled(false);
                                    tv_post_text.setText("竞拍结束");
                                }
                                tv_end.setVisibility(View.VISIBLE);
                                tv_post_cost.setVisibility(View.GONE);
                            }
                            LogUtils.log(TAG, "starttime:" + start.getTime());
                            LogUtils.log(TAG, "endtime:" + end.getTime());
                            LogUtils.log(TAG, "currentTime:" + currentTime);
                            LogUtils.log(TAG, "diffTime:" + diff);
                            LogUtils.log(TAG, "phoneCurrentTime:" + System.currentTimeMillis());
                            // Stops the old countdown so two timers never write the same label.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            if (diff >= 0) {
                                // Ticks once per second until the remaining milliseconds reach
                                // zero.
                                countDownTimer = new CountDownTimer(diff, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1
                                        // second, and the label shows "25小时1分1秒".
                                        long day = millisUntilFinished / (1000 * 60 * 60 * 24);
                                        long hour = (millisUntilFinished - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                        long min = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60);
                                        long s = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - min * (1000 * 60)) / 1000;
                                        if (day >= 1f) {//只要有一天 天数折算进小时
                                            hour += day * 24;
                                        }
                                        diff_time.setText(hour + "小时" + min + "分" + s + "秒");

                                    }

                                    @Override
                                    public void onFinish() {
                                        // When the wait for the start is over, the reload runs
                                        // getServerTime again, which then counts down to the end.
                                        if ("1".equals(isStart)) {
                                            diff_time.setText("拍卖要开始啦");
                                            countDownTimer.cancel();
                                            visitInternet();
                                        } else if ("2".equals(isStart)) {
                                            diff_time.setText("拍卖已结束");
                                            visitInternet();
                                        }

                                    }
                                }.start();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                    // Re-enables bidding so a failed time request does not leave the button
                    // locked.
                    Toast.makeText(NewManOnlyReduceAuctionDetailActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    ll_post.setEnabled(true);
                }
            });
        } else
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();

    }


    /**
     * 提交出价网络访问
     */
    private void postPrice() {
        String url = UserStatusManager.apiUrl + "&mod=Activity&act=addPrice";
        if (World.isNetWorkConnect(this)) {
            // Disabled to block a second tap while the bid is pending. onError enables it again;
            // on success, the refresh reply and getServerTime set it again from the phase.
            ll_post.setEnabled(false);
            final HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("gid", gid);
            param.put("auth", mAuth);
            mSimpleTask = new SimpleTask(this, param, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject object) {
                    try {
                        // Status 1 confirms the bid and starts a refresh. Any other status shows
                        // nothing from here.
                        if (object.getInt("status") == 1) {
                            ToastUtil.showToast(NewManOnlyReduceAuctionDetailActivity.this, "出价成功");
                            otherPeoplePostPrice();//自己出价后也要刷新出价列表
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Returning null means the handler's HashMap check fails, so this reply causes
                    // no further UI work.
                    return null;
                }

                @Override
                protected void onError(String str) {
                    ll_post.setEnabled(true);
                    super.onError(str);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 收藏商店
     *
     * @param shopid 商店ID
     */
    private void shopCollect(String shopid) {
        // The reply is parsed for the handler, which on status 1 shows the message and reloads the
        // detail.
        String url = UserStatusManager.apiUrl + "&mod=Shop&act=shopCollect";
        if (World.isNetWorkConnect(this)) {
            final HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("gid", gid);
            param.put("auth", mAuth);
            param.put("shopid", shopid);
            mSimpleTask = new SimpleTask(this, param, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject object) {
                    return ResponseParser.getInstance().parseShopCollect(object);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除商店关注
     *
     * @param shopid 商店ID
     */
    private void removeShopCollect(String shopid) {
        // Works like shopCollect, calling the shop removal endpoint with the same parameters.
        String url = UserStatusManager.apiUrl + "&mod=Shop&act=removeCollect";
        if (World.isNetWorkConnect(this)) {
            final HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("gid", gid);
            param.put("auth", mAuth);
            param.put("shopid", shopid);
            mSimpleTask = new SimpleTask(this, param, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject object) {
                    return ResponseParser.getInstance().parseRemoveShopCollect(object);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the image pager from the reply's attachments. The first attachment's size sets the
     * page height for every image page.
     */
    private void initHorizontalImage() {
        attachs = (ArrayList<HashMap<String, Object>>) result.get("attachs");
        if (null != attachs && attachs.size() > 0) {
            int width = (int) attachs.get(0).get("width");
            int height = (int) attachs.get(0).get("height");
            int realHeight;
            //按屏幕宽度的整数倍缩放高度
            if (width > World.width) {
                realHeight = Math.round((float) height / Math.round((float) width / World.width));
            } else {
                realHeight = height * Math.round((float) World.width / width);
            }
            // A video item gets a square pager as wide as the screen.
            if (isVideo) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(World.width, World.width);
                mViewPager.setLayoutParams(layoutParams);
            } else {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(World.width, realHeight);
                mViewPager.setLayoutParams(layoutParams);
            }
            //--------------------是否是视屏类型----------------
            if (null != attachs && attachs.size() > 0) {
                imageviewList = new ArrayList<View>();
                shop_detail_img_count.setText("1/" + attachs.size());
                // Full-size image URLs for the full-screen viewer. Every click listener captures
                // this same list.
                final ArrayList<String> list = new ArrayList<String>();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(World.width, realHeight);
                FrameLayout.LayoutParams params_video = new FrameLayout.LayoutParams(World.width, World.width);
                //显示是否点击图片 判断是否是视频
                if (isVideo) {
                    for (int i = 0; i < attachs.size(); i++) {
                        if (i == 0) {
                            //如果是第一张图 并且是视频 则是动态图
                            final FrameLayout frameLayout = (FrameLayout) View.inflate(this, R.layout.item_videoview, null);
                            final VideoView videoView = (VideoView) frameLayout.findViewById(R.id.preview);
                            final ImageView recordPlay = (ImageView) frameLayout.findViewById(R.id.record_play);
                            final ProgressBar progressBar = (ProgressBar) frameLayout.findViewById(R.id.progressBar);
                            final SimpleDraweeView themeImage = (SimpleDraweeView) frameLayout.findViewById(R.id.record_theme_image);
                            videoView.setLayoutParams(params_video);
                            themeImage.setLayoutParams(params_video);
                            videoView.setVideoPath(attachs.get(i).get("videoUrl").toString());
                            themeImage.setImageURI(Uri.parse(attachs.get(i).get("attachment").toString()));
                            themeImage.setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            recordPlay.setVisibility(View.GONE);

                            // Tapping the video toggles between playing and paused.
                            videoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (videoView.isPlaying()) {
                                        videoView.pause();
                                    } else {
                                        videoView.start();
                                    }
                                }
                            });
                            // Once the video is ready, the spinner is swapped for the play icon
                            // over the cover image.
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    progressBar.setVisibility(View.GONE);
                                    themeImage.setVisibility(View.VISIBLE);
                                    recordPlay.setVisibility(View.VISIBLE);
                                }
                            });

                            // The play icon shows only while the video is not playing.
                            videoView.setOnPlayStateListener(new VideoView.OnPlayStateListener() {
                                @Override
                                public void onStateChanged(boolean isPlaying) {
                                    if (isPlaying) {
                                        progressBar.setVisibility(View.GONE);
                                        recordPlay.setVisibility(View.GONE);
                                    } else {
                                        recordPlay.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    recordPlay.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                            imageviewList.add(frameLayout);
                        } else {
                            list.add(UserStatusManager.thumbUrl750x0 + attachs.get(i).get("attachment").toString());//装入所有图片 为了大图查看功能
                            final SimpleDraweeView img = new SimpleDraweeView(this);
                            img.setLayoutParams(params);
                            img.setImageURI(Uri.parse(UserStatusManager.thumbUrl750x0 + attachs.get(i).get("attachment").toString()));
                            // The video at 0 is not in list, so picture i is list's i - 1.
                            final int position = i - 1;
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PublicMethodUtil.getInstance().openImagePager(NewManOnlyReduceAuctionDetailActivity.this, position, list);
                                }
                            });
                            imageviewList.add(img);
                        }
                    }
                } else {
                    // No video, so every attachment becomes an image page whose index matches its
                    // place in the list.
                    for (int i = 0; i < attachs.size(); i++) {
                        list.add(UserStatusManager.thumbUrl750x0 + attachs.get(i).get("attachment").toString());//装入所有图片 为了大图查看功能
                        SimpleDraweeView img = new SimpleDraweeView(this);
                        img.setLayoutParams(params);
                        img.setImageURI(Uri.parse(UserStatusManager.thumbUrl750x0 + attachs.get(i).get("attachment").toString()));
                        final int position = i;
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublicMethodUtil.getInstance().openImagePager(NewManOnlyReduceAuctionDetailActivity.this, position, list);
                            }
                        });

                        imageviewList.add(img);
                    }
                }
                MyPagerAdapter mPagerAdapter = new MyPagerAdapter(imageviewList, 2);
                mViewPager.setAdapter(mPagerAdapter);
                // Keeps the page counter in step with swipes.
                mViewPager.setOnPageChangeListener(this);
            }
        }
    }

    /**
     * Rebuilds the icon row from the reply's "icon" list. Views are removed first so reloads do
     * not add duplicates.
     */
    private void initIcon() {
        ll_icon_container.removeAllViews();
        ArrayList<HashMap<String, Object>> iconList = (ArrayList<HashMap<String, Object>>) result.get("icon");
        if (iconList == null || iconList.size() <= 0)
            return;
        for (final HashMap<String, Object> item : iconList) {
            FrameLayout itemicon = (FrameLayout) View.inflate(this, R.layout.item_title_image, null);
            ImageView iv = (ImageView) itemicon.findViewById(R.id.iv_item_title_image);
            World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + item.get("logo"), iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) item.get("url");
                    String title = (String) item.get("title");
                    // Only an empty url string is skipped; any other value opens the browser
                    // screen.
                    if (!"".equals(url)) {
                        Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
            });
            ll_icon_container.addView(itemicon);
        }
    }

    /**
     * Redraws every bid row from postList. The container is cleared first, so each reply replaces
     * the rows instead of appending.
     */
    private void initPostPriceContainer() {
        ll_post_price_container.removeAllViews();
        if (postList.size() > 0) {
            for (int i = 0; i < postList.size(); i++) {
                View item = View.inflate(getApplicationContext(), R.layout.item_auction_goodsdetail_list, null);
                final ImageView iv_avatar = (ImageView) item.findViewById(R.id.iv_avatar);
                TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
                TextView tv_price = (TextView) item.findViewById(R.id.tv_price);
                ImageView iv_state = (ImageView) item.findViewById(R.id.iv_state);
                TextView tv_time = (TextView) item.findViewById(R.id.tv_time);
                tv_name.setText((String) postList.get(i).get("uname"));
                tv_time.setText((String) postList.get(i).get("auctionTime"));
                tv_price.setText((String) postList.get(i).get("message"));
                World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + postList.get(i).get("avatar"), iv_avatar);

                // The top row shows "成交" when the auction has ended and "领先" while it runs. Every
                // other row shows "出局". The ended check uses the isEnd field from the last detail
                // reply.
                if ("1".equals((String) postList.get(i).get("isTop"))) {//最新出价
                    if ("1".equals(isEnd)) {//结束显示成交
                        iv_state.setBackgroundResource(R.drawable.chengjiao);
                    } else if ("0".equals(isEnd)) {//进行中显示领先
                        iv_state.setBackgroundResource(R.drawable.lingxian);
                    }
                } else {
                    iv_state.setBackgroundResource(R.drawable.chuju);
                }
                // The listener reads postList when it is clicked, so it sees whatever list the
                // latest reply stored.
                final int position = i;
                iv_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewManOnlyReduceAuctionDetailActivity.this, PersonInfoOtherCenterActivity.class);
                        intent.putExtra("uid", (String) postList.get(position).get("uid"));
                        startActivity(intent);
                    }
                });

                ll_post_price_container.addView(item);
            }
        }
    }

    /**
     * Fills the shop header. The follow label depends on isCollect, so isCollect must be set
     * first.
     */
    private void initShopInfo(String uname, String logo, String collectNum) {
        if ("0".equals(isCollect)) {
            tv_collect.setText("＋ 关注");
        } else {
            tv_collect.setText("已关注");
        }
        tv_collect_num.setText("关注：" + collectNum + "人");
        // This writes to the shop logo field. The same-named local in initPostPriceContainer does
        // not affect it.
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + logo, iv_avatar);
        tv_uname.setText(uname);
    }

    //自拍红包弹窗
    private void publishPopupWindow() {
        // A seller with a red bag ("1") gets the red-bag popup with style 2; everyone else gets
        // the normal popup with style 1.
        if (World.Is_login()) {
            if ("1".equals(havePacket)) {
                new ShareWindows(NewManOnlyReduceAuctionDetailActivity.this, mDialog, gid, "redBagShareJungle").showRedBagShareWindow(fl_parent, 2, shareTitle, shareMessage, shareImage, shareUrl);
            } else {
                new ShareWindows(NewManOnlyReduceAuctionDetailActivity.this, mDialog, gid, "normal").showRedBagShareWindow(fl_parent, 1, shareTitle, shareMessage, shareImage, shareUrl);
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

}
