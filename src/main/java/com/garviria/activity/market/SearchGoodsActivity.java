/*
 * Search screen with three tabs: auction, goods and shop, keyed by the type codes "3", "2" and
 * "4", with auction selected first. It fetches a searchIndex map from the server when data is set
 * up and again on each resume. The handler stores that map in result and rebuilds the history and
 * hot keyword tags for the current tab. Switching tabs only redraws from the stored map. Typed
 * text or a tapped tag is routed by search() to the list screen for the current type. Clearing
 * history posts a delete request and then fetches the map again.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.lable.view.FlowLayout;
import com.garviria.task.SimpleTask;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品搜索页面
 *
 */
public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener {
    private EditTextClear etc_search;
    private LinearLayout ll_search;
    private LinearLayout ll_search_auction;
    private LinearLayout ll_search_goods;
    private LinearLayout ll_search_shop;
    private LinearLayout ll_hot_tag;
    private LinearLayout ll_histroy_tag;
    private LinearLayout ll_tag_delete;
    private LinearLayout jg_ll_back;
    private FlowLayout flow_histroy_tag;
    private FlowLayout flow_hot_tag;
    /**
     * Current tab code: "2" goods, "3" auction, "4" shop. It picks the result lists shown and the
     * screen search() opens, and it is sent with the delete request.
     */
    private String type = "3";
    private TextView tv_search_goods;
    private TextView tv_search_auction;
    private TextView tv_search_shop;
    private TextView tv_auction_biaoji;
    private TextView tv_goods_biaoji;
    private TextView tv_shop_biaoji;
    /**
     * Last map parsed from the searchIndex reply, read by both tag builders. It stays null until
     * the first reply, which is why the tab handlers in onClick return early while it is null.
     */
    private HashMap<String, Object> result;
    /**
     * Holds only the latest request; each visitInternet or delete call replaces it with a new
     * task.
     */
    private SimpleTask mSimpleTask;
    private Handler mHandler = new UserInfoHandler(SearchGoodsActivity.this) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 carries the parsed map as obj; a null obj is ignored, so the tags
                // shown stay as they were.
                case 1:
                    result = (HashMap<String, Object>) msg.obj;
                    if (null != result) {
                        setHandlerData();
                    }
                    break;
            }
        }
    };

    private void setHandlerData() {
        initHistroyTag();
        initHotTag();
    }

    protected void initView() {
        setContentView(R.layout.activity_goods_search);
        etc_search = (EditTextClear) findViewById(R.id.etc_search);
        ll_search_auction = (LinearLayout) findViewById(R.id.ll_search_auction);
        ll_search_goods = (LinearLayout) findViewById(R.id.ll_search_goods);
        ll_search_shop = (LinearLayout) findViewById(R.id.ll_search_shop);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        tv_search_goods = (TextView) findViewById(R.id.tv_search_goods);
        tv_search_auction = (TextView) findViewById(R.id.tv_search_auction);
        tv_search_shop = (TextView) findViewById(R.id.tv_search_shop);
        tv_auction_biaoji = (TextView) findViewById(R.id.tv_auction_biaoji);
        tv_goods_biaoji = (TextView) findViewById(R.id.tv_goods_biaoji);
        tv_shop_biaoji = (TextView) findViewById(R.id.tv_shop_biaoji);
        ll_tag_delete = (LinearLayout) findViewById(R.id.ll_tag_delete);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        flow_histroy_tag = (FlowLayout) findViewById(R.id.flow_histroy_tag);
        flow_hot_tag = (FlowLayout) findViewById(R.id.flow_hot_tag);
        ll_histroy_tag = (LinearLayout) findViewById(R.id.ll_histroy_tag);
        ll_hot_tag = (LinearLayout) findViewById(R.id.ll_hot_tag);
    }

    protected void initData() {
        // Highlights the default auction tab before any data exists; the tags are drawn only when
        // the server reply reaches the handler.
        selectFoucs(type);
        visitInternet();
    }

    protected void initListener() {
        ll_search_auction.setOnClickListener(this);
        ll_search_goods.setOnClickListener(this);
        ll_search_shop.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        jg_ll_back.setOnClickListener(this);
        ll_tag_delete.setOnClickListener(this);

        etc_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ischeck = false;
                // Reacts to the keyboard search action or an Enter key event. ischeck becomes true
                // for either, even when the text is empty, so the event is consumed and the toast
                // is the only feedback. Any other action returns false and keeps the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String search = etc_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(search)) {
                        search(search); // 发起搜索
                    } else {
                        ToastUtil.showToast(SearchGoodsActivity.this,
                                "请输入搜索内容哦~");
                    }
                    ischeck = true;
                }
                return ischeck;
            }
        });
    }

    @Override
    protected void onResume() {
        // The page name is set before the superclass call, so any use of it inside
        // BaseActivity.onResume already sees this value.
        mFragementPageName = "商品搜索页面";
        // The refetch that follows runs on every return to this screen, for example after
        // LoginActivity, so the tags are rebuilt from fresh data.
        super.onResume();
        //重新恢复数据
        visitInternet();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "商品搜索页面";
        super.onPause();
    }

    /**
     * Rebuilds the hot keyword tags for the current type. Shop ("4") hides the hot section without
     * clearing flow_hot_tag. Goods read goodsHotList and auction reads auctionHotList from result.
     * An empty array hides the section; otherwise the section is shown and the flow is refilled
     * from scratch, so an array of three keywords gives three tags in array order.
     */
    private void initHotTag() {
        JSONArray jsonArray = null;
        if ("4".equals(type)) {//小店
            ll_hot_tag.setVisibility(View.GONE);
        } else {
            if ("2".equals(type)) {
                jsonArray = (JSONArray) result.get("goodsHotList");
            } else if ("3".equals(type)) {
                jsonArray = (JSONArray) result.get("auctionHotList");
            }

            if (jsonArray.length() == 0) {
                ll_hot_tag.setVisibility(View.GONE);
            } else {
                ll_hot_tag.setVisibility(View.VISIBLE);
            }

            if (flow_hot_tag.getChildCount() > 0) {
                flow_hot_tag.removeAllViews();
            }

            // One params object is shared by every tag. setMargins runs on each pass but always
            // with the same values, so every tag gets a 20 px left and 10 px bottom margin.
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < jsonArray.length(); i++) {
                TextView tv = (TextView) View.inflate(SearchGoodsActivity.this,
                        R.layout.item_market_tag, null);
                String keyword = "";
                // If an entry can't be read as a string, the exception is only printed. The tag is
                // still added with the empty keyword, and its click then searches for that empty
                // string.
                try {
                    keyword = jsonArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tv.setText(keyword);
                layoutParams.setMargins(20, 0, 0, 10);
                tv.setPadding(30, 10, 30, 10);
                tv.setLayoutParams(layoutParams);
                // Copied into a final local so each click listener captures its own tag's keyword.
                final String word = keyword;
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        search(word);
                    }
                });
                flow_hot_tag.addView(tv);
            }
        }
    }

    /**
     * Same steps as initHotTag, but for the user's history: goodsUserList or auctionUserList is
     * drawn into flow_histroy_tag. For shops the history section is hidden instead.
     */
    private void initHistroyTag() {
        JSONArray jsonArray = null;
        if ("4".equals(type)) { //小店
            ll_histroy_tag.setVisibility(View.GONE);
        } else {
            if ("2".equals(type)) {
                jsonArray = (JSONArray) result.get("goodsUserList");
            } else if ("3".equals(type)) {
                jsonArray = (JSONArray) result.get("auctionUserList");
            }

            if (jsonArray.length() == 0) {
                ll_histroy_tag.setVisibility(View.GONE);
            } else {
                ll_histroy_tag.setVisibility(View.VISIBLE);
            }

            if (flow_histroy_tag.getChildCount() > 0) {
                flow_histroy_tag.removeAllViews();
            }

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < jsonArray.length(); i++) {
                TextView tv = (TextView) View.inflate(SearchGoodsActivity.this,
                        R.layout.item_market_tag, null);
                String keyword = "";
                try {
                    keyword = jsonArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tv.setText(keyword);
                layoutParams.setMargins(20, 0, 0, 10);
                tv.setPadding(30, 10, 30, 10);
                tv.setLayoutParams(layoutParams);
                final String word = keyword;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        search(word);
                    }
                });
                flow_histroy_tag.addView(tv);
            }

        }

    }

    /**
     * Opens the result list for the current type with the keyword. Goods and auction pass it under
     * catname with catid set to an empty string; shops pass it under keyWords. Any other type code
     * opens nothing.
     */
    private void search(String keyword) {
        if ("2".equals(type)) {//商品搜索
            Intent intent = new Intent(SearchGoodsActivity.this, MarketVarietyListActivity.class);
            intent.putExtra("catname", keyword);// 搜索关键字
            intent.putExtra("catid", "");//catId  传空
            startActivity(intent);
        } else if ("3".equals(type)) {//拍卖搜索
            Intent intent = new Intent(SearchGoodsActivity.this, AuctionMoreActivity.class);
            intent.putExtra("catname", keyword);// 搜索关键字
            intent.putExtra("catid", "");//catId  传空
            startActivity(intent);
        } else if ("4".equals(type)) {//小店搜索
            Intent intent = new Intent(SearchGoodsActivity.this, ShopListActivity.class);
            intent.putExtra("keyWords", keyword);// 搜索关键字
            startActivity(intent);
        }
    }

    /**
     * Asks the server to delete the search records, sending auth and the current type. Without a
     * network connection only a toast is shown.
     */
    private void delete() {
        // 判断联网条件
        if (World.isNetWorkConnect(this)) {
            String url = UserStatusManager.apiUrl + "&mod=Goods&act=delSearchRecord";
            HashMap<String, Object> params = new HashMap<>();
            params.put("auth", mAuth);
            params.put("type", type);
            mSimpleTask = new SimpleTask(this, params, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    try {
                        String msg = (String) response.get("msg");
                        ToastUtil.showToast(SearchGoodsActivity.this, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    visitInternet();

                    return null;
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(SearchGoodsActivity.this, "网络异常，请检查网络设置",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the searchIndex map with auth; parseHotLists turns the JSON into the map that the
     * handler stores in result. Without a network connection only a toast is shown and the current
     * tags stay.
     */
    private void visitInternet() {
        // 判断联网条件
        if (World.isNetWorkConnect(this)) {
            String url = UserStatusManager.apiUrl + "&mod=Goods&act=searchIndex";
            HashMap<String, Object> params = new HashMap<>();
            params.put("auth", mAuth);
            mSimpleTask = new SimpleTask(this, params, mHandler, url) {
                @Override
                protected Object parseResponse(JSONObject response) {
                    return ResponseParser.getInstance().parseHotLists(response);
                }
            };
            mSimpleTask.setShowDialog(false);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(SearchGoodsActivity.this, "网络异常，请检查网络设置",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Colours the chosen tab with themecolor and shows only its marker; the other two tabs get
     * text333 and invisible markers. The parameter shadows the field, and an unknown code changes
     * nothing.
     */
    private void selectFoucs(String type) {
        if ("2".equals(type)) {//商品
            tv_search_goods.setTextColor(getResources().getColor(
                    R.color.themecolor));
            tv_search_auction.setTextColor(getResources().getColor(R.color.text333));
            tv_search_shop.setTextColor(getResources().getColor(R.color.text333));
            tv_goods_biaoji.setVisibility(View.VISIBLE);
            tv_auction_biaoji.setVisibility(View.INVISIBLE);
            tv_shop_biaoji.setVisibility(View.INVISIBLE);
        } else if ("3".equals(type)) {//拍卖
            tv_search_goods.setTextColor(getResources().getColor(R.color.text333));
            tv_search_auction.setTextColor(getResources().getColor(
                    R.color.themecolor));
            tv_search_shop.setTextColor(getResources().getColor(R.color.text333));
            tv_goods_biaoji.setVisibility(View.INVISIBLE);
            tv_auction_biaoji.setVisibility(View.VISIBLE);
            tv_shop_biaoji.setVisibility(View.INVISIBLE);
        } else if ("4".equals(type)) {
            tv_search_goods.setTextColor(getResources().getColor(R.color.text333));
            tv_search_auction.setTextColor(getResources().getColor(R.color.text333));
            tv_search_shop
                    .setTextColor(getResources().getColor(R.color.themecolor));
            tv_goods_biaoji.setVisibility(View.INVISIBLE);
            tv_auction_biaoji.setVisibility(View.INVISIBLE);
            tv_shop_biaoji.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each tab logs its event first, then does nothing until result has arrived. After
            // that it switches type, restyles the tabs and rebuilds both tag areas from the stored
            // map without a new request.
            case R.id.ll_search_auction:
                e.a(this, "auction_search", "拍卖搜索");
                if (null == result) return;

                type = "3";
                selectFoucs(type);
                initHistroyTag();
                initHotTag();

                break;
            case R.id.ll_search_goods:
                e.a(this, "goods_search", "商品搜索");
                if (null == result) return;

                type = "2";
                selectFoucs(type);

                initHistroyTag();
                initHotTag();

                break;
            case R.id.ll_search_shop:
                e.a(this, "shop_search", "小店搜索");
                if (null == result) return;
                type = "4";
                selectFoucs(type);

                initHistroyTag();
                initHotTag();

                break;
            // Same rule as the keyboard search: the trimmed text is searched, and empty text only
            // shows a toast.
            case R.id.ll_search:
                String search = etc_search.getText().toString().trim();
                if (!TextUtils.isEmpty(search)) {
                    search(search); // 发起搜索
                } else {
                    ToastUtil.showToast(SearchGoodsActivity.this,
                            "请输入搜索内容哦~");
                }

                break;
            case R.id.ll_tag_delete:
                // Clearing history needs a logged-in user; otherwise LoginActivity opens, and
                // coming back triggers the refetch in onResume.
                if (World.Is_login()) {
                    delete();
                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                }

                break;
            case R.id.jg_ll_back:
                World.getInstance().hideSoftKeyboard(this);
                finish();
                break;
        }
    }
}
