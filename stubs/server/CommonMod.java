package server;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's HTTP JSON backend (see StandInServer): the acts of mod=Common
 * that are about users rather than threads or the market: following users and topics, the
 * delete reasons, the notification switches and the daily market-visit gold task. Other handlers
 * registered for "Common" answer the rest.
 */
public final class CommonMod extends Mod {

	static final String[] THREAD_REASONS = { "广告或垃圾信息", "色情低俗内容", "人身攻击", "与话题无关", "重复发帖" };
	static final String[] POST_REASONS = { "广告或垃圾信息", "色情低俗内容", "人身攻击", "无意义回复" };
	/** Gold for the first market visit of a day from the gold pages. */
	static final int MARKET_GOLD = 2;

	public CommonMod(Store store) {
		super(store);
	}

	@Override
	public JSONObject answer(String act, Req req) throws JSONException {
		if (!Arrays.asList("followMember", "removeMember", "followTag", "removeTag", "reason", "showNews", "setNews",
				"marketScore").contains(act)) {
			return null;
		} else if (req.user == null) {
			return notLoggedIn();
		}
		String uid = req.uid();
		String touid = req.get("touid");
		String tagid = req.get("tagid");
		switch (act) {
		case "followMember":
			if (store.user(touid) == null) {
				return fail("该用户不存在");
			} else if (touid.equals(uid)) {
				return fail("不能关注自己");
			} else if (!follow(uid, touid)) {
				return fail("您已经关注过TA了");
			}
			return ok("关注成功");
		case "removeMember":
			store.delete("follows", "uid", uid, "touid", touid);
			return ok("取消关注成功");
		case "followTag":
			if (store.get("tags", tagid) == null) {
				return fail("该话题不存在");
			} else if (store.first("tagFollows", "uid", uid, "tagid", tagid) != null) {
				return fail("您已经关注过该话题了");
			}
			store.insert("tagFollows", "id", Store.row("uid", uid, "tagid", tagid, "dateline", Store.now()));
			return ok("关注成功");
		case "removeTag":
			store.delete("tagFollows", "uid", uid, "tagid", tagid);
			return ok("取消关注成功");
		case "reason":
			return ok("", "content", new JSONArray(Arrays.asList(req.get("from").equals("post") ? POST_REASONS
					: THREAD_REASONS)));
		case "showNews":
			return ok("", "content", obj("community", news(req.user, "community"), "market", news(req.user, "market")));
		case "setNews":
			String type = req.get("type").equals("1") ? "community" : req.get("type").equals("2") ? "market" : "";
			if (type.isEmpty()) {
				return fail("设置类型错误");
			}
			req.user.put("news_" + type, req.get("isreceive").equals("0") ? "0" : "1");
			return ok("设置成功");
		default: // marketScore
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
			if (today.equals(req.user.get("marketScoreDay"))) {
				return ok("今天的逛集市任务已完成");
			}
			req.user.put("marketScoreDay", today);
			req.user.put("gold", Store.num(req.user, "gold") + MARKET_GOLD);
			return ok("逛集市任务完成，获得" + MARKET_GOLD + "个元宝", "rewardGold", String.valueOf(MARKET_GOLD));
		}
	}

	/** A notification switch: "1" (on, the start) or "0". */
	private static String news(Map<String, Object> user, String type) {
		return "0".equals(user.get("news_" + type)) ? "0" : "1";
	}
}
