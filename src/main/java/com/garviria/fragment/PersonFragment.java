/*
 * Builds the signed-in user's personal-center screen and sends each tappable row to its own page.
 * initView inflates the layout, finds the views, gives six section rows one shared height taken
 * from World.width, and registers this fragment as their click listener. initData and onRefresh
 * build the index URL from the auth token and call getUserInfo. getUserInfo parses the JSON reply
 * into the header, badges, achievements and level, and it also sets isShop, myGoldUrl and
 * goldTaskUrl, which onClick reads later. Until one reply succeeds, the auction and gold rows do
 * nothing when tapped. onResume calls initSign to store today's sign-in state in
 * UserStatusManager, and the static flags there (promoEntryVisible, personInfoNeedsReload,
 * justLoggedOut) link this screen to the rest of the app.
 */
package com.garviria.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.BuyerServerManagerActivity;
import com.garviria.activity.LiuLanQiActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.MyInviteActivity;
import com.garviria.activity.MyLevelActivity;
import com.garviria.activity.PersonInfoActivity;
import com.garviria.activity.PersonInfoMessageActivity;
import com.garviria.activity.PersonInfoMyCangActivity;
import com.garviria.activity.PersonInfoMyFansActivity;
import com.garviria.activity.PersonInfoMyFollowTagsActivity;
import com.garviria.activity.PersonInfoMyFollowsActivity;
import com.garviria.activity.PersonInfoMyMoneyActivity;
import com.garviria.activity.PersonInfoMyServerActivity;
import com.garviria.activity.PersonInfoMyThreadActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.activity.PersonMySetActivity;
import com.garviria.activity.SellerServerManagerActivity;
import com.garviria.activity.YuanBaoIndexActivity;
import com.garviria.activity.market.AuctionManagerActivity;
import com.garviria.activity.market.AuctionOfMineActivity;
import com.garviria.activity.market.BailActivity;
import com.garviria.activity.market.BuyerOrderManagerActivity;
import com.garviria.activity.market.BuyerOrderManagerRefundActivity;
import com.garviria.activity.market.MessagePostActivity;
import com.garviria.activity.market.MyCardManagerActivity;
import com.garviria.activity.market.NewManOnlyBrowserActivity;
import com.garviria.activity.market.RealNameConfirmPhoneActivity;
import com.garviria.activity.market.SelfPlayManagerActivity;
import com.garviria.activity.market.SellerGoodsManagerActivity;
import com.garviria.activity.market.ShopInfoActivity;
import com.garviria.activity.market.ShopOfMineActivity;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.CreditUtils;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.TitleUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves every view registered in initView and initListener, and it branches on the
 * view id.
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout header_view;
    private ImageView iv_newman_only, iv_newman_only_close;
    private FrameLayout fl_newman_only;
    private CircleImageView avatar;
    private TextView uname, person_shop_icon;
    private TextView jg_level, tv_help;
    private TextView yuanbao, my_yuanbao_signin, my_fans_cicle;
    private TextView follows, fans,
            tv_person_shop, tv_order_num;
    /**
     * Because this field is static, it is shared by every instance and holds the badge view from
     * the most recent initView call. Other classes can reach it through the class name.
     */
    public static TextView jg_message_total_count;
    private RelativeLayout rl_message;
    private LinearLayout ll_yuanbao_task, ll_community, ll_community1, ll_seller, ll_buyer1,
            ll_buyer2, ll_server;

    /**
     * Base UCenter index URL without credentials. initData and onRefresh append "&auth=" plus
     * mAuth to it to build RPath.
     */
    private String Path = UserStatusManager.apiUrl + "&mod=UCenter&act=index";
    /**
     * Ends with "&auth=", so initSign only needs to append mAuth to get a complete request URL.
     */
    private String IsSignPath = UserStatusManager.apiUrl
            + "&mod=UCenter&act=signTip&auth=";
    /**
     * Stays "" until a successful getUserInfo copies "isShop" from shared preferences (default
     * "1"). onClick reads it for the goods-manager and auction rows, and "" falls through both of
     * them without doing anything.
     */
    private String isShop = "";
    /**
     * A reusable intent for the login redirect and some plain navigations. It never gets extras,
     * so each use only changes its target class through setClass.
     */
    private Intent mIntent = new Intent();
    /**
     * Placeholder avatar decoded in initData. It is shown after logout or after a "please log in"
     * reply, and it is recycled in onDestroy.
     */
    private Bitmap morenBitmap;
    private LinearLayout ll_title, ll_achieve;
    /**
     * Rebuilt as a new list on every successful reply and handed to TitleUtils.showTitleIcons.
     */
    private List<HashMap<String, Object>> hisAchieveList;
    private TextView tv_order_count_red;
    private TextView tv_invite_num;

    /**
     * Full index URL with the auth token. It is rebuilt whenever mAuth may have changed, in
     * initData and onRefresh.
     */
    private String RPath;
    // 元宝
    private String myGoldUrl;
    // 任务
    private String goldTaskUrl;
    /**
     * Taken from the index reply and also written to shared preferences under "duibaUrl", where
     * other code can read it.
     */
    private String duibaUrl;


    private TextView tv_sign;

    /**
     * The anonymous override only defers to UserInfoHandler. It receives the what=99 message that
     * getUserInfo posts with the parsed home info.
     */
    private Handler mHandler = new UserInfoHandler(mActivity) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView(LayoutInflater inflater) {
        // The layout is inflated with no parent, and every later getViewById call looks views up
        // inside this content view.
        mContentView = inflater.inflate(R.layout.ucenter_index, null);
        /* man head */
        avatar = (CircleImageView) getViewById(R.id.avatar);
        uname = (TextView) getViewById(R.id.uname);
        LinearLayout ll_set_personinfo = (LinearLayout) getViewById(R.id.ll_set_personinfo);
        header_view = (RelativeLayout) getViewById(R.id.header_view);

        /* first */
        LinearLayout ll_my_level = (LinearLayout) getViewById(R.id.ll_my_level);
        LinearLayout ll_my_yuanbao = (LinearLayout) getViewById(R.id.ll_my_yuanbao);
        LinearLayout ll_my_attention = (LinearLayout) getViewById(R.id.ll_my_attention);
        RelativeLayout rl_my_fans = (RelativeLayout) getViewById(R.id.rl_my_fans);

        /* level */
        jg_level = (TextView) getViewById(R.id.jg_level);
        /* yuanbao */
        yuanbao = (TextView) getViewById(R.id.yuanbao);
        /* follows */
        follows = (TextView) getViewById(R.id.follows);
        /* fans */
        fans = (TextView) getViewById(R.id.fans);

        jg_message_total_count = (TextView) getViewById(R.id.jg_message_total_count);
        rl_message = (RelativeLayout) getViewById(R.id.rl_message);
        LinearLayout ll_tv_setting = (LinearLayout) getViewById(R.id.ll_tv_setting);

        /* seconde */
        LinearLayout ll_my_thread = (LinearLayout) getViewById(R.id.ll_my_thread);
        LinearLayout ll_my_topic = (LinearLayout) getViewById(R.id.ll_my_topic);
        LinearLayout ll_yuanbao_shop = (LinearLayout) getViewById(R.id.ll_yuanbao_shop);
        ll_yuanbao_task = (LinearLayout) getViewById(R.id.ll_yuanbao_task);
        LinearLayout ll_my_money = (LinearLayout) getViewById(R.id.ll_my_money);
        LinearLayout ll_my_invite = (LinearLayout) getViewById(R.id.ll_my_invite);
        LinearLayout ll_my_card = (LinearLayout) getViewById(R.id.ll_my_card);
        LinearLayout ll_help_feedback = (LinearLayout) getViewById(R.id.ll_help_feedback);
        LinearLayout ll_person_order = (LinearLayout) getViewById(R.id.ll_person_order);
        tv_order_num = (TextView) getViewById(R.id.tv_order_num);
        LinearLayout ll_buyer_refund = (LinearLayout) getViewById(R.id.ll_buyer_refund);
        LinearLayout ll_buyer_auction = (LinearLayout) getViewById(R.id.ll_buyer_auction);

        /* three */
        LinearLayout ll_message_post = (LinearLayout) getViewById(R.id.ll_message_post);
        LinearLayout ll_store_shop = (LinearLayout) getViewById(R.id.ll_store_shop);
        LinearLayout ll_bail = (LinearLayout) getViewById(R.id.ll_bail);
        LinearLayout ll_person_shop = (LinearLayout) getViewById(R.id.ll_person_shop);
        tv_person_shop = (TextView) getViewById(R.id.tv_person_shop);

        /* four */
        LinearLayout ll_seller_order = (LinearLayout) getViewById(R.id.ll_seller_order);
        LinearLayout ll_good_manager = (LinearLayout) getViewById(R.id.ll_good_manager);
        LinearLayout ll_auction = (LinearLayout) getViewById(R.id.ll_auction);

        /* five */
        LinearLayout ll_server_buyer_order_manager =
                (LinearLayout) getViewById(R.id.ll_server_buyer_order_manager);
        LinearLayout ll_server_seller_order_manager =
                (LinearLayout) getViewById(R.id.ll_server_seller_order_manager);
        LinearLayout ll_my_server = (LinearLayout) getViewById(R.id.ll_my_server);
        ll_community = (LinearLayout) getViewById(R.id.ll_community);
        ll_community1 = (LinearLayout) getViewById(R.id.ll_community1);
        ll_seller = (LinearLayout) getViewById(R.id.ll_seller);
        ll_buyer1 = (LinearLayout) getViewById(R.id.ll_buyer1);
        ll_buyer2 = (LinearLayout) getViewById(R.id.ll_buyer2);
        ll_server = (LinearLayout) getViewById(R.id.ll_server);
        // 设置高度
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) ll_community.getLayoutParams();
        // Integer division on the screen width, for example 1080 / 4 + 1080 / 40 = 270 + 27 = 297
        // px.
        params.height = World.width/4 + World.width/40;

        // All six rows share this one params object, so a later change to it through any row
        // changes the height of all six.
        ll_community.setLayoutParams(params);
        ll_community1.setLayoutParams(params);
        ll_buyer1.setLayoutParams(params);
        ll_buyer2.setLayoutParams(params);
        ll_seller.setLayoutParams(params);
        ll_server.setLayoutParams(params);

        /* achieve */
        ll_achieve = (LinearLayout) getViewById(R.id.ll_achieve);
        tv_help = (TextView) getViewById(R.id.tv_help);
        ll_title = (LinearLayout) getViewById(R.id.ll_title);
        my_fans_cicle = (TextView) getViewById(R.id.my_fans_cicle);
        // 签到
        my_yuanbao_signin = (TextView)getViewById(R.id.my_yuanbao_signin);
        // 订单数量
        tv_order_count_red= (TextView)getViewById(R.id.tv_order_count_red);
        // 签到
        tv_sign = (TextView) getViewById(R.id.tv_sign);

        person_shop_icon = (TextView) getViewById(R.id.person_shop_icon);

        fl_newman_only = (FrameLayout) getViewById(R.id.fl_newman_only);
        iv_newman_only = (ImageView) getViewById(R.id.iv_newman_only);
        iv_newman_only_close = (ImageView) getViewById(R.id.iv_newman_only_close);

        // 邀请数量
        tv_invite_num= (TextView)getViewById(R.id.tv_invite_num);

        // A view only reaches its case in onClick if it is registered here. The avatar is the
        // exception and is registered separately in initListener.
        ll_my_level.setOnClickListener(this);
        ll_my_yuanbao.setOnClickListener(this);
        ll_my_attention.setOnClickListener(this);
        rl_my_fans.setOnClickListener(this);

        ll_tv_setting.setOnClickListener(this);
        ll_my_thread.setOnClickListener(this);
        ll_yuanbao_shop.setOnClickListener(this);
        ll_my_topic.setOnClickListener(this);
        ll_yuanbao_task.setOnClickListener(this);
        ll_my_money.setOnClickListener(this);
        ll_my_card.setOnClickListener(this);
        ll_set_personinfo.setOnClickListener(this);
        ll_store_shop.setOnClickListener(this);
        ll_help_feedback.setOnClickListener(this);
        ll_person_shop.setOnClickListener(this);
        ll_person_order.setOnClickListener(this);
        ll_auction.setOnClickListener(this);
        ll_message_post.setOnClickListener(this);
        ll_my_invite.setOnClickListener(this);

        tv_help.setOnClickListener(this);
        ll_server_buyer_order_manager.setOnClickListener(this);
        ll_server_seller_order_manager.setOnClickListener(this);
        ll_my_server.setOnClickListener(this);

        rl_message.setOnClickListener(this);
        iv_newman_only.setOnClickListener(this);
        iv_newman_only_close.setOnClickListener(this);
        ll_bail.setOnClickListener(this);

        ll_buyer_refund.setOnClickListener(this);
        ll_buyer_auction.setOnClickListener(this);
        ll_seller_order.setOnClickListener(this);
        ll_good_manager.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Guarded because initView may not have found the header view in this layout.
        if (header_view != null) {
            header_view.requestFocus();
            header_view.setFocusable(true);
            header_view.setFocusableInTouchMode(true);
        }
        // Runs before the login and network checks, so the banner follows the stored preferences
        // even when offline or logged out.
        isActShow();
        morenBitmap = ImageCompressor.decodeRawResource(mActivity, R.drawable.moren_head);

        // mAuth is captured now. onRefresh re-reads it from preferences and rebuilds RPath, so a
        // later login takes effect.
        RPath = Path + "&auth=" + mAuth;

        // A logged-out user is sent to LoginActivity instead of a request being made. Offline
        // users only see a toast, and onRefresh can retry later.
        if (isLogin) {
            if (World.isNetWorkConnect(mActivity)) {
                getUserInfo(RPath);
            } else {
                Toast.makeText(mActivity, "网络异常，请检查网络设置！", Toast.LENGTH_SHORT).show();
            }

        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    @Override
    protected void initListener() {
        // The avatar is registered here rather than in initView, but it leads into the same
        // onClick.
        avatar.setOnClickListener(this);
    }

    /**
     * 新用户购买限时活动显示
     */
    private void isActShow() {

        // Does nothing when the banner container was not found in the layout.
        if (fl_newman_only != null) {

            // Only promoEntryVisible 1 can show the banner, and it needs both vipActShow and actType to
            // be "1". promoEntryVisible 0 hides it. Any other promoEntryVisible, or a vipActShow other than
            // "0"/"1", leaves the current visibility unchanged.
            if (UserStatusManager.promoEntryVisible == 1) {

                // A missing "vipActShow" defaults to "0", which hides the banner when
                // promoEntryVisible is 1.
                String vipActShow = World.sharedPreferences.getString("vipActShow", "0");
                if ("1".equals(vipActShow)) {

                    // A missing "actType" reads as "", which is not "1", so the banner is hidden.
                    if ("1".equals(World.sharedPreferences.getString("actType", ""))) {

                        // Loads the banner image from the "iconSmall" URL stored in preferences
                        // before the container is made visible.
                        World.scrollimageloader.displayImage(
                                World.sharedPreferences.getString("iconSmall", ""),
                                iv_newman_only
                        );

                        fl_newman_only.setVisibility(View.VISIBLE);
                    } else {
                        fl_newman_only.setVisibility(View.GONE);
                    }

                } else if ("0".equals(vipActShow)) {
                    fl_newman_only.setVisibility(View.GONE);
                }

            } else if (UserStatusManager.promoEntryVisible == 0) {
                fl_newman_only.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Meant to be called from outside the fragment. If the fragment is not attached, getActivity()
     * returns null and that null is stored in World.mActivity.
     */
    public void onRefresh() {
        World.mActivity = getActivity();

        isActShow();

        // Re-read on every refresh so a login or logout since initData is reflected in the next
        // request URL.
        mAuth = World.sharedPreferences.getString("auth", "");
        // personInfoNeedsReload == 1 forces a reload even when Is_login() is false. It is reset to 0 below, so
        // the forced reload happens once per request. Without a network connection, no reload
        // happens but the flag is still cleared.
        if (World.Is_login() || UserStatusManager.personInfoNeedsReload == 1) {
            LogUtils.log("onResume", "onResume");
            if (World.isNetWorkConnect(mActivity)) {
                RPath = Path + "&auth=" + mAuth;
                getUserInfo(RPath);
            }
            // Cleared whenever this branch runs, even when there was no network and nothing was
            // loaded.
            UserStatusManager.personInfoNeedsReload = 0;
        }

        // justLoggedOut works as a one-shot signal. The views are reset to the logged-out defaults
        // and the flag is set back to 0, so later refreshes skip this block.
        if (UserStatusManager.justLoggedOut == 1) {
            /* 退出登录后清空数据 */
            LogUtils.log("退出登录", "退出登录");
            jg_level.setText("Lv0");
            // Clearing the image first drops the previous drawable before the placeholder bitmap
            // is set.
            avatar.setImageBitmap(null);
            avatar.setImageBitmap(morenBitmap);
            uname.setText("请点击登录");
            follows.setText("0");
            fans.setText("0");
            my_fans_cicle.setVisibility(View.GONE);
            yuanbao.setText("0");
            // Both counts are zeroed before refreshBadges, so the refreshed badges show the
            // cleared values.
            UserStatusManager.getInstance().setMessageCount(0);
            UserStatusManager.getInstance().setPersonCount(0);
            UserStatusManager.getInstance().refreshBadges();
            UserStatusManager.justLoggedOut = 0;
        }
    }

    /**
     * Sends a GET to the given URL and applies the reply to the views inside the response
     * callbacks. Nothing is returned, and the shared fields isShop, myGoldUrl, goldTaskUrl,
     * duibaUrl and hisAchieveList change only after a reply with status 1.
     */
    private void getUserInfo(final String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // the request url carries the auth token, so only the base path is logged
                LogUtils.log("path", Path);
                LogUtils.log("statusCode", String.valueOf(statusCode));
                // Decodes the body with the platform default charset, which is also how it is
                // parsed below.
                LogUtils.log("responseBody", new String(responseBody));

                try {
                    // org.json getString, getInt and getJSONObject throw when a key is missing or
                    // has the wrong type. The catch below then stops processing, so views set
                    // before the failing key keep their new values and the rest stay as they were.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Status 1 fills the screen and status 0 may reset it. Any other status
                    // changes nothing.
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if (status == 1) {
                        // fourth holds the avatar path, first the user name, second the follow
                        // count and third the fan count. All are trimmed strings.
                        FourStrings personInfoEntity = new FourStrings();
                        personInfoEntity.fourth = jsonObject.getString("avatar").trim();
                        personInfoEntity.first = jsonObject.getString("uname").trim();
                        personInfoEntity.second = jsonObject.getString("follows").trim();
                        personInfoEntity.third = jsonObject.getString("fans").trim();
                        String gold = jsonObject.getString("gold").trim();

                        String newFans = jsonObject.getString("newFans").trim();
                        String inviteNews = jsonObject.getString("inviteNews").trim();

                        // 小店提示数量
                        String shopNotifyNum = jsonObject.getString("shopNotifyNum").trim();
                        String firstOrderNum = jsonObject.getString("firstOrderNum").trim();

                        // 兑吧url
                        duibaUrl = jsonObject.getString("duibaUrl").trim();
                        // apply() writes to disk asynchronously, but the new value can be read
                        // from the preferences object straight away.
                        SharedPreferences.Editor editor = World.sharedPreferences.edit();
                        editor.putString("duibaUrl", duibaUrl);
                        editor.apply();
                        // Comes from preferences, not from this reply. A missing key gives "1",
                        // which onClick maps to the approved-shop path.
                        isShop = World.sharedPreferences.getString("isShop", "1");
                        // These must be JSON integers, or getInt throws and the catch skips every
                        // update after this point.
                        int myCount = jsonObject.getInt("myCount");
                        int newsCount = jsonObject.getInt("newsCount");
                        // Both counts are set before refreshBadges so the badges are redrawn once
                        // with the new values.
                        UserStatusManager.getInstance().setMessageCount(newsCount);
                        UserStatusManager.getInstance().setPersonCount(myCount);
                        UserStatusManager.getInstance().refreshBadges();

                        // Only the exact string "0" hides the badge. INVISIBLE keeps its space in
                        // the layout, and any other text, such as "3", is shown as it is.
                        if ("0".equals(shopNotifyNum)) {
                            tv_order_count_red.setVisibility(View.INVISIBLE);
                        } else {
                            tv_order_count_red.setVisibility(View.VISIBLE);
                            tv_order_count_red.setText(shopNotifyNum);
                        }

                        if ("0".equals(firstOrderNum)) {
                            tv_order_num.setVisibility(View.INVISIBLE);
                        } else {
                            tv_order_num.setVisibility(View.VISIBLE);
                            tv_order_num.setText(firstOrderNum);
                        }

                        // GONE here, unlike the INVISIBLE used for the number badges, so the dot
                        // takes no space while hidden.
                        if (newFans.equals("0")) {
                            my_fans_cicle.setVisibility(View.GONE);
                        } else {
                            my_fans_cicle.setVisibility(View.VISIBLE);
                        }

                        // 邀请数量
                        if ("0".equals(inviteNews)) {
                            tv_invite_num.setVisibility(View.INVISIBLE);
                        } else {
                            tv_invite_num.setVisibility(View.VISIBLE);
                            tv_invite_num.setText(inviteNews);
                        }

                        // 我的小店
                        tv_person_shop.setText("我的小店");
                        person_shop_icon.setBackgroundResource(R.drawable.person_shop_icon);

                        // Prefixes the avatar path from the reply with the 300px thumbnail base,
                        // for example thumbUrl300 + "a/b.jpg".
                        World.scrollimageloader.displayImage(
                                UserStatusManager.thumbUrl300 + personInfoEntity.fourth,
                                avatar
                        );

                        uname.setText(personInfoEntity.first);
                        follows.setText(personInfoEntity.second);
                        fans.setText(personInfoEntity.third);
                        yuanbao.setText(gold);
                        // onClick opens the gold pages only when these are non-null, so before the
                        // first successful reply those rows do nothing.
                        myGoldUrl = (String) ResponseParser.getInstance().extractValue(
                                jsonObject,
                                "String",
                                "myGoldUrl"
                        );
                        goldTaskUrl = (String) ResponseParser.getInstance().extractValue(
                                jsonObject,
                                "String",
                                "goldTaskUrl"
                        );

                        String isSign = (String) ResponseParser.getInstance().extractValue(
                                jsonObject,
                                "String",
                                "isSign"
                        );
                        // "0" shows the sign-in prompt and "1" hides it. Any other value leaves
                        // its visibility unchanged.
                        if ("0".equals(isSign)) {
                            my_yuanbao_signin.setVisibility(View.VISIBLE);
                        } else if ("1".equals(isSign)) {
                            my_yuanbao_signin.setVisibility(View.GONE);

                        }

                        /* 成就 */
                        JSONArray myAchieve = jsonObject.getJSONArray("myAchieve");
                        HashMap<String, Object> map;
                        hisAchieveList = new ArrayList<HashMap<String, Object>>();
                        if (myAchieve.length() > 0) {
                            for (int i = 0; i < myAchieve.length(); i++) {
                                map = new HashMap<String, Object>();
                                JSONObject object = myAchieve.getJSONObject(i);
                                map.put("title", object.getString("title").trim());
                                map.put("titleImage", object.getString("titleImage").trim());
                                map.put("grade", object.getString("grade").trim());
                                map.put("gradeImage", object.getString("gradeImage").trim());

                                // Every achievement must carry a "message" object, or
                                // getJSONObject throws and the whole update stops here.
                                JSONObject message = object.getJSONObject("message");
                                map.put("ruleText", message.getString("ruleText").trim());
                                map.put("differText", message.getString("differText").trim());

                                hisAchieveList.add(map);
                            }
                        }

                        /* 等级 */
                        JSONObject level = jsonObject.getJSONObject("level");
                        jg_level.setVisibility(View.VISIBLE);
                        // The level text comes from the nested "level" object's "level" key and is
                        // made visible, because the logged-out reset leaves it showing "Lv0".
                        jg_level.setText(level.getString("level").trim());

                        // Called after the achievement list is fully built, because it renders
                        // from that list.
                        TitleUtils.showTitleIcons(ll_title, hisAchieveList,ll_achieve, mActivity);

                        // what=99 is the code this fragment uses for the parsed home info it hands
                        // to UserInfoHandler.
                        Message msg1 = Message.obtain();
                        msg1.what = 99;
                        msg1.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonObject);
                        mHandler.sendMessage(msg1);

                    } else if (status == 0) {
                        // Only this exact server message resets the header. Other status-0 replies
                        // leave the screen as it was.
                        if (msg.equals("请先登录")) {
                            jg_level.setText("Lv0");
                            avatar.setImageBitmap(null);
                            avatar.setImageBitmap(morenBitmap);
                            uname.setText("请点击登录");
                            follows.setText("0");
                            fans.setText("0");
                            yuanbao.setText("0");
                        }
                    }

                } catch (Exception e) {
                    // Parse errors are only logged. The user sees no message, and the fields
                    // already updated stay changed.
                    LogUtils.log("e", e.toString());
                }
            }

            @Override
            public void onFailure(
                    int i,
                    Header[] headers,
                    byte[] bytes,
                    Throwable throwable
            ) {
                // Shown for any failed request, and nothing is retried.
                Toast.makeText(mActivity, "网络访问失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Almost every case checks isLogin at the moment of the tap and sends a logged-out user to
        // LoginActivity. tv_help and the banner close button skip that check.
        switch (view.getId()) {
            case R.id.ll_buyer_refund://我的退款
                if (isLogin) {
                    startActivity(new Intent(mActivity, BuyerOrderManagerRefundActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_buyer_auction://我的拍卖
                if (isLogin) {
                    startActivity(new Intent(mActivity, AuctionOfMineActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_seller_order://拍卖管理
                if (isLogin) {
                    startActivity(new Intent(mActivity, SellerGoodsManagerActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_good_manager://商品管理
                if (isLogin) {
                    // "-1" is the closed-shop state. Any other isShop value goes on to the
                    // seller-info check.
                    if ("-1".equals(isShop)) {
                        // Both callbacks are empty, so this dialog only informs the user.
                        new AbstractDialogFactory() {
                            // 实现确认按钮的回调方法
                            @Override
                            protected void onConfirm() {

                            }

                            // 实现取消按钮的回调方法
                            @Override
                            protected void onCancel() {

                            }
                        }.createUpdateDialog(mActivity, "温馨提示", "您的店铺违规已被关闭");
                    } else {
                        // "1" opens goods management and "0" prompts the user to fill in shop
                        // info. A missing key reads as "" and matches neither, so the tap does
                        // nothing.
                        String haveSellerInfo = World.sharedPreferences.getString(
                                "haveSellerInfo",
                                ""
                        );
                        if ("1".equals(haveSellerInfo)) {
                            startActivity(new Intent(mActivity, SelfPlayManagerActivity.class));
                        } else if ("0".equals(haveSellerInfo)) {
                            new AbstractDialogFactory() {
                                // 实现确认按钮的回调方法
                                @Override
                                protected void onConfirm() {
                                    Intent intent = new Intent(mActivity, ShopInfoActivity.class);
                                    startActivity(intent);

                                }

                                // 实现取消按钮的回调方法
                                @Override
                                protected void onCancel() {

                                }
                            }.createUpdateDialog(mActivity, "温馨提示", "您需要在[我的>我的小店>店铺信息]里面" +
                                    "填写姓名、手机号、地址才可以管理商品哦");
                        }
                    }
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_bail://拍卖保证金
                if (isLogin) {
                    Intent intent = new Intent(mActivity, BailActivity.class);
                    // The "money" extra is sent to BailActivity under the "typeWhere" key.
                    intent.putExtra("typeWhere", "money");
                    startActivity(intent);

                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_auction:
                if (isLogin) {
                    int settingAction;
                    // Maps the stored shop status onto a local action code. Any value not listed,
                    // including the "" isShop holds before the first successful reply, becomes -1.
                    switch (isShop) {
                        case "-1":// 店铺违规被关闭
                            settingAction = 4;
                            break;
                        case "-2":// 审核未通过
                            settingAction = 3;
                            break;
                        case "0":// 未进行实名认证
                            settingAction = 2;
                            break;
                        case "1":// 审核已通过
                            settingAction = 1;
                            break;
                        case "2":// 审核中
                            settingAction = 0;
                            break;
                        default:
                            settingAction = -1;
                            break;
                    }
                    // There is no case for -1, so an unknown shop status makes the tap do nothing.
                    switch (settingAction) {
                        case 4:
                            new AbstractDialogFactory() {
                                @Override
                                protected void onConfirm() {
                                }

                                @Override
                                protected void onCancel() {

                                }
                            }.createUpdateDialog(mActivity, "温馨提示", "您的店铺违规已被关闭");
                            break;// 店铺违规被关闭
                        case 3:
                            new AbstractDialogFactory() {
                                @Override
                                protected void onConfirm() {
                                    // The intent is built from the application context, but it is
                                    // started through the fragment's startActivity.
                                    Intent intent = new Intent(
                                            mActivity.getApplicationContext(),
                                            RealNameConfirmPhoneActivity.class
                                    );
                                    startActivity(intent);
                                }

                                @Override
                                protected void onCancel() {
                                }
                            }.createTypeSetDialog(mActivity, "审核未通过", "是否要重新实名认证？");
                            break;// 审核未通过
                        case 2:
                            new AbstractDialogFactory() {
                                @Override
                                protected void onConfirm() {
                                    Intent intent = new Intent(
                                            mActivity.getApplicationContext(),
                                            RealNameConfirmPhoneActivity.class
                                    );
                                    startActivity(intent);
                                }

                                @Override
                                protected void onCancel() {
                                }
                            }.createConfirmDialog(
                                    mActivity,
                                    "温馨提示",
                                    "需要先进行实名认证后才能发拍卖哦~",
                                    "去认证",
                                    "再看看"
                            );

                            break;// 未进行实名认证
                        case 1:
                            startActivity(new Intent(mActivity, AuctionManagerActivity.class));
                            break;// 审核已通过
                        case 0:
                            AbstractDialogFactory dialog = new AbstractDialogFactory() {
                                @Override
                                protected void onConfirm() {
                                }

                                @Override
                                protected void onCancel() {
                                }
                            };
                            // Informational only: both callbacks are empty while verification is
                            // pending.
                            dialog.createUpdateDialog(mActivity, "温馨提示", "您的实名认证正在审核中哦~");
                            break;// 审核中
                    }
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.rl_message:// 消息中心
                if (isLogin) {
                    // mIntent is reused, so setClass replaces whatever target the previous tap
                    // left on it.
                    mIntent.setClass(mActivity, PersonInfoMessageActivity.class);
                    startActivity(mIntent);
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.iv_newman_only://新户限定
                if (isLogin) {
                    mIntent.setClass(mActivity, NewManOnlyBrowserActivity.class);
                    startActivity(mIntent);
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }

                break;
            // Setting promoEntryVisible to 0 makes the isActShow() calls from onRefresh keep the banner
            // hidden after it is closed.
            case R.id.iv_newman_only_close:
                fl_newman_only.setVisibility(View.GONE);
                // The banner is hidden at once, and the static flag keeps it hidden on later
                // refreshes in this process.
                UserStatusManager.promoEntryVisible = 0;
                break;
            case R.id.ll_set_personinfo:// 设置个人资料
                if (isLogin) {
                    Intent intent = new Intent(mActivity, PersonInfoOtherCenterActivity.class);
                    // Passes the stored uid so the shared center page opens on the current user. A
                    // missing uid is sent as "".
                    intent.putExtra("uid", World.sharedPreferences.getString("uid", ""));
                    startActivity(intent);
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.avatar:// 设置头像
                if (isLogin) {
                    startActivity(new Intent(mActivity, PersonInfoActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_my_level:// 我的等级
                if (isLogin) {
                    startActivity(new Intent(mActivity, MyLevelActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_my_yuanbao://我的元宝
                if (isLogin) {
                    // Does nothing while myGoldUrl is still null, meaning before getUserInfo has
                    // succeeded.
                    if (null != myGoldUrl) {
                        Intent intent = new Intent(mActivity, YuanBaoIndexActivity.class);
                        intent.putExtra("url", myGoldUrl);
                        startActivity(intent);
                    }
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_my_attention:// 我的关注
                if (isLogin) {
                    startActivity(new Intent(
                            mActivity,
                            PersonInfoMyFollowsActivity.class
                    ));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.rl_my_fans:// 我的粉丝
                if (isLogin) {
                    startActivity(new Intent(mActivity, PersonInfoMyFansActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.tv_help:// 帮助说明
                // Declared at switch scope, so later cases can assign this same variable. Each one
                // assigns it before use, because Java does not carry the initialization across
                // cases.
                Intent intent = new Intent(mActivity, LiuLanQiActivity.class);
                // Opens without a login check and uses threadUrl from UserStatusManager as the
                // page to load.
                intent.putExtra("url", UserStatusManager.threadUrl);
                intent.putExtra("title", "帮助说明");
                startActivity(intent);
                break;
            case R.id.ll_my_thread://帖子
                if (isLogin) {
                    startActivity(new Intent(mActivity, PersonInfoMyThreadActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_my_topic:// 我的话题
                if (isLogin) {
                    startActivity(new Intent(mActivity, PersonInfoMyFollowTagsActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_yuanbao_shop://元宝商城
                if (isLogin) {
                    // Opens the credits store through CreditUtils instead of a direct
                    // startActivity call.
                    CreditUtils.openCredits(mActivity);
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;

            case R.id.ll_yuanbao_task://元宝任务
                if (isLogin) {
                    // Same null guard as the gold row: without a loaded goldTaskUrl the tap is
                    // ignored.
                    if (null != goldTaskUrl) {
                        Intent intent1 = new Intent(mActivity, YuanBaoIndexActivity.class);
                        intent1.putExtra("url", goldTaskUrl);
                        intent1.putExtra("title", "元宝任务");
                        startActivity(intent1);
                    }
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;

            case R.id.ll_my_money:
                if (isLogin) {
                    startActivity(new Intent(mActivity, PersonInfoMyMoneyActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_my_invite:// 我的好友
                if (isLogin) {
                    startActivity(new Intent(mActivity, MyInviteActivity.class));// 邀请好友
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_my_card:// 卡包
                if (isLogin) {
                    startActivity(new Intent(mActivity, MyCardManagerActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_help_feedback:// 帮助和反馈
                if (isLogin) {
                    // Reuses the intent variable declared in the tv_help case, with a new object
                    // created here.
                    intent = new Intent(mActivity, LiuLanQiActivity.class);
                    // The help page URL is UserStatusManager.homeUrl with the thread help route
                    // appended.
                    intent.putExtra("url", UserStatusManager.homeUrl + "&mod=Thread&act=help");
                    intent.putExtra("title", "帮助及反馈");
                    startActivity(intent);
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_person_order:// 我的订单
                if (isLogin) {
                    startActivity(new Intent(mActivity, BuyerOrderManagerActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_message_post:
                if (isLogin) {
                    startActivity(new Intent(mActivity, MessagePostActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_store_shop:
                if (isLogin) {
                    startActivity(new Intent(
                            mActivity,
                            PersonInfoMyCangActivity.class
                    ));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }

                break;

            case R.id.ll_person_shop://我的小店
                if (isLogin) {
                    // Also reuses the switch-scoped intent and sets the target with setClass.
                    intent = new Intent();
                    intent.setClass(mActivity, ShopOfMineActivity.class);
                    startActivity(intent);
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;

            case R.id.ll_server_buyer_order_manager://服务购买管理
                if (isLogin) {
                    // These service rows reuse mIntent for the destination itself, not only for
                    // the login redirect.
                    mIntent.setClass(mActivity, BuyerServerManagerActivity.class);
                    startActivity(mIntent);
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_my_server://我的服务
                if (isLogin) {
                    mIntent.setClass(mActivity, PersonInfoMyServerActivity.class);
                    startActivity(mIntent);
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_server_seller_order_manager://服务出售管理
                if (isLogin) {
                    mIntent.setClass(mActivity, SellerServerManagerActivity.class);
                    startActivity(mIntent);
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;

            case R.id.ll_tv_setting:// 设置
                if (isLogin) {
                    startActivity(new Intent(mActivity, PersonMySetActivity.class));
                } else {
                    mIntent.setClass(mActivity, LoginActivity.class);
                    startActivity(mIntent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Asks whether the user signed in today and stores the answer in UserStatusManager.signedInToday
     * as 1 or 0.
     */
    private void initSign(final String pathsign) {
        // Sends the request with an empty parameter set, because the auth token already sits in
        // the URL.
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        // pathsign already ends with "&auth=", so appending mAuth completes the query.
        client.getWithParams(pathsign + mAuth, params, new AsyncResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // the auth token is left out of the log
                LogUtils.log("path", pathsign);
                LogUtils.log("statusCode", String.valueOf(statusCode));
                // The body is logged in full and parsed with the platform default charset.
                LogUtils.log("responseBody", new String(responseBody));

                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    // Only a status of 1 is acted on. msg is read but not used.
                    if (status == 1) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        String todayIsSign = content.getString("todayIsSign").trim();
                        // Only "1" counts as signed today. Any other value sets signedInToday to 0.
                        // A response with status other than 1, or one missing content or
                        // todayIsSign, leaves signedInToday unchanged.
                        if (todayIsSign.equals("1")) {
                            UserStatusManager.signedInToday = 1;
                        } else {
                            UserStatusManager.signedInToday = 0;
                        }


                    }

                } catch (Exception e) {
                    // Parse failures are only logged, and signedInToday keeps its previous value.
                    LogUtils.log("e", e.toString());
                }
            }

            @Override
            public void onFailure(
                    int i,
                    Header[] headers,
                    byte[] bytes,
                    Throwable throwable
            ) {
                // A failed request shows a toast and leaves signedInToday unchanged.
                Toast.makeText(mActivity, "网络访问失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {

        // The page name is assigned before the super call, so it is already set while
        // super.onResume() runs.
        mFragementPageName = "我的页面";
        super.onResume();

        // The sign-in state is only queried when logged in, so a logged-out resume makes no
        // request.
        if (World.Is_login()) {
            initSign(IsSignPath);

        }
    }

    /**
     * Intentionally empty. This fragment refreshes through onRefresh and onResume instead.
     */
    @Override
    protected void onUserVisible() {
    }

    @Override
    public void onPause() {
        // Same page name as onResume, assigned before super.onPause().
        mFragementPageName = "我的页面";
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The isRecycled check avoids recycling twice, and the null keeps the recycled bitmap from
        // being set on the avatar afterwards.
        if (null != morenBitmap && !morenBitmap.isRecycled()) {
            morenBitmap.recycle();
            morenBitmap = null;
        }
        super.onDestroy();
    }

}
