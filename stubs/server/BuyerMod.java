package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Buyer, the buyer's
 * side of market orders: buying (doBuy shows the order to be, doSubmitOrder makes it, unpaid), a
 * shop coupon before paying, the lists and details, cancelling an unpaid order, reminding the
 * seller, confirming receipt (the sum goes to the seller's wallet), rating, and refunds (asking,
 * changing, cancelling, shipping the goods back). Paying is Pay/startPay and Pay/confirmPay; the
 * order then waits for shipping (MarketMod.settle).
 */
public final class BuyerMod extends MarketMod {

	private static final List<String> ACTS = Arrays.asList("cancelRefund", "cencalOrder", "confirmOrder",
			"deliverGoods", "doBuy", "doSubmitOrder", "evaluateOrder", "orderCoupon", "orderDetail", "orderList",
			"orderNotice", "orderNum", "refundApply", "refundDetail", "waitPayDetail");

	public BuyerMod(Store store) {
		super(store);
	}

	@Override
	protected JSONObject act(String act, Req req) throws JSONException {
		if (!ACTS.contains(act)) {
			return null;
		} else if (req.user == null) {
			return notLoggedIn();
		}
		String uid = req.uid();
		switch (act) {
		case "doBuy":
		case "doSubmitOrder":
			return buy(req, uid, act.equals("doSubmitOrder"));
		case "orderList":
			return orderList(req, uid);
		case "orderNum":
			return ok("", "content", obj("payNum", count(uid, "pay"), "sendNum", count(uid, "send"), "takeNum",
					count(uid, "take"), "rateNum", count(uid, "evaluate")));
		default:
			break;
		}
		Map<String, Object> order = order(req, false);
		if (order == null) {
			return fail("订单不存在");
		}
		String ordersn = Store.str(order, "ordersn");
		String state = Store.str(order, "state");
		String stat = Store.str(order, "stat");
		switch (act) {
		case "orderDetail":
			return orderDetail(req, order);
		case "waitPayDetail":
			return waitPayDetail(uid, order);
		case "refundDetail":
			return refundDetail(req, order);
		case "orderCoupon":
			return orderCoupon(req, uid, order);
		case "cencalOrder":
			if (!state.equals("pay") || "1".equals(order.get("paid"))) {
				return fail("该订单不能取消");
			} else if ("3".equals(order.get("type"))) {
				return fail("竞拍订单不能取消");
			}
			move(order, "closed", uid, "买家取消了订单");
			release(order);
			Map<String, Object> coupon = store.first("userCoupons", "uid", uid, "ordersn", ordersn);
			if (coupon != null) {
				coupon.put("ordersn", "");
				coupon.put("isUsed", "0");
				coupon.put("stat", "1");
				coupon.put("statMsg", "可使用");
			}
			return ok("订单已取消");
		case "orderNotice":
			if (!state.equals("send")) {
				return fail("该订单不在待发货中");
			}
			notice(Store.str(order, "selleruid"), uid, "1", ordersn, "4", "买家提醒您尽快发货", Store.str(order, "thumb"),
					Store.str(order, "gid"));
			return ok("已提醒卖家发货");
		case "confirmOrder":
			if (!state.equals("take")) {
				return fail("该订单不在待收货中");
			}
			order.put("finishTime", Store.now());
			move(order, "evaluate", uid, "买家已确认收货");
			store.addMoney(Store.str(order, "selleruid"), dec(order, "sum"), "交易收入", "订单" + ordersn + "买家确认收货");
			return ok("确认收货成功");
		case "evaluateOrder":
			return evaluate(req, uid, order);
		case "refundApply":
			return refundApply(req, uid, order);
		case "cancelRefund":
			if (!state.equals("refund") || !stat.equals("30") && !stat.equals("33")) {
				return fail("该退款不能取消");
			}
			order.put("stat", "");
			move(order, Store.str(order, "preNav"), uid, "买家取消了退款申请");
			return ok("已取消退款");
		default: // deliverGoods: the goods sent back
			if (!state.equals("refund") || !stat.equals("31")) {
				return fail("卖家同意退款后才能退货");
			} else if (req.get("deliverytype").equals("1")
					&& (req.get("deliverytitle").isEmpty() || req.get("deliverysn").isEmpty())) {
				return fail("请输入快递公司名称和快递单号");
			}
			order.put("returnDelivery", Store.row("deliverytitle", req.get("deliverytitle"), "deliverysn",
					req.get("deliverysn"), "deliverytype", req.get("deliverytype"), "deliverytime", Store.now()));
			order.put("stat", "32");
			move(order, "refund", uid, "买家已退货");
			return ok("退货成功", "content", obj("deliveryInfo", obj("deliverytit", req.get("deliverytitle"),
					"deliverysn", req.get("deliverysn"))));
		}
	}

