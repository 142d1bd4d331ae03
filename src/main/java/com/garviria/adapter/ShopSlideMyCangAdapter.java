/*
 * Supplies a state-saving view pager with two pages: a goods list at position 0 and a store list
 * at position 1. The pages are titled by the string list passed in. Built fragments are kept in a
 * position-keyed map that getItem and getFragment share. appendData, refreshData and clear change
 * the caller's title list in place and notify the pager; refreshData and clear also empty the map.
 */
package com.garviria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garviria.fragment.ShopStoreGoodsFragment;
import com.garviria.fragment.ShopStoreStoreFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopSlideMyCangAdapter extends FragmentStatePagerAdapter{

    private ArrayList<String> mList = new ArrayList<String>();
    private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();
    public ShopSlideMyCangAdapter(FragmentManager fm,ArrayList<String> mList) {
        super(fm);
        this.mList = mList;
    }

    @Override
    public Fragment getItem(int postion) {
        Fragment fragment = map.get(postion);
        // Pages are built only when there are exactly two titles; otherwise an uncached position
        // yields null.
        if(fragment == null && mList.size() == 2){
            if (postion == 0) {
                fragment = new ShopStoreGoodsFragment();
            }else if(postion == 1){
                fragment = new ShopStoreStoreFragment();
            }
            // Cached so the pager and getFragment get the same instance for this position each
            // time.
            map.put(postion, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * 加载更多
     * @param list
     */
    public void appendData(List<String> list) {
        if (null != list) {
            synchronized (mList) {
                mList.ensureCapacity(list.size());
                mList.addAll(list);
                notifyDataSetChanged();
            }
        }
    }

    public void clear(){
        mList.clear();
        map.clear();
        notifyDataSetChanged();
    }

    /**
     * 取得指定位置的fragment
     * @param position
     * @return
     */
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        if(null != map){
            fragment = map.get(position);
        }
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position);
    }

    /**
     * 刷新页面
     */
    public void refreshData(List<String> list) {
        if (null != list) {
            synchronized (mList) {
                // Both the title list and the fragment cache are reset before the new titles are
                // added, so no old page survives a refresh.
                mList.clear();
                map.clear();
                mList.ensureCapacity(list.size());
                mList.addAll(list);
                notifyDataSetChanged();
            }
        }
    }

}
