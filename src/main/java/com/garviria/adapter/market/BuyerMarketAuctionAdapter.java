/*
 * Backs a two-tab ViewPager of auction lists with one fragment class per tab, taking tab titles
 * from mList. getItem creates fragments lazily and caches them in map by position. getFragment
 * returns the cached fragment, or null if none is cached.
 */
package com.garviria.adapter.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.market.BuyerMarketAuctionFollowFragment;
import com.garviria.fragment.market.BuyerMarketAuctionJoinFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyerMarketAuctionAdapter extends FragmentPagerAdapter {

	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();
	private ArrayList<String> mList;

	public BuyerMarketAuctionAdapter(FragmentManager fm,
			ArrayList<String> list, String string) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = map.get(position);
		// Fragments are created only when exactly two titles are present; otherwise an uncached
		// position returns null.
		if (f == null && mList.size() == 2) {
			if (position == 0) {// 参与的拍卖
				f = new BuyerMarketAuctionJoinFragment();
			} else if (position == 1) {// 关注的拍卖
				f = new BuyerMarketAuctionFollowFragment();
			}
			map.put(position, f);
		}

		return f;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public void appendData(List<String> data) {
		if (data != null) {
			synchronized (mList) {
				mList.ensureCapacity(data.size());
				mList.addAll(data);
				this.notifyDataSetChanged();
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

	/**
	 * Returns null for positions not yet built, and for every position after clear or refreshData.
	 */
	public Fragment getFragment(int index) {
		return map != null ? map.get(Integer.valueOf(index)) : null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mList.get(position);
	}

	/**
	 * Besides replacing the titles, this also empties the fragment cache, so getFragment returns
	 * null until getItem is called again for that position.
	 */
	public void refreshData(List<String> data) {
		if (data != null) {
			synchronized (mList) {
				mList.clear();
				map.clear();
				mList.ensureCapacity(data.size());
				mList.addAll(data);
				this.notifyDataSetChanged();
			}
		}

	}
}
