package com.garviria.api;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns server JSON responses into HashMaps keyed by the response's own field names. Every parse
 * method returns null both when status is not 1 and when any step throws, so callers cannot tell a
 * rejected response from a malformed one. Each result carries a "flag" naming the parser that
 * built it.
 */
public class ResponseParser {
    
    public static ResponseParser instance;

	/**
	 * Builds one flat map from content.goodsInfo, plus nested lists for attachs, postList,
	 * evaluateList, recommendList, icon and sellerIcon. Only sellerIcon may be absent. A null for
	 * any of the other arrays throws inside the try, and the whole result becomes null.
	 */
	public HashMap<String, Object> parseSelfPlayDetail(JSONObject json) {
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();

			// Status must come back as an Integer. A null or other type fails the cast or the
			// unboxing, and the catch turns that into a null return.
			int status = (Integer) extractValue(json, "int", "status");

			// Only status 1 builds a map. Any other status falls through to the final return null.
			if (status == 1) {

				JSONObject contentObject = (JSONObject) extractValue(json, "JSONObject", "content");
				// senceTime is read from the top-level response, not from content, and is copied
				// as-is into the result.
				String senceTime = (String) extractValue(json, "String", "senceTime");

				// Detail fields sit one level deeper here, under content.goodsInfo.
				// parseNewManOnlyDetail reads the same kind of fields directly from content.
				JSONObject selfplayObject = (JSONObject) extractValue(contentObject, "JSONObject", "goodsInfo");

				map.put("flag", "selfPlayDetail");
				map.put("senceTime", senceTime);
				map.put("gid", extractValue(selfplayObject, "String", "gid"));
				map.put("shopid", extractValue(selfplayObject, "String", "shopid"));
				map.put("catid", extractValue(selfplayObject, "String", "catid"));
				map.put("storage", extractValue(selfplayObject, "String", "storage"));
				map.put("uid", extractValue(selfplayObject, "String", "uid"));
				map.put("message", extractValue(selfplayObject, "String", "message"));
				map.put("cover", extractValue(selfplayObject, "String", "cover"));
				map.put("countviews", extractValue(selfplayObject, "String", "countviews"));
				map.put("dateline", extractValue(selfplayObject, "String", "dateline"));
				map.put("postNum", extractValue(selfplayObject, "String", "postNum"));
				map.put("niceNum", extractValue(selfplayObject, "String", "niceNum"));
				map.put("isBiding", extractValue(selfplayObject, "String", "isBiding"));
				map.put("price", extractValue(selfplayObject, "String", "price"));
				map.put("pricePre", extractValue(selfplayObject, "String", "pricePre"));
				map.put("pricecarriage", extractValue(selfplayObject, "String", "pricecarriage"));
				map.put("isPost", extractValue(selfplayObject, "String", "isPost"));
				map.put("isVideo", extractValue(selfplayObject, "String", "isVideo"));
				map.put("avatar", extractValue(selfplayObject, "String", "avatar"));
				map.put("uname", extractValue(selfplayObject, "String", "uname"));
				map.put("tip", extractValue(selfplayObject, "String", "tip"));
				map.put("isGoodsFollow", extractValue(selfplayObject, "String", "isGoodsFollow"));
				map.put("isShopFollow", extractValue(selfplayObject, "String", "isShopFollow"));
				map.put("sellerUid", extractValue(selfplayObject, "String", "sellerUid"));
				map.put("logo", extractValue(selfplayObject, "String", "logo"));
				map.put("title", extractValue(selfplayObject, "String", "title"));
				map.put("shopCollects", extractValue(selfplayObject, "String", "shopCollects"));
				map.put("evaluateNum", extractValue(selfplayObject, "String", "evaluateNum"));
				map.put("priceNum", extractValue(selfplayObject, "String", "priceNum"));
				map.put("openPrice", extractValue(selfplayObject, "String", "openPrice"));
				// isAddress is requested as "boolean" while its neighbours are requested as
				// "String". Its value in the map may not be a String.
				map.put("isAddress", extractValue(selfplayObject, "boolean", "isAddress"));
				map.put("strikeuid", extractValue(selfplayObject, "String", "strikeuid"));
				map.put("ordersn", extractValue(selfplayObject, "String", "ordersn"));
				map.put("havePacket", extractValue(selfplayObject, "String", "havePacket"));
				map.put("manager", extractValue(selfplayObject, "String", "manager"));
				map.put("isRealName", extractValue(selfplayObject, "String", "isRealName"));
				map.put("shareTitle", extractValue(selfplayObject, "String", "shareTitle"));
				map.put("shareMessage", extractValue(selfplayObject, "String", "shareMessage"));
				map.put("shareImage", extractValue(selfplayObject, "String", "shareImage"));
				map.put("shareUrl", extractValue(selfplayObject, "String", "shareUrl"));

				// The map key keeps the exact JSON key spelling, so readers of the result must
				// look up "maxPirceArr".
				JSONObject maxPirceArr = (JSONObject) extractValue(selfplayObject, "JSONObject", "maxPirceArr");
				HashMap<String, Object> maxPirceArrMap = new HashMap<String, Object>();

				maxPirceArrMap.put("uid", extractValue(maxPirceArr, "String", "uid"));
				maxPirceArrMap.put("price", extractValue(maxPirceArr, "String", "price"));
				maxPirceArrMap.put("avatar", extractValue(maxPirceArr, "String", "avatar"));

				map.put("maxPirceArr", maxPirceArrMap);

				List<HashMap<String, Object>> attachsList = new ArrayList<HashMap<String, Object>>();
				// attachs is dereferenced without a null check, so an absent array aborts the
				// whole parse. An empty array gives an empty list.
				JSONArray attachsArray = (JSONArray) extractValue(selfplayObject, "JSONArray", "attachs");
				for (int j = 0; j < attachsArray.length(); j++) {
					HashMap<String, Object> attachsMap = new HashMap<String, Object>();
					// getJSONObject throws if an element is not an object. A single bad entry
					// therefore discards the entire result.
					JSONObject attachObject = attachsArray.getJSONObject(j);
					attachsMap.put("aid", extractValue(attachObject, "String", "aid"));
					attachsMap.put("attachment", extractValue(attachObject, "String", "attachment"));
					attachsMap.put("width", extractValue(attachObject, "String", "width"));
					attachsMap.put("height", extractValue(attachObject, "String", "height"));
					// Detail attachments here also carry videoUrl. The attachs built in
					// parseNewManOnlyDetail do not.
					attachsMap.put("videoUrl", extractValue(attachObject, "String", "videoUrl"));

					attachsList.add(attachsMap);
				}

				map.put("attachs", attachsList);

				// Each bid entry keeps both price and priceOr as separate string fields. Nothing
				// here converts or compares them.
				List<HashMap<String, Object>> postListList = new ArrayList<HashMap<String, Object>>();
				JSONArray postListArray = (JSONArray) extractValue(selfplayObject, "JSONArray", "postList");
				for (int k = 0; k < postListArray.length(); k++) {
					HashMap<String, Object> postListMap = new HashMap<String, Object>();
					JSONObject postListObject = (JSONObject) postListArray.getJSONObject(k);

					postListMap.put("pid", extractValue(postListObject, "String", "pid"));
					postListMap.put("uid", extractValue(postListObject, "String", "uid"));
					postListMap.put("message", extractValue(postListObject, "String", "message"));
					postListMap.put("price", extractValue(postListObject, "String", "price"));
					postListMap.put("isPrice", extractValue(postListObject, "String", "isPrice"));
					postListMap.put("dateline", extractValue(postListObject, "String", "dateline"));
					postListMap.put("avatar", extractValue(postListObject, "String", "avatar"));
					postListMap.put("uname", extractValue(postListObject, "String", "uname"));
					postListMap.put("ppid", extractValue(postListObject, "String", "ppid"));
					postListMap.put("time", extractValue(postListObject, "String", "time"));
					postListMap.put("priceOr", extractValue(postListObject, "String", "priceOr"));
					postListMap.put("author", extractValue(postListObject, "String", "author"));

					postListList.add(postListMap);
				}

				map.put("postList", postListList);

				JSONArray evaluateListArray = (JSONArray) extractValue(selfplayObject, "JSONArray", "evaluateList");
				List<HashMap<String, Object>> evaluateListList = new ArrayList<HashMap<String, Object>>();

				for (int j = 0; j < evaluateListArray.length(); j++) {
					HashMap<String, Object> evaluateListObjectMap = new HashMap<String, Object>();
					JSONObject evaluateListObject = (JSONObject) evaluateListArray.getJSONObject(j);

					evaluateListObjectMap.put("id", extractValue(evaluateListObject, "String", "id"));
					evaluateListObjectMap.put("gid", extractValue(evaluateListObject, "String", "gid"));
					evaluateListObjectMap.put("type", extractValue(evaluateListObject, "String", "type"));
					evaluateListObjectMap.put("cover", extractValue(evaluateListObject, "String", "cover"));
					evaluateListObjectMap.put("ordersn", extractValue(evaluateListObject, "String", "ordersn"));
					evaluateListObjectMap.put("buyeruid", extractValue(evaluateListObject, "String", "buyeruid"));
					evaluateListObjectMap.put("level", extractValue(evaluateListObject, "String", "level"));
					evaluateListObjectMap.put("message", extractValue(evaluateListObject, "String", "message"));
					evaluateListObjectMap.put("selleruid", extractValue(evaluateListObject, "String", "selleruid"));
					evaluateListObjectMap.put("post", extractValue(evaluateListObject, "String", "post"));
					evaluateListObjectMap.put("aids", extractValue(evaluateListObject, "String", "aids"));
					evaluateListObjectMap.put("dateline", extractValue(evaluateListObject, "String", "dateline"));
					evaluateListObjectMap.put("postTime", extractValue(evaluateListObject, "String", "postTime"));
					evaluateListObjectMap.put("username", extractValue(evaluateListObject, "String", "username"));
					evaluateListObjectMap.put("avatar", extractValue(evaluateListObject, "String", "avatar"));
					evaluateListObjectMap.put("donetime", extractValue(evaluateListObject, "String", "donetime"));
					evaluateListObjectMap.put("goodsMessage", extractValue(evaluateListObject, "String", "goodsMessage"));

					// An evaluation's attachs array must be present, since length() is called on
					// it directly. An empty array still yields an empty list under "attachs",
					// never a missing key.
					JSONArray attachsListArray = (JSONArray) extractValue(evaluateListObject, "JSONArray", "attachs");
					List<HashMap<String, Object>> attachsListList = new ArrayList<HashMap<String, Object>>();
					if (attachsListArray.length() > 0) {
						for (int k = 0; k < attachsListArray.length(); k++) {
							HashMap<String, Object> attachsListMap = new HashMap<String, Object>();
							JSONObject attachsListObject = attachsListArray.getJSONObject(k);

							// Only the attachment field of each evaluation image is kept.
							attachsListMap.put("attachment", extractValue(attachsListObject, "String", "attachment"));

							attachsListList.add(attachsListMap);

						}

					}

					evaluateListObjectMap.put("attachs", attachsListList);

					evaluateListList.add(evaluateListObjectMap);

				}
				map.put("evaluateList", evaluateListList);

				JSONArray recommendListArray = (JSONArray) extractValue(selfplayObject, "JSONArray", "recommendList");
				List<HashMap<String, Object>> recommendListlist = new ArrayList<HashMap<String, Object>>();

				for (int i = 0; i < recommendListArray.length(); i++) {
					HashMap<String, Object> recommendListMap = new HashMap<String, Object>();
					JSONObject recommendListObject = recommendListArray.getJSONObject(i);

					recommendListMap.put("gid", extractValue(recommendListObject, "String", "gid"));
					recommendListMap.put("message", extractValue(recommendListObject, "String", "message"));
					recommendListMap.put("price", extractValue(recommendListObject, "String", "price"));
					recommendListMap.put("type", extractValue(recommendListObject, "String", "type"));
					recommendListMap.put("cover", extractValue(recommendListObject, "String", "cover"));
					recommendListMap.put("nowprice", extractValue(recommendListObject, "String", "nowprice"));
					recommendListMap.put("priceType", extractValue(recommendListObject, "String", "priceType"));
					recommendListMap.put("tip", extractValue(recommendListObject, "String", "tip"));

					recommendListlist.add(recommendListMap);
				}
				map.put("recommendList", recommendListlist);

				JSONArray iconArray = (JSONArray) extractValue(selfplayObject, "JSONArray", "icon");

				List<HashMap<String, Object>> iconList = new ArrayList<HashMap<String, Object>>();
				for (int j = 0; j < iconArray.length(); j++) {
					HashMap<String, Object> iconMap = new HashMap<String, Object>();
					JSONObject iconObject = (JSONObject) iconArray.getJSONObject(j);

					iconMap.put("type", extractValue(iconObject, "String", "type"));
					iconMap.put("title", extractValue(iconObject, "String", "title"));
					iconMap.put("logo", extractValue(iconObject, "String", "logo"));
					iconMap.put("url", extractValue(iconObject, "String", "url"));
					iconList.add(iconMap);
				}
				map.put("icon", iconList);

				// sellerIcon is fetched through getInstance() rather than this, so these lookups
				// use whatever instance that returns.
				JSONArray sellerIconArray = (JSONArray) ResponseParser.getInstance().extractValue(selfplayObject,
						"JSONArray", "sellerIcon");

				List<HashMap<String, Object>> sellerIconList = new ArrayList<HashMap<String, Object>>();
				// Unlike the other arrays, sellerIcon is null-checked. A missing array yields an
				// empty list instead of failing the parse.
				if (sellerIconArray != null && sellerIconArray.length() > 0) {
					for (int j = 0; j < sellerIconArray.length(); j++) {
						HashMap<String, Object> sellerIconMap = new HashMap<String, Object>();
						JSONObject iconObject = (JSONObject) sellerIconArray.getJSONObject(j);

						sellerIconMap.put("title",
								ResponseParser.getInstance().extractValue(iconObject, "String", "title"));
						sellerIconMap.put("type", ResponseParser.getInstance().extractValue(iconObject, "String", "type"));
						sellerIconMap.put("logo", ResponseParser.getInstance().extractValue(iconObject, "String", "logo"));
						sellerIconMap.put("url", ResponseParser.getInstance().extractValue(iconObject, "String", "url"));

						sellerIconList.add(sellerIconMap);
					}
				}
				map.put("sellerIcon", sellerIconList);

				// The two allRule fields are flattened into the top-level map as allRuleLogo and
				// allRuleUrl rather than kept as a nested map.
				JSONObject allRuleObject = (JSONObject) extractValue(selfplayObject, "JSONObject", "allRule");
				map.put("allRuleLogo", extractValue(allRuleObject, "String", "logo"));
				map.put("allRuleUrl", extractValue(allRuleObject, "String", "url"));

				return map;
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}

		return null;
	}

