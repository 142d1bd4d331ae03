/*
 * Pages through a fixed list of views that were built beforehand. Each view is added to the
 * ViewPager when its page is needed and removed when the pager drops it.
 */
package com.garviria.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public class AttentionOnePagerAdapter extends PagerAdapter {
	private List<View> list;
	private List<Map<String, Object>> list2;
	private String id;
	private String tag;
	private Handler handler;
	private Context context;

	public AttentionOnePagerAdapter(List<View> list, Context context,
			List<Map<String, Object>> list2, Handler handler) {
		this.list = list;
		this.context = context;
		this.list2 = list2;
		this.handler = handler;
	}

	// 获取里面有多少个view
	@Override
	public int getCount() {
		return list.size();
	}

	// 初始化view
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The view itself is returned as the page key, which isViewFromObject relies on.
		container.addView(list.get(position));
		return list.get(position);
	}

	// 判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches its key only when they are the same view instance.
		return view == (object);
	}

	// 销毁view
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view held at position, not the object passed in. The list must therefore
		// stay in the same order while the pager is showing it.
		container.removeView(list.get(position));
	}
}
