/*
 * Supplies a tab pager with three fixed fragment pages whose titles come from a caller-supplied
 * list of strings. Each page fragment is created lazily in getItem and cached in a map keyed by
 * position. getFragment reads that cache, so callers can reach a page that has already been built.
 * refreshData and clear empty both the titles and the cache, while appendData only adds titles.
 */
package com.garviria.adapter.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.market.SellerMarketSelfPlayFinishFragment;
import com.garviria.fragment.market.SellerMarketSelfPlayIngFragment;
import com.garviria.fragment.market.SellerMarketSelfPlayUnShelveFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SellerMarketSelfPlayAdapter extends FragmentPagerAdapter {
	private ArrayList<String> mList;
	/**
	 * Cache of created page fragments keyed by position; it is cleared together with the titles so
	 * that a refresh builds new pages.
	 */
	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();
	public SellerMarketSelfPlayAdapter(FragmentManager fm,
			ArrayList<String> list,String keyWord) {
		super(fm);
		this.mList = list;
	}

	@Override
	public Fragment getItem(int pos) {
		Fragment fragment = map.get(pos);
		// Pages are only built when exactly three titles are present; with any other count an
		// uncached position returns null. Positions past 2 store null in the cache.
		if(fragment == null && mList.size()==3){
			if(pos==0){
				fragment = new SellerMarketSelfPlayIngFragment();
			}else if(pos==1){
				fragment = new SellerMarketSelfPlayUnShelveFragment();
			}else if(pos==2){
				fragment = new SellerMarketSelfPlayFinishFragment();
			}
			map.put(pos, fragment);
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
		this.notifyDataSetChanged();
	}

	public Fragment getFragment(int pos) {
		return map != null ? map.get(pos) : null;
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
				this.notifyDataSetChanged();
			}
		}
	}

}