	/**
	 * Declared as Object, but it only ever returns a HashMap or null. Callers cast it to a map.
	 */
	public Object parseNewManOnlyDetail(JSONObject json) {
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();

			int status = (Integer) extractValue(json, "int", "status");

			if (status == 1) {

				// Here content itself holds the goods fields; there is no goodsInfo level.
				JSONObject contentObject = (JSONObject) extractValue(json, "JSONObject", "content");

				String senceTime = (String) extractValue(json, "String", "senceTime");

				map.put("flag", "newManOnlyDetail");
				map.put("senceTime", senceTime);
				map.put("gid", extractValue(contentObject, "String", "gid"));
				map.put("shopid", extractValue(contentObject, "String", "shopid"));
				map.put("catid", extractValue(contentObject, "String", "catid"));
				map.put("storage", extractValue(contentObject, "String", "storage"));
				map.put("uid", extractValue(contentObject, "String", "uid"));
				map.put("message", extractValue(contentObject, "String", "message"));
				map.put("cover", extractValue(contentObject, "String", "cover"));
				map.put("countviews", extractValue(contentObject, "String", "countviews"));
				map.put("dateline", extractValue(contentObject, "String", "dateline"));
				map.put("price", extractValue(contentObject, "String", "price"));
				map.put("pricecarriage", extractValue(contentObject, "String", "pricecarriage"));
				map.put("isPost", extractValue(contentObject, "String", "isPost"));
				map.put("avatar", extractValue(contentObject, "String", "avatar"));
				map.put("uname", extractValue(contentObject, "String", "uname"));
				map.put("isShopFollow", extractValue(contentObject, "String", "isShopFollow"));
				map.put("gaid", extractValue(contentObject, "String", "gaid"));
				map.put("isRuleActUser", extractValue(contentObject, "String", "isRuleActUser"));
				map.put("isRightBuy", extractValue(contentObject, "String", "isRightBuy"));
				map.put("actType", extractValue(contentObject, "String", "actType"));
				map.put("sellerUid", extractValue(contentObject, "String", "sellerUid"));
				map.put("logo", extractValue(contentObject, "String", "logo"));
				map.put("isRealName", extractValue(contentObject, "String", "isRealName"));
				map.put("title", extractValue(contentObject, "String", "title"));
				map.put("shopFollowNum", extractValue(contentObject, "String", "shopFollowNum"));
				map.put("evaluateNum", extractValue(contentObject, "String", "evaluateNum"));
				map.put("isAddress", extractValue(contentObject, "boolean", "isAddress"));
				map.put("shareTitle", extractValue(contentObject, "String", "shareTitle"));
				map.put("shareMessage", extractValue(contentObject, "String", "shareMessage"));
				map.put("shareImage", extractValue(contentObject, "String", "shareImage"));
				map.put("shareUrl", extractValue(contentObject, "String", "shareUrl"));

				List<HashMap<String, Object>> attachsList = new ArrayList<HashMap<String, Object>>();
				// attachs, evaluateList and icon are all required. A null for any of them throws
				// and yields null for the whole result.
				JSONArray attachsArray = (JSONArray) extractValue(contentObject, "JSONArray", "attachs");
				for (int j = 0; j < attachsArray.length(); j++) {
					HashMap<String, Object> attachsMap = new HashMap<String, Object>();
					JSONObject attachObject = attachsArray.getJSONObject(j);
					attachsMap.put("aid", extractValue(attachObject, "String", "aid"));
					attachsMap.put("attachment", extractValue(attachObject, "String", "attachment"));
					attachsMap.put("width", extractValue(attachObject, "String", "width"));
					attachsMap.put("height", extractValue(attachObject, "String", "height"));

					attachsList.add(attachsMap);
				}
				map.put("attachs", attachsList);

				JSONArray evaluateListArray = (JSONArray) extractValue(contentObject, "JSONArray", "evaluateList");
				List<HashMap<String, Object>> evaluateListList = new ArrayList<HashMap<String, Object>>();

				for (int j = 0; j < evaluateListArray.length(); j++) {
					HashMap<String, Object> evaluateListObjectMap = new HashMap<String, Object>();
					JSONObject evaluateListObject = (JSONObject) evaluateListArray.getJSONObject(j);

					evaluateListObjectMap.put("id", extractValue(evaluateListObject, "String", "id"));
					evaluateListObjectMap.put("gid", extractValue(evaluateListObject, "String", "gid"));
					evaluateListObjectMap.put("type", extractValue(evaluateListObject, "String", "type"));
					evaluateListObjectMap.put("cover", extractValue(evaluateListObject, "String", "cover"));
					evaluateListObjectMap.put("ordersn", extractValue(evaluateListObject, "String", "ordersn"));
					evaluateListObjectMap.put("buyeruid", extractValue(evaluateListObject, "String", "buyeruid"));
					evaluateListObjectMap.put("level", extractValue(evaluateListObject, "String", "level"));
					evaluateListObjectMap.put("message", extractValue(evaluateListObject, "String", "message"));
					evaluateListObjectMap.put("selleruid", extractValue(evaluateListObject, "String", "selleruid"));
					evaluateListObjectMap.put("post", extractValue(evaluateListObject, "String", "post"));
					evaluateListObjectMap.put("aids", extractValue(evaluateListObject, "String", "aids"));
					evaluateListObjectMap.put("dateline", extractValue(evaluateListObject, "String", "dateline"));
					evaluateListObjectMap.put("postTime", extractValue(evaluateListObject, "String", "postTime"));
					evaluateListObjectMap.put("username", extractValue(evaluateListObject, "String", "username"));
					evaluateListObjectMap.put("avatar", extractValue(evaluateListObject, "String", "avatar"));
					evaluateListObjectMap.put("donetime", extractValue(evaluateListObject, "String", "donetime"));
					evaluateListObjectMap.put("goodsMessage", extractValue(evaluateListObject, "String", "goodsMessage"));

					JSONArray attachsListArray = (JSONArray) extractValue(evaluateListObject, "JSONArray", "attachs");
					List<HashMap<String, Object>> attachsListList = new ArrayList<HashMap<String, Object>>();
					if (attachsListArray.length() > 0) {
						for (int k = 0; k < attachsListArray.length(); k++) {
							HashMap<String, Object> attachsListMap = new HashMap<String, Object>();
							JSONObject attachsListObject = attachsListArray.getJSONObject(k);

							attachsListMap.put("attachment", extractValue(attachsListObject, "String", "attachment"));

							attachsListList.add(attachsListMap);

						}

					}

					evaluateListObjectMap.put("attachs", attachsListList);

					evaluateListList.add(evaluateListObjectMap);

				}
				map.put("evaluateList", evaluateListList);

				JSONArray iconArray = (JSONArray) extractValue(contentObject, "JSONArray", "icon");

				List<HashMap<String, Object>> iconList = new ArrayList<HashMap<String, Object>>();
				for (int j = 0; j < iconArray.length(); j++) {
					HashMap<String, Object> iconMap = new HashMap<String, Object>();
					JSONObject iconObject = (JSONObject) iconArray.getJSONObject(j);

					iconMap.put("type", extractValue(iconObject, "String", "type"));
					iconMap.put("title", extractValue(iconObject, "String", "title"));
					iconMap.put("logo", extractValue(iconObject, "String", "logo"));
					iconMap.put("url", extractValue(iconObject, "String", "url"));
					iconList.add(iconMap);
				}
				map.put("icon", iconList);

				return map;
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}

		return null;
	}

