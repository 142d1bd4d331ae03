/*
 * Hosts the community tab page: it inflates a layout that holds a sliding tab strip, a ViewPager
 * backed by HomeAdapter1, a search bar and a message entry. onCreateView finds the views, styles
 * the tab strip, loads the single tab title into the adapter, binds the pager and then wires the
 * clicks. The tab strip's click callback writes index, and onClick reads it to choose the label
 * pair passed to e.a before opening search. The message entry opens the message screen or the
 * login screen, depending on World.Is_login(). The host activity and several views sit in public
 * static fields, so every instance shares them and they outlive this fragment's views.
 */
package com.garviria.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.PersonInfoMessageActivity;
import com.garviria.activity.SearchActivity;
import com.garviria.adapter.HomeAdapter1;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.List;

public class CommunityIndexFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach and used as the Context for every Intent and every e.a call in onClick.
	 */
	public static Activity instance;
	/**
	 * Position of the last clicked tab. initData overwrites the initial 0 with 1, so until a tab
	 * is clicked, onClick takes the index == 1 branch.
	 */
	private int index = 0;
	private int count = 0;
	private ArrayList<String> localArrayList = new ArrayList<String>();
	private LinearLayout pop_choice;
	public static ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	private HomeAdapter1 nodeAdapter;
	private LinearLayout ll_slide_container, ll_search;

	/**
	 * Both listeners are static and are filled by the two setSmoothScrollToPositionListener
	 * overloads. A later call replaces the earlier listener for every instance.
	 */
	private static SmoothScrollToPosition0 mSmoothScrollToPosition0;
	private static SmoothScrollToPosition1 mSmoothScrollToPosition1;
	public static SimpleDraweeView iv_red_bag;
	/**
	 * One Intent is reused for every click; setClass swaps its target between search, messages and
	 * login.
	 */
	private Intent mIntent = new Intent();
	public static TextView jg_message_total_count;
	private View view;
	private RelativeLayout rl_message;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instance = activity;
	}

	/**
	 * 列表滚动回调接口
	 */
	public interface SmoothScrollToPosition0 {
		public void ScrollToPosition0();
	}

	public interface SmoothScrollToPosition1 {
		public void ScrollToPosition1();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_community, null);

		// initView must run first: the later steps read mSlidingTabLayout, mViewPager,
		// nodeAdapter, ll_search and rl_message, and initView is what fills those fields.
		initView(view);
		initSlidingLayout();
		initData();
		initListener();
		return view;
	}

	private void initSlidingLayout() {
		mSlidingTabLayout.setCustomTabView(R.layout.slidingtab_custom_tab_item,
				R.id.tv_slide_attention);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));// 设置背景
		mSlidingTabLayout.setDistributeEvenly(true);// 设置均分
		mSlidingTabLayout
				.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {

					@Override
					public void onTabItemClick(View v, int position) {
						// Only records the position; onClick reads it when search is tapped.
						index = position;// 记录当前点击的item位置
					}
				});
	}

	// 初始化布局
	protected void initView(View view) {
		pop_choice = (LinearLayout) view.findViewById(R.id.pop_choice);

		mViewPager = (ViewPager) view.findViewById(R.id.node_view_pager);
		mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

		// 获取管理器
		nodeAdapter = new HomeAdapter1(getChildFragmentManager());

		ll_slide_container = (LinearLayout) view
				.findViewById(R.id.ll_slide_container);
		// 红包图片
		iv_red_bag = (SimpleDraweeView) view.findViewById(R.id.iv_red_bag);

		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		// 消息数量
		jg_message_total_count = (TextView) view
				.findViewById(R.id.jg_message_total_count);
		// 消息
		rl_message = (RelativeLayout) view.findViewById(R.id.rl_message);
	}

	// 初始化数据
	protected void initData() {
		// Clearing first stops the title list from growing when initData runs again on a recreated
		// view.
		if (localArrayList != null && localArrayList.size() > 0) {
			localArrayList.clear();
		}
		localArrayList.add("关注");

		// Keeps one page on each side of the current page alive.
		mViewPager.setOffscreenPageLimit(1);
		// 记录默认选中位置
		index = 1;
		if (nodeAdapter != null) {
			nodeAdapter.refreshData(localArrayList);
		}
		// The adapter goes on the pager before setViewPager, so the tab strip is bound to a pager
		// that already has its pages.
		mViewPager.setAdapter(nodeAdapter);
		if (mSlidingTabLayout != null && mViewPager != null) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}
	}

	protected void initListener() {
		ll_search.setOnClickListener(this);
		rl_message.setOnClickListener(this);
	}

	/**
	 * The two overloads differ only in listener type, and each stores into its own static field.
	 */
	public static void setSmoothScrollToPositionListener(
			SmoothScrollToPosition0 smoothScrollToPosition) {
		CommunityIndexFragment.mSmoothScrollToPosition0 = smoothScrollToPosition;
	}

	public static void setSmoothScrollToPositionListener(
			SmoothScrollToPosition1 smoothScrollToPosition) {
		CommunityIndexFragment.mSmoothScrollToPosition1 = smoothScrollToPosition;
	}

	/**
	 * 页面刷新
	 **/
	public void onRefresh() {
		// Points World.mActivity at the current host first. It then scrolls the attention list to
		// the top and reloads it, but only when CommunityAttentionFragment.instance is set.
		World.mActivity = getActivity();
		if (CommunityAttentionFragment.instance != null) {
			CommunityAttentionFragment.instance.smoothTop();
			CommunityAttentionFragment.instance.onRefresh();
		}
	}

	/**
	 * Both branches return true, so the back key is reported as handled whether or not pop_choice
	 * was showing. Only the showing case hides the panel.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && pop_choice.isShown()) {
			pop_choice.setVisibility(View.GONE);
			return true;
		} else {
			return true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (nodeAdapter != null) {
			nodeAdapter = null;
		}

	}

	public void onDestroyView() {
		super.onDestroyView();
		// Each child fragment is detached and then removed, in two separate transactions.
		// commitAllowingStateLoss lets these commits go through even after the state has been
		// saved.
		if(getChildFragmentManager()!=null){
			List<Fragment> fragments = getChildFragmentManager().getFragments();
			if(fragments!=null&&fragments.size()>0){
				for(Fragment f:fragments){
					getChildFragmentManager().beginTransaction().detach(f).commitAllowingStateLoss();
					getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
				}
			}
		}
		// Empties the adapter here; onDestroy drops the reference later.
		if(nodeAdapter!=null){
			nodeAdapter.clear();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// If another path has nulled a static view, it is looked up again from the view kept in
		// onCreateView.
		if (iv_red_bag == null) {
			iv_red_bag = (SimpleDraweeView) view.findViewById(R.id.iv_red_bag);
		}
		if (mViewPager == null) {
			mViewPager = (ViewPager) view.findViewById(R.id.node_view_pager);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search:// 搜索
			// Index 0 and index 1 pick different label pairs. Any other value passes nothing to
			// e.a, but search still opens.
			if (index == 0) {// 关注列表页点搜索
				e.a(instance, "attation_person_page_search", "关注页点搜索");
			} else if (index == 1){// 发现页点搜索
				e.a(instance, "search_page_search", "发现页点搜索");
			}
			mIntent.setClass(instance, SearchActivity.class);
			startActivity(mIntent);
			break;
		case R.id.rl_message:// 消息
			// Without a login, the same tap opens LoginActivity instead of the message screen.
			if (World.Is_login()) {
				mIntent.setClass(instance, PersonInfoMessageActivity.class);
				startActivity(mIntent);
			} else {
				mIntent.setClass(instance, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		}
	}
}
