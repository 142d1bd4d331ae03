package server;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): mod=Video, the
 * signature the app's video uploads to the cloud carry. Each request gets a new one, kept in table
 * videoSigns (sign, dateline) so the video upload stand-in can check it.
 */
public final class VideoMod extends Mod {

	public VideoMod(Store store) {
		super(store);
	}

	@Override
	public JSONObject answer(String act, Req req) throws JSONException {
		if (!act.equals("getSign")) {
			return null;
		}
		String sign = UUID.randomUUID().toString().replace("-", "");
		store.insert("videoSigns", "id", Store.row("sign", sign, "dateline", Store.now()));
		return ok("", "content", obj("sign", sign));
	}
}
