/*
 * Shared helper object that Android screens call to build and wire common views and to run a few
 * account and network actions. initBanner fills a ViewPager with clickable banner images and
 * indicator dots. autoScrollTask and pageHandler then advance the page every five seconds, while
 * MyListener and updateIndicator keep the lit dot matching the page; the pager, image list, dot
 * layout and position are instance state shared by these pieces. Other methods clear a caller's
 * layout and refill it with tags, recommendations, link icons or honor badges, attaching click
 * handlers that start a target Activity. The city picker chains three wheels so that changing an
 * outer wheel rebuilds the inner one and recomputes selectedArea, while logout,
 * registerJPushAlias, the static activity registry and isIntervalPassed act on account, push and
 * timing state shared by every caller.
 */
package com.garviria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.IndexActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.MasterDetailActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.TagListActivity;
import com.garviria.activity.market.Act0YuanBuyActivity;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.NewManOnlyBrowserActivity;
import com.garviria.activity.market.NewManOnlyReduceAuctionDetailActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.adapter.MyPagerAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.chat.IMManager;
import com.garviria.modle.BannerModle;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.modle.TagItem;
import com.garviria.myphotoview.images.ImagePagerActivity;
import com.garviria.task.SimpleTask;
import com.garviria.wheel.adapters.AbstractWheelAdapter;
import com.garviria.wheel.adapters.ArrayWheelAdapter;
import com.garviria.wheelcity.CityData;
import com.garviria.wheelcity.OnWheelChangedListener;
import com.garviria.wheelcity.WheelView;
import com.garviria.wheelview.DateUtil;
import com.garviria.wheelview.TimeWheelController;
import com.garviria.wheelview.TimeWheelHelper;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 所有Activity调用的公用方法在此类中统一配置
 * 
 */
public class PublicMethodUtil {
	// 存放所有的Activity
	public static HashMap<String, Activity> activities = new HashMap<String, Activity>();

	/**
	 * Single shared instance set lazily by getInstance; because the banner, picker and click-time
	 * fields live on it, every caller shares that state.
	 */
	public static PublicMethodUtil instance;
	/**
	 * Pager position that autoScrollTask increments and MyListener overwrites; only its remainder
	 * modulo the banner count picks a dot, e.g. with 3 banners 300 % 3 = 0 lights the first dot.
	 */
	private int currentPosition = 300;
	private ViewPager viewPager;
	private List<View> imageViews;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that built
	 * the singleton.
	 */
	private Handler handler = new Handler();
	private LinearLayout indicatorLayout;
	/**
	 * Written by the parseResponse callback in fetchServerTime and returned by that method.
	 */
	private HashMap<String, Object> currentTimeMap;

	/**
	 * Creates the instance on the first call and hands back the same object on every later call.
	 */
	public static PublicMethodUtil getInstance() {
		if (instance == null) {
			instance = new PublicMethodUtil();
		}
		return instance;
	}