	private String count(String uid, String state) {
		return String.valueOf(store.select("orders", "uid", uid, "state", state).size());
	}

	/** doBuy: what the order would be; doSubmitOrder: makes it. */
	private JSONObject buy(Req req, String uid, boolean submit) throws JSONException {
		Map<String, Object> goods = store.get("goods", req.get("gid"));
		int num = req.num("num", 1);
		if (goods == null) {
			return fail("该宝贝不存在");
		} else if (isAuction(goods)) {
			return fail("拍卖宝贝请出价竞拍");
		} else if (uid.equals(goods.get("uid"))) {
			return fail("不能购买自己的宝贝");
		} else if (!onSale(goods)) {
			return fail("该宝贝已经售出或下架");
		} else if (dec(goods, "price").signum() <= 0) {
			return fail("该宝贝不开价，请出价");
		} else if (num < 1 || num > Store.num(goods, "storage")) {
			return fail("剩余库存：" + Store.num(goods, "storage"));
		}
		BigDecimal price = dec(goods, "price");
		BigDecimal carriage = dec(goods, "pricecarriage");
		if (!submit) {
			Map<String, Object> shop = store.get("shops", Store.str(goods, "shopid"));
			Map<String, Object> address = address(uid);
			return ok("", "content", obj("goodsInfo", obj("message", Store.str(goods, "message"), "sum",
					yuan(price.multiply(new BigDecimal(num)).add(carriage)), "gid", Store.str(goods, "gid"), "thumb",
					cover(goods), "price", yuan(price), "pricecarriage", yuan(carriage), "num", String.valueOf(num)),
					"shopInfo", obj("shopid", Store.str(shop, "shopid"), "logo", Store.str(shop, "logo"), "title",
							Store.str(shop, "title")), "existAdress", address != null, "addressInfo", obj("osaid",
							Store.str(address, "osaid"), "uid", uid, "username", Store.str(address, "username"), "detail",
							Store.str(address, "detail"), "mobile", Store.str(address, "mobile"))));
		}
		Map<String, Object> address = store.get("addresses", req.get("osaid"));
		if (address == null || !uid.equals(address.get("uid"))) {
			return fail("请输入收货信息！");
		}
		Map<String, Object> order = createOrder(uid, goods, num, price, carriage, address, req.get("message"));
		return ok("下单成功", "content", obj("orderInfo", obj("title", Store.str(order, "title"), "ordersn",
				Store.str(order, "ordersn"), "num", Store.str(order, "num"), "thumb", Store.str(order, "thumb"), "price",
				Store.str(order, "price"), "pricecarriage", Store.str(order, "pricecarriage"), "sum",
				Store.str(order, "sum"), "gid", Store.str(order, "gid"))));
	}

