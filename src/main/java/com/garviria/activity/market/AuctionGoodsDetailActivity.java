/*
 * Shows one auction item and lets the user follow it, collect the seller's shop, chat with the
 * seller, share it and bid on it. visitInternet sends the detail request through a SimpleTask.
 * Every server reply arrives in mHandler, which stores the reply map in result and branches on its
 * "flag" string. A detail reply runs analysisResult, which copies fields out of result, fills the
 * views, rebuilds the image pager, bid rows, evaluation rows and recommendation grid, and starts
 * the end-of-auction countdown from server time. Each successful change the user makes calls
 * visitInternet again, and so does every onResume, so the screen always reflects the server's
 * latest state.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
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
import com.garviria.adapter.MyPagerAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.chat.ChattingOperationCustomSample;
import com.garviria.customview.ActionSheetDialog.SheetItemColor;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ActionSheetUtils;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.DensityUtil;
import com.garviria.utils.ImageLoader2;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.yixia.camera.ui.widget.VideoView;
import com.yixia.camera.ui.widget.VideoView.OnPlayStateListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍卖商品详情界面
 * 
 */
public class AuctionGoodsDetailActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {
	/**
	 * Log tag used when the countdown inputs are logged in getServerTime.
	 */
	protected static final String TAG = "AuctionGoodsDetailActivity";

	private ViewPager mViewPager;
	/**
	 * All bound by id in initView; diff_time is bound to R.id.tv_time and shows the countdown
	 * text.
	 */
	private TextView tv_message, tv_start_price, tv_add_range, tv_pricecarriage, tv_now_price, tv_post_num, shop_detail_img_count, tv_uname, tv_collect, tv_collect_num, tv_auction_pingjia_num, tv_end, tv_observe, diff_time, tv_jujieshu, tv_isfollow, tv_nowprice, tv_reduce, tv_postprice, tv_plus, tv_post, tv_post_text, tv_go_bail;
	private LinearLayout ll_chujia_visibility, ll_post_price_container, ll_auction_pingjia_container, ll_go_shop_visibility, ll_auction_pingjia_visibility, ll_go_shop, ll_back, ll_share, ll_more_function, ll_trade_detail,
			ll_refresh, shop_main_ll_marks, ll_chat, ll_bottom, ll_focus, ll_post, ll_post_price_visibility, ll_close, ll_footer;
	private FrameLayout fl_parent;
	private ImageView iv_avatar, iv_redbag, iv_isfollow, iv_trade_detail;
	/**
	 * At most one countdown runs. It is cancelled before a new one is started, when a new detail
	 * reply arrives, and in onDestroy, so ticks stop writing to diff_time after the screen is
	 * gone.
	 */
	private CountDownTimer countDownTimer;
	private GridLayout gl_recommend;
	private LinearLayout zm_gocenter;

	/**
	 * Server clock in milliseconds from the currentTime endpoint; -1 means the reply could not be
	 * parsed, and then no countdown starts.
	 */
	private long currentTime = -1;
	private AsyncHttpClient client;
	/**
	 * Each request replaces this reference; every task posts its parsed map to mHandler.
	 */
	private SimpleTask mSimpleTask;
	/**
	 * True until the first analysisResult finishes; it limits the publish popup and the red-bag
	 * icon to the first load only.
	 */
	private boolean isOnCreate = true;
	private View footerview;
	/**
	 * Replaced by the map of every handled reply, not only detail replies; analysisResult,
	 * initHorizontalImage and initAuctionEvaluateContainer read it only right after a detail reply
	 * has been stored.
	 */
	private HashMap<String, Object> result = new HashMap<String, Object>();
	/**
	 * Each detail reply is merged in with putAll, so keys from earlier replies survive unless
	 * overwritten; the chat button reads message, nowprice and gid from here.
	 */
	private HashMap<String, Object> connResult = new HashMap<String, Object>();
	/**
	 * Bid rows, replaced from the "postList" key of each detail reply before
	 * initPostPriceContainer draws them.
	 */
	private List<HashMap<String, Object>> postList = new ArrayList<HashMap<String, Object>>(); // 竞拍列表
	// 存放首页的一些数据
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Attachments of the item (first entry may be a video). The chat button reads the first
	 * entry's "attachment" as the card logo; an empty list throws there, and the exception is only
	 * logged.
	 */
	private List<HashMap<String, Object>> attachs = new ArrayList<HashMap<String, Object>>();
	/**
	 * Reset to 1 before every detail request and sent as the "page" parameter.
	 */
	private int page;

	/**
	 * "1" means ended and "0" means running; any other value leaves the bid button styling and the
	 * top bid badge unchanged.
	 */
	private String isEnd = ""; // 是否结束 1：已结束
	/**
	 * Number of bidders as a string; "0" hides the bid list entry and makes the starting bid the
	 * start price.
	 */
	private String priceNum = ""; // 出价人数
	/**
	 * "1" shows the more-functions menu in place of the share button.
	 */
	private String manager;
	private String isCollect = ""; // 是否收藏
	private String isFollow = ""; // 是否关注
	private String endtime; // 结束时间
	/**
	 * Uid of the item's seller; compared with mUid to decide whether the viewer is the owner.
	 */
	private String target = ""; // 店铺或个人的id
	private String shopid = ""; // 店铺ID
	private String message = "";
	/**
	 * Whether the user has a delivery address; false sends the bid button to the address editor
	 * first.
	 */
	private boolean isAddress = false;
	private boolean needRefresh = false;
	/**
	 * Bid eligibility code from the server: "0" may bid, "1" and "2" lead to the bail screen, "3"
	 * shows a notice only; it also drives tv_go_bail.
	 */
	private String isValid;
	private String validMsg;
	/**
	 * "1" selects the red-bag share window and, for the owner on first load of a running auction,
	 * shows the red-bag icon.
	 */
	private String havePacket;
	private String allRuleUrl;

	private String evaluateNum;
	private String sellerUid;
	/**
	 * Uid of the winning bidder; when it equals mUid the bid button opens the order instead.
	 */
	private String strikeuid;
	private String ordersn;

	/**
	 * Set from the "isVideo" key; when true the first attachment is played as a video in a square
	 * pager.
	 */
	private boolean isVideo = false; // 是否存在视频

	/**
	 * 分享弹出框
	 */
	private String shareUrl = "";
	private String shareTitle = "";
	private String shareMessage = "";
	private String shareImage = "";
	private String gid = "";
	private String mUid; // 个人uid
	private String tag = "";

	/**
	 * No integer digit in the pattern, so 12.5 formats as "12.50" and 0.5 as ".50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat(".00");// 构造方法的字符格式这里如果小数不足2位,会以0补足
	/**
	 * The bid currently proposed in tv_postprice; tv_reduce never lowers it below nowpriceInt +
	 * steppriceInt.
	 */
	private float totalpriceInt;// 总计
	private float steppriceInt;// 加价额度
	private float nowpriceInt;// 当前价格

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * The pager index is zero-based and the label one-based: index 2 of 5 images shows "3/5". The
	 * listener is registered only after imageviewList is built.
	 */
	@Override
	public void onPageSelected(int index) {
		shop_detail_img_count.setText(String.valueOf(index + 1) + "/" + imageviewList.size());
	}

