package com.garviria.api;

import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.modle.TagInfo;
import com.garviria.modle.TagItem;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析Json数据用来处理从后台服务器请求到的json数据封装为list供应用程序使用
 */
public class ResponseParser {

    private String analysisTag = "AnalysisData";

    public static ResponseParser instance;

    /**
     * 解析content中的标签数据
     *
     * @param obj json字符串
     * @param tag 为1时同时解析uses字段
     * @return 实体列表，请求失败或出错时为null
     */
    public List<TagItem> parseTagItems(String obj, int tag) {
        // Returns null both when status is not 1 and when anything throws. On status 1 it always
        // returns a list, which is empty when content is absent. If extractValue gives null for
        // status, the Integer unboxing throws and the catch below turns that into null as well.
        try {
            JSONObject jsonObj = new JSONObject(obj);
            int status = (Integer) extractValue(jsonObj, "int", "status");
            String msg = (String) extractValue(jsonObj, "String", "msg");
            List<TagItem> tagItems = new ArrayList<TagItem>();

            if (status == 1) {
                JSONArray jsonArray = (JSONArray) extractValue(jsonObj,
                        "JSONArray", "content");
                if (null != jsonArray) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TagItem item = new TagItem();
                        // jsonObj is reused for each element, so the top-level response is no
                        // longer reachable after the loop. Nothing after the loop reads it.
                        jsonObj = jsonArray.getJSONObject(i);
                        item.setTagid((String) extractValue(jsonObj,
                                "String", "tagid"));
                        item.setTagname((String) extractValue(jsonObj,
                                "String", "tagname"));
                        // uses is read only when tag is 1. For any other value the item's uses
                        // field is left unset.
                        if (tag == 1) {
                            item.setUses((String) extractValue(jsonObj,
                                    "String", "uses"));
                        }
                        // The server's isAct field is stored as the tag type.
                        item.setTagType((String) extractValue(jsonObj,
                                "String", "isAct"));
                        item.setIcon((String) extractValue(jsonObj,
                                "String", "icon"));
                        tagItems.add(item);
                    }
                }
                return tagItems;
            }
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * 解析标签列表及每个标签下的帖子
     *
     * @param obj 传入的json对象
     * @return 实体列表，请求失败或出错时为null
     */
    public List<TagItem> parseTagItemsWithCommunities(JSONObject obj) {
        // Same contract as parseTagItems: null on a status other than 1 or on any exception. Here
        // content is an object that holds tagList, not an array.
        try {
            int status = (Integer) extractValue(obj, "int", "status");
            String msg = (String) extractValue(obj, "String", "msg");
            if (status == 1) {
                List<TagItem> tagItems = new ArrayList<TagItem>();
                JSONObject jsonObj = (JSONObject) extractValue(obj,
                        "JSONObject", "content");
                if (null != jsonObj) {
                    JSONArray jsonArray = (JSONArray) extractValue(jsonObj,
                            "JSONArray", "tagList");
                    if (null != jsonArray) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                TagItem item = new TagItem();
                                jsonObj = jsonArray.getJSONObject(i);
                                item.setTagid((String) extractValue(jsonObj,
                                        "String", "tagid"));
                                item.setTagname((String) extractValue(jsonObj,
                                        "String", "tagname"));
                                item.setUses((String) extractValue(jsonObj,
                                        "String", "uses"));

                                // Each tag carries its own list of posts, and only tid and
                                // attachment are taken from each post.
                                JSONArray array = (JSONArray) extractValue(
                                        jsonObj, "JSONArray", "list");
                                List<CommunityModle> modles = new ArrayList<CommunityModle>();
                                if (null != array)
                                    if (array.length() > 0) {
                                        for (int k = 0; k < array.length(); k++) {
                                            CommunityModle modle = new CommunityModle();
                                            JSONObject jsonObject = array
                                                    .getJSONObject(k);
                                            modle.setTid((String) extractValue(
                                                    jsonObject, "String",
                                                    "tid"));
                                            modle.setAttachment((String) extractValue(
                                                    jsonObject, "String",
                                                    "attachment"));
                                            modles.add(modle);
                                        }
                                    }
                                // Every tag gets a hot list, so callers need no null check on it.
                                // The list is empty when list is missing or empty.
                                item.setHotlist(modles);

                                tagItems.add(item);
                            }
                        }
                    }
                }
                return tagItems;
            }
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.log("/////////////", e.toString());

        }
        return null;
    }

    /**
     * 解析标签图标数据
     *
     * @param obj json数据
     * @return 实体列表，出错时为null
     */
    public ArrayList<TagItem> parseTagIcons(JSONObject obj) {
        // Unlike the two parsers above, a status other than 1 returns an empty list. Null comes
        // back only when parsing throws.
        try {
            int status = (Integer) extractValue(obj, "int", "status");
            String msg = (String) extractValue(obj, "String", "msg");
            ArrayList<TagItem> itemList = new ArrayList<TagItem>();
            if (status == 1) {
                JSONArray contArray = (JSONArray) extractValue(obj,
                        "JSONArray", "content");
                if (contArray != null) {
                    if (contArray.length() > 0) {
                        for (int i = 0; i < contArray.length(); i++) {
                            TagItem item = new TagItem();
                            JSONObject object = contArray.getJSONObject(i);
                            item.setTagid((String) extractValue(object,
                                    "String", "tagid"));
                            item.setTagname((String) extractValue(object,
                                    "String", "tagname"));
                            item.setIcon((String) extractValue(object,
                                    "String", "icon"));
                            itemList.add(item);
                        }
                    }
                }
            }
            return itemList;
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.log("/////", e.toString());
        }
        return null;
    }

    /**
     * 获取我的粉丝、我的关注、我的话题数据
     *
     * @param obj  json数据
     * @param type 数据类型
     * @return List<Hashmap<String 数据名称, Object 数据>>
     */
    public List<HashMap<String, Object>> parseUserList(JSONObject obj, String type) {
        // type chooses the array: "myfans" reads fans, "myfollows" reads follows, "mytopic" reads
        // mytopic. Any other value leaves followArray null, giving an empty list. A null type
        // throws at the first equals, so the method returns null.
        try {
            int status = (Integer) extractValue(obj, "int", "status");
            String msg = (String) extractValue(obj, "String", "msg");
            if (status == 1) {
                JSONArray followArray = null;
                List<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
                if (type.equals("myfans")) {
                    followArray = (JSONArray) extractValue(obj,
                            "JSONArray", "fans");
                } else if (type.equals("myfollows")) {
                    followArray = (JSONArray) extractValue(obj,
                            "JSONArray", "follows");
                } else if (type.equals("mytopic")) {
                    followArray = (JSONArray) extractValue(obj,
                            "JSONArray", "mytopic");
                }

                if (null != followArray) {
                    if (followArray.length() > 0) {
                        for (int i = 0; i < followArray.length(); i++) {
                            HashMap<String, Object> map;
                            map = new HashMap<String, Object>();
                            JSONObject userObj = followArray.getJSONObject(i);
                            map.put("uid", extractValue(userObj,
                                    "String", "uid"));
                            map.put("uname", extractValue(userObj,
                                    "String", "uname"));
                            map.put("avatar", extractValue(userObj,
                                    "String", "avatar"));
                            // Topic entries skip the honor block, so their maps have no url or
                            // honorList keys. Fan and follow entries always get a honorList, empty
                            // when honor or its icon array is missing.
                            if (!"mytopic".equals(type)) {

                                JSONObject honor = (JSONObject) extractValue(
                                        userObj, "JSONObject", "honor");
                                List<String> honorUrl = new ArrayList<String>();
                                if (honor != null) {
                                    JSONArray array = null;
                                    array = (JSONArray) extractValue(honor,
                                            "JSONArray", "icon");

                                    if (null != array) {
                                        if (array.length() > 0) {
                                            for (int j = 0; j < array.length(); j++) {
                                                // Icon URLs are kept in the order the server sends
                                                // them.
                                                honorUrl.add(array.getString(j));
                                            }
                                        }
                                    }
                                }
                                map.put("url", (String) extractValue(honor,
                                        "String", "url"));
                                map.put("honorList", honorUrl);
                            }
                            if (type.equals("myfollows")) {
                                map.put("isFollow", extractValue(userObj,
                                        "String", "isFollow"));
                            } else {
                                map.put("isFollow", extractValue(userObj,
                                        "String", "isFollow"));
                            }
                            users.add(map);

                        }
                    }
                }
                return users;
            }
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * 解析content中tagList的标签数据
     *
     * @param obj 标签的json数据
     * @return List<Hashmap<String 字段名称，Object 字段内容>>
     */
    public List<HashMap<String, Object>> parseTagMaps(JSONObject obj) {
        // The list is created before the try, so this method never returns null. A status other
        // than 1 gives an empty list. If an exception hits midway, the tags added before it are
        // still returned.
        List<HashMap<String, Object>> tagMaps = new ArrayList<HashMap<String, Object>>();
        try {
            int status = (Integer) extractValue(obj, "int", "status");
            String msg = (String) extractValue(obj, "String", "msg");

            if (status == 1) {
                JSONObject jsonObject = (JSONObject) extractValue(obj, "JSONObject",
                        "content");
                if (null != jsonObject) {
                    JSONArray jsonArray = (JSONArray) extractValue(jsonObject, "JSONArray",
                            "tagList");
                    if (null != jsonArray) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                HashMap<String, Object> tagItem = new HashMap<String, Object>();
                                tagItem.put("tagid", extractValue(jsonObject, "String",
                                        "tagid"));
                                tagItem.put("tagname", extractValue(jsonObject, "String",
                                        "tagname"));
                                tagItem.put("icon", extractValue(jsonObject, "String",
                                        "icon"));
                                tagItem.put("uses", extractValue(jsonObject, "String",
                                        "uses"));
                                tagMaps.add(tagItem);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return tagMaps;
    }

    /**
     * 解析我关注的标签Json数据
     *
     * @param obj 我关注的标签的json数据
     * @return List<Hashmap<String 字段名称，Object 字段内容>>
     */
    public List<HashMap<String, Object>> parseFollowTags(JSONObject obj) {
        // Same contract as parseTagItems: a list on status 1 (empty when followTags is absent),
        // otherwise null.
        try {
            int status = (Integer) extractValue(obj, "int", "status");
            String msg = (String) extractValue(obj, "String", "msg");
            if (status == 1) {
                List<HashMap<String, Object>> tags = new ArrayList<HashMap<String, Object>>();
                JSONArray jsonArray = (JSONArray) extractValue(obj,
                        "JSONArray", "followTags");
                if (null != jsonArray) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, Object> tagItem = new HashMap<String, Object>();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            tagItem.put("tagid", extractValue(jsonObject,
                                    "String", "tagid"));
                            tagItem.put("tagname", extractValue(jsonObject,
                                    "String", "tagname"));
                            tagItem.put("icon", extractValue(jsonObject,
                                    "String", "icon"));
                            tagItem.put("isFollow", extractValue(jsonObject,
                                    "String", "isFollow"));
                            tags.add(tagItem);
                        }
                    }
                }
                return tags;
            }
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * 解析谁赞过的数据，获取点赞人的昵称，头像等数据
     *
     * @param obj，json数据
     * @return List<Hashmap<String 字段名称，Object 字段内容>>
     */
    public List<HashMap<String, Object>> parseNiceUsers(JSONObject obj,
                                                        String type) {
        // Like parseTagMaps, this never returns null. On failure it returns the users parsed up to
        // that point.
        List<HashMap<String, Object>> niceUsers = new ArrayList<HashMap<String, Object>>();
        try {
            int status = (Integer) extractValue(obj, "int", "status");
            String msg = (String) extractValue(obj, "String", "msg");
            if (status == 1) {
                JSONArray jsonArray = null;

                // nice is read for every type and then replaced for reward_reply. For that type
                // the nice array is ignored even when rewardPostList is missing, which leaves an
                // empty list.
                jsonArray = (JSONArray) extractValue(obj,
                        "JSONArray", "nice");

                if ("reward_reply".equals(type)) {
                    jsonArray = (JSONArray) extractValue(obj, "JSONArray",
                            "rewardPostList");
                }

                if (null != jsonArray) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            map.put("uid", extractValue(jsonObject,
                                    "String", "uid"));
                            map.put("uname", extractValue(jsonObject,
                                    "String", "uname"));
                            map.put("avatar", extractValue(jsonObject,
                                    "String", "avatar"));
                            map.put("isFollow", extractValue(jsonObject,
                                    "String", "isFollow"));
                            JSONObject honor = (JSONObject) extractValue(
                                    jsonObject, "JSONObject", "honor");
                            List<String> honorUrl = new ArrayList<String>();
                            if (honor != null) {
                                JSONArray array = null;
                                array = (JSONArray) extractValue(honor,
                                        "JSONArray", "icon");

                                if (null != array) {
                                    if (array.length() > 0) {
                                        for (int j = 0; j < array.length(); j++) {
                                            honorUrl.add(array.getString(j));
                                        }
                                    }
                                }
                            }
                            // url is put for every user, beside the honorList built above.
                            map.put("url", (String) extractValue(honor,
                                    "String", "url"));
                            map.put("honorList", honorUrl);
                            niceUsers.add(map);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return niceUsers;
    }

    /**
     * 解析标签服务返回的json数据.<br />
     * 参数 json 表示json数据 <br />
     * 返回当前标签的信息，标签下的帖子列表，推荐信息及相关标签 <br />
     *
     * @param json json数据
     * @return 请求失败或出错时为null
     */
    public HashMap<String, Object> parseTagDetail(JSONObject json) {
        // Any exception anywhere, even in one post or one related tag, discards the whole result
        // and returns null; there is never a partial detail map. On success the map has tagInfo,
        // list, recommond and relateTagList. isShow is added only when content is present.
        try {
            int status = (Integer) extractValue(json, "int", "status");
            String msg = (String) extractValue(json, "String", "msg");
            if (status == 1) {
                HashMap<String, Object> result = new HashMap<String, Object>();
                // tagInfoModle always goes into the result. When tagInfo is absent, its fields are
                // simply left unset.
                TagInfo tagInfoModle = new TagInfo();
                List<CommunityModle> result2 = new ArrayList<CommunityModle>();
                JSONObject object = (JSONObject) extractValue(json,
                        "JSONObject", "content");
                JSONObject jobject = null;
                JSONArray array = null;

                if (null != object) {
                    result.put("isShow",
                            extractValue(object, "String", "isShow"));
                    // isNull is true both for a missing key and for an explicit JSON null, so both
                    // cases are treated alike here and in the field reads below.
                    jobject = object.isNull("tagInfo") ? null : object
                            .getJSONObject("tagInfo");
                    if (jobject != null) {
                        // A missing or null string field becomes "", and a present one is trimmed.
                        // Callers can therefore compare against "" without a null check. The same
                        // pattern repeats for the post fields below.
                        tagInfoModle
                                .setTagid(jobject.isNull("tagid") ? "" : jobject
                                        .getString("tagid").toString()
                                        .trim());
                        tagInfoModle
                                .setTagname(jobject.isNull("tagname") ? ""
                                        : jobject.getString("tagname")
                                        .toString().trim());
                        tagInfoModle.setTagfollow((String) extractValue(
                                jobject, "String", "tag_follow"));
                        tagInfoModle
                                .setTagmessage(jobject.isNull("tagmessage") ? ""
                                        : jobject.getString("tagmessage")
                                        .toString().trim());
                        tagInfoModle
                                .setUses(jobject.isNull("uses") ? "" : jobject
                                        .getString("uses").toString()
                                        .trim());
                        tagInfoModle
                                .setIsAct(jobject.isNull("isAct") ? "" : jobject
                                        .getString("isAct").toString()
                                        .trim());
                        tagInfoModle
                                .setBackground_image(jobject
                                        .isNull("background_image") ? ""
                                        : jobject
                                        .getString("background_image")
                                        .toString().trim());
                        tagInfoModle.setThreads((String) extractValue(jobject,
                                "String", "threads"));
                    }

                    // A missing list leaves result2 empty, but the result is still returned with
                    // the other sections.
                    array = object.isNull("list") ? null : object
                            .getJSONArray("list");
                    if (null != array) {
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                CommunityModle modle = new CommunityModle();
                                JSONObject json2 = array.getJSONObject(i);
                                // Every post parsed here is tagged "action_top", whatever its own
                                // type field says.
                                modle.setTagListType("action_top");
                                modle.setTid(json2.isNull("tid") ? "" : json2
                                        .getString("tid").toString().trim());
                                modle.setType(json2.isNull("type") ? "" : json2
                                        .getString("type").toString().trim());
                                modle.setMessage(json2.isNull("message") ? ""
                                        : json2.getString("message").toString()
                                        .trim());
                                modle.setDateline(json2.isNull("dateline") ? ""
                                        : json2.getString("dateline").toString()
                                        .trim());
                                modle.setUid(json2.isNull("uid") ? "" : json2
                                        .getString("uid").toString().trim());
                                modle.setUname(json2.isNull("uname") ? "" : json2
                                        .getString("uname").toString().trim());
                                modle.setViews(json2.isNull("views") ? "" : json2
                                        .getString("views").toString().trim());
                                modle.setReplies(json2.isNull("replies") ? ""
                                        : json2.getString("replies").toString()
                                        .trim());
                                modle.setApproves(json2.isNull("approves") ? ""
                                        : json2.getString("approves").toString()
                                        .trim());
                                // follow and populars are read with getInt. A numeric string such
                                // as "3" is accepted and stored as "3". A non-numeric value
                                // throws, and through the outer catch the whole method returns
                                // null.
                                modle.setFollow(json2.isNull("follow") ? ""
                                        : String.valueOf(json2.getInt("follow")));
                                modle.setPopulars(json2.isNull("populars") ? ""
                                        : String.valueOf(json2
                                        .getInt("populars")));
                                modle.setIsnice(json2.isNull("isnice") ? ""
                                        : String.valueOf(json2
                                        .getString("isnice")));
                                modle.setTip(json2.isNull("tip") ? "" : json2
                                        .getString("tip").toString().trim());
                                modle.setAvatar(json2.isNull("avatar") ? ""
                                        : json2.getString("avatar").toString()
                                        .trim());
                                modle.setRankIcon(json2.isNull("rankIcon") ? ""
                                        : json2.getString("rankIcon")
                                        .toString().trim());
                                /* 提取附件中的标签列表 */
                                List<TagItem> items = new ArrayList<TagItem>();
                                // When attachs is missing, attachment and attach_count stay unset
                                // and the post gets an empty tag list.
                                JSONObject tagsArray = json2.isNull("attachs") ? null
                                        : json2.getJSONObject("attachs");
                                if (tagsArray != null) {
                                    modle.setAttachment(tagsArray
                                            .isNull("attachment") ? ""
                                            : tagsArray.getString(
                                            "attachment").toString()
                                            .trim());
                                    modle.setAttach_count(tagsArray
                                            .isNull("attach_count") ? ""
                                            : tagsArray.getString(
                                            "attach_count").toString()
                                            .trim());
                                    JSONArray tags = tagsArray
                                            .isNull("tags") ? null : tagsArray
                                            .getJSONArray("tags");
                                    if (null != tags) {
                                        if (tags.length() > 0) {
                                            for (int j = 0; j < tags.length(); j++) {
                                                TagItem item = new TagItem();
                                                JSONObject tagObject = tags
                                                        .getJSONObject(j);
                                                item.setTagid(tagObject
                                                        .isNull("tagid") ? ""
                                                        : tagObject.getString(
                                                        "tagid").trim());
                                                item.setTagname(tagObject
                                                        .isNull("tagname") ? ""
                                                        : tagObject.getString(
                                                        "tagname").trim());
                                                // A missing or null x leaves the item's x unset. An
                                                // empty or unparseable string sets 0.0: for example
                                                // "0.35" gives 0.35, while "abc" gives 0.0. The
                                                // inner catch keeps one bad coordinate from failing
                                                // the whole response.
                                                if (!tagObject.isNull("x")) {
                                                    String x = tagObject
                                                            .getString("x")
                                                            .trim();
                                                    if (!x.equals("")) {
                                                        try {
                                                            item.setX(Double
                                                                    .valueOf(x));
                                                        } catch (Exception e) {
                                                            item.setX(0.0);
                                                        }
                                                    } else {
                                                        item.setX(0.0);
                                                    }
                                                }
                                                // y follows the same rules as x: left unset when
                                                // missing, 0.0 when empty or unparseable.
                                                if (!tagObject.isNull("y")) {
                                                    String y = tagObject
                                                            .getString("y")
                                                            .trim();
                                                    if (!y.equals("")) {
                                                        try {
                                                            item.setY(Double
                                                                    .valueOf(y));
                                                        } catch (Exception e) {
                                                            item.setY(0.0);
                                                        }
                                                    } else {
                                                        item.setY(0.0);
                                                    }
                                                }
                                                // Unlike the other fields, a missing isAct defaults
                                                // to "0" rather than "".
                                                item.setTagType(tagObject
                                                        .isNull("isAct") ? "0"
                                                        : tagObject.getString(
                                                        "isAct").trim());
                                                item.setDirection(tagObject
                                                        .isNull("direction") ? ""
                                                        : tagObject
                                                        .getString(
                                                                "direction")
                                                        .trim());
                                                items.add(item);
                                            }
                                        }
                                    }
                                }
                                /* 提取成就信息列表 */
                                JSONArray achieve = json2
                                        .isNull("achieve") ? null : json2
                                        .getJSONArray("achieve");
                                List<PersonModle> achieveList = new ArrayList<PersonModle>();
                                if (null != achieve) {
                                    if (achieve.length() > 0) {
                                        for (int k = 0; k < achieve.length(); k++) {
                                            // jobject is reused as scratch here. tagInfo was
                                            // already copied into tagInfoModle above, so
                                            // overwriting it loses nothing. It is reassigned again
                                            // in the relate loop.
                                            jobject = achieve.getJSONObject(k);
                                            PersonModle temp = new PersonModle();
                                            temp.setTitle(jobject.isNull("title") ? ""
                                                    : jobject.getString("title")
                                                    .trim());
                                            temp.setGrade(jobject.isNull("grade") ? ""
                                                    : jobject.getString("grade")
                                                    .trim());
                                            temp.setTitleImage(jobject.isNull("titleImage") ? ""
                                                    : jobject.getString(
                                                    "titleImage").trim());
                                            temp.setGradeImage(jobject.isNull("gradeImage") ? ""
                                                    : jobject.getString(
                                                    "gradeImage").trim());
                                            // ruleText and differText stay unset when an
                                            // achievement has no message object.
                                            JSONObject jobject2 = jobject
                                                    .isNull("message") ? null
                                                    : jobject
                                                    .getJSONObject("message");
                                            if (jobject2 != null) {
                                                temp.setRuleText(jobject2.isNull("ruleText") ? ""
                                                        : jobject2.getString(
                                                        "ruleText")
                                                        .trim());
                                                temp.setDifferText(jobject2
                                                        .isNull("differText") ? ""
                                                        : jobject2.getString(
                                                        "differText")
                                                        .trim());
                                            }
                                            achieveList.add(temp);
                                        }
                                    }
                                }
                                // Every post gets an achievement list, empty when achieve is
                                // missing.
                                modle.setAchieveList(achieveList);
                                // level and grouptitle stay unset when no level object is sent.
                                JSONObject lev = json2.isNull("level") ? null
                                        : json2.getJSONObject("level");
                                if (lev != null) {
                                    modle.setLevel(lev.isNull("level") ? ""
                                            : lev.getString("level").trim());
                                    modle.setGrouptitle(lev.isNull("grouptitle") ? ""
                                            : lev.getString("grouptitle").trim());
                                }
                                modle.setTags(items);
                                result2.add(modle);
                            }
                        }
                    }
                }

                // recommond and relate are always put in the result, as empty lists when the
                // arrays are missing.
                List<HashMap<String, Object>> recommonds = new ArrayList<HashMap<String, Object>>();
                array = (JSONArray) extractValue(object, "JSONArray",
                        "recommond");
                if (null != array) {
                    if (array.length() > 0) {
                        for (int k = 0; k < array.length(); k++) {
                            HashMap<String, Object> recommond = new HashMap<String, Object>();
                            // Each element is cast directly to JSONObject. A non-object element
                            // throws ClassCastException, which the outer catch turns into a null
                            // result.
                            JSONObject bObject = (JSONObject) array.get(k);
                            recommond.put("tid", extractValue(bObject,
                                    "String", "tid"));
                            recommond.put("skiptype", extractValue(bObject,
                                    "String", "skiptype"));
                            recommond.put("infoid", extractValue(bObject,
                                    "String", "infoid"));
                            recommond.put("title", extractValue(bObject,
                                    "String", "title"));
                            recommond.put("type", extractValue(bObject,
                                    "String", "type"));
                            recommond.put("attach", extractValue(bObject,
                                    "String", "attach"));
                            recommonds.add(recommond);
                        }
                    }
                }

                List<HashMap<String, Object>> relatetags = new ArrayList<HashMap<String, Object>>();
                array = (JSONArray) extractValue(object, "JSONArray", "relate");
                if (null != array) {
                    if (array.length() > 0) {
                        for (int k = 0; k < array.length(); k++) {
                            HashMap<String, Object> relateTag = new HashMap<String, Object>();
                            jobject = array.getJSONObject(k);
                            relateTag.put("tagid", (String) extractValue(
                                    jobject, "String", "tagid"));
                            relateTag.put("tagname", (String) extractValue(
                                    jobject, "String", "tagname"));
                            relateTag.put("icon", (String) extractValue(
                                    jobject, "String", "icon"));
                            relateTag.put("uses", (String) extractValue(
                                    jobject, "String", "uses"));
                            relateTag.put("isAct", (String) extractValue(
                                    jobject, "String", "isAct"));

                            relatetags.add(relateTag);
                        }
                    }
                }

                // The result keys are fixed: callers look up tagInfo, list, recommond and
                // relateTagList, plus isShow when content was present.
                result.put("tagInfo", tagInfoModle);
                result.put("list", result2);
                result.put("recommond", recommonds);
                result.put("relateTagList", relatetags);
                return result;
            }
        } catch (Exception e) {
            LogUtils.log("xxxxx", e.toString());
        }
        return null;
    }

}
