package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Thread, the
 * community threads: picture uploads, publishing with topics on the pictures, the detail with its
 * replies, likes and rewards, topic pages and rankings, topic and user search, moderation
 * (delete, hide replies, report) and the knowledge articles (rows of table articles, put in by an
 * operator, with brief and message besides Store's fields). The tables are those of Store and
 * Community.
 */
public final class ThreadMod extends Community {

	/** The hours within which an author may delete his own thread. */
	static final int OWN_DELETE_HOURS = 12;
	/** How many entries the history lists keep. */
	static final int HISTORY = 20;

	static final List<String> ACTS = Arrays.asList("actRank", "add", "approveList", "articleDetail", "articlePostList",
			"brief", "changeTagList", "detail", "historySearchDel", "historySearchList", "historyTagList", "hotActivity",
			"hotTagList", "joinList", "morePost", "oldTagDel", "post", "postApprove", "postCancelApprove", "postDel",
			"publish", "recUser", "rewardPostList", "searchUser", "setHide", "share", "tagList", "threadDel",
			"threadList", "threadReport", "upload");
	/** Acts answered without a login. */
	static final List<String> OPEN = Arrays.asList("actRank", "approveList", "articleDetail", "articlePostList", "brief",
			"changeTagList", "detail", "hotActivity", "hotTagList", "joinList", "morePost", "rewardPostList", "tagList",
			"threadList");

	public ThreadMod(Store store) {
		super(store);
	}

	@Override
	public JSONObject answer(String act, Req req) throws JSONException {
		if (!ACTS.contains(act)) {
			return null;
		} else if (req.user == null && !OPEN.contains(act)) {
			return notLoggedIn();
		}
		String uid = req.uid();
		switch (act) {
		case "upload":
			return upload(req, uid);
		case "publish":
			return ok("", "isManager", managesAny(uid) ? "1" : "0");
		case "add":
			return add(req, uid);
		case "detail":
			return detail(req, uid);
		case "morePost":
			return morePost(req, uid);
		case "post":
			return post(req, uid);
		case "postApprove":
		case "postCancelApprove":
			return postApprove(req, uid, act.equals("postApprove"));
		case "postDel":
			return postDel(req, uid);
		case "threadDel":
			return threadDel(req, uid);
		case "setHide":
			return setHide(req, uid);
		case "threadReport":
			return report(req, uid);
		case "share":
			if (store.get("threads", req.get("tid")) == null) {
				return fail("该帖子不存在或已被删除");
			}
			store.insert("shares", "id", Store.row("uid", uid, "kind", "thread", "infoid", req.get("tid"), "dateline",
					Store.now()));
			return ok("分享成功");
		case "approveList":
			return approveList(req, uid);
		case "rewardPostList":
			return rewardPostList(req, uid);
		case "joinList":
			return joinList(req, uid);
		case "threadList":
			return threadList(req, uid);
		case "actRank":
			return actRank(req, uid);
		case "tagList":
			return tagList(req);
		case "hotTagList":
			return hotTagList(req);
		case "hotActivity":
			return hotActivity(req);
		case "historyTagList":
			return historyTagList(uid);
		case "oldTagDel":
			store.delete("tagHistory", "uid", uid);
			return ok("清除成功");
		case "changeTagList":
			return changeTagList(req, uid);
		case "historySearchList":
			return historySearchList(uid);
		case "historySearchDel":
			store.delete("searchHistory", "uid", uid);
			return ok("清除成功");
		case "searchUser":
			return searchUser(req, uid);
		case "recUser":
			return recUser(req, uid);
		case "articleDetail":
			return articleDetail(req, uid);
		case "articlePostList":
			return articlePostList(req);
		default: // brief
			return brief(req, uid);
		}
	}

	// ---- publishing

	private JSONObject upload(Req req, String uid) throws JSONException {
		Req.FilePart file = req.file("filedata");
		if (file == null || file.bytes.length == 0) {
			return fail("请选择要上传的图片");
		}
		Store.Upload upload = store.saveUpload(uid, file);
		return ok("上传成功", "aid", upload.aid, "attachment", upload.path);
	}

	/**
	 * A new thread: the uploaded pictures (aids) with the topics put on them (tags, one
	 * "tagid,aid,name,x,y,direction" each; tagid 0 for a new topic, made by its name).
	 */
	private JSONObject add(Req req, String uid) throws JSONException {
		String type = req.get("type").isEmpty() ? "1" : req.get("type");
		if (!Arrays.asList("1", "2", "4").contains(type)) {
			return fail("帖子类型错误");
		}
		List<String> aids = req.list("aids");
		if (aids.isEmpty()) {
			return fail("至少选择一张图片");
		}
		List<Map<String, Object>> attachs = new ArrayList<Map<String, Object>>();
		for (String aid : aids) {
			Store.Upload upload = store.uploads.get(aid);
			if (upload == null || !upload.uid.equals(uid)) {
				return fail("图片不存在，请重新上传");
			}
			Map<String, Object> attach = Store.row("aid", aid, "attachment", upload.path, "videoUrl",
					type.equals("4") && attachs.isEmpty() ? req.get("videoUrl") : "", "tags", new ArrayList<Object>());
			attachs.add(attach);
		}
		String inviteUid = req.get("inviteUid");
		int gold = req.num("gold", 0);
		if (type.equals("2") && !inviteUid.isEmpty()) {
			if (store.user(inviteUid) == null || inviteUid.equals(uid)) {
				return fail("邀请的鉴定师不存在");
			} else if (gold < 0 || gold > Store.num(req.user, "gold")) {
				return fail("元宝不足");
			}
		}
		List<String[]> tags = new ArrayList<String[]>();
		List<String> sent = req.fields.get("tags");
		for (String tag : sent == null ? new ArrayList<String>() : sent) {
			String[] parts = tag.split(",", -1);
			if (parts.length < 6) {
				return fail("话题格式错误");
			}
			StringBuilder name = new StringBuilder(parts[2]);
			for (int i = 3; i < parts.length - 3; i++) {
				name.append(',').append(parts[i]);
			}
			tags.add(new String[] { parts[0].trim(), parts[1].trim(), name.toString().trim(), parts[parts.length - 3].trim(),
					parts[parts.length - 2].trim(), parts[parts.length - 1].trim() });
		}
		Set<String> tagids = new LinkedHashSet<String>();
		for (String[] tag : tags) {
			Map<String, Object> row = topic(tag[0], tag[2], uid);
			if (row == null) {
				return fail("话题不能为空");
			}
			String tagid = Store.str(row, "tagid");
			tagids.add(tagid);
			Map<String, Object> attach = attachs.get(Math.max(0, aids.indexOf(tag[1])));
			@SuppressWarnings("unchecked")
			List<Object> onPicture = (List<Object>) attach.get("tags");
			onPicture.add(Store.row("tagid", tagid, "tagname", Store.str(row, "tagname"), "x", tag[3], "y", tag[4],
					"direction", tag[5]));
		}
		if (type.equals("2") && !inviteUid.isEmpty() && gold > 0) {
			req.user.put("gold", Store.num(req.user, "gold") - gold);
		}
		Map<String, Object> thread = store.insert("threads", "tid", Store.row("uid", uid, "type", type, "message",
				req.get("message"), "dateline", Store.now(), "views", 0, "isnice", "0", "location", "0", "tip", "",
				"attachs", attachs, "ishidepost", "1".equals(req.get("ishidepost")) && managesAny(uid) ? "1" : "0",
				"islock", "0", "inviteUid", type.equals("2") ? inviteUid : "", "inviteGold", type.equals("2") ? gold : 0));
		recount(tagids);
		for (String tagid : tagids) {
			store.delete("tagHistory", "uid", uid, "tagid", tagid);
			store.insert("tagHistory", "id", Store.row("uid", uid, "tagid", tagid, "dateline", Store.now()));
		}
		store.addCredit(uid, THREAD_CREDIT);
		return ok("发布成功", "tid", Store.str(thread, "tid"));
	}

	/** The topic of that id; for id 0 (or unknown) the topic of that name, made when new. */
	private Map<String, Object> topic(String tagid, String name, String uid) {
		Map<String, Object> tag = tagid.equals("0") ? null : store.get("tags", tagid);
		if (tag != null) {
			return tag;
		} else if (name.isEmpty()) {
			return null;
		}
		tag = store.first("tags", "tagname", name);
		return tag != null ? tag : store.insert("tags", "tagid", Store.row("tagname", name, "icon", "", "isAct", "0",
				"relate", "", "uses", 0, "uid", uid, "dateline", Store.now()));
	}

	// ---- the detail and its replies

	private JSONObject detail(Req req, String viewer) throws JSONException {
		String tid = req.get("tid");
		Map<String, Object> thread = store.get("threads", tid);
		if (thread == null) {
			return fail("该帖子不存在或已被删除");
		}
		thread.put("views", Store.num(thread, "views") + 1);
		String uid = Store.str(thread, "uid");
		Map<String, Object> author = store.user(uid);
		boolean moderator = moderates(viewer, thread);
		boolean own = viewer.equals(uid);
		boolean loggedIn = !viewer.isEmpty();
		List<JSONObject> attachs = new ArrayList<JSONObject>();
		for (Map<?, ?> attach : attachs(thread)) {
			attachs.add(obj("attachment", String.valueOf(attach.get("attachment")), "videoUrl",
					attach.get("videoUrl") == null ? "" : String.valueOf(attach.get("videoUrl")), "tags",
					array(pictureTags(attach))));
		}
		String since = Store.now();
		List<JSONObject> posts = new ArrayList<JSONObject>();
		List<JSONObject> heartposts = new ArrayList<JSONObject>();
		List<Map<String, Object>> visible = visiblePosts(thread, viewer);
		for (Map<String, Object> post : page(visible, 1)) {
			posts.add(postItem(post, viewer));
		}
		for (Map<String, Object> post : visible) {
			if ("1".equals(post.get("isheart"))) {
				heartposts.add(postItem(post, viewer));
			}
		}
		Set<String> rewarded = new LinkedHashSet<String>();
		for (Map<String, Object> post : store.select("posts", "tid", tid)) {
			if (!store.select("rewards", "pid", Store.str(post, "pid")).isEmpty()) {
				rewarded.add(Store.str(post, "uid"));
			}
		}
		List<JSONObject> rewardUsers = new ArrayList<JSONObject>();
		for (String rewardedUid : rewarded) {
			rewardUsers.add(userBrief(rewardedUid));
		}
		Map<String, Object> bag = null;
		for (Map<String, Object> row : store.select("luckybags", "tid", tid)) {
			bag = row;
		}
		JSONObject content = obj("honor", obj("icon", new JSONArray(), "url", ""), "url", "", "isTagManager",
				moderator ? "1" : "0", "islock", "1".equals(thread.get("islock")) ? "1" : "0", "heartUrl",
				req.base + "/index.php?app=wap&mod=Thread&act=heart&tid=" + tid, "since_time", since, "tid", tid, "type",
				Store.str(thread, "type"), "message", Store.str(thread, "message"), "dateline",
				time(Store.str(thread, "dateline")), "uid", uid, "uname", Store.str(author, "uname"), "views",
				String.valueOf(Store.num(thread, "views")), "replies", String.valueOf(repliesOf(tid)), "approves",
				String.valueOf(approvesOf(tid)), "fromtype", thread.get("article") != null ? "1" : "2", "ishidepost",
				"1".equals(thread.get("ishidepost")) ? "1" : "0", "alltaginfo", array(allTagInfo(thread)), "avatar",
				Store.str(author, "avatar"), "fans_num", String.valueOf(store.select("follows", "touid", uid).size()),
				"isnice", liked(viewer, tid) ? "1" : "0", "follow", follows(viewer, uid) ? "1" : "0", "attach_count",
				String.valueOf(attachs.size()), "nice", array(likers(tid)), "rewardPost", obj("user_arr",
						array(rewardUsers)), "attachs", array(attachs), "post", array(posts), "heartpost",
				array(heartposts), "luckybag", obj("isluckybag", bag != null ? "1" : "0", "lid", Store.str(bag, "lid")),
				"isim", Store.str(store.user(viewer), "isim"), "isGag", Store.str(store.user(viewer), "isGag"),
				"threadPerm", obj("isDel",
						own || moderator ? "1" : "0", "isReward", loggedIn && !own ? "1" : "0", "isHidePost",
						moderator ? "1" : "0", "lock", moderator ? "1" : "0", "location", moderator ? "1" : "0",
						"isRecommendIndex", isAdmin(viewer) ? "1" : "0", "isRecommendTag", moderator ? "1" : "0"),
				"postPerm", obj("isPostDel", loggedIn ? "1" : "0", "isReward", loggedIn ? "1" : "0", "isSetHeart",
						moderator && "2".equals(thread.get("type")) ? "1" : "0"));
		JSONObject records = rewardRecords("tid", tid);
		for (String key : new String[] { "dibsRecord", "goldRecord", "couponRecord" }) {
			content.put(key, records.get(key));
		}
		return ok("", "content", content);
	}

	/** Further pages of replies: those not newer than since_time, oldest first. */
	private JSONObject morePost(Req req, String viewer) throws JSONException {
		Map<String, Object> thread = store.get("threads", req.get("tid"));
		if (thread == null) {
			return fail("该帖子不存在或已被删除");
		}
		long since = seconds(req.get("since_time"));
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : visiblePosts(thread, viewer)) {
			if (since <= 0 || seconds(Store.str(post, "dateline")) <= since) {
				posts.add(post);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> post : page(posts, req.page())) {
			list.add(postItem(post, viewer));
		}
		return ok("", "content", obj("since_time", sinceTime(req), "post", array(list)));
	}

	private static long seconds(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A reply to the thread, or (uid, pid) to one of its replies. */
	private JSONObject post(Req req, String uid) throws JSONException {
		String tid = req.get("tid");
		Map<String, Object> thread = store.get("threads", tid);
		if (thread == null) {
			return fail("该帖子不存在或已被删除");
		} else if ("1".equals(thread.get("islock"))) {
			return fail("该帖已被锁定，不能回复");
		} else if (req.get("message").isEmpty()) {
			return fail("请说点什么吧！");
		}
		Map<String, Object> to = store.get("posts", req.get("pid"));
		String touid = to == null ? "" : Store.str(to, "uid");
		Map<String, Object> post = store.insert("posts", "pid", Store.row("tid", tid, "uid", uid, "message",
				req.get("message"), "dateline", Store.now(), "isheart", "0", "touid", touid, "topid",
				to == null ? "" : Store.str(to, "pid")));
		String pid = Store.str(post, "pid");
		String author = Store.str(thread, "uid");
		for (String whom : new LinkedHashSet<String>(Arrays.asList(author, touid))) {
			if (!whom.isEmpty() && !whom.equals(uid)) {
				store.insert("news", "id", Store.row("uid", whom, "kind", "post", "fromuid", uid, "isread", "0", "dateline",
						Store.now(), "tid", tid, "pid", pid));
			}
		}
		if (uid.equals(thread.get("inviteUid")) && Store.num(thread, "inviteGold") > 0 && !"1".equals(thread.get("invitePaid"))) {
			req.user.put("gold", Store.num(req.user, "gold") + Store.num(thread, "inviteGold"));
			thread.put("invitePaid", "1");
		}
		store.addCredit(uid, POST_CREDIT);
		return ok("回复成功", "pid", pid);
	}

	private JSONObject postApprove(Req req, String uid, boolean approve) throws JSONException {
		String pid = req.get("pid");
		if (store.get("posts", pid) == null) {
			return fail("该回复不存在或已被删除");
		}
		boolean done = store.first("postApproves", "uid", uid, "pid", pid) != null;
		if (approve) {
			if (done) {
				return fail("您已经赞过了");
			}
			store.insert("postApproves", "id", Store.row("uid", uid, "pid", pid, "dateline", Store.now()));
			return ok("点赞成功");
		}
		store.delete("postApproves", "uid", uid, "pid", pid);
		return ok("取消点赞成功");
	}

	// ---- moderation

	/** Deletes a reply: its author, the thread's author or a moderator (with a reason when isPoint 1). */
	private JSONObject postDel(Req req, String uid) throws JSONException {
		Map<String, Object> post = store.get("posts", req.get("pid"));
		if (post == null) {
			return fail("该回复不存在或已被删除");
		}
		Map<String, Object> thread = store.get("threads", Store.str(post, "tid"));
		if (!uid.equals(post.get("uid")) && !uid.equals(Store.str(thread, "uid")) && !moderates(uid, thread)) {
			return fail("您没有权限删除该回复");
		} else if (req.get("isPoint").equals("1") && req.get("message").isEmpty()) {
			return fail("请选择删除理由");
		}
		deletePost(post);
		return ok("删除成功");
	}

	/** Deletes a thread: its author within 12 hours of posting, or a moderator. */
	private JSONObject threadDel(Req req, String uid) throws JSONException {
		Map<String, Object> thread = store.get("threads", req.get("tid"));
		if (thread == null) {
			return fail("该帖子不存在或已被删除");
		}
		boolean moderator = moderates(uid, thread);
		if (!moderator && !uid.equals(thread.get("uid"))) {
			return fail("您没有权限删除该帖子");
		} else if (!moderator && Long.parseLong(Store.now()) - seconds(Store.str(thread, "dateline")) > OWN_DELETE_HOURS * 3600L) {
			return fail("您只能删除自发布后" + OWN_DELETE_HOURS + "小时内的帖子!");
		} else if (req.get("isPoint").equals("1") && req.get("message").isEmpty()) {
			return fail("请选择删除理由");
		}
		deleteThread(thread);
		return ok("删除成功");
	}

	private JSONObject setHide(Req req, String uid) throws JSONException {
		Map<String, Object> thread = store.get("threads", req.get("tid"));
		if (thread == null) {
			return fail("该帖子不存在或已被删除");
		} else if (!moderates(uid, thread)) {
			return fail("您没有权限设置该帖子");
		}
		boolean hide = req.get("ishidepost").equals("1");
		thread.put("ishidepost", hide ? "1" : "0");
		return ok(hide ? "已隐藏回复" : "已显示回复");
	}

	private JSONObject report(Req req, String uid) throws JSONException {
		if (req.get("reason").isEmpty()) {
			return fail("请选择一个原因");
		}
		Map<String, Object> row = Store.row("uid", uid, "reason", req.get("reason"), "dateline", Store.now());
		if (!req.get("tid").isEmpty()) {
			if (store.get("threads", req.get("tid")) == null) {
				return fail("该帖子不存在或已被删除");
			}
			row.put("tid", req.get("tid"));
		} else if (!req.get("pid").isEmpty()) {
			if (store.get("posts", req.get("pid")) == null) {
				return fail("该回复不存在或已被删除");
			}
			row.put("pid", req.get("pid"));
		} else if (store.user(req.get("uid")) != null) {
			row.put("touid", req.get("uid"));
		} else {
			return fail("举报对象不存在");
		}
		store.insert("reports", "id", row);
		return ok("举报成功，我们会尽快处理");
	}

	// ---- people lists

	private JSONObject approveList(Req req, String viewer) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> like : page(newestFirst(store.select("likes", "tid", req.get("tid"))), req.page())) {
			list.add(person(Store.str(like, "uid"), viewer));
		}
		return ok("", "nice", array(list));
	}

	/** The authors of the thread's replies that were rewarded. */
	private JSONObject rewardPostList(Req req, String viewer) throws JSONException {
		Set<String> uids = new LinkedHashSet<String>();
		for (Map<String, Object> post : store.select("posts", "tid", req.get("tid"))) {
			if (!store.select("rewards", "pid", Store.str(post, "pid")).isEmpty()) {
				uids.add(Store.str(post, "uid"));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String uid : page(new ArrayList<String>(uids), req.page())) {
			list.add(person(uid, viewer));
		}
		return ok("", "rewardPostList", array(list));
	}

	private JSONObject joinList(Req req, String viewer) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String uid : page(contributors(req.get("tagid")), req.page())) {
			list.add(person(uid, viewer));
		}
		return ok("", "nice", array(list));
	}

	// ---- topic pages

	/** The header of a topic page. */
	private JSONObject tagInfo(Map<String, Object> tag, String viewer) throws JSONException {
		String tagid = Store.str(tag, "tagid");
		List<String> joined = contributors(tagid);
		List<JSONObject> joinList = new ArrayList<JSONObject>();
		for (String uid : joined.subList(0, Math.min(8, joined.size()))) {
			joinList.add(obj("uid", uid, "avatar", Store.str(store.user(uid), "avatar")));
		}
		return obj("tagid", tagid, "tagname", Store.str(tag, "tagname"), "tag_follow",
				store.first("tagFollows", "uid", viewer, "tagid", tagid) != null ? "1" : "0", "tagmessage",
				Store.str(tag, "tagmessage"), "isAct", isAct(tag), "icon_image", Store.str(tag, "icon"),
				"background_image", Store.str(tag, "background_image"), "join_count", String.valueOf(joined.size()),
				"threads", String.valueOf(threadsOfTag(tagid).size()), "uses", String.valueOf(Store.num(tag, "uses")),
				"join_list", array(joinList));
	}

	/** Pinned threads (location 1) first, sunk ones (-1) last, newest first within. */
	private static void pinnedFirst(List<Map<String, Object>> threads) {
		Collections.sort(threads, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Store.num(b, "location") - Store.num(a, "location");
			}
		});
	}

	/**
	 * The threads of a topic (type: none or 1 all, 2 appraisals, 4 videos, 5 knowledge in the rich
	 * layout, 6 the topic's people: managers, contributors and most liked).
	 */
	private JSONObject threadList(Req req, String viewer) throws JSONException {
		String tagid = req.get("tagid");
		Map<String, Object> tag = store.get("tags", tagid);
		if (tag == null) {
			return fail("该话题不存在");
		}
		String type = req.get("type");
		JSONObject content = obj("isShow", manages(viewer, tagid) ? "0" : "1", "since_time", sinceTime(req), "tagInfo",
				tagInfo(tag, viewer), "recommond", array(recommended(tagid)), "relate", array(related(tagid)));
		if (type.equals("6")) {
			content.put("list", people(req, tagid));
			return ok("", "content", content);
		}
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : threadsOfTag(tagid)) {
			if (type.isEmpty() || type.equals("1") || (type.equals("5") ? thread.get("article") != null
					: type.equals(thread.get("type")))) {
				threads.add(thread);
			}
		}
		long since = seconds(req.get("since_time"));
		List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> thread : newestFirst(threads)) {
			if (since <= 0 || seconds(Store.str(thread, "dateline")) <= since) {
				shown.add(thread);
			}
		}
		pinnedFirst(shown);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> thread : page(shown, req.page())) {
			list.add(type.equals("5") ? rich(thread, viewer) : flat(thread, viewer));
		}
		content.put("list", array(list));
		return ok("", "content", content);
	}

	/** A topic's people: its managers, who posted most in it, whose threads in it were liked most. */
	private JSONObject people(Req req, String tagid) throws JSONException {
		List<JSONObject> managers = new ArrayList<JSONObject>();
		for (Map<String, Object> row : store.select("tagManagers", "tagid", tagid, "status", "1")) {
			managers.add(userBrief(Store.str(row, "uid")));
		}
		final Map<String, Integer> threadCounts = new HashMap<String, Integer>();
		final Map<String, Integer> likeCounts = new HashMap<String, Integer>();
		for (Map<String, Object> thread : threadsOfTag(tagid)) {
			String uid = Store.str(thread, "uid");
			threadCounts.put(uid, threadCounts.containsKey(uid) ? threadCounts.get(uid) + 1 : 1);
			int likes = approvesOf(Store.str(thread, "tid"));
			likeCounts.put(uid, (likeCounts.containsKey(uid) ? likeCounts.get(uid) : 0) + likes);
		}
		List<JSONObject> contributes = new ArrayList<JSONObject>();
		for (String uid : top(threadCounts)) {
			JSONObject item = userBrief(uid);
			item.put("contributes", String.valueOf(threadCounts.get(uid)));
			contributes.add(item);
		}
		List<JSONObject> approves = new ArrayList<JSONObject>();
		for (String uid : top(likeCounts)) {
			JSONObject item = userBrief(uid);
			item.put("approves", String.valueOf(likeCounts.get(uid)));
			approves.add(item);
		}
		return obj("manager", array(managers), "contributes", array(contributes), "approves", array(approves),
				"rightUrl", req.base + "/index.php?app=wap&mod=Thread&act=tagManager&tagid=" + tagid);
	}

	/** The keys with a count above 0, highest first, at most 10. */
	private static List<String> top(final Map<String, Integer> counts) {
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			if (entry.getValue() > 0) {
				keys.add(entry.getKey());
			}
		}
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		return keys.subList(0, Math.min(10, keys.size()));
	}

	/** The most popular threads (likes and replies) of a topic, or of all topics without tagid. */
	private JSONObject actRank(Req req, String viewer) throws JSONException {
		String tagid = req.get("tagid");
		Map<String, Object> tag = store.get("tags", tagid);
		List<Map<String, Object>> threads = tag != null ? threadsOfTag(tagid)
				: new ArrayList<Map<String, Object>>(store.table("threads").values());
		threads = newestFirst(threads);
		Collections.sort(threads, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return popular(b) - popular(a);
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> thread : page(threads, req.page())) {
			JSONObject item = rich(thread, viewer);
			item.put("populars", popular(thread));
			item.put("rankIcon", "");
			list.add(item);
		}
		JSONObject content = obj("isShow", manages(viewer, tagid) ? "0" : "1", "tagInfo",
				tag != null ? tagInfo(tag, viewer) : new JSONObject(), "list", array(list), "recommond",
				array(recommended(tagid)), "relate", array(tag != null ? related(tagid) : new ArrayList<JSONObject>()));
		return ok("", "content", content);
	}

	private int popular(Map<String, Object> thread) {
		String tid = Store.str(thread, "tid");
		return approvesOf(tid) + repliesOf(tid);
	}

	// ---- topic lists and search

	/** Topics (of a category, field cateid, when cateid is given) with their newest pictures. */
	private JSONObject tagList(Req req) throws JSONException {
		String cateid = req.get("cateid");
		List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> tag : store.table("tags").values()) {
			if (cateid.isEmpty() || cateid.equals("0") || cateid.equals(Store.str(tag, "cateid"))) {
				tags.add(tag);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> tag : page(byUses(tags), req.page())) {
			List<JSONObject> threads = new ArrayList<JSONObject>();
			for (Map<String, Object> thread : newestFirst(threadsOfTag(Store.str(tag, "tagid")))) {
				if (threads.size() < 3) {
					threads.add(obj("tid", Store.str(thread, "tid"), "attachment", firstAttachment(thread)));
				}
			}
			list.add(obj("tagid", Store.str(tag, "tagid"), "tagname", Store.str(tag, "tagname"), "uses",
					String.valueOf(Store.num(tag, "uses")), "list", array(threads)));
		}
		return ok("", "content", obj("tagList", array(list)));
	}

	/** The most used topics (isAct 0 or 1: only plain or only activity topics). */
	private JSONObject hotTagList(Req req) throws JSONException {
		String act = req.get("isAct");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> tag : byUses(store.table("tags").values())) {
			if ((act.isEmpty() || act.equals(isAct(tag))) && list.size() < HISTORY) {
				list.add(tagItem(tag));
			}
		}
		return ok("", "content", array(list));
	}

	/** Activity topics; the three most used are marked hot (status 2). */
	private JSONObject hotActivity(Req req) throws JSONException {
		List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> tag : byUses(store.table("tags").values())) {
			if (isAct(tag).equals("1")) {
				tags.add(tag);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		int rank = (req.page() - 1) * PAGE_SIZE;
		for (Map<String, Object> tag : page(tags, req.page())) {
			list.add(obj("tagid", Store.str(tag, "tagid"), "tagname", Store.str(tag, "tagname"), "background",
					Store.str(tag, "background_image"), "uses", String.valueOf(Store.num(tag, "uses")), "status",
					rank++ < 3 && Store.num(tag, "uses") > 0 ? "2" : "3", "endTime", Store.str(tag, "endtime").isEmpty() ? "0"
							: Store.str(tag, "endtime")));
		}
		return ok("", "content", array(list));
	}

	private JSONObject historyTagList(String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : newestFirst(store.select("tagHistory", "uid", uid))) {
			Map<String, Object> tag = store.get("tags", Store.str(row, "tagid"));
			if (tag != null && list.size() < HISTORY) {
				list.add(tagItem(tag));
			}
		}
		return ok("", "content", array(list));
	}

	/** Topics whose name contains the key, the exact one first, then by use. */
	private JSONObject changeTagList(Req req, String uid) throws JSONException {
		String key = req.get("key");
		if (key.isEmpty()) {
			return fail("请输入文字搜索");
		}
		remember(uid, key);
		List<JSONObject> list = new ArrayList<JSONObject>();
		String lower = key.toLowerCase(Locale.ROOT);
		for (Map<String, Object> tag : byUses(store.table("tags").values())) {
			String name = Store.str(tag, "tagname");
			if (name.equals(key)) {
				list.add(0, tagItem(tag));
			} else if (name.toLowerCase(Locale.ROOT).contains(lower)) {
				list.add(tagItem(tag));
			}
		}
		return ok("", "content", array(list));
	}

	/** Keeps a searched key in the user's history (the newest once). */
	private void remember(String uid, String key) {
		if (!uid.isEmpty()) {
			store.delete("searchHistory", "uid", uid, "key", key);
			store.insert("searchHistory", "id", Store.row("uid", uid, "key", key, "dateline", Store.now()));
		}
	}

	private JSONObject historySearchList(String uid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> row : newestFirst(store.select("searchHistory", "uid", uid))) {
			if (list.size() < HISTORY) {
				list.add(obj("key", Store.str(row, "key")));
			}
		}
		return ok("", "content", array(list));
	}

	/** A user as the user search and the appraiser lists show one. */
	private JSONObject member(Map<String, Object> user) throws JSONException {
		String uid = Store.str(user, "uid");
		return obj("uid", uid, "uname", Store.str(user, "uname"), "avatar", Store.str(user, "avatar"), "follow_num",
				String.valueOf(store.select("follows", "uid", uid).size()), "fans_num",
				String.valueOf(store.select("follows", "touid", uid).size()), "threads",
				String.valueOf(store.select("threads", "uid", uid).size()), "gold", String.valueOf(Store.num(user, "gold")),
				"title", obj("gold", String.valueOf(Store.num(user, "gold")), "title", new JSONArray()), "honor",
				obj("icon", new JSONArray(), "url", ""), "level", obj("level", Account.levelName(Account.level(user))));
	}

	/** Users whose name contains the key (or whose uid it is). */
	private JSONObject searchUser(Req req, String uid) throws JSONException {
		String key = req.get("key");
		if (key.isEmpty()) {
			return fail("请输入文字搜索");
		}
		if (req.get("from").equals("search")) {
			remember(uid, key);
		}
		String lower = key.toLowerCase(Locale.ROOT);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> user : store.table("users").values()) {
			if (Store.str(user, "uname").toLowerCase(Locale.ROOT).contains(lower) || key.equals(Store.str(user, "uid"))) {
				list.add(member(user));
			}
		}
		return ok("", "content", array(page(list, req.page())));
	}

	/**
	 * Appraisers to invite: authors of heart-felt replies (to threads on the given topics when any
	 * has one), most gold first; golds is the asker's own gold.
	 */
	private JSONObject recUser(Req req, String uid) throws JSONException {
		Set<String> names = new HashSet<String>(req.list("tagnames"));
		Set<String> onTopics = new LinkedHashSet<String>();
		Set<String> all = new LinkedHashSet<String>();
		for (Map<String, Object> post : store.select("posts", "isheart", "1")) {
			String author = Store.str(post, "uid");
			if (author.equals(uid) || store.user(author) == null) {
				continue;
			}
			all.add(author);
			for (Map<?, ?> tag : threadTags(store.get("threads", Store.str(post, "tid"))).values()) {
				if (names.contains(String.valueOf(tag.get("tagname")))) {
					onTopics.add(author);
				}
			}
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (String author : onTopics.isEmpty() ? all : onTopics) {
			users.add(store.user(author));
		}
		Collections.sort(users, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Store.num(b, "gold") - Store.num(a, "gold");
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> user : users) {
			JSONObject item = member(user);
			item.put("title", new JSONArray());
			list.add(item);
		}
		return ok("", "content", array(list), "golds", String.valueOf(Store.num(req.user, "gold")));
	}

	// ---- knowledge articles

	private String isCollect(String uid, String id) {
		return !uid.isEmpty() && store.first("articleCollects", "uid", uid, "id", id) != null ? "1" : "0";
	}

	private String collects(String id) {
		return String.valueOf(store.select("articleCollects", "id", id).size());
	}

	private JSONObject articleDetail(Req req, String uid) throws JSONException {
		String id = req.get("id");
		Map<String, Object> article = store.get("articles", id);
		if (article == null) {
			return fail("该文章不存在");
		}
		article.put("views", Store.num(article, "views") + 1);
		Set<Object> tagids = new HashSet<Object>();
		if (article.get("tagids") instanceof Collection) {
			tagids.addAll((Collection<?>) article.get("tagids"));
		}
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (Map<String, Object> other : newestFirst(store.table("articles").values())) {
			boolean sameTopic = other.get("tagids") instanceof Collection
					&& !Collections.disjoint(tagids, (Collection<?>) other.get("tagids"));
			if (other != article && (sameTopic || tagids.isEmpty()) && others.size() < 3) {
				String otherId = Store.str(other, "id");
				others.add(obj("title", Store.str(other, "title"), "brief", Store.str(other, "brief"), "id", otherId,
						"image", Store.str(other, "attachment"), "isCollect", isCollect(uid, otherId), "collects",
						collects(otherId)));
			}
		}
		String url = req.base + "/index.php?app=wap&mod=Thread&act=article&id=" + id;
		return ok("", "content", obj("title", Store.str(article, "title"), "brief", Store.str(article, "brief"), "collects",
				collects(id), "url", url, "shareurl", req.base + "/index.php?app=wap&mod=Thread&act=download&to=articleDetail&id="
						+ id, "isCollect", isCollect(uid, id), "image", Store.str(article, "attachment"), "views",
				String.valueOf(Store.num(article, "views")), "posts",
				String.valueOf(store.select("articlePosts", "id", id).size()), "otherList", array(others)));
	}

	private JSONObject articlePostList(Req req) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> post : page(newestFirst(store.select("articlePosts", "id", req.get("id"))), req.page())) {
			String uid = Store.str(post, "uid");
			Map<String, Object> user = store.user(uid);
			list.add(obj("pid", Store.str(post, "pid"), "author", Store.str(store.user(Store.str(post, "touid")), "uname"),
					"uid", uid, "uname", Store.str(user, "uname"), "message", Store.str(post, "message"), "dateline",
					time(Store.str(post, "dateline")), "isheart", "0", "avatar", Store.str(user, "avatar"), "approves", "0",
					"isSupport", "0", "achieve", new JSONArray(), "level", level(uid)));
		}
		return ok("", "content", array(list));
	}

	/** The articles, newest first: type 1 as the daily cards, type 3 as the shared-articles list. */
	private JSONObject brief(Req req, String uid) throws JSONException {
		String[] weekdays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map<String, Object> article : page(newestFirst(store.table("articles").values()), req.page())) {
			String id = Store.str(article, "id");
			Calendar day = Calendar.getInstance();
			day.setTimeInMillis(seconds(Store.str(article, "dateline")) * 1000);
			JSONObject item = obj("id", id, "image", Store.str(article, "attachment"), "title", Store.str(article, "title"),
					"brief", Store.str(article, "brief"), "isCollect", isCollect(uid, id));
			if (req.get("type").equals("3")) {
				item.put("date", time(Store.str(article, "dateline")));
				item.put("views", String.valueOf(Store.num(article, "views")));
				item.put("collects", collects(id));
				item.put("week", weekdays[day.get(Calendar.DAY_OF_WEEK) - 1]);
				item.put("posts", String.valueOf(store.select("articlePosts", "id", id).size()));
				item.put("isShow", "1");
			} else {
				item.put("month", String.valueOf(day.get(Calendar.MONTH) + 1));
				item.put("day", String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			}
			list.add(item);
		}
		return ok("", "content", array(list));
	}
}
