package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Activity, the
 * market campaigns an operator sets up: the new-user, coupon and flash-sale offers (actType 1, 2,
 * 3), the gold-paid auction and the 0元购 shares. The campaign goods are rows of the market's goods
 * table (see MarketMod: the auction one of type 3 with startprice, stepprice, nowprice, endtime,
 * state on); bids go to the market's bids table, so the market strikes the auction at its end to
 * the last (highest) bidder. The campaign's own tables:
 * <pre>
 * activities  gaid → gaid, actType, title, url, shareTitle, shareMessage, shareImage, shareUrl
 * actGoods    gid → gid, gaid; for the auction stepGold:int (gold a bid costs), stepSeconds:int
 *             (a bid keeps the auction open at least that long), starttime (epoch seconds)
 * shares      uid, kind (vip: unlocks buying a new-user or coupon offer; zero), infoid (gid), dateline
 * </pre>
 * The campaigns themselves are the operator's rows in operator.json, listed in gaid order (the
 * loader keys the rows 1, 2, 3 …). Their web pages (index.php?app=wap&mod=Activity&act=…&gaid=…),
 * which the app shows in its browsers and whose links it opens itself, are made by page.
 */
public final class ActivityMod extends MarketMod {

	static final List<String> ACTS = Arrays.asList("addPrice", "decAuctionDetail", "priceList", "refresh", "shareInfo",
			"vipGoodsDetail", "vipShareCallback", "zeroShareCallback", "zeroShareInfo");

	public ActivityMod(Store store) {
		super(store);
	}

	@Override
	protected JSONObject act(String act, Req req) throws JSONException {
		if (!ACTS.contains(act)) {
			return null;
		} else if (req.user == null && (act.equals("addPrice") || act.endsWith("Callback"))) {
			return notLoggedIn();
		}
		String uid = req.uid();
		Map<String, Object> goods = store.get("goods", req.get("gid"));
		if (goods == null && !act.equals("shareInfo")) {
			return fail("该商品不存在");
		}
		switch (act) {
		case "shareInfo":
			return shareInfo(req);
		case "vipGoodsDetail":
			return vipGoodsDetail(req, uid, goods);
		case "vipShareCallback":
		case "zeroShareCallback":
			store.insert("shares", "id", Store.row("uid", uid, "kind", act.startsWith("vip") ? "vip" : "zero", "infoid",
					req.get("gid"), "dateline", Store.now()));
			return ok("分享成功");
		case "zeroShareInfo":
			Map<String, Object> activity = activityOf(req.get("gid"));
			JSONObject content = obj("gid", req.get("gid"), "shareTitle", activity != null ? Store.str(activity,
					"shareTitle") : Store.str(goods, "message"), "shareMessage", Store.str(goods, "message"), "shareImage",
					cover(goods), "shareUrl", req.base + "/index.php?app=wap&mod=Activity&act=zeroGoods&gid=" + req.get("gid"));
			return ok("", "content", content);
		case "decAuctionDetail":
			return auctionDetail(req, uid, goods);
		case "refresh":
			return ok("", "content", obj("nowprice", Store.str(goods, "nowprice"), "endtime",
					fullTime(seconds(goods, "endtime")), "priceNum", String.valueOf(bidders(goods)), "isEnd", isEnd(goods),
					"post", array(bidList(goods, 1))));
		case "priceList":
			return ok("", "content", array(bidList(goods, req.page())), "senceTime", senceTime(req));
		default: // addPrice
			return addPrice(req, uid, goods);
		}
	}

	private Map<String, Object> activityOf(String gid) {
		return store.get("activities", Store.str(store.get("actGoods", gid), "gaid"));
	}

