package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it (sign-in and WeChat
 * Pay). WeChat counts as installed and able to pay. sendReq answers at once the way WeChat does:
 * it starts the app's own <package>.wxapi.WXEntryActivity (sign-in) or
 * <package>.wxapi.WXPayEntryActivity (pay) with the answer in the Intent, and handleIntent there
 * turns that Intent into a response for the handler's onResp. A SendAuth request gets errCode 0,
 * its own state back, and a code made from the scope it asks for and the one WeChat account
 * signed in on this stand-in: the same for every screen (whatever app id or state it uses), as
 * the backend's stand-in takes the code to name the account, and asks nickname(code) for the
 * account's nickname, as the backend asks WeChat's server. A PayReq is answered unpaid (errCode -1)
 * unless a test has called setPaid(true).
 */
public final class WXAPIFactory {

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_CODE = "_wxapi_sendauth_resp_code";
	private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
	private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

	/** The WeChat account signed in on the stand-in WeChat. */
	private static final String WECHAT_ACCOUNT = "wechat-user";

	private static boolean paid;
	private static String account = WECHAT_ACCOUNT;
	/** Each code given, with the account it was given for. */
	private static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();

	private WXAPIFactory() {
	}

	/** For tests only: whether a PayReq is answered as paid (true) or unpaid (false, the start). */
	public static void setPaid(boolean paid) {
		WXAPIFactory.paid = paid;
	}

	/** For tests only: the WeChat account signed in (null: the stand-in's own, the start). */
	public static void setAccount(String account) {
		WXAPIFactory.account = account == null ? WECHAT_ACCOUNT : account;
	}

	/**
	 * The nickname of the WeChat account a sign-in code was given for (here the account's name), as
	 * WeChat's server tells the app's backend; "" for a code this WeChat did not give.
	 */
	public static String nickname(String code) {
		String name = code == null ? null : accounts.get(code);
		return name == null ? "" : name;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// appId and checkSignature are ignored in this stub, unlike the WeChat SDK, whose API is
		// bound to the app id and, when asked, checks the WeChat app's signature.
		return new WXApi(context.getApplicationContext());
	}

	private static final class WXApi implements IWXAPI {

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		/** The stand-in WeChat takes every app. */
		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always true in this stub, unlike the WeChat SDK, which reports whether the WeChat
			// app is actually installed on the device.
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			// A fixed level in this stub; the WeChat SDK reads it from the installed WeChat app.
			return Build.PAY_SUPPORTED_SDK_INT;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent();
			String entry;
			if (req instanceof SendAuth.Req) {
				SendAuth.Req auth = (SendAuth.Req) req;
				String made = account + "\n" + auth.scope;
				String code = UUID.nameUUIDFromBytes(made.getBytes(Charset.forName("UTF-8"))).toString()
						.replace("-", "");
				accounts.put(code, account);
				intent.putExtra(EXTRA_CODE, code);
				intent.putExtra(EXTRA_STATE, auth.state);
				intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				entry = ".wxapi.WXEntryActivity";
			} else if (req instanceof PayReq) {
				intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
				intent.putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM);
				entry = ".wxapi.WXPayEntryActivity";
			} else {
				return false;
			}
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			String packageName = context.getPackageName();
			intent.setClassName(packageName, packageName + entry);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				resp = auth;
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				PayResp pay = new PayResp();
				pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
				resp = pay;
				break;
			default:
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
