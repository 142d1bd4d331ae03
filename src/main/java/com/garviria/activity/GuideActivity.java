/*
 * Shows a first-launch guide as swipeable full-screen pages with a row of dot indicators, then
 * opens IndexActivity. initView looks up the pager and dot container, so it must run before
 * initData and initListener, which use them. initData turns a fixed list of four drawables into
 * page views and dots. MyPagerAdapter serves those views to the pager. MyPageChangeListener moves
 * the selected dot and shows a finish button on the last page. Leaving the guide, by swiping past
 * the last page or tapping that button, stores isFirstOpen as false before starting IndexActivity
 * and finishing.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.List;

/** 
* @Description: 启动引导页面
*/
public class GuideActivity extends BaseActivity {

	private ViewPager viewpager;
	/**
	 * One inflated page view per drawable, in drawableList order; the adapter and the page
	 * listener both index into it by pager position.
	 */
	private List<View> imageViewsList;
	private List<Integer> drawableList;
	/**
	 * False only while a drag is in progress, that is, between a dragging state and the next
	 * settling or idle state; see onPageScrollStateChanged.
	 */
	private boolean misScrolled = true;
	private LinearLayout ll_dots;
	/**
	 * Indicator views, one per guide page; an enabled dot marks the page on screen.
	 */
	private ImageView[] dots;
	/**
	 * Index of the dot that is currently enabled, kept so setCurrentDot can disable it on the next
	 * page change.
	 */
	private int currentIndex;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.updata);
		viewpager = (ViewPager) findViewById(R.id.updata_viewpager);
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
	}

	@Override
	protected void initData() {
		imageViewsList = new ArrayList<View>();
		drawableList = new ArrayList<Integer>();
		//当前版本的引导图片
		drawableList.add(R.drawable.guide_community);
		drawableList.add(R.drawable.guide_shop);
		drawableList.add(R.drawable.guide_master);
		drawableList.add(R.drawable.guide_buy);

		if (drawableList != null && drawableList.size() > 0) {
			// Dots are built before the page views, so both lists hold the same number of entries
			// as drawableList.
			initDots();
			for (int i = 0; i < drawableList.size(); i++) {
				int id = drawableList.get(i);
				// Each page is inflated from its own layout, so a page can later be searched for
				// its tv_finish view in onPageSelected.
				View view = getLayoutInflater().inflate(R.layout.updata_imagview, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.updata_image);
				imageView.setBackgroundResource(id);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViewsList.add(view);
			}
		}
		viewpager.setFocusable(true);
		viewpager.setAdapter(new MyPagerAdapter());
	}

	@Override
	protected void initListener() {
		viewpager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void initDots() {
		// Sizes come from LinearLayout.LayoutParams and are raw pixels: each dot is 15 by 15, and
		// each dot after the first gets a 10 pixel left gap.
		dots = new ImageView[drawableList.size()];
		// 循环取得小点图片
		for (int i = 0; i < drawableList.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			if (i == 0) {
			} else {
				layoutParams.leftMargin = 10;
			}
			imageView.setLayoutParams(layoutParams);
			imageView.setBackgroundResource(R.drawable.gray_theme_dot);
			ll_dots.addView(imageView);
			// Reads the dot back as child i, which relies on ll_dots being empty before this loop;
			// any earlier child would shift the indexes.
			dots[i] = (ImageView) ll_dots.getChildAt(i);
			dots[i].setEnabled(false);// 都设为未选中
		}
		// 第一个设为选中状态
		currentIndex = 0;
		// Page 0 is on screen first, so its dot starts enabled and currentIndex starts at 0.
		dots[currentIndex].setEnabled(true);
		
	}

	private void setCurrentDot(int positon) {
		// Enables the new dot before disabling the old one, then records the new index. Example:
		// moving from page 1 to page 2 enables dots[2], disables dots[1] and sets currentIndex to
		// 2.
		dots[positon].setEnabled(true); // 选中
		dots[currentIndex].setEnabled(false);
		currentIndex = positon;
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				// Idle. A drag sets misScrolled false and a page change passes through settling,
				// which sets it back to true. Reaching idle on the last page with misScrolled
				// still false therefore means the user dragged on the last page and no page change
				// followed, which is taken as swiping past the end.
				case 0:   
					int count = viewpager.getAdapter().getCount();
					if (viewpager.getCurrentItem() == count - 1 && !misScrolled) {
						// 进入主页
						World.loginOutSharedPreferences.edit().putBoolean("isFirstOpen", false).commit();
						Intent intent = new Intent(GuideActivity.this,IndexActivity.class);
						startActivity(intent);
						finish();
					}
					// Reset for the next gesture, whether or not the guide was left.
					misScrolled = true;
					break;
				case 1: //手势滑动 ViewPager.SCROLL_STATE_DRAGGING:
					misScrolled = false;
					break;
				case 2: //界面切换 ViewPager.SCROLL_STATE_SETTLING:
					misScrolled = true;
					break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Guards against positions outside imageViewsList before indexing it.
			if (position < imageViewsList.size()) {
				setCurrentDot(position);
				TextView tv_finish = (TextView) imageViewsList.get(position).findViewById(R.id.tv_finish);
				// On the last page the dots are hidden and the finish button is shown. Every other
				// page reverses this, so swiping back from the last page restores the dots.
				if (position == imageViewsList.size()-1) {
					tv_finish.setVisibility(View.VISIBLE);
					ll_dots.setVisibility(View.GONE);
					tv_finish.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//更改标示，表明它不是第一次启动
							World.loginOutSharedPreferences.edit().putBoolean("isFirstOpen", false).commit();
							// 进入主页
							Intent intent = new Intent(GuideActivity.this,IndexActivity.class);
							startActivity(intent);
							finish();
						}
					});

				}else{
					ll_dots.setVisibility(View.VISIBLE);
					tv_finish.setVisibility(View.GONE);
				}

			}
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			try {
				((ViewPager) container).removeView(imageViewsList.get(position));
			} catch (Exception e) {
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Returns the page view itself as the page's key object, which is why isViewFromObject
			// compares by identity. Positions past the list add nothing and return null.
			if (position < imageViewsList.size()) {
				((ViewPager) container).addView(imageViewsList.get(position));
				return imageViewsList.get(position);
			} else {
				return null;
			}

		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Parcelable saveState() {
			// Returns null, so no adapter state is saved.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}
	}
}
