/*
 * Supplies a ViewPager with the seller auction tabs: mList holds the tab titles and sets the page
 * count, while getItem builds one fragment per position, caches it in map and returns the cached
 * one on later calls. refreshData and clear empty both the titles and the cache, so later getItem
 * calls build new fragments; appendData only adds titles and keeps the cache.
 */
package com.garviria.adapter.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.market.SellerMarketAuctionEndFragment;
import com.garviria.fragment.market.SellerMarketAuctionUselessFragment;
import com.garviria.fragment.market.SellerMarketAuctioningFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SellerMarketAuctionAdapter extends FragmentPagerAdapter {

	private ArrayList<String> mList;

	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	public SellerMarketAuctionAdapter(FragmentManager fm,
			ArrayList<String> mList) {
		super(fm);
		this.mList = mList;
	}

	@Override
	public Fragment getItem(int position) {
		// Fragments are built only when exactly three titles are present; with any other count an
		// uncached position returns null. Position 0 gets the running list, 1 the ended list, 2
		// the failed list, and any other position caches null.
		Fragment fragment = map.get(position);
		if (fragment == null && mList.size() == 3) {
			if (position == 0) {
				fragment = new SellerMarketAuctioningFragment();
			} else if (position == 1) {
				fragment = new SellerMarketAuctionEndFragment();
			} else if (position == 2) {
				fragment = new SellerMarketAuctionUselessFragment();
			}
			map.put(position, fragment);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public void appendData(List<String> list) {
		if (list != null) {
			synchronized (mList) {
				mList.ensureCapacity(list.size());
				mList.addAll(list);
				notifyDataSetChanged();
			}
		}
	}

	public void refreshData(List<String> list) {
		if (list != null) {
			synchronized (mList) {
				mList.clear();
				// Dropping the cache means any later getItem call builds a new fragment instead of
				// returning the old instance.
				map.clear();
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

	public Fragment getFragment(int position) {
		// Returns only fragments that getItem has already built and cached, so it gives null for a
		// position never requested or after clear or refreshData.
		return map != null ? map.get(position) : null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mList.get(position);
	}

}
