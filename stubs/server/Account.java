package server;

import java.util.Map;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): what the server works
 * out from a user's data: the level from the credit, and the counters of the home info and the
 * "me" tab (unread notices, new fans, new invitees).
 */
public final class Account {

	/** Lowest credit of levels 1 … 11. */
	static final int[] LEVEL_CREDIT = { 0, 50, 150, 300, 600, 1000, 2000, 4000, 8000, 15000, 30000 };
	static final String[] LEVEL_TITLE = { "初入藏界", "藏友", "资深藏友", "收藏达人", "收藏行家", "鉴赏家", "收藏名家",
			"收藏大家", "藏界名流", "藏界泰斗", "一代宗师" };

	private Account() {
	}

	/**
	 * Makes a user: the mobile and password (phone sign-up) or the WeChat unionid (WeChat sign-in)
	 * and an invitation code of his own. The name is made from the way he signed up. isGag "1" is
	 * the app's "may speak"; "0" is muted. isim "1" may still send private messages today; "0" has
	 * reached the day's limit (an operator's call).
	 */
	public static Map<String, Object> create(Store store, String mobile, String password, String unionid) {
		Map<String, Object> user = store.insert("users", "uid", Store.row("mobile", mobile, "password", password,
				"unionid", unionid, "regdate", Store.now(), "avatar", "", "sex", "", "location", "", "credit", 0,
				"gold", 0, "money", "0.00", "isShop", "0", "haveSellerInfo", "0", "isGag", "1", "isim", "1", "sessions",
				0));
		String uid = Store.str(user, "uid");
		user.put("uname", (mobile.isEmpty() ? "微信用户" : "藏友") + uid);
		user.put("invcode", Integer.toString(100000 + Integer.parseInt(uid) * 7919, 36).toUpperCase());
		return user;
	}

	/** The level (1 … 11) of a user's credit. */
	public static int level(Map<String, Object> user) {
		int credit = Store.num(user, "credit");
		int level = 1;
		while (level < LEVEL_CREDIT.length && credit >= LEVEL_CREDIT[level]) {
			level++;
		}
		return level;
	}

	public static String levelName(int level) {
		return "Lv" + level;
	}

	public static String levelTitle(int level) {
		return LEVEL_TITLE[Math.max(1, Math.min(level, LEVEL_TITLE.length)) - 1];
	}

	/** Unread notices of a kind for a user (table news). */
	public static int unread(Store store, String uid, String kind) {
		return store.select("news", "uid", uid, "kind", kind, "isread", "0").size();
	}

	/** System notices (table notices) newer than the last one the user has seen. */
	public static int unreadNotices(Store store, Map<String, Object> user) {
		int seen = Store.num(user, "noticeSeen");
		int count = 0;
		for (String id : store.table("notices").keySet()) {
			if (Integer.parseInt(id) > seen) {
				count++;
			}
		}
		return count;
	}

	/** Fans that followed since the user last looked at his fans. */
	public static int newFans(Store store, String uid) {
		return store.select("follows", "touid", uid, "isnew", "1").size();
	}

	/** Users that took the user's invitation code since he last looked at his invitations. */
	public static int inviteNews(Store store, String uid) {
		return store.select("invites", "uid", uid, "isnew", "1").size();
	}

	/** The message badge: unread replies, likes, market and system notices. */
	public static int newsCount(Store store, String uid) {
		return unread(store, uid, "approve") + unread(store, uid, "post") + unread(store, uid, "shopNews")
				+ unreadNotices(store, store.user(uid));
	}

	/** The "me" tab dot: new fans, new invitees, unread order notices. */
	public static int myCount(Store store, String uid) {
		return newFans(store, uid) + inviteNews(store, uid) + unread(store, uid, "order");
	}
}
