package server;

import java.util.Map;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=WeiXin, sign-in
 * with a WeChat authorisation code. A first sign-in with a WeChat account makes a user without a
 * phone (isBind "0": the app then asks to bind one, and isFirst waits for the binding). The
 * account's nickname comes from WeChat (its stand-in, WXAPIFactory.nickname, in the same process).
 */
public final class WeiXinMod extends Mod {

	private final PassportMod passport;

	public WeiXinMod(Store store) {
		super(store);
		passport = new PassportMod(store);
	}

	/**
	 * The WeChat account an authorisation code stands for. (The real server asks WeChat; here the
	 * code itself names the account, as the same WeChat gives the same code.)
	 */
	public static String unionid(String code) {
		return "wx" + code;
	}

	@Override
	public JSONObject answer(String act, Req req) throws JSONException {
		if (!act.equals("login")) {
			return null;
		}
		String code = req.get("code");
		if (code.isEmpty()) {
			return fail("微信授权失败");
		}
		Map<String, Object> user = store.first("users", "unionid", unionid(code));
		if (user == null) {
			user = Account.create(store, "", "", unionid(code));
		}
		user.put("device", req.get("device"));
		user.put("wxNickname", WXAPIFactory.nickname(code));
		JSONObject reply = passport.session(user, "登录成功");
		boolean bound = !Store.str(user, "mobile").isEmpty();
		reply.put("isBind", bound ? "1" : "0");
		if (!bound) {
			// the topics are picked after the phone is bound (UCenter/bindMobile tells isFirst)
			reply.put("isFirst", "0");
		}
		return reply;
	}
}
