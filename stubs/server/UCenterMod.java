package server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=UCenter, the
 * personal centre: profile, bindings, follows and fans, sign-in and gold, level, wallet and
 * withdrawal, invitations, addresses, notices, and the lists of one's threads, replies, collections
 * and cards (read from the tables the other mods fill, see Store).
 */
public final class UCenterMod extends Mod {

	/** Gold for a daily sign-in; credit for it. */
	static final int SIGN_GOLD = 5;
	static final int SIGN_CREDIT = 5;
	/** Invitation rewards: gold per invited user, yuan per invited user who posted, invited users who ordered per prize. */
	static final int INVITE_GOLD = 20;
	static final String INVITE_MONEY = "1.00";
	static final int PRIZE_ORDERS = 3;

	public UCenterMod(Store store) {
		super(store);
	}

	@Override
	public JSONObject answer(String act, Req req) throws JSONException {
		Map<String, Object> user = req.user;
		if (act.equals("personIndex")) {
			return personIndex(req, req.uid());
		} else if (act.equals("personPosts")) {
			return personPosts(req);
		} else if (act.equals("personNice")) {
			return personNice(req);
		} else if (user == null) {
			return ACTS.contains(act) ? notLoggedIn() : null;
		}
		String uid = req.uid();
		switch (act) {
		case "index":
			return index(req, user, uid);
		case "signTip":
			return ok("", "content", obj("todayIsSign", signedToday(uid) ? "1" : "0", "todayGold", String.valueOf(SIGN_GOLD)));
		case "signIn":
			return signIn(req, user, uid);
		case "newSignRecord":
			return signRecord(uid);
		case "getNewsNum":
			return ok("", "isShop", Store.str(user, "isShop"), "isGag", Store.str(user, "isGag"), "newsCount",
					Account.newsCount(store, uid), "myCount", Account.myCount(store, uid), "content",
					obj("approves", String.valueOf(Account.unread(store, uid, "approve")), "posts",
							String.valueOf(Account.unread(store, uid, "post")), "shopNews",
							String.valueOf(Account.unread(store, uid, "shopNews")), "invites",
							String.valueOf(Account.inviteNews(store, uid)), "notices",
							String.valueOf(Account.unreadNotices(store, user))));
		case "persionalProfileSet":
			return ok("", "content", obj("avatar", Store.str(user, "avatar"), "uname", Store.str(user, "uname"), "sex",
					"1".equals(user.get("sex")) ? "男" : "2".equals(user.get("sex")) ? "女" : "", "location",
					Store.str(user, "location")));
		case "avatarSet":
			return avatarSet(req, user, uid);
		case "nameSet":
			return nameSet(req, user, uid);
		case "sexSet":
			if (!req.get("sex").equals("1") && !req.get("sex").equals("2")) {
				return fail("请输入正确的性别");
			}
			user.put("sex", req.get("sex"));
			return ok("修改成功");
		case "addressSet":
			if (req.get("address").isEmpty()) {
				return fail("请选择正确的地区");
			}
			user.put("location", req.get("address"));
			return ok("修改成功");
		case "bindIndex":
			return ok("", "content", obj("phone", Store.str(user, "mobile"), "unionid", Store.str(user, "unionid"),
					"nickname", Store.str(user, "wxNickname"), "bindurl", Store.str(store.first("links", "name",
							"bindHelp"), "url")));
		case "bindMobile":
			return bindMobile(req, user);
		case "syncUser":
			return syncUser(req, user, uid);
		case "bindPhone":
			return bindPhone(req, user);
		case "verifyPhone":
			if (!req.get("mobile").equals(Store.str(user, "mobile"))) {
				return fail("请输入绑定的手机号");
			} else if (!store.smsMatches(req.get("mobile"), req.get("code"))) {
				return fail("验证码错误");
			}
			store.smsCodes.remove(req.get("mobile"));
			user.put("phoneVerified", "1");
			return ok("验证成功");
		case "bindWechat":
			return bindWechat(req, user);
		case "unsetWechat":
			if (Store.str(user, "mobile").isEmpty()) {
				return fail("请先绑定手机号");
			}
			user.put("unionid", "");
			return ok("解绑成功");
		case "wechat":
			return wechat(req, user);
		case "bindWeiXin":
			if (req.get("code").isEmpty()) {
				return fail("微信授权失败");
			}
			user.put("wxBinding", WeiXinMod.unionid(req.get("code")));
			return ok("绑定成功");
		case "myFollows":
			return follows(req, true);
		case "myFans":
			return follows(req, false);
		case "followMemberAdd":
			for (String touid : req.list("uidStr")) {
				follow(uid, touid);
			}
			return ok("关注成功");
		case "myFollowTag":
			return myFollowTag(req, uid);
		case "interestedList":
			return interestedList();
		case "interestedAdd":
			return interestedAdd(req, uid);
		case "commonInterestsList":
			return commonInterests(req, uid);
		case "myLevel":
			return myLevel(user);
		case "getGoldIndex":
			return ok("", "duibaUrl", req.base + "/index.php?app=wap&mod=Gold&act=mall");
		case "myWallet":
			return ok("", "content", obj("money", money(user), "isDeposit",
					new BigDecimal(money(user)).compareTo(BigDecimal.ONE) >= 0 ? 1 : 0, "isBinding",
					Store.str(user, "wxBinding").isEmpty() ? 0 : 1, "isValid", true, "isWithdrawpsd",
					Store.str(user, "withdrawpsd").isEmpty() ? "0" : "1", "phone", Store.str(user, "mobile")));
		case "dibsList":
			return dibsList(req, uid);
		case "Deposit":
			return deposit(req, user, uid);
		case "setWithdrawPsd":
			return setWithdrawPsd(req, user);
		case "myInvitation":
			return myInvitation(req, user, uid);
		case "inviteList":
			return inviteList(req, uid);
		case "getInviteReward":
			return getInviteReward(req, user, uid);
		case "myReward":
			return myReward(req, uid);
		case "doInvitation":
			return doInvitation(req, uid);
		case "addAddress":
			return addAddress(req, uid);
		case "addressList":
			return ok("", "content", array(addresses(uid, req.page())));
		case "delAddress":
			return delAddress(req, uid);
		case "myCards":
			return myCards(req, uid);
		case "notice":
			return notice(req, user);
		case "shopNoticeList":
			return shopNoticeList(req, uid);
		case "approveMe":
			return myNews(req, uid, "approve");
		case "replyMe":
			return myNews(req, uid, "post");
		case "myThreads":
			return ok("", "threads", array(threads(uid, req.page())));
		case "myPosts":
			return myPosts(req, uid);
		case "myCollectGoods":
			return myCollectGoods(req, uid);
		case "myCollects":
			return myCollects(req, uid);
		case "myFavourites":
			return myFavourites(req, uid);
		default:
			return null;
		}
	}

