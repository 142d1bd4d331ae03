/*
 * Runs a shop's home screen. The screen has a header with the cover, logo, name, follower count,
 * seller marks and a coupon row, plus a sticky two-tab pager for the shop's goods and auctions.
 * initView binds the views and hides the top bar, and StickyNavLayout's scroll percent later fades
 * that bar in. initData registers a broadcast receiver, builds the pager for shopid, picks the
 * starting tab from the intent's "type" extra and calls request. request loads the shop detail
 * into the shared map field, which the follow, contact and share taps need. request runs again
 * from the handler, from onResume's one-shot flag and from the receiver.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dordeno.garviria.R;
import com.gxz.library.StickyNavLayout;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.ShopSetActivity;
import com.garviria.adapter.market.ShopMainAdapter;
import com.garviria.api.ResponseParser2;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncHttpResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.net.ActionTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *  小店首页
 */
public class ShopMainActivity extends BaseActivity implements View.OnClickListener {

    //Handler
    private Handler mHandler = new UserInfoHandler(this) {
        // Expects msg.obj to be a HashMap with an int "status" and a String "msg". A status of 1
        // reloads the shop. The message is shown in a dialog whatever the status.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    if (hashMap != null) {
                        int status = (int) hashMap.get("status");
                        String msgResult = (String) hashMap.get("msg");
                        if (status == 1) {
                            // Reloading first means the dialog's text shows over header data that
                            // has already been refreshed.
                            request();
                        }
                        mHintDialog.createUpdateDialog(ShopMainActivity.this, "温馨提示", msgResult);
                    }