	/**
	 * In this response, content is an array of bid entries, not an object.
	 */
	public HashMap<String, Object> parseDetailPriceList(JSONObject json) {
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();

			int status = (Integer) extractValue(json, "int", "status");

			if (status == 1) {

				map.put("flag", "detailPriceList");
				map.put("senceTime", extractValue(json, "String", "senceTime"));

				List<HashMap<String, Object>> contentList = new ArrayList<HashMap<String, Object>>();
				JSONArray contentArray = (JSONArray) extractValue(json, "JSONArray", "content");

				// An absent or empty content array still returns a map, with an empty list under
				// "list". This differs from parsePostPriceList, which returns null in that case.
				if (contentArray != null && contentArray.length() > 0) {
					for (int k = 0; k < contentArray.length(); k++) {
						HashMap<String, Object> contentMap = new HashMap<String, Object>();
						JSONObject contentObject = (JSONObject) contentArray.getJSONObject(k);

						contentMap.put("pid", extractValue(contentObject, "String", "pid"));
						contentMap.put("uid", extractValue(contentObject, "String", "uid"));
						contentMap.put("message", extractValue(contentObject, "String", "message"));
						contentMap.put("price", extractValue(contentObject, "String", "price"));
						contentMap.put("isPrice", extractValue(contentObject, "String", "isPrice"));
						contentMap.put("dateline", extractValue(contentObject, "String", "dateline"));
						contentMap.put("ppid", extractValue(contentObject, "String", "ppid"));
						contentMap.put("time", extractValue(contentObject, "String", "time"));
						contentMap.put("avatar", extractValue(contentObject, "String", "avatar"));
						contentMap.put("uname", extractValue(contentObject, "String", "uname"));
						contentMap.put("author", extractValue(contentObject, "String", "author"));

						contentList.add(contentMap);
					}

				}

				map.put("list", contentList);

				return map;
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}

		return null;
	}

