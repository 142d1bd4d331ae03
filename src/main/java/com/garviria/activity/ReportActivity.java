/*
 * Shows a list of report reasons chosen by the "type" extra and submits the one the user picks.
 * initData fills the shared list with maps holding "name" and "isSelect" and hands that same list
 * to MyReportAdapter. The item click listener marks one entry and records its name in mName, and
 * the submit button appends mName to the "path" extra and passes the result to
 * ThreadActions.requestThreadOperation. Picking "其他" opens ReportOther with the same path instead
 * of selecting a row. initView must run before initData and initListener, because both use the
 * views it looks up.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyReportAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.ThreadActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 举报原因
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout jg_ll_back;
	private TextView tv_header,report;

	private MyReportAdapter myReportAdapter;
	private ThreadActions threadActions;
	private ListView listview;
	/**
	 * Prefix from the "path" extra; on submit the chosen reason text is appended straight onto it.
	 */
	private String path = "";
	/**
	 * Empty means no reason has been chosen yet; the submit handler refuses to send while it is
	 * empty.
	 */
	private String mName = "";
	private String mType = "";//举报类型，决定可选原因列表
	/**
	 * Row model shared with the adapter; each map holds a String under "name" and a Boolean under
	 * "isSelect", and the adapter sees in-place edits once it is notified.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the activity to ActivityStack only when it is not already there, so no duplicate
		// entry is added; ReportOther later calls ActivityStack.finishAll.
		if (!ActivityStack.activities.contains(this)) {
			ActivityStack.addActivity(this);
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.report_layout);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_header.setText("选择原因");
		threadActions = new ThreadActions();
		report = (TextView) findViewById(R.id.tv_finish_shop);
		report.setVisibility(View.VISIBLE);
        report.setText("提交");
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		mType = intent.getStringExtra("type");
		
		// Clearing first keeps a second run of initData from appending the reasons twice.
		list.clear();		
		// "user" gets seven reasons; any other value, including a missing extra, gets the
		// ten-reason list, and calling equals on the literal avoids an exception when mType is
		// null.
		if("user".equals(mType)){
			HashMap<String, Object> item1 = new HashMap<String, Object>();
			item1.put("name", "色情低俗");
			item1.put("isSelect", false);
			list.add(item1);
			HashMap<String, Object> item2 = new HashMap<String, Object>();
			item2.put("name", "广告骚扰");
			item2.put("isSelect", false);
			list.add(item2);
			HashMap<String, Object> item3 = new HashMap<String, Object>();
			item3.put("name", "欺诈骗钱");
			item3.put("isSelect", false);
			list.add(item3);
			HashMap<String, Object> item4 = new HashMap<String, Object>();
			item4.put("name", "违法（暴力恐怖、违禁品等）");
			item4.put("isSelect", false);
			list.add(item4);
			HashMap<String, Object> item5 = new HashMap<String, Object>();
			item5.put("name", "在社区灌水");
			item5.put("isSelect", false);
			list.add(item5);
			HashMap<String, Object> item6 = new HashMap<String, Object>();
			item6.put("name", "人身攻击");
			item6.put("isSelect", false);
			list.add(item6);
			HashMap<String, Object> item7 = new HashMap<String, Object>();
			item7.put("name", "其他");
			item7.put("isSelect", false);
			list.add(item7);
		} else {
			HashMap<String, Object> item1 = new HashMap<String, Object>();
			item1.put("name", "疑似广告");
			item1.put("isSelect", false);
			list.add(item1);
			HashMap<String, Object> item2 = new HashMap<String, Object>();
			item2.put("name", "灌水");
			item2.put("isSelect", false);
			list.add(item2);
			HashMap<String, Object> item3 = new HashMap<String, Object>();
			item3.put("name", "盗图");
			item3.put("isSelect", false);
			list.add(item3);
			HashMap<String, Object> item4 = new HashMap<String, Object>();
			item4.put("name", "复制他人内容");
			item4.put("isSelect", false);
			list.add(item4);
			HashMap<String, Object> item5 = new HashMap<String, Object>();
			item5.put("name", "违法（暴力恐怖、违禁品等）");
			item5.put("isSelect", false);
			list.add(item5);
			HashMap<String, Object> item6 = new HashMap<String, Object>();
			item6.put("name", "色情低俗");
			item6.put("isSelect", false);
			list.add(item6);
			HashMap<String, Object> item7 = new HashMap<String, Object>();
			item7.put("name", "人身攻击");
			item7.put("isSelect", false);
			list.add(item7);
			HashMap<String, Object> item8 = new HashMap<String, Object>();
			item8.put("name", "话题使用不当");
			item8.put("isSelect", false);
			list.add(item8);
			HashMap<String, Object> item9 = new HashMap<String, Object>();
			item9.put("name", "内容不符合社区主题");
			item9.put("isSelect", false);
			list.add(item9);
			HashMap<String, Object> item10 = new HashMap<String, Object>();
			item10.put("name", "其他");
			item10.put("isSelect", false);
			list.add(item10);
		}
		
		// The adapter wraps this same list instance, so the selection changes in the click
		// listener need no new adapter.
		myReportAdapter = new MyReportAdapter(this, list);
		listview.setAdapter(myReportAdapter);

	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		report.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The row's map comes back from the adapter; a null item ends the click with no
				// change.
				HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getAdapter().getItem(position);
				if(item == null)
					return;
				String itemname = (String) item.get("name");
				// "其他" opens the free-text screen and leaves the current selection and mName
				// untouched.
				if("其他".equals(itemname)){
					Intent intent = new Intent(ReportActivity.this, ReportOther.class);
					intent.putExtra("path", path);
					startActivity(intent);
				} else {
					//设置状态，刷新页面
					for (int i = 0; i < list.size(); i++) {
						// Single-choice pass over every row: tapping position 2 sets isSelect true
						// on row 2 and false on all others, and mName becomes row 2's name.
						HashMap<String, Object> temp = list.get(i);
						if (position == i) {
							temp.put("isSelect", true);// 设置选中的索引
							mName = (String) temp.get("name");
						} else {
							temp.put("isSelect", false); // 设置未选中的索引
						}
					}
					// Without this call the list would not redraw from the changed isSelect
					// values.
					myReportAdapter.notifyDataSetChanged();
				}
				
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.tv_finish_shop:
			// Example: path "P" and the chosen reason "灌水" send "P灌水". The screen closes right
			// after the request is started.
			if(!"".equals(mName)){
				threadActions.requestThreadOperation(this, path+mName,
						"举报", "");
				finish();
			} else {
				Toast.makeText(this, "请选择一个原因", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}
