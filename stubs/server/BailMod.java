package server;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Bail, the buyer's
 * auction deposit (BUYER_BAIL, needed to bid on an auction that asks for one) and, with type
 * "seller", the seller's honesty deposit (SELLER_BAIL, needed to publish auctions in some
 * categories): paid from the wallet (payBail) or through a WeChat prepay (startPay; the app
 * reports no result for it, so it stays unpaid here), and taken back to the wallet when nothing
 * holds it (an auction running with the buyer's bid or the seller's goods, or its order unpaid).
 */
public final class BailMod extends MarketMod {

	private static final List<String> ACTS = Arrays.asList("bailDeposit", "bailShow", "payBail", "sellerBailDeposit",
			"sellerBailShow", "startPay");

	public BailMod(Store store) {
		super(store);
	}

	@Override
	protected JSONObject act(String act, Req req) throws JSONException {
		if (!ACTS.contains(act)) {
			return null;
		} else if (req.user == null) {
			return notLoggedIn();
		}
		Map<String, Object> user = req.user;
		String uid = req.uid();
		boolean seller = act.startsWith("seller") || req.get("type").equals("seller");
		String field = seller ? "sellerBail" : "bail";
		BigDecimal amount = seller ? SELLER_BAIL : BUYER_BAIL;
		boolean paid = dec(user, field).signum() > 0;
		String title = seller ? "诚信保障金" : "保证金";
		switch (act) {
		case "bailShow":
		case "sellerBailShow":
			JSONObject content = obj("isEnough", dec(user, "money").compareTo(amount) >= 0 ? "1" : "0", "isBail",
					paid ? "1" : "0", "isDeposit", paid && !held(uid, seller) ? "1" : "0");
			if (seller) {
				content.put("sellerBail", yuan(dec(user, field)));
			}
			return ok("", "content", content);
		case "payBail":
			if (paid) {
				return fail("您已经缴纳过" + title + "了");
			} else if (seller && shopOf(uid) == null) {
				return fail("请先在[我的>我的小店>店铺信息]里面填写店铺信息");
			} else if (!store.addMoney(uid, amount.negate(), "缴纳" + title, "从零钱缴纳" + title)) {
				return fail("零钱余额不足");
			}
			user.put(field, yuan(amount));
			return ok(title + "缴纳成功");
		case "startPay":
			if (paid) {
				return fail("您已经缴纳过" + title + "了");
			}
			String ordersn = newOrdersn();
			String prepay = newPrepay();
			store.table("bailPays").put(ordersn, Store.row("ordersn", ordersn, "uid", uid, "type",
					seller ? "seller" : "buyer", "amount", yuan(amount), "prepay_id", prepay, "dateline", Store.now()));
			return ok("", "content", prepayContent(ordersn, prepay));
		default: // bailDeposit, sellerBailDeposit
			if (!paid) {
				return fail("您还没有缴纳" + title);
			} else if (held(uid, seller)) {
				return fail(seller ? "您还有进行中的拍卖或未完成的订单，暂不能提现"
						: "您还有进行中的竞拍或未付款的拍卖订单，暂不能提现");
			}
			store.addMoney(uid, dec(user, field), title + "退回", title + "转至零钱");
			user.put(field, "0.00");
			return ok(title + "已转至零钱账户");
		}
	}

	/**
	 * Whether the deposit is held: the buyer bids on a running auction or owes a struck one; the
	 * seller has a running auction or an order not done.
	 */
	private boolean held(String uid, boolean seller) {
		if (seller) {
			if (!store.select("goods", "uid", uid, "type", "3", "state", "on").isEmpty()) {
				return true;
			}
			for (Map<String, Object> order : store.select("orders", "selleruid", uid)) {
				String state = Store.str(order, "state");
				if (!state.equals("closed") && !state.equals("finish") && !state.equals("evaluate")) {
					return true;
				}
			}
			return false;
		}
		for (Map<String, Object> bid : store.select("bids", "uid", uid)) {
			if (onSale(store.get("goods", Store.str(bid, "gid")))) {
				return true;
			}
		}
		return !store.select("orders", "uid", uid, "type", "3", "state", "pay").isEmpty();
	}
}
