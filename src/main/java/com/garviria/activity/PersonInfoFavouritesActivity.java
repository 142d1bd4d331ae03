/*
 * Shows the user's favourite goods in a three-column grid with pull-to-refresh and automatic
 * load-more, fed page by page from a MyFavouritesTask. initData creates the task once with page 1
 * and the auth value. Later requests reuse that task through buildUrl: pull-to-refresh resets page
 * to 1, and load-more increments it. Every result arrives as message 1 on the shared handler. The
 * handler replaces the accumulated list when page is 1 and appends otherwise, and it builds the
 * adapter on the first result.
 */
package com.garviria.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.ShopFavouritesGoodsAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.MyFavouritesTask;
import com.garviria.utils.World;
import com.garviria.yfrecyclerview.LoadMoreRecyclerView;
import com.garviria.yfrecyclerview.YfListInterface;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonInfoFavouritesActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private RelativeLayout rl_head;
    private PtrClassicFrameLayout ptrLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private ShopFavouritesGoodsAdapter adapter;
	private MyFavouritesTask mPersonInfoFavouritesGoodsTask;
	
	/**
	 * mList accumulates every loaded page and is what the adapter is bound to, while list only
	 * holds the most recent page delivered to the handler.
	 */
	private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> list =new ArrayList<HashMap<String, Object>>();
    private GridLayoutManager mLayoutManager;

	/**
	 * Current page number sent as the "page" parameter. The handler reads it to choose between
	 * replacing data (page 1) and appending (any later page).
	 */
	private int page = 1;
	@Override
	protected void initView() {
		setContentView(R.layout.person_favourites_goods);
		rl_head = (RelativeLayout) this.findViewById(R.id.rl_head);
		jg_ll_back = (LinearLayout) this.findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) this.findViewById(R.id.zm_tv_header);
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.staggered_recycler_view);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);
        initPtrLayout();
        initRecyclerView();
		zm_tv_header.setText("觉得值得商品");
	}

    private void initRecyclerView() {
        // Three columns by default; the span lookup installed with the adapter can widen an item
        // to the full row.
        mLayoutManager = new GridLayoutManager(this,3);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Adds 5 px to the left and right of every item and nothing vertically, so neighbouring
        // items end up 10 px apart.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5));
        mRecyclerView.setAutoLoadMoreEnable(true);
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (World.isNetWorkConnect(PersonInfoFavouritesActivity.this)) {
                    // The page is advanced before the request is sent, so when the result arrives
                    // the handler sees page > 1 and appends instead of clearing.
                    page++;
                    HashMap<String,Object> hashMap = new HashMap<String,Object>();
                    hashMap.put("page", page);
                    hashMap.put("auth", mAuth);
                    mPersonInfoFavouritesGoodsTask.showLoadingDialog();
                    mPersonInfoFavouritesGoodsTask.buildUrl(hashMap);
                    mPersonInfoFavouritesGoodsTask.setShowDialog(false);
                    mPersonInfoFavouritesGoodsTask.createRequest();
                }else{
                    Toast.makeText(PersonInfoFavouritesActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
                }
            }
        });

        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder.itemView != null) {
                    // Releases any drawing cache a recycled item view holds before the view is
                    // reused for another row.
                    holder.itemView.destroyDrawingCache();
                }
            }
        });
    }

    private void initAdapterEvent() {

        adapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {

            @Override
            public void onItemClick(View v,  Object object) {
                // Each item object is one row map from the task, and it must contain a "gid"
                // entry; that value is passed to the detail screen as the "gid" extra.
                String gid = ((HashMap<String, Object>)object).get("gid").toString();
                Intent intent = new Intent(PersonInfoFavouritesActivity.this,ShopGoodsDetailActivity.class);
                intent.putExtra("gid", gid);
                startActivity(intent);
            }
        });

        //设置 item 显示方式
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Mode 3 makes each item take all spans (one per row); any other mode gives it one
                // of the three spans.
                if (adapter.mMode ==3) {
                    return mLayoutManager.getSpanCount();      //一行显示一条
                }else{
                    return 1;              //一行显示三条
                }


            }
        });

    }

    private void initPtrLayout() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull gesture only when the content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (World.isNetWorkConnect(PersonInfoFavouritesActivity.this)) {
                    if (mPersonInfoFavouritesGoodsTask != null) {
                        // Resetting to page 1 makes the handler clear the old rows and show only
                        // the fresh first page.
                        page = 1;
                        HashMap<String,Object> hashMap = new HashMap<String,Object>();
                        hashMap.put("page", page);
                        hashMap.put("auth", mAuth);
                        mPersonInfoFavouritesGoodsTask.showLoadingDialog();
                        mPersonInfoFavouritesGoodsTask.buildUrl(hashMap);
                        mPersonInfoFavouritesGoodsTask.setShowDialog(false);
                        mPersonInfoFavouritesGoodsTask.createRequest();
                    } else {
                        // The task is null when initData ran without a network, so the refresh
                        // header is simply closed without loading anything.
                        frame.refreshComplete();
                    }
                }else{
                    Toast.makeText(PersonInfoFavouritesActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
                    // Closes the refresh header here, because no result will reach the handler to
                    // close it.
                    frame.refreshComplete();
                }
            }
        });
    }

    @Override
	protected void initData() {
		if (World.isNetWorkConnect(this)) {
			// The task is created only once; every later request reuses it and only rebuilds its
			// URL.
			if (mPersonInfoFavouritesGoodsTask == null) {
                HashMap<String,Object> hashMap = new HashMap<String,Object>();
                hashMap.put("page", page);
                hashMap.put("auth", mAuth);
				// The handler passed here is where the task's results come back, as message 1.
				mPersonInfoFavouritesGoodsTask = new MyFavouritesTask(PersonInfoFavouritesActivity.this,hashMap,handler);
                mPersonInfoFavouritesGoodsTask.setShowDialog(true);
				mPersonInfoFavouritesGoodsTask.createRequest();
			}
		}else{
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		rl_head.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new UserInfoHandler(this){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// msg.obj holds only the newly fetched page, not the full list.
				list = (ArrayList<HashMap<String,Object>>) msg.obj;	
				// Called for load-more results as well as refreshes, which is harmless when no
				// refresh is running.
				ptrLayout.refreshComplete();	
				
				if (list.size()>0) {
                    // Load-more is reported finished only when the page had rows, so an empty page
                    // never signals that more can load.
                    mRecyclerView.notifyMoreFinish(true);
				}
				// Example: after three loaded pages, a refresh sets page to 1, so all three pages
				// are dropped and replaced by the new first page.
				if (page == 1) {
                    if(adapter!=null){
                        adapter.mData.clear();
                    }
                    mList.clear();
				}
				mList.addAll(list);
				// The first result creates the adapter over mList and installs the click and span
				// handlers, which need the adapter to exist; later results only hand it the
				// updated list.
				if (adapter == null) {
					adapter = new ShopFavouritesGoodsAdapter(mList);
                    initAdapterEvent();
                    mRecyclerView.setAdapter(adapter);
				}else{
                    adapter.setData(mList);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		mFragementPageName = "觉得值得商品页面";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "觉得值得商品页面";
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			this.finish();
			break;
		case R.id.rl_head:
            // Scrolls only when items are attached, so an empty list is left alone.
            if (mRecyclerView.getChildCount() > 0) {
                //scroll to the top
                mRecyclerView.smoothScrollToPosition(0);
            }
			break;
		default:
			break;
		}
	}

    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Left and right insets only; the top and bottom stay 0.
            outRect.set(spacing, 0, spacing, 0);
        }
    }
}
