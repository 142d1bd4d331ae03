package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Pay, WeChat Pay of
 * a market order (table orders, keyed by ordersn, filled by the buyer part). startPay opens a
 * WeChat prepay for the buyer's unpaid order; confirmPay, which the app calls once WeChat reports
 * the payment done, settles the order that has a prepay: paid "1", payType, payTime.
 */
public final class PayMod extends Mod {

	public PayMod(Store store) {
		super(store);
	}

	@Override
	public JSONObject answer(String act, Req req) throws JSONException {
		if (!act.equals("startPay") && !act.equals("confirmPay")) {
			return null;
		} else if (req.user == null) {
			return notLoggedIn();
		}
		Map<String, Object> order = store.get("orders", req.get("ordersn"));
		if (order == null || !req.uid().equals(Store.str(order, "uid"))) {
			return fail("订单不存在");
		}
		if (act.equals("startPay")) {
			if ("1".equals(order.get("paid"))) {
				return fail("该订单已经付款！");
			}
			// Prepay id from a random UUID, where WeChat Pay's unified order issues it; the sign
			// is a Java hash, not WeChat's keyed MD5 or HMAC-SHA256.
			String prepay = "wx" + UUID.randomUUID().toString().replace("-", "");
			String nonce = UUID.randomUUID().toString().replace("-", "");
			order.put("prepay_id", prepay);
			return ok("", "content", obj("wxReturn", obj("return_code", "SUCCESS", "return_msg", "OK", "appid",
					"YOUR_WECHAT_APP_ID", "mch_id", "stand-in", "nonce_str", nonce, "sign",
					Integer.toHexString((prepay + nonce).hashCode()), "result_code", "SUCCESS", "prepay_id", prepay,
					"trade_type", "APP", "time_stamp", Store.now(), "package", "Sign=WXPay"), "ordersn",
					Store.str(order, "ordersn")));
		}
		// No query goes to WeChat Pay: any prepay counts as paid.
		boolean paid = "1".equals(order.get("paid")) || order.get("prepay_id") != null;
		if (paid && !"1".equals(order.get("paid"))) {
			order.put("paid", "1");
			order.put("payType", "微信支付");
			order.put("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		}
		return ok(paid ? "支付成功" : "未支付", "content", obj("goodsInfo", obj("title", Store.str(order, "title"),
				"ordersn", Store.str(order, "ordersn"), "num", Store.str(order, "num"), "thumb",
				Store.str(order, "thumb"), "price", Store.str(order, "price"), "sum", Store.str(order, "sum"), "gid",
				Store.str(order, "gid"), "payType", Store.str(order, "payType"), "payTime", Store.str(order, "payTime")),
				"tradeState", paid));
	}
}
