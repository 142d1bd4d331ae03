package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): the acts of mod=Common
 * about threads (CommonMod answers those about users): likes, rewards, moderation (lock, pin or
 * sink, heart-felt appraisals, recommendations, applying to manage a topic), red packets and
 * lucky bags, shares that pay out, and collecting and commenting the knowledge articles. Tables
 * as in Store and Community.
 */
public final class CommonThreadMod extends Community {

	/** The reward choices: yuan and gold. */
	static final String[] REWARD_DIBS = { "1", "5", "10" };
	static final String[] REWARD_GOLD = { "10", "50", "100" };
	/** The title the app gives a bag's record page (recordurl); only under this title does the page offer its share. */
	static final String RECORD_TITLE = "红包记录";

	static final List<String> ACTS = Arrays.asList("like", "dislike", "reward", "rewardList", "lock", "location",
			"setPost", "cancelHeartPost", "recommend", "recommendList", "tagManage", "clickPacket", "grapPacket",
			"clickLuckybag", "openLuckybag", "shareReward", "callbackShare", "articleCollect", "removeArticleCollect",
			"articlePost");

	public CommonThreadMod(Store store) {
		super(store);
	}

	@Override
	public JSONObject answer(String act, Req req) throws JSONException {
		if (!ACTS.contains(act)) {
			return null;
		} else if (req.user == null) {
			return notLoggedIn();
		}
		String uid = req.uid();
		switch (act) {
		case "like":
			return like(req, uid);
		case "dislike":
			store.delete("likes", "uid", uid, "tid", req.get("tid"));
			store.delete("news", "kind", "approve", "fromuid", uid, "tid", req.get("tid"), "isread", "0");
			return ok("取消点赞成功");
		case "reward":
			return reward(req, uid);
		case "rewardList":
			List<JSONObject> cards = new ArrayList<JSONObject>();
			for (Map<String, Object> card : newestFirst(store.select("cards", "uid", uid))) {
				cards.add(obj("actid", Store.str(card, "actid"), "coupon_name", Store.str(card, "coupon_name"), "useTime",
						Store.str(card, "useTime")));
			}
			return ok("", "content", obj("dibs", new JSONArray(Arrays.asList(REWARD_DIBS)), "gold",
					new JSONArray(Arrays.asList(REWARD_GOLD)), "couponList", array(cards)));
		case "lock":
		case "location":
			return moderate(req, uid, act);
		case "setPost":
		case "cancelHeartPost":
			return heart(req, uid, act.equals("setPost"));
		case "recommendList":
			return recommendList(req, uid);
		case "recommend":
			return recommend(req, uid);
		case "tagManage":
			return tagManage(req, uid);
		case "clickPacket":
		case "clickLuckybag":
			return showBag(req, uid, act.equals("clickPacket") ? "packet" : "luckybag");
		case "grapPacket":
		case "openLuckybag":
			return grab(req, uid, act.equals("grapPacket") ? "packet" : "luckybag");
		case "shareReward":
			return shareReward(req, uid);
		case "callbackShare":
			return callbackShare(req, uid);
		case "articleCollect":
		case "removeArticleCollect":
			if (store.get("articles", req.get("id")) == null) {
				return fail("该文章不存在");
			}
			store.delete("articleCollects", "uid", uid, "id", req.get("id"));
			if (act.equals("articleCollect")) {
				store.insert("articleCollects", "collectid", Store.row("uid", uid, "id", req.get("id"), "dateline", Store.now()));
				return ok("收藏成功");
			}
			return ok("取消收藏成功");
		default: // articlePost
			return articlePost(req, uid);
		}
	}

	// ---- likes and rewards

