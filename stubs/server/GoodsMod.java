package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Goods, the market
 * at large: the market home, categories, lists and search (with each user's search history and
 * the most searched words), fixed-price goods (type 1: publish, edit, unshelve, relist, delete,
 * detail), collecting goods and giving them a 值 (favourite), and an operator's deletion (isAdmin).
 */
public final class GoodsMod extends MarketMod {

	private static final List<String> ACTS = Arrays.asList("addFavourite", "removeFavourite", "addGoods", "category",
			"cateList", "delGoods", "soldOut", "soldIn", "delGoodsManage", "delSearchRecord", "doEditGoods",
			"editGoodsShow", "getGoodsList", "goodsCollect", "removeCollect", "goodsDetail", "index", "searchIndex",
			"shopSearList", "upload");
	/** Acts anyone may ask. */
	private static final List<String> OPEN = Arrays.asList("category", "cateList", "getGoodsList", "goodsDetail",
			"index", "searchIndex", "shopSearList");

	public GoodsMod(Store store) {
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
		case "category":
			return category(req);
		case "cateList":
			return cateList();
		case "getGoodsList":
			return goodsList(req, uid);
		case "goodsDetail":
			return goodsDetail(req, uid);
		case "index":
			return index(req, uid);
		case "searchIndex":
			return searchIndex(uid);
		case "shopSearList":
			return shopSearch(req, uid);
		case "upload":
			Req.FilePart file = req.file("filedata");
			if (file == null || file.bytes.length == 0) {
				return fail("请选择图片");
			}
			return ok("上传成功", "aid", store.saveUpload(uid, file).aid);
		case "addGoods":
		case "doEditGoods":
			return saveGoods(req, uid, act.equals("addGoods"));
		case "delSearchRecord":
			store.delete("searches", "uid", uid, "type", req.get("type"));
			return ok("清除成功");
		default:
			break;
		}
		Map<String, Object> goods = store.get("goods", req.get("gid"));
		if (goods == null) {
			return fail("该宝贝不存在");
		}
		String gid = Store.str(goods, "gid");
		boolean own = uid.equals(goods.get("uid"));
		switch (act) {
		case "addFavourite":
			if (store.first("favourites", "uid", uid, "gid", gid) != null) {
				return fail("您已经点过值了");
			}
			store.insert("favourites", "id", Store.row("uid", uid, "gid", gid, "dateline", Store.now()));
			return ok("点值成功");
		case "removeFavourite":
			store.delete("favourites", "uid", uid, "gid", gid);
			return ok("取消成功");
		case "goodsCollect":
			if (own) {
				return fail("不能收藏自己的宝贝");
			} else if (collectsGoods(uid, gid)) {
				return fail("您已经收藏过了");
			}
			store.insert("goodsCollects", "id", Store.row("uid", uid, "gid", gid, "dateline", Store.now()));
			return ok("收藏成功");
		case "removeCollect":
			store.delete("goodsCollects", "uid", uid, "gid", gid);
			return ok("取消收藏成功");
		case "delGoodsManage":
			if (!isManager(req.user)) {
				return fail("您没有权限删除该宝贝");
			} else if (openOrder(goods)) {
				return fail("该宝贝有未完成的订单，不能删除");
			}
			store.table("goods").remove(gid);
			notice(Store.str(goods, "uid"), uid, "1", gid, "0", "您的宝贝已被管理员删除，理由：" + req.get("reason"),
					cover(goods), gid);
			return ok("删除成功");
		case "editGoodsShow":
			if (!own) {
				return fail("只能编辑自己的宝贝");
			}
			JSONArray attachs = new JSONArray();
			for (Map<String, Object> attach : attachRows(goods)) {
				attachs.put(obj("attachment", Store.str(attach, "attachment"), "aid", Store.str(attach, "aid")));
			}
			return ok("", "goodsInfo", obj("message", Store.str(goods, "message"), "price", Store.str(goods, "price"),
					"storage", String.valueOf(Store.num(goods, "storage")), "catname", catname(Store.str(goods, "catid")),
					"pricecarriage", Store.str(goods, "pricecarriage"), "type", Store.str(goods, "type"), "catid",
					Store.str(goods, "catid"), "isPost", Store.str(goods, "isPost"), "attachs", attachs.toString()));
		default: // delGoods, soldOut, soldIn
			if (!own) {
				return fail("只能管理自己的宝贝");
			} else if (act.equals("delGoods")) {
				if (openOrder(goods)) {
					return fail("该宝贝有未完成的订单，不能删除");
				}
				store.table("goods").remove(gid);
				return ok("删除成功");
			} else if (act.equals("soldOut")) {
				if (!onSale(goods)) {
					return fail("该宝贝不在出售中");
				}
				goods.put("state", "off");
				refresh(goods);
				return ok("下架成功");
			} else if (!"off".equals(goods.get("state"))) {
				return fail("该宝贝不在已下架中");
			} else if (Store.num(goods, "storage") <= 0) {
				return fail("库存不足，请先编辑库存");
			}
			goods.put("state", "on");
			goods.put("dateline", Store.now());
			refresh(goods);
			return ok("上架成功");
		}
	}

	/** Whether an order of the goods is still running (not closed, not done). */
	private boolean openOrder(Map<String, Object> goods) {
		for (Map<String, Object> order : store.select("orders", "gid", Store.str(goods, "gid"))) {
			String state = Store.str(order, "state");
			if (!state.equals("closed") && !state.equals("finish") && !state.equals("evaluate")) {
				return true;
			}
		}
		return false;
	}

	// ---- categories

	private JSONObject category(Req req) throws JSONException {
		String parent = req.get("catid").isEmpty() ? "0" : req.get("catid");
		boolean bailPaid = dec(req.user, "sellerBail").signum() > 0;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String[] cat : CATEGORIES) {
			if (cat[2].equals(parent)) {
				list.add(obj("catid", cat[0], "catname", cat[1], "thumb", "", "isskip",
						needsSellerBail(cat[0]) && !bailPaid ? "1" : "0", "children", isLeaf(cat[0]) ? "0" : "1"));
			}
		}
		return ok("", "content", array(list));
	}

	private JSONObject cateList() throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String[] cat : CATEGORIES) {
			if (cat[2].equals("0")) {
				List<JSONObject> second = new ArrayList<JSONObject>();
				for (String[] child : CATEGORIES) {
					if (child[2].equals(cat[0])) {
						second.add(obj("catid", child[0], "catname", child[1], "thumb", "", "order_sort",
								String.valueOf(second.size() + 1)));
					}
				}
				list.add(obj("catid", cat[0], "catname", cat[1], "thumb", "", "second", array(second)));
			}
		}
		return ok("", "content", array(list));
	}

	// ---- fixed-price goods

	private JSONObject saveGoods(Req req, String uid, boolean add) throws JSONException {
		Map<String, Object> shop = shopOf(uid);
		Map<String, Object> goods = add ? null : store.get("goods", req.get("gid"));
		BigDecimal price = amount(req.get("price"));
		int storage = req.num("storage", 0);
		List<Object> attachs = attachsOf(req.list("aids"));
		if (shop == null || !"1".equals(req.user.get("haveSellerInfo"))) {
			return fail("请先在[我的>我的小店>店铺信息]里面填写店铺信息");
		} else if ("-1".equals(req.user.get("isShop"))) {
			return fail("您的店铺违规已被关闭");
		} else if (!add && (goods == null || !uid.equals(goods.get("uid")))) {
			return fail("只能编辑自己的宝贝");
		} else if (!add && openOrder(goods)) {
			return fail("该宝贝有未完成的订单，不能编辑");
		} else if (price == null || price.compareTo(new BigDecimal("0.01")) < 0) {
			return fail("亲，价格不能小于0.01");
		} else if (storage < 1) {
			return fail("亲，请填写库存");
		} else if (req.get("message").isEmpty()) {
			return fail("亲，写个商品描述吧");
		} else if (!isLeaf(req.get("catid"))) {
			return fail("亲,请选择分类");
		} else if (attachs == null || attachs.isEmpty()) {
			return fail("亲,请至少选择一张图片");
		}
		if (goods == null) {
			goods = store.insert("goods", "gid", Store.row("uid", uid, "shopid", Store.str(shop, "shopid"), "type", "1",
					"dateline", Store.now(), "countviews", 0, "state", "on", "openPrice", "1", "videoUrl", "",
					"strikeuid", "", "ordersn", ""));
		}
		goods.put("message", req.get("message"));
		goods.put("price", yuan(price));
		goods.put("storage", storage);
		goods.put("catid", req.get("catid"));
		goods.put("attachs", attachs);
		goods.put("pricecarriage", "1".equals(req.get("isPost")) ? "0.00" : yuan(dec(shop, "pricecarriage")));
		refresh(goods);
		return ok(add ? "发布成功" : "修改成功", "gid", Store.str(goods, "gid"));
	}

	private JSONObject goodsDetail(Req req, String uid) throws JSONException {
		Map<String, Object> goods = store.get("goods", req.get("gid"));
		if (goods == null) {
			return fail("该宝贝不存在");
		}
		String gid = Store.str(goods, "gid");
		String owner = Store.str(goods, "uid");
		if (!uid.equals(owner)) {
			goods.put("countviews", Store.num(goods, "countviews") + 1);
		}
		Map<String, Object> user = store.user(owner);
		Map<String, Object> shop = store.get("shops", Store.str(goods, "shopid"));
		String shopid = Store.str(shop, "shopid");
		JSONObject info = obj("uid", owner, "uname", Store.str(user, "uname"), "avatar", Store.str(user, "avatar"),
				"shopid", shopid, "attachs", attachsBrief(goods), "price", Store.str(goods, "price"), "storage",
				String.valueOf(Store.num(goods, "storage")), "isPost", Store.str(goods, "isPost"), "pricecarriage",
				Store.str(goods, "pricecarriage"), "type", Store.str(goods, "type"), "message", Store.str(goods, "message"),
				"favourite_num", String.valueOf(store.select("favourites", "gid", gid).size()), "isFavourite",
				store.first("favourites", "uid", uid, "gid", gid) != null ? "1" : "0", "isCollect",
				collectsGoods(uid, gid) ? "1" : "0");
		share(info, req, goods);
		List<JSONObject> favourites = new ArrayList<JSONObject>();
		for (Map<String, Object> row : newestFirst(store.select("favourites", "gid", gid))) {
			favourites.add(obj("uid", Store.str(row, "uid"), "gid", gid, "avatar",
					Store.str(store.user(Store.str(row, "uid")), "avatar")));
		}
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (Map<String, Object> other : newestFirst(store.select("goods", "shopid", shopid))) {
			if (other != goods && onSale(other) && others.size() < 6) {
				others.add(obj("gid", Store.str(other, "gid"), "price", Store.str(other, "tip"), "attachs", cover(other)));
			}
		}
		int goodsFavourites = 0;
		for (Map<String, Object> row : store.select("goods", "shopid", shopid)) {
			goodsFavourites += store.select("favourites", "gid", Store.str(row, "gid")).size();
		}
		JSONObject shopinfo = obj("shopid", shopid, "title", Store.str(shop, "title"), "uid", owner, "logo",
				absolute(req, Store.str(shop, "logo"), "150x150"), "favourites", String.valueOf(goodsFavourites),
				"collects", String.valueOf(shopCollects(shopid)), "isCollects", collectsShop(uid, shopid) ? "1" : "0",
				"otherGoods", array(others));
		return ok("", "content", obj("goodsInfo", info, "favouriteInfo", array(favourites), "shopinfo", shopinfo));
	}

	// ---- lists

	/** The items on sale (goods and self-play items; auctions too when withAuctions). */
	private List<Map<String, Object>> onSaleItems(boolean withAuctions) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> goods : store.table("goods").values()) {
			if (onSale(goods) && (withAuctions || !isAuction(goods))) {
				list.add(goods);
			}
		}
		return list;
	}

	/** Whether the item is in the category (or one under it) or mentions the word. */
	private static boolean matches(Map<String, Object> goods, String catid, String word) {
		if (!catid.isEmpty() && !catid.equals("0")) {
			return catids(catid).contains(Store.str(goods, "catid"));
		}
		return word.isEmpty() || Store.str(goods, "message").contains(word)
				|| catname(Store.str(goods, "catid")).contains(word);
	}

	private JSONObject goodsList(Req req, String uid) throws JSONException {
		String catid = req.get("catid");
		String word = req.get("keyWord");
		if (catid.isEmpty() || catid.equals("0")) {
			searched(uid, "2", word);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> goods : onSaleItems(false)) {
			if (matches(goods, catid, word)) {
				list.add(goods);
			}
		}
		byFreshness(list);
		final String sort = req.get("sort");
		if (sort.equals("0") || sort.equals("2") || sort.equals("3")) {
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					if (sort.equals("0")) {
						return popularity(b) - popularity(a);
					}
					int byPrice = dec(a, "price").compareTo(dec(b, "price"));
					return sort.equals("2") ? byPrice : -byPrice;
				}
			});
		}
		List<JSONObject> cards = new ArrayList<JSONObject>();
		for (Map<String, Object> goods : sencePage(list, req)) {
			cards.add(card(goods, uid));
		}
		return ok("", "senceTime", senceTime(req), "content", obj("list", array(cards)));
	}

	/** Views, collects, 值 and messages of an item. */
	private int popularity(Map<String, Object> goods) {
		String gid = Store.str(goods, "gid");
		return Store.num(goods, "countviews") + 3 * store.select("goodsCollects", "gid", gid).size()
				+ 2 * store.select("favourites", "gid", gid).size() + store.select("goodsPosts", "gid", gid).size()
				+ 2 * store.select("bids", "gid", gid).size();
	}

	private JSONObject index(Req req, String uid) throws JSONException {
		List<JSONObject> banners = new ArrayList<JSONObject>();
		for (Map<String, Object> banner : store.select("banners", "place", "market")) {
			banners.add(obj("image", Store.str(banner, "image"), "infotype", Store.str(banner, "infotype"), "infoid",
					Store.str(banner, "infoid"), "url", Store.str(banner, "url"), "title", Store.str(banner, "title"),
					"type", Store.str(banner, "type")));
		}
		String listtype = req.get("listtype");
		List<Map<String, Object>> auctions = new ArrayList<Map<String, Object>>();
		int goodsCount = 0;
		for (Map<String, Object> goods : onSaleItems(true)) {
			if (isAuction(goods)) {
				auctions.add(goods);
			} else {
				goodsCount++;
			}
		}
		Collections.sort(auctions, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(seconds(a, "endtime"), seconds(b, "endtime"));
			}
		});
		List<JSONObject> today = new ArrayList<JSONObject>();
		List<JSONObject> latest = new ArrayList<JSONObject>();
		for (Map<String, Object> goods : auctions) {
			JSONObject strip = auctionStrip(goods, today.size() + latest.size() + 1);
			if (day(seconds(goods, "endtime")).equals(today()) && today.size() < 10) {
				today.add(strip);
			} else if (latest.size() < 10) {
				latest.add(strip);
			}
		}
		JSONObject content = obj("adInfo", array(banners), "icon", "", "goodsCount", String.valueOf(goodsCount),
				"AuctionCount", String.valueOf(auctions.size()), "todayAuction", obj("list", array(today), "latestList",
						array(latest)));
		if (listtype.isEmpty()) {
			List<JSONObject> goodsList = new ArrayList<JSONObject>();
			List<Map<String, Object>> items = onSaleItems(false);
			byFreshness(items);
			for (Map<String, Object> goods : page(items, req.page())) {
				Map<String, Object> owner = store.user(Store.str(goods, "uid"));
				Map<String, Object> shop = store.get("shops", Store.str(goods, "shopid"));
				String gid = Store.str(goods, "gid");
				goodsList.add(obj("gid", gid, "uid", Store.str(goods, "uid"), "shopid", Store.str(goods, "shopid"), "type",
						Store.str(goods, "type"), "message", Store.str(goods, "message"), "price", Store.str(goods, "price"),
						"favourite_num", String.valueOf(store.select("favourites", "gid", gid).size()), "attachment_ids",
						Store.str(goods, "attachment_ids"), "attachs", cover(goods), "uname", Store.str(owner, "uname"),
						"avatar", Store.str(owner, "avatar"), "isFavourite",
						store.first("favourites", "uid", uid, "gid", gid) != null ? "1" : "0", "shopName",
						Store.str(shop, "title"), "shopLogo", Store.str(shop, "logo"), "tip", Store.str(goods, "tip")));
			}
			content.put("goodsList", array(goodsList));
			return ok("", "senceTime", senceTime(req), "content", content);
		} else if (listtype.equals("3")) {
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (Map<String, Object> row : page(newestFirst(store.select("shopCollects", "uid", uid)), req.page())) {
				Map<String, Object> shop = store.get("shops", Store.str(row, "shopid"));
				if (shop == null) {
					continue;
				}
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> goods : store.select("goods", "shopid", Store.str(shop, "shopid"))) {
					if (onSale(goods)) {
						items.add(goods);
					}
				}
				byFreshness(items);
				List<JSONObject> goodsList = new ArrayList<JSONObject>();
				for (Map<String, Object> goods : items.subList(0, Math.min(6, items.size()))) {
					goodsList.add(obj("gid", Store.str(goods, "gid"), "uid", Store.str(goods, "uid"), "shopid",
							Store.str(goods, "shopid"), "type", Store.str(goods, "type"), "cover", cover(goods)));
				}
				shops.add(obj("shopid", Store.str(shop, "shopid"), "title", Store.str(shop, "title"), "logo",
						Store.str(shop, "logo"), "tip", items.isEmpty() ? "" : time(String.valueOf(fresh(items.get(0)))),
						"count", String.valueOf(items.size()), "goodsList", array(goodsList), "sellerIcon", icons()));
			}
			content.put("list", array(shops));
			return ok("", "senceTime", senceTime(req), "content", content);
		}
		List<Map<String, Object>> items = onSaleItems(true);
		byFreshness(items);
		if (listtype.equals("2")) {
			Collections.sort(items, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return popularity(b) - popularity(a);
				}
			});
		}
		List<JSONObject> cards = new ArrayList<JSONObject>();
		for (Map<String, Object> goods : sencePage(items, req)) {
			cards.add(card(goods, uid));
		}
		content.put("list", array(cards));
		return ok("", "senceTime", senceTime(req), "content", content);
	}

	private JSONObject auctionStrip(Map<String, Object> goods, int order) throws JSONException {
		List<Map<String, Object>> attachs = attachRows(goods);
		String path = attachs.isEmpty() ? "" : Store.str(attachs.get(0), "attachment");
		int[] size = size(path);
		return obj("gid", Store.str(goods, "gid"), "dateline", time(Store.str(goods, "dateline")), "endtime",
				fullTime(seconds(goods, "endtime")), "reorder", String.valueOf(order), "nowPrice",
				Store.str(goods, "nowprice"), "attachs", obj("aid", attachs.isEmpty() ? "" : Store.str(attachs.get(0), "aid"),
						"attachment", path, "width", size[0], "height", size[1]));
	}

	// ---- search

	private JSONObject searchIndex(String uid) throws JSONException {
		return ok("", "content", obj("goods", obj("goodsHotList", hotWords("2"), "goodsUserList", userWords(uid, "2")),
				"auction", obj("auctionHotList", hotWords("3"), "auctionUserList", userWords(uid, "3"))));
	}

	/** The 10 words searched most (by everyone) of a type. */
	private JSONArray hotWords(String type) {
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		for (Map<String, Object> row : store.select("searches", "type", type)) {
			String word = Store.str(row, "word");
			counts.put(word, counts.containsKey(word) ? counts.get(word) + 1 : 1);
		}
		List<String> words = new ArrayList<String>(counts.keySet());
		Collections.sort(words, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		return new JSONArray(words.subList(0, Math.min(10, words.size())));
	}

	/** The user's last 10 different words of a type, the latest first. */
	private JSONArray userWords(String uid, String type) {
		Set<String> words = new LinkedHashSet<String>();
		if (!uid.isEmpty()) {
			for (Map<String, Object> row : newestFirst(store.select("searches", "uid", uid, "type", type))) {
				if (words.size() < 10) {
					words.add(Store.str(row, "word"));
				}
			}
		}
		return new JSONArray(words);
	}

	private JSONObject shopSearch(Req req, String uid) throws JSONException {
		String word = req.get("keyWords");
		searched(uid, "4", word);
		List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : store.table("shops").values()) {
			if (Store.str(shop, "title").contains(word)) {
				shops.add(shop);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> shop : page(shops, req.page())) {
			String shopid = Store.str(shop, "shopid");
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> goods : store.select("goods", "shopid", shopid)) {
				if (onSale(goods)) {
					items.add(goods);
				}
			}
			byFreshness(items);
			JSONArray images = new JSONArray();
			for (Map<String, Object> goods : items.subList(0, Math.min(3, items.size()))) {
				images.put(cover(goods));
			}
			list.add(obj("shopid", shopid, "uid", Store.str(shop, "uid"), "title", Store.str(shop, "title"), "logo",
					Store.str(shop, "logo"), "collects", String.valueOf(shopCollects(shopid)), "shopFollowNum",
					String.valueOf(shopCollects(shopid)), "isShopFollow", collectsShop(uid, shopid) ? "1" : "0",
					"sellerIcon", icons(), "goodsList", images));
		}
		return ok("", "content", array(list));
	}
}
