/*
 * Supplies the three pages of another user's profile pager: threads, likes and replies. Each page
 * fragment receives the profile's uid under the argument key "uid". Titles come from the list
 * passed in, whose size is the page count, and getItem builds fragments lazily and caches them by
 * position for getFragment. refreshData, appendData and clear edit the title list and notify the
 * pager, and refreshData and clear also drop the cached fragments.
 */
package com.garviria.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garviria.fragment.PersonInfoOtherCenterReplyFragment;
import com.garviria.fragment.PersonInfoOtherCenterThreadFragment;
import com.garviria.fragment.PersonInfoOtherCenterZanFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonInfoOtherCenterAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> mList = new ArrayList<String>();
    private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();
    /**
     * Profile uid that is copied into every page's arguments under the key "uid".
     */
    private String mUid;

    public PersonInfoOtherCenterAdapter(FragmentManager fm, ArrayList<String> mList, String uid) {
        super(fm);
        // The caller's list replaces the field initializer's empty list, and later edits change
        // that caller list in place.
        this.mList = mList;
        this.mUid = uid;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = map.get(position);
        // Pages are built only when there are exactly three titles; with any other count an
        // uncached position returns null. For example, with three titles and position 1, getItem
        // creates a new likes fragment with the uid in its bundle and stores it under key 1.
        if (fragment == null && mList.size() == 3) {
            if (position == 0) {
                //主题
                fragment = new PersonInfoOtherCenterThreadFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", mUid);
                fragment.setArguments(bundle);
            } else if (position == 1) {
                //点赞
                fragment = new PersonInfoOtherCenterZanFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", mUid);
                fragment.setArguments(bundle);
            } else if (position == 2) {
                //回复
                fragment = new PersonInfoOtherCenterReplyFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", mUid);
                fragment.setArguments(bundle);
            }
            map.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    //刷新list数据，替换原有数据
    public void refreshData(List<String> list) {
        if (list == null) return;
        synchronized (mList) {
            mList.clear();
            map.clear();
            mList.ensureCapacity(list.size());//确保数量
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    //追加list数据，采用追加的形式
    public void appendData(List<String> list) {
        if (list == null) return;
        synchronized (mList) {
            mList.ensureCapacity(list.size());//确保数量
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 清空数据
     */
    public void clear() {
        mList.clear();
        map.clear();
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position) {
        return map != null?map.get(position):null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position);
    }
}