	private JSONObject like(Req req, String uid) throws JSONException {
		String tid = req.get("tid");
		Map<String, Object> thread = store.get("threads", tid);
		if (thread == null) {
			return fail("该帖子不存在或已被删除");
		} else if (liked(uid, tid)) {
			return fail("您已经赞过了");
		}
		store.insert("likes", "id", Store.row("uid", uid, "tid", tid, "dateline", Store.now()));
		String author = Store.str(thread, "uid");
		if (!author.equals(uid)) {
			store.insert("news", "id", Store.row("uid", author, "kind", "approve", "fromuid", uid, "isread", "0",
					"dateline", Store.now(), "tid", tid));
		}
		return ok("点赞成功");
	}

	/** Gives money (dibs, yuan), gold and/or a card (actid) to a thread's (tid) or a reply's (pid) author. */
	private JSONObject reward(Req req, String uid) throws JSONException {
		Map<String, Object> target = req.get("pid").isEmpty() ? store.get("threads", req.get("tid"))
				: store.get("posts", req.get("pid"));
		if (target == null) {
			return fail(req.get("pid").isEmpty() ? "该帖子不存在或已被删除" : "该回复不存在或已被删除");
		}
		String touid = Store.str(target, "uid");
		BigDecimal dibs = amount(req.get("dibs"));
		if (dibs != null && dibs.signum() <= 0) {
			dibs = null;
		}
		int gold = Math.max(0, req.num("gold", 0));
		String actid = req.get("actid");
		Map<String, Object> card = actid.isEmpty() ? null : store.first("cards", "uid", uid, "actid", actid);
		if (touid.equals(uid)) {
			return fail("不能打赏自己");
		} else if (dibs == null && gold == 0 && actid.isEmpty()) {
			return fail("零钱,元宝和卡券至少选择一项");
		} else if (!actid.isEmpty() && card == null) {
			return fail("该卡券不存在");
		} else if (gold > Store.num(req.user, "gold")) {
			return fail("元宝不足");
		} else if (dibs != null && !store.addMoney(uid, dibs.negate(), "打赏", "打赏" + Store.str(store.user(touid), "uname"))) {
			return fail("零钱余额不足");
		}
		if (dibs != null) {
			store.addMoney(touid, dibs, "收到打赏", "来自" + Store.str(req.user, "uname") + "的打赏");
		}
		Map<String, Object> receiver = store.user(touid);
		req.user.put("gold", Store.num(req.user, "gold") - gold);
		receiver.put("gold", Store.num(receiver, "gold") + gold);
		if (card != null) {
			card.put("uid", touid);
		}
		store.insert("rewards", "id", Store.row("uid", uid, "touid", touid, req.get("pid").isEmpty() ? "tid" : "pid",
				req.get("pid").isEmpty() ? req.get("tid") : req.get("pid"), "dibs", dibs == null ? "" : money(dibs), "gold",
				gold, "actid", actid, "coupon_name", Store.str(card, "coupon_name"), "prizes", Store.str(card, "prizes"),
				"tagid", Store.str(card, "tagid"), "dateline", Store.now()));
		return ok("打赏成功");
	}

	// ---- moderation

	/** Locks or unlocks (islock), pins or sinks (location 1, -1; 0 back to normal) a thread. */
	private JSONObject moderate(Req req, String uid, String act) throws JSONException {
		Map<String, Object> thread = store.get("threads", req.get("tid"));
		if (thread == null) {
			return fail("该帖子不存在或已被删除");
		} else if (!moderates(uid, thread)) {
			return fail("您没有权限操作该帖子");
		} else if (act.equals("lock")) {
			boolean lock = req.get("islock").equals("1");
			thread.put("islock", lock ? "1" : "0");
			return ok(lock ? "锁帖成功" : "解锁成功");
		}
		String location = req.get("location");
		if (!Arrays.asList("1", "-1", "0").contains(location)) {
			return fail("参数错误");
		}
		thread.put("location", location);
		return ok(location.equals("1") ? "置顶成功" : location.equals("-1") ? "沉帖成功" : "设置成功");
	}