	/** The acts above that need a logged-in user. */
	private static final Set<String> ACTS = new HashSet<String>(java.util.Arrays.asList("index", "signTip", "signIn",
			"newSignRecord", "getNewsNum", "persionalProfileSet", "avatarSet", "nameSet", "sexSet", "addressSet",
			"bindIndex", "bindMobile", "syncUser", "bindPhone", "verifyPhone", "bindWechat", "unsetWechat", "wechat",
			"bindWeiXin", "myFollows", "myFans", "followMemberAdd", "myFollowTag", "interestedList", "interestedAdd",
			"commonInterestsList", "myLevel", "getGoldIndex", "myWallet", "dibsList", "Deposit", "setWithdrawPsd",
			"myInvitation", "inviteList", "getInviteReward", "myReward", "doInvitation", "addAddress", "addressList",
			"delAddress", "myCards", "notice", "shopNoticeList", "approveMe", "replyMe", "myThreads", "myPosts", "myCollectGoods", "myCollects", "myFavourites"));

	// ---- the "me" tab, sign-in, level

	private JSONObject index(Req req, Map<String, Object> user, String uid) throws JSONException {
		int level = Account.level(user);
		return ok("", "avatar", Store.str(user, "avatar"), "uname", Store.str(user, "uname"), "follows",
				String.valueOf(store.select("follows", "uid", uid).size()), "fans",
				String.valueOf(store.select("follows", "touid", uid).size()), "gold", String.valueOf(Store.num(user, "gold")),
				"newFans", String.valueOf(Account.newFans(store, uid)), "inviteNews",
				String.valueOf(Account.inviteNews(store, uid)), "shopNotifyNum",
				String.valueOf(Account.unread(store, uid, "shopNews")), "firstOrderNum",
				String.valueOf(Account.unread(store, uid, "order")), "duibaUrl",
				req.base + "/index.php?app=wap&mod=Gold&act=mall", "myCount", Account.myCount(store, uid), "newsCount",
				Account.newsCount(store, uid), "myGoldUrl",
				req.base + "/index.php?app=wap&mod=Gold&act=myGold&appAct=myGold", "goldTaskUrl",
				req.base + "/index.php?app=wap&mod=Gold&act=task", "isSign", signedToday(uid) ? "1" : "0", "myAchieve",
				new JSONArray(), "level", obj("level", Account.levelName(level)));
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	private boolean signedToday(String uid) {
		return store.first("signs", "uid", uid, "day", today()) != null;
	}

	private JSONObject signIn(Req req, Map<String, Object> user, String uid) throws JSONException {
		if (signedToday(uid)) {
			return fail("今天已经签到过了");
		}
		store.insert("signs", "id", Store.row("uid", uid, "day", today(), "gold", SIGN_GOLD));
		user.put("gold", Store.num(user, "gold") + SIGN_GOLD);
		store.addCredit(uid, SIGN_CREDIT);
		return ok("签到成功，获得" + SIGN_GOLD + "个元宝", "gold", String.valueOf(SIGN_GOLD), "skipurl",
				req.base + "/index.php?app=wap&mod=Gold&act=myGold&appAct=myGold");
	}

	private JSONObject signRecord(String uid) throws JSONException {
		Calendar now = Calendar.getInstance();
		String month = new SimpleDateFormat("yyyy-MM-", Locale.CHINA).format(now.getTime());
		JSONArray days = new JSONArray();
		List<Map<String, Object>> signs = store.select("signs", "uid", uid);
		for (Map<String, Object> sign : signs) {
			String day = Store.str(sign, "day");
			if (day.startsWith(month)) {
				days.put(obj("day", Integer.parseInt(day.substring(8))));
			}
		}
		// the calendar shows monthDays and allDays as they are (days signed this month, in all) and
		// takes the month to draw from today ("yyyy-MM-dd")
		return ok("", "content", obj("monthDays", String.valueOf(days.length()), "allDays", String.valueOf(signs.size()),
				"today", today(), "signRecord", days));
	}

	private JSONObject myLevel(Map<String, Object> user) throws JSONException {
		int level = Account.level(user);
		int credit = Store.num(user, "credit");
		int top = Account.LEVEL_CREDIT.length;
		JSONArray rules = new JSONArray();
		rules.put(obj("type", "1", "typename", "每日签到", "credit", "+" + SIGN_CREDIT, "unit", "次", "icon", ""));
		rules.put(obj("type", "8", "typename", "邀请好友", "credit", "+" + INVITE_CREDIT, "unit", "人", "icon", ""));
		return ok("", "curLevel", obj("level", Account.levelName(level), "grouptitle", Account.levelTitle(level),
				"levelNum", String.valueOf(level)), "preLevel", obj("levelNum", String.valueOf(level - 1), "level",
				Account.levelName(level - 1), "credithigher", String.valueOf(Account.LEVEL_CREDIT[level - 1])),
				"nextLevel", obj("levelNum", String.valueOf(Math.min(level + 1, top)), "level",
						Account.levelName(Math.min(level + 1, top)), "creditlower",
						String.valueOf(Account.LEVEL_CREDIT[Math.min(level, top - 1)])),
				"differ", String.valueOf(Math.max(0, Account.LEVEL_CREDIT[Math.min(level, top - 1)] - credit)),
				"avatar", Store.str(user, "avatar"), "rule", rules);
	}

	/** Credit for each user who enters one's invitation code. */
	static final int INVITE_CREDIT = 10;

	// ---- profile

	private JSONObject avatarSet(Req req, Map<String, Object> user, String uid) throws JSONException {
		Req.FilePart file = req.file("Filedata");
		if (file == null || file.bytes.length == 0) {
			return fail("请选择图片");
		}
		Store.Upload upload = store.saveUpload(uid, file);
		user.put("avatar", upload.path);
		return ok("上传成功", "url", upload.path, "aid", upload.aid);
	}

	private JSONObject nameSet(Req req, Map<String, Object> user, String uid) throws JSONException {
		String name = req.get("name");
		Map<String, Object> other = store.first("users", "uname", name);
		if (name.isEmpty()) {
			return fail("输入内容不能为空");
		} else if (name.contains(" ")) {
			return fail("输入内容不能有空格");
		} else if (name.length() > 10) {
			return fail("输入的字数不能大于10个");
		} else if (other != null && other != user) {
			return fail("该昵称已被使用");
		}
		user.put("uname", name);
		return ok("修改成功");
	}

	// ---- bindings

	private JSONObject bindMobile(Req req, Map<String, Object> user) throws JSONException {
		String mobile = req.get("mobile");
		if (mobile.isEmpty() || req.get("password").isEmpty()) {
			return fail("手机号或密码为空");
		} else if (!store.smsMatches(mobile, req.get("code"))) {
			return fail("验证码错误");
		}
		String isFirst = Store.num(user, "sessions") == 1 ? "1" : "0";
		Map<String, Object> owner = store.first("users", "mobile", mobile);
		if (owner != null && owner != user) {
			// the phone has an account of its own: syncUser merges it into this one
			return ok("该手机号已有使用记录，是否将使用记录合并到当前账号？", "sync", "1", "isFirst", isFirst);
		}
		store.smsCodes.remove(mobile);
		user.put("mobile", mobile);
		user.put("password", req.get("password"));
		return ok("绑定成功", "sync", "0", "isFirst", isFirst);
	}

	/** Merges the account of the phone into the user's: its rows become his, the phone and password too. */
	private JSONObject syncUser(Req req, Map<String, Object> user, String uid) throws JSONException {
		String mobile = req.get("mobile");
		Map<String, Object> owner = store.first("users", "mobile", mobile);
		if (!store.smsMatches(mobile, req.get("code"))) {
			return fail("验证码错误");
		} else if (owner == null || owner == user) {
			return fail("该手机号没有使用记录");
		} else if (!req.get("password").equals(Store.str(owner, "password"))) {
			return fail("密码错误");
		}
		store.smsCodes.remove(mobile);
		String old = Store.str(owner, "uid");
		store.table("users").remove(old);
		for (String name : store.tableNames()) {
			for (Map<String, Object> row : store.table(name).values()) {
				for (Map.Entry<String, Object> field : row.entrySet()) {
					if (field.getKey().endsWith("uid") && old.equals(field.getValue())) {
						field.setValue(uid);
					}
				}
			}
		}
		for (Map.Entry<String, String> session : store.auths.entrySet()) {
			if (session.getValue().equals(old)) {
				session.setValue(uid);
			}
		}
		store.delete("follows", "uid", uid, "touid", uid);
		user.put("gold", Store.num(user, "gold") + Store.num(owner, "gold"));
		user.put("credit", Store.num(user, "credit") + Store.num(owner, "credit"));
		store.addMoney(uid, new BigDecimal(money(owner)), "账号合并", "合并手机号 " + mobile + " 的账号余额");
		user.put("mobile", mobile);
		user.put("password", Store.str(owner, "password"));
		return ok("合并成功");
	}

	private JSONObject bindPhone(Req req, Map<String, Object> user) throws JSONException {
		String mobile = req.get("mobile");
		Map<String, Object> owner = store.first("users", "mobile", mobile);
		String unionid = Store.str(user, "unionid");
		if (mobile.isEmpty()) {
			return fail("手机号码不能为空");
		} else if (owner != null && owner != user) {
			return fail("该手机号已被其他账号绑定");
		} else if (!store.smsMatches(mobile, req.get("code"))) {
			return fail("验证码错误");
		} else if (!unionid.isEmpty() && !unionid.equals(req.get("unionid"))) {
			return fail("请使用绑定的微信授权");
		}
		store.smsCodes.remove(mobile);
		user.put("mobile", mobile);
		if (!req.get("password").isEmpty()) {
			user.put("password", req.get("password"));
		}
		return ok("绑定成功");
	}

	private JSONObject bindWechat(Req req, Map<String, Object> user) throws JSONException {
		String unionid = WeiXinMod.unionid(req.get("code"));
		Map<String, Object> owner = store.first("users", "unionid", unionid);
		if (req.get("code").isEmpty()) {
			return fail("微信授权失败");
		} else if (!"1".equals(user.get("phoneVerified")) || !req.get("mobile").equals(Store.str(user, "mobile"))) {
			return fail("请先验证手机号");
		} else if (owner != null && owner != user) {
			return fail("该微信已绑定其他账号");
		}
		user.remove("phoneVerified");
		user.put("unionid", unionid);
		user.put("wxNickname", WXAPIFactory.nickname(req.get("code")));
		return ok("绑定成功");
	}

	private JSONObject wechat(Req req, Map<String, Object> user) throws JSONException {
		String unionid = WeiXinMod.unionid(req.get("code"));
		String bound = Store.str(user, "unionid");
		Map<String, Object> owner = store.first("users", "unionid", unionid);
		if (req.get("code").isEmpty()) {
			return fail("微信授权失败");
		} else if (!bound.isEmpty() ? !bound.equals(unionid) : owner != null && owner != user) {
			return fail("请使用绑定的微信授权");
		}
		user.put("wechatVerified", "1");
		return ok("授权成功", "unionid", unionid);
	}

	// ---- follows, topics, onboarding

	private JSONObject follows(Req req, boolean following) throws JSONException {
		String viewer = req.uid();
		String who = req.get("uid").isEmpty() ? viewer : req.get("uid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(newestFirst(store.select("follows", following ? "uid" : "touid", who)), req.page())) {
			String other = Store.str(row, following ? "touid" : "uid");
			JSONObject item = userBrief(other);
			item.put("isFollow", follows(viewer, other) ? "1" : "0");
			// the list parser reads honor as it is (no achievements are kept here: no icons)
			item.put("honor", obj("icon", new JSONArray(), "url", ""));
			list.add(item);
		}
		if (!following && who.equals(viewer)) {
			for (Map<String, Object> row : store.select("follows", "touid", who)) {
				row.put("isnew", "0");
			}
		}
		return ok("", following ? "follows" : "fans", array(list));
	}

	private JSONObject myFollowTag(Req req, String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(newestFirst(store.select("tagFollows", "uid", uid)), req.page())) {
			Map<String, Object> tag = store.get("tags", Store.str(row, "tagid"));
			list.add(obj("tagid", Store.str(row, "tagid"), "tagname", Store.str(tag, "tagname"), "icon",
					Store.str(tag, "icon"), "isFollow", "1"));
		}
		return ok("", "followTags", array(list));
	}

