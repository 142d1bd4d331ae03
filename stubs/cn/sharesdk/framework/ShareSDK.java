package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK's entry class: gives the platforms by name (WeChat friends and WeChat
 * Moments, the two the app shares to).
 */
public class ShareSDK {

	/** The stand-in has nothing to set up before sharing. */
	public static void initSDK(Context context) {
	}

	/** A new platform of that name, or null for a name the stand-in does not know. */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		}
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		}
		return null;
	}
}
