package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=selfPlay, a
 * seller's self-play items (type 2): published with a price (openPrice 1) or for offers only
 * (openPrice 2), with their pictures (and a video); messages and offers on them (an offer stands
 * OFFER_SECONDS; the buyer needs an address); selling to an offer (an order at the offered price);
 * likes; the seller's list of them (SelfPlayManager and selfPlayManager, both spellings the app
 * sends); the order card of the chat.
 */
public final class SelfPlayMod extends MarketMod {

	private static final List<String> ACTS = Arrays.asList("addGoods", "addPost", "delSelfPlay", "detail", "dislike",
			"like", "doEditGoods", "editGoodsShow", "niceList", "orderStatus", "postList", "postSelfPlayList",
			"priceList", "selfPlayList", "SelfPlayManager", "selfPlayManager", "sellToUid", "upload");
	private static final List<String> OPEN = Arrays.asList("detail", "niceList", "postList", "priceList",
			"selfPlayList");

	public SelfPlayMod(Store store) {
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
		case "upload":
			Req.FilePart file = req.file("filedata");
			if (file == null || file.bytes.length == 0) {
				return fail("请选择图片");
			}
			Store.Upload upload = store.saveUpload(uid, file);
			return ok("上传成功", "aid", upload.aid, "attach", upload.path);
		case "addGoods":
			return save(req, uid, null);
		case "selfPlayList":
			return selfPlayList(req, uid);
		case "SelfPlayManager":
		case "selfPlayManager":
			return manager(req, uid);
		case "postSelfPlayList":
			return myPosts(req, uid);
		case "orderStatus":
			Map<String, Object> order = store.get("orders", req.get("ordersn"));
			if (order == null || !uid.equals(order.get("uid"))) {
				return fail("订单不存在");
			}
			return ok("", "isPay", "pay".equals(order.get("state")));
		default:
			break;
		}
		Map<String, Object> goods = store.get("goods", req.get("gid"));
		if (goods == null || !"2".equals(goods.get("type"))) {
			return fail("该宝贝不存在");
		}
		String gid = Store.str(goods, "gid");
		boolean own = uid.equals(goods.get("uid"));
		switch (act) {
		case "detail":
			return detail(req, uid, goods);
		case "addPost":
			return addPost(req, uid, goods);
		case "postList":
			List<JSONObject> posts = new ArrayList<JSONObject>();
			for (Map<String, Object> post : sencePage(newestFirst(store.select("goodsPosts", "gid", gid)), req)) {
				posts.add(post(post, goods, uid));
			}
			return ok("", "senceTime", senceTime(req), "content", array(posts));
		case "priceList":
			return priceList(req, uid, goods);
		case "niceList":
			List<JSONObject> nice = new ArrayList<JSONObject>();
			for (Map<String, Object> like : page(newestFirst(store.select("goodsLikes", "gid", gid)), req.page())) {
				String liker = Store.str(like, "uid");
				JSONObject item = userBrief(liker);
				item.put("isFollow", follows(uid, liker) ? "1" : "0");
				item.put("honor", obj("icon", new JSONArray(), "url", ""));
				nice.add(item);
			}
			return ok("", "nice", array(nice));
		case "like":
			if (store.first("goodsLikes", "uid", uid, "gid", gid) != null) {
				return fail("您已经赞过了");
			}
			store.insert("goodsLikes", "id", Store.row("uid", uid, "gid", gid, "dateline", Store.now()));
			refresh(goods);
			return ok("点赞成功");
		case "dislike":
			store.delete("goodsLikes", "uid", uid, "gid", gid);
			refresh(goods);
			return ok("取消点赞");
		case "sellToUid":
			return sellToUid(req, uid, goods);
		default:
			break;
		}
		if (!own) {
			return fail("只能管理自己的宝贝");
		}
		switch (act) {
		case "editGoodsShow":
			Map<String, Object> owner = store.user(uid);
			String spid = "2".equals(goods.get("openPrice")) ? "2" : "1";
			return ok("", "content", obj("goodsInfo", obj("uid", uid, "gid", gid, "price", Store.str(goods, "price"),
					"shopid", Store.str(goods, "shopid"), "message", Store.str(goods, "message"), "isPost",
					Store.str(goods, "isPost"), "catid", Store.str(goods, "catid"), "pricecarriage",
					Store.str(goods, "pricecarriage"), "catname", catname(Store.str(goods, "catid")), "attachs",
					attachsJson(goods), "avatar", Store.str(owner, "avatar"), "uname", Store.str(owner, "uname"),
					"selfTypeList", new JSONArray().put(obj("spid", "1", "spName", "一口价")).put(
							obj("spid", "2", "spName", "不开价")), "openPrice", spid, "spid", spid, "spName",
					spid.equals("1") ? "一口价" : "不开价", "videoUrl", Store.str(goods, "videoUrl"), "isVideo",
					isVideo(goods))));
		case "doEditGoods":
			if (!Store.str(goods, "ordersn").isEmpty()) {
				return fail("该宝贝已经售出，不能编辑");
			}
			return save(req, uid, goods);
		default: // delSelfPlay
			if (!Store.str(goods, "ordersn").isEmpty()) {
				return fail("该宝贝已经售出，不能删除");
			}
			store.table("goods").remove(gid);
			return ok("删除成功");
		}
	}

	/** Publishes (goods null) or edits a self-play item. */
	private JSONObject save(Req req, String uid, Map<String, Object> goods) throws JSONException {
		Map<String, Object> shop = shopOf(uid);
		boolean priced = req.get("openPrice").equals("1");
		BigDecimal price = amount(req.get("price"));
		BigDecimal carriage = req.get("pricecarriage").isEmpty() ? BigDecimal.ZERO : amount(req.get("pricecarriage"));
		List<Object> attachs = attachsOf(req.list("aids"));
		if (shop == null || !"1".equals(req.user.get("haveSellerInfo"))) {
			return fail("您需要在[我的>我的小店>店铺信息]里面填写姓名、手机号、地址才可以发商品哦");
		} else if ("-1".equals(req.user.get("isShop"))) {
			return fail("您的店铺违规已被关闭");
		} else if (priced && (price == null || price.compareTo(new BigDecimal("0.01")) < 0)) {
			return fail("亲，价格不能小于0.01");
		} else if (carriage == null || carriage.signum() < 0) {
			return fail("亲，请填个运费吧");
		} else if (req.get("message").isEmpty()) {
			return fail("亲，写个商品描述吧");
		} else if (!isLeaf(req.get("catid"))) {
			return fail("亲,请选择分类");
		} else if (attachs == null || attachs.isEmpty()) {
			return fail("亲,请至少选择一张图片");
		}
		boolean add = goods == null;
		if (add) {
			goods = store.insert("goods", "gid", Store.row("uid", uid, "shopid", Store.str(shop, "shopid"), "type", "2",
					"dateline", Store.now(), "countviews", 0, "storage", 1, "state", "on", "strikeuid", "", "ordersn", ""));
		}
		goods.put("message", req.get("message"));
		goods.put("catid", req.get("catid"));
		goods.put("openPrice", priced ? "1" : "2");
		goods.put("price", priced ? yuan(price) : "0.00");
		goods.put("pricecarriage", yuan(carriage));
		goods.put("videoUrl", req.get("videoUrl"));
		goods.put("attachs", attachs);
		refresh(goods);
		return ok(add ? "发布成功" : "修改成功", "gid", Store.str(goods, "gid"));
	}

	// ---- messages and offers

	/** Whether an offer still stands: not older than OFFER_SECONDS and the item not sold. */
	private static boolean standing(Map<String, Object> post, Map<String, Object> goods) {
		return "1".equals(post.get("isPrice")) && now() - seconds(post, "dateline") <= OFFER_SECONDS && onSale(goods);
	}

	/** The highest standing offer, or null. */
	private Map<String, Object> topOffer(Map<String, Object> goods) {
		Map<String, Object> top = null;
		for (Map<String, Object> post : store.select("goodsPosts", "gid", Store.str(goods, "gid"), "isPrice", "1")) {
			if (standing(post, goods) && (top == null || dec(post, "price").compareTo(dec(top, "price")) > 0)) {
				top = post;
			}
		}
		return top;
	}

	/** The name of the author of the post a reply answers, "" for a first post. */
	private String author(Map<String, Object> post) {
		Map<String, Object> parent = store.get("goodsPosts", Store.str(post, "ppid"));
		return parent == null ? "" : Store.str(store.user(Store.str(parent, "uid")), "uname");
	}

	private JSONObject post(Map<String, Object> post, Map<String, Object> goods, String viewer) throws JSONException {
		Map<String, Object> user = store.user(Store.str(post, "uid"));
		String price = Store.str(post, "price");
		return obj("pid", Store.str(post, "pid"), "uid", Store.str(post, "uid"), "message", Store.str(post, "message"),
				"price", price.isEmpty() ? "" : "¥" + price, "isPrice", Store.str(post, "isPrice"), "dateline",
				time(Store.str(post, "dateline")), "ppid", Store.str(post, "ppid"), "time",
				time(Store.str(post, "dateline")), "avatar", Store.str(user, "avatar"), "uname", Store.str(user, "uname"),
				"priceOr", price, "author", author(post));
	}

	private JSONObject addPost(Req req, String uid, Map<String, Object> goods) throws JSONException {
		String message = req.get("message");
		String priceText = req.get("price");
		BigDecimal price = priceText.isEmpty() ? null : amount(priceText);
		Map<String, Object> parent = req.get("pid").isEmpty() ? null : store.get("goodsPosts", req.get("pid"));
		String gid = Store.str(goods, "gid");
		String owner = Store.str(goods, "uid");
		if (message.isEmpty() && priceText.isEmpty()) {
			return fail("请输入一个出价或者留言");
		} else if (!req.get("pid").isEmpty() && (parent == null || !gid.equals(parent.get("gid")))) {
			return fail("该留言不存在");
		} else if (price != null || !priceText.isEmpty()) {
			if (price == null || price.compareTo(new BigDecimal("0.01")) < 0) {
				return fail("请输入正确的出价");
			} else if (uid.equals(owner)) {
				return fail("不能对自己的宝贝出价");
			} else if (!onSale(goods)) {
				return fail("该宝贝已经售出");
			} else if (address(uid) == null) {
				return fail("请先添加收货地址");
			}
		}
		store.insert("goodsPosts", "pid", Store.row("gid", gid, "uid", uid, "message", message, "price",
				price == null ? "" : yuan(price), "isPrice", price == null ? "0" : "1", "ppid",
				parent == null ? "" : Store.str(parent, "pid"), "dateline", Store.now()));
		refresh(goods);
		String cover = cover(goods);
		if (price != null) {
			notice(owner, uid, "1", gid, "2", "给您的宝贝出价¥" + yuan(price), cover, gid);
		} else {
			notice(owner, uid, "1", gid, "2", "给您的宝贝留言：" + message, cover, gid);
		}
		if (parent != null && !Store.str(parent, "uid").equals(owner)) {
			notice(Store.str(parent, "uid"), uid, "2", gid, "2", "回复了您：" + message, cover, gid);
		}
		return ok(price != null ? "出价成功" : "留言成功");
	}

	private JSONObject priceList(Req req, String viewer, Map<String, Object> goods) throws JSONException {
		boolean own = viewer.equals(goods.get("uid"));
		Map<String, Object> top = topOffer(goods);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> post : sencePage(newestFirst(store.select("goodsPosts", "gid", Store.str(goods, "gid"),
				"isPrice", "1")), req)) {
			JSONObject item = post(post, goods, viewer);
			boolean stands = standing(post, goods);
			item.put("isBuy", Store.str(post, "pid").equals(goods.get("soldPid")) ? "1" : "0");
			item.put("isSell", own && stands);
			item.put("postTip", stands ? "有效期至" + time(String.valueOf(seconds(post, "dateline") + OFFER_SECONDS))
					: "已失效");
			item.put("maxPrice", post == top ? "1" : "0");
			list.add(item);
		}
		return ok("", "senceTime", senceTime(req), "content", obj("priceList", array(list)));
	}

	/** Sells the item to an offer: an order for the offerer at his price, to his address. */
	private JSONObject sellToUid(Req req, String uid, Map<String, Object> goods) throws JSONException {
		Map<String, Object> post = store.get("goodsPosts", req.get("pid"));
		if (!uid.equals(goods.get("uid"))) {
			return fail("只能出售自己的宝贝");
		} else if (post == null || !Store.str(goods, "gid").equals(post.get("gid")) || !"1".equals(post.get("isPrice"))) {
			return fail("该出价不存在");
		} else if (!onSale(goods)) {
			return fail("该宝贝已经售出");
		} else if (!standing(post, goods)) {
			return fail("该出价已失效");
		}
		String buyer = Store.str(post, "uid");
		Map<String, Object> order = createOrder(buyer, goods, 1, dec(post, "price"), dec(goods, "pricecarriage"),
				address(buyer), "");
		goods.put("soldPid", Store.str(post, "pid"));
		notice(buyer, uid, "2", Store.str(order, "ordersn"), "4", "卖家接受了您的出价，请尽快付款", cover(goods),
				Store.str(goods, "gid"));
		return ok("出售成功", "content", obj("title", Store.str(order, "title"), "ordersn", Store.str(order, "ordersn"),
				"num", Store.str(order, "num"), "thumb", Store.str(order, "thumb"), "price", Store.str(order, "price"),
				"pricecarriage", Store.str(order, "pricecarriage"), "sum", Store.str(order, "sum"), "gid",
				Store.str(order, "gid"), "uid", buyer));
	}

	private JSONObject myPosts(Req req, String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : store.select("goodsPosts", "uid", uid)) {
			if (store.get("goods", Store.str(post, "gid")) != null) {
				mine.add(post);
			}
		}
		for (Map<String, Object> post : page(newestFirst(mine), req.page())) {
			Map<String, Object> goods = store.get("goods", Store.str(post, "gid"));
			Map<String, Object> owner = store.user(Store.str(goods, "uid"));
			list.add(obj("pid", Store.str(post, "pid"), "gid", Store.str(post, "gid"), "uid", uid, "message",
					Store.str(post, "message"), "price", Store.str(post, "price"), "isPrice", Store.str(post, "isPrice"),
					"dateline", time(Store.str(post, "dateline")), "ppid", Store.str(post, "ppid"), "isBuy",
					Store.str(post, "pid").equals(goods.get("soldPid")) ? "1" : "0", "goodsInfo", obj("gid",
							Store.str(goods, "gid"), "uid", Store.str(goods, "uid"), "uname", Store.str(owner, "uname"),
							"cover", cover(goods), "message", Store.str(goods, "message"))));
		}
		return ok("", "content", array(list));
	}

	// ---- pages and lists

	private JSONObject detail(Req req, String uid, Map<String, Object> goods) throws JSONException {
		String gid = Store.str(goods, "gid");
		String owner = Store.str(goods, "uid");
		if (!uid.equals(owner)) {
			goods.put("countviews", Store.num(goods, "countviews") + 1);
		}
		Map<String, Object> user = store.user(owner);
		Map<String, Object> shop = store.get("shops", Store.str(goods, "shopid"));
		String shopid = Store.str(shop, "shopid");
		Map<String, Object> top = topOffer(goods);
		int offers = store.select("goodsPosts", "gid", gid, "isPrice", "1").size();
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (Map<String, Object> post : page(newestFirst(store.select("goodsPosts", "gid", gid)), req.page())) {
			posts.add(post(post, goods, uid));
		}
		JSONObject info = obj("gid", gid, "shopid", shopid, "catid", Store.str(goods, "catid"), "storage",
				String.valueOf(Store.num(goods, "storage")), "uid", owner, "message", Store.str(goods, "message"), "cover",
				cover(goods), "countviews", String.valueOf(Store.num(goods, "countviews")), "dateline",
				time(Store.str(goods, "dateline")), "postNum", Store.str(goods, "postNum"), "niceNum",
				Store.str(goods, "niceNum"), "isBiding", Store.str(goods, "isBiding"), "price", Store.str(goods, "price"),
				"pricePre", "", "pricecarriage", Store.str(goods, "pricecarriage"), "isPost", Store.str(goods, "isPost"),
				"isVideo", isVideo(goods), "avatar", Store.str(user, "avatar"), "uname", Store.str(user, "uname"), "tip",
				Store.str(goods, "tip"), "isGoodsFollow", collectsGoods(uid, gid) ? "1" : "0", "isShopFollow",
				collectsShop(uid, shopid) ? "1" : "0", "sellerUid", owner, "logo", Store.str(shop, "logo"), "title",
				Store.str(shop, "title"), "shopCollects", String.valueOf(shopCollects(shopid)), "evaluateNum",
				String.valueOf(evaluationsOf(owner).size()), "priceNum", String.valueOf(offers), "openPrice",
				Store.str(goods, "openPrice"), "isAddress", !uid.isEmpty() && address(uid) != null, "strikeuid",
				Store.str(goods, "strikeuid"), "ordersn", Store.str(goods, "ordersn"), "havePacket", havePacket(goods),
				"manager",
				isManager(req.user) ? "1" : "0", "isRealName", realName(shop), "maxPirceArr", obj("uid",
						top == null ? "" : Store.str(top, "uid"), "price", top == null ? "" : "¥" + Store.str(top, "price"),
						"avatar", top == null ? "" : Store.str(store.user(Store.str(top, "uid")), "avatar")), "attachs",
				attachsJson(goods), "postList", array(posts), "evaluateList", evaluations(owner, 3), "recommendList",
				recommendList(goods), "icon", icons(), "sellerIcon", icons(), "allRule", allRule(req));
		share(info, req, goods);
		return ok("", "senceTime", senceTime(req), "content", obj("goodsInfo", info));
	}

	private JSONObject selfPlayList(Req req, String uid) throws JSONException {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> goods : store.select("goods", "type", "2", "state", "on")) {
			items.add(goods);
		}
		byFreshness(items);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> goods : sencePage(items, req)) {
			String gid = Store.str(goods, "gid");
			Map<String, Object> owner = store.user(Store.str(goods, "uid"));
			list.add(obj("gid", gid, "uid", Store.str(goods, "uid"), "message", Store.str(goods, "message"), "price",
					Store.str(goods, "price"), "isBiding", Store.str(goods, "isBiding"), "attachment_ids",
					Store.str(goods, "attachment_ids"), "postNum", Store.str(goods, "postNum"), "niceNum",
					Store.str(goods, "niceNum"), "dateline", time(Store.str(goods, "dateline")), "attachs",
					attachsJson(goods), "tip", Store.str(goods, "tip"), "uname", Store.str(owner, "uname"), "avatar",
					Store.str(owner, "avatar"), "postList", lastPosts(gid, 3), "isNice",
					!uid.isEmpty() && store.first("goodsLikes", "uid", uid, "gid", gid) != null ? "1" : "0"));
		}
		return ok("", "senceTime", senceTime(req), "content", obj("goodsList", array(list)));
	}

	/** The seller's self-play items: on sale (ing), sold (finish), unshelved (soldOut). */
	private JSONObject manager(Req req, String uid) throws JSONException {
		String action = req.get("action");
		String state = action.equals("finish") ? "sold" : action.equals("soldOut") ? "off" : "on";
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(store.select("goods", "uid", uid, "type", "2",
				"state", state));
		byFreshness(items);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> goods : page(items, req.page())) {
			JSONObject item = obj("gid", Store.str(goods, "gid"), "uid", uid, "message", Store.str(goods, "message"),
					"price", Store.str(goods, "price"), "attachment", cover(goods), "postNum", Store.str(goods, "postNum"),
					"niceNum", Store.str(goods, "niceNum"), "dateline", time(Store.str(goods, "dateline")), "tip",
					Store.str(goods, "tip"), "vaild", day(seconds(goods, "topTime")).equals(today()) ? "1" : "0",
					"attachs", attachsJson(goods));
			list.add(share(item, req, goods));
		}
		return ok("", "content", obj("goodsList", array(list)));
	}
}