	/** The share of a campaign, or of one of its goods (gid). */
	private JSONObject shareInfo(Req req) throws JSONException {
		String gaid = req.get("gaid");
		Map<String, Object> activity = store.get("activities", gaid);
		if (activity == null) {
			return fail("该活动不存在");
		}
		Map<String, Object> goods = store.get("goods", req.get("gid"));
		JSONObject content = obj("gaid", gaid, "shareTitle", Store.str(activity, "shareTitle"), "shareMessage",
				goods != null ? Store.str(goods, "message") : Store.str(activity, "shareMessage"), "shareUrl",
				goods != null ? req.base + "/index.php?app=wap&mod=Activity&act=goods&gaid=" + gaid + "&gid="
						+ req.get("gid") : Store.str(activity, "shareUrl").isEmpty() ? Store.str(activity, "url")
						: Store.str(activity, "shareUrl"), "shareImage", goods != null ? cover(goods)
						: Store.str(activity, "shareImage"));
		return ok("", "content", content);
	}

	/**
	 * May the user take the campaign's offer: the new-user one (actType 1) only who has no order
	 * yet; and may he buy the goods now: not bought yet and, but for flash sales (3), shared first.
	 */
	private String[] rights(String uid, String gid, String actType) {
		if (uid.isEmpty()) {
			return new String[] { "0", "0" };
		}
		boolean rule = !actType.equals("1") || store.first("orders", "uid", uid) == null;
		boolean right = store.first("orders", "uid", uid, "gid", gid) == null
				&& (actType.equals("3") || store.first("shares", "uid", uid, "kind", "vip", "infoid", gid) != null);
		return new String[] { rule ? "1" : "0", right ? "1" : "0" };
	}

	private JSONObject vipGoodsDetail(Req req, String uid, Map<String, Object> goods) throws JSONException {
		String gid = Store.str(goods, "gid");
		Map<String, Object> activity = activityOf(gid);
		if (activity == null) {
			return fail("该商品不在活动中");
		}
		goods.put("countviews", Store.num(goods, "countviews") + 1);
		String actType = Store.str(activity, "actType");
		String[] rights = rights(uid, gid, actType);
		String seller = Store.str(goods, "uid");
		Map<String, Object> owner = store.user(seller);
		String shopid = Store.str(goods, "shopid");
		Map<String, Object> shop = store.get("shops", shopid);
		JSONObject content = obj("gid", gid, "shopid", shopid, "catid", Store.str(goods, "catid"), "storage",
				String.valueOf(Store.num(goods, "storage")), "uid", seller, "message", Store.str(goods, "message"), "cover",
				cover(goods), "countviews", String.valueOf(Store.num(goods, "countviews")), "dateline",
				time(Store.str(goods, "dateline")), "price", Store.str(goods, "price"), "pricecarriage",
				Store.str(goods, "pricecarriage"), "isPost", Store.str(goods, "isPost"), "avatar", Store.str(owner, "avatar"),
				"uname", Store.str(owner, "uname"), "isShopFollow", collectsShop(uid, shopid) ? "1" : "0", "gaid",
				Store.str(activity, "gaid"), "isRuleActUser", rights[0], "isRightBuy", rights[1], "actType", actType,
				"sellerUid", seller, "logo", Store.str(shop, "logo"), "isRealName", realName(shop), "title",
				Store.str(shop, "title"), "shopFollowNum", String.valueOf(shopCollects(shopid)), "evaluateNum",
				String.valueOf(evaluationsOf(seller).size()), "isAddress", address(uid) != null, "attachs",
				attachsJson(goods), "evaluateList", evaluations(seller, 3), "icon", icons());
		share(content, req, goods);
		content.put("shareTitle", Store.str(activity, "shareTitle").isEmpty() ? Store.str(shop, "title")
				: Store.str(activity, "shareTitle"));
		return ok("", "content", content, "senceTime", Store.now());
	}

	// ---- the gold-paid auction

	private int bidders(Map<String, Object> goods) {
		Set<String> uids = new LinkedHashSet<String>();
		for (Map<String, Object> bid : bids(Store.str(goods, "gid"))) {
			uids.add(Store.str(bid, "uid"));
		}
		return uids.size();
	}

