package com.garviria.api;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns server response objects into HashMaps and lists keyed by plain strings. Every method reads
 * "status" as an Integer, and most look at "content" only when that status is 1. Any exception
 * inside a method is caught, logged and turned into a null return, whether it is a failed cast, a
 * NullPointerException or a JSONException from org.json. Callers must therefore treat null as
 * "could not parse".
 */
public class ResponseParser {
	public static ResponseParser instance;

    /**
     * Flattens content's userInfo, goods, order, shopInfo and refundInfo objects into one map.
     * Because they share one key space, some same-named fields are renamed. Goods "title" becomes
     * goods_title and shopInfo "title" becomes shopInfo_title. ShopInfo "mobile" becomes
     * shopMobile and refundInfo "mobile" becomes sellerMobile, while userInfo's stays "mobile". A
     * status other than 1 gives an empty map with no "flag"; an exception gives null.
     */
    public HashMap<String, Object> parseBuyerOrderDetail(JSONObject result) {
        try {
            HashMap<String, Object> resultMap = new HashMap<String, Object>();
            if (((Integer) extractValue(result, "int", "status")).intValue() == 1) {
                resultMap.put("flag", "buyerOrderDetail");

                JSONObject json = (JSONObject) extractValue(result, "JSONObject", "content");

                resultMap.put("amount", extractValue(json, "String", "amount"));

                JSONObject userInfo = (JSONObject) extractValue(json, "JSONObject", "userInfo");
                resultMap.put("buyerAddress", extractValue(userInfo, "String", "buyerAddress"));
                resultMap.put("buyerName", extractValue(userInfo, "String", "buyerName"));
                resultMap.put("mobile", extractValue(userInfo, "String", "mobile"));
                resultMap.put("buyerMessage", extractValue(userInfo, "String", "buyerMessage"));
                resultMap.put("officialuid", extractValue(userInfo, "String", "officialuid"));

                JSONObject goods = (JSONObject) extractValue(json, "JSONObject", "goods");
                resultMap.put("price", extractValue(goods, "String", "price"));
                resultMap.put("thumb", extractValue(goods, "String", "thumb"));
                resultMap.put("num", extractValue(goods, "String", "num"));
                resultMap.put("type", extractValue(goods, "String", "type"));
                resultMap.put("goods_title", extractValue(goods, "String", "title"));
                resultMap.put("gid", extractValue(goods, "String", "gid"));
                resultMap.put("pricecarriage", extractValue(goods, "String", "pricecarriage"));
                resultMap.put("sum", extractValue(goods, "String", "sum"));

                JSONObject order = (JSONObject) extractValue(json, "JSONObject", "order");
                resultMap.put("sendTime", extractValue(order, "String", "sendTime"));
                resultMap.put("orderTime", extractValue(order, "String", "orderTime"));
                resultMap.put("nav", extractValue(order, "String", "nav"));
                resultMap.put("preNav", extractValue(order, "String", "preNav"));
                resultMap.put("statTip", extractValue(order, "String", "statTip"));
                resultMap.put("couponAmount", extractValue(order, "String", "couponAmount"));
                resultMap.put("countdownTip", extractValue(order, "String", "countdownTip"));
                resultMap.put("deliverysn", extractValue(order, "String", "deliverysn"));
                resultMap.put("deliverytime", extractValue(order, "String", "deliverytime"));
                resultMap.put("deliverytitle", extractValue(order, "String", "deliverytitle"));
                resultMap.put("deliverycon", extractValue(order, "String", "deliverycon"));
                resultMap.put("stat", extractValue(order, "String", "stat"));
                resultMap.put("deliveryurl", extractValue(order, "String", "deliveryurl"));

                JSONObject shopInfo = (JSONObject) extractValue(json, "JSONObject", "shopInfo");
                resultMap.put("shopid", extractValue(shopInfo, "String", "shopid"));
                resultMap.put("shopInfo_title", extractValue(shopInfo, "String", "title"));
                resultMap.put("logo", extractValue(shopInfo, "String", "logo"));
                resultMap.put("sellerUid", extractValue(shopInfo, "String", "sellerUid"));
                resultMap.put("shopMobile", extractValue(shopInfo, "String", "mobile"));

                JSONObject refundInfo = (JSONObject) extractValue(json, "JSONObject", "refundInfo");
                resultMap.put("sellerAddress", extractValue(refundInfo, "String", "sellerAddress"));
                resultMap.put("sellerName", extractValue(refundInfo, "String", "sellerName"));
                resultMap.put("sellerMobile", extractValue(refundInfo, "String", "mobile"));

                JSONArray recommendList = (JSONArray) extractValue(json, "JSONArray", "recommendList");
                List<HashMap<String, Object>> recommend = new ArrayList<HashMap<String, Object>>();
                // A null or empty recommendList still puts an empty List under "recommendList".
                // Readers of a status-1 map always find a List there.
                if (recommendList != null && recommendList.length() > 0) {
                    for (int i = 0; i < recommendList.length(); i++) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        // getJSONObject throws a JSONException for an element that is not an
                        // object. That ends in the catch and makes the whole result null, not just
                        // this entry.
                        JSONObject object = recommendList.getJSONObject(i);
                        hashMap.put("gid", extractValue(object, "String", "gid"));
                        hashMap.put("message", extractValue(object, "String", "message"));
                        hashMap.put("price", extractValue(object, "String", "price"));
                        hashMap.put("type", extractValue(object, "String", "type"));
                        hashMap.put("cover", extractValue(object, "String", "cover"));
                        // The item's "priceType" field is stored under the key "nowprice".
                        hashMap.put("nowprice", extractValue(object, "String", "priceType"));
                        hashMap.put("tip", extractValue(object, "String", "tip"));
                        recommend.add(hashMap);
                    }
                }
                resultMap.put("recommendList", recommend);
            }
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * Returns msg whatever the status value. When status is 1, a content that is not a JSONObject
     * still fails the cast and turns the result into null.
     */
    public String parseMessageAndContent(JSONObject result) {
        try {
            int status = (Integer) extractValue(result, "int", "status");
            String message = (String) extractValue(result, "String", "msg");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(result, "JSONObject", "content");
            }
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * The map is created before the try, so a status other than 1 yields an empty map. An
     * exception returns null explicitly.
     */
    public HashMap<String, Object> parseDeliveryInfo(JSONObject result) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        try {
            if (((Integer) extractValue(result, "int", "status")).intValue() == 1) {
                JSONObject content = (JSONObject) extractValue(result, "JSONObject", "content");
                JSONObject deliveryInfo = (JSONObject) extractValue(content, "JSONObject", "deliveryInfo");
                resultMap.put("deliverytit", extractValue(deliveryInfo, "String", "deliverytit"));
                resultMap.put("deliverysn", extractValue(deliveryInfo, "String", "deliverysn"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
        return resultMap;
    }

    /**
     * Reads exactly the same path and keys as parseDeliveryInfo (content.deliveryInfo,
     * deliverytit, deliverysn). A change to that response shape needs to be made in both.
     */
    public HashMap<String, Object> parseExpressInfo(JSONObject result) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        try {
            if (((Integer) extractValue(result, "int", "status")).intValue() == 1) {
                JSONObject content = (JSONObject) extractValue(result, "JSONObject", "content");
                JSONObject deliveryInfo = (JSONObject) extractValue(content, "JSONObject", "deliveryInfo");
                resultMap.put("deliverytit", extractValue(deliveryInfo, "String", "deliverytit"));
                resultMap.put("deliverysn", extractValue(deliveryInfo, "String", "deliverysn"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
        return resultMap;
    }

	/**
	 * The status value is read and dropped, but its Integer cast still runs. A status of another
	 * type therefore ends in the catch and returns null. Otherwise the map always carries flag
	 * "cancle" and result_msg whatever the status, so a failed request still produces a map.
	 */
	public HashMap<String, Object> parseCancelResult(JSONObject result) {
		try {
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			((Integer) extractValue(result, "int", "status")).intValue();
			String message = (String) extractValue(result, "String", "msg");
			resultMap.put("flag", "cancle");
			resultMap.put("result_msg", message);
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

    /**
     * Same shape as parseCancelResult, with flag "notice". The map is returned whatever the
     * status.
     */
    public HashMap<String, Object> parseNoticeResult(JSONObject result) {
        try {
            HashMap<String, Object> resultMap = new HashMap<String, Object>();
            ((Integer) extractValue(result, "int", "status")).intValue();
            String message = (String) extractValue(result, "String", "msg");
            resultMap.put("flag", "notice");
            resultMap.put("result_msg", message);
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

	/**
	 * Returns msg regardless of status. The status cast is still evaluated, so a non-Integer
	 * status yields null.
	 */
	public String parseMessage(JSONObject result) {
		try {
			((Integer) extractValue(result, "int", "status")).intValue();
			String message = (String) extractValue(result, "String", "msg");
			return message;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

    /**
     * Same shape as parseCancelResult, with flag "comfirmTake". The map is returned whatever the
     * status.
     */
    public HashMap<String, Object> parseConfirmTakeResult(JSONObject result) {
        try {
            HashMap<String, Object> resultMap = new HashMap<String, Object>();
            ((Integer) extractValue(result, "int", "status")).intValue();
            String message = (String) extractValue(result, "String", "msg");
            resultMap.put("flag", "comfirmTake");
            resultMap.put("result_msg", message);
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * Same shape as parseCancelResult, with flag "refundCancel". The map is returned whatever the
     * status.
     */
    public HashMap<String, Object> parseRefundCancelResult(JSONObject result) {
        try {
            HashMap<String, Object> resultMap = new HashMap<String, Object>();
            ((Integer) extractValue(result, "int", "status")).intValue();
            String message = (String) extractValue(result, "String", "msg");
            resultMap.put("flag", "refundCancel");
            resultMap.put("result_msg", message);
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * Behaves like parseMessage: msg whatever the status, null only when parsing throws.
     */
    public String parseRefundMessage(JSONObject result) {
        try {
            ((Integer) extractValue(result, "int", "status")).intValue();
            String message = (String) extractValue(result, "String", "msg");
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * Each first-level category carries its own list under "second", which is empty when that
     * array is null or empty. Second-level keys get a "second_" prefix. order_sort is copied as
     * given, and the list keeps the array's order. Returns null, not an empty list, when status is
     * not 1.
     */
    public List<HashMap<String, Object>> parseCategoryList(JSONObject result) {
        try {
            List<HashMap<String, Object>> resultlist = new ArrayList<HashMap<String, Object>>();
            if (((Integer) extractValue(result, "int", "status")).intValue() == 1) {
                JSONArray content = (JSONArray) extractValue(result, "JSONArray", "content");
                if (content != null && content.length() > 0) {
                    for (int i = 0; i < content.length(); i++) {
                        HashMap<String, Object> pair = new HashMap<String, Object>();
                        JSONObject object = content.getJSONObject(i);
                        pair.put("catid", extractValue(object, "String", "catid"));
                        pair.put("catname", extractValue(object, "String", "catname"));
                        pair.put("thumb", extractValue(object, "String", "thumb"));

                        JSONArray second = (JSONArray) extractValue(object, "JSONArray", "second");
                        List<HashMap<String, Object>> listm = new ArrayList<HashMap<String, Object>>();
                        if (second != null && second.length() > 0) {
                            for (int m = 0; m < second.length(); m++) {
                                HashMap<String, Object> pairm = new HashMap<String, Object>();
                                JSONObject objectm = second.getJSONObject(m);
                                pairm.put("second_catid", extractValue(objectm, "String", "catid"));
                                pairm.put("second_catname", extractValue(objectm, "String", "catname"));
                                pairm.put("second_thumb", extractValue(objectm, "String", "thumb"));
                                pairm.put("second_order_sort", extractValue(objectm, "String", "order_sort"));
                                listm.add(pairm);
                            }
                        }
                        pair.put("second", listm);
                        resultlist.add(pair);
                    }
                }
                return resultlist;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * Declared as Object but returns only an ArrayList of HashMaps or null, so callers have to
     * cast. A null goodsList or attachs array is skipped here and gives an empty list. A status
     * other than 1 gives null.
     */
    public Object parseGoodsList2(JSONObject result) {
        try {
            ArrayList<HashMap<String, Object>> goods = new ArrayList<HashMap<String, Object>>();
            if (((Integer) extractValue(result, "int", "status")).intValue() == 1) {
                JSONObject content = (JSONObject) extractValue(result, "JSONObject", "content");
                JSONArray array = (JSONArray) extractValue(content, "JSONArray", "goodsList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, Object> com = new HashMap<String, Object>();
                        JSONObject object = array.getJSONObject(i);
                        com.put("gid", extractValue(object, "String", "gid"));
                        com.put("uid", extractValue(object, "String", "uid"));
                        com.put("message", extractValue(object, "String", "message"));
                        com.put("price", extractValue(object, "String", "price"));
                        com.put("attachment", extractValue(object, "String", "attachment"));
                        com.put("postNum", extractValue(object, "String", "postNum"));
                        com.put("niceNum", extractValue(object, "String", "niceNum"));
                        com.put("dateline", extractValue(object, "String", "dateline"));
                        com.put("tip", extractValue(object, "String", "tip"));
                        com.put("vaild", extractValue(object, "String", "vaild"));
                        com.put("shareUrl", extractValue(object, "String", "shareUrl"));
                        com.put("shareTitle", extractValue(object, "String", "shareTitle"));
                        com.put("shareMessage", extractValue(object, "String", "shareMessage"));
                        com.put("shareImage", extractValue(object, "String", "shareImage"));
                        List<HashMap<String, Object>> attachs = new ArrayList<HashMap<String, Object>>();
                        JSONArray attachs_array = (JSONArray) extractValue(object, "JSONArray", "attachs");
                        if (attachs_array != null && attachs_array.length() > 0) {
                            for (int j = 0; j < attachs_array.length(); j++) {
                                HashMap<String, Object> attachmap = new HashMap<String, Object>();
                                JSONObject attachObjec = attachs_array.getJSONObject(j);
                                attachmap.put("aid", extractValue(attachObjec, "String", "aid"));
                                attachmap.put("attachment", extractValue(attachObjec, "String", "attachment"));
                                attachmap.put("width", extractValue(attachObjec, "String", "width"));
                                attachmap.put("height", extractValue(attachObjec, "String", "height"));
                                // Attachment maps here carry videoUrl. The attachment maps built
                                // in parseGoodsInfo and parseSceneGoodsList do not.
                                attachmap.put("videoUrl", extractValue(attachObjec, "String", "videoUrl"));
                                attachs.add(attachmap);
                            }
                        }
                        com.put("attachs", attachs);
                        goods.add(com);
                    }
                }
                return goods;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * Returns the goods map only when status is 1; any other status falls through to null, the
     * same as an exception. The attachs and selfTypeList arrays are looped over without a null
     * check. If either is null, the NullPointerException is caught and the whole result is null,
     * not just that list.
     */
    public HashMap<String, Object> parseGoodsInfo(JSONObject result) {
        try {
            HashMap<String, Object> goodsInfo = new HashMap<String, Object>();
            if (((Integer) extractValue(result, "int", "status")).intValue() == 1) {
                JSONObject content = (JSONObject) extractValue(result, "JSONObject", "content");
                JSONObject goods = (JSONObject) extractValue(content, "JSONObject", "goodsInfo");
                goodsInfo.put("uid", extractValue(goods, "String", "uid"));
                goodsInfo.put("gid", extractValue(goods, "String", "gid"));
                goodsInfo.put("price", extractValue(goods, "String", "price"));
                goodsInfo.put("shopid", extractValue(goods, "String", "shopid"));
                goodsInfo.put("message", extractValue(goods, "String", "message"));
                goodsInfo.put("isPost", extractValue(goods, "String", "isPost"));
                goodsInfo.put("catid", extractValue(goods, "String", "catid"));
                goodsInfo.put("pricecarriage", extractValue(goods, "String", "pricecarriage"));
                goodsInfo.put("catname", extractValue(goods, "String", "catname"));
                List<HashMap<String, Object>> attachs = new ArrayList<HashMap<String, Object>>();
                JSONArray array = (JSONArray) extractValue(goods, "JSONArray", "attachs");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject attachObject = array.getJSONObject(j);
                    HashMap<String, Object> attachInfo = new HashMap<String, Object>();
                    attachInfo.put("aid", extractValue(attachObject, "String", "aid"));
                    attachInfo.put("attachment", extractValue(attachObject, "String", "attachment"));
                    attachInfo.put("width", extractValue(attachObject, "String", "width"));
                    attachInfo.put("height", extractValue(attachObject, "String", "height"));
                    attachs.add(attachInfo);
                }
                goodsInfo.put("attachs", attachs);

                goodsInfo.put("avatar", extractValue(goods, "String", "avatar"));
                goodsInfo.put("uname", extractValue(goods, "String", "uname"));
                List<HashMap<String, Object>> selfTypeList = new ArrayList<HashMap<String, Object>>();
                JSONArray selfTypeArray = (JSONArray) extractValue(goods, "JSONArray", "selfTypeList");
                for (int j = 0; j < selfTypeArray.length(); j++) {
                    JSONObject attachObject = selfTypeArray.getJSONObject(j);
                    HashMap<String, Object> attachInfo = new HashMap<String, Object>();
                    attachInfo.put("spid", extractValue(attachObject, "String", "spid"));
                    attachInfo.put("spName", extractValue(attachObject, "String", "spName"));
                    selfTypeList.add(attachInfo);
                }
                goodsInfo.put("selfTypeList", selfTypeList);
                goodsInfo.put("openPrice", extractValue(goods, "String", "openPrice"));
                // The top-level spid and spName use the same key names as the selfTypeList
                // entries, but live in a separate map from them.
                goodsInfo.put("spid", extractValue(goods, "String", "spid"));
                goodsInfo.put("spName", extractValue(goods, "String", "spName"));
                goodsInfo.put("videoUrl", extractValue(goods, "String", "videoUrl"));
                goodsInfo.put("isVideo", extractValue(goods, "String", "isVideo"));
                return goodsInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * Builds one map per entry of content.goodsList, or returns null when status is not 1 or
     * parsing fails. The goodsList, attachs and postList arrays are not null-checked, so a null in
     * any of them drops the entire list.
     */
    public List<HashMap<String, Object>> parseSceneGoodsList(JSONObject result) {
        try {
            List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
            if (((Integer) extractValue(result, "int", "status")).intValue() == 1) {
                JSONObject content = (JSONObject) extractValue(result, "JSONObject", "content");
                // senceTime is read from the top-level result, not from content, and the same
                // value is copied into every item map below.
                String senceTime = (String) extractValue(result, "String", "senceTime");
                JSONArray array = (JSONArray) extractValue(content, "JSONArray", "goodsList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    HashMap<String, Object> pair = new HashMap<String, Object>();
                    pair.put("senceTime", senceTime);
                    pair.put("gid", extractValue(object, "String", "gid"));
                    pair.put("uid", extractValue(object, "String", "uid"));
                    pair.put("message", extractValue(object, "String", "message"));
                    pair.put("price", extractValue(object, "String", "price"));
                    pair.put("isBiding", extractValue(object, "String", "isBiding"));
                    pair.put("attachment_ids", extractValue(object, "String", "attachment_ids"));
                    pair.put("postNum", extractValue(object, "String", "postNum"));
                    pair.put("niceNum", extractValue(object, "String", "niceNum"));
                    pair.put("dateline", extractValue(object, "String", "dateline"));
                    List<HashMap<String, Object>> attachs = new ArrayList<HashMap<String, Object>>();
                    JSONArray attachs_array = (JSONArray) extractValue(object, "JSONArray", "attachs");
                    for (int j = 0; j < attachs_array.length(); j++) {
                        JSONObject attachObject = attachs_array.getJSONObject(j);
                        HashMap<String, Object> attachInfo = new HashMap<String, Object>();
                        attachInfo.put("aid", extractValue(attachObject, "String", "aid"));
                        attachInfo.put("attachment", extractValue(attachObject, "String", "attachment"));
                        attachInfo.put("width", extractValue(attachObject, "String", "width"));
                        attachInfo.put("height", extractValue(attachObject, "String", "height"));
                        attachs.add(attachInfo);
                    }
                    pair.put("attachs", attachs);
                    pair.put("tip", extractValue(object, "String", "tip"));
                    pair.put("uname", extractValue(object, "String", "uname"));
                    pair.put("avatar", extractValue(object, "String", "avatar"));
                    List<HashMap<String, Object>> postList = new ArrayList<HashMap<String, Object>>();
                    JSONArray postarray = (JSONArray) extractValue(object, "JSONArray", "postList");
                    for (int j = 0; j < postarray.length(); j++) {
                        JSONObject postObject = postarray.getJSONObject(j);
                        HashMap<String, Object> postInfo = new HashMap<String, Object>();
                        postInfo.put("pid", extractValue(postObject, "String", "pid"));
                        postInfo.put("uid", extractValue(postObject, "String", "uid"));
                        postInfo.put("message", extractValue(postObject, "String", "message"));
                        postInfo.put("uname", extractValue(postObject, "String", "uname"));
                        postList.add(postInfo);
                    }
                    pair.put("postList", postList);
                    pair.put("isNice", extractValue(object, "String", "isNice"));
                    resultList.add(pair);
                }
                // Writes the whole parsed list to the log on every successful call, so log size
                // grows with the number of goods and posts.
                LogUtils.log("toString", resultList.toString());
                return resultList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

}
