/*
 * Supplies a view pager with three category-listing fragments: default, new and price. Each
 * fragment gets the same "catid" and "catname" arguments. The page count and tab titles come from
 * the title list passed in. Built fragments are kept in a position-keyed map, so getItem and
 * getFragment hand back the same instance. appendData and refreshData change the title list and
 * notify the pager; refreshData and clear also empty the fragment map, so later getItem calls
 * build fresh fragments.
 */
package com.garviria.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garviria.fragment.market.VarietyListDefaultFragment;
import com.garviria.fragment.market.VarietyListNewFragment;
import com.garviria.fragment.market.VarietyListPriceFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopListSlideAdapter extends FragmentPagerAdapter{

    /**
     * Title list. The constructor replaces this initial list with the caller's own list, so
     * appendData, refreshData and clear change that caller's list too.
     */
    private ArrayList<String> mList = new ArrayList<String>();
    /**
     * Fragments already built, keyed by page position; emptied whenever the title list is reset.
     */
    private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();
    private String catid ;
    private String catname;
    public ShopListSlideAdapter(FragmentManager fm,ArrayList<String> mList ,String catid,String catname) {
        super(fm);
        this.mList = mList;
        this.catid = catid;
        this.catname = catname;
    }

    @Override
    public Fragment getItem(int postion) {
        Fragment fragment = map.get(postion);
        // Fragments are built only when there are exactly three titles; with any other count an
        // uncached position yields null.
        if(fragment == null && mList.size() == 3){
            if(postion == 0){
                fragment = new VarietyListDefaultFragment();
                Bundle bundle = new Bundle();
                bundle.putString("catid",catid);
                bundle.putString("catname",catname);
                fragment.setArguments(bundle);
            }else if (postion == 1){
                fragment = new VarietyListNewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("catid",catid);
                bundle.putString("catname",catname);
                fragment.setArguments(bundle);
            }else if (postion == 2){
                fragment = new VarietyListPriceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("catid",catid);
                bundle.putString("catname",catname);
                fragment.setArguments(bundle);
            }
            // Cached so later getItem and getFragment calls for this position return the same
            // instance.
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
            // Locks on the title list object while it grows and the pager is told to re-read the
            // count.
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
        // Returns only what getItem has cached: null before that page was built or after clear or
        // refreshData.
        Fragment fragment = null;
        if(null != map){
            fragment = map.get(position);
        }
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title is the string at that position, so titles must follow the fragment order:
        // 0 default, 1 new, 2 price.
        return mList.get(position);
    }

    /**
     * 刷新页面
     */
    public void refreshData(List<String> list) {
        if (null != list) {
            synchronized (mList) {
                // Dropping the cached fragments makes the next getItem call for each position
                // build a new one.
                mList.clear();
                map.clear();
                mList.ensureCapacity(list.size());
                mList.addAll(list);
                notifyDataSetChanged();
            }
        }
    }

}
