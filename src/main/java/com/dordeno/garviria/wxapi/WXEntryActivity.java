/*
 * Receives WeChat SDK callbacks for this app: on creation and on every new intent, the incoming
 * intent is passed to an IWXAPI, which calls back onReq or onResp on this activity. A login
 * response's code is stored in the static UserStatusManager.wechatAuthCode, where other code reads
 * it later. Messages arriving through the ShareSDK base class either relaunch the app or show an
 * app-extend object's extra info as a toast.
 */
package com.dordeno.garviria.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.garviria.utils.UserStatusManager;
import com.garviria.utils.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WechatHandlerActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// Builds the launcher intent for this package, so a message opened from WeChat brings the
		// user into the app's normal entry screen.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Only app-extend media carries extInfo, so other media types show nothing.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
			// handleIntent parses the intent and calls onReq or onResp synchronously on this
			// handler; errors are only printed, so the activity still opens.
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// setIntent comes first so that later getIntent calls see this newest intent rather
			// than the launch one.
			setIntent(intent);
			api.handleIntent(intent, this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.log("resp", resp.toString());
		try {
			// Matched by simple class name. The auth code is parked in
			// UserStatusManager.wechatAuthCode for other code to read.
			if (resp.getClass().getSimpleName().equals("Resp")) {
				String code = ((SendAuth.Resp) resp).code;
				UserStatusManager.wechatAuthCode = code;
			}
		} catch (Exception e) {
		}
	}
}
