/*
 * Shows the signed-in user's saved delivery addresses in a pull-to-refresh, paged list and lets
 * the user add, edit, delete, mark as default or pick one. Each list request goes through a
 * SimpleTask that parses the response into a list of maps and hands it to mHandler, which merges
 * it into tempList via analysisData. The adapter wraps tempList itself, so rows change whenever
 * that list is cleared or appended. Add and edit open ReceiveLocationEditActivity for a result. In
 * pick mode, tapping a row returns the address to the caller with result code 1 and closes the
 * screen.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button and the "add" text in the header;
 * initListener wires both.
 */
public class ReceiveLocationManagerActivity extends BaseActivity implements View.OnClickListener {
    private PtrClassicFrameLayout ptrFrame;
    private LinearLayout ll_footer;
    private View footerview;
    private String receiveLocationUrl;
    private ListView mListView;
    private SimpleTask mSimpleTask;
    private ReceiveLocationManagerAdapter mAdapter;
    /**
     * Request codes for the editor screen; onActivityResult only checks the result code, so add
     * and edit are handled alike.
     */
    private int ADDRECEIVE = 1;
    private int EDITRECEIVE = 2;
    private TextView zm_tv_header;
    private LinearLayout jg_ll_back;
    private TextView tv_finish_shop;
    /**
     * One-based index of the last page requested: visitInternet resets it to 1, pullUpToLoadMore
     * raises it, and analysisData and the scroll check read it.
     */
    private int page = 1;
    /**
     * Taken from the "flag" extra; only "personInfo" selects edit mode, and any other value,
     * including null when the extra is absent, selects pick mode.
     */
    private String flag = "";
    /**
     * Holds only the page most recently delivered to mHandler; the rows on screen live in
     * tempList.
     */
    private List<HashMap<String, Object>> result = new ArrayList<>();
    /**
     * All rows loaded so far; the adapter holds this same instance, so it must be cleared and
     * refilled in place, never reassigned.
     */
    private List<HashMap<String, Object>> tempList = new ArrayList<>();
    @Override
    protected void onResume() {
        // Both resume and pause store the same page name before handing off to the base class.
        mFragementPageName = "收货地址选择页面";
        super.onResume();
    }
    @Override
    protected void onPause() {
        mFragementPageName = "收货地址选择页面";
        super.onPause();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor is expected to finish with result code 1 after saving, which reloads the list
        // from page 1.
        if (resultCode == 1){
            visitInternet();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Receives the parsed responses of both visitInternet and pullUpToLoadMore; message 1 carries
     * the page as a list of maps.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    result = (List<HashMap<String, Object>>) msg.obj;
                    // The pull header is released and the loading footer hidden even when the
                    // result is null, so neither indicator stays stuck.
                    ptrFrame.refreshComplete();
                    ll_footer.setVisibility(View.GONE);
                    // A null result leaves the rows already shown unchanged.
                    if (null != result) {
                        analysisData();
                    }
                    break;
                default:
                    break;
            }

        }
    };
    @Override
    protected void initView() {
        // The footer view is attached here, before analysisData sets any adapter, which older
        // Android versions require for addFooterView.
        setContentView(R.layout.activity_receivelocation_manager);
        mListView = (ListView) findViewById(R.id.listview);
        ptrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.ptr_frame);
        footerview = View.inflate(this, R.layout.normal_footer, null);
        ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
        mListView.addFooterView(footerview);
        ll_footer.setVisibility(View.GONE);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
    }
    /**
     * 合并分页数据并刷新列表
     */
    private void analysisData() {
        // Page 1 replaces all rows, and any later page appends, so after pages 1 and 2 of 10 rows
        // each tempList holds 20.
        if (page == 1) {
            tempList.clear();
        }
       tempList.addAll(result);
        // The adapter is built once, on the first delivery; later deliveries only notify it,
        // because it reads tempList directly.
        if (mAdapter == null) {
            mAdapter = new ReceiveLocationManagerAdapter(tempList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
            if (page == 1) {
                // After a refresh the list jumps back to the top, since the old scroll position
                // may point past the new rows.
                mListView.setSelection(0);
            }

        }

    }
    @Override
    protected void initData() {
        // Endpoint for the address list; the delete and edit calls in the adapter use the same
        // base URL with other actions.
        receiveLocationUrl = UserStatusManager.apiUrl + "&mod=UCenter&act=addressList";
        flag = getIntent().getStringExtra("flag");
        zm_tv_header.setText("选择收货地址");
        tv_finish_shop.setText("添加");
        tv_finish_shop.setVisibility(View.VISIBLE);
        tv_finish_shop.setTextSize(14);
        // The first load starts before the scroll and pull handlers are installed; its result
        // arrives later through mHandler.
        visitInternet();
        initListView();
        initPtrLayout();
    }
    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
    }
    private void initListView() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollstate) {
                switch (scrollstate) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount includes the footer, so this holds when the footer row is the
                        // last one visible and the list has stopped scrolling.
                        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1){
                            // Treats the last page as full when the average per page is at least
                            // 10: 20 rows over page 2 gives 10 and loads page 3, while 15 rows
                            // gives 7 and stops.
                            if (tempList.size()/page >= 10) {
                                ll_footer.setVisibility(View.VISIBLE);
                                pullUpToLoadMore();
                            }
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // 拖动屏幕
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        // 拖动屏幕，快速滑动
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // 点击底部加载视图时不处理
                if (tempList.size() > i) {
                    // In edit mode a tap opens the editor with the row's fields, the same as the
                    // row's edit button.
                    if ("personInfo".equals(flag)) {
                        String name = (String) tempList.get(i).get("username");
                        String phoneNumber = (String) tempList.get(i).get("mobile");
                        String location = (String) tempList.get(i).get("detail");
                        String isDefault = (String) tempList.get(i).get("isdefault");
                        String osaid = (String) tempList.get(i).get("osaid");
                        Intent intent = new Intent(ReceiveLocationManagerActivity.this, ReceiveLocationEditActivity.class);
                        intent.putExtra("type", "edit");
                        intent.putExtra("name", name);
                        intent.putExtra("phone", phoneNumber);
                        intent.putExtra("location", location);
                        intent.putExtra("osaid", osaid);
                        intent.putExtra("isdefault", isDefault);
                        startActivityForResult(intent, EDITRECEIVE);
                    } else {
                        String name = (String) tempList.get(i).get("username");
                        String phoneNumber = (String) tempList.get(i).get("mobile");
                        String location = (String) tempList.get(i).get("detail");
                        String osaid = (String) tempList.get(i).get("osaid");
                        // In pick mode the address is returned under the keys "phoneNumber" and
                        // "existAddress", unlike the "phone" key the editor receives.
                        Intent intent = new Intent();
                        intent.putExtra("existAddress", true);
                        intent.putExtra("name", name);
                        intent.putExtra("phoneNumber", phoneNumber);
                        intent.putExtra("location", location);
                        intent.putExtra("osaid", osaid);
                        // Result code 1 tells the caller an address was chosen; the back button
                        // uses 2 instead.
                        setResult(1, intent);
                        finish();
                    }
                }

            }
        });
        mListView.setSelector(R.color.translucent_background_total);

    }
    /**
     * 上拉刷新时调用
     */
    private void pullUpToLoadMore() {
        // page is raised before the request, so mHandler sees a value above 1 and analysisData
        // appends instead of replacing.
        if (World.isNetWorkConnect(this)) {
            page++;
            HashMap mHashMap = new HashMap();
            mHashMap.put("page", page);
            mHashMap.put("auth", mAuth);
            mSimpleTask = new SimpleTask(this, mHashMap, mHandler, receiveLocationUrl) {
                @Override
                protected Object parseResponse(JSONObject resposneObject) {
                    return ResponseParser.getInstance().parseAddressList(resposneObject);
                }
            };
            // No blocking dialog for load-more; the visible footer serves as the progress
            // indicator.
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void initPtrLayout() {
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // Allows a pull only when the content can't scroll further up, so a downward drag
                // mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A pull always reloads from page 1 and discards pages loaded further down.
                visitInternet();
            }
        });
    }
    private void visitInternet() {
        if (World.isNetWorkConnect(this)) {
            // Resetting to 1 makes analysisData clear tempList when this response arrives.
            page = 1;
            HashMap mHashMap = new HashMap();
            mHashMap.put("page", page);
            mHashMap.put("auth", mAuth);
            mSimpleTask = new SimpleTask(this, mHashMap, mHandler, receiveLocationUrl) {
                @Override
                protected Object parseResponse(JSONObject resposneObject) {
                    return ResponseParser.getInstance().parseAddressList(resposneObject);
                }
            };
            // The initial and refresh loads show the task's dialog, unlike load-more.
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
                    .show();
            // Without a network call nothing would reach mHandler, so the pull header is released
            // here.
            ptrFrame.refreshComplete();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_finish_shop:
                Intent intent = new Intent(this, ReceiveLocationEditActivity.class);
                intent.putExtra("type", "add");
                startActivityForResult(intent, ADDRECEIVE);
                break;
            case R.id.jg_ll_back:
                // Back reports result code 2 with no extras, so the caller can tell cancel from a
                // pick.
                setResult(2);
                finish();
                break;
        }
    }

    /**
     * Binds each address row and runs the per-row delete and set-default requests, reloading the
     * list through visitInternet afterwards.
     */
    public class ReceiveLocationManagerAdapter extends BaseAdapter {
        private SimpleTask innnerSimpleTask;
        /**
         * The constructor replaces this empty list with the caller's list, here always tempList.
         */
        private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        public ReceiveLocationManagerAdapter(List<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Row data is never read through getItem; the click handlers index tempList or list
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled: a new view gets its children looked up once and cached in
            // the tag, and a reused view reads them back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ReceiveLocationManagerActivity.this, R.layout.item_location_list, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.isDefaultView = (TextView) convertView.findViewById(R.id.tv_isdefault);
                holder.isDefaultIcon = (ImageView) convertView.findViewById(R.id.iv_isdefault);
                holder.setDefaultButton = (LinearLayout) convertView.findViewById(R.id.ll_setdefalt);
                holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
                holder.editButton = (LinearLayout) convertView.findViewById(R.id.ll_edit);
                holder.deleteButton = (LinearLayout) convertView.findViewById(R.id.ll_delete);
                holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Guards against binding when the backing list is empty or null.
            if (list != null && list.size() > 0) {
                holder.nameView.setText((String) list.get(position).get("username"));
                holder.phoneView.setText((String) list.get(position).get("mobile"));
                holder.locationView.setText((String) list.get(position).get("detail"));
                if ("0".equals((String) tempList.get(0).get("isdefault"))){
                    {
                        editLocation((String) list.get(0).get("username"), (String) list.get(0).get("mobile"), (String) list.get(0).get("detail"), "1", (String) list.get(0).get("osaid"));
                    }

                }
                // Only "0" and "1" set styling; any other value leaves whatever a recycled row
                // last showed.
                String isDeafult = (String) list.get(position).get("isdefault");
                if ("0".equals(isDeafult)) {
                    holder.isDefaultView.setText("设为默认");
                    holder.isDefaultIcon.setBackgroundResource(R.drawable.no_select);
                    holder.parentLayout.setBackgroundResource(R.color.texte8e8);
                } else if ("1".equals(isDeafult)) {
                    holder.isDefaultView.setText("默认地址");
                    holder.isDefaultIcon.setBackgroundResource(R.drawable.select);
                    holder.parentLayout.setBackgroundResource(R.color.themecolor);
                }
                // Listeners are set on every bind, because a recycled view may now stand for a
                // different position, which the final parameter captures.
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (list.size() >= position) {
                            String name = (String) list.get(position).get("username");
                            String phoneNumber = (String) list.get(position).get("mobile");
                            String location = (String) list.get(position).get("detail");
                            String isDefault = (String) list.get(position).get("isdefault");
                            String osaid = (String) list.get(position).get("osaid");
                            Intent intent = new Intent(ReceiveLocationManagerActivity.this, ReceiveLocationEditActivity.class);
                            intent.putExtra("type", "edit");
                            intent.putExtra("name", name);
                            intent.putExtra("phone", phoneNumber);
                            intent.putExtra("location", location);
                            intent.putExtra("osaid", osaid);
                            intent.putExtra("isdefault", isDefault);
                            // Same request code and result handling as the edit path in
                            // onItemClick.
                            startActivityForResult(intent, EDITRECEIVE);

                        }

                    }
                });
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion runs only from the dialog's confirm callback; cancel does
                        // nothing.
                        new AbstractDialogFactory() {

                            @Override
                            protected void onConfirm() {
                                // Checks the index again at confirm time, since the list may have
                                // been reloaded while the dialog was open.
                                if (list.size() > position) {
                                    deleteLocation((String) list.get(position).get("osaid"));
                                }
                            }

                            @Override
                            protected void onCancel() {
                            }
                        }.createTypeSetDialog(ReceiveLocationManagerActivity.this, "温馨提示", "确认删除该地址吗？");

                    }
                });
                holder.setDefaultButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a row not yet default sends a request; its current fields are
                        // resent with isdefault set to "1".
                        if (list.size() >= position && "0".equals((String) list.get(position).get("isdefault"))) {
                            String name = (String) list.get(position).get("username");
                            String phoneNumber = (String) list.get(position).get("mobile");
                            String location = (String) list.get(position).get("detail");
                            String osaid = (String) list.get(position).get("osaid");
                            editLocation(name, phoneNumber, location, "1", osaid);
                        }


                    }
                });
            }


            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView phoneView;
            TextView isDefaultView;
            TextView locationView;
            ImageView isDefaultIcon;
            LinearLayout editButton;
            LinearLayout deleteButton;
            LinearLayout setDefaultButton;
            LinearLayout parentLayout;
        }

        /**
         * Responses to the adapter's requests are handled inside each task's parseResponse, so
         * this handler adds nothing beyond its base class.
         */
        private Handler handler = new UserInfoHandler(ReceiveLocationManagerActivity.this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        /**
         * 删除地址
         */
        protected void deleteLocation(String osaid) {
            // Deletes by the address id alone, together with the auth token.
            String oauthURL = UserStatusManager.apiUrl + "&mod=UCenter&act=delAddress";
            if (World.isNetWorkConnect(ReceiveLocationManagerActivity.this)) {
                HashMap mHashMap = new HashMap();
                mHashMap.put("osaid", osaid);
                mHashMap.put("auth", mAuth);
                innnerSimpleTask = new SimpleTask(ReceiveLocationManagerActivity.this, mHashMap, handler, oauthURL) {
                    @Override
                    protected Object parseResponse(JSONObject resposneObject) {
                        try {
                            // The server message is shown and the list reloaded whatever the
                            // status; if "msg" is missing, getString throws and the reload is
                            // skipped.
                            String msg = resposneObject.getString("msg");
                            Toast.makeText(ReceiveLocationManagerActivity.this, msg, Toast.LENGTH_SHORT).show();
                            visitInternet();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Returns null because the result has already been acted on here.
                        return null;
                    }
                };
                innnerSimpleTask.setShowDialog(true);
                innnerSimpleTask.createRequest();
            } else {
                Toast.makeText(ReceiveLocationManagerActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        /**
         * 编辑地址
         */
        protected void editLocation(String name, final String phoneNumber, String location, String isDefalt, String osaid) {
            // Saves the full address under its existing osaid through the add action; here it is
            // used to change the default flag.
            String oauthURL = UserStatusManager.apiUrl + "&mod=UCenter&act=addAddress";
            if (World.isNetWorkConnect(ReceiveLocationManagerActivity.this)) {
                HashMap mHashMap = new HashMap();
                mHashMap.put("auth", mAuth);
                mHashMap.put("username", name);
                mHashMap.put("mobile", phoneNumber);
                mHashMap.put("address", location);
                mHashMap.put("isdefault", isDefalt);
                mHashMap.put("osaid", osaid);
                innnerSimpleTask = new SimpleTask(ReceiveLocationManagerActivity.this, mHashMap, handler, oauthURL) {
                    @Override
                    protected Object parseResponse(JSONObject resposneObject) {
                        try {
                            // Status 1 reloads the list so the new default shows; any other status
                            // only shows the server's message.
                            int status = resposneObject.getInt("status");
                            if (status == 1) {
                                visitInternet();
                            } else {
                                String msg = resposneObject.getString("msg");
                                ToastUtil.showToast(ReceiveLocationManagerActivity.this.getApplicationContext(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                // Runs without a dialog, unlike deleteLocation.
                innnerSimpleTask.setShowDialog(false);
                innnerSimpleTask.createRequest();
            } else {
                Toast.makeText(ReceiveLocationManagerActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