	/**
	 * Success carries no payload beyond msg, so the map holds only msg and the flag.
	 */
	public HashMap<String, Object> parseNice(JSONObject json) {
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();

			int status = (Integer) extractValue(json, "int", "status");

			if (status == 1) {
				map.put("msg", (String) extractValue(json, "String", "msg"));
				map.put("flag", "nice");
				return map;
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}

		return null;
	}

	/**
	 * Same shape as parseNice, but flagged "cancelNice" so the two results can be told apart.
	 */
	public HashMap<String, Object> parseCancelNice(JSONObject json) {
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();

			int status = (Integer) extractValue(json, "int", "status");

			if (status == 1) {
				map.put("msg", (String) extractValue(json, "String", "msg"));
				map.put("flag", "cancelNice");
				return map;
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}

		return null;
	}

	/**
	 * Each list entry is one bid from content.priceList. Every entry repeats the same flag and
	 * senceTime, because the list has no wrapper map to hold them once.
	 */
	public List<HashMap<String, Object>> parsePostPriceList(JSONObject json) {
		try {
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			int status = (Integer) extractValue(json, "int", "status");

			if (status == 1) {
				JSONObject content = (JSONObject) extractValue(json, "JSONObject", "content");

				String senceTime = (String) extractValue(json, "String", "senceTime");

				JSONArray jsonArray = (JSONArray) extractValue(content, "JSONArray", "priceList");

				// An absent or empty priceList returns null even when status is 1, exactly as a
				// failed status does, never an empty list.
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int k = 0; k < jsonArray.length(); k++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(k);

						map.put("flag", "postPriceList");
						map.put("senceTime", senceTime);

						map.put("pid", extractValue(jsonObject, "String", "pid"));
						map.put("uid", extractValue(jsonObject, "String", "uid"));
						map.put("message", extractValue(jsonObject, "String", "message"));
						map.put("price", extractValue(jsonObject, "String", "price"));
						map.put("isPrice", extractValue(jsonObject, "String", "isPrice"));
						map.put("dateline", extractValue(jsonObject, "String", "dateline"));
						map.put("ppid", extractValue(jsonObject, "String", "ppid"));
						map.put("isBuy", extractValue(jsonObject, "String", "isBuy"));
						map.put("time", extractValue(jsonObject, "String", "time"));
						map.put("avatar", extractValue(jsonObject, "String", "avatar"));
						map.put("uname", extractValue(jsonObject, "String", "uname"));
						map.put("priceOr", extractValue(jsonObject, "String", "priceOr"));
						map.put("author", extractValue(jsonObject, "String", "author"));
						// isSell is requested as "boolean" while the other entry fields are
						// requested as "String".
						map.put("isSell", extractValue(jsonObject, "boolean", "isSell"));
						map.put("postTip", extractValue(jsonObject, "String", "postTip"));
						map.put("maxPrice", extractValue(jsonObject, "String", "maxPrice"));

						list.add(map);

					}
					// Logs the entire parsed list under the "devtag" tag on every successful call.
					LogUtils.log("devtag", list.toString());

					return list;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}

		return null;
	}

