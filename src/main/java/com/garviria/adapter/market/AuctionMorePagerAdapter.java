/*
 * Supplies a ViewPager with up to three auction list fragments for one category, titled by the
 * strings in mList. getItem builds each fragment once, passes it the category id and name as
 * arguments, and caches it in map by position. getFragment reads that cache so callers can reach a
 * live page. Page count and titles always come from mList, which appendData, refreshData and clear
 * change before calling notifyDataSetChanged.
 */
package com.garviria.adapter.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.market.AuctionMoreAllFragment;
import com.garviria.fragment.market.AuctionMoreFinishFragment;
import com.garviria.fragment.market.AuctionMoreLatestFragment;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuctionMorePagerAdapter extends FragmentPagerAdapter {

	/**
	 * Cache from position to fragment. Only getItem fills it and only clear empties it.
	 */
	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();
	private ArrayList<String> mList;
	private String catid;
	private String catname;

	public AuctionMorePagerAdapter(FragmentManager fm, ArrayList<String> list,
			String catid, String catname) {
		super(fm);
		mList = list;
		this.catid = catid;
		this.catname = catname;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = map.get(position);
		// Fragments are built only when exactly three titles are present; with any other count, an
		// uncached position returns null. Each of the three positions passes the same two
		// arguments to its own fragment class.
		if (f == null && mList.size() == 3) {
			LogUtils.log("ceshi", position + "");
			if (position == 0) {// 全部
				f = new AuctionMoreAllFragment();
				Bundle bundle = new Bundle();
				bundle.putString("catid", catid);
				bundle.putString("catname", catname);
				f.setArguments(bundle);
			} else if (position == 1) {
				f = new AuctionMoreFinishFragment();
				Bundle bundle = new Bundle();
				bundle.putString("catid", catid);
				bundle.putString("catname", catname);
				f.setArguments(bundle);
			} else if (position == 2) {// 最新
				f = new AuctionMoreLatestFragment();
				Bundle bundle = new Bundle();
				bundle.putString("catid", catid);
				bundle.putString("catname", catname);
				f.setArguments(bundle);
			}
			map.put(position, f);
		}

		return f;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Adds titles after the existing ones under mList's lock. If the total becomes anything other
	 * than three, getItem creates no further fragments.
	 */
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

	/**
	 * Empties titles and cache together, so getCount drops to zero and getFragment returns null
	 * for every index until getItem runs again.
	 */
	public void clear() {
		mList.clear();
		map.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns null for any position that getItem has not built yet.
	 */
	public Fragment getFragment(int index) {
		return map != null ? map.get(Integer.valueOf(index)) : null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mList.get(position);
	}

	/**
	 * Replaces the titles; null data leaves everything unchanged. map is kept, because
	 * FragmentPagerAdapter reattaches the fragments it has and does not call getItem again.
	 */
	public void refreshData(List<String> data) {
		if (data != null) {
			synchronized (mList) {
				mList.clear();
				mList.ensureCapacity(data.size());
				mList.addAll(data);
				this.notifyDataSetChanged();
			}
		}

	}
}
