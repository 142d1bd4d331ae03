/*
 * Backs a pager of three pages of one fragment class. getItem creates a
 * CommunityDayWeekMonthTopFragment for positions 0, 1 and 2, gives each its period through a
 * "type" argument, and caches it in map by position. The page count and titles come from mList.
 * appendData, refreshData and clear change the titles, and refreshData and clear also empty the
 * cache.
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

public class ZanTopManagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> mList;
    private HashMap<Integer,Fragment> map = new HashMap<>();

    /**
     * 构造函数
     * @param fm fragment管理者
     * @param mList 数据源
     */
    public ZanTopManagerAdapter(FragmentManager fm, ArrayList<String> mList) {
        super(fm);
        this.mList = mList;
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is reused even after destroyItem, so its arguments stay as first set.
        Fragment fragment = map.get(position);
        if (fragment == null){
            if (position == 0){
                // Arguments go in a Bundle rather than a constructor because the framework keeps
                // them when it recreates the fragment; position 1, for example, gets the type
                // "zan_week_top".
                Bundle bundle = new Bundle();
                fragment = new CommunityDayWeekMonthTopFragment();
                bundle.putString("type","zan_day_top");
                fragment.setArguments(bundle);
            }else if (position == 1){
                Bundle bundle = new Bundle();
                fragment = new CommunityDayWeekMonthTopFragment();
                bundle.putString("type","zan_week_top");
                fragment.setArguments(bundle);
            }else if (position == 2){
                Bundle bundle = new Bundle();
                fragment = new CommunityDayWeekMonthTopFragment();
                bundle.putString("type","zan_month_top");
                fragment.setArguments(bundle);
            }
        }
        // For a position above 2 the fragment stays null, and that null is cached and returned.
        map.put(position,fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void appendData(List<String> data){
        // Null input is ignored; the existing pages and their cache are left in place.
        if(data != null){
            synchronized (mList){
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

    /**
     * 清除数据
     */
    public void clear(){
        mList.clear();
        map.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取对应页面
     * @param position 页面位置
     * @return Fragment
     */
    public Fragment getFragment(int position){

        if (map != null){
            return map.get(position);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position);
    }

    public void refreshData(List<String> arr){
        if(arr != null){
            synchronized (mList) {

                mList.clear();
                // Unlike TopicManagerAdapter, the cache is emptied here, so pages requested after
                // the refresh are new instances.
                map.clear();

                mList.ensureCapacity(arr.size());
                mList.addAll(arr);
                notifyDataSetChanged();

            }
        }
    }
}
