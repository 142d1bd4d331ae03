package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): what the market and
 * service mods (Shop, Goods, selfPlay, Auction, Buyer, Seller, Bail, Service) share: the rows
 * they keep, the states of an order and the shapes several answers repeat.
 * Each of them first brings the market up to date (settle): orders that Pay/confirmPay marked paid
 * wait for shipping, auctions past their end are struck to the highest bidder (an order of type 3)
 * or fail, claimed coupons past their end expire. (mod=Common's market acts are answered by
 * CommonMod, marketScore, and CommonThreadMod, callbackShare.)
 *
 * Rows of the tables Store lists, with the fields the market adds:
 * <pre>
 * shops       shopid, uid, title, logo, isRealName ("1" once the real name is verified), cover,
 *             dateline, isChange ("1" once renamed), pricecarriage, relName, idCard, realAids
 * goods       gid, uid, shopid, type ("1" fixed price, "2" self-play, "3" auction), message, price,
 *             dateline, attachs [ {aid, attachment} ], isBiding, postNum, niceNum, tip,
 *             attachment_ids, countviews, isPost ("1" free shipping), and catid, storage,
 *             pricecarriage, openPrice ("1" priced, "2" offers only), videoUrl, state ("on",
 *             "off" unshelved, "sold", "failed" unsold auction), strikeuid, ordersn (the buyer and
 *             the order that took the last of it), soldPid (the offer sold to), topTime (polished);
 *             auctions: startprice, stepprice, nowprice, endtime (epoch seconds), timeid, isBail,
 *             isNotice ("1" once the winner was reminded to pay), failReason
 * orders      ordersn, uid (buyer), gid, title, num, thumb, price, sum, and selleruid, shopid, type,
 *             pricecarriage, couponid, couponAmount, message, buyerName, mobile, buyerAddress,
 *             dateline, state (pay, send, take, evaluate, finish, refund, closed), stat, preNav,
 *             sendTime, deliverytitle, deliverysn, deliverytype, deliverytime, finishTime,
 *             paytime, refund {reason, reaMessage, priceproduct, pricecarriage, amount, mistake,
 *             aids, attachs [path]}, refuse {reason, reaMessage, aids, attachs}, returnDelivery
 *             {deliverytitle, deliverysn, deliverytype, deliverytime}; refunds: stat 30 asked, 31
 *             return the goods, 32 returned, 33 refused, 34 refunded (35 refunding: not reached)
 * news        kind shopNews (market notices) and kind order (a changed order, read in the lists)
 * userCoupons id, uid, couponid, isUsed, gaid, dateline, couponAmount, limitAmount, time,
 *             couponMsg, shopid, couponName, stat ("1" usable), statMsg, startTime, endTime,
 *             ordersn (the order it pays part of: then isUsed "1"; given back if that is cancelled)
 * </pre>
 * Tables of the market:
 * <pre>
 * coupons       couponid, shopid, uid, couponAmount, limitAmount, couponNum, startTime, endTime
 *               (yyyy-MM-dd), limitNum, dateline
 * goodsPosts    pid, gid, uid, message, price ("" for a message), isPrice, ppid (the post answered),
 *               dateline
 * goodsLikes    uid, gid              auctionFollows  uid, gid
 * bids          id, gid, uid, price, dateline
 * evaluates     id, ordersn, gid, type, cover, goodsMessage, buyeruid, selleruid, level, message,
 *               aids, attachs [path], dateline, post (the seller's reply), postTime, donetime
 * searches      uid, type ("2" goods, "3" auction, "4" shop), word, dateline
 * shopViews     shopid, uid, day (yyyy-MM-dd)
 * bailPays      ordersn, uid, type ("buyer" / "seller"), amount, prepay_id, dateline
 * services      sid, uid, skill, message, price, aids, attachs [ {aid, attachment} ], views,
 *               state ("1" offered, "0" withdrawn), dateline
 * serviceOrders ordersn, orderid, sid, uid (buyer), selleruid, price, comment, status (10 unpaid,
 *               20 serving, 50 rated, 30 refund asked, 31 refunded, 33 refund refused), reason,
 *               reaMessage, dateline, paytime, endtime, evaluatetime, prepay_id
 * serviceEvaluates id, uid, sid, orderid, ordersn, message, star, dateline
 * </pre>
 * Users get bail (the buyer's auction deposit) and sellerBail (the seller's honesty deposit), in
 * yuan, and sellerMobile, sellerArea, sellerAddress (the shop's contact, kept before the shop is
 * opened). A user whose isAdmin is "1" (an operator's call, see Community) may delete others'
 * goods. A goods item has a share packet when a packets row (see Community) names its gid.
 */
abstract class MarketMod extends Mod {

	/** The buyer's auction deposit and the seller's honesty deposit, in yuan. */
	static final BigDecimal BUYER_BAIL = new BigDecimal("5.00");
	static final BigDecimal SELLER_BAIL = new BigDecimal("1000.00");
	/** How long an offer on a self-play item stands. */
	static final long OFFER_SECONDS = 24 * 3600;
	/** The official service account the app's help page chats with (uid 130). */
	static final String OFFICIAL_UID = "130";

	/** The goods categories: catid, catname, parent ("0" top), needs the seller's honesty deposit. */
	static final String[][] CATEGORIES = { { "1", "瓷器", "0", "0" }, { "11", "高古瓷", "1", "0" },
			{ "12", "明清瓷", "1", "0" }, { "13", "近现代瓷", "1", "0" }, { "2", "玉石", "0", "0" },
			{ "21", "和田玉", "2", "1" }, { "22", "翡翠", "2", "1" }, { "23", "其他玉石", "2", "0" },
			{ "3", "书画", "0", "0" }, { "31", "古代书画", "3", "1" }, { "32", "近现代书画", "3", "0" },
			{ "4", "钱币", "0", "0" }, { "41", "古钱币", "4", "0" }, { "42", "纸币", "4", "0" },
			{ "43", "机制币", "4", "0" }, { "5", "杂项", "0", "0" }, { "51", "木器", "5", "0" },
			{ "52", "铜器", "5", "0" }, { "53", "文玩", "5", "0" } };

	protected MarketMod(Store store) {
		super(store);
	}

	@Override
	public final JSONObject answer(String act, Req req) throws JSONException {
		settle();
		return act(act, req);
	}

	/** The reply to act (the market brought up to date), or null for an act this mod does not know. */
	protected abstract JSONObject act(String act, Req req) throws JSONException;

	// ---- numbers, times

	/** An amount as the app shows it: "100.00"; null when text is not a number. */
	static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	static String yuan(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The amount of a field, 0 when absent. */
	static BigDecimal dec(Map<String, Object> row, String key) {
		BigDecimal value = amount(Store.str(row, key));
		return value == null ? BigDecimal.ZERO.setScale(2) : value;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long seconds(Map<String, Object> row, String key) {
		try {
			return Long.parseLong(Store.str(row, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Epoch seconds as "yyyy-MM-dd HH:mm:ss" (the form the app's countdowns parse); "" for 0. */
	static String fullTime(long seconds) {
		return seconds <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
	}

	static String day(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
	}

	static String today() {
		return day(now());
	}

	static String yesterday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		return day(c.getTimeInMillis() / 1000);
	}

	/** A new order number: the date and time and a running number. */
	protected String newOrdersn() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
				+ String.format("%04d", Integer.parseInt(store.nextId("ordersn")) % 10000);
	}

	/** A new WeChat prepay id. */
	static String newPrepay() {
		return "wx" + UUID.randomUUID().toString().replace("-", "");
	}

	/** The WeChat prepay answer of an order (as Pay/startPay gives it): {wxReturn{…}, ordersn}. */
	static JSONObject prepayContent(String ordersn, String prepay) throws JSONException {
		String nonce = UUID.randomUUID().toString().replace("-", "");
		// The sign here is only the hex of a Java hashCode of the prepay id and nonce, which no
		// client can check, unlike WeChat Pay, whose sign is a digest (MD5 or HMAC-SHA256) of the
		// sorted parameters and the merchant key.
		return obj("wxReturn", obj("return_code", "SUCCESS", "return_msg", "OK", "appid", "YOUR_WECHAT_APP_ID", "mch_id",
				"stand-in", "nonce_str", nonce, "sign", Integer.toHexString((prepay + nonce).hashCode()), "result_code",
				"SUCCESS", "prepay_id", prepay, "trade_type", "APP", "time_stamp", Store.now(), "package", "Sign=WXPay"),
				"ordersn", ordersn);
	}

	// ---- users, shops

	protected Map<String, Object> shopOf(String uid) {
		return uid.isEmpty() ? null : store.first("shops", "uid", uid);
	}

	/** The user's default address, or his first, or null. */
	protected Map<String, Object> address(String uid) {
		Map<String, Object> address = store.first("addresses", "uid", uid, "isdefault", "1");
		return address != null ? address : store.first("addresses", "uid", uid);
	}

	protected int shopCollects(String shopid) {
		return store.select("shopCollects", "shopid", shopid).size();
	}

	protected boolean collectsShop(String uid, String shopid) {
		return !uid.isEmpty() && store.first("shopCollects", "uid", uid, "shopid", shopid) != null;
	}

	protected boolean collectsGoods(String uid, String gid) {
		return !uid.isEmpty() && store.first("goodsCollects", "uid", uid, "gid", gid) != null;
	}

	/** Whether the user is an operator (isAdmin "1"), who may delete others' goods. */
	static boolean isManager(Map<String, Object> user) {
		return "1".equals(Store.str(user, "isAdmin"));
	}

	/** "1" when a share packet (table packets, see Community) belongs to the goods. */
	protected String havePacket(Map<String, Object> goods) {
		return store.first("packets", "gid", Store.str(goods, "gid")) != null ? "1" : "0";
	}

	/** The seller's badges: none are awarded by this server. */
	static JSONArray icons() {
		return new JSONArray();
	}

	/** The trade-rules link the detail pages show. */
	static JSONObject allRule(Req req) throws JSONException {
		return obj("logo", "", "url", req.base + "/index.php?app=wap&mod=Mall&act=rules");
	}

	/** The address of an image for the screens that show it without the thumb prefix. */
	static String absolute(Req req, String path, String size) {
		return path.isEmpty() ? "" : req.base + "/thumb.php?size=" + size + "&file=" + path;
	}

	/** Writes a market notice (UCenter/shopNoticeList) to touid. */
	protected void notice(String touid, String fromuid, String usertype, String infoid, String infotype,
			String message, String cover, String gid) {
		if (touid.isEmpty() || touid.equals(fromuid)) {
			return;
		}
		store.insert("news", "id", Store.row("uid", touid, "kind", "shopNews", "fromuid", fromuid, "isread", "0",
				"dateline", Store.now(), "type", infotype, "usertype", usertype, "infoid", infoid, "infotype", infotype,
				"message", message, "cover", cover, "toinfoid", infoid, "gid", gid));
	}

	/** Marks an order changed for uid (the "me" tab dot until he looks at his orders). */
	protected void orderNews(String uid, String ordersn) {
		if (store.first("news", "uid", uid, "kind", "order", "ordersn", ordersn, "isread", "0") == null) {
			store.insert("news", "id", Store.row("uid", uid, "kind", "order", "ordersn", ordersn, "isread", "0",
					"dateline", Store.now()));
		}
	}

	// ---- goods

	/** The image paths and aids of aids sent comma-joined; null when one is not an upload. */
	protected List<Object> attachsOf(List<String> aids) {
		List<Object> attachs = new ArrayList<Object>();
		for (String aid : aids) {
			Store.Upload upload = store.uploads.get(aid);
			if (upload == null) {
				return null;
			}
			attachs.add(Store.row("aid", aid, "attachment", upload.path));
		}
		return attachs;
	}

	/** The paths of attachments (from attachsOf). */
	static List<String> paths(List<Object> attachs) {
		List<String> paths = new ArrayList<String>();
		for (Object attach : attachs) {
			paths.add(String.valueOf(((Map<?, ?>) attach).get("attachment")));
		}
		return paths;
	}

	static List<Map<String, Object>> attachRows(Map<String, Object> row) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Object attachs = row == null ? null : row.get("attachs");
		if (attachs instanceof List) {
			for (Object attach : (List<?>) attachs) {
				if (attach instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) attach;
					list.add(map);
				}
			}
		}
		return list;
	}

	/** The width and height of an uploaded image (0, 0 when it is not one). */
	protected int[] size(String path) {
		Store.Upload upload = store.uploadAt(path);
		try {
			BufferedImage image = upload == null ? null : ImageIO.read(new ByteArrayInputStream(upload.bytes));
			if (image != null) {
				return new int[] { image.getWidth(), image.getHeight() };
			}
		} catch (Exception e) {
			// not an image
		}
		return new int[] { 0, 0 };
	}

	/** [{aid, attachment, width, height, videoUrl}]; the first carries the video when there is one. */
	protected JSONArray attachsJson(Map<String, Object> row) throws JSONException {
		JSONArray array = new JSONArray();
		for (Map<String, Object> attach : attachRows(row)) {
			String path = Store.str(attach, "attachment");
			int[] size = size(path);
			array.put(obj("aid", Store.str(attach, "aid"), "attachment", path, "width", size[0], "height", size[1],
					"videoUrl", array.length() == 0 ? Store.str(row, "videoUrl") : ""));
		}
		return array;
	}

	/** [{aid, attachment}] */
	static JSONArray attachsBrief(Map<String, Object> row) throws JSONException {
		JSONArray array = new JSONArray();
		for (Map<String, Object> attach : attachRows(row)) {
			array.put(obj("aid", Store.str(attach, "aid"), "attachment", Store.str(attach, "attachment")));
		}
		return array;
	}

	static String cover(Map<String, Object> goods) {
		List<Map<String, Object>> attachs = attachRows(goods);
		return attachs.isEmpty() ? "" : Store.str(attachs.get(0), "attachment");
	}

	static String isVideo(Map<String, Object> goods) {
		return Store.str(goods, "videoUrl").isEmpty() ? "0" : "1";
	}

	static boolean isAuction(Map<String, Object> goods) {
		return "3".equals(Store.str(goods, "type"));
	}

	/** Whether the goods may be bought or bid on now. */
	static boolean onSale(Map<String, Object> goods) {
		return "on".equals(Store.str(goods, "state"));
	}

	static String isEnd(Map<String, Object> goods) {
		return isAuction(goods) && !onSale(goods) ? "1" : "0";
	}

	static String catname(String catid) {
		for (String[] cat : CATEGORIES) {
			if (cat[0].equals(catid)) {
				return cat[1];
			}
		}
		return "";
	}

	/** The category and the categories under it. */
	static List<String> catids(String catid) {
		List<String> ids = new ArrayList<String>();
		ids.add(catid);
		for (String[] cat : CATEGORIES) {
			if (cat[2].equals(catid)) {
				ids.add(cat[0]);
			}
		}
		return ids;
	}

	/** A category one can publish in: one with no categories under it. */
	static boolean isLeaf(String catid) {
		return !catname(catid).isEmpty() && catids(catid).size() == 1;
	}

	static boolean needsSellerBail(String catid) {
		for (String[] cat : CATEGORIES) {
			if (cat[0].equals(catid)) {
				return "1".equals(cat[3]);
			}
		}
		return false;
	}

	/**
	 * Brings the counters and texts of a goods row up to date (postNum, niceNum, tip, isBiding,
	 * attachment_ids, isPost), the fields the lists read.
	 */
	protected void refresh(Map<String, Object> goods) {
		String gid = Store.str(goods, "gid");
		StringBuilder aids = new StringBuilder();
		for (Map<String, Object> attach : attachRows(goods)) {
			aids.append(aids.length() > 0 ? "," : "").append(Store.str(attach, "aid"));
		}
		goods.put("attachment_ids", aids.toString());
		goods.put("postNum", String.valueOf(store.select("goodsPosts", "gid", gid).size()));
		goods.put("niceNum", String.valueOf(store.select("goodsLikes", "gid", gid).size()));
		goods.put("isPost", dec(goods, "pricecarriage").signum() == 0 ? "1" : "0");
		if (isAuction(goods)) {
			goods.put("isBiding", onSale(goods) ? "1" : "0");
			goods.put("tip", "当前价¥" + Store.str(goods, "nowprice"));
		} else if ("2".equals(goods.get("openPrice"))) {
			goods.put("isBiding", onSale(goods) ? "1" : "0");
			goods.put("tip", "不开价");
		} else {
			goods.put("isBiding", "0");
			goods.put("tip", "¥" + Store.str(goods, "price"));
		}
	}

	/** "0": the tip is a price (large type); "1": a text such as 不开价. */
	static String priceType(Map<String, Object> goods) {
		return "2".equals(goods.get("openPrice")) ? "1" : "0";
	}

	/** The bids on an auction, highest first. */
	protected List<Map<String, Object>> bids(String gid) {
		List<Map<String, Object>> bids = new ArrayList<Map<String, Object>>(store.select("bids", "gid", gid));
		java.util.Collections.reverse(bids);
		return bids;
	}

	/** The items the detail pages suggest: up to 4 other items on sale, of the same shop first. */
	protected JSONArray recommendList(Map<String, Object> goods) throws JSONException {
		List<Map<String, Object>> picks = new ArrayList<Map<String, Object>>();
		String shopid = Store.str(goods, "shopid");
		for (int pass = 0; pass < 2; pass++) {
			for (Map<String, Object> other : newestFirst(store.table("goods").values())) {
				boolean sameShop = shopid.equals(other.get("shopid"));
				if (picks.size() < 4 && other != goods && onSale(other) && !picks.contains(other)
						&& (pass == 0) == sameShop) {
					picks.add(other);
				}
			}
		}
		JSONArray array = new JSONArray();
		for (Map<String, Object> other : picks) {
			array.put(obj("gid", Store.str(other, "gid"), "message", Store.str(other, "message"), "price",
					Store.str(other, "price"), "type", Store.str(other, "type"), "cover", cover(other), "nowprice",
					Store.str(other, isAuction(other) ? "nowprice" : "price"), "priceType", priceType(other), "tip",
					Store.str(other, "tip")));
		}
		return array;
	}

	/** The last messages on an item, for the list cards: [{uid, uname, message}]. */
	protected JSONArray lastPosts(String gid, int count) throws JSONException {
		List<Map<String, Object>> posts = store.select("goodsPosts", "gid", gid);
		JSONArray array = new JSONArray();
		for (int i = posts.size() - 1; i >= 0 && array.length() < count; i--) {
			Map<String, Object> post = posts.get(i);
			array.put(obj("pid", Store.str(post, "pid"), "uid", Store.str(post, "uid"), "uname",
					Store.str(store.user(Store.str(post, "uid")), "uname"), "message", postText(post)));
		}
		return array;
	}

	/** A post's text: the message, or the offer when it has none. */
	static String postText(Map<String, Object> post) {
		String message = Store.str(post, "message");
		return message.isEmpty() && !Store.str(post, "price").isEmpty() ? "出价¥" + Store.str(post, "price") : message;
	}

	/** The last bids of an auction for the list cards: [{uid, uname, message}]. */
	protected JSONArray lastBids(String gid, int count) throws JSONException {
		JSONArray array = new JSONArray();
		for (Map<String, Object> bid : bids(gid)) {
			if (array.length() < count) {
				array.put(obj("uid", Store.str(bid, "uid"), "uname", Store.str(store.user(Store.str(bid, "uid")), "uname"),
						"message", "出价¥" + Store.str(bid, "price")));
			}
		}
		return array;
	}

	/** One market-list card of a goods item or an auction (Goods/index, Goods/getGoodsList …). */
	protected JSONObject card(Map<String, Object> goods, String viewer) throws JSONException {
		String gid = Store.str(goods, "gid");
		String shopid = Store.str(goods, "shopid");
		Map<String, Object> shop = store.get("shops", shopid);
		Map<String, Object> owner = store.user(Store.str(goods, "uid"));
		boolean auction = isAuction(goods);
		return obj("gid", gid, "uid", Store.str(goods, "uid"), "shopid", shopid, "type", Store.str(goods, "type"),
				"message", Store.str(goods, "message"), "price", Store.str(goods, "price"), "favourite_num",
				String.valueOf(store.select("favourites", "gid", gid).size()), "attachment_ids",
				Store.str(goods, "attachment_ids"), "countviews", String.valueOf(Store.num(goods, "countviews")),
				"isPost", Store.str(goods, "isPost"), "niceNum", Store.str(goods, "niceNum"), "postNum",
				Store.str(goods, "postNum"), "dateline", time(Store.str(goods, "dateline")), "isVideo", isVideo(goods),
				"attachs", attachsJson(goods), "uname", Store.str(owner, "uname"), "avatar", Store.str(owner, "avatar"),
				"isFavourite", !viewer.isEmpty() && store.first("favourites", "uid", viewer, "gid", gid) != null ? "1" : "0",
				"collectNum", String.valueOf(store.select("goodsCollects", "gid", gid).size()), "goodsFollowNum",
				String.valueOf(store.select("goodsCollects", "gid", gid).size()), "shopName", Store.str(shop, "title"),
				"shopLogo", Store.str(shop, "logo"), "isRealName", realName(shop), "tip", Store.str(goods, "tip"),
				"isCollect", collectsGoods(viewer, gid) ? "1" : "0", "isGoodsFollow", collectsGoods(viewer, gid) ? "1" : "0",
				"isShopFollow", collectsShop(viewer, shopid) ? "1" : "0", "nowprice",
				auction ? Store.str(goods, "nowprice") : Store.str(goods, "price"), "priceType", priceType(goods),
				// the lists count every row down from its endtime: a goods item's is the epoch (no end)
				"endtime", auction ? fullTime(seconds(goods, "endtime"))
						: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(0)), "isEnd", isEnd(goods), "isNice",
				!viewer.isEmpty() && store.first("goodsLikes", "uid", viewer, "gid", gid) != null ? "1" : "0", "log",
				auction ? lastBids(gid, 3) : lastPosts(gid, 3), "icon", icons(), "sellerIcon", icons());
	}

	static String realName(Map<String, Object> shop) {
		return "1".equals(Store.str(shop, "isRealName")) ? "1" : "0";
	}

	/** An auction as the auction lists show it (Auction/getAuctionList, Shop/shopIndex type 3). */
	protected JSONObject auctionCard(Map<String, Object> goods, String viewer) throws JSONException {
		String gid = Store.str(goods, "gid");
		Map<String, Object> shop = store.get("shops", Store.str(goods, "shopid"));
		Map<String, Object> owner = store.user(Store.str(goods, "uid"));
		return obj("gid", gid, "title", Store.str(shop, "title"), "shopid", Store.str(goods, "shopid"), "catid",
				Store.str(goods, "catid"), "type", "3", "uid", Store.str(goods, "uid"), "username",
				Store.str(owner, "uname"), "uname", Store.str(owner, "uname"), "cover", cover(goods), "message",
				Store.str(goods, "message"), "countviews", String.valueOf(Store.num(goods, "countviews")), "dateline",
				time(Store.str(goods, "dateline")), "isPost", Store.str(goods, "isPost"), "isBiding",
				Store.str(goods, "isBiding"), "status", onSale(goods) ? "1" : "2", "endtime",
				fullTime(seconds(goods, "endtime")), "isEnd", isEnd(goods), "priceNum",
				String.valueOf(store.select("bids", "gid", gid).size()), "followNum",
				String.valueOf(store.select("auctionFollows", "gid", gid).size()), "popularity",
				String.valueOf(Store.num(goods, "countviews")), "avatar", Store.str(owner, "avatar"), "nowPrice",
				Store.str(goods, "nowprice"), "logo", Store.str(shop, "logo"), "isRealName", realName(shop), "isFollow",
				!viewer.isEmpty() && store.first("auctionFollows", "uid", viewer, "gid", gid) != null ? "1" : "0",
				"attachs", attachsJson(goods), "post", lastBids(gid, 3), "icon", icons(), "sellerIcon", icons());
	}

	/** The share fields of a goods item. */
	protected JSONObject share(JSONObject o, Req req, Map<String, Object> goods) throws JSONException {
		String gid = Store.str(goods, "gid");
		o.put("shareTitle", Store.str(store.get("shops", Store.str(goods, "shopid")), "title"));
		o.put("shareMessage", Store.str(goods, "message"));
		o.put("shareImage", cover(goods));
		o.put("shareUrl", req.base + "/index.php?app=wap&mod=Mall&act=detail&gid=" + gid);
		return o;
	}

	// ---- lists

	/** Newest first, a polished item (Auction/doTop) counting from its polish. */
	protected static void byFreshness(List<Map<String, Object>> list) {
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(fresh(b), fresh(a));
			}
		});
	}

	static long fresh(Map<String, Object> goods) {
		return Math.max(seconds(goods, "dateline"), seconds(goods, "topTime"));
	}

	/** The items not newer than the senceTime cursor (when not 0), page asked for. */
	protected static List<Map<String, Object>> sencePage(List<Map<String, Object>> list, Req req) {
		long since;
		try {
			since = Long.parseLong(req.get("senceTime"));
		} catch (NumberFormatException e) {
			since = 0;
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> goods : list) {
			if (since <= 0 || seconds(goods, "dateline") <= since) {
				rows.add(goods);
			}
		}
		return page(rows, req.page());
	}

	protected static String senceTime(Req req) {
		return req.get("senceTime").isEmpty() || req.get("senceTime").equals("0") ? Store.now() : req.get("senceTime");
	}

	/** Keeps a search word in the user's history. */
	protected void searched(String uid, String type, String word) {
		if (!uid.isEmpty() && !word.isEmpty()) {
			store.insert("searches", "id", Store.row("uid", uid, "type", type, "word", word, "dateline", Store.now()));
		}
	}

	// ---- evaluations

	protected JSONObject evaluation(Map<String, Object> row) throws JSONException {
		Map<String, Object> buyer = store.user(Store.str(row, "buyeruid"));
		JSONArray attachs = new JSONArray();
		Object paths = row.get("attachs");
		if (paths instanceof List) {
			for (Object path : (List<?>) paths) {
				attachs.put(obj("attachment", String.valueOf(path)));
			}
		}
		return obj("id", Store.str(row, "id"), "gid", Store.str(row, "gid"), "type", Store.str(row, "type"), "cover",
				Store.str(row, "cover"), "ordersn", Store.str(row, "ordersn"), "buyeruid", Store.str(row, "buyeruid"),
				"level", Store.str(row, "level"), "message", Store.str(row, "message"), "selleruid",
				Store.str(row, "selleruid"), "post", Store.str(row, "post"), "aids", Store.str(row, "aids"), "dateline",
				time(Store.str(row, "dateline")), "postTime", time(Store.str(row, "postTime")), "username",
				Store.str(buyer, "uname"), "avatar", Store.str(buyer, "avatar"), "donetime",
				time(Store.str(row, "donetime")), "goodsMessage", Store.str(row, "goodsMessage"), "attachs", attachs);
	}

	/** The evaluations a seller received, newest first. */
	protected List<Map<String, Object>> evaluationsOf(String selleruid) {
		return newestFirst(store.select("evaluates", "selleruid", selleruid));
	}

	protected JSONArray evaluations(String selleruid, int count) throws JSONException {
		JSONArray array = new JSONArray();
		for (Map<String, Object> row : evaluationsOf(selleruid)) {
			if (array.length() < count) {
				array.put(evaluation(row));
			}
		}
		return array;
	}

	// ---- orders

	/** The state the app's lists and details name (nav) as seen by the buyer or the seller. */
	static String nav(Map<String, Object> order, boolean seller) {
		String state = Store.str(order, "state");
		return seller && state.equals("evaluate") ? "finish" : state;
	}

	static String stat(Map<String, Object> order) {
		String state = Store.str(order, "state");
		if (state.equals("refund")) {
			return Store.str(order, "stat");
		}
		switch (state) {
		case "pay":
			return "10";
		case "send":
			return "20";
		case "take":
			return "21";
		case "evaluate":
			return "50";
		case "finish":
			return "1";
		default:
			return "0";
		}
	}

	static String statTip(Map<String, Object> order) {
		switch (Store.str(order, "state")) {
		case "pay":
			return "等待买家付款";
		case "send":
			return "买家已付款，等待卖家发货";
		case "take":
			return "卖家已发货，等待买家确认收货";
		case "evaluate":
			return "交易成功，等待买家评价";
		case "finish":
			return "交易成功";
		case "closed":
			return "交易关闭";
		default:
			switch (Store.str(order, "stat")) {
			case "30":
				return "买家申请退款，等待卖家处理";
			case "31":
				return "卖家同意退款，等待买家退货";
			case "32":
				return "买家已退货，等待卖家确认收货";
			case "33":
				return "卖家拒绝退款";
			default:
				return "退款成功";
			}
		}
	}

	/** The tracking page of a shipment (a WAP page); "" without a courier. */
	static String deliveryUrl(Req req, Map<String, Object> delivery) {
		return Store.str(delivery, "deliverytitle").isEmpty() ? "" : req.base
				+ "/index.php?app=wap&mod=Mall&act=delivery&deliverysn=" + Store.str(delivery, "deliverysn");
	}

	static String deliveryCon(Map<String, Object> delivery) {
		return Store.str(delivery, "deliverytitle").isEmpty() ? "" : Store.str(delivery, "deliverytitle") + " 运单号："
				+ Store.str(delivery, "deliverysn");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> part(Map<String, Object> order, String key) {
		Object part = order.get(key);
		return part instanceof Map ? (Map<String, Object>) part : null;
	}

	/** {reason, amount, reaMessage, image[{attachment}]} of a refund application or refusal. */
	static JSONObject refundPart(Map<String, Object> part) throws JSONException {
		JSONArray images = new JSONArray();
		Object paths = part == null ? null : part.get("attachs");
		if (paths instanceof List) {
			for (Object path : (List<?>) paths) {
				images.put(obj("attachment", String.valueOf(path)));
			}
		}
		return obj("reason", Store.str(part, "reason"), "amount", Store.str(part, "amount"), "reaMessage",
				Store.str(part, "reaMessage"), "image", images);
	}

	/**
	 * Makes an order of num of the goods at price each for the buyer, to his address, and holds the
	 * goods for him (strikeuid, ordersn) when it is the last of its storage.
	 */
	protected Map<String, Object> createOrder(String buyer, Map<String, Object> goods, int num, BigDecimal price,
			BigDecimal carriage, Map<String, Object> address, String message) {
		String ordersn = newOrdersn();
		BigDecimal sum = price.multiply(new BigDecimal(num)).add(carriage);
		Map<String, Object> order = Store.row("ordersn", ordersn, "uid", buyer, "gid", Store.str(goods, "gid"), "title",
				Store.str(goods, "message"), "num", String.valueOf(num), "thumb", cover(goods), "price", yuan(price), "sum",
				yuan(sum), "selleruid", Store.str(goods, "uid"), "shopid", Store.str(goods, "shopid"), "type",
				Store.str(goods, "type"), "pricecarriage", yuan(carriage), "couponid", "", "couponAmount", "", "message",
				message, "buyerName", Store.str(address, "username"), "mobile", Store.str(address, "mobile"),
				"buyerAddress", Store.str(address, "detail"), "dateline", Store.now(), "state", "pay", "stat", "",
				"preNav", "");
		store.table("orders").put(ordersn, order);
		int storage = Store.num(goods, "storage") - num;
		goods.put("storage", Math.max(0, storage));
		if (storage <= 0) {
			goods.put("state", "sold");
			goods.put("strikeuid", buyer);
			goods.put("ordersn", ordersn);
		}
		refresh(goods);
		orderNews(buyer, ordersn);
		notice(Store.str(goods, "uid"), buyer, "1", ordersn, "4", "拍下了您的宝贝，等待付款", cover(goods),
				Store.str(goods, "gid"));
		return order;
	}

	/** Puts an order in a new state; tells the other party. */
	protected void move(Map<String, Object> order, String state, String byuid, String message) {
		order.put("state", state);
		String buyer = Store.str(order, "uid");
		String seller = Store.str(order, "selleruid");
		String other = byuid.equals(buyer) ? seller : buyer;
		orderNews(other, Store.str(order, "ordersn"));
		notice(other, byuid, other.equals(seller) ? "1" : "2", Store.str(order, "ordersn"), "4", message,
				Store.str(order, "thumb"), Store.str(order, "gid"));
	}

	/** Gives back what a closed order held: the storage, and the goods to sale again. */
	protected void release(Map<String, Object> order) {
		Map<String, Object> goods = store.get("goods", Store.str(order, "gid"));
		if (goods == null) {
			return;
		}
		goods.put("storage", Store.num(goods, "storage") + Store.num(order, "num"));
		if (Store.str(order, "ordersn").equals(goods.get("ordersn"))) {
			goods.put("strikeuid", "");
			goods.put("ordersn", "");
			goods.remove("soldPid");
			goods.put("state", isAuction(goods) ? "failed" : "on");
		}
		refresh(goods);
	}

	/** The order of that number when uid is its buyer (seller false) or its seller, else null. */
	protected Map<String, Object> order(Req req, boolean seller) {
		Map<String, Object> order = store.get("orders", req.get("ordersn"));
		return order != null && req.uid().equals(Store.str(order, seller ? "selleruid" : "uid")) ? order : null;
	}

	/** The news of one order read by uid. */
	protected void orderSeen(String uid, Map<String, Object> order) {
		for (Map<String, Object> row : store.select("news", "uid", uid, "kind", "order", "ordersn",
				Store.str(order, "ordersn"))) {
			row.put("isread", "1");
		}
	}

	/** Order news of uid read. */
	protected void ordersSeen(String uid) {
		for (Map<String, Object> row : store.select("news", "uid", uid, "kind", "order", "isread", "0")) {
			row.put("isread", "1");
		}
	}

	// ---- keeping the market up to date

	/** Paid orders wait for shipping; auctions past their end are struck; coupons expire. */
	protected void settle() {
		for (Map<String, Object> order : new ArrayList<Map<String, Object>>(store.table("orders").values())) {
			if ("pay".equals(order.get("state")) && "1".equals(order.get("paid"))) {
				move(order, "send", Store.str(order, "uid"), "已付款，请尽快发货");
				order.put("paytime", Store.now());
			}
		}
		long now = now();
		for (Map<String, Object> goods : new ArrayList<Map<String, Object>>(store.table("goods").values())) {
			if (isAuction(goods) && onSale(goods) && seconds(goods, "endtime") <= now) {
				strike(goods);
			}
		}
		String today = today();
		for (Map<String, Object> coupon : store.table("userCoupons").values()) {
			if ("1".equals(coupon.get("stat")) && Store.str(coupon, "endTime").compareTo(today) < 0) {
				coupon.put("stat", "0");
				coupon.put("statMsg", "已过期");
			}
		}
	}

	/** Ends an auction: an order for the highest bidder, or no sale. */
	private void strike(Map<String, Object> goods) {
		List<Map<String, Object>> bids = bids(Store.str(goods, "gid"));
		if (bids.isEmpty()) {
			goods.put("state", "failed");
			goods.put("failReason", "无人出价，已流拍");
			refresh(goods);
			notice(Store.str(goods, "uid"), "", "1", Store.str(goods, "gid"), "3", "您的拍卖无人出价，已流拍", cover(goods),
					Store.str(goods, "gid"));
			return;
		}
		String winner = Store.str(bids.get(0), "uid");
		Map<String, Object> order = createOrder(winner, goods, 1, dec(goods, "nowprice"), dec(goods, "pricecarriage"),
				address(winner), "");
		goods.put("strikeuid", winner);
		goods.put("ordersn", Store.str(order, "ordersn"));
		notice(winner, Store.str(goods, "uid"), "2", Store.str(order, "ordersn"), "4", "恭喜您竞拍成功，请尽快付款",
				cover(goods), Store.str(goods, "gid"));
	}
}
