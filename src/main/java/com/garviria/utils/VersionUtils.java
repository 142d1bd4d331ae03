/*
 * Reads the app's own version name from the package manager.
 */
package com.garviria.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {
	/**
	 * The app's versionName from the manifest, or "" if the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks for no extra package details; versionName itself can be null when the
			// manifest sets none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
