/*
 * Supplies the seller's order-status pages to a ViewPager, with each tab title taken from the
 * string list. Fragments are built lazily for positions 0 to 3 and cached in map, but only while
 * the title list holds exactly four entries. With any other count, getItem returns whatever the
 * cache holds, which may be null. appendData, refreshData and clear change the titles and call
 * notifyDataSetChanged; refreshData and clear also empty the cache.
 */
package com.garviria.adapter.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.market.SellerGoodsManagerCompleteFragment;
import com.garviria.fragment.market.SellerGoodsManagerNeedPayFragment;
import com.garviria.fragment.market.SellerGoodsManagerNeedReceiveFragment;
import com.garviria.fragment.market.SellerGoodsManagerNeedSendFragment;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SellerGoodsManagerAdapter extends FragmentPagerAdapter {
	private ArrayList<String> mList;
	/**
	 * Position-keyed cache filled by getItem and read back by getFragment.
	 */
	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	public SellerGoodsManagerAdapter(FragmentManager fm,
			ArrayList<String> tabNameList, String type) {
		super(fm);
		this.mList = tabNameList;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = map.get(position);
		if (fragment == null && mList.size() == 4) {
			LogUtils.log("ceshi", position + "");
			if (position == 0) {
				// 待付款
				fragment = new SellerGoodsManagerNeedPayFragment();
			} else if (position == 1) {
				// 待发货
				fragment = new SellerGoodsManagerNeedSendFragment();
			} else if (position == 2) {
				// 待收货
				fragment = new SellerGoodsManagerNeedReceiveFragment();
			} else if (position == 3) {
				// 已完成
				fragment = new SellerGoodsManagerCompleteFragment();
			}
			// A position outside 0 to 3 stores null here, so the same miss happens on every later
			// call.
			map.put(position, fragment);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * 追加新的数据
	 */
	public void appendData(List<String> list) {
		if (list != null) {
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

	/**
	 * 清空所有数据
	 */
	public void clear() {
		mList.clear();
		map.clear();
		notifyDataSetChanged();
	}

	/**
	 * 获取Fragment
	 */
	public Fragment getFragment(int position) {
		// Returns only fragments already built through getItem; null before that page has been
		// requested or after clear or refreshData.
		return map != null ? map.get(position) : null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mList.get(position);
	}

	/**
	 * 清除并更新新的数据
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
