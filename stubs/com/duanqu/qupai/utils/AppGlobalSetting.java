package com.duanqu.qupai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Qupai recorder's AppGlobalSetting: global flags kept in the app's private
 * preferences.
 */
public class AppGlobalSetting {

	private final SharedPreferences preferences;

	public AppGlobalSetting(Context context) {
		preferences = context.getSharedPreferences("qupai_global_setting", Context.MODE_PRIVATE);
	}

	public boolean getBooleanGlobalItem(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void saveGlobalConfigItem(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
