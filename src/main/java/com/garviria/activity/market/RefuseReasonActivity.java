/*
 * Shows six refusal reasons and returns the tapped row's label to the caller. RefuseApplyActivity
 * starts this screen with request code 1 and, when the result code is 1, stores the "data" extra
 * as the reason it submits. Unlike the refund-reason picker, the result carries no other extra.
 * Tapping a spacer view finishes without a result; the caller then receives a null intent and
 * keeps its current reason.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;

/**
 * 选择拒绝原因
 *
 */
public class RefuseReasonActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Tap targets for the six reasons; each pairs with the TextView of the same suffix, whose text
	 * is returned.
	 */
	private RelativeLayout rl_goods_broke;
	private RelativeLayout rl_goods_leave;
	private RelativeLayout rl_goods_different;
	private RelativeLayout rl_goods_quality;
	private RelativeLayout rl_goods_notreceive;
	private RelativeLayout rl_goods_donot_want;
	
	private TextView tv_goods_broke;
	private TextView tv_goods_leave;
	private TextView tv_goods_different;
	private TextView tv_goods_quality;
	private TextView tv_goods_notreceive;
	private TextView tv_goods_donot_want;
	
	/**
	 * Spacer areas around the list; a tap on either closes the screen without a reason.
	 */
	private View v_space1,v_space2;
	
	
	@Override
	protected void onResume() {
		// The page name is set before the super call so it is already in place when the base
		// class's onResume runs.
		mFragementPageName = "选择拒绝原因";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "选择拒绝原因";
		super.onPause();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_refuse_reason);
		
		rl_goods_broke = (RelativeLayout) findViewById(R.id.rl_goods_broke);
		rl_goods_leave = (RelativeLayout) findViewById(R.id.rl_goods_leave);
		rl_goods_different = (RelativeLayout) findViewById(R.id.rl_goods_different);
		rl_goods_quality = (RelativeLayout) findViewById(R.id.rl_goods_quality);
		rl_goods_notreceive = (RelativeLayout) findViewById(R.id.rl_goods_notreceive);
		rl_goods_donot_want = (RelativeLayout) findViewById(R.id.rl_goods_donot_want);
		tv_goods_broke = (TextView) findViewById(R.id.tv_goods_broke);
		tv_goods_leave = (TextView) findViewById(R.id.tv_goods_leave);
		tv_goods_different = (TextView) findViewById(R.id.tv_goods_different);
		tv_goods_quality = (TextView) findViewById(R.id.tv_goods_quality);
		tv_goods_notreceive = (TextView) findViewById(R.id.tv_goods_notreceive);
		tv_goods_donot_want = (TextView) findViewById(R.id.tv_goods_donot_want);
		v_space1 = findViewById(R.id.v_space1);
		v_space2 = findViewById(R.id.v_space2);

	}

	@Override
	protected void initData() {		
	}

	@Override
	protected void initListener() {
		
		rl_goods_broke.setOnClickListener(this);
		rl_goods_leave.setOnClickListener(this);
		rl_goods_different.setOnClickListener(this);
		rl_goods_quality.setOnClickListener(this);
		rl_goods_notreceive.setOnClickListener(this);
		rl_goods_donot_want.setOnClickListener(this);
		
		v_space1.setOnClickListener(this);
		v_space2.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Finishing without setResult gives the caller a cancelled result and a null intent, which
		// RefuseApplyActivity ignores.
		case R.id.v_space1:
			finish();
			break;
		case R.id.v_space2:
			finish();
			break;
		case R.id.rl_goods_broke:
			// The returned reason is the row's visible label, so changing the layout text changes
			// the reason that gets submitted.
			String goods_broke = (String) tv_goods_broke.getText();
			Intent intent = new Intent();
			intent.putExtra("data", goods_broke);
			// Code 1 is the value RefuseApplyActivity matches to take the reason; its image
			// chooser result uses code 2.
			setResult(1,intent);
			finish();
			break;
		case R.id.rl_goods_leave:
			String goods_leave = (String) tv_goods_leave.getText();
			Intent intent2 = new Intent();
			intent2.putExtra("data", goods_leave);
			setResult(1,intent2);
			finish();
			break;
		case R.id.rl_goods_different:
			String goods_different = (String) tv_goods_different.getText();
			Intent intent3 = new Intent();
			intent3.putExtra("data", goods_different);
			setResult(1,intent3);
			finish();
			break;
		case R.id.rl_goods_quality:
			String goods_quality = (String) tv_goods_quality.getText();
			Intent intent4 = new Intent();
			intent4.putExtra("data", goods_quality);
			setResult(1,intent4);
			finish();
			break;
		case R.id.rl_goods_notreceive:
			String goods_notreceive = (String) tv_goods_notreceive.getText();
			Intent intent5 = new Intent();
			intent5.putExtra("data", goods_notreceive);
			setResult(1,intent5);
			finish();
			break;
		// Same flow as the other rows: the label is returned with result code 1 and the screen
		// finishes.
		case R.id.rl_goods_donot_want:
			String goods_donnot_want = (String) tv_goods_donot_want.getText();
			Intent intent6 = new Intent();
			intent6.putExtra("data", goods_donnot_want);
			setResult(1,intent6);
			finish();
			break;
		}
		
	}

}
