/*
 * Runs a market home screen: a refreshable list of goods whose header holds an auto-rotating ad
 * banner, two strips of auctions, daily counts and three tab choices, with a copy of the tabs
 * floating above the list. visitInternet loads page 1 and pullUpToLoadMore loads the next page,
 * and each request's result arrives at mHandler as message 1. That message merges the items into
 * tempList, runs analysisData and then asks for the server time, which comes back as message 11
 * and builds the auction strips. Message 10 advances that time by one second and pushes it to the
 * list adapter. ImageHandler drives banner rotation through messages 21 to 24, and the flags
 * isVisitInternet and isPullUpToLoadMore keep the two kinds of load from overlapping.
 */
package com.garviria.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.IndexActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.PersonInfoMessageActivity;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.AuctionMoreActivity;
import com.garviria.activity.market.MarketVarietyListActivity;
import com.garviria.activity.market.NewManOnlyBrowserActivity;
import com.garviria.activity.market.SearchGoodsActivity;
import com.garviria.adapter.market.MarketHomeListAdapter;
import com.garviria.adapter.market.MarketHomePagerAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.SpanUtils;
import com.garviria.utils.AuctionTimeUtils;
import com.garviria.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Acts as the click listener for every tab, entry and icon wired in initListener, dispatching on
 * the view id in onClick.
 */
