package cn.sharesdk.wechat.utils;

import android.app.Activity;

/**
 * Stand-in for ShareSDK's WechatHandlerActivity: the base of the app's WXEntryActivity. Its two
 * hooks are called for messages that WeChat opens the app with; WeChat's stand-in sends none, so
 * here they only are the empty defaults a subclass overrides.
 */
public class WechatHandlerActivity extends Activity {

	/** WeChat asks the app for a message. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** WeChat shows a message from the app. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
