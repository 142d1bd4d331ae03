package com.garviria.api;
import com.garviria.modle.TagItem;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser的专用于，对应结果的转化
 */

public class ResponseParser {
    public static ResponseParser instance;

    /**
     * Turns a detail response into a flat map for the screen. Any exception in any step, such as
     * malformed JSON, an array element that is not an object, or a failed cast, is caught below,
     * and the whole result becomes null. A partly filled map is never returned, so callers need
     * only one null check.
     */
    public HashMap<String, Object> parseDetail(String result) {
        HashMap<String, Object> map = null;
        JSONObject object;
        try {
            object = new JSONObject(result);
            // The Integer cast is unboxed into an int. If no status value comes back, this throws
            // a NullPointerException, which lands in the catch and gives a null result rather than
            // a default status.
            int status = (Integer) extractValue(object, "int", "status");// 获取status
            String msg = (String) extractValue(object, "String", "msg");// 获取msg
            // Only status 1 builds a map. Every other status returns null, the same as a parse
            // failure, so callers cannot tell the two apart from the return value.
            if (status == 1)
                // 执行成功
            {
                // The map is created only on the success path. That is how a null return signals
                // both a non-1 status and an exception.
                map = new HashMap<String, Object>();
                JSONObject jsonObj = (JSONObject) extractValue(object, "JSONObject", "content");// 获取关键key字段内容
                if (jsonObj != null) {
                    JSONObject honorObject = (JSONObject) extractValue(jsonObj, "JSONObject", "honor");
                    List<String> honorList = new ArrayList<String>();
                    // A missing honor object, or an empty icon array, leaves honorList empty but
                    // still put under its key. Icons keep the order they have in the response.
                    if (honorObject != null) {
                        JSONArray iconArray = (JSONArray) extractValue(honorObject, "JSONArray", "icon");
                        if (iconArray != null && iconArray.length() > 0) {
                            for (int i = 0; i < iconArray.length(); i++) {
                                honorList.add(iconArray.getString(i));
                            }
                        }
                    }
                    // Unlike the keys below, this value goes through a String cast. A non-String
                    // value here therefore throws, and the whole result becomes null.
                    map.put("url", (String) extractValue(jsonObj, "String", "url"));
                    map.put("honorList", honorList);
                    map.put("isTagManager", extractValue(jsonObj, "String", "isTagManager"));
                    map.put("islock", extractValue(jsonObj, "String", "islock"));
                    map.put("heartUrl", extractValue(jsonObj, "String", "heartUrl"));
                    map.put("since_time", extractValue(jsonObj, "String", "since_time"));
                    map.put("tid", extractValue(jsonObj, "String", "tid"));
                    map.put("type", extractValue(jsonObj, "String", "type"));
                    map.put("message", extractValue(jsonObj, "String", "message"));
                    map.put("dateline", extractValue(jsonObj, "String", "dateline"));
                    map.put("uid", extractValue(jsonObj, "String", "uid"));
                    map.put("uname", extractValue(jsonObj, "String", "uname"));
                    map.put("views", extractValue(jsonObj, "String", "views"));
                    map.put("replies", extractValue(jsonObj, "String", "replies"));
                    map.put("approves", extractValue(jsonObj, "String", "approves"));
                    map.put("fromtype", extractValue(jsonObj, "String", "fromtype"));
                    map.put("ishidepost", extractValue(jsonObj, "String", "ishidepost"));
                    // Tags parsed here become TagItem objects, while per-image tags further down
                    // become plain maps. Consumers read the two in different ways.
                    List<TagItem> tagItemArray = new ArrayList<TagItem>();
                    JSONArray tagValueArray = (JSONArray) extractValue(jsonObj, "JSONArray", "alltaginfo");
                    if (tagValueArray != null && tagValueArray.length() > 0) {
                        for (int i = 0; i < tagValueArray.length(); i++) {
                            TagItem tagItem = new TagItem();
                            // getJSONObject throws if an element is not a JSON object. One bad tag
                            // entry therefore discards the whole result, not just that tag.
                            JSONObject taginfo = tagValueArray.getJSONObject(i);
                            tagItem.setTagid((String) extractValue(taginfo, "String", "tagid"));
                            tagItem.setTagname((String) extractValue(taginfo, "String", "tagname"));
                            // The tag type is taken from the "isAct" key, not a "type" key. Keep
                            // this pairing if the setter or the key is renamed.
                            tagItem.setTagType((String) extractValue(taginfo, "String", "isAct"));
                            tagItemArray.add(tagItem);
                        }
                    }
                    // The list is put even when the response has no tags, so callers get an empty
                    // list rather than a missing key.
                    map.put("alltaginfo", tagItemArray);
                    map.put("avatar", extractValue(jsonObj, "String", "avatar"));
                    map.put("fans_num", extractValue(jsonObj, "String", "fans_num"));
                    map.put("isnice", extractValue(jsonObj, "String", "isnice"));
                    map.put("follow", extractValue(jsonObj, "String", "follow"));
                    map.put("attach_count", extractValue(jsonObj, "String", "attach_count"));
                }
                {// 竞价悬赏
                    // This block and the next two sit outside the jsonObj null check above. They
                    // pass jsonObj straight to extractValue.
                    JSONArray dibsRecordArray = (JSONArray) extractValue(jsonObj, "JSONArray", "dibsRecord");
                    ArrayList<HashMap<String, Object>> dibsRecordList = new ArrayList<HashMap<String, Object>>();
                    if (dibsRecordArray != null && dibsRecordArray.length() > 0) {
                        for (int i = 0; i < dibsRecordArray.length(); i++) {
                            HashMap<String, Object> dibsRecordMap = new HashMap<String, Object>();
                            JSONObject dibsRecordObjects = dibsRecordArray.getJSONObject(i);
                            dibsRecordMap.put("avatar", extractValue(dibsRecordObjects, "String", "avatar"));
                            dibsRecordMap.put("uname", extractValue(dibsRecordObjects, "String", "uname"));
                            dibsRecordMap.put("amount", extractValue(dibsRecordObjects, "String", "amount"));
                            dibsRecordList.add(dibsRecordMap);
                        }
                    }
                    // Each dibs record keeps only avatar, uname and amount. The list is stored
                    // even when empty.
                    map.put("dibsRecord", dibsRecordList);

                }
                {// 哈帮记录
                    JSONArray goldRecordArray = (JSONArray) extractValue(jsonObj, "JSONArray", "goldRecord");
                    ArrayList<HashMap<String, Object>> goldRecordList = new ArrayList<HashMap<String, Object>>();
                    if (goldRecordArray != null && goldRecordArray.length() > 0) {
                        for (int i = 0; i < goldRecordArray.length(); i++) {
                            HashMap<String, Object> goldRecordMap = new HashMap<String, Object>();
                            JSONObject goldRecordObjects = goldRecordArray.getJSONObject(i);
                            goldRecordMap.put("avatar", extractValue(goldRecordObjects, "String", "avatar"));
                            goldRecordMap.put("uname", extractValue(goldRecordObjects, "String", "uname"));
                            goldRecordMap.put("amount", extractValue(goldRecordObjects, "String", "amount"));
                            goldRecordList.add(goldRecordMap);
                        }
                    }
                    // Gold records use the same three keys as dibs records, so both lists can be
                    // shown by the same code.
                    map.put("goldRecord", goldRecordList);
                }
                {// 优惠券
                    JSONArray couponRecordArray = (JSONArray) extractValue(jsonObj, "JSONArray", "couponRecord");
                    ArrayList<HashMap<String, Object>> couponRecordList = new ArrayList<HashMap<String, Object>>();
                    if (couponRecordArray != null && couponRecordArray.length() > 0) {
                        for (int i = 0; i < couponRecordArray.length(); i++) {
                            HashMap<String, Object> couponRecordMap = new HashMap<String, Object>();
                            JSONObject couponRecordObjects = couponRecordArray.getJSONObject(i);
                            couponRecordMap.put("avatar", extractValue(couponRecordObjects, "String", "avatar"));
                            couponRecordMap.put("uname", extractValue(couponRecordObjects, "String", "uname"));
                            couponRecordMap.put("coupon_name", extractValue(couponRecordObjects, "String", "coupon_name"));
                            couponRecordMap.put("prizes", extractValue(couponRecordObjects, "String", "prizes"));
                            couponRecordMap.put("tagid", extractValue(couponRecordObjects, "String", "tagid"));
                            couponRecordList.add(couponRecordMap);
                        }
                    }
                    // Coupon records add coupon_name, prizes and tagid to the avatar and uname
                    // pair.
                    map.put("couponRecord", couponRecordList);
                }

                String jsonObjType = (String) extractValue(jsonObj, "String", "type");// 获取type有什么用
                List<HashMap<String, Object>> nice_arr = new ArrayList<HashMap<String, Object>>();
                if (jsonObj != null) {

                    // Users are read from the "nice" array but stored under "nice_arr". Consumers
                    // must use the map key, not the JSON key.
                    JSONArray usersList = (JSONArray) extractValue(jsonObj, "JSONArray", "nice");
                    if (usersList != null && usersList.length() > 0) {
                        for (int i = 0; i < usersList.length(); i++) {
                            HashMap<String, Object> nice_arr_map = new HashMap<String, Object>();
                            JSONObject niceObjects = usersList.getJSONObject(i);
                            nice_arr_map.put("uid", extractValue(niceObjects, "String", "uid"));
                            nice_arr_map.put("uname", extractValue(niceObjects, "String", "uname"));
                            nice_arr_map.put("avatar", extractValue(niceObjects, "String", "avatar"));
                            nice_arr.add(nice_arr_map);
                        }
                    }
                }
                // nice_arr is always put, and is empty when jsonObj or its "nice" array is
                // missing.
                map.put("nice_arr", nice_arr);

                // 打赏用户信息
                List<HashMap<String, Object>> user_arr = new ArrayList<HashMap<String, Object>>();
                if (jsonObj != null) {
                    // 处理 主题 打赏信息使用的标签
                    JSONObject reward_arrObject = (JSONObject) extractValue(jsonObj, "JSONObject", "rewardPost");
                    // The user list sits one level down, under rewardPost.user_arr, not directly
                    // on the content object.
                    JSONArray rewardObjectsArr = (JSONArray) extractValue(reward_arrObject, "JSONArray", "user_arr");
                    if (rewardObjectsArr != null && rewardObjectsArr.length() > 0) {
                        for (int i = 0; i < rewardObjectsArr.length(); i++) {
                            HashMap<String, Object> user_arr_map = new HashMap<String, Object>();
                            JSONObject rewardObjects = rewardObjectsArr.getJSONObject(i);
                            user_arr_map.put("uid", extractValue(rewardObjects, "String", "uid"));
                            user_arr_map.put("uname", extractValue(rewardObjects, "String", "uname"));
                            user_arr_map.put("avatar", extractValue(rewardObjects, "String", "avatar"));
                            user_arr.add(user_arr_map);
                        }
                    }
                }
                map.put("user_arr", user_arr);

                // 获得 主题 附件
                List<HashMap<String, Object>> attachs_arr = new ArrayList<HashMap<String, Object>>();
                if (jsonObj != null) {
                    // 处理 主题 图片信息使用的标签
                    JSONArray attach_arr_move = (JSONArray) extractValue(jsonObj, "JSONArray", "attachs");
                    if (attach_arr_move != null && attach_arr_move.length() > 0) {
                        for (int i = 0; i < attach_arr_move.length(); i++) {
                            HashMap<String, Object> attachs_arr_map = new HashMap<String, Object>();
                            JSONObject attachObjects = attach_arr_move.getJSONObject(i);
                            attachs_arr_map.put("attachment", extractValue(attachObjects, "String", "attachment"));
                            // videoUrl is read next to the attachment for every entry. Entries
                            // that carry only an image simply get whatever extractValue returns
                            // for the absent key.
                            attachs_arr_map.put("videoUrl", extractValue(attachObjects, "String", "videoUrl"));
                            // 处理图片中的标签
                            JSONArray tags_arr = (JSONArray) extractValue(attachObjects, "JSONArray", "tags");
                            List<HashMap<String, Object>> list_tags_arr = new ArrayList<HashMap<String, Object>>();
                            if (tags_arr != null && tags_arr.length() > 0) {
                                for (int t = 0; t < tags_arr.length(); t++) {
                                    HashMap<String, Object> tags_arr_map = new HashMap<String, Object>();
                                    JSONObject tagsArrObject = tags_arr.getJSONObject(t);
                                    tags_arr_map.put("tagid", extractValue(tagsArrObject, "String", "tagid"));
                                    tags_arr_map.put("tagname", extractValue(tagsArrObject, "String", "tagname"));
                                    tags_arr_map.put("x", extractValue(tagsArrObject, "String", "x"));
                                    tags_arr_map.put("y", extractValue(tagsArrObject, "String", "y"));
                                    tags_arr_map.put("direction", extractValue(tagsArrObject, "String", "direction"));
                                    // isAct is the one tag field with a fixed fallback: absent or
                                    // JSON null gives "0", otherwise the value is trimmed of
                                    // surrounding whitespace. For example, " 1 " is stored as "1".
                                    // The other tag fields get no such default.
                                    String v = tagsArrObject.isNull("isAct") ? "0" : tagsArrObject.getString("isAct").trim();
                                    tags_arr_map.put("isAct", v);
                                    list_tags_arr.add(tags_arr_map);
                                }
                            }
                            // Every attachment gets a tags_arr list, which is empty when the image
                            // has no tags.
                            attachs_arr_map.put("tags_arr", list_tags_arr);
                            attachs_arr.add(attachs_arr_map);
                        }
                    }
                }
                // Attachments keep response order, and each is a map of attachment, videoUrl and
                // tags_arr.
                map.put("attachs_arr", attachs_arr);

                // 处理 post 列表
                List<HashMap<String, Object>> post_arr = new ArrayList<HashMap<String, Object>>();
                if (jsonObj != null) {
                    // Each reply becomes one map. The keys built here are repeated for heartpost
                    // below, so both lists can be read by the same code.
                    JSONArray post_arr_move = (JSONArray) extractValue(jsonObj, "JSONArray", "post");
                    if (post_arr_move != null && post_arr_move.length() > 0) {
                        for (int i = 0; i < post_arr_move.length(); i++) {
                            HashMap<String, Object> post_arr_map = new HashMap<String, Object>();
                            JSONObject postObjects = post_arr_move.getJSONObject(i);
                            post_arr_map.put("pid", extractValue(postObjects, "String", "pid"));
                            post_arr_map.put("author", extractValue(postObjects, "String", "author"));
                            post_arr_map.put("uid", extractValue(postObjects, "String", "uid"));
                            post_arr_map.put("uname", extractValue(postObjects, "String", "uname"));
                            post_arr_map.put("message", extractValue(postObjects, "String", "message"));
                            post_arr_map.put("dateline", extractValue(postObjects, "String", "dateline"));
                            post_arr_map.put("isheart", extractValue(postObjects, "String", "isheart"));
                            post_arr_map.put("avatar", extractValue(postObjects, "String", "avatar"));
                            post_arr_map.put("approves", extractValue(postObjects, "String", "approves"));
                            post_arr_map.put("isSupport", extractValue(postObjects, "String", "isSupport"));
                            // achieve_list is put for every reply, even when the reply has no
                            // achieve array.
                            List<HashMap<String, Object>> achieveList = new ArrayList<HashMap<String, Object>>();
                            if (postObjects != null) {
                                JSONArray achieveArr = (JSONArray) extractValue(postObjects, "JSONArray", "achieve");
                                if (achieveArr != null && achieveArr.length() > 0) {
                                    for (int a = 0; a < achieveArr.length(); a++) {
                                        HashMap<String, Object> acmap = new HashMap<String, Object>();
                                        JSONObject acObject = achieveArr.getJSONObject(a);
                                        acmap.put("title", extractValue(acObject, "String", "title"));
                                        acmap.put("titleImage", extractValue(acObject, "String", "titleImage"));
                                        acmap.put("grade", extractValue(acObject, "String", "grade"));
                                        acmap.put("gradeImage", extractValue(acObject, "String", "gradeImage"));
                                        // ruleText and differText come from a nested message
                                        // object. When it is missing, both are set to empty
                                        // strings, so every achievement map always has these two
                                        // keys.
                                        JSONObject messageObject = (JSONObject) extractValue(acObject, "JSONObject", "message");
                                        if (messageObject != null) {
                                            acmap.put("ruleText", extractValue(messageObject, "String", "ruleText"));
                                            acmap.put("differText", extractValue(messageObject, "String", "differText"));
                                        } else {
                                            acmap.put("ruleText", "");
                                            acmap.put("differText", "");
                                        }
                                        achieveList.add(acmap);
                                    }
                                }
                            }
                            post_arr_map.put("achieve_list", achieveList);
                            // 处理主题被推荐使用的标签
                            JSONObject honorObject = (JSONObject) extractValue(postObjects, "JSONObject", "honor");
                            List<String> list = new ArrayList<String>();
                            if (honorObject != null) {
                                JSONArray iconArr = (JSONArray) extractValue(honorObject, "JSONArray", "icon");
                                if (iconArr != null && iconArr.length() > 0) {
                                    for (int h = 0; h < iconArr.length(); h++) {
                                        list.add(iconArr.getString(h));
                                    }
                                }
                            }
                            // This url is read from the reply object itself, not from its honor
                            // object.
                            post_arr_map.put("url", (String) extractValue(postObjects, "String", "url"));
                            post_arr_map.put("honorList", list);

                            // 处理等级
                            if (postObjects != null) {
                                // level is a nested object, and only its inner "level" field is
                                // kept. A missing level object stores "" so the key is always
                                // present.
                                JSONObject mUMadel = (JSONObject) extractValue(postObjects, "JSONObject", "level");
                                if (mUMadel != null) {
                                    Object levels = extractValue(mUMadel, "String", "level");
                                    post_arr_map.put("level", levels);
                                } else {
                                    post_arr_map.put("level", "");
                                }

                            } else {
                                post_arr_map.put("level", "");
                            }

                            // 获取 主题竞价悬赏
                            JSONArray dibsRecordArray = (JSONArray) extractValue(postObjects, "JSONArray", "dibsRecord");
                            ArrayList<HashMap<String, Object>> dibsRecordList = new ArrayList<HashMap<String, Object>>();
                            if (dibsRecordArray != null && dibsRecordArray.length() > 0) {
                                for (int j = 0; j < dibsRecordArray.length(); j++) {
                                    HashMap<String, Object> dibsRecordMap = new HashMap<String, Object>();
                                    JSONObject dibsRecordObjects = dibsRecordArray.getJSONObject(j);
                                    dibsRecordMap.put("avatar", extractValue(dibsRecordObjects, "String", "avatar"));
                                    dibsRecordMap.put("uname", extractValue(dibsRecordObjects, "String", "uname"));
                                    dibsRecordMap.put("amount", extractValue(dibsRecordObjects, "String", "amount"));
                                    dibsRecordList.add(dibsRecordMap);
                                }
                            }
                            post_arr_map.put("dibsRecord", dibsRecordList);

                            // 获取主题 哈帮记录
                            JSONArray goldRecordArray = (JSONArray) extractValue(postObjects, "JSONArray", "goldRecord");
                            ArrayList<HashMap<String, Object>> goldRecordList = new ArrayList<HashMap<String, Object>>();
                            if (goldRecordArray != null && goldRecordArray.length() > 0) {
                                for (int j = 0; j < goldRecordArray.length(); j++) {
                                    HashMap<String, Object> goldRecordMap = new HashMap<String, Object>();
                                    JSONObject goldRecordObjects = goldRecordArray.getJSONObject(j);
                                    goldRecordMap.put("avatar", extractValue(goldRecordObjects, "String", "avatar"));
                                    goldRecordMap.put("uname", extractValue(goldRecordObjects, "String", "uname"));
                                    goldRecordMap.put("amount", extractValue(goldRecordObjects, "String", "amount"));
                                    goldRecordList.add(goldRecordMap);
                                }
                            }
                            post_arr_map.put("goldRecord", goldRecordList);
                            // 获取优惠券
                            JSONArray couponRecordArray = (JSONArray) extractValue(postObjects, "JSONArray", "couponRecord");
                            ArrayList<HashMap<String, Object>> couponRecordList = new ArrayList<HashMap<String, Object>>();
                            if (couponRecordArray != null && couponRecordArray.length() > 0) {
                                for (int j = 0; j < couponRecordArray.length(); j++) {
                                    HashMap<String, Object> couponRecordMap = new HashMap<String, Object>();
                                    JSONObject couponRecordObjects = couponRecordArray.getJSONObject(j);
                                    couponRecordMap.put("avatar", extractValue(couponRecordObjects, "String", "avatar"));
                                    couponRecordMap.put("uname", extractValue(couponRecordObjects, "String", "uname"));
                                    couponRecordMap.put("coupon_name", extractValue(couponRecordObjects, "String", "coupon_name"));
                                    couponRecordMap.put("prizes", extractValue(couponRecordObjects, "String", "prizes"));
                                    couponRecordMap.put("tagid", extractValue(couponRecordObjects, "String", "tagid"));
                                    couponRecordList.add(couponRecordMap);
                                }
                            }
                            post_arr_map.put("couponRecord", couponRecordList);
                            // A reply is added only after all of its nested lists are built. An
                            // exception part-way through therefore never leaves a half-built entry
                            // behind in the returned map.
                            post_arr.add(post_arr_map);
                        }
                    }
                }
                map.put("post_arr", post_arr);

                // heartpost entries use exactly the same keys as post_arr entries: pid through
                // couponRecord. Change both together to keep consumers uniform.
                List<HashMap<String, Object>> heartpost = new ArrayList<HashMap<String, Object>>();
                if (jsonObj != null) {
                    JSONArray post_arr_move = (JSONArray) extractValue(jsonObj, "JSONArray", "heartpost");
                    if (post_arr_move != null && post_arr_move.length() > 0) {
                        for (int i = 0; i < post_arr_move.length(); i++) {
                            HashMap<String, Object> post_arr_map = new HashMap<String, Object>();
                            JSONObject postObjects = post_arr_move.getJSONObject(i);
                            post_arr_map.put("pid", extractValue(postObjects, "String", "pid"));
                            post_arr_map.put("author", extractValue(postObjects, "String", "author"));
                            post_arr_map.put("uid", extractValue(postObjects, "String", "uid"));
                            post_arr_map.put("uname", extractValue(postObjects, "String", "uname"));
                            post_arr_map.put("message", extractValue(postObjects, "String", "message"));
                            post_arr_map.put("dateline", extractValue(postObjects, "String", "dateline"));
                            post_arr_map.put("isheart", extractValue(postObjects, "String", "isheart"));
                            post_arr_map.put("avatar", extractValue(postObjects, "String", "avatar"));
                            post_arr_map.put("approves", extractValue(postObjects, "String", "approves"));
                            post_arr_map.put("isSupport", extractValue(postObjects, "String", "isSupport"));
                            List<HashMap<String, Object>> achieveList = new ArrayList<HashMap<String, Object>>();
                            if (postObjects != null) {
                                JSONArray achieveArr = (JSONArray) extractValue(postObjects, "JSONArray", "achieve");
                                if (achieveArr != null && achieveArr.length() > 0) {
                                    for (int a = 0; a < achieveArr.length(); a++) {
                                        HashMap<String, Object> acmap = new HashMap<String, Object>();
                                        JSONObject acObject = achieveArr.getJSONObject(a);
                                        acmap.put("title", extractValue(acObject, "String", "title"));
                                        acmap.put("titleImage", extractValue(acObject, "String", "titleImage"));
                                        acmap.put("grade", extractValue(acObject, "String", "grade"));
                                        acmap.put("gradeImage", extractValue(acObject, "String", "gradeImage"));
                                        JSONObject messageObject = (JSONObject) extractValue(acObject, "JSONObject", "message");
                                        if (messageObject != null) {
                                            acmap.put("ruleText", extractValue(messageObject, "String", "ruleText"));
                                            acmap.put("differText", extractValue(messageObject, "String", "differText"));
                                        } else {
                                            acmap.put("ruleText", "");
                                            acmap.put("differText", "");
                                        }
                                        achieveList.add(acmap);
                                    }
                                }
                            }
                            post_arr_map.put("achieve_list", achieveList);
                            // 处理主题被推荐使用的标签
                            JSONObject honorObject = (JSONObject) extractValue(postObjects, "JSONObject", "honor");
                            List<String> list = new ArrayList<String>();
                            if (honorObject != null) {
                                JSONArray iconArr = (JSONArray) extractValue(honorObject, "JSONArray", "icon");
                                if (iconArr != null && iconArr.length() > 0) {
                                    for (int h = 0; h < iconArr.length(); h++) {
                                        list.add(iconArr.getString(h));
                                    }
                                }
                            }
                            post_arr_map.put("url", (String) extractValue(honorObject, "String", "url"));
                            // honorList is collected from the reply's honor icons in response
                            // order, and is empty when there is no honor object.
                            post_arr_map.put("honorList", list);

                            if (postObjects != null) {
                                JSONObject mUMadel = (JSONObject) extractValue(postObjects, "JSONObject", "level");
                                if (mUMadel != null) {
                                    Object levels = extractValue(mUMadel, "String", "level");
                                    post_arr_map.put("level", levels);
                                } else {
                                    post_arr_map.put("level", "");
                                }

                            } else {
                                post_arr_map.put("level", "");
                            }

                            // 获取 主题竞价悬赏
                            JSONArray dibsRecordArray = (JSONArray) extractValue(postObjects, "JSONArray", "dibsRecord");
                            ArrayList<HashMap<String, Object>> dibsRecordList = new ArrayList<HashMap<String, Object>>();
                            if (dibsRecordArray != null && dibsRecordArray.length() > 0) {
                                for (int j = 0; j < dibsRecordArray.length(); j++) {
                                    HashMap<String, Object> dibsRecordMap = new HashMap<String, Object>();
                                    JSONObject dibsRecordObjects = dibsRecordArray.getJSONObject(j);
                                    dibsRecordMap.put("avatar", extractValue(dibsRecordObjects, "String", "avatar"));
                                    dibsRecordMap.put("uname", extractValue(dibsRecordObjects, "String", "uname"));
                                    dibsRecordMap.put("amount", extractValue(dibsRecordObjects, "String", "amount"));
                                    dibsRecordList.add(dibsRecordMap);
                                }
                            }
                            post_arr_map.put("dibsRecord", dibsRecordList);

                            // 获取主题 哈帮记录
                            JSONArray goldRecordArray = (JSONArray) extractValue(postObjects, "JSONArray", "goldRecord");
                            ArrayList<HashMap<String, Object>> goldRecordList = new ArrayList<HashMap<String, Object>>();
                            if (goldRecordArray != null && goldRecordArray.length() > 0) {
                                for (int j = 0; j < goldRecordArray.length(); j++) {
                                    HashMap<String, Object> goldRecordMap = new HashMap<String, Object>();
                                    JSONObject goldRecordObjects = goldRecordArray.getJSONObject(j);
                                    goldRecordMap.put("avatar", extractValue(goldRecordObjects, "String", "avatar"));
                                    goldRecordMap.put("uname", extractValue(goldRecordObjects, "String", "uname"));
                                    goldRecordMap.put("amount", extractValue(goldRecordObjects, "String", "amount"));
                                    goldRecordList.add(goldRecordMap);
                                }
                            }
                            post_arr_map.put("goldRecord", goldRecordList);
                            // 获取优惠券
                            JSONArray couponRecordArray = (JSONArray) extractValue(postObjects, "JSONArray", "couponRecord");
                            ArrayList<HashMap<String, Object>> couponRecordList = new ArrayList<HashMap<String, Object>>();
                            if (couponRecordArray != null && couponRecordArray.length() > 0) {
                                for (int j = 0; j < couponRecordArray.length(); j++) {
                                    HashMap<String, Object> couponRecordMap = new HashMap<String, Object>();
                                    JSONObject couponRecordObjects = couponRecordArray.getJSONObject(j);
                                    couponRecordMap.put("avatar", extractValue(couponRecordObjects, "String", "avatar"));
                                    couponRecordMap.put("uname", extractValue(couponRecordObjects, "String", "uname"));
                                    couponRecordMap.put("coupon_name", extractValue(couponRecordObjects, "String", "coupon_name"));
                                    couponRecordMap.put("prizes", extractValue(couponRecordObjects, "String", "prizes"));
                                    couponRecordMap.put("tagid", extractValue(couponRecordObjects, "String", "tagid"));
                                    couponRecordList.add(couponRecordMap);
                                }
                            }
                            post_arr_map.put("couponRecord", couponRecordList);
                            heartpost.add(post_arr_map);
                        }
                    }
                }
                map.put("heartpost", heartpost);

                // isluckybag and lid are put only when luckybag is present. Without it, these keys
                // are absent from the map, unlike threadPerm and postPerm, which always carry
                // their keys.
                JSONObject luckybag = (JSONObject) extractValue(jsonObj, "JSONObject", "luckybag");
                if (luckybag != null) {
                    map.put("isluckybag", extractValue(luckybag, "String", "isluckybag"));
                    map.put("lid", extractValue(luckybag, "String", "lid"));
                }

                map.put("isim", extractValue(jsonObj, "String", "isim"));
                map.put("isGag", extractValue(jsonObj, "String", "isGag"));

                JSONObject threadPerm = (JSONObject) extractValue(jsonObj, "JSONObject", "threadPerm");
                // Both branches put the same seven keys. A missing threadPerm object yields "" for
                // each, so callers can read any permission without a presence check.
                Map threPm = new HashMap();
                if (threadPerm != null) {
                    // Each permission value is cast to String. A non-String value throws, and the
                    // whole result becomes null.
                    threPm.put("isDel", (String) extractValue(threadPerm, "String", "isDel"));
                    threPm.put("isReward", (String) extractValue(threadPerm, "String", "isReward"));
                    threPm.put("isHidePost", (String) extractValue(threadPerm, "String", "isHidePost"));
                    threPm.put("lock", (String) extractValue(threadPerm, "String", "lock"));
                    threPm.put("location", (String) extractValue(threadPerm, "String", "location"));
                    threPm.put("isRecommendIndex", (String) extractValue(threadPerm, "String", "isRecommendIndex"));
                    threPm.put("isRecommendTag", (String) extractValue(threadPerm, "String", "isRecommendTag"));
                } else {
                    threPm.put("isDel", "");
                    threPm.put("isReward", "");
                    threPm.put("isHidePost", "");
                    threPm.put("lock", "");
                    threPm.put("location", "");
                    threPm.put("isRecommendIndex", "");
                    threPm.put("isRecommendTag", "");
                }

                map.put("threadPerm", threPm);

                JSONObject postPerm = (JSONObject) extractValue(jsonObj, "JSONObject", "postPerm");
                // Like threadPerm, this map always holds isPostDel, isReward and isSetHeart, set
                // to "" when postPerm is absent.
                Map postPm = new HashMap();
                if (postPerm != null) {
                    postPm.put("isPostDel", (String) extractValue(postPerm, "String", "isPostDel"));
                    postPm.put("isReward", (String) extractValue(postPerm, "String", "isReward"));
                    postPm.put("isSetHeart", (String) extractValue(postPerm, "String", "isSetHeart"));
                } else {
                    postPm.put("isPostDel", "");
                    postPm.put("isReward", "");
                    postPm.put("isSetHeart", "");
                }
                map.put("postPerm", postPm);

            } else {
                // Any status other than 1 ends here with no map, even if the response has content.
                map = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
            // Only the exception text is logged. The caller sees nothing but the null return.
            LogUtils.log("/////////////", e.toString());
            // Reset to null so a map already partly filled before the exception is never returned.
            map = null;
        }
        return map;
    }

}
