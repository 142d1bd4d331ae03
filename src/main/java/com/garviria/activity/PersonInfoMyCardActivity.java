/*
 * Shows the user's cards in a recycler list that fills from one network request. initView sets the
 * layout, wires the back button and configures the list. initData sends a MyCardsTask carrying the
 * auth value, and the task reports back through handler. On message what 1, handler either builds
 * the adapter and its click listener, or hands the new list to the existing adapter. Tapping a
 * card opens LiuLanQiActivity with that card's url and name.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyCardAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.MyCardModle;
import com.garviria.task.MyCardsTask;
import com.garviria.yfrecyclerview.LoadMoreRecyclerView;
import com.garviria.yfrecyclerview.YfListInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的卡券界面
 */
public class PersonInfoMyCardActivity extends BaseActivity{

    /**
     * Automatic load-more is switched off in initRecyclerView, so only the single request from
     * initData fills this list.
     */
    private LoadMoreRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;// recyclerview必须指定layoutmanager
    /**
     * Each response replaces this reference instead of appending to it, so the list always holds
     * just the latest result.
     */
    private ArrayList<MyCardModle> mList = new ArrayList<MyCardModle>();
    private MyCardAdapter adapter;

    private MyCardsTask mMyCardTask;

	@Override
	protected void initView() {
		setContentView(R.layout.my_card);
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.uc_recycler_view);
        initHeader();
        initRecyclerView();
	}
	private void initHeader() {
		TextView textView = (TextView) findViewById(R.id.zm_tv_header);
		textView.setText("卡券");
        ((LinearLayout)findViewById(R.id.jg_ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}
	
	@Override
	protected void initData() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("auth",mAuth);
        // The auth value is the only request parameter, and the parsed result comes back to
        // handler rather than being returned here.
        mMyCardTask = new MyCardsTask(this,hashMap,handler);
        // The task shows a loading dialog while the request runs.
        mMyCardTask.setShowDialog(true);
        mMyCardTask.createRequest();
	}

	@Override
	protected void initListener() {
	}
	
    /**
     * Message what 1 carries an ArrayList of MyCardModle; other what values are handled only by
     * the UserInfoHandler superclass.
     */
    private Handler handler = new UserInfoHandler(this) {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            // The superclass call runs first, so the base handler sees every message, including
            // the case-1 payload.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:{
                    mList = (ArrayList<MyCardModle>) msg.obj;
                    // The adapter must exist before initAdapterEvent, which dereferences it, and
                    // the listener is attached before the adapter reaches the view.
                    if (adapter == null) {
                        adapter = new MyCardAdapter(mList);
                        initAdapterEvent();
                        mRecyclerView.setAdapter(adapter);
                    } else {
                        // Later responses reuse the adapter and give it the replacement list.
                        adapter.setData(mList);
                    }
                    break;

                }

            }
        }
    };
	@Override
    public void onResume() {
        // The page name is assigned before super.onResume so the base class already sees this
        // value when its own code runs.
        mFragementPageName = "我的卡券页面";
        super.onResume();
    }

    @Override
    public void onPause() {
    	mFragementPageName = "我的卡券页面";
        super.onPause();
    }
    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        // The list's own size does not depend on adapter contents, so RecyclerView can skip
        // re-measuring itself when the data changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAutoLoadMoreEnable(false);
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Each recycled row drops its drawing cache to release the cached bitmap.
                if (null != holder.itemView) {
                    holder.itemView.destroyDrawingCache();
                }
            }
        });
    }

    //设置监听器，打开下一级网页
    private void initAdapterEvent() {
        adapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object itemData) {
            	// The cast relies on the adapter passing MyCardModle objects as item data.
            	MyCardModle myCardModle = (MyCardModle) itemData;
                Intent intent = new Intent(PersonInfoMyCardActivity.this, LiuLanQiActivity.class);
                // The target activity receives the card link under "url" and its name under
                // "title".
                intent.putExtra("url", myCardModle.getUrl());
                intent.putExtra("title",myCardModle.getActName());
                startActivity(intent);
            }
        });
    }
}
