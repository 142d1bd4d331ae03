package com.garviria.utils;

/**
 * The app's addresses and shared screen flags under the name ApiConfig. It adds nothing but
 * avatarUpdated to UserStatusManager: ApiConfig.apiUrl, ApiConfig.thumbUrl300, ApiConfig.cameraPhotoPath,
 * ApiConfig.iconPickPending, ApiConfig.wechatPayFlow … are the very fields of UserStatusManager, so a
 * value written under one class name is read under the other.
 */
public class ApiConfig extends UserStatusManager {
	// set to 1 by ShopSetActivity after the shop's logo or cover changed
	public static int avatarUpdated = 0;
}
