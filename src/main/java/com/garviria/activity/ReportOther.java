/*
 * Takes a typed report reason and submits it appended to the "path" extra. initData stores the
 * path, and the submit listener set up in initView reads it at click time, so it sees that stored
 * value. On submit, non-empty text is trimmed, URL-encoded and sent through
 * ThreadActions.requestThreadOperation, then ActivityStack.finishAll is called. The back button
 * and onDestroy both hide the soft keyboard.
 */
package com.garviria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.World;

/**
 * 其他理由
 */
public class ReportOther extends BaseActivity implements View.OnClickListener {

	private TextView tv_header;
	private TextView report;
	private String path;
	private String reason;
	private EditText edittext;
	private ThreadActions threadActions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in ActivityStack in onCreate, as ReportActivity is, so both are on the stack
		// when finishAll runs on submit.
		if (!ActivityStack.activities.contains(this)) {
			ActivityStack.addActivity(this);
		}
	}
	@Override
	protected void initView() {
		setContentView(R.layout.reportother);
		tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_header.setText("其他原因");
		threadActions = new ThreadActions();
		report =(TextView) findViewById(R.id.jg_tv_finish);
		report.setVisibility(View.VISIBLE);
		edittext = (EditText) findViewById(R.id.et_input);
		report.setText("提交");
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.jg_ll_back);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				World.instance.hideSoftKeyboard(ReportOther.this);
				finish();
			}
		});
		report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Trimming makes whitespace-only input count as empty, which shows the prompt
				// toast instead of sending.
				reason = edittext.getText().toString().trim();
				if(!TextUtils.isEmpty(reason)){
					// Uri.encode percent-escapes the reason before it is appended, e.g. "a b"
					// becomes "a%20b"; ReportActivity appends its fixed reasons without encoding.
					threadActions.requestThreadOperation(ReportOther.this, path+Uri.encode(reason),
							"举报", "");
					// finishAll is called here instead of finish().
					ActivityStack.finishAll();
					World.instance.hideSoftKeyboard(ReportOther.this);
				} else {
					Toast.makeText(ReportOther.this, "请输入举报理由", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
	}

	@Override
	protected void initListener() {
	}

	@Override
	public void onClick(View view) {
	}
	
	@Override
	protected void onDestroy() {
		// Hiding the keyboard here also covers exits that skip the back button.
		World.instance.hideSoftKeyboard(this);
		super.onDestroy();
	}
}
