/*
 * Shows the knowledge tag categories in a four-column grid that asks for more pages as it scrolls,
 * and hands the chosen tag back. initData reads "where" and creates one SimpleTask for the
 * category endpoint. Its parsed TagItem list arrives in handler message 1, which replaces mList on
 * page 1 and appends on later pages, then hands it to TagTypeAdapter. The load-more listener
 * increments page and reuses the same task. On an item click, "all" opens TagEveryDayListActivity
 * for that tag, "tag" broadcasts "TagEveryDayStudy" with the tag id and name to a list screen that
 * is already open, and either way this screen finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.adapter.TagTypeAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.TagItem;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.garviria.yfrecyclerview.LoadMoreRecyclerView;
import com.garviria.yfrecyclerview.YfListInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 筛选条件界面
 */

public class TagTypeActivity extends BaseActivity implements View.OnClickListener {

    private LoadMoreRecyclerView mRecyclerView;
    private TagTypeAdapter adapter;
    private GridLayoutManager mLayoutManager;
    private LinearLayout jg_ll_back;//返回上一个界面
    private TextView zm_tv_header;//标题

    /**
     * mList accumulates every page shown in the grid; list holds only the last page received.
     */
    private ArrayList<TagItem> mList = new ArrayList<>();
    private ArrayList<TagItem> list = new ArrayList<>();
    /**
     * Page 1 means the handler replaces the grid; the load-more listener increments it before each
     * further request.
     */
    private int page = 1;
    private SimpleTask mSimpleTask;
    private String mPath = "";//请求网络地址
    /**
     * Null if the extra is missing; then a click matches neither branch and only finishes the
     * screen.
     */
    private String mWhere = "";//进入来源："all" 或 "tag"

    private Handler handler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    list = (ArrayList<TagItem>) msg.obj;
                    if (list.size() > 0) {
                        // Called only when the page brought items; an empty page skips it.
                        mRecyclerView.notifyMoreFinish(true);
                    }

                    if (page == 1) {
                        if (adapter != null) {
                            // On the first page the adapter's own data is cleared too, before
                            // mList is refilled.
                            adapter.mData.clear();
                        }
                        mList.clear();
                    }

                    mList.addAll(list);

                    // initAdapterEvent runs only after the adapter exists, because it registers
                    // the click listener on it and the span lookup reads adapter.mMode.
                    if (adapter == null) {
                        adapter = new TagTypeAdapter(mList);
                        initAdapterEvent();
                        mRecyclerView.setAdapter(adapter);
                    } else {
                        adapter.setData(mList);
                    }

                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_tag_type);
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.staggered_recycler_view);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        zm_tv_header.setText("分类");
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Four columns, the same count that the position % 4 test in GridSpacingItemDecoration
        // assumes.
        mLayoutManager = new GridLayoutManager(this, 4);
        //set layoutmanager
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // With a spacing of 0 the decoration sets every left or right offset to zero.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(0));

        mRecyclerView.setAutoLoadMoreEnable(true);
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Depends on mSimpleTask having been created in initData; later pages send page
                // and auth, with no tag id.
                if (mApp.isNetWorkConnect(TagTypeActivity.this)) {
                    page++;
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("page", page);
                    params.put("auth", mAuth);
                    mSimpleTask.showLoadingDialog();
                    mSimpleTask.buildUrl(params);
                    mSimpleTask.setShowDialog(false);
                    mSimpleTask.createRequest();
                } else {
                    Toast.makeText(TagTypeActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Clearing the drawing cache when a holder is recycled stops a recycled view from
                // keeping its old cached bitmap.
                if (holder.itemView != null) {
                    //destroy the drawing cache,so don`t reference the cache
                    holder.itemView.destroyDrawingCache();
                }
            }
        });
    }

    private void initAdapterEvent() {
        adapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                TagItem item = (TagItem) o;
                String tagid = item.getTagid();
                String tagname = item.getTagname();
                e.a(TagTypeActivity.this, "everyday_study_type", "点击知识干货分类");
                // Only "all" and "tag" start anything; any other value of mWhere just closes the
                // screen.
                if ("all".equals(mWhere)) {
                    Intent intent = new Intent(TagTypeActivity.this, TagEveryDayListActivity.class);
                    intent.putExtra("tagid", tagid);
                    intent.putExtra("tagname", tagname);
                    startActivity(intent);
                } else if ("tag".equals(mWhere)) {
                    ThreadActions.getInstance().broadcastActionWithData(TagTypeActivity.this, "TagEveryDayStudy", tagid, tagname);
                }
                finish();
            }
        });

        //set layoutmanager
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // When the adapter's mode is 3, every item takes all 4 spans, a full row;
                // otherwise each item takes 1 span, so four fit per row.
                return adapter.mMode == 3 ? mLayoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            mWhere = intent.getStringExtra("where");
        }

        // The path has no auth; auth is sent with the page as a parameter.
        mPath = UserStatusManager.apiUrl + "&mod=Index&act=knowledgeCat";
        if (mApp.isNetWorkConnect(TagTypeActivity.this)) {

            // Only creating the task sends a request, so if a task already exists nothing is sent
            // from here.
            if (mSimpleTask == null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("auth", mAuth);

                mSimpleTask = new SimpleTask(this, params, handler, mPath) {
                    @Override
                    protected Object parseResponse(JSONObject mJSONObject) {
                        return ResponseParser.getInstance().parseTagIcons(mJSONObject);
                    }
                };

                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            }

        } else {
            // Offline, no task is created, so the grid stays empty and load-more has no task to
            // reuse.
            Toast.makeText(TagTypeActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back://知识干货返回
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        mFragementPageName = "话题分类";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "话题分类";
        super.onPause();
    }


    /**
     * Custom {@link RecyclerView.ItemDecoration} that adds spacing between grid columns
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Width in pixels applied as the left or right offset of each grid cell.
         */
        private int spacing;

        public GridSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Position 0, 4, 8 and so on (the first column) gets spacing on its right; every other
            // cell gets it on its left. For example, position 5 gives 5 % 4 = 1, so a left offset.
            if (parent.getChildPosition(view) % 4 == 0) {//here only add right divide
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
            }
        }
    }
}
