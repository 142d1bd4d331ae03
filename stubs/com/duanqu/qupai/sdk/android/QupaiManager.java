package com.duanqu.qupai.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Qupai recorder's QupaiManager: gives the one recording service.
 */
public class QupaiManager {

	private static QupaiService service;

	public static QupaiService getQupaiService(Context context) {
		if (service == null) {
			service = new QupaiService();
		}
		return service;
	}
}
