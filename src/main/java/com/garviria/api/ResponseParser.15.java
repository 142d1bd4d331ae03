package com.garviria.api;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns JSON responses into nested HashMap and List structures keyed by field name. Parsers do not
 * throw: exceptions are caught and printed, and the caller gets null. parseRewardList is the
 * exception and returns a list, which may be partial.
 */
public class ResponseParser {

    public static ResponseParser instance;

    /**
     * Builds the home map. senceTime, adInfo, icon, goodsCount, AuctionCount and list are always
     * set. todayAuctionList and todayAuctionLatestList are set only when content holds a
     * todayAuction object. Returns null for a non-1 status or any exception, and the caller cannot
     * tell those two cases apart.
     */
    public HashMap<String, Object> parseHomeData(JSONObject jsonobj) {

        try {
            // The status value is unboxed from what extractValue returns. If that value is null,
            // the unboxing throws, the catch below swallows it, and the method returns null, the
            // same result as a non-1 status.
            if ((Integer) extractValue(jsonobj, "int", "status") == 1) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("senceTime", extractValue(jsonobj, "String", "senceTime"));
                JSONObject homeJsonObj = (JSONObject) extractValue(jsonobj, "JSONObject", "content");
                List<HashMap<String, Object>> adInfoList = new ArrayList<HashMap<String, Object>>();
                JSONArray adJsonArray = (JSONArray) extractValue(homeJsonObj, "JSONArray", "adInfo");
                // A null array and an empty array give the same result: adInfo holds an empty list
                // rather than being left out.
                if (adJsonArray != null && adJsonArray.length() > 0) {
                    for (int j = 0; j < adJsonArray.length(); j++) {
                        HashMap<String, Object> adInfo = new HashMap<String, Object>();
                        JSONObject jsonObject = adJsonArray.getJSONObject(j);
                        adInfo.put("image", extractValue(jsonObject, "String", "image"));
                        adInfo.put("infotype", extractValue(jsonObject, "String", "infotype"));
                        adInfo.put("infoid", extractValue(jsonObject, "String", "infoid"));
                        adInfo.put("url", extractValue(jsonObject, "String", "url"));
                        adInfo.put("title", extractValue(jsonObject, "String", "title"));
                        adInfo.put("type", extractValue(jsonObject, "String", "type"));
                        adInfoList.add(adInfo);
                    }
                }
                hashMap.put("adInfo", adInfoList);
                hashMap.put("icon", extractValue(homeJsonObj, "String", "icon"));
                hashMap.put("goodsCount", extractValue(homeJsonObj, "String", "goodsCount"));
                hashMap.put("AuctionCount", extractValue(homeJsonObj, "String", "AuctionCount"));
                JSONObject todayAuctionObj = (JSONObject) extractValue(homeJsonObj, "JSONObject", "todayAuction");
                // Without a todayAuction object neither auction list key is put, so readers of
                // todayAuctionList must allow the key to be absent, not just empty.
                if (todayAuctionObj != null) {
                    List<HashMap<String, Object>> todayAuctionList = new ArrayList<HashMap<String, Object>>();
                    JSONArray auctionListArray = (JSONArray) extractValue(todayAuctionObj, "JSONArray", "list");
                    if (auctionListArray != null && auctionListArray.length() > 0) {
                        for (int i = 0; i < auctionListArray.length(); i++) {
                            HashMap<String, Object> auctionGoodsMap = new HashMap<String, Object>();
                            JSONObject auctionGoodsJson = auctionListArray.getJSONObject(i);
                            auctionGoodsMap.put("gid", extractValue(auctionGoodsJson, "String", "gid"));
                            auctionGoodsMap.put("dateline", extractValue(auctionGoodsJson, "String", "dateline"));
                            auctionGoodsMap.put("endtime", extractValue(auctionGoodsJson, "String", "endtime"));
                            auctionGoodsMap.put("reorder", extractValue(auctionGoodsJson, "String", "reorder"));
                            auctionGoodsMap.put("nowPrice", extractValue(auctionGoodsJson, "String", "nowPrice"));
                            // Here attachs is read as a single object, not an array as in
                            // parseSceneGoods and parseAuctionList. Each auction item therefore
                            // carries only one aid, attachment, width and height.
                            JSONObject attachsjson = (JSONObject) extractValue(auctionGoodsJson, "JSONObject", "attachs");
                            auctionGoodsMap.put("aid", extractValue(attachsjson, "String", "aid"));
                            auctionGoodsMap.put("attachment", extractValue(attachsjson, "String", "attachment"));
                            auctionGoodsMap.put("width", extractValue(attachsjson, "String", "width"));
                            auctionGoodsMap.put("height", extractValue(attachsjson, "String", "height"));
                            todayAuctionList.add(auctionGoodsMap);
                        }
                    }
                    hashMap.put("todayAuctionList", todayAuctionList);
                    List<HashMap<String, Object>> lastestGoodsList = new ArrayList<HashMap<String, Object>>();
                    // The server key is latestList, but the list is stored under
                    // todayAuctionLatestList.
                    JSONArray lastestListArray = (JSONArray) extractValue(todayAuctionObj, "JSONArray", "latestList");
                    if (lastestListArray != null && lastestListArray.length() > 0) {
                        for (int i = 0; i < lastestListArray.length(); i++) {
                            HashMap<String, Object> auctionGoodsMap = new HashMap<String, Object>();
                            JSONObject auctionGoodsJson = lastestListArray.getJSONObject(i);
                            auctionGoodsMap.put("gid", extractValue(auctionGoodsJson, "String", "gid"));
                            auctionGoodsMap.put("dateline", extractValue(auctionGoodsJson, "String", "dateline"));
                            auctionGoodsMap.put("endtime", extractValue(auctionGoodsJson, "String", "endtime"));
                            auctionGoodsMap.put("reorder", extractValue(auctionGoodsJson, "String", "reorder"));
                            auctionGoodsMap.put("nowPrice", extractValue(auctionGoodsJson, "String", "nowPrice"));
                            JSONObject attachsjson = (JSONObject) extractValue(auctionGoodsJson, "JSONObject", "attachs");
                            auctionGoodsMap.put("aid", extractValue(attachsjson, "String", "aid"));
                            auctionGoodsMap.put("attachment", extractValue(attachsjson, "String", "attachment"));
                            auctionGoodsMap.put("width", extractValue(attachsjson, "String", "width"));
                            auctionGoodsMap.put("height", extractValue(attachsjson, "String", "height"));
                            lastestGoodsList.add(auctionGoodsMap);
                        }
                    }
                    hashMap.put("todayAuctionLatestList", lastestGoodsList);
                }
                JSONArray listJsonArray = (JSONArray) extractValue(homeJsonObj, "JSONArray", "list");
                List<HashMap<String, Object>> listDatas = new ArrayList<HashMap<String, Object>>();
                if (listJsonArray != null && listJsonArray.length() > 0) {
                    for (int i = 0; i < listJsonArray.length(); i++) {
                        JSONObject recommendJson = listJsonArray.getJSONObject(i);
                        HashMap<String, Object> shopMap = new HashMap<String, Object>();
                        // isFollow is always set to true for every shop in this list. It is not
                        // read from the response.
                        shopMap.put("isFollow", true);
                        shopMap.put("shopid", extractValue(recommendJson, "String", "shopid"));
                        shopMap.put("title", extractValue(recommendJson, "String", "title"));
                        shopMap.put("logo", extractValue(recommendJson, "String", "logo"));
                        shopMap.put("tip", extractValue(recommendJson, "String", "tip"));
                        shopMap.put("count", extractValue(recommendJson, "String", "count"));
                        JSONArray goodsListArray = (JSONArray) extractValue(recommendJson, "JSONArray", "goodsList");
                        List<HashMap<String, Object>> gooodsList = new ArrayList<HashMap<String, Object>>();
                        if (goodsListArray != null && goodsListArray.length() > 0) {
                            for (int k = 0; k < goodsListArray.length(); k++) {
                                HashMap<String, Object> goodsmap = new HashMap<String, Object>();
                                JSONObject goodsItem = goodsListArray.getJSONObject(k);
                                goodsmap.put("gid", extractValue(goodsItem, "String", "gid"));
                                goodsmap.put("uid", extractValue(goodsItem, "String", "uid"));
                                goodsmap.put("shopid", extractValue(goodsItem, "String", "shopid"));
                                goodsmap.put("type", extractValue(goodsItem, "String", "type"));
                                goodsmap.put("cover", extractValue(goodsItem, "String", "cover"));
                                gooodsList.add(goodsmap);
                            }
                        }
                        shopMap.put("goodsList", gooodsList);
                        JSONArray sellerIconArray = (JSONArray) extractValue(recommendJson, "JSONArray", "sellerIcon");
                        List<HashMap<String, Object>> sellerList = new ArrayList<HashMap<String, Object>>();
                        if (sellerIconArray != null && sellerIconArray.length() > 0) {
                            for (int k = 0; k < sellerIconArray.length(); k++) {
                                HashMap<String, Object> sellerMap = new HashMap<String, Object>();
                                JSONObject goodsItem = sellerIconArray.getJSONObject(k);
                                sellerMap.put("title", extractValue(goodsItem, "String", "title"));
                                sellerMap.put("type", extractValue(goodsItem, "String", "type"));
                                sellerMap.put("logo", extractValue(goodsItem, "String", "logo"));
                                sellerMap.put("url", extractValue(goodsItem, "String", "url"));
                                sellerList.add(sellerMap);
                            }
                        }
                        shopMap.put("sellerIcon", sellerList);
                        listDatas.add(shopMap);
                    }
                }
                hashMap.put("list", listDatas);
                return hashMap;
            }
        } catch (Exception e) {
            // Any exception in the nested parsing, including a bad element inside one shop, throws
            // away the whole home map.
            LogUtils.log("/////////////", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns one map per item in content, or null. An empty content array yields an empty list,
     * not null.
     */
    public Object parseSceneGoods(JSONObject jsonOb) {

        try {
            // The list is created before the status check but returned only when status is 1. Any
            // other status falls through to return null.
            List<HashMap<String, Object>> goodslist = new ArrayList<HashMap<String, Object>>();
            if ((Integer) extractValue(jsonOb, "int", "status") == 1) {
                JSONArray array = (JSONArray) extractValue(jsonOb, "JSONArray", "content");
                String senceTime = (String) extractValue(jsonOb, "String", "senceTime");
                // The content array is not null-checked. If it is missing, the loop throws and the
                // method returns null.
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    JSONObject json = array.getJSONObject(i);
                    // senceTime is read once from the top level and copied into every item map, so
                    // every item carries the same value.
                    hashMap.put("senceTime", senceTime);
                    hashMap.put("gid", extractValue(json, "String", "gid"));
                    // Several fields are renamed on the way in: title becomes shopName, nowPrice
                    // becomes nowprice, logo becomes shopLogo, and isFollow becomes isShopFollow.
                    // Readers of this map must use the new names.
                    hashMap.put("shopName", extractValue(json, "String", "title"));
                    hashMap.put("shopid", extractValue(json, "String", "shopid"));
                    hashMap.put("catid", extractValue(json, "String", "catid"));
                    hashMap.put("type", extractValue(json, "String", "type"));
                    hashMap.put("uid", extractValue(json, "String", "uid"));
                    hashMap.put("username", extractValue(json, "String", "username"));
                    hashMap.put("cover", extractValue(json, "String", "cover"));
                    hashMap.put("message", extractValue(json, "String", "message"));
                    hashMap.put("countviews", extractValue(json, "String", "countviews"));
                    // 创建时间
                    hashMap.put("dateline", extractValue(json, "String", "dateline"));
                    hashMap.put("isPost", extractValue(json, "String", "isPost"));
                    hashMap.put("isBiding", extractValue(json, "String", "isBiding"));
                    hashMap.put("status", extractValue(json, "String", "status"));
                    hashMap.put("endtime", extractValue(json, "String", "endtime"));
                    hashMap.put("isEnd", extractValue(json, "String", "isEnd"));
                    hashMap.put("priceNum", extractValue(json, "String", "priceNum"));
                    hashMap.put("followNum", extractValue(json, "String", "followNum"));
                    hashMap.put("avatar", extractValue(json, "String", "avatar"));
                    hashMap.put("nowprice", extractValue(json, "String", "nowPrice"));
                    hashMap.put("shopLogo", extractValue(json, "String", "logo"));
                    hashMap.put("isRealName", extractValue(json, "String", "isRealName"));
                    hashMap.put("isShopFollow", extractValue(json, "String", "isFollow"));
                    List<HashMap<String, Object>> attachs = new ArrayList<HashMap<String, Object>>();
                    JSONArray attArray = (JSONArray) extractValue(json, "JSONArray", "attachs");
                    // attachs, post and icon are read without a null check, unlike sellerIcon
                    // below. If any of them is null for one item, the exception ends the whole
                    // loop and the caller gets null, not a shorter list.
                    for (int j = 0; j < attArray.length(); j++) {
                        HashMap<String, Object> attmap = new HashMap<String, Object>();
                        JSONObject attjson = attArray.getJSONObject(j);
                        attmap.put("aid", extractValue(attjson, "String", "aid"));
                        attmap.put("attachment", extractValue(attjson, "String", "attachment"));
                        attmap.put("width", extractValue(attjson, "String", "width"));
                        attmap.put("height", extractValue(attjson, "String", "height"));
                        attmap.put("videoUrl", extractValue(attjson, "String", "videoUrl"));
                        attachs.add(attmap);
                    }
                    hashMap.put("attachs", attachs);
                    List<HashMap<String, Object>> logs = new ArrayList<HashMap<String, Object>>();
                    // The server array is named post, but it is stored under log. That is the same
                    // key parseAuctionList fills from its own log array.
                    JSONArray logArray = (JSONArray) extractValue(json, "JSONArray", "post");
                    for (int j = 0; j < logArray.length(); j++) {
                        HashMap<String, Object> logmap = new HashMap<String, Object>();
                        JSONObject logjson = logArray.getJSONObject(j);
                        logmap.put("uid", extractValue(logjson, "String", "uid"));
                        logmap.put("uname", extractValue(logjson, "String", "uname"));
                        logmap.put("message", extractValue(logjson, "String", "message"));
                        logs.add(logmap);
                    }
                    hashMap.put("log", logs);

                    // 显示图标
                    JSONArray iconsJSONArray = (JSONArray) extractValue(json, "JSONArray", "icon");
                    List<HashMap<String, Object>> icons = new ArrayList<HashMap<String, Object>>();
                    for (int j = 0; j < iconsJSONArray.length(); j++) {
                        HashMap<String, Object> iconMap = new HashMap<String, Object>();
                        JSONObject iconJson = iconsJSONArray.getJSONObject(j);
                        iconMap.put("type", extractValue(iconJson, "String", "type"));
                        iconMap.put("title", extractValue(iconJson, "String", "title"));
                        iconMap.put("logo", extractValue(iconJson, "String", "logo"));
                        iconMap.put("url", extractValue(iconJson, "String", "url"));
                        icons.add(iconMap);
                    }
                    hashMap.put("icon", icons);

                    // 卖家图标
                    JSONArray sellerIcons = (JSONArray) extractValue(json, "JSONArray", "sellerIcon");
                    List<HashMap<String, Object>> sellerIconAttachs = new ArrayList<HashMap<String, Object>>();
                    // A missing or empty sellerIcon still leaves an empty list under sellerIcon,
                    // so the key is always present.
                    if (sellerIcons != null && sellerIcons.length() > 0) {
                        for (int m = 0; m < sellerIcons.length(); m++) {
                            HashMap<String, Object> attmap = new HashMap<String, Object>();
                            JSONObject attjson = sellerIcons.getJSONObject(m);
                            attmap.put("title", getInstance().extractValue(attjson, "String", "title"));
                            attmap.put("type", getInstance().extractValue(attjson, "String", "type"));
                            attmap.put("logo", getInstance().extractValue(attjson, "String", "logo"));
                            attmap.put("url", getInstance().extractValue(attjson, "String", "url"));
                            sellerIconAttachs.add(attmap);
                        }
                    }
                    hashMap.put("sellerIcon", sellerIconAttachs);
                    goodslist.add(hashMap);
                }
                return goodslist;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * Returns a map with senceTime and list. Returns null for a non-1 status or any exception.
     */
    public Object parseAuctionList(JSONObject jsonObj) {

        try {
            if ((Integer) extractValue(jsonObj, "int", "status") == 1) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("senceTime", extractValue(jsonObj, "String", "senceTime"));
                JSONObject jsonobject = (JSONObject) extractValue(jsonObj, "JSONObject", "content");
                // If content holds no list array, array is null, the loop throws, and the method
                // returns null.
                JSONArray array = (JSONArray) extractValue(jsonobject, "JSONArray", "list");
                List<HashMap<String, Object>> auctionList = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, Object> auctionMap = new HashMap<String, Object>();
                    JSONObject json = array.getJSONObject(i);
                    auctionMap.put("gid", extractValue(json, "String", "gid"));
                    auctionMap.put("uid", extractValue(json, "String", "uid"));
                    auctionMap.put("shopid", extractValue(json, "String", "shopid"));
                    auctionMap.put("type", extractValue(json, "String", "type"));
                    auctionMap.put("message", extractValue(json, "String", "message"));
                    auctionMap.put("price", extractValue(json, "String", "price"));
                    auctionMap.put("favourite_num", extractValue(json, "String", "favourite_num"));
                    auctionMap.put("attachment_ids", extractValue(json, "String", "attachment_ids"));
                    auctionMap.put("countviews", extractValue(json, "String", "countviews"));
                    auctionMap.put("isPost", extractValue(json, "String", "isPost"));
                    auctionMap.put("niceNum", extractValue(json, "String", "niceNum"));
                    auctionMap.put("postNum", extractValue(json, "String", "postNum"));
                    auctionMap.put("dateline", extractValue(json, "String", "dateline"));
                    // attachs, log and icon are read without a null check, unlike sellerIcon
                    // below. A null in any one item aborts the whole parse and the method returns
                    // null.
                    JSONArray attArray = (JSONArray) extractValue(json, "JSONArray", "attachs");
                    List<HashMap<String, Object>> attachs = new ArrayList<HashMap<String, Object>>();
                    for (int j = 0; j < attArray.length(); j++) {
                        HashMap<String, Object> attmap = new HashMap<String, Object>();
                        JSONObject attjson = attArray.getJSONObject(j);
                        attmap.put("aid", extractValue(attjson, "String", "aid"));
                        attmap.put("attachment", extractValue(attjson, "String", "attachment"));
                        attmap.put("width", extractValue(attjson, "String", "width"));
                        attmap.put("height", extractValue(attjson, "String", "height"));
                        attmap.put("videoUrl", extractValue(attjson, "String", "videoUrl"));
                        attachs.add(attmap);
                    }
                    auctionMap.put("attachs", attachs);
                    // uname, avatar and the other fields below are read from the top-level item,
                    // the same object as gid above.
                    auctionMap.put("uname", extractValue(json, "String", "uname"));
                    auctionMap.put("avatar", extractValue(json, "String", "avatar"));
                    auctionMap.put("isFavourite", extractValue(json, "String", "isFavourite"));
                    auctionMap.put("goodsFollowNum", extractValue(json, "String", "goodsFollowNum"));
                    auctionMap.put("shopName", extractValue(json, "String", "shopName"));
                    auctionMap.put("shopLogo", extractValue(json, "String", "shopLogo"));
                    auctionMap.put("tip", extractValue(json, "String", "tip"));
                    auctionMap.put("isRealName", extractValue(json, "String", "isRealName"));
                    auctionMap.put("isShopFollow", extractValue(json, "String", "isShopFollow"));
                    auctionMap.put("isGoodsFollow", extractValue(json, "String", "isGoodsFollow"));
                    // This reads the lowercase server key nowprice, while parseSceneGoods reads
                    // nowPrice. Both store the value under nowprice.
                    auctionMap.put("nowprice", extractValue(json, "String", "nowprice"));
                    auctionMap.put("priceType", extractValue(json, "String", "priceType"));
                    auctionMap.put("endtime", extractValue(json, "String", "endtime"));
                    auctionMap.put("isEnd", extractValue(json, "String", "isEnd"));
                    List<HashMap<String, Object>> logs = new ArrayList<HashMap<String, Object>>();
                    // The server key here is log, and it is stored under the same name.
                    // parseSceneGoods fills the same output key from post.
                    JSONArray logArray = (JSONArray) extractValue(json, "JSONArray", "log");
                    for (int j = 0; j < logArray.length(); j++) {
                        HashMap<String, Object> logmap = new HashMap<String, Object>();
                        JSONObject logjson = logArray.getJSONObject(j);
                        logmap.put("uid", extractValue(logjson, "String", "uid"));
                        logmap.put("uname", extractValue(logjson, "String", "uname"));
                        logmap.put("message", extractValue(logjson, "String", "message"));
                        logs.add(logmap);
                    }
                    auctionMap.put("log", logs);
                    JSONArray iconsJSONArray = (JSONArray) extractValue(json, "JSONArray", "icon");
                    List<HashMap<String, Object>> icons = new ArrayList<HashMap<String, Object>>();
                    for (int j = 0; j < iconsJSONArray.length(); j++) {
                        HashMap<String, Object> iconMap = new HashMap<String, Object>();
                        JSONObject iconJson = iconsJSONArray.getJSONObject(j);
                        iconMap.put("type", extractValue(iconJson, "String", "type"));
                        iconMap.put("title", extractValue(iconJson, "String", "title"));
                        iconMap.put("logo", extractValue(iconJson, "String", "logo"));
                        iconMap.put("url", extractValue(iconJson, "String", "url"));
                        icons.add(iconMap);
                    }
                    auctionMap.put("icon", icons);
                    JSONArray sellerIcons = (JSONArray) extractValue(json, "JSONArray", "sellerIcon");
                    List<HashMap<String, Object>> sellerIconAttachs = new ArrayList<HashMap<String, Object>>();
                    if (sellerIcons != null && sellerIcons.length() > 0) {
                        for (int m = 0; m < sellerIcons.length(); m++) {
                            HashMap<String, Object> attmap = new HashMap<String, Object>();
                            JSONObject attjson = sellerIcons.getJSONObject(m);
                            attmap.put("title", getInstance().extractValue(attjson, "String", "title"));
                            attmap.put("type", getInstance().extractValue(attjson, "String", "type"));
                            attmap.put("logo", getInstance().extractValue(attjson, "String", "logo"));
                            attmap.put("url", getInstance().extractValue(attjson, "String", "url"));
                            sellerIconAttachs.add(attmap);
                        }
                    }
                    auctionMap.put("sellerIcon", sellerIconAttachs);
                    auctionList.add(auctionMap);
                }
                hashMap.put("list", auctionList);
                return hashMap;
            }
        } catch (Exception e) {
            LogUtils.log("/////////////", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a map with flag, msg and status. The flag tells which of the four collect actions
     * produced it, since all four maps have the same shape. Status is not checked, so a failed
     * request still returns a map, and callers must read status themselves. Returns null only when
     * an exception is thrown.
     */
    public Object parseGoodsCollect(JSONObject jsonOb) {

        HashMap<String, Object> map = null;
        try {
            map = new HashMap<String, Object>();
            String msg = (String) extractValue(jsonOb, "String", "msg");
            map.put("flag", "goodsCollect");
            map.put("msg", msg);
            // status is put as whatever extractValue returns for the int tag. It is not compared
            // here.
            map.put("status", extractValue(jsonOb, "int", "status"));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            map = null;
        }
        return map;
    }

    /**
     * Same shape and rules as parseGoodsCollect, with flag removeCollect.
     */
    public Object parseRemoveGoodsCollect(JSONObject jsonOb) {

        HashMap<String, Object> map = null;
        try {
            map = new HashMap<String, Object>();
            String msg = (String) extractValue(jsonOb, "String", "msg");
            map.put("flag", "removeCollect");
            map.put("msg", msg);
            map.put("status", extractValue(jsonOb, "int", "status"));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            map = null;
        }
        return map;
    }

    /**
     * Same shape and rules as parseGoodsCollect, with flag shopCollect.
     */
    public Object parseShopCollect(JSONObject jsonOb) {

        HashMap<String, Object> map = null;
        try {
            map = new HashMap<String, Object>();
            String msg = (String) extractValue(jsonOb, "String", "msg");
            map.put("flag", "shopCollect");
            map.put("msg", msg);
            map.put("status", extractValue(jsonOb, "int", "status"));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            map = null;
        }
        return map;
    }

    /**
     * Same shape and rules as parseGoodsCollect, with flag removeShopCollect.
     */
    public Object parseRemoveShopCollect(JSONObject jsonOb) {

        HashMap<String, Object> map = null;
        try {
            map = new HashMap<String, Object>();
            String msg = (String) extractValue(jsonOb, "String", "msg");
            map.put("flag", "removeShopCollect");
            map.put("msg", msg);
            map.put("status", extractValue(jsonOb, "int", "status"));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            map = null;
        }
        return map;
    }

    /**
     * Returns the four hot lists under goodsHotList, goodsUserList, auctionHotList and
     * auctionUserList, or null for a non-1 status or any exception.
     */
    public Object parseHotLists(JSONObject jsonobjs) {

        try {
            // The map is created before the status check but returned only when status is 1.
            HashMap<String, Object> hotlistModel = new HashMap<String, Object>();
            if ((Integer) extractValue(jsonobjs, "int", "status") == 1) {
                JSONObject jsonobj = (JSONObject) extractValue(jsonobjs, "JSONObject", "content");
                // 好货
                JSONObject goodsjson = (JSONObject) extractValue(jsonobj, "JSONObject", "goods");
                JSONArray goodslist = (JSONArray) extractValue(goodsjson, "JSONArray", "goodsHotList");
                JSONArray gooduserlist = (JSONArray) extractValue(goodsjson, "JSONArray", "goodsUserList");
                // The arrays are stored as raw JSONArray objects, not converted to maps as
                // elsewhere in this class. Callers must read their elements themselves.
                hotlistModel.put("goodsHotList", goodslist);
                hotlistModel.put("goodsUserList", gooduserlist);
                // 拍卖
                JSONObject auctionjson = (JSONObject) extractValue(jsonobj, "JSONObject", "auction");
                JSONArray auctionlist = (JSONArray) extractValue(auctionjson, "JSONArray", "auctionHotList");
                JSONArray auctionuserlist = (JSONArray) extractValue(auctionjson, "JSONArray", "auctionUserList");
                hotlistModel.put("auctionHotList", auctionlist);
                hotlistModel.put("auctionUserList", auctionuserlist);
                return hotlistModel;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * Never returns null. A non-1 status, a missing or empty content array, or an exception all
     * yield a list. If an exception hits partway through the loop, the items parsed before it stay
     * in the returned list. Failures here are only printed and never go to LogUtils.
     */
    public List<HashMap<String, Object>> parseRewardList(JSONObject object) {

        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try {
            if ((Integer) extractValue(object, "int", "status") == 1) {
                JSONArray array = (JSONArray) extractValue(object, "JSONArray", "content");
                // A null or empty array skips the loop and leaves the list empty.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject obj = array.getJSONObject(i);
                        map.put("avatar", extractValue(obj, "String", "avatar"));
                        map.put("uname", extractValue(obj, "String", "uname"));
                        map.put("title", extractValue(obj, "String", "title"));
                        map.put("reward", extractValue(obj, "String", "reward"));
                        list.add(map);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 优惠劵解析
     */
    public Object parseCoupons(JSONObject jsonobj) {

        try {
            // Returns null for a non-1 status. A missing content array makes the loop throw, which
            // also gives null.
            if ((Integer) extractValue(jsonobj, "int", "status") == 1) {
                List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                JSONArray jsonarray = (JSONArray) extractValue(jsonobj, "JSONArray", "content");
                for (int i = 0; i < jsonarray.length(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The cast throws ClassCastException when an element is not a JSON object. The
                    // catch then makes the whole method return null, not a shorter list.
                    JSONObject json = (JSONObject) jsonarray.get(i);
                    // Every coupon field, including couponAmount and limitAmount, is read with the
                    // String tag. Callers convert amounts themselves before comparing them.
                    map.put("id", extractValue(json, "String", "id"));
                    map.put("uid", extractValue(json, "String", "uid"));
                    map.put("couponid", extractValue(json, "String", "couponid"));
                    map.put("isUsed", extractValue(json, "String", "isUsed"));
                    map.put("gaid", extractValue(json, "String", "gaid"));
                    map.put("dateline", extractValue(json, "String", "dateline"));
                    map.put("couponAmount", extractValue(json, "String", "couponAmount"));
                    map.put("limitAmount", extractValue(json, "String", "limitAmount"));
                    map.put("time", extractValue(json, "String", "time"));
                    map.put("couponMsg", extractValue(json, "String", "couponMsg"));
                    map.put("shopid", extractValue(json, "String", "shopid"));
                    map.put("couponName", extractValue(json, "String", "couponName"));
                    map.put("stat", extractValue(json, "String", "stat"));
                    map.put("statMsg", extractValue(json, "String", "statMsg"));
                    list.add(map);
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }
}
