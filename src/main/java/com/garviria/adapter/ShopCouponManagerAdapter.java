/*
 * Feeds a pager of four coupon list pages, taking tab titles from mList and building page
 * fragments on demand. Fragments are cached in map by position, so getItem and getFragment return
 * the same instance until refreshData or clear empties the cache.
 */
package com.garviria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.market.ShopCouponCanUseFragment;
import com.garviria.fragment.market.ShopCouponExpiredFragment;
import com.garviria.fragment.market.ShopCouponNoStartFragment;
import com.garviria.fragment.market.ShopCouponUsedFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCouponManagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> mList;
	/**
	 * Position-to-fragment cache. destroyItem does not remove entries, so a page's fragment is
	 * reused when the pager asks for that page again.
	 */
	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();


	public ShopCouponManagerAdapter(FragmentManager fm, ArrayList<String> list) {
		super(fm);
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment mFragment = map.get(position);
		if (mFragment == null) {
			// Position 0 builds ShopCouponCanUseFragment, 1 builds ShopCouponNoStartFragment, 2
			// builds ShopCouponUsedFragment and 3 builds ShopCouponExpiredFragment.
			if (position == 0) {
				mFragment = new ShopCouponCanUseFragment();
			} else if(position == 1){
                mFragment = new ShopCouponNoStartFragment();
            } else if(position == 2){
                mFragment = new ShopCouponUsedFragment();
            } else if (position == 3){
                mFragment = new ShopCouponExpiredFragment();
            }
		}
		map.put(position, mFragment);
		return mFragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<String> list) {
		if (list != null) {
			synchronized (mList) {
				// Titles and cached fragments are dropped together, so pages are rebuilt fresh
				// after the pager refreshes.
				mList.clear();
				map.clear();
				mList.ensureCapacity(list.size());
				mList.addAll(list);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 追加数据
	 */
	public void appendData(List<String> list) {
		// Unlike refreshData, this keeps the fragment cache, so existing pages stay as they are
		// and only titles are added.
		if (list != null) {
			synchronized (mList) {
				mList.ensureCapacity(list.size());
				mList.addAll(list);
				notifyDataSetChanged();
			}
		}
	}

	public void clear() {
		mList.clear();
		map.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns null for a position whose page has not been built yet.
	 */
	public Fragment getFragment(int position) {
		return map != null ? map.get(position) : null;
	}
}