                    break;

            }
        }
    };
    /**
     * The pager adapter for the two tabs. onDestroy clears it and sets it to null.
     */
    private ShopMainAdapter nodeAdapter;
    //控件
    private LinearLayout jg_ll_back;
    private TextView shop_more;
    private ImageView shop_store_lager_img;
    private ImageView shop_store_img;
    private TextView shop_store_name;
    private TextView shop_store_count;
    private LinearLayout ll_shop_collect;
    private TextView tv_shop_collect;
    private LinearLayout ll_conn_buyer;
    private LinearLayout ll_bottom_visibility;
    /**
     * Loading dialog created in initView. It goes to ShareWindows, and onStart dismisses it when
     * shareStarted is 1.
     */
    private Dialog mDialog;
    /**
     * Shop detail parsed by request. It stays null until the first successful response, and the
     * follow and contact taps do nothing while it is null.
     */
    private Map<String, Object> map;
    /**
     * Follow state as text. "0" means not followed and any other value means followed. The follow
     * tap flips it between "0" and "1".
     */
    private String isCollects;
    private LinearLayout shop_main_ll_marks;
    private LinearLayout ll_coupon_parent;
    private LinearLayout ll_coupon;
    /**
     * Starts as "" but is overwritten by the "shopid" extra. That extra can be null if the intent
     * lacks it.
     */
    private String shopid = "";
    /**
     * Copied from the response's "isShoper". "0" shows the bottom bar, and any other non-null
     * value lets a cover tap open ShopSetActivity.
     */
    private String isShoper;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private StickyNavLayout id_stick;
    private RelativeLayout rl_head;
    private TextView zm_tv_header;
    private View line;
    /**
     * The shop owner's uid from the response. It is passed to ChatLauncher as the chat target.
     */
    private String targetUid;
    private LinearLayout ll_parent;
    private View popshare;
    private AbstractDialogFactory mHintDialog;
    /**
     * The registered receiver. It is kept so onDestroy can unregister it once and then clear it.
     */
    private InnerBroadCast receiver;

    private void initSlidingLayout() {
        // The tab layout uses a custom tab view, the theme color for the indicator, a white
        // background and tabs spread evenly across the width.
        mSlidingTabLayout.setCustomTabView(R.layout.shop_slidingtab_custom_tab_item_zy, R.id.tv_slide_new);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        mSlidingTabLayout.setDistributeEvenly(true);

        mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onTabItemClick(View view, int position) {
                // A tab tap is only logged. Page switching is left to setViewPager in initData.
                LogUtils.log("paramView", position + "");
            }
        });
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_shop_main);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.id_stickynavlayout_indicator);

        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        line = (View) findViewById(R.id.line);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);//返回
        shop_more = (TextView) findViewById(R.id.shop_more);//分享
        id_stick = (StickyNavLayout) findViewById(R.id.id_stick);
        shop_store_lager_img = (ImageView) findViewById(R.id.shop_store_lager_img);//大图
        shop_store_img = (ImageView) findViewById(R.id.shop_store_img);//小店图标
        shop_store_name = (TextView) findViewById(R.id.shop_store_name);//小店名称
        shop_store_count = (TextView) findViewById(R.id.shop_store_count);//关注数量

        ll_shop_collect = (LinearLayout) findViewById(R.id.ll_shop_collect);//收藏
        tv_shop_collect = (TextView) findViewById(R.id.tv_shop_collect);//显示收藏、取消收藏文字
        ll_conn_buyer = (LinearLayout) findViewById(R.id.ll_conn_buyer);//联系卖家
        ll_bottom_visibility = (LinearLayout) findViewById(R.id.ll_bottom_visibility);//底部布局
        shop_main_ll_marks = (LinearLayout) findViewById(R.id.shop_main_ll_marks);//动态添加标志
        ll_coupon_parent = (LinearLayout) findViewById(R.id.ll_coupon_parent);//优惠券的父布局
        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);//小店优惠券的布局
        // The loading dialog is created here but not shown here.
        mDialog = UserStatusManager.createLoadingDialog(ShopMainActivity.this, "正在加载中......");
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        popshare = getLayoutInflater().inflate(R.layout.popupwindow_share, null);

        initSlidingLayout();
        // The top bar and its title start fully transparent. scrollPercent in initListener fades
        // them in as the sticky layout scrolls.
        rl_head.setAlpha(0);
        zm_tv_header.setAlpha(0);
    }

    @Override
    protected void initData() {
        initBroadcast();

        // Hint dialog used by the handler. Its confirm and cancel callbacks do nothing, so it only
        // displays text.
        mHintDialog = new AbstractDialogFactory() {
            @Override
            protected void onConfirm() {

            }

            @Override
            protected void onCancel() {

            }
        };
        String from = "";
        Intent intent = getIntent();
        if (intent != null) {
            shopid = intent.getStringExtra("shopid");
            from = intent.getStringExtra("type");
        }
        ArrayList<String> titles = new ArrayList<>();

        titles.add("商品");
        titles.add("拍卖");
        // A limit of 2 keeps both tabs' fragments alive while the user switches between them.
        mViewPager.setOffscreenPageLimit(2);
        nodeAdapter = new ShopMainAdapter(getSupportFragmentManager(), titles, shopid);
        mViewPager.setAdapter(nodeAdapter);
        // The tabs are linked to the pager only after the adapter is set, so the tab titles come
        // from the adapter.
        if (mSlidingTabLayout != null && mViewPager != null)
            mSlidingTabLayout.setViewPager(mViewPager);
        // A "type" of "3" opens the auction tab at index 1. "2", anything else or a missing extra
        // opens the goods tab at index 0.
        if ("2".equals(from)) {
            mViewPager.setCurrentItem(0);
        } else if ("3".equals(from)) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(0);
        }
        request();
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        shop_more.setOnClickListener(this);
        shop_store_lager_img.setOnClickListener(this);
        ll_shop_collect.setOnClickListener(this);//关注按钮
        ll_conn_buyer.setOnClickListener(this);

        id_stick.setOnStickStateChangeListener(new StickyNavLayout.onStickStateChangeListener() {
            @Override
            public void isStick(boolean isTop) {
                // The divider line is visible only while the tab strip is stuck at the top. When
                // the strip scrolls back down, the line becomes INVISIBLE and still keeps its
                // space.
                if (isTop) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.INVISIBLE);
                }


            }

            @Override
            public void scrollPercent(float percent) {
                LogUtils.log("percent", percent + "");
                // The percent value is used directly as alpha. For example, 0.5 makes the bar and
                // title half opaque.
                rl_head.setAlpha(percent);
                zm_tv_header.setAlpha(percent);
            }
        });
    }

    private void initBroadcast() {
        receiver = new InnerBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver's onReceive reloads only when the action equals "IsShopRefresh".
        intentFilter.addAction("com.garviria.adapter.market.ShopMainActivity.update");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A shareStarted of 1 is a one-shot flag: the loading dialog is closed and the flag is reset
        // so this runs only once.
        if (UserStatusManager.shareStarted == 1) {
            if (mDialog != null && !isFinishing()) {
                mDialog.dismiss();
                mDialog.cancel();
            }
            UserStatusManager.shareStarted = 0;
        }
    }

    @Override
    protected void onResume() {
        StatService.a(this, "小店首页");
        super.onResume();
        // A shopHomeNeedsReload of 1 is a one-shot flag meaning the shop data changed elsewhere, so the
        // shop reloads once and the flag is reset.
        if (UserStatusManager.shopHomeNeedsReload == 1) {
            request();
            UserStatusManager.shopHomeNeedsReload = 0;
        }
    }

    @Override
    protected void onPause() {
        StatService.b(this, "小店首页");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, and the field is set to null so
        // this runs only once.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
        if (getSupportFragmentManager() != null) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    getSupportFragmentManager().beginTransaction().detach(fragment);
                    getSupportFragmentManager().beginTransaction().remove(fragment);
                }
            }
        }
        // The pager adapter is cleared and released after the fragment loop.
        if (nodeAdapter != null) {
            nodeAdapter.clear();
            nodeAdapter = null;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.shop_store_lager_img://更换背景封面图
                if (World.Is_login()) {//已登录
                    // Only a visitor who is logged in and whose isShoper is non-null and not "0"
                    // is sent to ShopSetActivity. Other logged-in users get no response from the
                    // tap.
                    if (isShoper != null && !isShoper.equals("0")) {//卖家自己的小店，点击更换大图
                        Intent intent = new Intent(ShopMainActivity.this, ShopSetActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(ShopMainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_shop_collect://关注
                // A follow tap needs map, because the shop id sent with the action comes from the
                // loaded detail and not from the shopid field.
                if (map != null) {
                    if (World.Is_login()) {//已登录
                        // The label and isCollects change at once, before ActionTask replies.
                        // Action code 11 is sent for follow and 12 for unfollow. An IsShopRefresh
                        // broadcast goes out in both cases.
                        if (isCollects.equals("0")) {
                            isCollects = "1";
                            tv_shop_collect.setText("已关注");
                            ActionTask actionTask = new ActionTask(ShopMainActivity.this, mHandler, 11, map.get("shopid").toString());
                            actionTask.sendRequest();
                            ThreadActions.getInstance().broadcastAction(ShopMainActivity.this, "IsShopRefresh", "");
                        } else {
                            isCollects = "0";
                            tv_shop_collect.setText("＋关注");
                            ActionTask actionTask2 = new ActionTask(ShopMainActivity.this, mHandler, 12, map.get("shopid").toString());
                            actionTask2.sendRequest();
                            ThreadActions.getInstance().broadcastAction(ShopMainActivity.this, "IsShopRefresh", "");
                        }
                    } else {
                        Intent intent = new Intent(ShopMainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_conn_buyer://联系卖家
                if (map != null) {
                    if (World.Is_login()) {//已登录
                        try {
                            // The "isGag" preference decides the result. "1" opens a chat with the
                            // shop owner and "0" shows the muted notice. Any other value,
                            // including the default "", does nothing.
                            String isGag = World.sharedPreferences.getString("isGag", "");
                            if ("1".equals(isGag)) {
                                String uid = World.sharedPreferences.getString("uid", "");
                                ChatLauncher.launchChat(ShopMainActivity.this, targetUid, uid);
                            } else if ("0".equals(isGag)) {
                                AbstractDialogFactory mHintDialog = new AbstractDialogFactory() {
                                    @Override
                                    protected void onConfirm() {

                                    }

                                    @Override
                                    protected void onCancel() {

                                    }
                                };
                                mHintDialog.createUpdateDialog(ShopMainActivity.this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
                            }
                        } catch (Exception e) {
                            // Any exception from reading preferences or launching the chat is
                            // logged, and the tap is otherwise ignored.
                            LogUtils.log("ShopMianActivity", e.toString());
                        }
                    } else {
                        Intent intent = new Intent(ShopMainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.shop_more:
                if (World.Is_login()) {//已登录
                    if (map != null) {
                        String shareUrl = (String) map.get("shareUrl");
                        String shareTitle = (String) map.get("shareTitle");
                        String shareMessage = (String) map.get("shareMessage");
                        String shareImage = (String) map.get("shareImage");
                        // The share window opens only when the response gave a non-empty shareUrl.
                        // Title, message and image may still be null.
                        if (shareUrl != null && !"".equals(shareUrl)) {
                            ShareWindows mShareWindows = new ShareWindows(ShopMainActivity.this, mDialog, shopid, "normal");
                            mShareWindows.showShareWindow(ll_parent, popshare, shareTitle, shareMessage, shareImage, shareUrl);
                        }
                    }
                } else {
                    //进入登录界面
                    Intent intent = new Intent(ShopMainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 请求小店首页信息
     */
    private void request() {
        // A new client is made on each call. Reloads from the handler, onResume or the receiver
        // each start their own request.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String urlDatail = UserStatusManager.apiUrl + "&mod=Shop&act=shopIndex";
        String auth = World.sharedPreferences.getString("auth", "");
        // If adding a parameter throws, the error is logged and the request is still sent with
        // whatever parameters were added. The "type" parameter is always 2.
        try {
            params.put("auth", auth);
            params.put("shopid", shopid);
            params.put("type", 2);
        } catch (Exception e) {
            LogUtils.log("e", e.toString());
        }
        client.a(urlDatail, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    JSONObject jsonobject = new JSONObject(new String(responseBody));
                    // A parse result of null closes the screen, as the else branch shows. Any
                    // exception later in this block is logged below, and the rest of the UI
                    // updates are skipped. For example, a missing "isShoper" throws at the equals
                    // call.
                    map = ResponseParser2.getInstance().parseShopDetail(jsonobject);
                    LogUtils.log("返回值", new String(responseBody));
                    if (map != null) {
                        // 加载图片
                        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl640 + ((String) map.get("cover")), shop_store_lager_img);//大图
                        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + ((String) map.get("logo")), shop_store_img);//小店图标
                        shop_store_name.setText((String) map.get("title"));//小店名称
                        zm_tv_header.setText((String) map.get("title"));//小店名称
                        shop_store_count.setText("关注 " + (String) map.get("collects"));//关注数量
                        isShoper = (String) map.get("isShoper");
                        targetUid = (String) map.get("uid");
                        // A value of "0" shows the bottom follow and contact bar. Any other value
                        // hides it.
                        if (isShoper.equals("0")) {
                            ll_bottom_visibility.setVisibility(View.VISIBLE);
                        } else {
                            ll_bottom_visibility.setVisibility(View.GONE);
                        }
                        isCollects = map.get("isCollects").toString();
                        if (isCollects.equals("0")) {//未关注
                            tv_shop_collect.setText("+关注");
                        } else {
                            tv_shop_collect.setText("已关注");
                        }
                        List<HashMap<String, Object>> markList = (List<HashMap<String, Object>>) map.get("sellerIcon");
                        PublicMethodUtil.getInstance().showLogoLinks(ShopMainActivity.this, shop_main_ll_marks, markList);
                        List<HashMap<String, Object>> couponList = (List<HashMap<String, Object>>) map.get("couponList");
                        // Old coupon views are removed first, so calling request again replaces
                        // the coupon row and does not add duplicates.
                        if (ll_coupon.getChildCount() > 0) {
                            ll_coupon.removeAllViews();
                        }
                        if (couponList != null && couponList.size() > 0) {
                            ll_coupon_parent.setVisibility(View.VISIBLE);

                            // Each coupon is sized from the screen width. With a width of 1080, it
                            // is 1080/2.5 = 432 wide and 1080/5 = 216 high. One LayoutParams
                            // object is shared by all coupon views.
                            double coupon_layout_width = World.width / 2.5;//布局宽度
                            double coupon_layout_height = World.width / 5;//布局高度
                            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) coupon_layout_width, (int) coupon_layout_height);
                            for (int i = 0; i < couponList.size(); i++) {
                                // Inside this loop, map means the current coupon entry and hides
                                // the shop-detail field of the same name.
                                HashMap<String, Object> map = couponList.get(i);
                                final String couponId = (String) map.get("couponid");
                                String couponAmount = (String) map.get("couponAmount");
                                String limitAmount = (String) map.get("limitAmount");
                                String isget = (String) map.get("isget");
                                View view = getLayoutInflater().inflate(R.layout.item_isget_coupon, null);
                                LinearLayout ll_isget_coupon = (LinearLayout) view.findViewById(R.id.ll_isget_coupon);
                                TextView tv_coupon_price = (TextView) view.findViewById(R.id.tv_coupon_price);
                                TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                                TextView have_get_coupon = (TextView) view.findViewById(R.id.have_get_coupon);
                                tv_coupon_price.setText(couponAmount);
                                tv_money.setText("满" + limitAmount + "使用");

                                ll_isget_coupon.setLayoutParams(params);
                                // An isget of "1" shows the claimable background with the claimed
                                // label hidden. "0" shows the used background and label. Any other
                                // value keeps the layout's default look.
                                if ("1".equals(isget)) {//可领取
                                    ll_isget_coupon.setBackgroundResource(R.drawable.can_use_coupon);
                                    have_get_coupon.setVisibility(View.GONE);
                                } else if ("0".equals(isget)) {//已经使用
                                    ll_isget_coupon.setBackgroundResource(R.drawable.used_coupon);
                                    have_get_coupon.setVisibility(View.VISIBLE);
                                }
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //领取优惠券
                                        if (World.Is_login()) {
                                            String auth = World.sharedPreferences.getString("auth", "");
                                            // Claiming sends auth and couponId in the URL query.
                                            // The result is delivered to mHandler through
                                            // PublicMethodUtil.
                                            String url = UserStatusManager.apiUrl + "&mod=Shop&act=getCoupon&auth=" + auth + "&couponid=" + couponId;
                                            PublicMethodUtil.getInstance().requestUrl(ShopMainActivity.this, mHandler, url, true);
                                        } else {//进入登录页面
                                            Intent intent = new Intent(ShopMainActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }

                                    }
                                });
                                ll_coupon.addView(view);
                            }
                        } else {
                            ll_coupon_parent.setVisibility(View.GONE);
                        }
                        // Called last, after the header text, marks and coupon row have changed.
                        id_stick.updateTopViews();
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    LogUtils.log("///", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Only a toast is shown on failure. The previous map and header contents stay as
                // they were.
                Toast.makeText(ShopMainActivity.this, "网络异常，请检查网络失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 收到刷新广播后重新请求小店信息
     */
    public class InnerBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log("BroadCast", "广播调用到了");
            // The action is compared only after checking that the intent is non-null. A matching
            // action reloads the shop detail through request.
            if (intent != null && intent.getAction().equals("IsShopRefresh")) {
                request();
            }
        }
    }
}