	/**
	 * Request code 2 is the address editor opened from the bid button, and the detail is reloaded
	 * whatever its result. Otherwise result code 3, set by the delete-reason screen opened with
	 * request code 3, closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) { // 添加地址返回
			visitInternet();
		} else if (resultCode == 3) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilt from scratch on each initHorizontalImage, so its size always matches the current
	 * attachments.
	 */
	private ArrayList<View> imageviewList;

	/**
	 * Reloads the detail on every resume, including the first show and returns from the login,
	 * bail, address and order screens.
	 */
	@Override
	public void onResume() {
		mFragementPageName = "拍卖商品详情";
		visitInternet();
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "拍卖商品详情";
		super.onPause();
	}

	/**
	 * Cancelling here stops onTick from updating a destroyed view.
	 */
	@Override
	public void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Binds every view used later; ll_footer lives in a layout that is inflated here but not added
	 * to the screen, and it is hidden up front.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_auction_goodsdetail);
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
		ll_auction_pingjia_container = (LinearLayout) findViewById(R.id.ll_auction_pingjia_container);
		ll_go_shop_visibility = (LinearLayout) findViewById(R.id.ll_go_shop_visibility);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_uname = (TextView) findViewById(R.id.tv_uname);
		tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		ll_auction_pingjia_visibility = (LinearLayout) findViewById(R.id.ll_auction_pingjia_visibility);
		tv_auction_pingjia_num = (TextView) findViewById(R.id.tv_auction_pingjia_num);
		ll_go_shop = (LinearLayout) findViewById(R.id.ll_go_shop);
		tv_end = (TextView) findViewById(R.id.tv_end);
		gl_recommend = (GridLayout) findViewById(R.id.gl_recommend);
		iv_redbag = (ImageView) findViewById(R.id.iv_redbag);
		ll_trade_detail = (LinearLayout) findViewById(R.id.ll_trade_detail);
		iv_trade_detail = (ImageView) findViewById(R.id.iv_trade_detail);
		shop_main_ll_marks = (LinearLayout) findViewById(R.id.shop_main_ll_marks);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		zm_gocenter = (LinearLayout) findViewById(R.id.zm_gocenter);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_more_function = (LinearLayout) findViewById(R.id.ll_more_function);
		tv_observe = (TextView) findViewById(R.id.tv_observe);
		diff_time = (TextView) findViewById(R.id.tv_time);
		tv_jujieshu = (TextView) findViewById(R.id.tv_jujieshu);
		ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_focus = (LinearLayout) findViewById(R.id.ll_focus);
		ll_post = (LinearLayout) findViewById(R.id.ll_post);
		tv_post_text = (TextView) findViewById(R.id.tv_post_text);
		tv_go_bail = (TextView) findViewById(R.id.tv_go_bail);
		iv_isfollow = (ImageView) findViewById(R.id.iv_isfollow);
		tv_isfollow = (TextView) findViewById(R.id.tv_isfollow);
		ll_post_price_visibility = (LinearLayout) findViewById(R.id.ll_post_price_visibility);
		tv_nowprice = (TextView) findViewById(R.id.tv_nowprice);
		tv_reduce = (TextView) findViewById(R.id.tv_reduce);
		tv_postprice = (TextView) findViewById(R.id.tv_postprice);
		tv_plus = (TextView) findViewById(R.id.tv_plus);
		tv_post = (TextView) findViewById(R.id.tv_post);
		ll_close = (LinearLayout) findViewById(R.id.ll_close);

		// Keeps the keyboard closed on entry and resizes the window when it opens, so the bid
		// panel at the bottom stays reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * gid identifies the item in every request; tag "publish" makes the first load show the
	 * publish share window. mUid falls back to "" when no uid is stored.
	 */
	@Override
	protected void initData() {
		gid = getIntent().getStringExtra("gid");
		tag = getIntent().getStringExtra("tag");
		mUid = World.sharedPreferences.getString("uid", "");
		client = new AsyncHttpClient();
	}

	/**
	 * All of these route to onClick below, which switches on the view id.
	 */
	@Override
	protected void initListener() {
		ll_back.setOnClickListener(this);
		ll_chat.setOnClickListener(this);
		zm_gocenter.setOnClickListener(this);
		ll_close.setOnClickListener(this);
		ll_post.setOnClickListener(this);
		tv_reduce.setOnClickListener(this);
		tv_plus.setOnClickListener(this);
		ll_focus.setOnClickListener(this);
		tv_post.setOnClickListener(this);
		ll_refresh.setOnClickListener(this);

		ll_share.setOnClickListener(this);
		ll_chujia_visibility.setOnClickListener(this);
		ll_auction_pingjia_visibility.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		ll_go_shop.setOnClickListener(this);
		ll_go_shop_visibility.setOnClickListener(this);
		iv_redbag.setOnClickListener(this);
		ll_trade_detail.setOnClickListener(this);
		ll_more_function.setOnClickListener(this);
	}

	/**
	 * 联网请求
	 */
	private void visitInternet() {
		// 上传gid 请求竞拍商品详情
		String url = UserStatusManager.apiUrl + "&mod=Auction&act=detail";
		// Without a connection only a toast appears and the current screen stays as it is. With
		// one, the request sends gid, the auth token and page 1, shows a progress dialog, and the
		// parsed map reaches mHandler tagged "auctionGoodsDetail".
		if (World.isNetWorkConnect(this)) // 有网络
		{
			tempList.clear();
			page = 1;
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("gid", gid);
			request.put("auth", mAuth);
			request.put("page", page);
			// Only parseResponse is overridden; it turns the JSON into the map that mHandler
			// receives.
			mSimpleTask = new SimpleTask(this, request, mHandler, url) {
				@Override
				protected Object parseResponse(final JSONObject response) {
					return ResponseParser.getInstance().parseAuctionGoodsDetail(response);
				};
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();

		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * 更新结束前倒计时
	 */
	private void getServerTime() {

		// Called from analysisResult after endtime is set. The countdown uses the server's clock
		// instead of the phone's; the phone time is only logged for comparison.
		if (World.isNetWorkConnect(this)) {
			String url = UserStatusManager.apiUrl + "&mod=Auction&act=currentTime&auth=" + mAuth;
			client.get(url, new AsyncResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// Nothing happens when the detail reply had no endtime.
					if (endtime != null) {
						String timeString = null;
						try {
							JSONObject timeObj = new JSONObject(new String(response));
							timeString = timeObj.getString("currentTime").trim();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 解析失败时保持 -1，不启动倒计时
						currentTime = timeString != null ? Long.parseLong(timeString) : -1;
						// 拍卖结束倒计时天数显示
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// 进行转换
						Date date2 = null;
						try {
							date2 = sdf.parse(endtime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Runs only if both the server time and endtime parsed. Example: endtime
						// 10:00:00 and server time 09:58:30 give diffTime 90000 ms, a 90-second
						// countdown.
						if (currentTime != -1 && date2 != null) {
							long diffTime = date2.getTime() - currentTime;
							LogUtils.log(TAG, "endtime:" + date2.getTime());
							LogUtils.log(TAG, "currentTime:" + currentTime);
							LogUtils.log(TAG, "diffTime:" + diffTime);
							LogUtils.log(TAG, "phoneCurrentTime:" + System.currentTimeMillis() + "");
							if (countDownTimer != null) {
								countDownTimer.cancel();
							}
							// Ticks once a second. A zero or negative diffTime, such as an auction
							// already past its end, makes CountDownTimer call onFinish right away.
							countDownTimer = new CountDownTimer(diffTime, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									// Days are split out and then folded back into hours. Example:
									// 90061000 ms gives day 1, hour 25 − 24 = 1, min 1501 − 1440 −
									// 60 = 1, s 90061 − 86400 − 3600 − 60 = 1; then hour becomes
									// 25 and the text reads "25小时1分1秒".
									long day = millisUntilFinished / (24 * 60 * 60 * 1000); // 天数
									long hour = (millisUntilFinished / (60 * 60 * 1000) - day * 24); // 小时
									long min = ((millisUntilFinished / (60 * 1000)) - day * 24 * 60 - hour * 60); // 分钟
									long s = (millisUntilFinished / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60); // 秒
									if (day >= 1)
										hour += (day * 24);

									diff_time.setText(hour + "小时" + min + "分" + s + "秒");
								}

								@Override
								public void onFinish() {
									diff_time.setText("拍卖已结束");
								}
							}.start();

						}
					}

				}

				// A failed time request leaves any running countdown untouched and only shows a
				// toast.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					Toast.makeText(AuctionGoodsDetailActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	// 出价
	private void postPrice() {
		// 上传gid 提交出价
		String price = tv_postprice.getText().toString().trim();
		// The bid amount is whatever tv_postprice shows, sent as "message". onClick disables
		// tv_post before calling this; each exit path (reply parsed, error, or no network) turns
		// it back on so the user can bid again. A successful reply reaches mHandler as
		// "auctionAddPrice".
		String url = UserStatusManager.apiUrl + "&mod=Auction&act=addPrice";
		if (World.isNetWorkConnect(this)) // 有网络
		{
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("gid", gid);
			request.put("auth", mAuth);
			request.put("message", price);

			mSimpleTask = new SimpleTask(this, request, mHandler, url) {
				@Override
				protected Object parseResponse(final JSONObject response) {
					// Re-enables the button before parsing, so it is usable again even when the
					// server rejects the bid.
					tv_post.setEnabled(true);
					return ResponseParser.getInstance().parseAddPriceResult(response);
				};

				@Override
				protected void onError(String errorMsg) {
					super.onError(errorMsg);
					tv_post.setEnabled(true);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();

		} else {
			tv_post.setEnabled(true);
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 关注
	 */
	private void observe() {
		// Starts a reminder for this item. onClick has already disabled ll_focus; mHandler turns
		// it back on for any handled reply, and the offline branch does it here.
		String url = UserStatusManager.apiUrl + "&mod=Auction&act=auctionFollow";
		if (World.isNetWorkConnect(this)) // 有网络
		{
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("gid", gid);
			request.put("auth", mAuth);
			mSimpleTask = new SimpleTask(this, request, mHandler, url) {

				@Override
				protected Object parseResponse(final JSONObject response) {
					return ResponseParser.getInstance().parseFollowResult(response);
				};
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			ll_focus.setEnabled(true);
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 取消观察
	 */
	private void cancelObserve() {
		// Mirror of observe for removing the reminder, with the same handling of ll_focus.
		String url = UserStatusManager.apiUrl + "&mod=Auction&act=auctionRemoveFollow";
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("gid", gid);
			request.put("auth", mAuth);
			mSimpleTask = new SimpleTask(this, request, mHandler, url) {
				@Override
				protected Object parseResponse(final JSONObject response) {
					return ResponseParser.getInstance().parseRemoveFollowResult(response);
				};
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			ll_focus.setEnabled(true);
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 收藏店铺 取消收藏
	 */
	// 收藏店铺
	private void shopCollect(String shopid) {
		// Adds the seller's shop to the user's collection; mHandler shows the message and reloads
		// only when the reply's status is 1.
		String url = UserStatusManager.apiUrl + "&mod=Shop&act=shopCollect";
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("gid", gid);
			request.put("auth", mAuth);
			request.put("shopid", shopid);

			mSimpleTask = new SimpleTask(this, request, mHandler, url) {
				@Override
				protected Object parseResponse(final JSONObject response) {
					return ResponseParser.getInstance().parseShopCollect(response);
				};
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	// 取消收藏
	private void removeShopCollect(String shopid) {
		// Removes the shop from the collection; same reply handling as shopCollect.
		String url = UserStatusManager.apiUrl + "&mod=Shop&act=removeCollect";
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("gid", gid);
			request.put("auth", mAuth);
			request.put("shopid", shopid);

			mSimpleTask = new SimpleTask(this, request, mHandler, url) {
				@Override
				protected Object parseResponse(final JSONObject response) {
					return ResponseParser.getInstance().parseRemoveShopCollect(response);
				};
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sizes the pager from the first attachment and fills it. Width and height must be stored as
	 * Integer, or the casts throw. The scale factor is rounded to a whole number: with World.width
	 * 1080, a 2160×1440 image gives 2160/1080 = 2 and height 720; a 540×400 image gives 1080/540 =
	 * 2 and height 800; a 1500×1000 image rounds 1.39 to 1 and keeps height 1000.
	 */
	private void initHorizontalImage() {
		attachs = (ArrayList<HashMap<String, Object>>) result.get("attachs");
		if (attachs != null && attachs.size() > 0) {
			int attachWidth = (Integer) attachs.get(0).get("width");
			int attachHeight = (Integer) attachs.get(0).get("height");
			int heightreal = -1;
			if (attachWidth > World.width) {
				heightreal = Math.round((float) attachHeight / Math.round((float) attachWidth / World.width));
			} else {
				heightreal = attachHeight * Math.round((float) World.width / (float) attachWidth);
			}

			// A video item uses a square pager, whatever the image ratio.
			if (isVideo) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(World.width, World.width);
				mViewPager.setLayoutParams(params);
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(World.width, heightreal);
				mViewPager.setLayoutParams(params);
			}

			if (attachs != null && attachs.size() > 0) {
				imageviewList = new ArrayList<View>();
				shop_detail_img_count.setText("1" + "/" + attachs.size());
				// Holds only image URLs, in pager order without the video, so a tap can open the
				// big-image viewer at the tapped picture.
				final ArrayList<String> imageUrls = new ArrayList<String>(); // 将该Url集合传入大图模式中好跳转到点击的那一个
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(World.width, heightreal);
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(World.width, World.width); // 视频布局宽高相等
				if (isVideo) {
					for (int i = 0, len = attachs.size(); i < len; i++) {
						// In video mode the first attachment is the video. Its "attachment" is
						// used as the cover URI as given, while images are prefixed with
						// thumbUrl750x0.
						if (i == 0) {
							FrameLayout layout = (FrameLayout) View.inflate(this, R.layout.item_videoview, null);
							final VideoView videoView = (VideoView) layout.findViewById(R.id.preview);
							final ImageView playButton = (ImageView) layout.findViewById(R.id.record_play);
							final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
							final SimpleDraweeView themeImage = (SimpleDraweeView) layout.findViewById(R.id.record_theme_image); // 用来做视频预览图滴
							videoView.setLayoutParams(frameParams);
							themeImage.setLayoutParams(frameParams);
							videoView.setVideoPath(attachs.get(i).get("videoUrl").toString());
							themeImage.setImageURI(Uri.parse(attachs.get(i).get("attachment").toString()));
							themeImage.setVisibility(View.VISIBLE);
							videoView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.GONE);
							// A tap toggles playback; the play button and spinner follow from the
							// listeners below.
							videoView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (videoView.isPlaying()) {
										videoView.pause();
									} else {
										videoView.start();
									}
								}
							});
							// Once the video is ready, the spinner gives way to the play button;
							// the cover stays up until playback changes state.
							videoView.setOnPreparedListener(new OnPreparedListener() {
								public void onPrepared(final MediaPlayer mp) {
									progressBar.setVisibility(View.GONE);
									themeImage.setVisibility(View.VISIBLE);
									playButton.setVisibility(View.VISIBLE);

								}
							});

							videoView.setOnPlayStateListener(new OnPlayStateListener() {
								@Override
								public void onStateChanged(final boolean isPlaying) {
									if (isPlaying) {
										progressBar.setVisibility(View.GONE);
										playButton.setVisibility(View.GONE);
									} else {
										playButton.setVisibility(View.VISIBLE);
									}
								}
							});
							videoView.setOnCompletionListener(new OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									playButton.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.GONE);
								}
							});
							imageviewList.add(layout);
						} else {
							imageUrls.add(UserStatusManager.thumbUrl750x0 + attachs.get(i).get("attachment").toString());
							SimpleDraweeView imageview = new SimpleDraweeView(this);
							imageview.setLayoutParams(layoutParams);
							imageview.setImageURI(Uri.parse(UserStatusManager.thumbUrl750x0 + attachs.get(i).get("attachment").toString()));
							// The video takes pager slot 0 but is not in imageUrls. For
							// attachments [video, img, img], tapping the image at i = 2 opens
							// viewer index 1.
							final int index = i - 1; // 将该字段传入监听中记录下用户点击的是哪一个
							imageview.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									PublicMethodUtil.getInstance().openImagePager(AuctionGoodsDetailActivity.this, index, imageUrls);
								}
							});
							imageviewList.add(imageview);
						}
					}
				} else {
					for (int i = 0, len = attachs.size(); i < len; i++) {
						imageUrls.add(UserStatusManager.thumbUrl750x0 + attachs.get(i).get("attachment").toString());
						SimpleDraweeView imageview = new SimpleDraweeView(this);
						imageview.setLayoutParams(layoutParams);
						imageview.setImageURI(Uri.parse(UserStatusManager.thumbUrl750x0 + attachs.get(i).get("attachment").toString()));
						final int index = i; // 将该字段传入监听中记录下用户点击的是哪一个
						imageview.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								PublicMethodUtil.getInstance().openImagePager(AuctionGoodsDetailActivity.this, index, imageUrls);
							}
						});
						imageviewList.add(imageview);
					}
				}
				// The pager listener is set only after imageviewList exists, because
				// onPageSelected reads its size.
				MyPagerAdapter adapter = new MyPagerAdapter(imageviewList, 2);
				mViewPager.setAdapter(adapter);
				mViewPager.setOnPageChangeListener(this);
			}
		}
	}

	/**
	 * 初始化出价信息列表
	 */
	private void initPostPriceContainer() {

		// The bid rows are rebuilt from postList on each load; removeAllViews stops rows from
		// piling up across refreshes.
		ll_post_price_container.removeAllViews();
		if (postList.size() > 0) {
			for (int i = 0; i < postList.size(); i++) {
				View view = View.inflate(getApplicationContext(), R.layout.item_auction_goodsdetail_list, null);
				ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
				ImageView ivState = (ImageView) view.findViewById(R.id.iv_state);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);

				tvName.setText((String) postList.get(i).get("uname"));
				tvTime.setText((String) postList.get(i).get("auctionTime"));
				tvPrice.setText((String) postList.get(i).get("message"));
				World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + postList.get(i).get("avatar"), ivAvatar);
				// Only the row flagged isTop gets the sold or leading badge, chosen by isEnd; all
				// other rows get the outbid badge.
				if ("1".equals((String) postList.get(i).get("isTop"))) // 第一个价格
				{
					if ("1".equals(isEnd)) { // 结束
						ivState.setBackgroundResource(R.drawable.chengjiao);
					} else if ("0".equals(isEnd)) {
						ivState.setBackgroundResource(R.drawable.lingxian);
					}

				} else {
					ivState.setBackgroundResource(R.drawable.chuju);

				}
				// Copied into a final local so each avatar's click opens that row's bidder.
				final int index = i;
				ivAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent toUserCenter = new Intent(AuctionGoodsDetailActivity.this, PersonInfoOtherCenterActivity.class);
						toUserCenter.putExtra("uid", (String) postList.get(index).get("uid"));
						toUserCenter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(toUserCenter);
					}
				});
				ll_post_price_container.addView(view);
			}
		}
	}

	/**
	 * 初始化评价信息列表容器
	 */
	private void initAuctionEvaluateContainer() {
		// Shows the evaluation section only when the list has entries. sellerUid is taken from the
		// first entry and later passed to the full evaluation list.
		final ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result.get("evaluateList");
		if (list != null && list.size() > 0) {
			ll_auction_pingjia_visibility.setVisibility(View.VISIBLE);
			sellerUid = (String) list.get(0).get("selleruid");
			ll_auction_pingjia_container.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.item_evaluate_list, null);
				ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvDare = (TextView) view.findViewById(R.id.tv_date);
				TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
				TextView tvReply = (TextView) view.findViewById(R.id.tv_reply);
				TextView tvGoodsMessage = (TextView) view.findViewById(R.id.tv_goods_message);
				TextView tvDoneTime = (TextView) view.findViewById(R.id.tv_donetime);
				ImageView ivImage = (ImageView) view.findViewById(R.id.iv_goodsimage);
				LinearLayout llGoGoodsDetail = (LinearLayout) view.findViewById(R.id.ll_go_goods_detail);
				LinearLayout llImageContainer = (LinearLayout) view.findViewById(R.id.ll_evaluate_image_container);

				World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + list.get(i).get("avatar"), ivAvatar);
				World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + list.get(i).get("cover"), ivImage);
				tvName.setText((String) list.get(i).get("username"));
				tvDare.setText((String) list.get(i).get("dateline"));
				tvMessage.setText((String) list.get(i).get("message"));
				tvGoodsMessage.setText((String) list.get(i).get("goodsMessage"));
				tvDoneTime.setText((String) list.get(i).get("donetime"));

				String post = (String) list.get(i).get("post");
				// An empty "post" means the shop has not replied, so the reply line is hidden.
				if ("".equals(post)) {
					tvReply.setVisibility(View.GONE);
				} else {
					tvReply.setVisibility(View.VISIBLE);
					tvReply.setText("掌柜回复：" + post);
				}
				Float.parseFloat((String) list.get(i).get("level"));

				llImageContainer.removeAllViews();
				// One URL list per evaluation, so tapping picture j opens that evaluation's
				// pictures at index j.
				final ArrayList<String> imageUrls = new ArrayList<String>();
				ArrayList<HashMap<String, Object>> attachs = (ArrayList<HashMap<String, Object>>) list.get(i).get("attachs");
				for (HashMap<String, Object> map : attachs) {
					imageUrls.add((String) map.get("attachment"));
				}
				if (attachs != null && attachs.size() > 0) {
					for (int j = 0; j < attachs.size(); j++) {
						View vv = LayoutInflater.from(this).inflate(R.layout.item_imageview80, null);
						ImageView iv = (ImageView) vv.findViewById(R.id.iv_image);
						World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + (String) attachs.get(j).get("attachment"), iv);
						llImageContainer.addView(vv);
						final int index = j;
						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								PublicMethodUtil.getInstance().openImagePager(AuctionGoodsDetailActivity.this, index, imageUrls);
							}
						});
					}
				}
				// 点击跳转到对应的详情页
				final int row = i; // 记录点击的哪个商品
				// The type decides the target: "1" shop item, "2" self-play item, "3" another
				// auction detail (a new instance of this screen); other types do nothing.
				llGoGoodsDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String type = (String) list.get(row).get("type");
						String gid = (String) list.get(row).get("gid");
						if ("1".equals(type)) { // 进店中
							Intent intent = new Intent(AuctionGoodsDetailActivity.this, ShopGoodsDetailActivity.class);
							intent.putExtra("gid", gid);
							startActivity(intent);
						} else if ("2".equals(type)) { // 跳转到自助玩商品详情
							Intent intent = new Intent(AuctionGoodsDetailActivity.this, SelfPlayGoodsDetailActivity.class);
							intent.putExtra("gid", gid);
							startActivity(intent);
						} else if ("3".equals(type)) { // 跳转到拍卖商品详情
							Intent intent = new Intent(AuctionGoodsDetailActivity.this, AuctionGoodsDetailActivity.class);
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
	 * 初始化推荐容器
	 */
	private void initRecommend(ArrayList<HashMap<String, Object>> list) {
		// Fills the recommendation grid with square tiles half the screen width minus 20 px on
		// each side, each with a 1 dp margin: on a 1080 px screen each image is 520×520 px. An
		// empty or null list hides the whole section.
		if (list != null && list.size() > 0) {
			ll_go_shop_visibility.setVisibility(View.VISIBLE);
			gl_recommend.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				LinearLayout view = (LinearLayout) View.inflate(this, R.layout.item_orderdetail_guessinterest, null);
				String cover = (String) list.get(i).get("cover");
				final String messageText = (String) list.get(i).get("message");
				String tip = (String) list.get(i).get("tip");
				final String type = (String) list.get(i).get("type");
				final String gid = (String) list.get(i).get("gid");
				String nowprice = (String) list.get(i).get("nowprice");

				SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.iv_image);
				TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
				TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(World.instance.getScreenWidth() / 2 - 20, World.instance.getScreenWidth() / 2 - 20);
				int margin = DensityUtil.dip2px(this, 1.0F);
				params.setMargins(margin, margin, margin, margin);
				imageView.setLayoutParams(params);
				ImageLoader2.showImage(imageView, UserStatusManager.thumbUrl400 + cover);

				// Type "2" shows its tip text. Type "3" shows the price and prefixes two spaces,
				// then applies the isauction drawable span to the range 0 to 1, which falls on
				// those spaces. Other types leave both text fields as inflated.
				if ("2".equals(type)) { // 自助玩商品详情
					tvTip.setText(tip);
					tvMessage.setText(messageText);
				} else if ("3".equals(type)) {
					tvTip.setText("¥" + nowprice);
					tvMessage.setText("  " + messageText);
					SpanUtils.setClickImageSpan(this, tvMessage, 0, 1, R.drawable.isauction, 2, null);
				}

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("2".equals(type)) { // 自助玩商品详情
							Intent intent = new Intent(AuctionGoodsDetailActivity.this, SelfPlayGoodsDetailActivity.class);
							intent.putExtra("gid", gid);
							startActivity(intent);
						} else if ("3".equals(type)) {
							Intent intent = new Intent(AuctionGoodsDetailActivity.this, AuctionGoodsDetailActivity.class);
							intent.putExtra("gid", gid);
							startActivity(intent);
						}

					}
				});
				gl_recommend.addView(view);
			}
		} else {
			ll_go_shop_visibility.setVisibility(View.GONE);
		}
	}

	/**
	 *分享弹出框
	 */
	private void initShare() {

		// Logged-out users are sent to login. A uid of "0" gets no window. The seller gets the
		// red-bag share mode and anyone else the normal mode.
		if (World.Is_login()) {
			View popview = getLayoutInflater().inflate(R.layout.copy_url_popupwindow_share, null);// popupwindow中的布局
			if (!"0".equals(mUid)) {

				// 红包分享
				if (target.equals(mUid)) { // 说明拍卖商品是自己发布的有权分享到红包再丛林里
					new ShareWindows(AuctionGoodsDetailActivity.this, mDialog, gid, "redBagShareJungle").showShareWindowWithCopy(fl_parent, popview, shareTitle, shareMessage, shareImage, shareUrl);
				} else { // 不满足上面的条件只能够分享一般弹出框
					new ShareWindows(AuctionGoodsDetailActivity.this, mDialog, gid, "normal").showShareWindowWithCopy(fl_parent, popview, shareTitle, shareMessage, shareImage, shareUrl);
				}
			}

		} else {
			startActivity(new Intent(AuctionGoodsDetailActivity.this, LoginActivity.class));

		}

	}

	/**
	 * Opened once, on the first detail load, when the screen was started with tag "publish".
	 * havePacket "1" picks mode "redBagShareJungle" with argument 2, and anything else "normal"
	 * with 1.
	 */
	private void publishPopupWindow() {
		if (World.Is_login()) {
			if ("1".equals(havePacket)) {
				new ShareWindows(AuctionGoodsDetailActivity.this, mDialog, gid, "redBagShareJungle").showRedBagShareWindow(fl_parent, 2, shareTitle, shareMessage, shareImage, shareUrl);
			} else {
				new ShareWindows(AuctionGoodsDetailActivity.this, mDialog, gid, "normal").showRedBagShareWindow(fl_parent, 1, shareTitle, shareMessage, shareImage, shareUrl);
			}

		} else {
			startActivity(new Intent(AuctionGoodsDetailActivity.this, LoginActivity.class));

		}

	}

	/**
	 * 处理handler回调消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new UserInfoHandler(this) {
		// Only what == 1 is handled. The reply map first replaces result, then its "flag" picks
		// the case, and a missing or empty flag stops here. Every case that changes server state
		// calls visitInternet again instead of editing the views itself. ll_focus is re-enabled
		// for any handled reply, which ends the lock set when follow or unfollow is pressed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					ll_footer.setVisibility(View.GONE);
					ll_focus.setEnabled(true);
					result = (HashMap<String, Object>) msg.obj;
					String flag = (String) result.get("flag");
					if (flag == null || flag.length() == 0) {
						return;
					}
					switch (flag) {
						case "auctionGoodsDetail":// 首页详情
							// postList must be set before analysisResult, because
							// initPostPriceContainer draws from it.
							postList = (ArrayList<HashMap<String, Object>>) result.get("postList");
							// 取消当前已经开启的倒计时
							if (countDownTimer != null) {
								countDownTimer.cancel();
							}
							// The container is shown only once detail data has arrived.
							fl_parent.setVisibility(View.VISIBLE);
							analysisResult(); // 刷新界面
							break;
						case "auctionAddPrice":// 出价
							visitInternet();
							Toast.makeText(getApplicationContext(), "出价成功", Toast.LENGTH_SHORT).show();
							break;
						case "auctionFollow":// 关注
							visitInternet();
							ToastUtil.showToast(AuctionGoodsDetailActivity.this, (String) result.get("msg"));
							break;
						case "auctionRemoveFollow":// 取消关注
							visitInternet();
							ToastUtil.showToast(AuctionGoodsDetailActivity.this, (String) result.get("msg"));
							break;
						case "shopCollect": // 店铺收藏
							// status must be present as an Integer; a reply with any other status
							// shows nothing and does not reload.
							if (((Integer) result.get("status")) == 1) {
								ToastUtil.showToast(getApplicationContext(), (String) result.get("msg"));
								visitInternet();
							}
							break;
						case "removeShopCollect": // 取消收藏
							if (((Integer) result.get("status")) == 1) {
								ToastUtil.showToast(getApplicationContext(), (String) result.get("msg"));
								visitInternet();
							}
							break;

					}

					break;
				}

				default:
					break;
			}
		}

	};

	/**
	 * Every click listener registered in initListener lands here and is dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_share: // 分享
				 initShare();

				break;
			case R.id.ll_back: // 返回
				finish();

				break;

			// This button is visible only when manager is "1". The two listeners and the two
			// labels are matched by position: index 0 opens the delete-reason screen with request
			// code 3, and index 1 shares.
			case R.id.ll_more_function:
				if (World.Is_login()) {
					ArrayList<OnClickListener> operation_item = new ArrayList<>();
					operation_item.add(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AuctionGoodsDetailActivity.this, DeleteThreadPostReasonActivity.class);
							intent.putExtra("id", gid);
							intent.putExtra("tag", "goodsDel");
							startActivityForResult(intent, 3);

						}
					});
					operation_item.add(new OnClickListener() {
						@Override
						public void onClick(View v) {
							initShare();

						}
					});
					ArrayList<String> list = new ArrayList<>();
					list.add("删除商品");
					list.add("分享");
					ActionSheetUtils.showSheet(this, SheetItemColor.Blue, list, operation_item);
				} else {
					startActivity(new Intent(AuctionGoodsDetailActivity.this, LoginActivity.class));
				}

				break;

			// allRuleUrl comes from the last detail reply and is null until one arrives.
			case R.id.ll_trade_detail: // 交易服务规则
				Intent intent = new Intent(this, BrowserActivity.class);
				intent.putExtra("title", "交易服务");
				intent.putExtra("url", allRuleUrl);
				startActivity(intent);

				break;

			// Passes isEnd and priceNum so the full bid list can badge its rows the same way.
			case R.id.ll_chujia_visibility: // 出价列表
				Intent intent_chujia = new Intent(this, AuctionPostPriceListActivity.class);
				intent_chujia.putExtra("gid", gid);
				intent_chujia.putExtra("isEnd", isEnd);
				intent_chujia.putExtra("priceNum", priceNum);
				startActivity(intent_chujia);

				break;

			case R.id.zm_gocenter: // 进店中
				Intent zhongGuo = new Intent(this, ShopMainActivity.class);
				zhongGuo.putExtra("shopid", shopid);
				zhongGuo.putExtra("type", "3");
				startActivity(zhongGuo);

				break;

			// Uses the isLogin flag inherited from BaseActivity. isCollect "0" means not
			// collected; any other value sends a removal.
			case R.id.tv_collect: // 收藏店铺
				if (isLogin) {
					if (isCollect.equals("0")) {
						shopCollect(shopid);
					} else {
						removeShopCollect(shopid);
					}
				} else {
					startActivity(new Intent(AuctionGoodsDetailActivity.this, LoginActivity.class));
				}

				break;

			case R.id.ll_auction_pingjia_visibility: // 评价列表
				Intent intentPingjia = new Intent(this, EvaluateListActivity.class);
				intentPingjia.putExtra("sellerUid", sellerUid);
				intentPingjia.putExtra("evaluateNum", evaluateNum);
				startActivity(intentPingjia);
				break;

			case R.id.ll_go_shop_visibility: // 推荐列表，进店
				Intent intentGoShop = new Intent(this, ShopMainActivity.class);
				intentGoShop.putExtra("shopid", shopid);
				intentGoShop.putExtra("type", "3");
				startActivity(intentGoShop);
				break;

			// Disabled until mHandler handles the reply. isFollow "0" follows and "1" unfollows;
			// any other value sends nothing.
			case R.id.ll_focus: // 关注
				if (World.Is_login()) {
					ll_focus.setEnabled(false);
					if ("0".equals(isFollow)) {
						observe();
					} else if ("1".equals(isFollow)) {
						cancelObserve();
					}
				} else {
					startActivity(new Intent(AuctionGoodsDetailActivity.this, LoginActivity.class));
				}

				break;

			// isGag "1" opens the chat with a card built from connResult and the first attachment,
			// tagged connType "3" for an auction. "0" shows the muted notice, and other values do
			// nothing. Any exception, such as an empty attachment list, is logged and the click is
			// ignored.
			case R.id.ll_chat: // 私信
				if (World.Is_login()) {
					try {
						String ifgag = World.sharedPreferences.getString("isGag", "");
						if ("1".equals(ifgag)) {
							String messageConn = (String) connResult.get("message");
							String info = "当前价：￥" + connResult.get("nowprice");
							String logo = (String) attachs.get(0).get("attachment");
							String gidConn = (String) connResult.get("gid");

							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("messageConn", messageConn);
							map.put("info", info);
							map.put("logoConn", logo);
							map.put("gidConn", gidConn);
							map.put("connType", "3"); // 代表拍卖
							// Clears the previous card before launching, so the chat shows this
							// item.
							ChattingOperationCustomSample.removeLocalData(); // 移除上次记录的数据
							ChatLauncher.launchChat(this, target, mUid, map, "Market");

						} else if ("0".equals(ifgag)) {
							new AbstractDialogFactory() {
								@Override
								protected void onConfirm() {
								}

								@Override
								protected void onCancel() {
								}

							}.createUpdateDialog(AuctionGoodsDetailActivity.this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
						}

					} catch (Exception e) {
						LogUtils.log("NomalThreadContentActivity", e.toString());
					}

				} else {
					startActivity(new Intent(AuctionGoodsDetailActivity.this, LoginActivity.class));
				}

				break;

			case R.id.ll_go_shop: // 进入店铺
				Intent zhongGyao = new Intent(this, ShopMainActivity.class);
				zhongGyao.putExtra("shopid", shopid);
				zhongGyao.putExtra("type", "3");
				startActivity(zhongGyao);

				break;
			case R.id.ll_refresh: // 刷新

				visitInternet();
				break;

			// strikeuid must be non-null here. The winner goes to the order. Otherwise, once ended
			// only a toast appears. While running, isValid "0" opens the bid panel if an address
			// exists, or the address editor with request code 2, whose return reloads the page.
			// "1" and "2" offer the bail screen (only "1" adds typeWhere "detail"), and "3" shows
			// validMsg only.
			case R.id.ll_post: // 马上出价
				if (World.Is_login()) {
					if (strikeuid.equals(mUid)) {
						Intent intentOrderDetail = new Intent(this, BuyerOrderDetailActivity.class);
						intentOrderDetail.putExtra("ordersn", ordersn);
						startActivity(intentOrderDetail);
					} else {
						if ("1".equals(isEnd)) {
							Toast.makeText(this, "拍卖已经结束!", Toast.LENGTH_SHORT).show();
						} else if ("0".equals(isEnd)) {
							if ("0".equals(isValid)) {
								if (isAddress) {
									ll_post_price_visibility.setVisibility(View.VISIBLE);
									ll_bottom.setVisibility(View.GONE);
								} else {
									needRefresh = true;
									Intent intentAdd = new Intent(this, ReceiveLocationEditActivity.class);
									intentAdd.putExtra("type", "add");
									startActivityForResult(intentAdd, 2);
								}
							} else if ("1".equals(isValid)) {
								new AbstractDialogFactory() {
									@Override
									protected void onConfirm() {
										needRefresh = true;
										Intent intentEdit = new Intent(AuctionGoodsDetailActivity.this, BailActivity.class);
										intentEdit.putExtra("typeWhere", "detail");
										startActivity(intentEdit);
									}

									@Override
									protected void onCancel() {
									}

								}.createTypeSetDialog(AuctionGoodsDetailActivity.this, "温馨提示", validMsg);
							} else if ("2".equals(isValid)) {
								new AbstractDialogFactory() {
									@Override
									protected void onConfirm() {
										needRefresh = true;
										Intent intentEdit = new Intent(AuctionGoodsDetailActivity.this, BailActivity.class);
										startActivity(intentEdit);
									}

									@Override
									protected void onCancel() {
									}
								}.createTypeSetDialog(AuctionGoodsDetailActivity.this, "温馨提示", validMsg);

							} else if ("3".equals(isValid)) {
								new AbstractDialogFactory() {
									@Override
									protected void onConfirm() {
									}

									@Override
									protected void onCancel() {
									}
								}.createUpdateDialog(AuctionGoodsDetailActivity.this, "温馨提示", validMsg);
							}
						}
					}
				} else {
					startActivity(new Intent(AuctionGoodsDetailActivity.this, LoginActivity.class));
				}

				break;
			// Hides the bid panel and brings back the bottom bar; the proposed price is kept.
			case R.id.ll_close: // 关闭
				ll_post_price_visibility.setVisibility(View.GONE);
				ll_bottom.setVisibility(View.VISIBLE);
				break;
			// The floor is nowprice + stepprice. Example: now 100, step 10, proposed 130: a tap
			// gives 120, still above 110, so the enabled look stays; the next gives 110, which is
			// not above 110, so the disabled look is set and further taps do nothing.
			case R.id.tv_reduce: // 价格减
				if (totalpriceInt > nowpriceInt + steppriceInt) {
					totalpriceInt -= steppriceInt;
					if (!(totalpriceInt > nowpriceInt + steppriceInt)) {
						tv_reduce.setBackgroundDrawable(getResources().getDrawable(R.drawable.cannot_reduce));
					} else
						tv_reduce.setBackgroundDrawable(getResources().getDrawable(R.drawable.can_reduce));
					tv_postprice.setText(decimalFormat.format(totalpriceInt));

				}

				break;
			// No upper limit; each tap adds one step and re-enables the reduce look.
			case R.id.tv_plus: // 价格加
				totalpriceInt += steppriceInt;
				tv_reduce.setBackgroundDrawable(getResources().getDrawable(R.drawable.can_reduce));
				tv_postprice.setText(decimalFormat.format(totalpriceInt));

				break;
			// Disabled here to block repeat taps; postPrice re-enables it on every outcome.
			case R.id.tv_post: // 出价
				tv_post.setEnabled(false);
				postPrice();

				break;

			// Only hides the icon for this screen; the next load does not show it again because
			// isOnCreate is false by then.
			case R.id.iv_redbag: // 开红包
				iv_redbag.setVisibility(View.GONE);

				break;

			default:
				break;
		}

	}

	/**
	 * 解析并进行页面初始化
	 */
	private void analysisResult() {
		// Copies the detail reply into fields and views. isValid (used in the switch), isAddress
		// (unboxed), uid, strikeuid, stepprice, nowprice and startprice must be present and
		// parseable, or this throws.
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result.get("recommendList");
		// Merged, not replaced, so the chat card keeps values from earlier loads for keys this
		// reply lacks.
		connResult.putAll(result);
		isValid = (String) result.get("isValid");
		validMsg = (String) result.get("validMsg");
		String followNum = (String) result.get("followNum");
		String bailAmount = (String) result.get("bailAmount");
		String pricecarriage = (String) result.get("pricecarriage");
		String startprice = (String) result.get("startprice");
		String stepprice = (String) result.get("stepprice");
		String nowprice = (String) result.get("nowprice");
		message = (String) result.get("message");
		target = (String) result.get("uid");
		priceNum = (String) result.get("priceNum");
		String logo = (String) result.get("logo");
		String uname = (String) result.get("title");
		shopid = (String) result.get("shopid");
		isFollow = (String) result.get("isFollow");
		endtime = (String) result.get("endtime");
		isEnd = (String) result.get("isEnd");
		isCollect = (String) result.get("isCollect");
		String collectNum = (String) result.get("collectNum");

		shareTitle = (String) result.get("shareTitle");
		shareMessage = (String) result.get("shareMessage");
		shareImage = (String) result.get("shareImage");
		shareUrl = (String) result.get("shareUrl");
		isAddress = (Boolean) result.get("isAddress");
		evaluateNum = (String) result.get("evaluateNum");

		strikeuid = (String) result.get("strikeuid");
		ordersn = (String) result.get("ordersn");
		String isRealName = (String) result.get("isRealName");
		havePacket = (String) result.get("havePacket");
		String allRuleLogo = (String) result.get("allRuleLogo");
		allRuleUrl = (String) result.get("allRuleUrl");
		manager = (String) result.get("manager");
		if ("1".equals(result.get("isVideo"))) {
			isVideo = true;
		} else {
			isVideo = false;
		}
		tv_observe.setText("¥" + bailAmount);
		tv_pricecarriage.setText("¥" + pricecarriage);
		tv_start_price.setText("¥" + startprice);
		tv_add_range.setText("¥" + stepprice);
		tv_now_price.setText("¥" + nowprice);

		tv_message.setText(message);
		tv_post_num.setText(priceNum + "人出价");
		tv_nowprice.setText("¥" + nowprice);

		// The seller never sees the bid bar. For everyone the bid panel is closed on each load, so
		// a successful bid also closes it.
		if (mUid.equals(target)) {
			ll_bottom.setVisibility(View.GONE);
			ll_post_price_visibility.setVisibility(View.GONE);
		} else {
			ll_bottom.setVisibility(View.VISIBLE);
			ll_post_price_visibility.setVisibility(View.GONE);

		}
		if ("1".equals(manager)) {
			ll_more_function.setVisibility(View.VISIBLE);
			ll_share.setVisibility(View.GONE);
		} else {
			ll_more_function.setVisibility(View.GONE);
			ll_share.setVisibility(View.VISIBLE);
		}

		// The publish window opens only on the first load, not on the refresh after each resume.
		if (isOnCreate) {
			if ("publish".equals(tag)) {
				publishPopupWindow();
			}

		}

		// Shown only to the seller, on the first load, while the auction is running and a red bag
		// exists.
		if (target.equals(mUid)) { // 商品主呀?
			if ("1".equals(havePacket) && isOnCreate && "0".equals(isEnd)) { // 未结束
				iv_redbag.setVisibility(View.VISIBLE);
			} else { // 再竞拍页面开启的时候不再显示红包
				iv_redbag.setVisibility(View.GONE);
			}
		} else {
			iv_redbag.setVisibility(View.GONE);
		}

		// Cleared after both first-load checks have read it.
		isOnCreate = false;

		// Bail prompt text shows for codes "1" and "2" only, the same codes that lead to the bail
		// screen from the bid button.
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
			default:
				break;
		}

		// "0" means the shop is not collected; any other value shows the collected label.
		if ("0".equals(isCollect)) {
			tv_collect.setText("＋ 关注");
		} else
			tv_collect.setText("已关注");

		tv_collect_num.setText("关注：" + collectNum + "人");
		if ("0".equals(priceNum)) {
			ll_chujia_visibility.setVisibility(View.GONE);
		} else {
			ll_chujia_visibility.setVisibility(View.VISIBLE);
		}

		// 关注提醒 观察
		if ("0".equals(isFollow)) {
			tv_isfollow.setText("提醒");
			iv_isfollow.setBackgroundResource(R.drawable.tixing);
		} else if ("1".equals(isFollow)) {
			tv_isfollow.setText("已提醒");
			iv_isfollow.setBackgroundResource(R.drawable.yitixing);
		}
		// 是否结束,ll_post是出价按钮
		if ("1".equals(isEnd)) { // 拍卖结束了
			tv_end.setVisibility(View.VISIBLE);
			tv_jujieshu.setVisibility(View.GONE);

			if (strikeuid.equals(mUid)) {
				tv_post_text.setText("查看订单");
			} else
				ll_post.setBackgroundColor(getResources().getColor(R.color.textadad));
		} else {
			if ("0".equals(isEnd)) {
				tv_end.setVisibility(View.GONE);
				tv_jujieshu.setVisibility(View.VISIBLE);
				ll_post.setBackgroundColor(getResources().getColor(R.color.deepbrown));

			}
		}
		// Example: now 100, step 10, start 50, no bids. totalpriceInt becomes 110, but the field
		// shows "50.00" because the start price is not zero; the first plus tap then shows
		// "120.00". With bids, or a start price of "0" or "0.00", the field shows "110.00".
		steppriceInt = Float.parseFloat(stepprice);// 加价额度
		nowpriceInt = Float.parseFloat(nowprice);// 当前价格
		float startpriceInt = Float.parseFloat(startprice);// 起拍价格
		totalpriceInt = nowpriceInt + steppriceInt;// 总计
		if ("0".equals(priceNum)) {// 当没人出价的时候,起拍价不为0就是起拍价，为0就是当前价+加价幅度
			if ("0.00".equals(startprice) || "0".equals(startprice)) {

				tv_postprice.setText(decimalFormat.format(totalpriceInt));// 起始出价
			} else {
				tv_postprice.setText(decimalFormat.format(startpriceInt));// 起始出价
			}
		} else {
			tv_postprice.setText(decimalFormat.format(totalpriceInt));// 起始出价
		}

		// The proposed bid starts at or below the floor tested in tv_reduce, so decreasing begins
		// in the disabled look.
		tv_reduce.setBackgroundDrawable(getResources().getDrawable(R.drawable.cannot_reduce));

		/************************************* 联网请求返回的数据进行界面显示初始化 ******************************/
		initHorizontalImage(); // 横向图片滚动
		getServerTime();

		World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + logo, iv_avatar);
		tv_uname.setText(uname);
		tv_auction_pingjia_num.setText("店铺累计评价" + evaluateNum);
		/***************
		 * 店铺标记 start
		 ********************/
		List<HashMap<String, Object>> sellerIcons = (List<HashMap<String, Object>>) result.get("sellerIcon");
		PublicMethodUtil.getInstance().showLogoLinks(this, shop_main_ll_marks, sellerIcons);
		/****************** 店铺标记 end *********************/
		initPostPriceContainer();
		initAuctionEvaluateContainer();
		initRecommend(list);


		World.scrollimageloader.displayImage(allRuleLogo, iv_trade_detail);

	}

}
