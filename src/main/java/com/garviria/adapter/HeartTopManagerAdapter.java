/*
 * Supplies the pages of a pager whose titles come from mList. Page 0 is a
 * CommunityDayWeekMonthTopFragment with type heat_week_top, and page 1 is one with type
 * heat_month_top. Created fragments are cached by position in map. clear and refreshData empty the
 * cache together with the titles, so the pages are built again. The title list is the caller's own
 * list held by reference, so outside changes to it also change getCount and the titles.
 */
package com.garviria.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.CommunityDayWeekMonthTopFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 心动榜page adapter
 */
public class HeartTopManagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> mList;
    /**
     * Fragments by position; getFragment reads from it without creating anything.
     */
    private HashMap<Integer,Fragment> map = new HashMap<Integer,Fragment>();
    public HeartTopManagerAdapter(FragmentManager fm,ArrayList<String> mList) {
        super(fm);
        this.mList = mList;
    }

    @Override
    public Fragment getItem(int i) {
        // Only indexes 0 and 1 get a fragment; for any other index null is returned and also
        // stored.
        Fragment fragment = map.get(i);
        if(fragment == null){
            if(i == 0){
                Bundle bundle = new Bundle();
                fragment = new CommunityDayWeekMonthTopFragment();
                bundle.putString("type", "heat_week_top");
                fragment.setArguments(bundle);
            }else if(i==1){
                Bundle bundle = new Bundle();
                fragment = new CommunityDayWeekMonthTopFragment();
                bundle.putString("type", "heat_month_top");
                fragment.setArguments(bundle);
            }
        }
        map.put(i, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }
    public void appendData(List<String> data){
        if(data != null){
            // Adds titles and refreshes the pager. map is kept, so pages already created stay as
            // they are.
            synchronized(mList){
                mList.ensureCapacity(data.size());
                mList.addAll(data);
                notifyDataSetChanged();
            }
        }
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
    public void clear(){
        mList.clear();
        map.clear();
        notifyDataSetChanged();
    }
    public Fragment getFragment(int idx){
        return (map != null)? map.get(idx):null;
    }
    public CharSequence getPageTitle(int position){
        return mList.get(position);
    }

    /**
     * Replaces all titles and drops the cached fragments, so getItem builds fresh ones on the next
     * request.
     */
    public void refreshData(List<String> data){
        if(data != null){
            synchronized(mList){
                mList.clear();
                map.clear();
                mList.ensureCapacity(data.size());
                mList.addAll(data);
                notifyDataSetChanged();
            }
        }
    }
}
