/*
 * Shows the detail page for one market item. It reads a goods id from the launching intent,
 * fetches the item through GoodsDetailTask, and fills the screen when the handler receives message
 * 1. The reply map has three parts, goodsInfo, favouriteInfo and shopinfo, which are bound in that
 * order and kept in fields that later click handling reads and changes. Likes and collects are
 * toggled on screen first and then sent through ActionTask with a numeric code, and the strip of
 * liker avatars is kept in step by inserting and removing at index 0. The item's owner gets the
 * edit path and the red-bag share window instead of buying and normal sharing, and the edit result
 * can either close the page or fetch it again.
 */
package com.garviria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.market.BuyGoodsActivity;
import com.garviria.activity.market.EditGoodsActivity;
import com.garviria.activity.market.ShopMainActivity;
import com.garviria.adapter.MyPagerAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.myphotoview.images.ImagePagerActivity;
import com.garviria.net.ActionTask;
import com.garviria.task.GoodsDetailTask;
import com.garviria.utils.AnimationHelper;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.World;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces itself: one onClick switch on view id serves the views
 * registered in initListener, and onPageSelected keeps the picture counter in step with the pager.
 */
public class ShopGoodsDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, android.view.View.OnClickListener {
	private LinearLayout ll_back, ll_parent;
	private ViewPager thread_attachs;
	private ImageView shop_detail_img1, shop_detail_img2, shop_detail_img3,
			shop_img;
	private LinearLayout shop_detail_ll_parent, ll_buy_goods, ll_img_parent,
			ll_Horizontal_img, shop_detail_ispost, ll_go_shop, ll_bottom;
	private TextView shop_detail_allimg_zhi, shop_detail_name,
			shop_detail_img_count, shop_detail_price,shop_detail_price1, shop_detail_store,
			shop_detail_value, shop_detail_value_count, shop_item_store,
			shop_detail_price2, shop_detail_price3, shop_title_name, shop_name,
			shop_value, tv_detail, tv_carriage_price, shop_detail_star,
			shop_detail_good_store, tv_buy_edit;
	private CircleImageView shop_detail_head_img;
	private LinearLayout ll_goto_store, ll_shop_store, ll_my_shop,
			ll_shop_wechat;// 进入店铺
	/**
	 * Built only in bindgoodsInfo, and only when the item has attachments; onPageSelected reads
	 * its size, so the counter depends on the pager adapter having been set from this list.
	 */
	private List<View> imageviewList;
	private RelativeLayout rl_img1, rl_img2, rl_img3;
	private GoodsDetailTask shopDetailTask;
	/**
	 * Raw attachment paths in pager order, handed to the image viewer so that a tapped picture
	 * opens at its own index.
	 */
	private ArrayList<String> urls;
	private View popshare,popshare_redbag;
	private RelativeLayout jg_ll_share;
	/**
	 * Parts of the last detail reply. The like toggle edits goodsInfoMap in place, so its
	 * isFavourite and favourite_num entries show local changes until the next fetch.
	 */
	private Map<String, Object> goodsInfoMap, shopinfoMap;
	/**
	 * uid is the item owner's id from the reply. mUid, auth and avatar are the current user's
	 * values, read from shared preferences on each request.
	 */
	private String gid, uid, isFavourite, avatar, auth, mUid, shareUrl,
			shareTitle, shareMessage, shareImage;
	private List<Map<String, Object>> attachs, otherGoodsList;
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Collect state for the item, where "0" means not collected; set from the reply and flipped
	 * locally by the ll_shop_store click.
	 */
	private String isCollect="";
	/**
	 * Collect state for the shop, with the same "0" rule; set in bindshopinfo and flipped by the
	 * shop_item_store click.
	 */
	private String isCollects="";
	private String goodsInfoUid;
	/**
	 * Result flag from the edit screen: true closes this page, false starts a new fetch.
	 */
	private boolean flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.shop_detail);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		// Both share layouts are inflated once here and handed to ShareWindows on every share
		// click; the red-bag layout is used only for the item's owner.
		popshare = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
		popshare_redbag=getLayoutInflater().inflate(R.layout.popupwindow_share_redbag, null);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		jg_ll_share = (RelativeLayout) findViewById(R.id.jg_ll_share);
		shop_detail_name = (TextView) findViewById(R.id.shop_detail_name);
		shop_detail_head_img = (CircleImageView) findViewById(R.id.shop_detail_head_img);
		thread_attachs = (ViewPager) findViewById(R.id.thread_attachs);
		// 图片滑动数量
		shop_detail_img_count = (TextView) findViewById(R.id.shop_detail_img_count);
		shop_detail_price = (TextView) findViewById(R.id.shop_detail_price);
		shop_detail_store = (TextView) findViewById(R.id.shop_detail_store);
		shop_detail_ispost = (LinearLayout) findViewById(R.id.shop_detail_ispost);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		shop_detail_value = (TextView) findViewById(R.id.shop_detail_value);
		shop_detail_value_count = (TextView) findViewById(R.id.shop_detail_value_count);
		shop_detail_ll_parent = (LinearLayout) findViewById(R.id.shop_detail_ll_parent);
		ll_img_parent = (LinearLayout) findViewById(R.id.ll_img_parent);
		ll_Horizontal_img = (LinearLayout) findViewById(R.id.ll_Horizontal_img);
		shop_detail_allimg_zhi = (TextView) findViewById(R.id.shop_detail_allimg_zhi);
		tv_carriage_price = (TextView) findViewById(R.id.tv_carriage_price);
		// 更多宝贝
		shop_img = (ImageView) findViewById(R.id.shop_img);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_value = (TextView) findViewById(R.id.shop_value);
		shop_detail_img1 = (ImageView) findViewById(R.id.shop_detail_img1);
		shop_detail_img2 = (ImageView) findViewById(R.id.shop_detail_img2);
		shop_detail_img3 = (ImageView) findViewById(R.id.shop_detail_img3);
		shop_detail_price1 = (TextView) findViewById(R.id.shop_detail_price1);
		shop_detail_price2 = (TextView) findViewById(R.id.shop_detail_price2);
		shop_detail_price3 = (TextView) findViewById(R.id.shop_detail_price3);
		rl_img1 = (RelativeLayout) findViewById(R.id.rl_img1);
		rl_img2 = (RelativeLayout) findViewById(R.id.rl_img2);
		rl_img3 = (RelativeLayout) findViewById(R.id.rl_img3);
		// 进入店铺===标题的本层窗口

		ll_goto_store = (LinearLayout) findViewById(R.id.ll_goto_store);
		ll_go_shop = (LinearLayout) findViewById(R.id.ll_go_shop);
		// 最底层
		shop_title_name = (TextView) findViewById(R.id.shop_title_name);
		shop_item_store = (TextView) findViewById(R.id.shop_item_store);
		ll_shop_store = (LinearLayout) findViewById(R.id.ll_shop_store);
		ll_my_shop = (LinearLayout) findViewById(R.id.ll_my_shop);
		ll_shop_wechat=(LinearLayout) findViewById(R.id.ll_shop_wechat);
		shop_detail_star = (TextView) findViewById(R.id.shop_detail_star);
		shop_detail_good_store = (TextView) findViewById(R.id.shop_detail_good_store);

		ll_buy_goods = (LinearLayout) findViewById(R.id.ll_buy_goods);
		tv_buy_edit = (TextView) findViewById(R.id.tv_buy_edit);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

	}

	@Override
	protected void initData() {

		// This goods id keys every request and action on this page, and it is passed on when
		// editing or buying.
		gid = getIntent().getStringExtra("gid");

		requestData();

	}

	/**
	 * Pager images, liker avatars and ll_go_shop are not wired here; they get their listeners
	 * while binding, because those views are created or wired only when data arrives.
	 */
	@Override
	protected void initListener() {
		ll_back.setOnClickListener(this);
		jg_ll_share.setOnClickListener(this);
		shop_detail_value.setOnClickListener(this);
		rl_img1.setOnClickListener(this);
		rl_img2.setOnClickListener(this);
		rl_img3.setOnClickListener(this);
		

		ll_goto_store.setOnClickListener(this);
		shop_item_store.setOnClickListener(this);
		ll_shop_store.setOnClickListener(this);
		ll_my_shop.setOnClickListener(this);
		ll_shop_wechat.setOnClickListener(this);

		ll_buy_goods.setOnClickListener(this);
		

	}

	// 初始化数据
	private void requestData() {

		// Preferences are read again on every request, so a fetch after login or after an edit
		// uses the current user's auth and id.
		auth = World.sharedPreferences.getString("auth", "");
		avatar = World.sharedPreferences.getString("avatar", "");
		mUid = World.sharedPreferences.getString("uid", "");
		HashMap<String, Object> valuesMap = new HashMap<String, Object>();
		valuesMap.put("auth", auth);
		valuesMap.put("gid", gid);
		// The task reports back through mHandler, and its what == 1 branch binds the reply.
		shopDetailTask = new GoodsDetailTask(this, valuesMap, mHandler);
		shopDetailTask.createRequest();

	}

	/**
	 * UserInfoHandler sees each message first through super.handleMessage. Only what == 1 is
	 * treated here as a detail reply, and this switch ignores every other what value.
	 */
	private Handler mHandler = new UserInfoHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The whole reply replaces the stored map, so a fetch after an edit rebinds from
				// fresh data.
				map = (Map<String, Object>) msg.obj;

				binddata(map);

				break;

			default:
				break;
			}
		}

	};

	// 数据绑定
	private void binddata(Map<String, Object> map) {
		// goodsInfo must be bound first, because it sets isFavourite, which bindfavouriteInfo
		// reads to decide whether the current user's avatar leads the strip.
		goodsInfoMap = (Map<String, Object>) map.get("goodsInfo");
		bindgoodsInfo(goodsInfoMap);
		List<Map<String, Object>> favouriteInfo = (List<Map<String, Object>>) map
				.get("favouriteInfo");
		// If the favourite list is missing or empty, the avatar strip is left as it was.
		if (favouriteInfo!=null&&favouriteInfo.size()>0) {
			try {
				bindfavouriteInfo(favouriteInfo);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Shop info is bound last, so the shop logo and title overwrite the avatar and name that
		// bindgoodsInfo put into the same header views.
		shopinfoMap = (Map<String, Object>) map.get("shopinfo");
		bindshopinfo(shopinfoMap);
	}

	// 单个宝贝数据的绑定
	private void bindgoodsInfo(Map<String, Object> goodsInfoMap) {
		uid = (String) goodsInfoMap.get("uid");
		shareUrl = (String) goodsInfoMap.get("shareUrl");
		shareTitle = (String) goodsInfoMap.get("shareTitle");
		shareMessage = (String) goodsInfoMap.get("shareMessage");
		shareImage = (String) goodsInfoMap.get("shareImage");
		// The header shows the owner's avatar and name only until bindshopinfo replaces them.
		World.scrollimageloader.display(ApiConfig.thumbUrl150
				+ goodsInfoMap.get("avatar").toString(), shop_detail_head_img);
		shop_detail_name.setText(goodsInfoMap.get("uname").toString());

		// The pager spans the full width, and its height is width/6*5 with the integer division
		// done first: width 1080 gives 180*5 = 900, and width 1000 gives 166*5 = 830.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(World.width,
				World.width / 6 * 5);
		thread_attachs.setLayoutParams(lp);
		attachs = (List<Map<String, Object>>) goodsInfoMap.get("attachs");
		if (attachs != null && attachs.size() > 0) {
			imageviewList = new ArrayList<View>();
			// The counter starts on the first picture, for example "1/4" for four attachments, and
			// onPageSelected updates it.
			shop_detail_img_count.setText("1/" + attachs.size());
			urls=new ArrayList<String>();
			// Every pager image gets one square size. With World.width 1080 and World.dp 320,
			// 20*320/160 = 40, so each image is 1040 by 1040.
			int imgWidth=World.width-20*World.dp/160;
			android.widget.LinearLayout.LayoutParams param=new android.widget.LinearLayout.LayoutParams(imgWidth,imgWidth);
			for (int i = 0; i < attachs.size(); i++) {
				urls.add(attachs.get(i).get("attachment").toString());
				// A final copy of the loop index lets each click listener open the viewer at its
				// own picture.
				final int temp = i;
				ImageView img=new ImageView(this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setBackgroundResource(R.drawable.cang_rectange);
				img.setLayoutParams(param);

				// The pager loads through the larger thumbnail prefix, while urls keeps the raw
				// attachment path for the viewer.
				World.scrollimageloader.display(ApiConfig.thumbUrl750x0
						+ attachs.get(i).get("attachment").toString(),img);
				img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PublicMethodUtil.getInstance()
									.openImagePager(
											ShopGoodsDetailActivity.this,
											temp, urls);
		
								}
				});
				imageviewList.add(img);
			}

			MyPagerAdapter pagerAdapter = new MyPagerAdapter(
					imageviewList,
					2);
			thread_attachs.setAdapter(pagerAdapter);
			thread_attachs.setOnPageChangeListener(this);

		}
		shop_detail_price.setText("￥" + goodsInfoMap.get("price").toString());
		shop_detail_store.setText("库存 : "
				+ goodsInfoMap.get("storage").toString());
		// When isPost is "0" the carriage price is shown in yuan, so pricecarriage "8" gives
		// 运费：8元; any other value shows free shipping.
		if (goodsInfoMap.get("isPost").toString().equals("0")) {
			tv_carriage_price.setText("运费："
					+ (String) goodsInfoMap.get("pricecarriage") + "元");
		} else {
			tv_carriage_price.setText("快递包邮");
		}
		tv_detail.setText(goodsInfoMap.get("message").toString());
		// Kept in a field because bindfavouriteInfo reads it right after. The like click later
		// toggles the map entry, not this field.
		isFavourite = goodsInfoMap.get("isFavourite").toString();
		if (isFavourite.equals("0")) {
			shop_detail_value.setBackgroundResource(R.drawable.nozhi);
		} else {
			shop_detail_value.setBackgroundResource(R.drawable.zhi);
		}
		shop_detail_value_count.setText("有"
				+ goodsInfoMap.get("favourite_num").toString()
				+ "位玩友觉得值,赶紧下手吧");
		// This listener reads shopinfoMap at click time, and binddata assigns that map right after
		// this method returns.
		ll_go_shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopGoodsDetailActivity.this,
						ShopMainActivity.class);
				intent.putExtra("shopid", shopinfoMap.get("shopid").toString());
				intent.putExtra("title", shopinfoMap.get("title").toString());
				startActivity(intent);

			}
		});
		isCollect = goodsInfoMap.get("isCollect").toString();
		if (isCollect.equals("0")) {
			shop_detail_star.setBackgroundResource(R.drawable.dark_star);
			shop_detail_good_store.setText("收藏商品");
		} else {
			shop_detail_star.setBackgroundResource(R.drawable.hight_star);
			shop_detail_good_store.setText("已收藏商品");
		}
		goodsInfoUid=(String) goodsInfoMap.get("uid");
		// When the viewer owns the item, the bottom button becomes an edit button. onClick makes
		// the same uid comparison to choose between editing and buying.
		if (mUid.equals(goodsInfoUid)) {
			tv_buy_edit.setText("编辑商品");
			tv_buy_edit.setTextColor(getResources().getColor(R.color.text666));
			ll_buy_goods.setBackgroundColor(getResources().getColor(
					R.color.white));
		} else {
			tv_buy_edit.setText("立即购买");
			tv_buy_edit.setTextColor(getResources().getColor(R.color.white));
			ll_buy_goods.setBackgroundColor(getResources().getColor(
					R.color.deepbrown));
		}
		// The bottom bar becomes visible only after an item has been bound.
		ll_bottom.setVisibility(View.VISIBLE);
	}

	// 头像动态的绑定
	private void bindfavouriteInfo(
			List<Map<String, Object>> favouriteInfo) throws FileNotFoundException {
		// Clearing first lets a new fetch rebuild the strip without duplicating avatars.
		if (ll_Horizontal_img != null) {
			if (ll_Horizontal_img.getChildCount()>0) {
				ll_Horizontal_img.removeAllViews();
			}
		}

		if (favouriteInfo != null && favouriteInfo.size() > 0) {
			// If the user has not liked the item, the reply's avatars are shown in their given
			// order.
			if (isFavourite.equals("0")) {
				for (int i = 0; i < favouriteInfo.size(); i++) {
					ll_Horizontal_img.addView(iconImage(
							favouriteInfo.get(i).get("avatar").toString(),
							favouriteInfo.get(i).get("uid").toString()));

				}
			} else {
				// If the user has liked it, their own avatar goes first and any reply entry with
				// the same avatar string is skipped, so it appears once. removeHead depends on
				// that avatar sitting at index 0.
				ll_Horizontal_img.addView(iconImage(avatar, mUid));
				for (int i = 0; i < favouriteInfo.size(); i++) {
					if (!favouriteInfo.get(i).get("avatar").toString()
							.equals(avatar)) {
						ll_Horizontal_img.addView(iconImage(
								favouriteInfo.get(i).get("avatar").toString(),
								favouriteInfo.get(i).get("uid").toString()));
					}
				}
			}
			// The "all" label is shown only when the strip holds more than 8 avatars: 9 shows it
			// and 8 hides it.
			if (ll_Horizontal_img.getChildCount() > 8) {
				shop_detail_allimg_zhi.setVisibility(View.VISIBLE);
			} else {
				shop_detail_allimg_zhi.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Builds one round avatar whose view id is the user id; ProfileClickListener later turns that
	 * id back into a string. uid must parse as an int, otherwise Integer.valueOf throws
	 * NumberFormatException.
	 */
	public ImageView iconImage(String icon, String uid) throws FileNotFoundException {
		// With World.dp at 320, each avatar is 34*320/160 = 68 pixels square with a 10 pixel left
		// margin.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				34 * World.dp / 160, 34 * World.dp / 160);
		layoutParams.setMargins(5 * World.dp / 160, 0, 0, 0);
		SimpleDraweeView img = new SimpleDraweeView(this);
		img.setId(Integer.valueOf(uid));
		img.setLayoutParams(layoutParams);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Fresco draws the picture as a circle over a gray-white placeholder until the thumbnail
		// arrives.
		GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
				.newInstance(getResources())
				.setPlaceholderImage(getResources().getDrawable(R.color.graywhite))
				.setRoundingParams(RoundingParams.asCircle()).build();
		img.setHierarchy(hierarchy);
		img.setImageURI(Uri.parse(ApiConfig.thumbUrl150 + icon));
		img.setOnClickListener(new ProfileClickListener());
		return img;

	}

	// 进入主页
	class ProfileClickListener implements android.view.View.OnClickListener {

		/**
		 * Opens the profile of the user whose id iconImage stored as this avatar's view id.
		 */
		@Override
		public void onClick(View v) {

			Intent intent = new Intent(ShopGoodsDetailActivity.this,
					PersonInfoOtherCenterActivity.class);
			intent.putExtra("uid", v.getId() + "");
			ShopGoodsDetailActivity.this.startActivity(intent);
		}
	}

	// 更多宝贝的绑定===3条数据
	private void bindshopinfo(Map<String, Object> shopinfoMap) {

		// Replaces the owner header that bindgoodsInfo set with the shop's logo and title.
		World.scrollimageloader.display(ApiConfig.thumbUrl150
				+ shopinfoMap.get("logo").toString(), shop_detail_head_img);
		shop_detail_name.setText(shopinfoMap.get("title").toString());

		// The large shop image uses the logo path as given, without the thumbnail prefix that the
		// header uses.
		World.scrollimageloader.display(shopinfoMap.get("logo").toString(),
				shop_img);
		shop_name.setText(shopinfoMap.get("title").toString());
		// This check keeps the suffix from doubling: title "Toy" gives "进入Toy的店", and "Toy的店"
		// gives the same text.
		if (shopinfoMap.get("title").toString().endsWith("的店")) {
			shop_title_name.setText("进入" + shopinfoMap.get("title").toString());
		} else {
			shop_title_name.setText("进入" + shopinfoMap.get("title").toString()
					+ "的店");
		}
		shop_value.setText("值 : " + shopinfoMap.get("favourites").toString() + "个  收藏 : "
				+ shopinfoMap.get("collects").toString() + "人");

		// Three equal square slots span the width. World.width 1080 and World.dp 480 give 1080 -
		// 72 = 1008, so each slot is 336 square.
		int width = World.width - 24 * World.dp / 160;
		int itemWidth = width / 3;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				itemWidth, itemWidth);
		otherGoodsList = (List<Map<String, Object>>) shopinfoMap
				.get("otherGoods");

		shop_detail_img1.setLayoutParams(lp);
		shop_detail_img2.setLayoutParams(lp);
		shop_detail_img3.setLayoutParams(lp);
		LogUtils.log("otherGoodsList", String.valueOf(otherGoodsList));
		// A slot is filled and visible only when the list has enough entries to reach it. Unused
		// slots are INVISIBLE, so the row keeps its layout, and a missing or empty list hides all
		// three with GONE. The rl_img1 to rl_img3 click cases read the same indexes 0 to 2.
		if (otherGoodsList != null && otherGoodsList.size() > 0) {
			if (otherGoodsList.size() == 1) {
				World.scrollimageloader.display(ApiConfig.imageBaseUrl
						+ otherGoodsList.get(0).get("attachs").toString(),
						shop_detail_img1);
				shop_detail_price1.setText("￥"
						+ otherGoodsList.get(0).get("price").toString());
				rl_img1.setVisibility(View.VISIBLE);
				rl_img2.setVisibility(View.INVISIBLE);
				rl_img3.setVisibility(View.INVISIBLE);
			} else if (otherGoodsList.size() == 2) {
				World.scrollimageloader.display(ApiConfig.imageBaseUrl
						+ otherGoodsList.get(0).get("attachs").toString(),
						shop_detail_img1);
				World.scrollimageloader.display(ApiConfig.imageBaseUrl
						+ otherGoodsList.get(1).get("attachs").toString(),
						shop_detail_img2);
				shop_detail_price1.setText("￥"
						+ otherGoodsList.get(0).get("price").toString());
				shop_detail_price2.setText("￥"
						+ otherGoodsList.get(1).get("price").toString());
				rl_img1.setVisibility(View.VISIBLE);
				rl_img2.setVisibility(View.VISIBLE);
				rl_img3.setVisibility(View.INVISIBLE);
			} else if (otherGoodsList.size() >= 3) {
				World.scrollimageloader.display(ApiConfig.imageBaseUrl
						+ otherGoodsList.get(0).get("attachs").toString(),
						shop_detail_img1);
				World.scrollimageloader.display(ApiConfig.imageBaseUrl
						+ otherGoodsList.get(1).get("attachs").toString(),
						shop_detail_img2);
				World.scrollimageloader.display(ApiConfig.imageBaseUrl
						+ otherGoodsList.get(2).get("attachs").toString(),
						shop_detail_img3);
				shop_detail_price1.setText("￥"
						+ otherGoodsList.get(0).get("price").toString());
				shop_detail_price2.setText("￥"
						+ otherGoodsList.get(1).get("price").toString());
				shop_detail_price3.setText("￥"
						+ otherGoodsList.get(2).get("price").toString());
				rl_img1.setVisibility(View.VISIBLE);
				rl_img2.setVisibility(View.VISIBLE);
				rl_img3.setVisibility(View.VISIBLE);
			}
		} else {
			rl_img1.setVisibility(View.GONE);
			rl_img2.setVisibility(View.GONE);
			rl_img3.setVisibility(View.GONE);

		}
		isCollects = shopinfoMap.get("isCollects").toString();
		// The shop collect button is hidden when the shop is the user's own.
		if (mUid.equals(shopinfoMap.get("uid").toString())) {
			shop_item_store.setVisibility(View.GONE);
		} else {
			shop_item_store.setVisibility(View.VISIBLE);
			if (isCollects.equals("0")) {
				shop_item_store.setText(" ＋ 收藏");
			} else {
				shop_item_store.setText("已收藏");
			}
		}

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		String favourite;
		// Each case keys on the clicked view's id. Several cases read fields that binddata fills,
		// so they assume a detail reply has already been bound.
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.jg_ll_share:
			// Sharing needs login, and isLogin is inherited from BaseActivity.
			if (!isLogin) {
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			} else {
				// Sharing goes ahead only once the owner uid has been bound and the current uid is
				// not "0". The owner gets the red-bag window and layout, and everyone else gets
				// the normal one.
				if (!"0".equals(mUid) && uid != null) {
					if(uid.equals(mUid)){
						//是自己，打开新的有红包的那个分享框
						new ShareWindows(this, mDialog, gid, "redBagShareJungle")
						.showShareWindow(ll_parent,
								popshare_redbag, shareTitle, shareMessage,
								shareImage, shareUrl);
						
					}else{
						//非自己，打开普通的框
						new ShareWindows(this, mDialog, gid, "normal")
								.showShareWindow(ll_parent,
										popshare, shareTitle, shareMessage,
										shareImage, shareUrl);
						
					}
				}
			}
			break;
		case R.id.ll_buy_goods:
			if (isLogin) {
				// The owner opens the editor for a result, with request code 1 and sign 1;
				// onActivityResult handles what comes back.
				if (mUid.equals(goodsInfoUid)) {
					Intent intent=new Intent(this,
							EditGoodsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("gid", gid);
					bundle.putInt("sign", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(this, BuyGoodsActivity.class);// 进入订单页
					intent.putExtra("price", goodsInfoMap.get("price")
							.toString());// 给订单页传值
					intent.putExtra("storage", goodsInfoMap.get("storage")
							.toString());
					// The order page uses the first attachment as its picture, so this path needs
					// the item to have at least one attachment.
					intent.putExtra("image", attachs.get(0).get("attachment")
							.toString());
					intent.putExtra("gid", gid);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open_zy, 0);
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.shop_item_store:
			if (isLogin) {
				// The label and flag change at once, before the request is sent. Action code 11
				// collects and 12 uncollects, and both are keyed by the shopid in goodsInfoMap.
				if (isCollects.equals("0")) {
					// 收藏--存在店铺id
					isCollects = "1";
					shop_item_store.setText("已收藏");
					new ActionTask(ShopGoodsDetailActivity.this, mHandler,
							11, goodsInfoMap.get(
							"shopid").toString()).sendRequest();

				} else {
					// 取消收藏
					isCollects = "0";
					shop_item_store.setText(" ＋ 收藏");
					new ActionTask(ShopGoodsDetailActivity.this, mHandler,
							12, goodsInfoMap
							.get("shopid").toString()).sendRequest();

				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_img1:
			// Each slot opens a new detail page for that other item, stacked on top of this one.
			Intent intent = new Intent(this, ShopGoodsDetailActivity.class);
			intent.putExtra("gid", otherGoodsList.get(0).get("gid").toString());
			startActivity(intent);
			break;
		case R.id.rl_img2:
			Intent intent2 = new Intent(this, ShopGoodsDetailActivity.class);
			intent2.putExtra("gid", otherGoodsList.get(1).get("gid").toString());
			startActivity(intent2);
			break;
		case R.id.rl_img3:
			Intent intent3 = new Intent(this, ShopGoodsDetailActivity.class);
			intent3.putExtra("gid", otherGoodsList.get(2).get("gid").toString());
			startActivity(intent3);
			break;
		case R.id.shop_detail_value: // 点赞
			// The like state is read from goodsInfoMap, which this case also updates, so repeated
			// taps alternate between code 9 and code 10.
			favourite = goodsInfoMap.get("isFavourite").toString();
			if (isLogin) {
				if (favourite.equals("0")) {
					goodsInfoMap.put("isFavourite", "1");
					new ActionTask(ShopGoodsDetailActivity.this, mHandler,
							9, gid).sendRequest();
					shop_detail_value.setBackgroundResource(R.drawable.zhi);
					// Puts the user's avatar at the front of the strip, the spot that removeHead
					// takes from when unliking.
					addHead(avatar, mUid);
					
					// 改变点赞数量
					try {
						// The count is bumped locally, so "5" becomes "6". A value that is not an
						// integer is logged, and the text then shows it unchanged.
						int count=Integer.valueOf(goodsInfoMap.get("favourite_num").toString());
						goodsInfoMap.put("favourite_num", count+1+"");
					} catch (Exception e) {
						LogUtils.log("e", e.toString());
					}
					shop_detail_value_count.setText("有"
							+ goodsInfoMap.get("favourite_num").toString() + "位玩友觉得值,赶紧下手吧");
				} else {
					goodsInfoMap.put("isFavourite", "0");
					new ActionTask(ShopGoodsDetailActivity.this, mHandler,
							10, gid).sendRequest();
					shop_detail_value.setBackgroundResource(R.drawable.nozhi);
					// Drops index 0, where addHead or bindfavouriteInfo placed the user's own
					// avatar.
					removeHead(avatar, mUid);
					try {
						int count=Integer.valueOf(goodsInfoMap.get("favourite_num").toString());
						goodsInfoMap.put("favourite_num", count-1+"");
					} catch (Exception e) {
						LogUtils.log("e", e.toString());
					}
					shop_detail_value_count.setText("有"
							+ goodsInfoMap.get("favourite_num").toString() + "位玩友觉得值,赶紧下手吧");
				}
				// 点赞后的动画效果绑定
				new AnimationHelper(shop_detail_value, "scale").play();
			} else {
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivity(intent1);
			}

			break;
		case R.id.ll_goto_store:
			Intent intent4 = new Intent(this, ShopMainActivity.class);
			intent4.putExtra("shopid", shopinfoMap.get("shopid").toString());
			intent4.putExtra("title", shopinfoMap.get("title").toString());
			startActivity(intent4);
			break;
		case R.id.ll_shop_wechat:
			
			if (World.Is_login()) {
				// Any exception while building the chat extras, such as an item with no
				// attachments, is caught and logged inside this click.
				try {
					String desUid = goodsInfoMap.get("uid").toString();
					String uid = World.sharedPreferences.getString("uid", "");
					String messageConn = goodsInfoMap.get("message").toString();// 商品描述
					String info = "价格："+"￥"+goodsInfoMap.get("price");
					
					String logoConn = attachs.get(0).get("attachment").toString();
					String gidConn = gid;
					HashMap<String, Object> extras = new HashMap<String, Object>();
					extras.put("messageConn", messageConn);
					extras.put("info", info);
					extras.put("logoConn", logoConn);
					extras.put("gidConn", gidConn);
					extras.put("connType", "1");
								
					// Opens a chat from the current user to the item's owner, carrying the item's
					// description, price text, first picture and id as extras.
					ChatLauncher.launchChat(this, desUid, uid, extras,"Market");

				} catch (Exception e) {
					LogUtils.log("NomalThreadContentActivity", e.toString());
				}
			}else{
					Intent intent10 = new Intent(this, LoginActivity.class);
					startActivity(intent10);
			}
			break;
		case R.id.ll_my_shop:
			Intent intent5 = new Intent(this, ShopMainActivity.class);
			intent5.putExtra("shopid", shopinfoMap.get("shopid").toString());
			intent5.putExtra("title", shopinfoMap.get("title").toString());
			startActivity(intent5);
			break;
		case R.id.ll_shop_store:
			if (isLogin) {
				// The same optimistic toggle as the shop collect, using codes 13 and 14 keyed by
				// gid.
				if (isCollect.equals("0")) {
					// 收藏
					isCollect = "1";
					shop_detail_star.setBackgroundResource(R.drawable.hight_star);
					shop_detail_good_store.setText("已收藏商品");
					new ActionTask(ShopGoodsDetailActivity.this, mHandler,
							13, gid).sendRequest();
				} else {
					// 取消收藏
					isCollect = "0";
					shop_detail_star.setBackgroundResource(R.drawable.dark_star);
					shop_detail_good_store.setText("收藏商品");
					new ActionTask(ShopGoodsDetailActivity.this, mHandler,
							14, gid).sendRequest();
				}
				// 使用动画
				new AnimationHelper(shop_detail_star, "scale").play();
			} else {
				Intent intent6 = new Intent(this, LoginActivity.class);
				startActivity(intent6);
			}
			break;
		default:
			break;
		}
	}
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with data is acted on: flag true closes this page, and false fetches
		// again so edits show. Every other result goes straight to super.
		if(resultCode ==1 && data!=null){
			flag = data.getBooleanExtra("flag", false);
			if (flag) {
				finish();
			}else{
				requestData();
			}
	   }
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 点赞后添加头像
	private void addHead(String avatar, String mUid) {
		// Inserts at index 0 when the strip already has avatars, so the user's own avatar leads,
		// matching bindfavouriteInfo and removeHead.
		if (ll_Horizontal_img.getChildCount() > 0) {
			try {
				ll_Horizontal_img.addView(iconImage(avatar, mUid), 0);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				ll_Horizontal_img.addView(iconImage(avatar, mUid));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void removeHead(String avatar, String mUid) {
		// Removes the first avatar, the slot where addHead and bindfavouriteInfo place the user's
		// own; on an empty strip, removeAllViews changes nothing.
		if (ll_Horizontal_img.getChildCount() > 0) {
			ll_Horizontal_img.removeViewAt(0);
		} else {
			ll_Horizontal_img.removeAllViews();
		}
	}


	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// position is zero-based, so the second page reads, for example, "2/4".
		shop_detail_img_count.setText((position + 1) + "/" + imageviewList.size());
	}

	@Override
	protected void onResume() {
		// The page name is set before super.onResume(), so it is already in place when the base
		// implementation runs.
		mFragementPageName = "商品详情页面";
		super.onResume();
		// When goodsDetailNeedsReload is 1, the detail is fetched again. It is then reset to 0, so the next
		// resume does not fetch again unless it is set again.
		if (ApiConfig.goodsDetailNeedsReload == 1) {
			requestData();
			ApiConfig.goodsDetailNeedsReload=0;
		}
	}

	@Override
	protected void onPause() {
		mFragementPageName = "商品详情页面";
		super.onPause();
	}

	/**
	 * Opens ImagePagerActivity with the url list and the start index as extras.
	 */
	private void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

}
