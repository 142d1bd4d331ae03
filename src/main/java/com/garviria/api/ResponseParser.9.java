package com.garviria.api;

import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Turns JSON API responses into lists and maps for groups, services, orders,
// coupons, chats, tags, friends and articles. Values are read with
// extractValue(json, type, key), where type names the expected JSON type.
public class ResponseParser {
    public static ResponseParser instance;

    /**
     * 解析分组列表
     */
    public List<HashMap<String, Object>> parseGroupList(JSONObject data) {
        int status, i, j;
        String msg, type, image, uid, uname, avatar, num;

        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        try {
            // The cast unboxes into an int, so a null or non-Integer status throws here, and the
            // method returns the empty list. Only status 1 is treated as success.
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");
            if (status == 1) {

                JSONArray content = (JSONArray) extractValue(data, "JSONArray", "content");
                if (content != null && content.length() > 0) {
                    for (i = 0; i < content.length(); i++) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();

                        // getJSONObject throws if an element is not a JSON object. That ends the
                        // loop, but groups already appended stay in the result, so a partly filled
                        // list can be returned.
                        JSONObject idx = content.getJSONObject(i);
                        image = (String) extractValue(idx, "String", "image");
                        type = (String) extractValue(idx, "String", "type");
                        hashMap.put("image", image);
                        hashMap.put("type", type);

                        JSONArray list = (JSONArray) extractValue(idx, "JSONArray",
                                "list");
                        List<HashMap<String, Object>> list1 = new ArrayList<HashMap<String, Object>>();
                        if (list != null && list.length() > 0) {
                            for (j = 0; j < list.length(); j++) {
                                HashMap<String, Object> hashMap1 = new HashMap<String, Object>();

                                JSONObject idx1 = list.getJSONObject(j);
                                uid = (String) extractValue(idx1, "String", "uid");
                                uname = (String) extractValue(idx1, "String",
                                        "uname");
                                avatar = (String) extractValue(idx1, "String",
                                        "avatar");
                                num = (String) extractValue(idx1, "String", "num");

                                hashMap1.put("uid", uid);
                                hashMap1.put("uname", uname);
                                hashMap1.put("avatar", avatar);
                                hashMap1.put("num", num);

                                list1.add(hashMap1);
                            }
                        }
                        // "list" is put for every group, as an empty list when the group has no
                        // members.
                        hashMap.put("list", list1);

                        result.add(hashMap);
                    }
                }
            }
        } catch (Exception ex) {
            ex.getStackTrace();
            LogUtils.log("/////////////", ex.toString());
        }
        return result;
    }

    /**
     * 解析服务详情
     */
    public HashMap<String, Object> parseServiceDetail(JSONObject data) {
        int status;
        String msg;

        HashMap<String, Object> result = new HashMap<String, Object>();
        try {
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");

            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(data, "JSONObject",
                        "content");
                if (content != null) {
                    result.put("sid", extractValue(content, "String", "sid"));
                    result.put("uid", extractValue(content, "String", "uid"));
                    result.put("skill", extractValue(content, "String", "skill"));
                    result.put("message", extractValue(content, "String", "message"));
                    result.put("ordersn", extractValue(content, "String", "ordersn"));
                    result.put("price", extractValue(content, "String", "price"));
                    result.put("views", extractValue(content, "String", "views"));
                    result.put("sales", extractValue(content, "String", "sales"));
                    result.put("evaluates", extractValue(content, "String", "evaluates"));
                    result.put("uname", extractValue(content, "String", "uname"));
                    result.put("avatar", extractValue(content, "String", "avatar"));
                    result.put("endtime", extractValue(content, "String", "endtime"));

                    JSONArray attachs = (JSONArray) extractValue(content, "JSONArray", "attachs");
                    List<HashMap<String, Object>> list1 = new ArrayList<HashMap<String, Object>>();
                    if (attachs != null && attachs.length() > 0) {
                        for (int i = 0; i < attachs.length(); i++) {
                            HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
                            JSONObject items = attachs.getJSONObject(i);
                            hashMap1.put("aid", extractValue(items, "String", "aid"));
                            hashMap1.put("attachment", extractValue(items, "String", "attachment"));
                            // width and height are read with type "int". Every other field in this
                            // method is read as a String.
                            hashMap1.put("width", extractValue(items, "int", "width"));
                            hashMap1.put("height", extractValue(items, "int", "height"));

                            list1.add(hashMap1);
                        }
                    }
                    // "attachs" and "evaluate" are always put when content exists, as empty lists
                    // when absent, so callers can iterate without a null check.
                    result.put("attachs", list1);

                    JSONArray evaluate = (JSONArray) extractValue(content, "JSONArray", "evaluate");
                    List<HashMap<String, Object>> list2 = new ArrayList<HashMap<String, Object>>();
                    if (evaluate != null && evaluate.length() > 0) {
                        for (int i = 0; i < evaluate.length(); i++) {
                            HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
                            JSONObject items = evaluate.getJSONObject(i);
                            hashMap1.put("id", extractValue(items, "String", "id"));
                            hashMap1.put("uid", extractValue(items, "String", "uid"));
                            hashMap1.put("message", extractValue(items, "String", "message"));
                            hashMap1.put("star", extractValue(items, "String", "star"));
                            hashMap1.put("orderid", extractValue(items, "String", "orderid"));
                            hashMap1.put("ordersn", extractValue(items, "String", "ordersn"));
                            hashMap1.put("chat", extractValue(items, "String", "chat"));
                            hashMap1.put("avatar", extractValue(items, "String", "avatar"));
                            hashMap1.put("uname", extractValue(items, "String", "uname"));

                            list2.add(hashMap1);
                        }
                    }
                    result.put("evaluate", list2);
                    result.put("isBuy", extractValue(content, "String", "isBuy"));
                }

            }
        } catch (Exception ex) {
            ex.getStackTrace();
            LogUtils.log("/////////////", ex.toString());
        }

        // The map is empty for a status other than 1, a missing content or a failure before the
        // first put. A failure part way through keeps the keys already put.
        return result;

    }

    /**
     * 解析服务基本信息
     */
    public HashMap<String, Object> parseServiceInfo(JSONObject data) {
        int status;
        String msg;
        HashMap<String, Object> result = new HashMap<String, Object>();

        try {
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(data, "JSONObject",
                        "content");
                if (content != null) {
                    JSONObject serviceInfo = (JSONObject) extractValue(content,
                            "JSONObject", "serviceInfo");
                    if (serviceInfo != null) {
                        result.put("uname", extractValue(serviceInfo, "String", "uname"));
                        result.put("avatar", extractValue(serviceInfo, "String", "avatar"));
                        result.put("price", extractValue(serviceInfo, "String", "price"));
                        result.put("sid", extractValue(serviceInfo, "String", "sid")); // 服务id
                        result.put("skill", extractValue(serviceInfo, "String", "skill"));
                        result.put("suid", extractValue(serviceInfo, "String", "suid"));
                        result.put("paytime", extractValue(serviceInfo, "String", "paytime"));
                        result.put("endtime", extractValue(serviceInfo, "String", "endtime"));
                        result.put("tip", extractValue(serviceInfo, "String", "tip"));
                        // Here "attachment" is left out of the map when there is no attachs
                        // object. parseOrderList, parseOrderInfo and parseEvaluation store ""
                        // instead.
                        JSONObject attachs = (JSONObject) extractValue(serviceInfo, "JSONObject", "attachs");
                        if (attachs != null) {
                            result.put("attachment", extractValue(attachs, "String", "attachment"));
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.getStackTrace();
            LogUtils.log("/////////////", ex.toString());
        }
        return result;
    }

    /**
     * 解析字符串列表
     */
    public List<String> parseStringList(JSONObject data) {
        int status;
        String msg;

        List<String> result = new ArrayList<String>();
        try {
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");

            if (status == 1) {
                JSONArray content = (JSONArray) extractValue(data, "JSONArray", "content");
                if (content != null && content.length() > 0) {
                    for (int i = 0; i < content.length(); i++) {
                        // Each element is taken as a string. A failing element stops the loop, and
                        // the strings read so far are returned.
                        result.add(content.getString(i));
                    }
                }
            }

        } catch (Exception ex) {
            ex.getStackTrace();
            LogUtils.log("/////////////", ex.toString());
        }

        return result;
    }

    /**
     * 解析状态/信息
     */
    public HashMap<String, Object> parseStatusMsg(JSONObject data) {
        int status;
        String msg;

        HashMap<String, Object> result = new HashMap<String, Object>();
        try {
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");

            // status is stored as an Integer, not as the String form the other parsers use for
            // their fields. If reading status or msg throws, neither key is put and the map is
            // empty.
            result.put("status", status);
            result.put("msg", msg);
        } catch (Exception ex) {
            ex.getStackTrace();
            LogUtils.log("/////////////", ex.toString());
        }

        return result;
    }

    /**
     * 解析优惠券列表
     */
    public List<HashMap<String, Object>> parseCouponList(JSONObject data) {
        int status;
        String msg;
        Object couponid, shopid, uid, title, couponAmount, limitAmount,
                startTime, endTime, leaveNum, shareTitle, shareUrl, shareAttach, shareDesc;

        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        try {

            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");
            // content is read before status is checked and must be an object here, not the array
            // that parseGroupList and parseOrderList expect.
            JSONObject content = (JSONObject) extractValue(data, "JSONObject", "content");

            if (status == 1 && content != null) {
                JSONArray couponList = (JSONArray) extractValue(content,
                        "JSONArray", "couponList");
                if (couponList != null && couponList.length() > 0) {
                    for (int i = 0; i < couponList.length(); i++) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        JSONObject list = couponList.getJSONObject(i);
                        couponid = extractValue(list, "String",
                                "couponid");
                        shopid = extractValue(list, "String", "shopid");
                        uid = extractValue(list, "String", "uid");
                        couponAmount = extractValue(list, "String",
                                "couponAmount");
                        limitAmount = extractValue(list, "String",
                                "limitAmount");
                        startTime = extractValue(list, "String",
                                "startTime");
                        endTime = extractValue(list, "String", "endTime");
                        leaveNum = extractValue(list, "String",
                                "leaveNum");
                        title = extractValue(list, "String", "title");
                        hashMap.put("couponid", couponid);
                        hashMap.put("shopid", shopid);
                        hashMap.put("uid", uid);
                        hashMap.put("couponAmount", couponAmount);
                        hashMap.put("limitAmount", limitAmount);
                        hashMap.put("startTime", startTime);
                        hashMap.put("endTime", endTime);
                        hashMap.put("leaveNum", leaveNum);
                        hashMap.put("title", title);

                        // The four share keys exist only when the coupon has a shareInfo object,
                        // so callers must allow them to be missing.
                        JSONObject shareInfo = (JSONObject) extractValue(list, "JSONObject",
                                "shareInfo");
                        if (shareInfo != null) {
                            shareTitle = extractValue(shareInfo,
                                    "String", "shareTitle");
                            shareUrl = extractValue(shareInfo,
                                    "String", "shareUrl");
                            shareAttach = extractValue(shareInfo,
                                    "String", "shareAttach");
                            shareDesc = extractValue(shareInfo,
                                    "String", "shareDesc");
                            hashMap.put("shareTitle", shareTitle);
                            hashMap.put("shareUrl", shareUrl);
                            hashMap.put("shareAttach", shareAttach);
                            hashMap.put("shareDesc", shareDesc);
                        }
                        // An exception in one coupon stops the loop but keeps the coupons already
                        // added, so a partly filled list can be returned.
                        result.add(hashMap);
                    }
                }
            }
        } catch (Exception ex) {
            ex.getStackTrace();
            LogUtils.log("/////////////", ex.toString());
        }
        return result;
    }

    /**
     * 解析订单列表
     */
    public List<HashMap<String, Object>> parseOrderList(JSONObject data) {
        int status;
        String msg, attachment;
        Object orderid, ordersn, price, uname, avatar, uid, selleruid,
                status2, sid, skill, dateline, paytime, endtime, manager;

        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        try {

            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");

            if (status == 1) {
                JSONArray content = (JSONArray) extractValue(data, "JSONArray", "content");
                if (content != null && content.length() > 0) {
                    for (int i = 0; i < content.length(); i++) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        JSONObject list = content.getJSONObject(i);
                        orderid = extractValue(list, "String",
                                "orderid");
                        ordersn = extractValue(list, "String",
                                "ordersn");
                        // This is the order's own "status", read as a String and stored under
                        // "status" in the entry. It is unrelated to the response-level int status
                        // checked above.
                        status2 = extractValue(list, "String", "status");
                        uid = extractValue(list, "String", "uid");
                        selleruid = extractValue(list, "String",
                                "selleruid");
                        price = extractValue(list, "String", "price");
                        uname = extractValue(list, "String", "uname");
                        avatar = extractValue(list, "String", "avatar");
                        sid = extractValue(list, "String", "sid");
                        skill = extractValue(list, "String", "skill");
                        dateline = extractValue(list, "String",
                                "dateline");
                        paytime = extractValue(list, "String",
                                "paytime");
                        endtime = extractValue(list, "String",
                                "endtime");
                        manager = extractValue(list, "String",
                                "manager");
                        JSONObject attachs = (JSONObject) extractValue(list,
                                "JSONObject", "attachs");
                        // An order without attachs gets "" for attachment, so the key is present
                        // in every entry.
                        attachment = attachs != null ? (String) extractValue(attachs,
                                "String", "attachment") : "";
                        hashMap.put("orderid", orderid);
                        hashMap.put("ordersn", ordersn);
                        hashMap.put("status", status2);
                        hashMap.put("uid", uid);
                        hashMap.put("selleruid", selleruid);
                        hashMap.put("price", price);
                        hashMap.put("uname", uname);
                        hashMap.put("avatar", avatar);
                        hashMap.put("sid", sid);
                        hashMap.put("skill", skill);
                        hashMap.put("dateline", dateline);
                        hashMap.put("paytime", paytime);
                        hashMap.put("endtime", endtime);
                        hashMap.put("manager", manager);
                        hashMap.put("attachment", attachment);

                        // An exception in one order stops the loop but keeps the orders already
                        // added.
                        result.add(hashMap);
                    }
                }
            }
        } catch (Exception ex) {
            ex.getStackTrace();
            LogUtils.log("/////////////", ex.toString());
        }
        return result;
    }

    /**
     * 解析订单详情
     */
    public HashMap<String, Object> parseOrderInfo(JSONObject data) {

        int status;
        String msg;
        HashMap<String, Object> result = new HashMap<String, Object>();

        try {
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");

            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(data, "JSONObject",
                        "content");
                if (content != null) {
                    result.put("uid", extractValue(content, "String", "uid"));
                    result.put("selleruid", extractValue(content, "String", "selleruid"));
                    result.put("uname", extractValue(content, "String", "uname"));
                    result.put("avatar", extractValue(content, "String", "avatar"));
                    result.put("orderid", extractValue(content, "String", "orderid"));
                    result.put("ordersn", extractValue(content, "String", "ordersn"));
                    result.put("price", extractValue(content, "String", "price"));
                    // The order state comes from "orderstatus" here, while parseOrderList takes it
                    // from "status".
                    result.put("orderstatus", extractValue(content, "String", "orderstatus"));
                    result.put("comment", extractValue(content, "String", "comment"));
                    result.put("sid", extractValue(content, "String", "sid"));
                    result.put("skill", extractValue(content, "String", "skill"));
                    // As in parseOrderList, a missing attachs object gives "" rather than leaving
                    // the key out.
                    JSONObject attachs = (JSONObject) extractValue(content, "JSONObject", "attachs");
                    result.put("attachment", attachs != null ? (String) extractValue(attachs, "String", "attachment") : "");
                    result.put("dateline", extractValue(content, "String", "dateline"));
                    result.put("endtime", extractValue(content, "String", "endtime"));
                    result.put("evaluatetime", extractValue(content, "String", "evaluatetime"));
                    result.put("reason", extractValue(content, "String", "reason"));
                    result.put("reaMessage", extractValue(content, "String", "reaMessage"));
                    result.put("statmsg", extractValue(content, "String", "statmsg"));
                    result.put("tip", extractValue(content, "String", "tip"));
                    result.put("manager", extractValue(content, "String", "manager"));
                    result.put("text", extractValue(content, "String", "text"));

                }
            }

        } catch (Exception ex) {
            ex.getStackTrace();
            LogUtils.log("/////////////", ex.toString());
        }
        return result;
    }

    /**
     * 解析订单详情评价部分
     */
    public HashMap<String, Object> parseEvaluation(JSONObject data) {
        int status;
        String msg;
        HashMap<String, Object> result = new HashMap<String, Object>();
        try {
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(data, "JSONObject",
                        "content");

                if (content != null) {
                    result.put("id", extractValue(content, "String", "id"));
                    result.put("uid", extractValue(content, "String", "uid"));
                    result.put("sid", extractValue(content, "String", "sid"));
                    result.put("orderid", extractValue(content, "String", "orderid"));
                    result.put("message", extractValue(content, "String", "message"));
                    result.put("star", extractValue(content, "String", "star"));
                    result.put("display", extractValue(content, "String", "display"));
                    result.put("dateline", extractValue(content, "String", "dateline"));
                    result.put("price", extractValue(content, "String", "price"));
                    result.put("skill", extractValue(content, "String", "skill"));
                    JSONObject attachs = (JSONObject) extractValue(content, "JSONObject", "attachs");
                    // A missing attachs object gives "" for attachment, so the key is always
                    // present when content exists.
                    result.put("attachment", attachs != null ? (String) extractValue(attachs, "String", "attachment") : "");

                }
            }


        } catch (Exception ex) {
            ex.getStackTrace();
            LogUtils.log("/////////////", ex.toString());
        }
        return result;
    }

    /**
     * 解析聊天记录
     */
    public HashMap<String, Object> parseChatLog(JSONObject data) {
        int status;
        String msg;
        Object direction, cvalue;
        HashMap<String, Object> result = new HashMap<String, Object>();
        try {
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(data, "JSONObject",
                        "content");
                result.put("fromavatar",
                        extractValue(content, "String", "fromavatar")); // 自己图像
                result.put("toavatar",
                        extractValue(content, "String", "toavatar")); // 对方图像

                JSONArray chatlog = (JSONArray) extractValue(content, "JSONArray",
                        "chatlog");
                List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                if (chatlog != null && chatlog.length() > 0) {
                    for (int i = 0; i < chatlog.length(); i++) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        JSONObject item = chatlog.getJSONObject(i);
                        direction = extractValue(item, "String",
                                "direction");
                        cvalue = extractValue(item, "String", "cvalue");
                        hashMap.put("direction", direction);
                        hashMap.put("cvalue", cvalue);

                        list.add(hashMap);
                    }
                }
                // "chatlog" and "serviceInfo" are put whenever status is 1 and nothing throws, as
                // an empty list and an empty map when the response has none.
                result.put("chatlog", list);

                HashMap<String, Object> subResult = new HashMap<String, Object>();
                if (content != null) {
                    JSONObject serviceInfo = (JSONObject) extractValue(content,
                            "JSONObject", "serviceInfo");
                    if (serviceInfo != null) {
                        subResult.put("sid", extractValue(serviceInfo, "String", "sid"));
                        subResult.put("uid", extractValue(serviceInfo, "String", "uid"));
                        subResult.put("skill", extractValue(serviceInfo, "String", "skill"));
                        subResult.put("message", extractValue(serviceInfo, "String", "message"));
                        subResult.put("price", extractValue(serviceInfo, "String", "price"));
                        subResult.put("uname", extractValue(serviceInfo, "String", "uname"));
                        subResult.put("avatar", extractValue(serviceInfo, "String", "avatar"));
                        JSONObject attachs = (JSONObject) extractValue(serviceInfo, "JSONObject", "attachs");
                        if (attachs != null) {
                            // Inside serviceInfo, "attachment" is only present when there is an
                            // attachs object; there is no "" default.
                            subResult.put("attachment", extractValue(attachs, "String", "attachment"));
                        }
                    }
                }

                result.put("serviceInfo", subResult);

            }

        } catch (Exception ex) {
            ex.getStackTrace();
            LogUtils.log("/////////////", ex.toString());
        }
        return result;
    }

    /**
     * 解析标签列表
     */
    public List<HashMap<String, Object>> parseTagList(JSONObject data) {
        int i, status;
        String msg;
        Object tagname, tagid, isAct, uses, icon;

        // Starts null and becomes a list only inside the try. Callers get null for a status other
        // than 1 or for any exception, and an empty list when status is 1 but content is empty.
        // Unlike parseGroupList, one bad entry makes the whole result null rather than partial.
        List<HashMap<String, Object>> tagList = null;
        try {
            tagList = new ArrayList<HashMap<String, Object>>();
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");
            if (status == 1) {
                JSONArray tagInfo = (JSONArray) extractValue(data, "JSONArray",
                        "content");
                if (tagInfo != null && tagInfo.length() > 0) {
                    for (i = 0; i < tagInfo.length(); i++) {
                        HashMap<String, Object> idx = new HashMap<String, Object>();
                        JSONObject info = tagInfo.getJSONObject(i);
                        // Every entry carries flag "tag". parseFriendList marks its entries
                        // "friend", so entries can be told apart by flag.
                        idx.put("flag", "tag");
                        tagname = extractValue(info, "String", "tagname");
                        idx.put("tagid",
                                tagid = extractValue(info, "String",
                                        "tagid"));
                        idx.put("tagname", tagname);
                        idx.put("isAct",
                                isAct = extractValue(info, "String",
                                        "isAct"));
                        idx.put("uses",
                                uses = extractValue(info, "String", "uses"));
                        idx.put("icon",
                                icon = extractValue(info, "String", "icon"));
                        tagList.add(idx);
                    }
                }
            } else {
                tagList = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.log("/////////////", ex.toString());
            tagList = null;
        }
        return tagList;
    }

    /**
     * 解析关键词列表
     */
    public List<HashMap<String, Object>> parseKeyList(JSONObject data) {
        int i, status;
        String msg;
        Object key;

        // Same contract as parseTagList: null for a status other than 1 or any exception, and
        // empty when status is 1 with no content.
        List<HashMap<String, Object>> keylist = null;
        try {
            keylist = new ArrayList<HashMap<String, Object>>();
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");
            if (status == 1) {
                JSONArray content = (JSONArray) extractValue(data, "JSONArray",
                        "content");
                if (content != null && content.length() > 0) {
                    for (i = 0; i < content.length(); i++) {
                        HashMap<String, Object> idx = new HashMap<String, Object>();
                        JSONObject info = content.getJSONObject(i);
                        key = extractValue(info, "String", "key");
                        idx.put("key", key);
                        keylist.add(idx);
                    }
                }
            } else {
                keylist = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.log("/////////////", ex.toString());
            keylist = null;
        }
        return keylist;
    }

    /**
     * 解析好友列表
     */
    public List<HashMap<String, Object>> parseFriendList(JSONObject data) {
        int j, i, status;
        String msg, gradeImage, titleImage, url;
        Object avatar, uname, fansNum, followNum, uid, hants, num;
        // Same contract as parseTagList: null for a status other than 1 or any exception, and
        // empty when content is empty.
        List<HashMap<String, Object>> taglist = null;
        try {
            taglist = new ArrayList<HashMap<String, Object>>();
            status = (Integer) extractValue(data, "int", "status");
            msg = (String) extractValue(data, "String", "msg");
            if (status == 1) {
                JSONArray content = (JSONArray) extractValue(data, "JSONArray",
                        "content");

                if (content != null && content.length() > 0) {
                    for (i = 0; i < content.length(); i++) {
                        HashMap<String, Object> idx = new HashMap<String, Object>();
                        JSONObject info = content.getJSONObject(i);
                        // Friend entries carry flag "friend", matching the "tag" flag set by
                        // parseTagList.
                        idx.put("flag", "friend");
                        idx.put("uid",
                                uid = extractValue(info, "String", "uid"));
                        uname = extractValue(info, "String", "uname");// 用户名称
                        idx.put("uname", uname);
                        idx.put("follow_num",
                                followNum = extractValue(info, "String",
                                        "follow_num"));// 关注
                        idx.put("fans_num",
                                fansNum = extractValue(info, "String",
                                        "fans_num"));// 粉丝
                        idx.put("avatar",
                                avatar = extractValue(info, "String",
                                        "avatar"));// 头像
                        idx.put("threads",
                                hants = extractValue(info, "String",
                                        "threads"));

                        // In a friend entry, "title" holds an object with "gold" and a nested
                        // "title" array inside it, not a plain title list.
                        JSONObject list = (JSONObject) extractValue(info, "JSONObject",
                                "title");
                        idx.put("gold",
                                num = extractValue(list, "String", "gold"));

                        JSONArray title = (JSONArray) extractValue(list, "JSONArray",
                                "title");
                        if (title != null && title.length() > 0) {
                            // Titles are flattened into pairs: even indexes hold titleImage and
                            // odd ones hold gradeImage. For example, two title objects give
                            // [titleImage0, gradeImage0, titleImage1, gradeImage1].
                            List<String> title1 = new ArrayList<String>();
                            for (j = 0; j < title.length(); j++) {
                                // A title element that is not a JSON object throws
                                // ClassCastException, which turns the whole friend list into null.
                                titleImage = (String) extractValue(
                                        (JSONObject) title.get(j), "String",
                                        "titleImage");
                                gradeImage = (String) extractValue(
                                        (JSONObject) title.get(j), "String",
                                        "gradeImage");
                                title1.add(titleImage);
                                title1.add(gradeImage);
                            }
                            // "title" is put only when the array has entries, so callers must
                            // allow it to be missing. "honorList" below is always put, empty when
                            // there are no honor icons.
                            idx.put("title", title1);
                        }

                        JSONObject data2 = (JSONObject) extractValue(info, "JSONObject",
                                "honor");
                        // "honorList" is always an empty list when there is no honor object or no
                        // icons.
                        List<String> list2 = new ArrayList<String>();

                        if (data2 != null) {
                            JSONArray list6 = (JSONArray) extractValue(data2,
                                    "JSONArray", "icon");
                            if (list6 != null && list6.length() > 0) {
                                for (j = 0; j < list6.length(); j++) {
                                    list2.add(list6.getString(j));
                                }
                            }
                        }
                        url = (String) extractValue(data2, "String", "url");

                        idx.put("url", url);
                        idx.put("honorList", list2);
                        JSONObject level1 = (JSONObject) extractValue(info, "JSONObject",
                                "level");
                        idx.put("level",
                                extractValue(level1, "String", "level"));

                        taglist.add(idx);
                    }
                }
            } else {
                taglist = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.log("/////////////", ex.toString());
            taglist = null;
        }
        return taglist;
    }

    /**
     * 解析文章列表
     */
    public List<HashMap<String, Object>> parseArticleList(JSONObject data) {
        int j, i, aResult;
        String articleid, message, dateline, views, avatarUrl;
        Object tagid, tagname, isAct;

        // A status other than 1 leaves this an empty list, not null as in parseTagList,
        // parseKeyList and parseFriendList. An exception still yields null.
        List<HashMap<String, Object>> subjectList = null;
        try {
            subjectList = new ArrayList<HashMap<String, Object>>();

            aResult = (Integer) extractValue(data, "int", "status");

            avatarUrl = (String) extractValue(data, "String", "msg");

            if (aResult == 1) {
                JSONArray content = (JSONArray) extractValue(data, "JSONArray",
                        "content");
                if (content != null && content.length() > 0) {
                    for (i = 0; i < content.length(); i++) {
                        HashMap<String, Object> infoHash = new HashMap<String, Object>();
                        JSONObject object = content.getJSONObject(i);

                        message = (String) extractValue(object, "String", "message");
                        infoHash.put("message", message);
                        dateline = (String) extractValue(object, "String", "dateline");
                        infoHash.put("dateline", dateline);
                        articleid = (String) extractValue(object, "String",
                                "articleid");
                        infoHash.put("articleid", articleid);
                        JSONObject data1 = (JSONObject) extractValue(object,
                                "JSONObject", "attach");
                        // "attachment" is only put when the article has an attach object, with no
                        // "" default.
                        if (data1 != null) {
                            infoHash.put("attachment", (String) extractValue(data1,
                                    "String", "attachment"));
                        }

                        JSONArray data2 = (JSONArray) extractValue(object,
                                "JSONArray", "alltaginfo");
                        List<HashMap<String, Object>> taglist2 = new ArrayList<HashMap<String, Object>>();
                        if (data2 != null && data2.length() > 0) {
                            for (j = 0; j < data2.length(); j++) {
                                HashMap<String, Object> idx = new HashMap<String, Object>();
                                JSONObject info = (JSONObject) data2.get(j);

                                idx.put("tagid",
                                        tagid = extractValue(info,
                                                "String", "tagid"));
                                idx.put("tagname",
                                        tagname = extractValue(info,
                                                "String", "tagname"));
                                idx.put("isAct",
                                        isAct = extractValue(info,
                                                "String", "isAct"));

                                taglist2.add(idx);
                            }
                        }
                        // "alltaginfo" is always put, empty when the article has no tags. These
                        // tag entries carry no flag, unlike parseTagList.
                        infoHash.put("alltaginfo", taglist2);
                        views = (String) extractValue(object, "String", "views");
                        infoHash.put("views", views);

                        subjectList.add(infoHash);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.log("/////////////", ex.toString());
            subjectList = null;
        }
        return subjectList;
    }

}
