/*
 * Backs a pager of three seller order tabs, with in-progress, finished and refund fragments at
 * positions 0, 1 and 2. Page count and titles come from mList, while each fragment is cached in
 * map by position so getFragment can return the instance made for a page. refreshData and clear
 * empty both the titles and the cache before notifying. appendData only adds titles.
 */
package com.garviria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.CommunitySellerServerFinishOrderFragment;
import com.garviria.fragment.CommunitySellerServerIngOrderFragment;
import com.garviria.fragment.CommunitySellerServerRefundOrderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SellerServerManagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> mList;
	/**
	 * Holds fragments by page position so a page that is created again reuses the same instance,
	 * and so getFragment can reach it.
	 */
	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	public SellerServerManagerAdapter(FragmentManager fragmentManager,
			ArrayList<String> mList) {
		super(fragmentManager);
		this.mList = mList;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = map.get(position);
		if (fragment == null) {
			if (position == 0) {
				fragment = new CommunitySellerServerIngOrderFragment();
			} else if (position == 1) {
				fragment = new CommunitySellerServerFinishOrderFragment();
			} else if (position == 2) {
				fragment = new CommunitySellerServerRefundOrderFragment();
			}
		}
		// For a fragment that was already cached, this puts back the same instance.
		map.put(position, fragment);
		return fragment;
	}

	/*
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * 添加数据
	 */
	public void appendData(List<String> list) {
		if (list != null) {
			synchronized (mList) {
				// Makes room for the incoming titles before they are added.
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
		// Clearing the cache as well means the next getItem builds new fragments instead of
		// returning the old ones.
		map.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns null for any position that getItem has not yet built, or that was dropped by clear
	 * or refreshData.
	 */
	public Fragment getFragment(int i) {
		if (map != null) {
			return map.get(i);
		} else {
			return null;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// One title is needed for each page, so mList must hold an entry for every position shown.
		return mList.get(position);
	}

	/**
	 * 刷新数据
	 */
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
