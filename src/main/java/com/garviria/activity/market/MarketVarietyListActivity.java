/*
 * Lists goods for one category in three tabs (default, newest, price), each served by
 * ShopListSlideAdapter through a ViewPager bound to a SlidingTabLayout. initView builds the layout
 * and installs the tab click listener. initData reads catname and catid from the Intent, chooses
 * the search-style or category header, builds the pager and finds the price tab's arrow view.
 * Tapping the price tab flips the sort direction, swaps the arrow drawable and passes both flags
 * to the listener registered through setOnPriceRefreshListener.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.adapter.ShopListSlideAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.List;

public class MarketVarietyListActivity extends BaseActivity implements OnClickListener{

	private TextView zm_tv_header,tv_searchtext_hint,price_top;// 标题textview
	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	private LinearLayout jg_ll_back,ll_search,ll_slide_pull_down,ll_auction_search_visibility;
	private RelativeLayout rl_classify_search_visibility;
	private ShopListSlideAdapter nodeAdapter;
	private String catname,catid;
	private View view;
		/**
		 * Sort-direction pair. After initView sets is_price_d, exactly one of the two is true, and
		 * each price-tab tap swaps them.
		 */
		private boolean is_price_h,//价格Ⅰ 标识
	is_price_d;    //价格Ⅱ 标识
	/**
	 * Called with (is_price_d, is_price_h) after every price-tab tap.
	 */
	public interface OnGoodsPriceRefreshListener{
        void  onRefreshData(boolean b ,boolean c);
    }
	private OnGoodsPriceRefreshListener mGoodsOnPriceRefreshListener;

	/**
	 * Only one listener is kept, so a later call replaces the earlier one.
	 */
	public void setOnPriceRefreshListener(OnGoodsPriceRefreshListener onPriceRefreshListener){
		this.mGoodsOnPriceRefreshListener = onPriceRefreshListener;
	}

	private void initSlidingLayout() {
		// 设置加载SlidingTabLayout自定义布局
		this.mSlidingTabLayout.setCustomTabView(R.layout.item_goods_manager, R.id.tv_slide_new);
		// 设置指标颜色
		this.mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));

		this.mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
		this.mSlidingTabLayout.setDistributeEvenly(true);

		/**=== 监听SlidingTabLayout_滑动事件===*/
		mSlidingTabLayout.setTabItemClickListener(new SlidingTabLayout.TabItemClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onTabItemClick(View paramView, int position) {
				LogUtils.log("paramView",""+position);
				// Index 2 is the price tab, matching the label order in initData. Taps on the
				// other tabs are only logged. Trace: starting from d=true, the first tap sets
				// h=true, d=false and shows price_d. The second tap reverses this and shows
				// price_h.
				if (position==2) {
					if(is_price_h){
						is_price_h = false;
						is_price_d = true;
						price_top.setBackgroundResource(R.drawable.price_h);
					}else if(is_price_d){
						is_price_h = true;
						is_price_d = false;
						price_top.setBackgroundResource(R.drawable.price_d);
					}

					// With no listener registered, the arrow still flips but no data is refreshed.
					if(mGoodsOnPriceRefreshListener != null){
						mGoodsOnPriceRefreshListener.onRefreshData(is_price_d,is_price_h);
					}
				}
			}
		});
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_auction_more);
		// Set before the tab listener can fire, so the first tap has a state to flip from.
		is_price_d=true;
		mViewPager= (ViewPager) findViewById(R.id.node_view_pager);
		mSlidingTabLayout= (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		jg_ll_back= (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header= (TextView) findViewById(R.id.zm_tv_header);
		ll_search= (LinearLayout) findViewById(R.id.ll_search);

		// activity管理
		World.getInstance().addActivity(this);

		ll_auction_search_visibility= (LinearLayout) findViewById(R.id.ll_auction_search_visibility);
		rl_classify_search_visibility= (RelativeLayout) findViewById(R.id.rl_classify_search_visibility);
		tv_searchtext_hint=(TextView)findViewById(R.id.tv_searchtext_hint);
		initSlidingLayout();
	}

	@Override
	protected void initData() {

		catname=getIntent().getStringExtra("catname");
		catid=getIntent().getStringExtra("catid");
		zm_tv_header.setText(catname);
		/** 判断跳转前界面**/
		if("".equals(catid)){
			ll_auction_search_visibility.setVisibility(View.VISIBLE);
			rl_classify_search_visibility.setVisibility(View.GONE);
			tv_searchtext_hint.setText(catname);

		}else{
			ll_auction_search_visibility.setVisibility(View.GONE);
			rl_classify_search_visibility.setVisibility(View.VISIBLE);
			zm_tv_header.setText(catname);
		}
		ArrayList<String> listpager= new ArrayList<String>();
		listpager.add("默认");
		listpager.add("最新");
		listpager.add("价格");
		// A limit of 3 keeps all three tab pages alive, so switching tabs does not recreate their
		// fragments.
		mViewPager.setOffscreenPageLimit(3);
		nodeAdapter=new ShopListSlideAdapter(getSupportFragmentManager(),listpager,catid,catname);
		mViewPager.setAdapter(nodeAdapter);

		if (mSlidingTabLayout != null && mViewPager != null) {
			// 绑定ViewPager
			mSlidingTabLayout.setViewPager(mViewPager);
		}
		//默认标签"默认"中的 getTabStrip() 返回的是__SlidingTabStrip__tab都存在其中
		View view = mSlidingTabLayout.getTabStrip();

		if (view != null && view instanceof ViewGroup) {
			// The third child of the tab strip is the price tab. price_top is set only when that
			// tab's label matches, and otherwise stays null.
			if(((ViewGroup) view).getChildCount()>2){
				this.view = ((ViewGroup) view).getChildAt(2);
				TextView textView=(TextView) this.view.findViewById(R.id.tv_slide_new);
				if (textView.getText().equals("价格")){
					ll_slide_pull_down = (LinearLayout)this. view.findViewById(R.id.ll_slide_pull_down);//小箭头，背景图
					ll_slide_pull_down.setVisibility(View.VISIBLE);
					price_top=(TextView)this.view.findViewById(R.id.top);
				}
			}
		}
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		ll_auction_search_visibility.setOnClickListener(this);
	}


	@Override
	protected void onResume() {
		e.a(this,"集市自玩分类列表");
		super.onResume();
	}

	@Override
	protected void onPause() {
		e.b(this,"集市自玩分类列表");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.getSupportFragmentManager() != null) {
			List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
			if (fragments != null && !fragments.isEmpty()) {
				for (Fragment fragment : fragments) {
					this.getSupportFragmentManager().beginTransaction().detach(fragment);
					this.getSupportFragmentManager().beginTransaction().remove(fragment);
				}
			}

		}
		// Clears the adapter and drops the reference once the activity is destroyed.
		if (nodeAdapter != null) {
			nodeAdapter.clear();
			nodeAdapter = null;
		}
		this.finish();
		overridePendingTransition(0, R.anim.slide_left_out);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_search://搜索
			Intent intent1 = new Intent(this, SearchGoodsClassifyActivity.class);
			intent1.putExtra("info", "商品分类");
			startActivity(intent1);
			break;
		// The search bar shown for an empty catid closes this screen rather than opening a new
		// search.
		case R.id.ll_auction_search_visibility://搜索
			finish();
			break;
		case R.id.jg_ll_back:
			this.finish();
			break;
		default:
			break;
		}
	}

}
