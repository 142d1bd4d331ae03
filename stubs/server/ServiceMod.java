package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.conversation.YWMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Service, paid
 * expert services: offered with pictures (Thread/upload aids), withdrawn, viewed; bought with a
 * WeChat prepay (startpay, status 10) and marked paid by Service/confirmPay, which the app calls
 * once WeChat reports the payment done (status 20, serving for SERVICE_DAYS); rated by the buyer
 * (status 50, the price goes to the seller's wallet); refunds asked (30), cancelled (back to 20),
 * refused (33) or agreed (31, the price back to the buyer's wallet). The chat itself goes through
 * the IM service: the service record (getChatLog) reads the order's chat from the IM service's
 * stand-in in the same process (YWAPI.getChatLog). A paid order's paytime and endtime are
 * answered with seconds ("yyyy-MM-dd HH:mm:ss"), the form the service chat's countdown parses.
 */
public final class ServiceMod extends MarketMod {

	private static final List<String> ACTS = Arrays.asList("addService", "agreeRefund", "denyRefund", "applyRefund",
			"refundReason", "buyerOrderList", "sellerOrderList", "cancelRefund", "confirmPay", "getChatLog",
			"myServiceList", "serviceList", "serviceDetail", "serviceEvaluate", "serviceOrderDetail", "soldOut",
			"startpay", "viewEvaluate");
	private static final List<String> OPEN = Arrays.asList("serviceList", "serviceDetail", "refundReason");
	static final String[] REFUND_REASONS = { "卖家服务态度差", "卖家未按约定提供服务", "服务内容与描述不符", "协商一致退款",
			"其他原因" };
	/** How long a bought service runs. */
	static final int SERVICE_DAYS = 7;

	public ServiceMod(Store store) {
		super(store);
	}

	@Override
	protected JSONObject act(String act, Req req) throws JSONException {
		if (!ACTS.contains(act)) {
			return null;
		} else if (req.user == null && !OPEN.contains(act)) {
			return notLoggedIn();
		}
		String uid = req.uid();
		switch (act) {
		case "addService":
			return addService(req, uid);
		case "serviceList":
		case "myServiceList":
			List<Map<String, Object>> rows = act.equals("serviceList") ? store.select("services", "state", "1")
					: store.select("services", "uid", uid, "state", "1");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> service : page(newestFirst(rows), req.page())) {
				list.add(service(service));
			}
			return ok("", "content", array(list));
		case "refundReason":
			return ok("", "content", new JSONArray(Arrays.asList(REFUND_REASONS)));
		case "buyerOrderList":
		case "sellerOrderList":
			return orderList(req, uid, act.equals("sellerOrderList"));
		case "serviceDetail":
			return serviceDetail(req, uid);
		case "startpay":
			return startpay(req, uid);
		case "soldOut":
			Map<String, Object> service = store.get("services", req.get("sid"));
			if (service == null || !uid.equals(service.get("uid"))) {
				return fail("该服务不存在");
			}
			service.put("state", "0");
			return ok("服务已下架");
		case "viewEvaluate":
			Map<String, Object> row = store.first("serviceEvaluates", "orderid", req.get("orderid"));
			Map<String, Object> rated = row == null ? null : store.get("serviceOrders", Store.str(row, "ordersn"));
			if (rated == null || !uid.equals(rated.get("uid")) && !uid.equals(rated.get("selleruid"))) {
				return fail("评价不存在");
			}
			Map<String, Object> ratedService = store.get("services", Store.str(rated, "sid"));
			return ok("", "content", obj("id", Store.str(row, "id"), "uid", Store.str(row, "uid"), "sid",
					Store.str(row, "sid"), "orderid", Store.str(row, "orderid"), "message", Store.str(row, "message"),
					"star", Store.str(row, "star"), "display", "1", "dateline", time(Store.str(row, "dateline")), "price",
					Store.str(rated, "price"), "skill", Store.str(ratedService, "skill"), "attachs", obj("attachment",
							absolute(req, cover(ratedService), "300x300"))));
		default:
			break;
		}
		Map<String, Object> order = store.get("serviceOrders", req.get("ordersn"));
		boolean buyer = order != null && uid.equals(order.get("uid"));
		boolean seller = order != null && uid.equals(order.get("selleruid"));
		if (!buyer && !seller) {
			return fail("订单不存在");
		}
		String status = Store.str(order, "status");
		Map<String, Object> service = store.get("services", Store.str(order, "sid"));
		String ordersn = Store.str(order, "ordersn");
		switch (act) {
		case "serviceOrderDetail":
			return orderDetail(req, order, service, seller);
		case "getChatLog":
			String other = Store.str(order, seller ? "uid" : "selleruid");
			Map<String, Object> owner = store.user(Store.str(service, "uid"));
			List<JSONObject> log = new ArrayList<JSONObject>();
			for (YWMessage message : page(YWAPI.getChatLog(uid, other), req.page())) {
				log.add(obj("direction", other.equals(message.getAuthorUserId()) ? "1" : "0", "cvalue",
						message.getMessageBody().getSummary()));
			}
			return ok("", "content", obj("fromavatar", absolute(req, Store.str(req.user, "avatar"), "150x150"),
					"toavatar", absolute(req, Store.str(store.user(other), "avatar"), "150x150"), "chatlog",
					array(log), "serviceInfo", obj("sid", Store.str(service, "sid"), "uid", Store.str(service, "uid"),
							"skill", Store.str(service, "skill"), "message", Store.str(service, "message"), "price",
							Store.str(order, "price"), "uname", Store.str(owner, "uname"), "avatar", Store.str(owner,
									"avatar"), "attachs", obj("attachment", absolute(req, cover(service), "300x300")))));
		case "confirmPay":
			if (!buyer) {
				return fail("订单不存在");
			} else if (status.equals("10")) { // the WeChat prepay of startpay reported paid
				long now = now();
				order.put("status", "20");
				order.put("paytime", String.valueOf(now));
				order.put("endtime", String.valueOf(now + SERVICE_DAYS * 24L * 3600));
				notice(Store.str(order, "selleruid"), uid, "1", Store.str(service, "sid"), "0", "购买了您的服务：" + Store.str(
						service, "skill"), cover(service), "");
			}
			Map<String, Object> sellerUser = store.user(Store.str(order, "selleruid"));
			return ok("支付成功", "content", obj("serviceInfo", obj("uname", Store.str(sellerUser, "uname"), "avatar",
					Store.str(sellerUser, "avatar"), "price", Store.str(order, "price"), "sid", Store.str(service, "sid"),
					"skill", Store.str(service, "skill"), "suid", Store.str(order, "selleruid"), "paytime",
					fullTime(seconds(order, "paytime")), "endtime", fullTime(seconds(order, "endtime")), "tip",
					"付款成功，卖家将在" + SERVICE_DAYS + "天内为您提供服务", "attachs", obj("attachment", cover(service)))));
		case "serviceEvaluate":
			int star = req.num("star", 0);
			if (!buyer || !status.equals("20")) {
				return fail("该订单不能评价");
			} else if (star < 1 || star > 5) {
				return fail("请给服务打个分吧");
			}
			Map<String, Object> evaluation = store.insert("serviceEvaluates", "id", Store.row("uid", uid, "sid",
					Store.str(order, "sid"), "orderid", Store.str(order, "orderid"), "ordersn", ordersn, "message",
					req.get("message"), "star", String.valueOf(star), "dateline", Store.now()));
			order.put("status", "50");
			order.put("evaluatetime", Store.str(evaluation, "dateline"));
			store.addMoney(Store.str(order, "selleruid"), dec(order, "price"), "服务收入", "服务订单" + ordersn + "完成");
			notice(Store.str(order, "selleruid"), uid, "1", Store.str(order, "sid"), "0", "评价了您的服务", cover(service), "");
			return ok("评价成功");
		case "applyRefund":
			if (!buyer || !status.equals("20") && !status.equals("33")) {
				return fail("该订单不能申请退款");
			} else if (req.get("reason").isEmpty()) {
				return fail("请选择退款原因");
			}
			order.put("reason", req.get("reason"));
			order.put("reaMessage", req.get("message"));
			order.put("status", "30");
			notice(Store.str(order, "selleruid"), uid, "1", Store.str(order, "sid"), "0", "申请了服务退款", cover(service), "");
			return ok("退款申请已提交");
		case "cancelRefund":
			if (!buyer || !status.equals("30") && !status.equals("33")) {
				return fail("该订单不能取消退款");
			}
			order.put("status", "20");
			return ok("已取消退款");
		case "agreeRefund":
		case "denyRefund":
			if (!seller || !status.equals("30")) {
				return fail("该订单没有待处理的退款申请");
			}
			boolean agree = act.equals("agreeRefund");
			order.put("status", agree ? "31" : "33");
			if (agree) {
				store.addMoney(Store.str(order, "uid"), dec(order, "price"), "服务退款", "服务订单" + ordersn + "退款");
			}
			notice(Store.str(order, "uid"), uid, "2", Store.str(order, "sid"), "0", agree ? "卖家同意了您的退款申请"
					: "卖家拒绝了您的退款申请", cover(service), "");
			return ok(agree ? "已同意退款，款项已退回买家零钱" : "已拒绝退款");
		default:
			return null;
		}
	}

	private JSONObject service(Map<String, Object> service) throws JSONException {
		String sid = Store.str(service, "sid");
		Map<String, Object> owner = store.user(Store.str(service, "uid"));
		return obj("sid", sid, "uid", Store.str(service, "uid"), "skill", Store.str(service, "skill"), "message",
				Store.str(service, "message"), "price", Store.str(service, "price"), "service_time",
				time(Store.str(service, "dateline")), "aids", Store.str(service, "aids"), "views",
				String.valueOf(Store.num(service, "views")), "sales", String.valueOf(sales(sid)), "collects", "0",
				"dateline", time(Store.str(service, "dateline")), "uname", Store.str(owner, "uname"), "avatar",
				Store.str(owner, "avatar"), "attachs", attachsBrief(service));
	}

	/** The paid orders of a service. */
	private int sales(String sid) {
		int count = 0;
		for (Map<String, Object> order : store.select("serviceOrders", "sid", sid)) {
			if (!"10".equals(order.get("status"))) {
				count++;
			}
		}
		return count;
	}

	private JSONObject addService(Req req, String uid) throws JSONException {
		BigDecimal price = amount(req.get("price"));
		List<Object> attachs = attachsOf(req.list("aids"));
		if (req.get("skill").isEmpty()) {
			return fail("亲，写个我能做什么");
		} else if (req.get("skill").length() > 30) {
			return fail("我能做什么不能超过30个字");
		} else if (req.get("message").isEmpty()) {
			return fail("亲，写个服务描述吧");
		} else if (price == null) {
			return fail("亲，写个价格吧");
		} else if (price.compareTo(BigDecimal.ONE) < 0) {
			return fail("亲，价格不能小于1元");
		} else if (attachs == null) {
			return fail("图片上传失败，请重新上传");
		}
		Map<String, Object> service = store.insert("services", "sid", Store.row("uid", uid, "skill", req.get("skill"),
				"message", req.get("message"), "price", yuan(price), "aids", String.join(",", req.list("aids")), "attachs",
				attachs, "views", 0, "state", "1", "dateline", Store.now()));
		return ok("发布成功", "sid", Store.str(service, "sid"));
	}

	private JSONObject serviceDetail(Req req, String uid) throws JSONException {
		Map<String, Object> service = store.get("services", req.get("sid"));
		if (service == null) {
			return fail("该服务不存在");
		}
		String sid = Store.str(service, "sid");
		if (!uid.equals(service.get("uid"))) {
			service.put("views", Store.num(service, "views") + 1);
		}
		Map<String, Object> owner = store.user(Store.str(service, "uid"));
		Map<String, Object> running = uid.isEmpty() ? null : store.first("serviceOrders", "sid", sid, "uid", uid,
				"status", "20");
		JSONArray attachs = attachsJson(service);
		List<JSONObject> evaluate = new ArrayList<JSONObject>();
		List<Map<String, Object>> evaluations = newestFirst(store.select("serviceEvaluates", "sid", sid));
		for (Map<String, Object> row : page(evaluations, req.page())) {
			Map<String, Object> rater = store.user(Store.str(row, "uid"));
			evaluate.add(obj("id", Store.str(row, "id"), "uid", Store.str(row, "uid"), "message", Store.str(row, "message"),
					"star", Store.str(row, "star"), "orderid", Store.str(row, "orderid"), "ordersn",
					Store.str(row, "ordersn"), "chat", "", "avatar", absolute(req, Store.str(rater, "avatar"), "150x150"),
					"uname", Store.str(rater, "uname")));
		}
		return ok("", "content", obj("sid", sid, "uid", Store.str(service, "uid"), "skill", Store.str(service, "skill"),
				"message", Store.str(service, "message"), "ordersn", Store.str(running, "ordersn"), "price",
				Store.str(service, "price"), "views", String.valueOf(Store.num(service, "views")), "sales",
				String.valueOf(sales(sid)), "evaluates", String.valueOf(evaluations.size()), "uname",
				Store.str(owner, "uname"), "avatar", Store.str(owner, "avatar"), "endtime",
				fullTime(seconds(running, "endtime")), "attachs", attachs, "evaluate", array(evaluate), "isBuy",
				running != null ? "0" : "1"));
	}

	private JSONObject startpay(Req req, String uid) throws JSONException {
		Map<String, Object> service = store.get("services", req.get("sid"));
		if (service == null || !"1".equals(service.get("state"))) {
			return fail("该服务不存在或已下架");
		} else if (uid.equals(service.get("uid"))) {
			return fail("不能购买自己的服务");
		} else if (!req.get("price").isEmpty() && dec(service, "price").compareTo(amount(req.get("price"))) != 0) {
			return fail("服务价格已变化，请重新下单");
		}
		String ordersn = newOrdersn();
		String prepay = newPrepay();
		store.table("serviceOrders").put(ordersn, Store.row("ordersn", ordersn, "orderid", store.nextId("serviceOrders"),
				"sid", Store.str(service, "sid"), "uid", uid, "selleruid", Store.str(service, "uid"), "price",
				Store.str(service, "price"), "comment", req.get("comment"), "status", "10", "dateline", Store.now(),
				"paytime", "", "endtime", "", "evaluatetime", "", "reason", "", "reaMessage", "", "prepay_id", prepay));
		return ok("", "content", prepayContent(ordersn, prepay));
	}

	/** The orders of a tab: ing (serving), finish (rated), refund (asked, refunded, refused). */
	private JSONObject orderList(Req req, String uid, boolean seller) throws JSONException {
		String nav = req.get("nav");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : store.select("serviceOrders", seller ? "selleruid" : "uid", uid)) {
			String status = Store.str(order, "status");
			boolean in = nav.equals("ing") ? status.equals("20") : nav.equals("finish") ? status.equals("50")
					: nav.equals("refund") && (status.equals("30") || status.equals("31") || status.equals("33"));
			if (in) {
				rows.add(order);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> order : page(newestFirst(rows), req.page())) {
			Map<String, Object> service = store.get("services", Store.str(order, "sid"));
			Map<String, Object> other = store.user(Store.str(order, seller ? "uid" : "selleruid"));
			list.add(obj("orderid", Store.str(order, "orderid"), "ordersn", Store.str(order, "ordersn"), "status",
					Store.str(order, "status"), "uid", Store.str(order, "uid"), "selleruid", Store.str(order, "selleruid"),
					"price", Store.str(order, "price"), "uname", Store.str(other, "uname"), "avatar",
					Store.str(other, "avatar"), "sid", Store.str(order, "sid"), "skill", Store.str(service, "skill"),
					"dateline", time(Store.str(order, "dateline")), "paytime", fullTime(seconds(order, "paytime")),
					"endtime", fullTime(seconds(order, "endtime")), "manager", OFFICIAL_UID, "attachs", obj("attachment",
							cover(service))));
		}
		return ok("", "content", array(list));
	}

	static String statmsg(String status) {
		switch (status) {
		case "10":
			return "待付款";
		case "20":
			return "服务中";
		case "50":
			return "交易完成";
		case "30":
			return "退款申请中";
		case "31":
			return "退款成功";
		case "33":
			return "卖家拒绝退款";
		default:
			return "";
		}
	}

	private JSONObject orderDetail(Req req, Map<String, Object> order, Map<String, Object> service, boolean seller)
			throws JSONException {
		String status = Store.str(order, "status");
		Map<String, Object> other = store.user(Store.str(order, seller ? "uid" : "selleruid"));
		String tip = status.equals("20") ? "服务截止时间：" + time(Store.str(order, "endtime")) : status.equals("30")
				? "等待卖家处理退款申请" : "";
		return ok("", "content", obj("uid", Store.str(order, "uid"), "selleruid", Store.str(order, "selleruid"), "uname",
				Store.str(other, "uname"), "avatar", absolute(req, Store.str(other, "avatar"), "150x150"), "orderid",
				Store.str(order, "orderid"), "ordersn", Store.str(order, "ordersn"), "price", Store.str(order, "price"),
				"orderstatus", status, "comment", Store.str(order, "comment"), "sid", Store.str(order, "sid"), "skill",
				Store.str(service, "skill"), "attachs", obj("attachment", absolute(req, cover(service), "300x300")),
				"dateline", time(Store.str(order, "dateline")), "endtime", fullTime(seconds(order, "endtime")),
				"evaluatetime", time(Store.str(order, "evaluatetime")), "reason", Store.str(order, "reason"), "reaMessage",
				Store.str(order, "reaMessage"), "statmsg", statmsg(status), "tip", tip, "manager", OFFICIAL_UID, "text",
				"订单编号：" + Store.str(order, "ordersn") + "\n下单时间：" + time(Store.str(order, "dateline"))));
	}
}
