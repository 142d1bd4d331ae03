/*
 * Shows a searchable, letter-indexed list of delivery companies with a pinned group of common ones
 * and returns the tapped name. initView attaches a DeliveryAdapter. initData fills mCities from
 * R.array.delivery_array, wraps the six names in mHotDeliverys as IndexItem objects for the common
 * group and binds both to the view. Typing filters live through searchTextChange, and tapping an
 * entry sends its text back under "deliverytit" with result code 2.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.adapter.market.DeliveryAdapter;
import com.garviria.b.IndexItem;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.indexablelistview.IndexableStickyListView;
import me.yokeyword.indexablelistview.a_2;
import me.yokeyword.indexablelistview.b;

public class DeliveryPickActivity extends BaseActivity implements View.OnClickListener {
    private EditText mSearchView;
    private IndexableStickyListView mIndexableStickyListView;
    private DeliveryAdapter mAdapter;
    private List<IndexItem> mCities = new ArrayList<>();
    /**
     * Fixed names for the pinned common group, turned into IndexItem objects in initData.
     */
    private String[] mHotDeliverys = {"EMS快递", "申通快递", "顺丰速运", "圆通速递", "韵达快运", "中通快递"};
    private LinearLayout ll_parent;

    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pick_city);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        mIndexableStickyListView = (IndexableStickyListView) findViewById(R.id.indexListView);
        mSearchView = (EditText) findViewById(R.id.etc_search);
        mAdapter = new DeliveryAdapter(this);
        mIndexableStickyListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        zm_tv_header.setText("物流公司");
        // Must run before bindDatas, since mCities is bound as it stands at that point.
        initDelivery();

        b indexData = new b();
        List<IndexItem> entities = new ArrayList<>();
        for (int i = 0; i < mHotDeliverys.length; i++) {
            IndexItem item = new IndexItem();
            item.setText(mHotDeliverys[i]);
            entities.add(item);
        }

        indexData.b("常用物流");
        indexData.a("常");
        indexData.a(entities);

        mIndexableStickyListView.bindDatas(mCities, indexData);
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        // Returns true for the keyboard search action or an Enter key, consuming it; no submit
        // step is needed because onTextChanged already pushes every edit to the list.
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIndexableStickyListView.searchTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The cast holds because both bound lists are built only from IndexItem objects; the text
        // goes back under "deliverytit" with result code 2 and the screen closes.
        mIndexableStickyListView.setOnItemContentClickListener(new IndexableStickyListView.OnItemContentClickListener() {
            @Override
            public void onItemClick(View v, a_2 originalItem) {
                IndexItem city = (IndexItem) originalItem;
                Intent intent = new Intent();
                intent.putExtra("deliverytit", city.getText());
                setResult(2, intent);
                finish();
            }
        });

        // Taps on section titles are accepted but do nothing.
        mIndexableStickyListView.setOnItemTitleClickListener(new IndexableStickyListView.OnItemTitleClickListener() {
            @Override
            public void onItemClick(View v, String originalItem) {
            }
        });
        //给父布局设置监听事件
        ll_parent.setOnTouchListener(new View.OnTouchListener() {
            // Touching the parent hides the keyboard when some view has focus, and
            // hideSoftInputFromWindow's return value decides whether the touch is consumed; with
            // no focus the touch passes on.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.log("dev_user", "ll_parent.onTouch");
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    return inputMethodManager.hideSoftInputFromWindow(DeliveryPickActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Turns each string of R.array.delivery_array into an IndexItem in array order and appends it,
     * so mCities would grow again if this ran twice.
     */
    private void initDelivery() {
        String[] mLocalCity = getResources().getStringArray(R.array.delivery_array);
        List<String> localCityList = Arrays.asList(mLocalCity);
        for (String aCityList : localCityList) {
            IndexItem city = new IndexItem();
            city.setText(aCityList);
            mCities.add(city);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home menu item closes the screen; the event is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
        }
    }
}
