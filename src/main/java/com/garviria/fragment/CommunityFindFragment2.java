/*
 * Builds the community discovery screen: a header with a rotating banner, shortcut entries, a row
 * of tag tiles and a featured master, above a sticky two-tab pager whose pages come from a
 * child-fragment adapter. initView inflates the layout and looks up every view, and initData
 * registers three broadcast action names, records the screen density, links the pager to the tab
 * strip and sends the first "hot" request. The response comes back through the handler as message
 * 1, which stores the result map, rebuilds the banner from its adInfo list and binds the tag and
 * master data. onResume rebuilds the banner from the stored list whenever isFirst is false, and
 * onDestroyView detaches and removes the child fragments.
 */
package com.garviria.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gxz.library.StickyNavLayout;
import com.garviria.activity.AllEveryDayListActivity;
import com.garviria.activity.CangStarActivity;
import com.garviria.activity.CommunityServerActivity;
import com.garviria.activity.HotTopicActivity;
import com.garviria.activity.IndexActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.MastersListActivity;
import com.garviria.activity.PersonInfoMessageActivity;
import com.garviria.activity.SearchActivity;
import com.garviria.activity.TagListActivity;
import com.garviria.adapter.HotNewManagerAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.CommunityTask;
import com.garviria.framework.BaseFragment;
import com.garviria.modle.BannerModle;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityFindFragment2 extends BaseFragment implements View.OnClickListener {
	private SlidingTabLayout mSlidingTabLayout;// /最热 最新 切换//
	private HashMap<String, Object> mHashMap = new HashMap<String, Object>();
	private ViewPager mViewPager;
	/**
	 * Request endpoint: the shared apiUrl with module and action query parameters appended, passed
	 * to the task on every request.
	 */
	private String Path = UserStatusManager.apiUrl + "&mod=Index&act=newFind";
	/**
	 * Replaced as a whole by the handler's adInfo entry, and reused by onResume to rebuild the
	 * banner.
	 */
	private List<BannerModle> bannerlist = new ArrayList<BannerModle>();
	private List<View> mImgList = new ArrayList<View>();
	private LinearLayout ll_dot;
	private LinearLayout ll_server;
	private LinearLayout ll_everyday_study;
	private LinearLayout ll_storer_top;
	private LinearLayout ll_master;
	private LinearLayout ll_search;
	private LinearLayout ll_hot_topic_more;
	private LinearLayout ll_tag_parent;
	private LinearLayout ll_tag;
	private CircleImageView masters_head;
	private TextView masters_name;
	private RelativeLayout rl_message;
	/**
	 * Static, so it holds the view from whichever instance of this fragment last ran initView.
	 */
	public static TextView jg_message_total_count;
	/**
	 * Created on the first "hot" request and reused by every later one.
	 */
	private CommunityTask mCommunityHotTask;// 最热
	private StickyNavLayout id_stick;
	private ViewPager stick_viewpager;
	private String action = "hot";// hot:最热
	private TextView masters_title;
	/**
	 * Written by the tab click listener with the clicked tab position.
	 */
	private int mWherePage = 0;// 0:最热 1：最新
	private HotNewManagerAdapter mHotNewManagerAdapter;
	@Override
	protected void initView(LayoutInflater inflater) {
		// Inflated with no parent; getViewById below looks views up in this content view, so it
		// must be assigned first.
		mContentView = inflater.inflate(R.layout.community_find2, null);
		jg_message_total_count = getViewById(R.id.jg_message_total_count);
		rl_message = getViewById(R.id.rl_message);
		ll_search = getViewById(R.id.ll_search);
		mViewPager = (ViewPager) getViewById(R.id.viewPager);
		ll_dot = getViewById(R.id.ll_dot);
		
		ll_server = getViewById(R.id.ll_server);
		ll_everyday_study = getViewById(R.id.ll_everyday_study);
		ll_storer_top = getViewById(R.id.ll_storer_top);
		ll_master = getViewById(R.id.ll_master);
		
		masters_head = getViewById(R.id.masters_head);
		masters_name = getViewById(R.id.masters_name);
		masters_title = getViewById(R.id.masters_title);
		ll_hot_topic_more = getViewById(R.id.ll_hot_topic_more);
		 ll_tag_parent = getViewById(R.id.ll_tag_parent);
		ll_tag = getViewById(R.id.ll_tag);
		// //嵌套StickNavibar//
		id_stick = (StickyNavLayout) getViewById(R.id.id_stick);
		mSlidingTabLayout = (SlidingTabLayout) getViewById(R.id.id_stickynavlayout_indicator);
		stick_viewpager = (ViewPager) getViewById(R.id.id_stickynavlayout_viewpager);
		// Needs mSlidingTabLayout to be assigned already, so it runs after the lookups.
		initSlidingLayout();
	}
	@Override
	protected void initData() {
		registerReceiver("CommunityHotStartRefresh", "CommunityNewStartRefresh", "CommunityHotNewRefreshSucces");
		// Must run before any response is bound, because onBindHeadData sizes views from World.dp.
		set_dp();
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("最热");
		titles.add("最新");
		// A limit of 2 keeps both tab pages alive while switching between them.
		stick_viewpager.setOffscreenPageLimit(2);
	    mHotNewManagerAdapter = new HotNewManagerAdapter(getChildFragmentManager(), titles);
		stick_viewpager.setAdapter(mHotNewManagerAdapter);
		if (mSlidingTabLayout != null && stick_viewpager != null) {
			mSlidingTabLayout.setViewPager(stick_viewpager);
		}
		 initPtrLayout();
		 // Resets the action so the first request always asks for the hot list: page 1, since_time
		 // "0", no loading dialog.
		 action="hot";
		requestNetwork(action, 1, "0", false);// /第一次进入默认发起请求最热//
	}
	@Override
	protected void initListener() {
		ll_hot_topic_more.setOnClickListener(this);
		ll_server.setOnClickListener(this);
		ll_everyday_study.setOnClickListener(this);
		ll_storer_top.setOnClickListener(this);
		ll_master.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		ll_search.setOnClickListener(this);
	}
	/**
	 * 获取dpi
	 */
	private void set_dp() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		// Stores raw dpi, not a scale factor; callers convert dp to pixels as dp * dpi / 160, e.g.
		// 100 dp at 480 dpi gives 100 * 480 / 160 = 300 px.
		World.dp = densityDpi;
	}
	private void initPtrLayout() {
	}
	public void onResume() {
		// The page name is assigned before super.onResume() runs.
		mFragementPageName="发现页面";
		super.onResume();
		// The banner is rebuilt only when isFirst is false and a list exists; if the response had
		// no adInfo entry, bannerlist is null and this is skipped.
		if (!isFirst) {
			if (bannerlist != null)
				PublicMethodUtil.getInstance().initBanner(IndexActivity.instance, mViewPager, bannerlist, mImgList, ll_dot);
		}
	}
	public void onPause() {
		mFragementPageName="发现页面";
		super.onPause();
	}
	/**
	 * 初始化Tab
	 */
	private void initSlidingLayout() {
		mSlidingTabLayout.setCustomTabView(R.layout.slidingtab_custom_tab_item, R.id.tv_slide_attention);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
		mSlidingTabLayout.setDistributeEvenly(true); // /均匀分布显示tab
		mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
			@Override
			public void onTabItemClick(View view, int pos) {
				// Only the clicked position is recorded here.
				mWherePage = pos;
			}
		});
	}
	@Override
	protected void onUserVisible() {
	}
	public void onRefresh() {
		LogUtils.log("发现",IndexActivity.instance.CommunityFindIsRefresh+"|"+IndexActivity.instance.CommunityFindCount);
		// Acts only when the activity's refresh flag is true and its count is exactly 2: it
		// broadcasts a scroll-to-top action and scrolls the sticky layout back to its origin.
		if (IndexActivity.instance.CommunityFindIsRefresh&&IndexActivity.instance.CommunityFindCount==2) {
			ThreadActions.getInstance().broadcastAction(mActivity, "CommunityHotNewScrollTop", "");
			id_stick.scrollTo(0, 0);
		}
	}
	/**
	 * 
	 * @param action
	 *            hot:最热
	 * @param page
	 *            当前页
	 * @param since_time
	 *            第一次为0
	 * @param showDialog
	 *            是否显示加载框
	 */
	private void requestNetwork(String action, int page, String since_time, boolean showDialog) {
		// With no connection the user sees a toast and no request is made.
		if (World.isNetWorkConnect(mActivity)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Only the "hot" action is handled; any other value does nothing.
			if ("hot".equals(action)) {
				// The first call builds the task with this map, the handler and Path, sets type 2
				// and sends it; later calls reuse the task, show its loading dialog, rebuild its
				// URL from the new map and send again.
				if (mCommunityHotTask == null) {
					map.put("page", page);
					map.put("auth", mAuth);
					map.put("since_time", since_time);
					map.put("action", action);
					mCommunityHotTask = new CommunityTask(mActivity, map, handler, Path);
					mCommunityHotTask.setType(2);
					mCommunityHotTask.setShowDialog(showDialog);
					mCommunityHotTask.createRequest();
				} else {
					map.put("page", page);
					map.put("auth", mAuth);
					map.put("since_time", since_time);
					map.put("action", action);
					mCommunityHotTask.showLoadingDialog();
					mCommunityHotTask.buildUrl(map);
					mCommunityHotTask.setShowDialog(showDialog);
					mCommunityHotTask.createRequest();
				}
			} 
		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search:// /搜索//
		{
			startActivity(new Intent(mActivity, SearchActivity.class));
		}
			break;
		case R.id.ll_server:// /服务窖//
		{
			Intent intent=new Intent(mActivity, CommunityServerActivity.class);
			mActivity.startActivity(intent);
		}
			break;
		case R.id.ll_everyday_study:// /每天学//
		{
			Intent intent=new Intent(mActivity, AllEveryDayListActivity.class);
			mActivity.startActivity(intent);
		}
			break;
		case R.id.ll_storer_top:// 窖藏之星
		{
			Intent intent=new Intent(mActivity, CangStarActivity.class);
			mActivity.startActivity(intent);
		}
			break;
		case R.id.ll_master:// /大师Ta们//
		{
			Intent intent=new Intent(mActivity, MastersListActivity.class);
			mActivity.startActivity(intent);
		}
			break;
		case R.id.ll_hot_topic_more:// /热门话题//
		{
			Intent intent=new Intent(mActivity, HotTopicActivity.class);
			mActivity.startActivity(intent);
		}
			break;
		case R.id.rl_message:// /消息//
		{
			// Messages need a signed-in user; otherwise the login screen opens instead.
			if (World.Is_login()) {// /已登陆//
				startActivity(new Intent(mActivity, PersonInfoMessageActivity.class));
			} else {// /未登陆//
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
		}
			break;
		default:
			break;
		}
	}
	/**
	 * 绑定头部话题和大师数据
	 */
	@SuppressWarnings("unchecked")
	private void onBindHeadData(HashMap<String, Object> mHashMap) {
		// /tagList//
		List<?> tagList = (List<?>) mHashMap.get("tagList");
		// /masters//
		HashMap<String, Object> mastersMap = (HashMap<String, Object>) mHashMap.get("masters");
		// The tag row is shown only for a non-empty list; a null or empty list hides the whole
		// parent.
		if (tagList != null && tagList.size() > 0) {
			ll_tag_parent.setVisibility(View.VISIBLE);
			// Old tiles are cleared so that a repeated response replaces the row instead of
			// appending to it.
			if (ll_tag.getChildCount() > 0) {
				ll_tag.removeAllViews();
			}
			// A square of 100 dp that is applied only to the trailing "more" image; at 320 dpi it
			// is 200 px with a 20 px right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(World.dp * 100 / 160, World.dp * 100 / 160);
			for (int i = 0; i < tagList.size(); i++) {
				// Each element is cast to a map whose icon, tagname and tagid values are read as
				// strings; the icon is appended to thumbUrl300.
				final HashMap<String, Object> tag = (HashMap<String, Object>) tagList.get(i);
				View view = View.inflate(mActivity, R.layout.find_hot_tag, null);
				SimpleDraweeView thread_img = (SimpleDraweeView) view.findViewById(R.id.thread_img);
				TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
				thread_img.setImageURI(Uri.parse(UserStatusManager.thumbUrl300 + (String) tag.get("icon")));
				
				tv_detail.setText((String) tag.get("tagname"));
				ll_tag.addView(view);
				// The listener captures this tile's own map, so the click passes that tile's tagid
				// to TagListActivity.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						e.a(mActivity, "attation_page_head_tagList", "关注页头部话题进入话题列表页");
						String tagid = (String) tag.get("tagid");
						Intent intent = new Intent(mActivity, TagListActivity.class);
						intent.putExtra("tagid", tagid);
						mActivity.startActivity(intent);
					}
				});
			}
			// Appended after all the tiles, so it always ends the row and opens the hot topic
			// list.
			ImageView iv_find_more = new ImageView(mActivity);
			iv_find_more.setBackgroundResource(R.drawable.find_find_more);
			params.setMargins(0, 0, World.dp * 10 / 160, 0);
			iv_find_more.setLayoutParams(params);
			iv_find_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, HotTopicActivity.class);
					mActivity.startActivity(intent);
				}
			});
			ll_tag.addView(iv_find_more);
		} else {
			ll_tag_parent.setVisibility(View.GONE);
		}
		// Master fields are set only when the map is present; otherwise the previous text and
		// image stay.
		if (mastersMap != null) {
			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl200 + (String) mastersMap.get("head"), masters_head);
			masters_name.setText((String) mastersMap.get("name"));
			masters_title.setText((String) mastersMap.get("title"));
		}
	}
	/**
	 * Built with the activity instance; super.handleMessage runs first for every message before
	 * the result is handled here.
	 */
	private Handler handler = new UserInfoHandler(IndexActivity.instance) {
		public void handleMessage(
				Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
				{ // /刷新//
					// An unchecked cast of the response; a null or empty map leaves the banner and
					// header unchanged.
					mHashMap = (HashMap<String, Object>) msg.obj;
					if (mHashMap != null && mHashMap.size() > 0) {
						// /广告位//
						bannerlist = (List<BannerModle>) mHashMap.get("adInfo");// /adInfo//
						// /初始化轮播//
						PublicMethodUtil.getInstance().initBanner(IndexActivity.instance, mViewPager, bannerlist, mImgList, ll_dot);
						// The banner is built before the header data, and both use the same map.
						onBindHeadData(mHashMap);
					}
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mHotNewManagerAdapter!=null){
			mHotNewManagerAdapter=null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each child fragment is detached and then removed in separate transactions;
		// commitAllowingStateLoss lets these commits go through even after state has been saved,
		// where commit would throw.
		if(getChildFragmentManager()!=null){
			List<Fragment> list=getChildFragmentManager().getFragments();
			if(list!=null&&list.size()>0){
				for (Fragment f:list) {
					getChildFragmentManager().beginTransaction().detach(f).commitAllowingStateLoss();
					getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
				}
			}
		}
		// The adapter is cleared after its fragments have been removed.
		if(mHotNewManagerAdapter!=null){
			mHotNewManagerAdapter.clear();
		}
	}
}