	private JSONObject orderList(Req req, String uid) throws JSONException {
		String nav = req.get("nav");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : store.select("orders", "uid", uid)) {
			if (nav.isEmpty() || nav.equals("all") || nav.equals(order.get("state"))) {
				rows.add(order);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> order : page(newestFirst(rows), req.page())) {
			Map<String, Object> shop = store.get("shops", Store.str(order, "shopid"));
			Map<String, Object> delivery = "refund".equals(order.get("state")) && part(order, "returnDelivery") != null
					? part(order, "returnDelivery") : order;
			list.add(obj("ordersn", Store.str(order, "ordersn"), "dateline", time(Store.str(order, "dateline")), "price",
					Store.str(order, "price"), "title", Store.str(order, "title"), "thumb", Store.str(order, "thumb"),
					"num", Store.str(order, "num"), "shopid", Store.str(order, "shopid"), "gid", Store.str(order, "gid"),
					"type", Store.str(order, "type"), "sum", Store.str(order, "sum"), "pricecarriage",
					Store.str(order, "pricecarriage"), "nav", nav(order, false), "preNav", Store.str(order, "preNav"),
					"statTip", statTip(order), "isBinding", Store.str(req.user, "wxBinding").isEmpty() ? "0" : "1",
					"stat", stat(order), "deliveryurl", deliveryUrl(req, delivery), "deliverytit",
					Store.str(delivery, "deliverytitle"), "shopInfo", obj("title", Store.str(shop, "title"), "logo",
							Store.str(shop, "logo"), "sellerUid", Store.str(order, "selleruid"))));
		}
		ordersSeen(uid);
		return ok("", "content", obj("list", array(list)));
	}

	static String orderTime(Map<String, Object> order) {
		return "订单编号：" + Store.str(order, "ordersn") + "\n下单时间：" + time(Store.str(order, "dateline"));
	}

	private JSONObject orderDetail(Req req, Map<String, Object> order) throws JSONException {
		Map<String, Object> shop = store.get("shops", Store.str(order, "shopid"));
		Map<String, Object> seller = store.user(Store.str(order, "selleruid"));
		Map<String, Object> goods = store.get("goods", Store.str(order, "gid"));
		Map<String, Object> refund = part(order, "refund");
		orderSeen(req.uid(), order);
		return ok("", "content", obj("amount", Store.str(refund, "amount"), "userInfo", obj("buyerAddress",
				Store.str(order, "buyerAddress"), "buyerName", Store.str(order, "buyerName"), "mobile",
				Store.str(order, "mobile"), "buyerMessage", Store.str(order, "message"), "officialuid", OFFICIAL_UID),
				"goods", goodsPart(order), "order", orderPart(req, order, false), "shopInfo", obj("shopid",
						Store.str(order, "shopid"), "title", Store.str(shop, "title"), "logo", Store.str(shop, "logo"),
						"sellerUid", Store.str(order, "selleruid"), "mobile", Store.str(seller, "sellerMobile")),
				"refundInfo", obj("sellerAddress", ShopMod.sellerAddress(seller), "sellerName", Store.str(shop, "relName"),
						"mobile", Store.str(seller, "sellerMobile")), "recommendList",
				goods == null ? new org.json.JSONArray() : recommendList(goods)));
	}

	static JSONObject goodsPart(Map<String, Object> order) throws JSONException {
		return obj("price", Store.str(order, "price"), "thumb", Store.str(order, "thumb"), "num", Store.str(order, "num"),
				"type", Store.str(order, "type"), "title", Store.str(order, "title"), "gid", Store.str(order, "gid"),
				"pricecarriage", Store.str(order, "pricecarriage"), "sum", Store.str(order, "sum"));
	}

	static JSONObject orderPart(Req req, Map<String, Object> order, boolean seller) throws JSONException {
		return obj("sendTime", time(Store.str(order, "sendTime")), "orderTime", orderTime(order), "nav",
				nav(order, seller), "preNav", Store.str(order, "preNav"), "statTip", statTip(order), "couponAmount",
				Store.str(order, "couponAmount"), "countdownTip", "", "deliverysn", Store.str(order, "deliverysn"),
				"deliverytime", time(Store.str(order, "deliverytime")), "deliverytitle",
				Store.str(order, "deliverytitle"), "deliverycon", deliveryCon(order), "stat", stat(order), "deliveryurl",
				deliveryUrl(req, order));
	}