	private JSONObject interestedList() throws JSONException {
		List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>(store.table("tags").values());
		Collections.sort(tags, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return uses(b) - uses(a);
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> tag : tags) {
			// relate: the tagids a tap on the topic picks, the topic itself first, then its related ones
			String relate = Store.str(tag, "relate");
			list.add(obj("tagid", Store.str(tag, "tagid"), "tagname", Store.str(tag, "tagname"), "icon_image",
					Store.str(tag, "icon"), "relate", Store.str(tag, "tagid") + (relate.isEmpty() ? "" : "," + relate)));
		}
		return ok("", "content", array(list));
	}

	/** How many threads carry the tag (its field uses when the thread part keeps one). */
	private int uses(Map<String, Object> tag) {
		return Store.num(tag, "uses");
	}

	private JSONObject interestedAdd(Req req, String uid) throws JSONException {
		List<String> tagids = req.list("tagids");
		if (tagids.isEmpty()) {
			return fail("请至少选择一个感兴趣的话题");
		}
		store.delete("interests", "uid", uid);
		for (String tagid : tagids) {
			store.insert("interests", "id", Store.row("uid", uid, "tagid", tagid));
		}
		return ok("保存成功");
	}

	/** Users not yet followed, those sharing most of the user's interests first, then by fans. */
	private JSONObject commonInterests(Req req, final String uid) throws JSONException {
		final Set<String> mine = new HashSet<String>();
		for (Map<String, Object> row : store.select("interests", "uid", uid)) {
			mine.add(Store.str(row, "tagid"));
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> other : store.table("users").values()) {
			String id = Store.str(other, "uid");
			if (!id.equals(uid) && !follows(uid, id)) {
				users.add(other);
			}
		}
		Collections.sort(users, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int byInterest = shared(b, mine) - shared(a, mine);
				return byInterest != 0 ? byInterest : fans(b) - fans(a);
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> other : page(users, req.page())) {
			String id = Store.str(other, "uid");
			String avatar = Store.str(other, "avatar");
			list.add(obj("uid", id, "uname", Store.str(other, "uname"), "fans_num", String.valueOf(fans(other)),
					"credit", String.valueOf(Store.num(other, "credit")), "level",
					Account.levelName(Account.level(other)), "avatar",
					avatar.isEmpty() ? "" : req.base + "/thumb.php?size=150x150&file=" + avatar));
		}
		return ok("", "content", array(list));
	}

