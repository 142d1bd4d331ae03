package com.garviria.api;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server responses into plain maps and lists. A response counts as successful only when the
 * int "status" is 1. The payload usually sits under "content". Every exception is logged and
 * turned into a null result.
 */
public class ResponseParser {

	public static ResponseParser instance;

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> parseOrderGoodsInfo(JSONObject jsonObject) {
		HashMap<String, Object> hashMap = null;
		try {
			// A missing "status" reads as -1, so it counts as a failure exactly like any value
			// other than 1.
			int status = (Integer) extractValue(jsonObject, "int", "status");
			if (status == 1) {
				hashMap = new HashMap<String, Object>();
				JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
				// If "content" or "goodsInfo" is absent, extractValue receives null and throws.
				// The catch then discards every field already read and returns null. The same
				// applies to "couponInfo" below.
				JSONObject goodsInfoJsonObject = (JSONObject) extractValue(content, "JSONObject", "goodsInfo");
				hashMap.put("ordersn", (String) extractValue(goodsInfoJsonObject, "String", "ordersn"));
				hashMap.put("gid", (String) extractValue(goodsInfoJsonObject, "String", "gid"));
				hashMap.put("type", (String) extractValue(goodsInfoJsonObject, "String", "type"));
				hashMap.put("thumb", (String) extractValue(goodsInfoJsonObject, "String", "thumb"));
				hashMap.put("num", (String) extractValue(goodsInfoJsonObject, "String", "num"));
				hashMap.put("message", (String) extractValue(goodsInfoJsonObject, "String", "message"));
				hashMap.put("goodsPrice", (String) extractValue(goodsInfoJsonObject, "String", "goodsPrice"));
				hashMap.put("pricecarriage", (String) extractValue(goodsInfoJsonObject, "String", "pricecarriage"));
				hashMap.put("sum", (String) extractValue(goodsInfoJsonObject, "String", "sum"));

				JSONObject couponInfoJsonObject = (JSONObject) extractValue(content, "JSONObject", "couponInfo");
				hashMap.put("couponid", (String) extractValue(couponInfoJsonObject, "String", "couponid"));
				hashMap.put("couponAmount", (String) extractValue(couponInfoJsonObject, "String", "couponAmount"));
				hashMap.put("couponidMsg", (String) extractValue(couponInfoJsonObject, "String", "couponidMsg"));
				hashMap.put("isUsedCoupon", (String) extractValue(couponInfoJsonObject, "String", "isUsedCoupon"));

				return hashMap;
			}
		} catch (Exception e) {
			// This catch covers NullPointerException and ClassCastException as well as
			// JSONException, because the block catches Exception.
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		// Reached both for a status other than 1 and after any exception. A caller cannot
		// distinguish the two here.
		return null;
	}

	public Object parseShareInfo(JSONObject jsonObject) {
		Object obj = null;
		try {
			int status = (Integer) extractValue(jsonObject, "int", "status");
			if (status == 1) {
				// The map is only created on status 1, so any other status returns null, as does a
				// parse error.
				obj = new HashMap<String, String>();
				JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
				((HashMap<String, String>) obj).put("gaid", (String) extractValue(content, "String", "gaid"));
				((HashMap<String, String>) obj).put("shareTitle", (String) extractValue(content, "String", "shareTitle"));
				((HashMap<String, String>) obj).put("shareMessage", (String) extractValue(content, "String", "shareMessage"));
				((HashMap<String, String>) obj).put("shareUrl", (String) extractValue(content, "String", "shareUrl"));
				((HashMap<String, String>) obj).put("shareImage", (String) extractValue(content, "String", "shareImage"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
			return null;
		}
		return obj;
	}

	public Object parseGoodsShareInfo(JSONObject jsonObject) {
		Object obj = null;
		try {
			int status = (Integer) extractValue(jsonObject, "int", "status");
			if (status == 1) {
				obj = new HashMap<String, String>();
				JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
				((HashMap<String, String>) obj).put("gid", (String) extractValue(content, "String", "gid"));
				((HashMap<String, String>) obj).put("shareTitle", (String) extractValue(content, "String", "shareTitle"));
				((HashMap<String, String>) obj).put("shareMessage", (String) extractValue(content, "String", "shareMessage"));
				((HashMap<String, String>) obj).put("shareUrl", (String) extractValue(content, "String", "shareUrl"));
				((HashMap<String, String>) obj).put("shareImage", (String) extractValue(content, "String", "shareImage"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
			return null;
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> parseRefundDetail(JSONObject jsonObject) {
		HashMap<String, Object> hashMap = null;
		try {
			// The map is created before the status check. A response whose status is not 1
			// therefore gives an empty map, while a parse error gives null. Callers can tell the
			// two apart.
			hashMap = new HashMap<String, Object>();
			int status = (Integer) extractValue(jsonObject, "int", "status");
			if (status == 1) {
				JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
				hashMap.put("amount", (String) extractValue(content, "String", "amount"));
				hashMap.put("priceproduct", (String) extractValue(content, "String", "priceproduct"));
				hashMap.put("pricecarriage", (String) extractValue(content, "String", "pricecarriage"));
				hashMap.put("sum", (String) extractValue(content, "String", "sum"));

				JSONObject sellerInfoJsonObject = (JSONObject) extractValue(content, "JSONObject", "sellerInfo");
				hashMap.put("sellerAddress", (String) extractValue(sellerInfoJsonObject, "String", "sellerAddress"));
				hashMap.put("sellerName", (String) extractValue(sellerInfoJsonObject, "String", "sellerName"));
				hashMap.put("sellerMobile", (String) extractValue(sellerInfoJsonObject, "String", "sellerMobile"));
				hashMap.put("officialuid", (String) extractValue(sellerInfoJsonObject, "String", "officialuid"));

				JSONObject orderJsonObject = (JSONObject) extractValue(content, "JSONObject", "order");
				hashMap.put("stat", (String) extractValue(orderJsonObject, "String", "stat"));
				hashMap.put("nav", (String) extractValue(orderJsonObject, "String", "nav"));
				hashMap.put("statTip", (String) extractValue(orderJsonObject, "String", "statTip"));
				hashMap.put("countdownTip", (String) extractValue(orderJsonObject, "String", "countdownTip"));
				hashMap.put("deliverysn", (String) extractValue(orderJsonObject, "String", "deliverysn"));
				hashMap.put("deliverytitle", (String) extractValue(orderJsonObject, "String", "deliverytitle"));
				hashMap.put("deliverycon", (String) extractValue(orderJsonObject, "String", "deliverycon"));
				hashMap.put("deliverytime", (String) extractValue(orderJsonObject, "String", "deliverytime"));
				hashMap.put("deliveryurl", (String) extractValue(orderJsonObject, "String", "deliveryurl"));
				hashMap.put("preNav", (String) extractValue(orderJsonObject, "String", "preNav"));

				JSONObject applyJsonObject = (JSONObject) extractValue(content, "JSONObject", "apply");
				hashMap.put("reason", (String) extractValue(applyJsonObject, "String", "reason"));
				hashMap.put("reaMessage", (String) extractValue(applyJsonObject, "String", "reaMessage"));

				// "apply" and "refuse" must both be present objects. If either is missing, the
				// next extractValue call throws and the method returns null.
				JSONArray imageJsonArray = (JSONArray) extractValue(applyJsonObject, "JSONArray", "image");
				ArrayList<String> imageArrayList = new ArrayList<String>();
				// "image" is only put when the array exists and has at least one element. Readers
				// of this map get null for the key otherwise, not an empty list.
				if ((imageJsonArray != null) && (imageJsonArray.length() > 0)) {
					for (int i = 0; i < imageJsonArray.length(); i++) {
						// A non-object element makes this cast throw ClassCastException. The
						// refusal loop uses getJSONObject instead, which throws JSONException.
						// Either way the whole result becomes null.
						imageArrayList.add((String) extractValue((JSONObject) imageJsonArray.get(i), "String", "attachment"));
					}
					hashMap.put("image", imageArrayList);
				}

				JSONObject refuseJsonObject = (JSONObject) extractValue(content, "JSONObject", "refuse");
				// The refusal block reuses the JSON keys "reason" and "reaMessage". They are
				// stored under "refuse"-prefixed names so they do not overwrite the apply values
				// in the same flat map.
				hashMap.put("refuseReason", (String) extractValue(refuseJsonObject, "String", "reason"));
				hashMap.put("refuseReaMessage", (String) extractValue(refuseJsonObject, "String", "reaMessage"));
				JSONArray refuseImageJsonArray = (JSONArray) extractValue(refuseJsonObject, "JSONArray", "image");
				ArrayList<String> refuseimageArrayList = new ArrayList<String>();
				// Like "image", "refuseAttachment" is absent from the map when the refusal has no
				// images.
				if ((refuseImageJsonArray != null) && (refuseImageJsonArray.length() > 0)) {
					for (int i = 0; i < refuseImageJsonArray.length(); i++) {
						refuseimageArrayList.add((String) extractValue(refuseImageJsonArray.getJSONObject(i), "String", "attachment"));
					}
					hashMap.put("refuseAttachment", refuseimageArrayList);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
			return null;
		}
		return hashMap;
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> parseOrderDetail(JSONObject jsonObject) {
		HashMap<String, Object> hashMap = null;
		try {
			// Same layout and null/empty rules as parseRefundDetail. This version has no price
			// breakdown apart from "amount", and it adds "sellerUid" and "buyerUid" from the order
			// block.
			hashMap = new HashMap<String, Object>();
			int status = (Integer) extractValue(jsonObject, "int", "status");
			if (status == 1) {
				JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
				hashMap.put("amount", (String) extractValue(content, "String", "amount"));

				JSONObject sellerInfoJsonObject = (JSONObject) extractValue(content, "JSONObject", "sellerInfo");
				hashMap.put("sellerAddress", (String) extractValue(sellerInfoJsonObject, "String", "sellerAddress"));
				hashMap.put("sellerName", (String) extractValue(sellerInfoJsonObject, "String", "sellerName"));
				hashMap.put("sellerMobile", (String) extractValue(sellerInfoJsonObject, "String", "sellerMobile"));
				hashMap.put("officialuid", (String) extractValue(sellerInfoJsonObject, "String", "officialuid"));

				JSONObject orderJsonObject = (JSONObject) extractValue(content, "JSONObject", "order");
				hashMap.put("stat", (String) extractValue(orderJsonObject, "String", "stat"));
				hashMap.put("nav", (String) extractValue(orderJsonObject, "String", "nav"));
				hashMap.put("sellerUid",(String) extractValue(orderJsonObject, "String", "sellerUid"));
				hashMap.put("buyerUid",(String) extractValue(orderJsonObject, "String", "buyerUid"));
				hashMap.put("statTip", (String) extractValue(orderJsonObject, "String", "statTip"));
				hashMap.put("countdownTip", (String) extractValue(orderJsonObject, "String", "countdownTip"));
				hashMap.put("deliverysn", (String) extractValue(orderJsonObject, "String", "deliverysn"));
				hashMap.put("deliverytitle", (String) extractValue(orderJsonObject, "String", "deliverytitle"));
				hashMap.put("deliverycon", (String) extractValue(orderJsonObject, "String", "deliverycon"));
				hashMap.put("deliverytime", (String) extractValue(orderJsonObject, "String", "deliverytime"));
				hashMap.put("deliveryurl", (String) extractValue(orderJsonObject, "String", "deliveryurl"));
				hashMap.put("preNav", (String) extractValue(orderJsonObject, "String", "preNav"));

				JSONObject applyJsonObject = (JSONObject) extractValue(content, "JSONObject", "apply");
				hashMap.put("reason", (String) extractValue(applyJsonObject, "String", "reason"));
				hashMap.put("reaMessage", (String) extractValue(applyJsonObject, "String", "reaMessage"));

				JSONArray imageJsonArray = (JSONArray) extractValue(applyJsonObject, "JSONArray", "image");
				ArrayList<String> imageArrayList = new ArrayList<String>();
				if ((imageJsonArray != null) && (imageJsonArray.length() > 0)) {
					for (int i = 0; i < imageJsonArray.length(); i++) {
						imageArrayList.add((String) extractValue((JSONObject) imageJsonArray.get(i), "String", "attachment"));
					}
					hashMap.put("image", imageArrayList);
				}

				JSONObject refuseJsonObject = (JSONObject) extractValue(content, "JSONObject", "refuse");
				hashMap.put("refuseReason", (String) extractValue(refuseJsonObject, "String", "reason"));
				hashMap.put("refuseReaMessage", (String) extractValue(refuseJsonObject, "String", "reaMessage"));
				JSONArray refuseImageJsonArray = (JSONArray) extractValue(refuseJsonObject, "JSONArray", "image");
				ArrayList<String> refuseimageArrayList = new ArrayList<String>();
				if ((refuseImageJsonArray != null) && (refuseImageJsonArray.length() > 0)) {
					for (int i = 0; i < refuseImageJsonArray.length(); i++) {
						refuseimageArrayList.add((String) extractValue(refuseImageJsonArray.getJSONObject(i), "String", "attachment"));
					}
					hashMap.put("refuseAttachment", refuseimageArrayList);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
			return null;
		}
		return hashMap;
	}

	public Object parseOrderStats(JSONObject jsonObject) {
		Object obj = null;
		try {
			int status = (Integer) extractValue(jsonObject, "int", "status");
			if (status == 1) {
				// Counts are kept as strings. A missing count becomes an empty string, not zero.
				obj = new HashMap<String, String>();
				JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
				((HashMap<String, String>) obj).put("payNum", (String) extractValue(content, "String", "payNum"));
				((HashMap<String, String>) obj).put("sendNum", (String) extractValue(content, "String", "sendNum"));
				((HashMap<String, String>) obj).put("takeNum", (String) extractValue(content, "String", "takeNum"));
				((HashMap<String, String>) obj).put("rateNum",(String) extractValue(content, "String", "rateNum"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
			return null;
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public Object parseAuctionGoodsDetail2(JSONObject jsonObject) {
		Object obj = null;
		try {
			obj = new HashMap<String, Object>();
			int status = (Integer) extractValue(jsonObject, "int", "status");
			if (status == 1) {
				// Every field below defaults to an empty string except "isAddress". That one is a
				// Boolean and is null when the key is missing, so unboxing it without a check can
				// throw. The "status" read here is the content's own string field, not the
				// top-level int.
				JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");

				((HashMap<String, Object>) obj).put("flag", "auctionGoodsDetail");
				((HashMap<String, Object>) obj).put("gid",(String) extractValue(content, "String", "gid"));
				((HashMap<String, Object>) obj).put("uid",(String) extractValue(content, "String", "uid"));
				((HashMap<String, Object>) obj).put("message",(String) extractValue(content, "String", "message"));
				((HashMap<String, Object>) obj).put("isBiding",(String) extractValue(content, "String", "isBiding"));
				((HashMap<String, Object>) obj).put("pricecarriage",(String) extractValue(content, "String", "pricecarriage"));

				((HashMap<String, Object>) obj).put("isPost",(String) extractValue(content, "String", "isPost"));
				((HashMap<String, Object>) obj).put("shopid",(String) extractValue(content, "String", "shopid"));

				((HashMap<String, Object>) obj).put("isVideo",(String) extractValue(content, "String", "isVideo"));
				((HashMap<String, Object>) obj).put("strikeuid",(String) extractValue(content, "String", "strikeuid"));

				((HashMap<String, Object>) obj).put("startprice",(String) extractValue(content, "String", "startprice"));
				((HashMap<String, Object>) obj).put("stepprice",(String) extractValue(content, "String", "stepprice"));
				((HashMap<String, Object>) obj).put("nowprice",(String) extractValue(content, "String", "nowprice"));
				((HashMap<String, Object>) obj).put("stepGold",(String) extractValue(content, "String", "stepGold"));
				((HashMap<String, Object>) obj).put("stepSeconds",(String) extractValue(content, "String", "stepSeconds"));
				((HashMap<String, Object>) obj).put("endtime",(String) extractValue(content, "String", "endtime"));
				((HashMap<String, Object>) obj).put("priceNum",(String) extractValue(content, "String", "priceNum"));
				((HashMap<String, Object>) obj).put("status",(String) extractValue(content, "String", "status"));
				((HashMap<String, Object>) obj).put("logo",(String) extractValue(content, "String", "logo"));

				((HashMap<String, Object>) obj).put("title",(String) extractValue(content, "String", "title"));
				((HashMap<String, Object>) obj).put("isRealName",(String) extractValue(content, "String", "isRealName"));
				((HashMap<String, Object>) obj).put("isEnd",(String) extractValue(content, "String", "isEnd"));
				((HashMap<String, Object>) obj).put("isFollow",(String) extractValue(content, "String", "isFollow"));
				((HashMap<String, Object>) obj).put("isAddress",(Boolean) extractValue(content, "boolean", "isAddress"));
				((HashMap<String, Object>) obj).put("isValid",(String) extractValue(content, "String", "isValid"));
				((HashMap<String, Object>) obj).put("validMsg",(String) extractValue(content, "String", "validMsg"));
				((HashMap<String, Object>) obj).put("shareTitle",(String) extractValue(content, "String", "shareTitle"));
				((HashMap<String, Object>) obj).put("shareMessage",(String) extractValue(content, "String", "shareMessage"));
				((HashMap<String, Object>) obj).put("shareImage",(String) extractValue(content, "String", "shareImage"));
				((HashMap<String, Object>) obj).put("shareUrl",(String) extractValue(content, "String", "shareUrl"));
				((HashMap<String, Object>) obj).put("collectNum",(String) extractValue(content, "String", "collectNum"));
				((HashMap<String, Object>) obj).put("isCollect",(String) extractValue(content, "String", "isCollect"));

				((HashMap<String, Object>) obj).put("avatar",(String) extractValue(content, "String", "avatar"));
				((HashMap<String, Object>) obj).put("uname",(String) extractValue(content, "String", "uname"));
				((HashMap<String, Object>) obj).put("starttime",(String) extractValue(content, "String", "starttime"));

				// Unlike the optional arrays in other parsers, "attachs", "post" and "icon" are
				// read without a null check. Missing any of them throws and the whole detail
				// becomes null.
				JSONArray attachs = (JSONArray) extractValue(content, "JSONArray", "attachs");
				ArrayList<HashMap<String, Object>> attachmentList = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < attachs.length(); i++) {
					HashMap<String, Object> aHashMap = new HashMap<String, Object>();
					JSONObject attachmentObj = attachs.getJSONObject(i);
					aHashMap.put("aid", (String) extractValue(attachmentObj, "String", "aid"));
					aHashMap.put("attachment",(String) extractValue(attachmentObj, "String", "attachment"));
					// "width" and "height" are Integers and are -1 when the attachment omits them.
					aHashMap.put("width", (Integer) extractValue(attachmentObj, "int", "width"));
					aHashMap.put("height", (Integer) extractValue(attachmentObj, "int", "height"));
					aHashMap.put("videoUrl",(String) extractValue(attachmentObj, "String", "videoUrl"));
					attachmentList.add(aHashMap);
				}
				((HashMap<String, Object>) obj).put("attachs", attachmentList);

				// The JSON key is "post", but the list is stored as "postList".
				// parseAuctionRefresh uses the same mapping, so both maps expose bids under one
				// key.
				JSONArray userBidJsonArray = (JSONArray) extractValue(content, "JSONArray", "post");
				ArrayList<HashMap<String, Object>> userBidList = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < userBidJsonArray.length(); i++) {
					HashMap<String, Object> aHashMap = new HashMap<String, Object>();
					JSONObject userBidObj = userBidJsonArray.getJSONObject(i);
					aHashMap.put("uid",(String) extractValue(userBidObj, "String", "uid"));
					aHashMap.put("auctionTime",(String) extractValue(userBidObj, "String", "auctionTime"));
					aHashMap.put("avatar",(String) extractValue(userBidObj, "String", "avatar"));
					aHashMap.put("uname",(String) extractValue(userBidObj, "String", "uname"));
					aHashMap.put("message",(String) extractValue(userBidObj, "String", "message"));
					aHashMap.put("isTop", (String) extractValue(userBidObj, "String", "isTop"));
					userBidList.add(aHashMap);
				}
				((HashMap<String, Object>) obj).put("postList",userBidList);

				JSONArray sellerIconJsonArray = (JSONArray) extractValue(content, "JSONArray", "icon");
				ArrayList<HashMap<String, Object>> sellerIconList = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < sellerIconJsonArray.length(); i++) {
					HashMap<String, Object> aHashMap = new HashMap<String, Object>();
					JSONObject sellerIconObj = sellerIconJsonArray.getJSONObject(i);
					aHashMap.put("type",(String) extractValue(sellerIconObj, "String", "type"));
					aHashMap.put("title",(String) extractValue(sellerIconObj, "String", "title"));
					aHashMap.put("logo",(String) extractValue(sellerIconObj, "String", "logo"));
					aHashMap.put("url",(String) extractValue(sellerIconObj, "String", "url"));
					sellerIconList.add(aHashMap);
				}
				((HashMap<String, Object>) obj).put("icon",sellerIconList);
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
			return null;
		}
		// Reached for any status other than 1. The map created above is dropped, so this method
		// returns null rather than an empty map.
		return null;
	}

	@SuppressWarnings("unchecked")
	public Object parseAuctionRefresh(JSONObject jsonObject) {
		Object obj = null;
		try {
			obj = new HashMap<String, Object>();
			int status = (Integer) extractValue(jsonObject, "int", "status");
			if (status == 1) {
				JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
				((HashMap<String, Object>) obj).put("flag", "refreshResult");
				((HashMap<String, Object>) obj).put("nowprice", (String) extractValue(content, "String", "nowprice"));
				((HashMap<String, Object>) obj).put("endtime", (String) extractValue(content, "String", "endtime"));
				((HashMap<String, Object>) obj).put("priceNum", (String) extractValue(content, "String", "priceNum"));
				((HashMap<String, Object>) obj).put("isEnd", (String) extractValue(content, "String", "isEnd"));

				// "post" is required here as well. Without it the refresh result is null.
				JSONArray userBidJsonArray = (JSONArray) extractValue(content, "JSONArray", "post");
				ArrayList<HashMap<String, Object>> userBidList = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < userBidJsonArray.length(); i++) {
					HashMap<String, Object> aHashMap = new HashMap<String, Object>();
					JSONObject userBidObj = userBidJsonArray.getJSONObject(i);
					aHashMap.put("uid", (String) extractValue(userBidObj, "String", "uid"));
					aHashMap.put("auctionTime", (String) extractValue(userBidObj, "String", "auctionTime"));
					aHashMap.put("avatar", (String) extractValue(userBidObj, "String", "avatar"));
					aHashMap.put("uname", (String) extractValue(userBidObj, "String", "uname"));
					aHashMap.put("message", (String) extractValue(userBidObj, "String", "message"));
					aHashMap.put("isTop", (String) extractValue(userBidObj, "String", "isTop"));
					userBidList.add(aHashMap);
				}
				((HashMap<String, Object>) obj).put("postList", userBidList);
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
			return null;
		}
		return null;
	}

	public Object parseDuibaUrl(JSONObject jsonObject) {
		Object obj = null;
		try {
			int status = (Integer) extractValue(jsonObject, "int", "status");
			if (status == 1) {
				// "duibaUrl" is read from the top level, not from "content". With status 1 and no
				// such key the result is an empty string. Any other status gives null.
				obj = (String) extractValue(jsonObject, "String", "duibaUrl");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
			return null;
		}
		return obj;
	}

	public Object parseShopList(JSONObject jsonObject) {
		Object obj = null;
		try {
			int status = (Integer) extractValue(jsonObject, "int", "status");
			if (status == 1) {
				obj = new ArrayList<HashMap<String, Object>>();
				// Here "content" is an array of shops, not an object. A missing or empty array
				// with status 1 gives an empty list, not null.
				JSONArray contentJsonArray = (JSONArray) extractValue(jsonObject, "JSONArray", "content");

				if ((contentJsonArray != null) && (contentJsonArray.length() > 0)) {
					for (int i = 0; i < contentJsonArray.length(); i++) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						JSONObject commentObject = contentJsonArray.getJSONObject(i);

						hashMap.put("shopid", (String) extractValue(commentObject, "String", "shopid"));
						hashMap.put("uid", (String) extractValue(commentObject, "String", "uid"));
						hashMap.put("title", (String) extractValue(commentObject, "String", "title"));

						hashMap.put("logo", (String) extractValue(commentObject, "String", "logo"));
						hashMap.put("collects",(String) extractValue(commentObject, "String", "collects"));
						hashMap.put("shopFollowNum", (String) extractValue(commentObject, "String", "shopFollowNum"));
						hashMap.put("isShopFollow", (String) extractValue(commentObject, "String", "isShopFollow"));


						JSONArray sellerIconArray = (JSONArray) extractValue(commentObject, "JSONArray", "sellerIcon");
						ArrayList<HashMap<String, Object>> sellerIconArrayList = new ArrayList<HashMap<String, Object>>();
						if ((sellerIconArray != null) && (sellerIconArray.length() > 0)) {
							for (int j = 0; j < sellerIconArray.length(); j++) {
								HashMap<String, Object> aSellerIconHashMap = new HashMap<String, Object>();
								JSONObject aSellerIconObj = sellerIconArray.getJSONObject(j);
								aSellerIconHashMap.put("title",(String) extractValue(aSellerIconObj,"String","title"));
								aSellerIconHashMap.put("type",(String) extractValue(aSellerIconObj,"String","type"));
								aSellerIconHashMap.put("logo",(String) extractValue(aSellerIconObj,"String","logo"));
								aSellerIconHashMap.put("url",(String) extractValue(aSellerIconObj,"String","url"));
								sellerIconArrayList.add(aSellerIconHashMap);
							}
						}
						// "sellerIcon" and "goodsList" are always put, as empty lists when absent,
						// so each shop map has both keys.
						hashMap.put("sellerIcon", sellerIconArrayList);

						JSONArray goodsJsonArray = (JSONArray) extractValue(commentObject, "JSONArray", "goodsList");
						ArrayList<String> goodsArrayList = new ArrayList<String>();
						if ((goodsJsonArray != null) && (goodsJsonArray.length() > 0)) {
							for (int j = 0; j < goodsJsonArray.length(); j++) {
								// Each goods entry must be a JSON string. Any other element type
								// throws ClassCastException and the whole shop list becomes null.
								goodsArrayList.add((String) goodsJsonArray.get(j));
							}
						}
						hashMap.put("goodsList", goodsArrayList);

						((ArrayList<HashMap<String, Object>>) obj).add(hashMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
			return null;
		}
		return obj;
	}

	/**
	 * Converts one field according to the type name. An absent key and a JSON null are treated the
	 * same way: "String" gives an empty string, "int" gives -1, and "JSONObject", "JSONArray" and
	 * "boolean" give null. Any other type name also gives null. A present value of the wrong kind
	 * makes the getter throw JSONException, which reaches the caller's catch. A null jsonObject
	 * throws NullPointerException on the first isNull call.
	 */
	public Object extractValue(JSONObject jsonObject, String type, String key) throws JSONException {
		Object obj = null;

		if (type.equals("JSONObject")) {
			if (!jsonObject.isNull(key)) {
				obj = jsonObject.getJSONObject(key);
			}
		} else if (type.equals("JSONArray")) {
			if (!jsonObject.isNull(key)) {
				obj = jsonObject.getJSONArray(key);
			}
		} else if (type.equals("String")) {
			// Strings are trimmed, so callers never see surrounding whitespace from the server.
			obj = jsonObject.isNull(key) ? "" : jsonObject.getString(key).trim();
		} else if (type.equals("int")) {
			obj = jsonObject.isNull(key) ? -1 : jsonObject.getInt(key);
		} else if (type.equals("boolean")) {
			if (!jsonObject.isNull(key)) {
				obj = jsonObject.getBoolean(key);
			}
		}

		return obj;
	}

}
