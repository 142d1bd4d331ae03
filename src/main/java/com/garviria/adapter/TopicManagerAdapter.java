/*
 * Backs a topic pager. Its page count and titles come from mList, while getItem builds a
 * HotTopicFragment for position 0 and an AttetionTopicFragment for position 1, caching each in map
 * by position. getFragment hands callers the cached instance. appendData and refreshData change
 * the titles while holding a lock on mList, and clear drops both the titles and the fragments.
 */
package com.garviria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garviria.fragment.AttetionTopicFragment;
import com.garviria.fragment.HotTopicFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicManagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> mList;
    /**
     * Keeps fragments after the pager destroys them, so getItem returns the same instance again
     * instead of a new one.
     */
    private HashMap<Integer,Fragment> map = new HashMap<>();

    /**
     * 构造函数
     * @param fm fragment管理者
     * @param mList 数据源
     */
    public TopicManagerAdapter(FragmentManager fm, ArrayList<String> mList) {
        super(fm);
        this.mList = mList;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = map.get(position);
        // Only positions 0 and 1 get a fragment; for any other position null is stored and
        // returned.
        if (fragment == null){
            if (position == 0){
                fragment = new HotTopicFragment();
            }else if (position == 1){
                fragment = new AttetionTopicFragment();
            }
        }
        map.put(position,fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }
    public void appendData(List<String> data){
        // Null input is ignored; notifyDataSetChanged makes the pager read getCount and the titles
        // again.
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
        // Emptying map as well means the next getItem call creates new fragments.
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
            // Returns null for a position that getItem has not built yet, or after clear.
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
                // The cache is kept: the pager keeps the pages it shows and does not call getItem
                // again, so getFragment still returns them.

                mList.ensureCapacity(arr.size());

                mList.addAll(arr);
                notifyDataSetChanged();

            }
        }
    }
}
