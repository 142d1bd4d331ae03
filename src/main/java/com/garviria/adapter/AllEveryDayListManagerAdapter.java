/*
 * Supplies one AllEveryDayListFragment per tab title in mList for a ViewPager. Each title is
 * turned into a type code that the fragment gets as its "type" argument. Fragments are cached per
 * position in map, which getFragment reads. clear and refreshData empty that cache so that new
 * fragments are built for new titles.
 */
package com.garviria.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.AllEveryDayListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllEveryDayListManagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> mList;
	private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();
	private String mType="";

	public AllEveryDayListManagerAdapter(FragmentManager fm, ArrayList<String> list) {
		super(fm);
		this.mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		// A cached fragment is returned as is. A new one is built only the first time a position
		// is asked for after the cache was cleared.
		Fragment frag = map.get(Integer.valueOf(position));
		if (frag == null) {
			Bundle args = new Bundle();
			frag = new AllEveryDayListFragment();
			String type = mList.get(position);
			// The five known titles map to "" and "1" to "4". mType is a field, so a title outside
			// these five keeps the code left by the previous fragment created.
			if("全部".equals(type))
				mType = "";
			else if("知识".equals(type))
				mType = "1";
			else if("手工".equals(type))
				mType = "2";
			else if("实验".equals(type))
				mType = "3";
			else if("打假".equals(type))
				mType = "4";
			args.putString("type", mType);
			frag.setArguments(args);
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
		// The added titles take effect through notifyDataSetChanged. Fragments already cached keep
		// their old arguments.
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
			// The fragment cache is cleared together with the titles, so the next getItem for each
			// position builds a fragment with the new type.
			mList.clear();
			map.clear();
			mList.ensureCapacity(list.size());
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

}
