package com.alibaba.mobileim.kit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the Alibaba IM SDK's chat page (YWIMKit.getChattingActivityIntent opens it): holds
 * a ChattingFragment for the chat of EXTRA_USER_ID with EXTRA_TARGET_ID. The app's extras (such as
 * "type", "uid", "thread_data") stay on this activity's Intent for the app's customisations.
 */
public class ChattingActivity extends FragmentActivity {

	public static final String EXTRA_USER_ID = "imkit_user_id";
	public static final String EXTRA_APP_KEY = "imkit_app_key";
	public static final String EXTRA_TARGET_ID = "imkit_target_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ChattingFragment()).commit();
		}
	}
}
