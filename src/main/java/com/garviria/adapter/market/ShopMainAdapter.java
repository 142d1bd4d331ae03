/*
 * Supplies a shop page pager with two pages, goods and auctions, and gives each page the shop id
 * through its argument bundle. Fragments are built lazily in getItem and cached by position.
 * refreshData and clear drop that cache along with the titles.
 */
package com.garviria.adapter.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garviria.fragment.market.ShopMainAuctionFragment1;
import com.garviria.fragment.market.ShopMainGoodsFragment1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *店铺主页
 */
public class ShopMainAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> mList = new ArrayList<String>();
	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();
	private String shopid;

	/**
	 * The third argument is the shop id handed to both pages. The given list becomes the title
	 * list itself, replacing the empty initial one.
	 */
	public ShopMainAdapter(FragmentManager fm, ArrayList<String> list,String keyWord) {
		super(fm);
		this.mList = list;
		this.shopid = keyWord;
	}

	@Override
	public Fragment getItem(int pos) {
		Fragment fragment = map.get(pos);
		// Pages are only built when exactly two titles exist. Position 0 is goods and position 1
		// is auctions, and both receive the id under the key "shopid".
		if(fragment == null && mList.size()==2){
			if(pos==0){
				fragment = new ShopMainGoodsFragment1();
				Bundle bundle = new Bundle();
				bundle.putString("shopid", shopid);
				fragment.setArguments(bundle);
			}else if(pos==1){
				fragment = new ShopMainAuctionFragment1();
				Bundle bundle = new Bundle();
				bundle.putString("shopid", shopid);
				fragment.setArguments(bundle);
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
