package server;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Update, the update
 * check. Releases are rows of table releases (version, url, isForceUpdate, tip) that an operator,
 * or a test, puts in; the newest one above the version the app sends is offered.
 */
public final class UpdateMod extends Mod {

	public UpdateMod(Store store) {
		super(store);
	}

	@Override
	public JSONObject answer(String act, Req req) throws JSONException {
		if (!act.equals("updateEdition")) {
			return null;
		}
		Map<String, Object> newest = null;
		for (Map<String, Object> release : store.table("releases").values()) {
			if (compare(Store.str(release, "version"), req.get("version")) > 0
					&& (newest == null || compare(Store.str(release, "version"), Store.str(newest, "version")) > 0)) {
				newest = release;
			}
		}
		if (newest == null) {
			return ok("已是最新版本", "content", obj("url", "", "isForceUpdate", "0", "tip", "", "confirm", "", "cancel", ""));
		}
		return ok("发现新版本 " + Store.str(newest, "version"), "content", obj("url", Store.str(newest, "url"),
				"isForceUpdate", "1".equals(newest.get("isForceUpdate")) ? "1" : "0", "tip", Store.str(newest, "tip"),
				"confirm", "立即更新", "cancel", "以后再说"));
	}

	/** Compares dotted versions number by number ("1.10" > "1.9"). */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
