/*
 * Two-level category picker opened from the search screen. The incoming info extra is shown as the
 * title and later decides which list screen a tap opens. A cateList request delivers, through
 * mHandler, a list of first-level categories, each holding its second-level list under "second".
 * First-level names become a column of text views, and tapping one swaps that category's
 * second-level list into the grid adapter. Tapping a grid item opens the goods or auction list for
 * that subcategory and closes this screen.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.Gridview;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索页面的分类页面
 *
 */
public class SearchGoodsClassifyActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "SearchGoodsClassifyActivity";
    private SimpleTask mSimpleTask;
    private TextView zm_tv_header;
    private LinearLayout jg_ll_back;//返回
    private Gridview mGridView;//分类列表
    private SearchGoodsAdapter mAdapter;
    /**
     * Names collected from each result; nothing here clears it, so a later result appends to
     * earlier entries.
     */
    private List<String> catnameList = new ArrayList<>();
    /**
     * Title passed in by the caller; only "商品分类" and "拍卖分类" lead to another screen when a grid
     * item is tapped.
     */
    private String info;//传入的数据
    /**
     * Column views kept so a tap can reset every one to graywhite before marking the chosen one
     * white.
     */
    private List<TextView> tvList = new ArrayList<>();
    private LinearLayout ll_first_classify;
    private LinearLayout ll_parent;
    private UserInfoHandler mHandler = new UserInfoHandler(SearchGoodsClassifyActivity.this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 carries the parsed category list; the content root is made visible
                // before the list is drawn.
                case 1:
                    final List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) msg.obj;
                    ll_parent.setVisibility(View.VISIBLE);
                    analysisResult(data);
                    break;
            }
        }

    };

    /**
     * Draws the first-level column and attaches the grid. The first row starts white to match the
     * grid, which first shows the second-level list of data.get(0), so data must hold at least one
     * category. Each row's listener keeps its index; tapping the third row, for example, loads the
     * second-level list of data.get(2) into the adapter. Taps made before the adapter exists
     * change nothing.
     */
    private void analysisResult(final List<HashMap<String, Object>> data) {
        for (HashMap<String, Object> hashMap : data) {
            catnameList.add((String) hashMap.get("catname"));
        }
        ll_first_classify.removeAllViews();
        for (int i = 0; i < catnameList.size(); i++) {
            View view = View.inflate(this, R.layout.item_textview, null);
            final TextView tvItem = (TextView) view.findViewById(R.id.tv_item);
            tvList.add(tvItem);
            if (i == 0) {
                tvItem.setBackgroundResource(R.color.white);
            }
            tvItem.setText(catnameList.get(i));
            final int index = i;
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapter != null) {
                        for (TextView textView : tvList) {
                            textView.setBackgroundResource(R.color.graywhite);
                        }

                        tvItem.setBackgroundResource(R.color.white);

                        final List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) data.get(index).get("second");
                        mAdapter.setList(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            ll_first_classify.addView(view);
        }

        // The adapter is created once; on later results it is only refreshed and keeps whichever
        // second-level list it already holds.
        if (null == mAdapter) {
            mAdapter = new SearchGoodsAdapter(
                    (List<HashMap<String, Object>>) data.get(0).get("second"));
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        mFragementPageName = "集市商品拍卖分类";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "集市商品拍卖分类";
        super.onPause();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_goods_classify);
        mGridView = (Gridview) findViewById(R.id.gridview);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        ll_first_classify = (LinearLayout) findViewById(R.id.ll_first_classify);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
    }

    @Override
    protected void initData() {
        info = getIntent().getStringExtra("info");
        zm_tv_header.setText(info);
        visitInternet();
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
    }

    /**
     * 请求网络
     */
    private void visitInternet() {
        // auth travels in the query string, which is why the request params map stays empty.
        String url = UserStatusManager.apiUrl + "&mod=Goods&act=cateList&auth=" + mAuth;
        // 判断联网条件
        if (World.isNetWorkConnect(this)) {
            // The first call builds the task and starts it with a loading dialog. Later calls
            // reuse that task: they show its dialog, rebuild its URL from an empty map and send
            // again.
            if (mSimpleTask == null) {
                HashMap<String, Object> params = new HashMap<>();
                mSimpleTask = new SimpleTask(this, params, mHandler, url) {
                    @Override
                    protected Object parseResponse(JSONObject response) {
                        return ResponseParser.getInstance().parseCategoryList(response);
                    }
                };
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            } else {
                HashMap<String, Object> map = new HashMap<>();
                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(map);
                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            }
        } else {
            Toast.makeText(SearchGoodsClassifyActivity.this, "网络异常，请检查网络设置",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
        }
    }

    /**
     * 二级分类适配器
     */
    public class SearchGoodsAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> list;

        /**
         * Keeps the caller's list by reference; after setList the caller must call
         * notifyDataSetChanged, as the column taps do.
         */
        public SearchGoodsAdapter(List<HashMap<String, Object>> list) {
            this.list = list;
        }

        public void setList(final List<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Rows read list directly, so getItem and getItemId return fixed values.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            // Rows are inflated once and then reused; the ViewHolder stored in the view tag saves
            // the repeated findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SearchGoodsClassifyActivity.this,
                        R.layout.item_search_goods_classify_second_grid, null);
                holder.thumb = (SimpleDraweeView) convertView
                        .findViewById(R.id.iv_catthunb);
                holder.catName = (TextView) convertView
                        .findViewById(R.id.tv_catname);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (null != list && list.size() > 0) {
                // The thumbnail URL is thumbUrl150 followed by the item's second_thumb value.
                holder.thumb.setImageURI(Uri.parse(UserStatusManager.thumbUrl150
                        + list.get(position).get("second_thumb")));
                holder.catName.setText((String) list.get(position).get(
                        "second_catname"));

                // The listener is set again on every bind, so it always reads the row's current
                // position. info chooses the goods or the auction list screen, which gets
                // second_catid and second_catname, and this screen finishes after starting it. Any
                // other info value makes the tap do nothing.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String catId = (String) list.get(position).get("second_catid");
                        String catName = (String) list.get(position).get("second_catname");
                        if ("商品分类".equals(info)) {
                            Intent intent = new Intent(SearchGoodsClassifyActivity.this, MarketVarietyListActivity.class);
                            intent.putExtra("catname", catName);
                            intent.putExtra("catid", catId);
                            startActivity(intent);

                            finish(); // 关闭当前分类页面
                        } else if ("拍卖分类".equals(info)) {
                            Intent intent = new Intent(SearchGoodsClassifyActivity.this, AuctionMoreActivity.class);
                            intent.putExtra("catname", catName);
                            intent.putExtra("catid", catId);
                            startActivity(intent);

                            finish(); // 关闭当前分类页面
                        }
                    }
                });
            }

            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView thumb;
            TextView catName;
            LinearLayout itemLayout;
        }
    }
}
