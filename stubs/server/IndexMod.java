package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Index, the
 * community home: the following and discover feeds, topics, rankings, masters and knowledge
 * articles, all worked out from the tables the thread part fills (threads, posts, likes, tags,
 * tagFollows, articles, recommends) and from masters and banners (rows an operator, or a test,
 * puts in).
 */
public final class IndexMod extends Community {

	public IndexMod(Store store) {
		super(store);
	}

	@Override
	public JSONObject answer(String act, Req req) throws JSONException {
		switch (act) {
		case "indexFollow":
			return indexFollow(req);
		case "newFind":
			return newFind(req);
		case "hotTag":
			return hotTag(req);
		case "approveStar":
			return ranking(req, "approves");
		case "heartStar":
			return ranking(req, "hearts");
		case "signStar":
			return ranking(req, "signs");
		case "cangStar":
			return cangStar(req);
		case "masterList":
			return masterList(req);
		case "masterInfo":
			return masterInfo(req);
		case "knowledgeCat":
			return knowledgeCat(req);
		case "knowledgeList":
			return knowledgeList(req);
		default:
			return null;
		}
	}

	// ---- feeds

	/**
	 * A thread as the feeds show it (the app reads them with parseHomeData): the rich layout, with
	 * the honor object that parser needs.
	 */
	private JSONObject item(Map<String, Object> thread, String viewer) throws JSONException {
		JSONObject item = rich(thread, viewer);
		item.put("honor", obj("icon", new JSONArray(), "url", ""));
		return item;
	}

