/*
 * Gives UserStatusManager.apiUrl a second name, copied once when AUrl is initialized.
 */
package com.garviria.utils;

public class AUrl {
	public static final String apiUrl = UserStatusManager.apiUrl;
}
