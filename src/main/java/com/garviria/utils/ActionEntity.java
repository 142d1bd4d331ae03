/*
 * Copies three UserStatusManager addresses under other names when the class is initialized.
 */
package com.garviria.utils;

public class ActionEntity {
	public static final String apiUrl = UserStatusManager.apiUrl;
	public static final String thumbUrl150 = UserStatusManager.thumbUrl150;
	public static final String thumbUrl300 = UserStatusManager.thumbUrl300;
}
