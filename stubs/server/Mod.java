package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): the handler of the
 * acts of one API mod (or of some of them: several handlers may be registered for one mod, the
 * first that knows the act answers). answer returns the whole JSON reply, or null for an act it
 * does not know. The server adds the home info to every reply with status 1.
 */
public abstract class Mod {

	/** Rows per page of every list. */
	public static final int PAGE_SIZE = 10;

	protected final Store store;

	protected Mod(Store store) {
		this.store = store;
	}

	/** The reply to act, or null when this handler does not know the act. */
	public abstract JSONObject answer(String act, Req req) throws JSONException;

	/** {status:1, msg} and the key, value pairs. */
	protected static JSONObject ok(String msg, Object... keysAndValues) throws JSONException {
		return reply(1, msg, keysAndValues);
	}

	/** {status:0, msg}: a request the server refuses. */
	protected static JSONObject fail(String msg) throws JSONException {
		return reply(0, msg);
	}

	protected static JSONObject reply(int status, String msg, Object... keysAndValues) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("status", status);
		reply.put("msg", msg);
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			reply.put((String) keysAndValues[i], JSONObject.wrap(keysAndValues[i + 1]));
		}
		return reply;
	}

	/** The answer to a request that needs a logged-in user when it has none. */
	protected static JSONObject notLoggedIn() throws JSONException {
		return fail("请先登录");
	}

	/** A JSON object from key, value pairs (maps and lists become objects and arrays). */
	protected static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], JSONObject.wrap(keysAndValues[i + 1]));
		}
		return o;
	}

	/** The items of one page (from 1) of a list. */
	protected static <T> List<T> page(List<T> list, int page) {
		int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
	}

	/** The rows newest first (by dateline, then by insertion). */
	protected static List<Map<String, Object>> newestFirst(Collection<Map<String, Object>> rows) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(rows);
		Collections.reverse(list);
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(dateline(b), dateline(a));
			}
		});
		return list;
	}

	/**
	 * The rows of a cursor feed: only those not newer than since_time (when it is not 0), newest
	 * first, the page asked for.
	 */
	protected static List<Map<String, Object>> sincePage(Collection<Map<String, Object>> rows, Req req) {
		long since = dateline(req.get("since_time"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : newestFirst(rows)) {
			if (since <= 0 || dateline(row) <= since) {
				list.add(row);
			}
		}
		return page(list, req.page());
	}

	/** The since_time to answer: the one sent, or now on a refresh. */
	protected static String sinceTime(Req req) {
		return dateline(req.get("since_time")) > 0 ? req.get("since_time") : Store.now();
	}

	private static long dateline(Map<String, Object> row) {
		return dateline(Store.str(row, "dateline"));
	}

	private static long dateline(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A user as lists show one: uid, uname, avatar. */
	protected JSONObject userBrief(String uid) throws JSONException {
		Map<String, Object> user = store.user(uid);
		return obj("uid", uid, "uname", Store.str(user, "uname"), "avatar", Store.str(user, "avatar"));
	}

	/** Whether uid follows touid. */
	protected boolean follows(String uid, String touid) {
		return !uid.isEmpty() && store.first("follows", "uid", uid, "touid", touid) != null;
	}

	/** uid follows touid (a new fan for touid); false when it is himself or he already does. */
	protected boolean follow(String uid, String touid) {
		if (uid.equals(touid) || store.user(touid) == null || follows(uid, touid)) {
			return false;
		}
		store.insert("follows", "id", Store.row("uid", uid, "touid", touid, "dateline", Store.now(), "isnew", "1"));
		return true;
	}

	/** A dateline (epoch seconds) as the app shows it: "yyyy-MM-dd HH:mm"; "" when absent. */
	protected static String time(String dateline) {
		long seconds = dateline(dateline);
		return seconds <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
	}

	/** Whether uid liked the thread (table likes). */
	protected boolean liked(String uid, String tid) {
		return !uid.isEmpty() && store.first("likes", "uid", uid, "tid", tid) != null;
	}

	/** How many liked the thread (table likes). */
	protected int approvesOf(String tid) {
		return store.select("likes", "tid", tid).size();
	}

	/** How many replies the thread has (table posts). */
	protected int repliesOf(String tid) {
		return store.select("posts", "tid", tid).size();
	}

	/** The thread's images as [{attachment}]. */
	protected static List<JSONObject> attachList(Map<String, Object> thread) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		Object attachs = thread == null ? null : thread.get("attachs");
		if (attachs instanceof List) {
			for (Object attach : (List<?>) attachs) {
				if (attach instanceof Map) {
					list.add(obj("attachment", String.valueOf(((Map<?, ?>) attach).get("attachment"))));
				}
			}
		}
		return list;
	}

	/** The path of the thread's first image, "" when it has none. */
	protected static String firstAttachment(Map<String, Object> thread) throws JSONException {
		List<JSONObject> list = attachList(thread);
		return list.isEmpty() ? "" : list.get(0).getString("attachment");
	}

	/** A JSON array of the given JSON objects. */
	protected static JSONArray array(List<JSONObject> items) {
		JSONArray array = new JSONArray();
		for (JSONObject item : items) {
			array.put(item);
		}
		return array;
	}
}
