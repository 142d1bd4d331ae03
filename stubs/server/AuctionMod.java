package server;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Auction, auctions
 * (goods of type 3): published by a verified shop (isShop "1") with a start price, a step and an
 * end time from the offered slots; bids (one below the current price plus the step, or the first
 * one below a start price above 0, is refused; an auction asking a deposit needs the buyer's Bail
 * paid; the buyer needs an address); watching; the
 * lists of the market, the buyer and the seller; polishing (doTop, also for self-play items),
 * reminding the winner, editing and republishing, deleting; the server clock; a seller's
 * evaluations. At its end an auction is struck to the highest bid (see MarketMod.settle).
 */
public final class AuctionMod extends MarketMod {

	private static final List<String> ACTS = Arrays.asList("addAuction", "addPrice", "auctionFollow", "auctionNotice",
			"auctionRemoveFollow", "auctionTime", "buyerAuction", "currentTime", "delAuction", "detail", "doEditAuction",
			"doTop", "editAuctionShow", "evaluateList", "getAuctionList", "priceList", "sellerAuction");
	private static final List<String> OPEN = Arrays.asList("currentTime", "detail", "evaluateList", "getAuctionList",
			"priceList", "auctionTime");
	/** The end times offered: on the hour from FIRST_HOUR to LAST_HOUR, today and the next two days. */
	static final int FIRST_HOUR = 10;
	static final int LAST_HOUR = 22;
	static final int DAYS = 3;

