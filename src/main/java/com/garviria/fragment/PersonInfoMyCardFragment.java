/*
 * Shows the user's lottery-ticket cards in a recycler list that is loaded once, when the
 * fragment's data is initialised. initData sends a single MyCardsTask request carrying auth.
 * handler takes the parsed list and either builds the adapter with its click listener or passes
 * the new list to the existing adapter. Tapping a card opens LiuLanQiActivity with the card's url
 * and act name as title. No refresh or paging is wired: auto load-more is off, and initListener
 * and onUserVisible do nothing.
 */
package com.garviria.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.dordeno.garviria.R;
import com.garviria.activity.LiuLanQiActivity;
import com.garviria.adapter.MyCardAdapter;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.MyCardModle;
import com.garviria.task.MyCardsTask;
import com.garviria.yfrecyclerview.LoadMoreRecyclerView;
import com.garviria.yfrecyclerview.YfListInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的抽奖券
 */
public class PersonInfoMyCardFragment extends BaseFragment{

    private LoadMoreRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyCardAdapter adapter;
    private ArrayList<MyCardModle> mList = new ArrayList<MyCardModle>();
    private MyCardsTask mMyCardTask;

    @Override
    protected void initView(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.my_card, null);
        mRecyclerView = (LoadMoreRecyclerView) getViewById(R.id.uc_recycler_view);
        // Configures layout manager and recycling before any adapter exists; the adapter is
        // attached later, in handler.
        initRecyclerView();

    }

    @Override
    protected void initData() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("auth", mAuth);
        // The task reports to handler, which expects the parsed list as msg.obj with what == 1.
        mMyCardTask = new MyCardsTask(mActivity,map,handler);
        mMyCardTask.setShowDialog(true);
        mMyCardTask.createRequest();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onUserVisible() {

    }

    public void onResume() {
        mFragementPageName = "抽奖券页面";
        super.onResume();
    }

    public void onPause() {
        mFragementPageName = "抽奖券页面";
        super.onPause();
    }
    private Handler handler = new UserInfoHandler(mActivity) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // mList is replaced rather than appended, because only one page is ever
                    // requested.
                    mList = (ArrayList<MyCardModle>) msg.obj;
                    if (adapter == null) {
                        adapter = new MyCardAdapter(mList);
                        // The click listener is attached once, when the adapter is first created
                        // and before it is set on the view.
                        initAdapterEvent();
                        mRecyclerView.setAdapter(adapter);
                    } else {
                        adapter.setData(mList);
                    }
                    break;
            }
        }
    };

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(mActivity);
        // Declares that item changes do not alter the RecyclerView's own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // With auto load-more off, reaching the end asks for nothing more; every card comes from
        // the single initData request.
        mRecyclerView.setAutoLoadMoreEnable(false);

        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                if (null != viewHolder.itemView) {
                    // 当View被回收时，相应的释放掉Cache。
                    viewHolder.itemView.destroyDrawingCache();
                }
            }
        });
    }

    private void initAdapterEvent() {
        adapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object model) {
                // Items come from mList as MyCardModle. Their url and act name travel as the "url"
                // and "title" extras.
                MyCardModle mod = (MyCardModle) model;
                Intent intent = new Intent(mActivity, LiuLanQiActivity.class);
                intent.putExtra("url", mod.getUrl());
                intent.putExtra("title", mod.getActName());
                startActivity(intent);

            }
        });
    }
}