	/** Marks a reply as heart-felt appraisal, or takes the mark away (with a reason when isPoint 1). */
	private JSONObject heart(Req req, String uid, boolean set) throws JSONException {
		Map<String, Object> post = store.get("posts", req.get("pid"));
		if (post == null) {
			return fail("该回复不存在或已被删除");
		} else if (!moderates(uid, store.get("threads", Store.str(post, "tid")))) {
			return fail("您没有权限操作该回复");
		} else if (!set && req.get("isPoint").equals("1") && req.get("message").isEmpty()) {
			return fail("请输入删除理由");
		}
		post.put("isheart", set ? "1" : "0");
		return ok(set ? "已设置为走心鉴定" : "已取消走心鉴定");
	}

	/**
	 * Where a thread may be recommended: to 发现 (rtype 1) opened as the thread or as one of its
	 * topics; to a topic (rtype 2) the thread's topics the user manages.
	 */
	private JSONObject recommendList(Req req, String uid) throws JSONException {
		Map<String, Object> thread = store.get("threads", req.get("tid"));
		if (thread == null) {
			return fail("该帖子不存在或已被删除");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		boolean discover = req.get("rtype").equals("1");
		if (discover) {
			list.add(obj("skiptype", "1", "infoid", Store.str(thread, "tid"), "title", "打开帖子"));
		}
		for (String tagid : threadTags(thread).keySet()) {
			Map<String, Object> tag = store.get("tags", tagid);
			if (tag != null && (discover || isAdmin(uid) || manages(uid, tagid))) {
				list.add(obj("skiptype", "2", "infoid", tagid, "title", (discover ? "打开话题 " : "")
						+ Store.str(tag, "tagname")));
			}
		}
		return ok("", "content", array(list));
	}

	private JSONObject recommend(Req req, String uid) throws JSONException {
		String tid = req.get("tid");
		String rtype = req.get("rtype");
		String infoid = req.get("infoid");
		if (store.get("threads", tid) == null) {
			return fail("该帖子不存在或已被删除");
		} else if (!rtype.equals("1") && !rtype.equals("2")) {
			return fail("推荐类型错误");
		} else if (rtype.equals("1") ? !isAdmin(uid) : !isAdmin(uid) && !manages(uid, infoid)) {
			return fail("您没有权限推荐该帖子");
		} else if (rtype.equals("2") ? store.get("tags", infoid) == null : infoid.isEmpty()) {
			return fail("请至少选择一项打开方式");
		} else if (rtype.equals("2") && req.get("title").isEmpty()) {
			return fail("请输入标题");
		}
		store.delete("recommends", "tid", tid, "rtype", rtype, "infoid", infoid);
		store.insert("recommends", "id", Store.row("tid", tid, "rtype", rtype, "skiptype", req.get("skiptype"), "infoid",
				infoid, "title", req.get("title"), "uid", uid, "dateline", Store.now()));
		return ok("推荐成功");
	}

	/**
	 * Applying to manage a topic (GET: may I? POST with reason: apply). Status, compared as text by
	 * the app: "1" applied, "0" not eligible (having posted in the topic is the rule), "01" may apply.
	 */
	private JSONObject tagManage(Req req, String uid) throws JSONException {
		String tagid = req.get("tagid");
		if (store.get("tags", tagid) == null) {
			return fail("该话题不存在");
		} else if (manages(uid, tagid)) {
			return reply(2, "您已经是该话题的管理员");
		}
		Map<String, Object> application = store.first("tagManagers", "uid", uid, "tagid", tagid);
		boolean eligible = false;
		for (Map<String, Object> thread : threadsOfTag(tagid)) {
			eligible |= uid.equals(thread.get("uid"));
		}
		if (!eligible) {
			return reply(0, "在该话题下发过帖子才能申请管理该话题", "content", obj("ruleUrl", req.base
					+ "/index.php?app=wap&mod=Thread&act=tagManagerRule&tagid=" + tagid));
		} else if (req.has("reason")) {
			if (req.get("reason").isEmpty()) {
				return reply(2, "为了你尽快通过审核,请填写详细的申请理由");
			} else if (application == null) {
				store.insert("tagManagers", "id", Store.row("tagid", tagid, "uid", uid, "reason", req.get("reason"),
						"dateline", Store.now(), "status", "0"));
			} else {
				application.put("reason", req.get("reason"));
			}
			return ok("申请已提交，请等待审核");
		} else if (application != null) {
			return ok("您的申请正在审核中");
		}
		JSONObject reply = ok("您可以申请管理该话题");
		reply.put("status", "01");
		return reply;
	}

	// ---- red packets and lucky bags

	private Map<String, Object> bag(Req req, String kind) {
		if (kind.equals("packet")) {
			return store.get("packets", req.get("rid"));
		}
		Map<String, Object> bag = store.get("luckybags", req.get("lid"));
		return bag != null && req.get("tid").equals(Store.str(bag, "tid")) ? bag : null;
	}

	private static String bagId(Map<String, Object> bag, String kind) {
		return Store.str(bag, kind.equals("packet") ? "rid" : "lid");
	}

	/** The money not grabbed yet. */
	private BigDecimal left(Map<String, Object> bag, String kind) {
		BigDecimal left = amount(Store.str(bag, "amount"));
		left = left == null ? BigDecimal.ZERO : left;
		for (Map<String, Object> grab : store.select("grabs", "kind", kind, "bagid", bagId(bag, kind))) {
			left = left.subtract(new BigDecimal(Store.str(grab, "amount")));
		}
		return left;
	}

	private int sharesLeft(Map<String, Object> bag, String kind) {
		return Store.num(bag, "count") - store.select("grabs", "kind", kind, "bagid", bagId(bag, kind)).size();
	}

	/** "1" not started, "3" may be opened, "2" over for this user (grabbed, or none left). */
	private String bagstat(Map<String, Object> bag, String kind, String uid) {
		if (Long.parseLong(Store.now()) < Store.num(bag, "start_time")) {
			return "1";
		} else if (store.first("grabs", "kind", kind, "bagid", bagId(bag, kind), "uid", uid) != null
				|| sharesLeft(bag, kind) <= 0 || left(bag, kind).signum() <= 0) {
			return "2";
		}
		return "3";
	}

	private static String recordUrl(Req req, Map<String, Object> bag, String kind) {
		return req.base + "/index.php?app=wap&mod=Packet&act=packetRecord&" + (kind.equals("packet") ? "rid=" : "lid=")
				+ bagId(bag, kind);
	}

	/** The red packet (the newest one not bound to goods) or the thread's lucky bag, as its dialog shows it. */
	private JSONObject showBag(Req req, String uid, String kind) throws JSONException {
		Map<String, Object> bag = null;
		if (kind.equals("packet")) {
			for (Map<String, Object> packet : store.select("packets", "gid", "")) {
				bag = packet;
			}
		} else {
			bag = bag(req, kind);
		}
		if (bag == null) {
			return fail(kind.equals("packet") ? "暂时没有红包" : "该红包不存在");
		}
		Map<String, Object> giver = store.user(Store.str(bag, "uid"));
		JSONObject content = obj("bagstat", bagstat(bag, kind, uid), "avatar", Store.str(giver, "avatar"), "name",
				Store.str(bag, "name"), "uname", Store.str(giver, "uname"), "now_time", Store.now(), "start_time",
				String.valueOf(Store.num(bag, "start_time")), "title", RECORD_TITLE, "recordurl",
				recordUrl(req, bag, kind));
		if (kind.equals("packet")) {
			content.put("rid", bagId(bag, kind));
		}
		return ok("", "content", content);
	}

	private JSONObject grab(Req req, String uid, String kind) throws JSONException {
		Map<String, Object> bag = bag(req, kind);
		if (bag == null) {
			return fail("该红包不存在");
		}
		String result = grabShare(bag, kind, req.user);
		if (result != null) {
			return fail(result);
		}
		return ok("恭喜您抢到红包", "title", RECORD_TITLE, "recordurl", recordUrl(req, bag, kind));
	}

	/** Gives the user his equal share of what is left (the last one gets the rest); an error text or null. */
	private String grabShare(Map<String, Object> bag, String kind, Map<String, Object> user) {
		String uid = Store.str(user, "uid");
		String stat = bagstat(bag, kind, uid);
		if (stat.equals("1")) {
			return "红包还未开始，请稍后再来";
		} else if (store.first("grabs", "kind", kind, "bagid", bagId(bag, kind), "uid", uid) != null) {
			return "您已经抢过这个红包了";
		} else if (stat.equals("2")) {
			return "手慢了，红包已被抢光";
		}
		int shares = sharesLeft(bag, kind);
		BigDecimal left = left(bag, kind);
		BigDecimal share = shares == 1 ? left : left.divide(new BigDecimal(shares), 2, RoundingMode.DOWN);
		if (share.signum() <= 0) {
			share = left.min(new BigDecimal("0.01"));
		}
		store.addMoney(uid, share, "抢红包", Store.str(bag, "title"));
		store.insert("grabs", "id", Store.row("kind", kind, "bagid", bagId(bag, kind), "uid", uid, "amount", money(share),
				"dateline", Store.now(), "shared", "0"));
		return null;
	}

	/**
	 * Sharing a grabbed packet (rid) or a thread's lucky bag (tid) doubles what the user got, once;
	 * share_reward is the extra money ("0": nothing more).
	 */
	private JSONObject shareReward(Req req, String uid) throws JSONException {
		Map<String, Object> grab = null;
		if (!req.get("rid").isEmpty()) {
			grab = store.first("grabs", "kind", "packet", "bagid", req.get("rid"), "uid", uid);
		} else {
			for (Map<String, Object> bag : store.select("luckybags", "tid", req.get("tid"))) {
				Map<String, Object> row = store.first("grabs", "kind", "luckybag", "bagid", Store.str(bag, "lid"), "uid", uid);
				grab = row != null ? row : grab;
			}
		}
		if (grab == null || "1".equals(grab.get("shared"))) {
			return ok("分享成功", "share_reward", "0");
		}
		grab.put("shared", "1");
		store.addMoney(uid, new BigDecimal(Store.str(grab, "amount")), "分享红包翻倍", "分享红包奖励");
		return ok("分享成功", "share_reward", Store.str(grab, "amount"));
	}

	/** A Moments share of goods: the user gets a share of the goods' share packet (a packet with that gid). */
	private JSONObject callbackShare(Req req, String uid) throws JSONException {
		String gid = req.get("gid");
		if (store.get("goods", gid) == null) {
			return fail("该宝贝不存在");
		}
		store.insert("shares", "id", Store.row("uid", uid, "kind", "goods", "infoid", gid, "dateline", Store.now()));
		Map<String, Object> packet = null;
		for (Map<String, Object> row : store.select("packets", "gid", gid)) {
			packet = row;
		}
		if (packet == null) {
			return fail("该商品没有分享红包");
		}
		String result = grabShare(packet, "packet", req.user);
		return result != null ? fail(result) : ok("分享朋友圈得红包啦");
	}

	// ---- knowledge articles

	private JSONObject articlePost(Req req, String uid) throws JSONException {
		String id = req.get("id");
		if (store.get("articles", id) == null) {
			return fail("该文章不存在");
		} else if (req.get("message").isEmpty()) {
			return fail("发送内容不能为空");
		}
		Map<String, Object> to = store.get("articlePosts", req.get("pid"));
		store.insert("articlePosts", "pid", Store.row("id", id, "uid", uid, "message", req.get("message"), "dateline",
				Store.now(), "touid", to == null ? "" : Store.str(to, "uid"), "topid", to == null ? "" : Store.str(to, "pid")));
		return ok("评论成功");
	}
}
