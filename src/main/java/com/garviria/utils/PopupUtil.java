/*
 * Holds an activity and a dismiss listener that resets the activity window's alpha to 1, so the
 * screen is fully bright again once a popup closes.
 */
package com.garviria.utils;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 *类说明：PopupWindow 工具类
 */
public class PopupUtil {
	private Activity activity;				//Activity 界面
	
	
	/**
	 * 类含义：监听弹框的关闭
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// popup消失，屏幕变明亮
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.alpha = 1f;
			activity.getWindow().setAttributes(params);
		}
	}
}
