/*
 * Supplies the buyer-service order pages for a ViewPager, with mList giving the tab titles and the
 * count. Position 0 shows in-progress orders, 1 finished orders and 2 refund orders. Each fragment
 * is created once and cached in map until clear or refreshData empties it.
 */
package com.garviria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.CommunityBuyerServerFinishOrderFragment;
import com.garviria.fragment.CommunityBuyerServerIngOrderFragment;
import com.garviria.fragment.CommunityBuyerServerRefundOrderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyerServerManagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> mList;
	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();
	public BuyerServerManagerAdapter(FragmentManager fm, ArrayList<String> list) {
		super(fm);
		this.mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		// A cached fragment is returned as is, so getFragment gives back the same instance the
		// pager is showing.
		Fragment frag = map.get(Integer.valueOf(position));
		if (frag == null) {
			// Only positions 0, 1 and 2 create a fragment. The titles in mList are used only for
			// the count and page titles.
			if(position==0)
				frag = new CommunityBuyerServerIngOrderFragment();
			else if(position==1)
				frag = new CommunityBuyerServerFinishOrderFragment();
			else if(position==2)
				frag = new CommunityBuyerServerRefundOrderFragment();
		}
		map.put(Integer.valueOf(position), frag);
		return frag;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	//添加数据
	public void appendData(List<String> list) {
		if (list == null) {
			return;
		}
		synchronized (this.mList) {
			mList.ensureCapacity(list.size());
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	//清除数据
	public void clear() {
		mList.clear();
		map.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns null for any position not yet built, or built before the last clear.
	 */
	public Fragment getFragment(int position) {
		return map != null ? map.get(Integer.valueOf(position)) : null;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return mList.get(position);
	}

	// 刷新数据
	public void refreshData(List<String> list) {
		if (list == null) {
			return;
		}
		synchronized (this.mList) {
			// Clears the cache along with the titles, so each position gets a new fragment the
			// next time the pager asks for it.
			mList.clear();
			map.clear();
			mList.ensureCapacity(list.size());
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}
}
