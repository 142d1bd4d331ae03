/*
 * Shows one bundled drawable image on the screen. Tapping anywhere on the root layout closes the
 * activity. onResume and onPause set the page name for BaseActivity.
 */
package com.garviria.activity.market;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;

public class PictureDetailActivity extends BaseActivity {

	private ImageView iv_picture;
	private LinearLayout ll_all;
	@Override
	protected void onResume() {
		
		mFragementPageName = "身份证照片示例";
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		mFragementPageName = "身份证照片示例";
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		
		setContentView(R.layout.activity_picture_detail);
		
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		ll_all=(LinearLayout) findViewById(R.id.ll_all);
	}

	@Override
	protected void initData() {
		
		iv_picture.setImageDrawable(PictureDetailActivity.this.getResources().getDrawable(R.drawable.shenfenzheng));
	}

	@Override
	protected void initListener() {
		
		// The listener is on the outer layout, so a tap anywhere on the screen closes the
		// activity.
		ll_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PictureDetailActivity.this.finish();
				
			}
		});
	}

	
}
