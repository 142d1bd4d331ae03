package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Seller, the
 * seller's side of market orders: the lists and details, changing the price of an unpaid order,
 * shipping (with a courier or face to face), reminding the buyer, agreeing to a refund (goods
 * shipped: the buyer sends them back first; else, or once they are back, the amount goes to the
 * buyer's wallet) or refusing it, and the evaluations (reading one, answering it once).
 */
public final class SellerMod extends MarketMod {

	private static final List<String> ACTS = Arrays.asList("agreeRefund", "changePirce", "deliverGoods", "evaluateDetail",
			"evaluateOrder", "orderDetail", "orderList", "orderNotice", "refuseConfirm");

	public SellerMod(Store store) {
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
		if (act.equals("orderList")) {
			return orderList(req, uid);
		} else if (act.equals("evaluateDetail")) {
			Map<String, Object> order = store.get("orders", req.get("ordersn"));
			Map<String, Object> row = store.first("evaluates", "ordersn", req.get("ordersn"));
			if (order == null || !uid.equals(order.get("uid")) && !uid.equals(order.get("selleruid"))) {
				return fail("订单不存在");
			} else if (row == null) {
				return fail("该订单还没有评价");
			}
			JSONObject evaluation = evaluation(row);
			return ok("", "content", obj("gid", evaluation.get("gid"), "ordersn", evaluation.get("ordersn"), "buyeruid",
					evaluation.get("buyeruid"), "level", evaluation.get("level"), "message", evaluation.get("message"),
					"selleruid", evaluation.get("selleruid"), "post", evaluation.get("post"), "attachs",
					evaluation.get("attachs")));
		}
		Map<String, Object> order = order(req, true);
		if (order == null) {
			return fail("订单不存在");
		}
		String ordersn = Store.str(order, "ordersn");
		String state = Store.str(order, "state");
		switch (act) {
		case "orderDetail":
			return orderDetail(req, order);
		case "changePirce":
			BigDecimal product = amount(req.get("priceproduct"));
			BigDecimal carriage = amount(req.get("pricecarriage"));
			if (!state.equals("pay") || "1".equals(order.get("paid"))) {
				return fail("只能修改待付款订单的价格");
			} else if (!Store.str(order, "couponid").isEmpty()) {
				return fail("买家已使用优惠券，不能改价");
			} else if (product == null || carriage == null || product.compareTo(new BigDecimal("0.01")) < 0
					|| carriage.signum() < 0) {
				return fail("价格不能为空！");
			}
			order.put("price", yuan(product.divide(new BigDecimal(Store.num(order, "num")), 2, RoundingMode.HALF_UP)));
			order.put("pricecarriage", yuan(carriage));
			order.put("sum", yuan(product.add(carriage)));
			order.remove("prepay_id");
			move(order, "pay", uid, "卖家修改了订单价格，共¥" + yuan(product.add(carriage)));
			return ok("改价成功", "content", obj());
		case "deliverGoods":
			boolean courier = !req.get("deliverytype").equals("0");
			if (!state.equals("send")) {
				return fail("该订单不在待发货中");
			} else if (courier && req.get("deliverytitle").isEmpty()) {
				return fail("请输入快递公司名称！");
			} else if (courier && req.get("deliverysn").isEmpty()) {
				return fail("请输入快递单号");
			}
			order.put("deliverytitle", courier ? req.get("deliverytitle") : "");
			order.put("deliverysn", courier ? req.get("deliverysn") : "");
			order.put("deliverytype", courier ? "1" : "0");
			order.put("deliverytime", Store.now());
			order.put("sendTime", Store.now());
			move(order, "take", uid, "卖家已发货");
			return ok("发货成功", "content", obj("deliveryInfo", obj("deliverytit", Store.str(order, "deliverytitle"),
					"deliverysn", Store.str(order, "deliverysn"))));
		case "orderNotice":
			if (state.equals("pay")) {
				notice(Store.str(order, "uid"), uid, "2", ordersn, "4", "卖家提醒您尽快付款", Store.str(order, "thumb"),
						Store.str(order, "gid"));
				return ok("已提醒买家付款");
			} else if (state.equals("take")) {
				notice(Store.str(order, "uid"), uid, "2", ordersn, "4", "卖家提醒您确认收货", Store.str(order, "thumb"),
						Store.str(order, "gid"));
				return ok("已提醒买家收货");
			}
			return fail("该订单不需要提醒");
		case "agreeRefund":
			String stat = Store.str(order, "stat");
			if (!state.equals("refund") || !stat.equals("30") && !stat.equals("32")) {
				return fail("该订单没有待处理的退款申请");
			} else if (stat.equals("30") && "take".equals(order.get("preNav"))) {
				order.put("stat", "31");
				move(order, "refund", uid, "卖家同意了您的退款申请，请退货");
				return ok("已同意退款，请等待买家退货");
			}
			order.put("stat", "34");
			store.addMoney(Store.str(order, "uid"), dec(part(order, "refund"), "amount"), "退款", "订单" + ordersn + "退款");
			move(order, "refund", uid, "卖家已退款，款项已退回您的零钱");
			return ok("已退款，款项已退回买家零钱");
		case "refuseConfirm":
			List<String> aids = req.list("aids");
			List<Object> attachs = attachsOf(aids);
			if (!state.equals("refund") || !"30".equals(order.get("stat"))) {
				return fail("该订单没有待处理的退款申请");
			} else if (req.get("reason").isEmpty()) {
				return fail("请选择拒绝原因");
			} else if (attachs == null) {
				return fail("图片上传失败，请重新上传");
			}
			order.put("refuse", Store.row("reason", req.get("reason"), "reaMessage", req.get("reaMessage"), "aids",
					String.join(",", aids), "attachs", paths(attachs), "dateline", Store.now()));
			order.put("stat", "33");
			move(order, "refund", uid, "卖家拒绝了您的退款申请");
			return ok("已拒绝退款");
		default: // evaluateOrder: the seller answers the buyer's evaluation
			Map<String, Object> row = store.first("evaluates", "ordersn", ordersn);
			if (row == null) {
				return fail("该订单还没有评价");
			} else if (!Store.str(row, "post").isEmpty()) {
				return fail("您已经回复过了");
			} else if (req.get("post").isEmpty()) {
				return fail("请给买家一个回复吧~");
			}
			row.put("post", req.get("post"));
			row.put("postTime", Store.now());
			notice(Store.str(order, "uid"), uid, "2", ordersn, "4", "卖家回复了您的评价：" + req.get("post"),
					Store.str(order, "thumb"), Store.str(order, "gid"));
			return ok("回复成功");
		}
	}

	/** The seller's orders of a tab: pay, send, take, finish (received, rated or not), refund. */
	private JSONObject orderList(Req req, String uid) throws JSONException {
		String nav = req.get("nav");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : store.select("orders", "selleruid", uid)) {
			if (nav.isEmpty() || nav.equals(nav(order, true))) {
				rows.add(order);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> order : page(newestFirst(rows), req.page())) {
			list.add(obj("ordersn", Store.str(order, "ordersn"), "dateline", time(Store.str(order, "dateline")),
					"buy_username", Store.str(store.user(Store.str(order, "uid")), "uname"), "price",
					Store.str(order, "price"), "title", Store.str(order, "title"), "thumb", Store.str(order, "thumb"),
					"num", Store.str(order, "num"), "sum", Store.str(order, "sum"), "stat", stat(order), "statTip",
					statTip(order), "preNav", Store.str(order, "preNav"), "deliveryurl", deliveryUrl(req, order)));
		}
		ordersSeen(uid);
		return ok("", "content", obj("list", array(list)));
	}

	private JSONObject orderDetail(Req req, Map<String, Object> order) throws JSONException {
		Map<String, Object> shop = store.get("shops", Store.str(order, "shopid"));
		Map<String, Object> seller = store.user(Store.str(order, "selleruid"));
		JSONObject apply = refundPart(part(order, "refund"));
		orderSeen(req.uid(), order);
		return ok("", "content", obj("userInfo", obj("buyerUid", Store.str(order, "uid"), "buyerAddress",
				Store.str(order, "buyerAddress"), "buyerName", Store.str(order, "buyerName"), "mobile",
				Store.str(order, "mobile"), "buyerMessage", Store.str(order, "message"), "officialuid", OFFICIAL_UID),
				"goods", BuyerMod.goodsPart(order), "order", BuyerMod.orderPart(req, order, true), "shopInfo", obj(
						"shopid", Store.str(order, "shopid"), "title", Store.str(shop, "title"), "logo",
						Store.str(shop, "logo")), "apply", apply, "refuse", refundPart(part(order, "refuse")),
				"sellerInfo", obj("sellerAddress", ShopMod.sellerAddress(seller), "sellerName",
						Store.str(shop, "relName"), "sellerMobile", Store.str(seller, "sellerMobile"))));
	}
}