	private JSONObject waitPayDetail(String uid, Map<String, Object> order) throws JSONException {
		Map<String, Object> coupon = null;
		String used = "0";
		if (!Store.str(order, "couponid").isEmpty()) {
			coupon = store.first("userCoupons", "uid", uid, "ordersn", Store.str(order, "ordersn"));
			used = "1";
		} else if ("pay".equals(order.get("state"))) {
			coupon = bestCoupon(uid, order);
		}
		BigDecimal goodsPrice = dec(order, "price").multiply(new BigDecimal(Store.num(order, "num")));
		return ok("", "content", obj("goodsInfo", obj("ordersn", Store.str(order, "ordersn"), "gid",
				Store.str(order, "gid"), "type", Store.str(order, "type"), "thumb", Store.str(order, "thumb"), "num",
				Store.str(order, "num"), "message", Store.str(order, "title"), "goodsPrice", yuan(goodsPrice),
				"pricecarriage", Store.str(order, "pricecarriage"), "sum", Store.str(order, "sum")), "couponInfo", obj(
				"couponid", Store.str(coupon, "couponid"), "couponAmount", Store.str(coupon, "couponAmount"),
				"couponidMsg", coupon == null ? "" : Store.str(coupon, "couponName") + " 满" + Store.str(coupon,
						"limitAmount") + "减" + Store.str(coupon, "couponAmount"), "isUsedCoupon", used)));
	}

	/** Whether the user's claimed coupon may pay part of the order. */
	private static boolean usable(Map<String, Object> coupon, Map<String, Object> order) {
		BigDecimal goodsPrice = dec(order, "price").multiply(new BigDecimal(Store.num(order, "num")));
		return "1".equals(coupon.get("stat")) && Store.str(coupon, "ordersn").isEmpty()
				&& Store.str(order, "shopid").equals(coupon.get("shopid"))
				&& Store.str(coupon, "startTime").compareTo(today()) <= 0
				&& dec(coupon, "limitAmount").compareTo(goodsPrice) <= 0;
	}

	/** The largest usable coupon of the order's shop the buyer holds, or null. */
	private Map<String, Object> bestCoupon(String uid, Map<String, Object> order) {
		Map<String, Object> best = null;
		for (Map<String, Object> coupon : store.select("userCoupons", "uid", uid)) {
			if (usable(coupon, order)
					&& (best == null || dec(coupon, "couponAmount").compareTo(dec(best, "couponAmount")) > 0)) {
				best = coupon;
			}
		}
		return best;
	}

	private JSONObject orderCoupon(Req req, String uid, Map<String, Object> order) throws JSONException {
		Map<String, Object> coupon = null;
		for (Map<String, Object> row : store.select("userCoupons", "uid", uid, "couponid", req.get("couponid"))) {
			if (coupon == null && usable(row, order)) {
				coupon = row;
			}
		}
		if (!"pay".equals(order.get("state")) || "1".equals(order.get("paid"))) {
			return fail("该订单已经付款！");
		} else if (!Store.str(order, "couponid").isEmpty()) {
			return fail("该订单已使用优惠券");
		} else if (coupon == null) {
			return fail("该优惠券不能用于此订单");
		}
		BigDecimal amount = dec(coupon, "couponAmount");
		order.put("couponid", Store.str(coupon, "couponid"));
		order.put("couponAmount", yuan(amount));
		order.put("sum", yuan(dec(order, "sum").subtract(amount).max(new BigDecimal("0.01"))));
		coupon.put("ordersn", Store.str(order, "ordersn"));
		coupon.put("isUsed", "1");
		coupon.put("stat", "0");
		coupon.put("statMsg", "已使用");
		return ok("优惠券使用成功");
	}

	private JSONObject evaluate(Req req, String uid, Map<String, Object> order) throws JSONException {
		int level = req.num("level", 0);
		List<String> aids = req.list("aids");
		List<Object> attachs = attachsOf(aids);
		if (!"evaluate".equals(order.get("state"))) {
			return fail("该订单不能评价");
		} else if (level < 1 || level > 5) {
			return fail("请给宝贝打个分吧");
		} else if (req.get("message").isEmpty()) {
			return fail("亲~宝贝好的话给个好评吧~");
		} else if (attachs == null) {
			return fail("图片上传失败，请重新上传");
		}
		store.insert("evaluates", "id", Store.row("ordersn", Store.str(order, "ordersn"), "gid", Store.str(order, "gid"),
				"type", Store.str(order, "type"), "cover", Store.str(order, "thumb"), "goodsMessage",
				Store.str(order, "title"), "buyeruid", uid, "selleruid", Store.str(order, "selleruid"), "level",
				String.valueOf(level), "message", req.get("message"), "aids", String.join(",", aids), "attachs", paths(attachs),
				"dateline", Store.now(), "post", "", "postTime", "", "donetime", Store.str(order, "finishTime")));
		move(order, "finish", uid, "买家评价了订单");
		return ok("评价成功");
	}