	private int shared(Map<String, Object> user, Set<String> tagids) {
		int count = 0;
		for (Map<String, Object> row : store.select("interests", "uid", Store.str(user, "uid"))) {
			if (tagids.contains(Store.str(row, "tagid"))) {
				count++;
			}
		}
		return count;
	}

	private int fans(Map<String, Object> user) {
		return store.select("follows", "touid", Store.str(user, "uid")).size();
	}

	// ---- wallet

	private static String money(Map<String, Object> user) {
		String money = Store.str(user, "money");
		return money.isEmpty() ? "0.00" : money;
	}

	private JSONObject dibsList(Req req, String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(newestFirst(store.select("dibs", "uid", uid)), req.page())) {
			list.add(obj("dateline", time(Store.str(row, "dateline")), "isincome", Store.str(row, "isincome"), "amount",
					("1".equals(row.get("isincome")) ? "+" : "-") + Store.str(row, "amount"), "title",
					Store.str(row, "title"), "unique", Store.str(row, "unique"), "comment", Store.str(row, "comment")));
		}
		return ok("", "content", array(list));
	}

	private JSONObject deposit(Req req, Map<String, Object> user, String uid) throws JSONException {
		BigDecimal amount;
		try {
			amount = new BigDecimal(req.get("amount"));
		} catch (NumberFormatException e) {
			return fail("请输入提现金额");
		}
		if (Store.str(user, "wxBinding").isEmpty()) {
			return fail("请先绑定微信");
		} else if (Store.str(user, "withdrawpsd").isEmpty()) {
			return fail("请先设置提现密码");
		} else if (!req.get("withdrawpsd").equals(Store.str(user, "withdrawpsd"))) {
			return reply(4, "提现密码错误");
		} else if (amount.compareTo(BigDecimal.ONE) < 0) {
			return fail("提现金额不能小于1元");
		} else if (!store.addMoney(uid, amount.negate(), "提现", "提现到微信")) {
			return fail("余额不足");
		}
		return ok("提现成功", "content", obj("isPay", 1, "msg", "提现成功，请留意微信零钱", "money", money(user)));
	}

	private JSONObject setWithdrawPsd(Req req, Map<String, Object> user) throws JSONException {
		String pwd = req.get("pwd");
		if (pwd.isEmpty()) {
			return fail("请输入密码");
		} else if (!pwd.equals(req.get("confirmpwd"))) {
			return fail("密码与确认密码不一致");
		}
		String old = Store.str(user, "withdrawpsd");
		if (req.has("oldpwd")) {
			if (!req.get("oldpwd").equals(old)) {
				return fail("旧密码错误");
			}
		} else if (req.has("code")) {
			if (!req.get("mobile").equals(Store.str(user, "mobile"))) {
				return fail("请输入绑定的手机号");
			} else if (!store.smsMatches(req.get("mobile"), req.get("code"))) {
				return fail("验证码错误");
			}
			store.smsCodes.remove(req.get("mobile"));
		} else if (!old.isEmpty() && !"1".equals(user.get("wechatVerified"))) {
			return fail("请先验证身份");
		}
		user.remove("wechatVerified");
		user.put("withdrawpsd", pwd);
		return ok("设置成功");
	}

	// ---- invitations

	private JSONObject myInvitation(Req req, Map<String, Object> user, String uid) throws JSONException {
		List<Map<String, Object>> invites = store.select("invites", "uid", uid);
		int gold = 0;
		BigDecimal money = BigDecimal.ZERO;
		for (Map<String, Object> reward : store.select("inviteRewards", "uid", uid)) {
			if ("1".equals(reward.get("type"))) {
				gold += Store.num(reward, "reward");
			} else if ("2".equals(reward.get("type"))) {
				money = money.add(new BigDecimal(Store.str(reward, "reward")));
			}
		}
		for (Map<String, Object> invite : invites) {
			invite.put("isnew", "0");
		}
		return ok("", "content", obj("uname", Store.str(user, "uname"), "avatar", Store.str(user, "avatar"), "invcode",
				Store.str(user, "invcode"), "gold", String.valueOf(gold), "money", money.toPlainString(), "shareurl",
				req.base + "/index.php?app=wap&mod=Invite&act=share&icode=" + Store.str(user, "invcode"), "invlist",
				array(invitees(uid, 1)), "i_gold", new JSONArray().put(obj("type", "1", "num",
						String.valueOf(invites.size()), "amount", String.valueOf(unclaimed(invites, "goldClaimed") * INVITE_GOLD))),
				"i_money", new JSONArray().put(obj("type", "2", "num", String.valueOf(posted(invites).size()), "amount",
						new BigDecimal(INVITE_MONEY).multiply(new BigDecimal(unclaimed(posted(invites), "moneyClaimed")))
								.toPlainString())),
				"i_prize", new JSONArray().put(obj("rid", "1", "title", "邀请好友下单礼品", "image", "", "num",
						String.valueOf(PRIZE_ORDERS), "rnum", String.valueOf(prizes(uid, invites))))));
	}

	private static int unclaimed(List<Map<String, Object>> invites, String flag) {
		int count = 0;
		for (Map<String, Object> invite : invites) {
			if (!"1".equals(invite.get(flag))) {
				count++;
			}
		}
		return count;
	}

	/** The invited users who have posted a thread. */
	private List<Map<String, Object>> posted(List<Map<String, Object>> invites) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> invite : invites) {
			if (store.first("threads", "uid", Store.str(invite, "touid")) != null) {
				list.add(invite);
			}
		}
		return list;
	}

	/** Prizes that can still be claimed: one per PRIZE_ORDERS invited users who ordered. */
	private int prizes(String uid, List<Map<String, Object>> invites) {
		int ordered = 0;
		for (Map<String, Object> invite : invites) {
			if (store.first("orders", "uid", Store.str(invite, "touid")) != null) {
				ordered++;
			}
		}
		return ordered / PRIZE_ORDERS - store.select("inviteRewards", "uid", uid, "type", "3").size();
	}

	private List<JSONObject> invitees(String uid, int page) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> invite : page(newestFirst(store.select("invites", "uid", uid)), page)) {
			JSONObject item = userBrief(Store.str(invite, "touid"));
			boolean posted = store.first("threads", "uid", Store.str(invite, "touid")) != null;
			item.put("title", posted ? "已发帖" : "已注册");
			item.put("reward", "+" + INVITE_GOLD + "元宝" + (posted ? " +" + INVITE_MONEY + "元" : ""));
			list.add(item);
		}
		return list;
	}

	private JSONObject inviteList(Req req, String uid) throws JSONException {
		return ok("", "content", array(invitees(uid, req.page())));
	}

	private JSONObject getInviteReward(Req req, Map<String, Object> user, String uid) throws JSONException {
		List<Map<String, Object>> invites = store.select("invites", "uid", uid);
		String type = req.get("type");
		String now = Store.now();
		if (type.equals("1")) {
			int gold = unclaimed(invites, "goldClaimed") * INVITE_GOLD;
			if (gold == 0) {
				return fail("暂无可领取的元宝");
			}
			for (Map<String, Object> invite : invites) {
				invite.put("goldClaimed", "1");
			}
			user.put("gold", Store.num(user, "gold") + gold);
			store.insert("inviteRewards", "id", Store.row("uid", uid, "type", "1", "title", "邀请好友奖励", "image", "",
					"reward", String.valueOf(gold), "time", now));
			return ok("领取成功，获得" + gold + "个元宝");
		} else if (type.equals("2")) {
			List<Map<String, Object>> posted = posted(invites);
			BigDecimal money = new BigDecimal(INVITE_MONEY).multiply(new BigDecimal(unclaimed(posted, "moneyClaimed")));
			if (money.signum() == 0) {
				return fail("暂无可领取的现金红包");
			}
			for (Map<String, Object> invite : posted) {
				invite.put("moneyClaimed", "1");
			}
			store.addMoney(uid, money, "邀请奖励", "邀请好友发帖的现金红包");
			store.insert("inviteRewards", "id", Store.row("uid", uid, "type", "2", "title", "邀请好友发帖奖励", "image", "",
					"reward", money.toPlainString(), "time", now));
			return ok("领取成功，获得" + money.toPlainString() + "元");
		} else if (type.equals("3")) {
			if (prizes(uid, invites) <= 0) {
				return fail("还没有可领取的礼品");
			} else if (store.first("addresses", "uid", uid) == null) {
				return reply(2, "请先添加收货地址");
			}
			store.insert("inviteRewards", "id", Store.row("uid", uid, "type", "3", "title", "邀请好友下单礼品", "image", "",
					"reward", "1", "time", now));
			return ok("领取成功，礼品将寄到您的默认收货地址");
		}
		return fail("奖励类型错误");
	}

	private JSONObject myReward(Req req, String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(newestFirst(store.select("inviteRewards", "uid", uid)), req.page())) {
			list.add(obj("type", Store.str(row, "type"), "title", Store.str(row, "title"), "image",
					Store.str(row, "image"), "reward", Store.str(row, "reward"), "time", time(Store.str(row, "time"))));
		}
		return ok("", "content", array(list));
	}

	private JSONObject doInvitation(Req req, String uid) throws JSONException {
		String icode = req.get("icode");
		Map<String, Object> inviter = icode.isEmpty() ? null : store.first("users", "invcode", icode.toUpperCase());
		if (icode.isEmpty()) {
			return fail("请输入邀请码");
		} else if (inviter == null) {
			return fail("邀请码不存在");
		} else if (Store.str(inviter, "uid").equals(uid)) {
			return fail("不能填写自己的邀请码");
		} else if (store.first("invites", "touid", uid) != null) {
			return fail("您已经填写过邀请码了");
		}
		store.insert("invites", "id", Store.row("uid", Store.str(inviter, "uid"), "touid", uid, "dateline",
				Store.now(), "isnew", "1"));
		store.addCredit(Store.str(inviter, "uid"), INVITE_CREDIT);
		return ok("邀请码填写成功");
	}

	// ---- addresses

	private List<JSONObject> addresses(String uid, int page) throws JSONException {
		List<Map<String, Object>> rows = store.select("addresses", "uid", uid);
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if ("1".equals(row.get("isdefault"))) {
				sorted.add(0, row);
			} else {
				sorted.add(row);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(sorted, page)) {
			list.add(obj("osaid", Store.str(row, "osaid"), "uid", uid, "username", Store.str(row, "username"), "detail",
					Store.str(row, "detail"), "mobile", Store.str(row, "mobile"), "isdefault", Store.str(row, "isdefault")));
		}
		return list;
	}

	private JSONObject addAddress(Req req, String uid) throws JSONException {
		if (req.get("username").isEmpty()) {
			return fail("请输入收货人姓名");
		} else if (req.get("mobile").isEmpty()) {
			return fail("请输入收货电话");
		} else if (req.get("address").isEmpty()) {
			return fail("请输入收货地址");
		}
		Map<String, Object> row = req.get("osaid").isEmpty() ? null : store.get("addresses", req.get("osaid"));
		if (!req.get("osaid").isEmpty() && (row == null || !uid.equals(row.get("uid")))) {
			return fail("地址不存在");
		}
		boolean isDefault = "1".equals(req.get("isdefault")) || store.first("addresses", "uid", uid) == null;
		if (isDefault) {
			for (Map<String, Object> other : store.select("addresses", "uid", uid)) {
				other.put("isdefault", "0");
			}
		}
		if (row == null) {
			row = store.insert("addresses", "osaid", Store.row("uid", uid));
		}
		row.put("username", req.get("username"));
		row.put("mobile", req.get("mobile"));
		row.put("detail", req.get("address"));
		row.put("isdefault", isDefault ? "1" : Store.str(row, "isdefault").isEmpty() ? "0" : row.get("isdefault"));
		return ok("保存成功");
	}

	private JSONObject delAddress(Req req, String uid) throws JSONException {
		Map<String, Object> row = store.get("addresses", req.get("osaid"));
		if (row == null || !uid.equals(row.get("uid"))) {
			return fail("地址不存在");
		}
		store.table("addresses").remove(req.get("osaid"));
		Map<String, Object> first = store.first("addresses", "uid", uid);
		if ("1".equals(row.get("isdefault")) && first != null) {
			first.put("isdefault", "1");
		}
		return ok("删除成功", "content", array(addresses(uid, 1)));
	}

	// ---- cards, notices, messages

	private JSONObject myCards(Req req, String uid) throws JSONException {
		if (req.get("cardType").equals("2")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map<String, Object> row : page(newestFirst(store.select("userCoupons", "uid", uid)), req.page())) {
				list.add(fields(row, "id", "uid", "couponid", "isUsed", "gaid", "dateline", "couponAmount",
						"limitAmount", "time", "couponMsg", "shopid", "couponName", "stat", "statMsg"));
			}
			return ok("", "content", array(list));
		}
		// cardType=1: the lottery tickets, one row an activity with how many he holds of it
		Map<String, JSONObject> byAct = new java.util.LinkedHashMap<String, JSONObject>();
		for (Map<String, Object> row : newestFirst(store.select("cards", "uid", uid))) {
			String actid = Store.str(row, "actid");
			JSONObject card = byAct.get(actid);
			if (card == null) {
				card = obj("actid", actid, "coupons", "0", "actname", Store.str(row, "coupon_name"), "lotterytime",
						Store.str(row, "useTime"), "url", req.base + "/index.php?app=wap&mod=Activity&act=lottery&actid=" + actid);
				byAct.put(actid, card);
			}
			card.put("coupons", String.valueOf(Integer.parseInt(card.getString("coupons")) + 1));
		}
		return ok("", "content", array(new ArrayList<JSONObject>(byAct.values())));
	}

	/** The given fields of a row as text (a dateline shown as the app shows it). */
	private static JSONObject fields(Map<String, Object> row, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			o.put(key, key.equals("dateline") ? time(Store.str(row, key)) : Store.str(row, key));
		}
		return o;
	}

	private JSONObject notice(Req req, Map<String, Object> user) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		int seen = Store.num(user, "noticeSeen");
		for (Map<String, Object> row : page(newestFirst(store.table("notices").values()), req.page())) {
			list.add(fields(row, "image", "infotype", "infoid", "url", "title", "message", "dateline", "type", "time"));
			seen = Math.max(seen, Store.num(row, "id"));
		}
		user.put("noticeSeen", seen);
		return ok("", "content", obj("adInfo", array(list)));
	}

	private JSONObject shopNoticeList(Req req, String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(newestFirst(store.select("news", "uid", uid, "kind", "shopNews")), req.page())) {
			JSONObject item = fields(row, "id", "uid", "type", "usertype", "infoid", "infotype", "message", "cover",
					"toinfoid", "gid", "fromuid", "dateline");
			Map<String, Object> from = store.user(Store.str(row, "fromuid"));
			item.put("avatar", Store.str(from, "avatar"));
			item.put("uname", Store.str(from, "uname"));
			list.add(item);
			row.put("isread", "1");
		}
		return ok("", "content", array(list));
	}

	/**
	 * My notices of a kind, newest first, marked read: approve (likes of my threads, shown as type 1)
	 * or post (replies to my threads and to my replies, with the reply and its thread's type).
	 */
	private JSONObject myNews(Req req, String uid, String kind) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(newestFirst(store.select("news", "uid", uid, "kind", kind)), req.page())) {
			Map<String, Object> from = store.user(Store.str(row, "fromuid"));
			Map<String, Object> thread = store.get("threads", Store.str(row, "tid"));
			JSONObject item = obj("type", "1", "uid", Store.str(row, "fromuid"), "tid", Store.str(row, "tid"), "time",
					time(Store.str(row, "dateline")), "avatar", Store.str(from, "avatar"), "uname",
					Store.str(from, "uname"), "attachs", firstAttachment(thread), "isread", Store.str(row, "isread"),
					"honor", obj("icon", new JSONArray(), "url", "")); // no achievements are kept here
			if (kind.equals("post")) {
				item.put("type", Store.str(thread, "type"));
				item.put("pid", Store.str(row, "pid"));
				item.put("message", Store.str(store.get("posts", Store.str(row, "pid")), "message"));
			}
			list.add(item);
			row.put("isread", "1");
		}
		return ok("", "content", array(list));
	}

	// ---- threads and replies of a user

	/** One page of a user's threads as the profile and "my threads" lists show them. */
	private List<JSONObject> threads(String uid, int page) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(newestFirst(store.select("threads", "uid", uid)), page)) {
			String tid = Store.str(row, "tid");
			JSONObject item = obj("type", Store.str(row, "type"), "tid", tid, "message", Store.str(row, "message"),
					"dateline", time(Store.str(row, "dateline")), "replies", String.valueOf(repliesOf(tid)), "approves",
					String.valueOf(approvesOf(tid)), "views", String.valueOf(Store.num(row, "views")), "attachs",
					array(attachList(row)), "isnice", Store.str(row, "isnice").isEmpty() ? "0" : row.get("isnice"));
			if (row.get("article") != null) {
				item.put("article", JSONObject.wrap(row.get("article")));
			}
			list.add(item);
		}
		return list;
	}

	private JSONObject myPosts(Req req, String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> post : page(newestFirst(store.select("posts", "uid", uid)), req.page())) {
			Map<String, Object> thread = store.get("threads", Store.str(post, "tid"));
			list.add(obj("type", Store.str(thread, "type"), "tid", Store.str(post, "tid"), "uname",
					Store.str(store.user(Store.str(thread, "uid")), "uname"), "message", Store.str(post, "message"),
					"dateline", time(Store.str(post, "dateline")), "title", Store.str(thread, "message"), "thumb",
					firstAttachment(thread)));
		}
		return ok("", "posts", array(list));
	}

	private JSONObject personPosts(Req req) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> post : page(newestFirst(store.select("posts", "uid", req.get("uid"))), req.page())) {
			Map<String, Object> thread = store.get("threads", Store.str(post, "tid"));
			String tuid = Store.str(thread, "uid");
			list.add(obj("pid", Store.str(post, "pid"), "tid", Store.str(post, "tid"), "message",
					Store.str(post, "message"), "dateline", time(Store.str(post, "dateline")), "tuid", tuid, "author",
					Store.str(store.user(tuid), "uname"), "tmessage", Store.str(thread, "message"), "ttype",
					Store.str(thread, "type"), "tattach", obj("attachment", firstAttachment(thread))));
		}
		return ok("", "posts", array(list));
	}

	/** The threads a user liked (table likes), newest like first; isnice tells whether the viewer likes each. */
	private JSONObject personNice(Req req) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> like : page(newestFirst(store.select("likes", "uid", req.get("uid"))), req.page())) {
			Map<String, Object> thread = store.get("threads", Store.str(like, "tid"));
			if (thread != null) {
				String tid = Store.str(thread, "tid");
				JSONObject item = obj("type", Store.str(thread, "type"), "tid", tid, "approves",
						String.valueOf(approvesOf(tid)), "isnice", liked(req.uid(), tid) ? "1" : "0", "thumb",
						firstAttachment(thread));
				if (thread.get("article") != null) {
					item.put("article", JSONObject.wrap(thread.get("article")));
				}
				list.add(item);
			}
		}
		return ok("", "nice", array(list));
	}

	private JSONObject personIndex(Req req, String viewer) throws JSONException {
		String uid = req.get("uid").isEmpty() ? viewer : req.get("uid");
		Map<String, Object> user = store.user(uid);
		if (user == null) {
			return fail("该用户不存在");
		}
		int approves = 0;
		for (Map<String, Object> thread : store.select("threads", "uid", uid)) {
			approves += approvesOf(Store.str(thread, "tid"));
		}
		Map<String, Object> shop = store.first("shops", "uid", uid);
		List<Map<String, Object>> goods = newestFirst(store.select("goods", "uid", uid));
		List<JSONObject> market = new ArrayList<JSONObject>();
		for (Map<String, Object> item : goods.subList(0, Math.min(goods.size(), 3))) {
			market.add(obj("gid", Store.str(item, "gid"), "type", Store.str(item, "type"), "price",
					Store.str(item, "price"), "attachs", obj("attachment", firstAttachment(item))));
		}
		// isGag and isim are the viewer's (whether he may chat from the profile), as in the thread detail
		JSONObject reply = ok("", "threads", array(threads(uid, req.page())), "avatar", Store.str(user, "avatar"),
				"uname", Store.str(user, "uname"), "follows", String.valueOf(store.select("follows", "uid", uid).size()),
				"fans", String.valueOf(fans(user)), "approves", String.valueOf(approves), "isShop",
				Store.str(user, "isShop"), "isFollow", follows(viewer, uid) ? "1" : "0", "hisAchieve", new JSONArray(),
				"honor", obj("icon", new JSONArray(), "url", ""), "level", obj("level",
						Account.levelName(Account.level(user))), "isim",
				Store.str(store.user(viewer), "isim"), "isGag", Store.str(store.user(viewer), "isGag"), "goodsNum",
				String.valueOf(goods.size()), "market", array(market));
		if (shop != null) {
			reply.put("shopid", Store.str(shop, "shopid"));
			reply.put("logo", Store.str(shop, "logo"));
			reply.put("title", Store.str(shop, "title"));
			reply.put("collects", String.valueOf(store.select("shopCollects", "shopid", Store.str(shop, "shopid")).size()));
		}
		return reply;
	}

	// ---- collections (rows of the market tables)

	private JSONObject myCollectGoods(Req req, String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(newestFirst(store.select("goodsCollects", "uid", uid)), req.page())) {
			Map<String, Object> goods = store.get("goods", Store.str(row, "gid"));
			if (goods != null) {
				String gid = Store.str(goods, "gid");
				JSONObject item = fields(goods, "gid", "uid", "message", "price", "isBiding", "postNum", "niceNum",
						"dateline", "tip");
				item.put("collect_num", String.valueOf(store.select("goodsCollects", "gid", gid).size()));
				item.put("attachment", firstAttachment(goods));
				list.add(item);
			}
		}
		return ok("", "content", array(list));
	}

	private JSONObject myCollects(Req req, String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(newestFirst(store.select("shopCollects", "uid", uid)), req.page())) {
			Map<String, Object> shop = store.get("shops", Store.str(row, "shopid"));
			if (shop == null) {
				continue;
			}
			String shopid = Store.str(shop, "shopid");
			Map<String, Object> owner = store.user(Store.str(shop, "uid"));
			List<JSONObject> goods = new ArrayList<JSONObject>();
			for (Map<String, Object> item : newestFirst(store.select("goods", "shopid", shopid))) {
				String gid = Store.str(item, "gid");
				JSONObject g = fields(item, "gid", "uid", "shopid", "type", "message", "price", "attachment_ids",
						"countviews", "isPost", "niceNum", "postNum", "dateline");
				g.put("favourite_num", String.valueOf(store.select("favourites", "gid", gid).size()));
				g.put("goodsFollowNum", String.valueOf(store.select("goodsCollects", "gid", gid).size()));
				g.put("attachs", firstAttachment(item));
				g.put("uname", Store.str(owner, "uname"));
				g.put("avatar", Store.str(owner, "avatar"));
				g.put("shopName", Store.str(shop, "title"));
				g.put("shopLogo", Store.str(shop, "logo"));
				g.put("isRealName", Store.str(shop, "isRealName"));
				goods.add(g);
			}
			JSONObject item = obj("id", Store.str(row, "id"), "uid", Store.str(shop, "uid"), "shopid", shopid, "title",
					Store.str(shop, "title"), "logo", Store.str(shop, "logo"), "collects",
					String.valueOf(store.select("shopCollects", "shopid", shopid).size()), "favourites",
					String.valueOf(goods.size()), "goods", array(goods));
			list.add(item);
		}
		return ok("", "content", array(list));
	}

	private JSONObject myFavourites(Req req, String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : page(newestFirst(store.select("favourites", "uid", uid)), req.page())) {
			Map<String, Object> goods = store.get("goods", Store.str(row, "gid"));
			if (goods != null) {
				list.add(obj("gid", Store.str(goods, "gid"), "price", Store.str(goods, "price"), "attachs",
						firstAttachment(goods)));
			}
		}
		return ok("", "content", array(list));
	}
}
