/*
 * Feeds a pager from an internal title list that starts empty, so getCount is 0 until appendData
 * or refreshData adds titles. A CommunityAttentionFragment is created and cached only while there
 * is exactly one title. clear and refreshData empty the cache together with the titles.
 */
package com.garviria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garviria.fragment.CommunityAttentionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeAdapter1 extends FragmentStatePagerAdapter {
	private ArrayList<String> mList = new ArrayList<String>();
	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	public HomeAdapter1(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = map.get(i);
		if (fragment == null) {
			// For example, after refreshData with one title, position 0 yields the attention
			// fragment. With two titles nothing new is created, and uncached positions get null.
			if (mList.size() == 1) {//只有一个数据时
					fragment = new CommunityAttentionFragment();
					map.put(i, fragment);
			}
		}

		return fragment;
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
				notifyDataSetChanged();
			}
		}
	}

	public void clear() {
		mList.clear();
		map.clear();
		notifyDataSetChanged();
	}

	public Fragment getFragment(int idx) {
		return (map != null) ? map.get(idx) : null;
	}

	public CharSequence getPageTitle(int position) {
		return mList.get(position);
	}

	public void refreshData(List<String> data) {
		if (data != null) {
			synchronized (mList) {
				mList.clear();
				map.clear();
				mList.ensureCapacity(data.size());
				mList.addAll(data);
				notifyDataSetChanged();
			}
		}
	}
}
