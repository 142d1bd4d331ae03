/*
 * Shows a paged list of message-and-bid records fetched from the selfPlay postSelfPlayList API,
 * and opens a goods detail screen for a tapped row. visitInternet loads page 1 on start and on
 * pull-to-refresh. pullUpToLoadMore asks for the next page when the list comes to rest at its
 * footer. Both send through one reused SimpleTask, and each parsed response reaches mHandler as
 * message 1, which stops the refresh spinner, hides the footer and passes the rows to
 * analysisResult. The page counter and tempList are the shared state: page 1 replaces the rows,
 * and later pages append to them.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * ＝＝＝＝＝＝＝＝＝＝留言出价列表页面＝＝＝＝＝＝＝＝
 */
public class MessagePostActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;
    private PtrClassicFrameLayout ptrLayout;
    private ListView mListView;
    /**
     * Number of the page last requested; it starts at 1, visitInternet resets it to 1 when online,
     * and pullUpToLoadMore raises it by one before each load-more request.
     */
    private int page = 1;
    private View footerview;
    private LinearLayout ll_footer;

    /**
     * Rows of the latest response only, replaced by each message that reaches mHandler.
     */
    private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    /**
     * All rows shown so far. The adapter holds this same list object, so it must be cleared and
     * refilled, never reassigned, for notifyDataSetChanged to show the change.
     */
    private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();

    // 此界面列表的适配器
    private SelfPlayMessagePostListAdapter mAdapter;
    /**
     * Created on the first request and reused for later ones, which rebuild its URL parameters
     * with buildUrl instead of making a new task.
     */
    private SimpleTask mSimpleTask;

    /**
     * Merges the latest response into tempList: on page 1 the old rows are dropped first, so a
     * refresh replaces the list, while later pages append. The adapter is made once, on the first
     * response, and is only notified after that.
     */
    private void analysisResult() {

        if (page == 1) {
            tempList.clear();
        }
        tempList.addAll(result);

        if (mAdapter == null) {
            mAdapter = new SelfPlayMessagePostListAdapter(tempList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    // 处理数据传递
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1 :
                    // Unchecked cast of the rows returned by parseResponse.
                    result = (List<HashMap<String, Object>>) message.obj;

                    // The spinner and footer are reset before the null check, so a response that
                    // yields no rows still ends the refresh and load-more indicators.
                    ptrLayout.refreshComplete();
                    ll_footer.setVisibility(View.GONE);

                    if (result != null) {
                        //设置数据显示与否
                        analysisResult();
                    }

                    break;
                default :
                    break;
            }
        }
    };



    @Override
    protected void initView() {
        setContentView(R.layout.activity_message_post_list);


        // The footer is inflated and added here but kept hidden until a load-more starts; it takes
        // the list position right after the last data row.
        footerview = View.inflate(this, R.layout.normal_footer, null);

        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);

        mListView = (ListView) findViewById(R.id.lv_listview);
        mListView.addFooterView(footerview);

        ll_footer.setVisibility(View.GONE);

        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);

    }



    @Override
    protected void onResume() {
        mFragementPageName = "留言出价列表页面";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "留言出价列表页面";
        super.onPause();
    }

    @Override
    protected void initData() {

        // Needs the views found in initView. The first page is requested before the scroll and
        // refresh listeners are attached.
        zm_tv_header.setText("留言出价");

        page = 1;
        visitInternet();//请求数据

        initListView();//监听滚动

        initPtrLayout();//下拉刷新

    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past tempList.size() belong to the footer row, which has no
                // record behind it.
                if (position >= tempList.size()) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), SelfPlayGoodsDetailActivity.class);
                // Passes the row's gid to the detail screen under the key gid.
                intent.putExtra("gid", (String) tempList.get(position).get("gid"));
                startActivity(intent);

            }
        });

    }

    private void initPtrLayout() {

        ptrLayout.setLastUpdateTimeRelateObject(this);

        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list content is scrolled to its top, as
                // decided by the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always goes through visitInternet, which resets page to 1 when online,
                // so analysisResult replaces the rows instead of appending.
                visitInternet();
            }
        });
    }

    /**
     * 监听当前List的状态，滑到底部时加载更多
     */
    private void initListView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
                        // getCount includes the footer, so getCount() - 1 is the footer's
                        // position, and the test passes when the list settles with the footer in
                        // view. The integer average tempList.size() / page is a guard: with page 2
                        // and 20 rows it is 10 and more is loaded, and with page 2 and 15 rows it
                        // is 7 and loading stops.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && tempList.size() / page >= 10) { // 当前屏幕显示的最后一个位置项==总计数据－1
                            ll_footer.setVisibility(View.VISIBLE);
                            pullUpToLoadMore(); // 加载更多数据
                        }
                        break;
                    default :
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                return;
            }
        });
    }

    private void visitInternet() {
        // Same endpoint as pullUpToLoadMore; only the page parameter differs between the two.
        String url = UserStatusManager.apiUrl + "&mod=selfPlay&act=postSelfPlayList";

        if (World.isNetWorkConnect(MessagePostActivity.this)) {
            // Reset only when a request goes out, so an offline pull keeps the page of the rows shown.
            page = 1;
            // The first request shows the task's dialog through setShowDialog(true). Later
            // requests call showLoadingDialog directly and then turn the flag off.
            if (mSimpleTask == null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("auth", mAuth);
                map.put("page", page);

                mSimpleTask = new SimpleTask(MessagePostActivity.this, map, mHandler, url) {

                    @Override
                    protected Object parseResponse(JSONObject json) {
                        return ResponseParser.getInstance().getPurchaseRecordList(json);
                    }
                };


                mSimpleTask.setShowDialog(true);
                mSimpleTask.createRequest();
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("auth", mAuth);
                map.put("page", page);

                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(map);
                mSimpleTask.setShowDialog(false);
                mSimpleTask.createRequest();
            }

        } else {
            // Offline, page keeps its value and the refresh spinner is stopped here, since no
            // response will reach mHandler to do it.
            Toast.makeText(MessagePostActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            ptrLayout.refreshComplete();
        }
    }

    private void pullUpToLoadMore() {
        String url = UserStatusManager.apiUrl + "&mod=selfPlay&act=postSelfPlayList";

        if (World.isNetWorkConnect(MessagePostActivity.this)) {
            // The counter is raised before the map is built, so the request carries the next page
            // number, for example 2 on the first load-more after page 1.
            page++;
            if (mSimpleTask == null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("auth", mAuth);
                map.put("page", page);

                mSimpleTask = new SimpleTask(MessagePostActivity.this, map, mHandler, url) {

                    @Override
                    protected Object parseResponse(JSONObject json) {
                        return ResponseParser.getInstance().getPurchaseRecordList(json);
                    }
                };


                mSimpleTask.setShowDialog(false);
                mSimpleTask.createRequest();
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("auth", mAuth);
                map.put("page", page);

                mSimpleTask.showLoadingDialog();
                mSimpleTask.buildUrl(map);
                mSimpleTask.setShowDialog(false);
                mSimpleTask.createRequest();
            }

        } else {
            // Offline, page is left unchanged and nothing is sent, so mHandler gets no message for
            // this attempt.
            Toast.makeText(MessagePostActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back :
                finish();
                break;

            default :
                break;
        }
    }

    /**
     * ＝＝＝＝＝＝＝＝＝＝留言出价的ListView＝＝＝＝＝＝＝＝
     *
     */
    class SelfPlayMessagePostListAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        /**
         * Keeps a reference to the list passed in, which is the activity's tempList, so changes to
         * it show after notifyDataSetChanged.
         */
        public SelfPlayMessagePostListAdapter(List<HashMap<String, Object>> list) {
            this.list = list;
        }

        public int getCount() {
            // Counts only data rows; the ListView adds the footer on top of this count.
            return list.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // The child views are looked up once per inflated row and stored as its tag. They are
            // then reused when the row is recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MessagePostActivity.this, R.layout.item_selfplay_messagepost, null);
                holder.messageView = (TextView) convertView.findViewById(R.id.tv_message_post);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.unameView = (TextView) convertView.findViewById(R.id.tv_uname);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_message);
                holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (list != null && list.size() > 0) {

                holder.messageView.setText((String) list.get(position).get("message"));
                holder.timeView.setText((String) list.get(position).get("dateline"));
                // The name is joined by string concatenation rather than cast to String, so any
                // value type for goodsInfo_uname is accepted.
                holder.unameView.setText("@" + list.get(position).get("goodsInfo_uname") + "");
                holder.contentView.setText((String) list.get(position).get("goodsInfo_message"));


                // The cover is set to the placeholder before the async load starts, so a recycled
                // row does not keep showing the image of the record it held before.
                holder.coverView.setImageDrawable(null);
                holder.coverView.setImageDrawable(getResources().getDrawable(R.drawable.cang200));

                // The image URL is thumbUrl300 followed by the row's goodsInfo_cover value.
                World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + list.get(position).get("goodsInfo_cover"), holder.coverView);

            }

            return convertView;
        }

        class ViewHolder {
            TextView messageView;
            TextView timeView;
            TextView unameView;
            TextView contentView;
            ImageView coverView;

        }

    }

}
