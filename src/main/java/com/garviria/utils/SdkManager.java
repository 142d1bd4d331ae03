/*
 * Keeps one shared instance, created on the first getInstance, whose init stores the context, key,
 * secret and session id.
 */
package com.garviria.utils;

import android.content.Context;

/**
 * Keeps the video recording SDK's credentials (app key, secret) and the session id that
 * WelcomeActivity hands over at start.
 */
public class SdkManager {

	private static SdkManager instance;

	private Context context;
	private String appKey;
	private String appSecret;
	private String sessionId;

	public static SdkManager getInstance() {
		if (instance == null)
			instance = new SdkManager();
		return instance;
	}

	/**
	 * Each call overwrites all four values, with nulls too if nulls are passed.
	 */
	public void init(Context context, String appKey, String appSecret, String sessionId) {
		this.context = context;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.sessionId = sessionId;
	}
}