	/**
	 * Always returns either null or a list with exactly one map, holding msg, the flag and the
	 * order fields read from content.
	 */
	public List<HashMap<String, Object>> parseSellToUid(JSONObject json) {

		try {

			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			// The map is created before the status check, but it only reaches the caller when
			// status is 1.
			HashMap<String, Object> map = new HashMap<String, Object>();
			int status = (Integer) extractValue(json, "int", "status");

			if (status == 1) {

				map.put("msg", (String) extractValue(json, "String", "msg"));
				map.put("flag", "sellToUid");
				JSONObject contentObject = (JSONObject) extractValue(json, "JSONObject", "content");

				map.put("title", extractValue(contentObject, "String", "title"));
				map.put("ordersn", extractValue(contentObject, "String", "ordersn"));
				map.put("num", extractValue(contentObject, "String", "num"));
				map.put("thumb", extractValue(contentObject, "String", "thumb"));
				map.put("price", extractValue(contentObject, "String", "price"));
				map.put("pricecarriage", extractValue(contentObject, "String", "pricecarriage"));
				map.put("sum", extractValue(contentObject, "String", "sum"));
				map.put("gid", extractValue(contentObject, "String", "gid"));
				map.put("uid", extractValue(contentObject, "String", "uid"));

				list.add(map);

				LogUtils.log("devtag", list.toString());
				return list;

			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}

		return null;
	}

	/**
	 * Like parseNice, only msg and the flag are returned. The posted price and message are not
	 * echoed back in the map.
	 */
	public HashMap<String, Object> parsePostPriceAndMessage(JSONObject json) {

		try {
			HashMap<String, Object> map = new HashMap<String, Object>();

			int status = (Integer) extractValue(json, "int", "status");

			if (status == 1) {
				map.put("msg", (String) extractValue(json, "String", "msg"));
				map.put("flag", "postPriceAndMessage");
				return map;
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}

		return null;
	}
}