public class MarketHomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Pixel height of the list header, read from max_header_height; getScrollY adds it once for
	 * every position past the first two rows.
	 */
	private int headerHeight;
	
	private RefreshListView listView;
	/**
	 * Each tab exists twice, in the list header (tv_head_*) and in the floating show_tabs bar, and
	 * onClick recolors both copies together; the views ending in _biaoji get the theme color for
	 * the chosen tab and white for the others.
	 */
	private TextView tv_recommend, tv_recommend_biaoji, tv_follow, tv_follow_biaoji, tv_all, tv_all_biaoji, tv_head_all,
			tv_head_all_biaoji, tv_head_recommend, tv_head_follow, tv_head_recommend_biaoji, tv_head_follow_biaoji,
			tv_auction_count, tv_goods_count, tv_more_finish_auction;
	private LinearLayout show_tabs, ll_search, ll_auction, ll_goods, ll_footer, ll_popularity_auction, 
			ll_popularity_image_container, ll_finish_image_container, ll_dot, ll_finish_auction, ll_auction_list;
	/**
	 * Static, so the badge can be reached without a reference to this fragment; initView rebinds
	 * it each time it runs.
	 */
	public static TextView jg_message_total_count;
	private RelativeLayout rl_message;
	private FrameLayout fl_act;
	private ImageView iv_act, iv_act_close, iv_ruleicon;
	private MarketHomeListAdapter mAdapter;

	private SimpleTask mSimpleTask;
	/**
	 * Copied from visitInternet's GotoTop argument; when true, analysisData rebuilds the adapter
	 * and scrolls back to the first list row, then clears it.
	 */
	private boolean gotoTop = false;
	/**
	 * Scroll distance in pixels, from header_offset_dis, at or beyond which scroll shows the
	 * floating tab bar.
	 */
	private int headerTranslationDis;

	/**
	 * Reused by the message entry in onClick, which only changes its target class before starting
	 * it.
	 */
	private Intent mIntent = new Intent();
	/**
	 * One-based page number: visitInternet resets it to 1 and pullUpToLoadMore increments it
	 * before sending; the scroll listener also divides by it.
	 */
	private int page = 1;
	private boolean createComplete = false;
	/**
	 * Tab code sent as listtype: onClick uses "1" for the all tabs, "2" for recommend and "3" for
	 * follow. "3" also selects parseHomeData and stops the per-second adapter updates.
	 */
	private String listType = "1";

	private ViewPager mViewPager;

	/**
	 * The handler reaches the fragment only through a WeakReference and ignores messages once that
	 * reference is cleared.
	 */
	private ImageHandler mImageHandler = new ImageHandler(new WeakReference<>(this));
	/**
	 * Time value parsed from message 11 and advanced by 1000 on each message 10; it stays 0 until
	 * the first message 11, and message 10 leaves it alone while it is -1.
	 */
	private long current;

	@Override
	public void onResume() {
		mFragementPageName = "集市首页";
		// The ticker that initView or an earlier resume started is replaced, so only one runs;
		// server time is re-synced only after data has loaded at least once.
		timer.cancel();
		timer = AuctionTimeUtils.startTicker(mHandler);
		if (createComplete) {
			AuctionTimeUtils.fetchCurrentTime(mActivity, mHandler);
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "集市首页";
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	private MarketHomePagerAdapter mPagerAdapter;
	/**
	 * "0" for every page-1 request; replaced by the response's senceTime whenever a list arrives,
	 * and sent with the next load-more request.
	 */
	private String senceTime = "0";

	@Override
	protected void initView(LayoutInflater inflater) {

		mContentView = inflater.inflate(R.layout.fragment_market_home1, null);

		listView = (RefreshListView) getViewById(R.id.listview);
		tv_recommend = (TextView) getViewById(R.id.tv_recommend);
		tv_recommend_biaoji = (TextView) getViewById(R.id.tv_recommend_biaoji);
		tv_follow_biaoji = (TextView) getViewById(R.id.tv_follow_biaoji);
		tv_follow = (TextView) getViewById(R.id.tv_follow);
		tv_all = (TextView) getViewById(R.id.tv_all);
		tv_all_biaoji = (TextView) getViewById(R.id.tv_all_biaoji);

		show_tabs = (LinearLayout) getViewById(R.id.show_tabs);
		ll_search = (LinearLayout) getViewById(R.id.ll_search);

		// The header is inflated on its own and attached to the list, so its views are looked up
		// on header_layout_market rather than through getViewById.
		LinearLayout header_layout_market = (LinearLayout) View.inflate(mActivity, R.layout.fragment_markethome_head,
				null);

		tv_head_all = (TextView) header_layout_market.findViewById(R.id.tv_head_all);
		tv_head_all_biaoji = (TextView) header_layout_market.findViewById(R.id.tv_head_all_biaoji);
		tv_head_recommend = (TextView) header_layout_market.findViewById(R.id.tv_head_recommend);
		tv_head_follow = (TextView) header_layout_market.findViewById(R.id.tv_head_follow);
		tv_head_recommend_biaoji = (TextView) header_layout_market.findViewById(R.id.tv_head_recommend_biaoji);
		tv_head_follow_biaoji = (TextView) header_layout_market.findViewById(R.id.tv_head_follow_biaoji);
		ll_popularity_image_container = (LinearLayout) header_layout_market
				.findViewById(R.id.ll_popularity_image_container);
		ll_finish_image_container = (LinearLayout) header_layout_market.findViewById(R.id.ll_finish_image_container);
		tv_auction_count = (TextView) header_layout_market.findViewById(R.id.tv_auction_count);
		tv_goods_count = (TextView) header_layout_market.findViewById(R.id.tv_goods_count);
		mViewPager = (ViewPager) header_layout_market.findViewById(R.id.viewpager);
		ll_dot = (LinearLayout) header_layout_market.findViewById(R.id.ll_dot);

		tv_more_finish_auction = (TextView) header_layout_market.findViewById(R.id.tv_more_finish_auction);
		ll_auction_list = (LinearLayout) header_layout_market.findViewById(R.id.ll_auction_list);
		ll_auction = (LinearLayout) header_layout_market.findViewById(R.id.ll_auction);
		ll_goods = (LinearLayout) header_layout_market.findViewById(R.id.ll_goods);

		ll_popularity_auction = (LinearLayout) header_layout_market.findViewById(R.id.ll_popularity_auction);
		ll_finish_auction = (LinearLayout) header_layout_market.findViewById(R.id.ll_finish_auction);

		iv_ruleicon = (ImageView) header_layout_market.findViewById(R.id.iv_ruleicon);

		View footer = inflater.inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footer.findViewById(R.id.ll_footer);
		// Header and footer are attached here, before any adapter is set in analysisData or
		// onRefresh.
		listView.addHeaderView(header_layout_market);
		listView.addFooterView(footer);

		fl_act = (FrameLayout) getViewById(R.id.fl_act);
		iv_act = (ImageView) getViewById(R.id.iv_act);
		iv_act_close = (ImageView) getViewById(R.id.iv_act_close);
		// Applies the stored activity-icon settings before any data has loaded.
		isActShow();
		jg_message_total_count = (TextView) getViewById(R.id.jg_message_total_count);
		rl_message = (RelativeLayout) getViewById(R.id.rl_message);

		// Must run before the first scroll callback, since scroll and getScrollY read the two
		// values it sets.
		getHeaderHeight();

		initViewPager();

		// Starts the ticker that onResume later cancels and replaces, and that onPause cancels.
		timer = AuctionTimeUtils.startTicker(mHandler);
	}

	/**
	 * Rebuilds the dot row, one 15x15 px view per ad with a 20 px left gap after the first, then
	 * gives the pager a new adapter over adInfoList.
	 */
	private void initBanner() {
		if (ll_dot.getChildCount() > 0) {
			ll_dot.removeAllViews();
		}

		for (int i = 0; i < adInfoList.size(); i++) {
			View view = new View(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			if (i != 0) {
				params.leftMargin = 20;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			ll_dot.addView(view);
		}

		mPagerAdapter = new MarketHomePagerAdapter(mActivity, adInfoList);
		mViewPager.setAdapter(mPagerAdapter);
		// Jumps to item size*3000, which is a multiple of the ad count, so the modulo in
		// updateIntroAndDot yields 0 and the first dot is enabled; with 4 ads the item is 12000.
		mViewPager.setCurrentItem(adInfoList.size() * 3000);
		// Message 23 clears any pending rotation and schedules a single new one 5 seconds later.
		mImageHandler.sendEmptyMessage(23);

		// 更新小圆点状态
		if (adInfoList != null && adInfoList.size() > 0) {
			updateIntroAndDot();
		}
	}

	private void initViewPager() {
		// First automatic rotation, 5 seconds after the view is built.
		mImageHandler.sendEmptyMessageDelayed(21, 5000);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 0 is the ViewPager idle state and 1 is dragging: dragging sends 22, which
				// cancels the pending rotation without scheduling another, and going idle sends 23
				// to restart it; settling is ignored.
				switch (state) {
				case 0:
					mImageHandler.sendEmptyMessage(23);
					break;
				case 1:
					mImageHandler.sendEmptyMessage(22);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Message 24 stores the selected position in ImageHandler so the next rotation
				// continues from the page the user left, and, like every message there, it removes
				// a pending rotation.
				mImageHandler.sendMessage(Message.obtain(mImageHandler, 24, arg0, 0));
				updateIntroAndDot();
			}
		});
	}

	@Override
	protected void initData() {
		// First load uses the stored listType ("1" unless changed) without scrolling to the top;
		// the footer and floating tabs start hidden.
		visitInternet(listType, false);
		ll_footer.setVisibility(View.GONE);
		show_tabs.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initListener() {
		tv_all.setOnClickListener(this);
		tv_recommend.setOnClickListener(this);
		tv_follow.setOnClickListener(this);
		tv_head_all.setOnClickListener(this);
		tv_head_recommend.setOnClickListener(this);
		tv_head_follow.setOnClickListener(this);
		tv_more_finish_auction.setOnClickListener(this);
		ll_goods.setOnClickListener(this);
		ll_auction.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		iv_act_close.setOnClickListener(this);
		iv_act.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Only when scrolling stops with the last adapter row, the footer, in view.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Integer average of items per loaded page: 20 items over 2 pages gives 10
						// and loads page 3, while 15 items over 2 pages gives 7 and loads nothing
						// more.
						if (tempList.size() / page >= 10) {
							ll_footer.setVisibility(View.VISIBLE);
							pullUpToLoadMore();
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// Passes the first visible position to RefreshListView after every scroll event.
				listView.firstItemIndex = view.getFirstVisiblePosition();

			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				// Pull-to-refresh reloads page 1 of the current tab without jumping back to the
				// first row.
				visitInternet(listType, false);
			}
		});
	}

	@Override
	protected void onUserVisible() {
	}

	/**
	 * Re-checks the activity icon once data has loaded, and replaces the adapter only when
	 * IndexActivity.instance has MarketIsRefresh set, MarketCount equals 2 and the list already
	 * shows child views.
	 */
	public void onRefresh() {
		if (createComplete) {
			isActShow();
		}
		
		// Stores the hosting activity in the shared World field.
		World.mActivity = getActivity();

		LogUtils.log("集市", IndexActivity.instance.MarketIsRefresh + "|" + IndexActivity.instance.MarketCount);

		if (IndexActivity.instance.MarketIsRefresh) {
			if (IndexActivity.instance.MarketCount == 2) {
				if (listView != null && listView.getChildCount() > 0) {

					mAdapter = new MarketHomeListAdapter(mActivity, tempList, 1);
					listView.setAdapter(mAdapter);
				}
			}
		}
	}

	/**
	 * Floating tabs appear once the estimated scroll reaches headerTranslationDis: with a distance
	 * of 300 and a scroll of 450, min gives 300 and they show; at 299 they hide.
	 */
	public void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int scrollY = Math.min(getScrollY(view), headerTranslationDis);
		if (scrollY == headerTranslationDis) {
			show_tabs.setVisibility(View.VISIBLE);
		} else {
			show_tabs.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 判断活动图标是否显示
	 */
	private void isActShow() {
		// Shows the icon only for promoEntryVisible 1, vipActShow "1" and actType "2" or "3". Other
		// promoEntryVisible or vipActShow values leave its visibility as it was.
		if (UserStatusManager.promoEntryVisible == 1) {
			// A missing vipActShow reads as "0" and hides the icon; a missing actType reads as ""
			// and also hides it.
			String vipActShow = World.sharedPreferences.getString("vipActShow", "0");
			if ("1".equals(vipActShow)) {
				String actType = World.sharedPreferences.getString("actType", "");
				switch (actType) {
				case "2":
				case "3":
					String iconSmall = World.sharedPreferences.getString("iconSmall", "");
					// The small icon is shown from the stored iconSmall string before the
					// container is made visible.
					iv_act.setImageURI(Uri.parse(iconSmall));
					fl_act.setVisibility(View.VISIBLE);
					break;
				default:
					fl_act.setVisibility(View.GONE);
					break;
				}
			} else if ("0".equals(vipActShow)) {
				fl_act.setVisibility(View.GONE);
			}
		} else if (UserStatusManager.promoEntryVisible == 0) {
			fl_act.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Estimates how far the list has scrolled, in pixels, from the first visible child, assuming
	 * every row below the header has that child's height.
	 */
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int top = c.getTop();
		int firstVisiblePosition = view.getFirstVisiblePosition();
		int itemHeight = c.getHeight();
		if (firstVisiblePosition == 0) {
			// Within the refresh header or the list header the offset is just how far that child's
			// top sits above the list.
			return -top;
		} else if (firstVisiblePosition == 1) {
			return -top;
		}
		// 前两项是刷新头和列表头，列表头高度单独计算
		return -top + (firstVisiblePosition - 2) * itemHeight + (headerHeight);
	}

	/**
	 * Latest response map; analysisData reads the icon, AuctionCount and goodsCount entries from
	 * it.
	 */
	private HashMap<String, Object> result = new HashMap<String, Object>();
	private List<HashMap<String, Object>> listList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> adInfoList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> todayAuctionList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> todayAuctionLatestList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Every adapter built here receives this list; it is cleared when page 1 arrives and appended
	 * to for later pages, so notifyDataSetChanged alone can show new pages.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();

	private Handler mHandler = new UserInfoHandler(mActivity) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 carries a parsed response; the refresh indicator and footer are reset even
			// when obj is not a map.
			case 1:
				listView.onRefreshFinished();
				
				if (ll_footer != null) {
					ll_footer.setVisibility(View.GONE);
				}
				if (msg.obj instanceof HashMap) {
					result = (HashMap<String, Object>) msg.obj;

					listList = (List<HashMap<String, Object>>) result.get("list");
					adInfoList = (List<HashMap<String, Object>>) result.get("adInfo");

					todayAuctionList = (List<HashMap<String, Object>>) result.get("todayAuctionList");
					todayAuctionLatestList = (List<HashMap<String, Object>>) result.get("todayAuctionLatestList");

					// Without a "list" entry, tempList and senceTime keep their old values, but
					// the header sections below are still rebuilt.
					if (listList != null) {
						senceTime = (String) result.get("senceTime");
						if (page == 1) {
							tempList.clear();
						}
						tempList.addAll(listList);
					}
					analysisData();
					// The time request is made after analysisData so the strips built on message
					// 11 use the lists just stored.
					AuctionTimeUtils.fetchCurrentTime(mActivity, mHandler);
				}

				break;
			case 10:
				if (current != -1) {
					current += 1000;
					if (mAdapter != null) {
						synchronized(this) {
							// The follow tab ("3") receives no time updates in its adapter.
							if (!"3".equals(listType)) {
								mAdapter.setCurrentTime(current);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case 11:
				if (msg.obj instanceof String) {
					String pothson = (String) msg.obj;
					// A string that is not a decimal long throws NumberFormatException here.
					current = Long.parseLong(pothson);

					// The strips are built only now because their countdowns start from the
					// freshly received time.
					initPopularityAuction();
					initAlmostFinishAuction();
				}
				break;
			}
		}
	};
	
	/**
	 * Created by AuctionTimeUtils.startTicker with mHandler; onResume replaces it and onPause
	 * cancels it.
	 */
	private Timer timer;

	private void analysisData() {
		// Once set, onResume fetches the time again, and onRefresh may re-check the activity
		// icon.
		createComplete = true;
		// A tab change builds a new adapter, hands it the current time, jumps to position 2 (the
		// first row after the refresh header and the list header) and then smooth-scrolls there
		// with an 80 px offset over 120 ms.
		if (gotoTop) {
			mAdapter = new MarketHomeListAdapter(mActivity, tempList, 1);
			listView.setAdapter(mAdapter);
			mAdapter.setCurrentTime(current);
			gotoTop = false;
			mAdapter.notifyDataSetChanged();
			listView.setSelection(2);
			listView.smoothScrollToPositionFromTop(2, 80, 120);
		} else if (mAdapter == null) {
			mAdapter = new MarketHomeListAdapter(mActivity, tempList, 1);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		isActShow();
		World.scrollimageloader.displayImage((String) result.get("icon"), iv_ruleicon);


		// The banner and dots are rebuilt on every response, load-more pages included.
		initBanner();

		// String concatenation prints "null" if a count key is missing from the response.
		tv_auction_count.setText("今日" + result.get("AuctionCount") + "件");
		tv_goods_count.setText("今日" + result.get("goodsCount") + "件");
	}

	/**
	 * Shows the popularity strip only when todayAuctionList has entries; its old item views are
	 * removed first so a repeated time response does not duplicate them.
	 */
	private void initPopularityAuction() {
		// 人气拍卖
		if (todayAuctionList != null && todayAuctionList.size() > 0) {

			ll_popularity_auction.setVisibility(View.VISIBLE);

			ll_popularity_image_container.removeAllViews();

			for (int i = 0; i < todayAuctionList.size(); i++) {

				LinearLayout ll = (LinearLayout) View.inflate(mActivity, R.layout.item_scroll_imageview_70, null);
				final ImageView iv = (ImageView) ll.findViewById(R.id.iv_image);
				// The image address is the thumbUrl300 prefix followed by the entry's attachment
				// value.
				World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + todayAuctionList.get(i).get("attachment"),
						iv);

				TextView price = (TextView) ll.findViewById(R.id.tv_today_auction_price);
				price.setText("当前价¥" + todayAuctionList.get(i).get("nowPrice"));
				// Colors the first three characters, the label before the currency sign, with
				// text333.
				SpanUtils.setColorSpan(price, 0, 3, getResources().getColor(R.color.text333));

				final TextView result = (TextView) ll.findViewById(R.id.tv_today_auction_endtime);
				AuctionTimeUtils.startCountdown((String) todayAuctionList.get(i).get("endtime"), current,
						result);
				ll_popularity_image_container.addView(ll);

				// The listener looks up todayAuctionList when tapped, so after a newer response
				// replaces that field the index refers to the new list.
				final int index = i;
				ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mActivity, AuctionGoodsDetailActivity.class);
						intent.putExtra("gid", (String) todayAuctionList.get(index).get("gid"));
						mActivity.startActivity(intent);
					}
				});
			}
		} else {
			ll_popularity_auction.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the strip of auctions from todayAuctionLatestList the same way initPopularityAuction
	 * builds its strip, hiding the section when the list is null or empty.
	 */
	private void initAlmostFinishAuction() {
		// 即将结束的拍卖
		if (todayAuctionLatestList != null && todayAuctionLatestList.size() > 0) {

			ll_finish_auction.setVisibility(View.VISIBLE);

			ll_finish_image_container.removeAllViews();

			for (int i = 0; i < todayAuctionLatestList.size(); i++) {

				LinearLayout ll = (LinearLayout) View.inflate(mActivity, R.layout.item_scroll_imageview_70, null);
				final ImageView iv = (ImageView) ll.findViewById(R.id.iv_image);
				World.scrollimageloader.displayImage(
						UserStatusManager.thumbUrl300 + todayAuctionLatestList.get(i).get("attachment"), iv);

				TextView price = (TextView) ll.findViewById(R.id.tv_today_auction_price);
				price.setText("当前价¥" + todayAuctionLatestList.get(i).get("nowPrice"));
				SpanUtils.setColorSpan(price, 0, 3, getResources().getColor(R.color.text333));

				final TextView result = (TextView) ll.findViewById(R.id.tv_today_auction_endtime);
				AuctionTimeUtils
						.startCountdown((String) todayAuctionLatestList.get(i).get("endtime"), current, result);
				ll_finish_image_container.addView(ll);

				// As in the popularity strip, the tap reads todayAuctionLatestList at tap time.
				final int index = i;
				ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mActivity, AuctionGoodsDetailActivity.class);
						intent.putExtra("gid", (String) todayAuctionLatestList.get(index).get("gid"));
						mActivity.startActivity(intent);
					}
				});
			}
		} else {
			ll_finish_auction.setVisibility(View.GONE);
		}
	}

	/**
	 * True while a page-1 request is pending; pullUpToLoadMore does nothing while it is set, and
	 * parseResponse or onError clears it.
	 */
	private boolean isVisitInternet = false;
	private void visitInternet(String listType, boolean GotoTop) {
		// While a load-more request is pending, tab taps and pull-to-refresh send nothing and
		// gotoTop and listType stay unchanged.
		if (isPullUpToLoadMore) {
			return;
		}
		if (World.isNetWorkConnect(mActivity)) {
			isVisitInternet = true;
			// Both values are stored before the request so parseResponse and analysisData see the
			// tab that was asked for.
			this.gotoTop = GotoTop;
			this.listType = listType;

			String url = UserStatusManager.apiUrl + "&mod=Goods&act=index";
			// Every call restarts from page 1 with senceTime "0", whatever the previous tab or
			// page.
			page = 1;
			senceTime = "0";

			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("page", page);
			params.put("auth", mAuth);
			params.put("senceTime", senceTime);
			params.put("listtype", this.listType);

			mSimpleTask = new SimpleTask(mActivity, params, mHandler, url) {

				@Override
				protected Object parseResponse(JSONObject resultObject) {
					isVisitInternet = false;
					// Reads the field at parse time to pick the parser: parseHomeData for "3",
					// getHomeData for the other codes.
					if ("3".equals(MarketHomeFragment.this.listType)) {
						return ResponseParser.getInstance().parseHomeData(resultObject);
					}
					return ResponseParser.getInstance().getHomeData(resultObject);
				}

				@Override
				protected void onError(String jsonString) {
					isVisitInternet = false;
					super.onError(jsonString);
				}
			};
			// Page-1 loads show a dialog; load-more requests do not.
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			// Without a network neither flag is set, so a later attempt can proceed normally.
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isPullUpToLoadMore = false;
	
	/**
	 * Loads the next page for the current tab, appended to tempList when message 1 arrives with a
	 * list.
	 */
	private void pullUpToLoadMore() {
		if (isVisitInternet) {
			return;
		}
		if (World.isNetWorkConnect(mActivity)) {
			isPullUpToLoadMore = true;
			String url = UserStatusManager.apiUrl + "&mod=Goods&act=index";
			// The page counter is raised before sending, so the scroll listener's average already
			// counts the page being requested.
			page = page + 1;

			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("page", page);
			params.put("auth", mAuth);
			// Sends the senceTime taken from the previous response rather than "0".
			params.put("senceTime", senceTime);
			params.put("listtype", listType);

			mSimpleTask = new SimpleTask(mActivity, params, mHandler, url) {

				@Override
				protected Object parseResponse(JSONObject resultObject) {
					// Cleared in parseResponse or onError so the next load-more or tab change is
					// allowed.
					isPullUpToLoadMore = false;
					if ("3".equals(MarketHomeFragment.this.listType)) {
						return ResponseParser.getInstance().parseHomeData(resultObject);
					}
					return ResponseParser.getInstance().getHomeData(resultObject);
				}
				
				@Override
				protected void onError(String jsonString) {
					isPullUpToLoadMore = false;
					super.onError(jsonString);
				}
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads both scroll thresholds as whole pixel sizes from dimension resources.
	 */
	private void getHeaderHeight() {
		headerHeight = (int) getResources().getDimensionPixelSize(R.dimen.max_header_height);
		headerTranslationDis = getResources().getDimensionPixelSize(R.dimen.header_offset_dis);
	}

	/**
	 * Drives banner rotation: 21 advances one page and reschedules itself, 23 schedules a
	 * rotation, 22 only cancels one, and 24 records the page the user selected.
	 */
	private static class ImageHandler extends Handler {

	    /**
	     * Mirrors the pager position: 24 overwrites it and 21 increments it before moving the
	     * pager.
	     */
	    private int currentPage = 0;

	    private WeakReference<MarketHomeFragment> fragmentRef;

	    protected ImageHandler(WeakReference<MarketHomeFragment> fragmentRef) {
	        this.fragmentRef = fragmentRef;
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        MarketHomeFragment newsFragment = fragmentRef.get();
	        if (newsFragment == null) {
	            return;
	        }
	        //清除待处理的轮播消息
	        if (newsFragment.mImageHandler.hasMessages(21)) {
	            newsFragment.mImageHandler.removeMessages(21);
	        }
	        switch (msg.what) {
	            case 21:
	                //～～～～～～实现轮播～～～～～～
	                currentPage ++;
	                newsFragment.mViewPager.setCurrentItem(currentPage);
	                //继续发送消息，5秒后再切换
	                newsFragment.mImageHandler.sendEmptyMessageDelayed(21, 5000);
	                break;
	            case 22:
	                //～～～～～～停止轮播～～～～～～
	                //暂不处理
	                break;
	            case 23:
	                //～～～～～～开始轮播～～～～～～
	                newsFragment.mImageHandler.sendEmptyMessageDelayed(21, 5000);
	                break;
	            case 24:
	                //记录当前的页号，避免播放的时候页面显示不正确。
	                currentPage = msg.arg1;
	                break;
	        }
	    }
	}
	// 更新广告位下面的点

	private void updateIntroAndDot() {

		// Maps the large pager index back to an ad index: with 4 ads, item 12001 gives 1, so only
		// the second dot is enabled.
		int currentPage = mViewPager.getCurrentItem() % adInfoList.size();

		for (int i = 0; i < ll_dot.getChildCount(); i++) {
			ll_dot.getChildAt(i).setEnabled(i == currentPage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_search:
				startActivity(new Intent(mActivity, SearchGoodsActivity.class));
				break;

			case R.id.ll_auction:
				Intent intent = new Intent(mActivity, AuctionMoreActivity.class);
				intent.putExtra("catname", "拍卖");
				intent.putExtra("catid", "0");
				startActivity(intent);
				break;

			case R.id.tv_head_recommend:
			case R.id.tv_recommend:
				// Tab colors change only when no load-more is pending; in that case visitInternet
				// also returns without sending, so the tab stays as it was.
				if (!isPullUpToLoadMore) {
					tv_head_all.setTextColor(getResources().getColor(R.color.text333));
					tv_head_all_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

					tv_all.setTextColor(getResources().getColor(R.color.text333));
					tv_all_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

					tv_head_recommend.setTextColor(getResources().getColor(R.color.themecolor));
					tv_head_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));

					tv_recommend.setTextColor(getResources().getColor(R.color.themecolor));
					tv_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));

					tv_head_follow.setTextColor(getResources().getColor(R.color.text333));
					tv_head_follow_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

					tv_follow.setTextColor(getResources().getColor(R.color.text333));
					tv_follow_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
					// The auction section is hidden for the recommend and follow tabs and shown
					// again for the all tab.
					ll_auction_list.setVisibility(View.GONE);
				}
				// true makes analysisData rebuild the adapter and scroll back to the first list
				// row once the new tab's data arrives.
				visitInternet("2", true);
				break;

			case R.id.tv_head_all:
			case R.id.tv_all:
				if (!isPullUpToLoadMore) {
					tv_head_all.setTextColor(getResources().getColor(R.color.themecolor));
					tv_head_all_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));

					tv_all.setTextColor(getResources().getColor(R.color.themecolor));
					tv_all_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));

					tv_head_recommend.setTextColor(getResources().getColor(R.color.text333));
					tv_head_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

					tv_recommend.setTextColor(getResources().getColor(R.color.text333));
					tv_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

					tv_head_follow.setTextColor(getResources().getColor(R.color.text333));
					tv_head_follow_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

					tv_follow.setTextColor(getResources().getColor(R.color.text333));
					tv_follow_biaoji.setBackgroundColor(getResources().getColor(R.color.white));
					ll_auction_list.setVisibility(View.VISIBLE);
				}
				visitInternet("1", true);
				break;

			case R.id.tv_head_follow:
			case R.id.tv_follow:
				if (!isPullUpToLoadMore) {
					tv_head_all.setTextColor(getResources().getColor(R.color.text333));
					tv_head_all_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

					tv_all.setTextColor(getResources().getColor(R.color.text333));
					tv_all_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

					tv_head_recommend.setTextColor(getResources().getColor(R.color.text333));
					tv_head_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

					tv_recommend.setTextColor(getResources().getColor(R.color.text333));
					tv_recommend_biaoji.setBackgroundColor(getResources().getColor(R.color.white));

					tv_head_follow.setTextColor(getResources().getColor(R.color.themecolor));
					tv_head_follow_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));

					tv_follow.setTextColor(getResources().getColor(R.color.themecolor));
					tv_follow_biaoji.setBackgroundColor(getResources().getColor(R.color.themecolor));
					ll_auction_list.setVisibility(View.GONE);
				}
				visitInternet("3", true);
				break;

			case R.id.iv_act:
				startActivity(new Intent(mActivity, NewManOnlyBrowserActivity.class));
				break;

			case R.id.iv_act_close:
				fl_act.setVisibility(View.GONE);
				// Resetting promoEntryVisible keeps later isActShow calls from showing the icon again.
				UserStatusManager.promoEntryVisible = 0;
				break;

			case R.id.ll_goods:
				Intent intent2 = new Intent(mActivity, MarketVarietyListActivity.class);
				intent2.putExtra("catname", "商品");
				intent2.putExtra("catid", "0");
				startActivity(intent2);
				break;

			case R.id.tv_more_finish_auction:
				Intent intent4 = new Intent(mActivity, AuctionMoreActivity.class);
				intent4.putExtra("catname", "拍卖");
				intent4.putExtra("catid", "0");
				intent4.putExtra("flag", "finish");
				startActivity(intent4);
				break;

			case R.id.rl_message:
				// Signed-in users open the message screen; others are sent to the login screen
				// through the same reused intent.
				if (World.Is_login()) {
					mIntent.setClass(mActivity, PersonInfoMessageActivity.class);
					startActivity(mIntent);
				} else {
					mIntent.setClass(mActivity, LoginActivity.class);
					startActivity(mIntent);
				}
				break;
		}
	}
}
