/*
 * Test screen that shows four fragment pages, titled by a local list of names, in a ViewPager
 * backed by PersonInfoMessageAdapter, and starts on the first page. Two text views are given click
 * listeners whose cases are still empty. initData fills the field list with the ten strings "0" to
 * "9", separately from the titles built in initView. The handler only defers to UserInfoHandler.
 */
package com.garviria.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.PersonInfoMessageAdapter;
import com.garviria.adapter.TestAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试listview,gridview,排列瀑布流
 */
public class TestListGridViewActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_footer;
    private TextView tv_hot,tv_new;

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private TestAdapter mTestAdapter;
    private PersonInfoMessageAdapter mPersonInfoMessageAdapter;
    private LinearLayout show_tabs;

    /**
     * Filled in initData; the titles given to the pager come from a separate local list in
     * initView.
     */
    private List<String> list;

    /**
     * Adds no message cases of its own; every message goes to the base handler.
     */
    private Handler handler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.test_layout);

        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        show_tabs = (LinearLayout)findViewById(R.id.show_tabs);

        tv_hot = (TextView)findViewById(R.id.tv_hot);
        tv_new = (TextView)findViewById(R.id.tv_new);

        // This local list hides the field of the same name, so the pager titles do not depend on
        // initData.
        ArrayList<String> list = new ArrayList<>();
        list.add("私聊");
        list.add("社区");
        list.add("集市");
        list.add("公告");

        // A limit of 4 pages on each side of the current one keeps all four fragments alive when
        // switching tabs.
        mViewPager.setOffscreenPageLimit(4);
        mPersonInfoMessageAdapter = new PersonInfoMessageAdapter(getSupportFragmentManager(),list);
        mViewPager.setAdapter(mPersonInfoMessageAdapter);
        mViewPager.setCurrentItem(0);

    }

    @Override
    protected void initData() {
        list = new ArrayList<>();
        for(int i = 0;i < 10; i++){
            list.add(i+"");
        }
    }

    @Override
    protected void initListener() {
        tv_hot.setOnClickListener(this);
        tv_new.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both cases are empty, so a click on either view changes nothing.
        switch (v.getId()){
            case R.id.tv_hot:

                break;
            case R.id.tv_new:
                break;

            default:
                break;
        }
    }

}
