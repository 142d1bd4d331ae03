package server;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Passport, phone
 * sign-up and sign-in, SMS codes and the forgotten password.
 */
public final class PassportMod extends Mod {

	public PassportMod(Store store) {
		super(store);
	}

	@Override
	public JSONObject answer(String act, Req req) throws JSONException {
		if (act.equals("send_sms")) {
			return sendSms(req);
		} else if (act.equals("register")) {
			return register(req);
		} else if (act.equals("login")) {
			return login(req);
		} else if (act.equals("forgetPassword")) {
			return forgetPassword(req);
		} else if (act.equals("updatePassword")) {
			return updatePassword(req);
		}
		return null;
	}

	private JSONObject sendSms(Req req) throws JSONException {
		String mobile = req.get("mobile");
		String type = req.get("type");
		Map<String, Object> owner = store.first("users", "mobile", mobile);
		if (mobile.isEmpty()) {
			return fail("手机号不能为空");
		} else if (type.isEmpty() && owner != null) {
			return fail("该手机号已注册");
		} else if (type.equals("phone") && owner != null && owner != req.user) {
			return fail("该手机号已被其他账号绑定");
		} else if (type.equals("withdrawpsd") && (req.user == null || !mobile.equals(Store.str(req.user, "mobile")))) {
			return fail("请输入绑定的手机号");
		}
		store.sendSms(mobile, type);
		return ok("验证码已发送");
	}

	private JSONObject register(Req req) throws JSONException {
		String mobile = req.get("mobile");
		String password = req.get("password");
		if (mobile.isEmpty() || password.isEmpty()) {
			return fail("手机号或密码为空");
		} else if (req.get("code").isEmpty()) {
			return fail("请输入验证码");
		} else if (store.first("users", "mobile", mobile) != null) {
			return fail("该手机号已注册");
		} else if (!store.smsMatches(mobile, req.get("code"))) {
			return fail("验证码错误");
		}
		store.smsCodes.remove(mobile);
		Map<String, Object> user = Account.create(store, mobile, password, "");
		user.put("device", req.get("device"));
		return session(user, "注册成功");
	}

	private JSONObject login(Req req) throws JSONException {
		String mobile = req.get("mobile");
		String password = req.get("password");
		if (mobile.isEmpty() || password.isEmpty()) {
			return fail("手机号或密码为空");
		}
		Map<String, Object> user = store.first("users", "mobile", mobile);
		if (user == null) {
			return fail("该手机号未注册");
		} else if (!password.equals(Store.str(user, "password"))) {
			return fail("密码错误");
		}
		user.put("device", req.get("device"));
		return session(user, "登录成功");
	}

	/**
	 * A new session for the user, answered as login and register answer. The request carries no
	 * auth yet, so the home info's flags (isGag …) are the new session's user's, given here.
	 */
	JSONObject session(Map<String, Object> user, String msg) throws JSONException {
		String auth = store.login(Store.str(user, "uid"));
		return ok(msg, "auth", auth, "uid", Store.str(user, "uid"), "uname", Store.str(user, "uname"), "avatar",
				Store.str(user, "avatar"), "isFirst", Store.num(user, "sessions") == 1 ? "1" : "0", "isShop",
				Store.str(user, "isShop"), "isGag", Store.str(user, "isGag"), "haveSellerInfo",
				Store.str(user, "haveSellerInfo"));
	}

	private JSONObject forgetPassword(Req req) throws JSONException {
		String mobile = req.get("mobile");
		Map<String, Object> user = store.first("users", "mobile", mobile);
		if (mobile.isEmpty()) {
			return fail("手机号不能为空");
		} else if (user == null) {
			return fail("该手机号未注册");
		} else if (!store.smsMatches(mobile, req.get("code"))) {
			return fail("验证码错误");
		}
		store.smsCodes.remove(mobile);
		user.put("passwordReset", "1");
		return ok("验证成功");
	}

	private JSONObject updatePassword(Req req) throws JSONException {
		Map<String, Object> user = store.first("users", "mobile", req.get("mobile"));
		String password = req.get("newPwd");
		if (user == null) {
			return fail("该手机号未注册");
		} else if (!"1".equals(user.get("passwordReset"))) {
			return fail("请先验证手机号");
		} else if (password.isEmpty()) {
			return fail("请输入密码");
		} else if (!password.equals(req.get("confirmPwd"))) {
			return fail("新密码和确认密码不一致");
		}
		user.remove("passwordReset");
		user.put("password", password);
		return ok("密码修改成功");
	}
}