	public AuctionMod(Store store) {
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
		case "currentTime":
			return ok("", "currentTime", String.valueOf(System.currentTimeMillis()));
		case "auctionTime":
			return auctionTime();
		case "addAuction":
			return save(req, uid, null);
		case "getAuctionList":
			return auctionList(req, uid);
		case "buyerAuction":
			return buyerAuction(req, uid);
		case "sellerAuction":
			return sellerAuction(req, uid);
		case "evaluateList":
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> row : page(evaluationsOf(req.get("sellerUid")), req.page())) {
				list.add(evaluation(row));
			}
			return ok("", "content", array(list));
		default:
			break;
		}
		Map<String, Object> goods = store.get("goods", req.get("gid"));
		if (goods == null || act.equals("doTop") && isAuction(goods) != req.get("type").equals("3")) {
			return fail("该宝贝不存在");
		} else if (!act.equals("doTop") && !isAuction(goods)) {
			return fail("该拍卖不存在");
		}
		String gid = Store.str(goods, "gid");
		boolean own = uid.equals(goods.get("uid"));
		switch (act) {
		case "detail":
			return detail(req, uid, goods);
		case "priceList":
			List<JSONObject> bids = new ArrayList<JSONObject>();
			for (Map<String, Object> bid : sencePage(bids(gid), req)) {
				bids.add(bid(bid, goods));
			}
			return ok("", "senceTime", senceTime(req), "content", array(bids));
		case "addPrice":
			return addPrice(req, uid, goods);
		case "auctionFollow":
			if (store.first("auctionFollows", "uid", uid, "gid", gid) != null) {
				return fail("您已经设置过提醒了");
			}
			store.insert("auctionFollows", "id", Store.row("uid", uid, "gid", gid, "dateline", Store.now()));
			return ok("设置提醒成功");
		case "auctionRemoveFollow":
			store.delete("auctionFollows", "uid", uid, "gid", gid);
			return ok("已取消提醒");
		default:
			break;
		}
		if (!own) {
			return fail("只能管理自己的宝贝");
		}
		Map<String, Object> order = store.get("orders", Store.str(goods, "ordersn"));
		switch (act) {
		case "doTop":
			if (!onSale(goods)) {
				return fail("只有出售中的宝贝才能擦亮");
			} else if (day(seconds(goods, "topTime")).equals(today())) {
				return fail("今天已经擦亮过了，明天再来吧");
			}
			goods.put("topTime", Store.now());
			return ok("擦亮成功");
		case "auctionNotice":
			if (order == null) {
				return fail("该拍卖还没有成交");
			} else if (!"pay".equals(order.get("state"))) {
				return fail("买家已经付款了");
			}
			goods.put("isNotice", "1");
			notice(Store.str(order, "uid"), uid, "2", Store.str(order, "ordersn"), "4", "卖家提醒您尽快付款", cover(goods), gid);
			return ok("已提醒买家付款");
		case "editAuctionShow":
			return ok("", "content", obj("gid", gid, "uid", uid, "message", Store.str(goods, "message"), "catid",
					Store.str(goods, "catid"), "catname", catname(Store.str(goods, "catid")), "attachment_ids",
					Store.str(goods, "attachment_ids"), "price", Store.str(goods, "startprice"), "pricecarriage",
					Store.str(goods, "pricecarriage"), "stepprice", Store.str(goods, "stepprice"), "isBail",
					Store.str(goods, "isBail"), "isVideo", isVideo(goods), "videoUrl", Store.str(goods, "videoUrl"),
					"attachs", attachsJson(goods)));
		case "doEditAuction":
			if (!editable(goods)) {
				return fail("已有人出价的拍卖不能编辑");
			}
			return save(req, uid, goods);
		default: // delAuction
			if (onSale(goods) && !store.select("bids", "gid", gid).isEmpty()) {
				return fail("已有人出价的拍卖不能删除");
			} else if (order != null && !"closed".equals(order.get("state")) && !"finish".equals(order.get("state"))
					&& !"evaluate".equals(order.get("state"))) {
				return fail("该拍卖的订单还未完成，不能删除");
			}
			store.table("goods").remove(gid);
			return ok("删除成功");
		}
	}

	/** An auction may be edited while nobody bid, or republished after it failed. */
	private boolean editable(Map<String, Object> goods) {
		return onSale(goods) ? store.select("bids", "gid", Store.str(goods, "gid")).isEmpty()
				: "failed".equals(goods.get("state"));
	}

	private JSONObject auctionTime() throws JSONException {
		JSONArray days = new JSONArray();
		Calendar day = Calendar.getInstance();
		long earliest = now() + 3600;
		for (int i = 0; i < DAYS; i++) {
			JSONArray slots = new JSONArray();
			for (int hour = FIRST_HOUR; hour <= LAST_HOUR; hour++) {
				Calendar slot = (Calendar) day.clone();
				slot.set(Calendar.HOUR_OF_DAY, hour);
				slot.set(Calendar.MINUTE, 0);
				slot.set(Calendar.SECOND, 0);
				if (slot.getTimeInMillis() / 1000 >= earliest) {
					slots.put(String.format("%02d:00", hour));
				}
			}
			if (slots.length() > 0) {
				days.put(obj("date", new SimpleDateFormat("MM月dd日", Locale.CHINA).format(day.getTime()), "timeid",
						new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(day.getTime()), "auctionTime", slots));
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return ok("", "content", days);
	}

	/** The end a timeid (yyyyMMdd) and a time (HH:mm) name, in epoch seconds; 0 when they do not. */
	private static long endOf(String timeid, String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.CHINA);
		format.setLenient(false);
		try {
			return format.parse(timeid + " " + time).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Publishes (goods null), edits, or republishes a failed auction. */
	private JSONObject save(Req req, String uid, Map<String, Object> goods) throws JSONException {
		Map<String, Object> shop = shopOf(uid);
		BigDecimal start = amount(req.get("price"));
		BigDecimal step = amount(req.get("stepprice"));
		BigDecimal carriage = amount(req.get("pricecarriage"));
		long end = endOf(req.get("timeid"), req.get("time"));
		List<Object> attachs = attachsOf(req.list("aids"));
		String catid = req.get("catid");
		if (shop == null || !"1".equals(req.user.get("haveSellerInfo"))) {
			return fail("您需要在[我的>我的小店>店铺信息]里面填写姓名、手机号、地址才可以发拍卖哦");
		} else if (!"1".equals(req.user.get("isShop"))) {
			return fail("需要先进行实名认证才可以发拍卖哦~");
		} else if (start == null || start.signum() < 0) {
			return fail("亲，请填写起拍价格");
		} else if (step == null || step.signum() <= 0) {
			return fail("亲，请填写加价幅度");
		} else if (carriage == null || carriage.signum() < 0) {
			return fail("亲，请填个运费吧");
		} else if (end <= now()) {
			return fail("亲，请选择截止时间");
		} else if (req.get("message").isEmpty()) {
			return fail("亲，写个商品描述吧");
		} else if (!isLeaf(catid)) {
			return fail("亲,请选择分类");
		} else if (needsSellerBail(catid) && dec(req.user, "sellerBail").signum() <= 0) {
			return fail("该分类需要缴纳保障金才可发布哦~");
		} else if (attachs == null || attachs.isEmpty()) {
			return fail("亲,请至少选择一张图片");
		}
		boolean add = goods == null;
		if (add) {
			goods = store.insert("goods", "gid", Store.row("uid", uid, "shopid", Store.str(shop, "shopid"), "type", "3",
					"countviews", 0, "openPrice", "1", "strikeuid", "", "ordersn", ""));
		}
		if (!onSale(goods)) { // new, or republished after it failed
			goods.put("dateline", Store.now());
			goods.put("failReason", "");
			goods.put("isNotice", "0");
		}
		goods.put("state", "on");
		goods.put("storage", 1);
		goods.put("message", req.get("message"));
		goods.put("catid", catid);
		goods.put("startprice", yuan(start));
		goods.put("nowprice", yuan(start));
		goods.put("price", yuan(start));
		goods.put("stepprice", yuan(step));
		goods.put("pricecarriage", yuan(carriage));
		goods.put("timeid", req.get("timeid"));
		goods.put("endtime", String.valueOf(end));
		goods.put("isBail", req.get("isBail").equals("1") ? "1" : "0");
		goods.put("videoUrl", req.get("videoUrl"));
		goods.put("attachs", attachs);
		refresh(goods);
		return ok(add ? "发布成功" : "修改成功", "gid", Store.str(goods, "gid"));
	}

	/**
	 * The lowest bid taken now: the current price plus the step; while nobody bid, a start price
	 * above 0 itself (the first bid the app offers).
	 */
	static BigDecimal minimum(Map<String, Object> goods, boolean firstBid) {
		BigDecimal start = dec(goods, "startprice");
		return firstBid && start.signum() > 0 ? start : dec(goods, "nowprice").add(dec(goods, "stepprice"));
	}

	private JSONObject addPrice(Req req, String uid, Map<String, Object> goods) throws JSONException {
		BigDecimal price = amount(req.get("message"));
		String gid = Store.str(goods, "gid");
		List<Map<String, Object>> bids = bids(gid);
		BigDecimal min = minimum(goods, bids.isEmpty());
		String previous = bids.isEmpty() ? "" : Store.str(bids.get(0), "uid");
		if (!onSale(goods)) {
			return fail("拍卖已经结束!");
		} else if (uid.equals(goods.get("uid"))) {
			return fail("不能对自己的拍品出价");
		} else if ("1".equals(goods.get("isBail")) && dec(req.user, "bail").signum() <= 0) {
			return fail("参与该拍卖需要先缴纳保证金");
		} else if (address(uid) == null) {
			return fail("请先添加收货地址");
		} else if (price == null || price.compareTo(min) < 0) {
			return fail("出价不能低于¥" + yuan(min));
		}
		store.insert("bids", "id", Store.row("gid", gid, "uid", uid, "price", yuan(price), "dateline", Store.now()));
		goods.put("nowprice", yuan(price));
		refresh(goods);
		notice(Store.str(goods, "uid"), uid, "1", gid, "3", "对您的拍品出价¥" + yuan(price), cover(goods), gid);
		if (!previous.isEmpty() && !previous.equals(uid)) {
			notice(previous, uid, "2", gid, "3", "您的出价已被超过，当前价¥" + yuan(price), cover(goods), gid);
		}
		return ok("出价成功");
	}

	private JSONObject bid(Map<String, Object> bid, Map<String, Object> goods) throws JSONException {
		Map<String, Object> user = store.user(Store.str(bid, "uid"));
		List<Map<String, Object>> bids = bids(Store.str(goods, "gid"));
		return obj("uid", Store.str(bid, "uid"), "auctionTime", time(Store.str(bid, "dateline")), "avatar",
				Store.str(user, "avatar"), "uname", Store.str(user, "uname"), "message", "¥" + Store.str(bid, "price"),
				"isTop", !bids.isEmpty() && bids.get(0) == bid ? "1" : "0");
	}

	private JSONObject detail(Req req, String uid, Map<String, Object> goods) throws JSONException {
		String gid = Store.str(goods, "gid");
		String owner = Store.str(goods, "uid");
		if (!uid.equals(owner)) {
			goods.put("countviews", Store.num(goods, "countviews") + 1);
		}
		Map<String, Object> user = store.user(owner);
		Map<String, Object> shop = store.get("shops", Store.str(goods, "shopid"));
		String shopid = Store.str(shop, "shopid");
		boolean bail = "1".equals(goods.get("isBail"));
		String isValid = "0";
		String validMsg = "";
		if (uid.equals(owner)) {
			isValid = "3";
			validMsg = "不能参与自己的拍卖";
		} else if (bail && !uid.isEmpty() && dec(req.user, "bail").signum() <= 0) {
			isValid = "1";
			validMsg = "参与该拍卖需要缴纳保证金¥" + yuan(BUYER_BAIL) + "，是否去缴纳？";
		}
		List<JSONObject> post = new ArrayList<JSONObject>();
		for (Map<String, Object> bid : page(bids(gid), req.page())) {
			post.add(bid(bid, goods));
		}
		JSONObject content = obj("gid", gid, "shopid", shopid, "uid", owner, "message", Store.str(goods, "message"),
				"dateline", time(Store.str(goods, "dateline")), "isBiding", Store.str(goods, "isBiding"), "pricecarriage",
				Store.str(goods, "pricecarriage"), "isPost", Store.str(goods, "isPost"), "isVideo", isVideo(goods),
				"strikeuid", Store.str(goods, "strikeuid"), "startprice", Store.str(goods, "startprice"), "stepprice",
				Store.str(goods, "stepprice"), "nowprice", Store.str(goods, "nowprice"), "endtime",
				fullTime(seconds(goods, "endtime")), "priceNum", String.valueOf(store.select("bids", "gid", gid).size()),
				"followNum", String.valueOf(store.select("auctionFollows", "gid", gid).size()), "popularity",
				String.valueOf(Store.num(goods, "countviews")), "status", onSale(goods) ? "1" : "2", "logo",
				Store.str(shop, "logo"), "title", Store.str(shop, "title"), "isRealName", realName(shop), "evaluateNum",
				String.valueOf(evaluationsOf(owner).size()), "collectNum", String.valueOf(shopCollects(shopid)),
				"isCollect", collectsShop(uid, shopid) ? "1" : "0", "avatar", Store.str(user, "avatar"), "uname",
				Store.str(user, "uname"), "isEnd", isEnd(goods), "isFollow",
				!uid.isEmpty() && store.first("auctionFollows", "uid", uid, "gid", gid) != null ? "1" : "0", "isAddress",
				!uid.isEmpty() && address(uid) != null, "bailAmount", bail ? yuan(BUYER_BAIL) : "0.00", "isValid", isValid,
				"validMsg", validMsg, "ordersn", Store.str(goods, "ordersn"), "havePacket", havePacket(goods), "manager",
				isManager(req.user) ? "1" : "0", "attachs", attachsJson(goods), "post", array(post), "evaluateList",
				evaluations(owner, 3), "recommendList", recommendList(goods), "icon", icons(), "sellerIcon", icons(),
				"allRule", allRule(req));
		share(content, req, goods);
		return ok("", "content", content);
	}

	private JSONObject auctionList(Req req, String uid) throws JSONException {
		String type = req.get("type");
		String catid = req.get("catid");
		String word = req.get("keyWord");
		if (catid.isEmpty() || catid.equals("0")) {
			searched(uid, "3", word);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> goods : store.select("goods", "type", "3", "state", "on")) {
			boolean inCategory = !catid.isEmpty() && !catid.equals("0") ? catids(catid).contains(Store.str(goods, "catid"))
					: word.isEmpty() || Store.str(goods, "message").contains(word)
							|| catname(Store.str(goods, "catid")).contains(word);
			if (inCategory) {
				list.add(goods);
			}
		}
		if (type.equals("finish")) {
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.compare(seconds(a, "endtime"), seconds(b, "endtime"));
				}
			});
		} else if (type.equals("latest")) {
			list = newestFirst(list);
		} else {
			byFreshness(list);
		}
		List<JSONObject> cards = new ArrayList<JSONObject>();
		for (Map<String, Object> goods : sencePage(list, req)) {
			cards.add(auctionCard(goods, uid));
		}
		return ok("", "senceTime", senceTime(req), "content", array(cards));
	}

	private JSONObject summary(Map<String, Object> goods) throws JSONException {
		String gid = Store.str(goods, "gid");
		return obj("gid", gid, "nowprice", Store.str(goods, "nowprice"), "endtime", fullTime(seconds(goods, "endtime")),
				"priceNum", String.valueOf(store.select("bids", "gid", gid).size()), "followNum",
				String.valueOf(store.select("auctionFollows", "gid", gid).size()), "popularity",
				String.valueOf(Store.num(goods, "countviews")), "thumb", cover(goods), "message",
				Store.str(goods, "message"), "isEnd", isEnd(goods));
	}

	/** The auctions the buyer watches (follow) or bid on (join), the latest first. */
	private JSONObject buyerAuction(Req req, String uid) throws JSONException {
		boolean join = req.get("action").equals("join");
		List<Map<String, Object>> rows = newestFirst(store.select(join ? "bids" : "auctionFollows", "uid", uid));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> goods = store.get("goods", Store.str(row, "gid"));
			if (goods != null && !items.contains(goods)) {
				items.add(goods);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> goods : page(items, req.page())) {
			list.add(summary(goods));
		}
		return ok("", "content", array(list));
	}

	/** The seller's auctions running (ing), struck (trade) or failed (fail). */
	private JSONObject sellerAuction(Req req, String uid) throws JSONException {
		String action = req.get("action");
		String state = action.equals("trade") ? "sold" : action.equals("fail") ? "failed" : "on";
		List<Map<String, Object>> items = newestFirst(store.select("goods", "uid", uid, "type", "3", "state", state));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> goods : page(items, req.page())) {
			JSONObject item = summary(goods);
			String dealer = Store.str(goods, "strikeuid");
			Map<String, Object> order = store.get("orders", Store.str(goods, "ordersn"));
			item.put("isEdit", editable(goods) ? "1" : "0");
			item.put("time", order == null ? time(Store.str(goods, "dateline")) : time(Store.str(order, "dateline")));
			item.put("dealerUid", dealer);
			item.put("dealerName", Store.str(store.user(dealer), "uname"));
			item.put("vaild", day(seconds(goods, "topTime")).equals(today()) ? "1" : "0");
			item.put("failReason", Store.str(goods, "failReason"));
			item.put("isNotice", order == null || !"pay".equals(order.get("state")) ? "1" : Store.str(goods, "isNotice"));
			list.add(share(item, req, goods));
		}
		return ok("", "content", array(list));
	}
}
