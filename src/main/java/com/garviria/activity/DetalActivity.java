/*
 * Shows one record passed in through Intent extras. The amount, title, time, order number and
 * comment are copied into text views, and the isincome flag picks the amount label and colour.
 * initView must run before initData, since initData writes into the views that initView looks up.
 * The back view closes the screen.
 */
package com.garviria.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;

public class DetalActivity extends BaseActivity implements View.OnClickListener {

	private TextView back, money_style, money_value, style, time, danhao,
			shengyu;
	private String amount, comment, isincome, title, dateline, unique;
	private LinearLayout beizhu;

	@Override
	protected void initView() {
		setContentView(R.layout.detal_detal);
		back = (TextView) findViewById(R.id.tv_myback_detal);
		money_style = (TextView) findViewById(R.id.tv_ruzhangjineleixing);
		money_value = (TextView) findViewById(R.id.tv_ruzhangjine);
		style = (TextView) findViewById(R.id.tv_leixing);
		time = (TextView) findViewById(R.id.tv_time);
		danhao = (TextView) findViewById(R.id.tv_jiaoyidanhao);
		shengyu = (TextView) findViewById(R.id.tv_shengyu);
		beizhu = (LinearLayout) findViewById(R.id.beizhu);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		amount = intent.getStringExtra("amount");
		comment = intent.getStringExtra("comment");
		isincome = intent.getStringExtra("isincome");
		title = intent.getStringExtra("title");
		dateline = intent.getStringExtra("dateline");
		unique = intent.getStringExtra("unique");

		// Only "1" and "0" are handled. For any other value the label keeps its layout text, and
		// only "1" recolours the amount with the theme colour.
		if (isincome.equals("1")) {
			money_style.setText("入账金额");
			money_value.setTextColor(getResources().getColor(R.color.themecolor));
		} else if (isincome.equals("0")) {
			money_style.setText("出账金额");
		}
		money_value.setText(amount);
		style.setText(title);
		time.setText(dateline);
		danhao.setText(unique);
		// A null or empty comment makes the beizhu layout visible and leaves shengyu untouched; a
		// non-empty comment only fills shengyu.
		if (TextUtils.isEmpty(comment)) {
			beizhu.setVisibility(View.VISIBLE);
		} else {
			shengyu.setText(comment);
		}
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_myback_detal:
			this.finish();
			break;
			
		default:
			break;
		}
		
	}

}
