package server;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Shop, a seller's
 * shop: the contact (phone checked by SMS, return address), opening and naming it, logo and cover,
 * postage, real-name verification, the shop page and dashboard, followers, and the shop's coupons.
 * A shop is opened by shopCreate once the phone is verified and the address given (the user then
 * has haveSellerInfo "1"); verified real name makes isShop "1" (needed for auctions and coupons).
 */
public final class ShopMod extends MarketMod {

	private static final List<String> ACTS = Arrays.asList("coverSet", "logoSet", "deleteCoupon", "doSellerAddress",
			"getCoupon", "nameSet", "priceCarSet", "relNameAuth", "removeCollect", "shopCollect", "sellerAddress",
			"sellerCouponAdd", "sellerCouponList", "shopAuth", "shopCreate", "shopIndex", "shopInfo", "shopManage",
			"shopSet", "upload", "verifyShop");

	public ShopMod(Store store) {
		super(store);
	}

	@Override
	protected JSONObject act(String act, Req req) throws JSONException {
		if (!ACTS.contains(act)) {
			return null;
		} else if (act.equals("shopIndex")) {
			return shopIndex(req);
		} else if (req.user == null) {
			return notLoggedIn();
		}
		Map<String, Object> user = req.user;
		String uid = req.uid();
		Map<String, Object> shop = shopOf(uid);
		switch (act) {
		case "upload":
			Req.FilePart file = req.file("Filedata");
			if (file == null || file.bytes.length == 0) {
				return fail("请选择图片");
			}
			Store.Upload upload = store.saveUpload(uid, file);
			return ok("上传成功", "aid", upload.aid, "url", upload.path);
		case "verifyShop":
			if (req.get("mobile").isEmpty()) {
				return fail("手机号码不能为空");
			} else if (!store.smsMatches(req.get("mobile"), req.get("code"))) {
				return fail("验证码错误");
			}
			store.smsCodes.remove(req.get("mobile"));
			user.put("sellerMobile", req.get("mobile"));
			return ok("验证成功");
		case "sellerAddress":
			return ok("", "content", obj("area", Store.str(user, "sellerArea"), "detail", Store.str(user, "sellerAddress")));
		case "doSellerAddress":
			if (req.get("address").isEmpty()) {
				return fail("请选择所在地");
			} else if (req.get("addressDetail").length() < 5) {
				return fail("输入街道详细信息,不少于5个字");
			}
			user.put("sellerArea", req.get("address"));
			user.put("sellerAddress", req.get("addressDetail"));
			return ok("保存成功", "sellerAddress", sellerAddress(user));
		case "shopInfo":
			return ok("", "content", obj("shopid", Store.str(shop, "shopid"), "uid", uid, "relName",
					shop != null ? Store.str(shop, "relName") : "", "isShop", Store.str(user, "isShop"), "title",
					Store.str(shop, "title"), "mobile", Store.str(user, "sellerMobile"), "logo", Store.str(shop, "logo"),
					"isChange", shop == null ? "0" : Store.str(shop, "isChange"), "addressDetail", sellerAddress(user)));
		case "shopCreate":
			return shopCreate(req, user, uid, shop);
		case "shopAuth":
			return ok("", "content", obj("isBail", dec(user, "sellerBail").signum() > 0 ? "1" : "0"));
		default:
			break;
		}
		if (act.equals("shopCollect") || act.equals("removeCollect")) {
			return collect(req, uid, act.equals("shopCollect"));
		} else if (act.equals("getCoupon")) {
			return getCoupon(req, uid);
		} else if (shop == null) {
			return fail("请先在[我的>我的小店>店铺信息]里面填写店铺信息");
		}
		String shopid = Store.str(shop, "shopid");
		switch (act) {
		case "nameSet":
			return rename(shop, req.get("shopName")) ? ok("修改成功") : fail(renameRefusal(shop, req.get("shopName")));
		case "logoSet":
		case "coverSet":
			Req.FilePart image = req.file("Filedata");
			if (image == null || image.bytes.length == 0) {
				return fail("请选择图片");
			}
			shop.put(act.equals("logoSet") ? "logo" : "cover", store.saveUpload(uid, image).path);
			return ok("修改成功");
		case "shopSet":
			return ok("", "content", obj("logo", Store.str(shop, "logo"), "title", Store.str(shop, "title"), "cover",
					Store.str(shop, "cover")).toString());
		case "priceCarSet":
			BigDecimal carriage = amount(req.get("pricecarriage"));
			if (carriage == null || carriage.signum() < 0) {
				return fail("请填写一个运费哦~");
			}
			shop.put("pricecarriage", yuan(carriage));
			return ok("运费设置成功");
		case "relNameAuth":
			return relNameAuth(req, user, shop);
		case "shopManage":
			return shopManage(user, uid, shop, shopid);
		case "sellerCouponAdd":
			return couponAdd(req, user, uid, shop, shopid);
		case "sellerCouponList":
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> coupon : page(newestFirst(store.select("coupons", "shopid", shopid)), req.page())) {
				if (couponNav(coupon).equals(req.get("navtype"))) {
					list.add(coupon(req, coupon, shop, ""));
				}
			}
			return ok("", "content", obj("couponList", array(list)));
		default: // deleteCoupon
			Map<String, Object> coupon = store.get("coupons", req.get("couponid"));
			if (coupon == null || !shopid.equals(coupon.get("shopid"))) {
				return fail("优惠券不存在");
			}
			store.table("coupons").remove(req.get("couponid"));
			return ok("删除成功");
		}
	}

	/** The return address as one text (the area without its commas, then the street). */
	static String sellerAddress(Map<String, Object> user) {
		return Store.str(user, "sellerArea").replace(",", "") + Store.str(user, "sellerAddress");
	}

	private JSONObject shopCreate(Req req, Map<String, Object> user, String uid, Map<String, Object> shop)
			throws JSONException {
		String title = req.get("title");
		Store.Upload logo = store.uploads.get(req.get("aid"));
		Map<String, Object> named = store.first("shops", "title", title);
		if (title.isEmpty()) {
			return fail("店铺名称不能为空");
		} else if (req.get("relName").isEmpty()) {
			return fail("姓名不能为空");
		} else if (req.get("mobile").isEmpty()) {
			return fail("电话不能为空");
		} else if (!req.get("mobile").equals(Store.str(user, "sellerMobile"))) {
			return fail("请先验证手机号");
		} else if (logo == null && (shop == null || Store.str(shop, "logo").isEmpty())) {
			return fail("店铺头像不能为空");
		} else if (Store.str(user, "sellerAddress").isEmpty()) {
			return fail("请输入地址");
		} else if (named != null && named != shop) {
			return fail("该店铺名称已被使用");
		}
		if (shop == null) {
			shop = store.insert("shops", "shopid", Store.row("uid", uid, "title", title, "logo", "", "isRealName", "0",
					"cover", "", "dateline", Store.now(), "isChange", "0", "pricecarriage", "0.00"));
		} else if (!title.equals(shop.get("title")) && !rename(shop, title)) {
			return fail(renameRefusal(shop, title));
		}
		if (logo != null) {
			shop.put("logo", logo.path);
		}
		shop.put("relName", req.get("relName"));
		user.put("haveSellerInfo", "1");
		return ok("保存成功");
	}

	/** Renames the shop once; false when it was renamed before or the name is taken or empty. */
	private boolean rename(Map<String, Object> shop, String title) {
		if (!renameRefusal(shop, title).isEmpty()) {
			return false;
		}
		shop.put("title", title);
		shop.put("isChange", "1");
		return true;
	}

	private String renameRefusal(Map<String, Object> shop, String title) {
		Map<String, Object> named = store.first("shops", "title", title);
		if (title.isEmpty()) {
			return "输入内容不能为空";
		} else if ("1".equals(shop.get("isChange"))) {
			return "店铺名称只能修改一次";
		} else if (named != null && named != shop) {
			return "该店铺名称已被使用";
		}
		return "";
	}

	private JSONObject relNameAuth(Req req, Map<String, Object> user, Map<String, Object> shop) throws JSONException {
		String idCard = req.get("idCard");
		List<String> aids = Arrays.asList(req.get("bg1Aid"), req.get("bg2Aid"), req.get("photoAid"));
		if (req.get("relName").isEmpty()) {
			return fail("请输入真实姓名");
		} else if (!idCard.matches("\\d{17}[\\dXx]")) {
			return fail("请输入正确的身份证号");
		} else if (attachsOf(aids) == null) {
			return fail("请上传身份证正面照、反面照和手持身份证正面照");
		} else if (Store.str(user, "sellerMobile").isEmpty()) {
			return fail("请先验证手机号");
		} else if (Store.str(user, "sellerAddress").isEmpty()) {
			return fail("请输入联系地址");
		}
		shop.put("relName", req.get("relName"));
		shop.put("idCard", idCard.toUpperCase());
		shop.put("realAids", aids);
		shop.put("isRealName", "1");
		user.put("isShop", "1");
		return ok("实名认证成功");
	}

	private JSONObject collect(Req req, String uid, boolean add) throws JSONException {
		String shopid = req.get("shopid");
		if (shopid.isEmpty()) {
			shopid = Store.str(store.get("goods", req.get("gid")), "shopid");
		}
		Map<String, Object> shop = store.get("shops", shopid);
		if (shop == null) {
			return fail("该店铺不存在");
		} else if (!add) {
			store.delete("shopCollects", "uid", uid, "shopid", shopid);
			return ok("取消关注成功");
		} else if (uid.equals(shop.get("uid"))) {
			return fail("不能关注自己的店铺");
		} else if (collectsShop(uid, shopid)) {
			return fail("您已经关注过该店铺了");
		}
		store.insert("shopCollects", "id", Store.row("uid", uid, "shopid", shopid, "dateline", Store.now()));
		notice(Store.str(shop, "uid"), uid, "1", shopid, "0", "关注了您的店铺", Store.str(shop, "logo"), "");
		return ok("关注成功");
	}

	// ---- the shop page and the dashboard

	private JSONObject shopIndex(Req req) throws JSONException {
		Map<String, Object> shop = store.get("shops", req.get("shopid"));
		if (shop == null) {
			return fail("该店铺不存在");
		}
		String viewer = req.uid();
		String shopid = Store.str(shop, "shopid");
		String owner = Store.str(shop, "uid");
		if (!viewer.equals(owner) && store.first("shopViews", "shopid", shopid, "uid", viewer, "day", today()) == null) {
			store.insert("shopViews", "id", Store.row("shopid", shopid, "uid", viewer, "day", today()));
		}
		Map<String, Object> user = store.user(owner);
		List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> coupon : store.select("coupons", "shopid", shopid)) {
			if (couponNav(coupon).equals("1")) {
				coupons.add(coupon);
			}
		}
		List<JSONObject> couponList = new ArrayList<JSONObject>();
		for (Map<String, Object> coupon : coupons) {
			couponList.add(coupon(req, coupon, shop, viewer));
		}
		JSONObject shopInfo = obj("shopid", shopid, "uid", owner, "title", Store.str(shop, "title"), "logo",
				Store.str(shop, "logo"), "cover", Store.str(shop, "cover"), "dateline", time(Store.str(shop, "dateline")),
				"collects", String.valueOf(shopCollects(shopid)), "favourites", String.valueOf(favourites(shopid)),
				"avatar", Store.str(user, "avatar"), "uname", Store.str(user, "uname"), "isRealName", realName(shop),
				"isCollects", collectsShop(viewer, shopid) ? "1" : "0", "isShoper", viewer.equals(owner) ? "1" : "0",
				"isSellerBail", dec(user, "sellerBail").signum() > 0 ? "1" : "0", "sellerIcon", icons(), "couponList",
				array(couponList));
		JSONObject shareInfo = obj("shareUrl", req.base + "/index.php?app=wap&mod=Mall&act=shop&shopid=" + shopid,
				"shareTitle", Store.str(shop, "title"), "shareMessage", Store.str(shop, "title") + "的小店",
				"shareImage", Store.str(shop, "logo"));
		List<JSONObject> goodsList = new ArrayList<JSONObject>();
		boolean auctions = req.get("type").equals("3");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> goods : newestFirst(store.select("goods", "shopid", shopid))) {
			if (isAuction(goods) == auctions && (onSale(goods) || auctions && !"off".equals(goods.get("state")))) {
				rows.add(goods);
			}
		}
		for (Map<String, Object> goods : page(rows, req.page())) {
			if (auctions) {
				goodsList.add(auctionCard(goods, viewer));
			} else {
				String gid = Store.str(goods, "gid");
				goodsList.add(obj("gid", gid, "uid", owner, "type", Store.str(goods, "type"), "message",
						Store.str(goods, "message"), "price", Store.str(goods, "price"), "isBiding",
						Store.str(goods, "isBiding"), "collect_num", String.valueOf(store.select("goodsCollects", "gid", gid)
								.size()), "postNum", Store.str(goods, "postNum"), "niceNum", Store.str(goods, "niceNum"),
						"dateline", time(Store.str(goods, "dateline")), "tip", Store.str(goods, "tip"), "attachment",
						cover(goods)));
			}
		}
		return ok("", "content", obj("shareInfo", shareInfo, "shopInfo", shopInfo, "goodsList", array(goodsList)));
	}

	/** How many 值 (Goods/addFavourite) the shop's goods got. */
	private int favourites(String shopid) {
		int count = 0;
		for (Map<String, Object> goods : store.select("goods", "shopid", shopid)) {
			count += store.select("favourites", "gid", Store.str(goods, "gid")).size();
		}
		return count;
	}

	private JSONObject shopManage(Map<String, Object> user, String uid, Map<String, Object> shop, String shopid)
			throws JSONException {
		int goods = 0;
		int auctions = 0;
		for (Map<String, Object> row : store.select("goods", "shopid", shopid)) {
			if (onSale(row)) {
				if (isAuction(row)) {
					auctions++;
				} else {
					goods++;
				}
			}
		}
		int toSend = store.select("orders", "selleruid", uid, "state", "send").size()
				+ store.select("orders", "selleruid", uid, "state", "refund", "stat", "30").size();
		int services = store.select("serviceOrders", "selleruid", uid, "status", "20").size()
				+ store.select("serviceOrders", "selleruid", uid, "status", "30").size();
		int coupons = 0;
		for (Map<String, Object> coupon : store.select("coupons", "shopid", shopid)) {
			if (couponNav(coupon).equals("1")) {
				coupons++;
			}
		}
		return ok("", "content", obj("goodsNum", String.valueOf(goods), "username", Store.str(shop, "relName"), "mobile",
				Store.str(user, "sellerMobile"), "orderNum", String.valueOf(store.select("orders", "selleruid", uid,
						"state", "send").size()), "serviceNum", String.valueOf(services), "auctionNum",
				String.valueOf(auctions), "state", "1", "shopid", shopid, "uid", uid, "isShop", Store.str(user, "isShop"),
				"title", Store.str(shop, "title"), "views", String.valueOf(store.select("shopViews", "shopid", shopid)
						.size()), "isChange", Store.str(shop, "isChange"), "yesterdayViews",
				String.valueOf(store.select("shopViews", "shopid", shopid, "day", yesterday()).size()), "favouriteNum",
				String.valueOf(favourites(shopid)), "collects", String.valueOf(shopCollects(shopid)), "authSurplus", "",
				"logo", Store.str(shop, "logo"), "cover", Store.str(shop, "cover"), "pricecarriage",
				Store.str(shop, "pricecarriage"), "isAdd", true, "serviceNums", String.valueOf(services), "orderNums",
				String.valueOf(toSend), "auctionNums", String.valueOf(auctions), "coupons", String.valueOf(coupons)));
	}

	// ---- coupons

	/** "1" can be claimed now, "2" not started, "3" all claimed, "4" expired. */
	private String couponNav(Map<String, Object> coupon) {
		String today = today();
		if (Store.str(coupon, "endTime").compareTo(today) < 0) {
			return "4";
		} else if (Store.str(coupon, "startTime").compareTo(today) > 0) {
			return "2";
		}
		return leave(coupon) <= 0 ? "3" : "1";
	}

	private int leave(Map<String, Object> coupon) {
		return Store.num(coupon, "couponNum") - store.select("userCoupons", "couponid", Store.str(coupon, "couponid")).size();
	}

	private JSONObject shareInfo(Req req, Map<String, Object> coupon, Map<String, Object> shop) throws JSONException {
		return obj("shareTitle", Store.str(shop, "title") + "送您优惠券", "shareDesc", "满" + Store.str(coupon, "limitAmount")
				+ "减" + Store.str(coupon, "couponAmount"), "shareUrl", req.base
				+ "/index.php?app=wap&mod=Mall&act=coupon&couponid=" + Store.str(coupon, "couponid"), "shareAttach",
				Store.str(shop, "logo"));
	}

	private JSONObject coupon(Req req, Map<String, Object> coupon, Map<String, Object> shop, String viewer)
			throws JSONException {
		String couponid = Store.str(coupon, "couponid");
		int taken = viewer.isEmpty() ? 0 : store.select("userCoupons", "uid", viewer, "couponid", couponid).size();
		return obj("couponid", couponid, "shopid", Store.str(coupon, "shopid"), "uid", Store.str(coupon, "uid"),
				"couponAmount", Store.str(coupon, "couponAmount"), "limitAmount", Store.str(coupon, "limitAmount"),
				"startTime", Store.str(coupon, "startTime"), "endTime", Store.str(coupon, "endTime"), "leaveNum",
				String.valueOf(Math.max(0, leave(coupon))), "title", Store.str(shop, "title"), "isget",
				taken < Store.num(coupon, "limitNum") && leave(coupon) > 0 ? "1" : "0", "shareInfo",
				shareInfo(req, coupon, shop));
	}

	private JSONObject couponAdd(Req req, Map<String, Object> user, String uid, Map<String, Object> shop, String shopid)
			throws JSONException {
		BigDecimal couponAmount = amount(req.get("couponAmount"));
		BigDecimal limitAmount = amount(req.get("limitAmount"));
		int num = req.num("couponNum", 0);
		int limitNum = req.num("limitNum", 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		format.setLenient(false);
		String start;
		String end;
		try {
			start = format.format(format.parse(req.get("startTime")));
			end = format.format(format.parse(req.get("endTime")));
		} catch (ParseException e) {
			return fail("请选择优惠券的开始和结束时间");
		}
		if (!"1".equals(user.get("isShop"))) {
			return fail("需要先进行实名认证才可以发优惠券哦~");
		} else if (couponAmount == null || couponAmount.compareTo(BigDecimal.ONE) < 0) {
			return fail("请输入优惠券金额");
		} else if (limitAmount == null || limitAmount.compareTo(couponAmount) <= 0) {
			return fail("使用条件须大于优惠券金额");
		} else if (num < 1 || num > 10000) {
			return fail("请输入正确的张数1~10000张");
		} else if (limitNum < 1 || limitNum > num) {
			return fail("每人限领张数不能超过发放张数");
		} else if (end.compareTo(start) < 0 || end.compareTo(today()) < 0) {
			return fail("结束时间不能早于开始时间");
		}
		Map<String, Object> coupon = store.insert("coupons", "couponid", Store.row("shopid", shopid, "uid", uid,
				"couponAmount", yuan(couponAmount), "limitAmount", yuan(limitAmount), "couponNum", String.valueOf(num),
				"startTime", start, "endTime", end, "limitNum", String.valueOf(limitNum), "dateline", Store.now()));
		return ok("发布成功", "content", obj("shareInfo", shareInfo(req, coupon, shop)));
	}

	private JSONObject getCoupon(Req req, String uid) throws JSONException {
		Map<String, Object> coupon = store.get("coupons", req.get("couponid"));
		if (coupon == null) {
			return fail("优惠券不存在");
		}
		Map<String, Object> shop = store.get("shops", Store.str(coupon, "shopid"));
		String nav = couponNav(coupon);
		String couponid = Store.str(coupon, "couponid");
		if (uid.equals(coupon.get("uid"))) {
			return fail("不能领取自己店铺的优惠券");
		} else if (nav.equals("2")) {
			return fail("优惠券还未到领取时间");
		} else if (nav.equals("4")) {
			return fail("优惠券已过期");
		} else if (nav.equals("3")) {
			return fail("优惠券已被领完");
		} else if (store.select("userCoupons", "uid", uid, "couponid", couponid).size() >= Store.num(coupon, "limitNum")) {
			return fail("您已经领过该优惠券了");
		}
		store.insert("userCoupons", "id", Store.row("uid", uid, "couponid", couponid, "isUsed", "0", "gaid", "",
				"dateline", Store.now(), "couponAmount", Store.str(coupon, "couponAmount"), "limitAmount",
				Store.str(coupon, "limitAmount"), "time", Store.str(coupon, "startTime") + "-" + Store.str(coupon, "endTime"),
				"couponMsg", "满" + Store.str(coupon, "limitAmount") + "元可用", "shopid", Store.str(coupon, "shopid"),
				"couponName", Store.str(shop, "title"), "stat", "1", "statMsg", "可使用", "startTime",
				Store.str(coupon, "startTime"), "endTime",
				Store.str(coupon, "endTime"), "ordersn", ""));
		return ok("领取成功");
	}
}