	/**
	 * One params object reused by every tag view that showTagList adds, so all tags share the same
	 * wrap-content size and margin.
	 */
	LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * 
	 * 初始化焦点图
	 */
	public void initBanner(final Context context, ViewPager viewPager,
			List<?> bannerList, List<View> imageViews,
			LinearLayout pointLayout) {
		// A null or empty list changes nothing: the previous pager, dots and any pending
		// auto-scroll stay as they were.
		if (bannerList != null && bannerList.size() > 0) {
			this.viewPager = viewPager;
			indicatorLayout = pointLayout;
			// Keeps the caller's own list object and empties it, so after the loop the caller's
			// list holds exactly the new banner image views.
			this.imageViews = imageViews;
			if (this.imageViews.size() > 0) {
				this.imageViews.clear();
			}
			if (pointLayout.getChildCount() > 0) {
				pointLayout.removeAllViews();
			}
			// 显示图片
			for (int i = 0; i < bannerList.size(); i++) {
				final BannerModle banner = (BannerModle) bannerList.get(i);
				// 构造指示点
				View view = new View(context);
				// Dots are 15 by 15 pixels with a 20-pixel gap before every dot except the first;
				// dot i stands for banner i.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						15, 15);
				if (i != 0) {
					params.leftMargin = 20;
				}
				view.setLayoutParams(params);
				view.setBackgroundResource(R.drawable.gray_theme_dot);

				pointLayout.addView(view);

				ImageView imageView = new ImageView(context);
				World.scrollimageloader.display(UserStatusManager.thumbUrl640
						+ banner.getImage(), imageView);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click while logged out opens LoginActivity instead of the banner's
						// target.
						if (World.Is_login()) {
							String infotype = banner.getInfotype();
							String type = banner.getType();
							String infoid = banner.getInfoid();
							LogUtils.log("infotype", infotype);
							// Routing by infotype: 1 opens a thread screen chosen by type, 2, 3
							// and 5 open goods screens keyed by gid, 100, 101 and 200 open web
							// screens with title and url, and 300 opens a master screen keyed by
							// masteruid. Any other value does nothing. Thread types 1 and 4 share
							// one screen and pass the type along as thread_type.
							if (infotype.equals("1")) {
								if (type.equals("1")) {
									Intent intent = new Intent(context,
											NomalThreadContentActivity.class);
									intent.putExtra("tid", infoid);
									intent.putExtra("thread_type", type);
									context.startActivity(intent);
								} else if (type.equals("2")) {
									Intent intent = new Intent(context,
											IdentifyThreadContentActivity.class);
									intent.putExtra("tid", infoid);
									context.startActivity(intent);
								} else if (type.equals("4")) {
									Intent intent = new Intent(context,
											NomalThreadContentActivity.class);
									intent.putExtra("tid", infoid);
									intent.putExtra("thread_type", type);
									context.startActivity(intent);
								}
							} else if (infotype.equals("2")) {
								Intent intent = new Intent(context,
										SelfPlayGoodsDetailActivity.class);
								intent.putExtra("gid", infoid);
								context.startActivity(intent);
							} else if (infotype.equals("3")) {
								Intent intent = new Intent(context,
										AuctionGoodsDetailActivity.class);
								intent.putExtra("gid", infoid);
								context.startActivity(intent);
							} else if ("5".equals(infotype)) {
								Intent intent = new Intent(context,
										NewManOnlyReduceAuctionDetailActivity.class);
								intent.putExtra("gid", infoid);
								context.startActivity(intent);
							} else if ("100".equals(infotype)) {
								LogUtils.log("url", banner.getUrl());
								Intent intent = new Intent(context,
										BrowserActivity.class);
								intent.putExtra("title", banner.getTitle());
								intent.putExtra("url", banner.getUrl());
								context.startActivity(intent);
							} else if ("101".equals(infotype)) {// 0元购物
								LogUtils.log("url", banner.getUrl());
								Intent intent = new Intent(context,
										Act0YuanBuyActivity.class);
								intent.putExtra("title", banner.getTitle());
								intent.putExtra("url", banner.getUrl());
								context.startActivity(intent);
							} else if ("200".equals(infotype)) {// 新人专享
								Intent intent = new Intent(context,
										NewManOnlyBrowserActivity.class);
								intent.putExtra("title", banner.getTitle());
								intent.putExtra("url", banner.getUrl());
								context.startActivity(intent);
							} else if ("300".equals(infotype)) {
								Intent intent = new Intent(context,
										MasterDetailActivity.class);
								intent.putExtra("masteruid", infoid);
								context.startActivity(intent);
							}
						} else {
							Intent intent = new Intent(context,
									LoginActivity.class);
							context.startActivity(intent);
						}
					}
				});
				this.imageViews.add(imageView);
			}

			// More than one banner gets adapter flag 1 and auto-scroll; a single banner gets flag
			// 2 and no auto-scroll.
			if (imageViews.size() > 1) {
				viewPager.setAdapter(new MyPagerAdapter(this.imageViews, 1));
				viewPager.setOnPageChangeListener(new MyListener(
						this.imageViews));

				updateIndicator();

				// Posting and then removing the task clears every queued copy of it, earlier ones
				// included, so only one auto-scroll chain runs after the repost below.
				if (handler.post(autoScrollTask)) {
					handler.removeCallbacks(autoScrollTask);
				}
				// Resetting to 300 means the first run advances to page 301; with 3 banners 301 %
				// 3 = 1, so the second dot lights.
				currentPosition = 300;
				viewPager.setCurrentItem(currentPosition);
				// Runs the task at once; from then on it reposts itself every 5000 ms.
				handler.postDelayed(autoScrollTask, 0);
			} else {
				viewPager.setAdapter(new MyPagerAdapter(this.imageViews, 2));
				viewPager.setOnPageChangeListener(new MyListener(
						this.imageViews));

				updateIndicator();

				// With one banner the queued task is cleared and not reposted, which stops any
				// scrolling left running by an earlier multi-banner call.
				if (handler.post(autoScrollTask)) {
					handler.removeCallbacks(autoScrollTask);
				}
			}
		}
	}

	/**
	 * Listener made per initBanner call. On selection it stores the page in currentPosition, so
	 * the next auto-scroll step continues from a page the user swiped to, and then refreshes the
	 * dots.
	 */
	class MyListener implements OnPageChangeListener {
		private List<View> imgList;

		public MyListener(List<View> imgList) {
			this.imgList = imgList;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			int current = position % imgList.size();
			updateIndicator();
		}

	}

	/**
	 * 
	 * 更新指示点
	 */
	private void updateIndicator() {
		// Maps the pager's page to a banner index by remainder and enables only that dot, e.g.
		// page 7 with 3 banners enables dot 1. It reads the viewPager, imageViews and
		// indicatorLayout fields, so initBanner must have set them first.
		int current = viewPager.getCurrentItem() % imageViews.size();
		for (int j = 0; j < indicatorLayout.getChildCount(); j++) {
			indicatorLayout.getChildAt(j).setEnabled(j == current);
		}
	}

	/**
	 * 
	 * 推荐列表
	 */
	public void showCommunityRecommend(final Context context,
			List<HashMap<String, Object>> recommendList,
			LinearLayout recommontLayout, LinearLayout layout) {
		// A null or empty list hides the outer layout; otherwise the outer layout is shown and the
		// inner one is refilled from scratch.
		if (recommendList != null && recommendList.size() > 0) {
			layout.setVisibility(View.VISIBLE);
			if (recommontLayout.getChildCount() > 0) {
				recommontLayout.removeAllViews();
			}
			// Four square thumbnails share the screen width minus a margin scaled by World.dp;
			// e.g. width 1080 and World.dp 480 give (1080 - 480 * 40 / 160) / 4 = (1080 - 120) / 4
			// = 240 pixels.
			int imgWidth = (World.width - World.dp * 40 / 160) / 4;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					imgWidth, imgWidth);
			for (int i = 0; i < recommendList.size(); i++) {
				final HashMap<String, Object> item = recommendList.get(i);
				View recomVeiw = LayoutInflater.from(context).inflate(
						R.layout.community_recommend_item, null);
				ImageView imageView = (ImageView) recomVeiw
						.findViewById(R.id.thread_img);
				TextView detailText = (TextView) recomVeiw
						.findViewById(R.id.tv_detail);
				imageView.setLayoutParams(params);
				World.scrollimageloader.display(
						UserStatusManager.thumbUrl300
								+ (String) item.get("attach"), imageView);
				detailText.setText((String) item.get("title"));
				recommontLayout.addView(recomVeiw);
				recomVeiw.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// skiptype 1 opens a thread by its tid and type, with types 1 and 4
						// sharing one screen; skiptype 2 opens the tag list for infoid with an
						// empty title. Other values do nothing.
						String skiptype = (String) item.get("skiptype");
						String infoid = (String) item.get("infoid");
						if (skiptype.equals("1")) {
							String type = (String) item.get("type");
							String tid = (String) item.get("tid");
							if (type.equals("1")) {
								com.baidu.mobstat.e.a(context,
										"find_remommend_nomal_thread", "发现推荐点击进普通帖子");
								Intent intent = new Intent(context,
										NomalThreadContentActivity.class);
								intent.putExtra("tid", tid);
								intent.putExtra("thread_type", type);
								context.startActivity(intent);
							} else if (type.equals("2")) {// 鉴定贴
								com.baidu.mobstat.e.a(context,
										"find_remommend_identify_thread",
										"发现推荐点击进鉴定贴");
								Intent intent = new Intent(context,
										IdentifyThreadContentActivity.class);
								intent.putExtra("tid", tid);
								context.startActivity(intent);
							} else if (type.equals("4")) {
								com.baidu.mobstat.e.a(context,
										"find_remommend_video_thread",
										"发现推荐点击进视频帖子");
								Intent intent = new Intent(context,
										NomalThreadContentActivity.class);
								intent.putExtra("tid", tid);
								intent.putExtra("thread_type", type);
								context.startActivity(intent);
							}
						} else if (skiptype.equals("2")) {
							com.baidu.mobstat.e.a(context,
									"find_remommend_tag", "发现推荐进话题");
							Intent intent = new Intent(context,
									TagListActivity.class);
							intent.putExtra("tagid", infoid);
							intent.putExtra("title", "");
							context.startActivity(intent);
						}

					}
				});
			}
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 解析首页数据
	 */
	public HashMap<String, Object> parseHomeInfo(JSONObject result) {
		// Every put comes after every read, so an exception at any read returns this map empty
		// rather than half filled.
		HashMap<String, Object> infoMap = new HashMap<String, Object>();
		try {
			String message = (String) ResponseParser.getInstance()
					.extractValue(result, "String", "newsCount");
			String count = (String) ResponseParser.getInstance().extractValue(
					result, "String", "myCount");
			String rewardGold = (String) ResponseParser.getInstance()
					.extractValue(result, "String", "rewardGold");
			String isShop = (String) ResponseParser.getInstance().extractValue(
					result, "String", "isShop");
			String haveSellerInfo = (String) ResponseParser.getInstance()
					.extractValue(result, "String", "haveSellerInfo");
			LogUtils.log("haveSellerInfo1", haveSellerInfo);
			String isGag = (String) ResponseParser.getInstance().extractValue(
					result, "String", "isGag");
			// getJSONObject and getString throw JSONException when the key is missing or of the
			// wrong type, which the catch below turns into an empty result.
			JSONObject upLevel = result.getJSONObject("isUpdateTip");
			String level = upLevel.getString("level").trim();
			String grouptitle = upLevel.getString("grouptitle").trim();
			JSONObject packetObject = null;
			// display and url stay empty when funcConf is absent, as do the actVip fields below
			// when actVip is absent.
			String display = "";
			String url = "";
			JSONObject funcConf = (JSONObject) ResponseParser.getInstance()
					.extractValue(result, "JSONObject", "funcConf");
			String gaid = "";
			String actVipUrl = "";
			String iconBig = "";
			String iconSmall = "";
			String vipActShow = "";
			String actType = "";
			String newManTitle = "";// 新人专享标题
			JSONObject vipObject = (JSONObject) ResponseParser.getInstance()
					.extractValue(result, "JSONObject", "actVip");
			if (vipObject != null) {
				gaid = (String) ResponseParser.getInstance().extractValue(
						vipObject, "String", "gaid");
				actVipUrl = (String) ResponseParser.getInstance()
						.extractValue(vipObject, "String", "url");
				iconBig = (String) ResponseParser.getInstance().extractValue(
						vipObject, "String", "iconBig");
				iconSmall = (String) ResponseParser.getInstance()
						.extractValue(vipObject, "String", "iconSmall");
				vipActShow = (String) ResponseParser.getInstance()
						.extractValue(vipObject, "String", "vipActShow");
				actType = (String) ResponseParser.getInstance().extractValue(
						vipObject, "String", "actType");
				newManTitle = (String) ResponseParser.getInstance()
						.extractValue(vipObject, "String", "title");
			}
			if (funcConf != null) {
				packetObject = (JSONObject) ResponseParser.getInstance()
						.extractValue(funcConf, "JSONObject", "packet");
				display = (String) ResponseParser.getInstance().extractValue(
						packetObject, "String", "display");
				url = (String) ResponseParser.getInstance().extractValue(
						packetObject, "String", "url");
			}
			// Keys are renamed for callers: newsCount becomes messageCount and myCount becomes
			// personCount; the rest keep their names.
			infoMap.put("messageCount", message);
			infoMap.put("personCount", count);
			infoMap.put("rewardGold", rewardGold);
			infoMap.put("level", level);
			infoMap.put("grouptitle", grouptitle);
			infoMap.put("display", display);
			infoMap.put("url", url);
			infoMap.put("isShop", isShop);
			infoMap.put("isGag", isGag);
			infoMap.put("haveSellerInfo", haveSellerInfo);
			infoMap.put("gaid", gaid);
			infoMap.put("actVipUrl", actVipUrl);
			infoMap.put("iconBig", iconBig);
			infoMap.put("iconSmall", iconSmall);
			infoMap.put("vipActShow", vipActShow);
			infoMap.put("actType", actType);
			infoMap.put("newManTitle", newManTitle);
		} catch (Exception e) {
			LogUtils.log("exception", e.toString());
		}
		return infoMap;
	}

	/** 跳转图片浏览器 **/
	public void openImagePager(Context context, int pagerPosition,
			ArrayList<String> imagesList) {
		// ImagePagerActivity receives the url list under image_urls and the starting index under
		// image_index.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", imagesList);
		intent.putExtra("image_index", pagerPosition);
		context.startActivity(intent);
	}

	/** 自动滚屏任务 **/
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			// Reposts itself before advancing, so the chain keeps running every 5000 ms until
			// removeCallbacks clears it; each run moves one page forward through pageHandler.
			handler.postDelayed(autoScrollTask, 5000);
			currentPosition++;
			// The target page number travels as the message's what value.
			pageHandler.sendEmptyMessage(currentPosition);
		}
	};

	/**
	 * 
	 * Handler管理定时改变图片
	 */
	private final Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored until initBanner has stored a pager.
			if (viewPager != null) {
				viewPager.setCurrentItem(msg.what);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 
	 * 显示话题列表
	 */
	public void showTagList(final Activity activity, ViewGroup taggroup,
			Object objPar) {
		// Old tag views are removed first; tags come from CommunityModle.getAllTagList or from the
		// alltaginfo entry of a map.
		if (taggroup != null) {
			if (taggroup.getChildCount() > 0) {
				taggroup.removeAllViews();
			}
		}
		List<TagItem> tagList = null;
		if (objPar instanceof CommunityModle) {
			tagList = ((CommunityModle) objPar).getAllTagList();
		} else if (objPar instanceof HashMap) {
			tagList = (List<TagItem>) ((HashMap) objPar).get("alltaginfo");
		}
		for (int i = 0; i < tagList.size(); i++) {
			final TagItem tagItem = tagList.get(i);
			View view = activity.getLayoutInflater().inflate(
					R.layout.listview_tags, null);
			TextView tag_name = (TextView) view.findViewById(R.id.tag_name);
			tag_name.setText(tagItem.getTagname());
			// Each tag gets a 20-pixel left margin through the shared tagParams.
			tagParams.setMargins(20, 0, 0, 0);
			view.setLayoutParams(tagParams);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only from IndexActivity does a click make the extra call below; every click
					// then opens the tag list with the tag's id and an empty title.
					if (activity instanceof IndexActivity) {
						com.baidu.mobstat.e.a(activity,
								"attation_page_thread_tagList", "进入话题列表页");
					}
					Intent intent = new Intent(activity, TagListActivity.class);
					intent.putExtra("tagid", tagItem.getTagid());
					intent.putExtra("title", "");
					activity.startActivity(intent);
				}
			});
			taggroup.addView(view);
		}
	}

	/**
	 * 
	 * 请求服务器时间
	 */
	public HashMap<String, Object> fetchServerTime(Context context,
			Handler handler) {
		// Offline, no request is made and the method returns whatever currentTimeMap already held.
		if (World.isNetWorkConnect(context)) {
			String url = null;
			url = UserStatusManager.apiUrl
					+ "&mod=Auction&act=currentTime&auth="
					+ World.sharedPreferences.getString("auth", "");
			// parseResponse stores the parsed time in currentTimeMap as well as returning it, so
			// later calls can read it from the field.
			SimpleTask timeTask = new SimpleTask(context, null, handler, url) {
				@Override
				protected Object parseResponse(JSONObject response) {
					currentTimeMap = ResponseParser.getInstance()
							.parseCurrentTime(response);
					return currentTimeMap;
				}
			};
			timeTask.setShowDialog(false);
			timeTask.createRequest();
		}
		// Returns the field as it is when this line runs; the request above writes it only once
		// its response is parsed.
		return currentTimeMap;
	}

	/**
	 * 
	 * 计算时间差
	 */
	public long getTimeDifference(String servertime, String currentTime) {
		// servertime is epoch milliseconds and currentTime is a local date-time string. The result
		// is currentTime minus servertime in milliseconds, e.g. 5000 when the string is five
		// seconds later, and 0 if either value fails to parse.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long currentMillis = -1;
		Date date = null;
		long difference = 0;
		try {
			currentMillis = Long.parseLong(servertime);
			date = formatter.parse(currentTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (currentMillis != -1 && date != null) {
			difference = date.getTime() - currentMillis;
		}
		return difference;
	}

	/**
	 * Sends a request whose response is parsed with parseStatusMsg, with the caller's handler
	 * passed to SimpleTask; offline it only shows a toast.
	 */
	public void requestUrl(Context context, Handler handler, String url,
			boolean showDialog) {
		if (World.isNetWorkConnect(context)) {
			SimpleTask cancelTask = new SimpleTask(context, null, handler, url) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().parseStatusMsg(
							response);
				}
			};
			cancelTask.setShowDialog(showDialog);
			cancelTask.createRequest();
		} else {
			Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 获取设备的UUID
	 */
	public String getDeviceUuid(Context context) {
		// Builds a name-based UUID from the UTF-8 bytes of ANDROID_ID. When ANDROID_ID equals the
		// fixed value below it uses the telephony device id instead, and when that is null it uses
		// a random UUID, which differs on every call.
		final String androidId = Secure.getString(
				context.getContentResolver(), Secure.ANDROID_ID);
		UUID deviceUuid = null;
		try {
			if (!"9774d56d682e549c".equals(androidId)) {
				deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			} else {
				final String deviceId = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				deviceUuid = deviceId != null ? UUID
						.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID
						.randomUUID();
			}
		} catch (UnsupportedEncodingException e) {
			// Turns the checked encoding exception into an unchecked one.
			throw new RuntimeException(e);
		}
		String uuid = "";
		if (deviceUuid != null) {
			uuid = deviceUuid.toString().trim();
		}
		return uuid;
	}

	/**
	 * 
	 * 注销登录
	 */
	public void logout(Context context) {
		// Resets the push alias to an empty string while keeping the RELEASE tag and ignores the
		// result; the false flag below lets registerJPushAlias set the alias again after the next
		// login.
		Set<String> tSets = new HashSet<String>();
		tSets.add("RELEASE");
		JPushInterface.setAliasAndTags(context, "", tSets,
				new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
					}
				});
		UserStatusManager.jpushAliasRegistered = false;
		// uid is read before the preferences are cleared below, because clearing removes it; the
		// IM kit is initialised with that uid before its logout.
		String uid = World.sharedPreferences.getString("uid", "");
		if (!"".equals(uid)) {
			IMManager.getInstance().initIMKit(uid);
			IMManager.getInstance().logout2();
		}

		// Wipes every saved preference, auth and uid included, and writes synchronously with
		// commit.
		World.sharedPreferences.edit().clear().commit();
		// Resets the shared status fields and counters to their logged-out values before the index
		// screen opens.
		UserStatusManager.articleDetailNeedsReload = 1;
		UserStatusManager.justLoggedOut = 1;
		UserStatusManager.promoEntryVisible = 0;
		UserStatusManager.attentionFeedNeedsReload = true;
		UserStatusManager.getInstance().setChatCount(0);
		UserStatusManager.getInstance().setMessageCount(0);
		UserStatusManager.getInstance().resetRewardGold();
		Intent intent2 = new Intent(context, IndexActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; IndexActivity gets
		// flag set to 1.
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent2.putExtra("flag", "1");
		context.startActivity(intent2);
	}

	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		// Keyed by class name, so a second instance of the same class replaces the first entry.
		activities.put(activity.getClass().getName(), activity);
	}

	/**
	 * 完成Activity
	 */
	public void finishActivity(String activityClassName) {
		Activity activity = activities.get(activityClassName);
		// Does nothing for an unknown name or an Activity already finishing; the entry stays in
		// the map either way.
		if (activity != null && !activity.isFinishing()) {
			activities.get(activityClassName).finish();
		}
	}

	/**
	 * 创建省市区选择控件
	 */
	public View createCityPickerView(final Context context) {
		// Three wheels show province, city and district from CityData; index p in provinces
		// matches cities[p] and districts[p], and city index c matches districts[p][c].
		View cityView = LayoutInflater.from(context).inflate(
				R.layout.wheelcity_cities_layout, null);
		final WheelView country = (WheelView) cityView
				.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(context, CityData.provinces));

		// 城市
		final String cities[][] = CityData.cities;
		// 地区
		final String ccities[][][] = CityData.districts;

		final WheelView city = (WheelView) cityView
				.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);// 不设置可见条目数量

		final WheelView ccity = (WheelView) cityView
				.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);// 不设置可见条目数量

		// Changing the province rebuilds the city wheel and resets it to its first entry, then
		// recomputes selectedArea as province,city,district from the three current indices.
		country.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCityWheel(context, city, cities, newValue);
				selectedArea = CityData.provinces[country.getCurrentItem()]
						+ ","
						+ CityData.cities[country.getCurrentItem()][city
								.getCurrentItem()]
						+ ","
						+ CityData.districts[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];

			}
		});

		// Changing the city rebuilds the district wheel for the current province and the new city
		// and resets it to index 0.
		city.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDistrictWheel(context, ccity, ccities,
						country.getCurrentItem(), newValue);
				selectedArea = CityData.provinces[country.getCurrentItem()]
						+ ","
						+ CityData.cities[country.getCurrentItem()][city
								.getCurrentItem()]
						+ ","
						+ CityData.districts[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];

			}
		});

		// The district wheel only recomputes selectedArea.
		ccity.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				selectedArea = CityData.provinces[country.getCurrentItem()]
						+ ","
						+ CityData.cities[country.getCurrentItem()][city
								.getCurrentItem()]
						+ ","
						+ CityData.districts[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];
			}

		});

		// Each wheel starts at index 1; the listeners are attached above, so any change events
		// these calls raise run through them.
		country.setCurrentItem(1);// 设置默认
		city.setCurrentItem(1);
		ccity.setCurrentItem(1);

		return cityView;
	}

	/**
	 * 根据当前的国家, 更新city的城市列表
	 */
	private void updateCityWheel(Context context, WheelView city,
			String cities[][], int index) {// cities一维子目,city二维子目
		// cities[index] is the city list of province index; the wheel restarts at its first city.
		ArrayWheelAdapter<String> cityArray = new ArrayWheelAdapter<String>(
				context, cities[index]);

		cityArray.setTextSize(18);
		city.setViewAdapter(cityArray);
		city.setCurrentItem(0);
	}

	/**
	 * 根据当前的国家和城市, 更新地区列表
	 */
	private void updateDistrictWheel(Context context, WheelView ccity,
			String ccities[][][], int index, int i) {
		// ccities[index][i] is the district list for province index and city i; the wheel restarts
		// at its first district.
		ArrayWheelAdapter<String> ccityArray = new ArrayWheelAdapter<String>(
				context, ccities[index][i]);
		LogUtils.log("index", "" + index);
		LogUtils.log("index2", "" + i);
		ccityArray.setTextSize(18);
		ccity.setViewAdapter(ccityArray);
		ccity.setCurrentItem(0);
	}

	/**
	 * 国家名称适配器
	 */
	private class CountryAdapter extends AbstractWheelAdapter {
		private String[] countries;

		/**
		 * Shows each name in the wheelcity_country_name view of the country layout; the item count
		 * and texts come straight from the array.
		 */
		protected CountryAdapter(Context context, String[] countries) {
			super(context, R.layout.wheelcity_country_layout, 0);
			setItemTextResource(R.id.wheelcity_country_name);
			this.countries = countries;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}

		@Override
		public int getItemsCount() {
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}

	/**
	 * 
	 * 返回最后选择区域
	 */
	public String getSelectedArea() {
		// Empty until a wheel change has composed a value.
		return selectedArea;
	}

	private String selectedArea = "";

	/**
	 * Runs only when logged in and not yet registered, using the saved uid as alias and the tag
	 * RELEASE. Code 0 sets jpushAliasRegistered so later calls skip; 6002 (timeout) and any other
	 * code leave it false so the next call tries again.
	 */
	public void registerJPushAlias(final Context context) {
		if (World.Is_login() && !UserStatusManager.jpushAliasRegistered) {
			Set<String> tSets = new HashSet<String>();
			tSets.add("RELEASE");
			JPushInterface.setAliasAndTags(context,
					World.sharedPreferences.getString("uid", ""), tSets,
					new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias,
								Set<String> info) {
							switch (code) {
							case 0:
								LogUtils.log("JPush", "Set tag and alias success");
								UserStatusManager.jpushAliasRegistered = true;
								break;
							case 6002:
								LogUtils.log("JPush", "Failed to set alias and tags due"
										+ " to timeout. Try again after 60s.");
								UserStatusManager.jpushAliasRegistered = false;
								break;
							default:
								Log.e("JPush", "Failed with errorCode = " + code);
								UserStatusManager.jpushAliasRegistered = false;
								break;
							}
						}
					});
		}
	}

	/**
	 * 
	 * 显示链接图标列表
	 */
	public void showLogoLinks(final Context context, LinearLayout linkLayout,
			List<?> downlinksList) {
		if (linkLayout.getChildCount() > 0) {
			linkLayout.removeAllViews();
		}
		if (downlinksList != null && downlinksList.size() > 0) {
			// One params object sized World.dp * 15 / 160 pixels square, e.g. 45 with World.dp
			// 480, is shared by every icon, each with a 10-pixel left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					World.dp * 15 / 160, World.dp * 15 / 160);
			for (int i = 0; i < downlinksList.size(); i++) {
				HashMap<String, Object> item = (HashMap<String, Object>) downlinksList.get(i);
				String type = (String) item.get("type");
				final String title = (String) item.get("title");
				final String url = (String) item.get("url");
				String logo = (String) item.get("logo");
				SimpleDraweeView imageView = new SimpleDraweeView(context);
				// Each icon loads its logo url, and a click opens BrowserActivity with that item's
				// title and url.
				imageView.setImageURI(Uri.parse(logo));
				imageView.setScaleType(ScaleType.CENTER_CROP);
				params.setMargins(10, 0, 0, 0);
				imageView.setLayoutParams(params);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								BrowserActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("url", url);
						context.startActivity(intent);

					}
				});
				linkLayout.addView(imageView);
			}
		}
	}

	/**
	 * 
	 * 显示链接图片列表
	 */
	public void showLogoImages(final Context context, LinearLayout linkLayout,
			List<HashMap<String, Object>> downlinksList) {
		if (linkLayout.getChildCount() > 0) {
			linkLayout.removeAllViews();
		}
		if (downlinksList != null && downlinksList.size() > 0) {
			for (int i = 0; i < downlinksList.size(); i++) {
				HashMap<String, Object> item = downlinksList.get(i);
				String type = (String) item.get("type");
				final String title = (String) item.get("title");
				final String url = (String) item.get("url");
				String logo = (String) item.get("logo");
				ImageView imageView = new ImageView(context);
				// Height is 16 dp converted to pixels and width follows the image; a 10-pixel left
				// padding separates items.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						DensityUtil.dpToPx(context, 16.0F));
				imageView.setLayoutParams(params);
				imageView.setPadding(10, 0, 0, 0);
				World.scrollimageloader.display(logo, imageView);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								BrowserActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("url", url);
						context.startActivity(intent);

					}
				});
				linkLayout.addView(imageView);
			}
		}
	}

	/**
	 * 
	 * 显示荣誉勋章
	 */
	public void showHonors(final Context context, LinearLayout honorLayout,
			Object objParams, int imgWidth, int imgHeight,
			final boolean hasClick) {
		if (honorLayout.getChildCount() > 0) {
			honorLayout.removeAllViews();
		}
		List<String> honorList = null;
		String url = "";
		// Badges come from CommunityModle, from PersonModle, or else from a map with honorList and
		// url entries.
		if (objParams instanceof CommunityModle) {
			honorList = ((CommunityModle) objParams).getHonorList();
			url = ((CommunityModle) objParams).getHonorUrl();
		} else if (objParams instanceof PersonModle) {
			honorList = ((PersonModle) objParams).getHonorList();// 荣誉徽章
			url = ((PersonModle) objParams).getHonorUrl();
		} else {
			honorList = (List<String>) ((HashMap) objParams).get("honorList");// 荣誉徽章
			url = (String) ((HashMap) objParams).get("url");
		}
		if (honorList != null && honorList.size() > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					imgWidth, imgHeight);
			for (int i = 0; i < honorList.size(); i++) {
				String imgUrl = honorList.get(i);
				SimpleDraweeView imageView = new SimpleDraweeView((context));
				imageView.setImageURI(Uri.parse(imgUrl));
				// Each badge is imgWidth by imgHeight with a right margin of World.dp * 3 / 160
				// pixels.
				params.setMargins(0, 0, World.dp * 3 / 160, 0);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setLayoutParams(params);
				honorLayout.addView(imageView);
			}
			final String url1 = url;
			// The click handler is set on the whole layout and only when there is at least one
			// badge; with hasClick false a click does nothing.
			honorLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hasClick) {
						Intent intent = new Intent(context,
								BrowserActivity.class);
						intent.putExtra("title", "荣誉勋章介绍");
						intent.putExtra("url", url1);
						context.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * 
	 * 创建时间选择控件
	 */
	public HashMap<String, Object> createTimePicker(final Activity activity,
			String type) {
		// start_time defaults to today and end_time to the day after, built as year-month-day with
		// Calendar's zero-based month plus one, so month index 2 is written as 3.
		HashMap<String, Object> timeMap = new HashMap<String, Object>();
		String defaultTime = "";
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		if ("start_time".equals(type)) {
			defaultTime = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH);
		} else if ("end_time".equals(type)) {
			defaultTime = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ (calendar.get(Calendar.DAY_OF_MONTH) + 1);
		}
		final View timepickerview = LayoutInflater.from(activity).inflate(
				R.layout.timepicker, null);
		TimeWheelHelper timePopupWindow = new TimeWheelHelper(activity);
		final TimeWheelController wheelMain = new TimeWheelController(
				timepickerview);
		wheelMain.timePicker = timePopupWindow.getTimePicker();
		// 时间默认值
		Calendar currentTime = Calendar.getInstance();
		// If DateUtil.isValidDate rejects the string or parsing fails, the picker starts at the
		// current date.
		if (DateUtil.isValidDate(defaultTime, "yyyy-MM-dd")) {
			try {
				Date date = formatter.parse(defaultTime);
				currentTime.setTime(date); // 过滤年月日 时间
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Passes Calendar's zero-based month unchanged.
		wheelMain.setDate(currentTime.get(Calendar.YEAR),
				currentTime.get(Calendar.MONTH),
				currentTime.get(Calendar.DAY_OF_MONTH));
		// Callers get the controller under wheelMain and the inflated view under timepickerview,
		// and must display the view themselves.
		timeMap.put("wheelMain", wheelMain);
		timeMap.put("timepickerview", timepickerview);
		return timeMap;
	}

	/**
	 * Time of the last call that passed; starting at 0 lets the first call pass.
	 */
	private long lastClickTime = 0;

	/**
	 * Returns true and records the time only when more than milliSeconds have passed since the
	 * last true result; e.g. with 1000, calls at t, t+500 and t+1200 give true, false, true. Being
	 * on the singleton, the timer is shared by all callers.
	 */
	public boolean isIntervalPassed(int milliSeconds) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD > milliSeconds) {
			lastClickTime = time;
			return true;
		}
		return false;
	}

}
