/*
 * Serves a fixed list of page views to a ViewPager, cycling through them by position modulo the
 * list size. With isloop 2 the page count is the list size. With 1 or any other value it reports
 * Integer.MAX_VALUE, so paging can go on with no end.
 */
package com.garviria.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
	private List<View> list;
	private int isloop = 1; // 是否循环

	public MyPagerAdapter(List<View> list, int isloop) {
		super();
		this.list = list;
		this.isloop = isloop;
	}

	@Override
	public int getCount() {
		switch (isloop) {
		case 1:
			return Integer.MAX_VALUE;
		case 2:
			return list.size();}
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		return view == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
		try {
			//自动加载到最前面
			((ViewPager) container).addView(list.get(position % list.size()), 0);
		} catch (Exception e) {}
		return list.get(position % list.size());
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public void finishUpdate(View arg0) {
	}

}
