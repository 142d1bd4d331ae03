package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): everything the server
 * knows, in memory, in plain collections. Nothing is kept across runs.
 *
 * Data lives in named tables: a table maps an id to a row, a row maps field names to values
 * (String, Integer, List, Map), in insertion order. Field names are those the API uses; a dateline
 * is epoch seconds as text (answers show it as "yyyy-MM-dd HH:mm"); an image is the path of an
 * upload (answers give the path, the app puts the thumb.php prefix before it). The tables the
 * account part writes or reads:
 * <pre>
 * users         uid → uid, mobile, password, uname, avatar, sex ("1"/"2"), location, unionid
 *               (WeChat sign-in), wxBinding (WeChat for withdrawals), regdate, credit:int,
 *               gold:int, money ("0.00", change it with addMoney), isShop, haveSellerInfo, isGag
 *               (the home info sends these three), isim (may send private messages today),
 *               wxNickname (of the WeChat signed in or bound with), withdrawpsd, invcode,
 *               sessions:int, levelTold:int, noticeSeen:int, news_community / news_market ("0" = off)
 * follows       uid (follower), touid, dateline, isnew ("1" until touid looks at his fans)
 * tagFollows    uid, tagid, dateline          interests   uid, tagid (picked at onboarding)
 * addresses     osaid → osaid, uid, username, mobile, detail, isdefault
 * dibs          uid, dateline, isincome, amount, title, unique, comment (written by addMoney)
 * signs         uid, day (yyyy-MM-dd), gold
 * invites       uid (inviter), touid (invited), dateline, isnew, goldClaimed, moneyClaimed
 * inviteRewards uid, type (1 gold, 2 money, 3 prize), title, image, reward, time
 * news          uid (to whom), kind (approve | post | shopNews | order), fromuid, isread ("0"/"1"),
 *               dateline, and what the notice shows (tid, pid; for shopNews: type, usertype,
 *               infoid, infotype, message, cover, toinfoid, gid)
 * notices       id → system notices: image, infotype, infoid, url, title, message, dateline, type, time
 * releases      version, url, isForceUpdate, tip        videoSigns  sign, dateline
 * masters       uid → uid, name, head, cover, strong, brief, message, views
 * banners       place ("masters"), image, infotype, infoid, type, url, title
 * links         name ("bindHelp": the binding help page), url
 * cards         uid, actid, coupon_name, useTime (lottery tickets)
 * read only, written by the other parts:
 * threads       tid → tid, uid, type, message, dateline, views, isnice, location, tip,
 *               attachs [ {aid, attachment, tags [ {tagid, …} ]} ], article {id, type, title, brief}
 * posts         pid → pid, tid, uid, message, dateline, isheart ("1": heart-felt appraisal)
 * likes         uid, tid, dateline              recommends  tid, rtype ("1": 发现)
 * tags          tagid → tagid, tagname, icon, isAct, relate (comma-separated tagids), uses
 * articles      id → id, title, dateline, attachment, tagids [..], category, views
 * shops         shopid → shopid, uid, title, logo, isRealName
 * goods         gid → gid, uid, shopid, type, message, price, dateline, attachs [ {attachment} ],
 *               isBiding, postNum, niceNum, tip, attachment_ids, countviews, isPost
 * goodsCollects uid, gid     shopCollects  uid, shopid     favourites  uid, gid
 * userCoupons   uid and the fields UCenter/myCards&cardType=2 answers (id, couponid, isUsed, …)
 * orders        ordersn → ordersn, uid (buyer), gid, title, num, thumb, price, sum; Pay adds
 *               prepay_id, paid ("1"), payType, payTime
 * </pre>
 * Other parts add tables of their own the same way (table(name) makes one on first use).
 */
public final class Store {

	/** A file sent as a multipart part, kept with the path the answers give for it. */
	public static final class Upload {
		public final String aid;
		public final String uid;
		public final String path;
		public final String contentType;
		public final byte[] bytes;

		Upload(String aid, String uid, String path, String contentType, byte[] bytes) {
			this.aid = aid;
			this.uid = uid;
			this.path = path;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	private final Map<String, Map<String, Map<String, Object>>> tables = new HashMap<String, Map<String, Map<String, Object>>>();
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	/** auth token → uid */
	public final Map<String, String> auths = new HashMap<String, String>();
	/** mobile → the last SMS code sent to it */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** aid → upload; the same uploads by path in uploadsByPath */
	public final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
	private final Map<String, Upload> uploadsByPath = new HashMap<String, Upload>();
	/**
	 * Server settings that other parts may set and the home info of every answer reads:
	 * "actVip" (Map: gaid, url, iconBig, iconSmall, vipActShow, actType, title) and "packet"
	 * (Map: display, url).
	 */
	public final Map<String, Object> settings = new HashMap<String, Object>();
	private final Random random = new Random();

	/** The table of that name (id → row), made empty on first use. */
	public synchronized Map<String, Map<String, Object>> table(String name) {
		Map<String, Map<String, Object>> table = tables.get(name);
		if (table == null) {
			table = new LinkedHashMap<String, Map<String, Object>>();
			tables.put(name, table);
		}
		return table;
	}

	/** The names of the tables there are. */
	public synchronized List<String> tableNames() {
		return new ArrayList<String>(tables.keySet());
	}

	/** The next id of a table: 1, 2, 3 … */
	public synchronized String nextId(String table) {
		Integer last = lastIds.get(table);
		int next = last == null ? 1 : last + 1;
		lastIds.put(table, next);
		return String.valueOf(next);
	}

	/** Adds the row under a new id, also stored in the row as idKey; returns the row. */
	public synchronized Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
		String id = nextId(table);
		row.put(idKey, id);
		table(table).put(id, row);
		return row;
	}

