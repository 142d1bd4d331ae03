/*
 * Drives a five-tab ViewPager, one order-list fragment class per tab, with tab titles and count
 * taken from mList. getItem creates each tab's fragment on first request and caches it in map,
 * which getFragment exposes to callers. mList changes only through appendData, refreshData or
 * clear, and each of them ends in notifyDataSetChanged so the pager picks up the new count and
 * titles.
 */
package com.garviria.adapter.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.market.BuyerGoodsManagerAllFragment;
import com.garviria.fragment.market.BuyerGoodsManagerNeedEvaluateFragment;
import com.garviria.fragment.market.BuyerGoodsManagerNeedPayFragment;
import com.garviria.fragment.market.BuyerGoodsManagerNeedReceiveFragment;
import com.garviria.fragment.market.BuyerGoodsManagerNeedSendFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyerGoodsManagerAdapter extends FragmentPagerAdapter {

	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();
	private ArrayList<String> mList;

	public BuyerGoodsManagerAdapter(FragmentManager fm, ArrayList<String> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = map.get(position);
		// The fragment set is fixed at five. If mList does not hold exactly five titles, nothing
		// is created and an uncached position returns null.
		if (f == null && mList.size() == 5) {
			if (position == 0) {// 全部
				f = new BuyerGoodsManagerAllFragment();
			} else if (position == 1) {// 待付款
				f = new BuyerGoodsManagerNeedPayFragment();
			} else if (position == 2) {// 待发货
				f = new BuyerGoodsManagerNeedSendFragment();
			} else if (position == 3) {// 待收货
				f = new BuyerGoodsManagerNeedReceiveFragment();
			} else if (position == 4) {// 待评价
				f = new BuyerGoodsManagerNeedEvaluateFragment();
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
	 * Appends titles under mList's lock. Once the count is no longer five, getItem stops creating
	 * fragments for uncached positions.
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
	 * Clears titles and cache together, so afterwards getFragment returns null for every index and
	 * getCount is zero.
	 */
	public void clear() {
		mList.clear();
		map.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns null for a tab whose fragment getItem has not built yet.
	 */
	public Fragment getFragment(int index) {
		return map != null ? map.get(Integer.valueOf(index)) : null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mList.get(position);
	}

	/**
	 * Replaces the titles; null data is ignored. Cached fragments are kept, because
	 * FragmentPagerAdapter reuses the attached fragments by position and does not call getItem again.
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