	/** The bids, newest (highest) first, one page: {uid, auctionTime, avatar, uname, message, isTop}. */
	private List<JSONObject> bidList(Map<String, Object> goods, int page) throws JSONException {
		List<Map<String, Object>> bids = bids(Store.str(goods, "gid"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> bid : page(bids, page)) {
			Map<String, Object> user = store.user(Store.str(bid, "uid"));
			list.add(obj("uid", Store.str(bid, "uid"), "auctionTime", time(Store.str(bid, "dateline")), "avatar",
					Store.str(user, "avatar"), "uname", Store.str(user, "uname"), "message", "出价¥" + Store.str(bid, "price"),
					"isTop", bid == bids.get(0) ? "1" : "0"));
		}
		return list;
	}

	/** Whether the user may bid: "0" yes, "3" (with the reason) no. */
	private String[] valid(String uid, Map<String, Object> goods) {
		Map<String, Object> activity = activityOf(Store.str(goods, "gid"));
		if (!uid.isEmpty() && "1".equals(Store.str(activity, "actType")) && store.first("orders", "uid", uid) != null
				&& store.first("bids", "gid", Store.str(goods, "gid"), "uid", uid) == null) {
			return new String[] { "3", "本活动仅限新用户参与" };
		}
		return new String[] { "0", "" };
	}

	private JSONObject auctionDetail(Req req, String uid, Map<String, Object> goods) throws JSONException {
		String gid = Store.str(goods, "gid");
		Map<String, Object> act = store.get("actGoods", gid);
		if (act == null || !isAuction(goods)) {
			return fail("该拍卖不在活动中");
		}
		goods.put("countviews", Store.num(goods, "countviews") + 1);
		String seller = Store.str(goods, "uid");
		Map<String, Object> owner = store.user(seller);
		String shopid = Store.str(goods, "shopid");
		Map<String, Object> shop = store.get("shops", shopid);
		String[] valid = valid(uid, goods);
		JSONObject content = obj("gid", gid, "uid", seller, "message", Store.str(goods, "message"), "isBiding",
				onSale(goods) ? "1" : "0", "pricecarriage", Store.str(goods, "pricecarriage"), "isPost",
				Store.str(goods, "isPost"), "shopid", shopid, "isVideo", isVideo(goods), "strikeuid",
				Store.str(goods, "strikeuid"), "ordersn", uid.equals(goods.get("strikeuid")) ? Store.str(goods, "ordersn")
						: "", "startprice", Store.str(goods, "startprice"), "stepprice", Store.str(goods, "stepprice"),
				"nowprice", Store.str(goods, "nowprice"), "stepGold", String.valueOf(Store.num(act, "stepGold")),
				"stepSeconds", String.valueOf(Store.num(act, "stepSeconds")), "starttime",
				fullTime(Math.max(seconds(act, "starttime"), seconds(goods, "dateline"))), "endtime",
				fullTime(seconds(goods, "endtime")), "priceNum", String.valueOf(bidders(goods)), "status",
				onSale(goods) ? "1" : "2", "logo", Store.str(shop, "logo"), "title", Store.str(shop, "title"), "isRealName",
				realName(shop), "isEnd", isEnd(goods), "isFollow", collectsShop(uid, shopid) ? "1" : "0", "isAddress",
				address(uid) != null, "isValid", valid[0], "validMsg", valid[1], "collectNum",
				String.valueOf(store.select("auctionFollows", "gid", gid).size()), "isCollect",
				!uid.isEmpty() && store.first("auctionFollows", "uid", uid, "gid", gid) != null ? "1" : "0", "avatar",
				Store.str(owner, "avatar"), "uname", Store.str(owner, "uname"), "havePacket",
				store.first("packets", "gid", gid) != null ? "1" : "0", "evaluateNum",
				String.valueOf(evaluationsOf(seller).size()), "attachs", attachsJson(goods), "post",
				array(bidList(goods, req.page())), "icon", icons());
		share(content, req, goods);
		return ok("", "content", content);
	}

	/** A bid: costs stepGold gold, the start price or stepprice more than the last, keeps the auction open stepSeconds more. */
	private JSONObject addPrice(Req req, String uid, Map<String, Object> goods) throws JSONException {
		String gid = Store.str(goods, "gid");
		Map<String, Object> act = store.get("actGoods", gid);
		List<Map<String, Object>> bids = bids(gid);
		int gold = Store.num(act, "stepGold");
		String[] valid = valid(uid, goods);
		if (act == null || !isAuction(goods)) {
			return fail("该拍卖不在活动中");
		} else if (!onSale(goods)) {
			return fail("拍卖已经结束!");
		} else if (now() < seconds(act, "starttime")) {
			return fail("活动还未开始");
		} else if (uid.equals(goods.get("uid"))) {
			return fail("不能参与自己的拍卖");
		} else if (!valid[0].equals("0")) {
			return fail(valid[1]);
		} else if (!bids.isEmpty() && uid.equals(bids.get(0).get("uid"))) {
			return fail("您已是最高出价");
		} else if (Store.num(req.user, "gold") < gold) {
			return fail("元宝不足");
		}
		req.user.put("gold", Store.num(req.user, "gold") - gold);
		BigDecimal price = bids.isEmpty() ? dec(goods, "startprice") : dec(goods, "nowprice").add(dec(goods, "stepprice"));
		store.insert("bids", "id", Store.row("gid", gid, "uid", uid, "price", yuan(price), "dateline", Store.now()));
		goods.put("nowprice", yuan(price));
		goods.put("endtime", String.valueOf(Math.max(seconds(goods, "endtime"), now() + Store.num(act, "stepSeconds"))));
		refresh(goods);
		return ok("出价成功");
	}

	// ---- the campaign pages

	/**
	 * A campaign's web page, or null when the request is for another page: the goods of campaign
	 * gaid, each a link the app opens: for the 0元购 list (act=zeroGoodsList) its share
	 * (act=zeroShare&gid=…&callback=1), and a link to add an address (act=setAddress) when the user
	 * has none; for the others the goods (act=goods&gaid=…&gid=…). act=zeroUserJoinList: the goods
	 * whose 0元购 share the user made.
	 */
	static String page(Store store, Req req) {
		Map<String, Object> activity = store.get("activities", req.get("gaid"));
		String uid = req.uid();
		String link = req.base + "/index.php?app=wap&mod=Activity";
		StringBuilder items = new StringBuilder();
		String title;
		if (!"Activity".equals(req.mod)) {
			return null;
		} else if (req.act.equals("zeroUserJoinList")) {
			title = "我的参与";
			for (Map<String, Object> share : store.select("shares", "uid", uid, "kind", "zero")) {
				items.append("<li>").append(escape(Store.str(store.get("goods", Store.str(share, "infoid")), "message")))
						.append("</li>");
			}
		} else if (activity != null) {
			title = Store.str(activity, "title");
			boolean zero = req.act.equals("zeroGoodsList");
			for (Map<String, Object> act : store.select("actGoods", "gaid", req.get("gaid"))) {
				String gid = Store.str(act, "gid");
				String href = zero ? link + "&act=zeroShare&gid=" + gid + "&callback=1" : link + "&act=goods&gaid="
						+ req.get("gaid") + "&gid=" + gid;
				items.append("<li><a href=\"").append(escape(href)).append("\">")
						.append(escape(Store.str(store.get("goods", gid), "message"))).append("</a></li>");
			}
			if (zero && !uid.isEmpty() && store.first("addresses", "uid", uid) == null) {
				items.append("<li><a href=\"").append(escape(link + "&act=setAddress")).append("\">填写收货地址</a></li>");
			}
		} else {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body><ul>" + items + "</ul></body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
