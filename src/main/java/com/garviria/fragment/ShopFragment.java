/*
 * Builds the shop home screen: a list of goods under a header that holds an ad pager and entry
 * buttons. initData creates one GoodsIndexTask for page 1. mHandler receives each response as a
 * map, fills the ad pager from its "adInfo" list and adds its "goodsList" entries to
 * indexGoodsData. Scrolling to the end asks the same task for the next page. Pull-to-refresh, and
 * onRefresh when UserStatusManager.shopListNeedsReload is 1, reload page 1 with that task. The
 * page field tells the handler whether to clear the goods first.
 */
package com.garviria.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.IndexActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.market.MarketVarietyListActivity;
import com.garviria.adapter.MyPagerAdapter;
import com.garviria.adapter.ShopIndexAdapter;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.GoodsIndexTask;
import com.garviria.utils.LogUtils;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城页面
 */
public class ShopFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout ll_index_goods, ll_index_my, ll_index_auction;
	private RelativeLayout rl_parent;
	private ViewPager adViewPager;// 广告栏
	private GoodsIndexTask mShopIndexTask;
	private int page = 1; // 请求的数据页
	/**
	 * The adapter is given this one list instance, so refreshes clear and refill it instead of
	 * replacing it.
	 */
	private List<Map<String, Object>> indexGoodsData = new ArrayList<Map<String, Object>>();// 商品
	private List<Map<String, Object>> indexAdsData;// 广告
	private ShopIndexAdapter mShopIndexAdapter;// 商城列表
	private RefreshListView mRefreshListView;//下拉刷新列表
	private View footerview;
	private LinearLayout ll_footer;
	private View headview;
	/**
	 * onScroll sets this to the last visible list position, and onScrollStateChanged reads it to
	 * detect the end of the list.
	 */
	private int lastItem;//最后一项

	@Override
	protected void onUserVisible() {

	}

	@Override
	protected void initView(LayoutInflater inflater) {

		mContentView = inflater.inflate(R.layout.shop_index, null);
		// The header holds the ad pager and the entry layouts and becomes the list's header row,
		// so the goods rows start after it.
		headview = inflater.inflate(R.layout.shop_index_head, null);// 头视图
		footerview = inflater.inflate(R.layout.normal_footer, null);
		adViewPager = (ViewPager) headview.findViewById(R.id.viewPager); // 广告栏
		mRefreshListView = (RefreshListView) getViewById(R.id.shopindex_pullToRefresh);// 下拉刷新列表
		
		ll_index_goods = (LinearLayout) headview.findViewById(R.id.ll_index_goods);// 集种
																	// 父布局
		ll_index_my = (LinearLayout) headview.findViewById(R.id.ll_index_my);// 我的集种
		ll_index_auction = (LinearLayout) headview.findViewById(R.id.ll_index_auction);
		rl_parent = (RelativeLayout) getViewById(R.id.rl_parent);
		
		// The header and footer are added here, before setGoodsData calls setAdapter, since older
		// ListView versions accept headers only before an adapter is set.
		mRefreshListView.addHeaderView(headview); // 设置头视图
		mRefreshListView.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
	}

	
	@Override
	protected void initData() {

		if (indexGoodsData == null) 
			indexGoodsData = new ArrayList<Map<String, Object>>();
		if (indexAdsData == null) 
			indexAdsData = new ArrayList<Map<String, Object>>();
		if (mShopIndexTask == null) {
			HashMap<String, Object> str = new HashMap<String, Object>();
			str.put("page", page);
			str.put("auth", mAuth);
			mShopIndexTask = new GoodsIndexTask(mActivity, str, mHandler);
			mShopIndexTask.setShowDialog(true);
			mShopIndexTask.createRequest();
		}
	}

	/**
	 * This handler is also passed to ShopIndexAdapter, so any messages the adapter sends arrive
	 * here; only what == 1 is handled beyond the base class.
	 */
	private Handler mHandler = new UserInfoHandler(IndexActivity.instance) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1: 
					Map<String, Object> data = (Map<String, Object>) msg.obj;
					// On page 1 the old goods are cleared before the response is added, so a
					// refresh replaces the list instead of making it longer.
					if(page == 1 && indexGoodsData!=null) 
				    	indexGoodsData.clear();
					
					mRefreshListView.onRefreshFinished();
					if (data != null) {
						// Ads are set up only on the first response, because setAdsData returns
						// early once its flag is true, even on refresh.
						setAdsData((Map<String, Object>) msg.obj);
						setGoodsData((Map<String, Object>) msg.obj);
					}
					break;
			}
		};
	};

	/**
	 * 是否第一次设置数据
	 */
	private boolean isFirstSetAdData;

	/**
	 * 设置广告数据
	 * 
	 * @param data
	 */
	private void setAdsData(Map<String, Object> data) {
		// After the first call sets the flag, every later response keeps the ad pager that was
		// first built.
		if (isFirstSetAdData)
			return;
		isFirstSetAdData = true; // 第一次设置数据
		List<Map<String, Object>> adData = (List<Map<String, Object>>) data
				.get("adInfo");
		if (adData != null && adData.size() > 0) {
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < adData.size(); i++) {
				final Map<String, Object> adInfo = adData.get(i);
				ImageView adImageView = new ImageView(mActivity);
				adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each ad map must contain "image", because toString() is called on the value
				// directly. The URL is the 750-wide thumbnail prefix followed by that value.
				World.scrollimageloader.displayImage(UserStatusManager.thumbUrl750x0
						+ adInfo.get("image").toString(), adImageView);

				adImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click handler reads infotype, type and infoid from every ad, so all
						// three keys must be present.
						String infotype = adInfo.get("infotype").toString();
						String type = adInfo.get("type").toString();
						String infoid = adInfo.get("infoid").toString();
						if (infotype.equals("1")) { // infotype=1表示是帖子
							if(type.equals("1")){//普通帖子
								Intent intent = new Intent(mActivity,NomalThreadContentActivity.class);
								intent.putExtra("tid", infoid);
								intent.putExtra("thread_type", type);
								mActivity.startActivity(intent);
							}
							else if(type.equals("2")){//鉴定贴
								Intent intent = new Intent(mActivity,IdentifyThreadContentActivity.class);
								intent.putExtra("tid", infoid);
								mActivity.startActivity(intent);
							}
							else if(type.equals("4")){
								Intent intent = new Intent(mActivity,NomalThreadContentActivity.class);
								intent.putExtra("tid", infoid);
								intent.putExtra("thread_type", type);									
								mActivity.startActivity(intent);
							}
						} else if (infotype.equals("2")) {
						} else if (infotype.equals("3")) {
															
						} else if (infotype.equals("100")) { // infotype=100表示是url连接
							Intent intent = new Intent(mActivity,BrowserActivity.class);
							// Link ads (infotype 100) must also contain "title" and "url".
							intent.putExtra("title", adInfo.get("title").toString());
							intent.putExtra("url", adInfo.get("url").toString());
							mActivity.startActivity(intent);
						}
					}
				});
				views.add(adImageView);
			}
			
			MyPagerAdapter viewPagerAdapter = new MyPagerAdapter(views,2);
			adViewPager.setAdapter(viewPagerAdapter);	
			
		}
	}

	private void setGoodsData(Map<String, Object> data) {
		List<Map<String, Object>> goodsData = (List<Map<String, Object>>) data.get("goodsList");
		if(goodsData!=null&&goodsData.size()>0){
			indexGoodsData.addAll(goodsData);
			
			// A full page of 10 matches the check in the scroll listener, which loads another page
			// only while every loaded page was full.
			if(goodsData.size() == 10){
				ll_footer.setVisibility(LinearLayout.INVISIBLE);
			}else{
				ll_footer.setVisibility(LinearLayout.GONE);
			}
		}else{
			
			ll_footer.setVisibility(LinearLayout.GONE);
		}
		// The adapter is created on the first response even if it has no goods, so the header
		// shows with an empty list.
		if (mShopIndexAdapter == null) {
			mShopIndexAdapter = new ShopIndexAdapter(mActivity,mHandler, indexGoodsData);
			mRefreshListView.setAdapter(mShopIndexAdapter);
		}else{
			mShopIndexAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void initListener() {
		ll_index_goods.setOnClickListener(this);
		ll_index_my.setOnClickListener(this);
		rl_parent.setOnClickListener(this);

		mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				LogUtils.log("indexGoodsData个数",indexGoodsData.size()+"");
				mRefreshListView.firstItemIndex = view.getFirstVisiblePosition();
				// This fires only when scrolling has stopped and lastItem - 1 equals the goods
				// count; for example, with 10 goods it fires when lastItem is 11.
				if (lastItem-1 == indexGoodsData.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					// This uses integer division. With page 2 and 20 goods, 20/2 = 10 loads page
					// 3, but with 14 goods, 14/2 = 7 stops.
					if(indexGoodsData.size()/page >= 10){
						
						ll_footer.setVisibility(LinearLayout.VISIBLE);
						if (World.isNetWorkConnect(mActivity)) {
							// page is raised before the request, so the handler adds the new page
							// instead of clearing the list.
							page++;
							LogUtils.log("page",page+"");
							
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("page", page);
							params.put("auth", mAuth);
							
							mShopIndexTask.showLoadingDialog();
							mShopIndexTask.buildUrl(params);
							mShopIndexTask.setShowDialog(false);
							mShopIndexTask.createRequest();
						}else {
							Toast.makeText(mActivity, "网络异常，请检查网络设置",0).show();
						}	
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This is the position of the last visible row. For example, first 5 with 8
				// visible gives 12.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});
		
		mRefreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				if (World.isNetWorkConnect(mActivity)) {
					// Resetting to page 1 makes the handler clear the goods when the response
					// arrives. No request is sent until initData has created the task.
					page = 1;
					if (mShopIndexTask != null) {
						HashMap<String, Object> para = new HashMap<String, Object>();
						para.put("page", page);
						para.put("auth", mAuth);
						mShopIndexTask.showLoadingDialog();
						mShopIndexTask.buildUrl(para);
						mShopIndexTask.setShowDialog(false);
						mShopIndexTask.createRequest();
					}
				} else {
					Toast.makeText(mActivity, "网络异常，请检查网络设置", 0).show();
				}
			}
		});	
	}

	@Override
	public void onResume() {
		
		mFragementPageName = "集市页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "集市页面";
		super.onPause();
	}

	/**
	 * 有刷新标记时重新加载第一页
	 */
	public void onRefresh() {
		// shopListNeedsReload 1 acts as a one-shot refresh flag. It is cleared even when offline, so a
		// refresh missed for lack of network is not retried.
		if (UserStatusManager.shopListNeedsReload == 1){
			if (World.isNetWorkConnect(mActivity)) {
				page = 1;
				if (mShopIndexTask != null) {
					HashMap<String, Object> para = new HashMap<String, Object>();
					para.put("page", page);
					para.put("auth", mAuth);
					mShopIndexTask.showLoadingDialog();
					mShopIndexTask.buildUrl(para);
					mShopIndexTask.setShowDialog(false);
					mShopIndexTask.createRequest();
					LogUtils.log("执行商品onResume", "执行商品onResume");
				}
			} else {
				Toast.makeText(mActivity, "网络异常，请检查网络设置", 0)
						.show();
			}
			UserStatusManager.shopListNeedsReload = 0;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_parent:
			// A tap on rl_parent scrolls back to the top only when the list has rows.
			if (mRefreshListView.getCount() > 0) {
				// This scrolls to position 0 with a 0-pixel offset over 10 milliseconds.
				mRefreshListView.smoothScrollToPositionFromTop(0, 0, 10);
			}
			break;
		case R.id.ll_index_goods:// 集种
			// Both entries open MarketVarietyListActivity: ll_index_goods passes type "1" and
			// ll_index_my passes type "2".
			Intent intent = new Intent(mActivity,MarketVarietyListActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.ll_index_my:// 我的集种
			intent = new Intent(mActivity, MarketVarietyListActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		}

	}
}
