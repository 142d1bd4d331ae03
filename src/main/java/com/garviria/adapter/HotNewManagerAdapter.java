/*
 * Supplies two CommunityHotNewFragment pages: page 0 with action hot and page 1 with action all.
 * Titles and the page count come from the caller's mList, which is held by reference. Fragments
 * are cached by position in map. clear and refreshData drop the cache, so the pages are rebuilt on
 * the next request, while appendData adds titles without touching the cache.
 */
package com.garviria.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.CommunityHotNewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 热门/全部 page adapter
 */
public class HotNewManagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> mList;
    private HashMap<Integer,Fragment> map = new HashMap<Integer,Fragment>();
    public HotNewManagerAdapter(FragmentManager fm,ArrayList<String> mList) {
        super(fm);
        this.mList = mList;
    }

    @Override
    public Fragment getItem(int i) {
        // Positions other than 0 and 1 get no fragment; null is returned and cached for them.
        Fragment fragment = map.get(i);
        if(fragment == null){
            if(i == 0){
                Bundle bundle = new Bundle();
                fragment = new CommunityHotNewFragment();
                bundle.putString("action", "hot");
                fragment.setArguments(bundle);
            }else if(i==1){
                Bundle bundle = new Bundle();
                fragment = new CommunityHotNewFragment();
                bundle.putString("action", "all");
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
            // Locking on mList keeps these updates from running at the same time as refreshData,
            // and notifyDataSetChanged runs inside the lock.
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
    /**
     * Titles are the list entries, so the position must be below getCount.
     */
    public CharSequence getPageTitle(int position){
        return mList.get(position);
    }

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
