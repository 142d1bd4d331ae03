/*
 * Pager adapter whose tab titles and page count come from mList. Fragments are created lazily and
 * cached in map by position. Pages exist only when mList holds exactly two titles: position 0 is
 * the coupon page and 1 is the card page. clear and refreshData empty the cache so the next
 * getItem builds new fragments.
 */
package com.garviria.adapter.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.PersonInfoMyCardFragment;
import com.garviria.fragment.PersonInfoMyCouponFragment;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCardManagerAdapter extends FragmentPagerAdapter {

	private ArrayList<String> mList;
	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	public MyCardManagerAdapter(FragmentManager fm, ArrayList<String> mList) {
		super(fm);
		this.mList = mList;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = map.get(position);
		if (null == fragment) {
			// With any other title count nothing is built or cached, and null is returned.
			if (mList.size() == 2) {
				LogUtils.log("ceshi", "" + position);
				if (position == 0) {
					fragment = new PersonInfoMyCouponFragment();
				} else if (position == 1) {
					fragment = new PersonInfoMyCardFragment();
				}
				map.put(position, fragment);
			}
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public void appendData(List<String> list) {
		if (list != null) {
			// Locks on the title list itself while it grows and the pager is told to refresh.
			synchronized (mList) {
				mList.ensureCapacity(list.size());
				mList.addAll(list);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		super.destroyItem(container, position, object);
	}

	public void clear() {
		mList.clear();
		map.clear();
		notifyDataSetChanged();
	}

	// 获取指定位置的fragment
	public Fragment getFragment(int index) {
		// Returns null for a position whose fragment hasn't been built yet, or after clear or
		// refreshData.
		return map != null ? map.get(index) : null;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return mList.get(position);
	}

	public void refreshData(List<String> list) {
		if (list != null) {
			synchronized (mList) {
				mList.clear();
				map.clear();
				mList.ensureCapacity(list.size());
				mList.addAll(list);
				notifyDataSetChanged();
			}
		}
	}
}
