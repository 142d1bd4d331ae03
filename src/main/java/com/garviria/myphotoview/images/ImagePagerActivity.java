/*
 * Runs a ViewPager whose adapter builds one ImageView per page and loads that page's entry into it
 * through World.scrollimageloader. initData reads the list and start index from the intent, sets
 * the adapter, jumps to the index and draws the indicator; the page-change listener added in
 * initListener keeps the indicator in step as the user swipes.
 */
package com.garviria.myphotoview.images;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows pictures full screen, one a page, from the list in EXTRA_IMAGE_URLS, starting at
 * EXTRA_IMAGE_INDEX. An entry is a web address, a local file, or else a picture path on the server
 * (shown through UserStatusManager.thumbUrl750x0). A tap on the picture closes the viewer.
 */
public class ImagePagerActivity extends BaseActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;
	private ArrayList<String> urls = new ArrayList<String>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_image_pager);
		mPager = (ViewPager) findViewById(R.id.image_pager);
		indicator = (TextView) findViewById(R.id.image_pager_indicator);
	}

	@Override
	protected void initData() {
		ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		if (given != null) {
			// Without the extra the list stays empty, so the adapter has no pages and the
			// indicator stays blank.
			urls = given;
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		mPager.setAdapter(new ImagePagerAdapter());
		// An index outside the list is ignored and the pager opens at the first picture; with 5
		// pictures, 7 or -1 both open page 0.
		if (index >= 0 && index < urls.size()) {
			mPager.setCurrentItem(index);
		}
		// Draws the indicator for the opening page directly rather than waiting for a page change.
		showIndicator(mPager.getCurrentItem());
	}

	@Override
	protected void initListener() {
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	@Override
	public void onResume() {
		mFragementPageName = "查看大图页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "查看大图页面";
		super.onPause();
	}

	/** "2/5" under the picture; nothing for a single picture. */
	private void showIndicator(int position) {
		if (urls.size() > 1) {
			indicator.setText((position + 1) + "/" + urls.size());
		} else {
			indicator.setText("");
		}
	}

	/** The address the image loader gets for entry url. */
	static String imageUri(String url) {
		// Web addresses and paths of existing local files pass through as they are, and null comes
		// back as null; anything else is taken as a server path, so "goods/a.jpg" with no such
		// local file becomes thumbUrl750x0 + "goods/a.jpg".
		if (url == null || url.startsWith("http://") || url.startsWith("https://") || new File(url).exists()) {
			return url;
		}
		return UserStatusManager.thumbUrl750x0 + url;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, so matching a view to a page is an
			// identity test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh view is made for every page and destroyItem removes it from the pager, so
			// views are not reused between pages.
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			World.scrollimageloader.displayImage(imageUri(urls.get(position)), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