	private JSONObject feed(Req req, Collection<Map<String, Object>> threads) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> thread : sincePage(threads, req)) {
			list.add(item(thread, req.uid()));
		}
		return ok("", "content", obj("since_time", sinceTime(req), "list", array(list)));
	}

	/** Threads of the users and topics the user follows (action member, tag, or all). */
	private JSONObject indexFollow(Req req) throws JSONException {
		if (req.user == null) {
			return notLoggedIn();
		}
		String action = req.get("action");
		Set<String> users = new HashSet<String>();
		for (Map<String, Object> row : store.select("follows", "uid", req.uid())) {
			users.add(Store.str(row, "touid"));
		}
		Set<String> tags = new HashSet<String>();
		for (Map<String, Object> row : store.select("tagFollows", "uid", req.uid())) {
			tags.add(Store.str(row, "tagid"));
		}
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : store.table("threads").values()) {
			boolean byMember = users.contains(Store.str(thread, "uid"));
			boolean byTag = !Collections.disjoint(tags, tagids(thread));
			if (action.equals("member") ? byMember : action.equals("tag") ? byTag : byMember || byTag) {
				threads.add(thread);
			}
		}
		JSONObject reply = feed(req, threads);
		// the "my topics" row above the feed: the topics the user follows
		List<JSONObject> myTags = new ArrayList<JSONObject>();
		for (Map<String, Object> row : newestFirst(store.select("tagFollows", "uid", req.uid()))) {
			Map<String, Object> tag = store.get("tags", Store.str(row, "tagid"));
			if (tag != null) {
				myTags.add(obj("tagid", Store.str(tag, "tagid"), "tagname", Store.str(tag, "tagname"), "icon",
						Store.str(tag, "icon")));
			}
		}
		reply.getJSONObject("content").put("myTagInfo", array(myTags));
		return reply;
	}

	/** The tagids of a thread: those of the tags on its images. */
	private static Set<String> tagids(Map<String, Object> thread) {
		Set<String> ids = new HashSet<String>();
		Object attachs = thread.get("attachs");
		if (attachs instanceof List) {
			for (Object attach : (List<?>) attachs) {
				Object tags = attach instanceof Map ? ((Map<?, ?>) attach).get("tags") : null;
				if (tags instanceof List) {
					for (Object tag : (List<?>) tags) {
						if (tag instanceof Map) {
							ids.add(String.valueOf(((Map<?, ?>) tag).get("tagid")));
						}
					}
				}
			}
		}
		return ids;
	}

	/** Discover: hot (most liked and replied), all (newest) or recommend (recommended to 发现). */
	private JSONObject newFind(Req req) throws JSONException {
		String action = req.get("action");
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
		if (action.equals("recommend")) {
			for (Map<String, Object> row : store.select("recommends", "rtype", "1")) {
				Map<String, Object> thread = store.get("threads", Store.str(row, "tid"));
				if (thread != null && !threads.contains(thread)) {
					threads.add(thread);
				}
			}
		} else {
			threads.addAll(store.table("threads").values());
		}
		if (!action.equals("hot")) {
			return findHead(feed(req, threads));
		}
		Collections.sort(threads, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return heat(b) - heat(a);
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> thread : page(threads, req.page())) {
			list.add(item(thread, req.uid()));
		}
		return findHead(ok("", "content", obj("since_time", sinceTime(req), "list", array(list))));
	}

	/**
	 * The Discover header in a newFind reply: the banners (place "find"), the hot topics that
	 * threads carry (most used first, at most 8) and the first master.
	 */
	private JSONObject findHead(JSONObject reply) throws JSONException {
		JSONObject content = reply.getJSONObject("content");
		content.put("adInfo", array(banners("find")));
		List<JSONObject> hot = new ArrayList<JSONObject>();
		recount(new ArrayList<String>(store.table("tags").keySet()));
		for (Map<String, Object> tag : byUses(store.table("tags").values())) {
			if (Store.num(tag, "uses") > 0 && hot.size() < 8) {
				hot.add(obj("tagid", Store.str(tag, "tagid"), "tagname", Store.str(tag, "tagname"), "icon",
						Store.str(tag, "icon")));
			}
		}
		content.put("tagList", array(hot));
		for (Map<String, Object> master : store.table("masters").values()) {
			content.put("masters", obj("uid", Store.str(master, "uid"), "name", Store.str(master, "name"), "head",
					Store.str(master, "head"), "title", Store.str(master, "strong")));
			break;
		}
		return reply;
	}

	private int heat(Map<String, Object> thread) {
		String tid = Store.str(thread, "tid");
		return approvesOf(tid) + repliesOf(tid);
	}

	// ---- topics

	/** How many threads carry the tag. */
	private int uses(String tagid) {
		int uses = 0;
		for (Map<String, Object> thread : store.table("threads").values()) {
			if (tagids(thread).contains(tagid)) {
				uses++;
			}
		}
		return uses;
	}

	/** Hot topics (most used first), or with type=my the topics the user follows. */
	private JSONObject hotTag(Req req) throws JSONException {
		List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
		if (req.get("type").equals("my")) {
			if (req.user == null) {
				return notLoggedIn();
			}
			for (Map<String, Object> row : newestFirst(store.select("tagFollows", "uid", req.uid()))) {
				Map<String, Object> tag = store.get("tags", Store.str(row, "tagid"));
				if (tag != null) {
					tags.add(tag);
				}
			}
		} else {
			final Map<String, Integer> uses = new HashMap<String, Integer>();
			for (Map<String, Object> tag : store.table("tags").values()) {
				uses.put(Store.str(tag, "tagid"), uses(Store.str(tag, "tagid")));
				tags.add(tag);
			}
			Collections.sort(tags, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return uses.get(Store.str(b, "tagid")) - uses.get(Store.str(a, "tagid"));
				}
			});
		}
		List<JSONObject> tagList = new ArrayList<JSONObject>();
		List<JSONObject> followTags = new ArrayList<JSONObject>();
		for (Map<String, Object> tag : page(tags, req.page())) {
			String tagid = Store.str(tag, "tagid");
			tagList.add(obj("tagid", tagid, "tagname", Store.str(tag, "tagname"), "icon", Store.str(tag, "icon"), "uses",
					String.valueOf(uses(tagid))));
			followTags.add(obj("tagid", tagid, "tagname", Store.str(tag, "tagname"), "icon", Store.str(tag, "icon"),
					"isFollow", store.first("tagFollows", "uid", req.uid(), "tagid", tagid) != null ? "1" : "0"));
		}
		return ok("", "content", obj("tagList", array(tagList)), "followTags", array(followTags));
	}

	// ---- rankings

	/** Epoch seconds where a ranking period (day, week, month; else all time) starts. */
	private static long periodStart(String type) {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		if (type.equals("week")) {
			start.add(Calendar.DAY_OF_MONTH, -6);
		} else if (type.equals("month")) {
			start.add(Calendar.DAY_OF_MONTH, -29);
		} else if (!type.equals("day")) {
			return 0;
		}
		return start.getTimeInMillis() / 1000;
	}

	private static boolean since(Map<String, Object> row, long start) {
		try {
			return Long.parseLong(Store.str(row, "dateline")) >= start;
		} catch (NumberFormatException e) {
			return start == 0;
		}
	}

	/** Per user: likes his threads got, heart-felt replies he wrote (in the period), sign-ins. */
	private Map<String, int[]> scores(long start) {
		Map<String, int[]> scores = new HashMap<String, int[]>();
		for (Map<String, Object> user : store.table("users").values()) {
			scores.put(Store.str(user, "uid"), new int[3]);
		}
		for (Map<String, Object> like : store.table("likes").values()) {
			int[] score = scores.get(Store.str(store.get("threads", Store.str(like, "tid")), "uid"));
			if (score != null && since(like, start)) {
				score[0]++;
			}
		}
		for (Map<String, Object> post : store.table("posts").values()) {
			int[] score = scores.get(Store.str(post, "uid"));
			if (score != null && "1".equals(post.get("isheart")) && since(post, start)) {
				score[1]++;
			}
		}
		for (Map<String, Object> sign : store.table("signs").values()) {
			int[] score = scores.get(Store.str(sign, "uid"));
			if (score != null) {
				score[2]++;
			}
		}
		return scores;
	}

	/** Users with a score, highest first. */
	private List<String> ranked(final Map<String, int[]> scores, String by) {
		final int index = by.equals("approves") ? 0 : by.equals("hearts") ? 1 : 2;
		List<String> uids = new ArrayList<String>();
		for (Map.Entry<String, int[]> score : scores.entrySet()) {
			if (score.getValue()[index] > 0) {
				uids.add(score.getKey());
			}
		}
		Collections.sort(uids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return scores.get(b)[index] - scores.get(a)[index];
			}
		});
		return uids;
	}

	private JSONObject ranking(Req req, String by) throws JSONException {
		Map<String, int[]> scores = scores(by.equals("signs") ? 0 : periodStart(req.get("type")));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String uid : page(ranked(scores, by), req.page())) {
			Map<String, Object> user = store.user(uid);
			int level = Account.level(user);
			int[] score = scores.get(uid);
			List<Map<String, Object>> threads = newestFirst(store.select("threads", "uid", uid));
			JSONObject today = new JSONObject();
			if (!threads.isEmpty()) {
				Map<String, Object> thread = threads.get(0);
				today = obj("tid", Store.str(thread, "tid"), "message", Store.str(thread, "message"), "type",
						Store.str(thread, "type"), "thumb", obj("attachment", firstAttachment(thread)), "dateline",
						time(Store.str(thread, "dateline")));
				if (thread.get("article") != null) {
					today.put("article", JSONObject.wrap(thread.get("article")));
				}
			}
			list.add(obj("signs", String.valueOf(score[2]), "hearts", String.valueOf(score[1]), "approves",
					String.valueOf(score[0]), "tid", today.optString("tid"), "uid", uid, "avatar",
					Store.str(user, "avatar"), "uname", Store.str(user, "uname"), "level",
					obj("level", Account.levelName(level), "grouptitle", Account.levelTitle(level)), "today", today));
		}
		return ok("", "content", array(list), "since_time", sinceTime(req));
	}

	/** The three rankings, their first three each: likes and heart-felt replies of the week, sign-ins. */
	private JSONObject cangStar(Req req) throws JSONException {
		JSONArray groups = new JSONArray();
		for (String by : new String[] { "approves", "hearts", "signs" }) {
			Map<String, int[]> scores = scores(by.equals("signs") ? 0 : periodStart("week"));
			int index = by.equals("approves") ? 0 : by.equals("hearts") ? 1 : 2;
			List<JSONObject> list = new ArrayList<JSONObject>();
			List<String> uids = ranked(scores, by);
			for (String uid : uids.subList(0, Math.min(3, uids.size()))) {
				JSONObject item = userBrief(uid);
				item.put("num", String.valueOf(scores.get(uid)[index]));
				list.add(item);
			}
			groups.put(obj("image", "", "type", by, "list", array(list)));
		}
		return ok("", "content", groups);
	}

	// ---- masters

	/** Banners of a place (rows of table banners with that place). */
	private List<JSONObject> banners(String place) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : store.select("banners", "place", place)) {
			list.add(obj("image", Store.str(row, "image"), "infotype", Store.str(row, "infotype"), "infoid",
					Store.str(row, "infoid"), "type", Store.str(row, "type"), "url", Store.str(row, "url"), "title",
					Store.str(row, "title")));
		}
		return list;
	}

	/** Masters: rows of table masters (uid → uid, name, head, cover, strong, brief, message). */
	private JSONObject masterList(Req req) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> master : page(new ArrayList<Map<String, Object>>(store.table("masters").values()),
				req.page())) {
			list.add(obj("uid", Store.str(master, "uid"), "name", Store.str(master, "name"), "head",
					Store.str(master, "head"), "cover", Store.str(master, "cover"), "strong", Store.str(master, "strong"),
					"brief", Store.str(master, "brief")));
		}
		return ok("", "adInfo", array(banners("masters")), "masterList", array(list));
	}

	private JSONObject masterInfo(Req req) throws JSONException {
		String uid = req.get("masteruid");
		Map<String, Object> master = store.get("masters", uid);
		if (master == null) {
			return fail("该大师不存在");
		}
		master.put("views", Store.num(master, "views") + 1);
		String page = req.base + "/index.php?app=wap&mod=Master&act=detail&masteruid=" + uid;
		JSONObject content = obj("masterInfo", obj("uid", uid, "name", Store.str(master, "name"), "head",
				Store.str(master, "head"), "cover", Store.str(master, "cover"), "strong", Store.str(master, "strong"),
				"brief", Store.str(master, "brief"), "message", Store.str(master, "message"), "views",
				String.valueOf(Store.num(master, "views")), "fans",
				String.valueOf(store.select("follows", "touid", uid).size()), "isFollow",
				follows(req.uid(), uid) ? "1" : "0", "url", page), "shareInfo", obj("shareUrl", page, "shareTitle",
				Store.str(master, "name"), "shareMessage", Store.str(master, "brief"), "shareImage",
				Store.str(master, "head")));
		Map<String, Object> shop = store.first("shops", "uid", uid);
		if (shop != null) {
			String shopid = Store.str(shop, "shopid");
			List<Map<String, Object>> goods = newestFirst(store.select("goods", "shopid", shopid));
			List<JSONObject> market = new ArrayList<JSONObject>();
			for (Map<String, Object> item : goods.subList(0, Math.min(goods.size(), 3))) {
				market.add(obj("gid", Store.str(item, "gid"), "type", Store.str(item, "type"), "price",
						Store.str(item, "price"), "message", Store.str(item, "message"), "attachs",
						obj("attachment", firstAttachment(item))));
			}
			content.put("shopInfo", obj("shopid", shopid, "logo", Store.str(shop, "logo"), "title",
					Store.str(shop, "title"), "collects", String.valueOf(store.select("shopCollects", "shopid", shopid).size()),
					"goodsNum", String.valueOf(goods.size()), "market", array(market)));
		}
		return ok("", "content", content);
	}

	// ---- knowledge articles (table articles: id → title, message, dateline, attachment, tagids, category, views)

	private static List<String> articleTags(Map<String, Object> article) {
		List<String> ids = new ArrayList<String>();
		Object tagids = article.get("tagids");
		if (tagids instanceof Collection) {
			for (Object id : (Collection<?>) tagids) {
				ids.add(String.valueOf(id));
			}
		}
		return ids;
	}

	/** The topics knowledge articles carry. */
	private JSONObject knowledgeCat(Req req) throws JSONException {
		Set<String> seen = new HashSet<String>();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> article : store.table("articles").values()) {
			for (String tagid : articleTags(article)) {
				Map<String, Object> tag = store.get("tags", tagid);
				if (tag != null && seen.add(tagid)) {
					list.add(obj("tagid", tagid, "tagname", Store.str(tag, "tagname"), "icon", Store.str(tag, "icon")));
				}
			}
		}
		return ok("", "content", array(page(list, req.page())));
	}

	/** Articles, newest first, of a topic (tagid) or a category (category; empty or 0: all). */
	private JSONObject knowledgeList(Req req) throws JSONException {
		String tagid = req.get("tagid");
		String category = req.get("category");
		List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> article : store.table("articles").values()) {
			if ((tagid.isEmpty() || articleTags(article).contains(tagid))
					&& (category.isEmpty() || category.equals("0") || category.equals(article.get("category")))) {
				articles.add(article);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> article : page(newestFirst(articles), req.page())) {
			List<JSONObject> tags = new ArrayList<JSONObject>();
			for (String id : articleTags(article)) {
				Map<String, Object> tag = store.get("tags", id);
				tags.add(obj("tagid", id, "tagname", Store.str(tag, "tagname"), "isAct", Store.str(tag, "isAct")));
			}
			list.add(obj("message", Store.str(article, "title"), "dateline", time(Store.str(article, "dateline")),
					"articleid", Store.str(article, "id"), "attach", obj("attachment", Store.str(article, "attachment")),
					"alltaginfo", array(tags), "views", String.valueOf(Store.num(article, "views"))));
		}
		return ok("", "content", array(list));
	}
}
