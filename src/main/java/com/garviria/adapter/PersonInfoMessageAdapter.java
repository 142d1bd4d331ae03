/*
 * Supplies the pages of a four-tab message pager whose titles come from a caller-supplied string
 * list, so the list size is the page count. getItem builds fragments lazily by position (chat
 * conversation, replies, market, notices) and caches them in a position map, so getFragment can
 * hand back the same instances. refreshData, appendData and clear change the title list and notify
 * the pager. refreshData and clear also empty the cache, so pages are rebuilt on the next getItem.
 */
package com.garviria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garviria.chat.IMManager;
import com.garviria.fragment.NoticeFragment;
import com.garviria.fragment.PersonInfoReplyFragment;
import com.garviria.fragment.market.MarketMessageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 消息
 */
public class PersonInfoMessageAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the caller's list by reference, so clear and refreshData also empty the list that was
     * passed in.
     */
    private ArrayList<String> mList;
    private HashMap<Integer, Fragment> map = new HashMap<Integer, Fragment>();

    public PersonInfoMessageAdapter(FragmentManager fm, ArrayList<String> mList) {
        super(fm);
        this.mList = mList;
    }

    @Override
    public Fragment getItem(int position) {

        // A cached fragment is returned as it is; only a cache miss builds a new one.
        Fragment fragment = map.get(position);
        if (fragment == null) {
            if (position == 0) {
                //聊天
                if (IMManager.getInstance().getIMKit() != null) {
                    fragment = IMManager.getInstance().getIMKit().getConversationFragment();
                    if (fragment == null) {
                        fragment = new Fragment();
                    }
                } else {
                    fragment = new Fragment();
                }
            } else if (position == 1) {
                //回复
                fragment = new PersonInfoReplyFragment();
            } else if (position == 2) {
                //行情
                fragment = new MarketMessageFragment();
            } else if (position == 3) {
                //通知
                fragment = new NoticeFragment();
            }
        }
        map.put(position, fragment);
        return fragment;
    }

    public void clear() {
        mList.clear();
        map.clear();
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position) {
        return map != null ? map.get(position) : null;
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
            // Dropping the cache makes getItem build fresh fragments for the new titles.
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

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
