/*
 * Shows a fixed notice that a payment option is already enabled, chosen by the integer extra sign.
 * A value of 1 fills the guaranteed-transaction texts and 2 fills the WeChat Pay texts; any other
 * value, or no extras at all, leaves the layout's own texts. The back row only finishes the
 * activity.
 */
package com.garviria.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;

/**
 * 开通设置提示页面
 */

public class PassSetActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout back;
	private TextView title, top, content;
	private int sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Adds nothing to the base onCreate; the view, data and listener setup come through the
		// overridden init methods.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.passset);

		back = findViewById(R.id.passset_back);
		title = findViewById(R.id.passset_title);
		top = findViewById(R.id.passset_top);
		content = findViewById(R.id.passset_content);
	}

	@Override
	protected void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when sign is absent, which matches neither branch.
			sign = bundle.getInt("sign");
			if (sign == 1) {
				title.setText("担保交易");
				top.setText("您已开通担保交易");
				content.setText(
						"如需取消担保交易设置，请联系客服。客服受理后，需要两个工作日来处理。开通期间产生的订单，在取消设置后仍属于担保交易订单");
			} else if (sign == 2) {
				title.setText("微信支付");
				top.setText("您已开通微信支付");
				content.setText("买家在微信中查看微店商品，可使用“微信支付”付款购买。");
			}
		}
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.passset_back :
				finish();
				break;
			default :
				break;
		}
	}

}