	private JSONObject refundApply(Req req, String uid, Map<String, Object> order) throws JSONException {
		String state = Store.str(order, "state");
		String stat = Store.str(order, "stat");
		BigDecimal product = amount(req.get("priceproduct"));
		BigDecimal carriage = amount(req.get("pricecarriage"));
		List<String> aids = req.list("aids");
		List<Object> attachs = attachsOf(aids);
		boolean again = state.equals("refund") && (stat.equals("30") || stat.equals("33"));
		if (!state.equals("send") && !state.equals("take") && !again) {
			return fail("该订单不能申请退款");
		} else if (product == null || carriage == null || product.signum() < 0 || carriage.signum() < 0) {
			return fail("退款金额/需退运费格式错误！");
		} else if (product.add(carriage).compareTo(dec(order, "sum")) > 0) {
			return fail("退款金额不能超过订单金额");
		} else if (product.compareTo(dec(order, "sum").subtract(dec(order, "pricecarriage"))) > 0
				|| carriage.compareTo(dec(order, "pricecarriage")) > 0) {
			return fail("退款金额不能超过实付金额");
		} else if (req.get("reason").isEmpty()) {
			return fail("退款原因不能为空！");
		} else if (req.get("reaMessage").isEmpty()) {
			return fail("请填个退款说明吧！");
		} else if (attachs == null) {
			return fail("图片上传失败，请重新上传");
		}
		if (!again) {
			order.put("preNav", state);
		}
		order.put("refund", Store.row("reason", req.get("reason"), "reaMessage", req.get("reaMessage"), "priceproduct",
				yuan(product), "pricecarriage", yuan(carriage), "amount", yuan(product.add(carriage)), "mistake",
				req.get("mistake"), "aids", String.join(",", aids), "attachs", paths(attachs), "dateline", Store.now()));
		order.put("stat", "30");
		move(order, "refund", uid, again ? "买家修改了退款申请" : "买家申请退款");
		return ok("退款申请已提交");
	}

	private JSONObject refundDetail(Req req, Map<String, Object> order) throws JSONException {
		if (part(order, "refund") == null) {
			return fail("该订单没有退款");
		}
		Map<String, Object> refund = part(order, "refund");
		Map<String, Object> shop = store.get("shops", Store.str(order, "shopid"));
		Map<String, Object> seller = store.user(Store.str(order, "selleruid"));
		Map<String, Object> delivery = part(order, "returnDelivery") != null ? part(order, "returnDelivery") : order;
		return ok("", "content", obj("amount", Store.str(refund, "amount"), "priceproduct",
				Store.str(refund, "priceproduct"), "pricecarriage", Store.str(refund, "pricecarriage"), "sum",
				Store.str(order, "sum"), "sellerInfo", obj("sellerAddress", ShopMod.sellerAddress(seller), "sellerName",
						Store.str(shop, "relName"), "sellerMobile", Store.str(seller, "sellerMobile"), "officialuid",
						OFFICIAL_UID), "order", obj("stat", stat(order), "nav", nav(order, false), "statTip",
						statTip(order), "countdownTip", "", "deliverysn", Store.str(delivery, "deliverysn"),
						"deliverytitle", Store.str(delivery, "deliverytitle"), "deliverycon", deliveryCon(delivery),
						"deliverytime", time(Store.str(delivery, "deliverytime")), "deliveryurl",
						deliveryUrl(req, delivery), "preNav", Store.str(order, "preNav")), "apply", refundPart(refund),
				"refuse", refundPart(part(order, "refuse"))));
	}
}