	/** A new row from key, value pairs. */
	public static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	/** The row of a table with that id, or null. */
	public synchronized Map<String, Object> get(String table, String id) {
		return id == null ? null : table(table).get(id);
	}

	/** The rows (oldest first) whose fields equal the given key, value pairs (compared as text). */
	public synchronized List<Map<String, Object>> select(String table, Object... keysAndValues) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table).values()) {
			boolean match = true;
			for (int i = 0; i + 1 < keysAndValues.length && match; i += 2) {
				match = String.valueOf(keysAndValues[i + 1]).equals(str(row, (String) keysAndValues[i]));
			}
			if (match) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first row matching as in select, or null. */
	public synchronized Map<String, Object> first(String table, Object... keysAndValues) {
		List<Map<String, Object>> rows = select(table, keysAndValues);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Removes the rows matching as in select; returns how many. */
	public synchronized int delete(String table, Object... keysAndValues) {
		List<Map<String, Object>> rows = select(table, keysAndValues);
		table(table).values().removeAll(rows);
		return rows.size();
	}

	/** A field as text: "" when absent. */
	public static String str(Map<String, Object> row, String key) {
		Object value = row == null ? null : row.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	/** A field as a number: 0 when absent or not a number. */
	public static int num(Map<String, Object> row, String key) {
		try {
			return Integer.parseInt(str(row, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Now, in epoch seconds as text (the API's dateline). */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	// ---- users and sessions

	public synchronized Map<String, Object> user(String uid) {
		return get("users", uid);
	}

	/** The user an auth token was given to, or null. */
	public synchronized Map<String, Object> userByAuth(String auth) {
		return auth == null ? null : user(auths.get(auth));
	}

	/** Starts a session for the user: a new auth token. */
	public synchronized String login(String uid) {
		String auth = UUID.randomUUID().toString().replace("-", "");
		auths.put(auth, uid);
		Map<String, Object> user = user(uid);
		user.put("sessions", num(user, "sessions") + 1);
		return auth;
	}

	/** Adds credit (level points) to a user. */
	public synchronized void addCredit(String uid, int credit) {
		Map<String, Object> user = user(uid);
		user.put("credit", num(user, "credit") + credit);
	}

	/**
	 * Changes a user's balance by amount yuan (negative to take) and writes the statement line
	 * (table dibs). Returns false, changing nothing, when the balance would go below zero.
	 */
	public synchronized boolean addMoney(String uid, BigDecimal amount, String title, String comment) {
		Map<String, Object> user = user(uid);
		BigDecimal money = new BigDecimal(str(user, "money").isEmpty() ? "0" : str(user, "money")).add(amount);
		if (money.signum() < 0) {
			return false;
		}
		user.put("money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
		insert("dibs", "id", row("uid", uid, "dateline", now(), "isincome", amount.signum() >= 0 ? "1" : "0",
				"amount", amount.abs().setScale(2, RoundingMode.HALF_UP).toPlainString(), "title", title,
				"unique", String.valueOf(System.nanoTime()), "comment", comment));
		return true;
	}

	// ---- SMS codes

	/** "Sends" a new 6-digit code to the mobile: keeps it and writes it to the log. */
	public synchronized String sendSms(String mobile, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[stand-in server] SMS to " + mobile + " (" + type + "): " + code);
		return code;
	}

	/** The last code sent to the mobile, or null. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** Whether code is the last one sent to mobile. */
	public synchronized boolean smsMatches(String mobile, String code) {
		return code != null && !code.isEmpty() && code.equals(smsCodes.get(mobile));
	}

	// ---- uploads

	/** Keeps an uploaded file under a new aid and a path data/upload/<aid>.<ext>. */
	public synchronized Upload saveUpload(String uid, Req.FilePart file) {
		String aid = nextId("uploads");
		String name = file.filename == null ? "" : file.filename;
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase() : "jpg";
		Upload upload = new Upload(aid, uid, "data/upload/" + aid + "." + ext, typeOf(ext, file.contentType), file.bytes);
		uploads.put(aid, upload);
		uploadsByPath.put(upload.path, upload);
		return upload;
	}

	/** The upload with that path (as in the answers; a leading "/" is ignored) or null. */
	public synchronized Upload uploadAt(String path) {
		while (path != null && path.startsWith("/")) {
			path = path.substring(1);
		}
		return path == null ? null : uploadsByPath.get(path);
	}

	private static String typeOf(String ext, String sent) {
		if (ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		} else if (ext.equals("png") || ext.equals("gif") || ext.equals("webp")) {
			return "image/" + ext;
		} else if (ext.equals("mp4")) {
			return "video/mp4";
		}
		return sent == null || sent.isEmpty() ? "application/octet-stream" : sent;
	}
}
