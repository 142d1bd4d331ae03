/*
 * Shows six refund reasons and hands the tapped one back to the activity that started this screen
 * for a result. Each row's label text becomes the "data" extra of a result intent with code 1,
 * together with a "mistake" flag. The flag is "1" for the last row and "0" for the other five.
 * Tapping either spacer view just closes the screen. initListener uses the views that initView
 * looks up, so initView has to run first.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;

/**
 * 选择退款原因
 *
 */
public class RefundReasonActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Tap targets for the six reasons; each pairs with the TextView of the same suffix below,
	 * whose text is what gets returned.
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
	 * Spacer areas around the list; a tap on either closes the screen without returning a reason.
	 */
	private View v_space1,v_space2;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The page name is set before the super call so it is already in place when the base
		// class's onResume runs.
		mFragementPageName = "选择退款原因";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "选择退款原因";
		super.onPause();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_refund_reason);
		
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
		// Finishing without setResult gives the caller RESULT_CANCELED and no intent, so no reason
		// is delivered.
		case R.id.v_space1:
			finish();
			break;
		case R.id.v_space2:
			finish();
			break;
		case R.id.rl_goods_broke:
			// The returned reason is the row's visible label, so changing the layout text changes
			// what the caller receives.
			String goods_broke = (String) tv_goods_broke.getText();
			Intent intent = new Intent();
			intent.putExtra("data", goods_broke);
			// "0" marks the first five reasons; for example, tapping the broke row returns data =
			// its label and mistake = "0".
			intent.putExtra("mistake", "0");
			// Result code 1 rather than RESULT_OK is what a caller has to test for to read this
			// reason.
			setResult(1,intent);
			finish();
			break;
		case R.id.rl_goods_leave:
			String goods_leave = (String) tv_goods_leave.getText();
			Intent intent2 = new Intent();
			intent2.putExtra("data", goods_leave);
			intent2.putExtra("mistake", "0");
			setResult(1,intent2);
			finish();
			break;
		case R.id.rl_goods_different:
			String goods_different = (String) tv_goods_different.getText();
			Intent intent3 = new Intent();
			intent3.putExtra("data", goods_different);
			intent3.putExtra("mistake", "0");
			setResult(1,intent3);
			finish();
			break;
		case R.id.rl_goods_quality:
			String goods_quality = (String) tv_goods_quality.getText();
			Intent intent4 = new Intent();
			intent4.putExtra("data", goods_quality);
			intent4.putExtra("mistake", "0");
			setResult(1,intent4);
			finish();
			break;
		case R.id.rl_goods_notreceive:
			String goods_notreceive = (String) tv_goods_notreceive.getText();
			Intent intent5 = new Intent();
			intent5.putExtra("data", goods_notreceive);
			intent5.putExtra("mistake", "0");
			setResult(1,intent5);
			finish();
			break;
		case R.id.rl_goods_donot_want:
			String goods_donnot_want = (String) tv_goods_donot_want.getText();
			Intent intent6 = new Intent();
			intent6.putExtra("data", goods_donnot_want);
			// The don't-want row is the one that sets mistake to "1".
			intent6.putExtra("mistake", "1");
			setResult(1,intent6);
			finish();
			break;
		}
		
	}

}
