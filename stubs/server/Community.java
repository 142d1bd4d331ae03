package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): what the community
 * handlers (ThreadMod, CommonThreadMod) share: the threads, replies, topics and rewards as the
 * answers show them, and who may moderate what. Besides the tables Store lists, the community part
 * keeps:
 * <pre>
 * threads       (Store's fields, and) videoUrl in attachs; ishidepost, islock ("0"/"1"),
 *               inviteUid, inviteGold:int, invitePaid ("1") for an appraisal with an invited expert
 * posts         (Store's fields, and) touid, topid: the reply and its author replied to
 * tags          (Store's fields, and) uid, dateline; set by an operator: background_image,
 *               tagmessage, cateid, endtime (epoch seconds, activity topics)
 * tagManagers   tagid, uid, reason, dateline, status ("0" applied, "1" manager: an operator's call)
 * tagHistory    uid, tagid, dateline (topics the user put on his pictures)
 * searchHistory uid, key, dateline
 * postApproves  uid, pid, dateline
 * rewards       uid (giver), touid, tid or pid, dibs (yuan), gold:int, actid, coupon_name, prizes,
 *               tagid, dateline
 * reports       uid, tid | pid | touid, reason, dateline
 * shares        uid, kind (thread | goods | vip | zero), infoid, dateline
 * recommends    (Store's fields, and) skiptype, infoid (for rtype 2 the tagid), title, uid, dateline
 * articleCollects collectid → uid, id (the article), dateline
 * articlePosts  pid → pid, id (the article), uid, message, dateline, touid, topid
 * packets       rid → rid, uid (who gives it), name (greeting), title, amount (yuan), count:int,
 *               start_time (epoch seconds), gid (a goods' share packet, see Common/callbackShare)
 * luckybags     lid → lid, tid, uid, name, title, amount, count:int, start_time
 * grabs         kind (packet | luckybag), bagid, uid, amount, dateline, shared ("1" once doubled)
 * </pre>
 * users may carry isAdmin ("1": an operator's call) for the site-wide acts (recommend to 发现).
 */
abstract class Community extends Mod {

	/** Credit for a thread, for a reply. */
	static final int THREAD_CREDIT = 3;
	static final int POST_CREDIT = 1;

	Community(Store store) {
		super(store);
	}

	// ---- topics

	/** The distinct tags on a thread's pictures, as stored there: tagid → {tagid, tagname, …}. */
	static Map<String, Map<?, ?>> threadTags(Map<String, Object> thread) {
		Map<String, Map<?, ?>> tags = new LinkedHashMap<String, Map<?, ?>>();
		for (Map<?, ?> attach : attachs(thread)) {
			Object list = attach.get("tags");
			if (list instanceof List) {
				for (Object tag : (List<?>) list) {
					if (tag instanceof Map && !tags.containsKey(String.valueOf(((Map<?, ?>) tag).get("tagid")))) {
						tags.put(String.valueOf(((Map<?, ?>) tag).get("tagid")), (Map<?, ?>) tag);
					}
				}
			}
		}
		return tags;
	}

	/** The thread's pictures (rows of its attachs). */
	static List<Map<?, ?>> attachs(Map<String, Object> thread) {
		List<Map<?, ?>> list = new ArrayList<Map<?, ?>>();
		Object attachs = thread == null ? null : thread.get("attachs");
		if (attachs instanceof List) {
			for (Object attach : (List<?>) attachs) {
				if (attach instanceof Map) {
					list.add((Map<?, ?>) attach);
				}
			}
		}
		return list;
	}

	/** The threads that carry the tag. */
	List<Map<String, Object>> threadsOfTag(String tagid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : store.table("threads").values()) {
			if (threadTags(thread).containsKey(tagid)) {
				list.add(thread);
			}
		}
		return list;
	}

	/** Writes the number of threads carrying each tag into its row (field uses). */
	void recount(Collection<String> tagids) {
		for (String tagid : tagids) {
			Map<String, Object> tag = store.get("tags", tagid);
			if (tag != null) {
				tag.put("uses", threadsOfTag(tagid).size());
			}
		}
	}

	/** A tag as the tag lists show it: tagid, tagname, isAct, uses, icon. */
	static JSONObject tagItem(Map<String, Object> tag) throws JSONException {
		return obj("tagid", Store.str(tag, "tagid"), "tagname", Store.str(tag, "tagname"), "isAct", isAct(tag), "uses",
				String.valueOf(Store.num(tag, "uses")), "icon", Store.str(tag, "icon"));
	}

	static String isAct(Map<String, Object> tag) {
		return "1".equals(Store.str(tag, "isAct")) ? "1" : "0";
	}

	/** Tags sorted by how many threads carry them, most first. */
	static List<Map<String, Object>> byUses(Collection<Map<String, Object>> tags) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(tags);
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Store.num(b, "uses") - Store.num(a, "uses");
			}
		});
		return list;
	}

	// ---- who may do what

	boolean isAdmin(String uid) {
		return "1".equals(Store.str(store.user(uid), "isAdmin"));
	}

	/** Whether uid manages the topic (an approved application). */
	boolean manages(String uid, String tagid) {
		return !uid.isEmpty() && store.first("tagManagers", "uid", uid, "tagid", tagid, "status", "1") != null;
	}

	/** Whether uid manages any topic. */
	boolean managesAny(String uid) {
		return !uid.isEmpty() && store.first("tagManagers", "uid", uid, "status", "1") != null;
	}

	/** Whether uid may moderate the thread: an admin or a manager of one of its topics. */
	boolean moderates(String uid, Map<String, Object> thread) {
		if (uid.isEmpty()) {
			return false;
		} else if (isAdmin(uid)) {
			return true;
		}
		for (String tagid : threadTags(thread).keySet()) {
			if (manages(uid, tagid)) {
				return true;
			}
		}
		return false;
	}

	// ---- threads and replies

	/** Removes a thread and everything hanging on it; recounts its topics. */
	void deleteThread(Map<String, Object> thread) {
		String tid = Store.str(thread, "tid");
		for (Map<String, Object> post : store.select("posts", "tid", tid)) {
			deletePost(post);
		}
		store.table("threads").remove(tid);
		store.delete("likes", "tid", tid);
		store.delete("recommends", "tid", tid);
		store.delete("news", "tid", tid);
		recount(threadTags(thread).keySet());
	}

	void deletePost(Map<String, Object> post) {
		String pid = Store.str(post, "pid");
		store.table("posts").remove(pid);
		store.delete("postApproves", "pid", pid);
		store.delete("news", "pid", pid);
	}

	/** A user's level as the lists give it: {level, grouptitle}. */
	JSONObject level(String uid) throws JSONException {
		int level = Account.level(store.user(uid));
		return obj("level", Account.levelName(level), "grouptitle", Account.levelTitle(level));
	}

	/** A user as the liker / participant lists show one. */
	JSONObject person(String uid, String viewer) throws JSONException {
		JSONObject item = userBrief(uid);
		item.put("isFollow", follows(viewer, uid) ? "1" : "0");
		item.put("honor", obj("icon", new JSONArray(), "url", ""));
		return item;
	}

	/** The rewards given to a thread (key tid) or a reply (key pid), as its three record lists. */
	JSONObject rewardRecords(String key, String id) throws JSONException {
		List<JSONObject> dibs = new ArrayList<JSONObject>();
		List<JSONObject> gold = new ArrayList<JSONObject>();
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		for (Map<String, Object> reward : newestFirst(store.select("rewards", key, id))) {
			Map<String, Object> giver = store.user(Store.str(reward, "uid"));
			String avatar = Store.str(giver, "avatar");
			String uname = Store.str(giver, "uname");
			if (!Store.str(reward, "dibs").isEmpty()) {
				dibs.add(obj("avatar", avatar, "uname", uname, "amount", Store.str(reward, "dibs")));
			}
			if (Store.num(reward, "gold") > 0) {
				gold.add(obj("avatar", avatar, "uname", uname, "amount", Store.str(reward, "gold")));
			}
			if (!Store.str(reward, "actid").isEmpty()) {
				coupons.add(obj("avatar", avatar, "uname", uname, "coupon_name", Store.str(reward, "coupon_name"),
						"prizes", Store.str(reward, "prizes"), "tagid", Store.str(reward, "tagid")));
			}
		}
		return obj("dibsRecord", array(dibs), "goldRecord", array(gold), "couponRecord", array(coupons));
	}

	/** A reply as the detail and the reply pages show it. */
	JSONObject postItem(Map<String, Object> post, String viewer) throws JSONException {
		String pid = Store.str(post, "pid");
		String uid = Store.str(post, "uid");
		Map<String, Object> user = store.user(uid);
		JSONObject item = obj("pid", pid, "author", Store.str(store.user(Store.str(post, "touid")), "uname"), "uid", uid,
				"uname", Store.str(user, "uname"), "message", Store.str(post, "message"), "dateline",
				time(Store.str(post, "dateline")), "isheart", "1".equals(post.get("isheart")) ? "1" : "0", "avatar",
				Store.str(user, "avatar"), "approves", String.valueOf(store.select("postApproves", "pid", pid).size()),
				"isSupport", !viewer.isEmpty() && store.first("postApproves", "pid", pid, "uid", viewer) != null ? "1"
						: "0", "achieve", new JSONArray(), "honor", obj("icon", new JSONArray(), "url", ""), "url", "",
				"level", level(uid));
		JSONObject records = rewardRecords("pid", pid);
		for (String key : new String[] { "dibsRecord", "goldRecord", "couponRecord" }) {
			item.put(key, records.get(key));
		}
		return item;
	}

	/**
	 * The replies of a thread the viewer may see, oldest first: with hidden replies only his own,
	 * unless he wrote the thread or moderates it.
	 */
	List<Map<String, Object>> visiblePosts(Map<String, Object> thread, String viewer) {
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>(newestFirst(store.select("posts", "tid",
				Store.str(thread, "tid"))));
		Collections.reverse(posts);
		if ("1".equals(thread.get("ishidepost")) && !viewer.equals(Store.str(thread, "uid")) && !moderates(viewer, thread)) {
			List<Map<String, Object>> own = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> post : posts) {
				if (viewer.equals(Store.str(post, "uid"))) {
					own.add(post);
				}
			}
			return own;
		}
		return posts;
	}

	/** The tags on one picture, as the answers give them (isAct from the topic). */
	List<JSONObject> pictureTags(Map<?, ?> attach) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		Object tags = attach.get("tags");
		if (tags instanceof List) {
			for (Object o : (List<?>) tags) {
				Map<?, ?> tag = (Map<?, ?>) o;
				String tagid = String.valueOf(tag.get("tagid"));
				Map<String, Object> row = store.get("tags", tagid);
				list.add(obj("tagid", tagid, "tagname", row != null ? Store.str(row, "tagname") : String.valueOf(tag.get("tagname")),
						"x", String.valueOf(tag.get("x")), "y", String.valueOf(tag.get("y")), "direction",
						String.valueOf(tag.get("direction")), "isAct", isAct(row)));
			}
		}
		return list;
	}

	/** The thread's topics as {tagid, tagname, isAct}. */
	List<JSONObject> allTagInfo(Map<String, Object> thread) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String tagid : threadTags(thread).keySet()) {
			Map<String, Object> tag = store.get("tags", tagid);
			list.add(obj("tagid", tagid, "tagname", Store.str(tag, "tagname"), "isAct", isAct(tag)));
		}
		return list;
	}

	/** Who liked the thread, newest first, as {uid, uname, avatar}. */
	List<JSONObject> likers(String tid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> like : newestFirst(store.select("likes", "tid", tid))) {
			list.add(userBrief(Store.str(like, "uid")));
		}
		return list;
	}

	/** A thread as the flat feed layout shows it (§8 of endpoints.md), seen by viewer. */
	JSONObject flat(Map<String, Object> thread, String viewer) throws JSONException {
		String tid = Store.str(thread, "tid");
		String uid = Store.str(thread, "uid");
		Map<String, Object> author = store.user(uid);
		return obj("tid", tid, "type", Store.str(thread, "type"), "message", Store.str(thread, "message"), "dateline",
				time(Store.str(thread, "dateline")), "uid", uid, "uname", Store.str(author, "uname"), "views",
				String.valueOf(Store.num(thread, "views")), "replies", String.valueOf(repliesOf(tid)), "approves",
				String.valueOf(approvesOf(tid)), "follow", follows(viewer, uid) ? "1" : "0", "location",
				Store.str(thread, "location"), "isnice", liked(viewer, tid) ? "1" : "0", "tip", Store.str(thread, "tip"),
				"avatar", Store.str(author, "avatar"), "attachs", obj("attachment", firstAttachment(thread)));
	}

	/**
	 * A thread as the rich layouts show it (§8 type 5, Thread/actRank): the flat fields with follow
	 * as a number, the level, the first picture with its tags, all pictures, topics, likers and
	 * the first replies.
	 */
	JSONObject rich(Map<String, Object> thread, String viewer) throws JSONException {
		String tid = Store.str(thread, "tid");
		String uid = Store.str(thread, "uid");
		JSONObject item = flat(thread, viewer);
		item.put("follow", follows(viewer, uid) ? 1 : 0);
		item.put("fromtype", thread.get("article") != null ? "1" : "2");
		if (thread.get("article") != null) {
			item.put("article", JSONObject.wrap(thread.get("article")));
		}
		item.put("ask", new JSONArray());
		item.put("achieve", new JSONArray());
		item.put("level", level(uid));
		List<Map<?, ?>> attachs = attachs(thread);
		JSONObject first = obj("attachment", firstAttachment(thread), "attach_count", String.valueOf(attachs.size()),
				"tags", array(attachs.isEmpty() ? new ArrayList<JSONObject>() : pictureTags(attachs.get(0))));
		item.put("attachs", first);
		item.put("alltaginfo", array(allTagInfo(thread)));
		item.put("allattach", array(attachList(thread)));
		item.put("nice", array(likers(tid)));
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (Map<String, Object> post : visiblePosts(thread, viewer)) {
			if (posts.size() < 3) {
				posts.add(postItem(post, viewer));
			}
		}
		item.put("post", array(posts));
		return item;
	}

	/** Users who posted threads with the tag, most threads first. */
	List<String> contributors(String tagid) {
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> thread : newestFirst(threadsOfTag(tagid))) {
			String uid = Store.str(thread, "uid");
			counts.put(uid, counts.containsKey(uid) ? counts.get(uid) + 1 : 1);
		}
		List<String> uids = new ArrayList<String>(counts.keySet());
		Collections.sort(uids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		return uids;
	}

	/** Topics related to a tag: those in its relate field, then those found on the same threads. */
	List<JSONObject> related(String tagid) throws JSONException {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : Store.str(store.get("tags", tagid), "relate").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		for (Map<String, Object> thread : threadsOfTag(tagid)) {
			ids.addAll(threadTags(thread).keySet());
		}
		ids.remove(tagid);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : ids) {
			Map<String, Object> tag = store.get("tags", id);
			if (tag != null && list.size() < 6) {
				list.add(obj("tagid", id, "tagname", Store.str(tag, "tagname"), "icon", Store.str(tag, "icon"), "uses",
						String.valueOf(Store.num(tag, "uses")), "isAct", isAct(tag)));
			}
		}
		return list;
	}

	/** The threads recommended to a topic (recommends with rtype 2 and infoid the tagid). */
	List<JSONObject> recommended(String tagid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : newestFirst(store.select("recommends", "rtype", "2", "infoid", tagid))) {
			Map<String, Object> thread = store.get("threads", Store.str(row, "tid"));
			if (thread != null) {
				list.add(obj("tid", Store.str(row, "tid"), "skiptype", Store.str(row, "skiptype"), "infoid",
						Store.str(row, "infoid"), "title", Store.str(row, "title"), "type", Store.str(thread, "type"),
						"attach", firstAttachment(thread)));
			}
		}
		return list;
	}

	/** Money as the answers give it: "12.50". */
	static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** A money field ("" or not a number: null). */
	static BigDecimal amount(String s) {
		try {
			return s.trim().isEmpty() ? null : new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
