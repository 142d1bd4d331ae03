/*
 * Shows a user's profile page with a header, counts, an optional shop block, a market strip and
 * three content tabs. Setup binds the views, reads the target uid from the launching Intent, picks
 * the tab titles and header controls by comparing that uid with the stored own uid, then posts a
 * personIndex request. The parsed response goes into the shared map field: headDataBind renders
 * it, and the click handlers later read avatar and isFollow from it, plus isim and isGag copied
 * out of it. Follow taps update the label and map at once, then send an ActionTask whose reply
 * reaches mHandler, and a status of 1 there re-runs request. The sticky layout's scroll percent
 * fades the top bar in.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gxz.library.StickyNavLayout;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.activity.market.ShopMainActivity;
import com.garviria.adapter.PersonInfoOtherCenterAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.net.ActionTask;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.World;
import com.garviria.utils.XCRoundRectImageView;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonInfoOtherCenterActivity extends BaseActivity implements
		View.OnClickListener {
	/** 跟随ViewPager会滚动的view */
	private RelativeLayout rl_head;

	/**
	 * Top-bar title that mirrors uname; it starts fully transparent and its alpha follows the
	 * sticky layout's scroll percent together with rl_head.
	 */
	private TextView zm_tv_header;

	private ViewPager mViewPager;

	private SlidingTabLayout mSlidingTabLayout;

	private LinearLayout jg_ll_back;

	private LinearLayout jg_ll_attation;

	private LinearLayout jg_ll_chat;

	private CircleImageView jg_head_img;

	private TextView jg_level;

	private TextView jg_name;

	private TextView jg_tv_add;

	private TextView jg_tv_attention;

	// 点赞
	private LinearLayout ll_zan;

	// 关注
	private LinearLayout ll_attation;

	// 粉丝
	private LinearLayout ll_fans;

	private LinearLayout ll_edit_info;

	// 点赞数
	private TextView tv_zan_count;

	// 关注数
	private TextView tv_attation_count;

	// 粉丝数
	private TextView tv_fans_count;

	// 更多
	private TextView person_info_more;

	// 关注+聊天
	private LinearLayout jg_ll_attention_zan;

	// 勋章容器
	private LinearLayout ll_honor_icon;

	/**
	 * Id of the profile owner, read from the Intent extra "uid". It is compared with the stored
	 * own uid to choose tabs and controls, and it is sent with every profile request, follow
	 * action and report sheet.
	 */
	private String uid = "";

	// 店铺布局
	private LinearLayout ll_shop;

	// 店铺头像
	private XCRoundRectImageView shop_img;

	// 小店名
	private TextView tv_shop_name;

	private TextView tv_store;

	private TextView tv_go_shop;

	private RelativeLayout rl_go_shop;

	// 标识
	private LinearLayout shop_main_ll_marks;

	/**
	 * Set by each headDataBind from the response and forwarded to ShopMainActivity when the shop
	 * row is tapped.
	 */
	private String shopid;

	/**
	 * Profile parsed by the last successful request; it stays null until then, so avatar and
	 * follow taps do nothing before the first response arrives.
	 */
	private Map<String, Object> map;

	// 提示框
	private ConfirmDialog mHintDialog;

	/**
	 * Copied from the profile on each bind; the chat path opens only when both this and isGag
	 * equal "1".
	 */
	private String isim = "";

	private String isGag = "";

	/**
	 * Reused one-item list holding the avatar path, cleared and refilled on each avatar tap before
	 * it is handed to the image pager.
	 */
	private ArrayList<String> headImgList = new ArrayList<String>();

	/** 拍卖物品 */
	private LinearLayout ll_goods_auction;

	private View line;

	/**
	 * Options for the "more" sheet, rebuilt on every tap so it never accumulates duplicate
	 * entries.
	 */
	private List<String> functionList;

	private StickyNavLayout id_stick;

	private PersonInfoOtherCenterAdapter nodeAdapter;

	/**
	 * Root content that becomes visible only after the first successful bind.
	 */
	private RelativeLayout rl_parent;

	/**
	 * Receives the replies of follow ActionTasks: what 1 carries a HashMap with an Integer
	 * "status" and a String "msg".
	 */
	private Handler mHandler = new UserInfoHandler(this) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
				if (result != null) {
					// Unboxes directly, so the reply map must contain "status".
					int status = (Integer) result.get("status");
					String message = (String) result.get("msg");
					// On status 1 the profile is fetched again so the fan and follow counts come
					// from the server; the message dialog is shown whatever the status.
					if (status == 1) {
						request();
					}
					mHintDialog.createUpdateDialog(
							PersonInfoOtherCenterActivity.this, "温馨提示", message);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 查看其他人的个人详情中心
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initData uses the views found in initView, and initListener attaches to
		// those same views.
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}

	/**
	 * Uses the custom tab item layout, a theme-coloured indicator on a white bar and evenly spread
	 * tabs; a tab click only logs its index.
	 */
	private void initSlidingLayout() {
		mSlidingTabLayout.setCustomTabView(
				R.layout.shop_slidingtab_custom_tab_item_zy,
				R.id.tv_slide_new);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout
				.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onTabItemClick(View paramView, int paramInt) {
						LogUtils.log("paramView", paramInt + "");
					}

				});

	}

	@Override
	protected void initView() {
		setContentView(R.layout.my_other_center);
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.id_stickynavlayout_indicator);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		line = findViewById(R.id.line);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		person_info_more = (TextView) findViewById(R.id.person_info_more);
		id_stick = (StickyNavLayout) findViewById(R.id.id_stick);
		jg_head_img = (CircleImageView) findViewById(R.id.jg_head_img);
		jg_level = (TextView) findViewById(R.id.jg_level);
		jg_name = (TextView) findViewById(R.id.jg_name);
		ll_honor_icon = (LinearLayout) findViewById(R.id.ll_honor_icon);
		jg_tv_add = (TextView) findViewById(R.id.jg_tv_add);
		jg_tv_attention = (TextView) findViewById(R.id.jg_tv_attention);
		jg_ll_chat = (LinearLayout) findViewById(R.id.jg_ll_chat);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		ll_attation = (LinearLayout) findViewById(R.id.ll_attation);
		ll_fans = (LinearLayout) findViewById(R.id.ll_fans);
		ll_edit_info = (LinearLayout) findViewById(R.id.ll_edit_info);
		tv_zan_count = (TextView) findViewById(R.id.tv_zan_count);
		tv_attation_count = (TextView) findViewById(R.id.tv_attation_count);
		jg_ll_attation = (LinearLayout) findViewById(R.id.jg_ll_attation);
		tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);
		ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
		shop_img = (XCRoundRectImageView) findViewById(R.id.shop_img);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_store = (TextView) findViewById(R.id.tv_store);
		tv_go_shop = (TextView) findViewById(R.id.tv_go_shop);
		rl_go_shop = (RelativeLayout) findViewById(R.id.rl_go_shop);
		shop_main_ll_marks = (LinearLayout) findViewById(R.id.shop_main_ll_marks);
		ll_goods_auction = (LinearLayout) findViewById(R.id.ll_goods_auction);
		jg_ll_attention_zan = (LinearLayout) findViewById(R.id.jg_ll_attention_zan);
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
		initSlidingLayout();
		// Header bar and title start invisible and are faded in by scrollPercent, which sets both
		// alphas to the same 0–1 value.
		rl_head.setAlpha(0f);
		zm_tv_header.setAlpha(0f);
	}

	@Override
	protected void initData() {
		functionList = new ArrayList<String>();
		// Both callbacks are empty, so the dialog only shows a notice and closing it triggers
		// nothing.
		mHintDialog = new ConfirmDialog() {
			@Override
			protected void onConfirm() {

			}

			@Override
			protected void onCancel() {

			}
		};

		Intent intent = getIntent();
		if (intent != null) {
			uid = intent.getStringExtra("uid");
		}

		ArrayList<String> titles = new ArrayList<String>();
		// Viewing one's own profile shows the edit entry, hides the follow and chat bar and drops
		// the "TA" prefix from two tab titles; any other uid gets the reverse.
		if (uid.equals(World.sharedPreferences.getString("uid", ""))) {
			ll_edit_info.setVisibility(View.VISIBLE);
			jg_ll_attention_zan.setVisibility(View.GONE);

			titles.add("帖子");
			titles.add("赞过的");
			titles.add("评论过的");

		} else {
			ll_edit_info.setVisibility(View.GONE);
			jg_ll_attention_zan.setVisibility(View.VISIBLE);
			titles.add("帖子");
			titles.add("TA赞过的");
			titles.add("TA评论过的");

		}
		// A limit of 3 keeps all three tab pages alive while swiping, so switching tabs does not
		// rebuild them.
		mViewPager.setOffscreenPageLimit(3);
		// The adapter gets uid so each tab loads this user's posts, likes and comments.
		nodeAdapter = new PersonInfoOtherCenterAdapter(
				getSupportFragmentManager(), titles, uid);
		mViewPager.setAdapter(nodeAdapter);
		if (mSlidingTabLayout != null && mViewPager != null) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}

		request();
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		person_info_more.setOnClickListener(this);
		jg_ll_attation.setOnClickListener(this);
		jg_ll_chat.setOnClickListener(this);
		jg_head_img.setOnClickListener(this);
		rl_go_shop.setOnClickListener(this);
		ll_zan.setOnClickListener(this);
		ll_attation.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_edit_info.setOnClickListener(this);
		// scrollPercent drives the header fade, and isStick shows the divider line only while the
		// tabs are stuck; INVISIBLE keeps its layout space so nothing shifts.
		id_stick.setOnStickStateChangeListener(new StickyNavLayout.onStickStateChangeListener() {

			@Override
			public void scrollPercent(float percent) {
				LogUtils.log("percent", "" + percent);
				rl_head.setAlpha(percent);
				zm_tv_header.setAlpha(percent);
			}

			@Override
			public void isStick(boolean isStick) {
				if (isStick) {
					line.setVisibility(View.VISIBLE);
				} else {
					line.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		e.a(this, "小店首页");
		super.onResume();
		// The flag is reset right after request, so one raised flag causes exactly one reload on
		// the next resume.
		if (UserStatusManager.shopHomeNeedsReload == 1) {
			request();
			UserStatusManager.shopHomeNeedsReload = 0;
		}

	}

	@Override
	protected void onPause() {
		e.b(this, "小店首页");
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guards against a null manager and a null or empty fragment list before walking the
		// fragments; the adapter is then cleared and its reference dropped.
		if (getSupportFragmentManager() != null) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (fragments != null && !fragments.isEmpty()) {
				for (Fragment fragment : fragments) {
					getSupportFragmentManager().beginTransaction().detach(fragment);
					getSupportFragmentManager().beginTransaction().remove(fragment);
				}
			}
		}
		if (nodeAdapter != null) {
			nodeAdapter.clear();
			nodeAdapter = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.jg_ll_back:
			finish();
			break;

		// 去小店
		case R.id.rl_go_shop:
			Intent intent = new Intent(PersonInfoOtherCenterActivity.this,
					ShopMainActivity.class);
			// Passes the shopid stored by the latest headDataBind.
			intent.putExtra("shopid", shopid);
			startActivity(intent);
			break;

		case R.id.jg_level:
			Intent intent_level = new Intent(PersonInfoOtherCenterActivity.this,
					MyLevelActivity.class);
			startActivity(intent_level);
			break;

		case R.id.jg_head_img:
			// Nothing to show until the profile has loaded.
			if (map == null) {
				break;
			}
			headImgList.clear();
			headImgList.add((String) map.get("avatar"));
			// Opens the pager at index 0 over the one-item avatar list.
			PublicMethodUtil.getInstance().openImagePager(
					PersonInfoOtherCenterActivity.this, 0, headImgList);
			break;

		// 聊天
		case R.id.jg_ll_chat:
			// Not logged in leads to LoginActivity; otherwise isGag is checked first, then isim.
			if (World.Is_login()) {
				try {
					// isGag other than "1" shows the muted notice; with isGag "1", isim other than
					// "1" shows the daily-limit notice, and only "1"/"1" launches chat with the
					// target uid and the own uid.
					if (isGag.equals("1")) {
						if (isim.equals("1")) {
							String myUid = World.sharedPreferences.getString(
									"uid", "");
							ChatLauncher
									.launchChat(
											PersonInfoOtherCenterActivity.this,
											uid, myUid);
						} else {
							mHintDialog
									.createUpdateDialog(
											PersonInfoOtherCenterActivity.this,
											"温馨提示", "您今天给太多人发过私信啦，请休息一会儿，明天再发");
						}
					} else {
						mHintDialog.createUpdateDialog(
								PersonInfoOtherCenterActivity.this, "温馨提示",
								"您已被禁言，请在我的-帮助反馈-联系在线客服");
					}
				} catch (Exception e) {
					LogUtils.log("PersonInfoOtherCenterActivity", e.toString());
				}
			} else {
				Intent intent_chat = new Intent(
						PersonInfoOtherCenterActivity.this, LoginActivity.class);
				startActivity(intent_chat);
			}
			break;

		// 关注
		case R.id.jg_ll_attation:

			// The label and map are flipped before the server replies, so the next tap toggles
			// back. For example, isFollow "1" shows "+" and 关注, stores "0" and sends an ActionTask
			// with code 4; a reply of status 1 then refetches and rebinds from the server.
			if (World.Is_login()) {
				if (map == null) {
					break;
				}
				// Calls toString on the value, so "isFollow" must be present in the parsed map.
				if (map.get("isFollow").toString().equals("1")) {
					jg_tv_add.setVisibility(View.VISIBLE);
					jg_tv_add.setText("+");
					jg_tv_attention.setText("关注");
					map.put("isFollow", "0");
					new ActionTask(PersonInfoOtherCenterActivity.this, mHandler,
							4, uid).sendRequest();
				} else {
					jg_tv_add.setVisibility(View.GONE);
					jg_tv_attention.setText("已关注");
					map.put("isFollow", "1");
					new ActionTask(PersonInfoOtherCenterActivity.this, mHandler,
							3, uid).sendRequest();

				}

			} else {
				Intent intent_att = new Intent(
						PersonInfoOtherCenterActivity.this, LoginActivity.class);
				startActivity(intent_att);
			}

			break;

		// 编辑信息
		case R.id.ll_edit_info:
			if (World.Is_login()) {
				Intent intent_edit_info = new Intent(
						PersonInfoOtherCenterActivity.this,
						PersonInfoActivity.class);
				startActivity(intent_edit_info);
			} else {
				Intent intent_edit_info = new Intent(
						PersonInfoOtherCenterActivity.this, LoginActivity.class);
				startActivity(intent_edit_info);
			}

			break;

		// 关注
		case R.id.ll_attation:

			if (World.Is_login()) {
				Intent intent_my = new Intent(PersonInfoOtherCenterActivity.this,
						PersonInfoMyFollowsActivity.class);
				// The type and uid extras are added only for another user's profile; one's own
				// profile opens the list without extras. The fans case below follows the same
				// rule.
				if (!uid.equals(World.sharedPreferences.getString("uid", ""))) {
					intent_my.putExtra("type", "other");
					intent_my.putExtra("uid", uid);
				}
				startActivity(intent_my);
			} else {
				Intent intent_zan = new Intent(
						PersonInfoOtherCenterActivity.this, LoginActivity.class);
				startActivity(intent_zan);
			}

			break;

		// 粉丝
		case R.id.ll_fans:
			if (World.Is_login()) {
				Intent intent_my = new Intent(PersonInfoOtherCenterActivity.this,
						PersonInfoMyFansActivity.class);
				if (!uid.equals(World.sharedPreferences.getString("uid", ""))) {
					intent_my.putExtra("type", "other");
					intent_my.putExtra("uid", uid);
				}
				startActivity(intent_my);
			} else {
				Intent intent_fans = new Intent(
						PersonInfoOtherCenterActivity.this, LoginActivity.class);
				startActivity(intent_fans);
			}

			break;

		// 更多
		case R.id.person_info_more:
			// Clearing before adding keeps the list at exactly one entry, 举报用户; uid tells the
			// sheet which user it acts on.
			if (functionList != null && functionList.size() > 0) {
				functionList.clear();
			}
			functionList.add("举报用户");
			ThreadActions.getInstance().showOperationSheet(
					PersonInfoOtherCenterActivity.this, functionList, "", uid,
					null);
			break;
		}
	}

	/**
	 * Posts pages=1, the stored auth and uid to the personIndex action. The parse and the bind are
	 * separate steps: if parsing throws, map keeps its previous value, and a non-null earlier
	 * profile is bound again.
	 */
	private void request() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = UserStatusManager.apiUrl + "&mod=UCenter&act=personIndex";
		String auth = World.sharedPreferences.getString("auth", "");
		try {
			params.put("pages", "1");
			params.put("auth", auth);
			params.put("uid", uid);
		} catch (Exception e) {
			LogUtils.log("e", e.toString());
		}
		client.post(url, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject responseJson = new JSONObject(new String(response));
					map = ResponseParser.getInstance().parseUserProfile(
							responseJson);

					LogUtils.log("返回值", new String(response));
				} catch (Exception e) {
					LogUtils.log("///", e.toString());
				}
				if (map != null) {
					headDataBind(map);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) {
				// On failure only a toast is shown; map and the views keep their last state.
				Toast.makeText(PersonInfoOtherCenterActivity.this, "网络异常，请检查网络失败!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Casts each value to String, so the parser is expected to store these fields as strings, with
	 * lists under "sellerIcon" and "market".
	 */
	@SuppressWarnings("unchecked")
	private void headDataBind(Map<String, Object> map) {
		String avatar = (String) map.get("avatar");
		World.scrollimageloader
				.displayImage(UserStatusManager.thumbUrl300 + avatar, jg_head_img);
		jg_level.setText((String) map.get("level"));
		String uName = (String) map.get("uname");
		jg_name.setText(uName);
		zm_tv_header.setText(uName);

		// 头部增加标签
		PublicMethodUtil.getInstance().showHonors(
				PersonInfoOtherCenterActivity.this, ll_honor_icon, this.map,
				World.dp * 20 / 160, World.dp * 20 / 160, true);

		// Matches the follow-tap logic: "1" hides "+" and shows 已关注, and any other value or a
		// missing key shows "+" and 关注.
		if ("1".equals((String) map.get("isFollow"))) {
			jg_tv_add.setVisibility(View.GONE);
			jg_tv_attention.setText("已关注");
		} else {
			jg_tv_add.setVisibility(View.VISIBLE);
			jg_tv_add.setText("+");
			jg_tv_attention.setText("关注");
		}
		tv_zan_count.setText((String) map.get("approves"));
		tv_attation_count.setText((String) map.get("follows"));
		tv_fans_count.setText((String) map.get("fans"));

		// 店铺逻辑
		String isShop = (String) map.get("isShop");
		shopid = (String) map.get("shopid");
		String displayorder = (String) map.get("displayorder");

		// The shop block is hidden when shopid is the empty string or displayorder is "-3"; a null
		// shopid does not match "" and takes the visible branch.
		if ("".equals(shopid) || "-3".equals(displayorder)) {
			ll_shop.setVisibility(View.GONE);

		} else {
			ll_shop.setVisibility(View.VISIBLE);
			World.scrollimageloader.displayImage(
					UserStatusManager.thumbUrl300 + (String) map.get("logo"),
					shop_img);
			tv_shop_name.setText((String) map.get("title"));
			// With collects "12" and goodsNum "5" the line reads "关注 12  出售中 5".
			tv_store.setText("关注 " + (String) this.map.get("collects") + "  出售中 "
					+ (String) this.map.get("goodsNum"));
		}

		// 标注逻辑
		List<HashMap<String, String>> mark = (List<HashMap<String, String>>) this.map
				.get("sellerIcon");
		PublicMethodUtil.getInstance().showLogoLinks(this, shop_main_ll_marks,
				mark);
		// Stored for the chat tap, which compares both values with "1".
		isim = (String) map.get("isim").toString();
		isGag = (String) map.get("isGag").toString();

		// 拍卖,试玩
		final List<HashMap<String, String>> market = (List<HashMap<String, String>>) this.map
				.get("market");
		// An empty or missing market list hides the strip. Existing children are removed first
		// because the bind re-runs after resume reloads and follow replies, and the items would
		// otherwise repeat.
		if (market != null && market.size() > 0) {
			ll_goods_auction.setVisibility(View.VISIBLE);

			if (ll_goods_auction.getChildCount() > 0) {
				ll_goods_auction.removeAllViews();
			}

			for (int i = 0; i < market.size(); i++) {
				LinearLayout imageTextLayout = (LinearLayout) View.inflate(this,
						R.layout.item_scroll_imageview_jg, null);
				SimpleDraweeView SimpleDraweeView = (SimpleDraweeView) 
						imageTextLayout.findViewById(R.id.iv_image);
				SimpleDraweeView
						.setImageURI(Uri
								.parse(UserStatusManager.thumbUrl300
										+ (String) market.get(i)
												.get("attachment")));
				TextView tv_today_auction_price = (TextView) imageTextLayout
						.findViewById(R.id.tv_today_auction_price);

				TextView tv_today_auction_endtime = (TextView) imageTextLayout
						.findViewById(R.id.tv_today_auction_endtime);
				// Only the price is shown in this strip; the end-time label stays hidden.
				tv_today_auction_endtime.setVisibility(View.GONE);
				tv_today_auction_price
						.setText(market.get(i).get("price"));
				ll_goods_auction.addView(imageTextLayout);
				// Copies the loop index into a final local for the listener. Type "2" opens the
				// self-play detail, "3" the auction detail, and any other type makes the tap do
				// nothing.
				final int index = i;
				imageTextLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String type = market.get(index).get("type");
						String gid = market.get(index).get("gid");
						if ("2".equals(type)) {
							// 本期试玩
							Intent intent = new Intent(
									PersonInfoOtherCenterActivity.this,
									SelfPlayGoodsDetailActivity.class);
							intent.putExtra("gid", gid);
							startActivity(intent);
						} else if ("3".equals(type)) {
							// 今日拍卖
							Intent intent = new Intent(
									PersonInfoOtherCenterActivity.this,
									AuctionGoodsDetailActivity.class);
							intent.putExtra("gid", gid);
							startActivity(intent);
						}
					}
				});

			}
		} else {
			ll_goods_auction.setVisibility(View.GONE);
		}

		// After the first bind the page is revealed, and updateTopViews is called because the shop
		// and market blocks may have changed visibility.
		rl_parent.setVisibility(View.VISIBLE);
		id_stick.updateTopViews();

	}
}
