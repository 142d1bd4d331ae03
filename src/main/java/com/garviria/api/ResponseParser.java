package com.garviria.api;

import com.garviria.modle.BannerModle;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.MyCardModle;
import com.garviria.modle.PersonModle;
import com.garviria.modle.TagInfo;
import com.garviria.modle.TagItem;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    private String analysisTag = "AnalysisData";
    public static ResponseParser instance;
    public static ResponseParser getInstance() {
        if (instance == null) {
            instance = new ResponseParser();
        }
        return instance;
    }
    /**
     * Returns an empty map unless status is 1 and content is present, so callers must expect
     * missing keys. An exception keeps whatever entries were already put.
     */
    public Map<String, Object> parseUpdateInfo(JSONObject source) {
        String url = "";
        String msg = "";
        String tip = "";
        String confirm = "";
        String cancel = "";
        String isForceUpdate = "";
        int status;
        Map<String, Object> updateInfo = new HashMap<String, Object>();
        try
        {
            status = (int) extractValue(source, "int", "status");
            msg = (String) extractValue(source, "String", "msg");
            // Only status 1 fills the map; msg, read before this check, is stored only on that
            // path.
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(source, "JSONObject", "content");
                if (content != null) {
                    url = (String) extractValue(content, "String", "url");
                    isForceUpdate = (String) extractValue(content, "String", "isForceUpdate");
                    tip = (String) extractValue(content, "String", "tip");
                    updateInfo.put("url", url);
                    updateInfo.put("isForceUpdate", isForceUpdate);
                    updateInfo.put("msg", msg);
                    updateInfo.put("tip", tip);
                    // Because confirm and cancel are put last, a failure reading them still leaves
                    // url, isForceUpdate, msg and tip in the map.
                    confirm = (String) extractValue(content, "String", "confirm");
                    updateInfo.put("confirm", confirm);
                    cancel = (String) extractValue(content, "String", "cancel");
                    updateInfo.put("cancel", cancel);
                }
            }
        }catch(Exception e)
        {
            e.getStackTrace();
        }
        return updateInfo;
    }

    //解析返回的数据

    /**
     * Parses the home feed response into a map. Any exception while parsing, even in one feed
     * item, makes the method return null. If status is not 1 or content is null, it returns an
     * empty map. Otherwise the map holds heartUrl, since_time, adInfo, myTagInfo, tagList, masters
     * and list. The type argument picks which per-item extras are read: 2 reads tagInfo, and any
     * other value reads honor, achieve and level.
     */
    public HashMap<String, Object> parseHomeData(JSONObject obj, int type) {
        int status;
        HashMap<String, Object> result = null;
        try {
            // A missing or non-integer status throws here, so the caller gets null, not an empty
            // map.
            status = obj.getInt("status");
            // The value is not kept, but a missing msg key still throws, and the whole call then
            // returns null.
            obj.getString("msg").toString().trim();
            // The map is created only after status and msg are read. Callers can therefore tell a
            // malformed response (null) from a well-formed non-success one (empty map).
            result = new HashMap<String, Object>();
            List<CommunityModle> communityModles = new ArrayList<CommunityModle>();
            // Only status 1 fills the map. Any other status returns the empty map created above.
            if (status == 1) {
                JSONObject content = obj.isNull("content") ? null : obj
                        .getJSONObject("content");
                // 判断数据中是否有数据
                if (content != null) {
                    // 请求心跳包地址
                    String heartUrl = (String) extractValue(content, "String",
                            "heartUrl");
                    // heartUrl is also copied into every post and aepost entry below, so it must
                    // be read before the list is parsed.
                    result.put("heartUrl", heartUrl);
                    String since_time = (String) extractValue(content, "String",
                            "since_time");
                    result.put("since_time", since_time);

                    // 解析广告图内容
                    JSONArray ad = content.isNull("adInfo") ? null : content.getJSONArray("adInfo");
                    List<BannerModle> adinfolist = new ArrayList<BannerModle>();

                    // A missing, null or empty adInfo still puts an empty list under "adInfo",
                    // never null.
                    if (ad != null && ad.length() > 0) {
                        for (int p = 0; p < ad.length(); p++) {
                            BannerModle model = new BannerModle();
                            JSONObject adinfo = ad.getJSONObject(p);
                            // isNull is true for both an absent key and a JSON null. Either case
                            // becomes "", so every banner field is non-null.
                            model.setImage(adinfo.isNull("image") ? "" : adinfo.getString("image").toString().trim());
                            model.setInfotype(adinfo.isNull("infotype") ? "" : adinfo.getString("infotype").toString().trim());
                            model.setInfoid(adinfo.isNull("infoid") ? "" : adinfo.getString("infoid").toString().trim());
                            model.setType(adinfo.isNull("type") ? "" : adinfo.getString("type").toString().trim());
                            model.setUrl(adinfo.isNull("url") ? "" : adinfo.getString("url").toString().trim());
                            model.setTitle(adinfo.isNull("title") ? "" : adinfo.getString("title").toString().trim());
                            adinfolist.add(model);
                        }

                    }

                    // This key is always present once content exists, so readers need no
                    // containsKey check.
                    result.put("adInfo", adinfolist);


                    // 解析个人tag内容
                    JSONArray tag = (JSONArray) extractValue(content, "JSONArray",
                            "myTagInfo");
                    // Each tag is a map keyed tagid, tagname and icon, holding whatever
                    // extractValue returns for that field.
                    List<HashMap<String, Object>> tagArray = new ArrayList<HashMap<String, Object>>();
                    if (tag != null && tag.length() > 0) {
                        for (int i = 0; i < tag.length(); i++) {
                            HashMap<String, Object> tags = new HashMap<String, Object>();
                            JSONObject tagObj = tag.getJSONObject(i);
                            tags.put("tagid",
                                    extractValue(tagObj, "String", "tagid"));
                            tags.put("tagname",
                                    extractValue(tagObj, "String", "tagname"));
                            tags.put("icon",
                                    extractValue(tagObj, "String", "icon"));
                            tagArray.add(tags);
                        }
                    }
                    result.put("myTagInfo", tagArray);

                    // 解析推荐的tag内容
                    JSONArray tag2 = (JSONArray) extractValue(content, "JSONArray",
                            "tagList");
                    // Same shape as myTagInfo: a list of maps keyed tagid, tagname and icon.
                    List<HashMap<String, Object>> tagArray2 = new ArrayList<HashMap<String, Object>>();
                    if (tag2 != null && tag2.length() > 0) {
                        for (int i = 0; i < tag2.length(); i++) {
                            HashMap<String, Object> tags = new HashMap<String, Object>();
                            JSONObject tagObj = tag2.getJSONObject(i);
                            tags.put("tagid",
                                    extractValue(tagObj, "String", "tagid"));
                            tags.put("tagname",
                                    extractValue(tagObj, "String", "tagname"));
                            tags.put("icon",
                                    extractValue(tagObj, "String", "icon"));
                            tagArray2.add(tags);
                        }
                    }
                    result.put("tagList", tagArray2);

                    // 解析达人信息
                    JSONObject maitters = (JSONObject) extractValue(content,
                            "JSONObject", "masters");
                    // masters is always put, even when absent. It is then an empty map, so readers
                    // must expect missing uid, name, head and title keys.
                    HashMap<String, Object> Maitter = new HashMap<String, Object>();
                    if (maitters != null) {
                        Maitter.put("uid",
                                extractValue(maitters, "String", "uid"));
                        Maitter.put("name",
                                extractValue(maitters, "String", "name"));
                        Maitter.put("head",
                                extractValue(maitters, "String", "head"));
                        Maitter.put("title",
                                extractValue(maitters, "String", "title"));
                    }
                    result.put("masters", Maitter);

                    // The "list" entry below is written whenever content exists. It is an empty
                    // list when this array is missing or empty.
                    JSONArray data = content.isNull("list") ? null : content
                            .getJSONArray("list");

                    // 当data不为空的时候 将对象存如到List<CommunityModle>中去
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            CommunityModle communityModle = new CommunityModle();
                            JSONObject messageObj = data.getJSONObject(i);

                            // 将数据存在对象中
                            communityModle.setTid((String) extractValue(
                                    messageObj, "String", "tid"));
                            communityModle.setType((String) extractValue(
                                    messageObj, "String", "type"));
                            communityModle.setMessage((String) extractValue(
                                    messageObj, "String", "message"));
                            communityModle.setDateline((String) extractValue(
                                    messageObj, "String", "dateline"));
                            communityModle.setUid((String) extractValue(
                                    messageObj, "String", "uid"));
                            communityModle.setUname((String) extractValue(
                                    messageObj, "String", "uname"));
                            // fromtype is read directly, not through extractValue, so a missing
                            // value becomes "".
                            communityModle
                                    .setFromtype(messageObj
                                            .isNull("fromtype") ? "" : messageObj
                                            .getString("fromtype").toString()
                                            .trim());

                            // 解析 article 中的文章内容
                            JSONObject threadInfo = (JSONObject) extractValue(
                                    messageObj, "JSONObject", "article");
                            // The article fields are only set when article is present. Otherwise
                            // they keep whatever CommunityModle holds by default.
                            if (threadInfo != null) {
                                communityModle.setArticleid((String) extractValue(threadInfo,
                                        "String", "id"));
                                communityModle.setArticletype((String) extractValue(threadInfo,
                                        "String", "type"));
                                communityModle.setArticletitle((String) extractValue(
                                        threadInfo, "String", "title"));
                                communityModle.setArticlebrief((String) extractValue(
                                        threadInfo, "String", "brief"));
                            }

                            communityModle.setViews(messageObj.isNull("views") ? ""
                                    : messageObj.getString("views").toString().trim());
                            communityModle.setReplies(messageObj.isNull("replies") ? ""
                                    : messageObj.getString("replies").toString().trim());
                            communityModle.setApproves(messageObj.isNull("approves") ? ""
                                    : messageObj.getString("approves").toString().trim());
                            // follow is read as an int and then turned back into text. A value
                            // that cannot be read as an int throws, and the whole response is
                            // discarded as null.
                            communityModle.setFollow(messageObj.isNull("follow") ? ""
                                    : String.valueOf(messageObj.getInt("follow")));
                            communityModle.setIsnice(messageObj.isNull("isnice") ? "" :
                                    String.valueOf(messageObj.getString("isnice")));
                            communityModle.setTip(messageObj.isNull("tip") ? "" :
                                    messageObj.getString("tip").toString().trim());
                            communityModle.setAvatar(messageObj.isNull("avatar") ? "" :
                                    messageObj.getString("avatar").toString().trim());

                            // 如果type=2 则解析 ask 列表
                            String datatype = messageObj.isNull("type") ? "" :
                                    messageObj.getString("type").trim();
                            // Only items of type "2" get setAskList called, with an empty list
                            // when ask is missing. Other items never have it set here.
                            if (datatype.equals("2")) {
                                JSONArray ask = messageObj.isNull("ask") ? null : messageObj.getJSONArray("ask");
                                List<String> asks = new ArrayList<String>();
                                if (ask != null && ask.length() > 0) {
                                    for (int j = 0; j < ask.length(); j++)
                                        asks.add(ask.getString(j));
                                }
                                communityModle.setAskList(asks);
                            }

                            // This tests the method argument, not the item's type. Every item in
                            // one call takes the same branch.
                            if (type != 2) {
                                // 达人图标列表
                                JSONObject honor = (JSONObject) extractValue(
                                        messageObj, "JSONObject", "honor");
                                List<String> honorUrls = new ArrayList<String>();
                                if (honor != null) {
                                    JSONArray honorArray = (JSONArray) extractValue(
                                            honor, "JSONArray", "icon");

                                    if (honorArray != null && honorArray.length() > 0) {
                                        for (int j = 0; j < honorArray.length(); j++) {
                                            honorUrls
                                                    .add(honorArray.getString(j));
                                        }
                                    }
                                }
                                // The honor list is always set, to an empty list when honor or its
                                // icon array is missing.
                                communityModle.setHonorList(honorUrls);
                                communityModle
                                        .setHonorUrl((String) extractValue(honor,
                                                "String", "url"));

                                //获取成就        achieve
                                JSONArray achieves = messageObj.isNull("achieve") ? null : messageObj.getJSONArray("achieve");
                                List<PersonModle> achieveList = new ArrayList<PersonModle>();
                                if (achieves != null && achieves.length() > 0) {
                                    for (int a = 0; a < achieves.length(); a++) {
                                        JSONObject aop = achieves.getJSONObject(a);
                                        PersonModle model = new PersonModle();
                                        model.setTitle(aop.isNull("title") ? "" : aop.getString("title").trim());
                                        model.setGrade(aop.isNull("grade") ? "" : aop.getString("grade").trim());
                                        model.setTitleImage(aop.isNull("titleImage") ? "" : aop.getString("titleImage").trim());
                                        model.setGradeImage(aop.isNull("gradeImage") ? "" : aop.getString("gradeImage").trim());
                                        JSONObject p = aop.isNull("message") ? null : aop.getJSONObject("message");

                                        if (p != null) {
                                            model.setRuleText(p.isNull("ruleText") ? "" : p.getString("ruleText").trim());
                                            model.setDifferText(p.isNull("differText") ? "" : p.getString("differText").trim());
                                        }
                                        achieveList.add(model);
                                    }
                                }
                                // Always set, and empty when achieve is missing or empty.
                                communityModle.setAchieveList(achieveList);

                                //获取等级
                                JSONObject level = messageObj.isNull("level") ? null : messageObj.getJSONObject("level");
                                // level and grouptitle are only set when the level object exists.
                                // A present object with a null field gives "".
                                if (level != null) {
                                    communityModle.setLevel(level.isNull("level") ? "" : level.getString("level").trim());
                                    communityModle.setGrouptitle(level.isNull("grouptitle") ? "" : level.getString("grouptitle").trim());
                                }
                            } else {
                                // The TagItem is created before the check, so setTagInfo always
                                // receives an object. When tagInfo is absent, its fields stay
                                // unset.
                                TagItem task = new TagItem();
                                JSONObject tagInfo = messageObj.isNull("tagInfo") ? null : messageObj.getJSONObject("tagInfo"); //获取 taginfo
                                if (tagInfo != null) {
                                    task.setTagid(tagInfo.isNull("tagid") ? "" : tagInfo.getString("tagid").trim());
                                    task.setTagname(tagInfo.isNull("tagname") ? "" : tagInfo.getString("tagname").trim());
                                    task.setImage(tagInfo.isNull("image") ? "" : tagInfo.getString("image").trim());
                                    task.setTag_tip(tagInfo.isNull("tag_tip") ? "" : tagInfo.getString("tag_tip").trim());
                                }
                                communityModle.setTagInfo(task);
                            }
                            List<TagItem> atterArray = new ArrayList<TagItem>();
                            // attachment and attach_count are only set when attachs is present.
                            // The tags list is still set below, and is empty in that case.
                            JSONObject attachment = messageObj.isNull("attachs") ? null : messageObj.getJSONObject("attachs");
                            if (attachment != null) {
                                communityModle.setAttachment(attachment.isNull("attachment") ? "" : attachment.getString("attachment").toString().trim());
                                communityModle.setAttach_count(attachment.isNull("attach_count") ? "" : attachment.getString("attach_count").toString().trim());

                                JSONArray attattags = attachment.isNull("tags") ? null : attachment.getJSONArray("tags");
                                if (attattags != null && attattags.length() > 0) {
                                    for (int j = 0; j < attattags.length(); j++) {
                                        TagItem tagItem = new TagItem();
                                        JSONObject attattaObj = attattags.getJSONObject(j);
                                        tagItem.setTagid(attattaObj.isNull("tagid")?"":attattaObj.getString("tagid").trim());
                                        tagItem.setTagname(attattaObj.isNull("tagname")?"":attattaObj.getString("tagname").trim());

                                        // An absent x leaves setX uncalled. A blank or unparseable
                                        // x becomes 0.0, so one bad coordinate does not abort the
                                        // feed. For example, "12.5" gives 12.5 and "abc" gives
                                        // 0.0.
                                        if(!attattaObj.isNull("x")){
                                            String str =  attattaObj.getString("x").trim();
                                            if(!str.equals(""))
                                                try{
                                                    tagItem.setX(Double.valueOf(str));
                                                }catch (Exception e){
                                                    tagItem.setX(0.0);
                                                }
                                            else
                                                tagItem.setX(0.0);
                                        }
                                        // The same rule applies to y: absent leaves it unset, and
                                        // blank or unparseable gives 0.0.
                                        if(!attattaObj.isNull("y")){
                                            String str =  attattaObj.getString("y").trim();
                                            if(!str.equals(""))
                                                try{
                                                    tagItem.setY(Double.valueOf(str));
                                                }catch (Exception e){
                                                    tagItem.setY(0.0);
                                                }
                                            else
                                                tagItem.setY(0.0);
                                        }
                                        // A missing isAct defaults to "0" here, unlike the other
                                        // fields, which default to "".
                                        tagItem.setTagType(attattaObj.isNull("isAct")?"0":attattaObj.getString("isAct").trim());
                                        tagItem.setDirection(attattaObj.isNull("direction")?"":attattaObj.getString("direction").trim());

                                        atterArray.add(tagItem);
                                    }
                                }
                            }

                            // Always set, to an empty list when there are no attachs or no tags.
                            communityModle.setTags(atterArray);

                            List<TagItem> listTag = new ArrayList<TagItem>();
                            JSONArray tagsArray = (JSONArray) extractValue(messageObj,
                                    "JSONArray", "alltaginfo");
                            if (tagsArray != null && tagsArray.length() > 0) {

                                for (int k = 0; k < tagsArray.length(); k++) {
                                    TagItem tags = new TagItem();
                                    JSONObject tagObj = tagsArray.getJSONObject(k);
                                    tags.setTagid((String) extractValue(tagObj,
                                            "String", "tagid"));
                                    tags.setTagname((String) extractValue(tagObj,
                                            "String", "tagname"));
                                    // Here isAct comes through extractValue, so a missing value
                                    // does not get the "0" default used for attachs tags.
                                    tags.setTagType((String) extractValue(tagObj,
                                            "String", "isAct"));

                                    listTag.add(tags);
                                }
                            }
                            // Always set, and empty when alltaginfo is missing or empty.
                            communityModle.setAllTagList(listTag);

                            // 解析所有的图片
                            List<HashMap<String, Object>> attachments = new ArrayList<HashMap<String, Object>>();
                            JSONArray allattach = (JSONArray) extractValue(messageObj,
                                    "JSONArray", "allattach");
                            if (allattach != null && allattach.length() > 0) {

                                for (int j = 0; j < allattach.length(); j++) {
                                    // Each image is a one-key map holding "attachment", kept in
                                    // server order.
                                    HashMap<String, Object> attachment0 = new HashMap<String, Object>();
                                    JSONObject attachmentObj = allattach
                                            .getJSONObject(j);
                                    attachment0.put(
                                            "attachment",
                                            extractValue(attachmentObj, "String",
                                                    "attachment"));
                                    attachments.add(attachment0);
                                }
                            }
                            communityModle.setAllattachList(attachments);


                            // 点赞的人列表
                            JSONArray nice = messageObj.isNull("nice") ? null :
                                    messageObj.getJSONArray("nice");

                            // The list of users who liked the item holds uid, uname and avatar.
                            // Each field becomes "" when absent, and the list is empty when nice
                            // is missing.
                            List<PersonModle> niceModles = new ArrayList<PersonModle>();
                            if (nice != null && nice.length() > 0) {
                                for (int j = 0; j < nice.length(); j++) {
                                    PersonModle model = new PersonModle();
                                    JSONObject modles = nice.getJSONObject(j);
                                    model.setUid(modles.isNull("uid") ? ""
                                            : modles.getString("uid").trim());
                                    model.setUname(modles.isNull("uname") ? ""
                                            : modles.getString("uname").trim());
                                    model.setAvatar(modles.isNull("avatar") ? ""
                                            : modles.getString("avatar").trim());
                                    niceModles.add(model);
                                }


                            }

                            communityModle.setNice(niceModles);

                            // 讨论区解析
                            JSONArray post = messageObj.isNull("post") ? null :
                                    messageObj.getJSONArray("post");

                            List<PersonModle> posts = new ArrayList<PersonModle>();
                            if (post != null && post.length() > 0) {
                                for (int q = 0; q < post.length(); q++) {
                                    PersonModle person = new PersonModle();
                                    JSONObject posts0 = post.getJSONObject(q);
                                    // Every post entry carries the response-level heartUrl, so one
                                    // item can be acted on without the parent map.
                                    person.setHeartUrl(heartUrl);
                                    person.setPid(posts0.isNull("pid") ? "" :
                                            posts0.getString("pid").trim());
                                    person.setUname(posts0.isNull("uname") ? "" :
                                            posts0.getString("uname").trim());
                                    person.setUid(posts0.isNull("uid") ? "" :
                                            posts0.getString("uid").trim());
                                    person.setMessage(posts0.isNull("message") ? "" :
                                            posts0.getString("message").trim());
                                    person.setApproves(posts0.isNull("approves") ? "" :
                                            posts0.getString("approves").trim());
                                    person.setDateline(posts0.isNull("dateline") ? "" : posts0
                                            .getString("dateline").trim());
                                    person.setIsheart(posts0.isNull("isheart") ? "" : posts0
                                            .getString("isheart").trim());
                                    // A missing avatar becomes "". Otherwise the trimmed value is
                                    // stored as given.
                                    if (posts0.isNull("avatar")) {
                                        person.setAvatar("");
                                    } else {
                                        String avatar = posts0.getString("avatar")
                                                .trim();
                                        person.setAvatar(avatar);
                                    }
                                    person.setIsSupport(posts0.isNull("isSupport") ? "" : posts0.getString("isSupport").trim());
                                    person.setAuthor(posts0.isNull("author") ? "" : posts0.getString("author").toString().trim());
                                    //获取成就        achieve
                                    JSONArray post_achieves = posts0.isNull("achieve") ? null : posts0.getJSONArray("achieve");
                                    List<PersonModle> post_achieveList = new ArrayList<PersonModle>();
                                    if (post_achieves != null && post_achieves.length() > 0) {
                                        for (int a = 0; a < post_achieves.length(); a++) {
                                            JSONObject aop = post_achieves.getJSONObject(a);
                                            PersonModle model = new PersonModle();
                                            model.setTitle(aop.isNull("title") ? "" : aop.getString("title").trim());
                                            model.setGrade(aop.isNull("grade") ? "" : aop.getString("grade").trim());
                                            model.setTitleImage(aop.isNull("titleImage") ? "" : aop.getString("titleImage").trim());
                                            model.setGradeImage(aop.isNull("gradeImage") ? "" : aop.getString("gradeImage").trim());
                                            JSONObject p = aop.isNull("message") ? null : aop.getJSONObject("message");
                                            if (p != null) {
                                                model.setRuleText(p.isNull("ruleText") ? "" : p.getString("ruleText").trim());
                                                model.setDifferText(p.isNull("differText") ? "" : p.getString("differText").trim());
                                            }
                                            post_achieveList.add(model);
                                        }
                                    }
                                    person.setAchieveList(post_achieveList);

                                    //获取达人
                                    JSONObject post_honor = (JSONObject) extractValue(posts0, "JSONObject", "honor");
                                    List<String> post_honorUrls = new ArrayList<String>();
                                    if (post_honor != null) {
                                        JSONArray post_honorArray = (JSONArray) extractValue(post_honor, "JSONArray", "icon");

                                        if (post_honorArray != null && post_honorArray.length() > 0) {
                                            for (int j = 0; j < post_honorArray.length(); j++) {
                                                post_honorUrls
                                                        .add(post_honorArray.getString(j));
                                            }
                                        }
                                    }
                                    // The honor list is always set, and empty when honor or its
                                    // icon array is missing.
                                    person.setHonorList(post_honorUrls);
                                    person.setHonorUrl((String) extractValue(post_honor, "String", "url"));


                                    //获取等级
                                    JSONObject post_level = posts0.isNull("level") ? null : posts0.getJSONObject("level");
                                    // Post level fields are only set when level is present.
                                    if (post_level != null) {
                                        person.setLevel(post_level.isNull("level") ? "" : post_level.getString("level").trim());
                                        person.setGrouptitle(post_level.isNull("grouptitle") ? "" : post_level.getString("grouptitle").trim());
                                    }


                                    posts.add(person);
                                }
                            }

                            // aepost 解析
                            JSONArray aepost = messageObj.isNull("aepost") ? null :
                                    messageObj.getJSONArray("aepost");

                            List<PersonModle> aepostModles = new ArrayList<PersonModle>();
                            if (aepost != null && aepost.length() > 0) {
                                for (int q = 0; q < aepost.length(); q++) {
                                    PersonModle model = new PersonModle();
                                    JSONObject model0 = aepost.getJSONObject(q);
                                    // aepost entries follow the post layout and also carry
                                    // heartUrl. Unlike post entries, no honor list or honor URL is
                                    // read for them.
                                    model.setHeartUrl(heartUrl);
                                    model.setPid(model0.isNull("pid") ? "" :
                                            model0.getString("pid").trim());
                                    model.setUname(model0.isNull("uname") ? "" :
                                            model0.getString("uname").trim());
                                    model.setUid(model0.isNull("uid") ? "" :
                                            model0.getString("uid").trim());
                                    model.setMessage(model0.isNull("message") ? "" :
                                            model0.getString("message").trim());
                                    model.setApproves(model0.isNull("approves") ? "" :
                                            model0.getString("approves").trim());
                                    model.setDateline(model0.isNull("dateline") ? "" :
                                            model0.getString("dateline").trim());
                                    model.setIsheart(model0.isNull("isheart") ? "" :
                                            model0.getString("isheart").trim());
                                    model.setAvatar(model0.isNull("avatar") ? "" :
                                            model0.getString("avatar").trim());
                                    model.setIsSupport(model0.isNull("isSupport") ? "" : model0.getString("isSupport").trim());
                                    model.setAuthor(model0.isNull("author") ? "" : model0.getString("author").toString().trim());

                                    JSONArray post_achieves = model0.isNull("achieve") ? null : model0.getJSONArray("achieve");
                                    List<PersonModle> post_achieveList = new ArrayList<PersonModle>();
                                    if (post_achieves != null && post_achieves.length() > 0) {
                                        for (int a = 0; a < post_achieves.length(); a++) {
                                            JSONObject aop = post_achieves.getJSONObject(a);
                                            PersonModle result0 = new PersonModle();
                                            result0.setTitle(aop.isNull("title") ? "" : aop.getString("title").trim());
                                            result0.setGrade(aop.isNull("grade") ? "" : aop.getString("grade").trim());
                                            result0.setTitleImage(aop.isNull("titleImage") ? "" : aop.getString("titleImage").trim());
                                            result0.setGradeImage(aop.isNull("gradeImage") ? "" : aop.getString("gradeImage").trim());
                                            JSONObject p = aop.isNull("message") ? null : aop.getJSONObject("message");
                                            if (p != null) {
                                                result0.setRuleText(p.isNull("ruleText") ? "" : p.getString("ruleText").trim());
                                                result0.setDifferText(p.isNull("differText") ? "" : p.getString("differText").trim());
                                            }
                                            post_achieveList.add(result0);
                                        }
                                    }
                                    model.setAchieveList(post_achieveList);


                                    //获取等级
                                    JSONObject post_level = model0.isNull("level") ? null : model0.getJSONObject("level");
                                    // aepost level fields are only set when level is present.
                                    if (post_level != null) {
                                        model.setLevel(post_level.isNull("level") ? "" : post_level.getString("level").trim());
                                        model.setGrouptitle(post_level.isNull("grouptitle") ? "" : post_level.getString("grouptitle").trim());
                                    }

                                    aepostModles.add(model);
                                }


                            }

                            // Both lists are always set, empty when post or aepost is missing, so
                            // the item view never sees null lists from this parser.
                            communityModle.setPost(posts);
                            communityModle.setAePost(aepostModles);

                            // Items are appended in server order. A throw in any item discards the
                            // whole result, not just that item.
                            communityModles.add(communityModle);
                        }
                    }

                    // Put only when content is present. With status 1 and a null content, the map
                    // has no "list" key.
                    result.put("list", communityModles);
                }

            }
        } catch (Exception e) {
            e.getStackTrace();
            LogUtils.log("/////////////", e.toString());
            // Any parse failure, including one bad field in one item, makes the caller receive
            // null instead of a partial map.
            result = null;
        }
        return result;
    }

	/**
	 * Converts server JSON replies into plain maps and lists whose keys match the JSON field names.
	 * Each parser catches every exception and returns what it had built so far, so a caller may get a
	 * partial result instead of an error.
	 */

	/**
	 * 解析邀请好友
	 * @param jsonObject
	 */
	public HashMap<String,Object> parseInviteInfo(JSONObject jsonObject) {
		// This map is returned even on failure. If "content" is missing it comes back empty. If
		// "invlist" is missing it holds the six header fields but no "list" and no reward entries.
		HashMap<String,Object> map = new HashMap<String,Object>();
		try{
			JSONObject content = jsonObject.getJSONObject("content");
			Object uname = this.extractValue(content, "String", "uname");
			Object avatar = this.extractValue(content, "String", "avatar");
			Object invcode = this.extractValue(content, "String", "invcode");
			Object gold = this.extractValue(content, "String", "gold");
			Object money = this.extractValue(content, "String", "money");
			Object shareurl = this.extractValue(content, "String", "shareurl");
			
			map.put("uname", uname);
			map.put("avatar", avatar);
			map.put("invcode", invcode);
			map.put("gold", gold);
			map.put("money", money);
			map.put("shareurl", shareurl);
			
			// getJSONArray throws when the key is absent or is not an array. That jumps to the
			// catch and skips the i_gold, i_money and i_prize blocks below.
			JSONArray invlist = content.getJSONArray("invlist");//列表
			List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
			if(invlist!=null){//不为空
				if( invlist.length()>0 ){
					for( int i=0; i < invlist.length() ; i++ ){
						HashMap<String,Object> map_list = new HashMap<String,Object>();
						JSONObject object = invlist.getJSONObject(i);
						Object iuname;
						Object iavatar;
						Object ititle;
						Object ireward;
						
						iavatar = this.extractValue(object, "String", "avatar");
						iuname = this.extractValue(object, "String", "uname");
						ititle = this.extractValue(object, "String", "title");
						ireward = this.extractValue(object, "String", "reward");
						
						map_list.put("avatar", iavatar);
						map_list.put("uname", iuname);
						map_list.put("title", ititle);
						map_list.put("reward", ireward);
						
						list.add(map_list);
						
					}
				}
			}
			map.put("list", list);
			
			
			// Only the first element of each reward array is read, here and for i_money and
			// i_prize. When an array is empty or absent its key is left out of the map, not set to
			// null.
			JSONArray i_gold = (JSONArray)this.extractValue(content, "JSONArray", "i_gold");
			if ( i_gold!=null&&i_gold.length()>0 ) {
				JSONObject iobject = i_gold.getJSONObject(0);
				Object type = this.extractValue(iobject, "String", "type");
				Object num = this.extractValue(iobject, "String", "num");
				Object amount = this.extractValue(iobject, "String", "amount");
				HashMap<String,Object> map_iobject = new HashMap<String,Object>();
				
				map_iobject.put("type", type);
				map_iobject.put("num", num);
				map_iobject.put("amount", amount);
				map.put("i_gold", map_iobject);
			}
			
			JSONArray i_money = (JSONArray)this.extractValue(content, "JSONArray", "i_money");
			if ( i_money!=null&&i_money.length()>0 ) {
				HashMap<String,Object> map_imoney = new HashMap<String,Object>();
				JSONObject iobject = i_money.getJSONObject(0);
				Object type = this.extractValue(iobject, "String", "type");
				Object num = this.extractValue(iobject, "String", "num");
				Object amount = this.extractValue(iobject, "String", "amount");
				
				map_imoney.put("type", type);
				map_imoney.put("num", num);
				map_imoney.put("amount", amount);
				map.put("i_money", map_imoney);
			}
			
			JSONArray i_prize = (JSONArray)this.extractValue(content, "JSONArray", "i_prize");
			if ( i_prize!=null&&i_prize.length()>0 ) {
				HashMap<String,Object> map_iprize = new HashMap<String,Object>();
				JSONObject iobject = i_prize.getJSONObject(0);
				Object rid = this.extractValue(iobject, "String", "rid");
				Object title = this.extractValue(iobject, "String", "title");
				Object image = this.extractValue(iobject, "String", "image");
				Object num = this.extractValue(iobject, "String", "num");
				Object rnum = this.extractValue(iobject, "String", "rnum");
				
				map_iprize.put("rid", rid);
				map_iprize.put("title", title);
				map_iprize.put("image", image);
				map_iprize.put("num", num);
				map_iprize.put("rnum", rnum);
				map.put("i_prize", map_iprize);
			
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		
		}
			
		return map;
			
	}
	
	/**
	 * 文章列表
	 * @param jsonObject
	 * @return
	 */
	public List<HashMap<String,Object>> parseDailyArticles(JSONObject jsonObject) {
		// Builds one map per element of "content", in array order. A failure partway keeps the
		// rows already added and drops the rest, so the list can be shorter than the array.
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try{
			JSONArray content = jsonObject.getJSONArray("content");
			
			for(int i=0; i<content.length(); i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				JSONObject object = content.getJSONObject(i);
				// The cast throws ClassCastException if extractValue yields something other than a
				// String. That ends the loop through the catch.
				String image = (String)this.extractValue(object, "String", "image");
				String title = (String)this.extractValue(object, "String", "title");
				String brief = (String)this.extractValue(object, "String", "brief");
				String month = (String)this.extractValue(object, "String", "month");
				String day = (String)this.extractValue(object, "String", "day");
				String isCollect = (String)this.extractValue(object, "String", "isCollect");
				String id = (String)this.extractValue(object, "String", "id");
				
				map.put("image", image);
				map.put("title", title);
				map.put("brief", brief);
				map.put("month", month);
				map.put("day", day);
				map.put("isCollect", isCollect);
				map.put("id", id);
				
				list.add(map);
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 通用JSON结果
	 * @param content
	 * @return
	 */
	public List<HashMap<String,Object>> parseResult(JSONObject content){
		// The list always holds at most one map. It is empty when "msg" or "status" cannot be
		// read, so check its size before calling get(0).
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		
		try{
			HashMap<String,Object> map = new HashMap<String,Object>();
			
			String msg = content.getString("msg");
			// org.json's getInt also accepts a numeric string such as "1" and throws for any other
			// text.
			int status = content.getInt("status");
			map.put("msg", msg);
			map.put("status", status);
			
			list.add(map);
			
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.log("//////////", e.toString());
		}
		
		return list;
	}

	/**
	 * 解析收/支列表
	 * @param jsonObject
	 */
	public List<Map<String,Object>> parseIncomeList(JSONObject jsonObject) {
		// Unlike the other list parsers, this one returns null on any failure, including a missing
		// "content" key. An empty array yields an empty list.
		List<Map<String,Object>> tagsList = null;
		try{
			tagsList = new ArrayList<Map<String,Object>>();
			JSONArray array = jsonObject.getJSONArray("content");
			if ( array != null && array.length() > 0 ) {
				for ( int i = 0 ; i < array.length() ; i++ ) {
					JSONObject object = array.getJSONObject(i);
					
				    Object dateline = this.extractValue(object, "String", "dateline");
				    Object isincome = this.extractValue(object, "String", "isincome");
				    Object amount = this.extractValue(object, "String", "amount");
				    Object title = this.extractValue(object, "String", "title");
				    Object unique = this.extractValue(object, "String", "unique");
				    Object comment = this.extractValue(object, "String", "comment");
				    
				    Map<String,Object> map = new HashMap<String,Object>();
				    map.put("dateline", dateline);
				    map.put("isincome", isincome);
				    map.put("amount", amount);
				    map.put("title", title);
				    map.put("unique", unique);
				    map.put("comment", comment);
				    
				    tagsList.add(map);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			// Rows already parsed are dropped, so the caller sees either the full list or null,
			// never a partial list.
			tagsList = null;
		}
		return tagsList;
	}

	/**
	 * articleDetail
	 * @param jsonObject
	 * @return
	 */
	public HashMap<String, Object> parseArticleDetail(JSONObject jsonObject) {
		// The top-level fields are stored before "otherList" is read. If "otherList" is missing
		// they are still returned, just without "list".
		HashMap<String, Object> map = new HashMap<String,Object>();
		
		try{
			JSONObject content = jsonObject.getJSONObject("content");
			//文章主题
			String issue = (String)this.extractValue(content, "String", "title");
			String brief = (String)this.extractValue(content, "String", "brief");
			String collects = (String)this.extractValue(content, "String", "collects");
			String url = (String)this.extractValue(content, "String", "url");
			String shareurl = (String)this.extractValue(content, "String", "shareurl");
			String isCollect = (String)this.extractValue(content, "String", "isCollect");
			String image = (String)this.extractValue(content, "String", "image");
			String views = (String)this.extractValue(content, "String", "views");
			String posts = (String)this.extractValue(content, "String", "posts");
			
			// The article title is held in the variable issue but stored under "title", the same
			// key the other articles use.
			map.put("title", issue);
			map.put("brief", brief);
			map.put("collects", collects);
			map.put("url",url);
			map.put("shareurl",shareurl);
			map.put("isCollect", isCollect);
			map.put("image",image);
			map.put("views", views);
			map.put("posts",posts);
			
			//otherList 其他文章列表
			JSONArray othersArray = content.getJSONArray("otherList");
			List<HashMap<String,Object>> othersList = new ArrayList<HashMap<String,Object>>();
			
			if( othersArray != null && othersArray.length() > 0 ){
				
				for( int i=0; i<othersArray.length(); i++ ){
					HashMap<String,Object> otherArticle = new HashMap<String,Object>();
					
					JSONObject obj = othersArray.getJSONObject(i);
					
					// Reassigning issue, brief, image and collects here does not change the
					// top-level entries. The map already holds the earlier String references.
					issue = (String)this.extractValue(obj, "String", "title");
					brief = (String)this.extractValue(obj, "String", "brief");
					String id = (String)this.extractValue(obj, "String", "id");
					image = (String)this.extractValue(obj, "String", "image");
					String isCollectS = (String)this.extractValue(obj, "String", "isCollect");
					collects = (String)this.extractValue(obj, "String", "collects");
					
					otherArticle.put("title", issue);
					otherArticle.put("brief", brief);
					otherArticle.put("id", id);
					otherArticle.put("image", image);
					otherArticle.put("isCollect",isCollectS);
					otherArticle.put("collects",collects);
					
					
					
					othersList.add(otherArticle);
					
				}
				
			}
			
			map.put("list", othersList);
			
		}catch(Exception e){
			e.printStackTrace();
			
		}
		
		return map;
		
	}

	/**
	 * 解析评论列表
	 * @param jsonObject
	 */
	public List<HashMap<String,Object>> parseCommentList2(JSONObject jsonObject) {
		//全文评论列表
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try{
			JSONArray content = jsonObject.getJSONArray("content");
			for(int i=0; i<content.length(); i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				JSONObject obj = content.getJSONObject(i);
				
				Object pid = this.extractValue(obj, "String", "pid");//评论ID
				Object author = this.extractValue(obj, "String", "author");//评论用户名
				Object uid = this.extractValue(obj, "String", "uid");//评论用户ID
				Object uname = this.extractValue(obj, "String", "uname");
				Object message = this.extractValue(obj, "String", "message");//评论内容
				Object dateline = this.extractValue(obj, "String", "dateline");//评论时间戳
				Object isheart = this.extractValue(obj, "String", "isheart");
				Object avatar = this.extractValue(obj, "String", "avatar");//用户头像
				Object approves = this.extractValue(obj, "String", "approves");
				Object isSupport = this.extractValue(obj, "String", "isSupport");
				 
				map.put("pid", pid);
				map.put("author", author);
				map.put("uid", uid);
				map.put("uname", uname);
				map.put("message", message);
				map.put("dateline", dateline);
				map.put("isheart", isheart);
				map.put("avatar", avatar);
				map.put("approves", approves);
				map.put("isSupport", isSupport);
				
				// Created for every comment, so "achieve_list" is always present and is empty when
				// the comment has no achievements.
				List<HashMap<String,Object>> list1 = new ArrayList<HashMap<String,Object>>();
				if(obj!=null){
				JSONArray achieve_list = (JSONArray)this.extractValue(obj, "JSONArray", "achieve");
				if(achieve_list != null){
					if( achieve_list.length() > 0 ){
							for(int k=0; k<achieve_list.length(); k++){
							HashMap<String,Object> map1 = new HashMap<String,Object>();
							JSONObject object = achieve_list.getJSONObject(k);
							Object title = this.extractValue(object, "String", "title");
							Object titleImage = this.extractValue(object, "String", "titleImage");
							Object grade = this.extractValue(object, "String", "grade");
							Object gradeImage = this.extractValue(object, "String", "gradeImage");
							
						    map1.put("title", title);//称号信息[map]
						    map1.put("titleImage", titleImage);//称号信息[map]
						    map1.put("grade", grade);//称号信息[map]
						    map1.put("gradeImage", gradeImage);//称号信息[map]
							
				    		// When "message" is absent, both text keys are set to empty strings.
				    		// Every achievement map therefore carries the same six keys.
				    		JSONObject message_obj = (JSONObject)this.extractValue(object, "JSONObject", "message");
							if(message_obj!=null){
						    	Object ruleText = this.extractValue(message_obj, "String", "ruleText");
						    	Object differText = this.extractValue(message_obj, "String", "differText");
						    	map1.put("ruleText", ruleText);
						    	map1.put("differText", differText);
							}else{
								map1.put("ruleText", "");
								map1.put("differText", "");
							}
							
							list1.add(map1);
						}
					}
				}
				}
			map.put("achieve_list", list1);
			 
			if(obj!=null){
				// "level" is always put, as an empty string when the nested level object is
				// missing.
				JSONObject level_obj = (JSONObject)this.extractValue(obj, "JSONObject", "level");
				if(level_obj!=null){
					Object level = this.extractValue(level_obj, "String", "level");
					map.put("level", level);
				}else{
					map.put("level", "");
				}
			}else{
				map.put("level", "");	
			}
				list.add(map);
			} 
			
		}catch( Exception e){
			e.printStackTrace();
			LogUtils.log("//////////", e.toString());
		}
			
		return list;
		
	}
	
	/**
	 * 标签列表
	 * @param jsonObject
	 * @return
	 */
	public List<HashMap<String,Object>> parseTagList2(JSONObject jsonObject) {
		// Rows parsed before a failure are kept. The list is empty if "content" cannot be read.
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try{
			JSONArray tarry = jsonObject.getJSONArray("content");
			for(int i=0; i<tarry.length(); i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				JSONObject obj = tarry.getJSONObject(i);
				Object tagid = this.extractValue(obj, "String", "tagid");//tagid
				Object tagname = this.extractValue(obj, "String", "tagname");//标签名
				Object background = this.extractValue(obj, "String", "background");//背景图
				Object uses = this.extractValue(obj, "String", "uses");//使用次数
				Object status = this.extractValue(obj, "String", "status");//状态
				Object endTime = this.extractValue(obj, "String", "endTime");//结束时间
				
				map.put("tagid", tagid);
				map.put("tagname", tagname);
				map.put("background", background);
				map.put("uses", uses);
				map.put("status", status);
				map.put("endTime", endTime);
				
				list.add(map);
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.log("//////////", e.toString());
		}
			
		return list;
		
	}
	
	/**
	 * 文章列表
	 * @param jsonObject
	 * @return
	 */
	public List<HashMap<String,Object>> parseArticleList2(JSONObject jsonObject) {
		// Each row carries eleven keys, all read as strings. An exception partway returns only the
		// rows already added.
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try{
			JSONArray tarry = jsonObject.getJSONArray("content");
			for(int i=0; i<tarry.length(); i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				JSONObject obj = tarry.getJSONObject(i);
				
				Object id = this.extractValue(obj, "String", "id");// 文章id
				Object image = this.extractValue(obj, "String", "image");// 封面
				Object title = this.extractValue(obj, "String", "title");// 标题
				Object brief = this.extractValue(obj, "String", "brief");// 简介
				Object date = this.extractValue(obj, "String", "date");// 日期
				Object views = this.extractValue(obj, "String", "views");// 阅读数量
				Object collects = this.extractValue(obj, "String", "collects");// 收藏数量
				Object week = this.extractValue(obj, "String", "week");// 星期
				Object isCollect = this.extractValue(obj, "String", "isCollect");// 是否已经收藏
				Object posts = this.extractValue(obj, "String", "posts");// 评论数量
				Object isShow = this.extractValue(obj, "String", "isShow");
				
				map.put("id", id);
				map.put("image", image);
				map.put("title", title);
				map.put("brief", brief);
				map.put("date", date);
				map.put("views", views);
				map.put("collects", collects);
				map.put("week", week);
				map.put("isCollect", isCollect);
				map.put("posts", posts);
				map.put("isShow", isShow);
				
				list.add(map);
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.log("//////////", e.toString());
		}
			
		return list;
	}

	// Turns the JSON of a community page into a map of tag information, posts and related tags.

	/**
	 * Parses a community response into a map with the keys "isShow", "tagInfo", "since_time",
	 * "recommond", "list" and "relateTagList". It returns null if any exception is thrown while
	 * parsing. It returns an empty, non-null map when status is not 1, so callers must tell
	 * "failed" apart from "nothing to show". The type argument picks the layout of "list": 6 is
	 * the ranking, 5 is detailed posts, and any other value gives the plain post list.
	 */
	public HashMap<String, Object> parseCommunityData(JSONObject data, int type) {
		HashMap<String, Object> commdAnalyData = null;

		try {
			// The cast to Integer is unboxed to int. A null status therefore throws
			// NullPointerException, and the method returns null rather than an empty map.
			int status = (Integer) this.extractValue(data, "int", "status");
			String error  = (String) this.extractValue(data, "String", "msg");

			// The map is created only after status and msg are read, so a failure in either of
			// them still yields null.
			commdAnalyData = new HashMap<String, Object>();

			// Only status 1 is parsed. Any other status leaves the map empty.
			if (status == 1) {
				JSONObject tagInfoObj = null;
				List<PersonModle> tagInfoJoinList = new ArrayList<PersonModle>();
				List<CommunityModle> communityList = new ArrayList<CommunityModle>();
				TagInfo tagInfo = new TagInfo();
				List<HashMap<String, Object>> varRecommond = new ArrayList<HashMap<String, Object>>();
				List<HashMap<String, Object>> varRelate = new ArrayList<HashMap<String, Object>>();

				JSONObject dataObj = (JSONObject) this.extractValue(data, "JSONObject", "content");

				if (dataObj != null) {
					// "isShow" is present only when a "content" object exists.
					commdAnalyData.put("isShow", this.extractValue(dataObj, "String", "isShow"));

					tagInfoObj = (JSONObject) this.extractValue(dataObj, "JSONObject", "tagInfo");

					// 得到数据中的tagInfo 标签内容头
					if (tagInfoObj != null) {
						tagInfo.setTagid((String) this.extractValue(tagInfoObj, "String", "tagid"));
						tagInfo.setTagname((String) this.extractValue(tagInfoObj, "String", "tagname"));
						tagInfo.setTagfollow((String) this.extractValue(tagInfoObj, "String", "tag_follow"));
						tagInfo.setTagmessage((String) this.extractValue(tagInfoObj, "String", "tagmessage"));
						tagInfo.setIsAct((String) this.extractValue(tagInfoObj, "String", "isAct"));
						tagInfo.setIcon_image((String) this.extractValue(tagInfoObj, "String", "icon_image"));
						tagInfo.setBackground_image((String) this.extractValue(tagInfoObj, "String", "background_image"));
						tagInfo.setJoin_count((String) this.extractValue(tagInfoObj, "String", "join_count"));
						tagInfo.setThreads((String) this.extractValue(tagInfoObj, "String", "threads"));
						// 参与用户列表
						JSONArray join_list = (JSONArray) this.extractValue(tagInfoObj, "JSONArray", "join_list");
						// Empty or absent arrays are skipped. The list stays empty but is never
						// null.
						if (join_list != null && join_list.length() > 0) {
							for (int t = 0; t < join_list.length(); t++) {
								JSONObject item = join_list.getJSONObject(t);
								PersonModle personModle = new PersonModle();

								personModle.setUid((String) this.extractValue(item, "String", "uid"));
								personModle.setAvatar((String) this.extractValue(item, "String", "avatar"));

								tagInfoJoinList.add(personModle);
							}
						}
					}

					// 话题排行==================
					if (type == 6) {
						CommunityModle cmmd = new CommunityModle();
						JSONObject list = (JSONObject) this.extractValue(dataObj, "JSONObject", "list");

						List<PersonModle> managers = new ArrayList<PersonModle>();
						List<PersonModle> contributes = new ArrayList<PersonModle>();
						List<PersonModle> approves = new ArrayList<PersonModle>();
						if (list != null) {
							// 管理员列表
							JSONArray managerList = (JSONArray) this.extractValue(list, "JSONArray", "manager");
							if (managerList != null && managerList.length() > 0) {
								for (int i = 0; i < managerList.length(); i++) {
									PersonModle modle = new PersonModle();

									JSONObject item = managerList.getJSONObject(i);
									modle.setUid((String) this.extractValue(item, "String", "uid"));
									modle.setUname((String) this.extractValue(item, "String", "uname"));
									modle.setAvatar((String) this.extractValue(item, "String", "avatar"));

									managers.add(modle);
								}
							}
							// 贡献领主列表
							JSONArray contributesList = (JSONArray) this.extractValue(list, "JSONArray", "contributes");
							if (contributesList != null && contributesList.length() > 0) {
								for (int i = 0; i < contributesList.length(); i++) {
									PersonModle modle = new PersonModle();

									JSONObject item = contributesList.getJSONObject(i);
									modle.setUid((String) this.extractValue(item, "String", "uid"));
									modle.setUname((String) this.extractValue(item, "String", "uname"));
									modle.setAvatar((String) this.extractValue(item, "String", "avatar"));
									modle.setContributes((String) this.extractValue(item, "String", "contributes"));

									contributes.add(modle);
								}
							}
							// 点赞领主列表
							JSONArray nicesList = (JSONArray) this.extractValue(list, "JSONArray", "approves");
							if (nicesList != null && nicesList.length() > 0) {
								for (int i = 0; i < nicesList.length(); i++) {
									PersonModle modle = new PersonModle();
									JSONObject item = nicesList.getJSONObject(i);

									modle.setUid((String) this.extractValue(item, "String", "uid"));
									modle.setUname((String) this.extractValue(item, "String", "uname"));
									modle.setAvatar((String) this.extractValue(item, "String", "avatar"));
									modle.setApproves((String) this.extractValue(item, "String", "approves"));

									approves.add(modle);
								}
							}
						}
						// These are set even when "list" is absent, so consumers get empty lists,
						// not nulls.
						cmmd.setManagerList(managers);
						cmmd.setContributesList(contributes);
						// Approves leaders are stored through setNice, the same setter type 5 uses
						// for its per-post like list.
						cmmd.setNice(approves);
						cmmd.setRightUrl((String) this.extractValue(list, "String", "rightUrl"));
						// "manager" marks this entry as the ranking card. The default branch marks
						// its entries "nomal", and type 5 entries get no tag at all.
						cmmd.setTagListType("manager");
						communityList.add(cmmd);
					}
					else if (type == 5) {
						JSONArray dataList = null;

						// isNull is true both for a missing key and for a JSON null. getJSONArray
						// throws if the value is present but is not an array, and the whole parse
						// then returns null.
						if (dataObj.isNull("list")) {
							dataList = null;
						} else {
							dataList = dataObj.getJSONArray("list");
						}
						if (dataList != null) {
							if (dataList.length() > 0) {
								for (int i = 0; i < dataList.length(); i++) {
									CommunityModle cmmd = new CommunityModle();
									JSONObject listItem = dataList.getJSONObject(i);

									// In this branch every string field follows the same rule:
									// missing or null becomes "", otherwise the value is trimmed.
									// Fields are never left null.
									cmmd.setTid(listItem.isNull("tid") ? "" : listItem.getString("tid").toString().trim());
									cmmd.setType((listItem.isNull("type") ? "" : listItem.getString("type").toString().trim()));
									cmmd.setMessage((listItem.isNull("message") ? "" : listItem.getString("message").toString().trim()));
									cmmd.setDateline((listItem.isNull("dateline") ? "" : listItem.getString("dateline").toString().trim()));
									cmmd.setUid((listItem.isNull("uid") ? "" : listItem.getString("uid").toString().trim()));
									cmmd.setUname((listItem.isNull("uname") ? "" : listItem.getString("uname").toString().trim()));
									cmmd.setFromtype((listItem.isNull("fromtype") ? "" : listItem.getString("fromtype").toString().trim()));

									JSONObject qestionDataObj = (JSONObject) this.extractValue(listItem, "JSONObject", "article");

									if (qestionDataObj != null) {
										cmmd.setArticleid((String) this.extractValue(qestionDataObj, "String", "id"));
										cmmd.setArticletype((String) this.extractValue(qestionDataObj, "String", "type"));
										cmmd.setArticletitle((String) this.extractValue(qestionDataObj, "String", "title"));
										cmmd.setArticlebrief((String) this.extractValue(qestionDataObj, "String", "brief"));
									}

									cmmd.setViews((listItem.isNull("views") ? "" : listItem
											.getString("views").toString().trim()));
									cmmd.setReplies((listItem.isNull("replies") ? "" : listItem
											.getString("replies").toString().trim()));
									cmmd.setApproves((listItem.isNull("approves") ? "" : listItem
											.getString("approves").toString().trim()));
									// follow is read with getInt, unlike its siblings. A value
									// that cannot be read as a number throws, and the whole parse
									// returns null.
									cmmd.setFollow((listItem.isNull("follow") ? "" : String.valueOf(listItem
											.getInt("follow"))));
									cmmd.setIsnice((listItem.isNull("isnice") ? "" : String.valueOf(listItem
											.getString("isnice"))));
									cmmd.setTip((listItem.isNull("tip") ? "" : listItem.getString("tip").toString().trim()));
									cmmd.setAvatar((listItem.isNull("avatar") ? "" : listItem.getString("avatar").toString().trim()));

									// type 为 "2" 的帖子带有 ask 列表
									if ((listItem.isNull("type") ? "" : listItem.getString("type").trim()).equals("2")) {
										JSONArray askArrList = null;
										if (listItem.isNull("ask")) {
											askArrList = null;
										} else {
											askArrList = listItem.getJSONArray("ask");
										}
										List<String> askList = new ArrayList<String>();
										if (askArrList != null && askArrList.length() > 0) {
											for (int j = 0; j < askArrList.length(); j++) {
												askList.add(askArrList.getString(j));
											}
										}

										cmmd.setAskList(askList);
									}

									// 成就-----------------
									JSONArray achuveListArr = null;
									// Achievements attached to the post itself. Each entry may
									// carry an optional "message" object with rule and difference
									// texts.
									if (listItem.isNull("achieve")) {
										achuveListArr = null;
									} else {
										achuveListArr = listItem.getJSONArray("achieve");
									}
									List<PersonModle> achivList = new ArrayList<PersonModle>();
									if (achuveListArr != null && achuveListArr.length() > 0) {
										for (int j = 0; j < achuveListArr.length(); j++) {
											JSONObject achuveObj = achuveListArr.getJSONObject(j);

											PersonModle modle = new PersonModle();
											modle.setTitle((achuveObj.isNull("title") ? "" : achuveObj.getString("title").trim()));
											modle.setGrade((achuveObj.isNull("grade") ? "" : achuveObj.getString("grade").trim()));
											modle.setTitleImage((achuveObj.isNull("titleImage") ? "" : achuveObj.getString("titleImage")
													.trim()));
											modle.setGradeImage((achuveObj.isNull("gradeImage") ? "" : achuveObj.getString("gradeImage")
													.trim()));

											JSONObject messageObj = null;
											if (achuveObj.isNull("message")) {
												messageObj = null;
											} else {
												messageObj = achuveObj.getJSONObject("message");
											}
											// When "message" is absent, ruleText and differText
											// are left unset rather than set to "".
											if (messageObj != null) {
												modle.setRuleText(messageObj.isNull("ruleText") ? "" : messageObj.getString("ruleText")
														.trim());
												modle.setDifferText(messageObj.isNull("differText") ? "" : messageObj.getString("differText")
														.trim());
											}

											achivList.add(modle);
										}
									}
									cmmd.setAchieveList(achivList);

									// 等级-----------------
									JSONObject levelObj = null;
									if (listItem.isNull("level")) {
										levelObj = null;
									} else {
										levelObj = listItem.getJSONObject("level");
									}

									if (levelObj != null) {
										cmmd.setLevel((levelObj.isNull("level") ? "" : levelObj.getString("level").trim()));
										cmmd.setGrouptitle((levelObj.isNull("grouptitle") ? "" : levelObj.getString("grouptitle").trim()));
									}

									// 标签信息
									List<TagItem> tagList = new ArrayList<TagItem>();

									// Image tags sit under "attachs". Without that object the post
									// gets an empty tag list.
									JSONObject attachsObj = null;
									if (listItem.isNull("attachs")) {
										attachsObj = null;
									} else {
										attachsObj = listItem.getJSONObject("attachs");
									}

									if (attachsObj != null) {
										cmmd.setAttachment((attachsObj.isNull("attachment") ? "" : attachsObj.getString("attachment")
												.toString().trim()));
										cmmd.setAttach_count((attachsObj.isNull("attach_count") ? "" : attachsObj.getString("attach_count")
												.toString().trim()));

										JSONArray tagArrList = null;
										if (attachsObj.isNull("tags")) {
											tagArrList = null;
										} else {
											tagArrList = attachsObj.getJSONArray("tags");
										}
										if (tagArrList != null && tagArrList.length() > 0) {
											for (int j = 0; j < tagArrList.length(); j++) {
												TagItem tagItem = new TagItem();

												JSONObject tagObj = tagArrList.getJSONObject(j);
												tagItem.setTagid(tagObj.isNull("tagid") ? "" : tagObj.getString("tagid").trim());
												tagItem.setTagname(tagObj.isNull("tagname") ? "" : tagObj.getString("tagname").trim());
												// A missing "x" leaves X unset. An empty or
												// unparseable value becomes 0.0. For example, "12.5"
												// gives 12.5 and "abc" gives 0.0.
												if (!tagObj.isNull("x")) {
													String x = tagObj.getString("x").trim();
													if (!x.equals("")) {
														try {
															tagItem.setX(Double.valueOf(x));
														} catch (Exception ex) {
															tagItem.setX(0.0);
														}
													} else {
														tagItem.setX(0.0);
													}

												}
												// Same rule as x: missing leaves Y unset, and empty
												// or unparseable gives 0.0.
												if (!tagObj.isNull("y")) {
													String y = tagObj.getString("y").trim();
													if (!y.equals("")) {
														try {
															tagItem.setY(Double.valueOf(y));
														} catch (Exception ex) {
															tagItem.setY(0.0);
														}
													} else {
														tagItem.setY(0.0);
													}
												}

												// isAct defaults to "0" here, not "". Tags from
												// "alltaginfo" below are read through extractValue
												// and get no such default.
												tagItem.setTagType((tagObj.isNull("isAct") ? "0" : String.valueOf(tagObj.getString("isAct")
														.trim())));
												tagItem.setDirection((tagObj.isNull("direction") ? "" : tagObj.getString("direction").trim()));

												tagList.add(tagItem);
											}
										}
									}
									cmmd.setTags(tagList);

									// 所有标签信息
									List<TagItem> alltaginfoList = new ArrayList<TagItem>();
									JSONArray alltaginfoArr = (JSONArray) this.extractValue(listItem, "JSONArray", "alltaginfo");
									if (alltaginfoArr != null && alltaginfoArr.length() > 0) {
										for (int j = 0; j < alltaginfoArr.length(); j++) {
											TagItem item = new TagItem();
											JSONObject obj = alltaginfoArr.getJSONObject(j);
											item.setTagid((String) this.extractValue(obj, "String", "tagid"));
											item.setTagname((String) this.extractValue(obj, "String", "tagname"));
											item.setTagType((String) this.extractValue(obj, "String", "isAct"));

											alltaginfoList.add(item);
										}
									}
									cmmd.setAllTagList(alltaginfoList);

									// Each entry is a one-key map holding only "attachment".
									List<HashMap<String, Object>> allattachList = new ArrayList<HashMap<String, Object>>();
									JSONArray allattachArr = (JSONArray) this.extractValue(listItem, "JSONArray", "allattach");
									if (allattachArr != null && allattachArr.length() > 0) {
										for (int j = 0; j < allattachArr.length(); j++) {
											JSONObject item = allattachArr.getJSONObject(j);
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put("attachment", this.extractValue(item, "String", "attachment"));
											allattachList.add(map);
										}
									}
									cmmd.setAllattachList(allattachList);

									// 点赞-----------------
									JSONArray niceListArr = null;
									// Per-post like list. Each entry carries uid, uname and
									// avatar, each trimmed or "".
									if (listItem.isNull("nice")) {
										niceListArr = null;
									} else {
										niceListArr = listItem.getJSONArray("nice");
									}
									List<PersonModle> niceList = new ArrayList<PersonModle>();
									if (niceListArr != null && niceListArr.length() > 0) {
										for (int j = 0; j < niceListArr.length(); j++) {
											PersonModle modle = new PersonModle();
											JSONObject item = niceListArr.getJSONObject(j);

											modle.setUid((item.isNull("uid") ? "" : item.getString("uid").trim()));
											modle.setUname((item.isNull("uname") ? "" : item.getString("uname").trim()));
											modle.setAvatar((item.isNull("avatar") ? "" : item.getString("avatar").trim()));

											niceList.add(modle);
										}
									}
									cmmd.setNice(niceList);

									// 帖子==================
									JSONArray postArr = null;
									// Replies under the post. Each one carries its own achievement
									// list and level, parsed with the same rules as the post's
									// own.
									if (listItem.isNull("post")) {
										postArr = null;
									} else {
										postArr = listItem.getJSONArray("post");
									}
									List<PersonModle> postList = new ArrayList<PersonModle>();
									if (postArr != null && postArr.length() > 0) {
										for (int j = 0; j < postArr.length(); j++) {
											PersonModle modle = new PersonModle();
											JSONObject item = postArr.getJSONObject(j);

											modle.setPid((item.isNull("pid") ? "" : item.getString("pid").trim()));
											modle.setUname((item.isNull("uname") ? "" : item.getString("uname").trim()));
											modle.setUid((item.isNull("uid") ? "" : item.getString("uid").trim()));
											modle.setMessage((item.isNull("message") ? "" : item.getString("message").trim()));
											modle.setApproves((item.isNull("approves") ? "" : item.getString("approves").trim()));
											modle.setDateline((item.isNull("dateline") ? "" : item.getString("dateline").trim()));
											modle.setIsheart((item.isNull("isheart") ? "" : item.getString("isheart").trim()));
											modle.setAvatar((item.isNull("avatar") ? "" : item.getString("avatar").trim()));
											modle.setIsSupport((item.isNull("isSupport") ? "" : item.getString("isSupport").trim()));
											modle.setAuthor((item.isNull("author") ? "" : item.getString("author").toString().trim()));

											// A fresh list per reply, so replies never share
											// achievement lists.
											JSONArray achuveListArr1 = null;
											if (item.isNull("achieve")) {
												achuveListArr1 = null;
											} else {
												achuveListArr1 = item.getJSONArray("achieve");
											}
											List<PersonModle> achivList1 = new ArrayList<PersonModle>();
											if (achuveListArr1 != null && achuveListArr1.length() > 0) {
												for (int k = 0; k < achuveListArr1.length(); k++) {
													JSONObject achuveObj = achuveListArr1.getJSONObject(k);

													PersonModle itemPm = new PersonModle();

													itemPm.setTitle((achuveObj.isNull("title") ? "" : achuveObj.getString("title").trim()));
													itemPm.setGrade((achuveObj.isNull("grade") ? "" : achuveObj.getString("grade").trim()));
													itemPm.setTitleImage((achuveObj.isNull("titleImage") ? "" : achuveObj.getString("titleImage")
															.trim()));
													itemPm.setGradeImage((achuveObj.isNull("gradeImage") ? "" : achuveObj.getString("gradeImage")
															.trim()));

													JSONObject messageObj = null;
													if (achuveObj.isNull("message")) {
														messageObj = null;
													} else {
														messageObj = achuveObj.getJSONObject("message");
													}
													if (messageObj != null) {
														itemPm.setRuleText(messageObj.isNull("ruleText") ? "" : messageObj.getString("ruleText")
																.trim());
														itemPm.setDifferText(messageObj.isNull("differText") ? "" : messageObj.getString(
																"differText").trim());
													}

													achivList1.add(itemPm);
												}
											}
											modle.setAchieveList(achivList1);

											// 等级-----------------
											JSONObject levelObj1 = null;
											if (item.isNull("level")) {
												levelObj1 = null;
											} else {
												levelObj1 = item.getJSONObject("level");
											}

											// Without a "level" object, level and grouptitle stay
											// unset on the reply.
											if (levelObj1 != null) {
												modle.setLevel((levelObj1.isNull("level") ? "" : levelObj1.getString("level").trim()));
												modle.setGrouptitle((levelObj1.isNull("grouptitle") ? "" : levelObj1.getString("grouptitle")
														.trim()));
											}

											postList.add(modle);
										}
									}
									cmmd.setPost(postList);

									// Only fully parsed posts are added. An exception in any post
									// aborts the whole parse rather than skipping that post.
									communityList.add(cmmd);
								}
							}
						}
					}
					else {
						// Default layout: flat posts read through extractValue, with a single
						// attachment string and no nested lists.
						JSONArray dataList = null;
						dataList = (JSONArray) this.extractValue(dataObj, "JSONArray", "list");

						if (dataList != null && dataList.length() > 0) {
							for (int i = 0; i < dataList.length(); i++) {
								CommunityModle cmmd = new CommunityModle();
								JSONObject listItem = dataList.getJSONObject(i);

								// The literal "nomal" is kept exactly as written, since it is the
								// value stored on the model.
								cmmd.setTagListType("nomal");
								cmmd.setTid((String) this.extractValue(listItem, "String", "tid"));
								cmmd.setType((String) this.extractValue(listItem, "String", "type"));
								cmmd.setMessage((String) this.extractValue(listItem, "String", "message"));
								cmmd.setDateline((String) this.extractValue(listItem, "String", "dateline"));
								cmmd.setUid((String) this.extractValue(listItem, "String", "uid"));
								cmmd.setUname((String) this.extractValue(listItem, "String", "uname"));
								cmmd.setViews((String) this.extractValue(listItem, "String", "views"));
								cmmd.setReplies((String) this.extractValue(listItem, "String", "replies"));
								cmmd.setApproves((String) this.extractValue(listItem, "String", "approves"));
								cmmd.setFollow((String) this.extractValue(listItem, "String", "follow"));
								cmmd.setLocation((String) this.extractValue(listItem, "String", "location"));
								cmmd.setIsnice((String) this.extractValue(listItem, "String", "isnice"));
								cmmd.setTip((String) this.extractValue(listItem, "String", "tip"));
								cmmd.setAvatar((String) this.extractValue(listItem, "String", "avatar"));

								// Only "attachment" is taken from "attachs". Tags and counts are
								// ignored in this layout.
								JSONObject attachs = (JSONObject) this.extractValue(listItem, "JSONObject", "attachs");
								if (attachs != null) {
									cmmd.setAttachment((String) this.extractValue(attachs, "String", "attachment"));
								}

								communityList.add(cmmd);
							}
						}
					}

					// 推荐话题列表
					JSONArray recommond = (JSONArray) this.extractValue(dataObj, "JSONArray", "recommond");

					if (recommond != null && recommond.length() > 0) {
						for (int i = 0; i < recommond.length(); i++) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							// The element is cast to JSONObject. Any other element type throws
							// ClassCastException, which the outer catch turns into a null result.
							JSONObject variables = (JSONObject) recommond.get(i);

							item.put("tid", this.extractValue(variables, "String", "tid"));
							item.put("skiptype", this.extractValue(variables, "String", "skiptype"));
							item.put("infoid", this.extractValue(variables, "String", "infoid"));
							item.put("title", this.extractValue(variables, "String", "title"));
							item.put("type", this.extractValue(variables, "String", "type"));
							item.put("attach", this.extractValue(variables, "String", "attach"));

							varRecommond.add(item);
						}
					}

					// 关联话题标签
					JSONArray relateArr = (JSONArray) this.extractValue(dataObj, "JSONArray", "relate");

					// Related tags become plain maps with tagid, tagname, icon, uses and isAct.
					if (relateArr != null && relateArr.length() > 0) {
						for (int t = 0; t < relateArr.length(); t++) {
							HashMap<String, Object> map = new HashMap<String, Object>();

							JSONObject tagObj = relateArr.getJSONObject(t);
							map.put("tagid", (String) this.extractValue(tagObj, "String", "tagid"));
							map.put("tagname", (String) this.extractValue(tagObj, "String", "tagname"));
							map.put("icon", (String) this.extractValue(tagObj, "String", "icon"));
							map.put("uses", (String) this.extractValue(tagObj, "String", "uses"));
							map.put("isAct", (String) this.extractValue(tagObj, "String", "isAct"));

							varRelate.add(map);
						}
					}
				}

				// The join list is attached even when empty, and tagInfo is always put into the
				// map, even without a "tagInfo" object in the data.
				tagInfo.setJoin_list(tagInfoJoinList);

				commdAnalyData.put("tagInfo", tagInfo);

				commdAnalyData.put("since_time", this.extractValue(dataObj, "String", "since_time"));
				commdAnalyData.put("recommond", varRecommond);
				commdAnalyData.put("list", communityList);
				commdAnalyData.put("relateTagList", varRelate);
			}

		} catch (Exception e) {

			e.getStackTrace();
			LogUtils.log("/////////////", e.toString());

			// null is the only failure signal returned to callers. The exception is only logged.
			commdAnalyData = null;

		}

		return commdAnalyData;
	}

    /**
     * 解析Json数据用来处理从后台服务器请求到的json数据封装为list供应用程序使用
     */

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

    /**
     * Parser的专用于，对应结果的转化
     */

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

	/**
	 * Turns server JSON replies into lists and maps of plain values keyed by field name. Every reply
	 * carries an int "status" and a "msg"; entries are read only when status is 1. Failures are logged
	 * and never thrown to the caller.
	 */

	/**
	 * Builds one flat map per post in content.post, with nested lists for achievements, honors and
	 * the three record kinds.
	 */
	public List<HashMap<String, Object>> parseSincePosts(String response){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject object = new JSONObject(response);
			int status=(Integer)extractValue(object, "int", "status");
			String msg=(String)extractValue(object, "String", "msg");

			// Any status other than 1 yields an empty list, and msg is not passed on.
			if(status==1){
				JSONObject content=(JSONObject)extractValue(object, "JSONObject", "content");
				if (content != null) {
				String since_time=(String)extractValue(content, "String", "since_time");
				JSONArray post=(JSONArray)extractValue(content, "JSONArray", "post");
				if(post!=null&&post.length()>0){
				for (int i = 0; i < post.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject data=post.getJSONObject(i);
					// The same since_time from the content object is copied into every post map,
					// so any single post can serve as the paging cursor.
					map.put("since_time", since_time);
					map.put("uid",extractValue(data, "String", "uid"));
					map.put("pid",extractValue(data, "String", "pid"));
					map.put("author",extractValue(data, "String", "author"));
					map.put("uname",extractValue(data, "String", "uname"));
					map.put("isheart",extractValue(data, "String", "isheart"));
					map.put("avatar",extractValue(data, "String", "avatar"));
					map.put("message",extractValue(data, "String", "message"));
					map.put("dateline",extractValue(data, "String", "dateline"));
					map.put("approves",extractValue(data, "String", "approves"));
					map.put("isSupport",extractValue(data, "String", "isSupport"));
					JSONArray achieve=(JSONArray) extractValue(data, "JSONArray", "achieve");
					List<HashMap<String, Object>> achList = new ArrayList<HashMap<String, Object>>();
					if (achieve != null&&achieve.length()>0) {
						for (int ii = 0; ii < achieve.length(); ii++) {
							HashMap<String, Object> achData = new HashMap<String, Object>();
							JSONObject object2 = achieve.getJSONObject(ii);
							achData.put("title",extractValue(object2, "String", "title"));
							achData.put("titleImage",extractValue(object2, "String", "titleImage"));
							achData.put("grade",extractValue(object2, "String", "grade"));
							achData.put("gradeImage",extractValue(object2, "String", "gradeImage"));
							JSONObject message=(JSONObject)extractValue(object2, "JSONObject", "message");
							if (message!=null) {
								achData.put("ruleText",extractValue(message, "String", "ruleText"));
								achData.put("differText",extractValue(message, "String", "differText"));
							}else{
								// Blank texts keep both keys present when an achievement has no
								// message object.
								achData.put("ruleText","");
								achData.put("differText","");
							}
							achList.add(achData);
						}
					}
					// achieve_list, honorList, dibsRecord, goldRecord and couponRecord are always
					// put, as empty lists when the source is absent. Callers can iterate them
					// without a null check.
					map.put("achieve_list", achList);

					JSONObject honor=(JSONObject)extractValue(data, "JSONObject", "honor");
					List<String>honorList=new ArrayList<String>();
					if (honor!=null) {
						JSONArray icon=(JSONArray) extractValue(honor, "JSONArray", "icon");
						if(icon!=null&&icon.length()>0){
							for (int iii = 0; iii < icon.length(); iii++) {
								String data3=icon.getString(iii);
								honorList.add(data3);
							}
						}
					}
					
					// In this method url is read from the post itself, not from its honor object
					// as elsewhere in this class.
					map.put("url",(String)extractValue(data, "String", "url"));
					map.put("honorList",honorList);
					//dibsRecord
					JSONArray dibsRecord=(JSONArray)extractValue(data, "JSONArray", "dibsRecord");
					ArrayList<HashMap<String,Object>> dibsRecordlist=new ArrayList<HashMap<String,Object>>();
					if(dibsRecord!=null&&dibsRecord.length()>0){
						for (int ivi = 0; ivi < dibsRecord.length(); ivi++) {
							HashMap<String, Object> dibsRecordMap = new HashMap<String, Object>();
							JSONObject dibsRecDdata=dibsRecord.getJSONObject(ivi);
							dibsRecordMap.put("avatar",extractValue(dibsRecDdata, "String", "avatar"));
							dibsRecordMap.put("uname",extractValue(dibsRecDdata, "String", "uname"));
							dibsRecordMap.put("amount",extractValue(dibsRecDdata, "String", "amount"));
							dibsRecordlist.add(dibsRecordMap);
						}
					}
					map.put("dibsRecord", dibsRecordlist);
					
					//goldRecord
					JSONArray goldRecord=(JSONArray)extractValue(data, "JSONArray", "goldRecord");
					ArrayList<HashMap<String,Object>> goldRecordlist=new ArrayList<HashMap<String,Object>>();
					if(goldRecord!=null&&goldRecord.length()>0){
						for (int v = 0; v < goldRecord.length(); v++) {
							HashMap<String, Object> goldRecordMap = new HashMap<String, Object>();
							JSONObject goldRecordData=goldRecord.getJSONObject(v);
							goldRecordMap.put("avatar",extractValue(goldRecordData, "String", "avatar"));
							goldRecordMap.put("uname",extractValue(goldRecordData, "String", "uname"));
							goldRecordMap.put("amount",extractValue(goldRecordData, "String", "amount"));
							goldRecordlist.add(goldRecordMap);
						}
					}
					map.put("goldRecord", goldRecordlist);
					
					//couponRecord
					JSONArray couponRecord=(JSONArray)extractValue(data, "JSONArray", "couponRecord");
					ArrayList<HashMap<String,Object>> couponRecordlist=new ArrayList<HashMap<String,Object>>();
					if(couponRecord!=null&&couponRecord.length()>0){
						for (int vi = 0; vi < couponRecord.length(); vi++) {
							HashMap<String, Object> couponRecordMap = new HashMap<String, Object>();
							JSONObject couponRecordData=couponRecord.getJSONObject(vi);
							couponRecordMap.put("avatar",extractValue(couponRecordData, "String", "avatar"));
							couponRecordMap.put("uname",extractValue(couponRecordData, "String", "uname"));
							couponRecordMap.put("coupon_name",extractValue(couponRecordData, "String", "coupon_name"));
							couponRecordMap.put("prizes",extractValue(couponRecordData, "String", "prizes"));
							couponRecordMap.put("tagid",extractValue(couponRecordData, "String", "tagid"));
							couponRecordlist.add(couponRecordMap);
						}
					}
					map.put("couponRecord", couponRecordlist);
					
					
					//level
					JSONObject level=(JSONObject)extractValue(data, "JSONObject", "level");
					if(level!=null){
						map.put("level",extractValue(level, "String", "level"));
					}else{
						// "" stands in when the post has no level object, so the key is always
						// set.
						map.put("level","");
					}
					
					
					list.add(map);
				}
				}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
		}
		// Posts added before an exception are kept. If the third post is not a JSON object, the
		// list holds the first two and the rest are dropped.
		return list;
	}

	/**
	 * Parses a user's profile page: their threads, counters, achievements, honors, seller icons
	 * and market goods.
	 */
	public HashMap<String, Object> parseUserProfile(JSONObject response) {
		String status = null;
		String message = null;
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		try {
			status = response.getInt("status") + "";
			message = response.getString("msg").toString().trim();
			if (status.equals("1")) {
				List<HashMap<String, Object>> threads_list = new ArrayList<HashMap<String, Object>>();
				JSONArray touringgroups = response.getJSONArray("threads");
				// threads is required. If it is missing, the throw skips every key below,
				// including avatar and uname.
				for (int i = 0; i < touringgroups.length(); i++) {
					HashMap<String, Object> threads_map = new HashMap<String, Object>();
					JSONObject touringgroup = touringgroups.getJSONObject(i);
					threads_map.put("type", touringgroup.getString("type").toString().trim());
					threads_map.put("tid", touringgroup.getString("tid").toString().trim());
					
					JSONObject article=(JSONObject)extractValue(touringgroup, "JSONObject", "article");
					if(article!=null){
					threads_map.put("articleid",extractValue(article, "String", "id"));
					threads_map.put("articletype",extractValue(article, "String", "type"));
					threads_map.put("articletitle",extractValue(article, "String", "title"));
					threads_map.put("brief",extractValue(article, "String", "brief"));
					}
					threads_map.put("message", touringgroup.getString("message").toString().trim());
					threads_map.put("dateline", touringgroup.getString("dateline").toString().trim());
					threads_map.put("replies", touringgroup.getString("replies").toString().trim());
					threads_map.put("approves", touringgroup.getString("approves").toString().trim());
					threads_map.put("views", touringgroup.getString("views").toString().trim());
					// attachs is read with getJSONArray, which throws when the key is absent. That
					// ends the thread loop for the whole response.
					JSONArray attachss = touringgroup.getJSONArray("attachs");
					List<HashMap<String, Object>> attachs_list = new ArrayList<HashMap<String, Object>>();
					if (attachss != null && attachss.length() > 0) {
						for (int j = 0; j < attachss.length(); j++) {
							HashMap<String, Object> attachs_map = new HashMap<String, Object>();
							JSONObject attachs = attachss.getJSONObject(j);
							attachs_map.put("attachment", attachs.getString("attachment").toString().trim());
							attachs_list.add(attachs_map);
						}
					}
					threads_map.put("attachs", attachs_list);
					threads_map.put("isnice", touringgroup.getString("isnice").toString().trim());
				
					threads_list.add(threads_map);
				}	
				responseMap.put("threads", threads_list);// 主题列表
				responseMap.put("avatar", response.getString("avatar").toString().trim());// logo
				responseMap.put("uname", response.getString("uname").toString().trim());// 昵称
				responseMap.put("follows", response.getString("follows").toString().trim());// 関注
				responseMap.put("fans", response.getString("fans").toString().trim());// 粉丝
				responseMap.put("approves", response.getString("approves").toString().trim());// 喜欢数
				
				// 是否通过认证
				responseMap.put("isShop", extractValue(response, "String", "isShop"));
				responseMap.put("shopid", extractValue(response, "String", "shopid"));
				responseMap.put("logo", extractValue(response, "String", "logo"));
				responseMap.put("title", extractValue(response, "String", "title"));
				responseMap.put("collects", extractValue(response, "String", "collects"));
				responseMap.put("displayorder", extractValue(response, "String", "displayorder"));
				//是否关注过此库
				
				
				responseMap.put("isFollow", response.getString("isFollow").toString().trim());// 关注
				JSONArray hisAchieve = response.getJSONArray("hisAchieve");
				List<HashMap<String, Object>> hisAchievelist = new ArrayList<HashMap<String, Object>>();
				// Here hisAchieve is required, and every entry needs a "message" object with both
				// texts. One incomplete entry aborts the rest of the profile. parseSincePosts
				// fills "" instead.
				if (hisAchieve.length() > 0) {
					for (int j = 0; j < hisAchieve.length(); j++) {
						HashMap<String, Object> hisachmap = new HashMap<String, Object>();
						JSONObject hisachjson = hisAchieve.getJSONObject(j);
						hisachmap.put("title", hisachjson.getString("title").trim());
						hisachmap.put("titleImage", hisachjson.getString("titleImage").trim());
						hisachmap.put("grade", hisachjson.getString("grade").trim());
						hisachmap.put("gradeImage", hisachjson.getString("gradeImage").trim());
						JSONObject jsonObject = hisachjson.getJSONObject("message");
						hisachmap.put("ruleText", jsonObject.getString("ruleText").trim());
						hisachmap.put("differText", jsonObject.getString("differText").trim());
						hisAchievelist.add(hisachmap);
					}
				}

				responseMap.put("hisAchieve", hisAchievelist);
				JSONObject honorJson=(JSONObject)extractValue(response, "JSONObject", "honor");
				List<String>honorList=new ArrayList<String>();
				if (honorJson!=null) {
					JSONArray icon=(JSONArray) extractValue(honorJson, "JSONArray", "icon");
					if(icon!=null&&icon.length()>0){
						for (int iii = 0; iii < icon.length(); iii++) {
							String data3=icon.getString(iii);
							honorList.add(data3);
						}
					}
				}
				
				responseMap.put("url",(String)extractValue(honorJson, "String", "url"));
				responseMap.put("honorList",honorList);
				
				// The level object and its "level" string are required. If either is missing,
				// isim, isGag, sellerIcon, goodsNum and market are left out.
				responseMap.put("level",response.getJSONObject("level").getString("level").trim());
				responseMap.put("isim", extractValue(response, "String", "isim"));
				//是否被禁言
				responseMap.put("isGag", extractValue(response, "String", "isGag"));
				//sellerIcon
				JSONArray sellerIconArray=(JSONArray)getInstance().extractValue(response, "JSONArray", "sellerIcon");
				List<HashMap<String,Object>> sellerIconList=new ArrayList<HashMap<String,Object>>();
				if (sellerIconArray!=null&&sellerIconArray.length()>0) {
					for (int i2 = 0; i2 < sellerIconArray.length(); i2++) {
						HashMap<String, Object> map=new HashMap<String, Object>();
						JSONObject sellerIconObject=sellerIconArray.getJSONObject(i2);
						map.put("title",(String)getInstance().extractValue(sellerIconObject, "String", "title"));
						map.put("type",(String)getInstance().extractValue(sellerIconObject, "String", "type"));
						map.put("logo",(String)getInstance().extractValue(sellerIconObject, "String", "logo"));
						map.put("url",(String)getInstance().extractValue(sellerIconObject, "String", "url"));
						sellerIconList.add(map);
					}
				}
				responseMap.put("sellerIcon", sellerIconList);
				responseMap.put("goodsNum",(String)getInstance().extractValue(response, "String", "goodsNum"));
				
				JSONArray marketArray=(JSONArray)getInstance().extractValue(response, "JSONArray", "market");
				List<HashMap<String,Object>> marketList=new ArrayList<HashMap<String,Object>>();
				if (marketArray!=null&&marketArray.length()>0) {
					for (int i2 = 0; i2 < marketArray.length(); i2++) {
						HashMap<String, Object> marketMap=new HashMap<String, Object>();
						JSONObject marketObject=marketArray.getJSONObject(i2);
						marketMap.put("gid",(String)getInstance().extractValue(marketObject, "String", "gid"));
						marketMap.put("type",(String)getInstance().extractValue(marketObject, "String", "type"));
						marketMap.put("price",(String)getInstance().extractValue(marketObject, "String", "price"));
						JSONObject attachs=(JSONObject)getInstance().extractValue(marketObject, "JSONObject", "attachs");
						if (attachs!=null) {
							marketMap.put("attachment",(String)getInstance().extractValue(attachs, "String", "attachment"));
						}else{
							// Market entries always carry "attachment", with "" when the attachs
							// object is absent.
							marketMap.put("attachment","");
						}
						marketList.add(marketMap);
					}
				}
				responseMap.put("market", marketList);
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
		}
		// Keys are put one by one, so an exception leaves a partly filled map rather than an empty
		// one. If "fans" is missing, the result still holds threads, avatar, uname and follows,
		// but nothing from "fans" on. A status other than 1 gives an empty map, never null.
		return responseMap;
	}
	/**
	 * Parses a page of threads. With type "other", the owner's profile fields are added as well.
	 */
	public HashMap<String, Object> parseThreadPage(String response,String type) {
		String status=null,message=null;
		HashMap<String, Object> responseMap=null;
		try {
			JSONObject responseObject=new JSONObject(response);
			status=responseObject.getInt("status")+"";
			message=responseObject.getString("msg").toString().trim();
			if (status.equals("1")) {
				// The map is created only for status 1, so any other status also returns null.
				responseMap = new HashMap<String, Object>();
				//获取一系列主题
				List<HashMap<String, Object>>morepages_list=new ArrayList<HashMap<String,Object>>();
				JSONArray thread=responseObject.getJSONArray("threads");
				for (int i = 0; i < thread.length(); i++) {
					HashMap<String, Object>morepages=new HashMap<String, Object>();
					JSONObject morepagesdata=thread.getJSONObject(i);
					// "topic" marks entries from this parser. parsePostsMap marks its entries
					// "posts", so merged lists can tell the two apart.
					morepages.put("tag", "topic");
					morepages.put("type", morepagesdata.getString("type").toString().trim());// 类型
					morepages.put("tid", morepagesdata.getString("tid").toString().trim());// 帖子id
					JSONObject article=(JSONObject)extractValue(morepagesdata, "JSONObject", "article");
					if(article!=null){
					morepages.put("articleid",extractValue(article, "String", "id"));
					morepages.put("articletype",extractValue(article, "String", "type"));
					morepages.put("title",extractValue(article, "String", "title"));
					morepages.put("brief",extractValue(article, "String", "brief"));
					}
					morepages.put("message", morepagesdata.getString("message").toString().trim());// 内容
					morepages.put("dateline", morepagesdata.getString("dateline").toString().trim());// 发帖时间
					morepages.put("replies", morepagesdata.getString("replies").toString().trim());// 回复数
					morepages.put("approves", morepagesdata.getString("approves").toString().trim());// 喜欢数
					JSONArray attachs=morepagesdata.getJSONArray("attachs");//对应的图片
					List<HashMap<String, Object>>links_list=new ArrayList<HashMap<String,Object>>();
					// A missing attachs key throws before this check, so every thread must carry
					// the array, even an empty one.
					if (attachs.length()>0) {
						for (int j = 0; j < attachs.length(); j++) {
							HashMap<String, Object>links=new HashMap<String, Object>();
							JSONObject attachsdata=attachs.getJSONObject(j);
							links.put("attachment", attachsdata.getString("attachment").toString().trim());
							links_list.add(links);
						}
					}
					morepages.put("attachs", links_list);
					morepages_list.add(morepages);
				}
				responseMap.put("threads", morepages_list);

			
				//个人库查询的多余部分
				if (type.equals("other")) {
					// Profile fields are added only when type is "other". A null type throws
					// inside the try, so the whole result becomes null.
					responseMap.put("avatar", responseObject.getString("avatar").toString().trim());// logo
					responseMap.put("uname", responseObject.getString("uname").toString().trim());// 昵称
					responseMap.put("follows", responseObject.getString("follows").toString().trim());// 関注
					
					// 是否通过认证
					responseMap.put("isShop", extractValue(responseObject, "String", "isShop"));
					responseMap.put("shopid", extractValue(responseObject, "String", "shopid"));
					responseMap.put("logo", extractValue(responseObject, "String", "logo"));
					responseMap.put("title", extractValue(responseObject, "String", "title"));
					responseMap.put("collects", extractValue(responseObject, "String", "collects"));
					//是否关注过此库
					responseMap.put("fans", responseObject.getString("fans").toString().trim());// 粉丝
					responseMap.put("isFollow", responseObject.getString("isFollow").toString().trim());// 是否
					JSONArray hisAchieve = responseObject.getJSONArray("hisAchieve");
					List<HashMap<String, Object>> hisAchievelist = new ArrayList<HashMap<String, Object>>();
					if (hisAchieve.length() > 0) {
						for (int j = 0; j < hisAchieve.length(); j++) {
							HashMap<String, Object> hisachmap = new HashMap<String, Object>();
							JSONObject hisachjson = hisAchieve.getJSONObject(j);
							hisachmap.put("title", hisachjson.getString("title").trim());
							hisachmap.put("titleImage", hisachjson.getString("titleImage").trim());
							hisachmap.put("grade", hisachjson.getString("grade").trim());
							hisachmap.put("gradeImage", hisachjson.getString("gradeImage").trim());
							JSONObject jsonObject = hisachjson.getJSONObject("message");
							hisachmap.put("ruleText", jsonObject.getString("ruleText").trim());
							hisachmap.put("differText", jsonObject.getString("differText").trim());
							hisAchievelist.add(hisachmap);
						}
					}
					responseMap.put("hisAchieve", hisAchievelist);
					responseMap.put("level",responseObject.getJSONObject("level").getString("level").trim());
					responseMap.put("isim", extractValue(responseObject, "String", "isim"));
					//是否被禁言
					responseMap.put("isGag", extractValue(responseObject, "String", "isGag"));
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
			// Unlike parseUserProfile, any failure here returns null, not a partial map. Callers
			// must null-check.
			responseMap=null;
		}
		return responseMap;
	}
	
	//解析喜欢主题
	public List<HashMap<String, Object>> parseNiceThreads(JSONObject response) {
		String status = null, message = null;
		List<HashMap<String, Object>> content = new ArrayList<HashMap<String, Object>>();
		try {
			status = response.getInt("status") + "";
			message = response.getString("msg").toString().trim();
			if (status.equals("1")) {
				JSONArray nice = response.getJSONArray("nice");
				// "nice" is read with getJSONArray, so its absence throws and yields an empty
				// list. The null check only guards the loop.
				if(nice!=null&&nice.length()>0){
				for (int i = 0; i < nice.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObject = nice.getJSONObject(i);
					map.put("type", jsonObject.getString("type").toString().trim());// 类型
					map.put("tid", jsonObject.getString("tid").toString().trim());// 帖子id
					map.put("approves", jsonObject.getString("approves").toString().trim());// 喜欢数
					map.put("isnice", jsonObject.getString("isnice").toString().trim());
					
					JSONObject article=(JSONObject)extractValue(jsonObject, "JSONObject", "article");
					if (article!=null) {
						map.put("articleid",extractValue(article, "String", "id"));
						map.put("articletype",extractValue(article, "String", "type"));
						map.put("title",extractValue(article, "String", "title"));
						map.put("brief",extractValue(article, "String", "brief"));
					}
					// thumb is required and is read last. An entry lacking it is dropped, along
					// with every entry after it.
					map.put("thumb", jsonObject.getString("thumb").toString().trim());// 帖子
					content.add(map);
				}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
		}
		// Entries parsed before a failure stay in the returned list.
		return content;
	}

	// 解析回复页面
	public List<HashMap<String, Object>> parsePostReplies(JSONObject response) {
		String status = null, message = null;
		List<HashMap<String, Object>> content = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map=null;
		try {
			status = response.getInt("status") + "";
			message = response.getString("msg").toString().trim();
			if (status.equals("1")) {
				JSONArray nice = response.getJSONArray("posts");
				if (nice != null && nice.length() > 0) {
					for (int i = 0; i < nice.length(); i++) {
						map = new HashMap<String, Object>();
						JSONObject jsonObject = nice.getJSONObject(i);
						map.put("pid",(String)extractValue(jsonObject, "String", "pid"));
						map.put("tid",(String)extractValue(jsonObject, "String", "tid"));// 帖子id
						map.put("message", (String)extractValue(jsonObject, "String", "message"));
						map.put("dateline",(String)extractValue(jsonObject, "String", "dateline"));
						map.put("tuid", (String)extractValue(jsonObject, "String", "tuid"));
						map.put("author",(String)extractValue(jsonObject, "String", "author"));
						map.put("tmessage", (String)extractValue(jsonObject, "String", "tmessage"));
						map.put("ttype",(String)extractValue(jsonObject, "String", "ttype"));
						JSONObject tattach=(JSONObject)extractValue(jsonObject, "JSONObject", "tattach");
						// The "attachment" key is left out entirely when tattach is absent.
						// Callers get null from get("attachment") and cannot rely on an empty
						// string as they can for market entries.
						if (tattach!=null) {
							map.put("attachment",(String)extractValue(tattach, "String", "attachment"));
						}
						content.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
		}
		// Entries parsed before a failure stay in the returned list. Non-1 status gives an empty
		// list.
		return content;
	}
	// 解析帖子
	public HashMap<String, Object> parsePostsMap(String response) {
		String status = null, message = null;
		HashMap<String, Object> responseMap =null;
		try {
			JSONObject json=new JSONObject(response);
			status = json.getInt("status") + "";
			message = json.getString("msg").toString().trim();
			
			if (status.equals("1")) {
				// The map exists only for status 1. On any other status, or any failure, null is
				// returned.
				responseMap = new HashMap<String, Object>();
				List<HashMap<String, Object>> nice_list = new ArrayList<HashMap<String, Object>>();
				JSONArray posts = json.getJSONArray("posts");
				// Every field below is required. One post missing, say, "thumb" makes the whole
				// result null.
				for (int i = 0; i < posts.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObject = posts.getJSONObject(i);
					map.put("tag", "posts");
					map.put("type", jsonObject.getString("type").toString().trim());// 类型
					map.put("tid", jsonObject.getString("tid").toString().trim());// 帖子
					map.put("uname", jsonObject.getString("uname").toString().trim());// 会员备注昵称
					map.put("message", jsonObject.getString("message").toString().trim());// 回复的帖子内容
					map.put("dateline", jsonObject.getString("dateline").toString().trim());
					map.put("title", jsonObject.getString("title").toString().trim());
					map.put("thumb", jsonObject.getString("thumb").toString().trim());
					nice_list.add(map);
				}
				responseMap.put("posts", nice_list);
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
			responseMap=null;
		}
		return responseMap;
	}

	/**
	 * Parses a content list of messages. The tag picks which payload field each entry carries.
	 */
	public List<HashMap<String, Object>>parseContentList(JSONObject response, String tag){
		String status = null, message = null;
		List<HashMap<String, Object>>responseList =new ArrayList<HashMap<String,Object>>();
		try {
			status = response.getInt("status") + "";
			message = response.getString("msg").toString().trim();
			if (status.equals("1")) {
				JSONArray Messages = response.getJSONArray("content");
				for (int i = 0; i < Messages.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObject = Messages.getJSONObject(i);
					// The tag decides the payload field: "idetify", spelled as it stands, reads
					// "cost" and leaves "message" unset. Any other tag reads "message". A null tag
					// throws on the first entry and keeps only the entries already added.
					if (tag.equals("idetify")) {
						map.put("cost", jsonObject.getString("cost").toString().trim());
					}else{
						map.put("message", jsonObject.getString("message").toString().trim());
					}
					// pid is the only optional field per entry. Every other field is read with
					// getString and must be present.
					map.put("pid", extractValue(jsonObject, "String", "pid"));
					map.put("type", jsonObject.getString("type").toString().trim());// 类型
					map.put("uid", jsonObject.getString("uid").toString().trim());
					map.put("tid", jsonObject.getString("tid").toString().trim());// 帖子id
					map.put("time", jsonObject.getString("time").toString().trim());
					map.put("avatar", jsonObject.getString("avatar").toString().trim());
					map.put("uname", jsonObject.getString("uname").toString().trim());
					// attachs is stored as its string form, not parsed into a list as in the
					// thread parsers.
					map.put("attachs", jsonObject.getString("attachs").toString().trim());
					map.put("isread", jsonObject.getString("isread").toString().trim());// 是否读过
					
					JSONObject honor=(JSONObject)extractValue(jsonObject, "JSONObject", "honor");
					List<String>honorList=new ArrayList<String>();
					if (honor!=null) {
						JSONArray icon=(JSONArray) extractValue(honor, "JSONArray", "icon");
						if(icon!=null&&icon.length()>0){
							for (int ii = 0; ii < icon.length(); ii++) {
								String data=icon.getString(ii);
								honorList.add(data);
							}
						}
					}
					
					map.put("url",(String)extractValue(honor, "String", "url"));
					map.put("honorList",honorList);
					responseList.add(map);
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
		}
		return responseList;
	}

	/**
	 * Turns server JSON replies into maps and model objects. Each parser reads status first and fills
	 * in content only when status is 1. Any exception is logged and swallowed. Methods that create
	 * their result before the try return it as far as it got. Methods that assign null in the catch
	 * return null on failure and an empty object when status is not 1.
	 */

	// 我的消息
	public List<HashMap<String, Object>> parseMessages(JSONObject json) {
		// Created before the try, so the caller never gets null. getString throws when an item
		// lacks any of the eight fields, which ends the loop: items already added stay and later
		// ones are dropped.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {

			// Both status and msg are required by getInt and getString. If either key is absent,
			// the empty list is returned.
			int status = json.getInt("status");
			String msg = json.getString("msg").toString().trim();

			if (status == 1) {
				JSONArray jsonArray = json.getJSONArray("content");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();

					JSONObject jb = jsonArray.getJSONObject(i);
					String type = jb.getString("type").toString().trim();
					String uid = jb.getString("uid").toString().trim();
					String tid = jb.getString("tid").toString().trim();
					String time = jb.getString("time").toString().trim();
					String avatar = jb.getString("avatar").toString().trim();
					String uname = jb.getString("uname").toString().trim();
					String attachs = jb.getString("attachs").toString().trim();
					String isread = jb.getString("isread").toString().trim();

					map.put("type", type);
					map.put("uid", uid);
					map.put("tid", tid);
					map.put("time", time);
					map.put("avatar", avatar);
					map.put("uname", uname);
					map.put("attachs", attachs);
					map.put("isread", isread);

					JSONObject honorObject = (JSONObject) extractValue(jb,
							"JSONObject", "honor");
					// Always stored under "honorList". It is empty when honor or its icon array is
					// absent.
					List<String> honoList = new ArrayList<String>();
					if (honorObject != null) {
						JSONArray iconObject = (JSONArray) extractValue(
								honorObject, "JSONArray", "icon");
						if (iconObject != null && iconObject.length() > 0) {
							for (int j = 0; j < iconObject.length(); j++) {
								honoList.add(iconObject.getString(j));
							}
						}
					}
					map.put("url", (String) extractValue(honorObject, "String",
							"url"));
					map.put("honorList", honoList);

					list.add(map);
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}

		return list;
	}
	
	// 获取任务列表
	public List<HashMap<String, Object>> parseTaskList(JSONObject json) {
		// Same contract as parseMessages: never null, and entries added before a failing element
		// are kept.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			int status = json.getInt("status");
			String msg = json.getString("msg").toString().trim();
			if (status == 1) {
				JSONArray array = (JSONArray) extractValue(json, "JSONArray", "content");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = array.getJSONObject(i);
						map.put("type", extractValue(obj, "String", "type"));
						map.put("title", extractValue(obj, "String", "title"));
						map.put("image", extractValue(obj, "String", "image"));
						map.put("reward", extractValue(obj, "String", "reward"));
						map.put("time", extractValue(obj, "String", "time"));
						list.add(map);
					}
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return list;
	}

	// 解析返回json中的消息文本
	public String extractMessage(final String response) {
		// Returns "" when the response is not valid JSON or lacks msg.
		String msg = "";
		try {
			JSONObject json = new JSONObject(response);
			// Read before msg, so a reply without status yields "" even if msg is present.
			int status = json.getInt("status");
			msg = json.getString("msg").toString().trim();
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}

		return msg;
	}

	// 解析等级详情
	public HashMap<String, Object> parseLevelInfo(JSONObject json) {
		// Null means the parse failed, and an empty map means status was not 1, so callers must
		// check both.
		HashMap<String, Object> map = null;
		try {
			// If the value comes back null, unboxing to int throws and the catch returns null.
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");
			map = new HashMap<String, Object>();
			if (status == 1) {
				HashMap<String, String> curMap = new HashMap<String, String>();
				// All three level objects, differ, avatar and rule are required. Any missing key
				// discards the whole result, not only that section.
				JSONObject curObj = json.getJSONObject("curLevel");
				curMap.put("level",
						curObj.getString("level").trim());
				curMap.put("grouptitle",
						curObj.getString("grouptitle").trim());
				curMap.put("levelNum",
						curObj.getString("levelNum").trim());
				map.put("curLevel", curMap);

				HashMap<String, String> preMap = new HashMap<String, String>();
				JSONObject preObj = json.getJSONObject("preLevel");
				preMap.put("levelNum",
						preObj.getString("levelNum").trim());
				preMap.put("level", preObj.getString("level").trim());
				preMap.put("credithigher", preObj.getString("credithigher")
						.trim());
				map.put("preLevel", preMap);

				HashMap<String, String> nextMap = new HashMap<String, String>();
				JSONObject nextObj = json.getJSONObject("nextLevel");
				nextMap.put("levelNum",
						nextObj.getString("levelNum").trim());
				nextMap.put("level", nextObj.getString("level").trim());
				nextMap.put("creditlower", nextObj.getString("creditlower")
						.trim());
				map.put("nextLevel", nextMap);
				

				map.put("differ", json.getString("differ").trim());
				map.put("avatar", json.getString("avatar").trim());

				JSONArray array = json.getJSONArray("rule");

				List<HashMap<String, String>> ruleList = new ArrayList<HashMap<String, String>>();

				// An empty rule array still stores an empty ruleList.
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> ruleMap = new HashMap<String, String>();
						JSONObject ruleObj = array.getJSONObject(i);
						ruleMap.put("type",
								ruleObj.getString("type").toString().trim());
						ruleMap.put("typename", ruleObj.getString("typename")
								.toString().trim());
						ruleMap.put("credit",
								ruleObj.getString("credit").toString().trim());
						ruleMap.put("unit",
								ruleObj.getString("unit").toString().trim());
						ruleMap.put("icon",
								ruleObj.getString("icon").toString().trim());
						ruleList.add(ruleMap);
					}
				}

				map.put("ruleList", ruleList);
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
			map = null;
		}

		return map;
	}
	
	// 我的卡券
	public MyCardModle parseMyCards(JSONObject json) {
		// Null on failure. When status is not 1 or content is absent, this is a fresh model whose
		// list setters were never called.
		MyCardModle modle = null;
		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");
			modle = new MyCardModle();
			if (status == 1) {

				JSONObject content = (JSONObject) extractValue(json,
						"JSONObject", "content");
				if (content != null) {
					JSONArray dibs = (JSONArray) extractValue(content,
							"JSONArray", "dibs");
					// Empty when dibs is absent, so once content exists each list setter receives
					// a non-null list.
					List<String> dibsList = new ArrayList<String>();
					if (dibs != null && dibs.length() > 0) {
						for (int i = 0; i < dibs.length(); i++) {
							dibsList.add(dibs.getString(i));
						}
					}
					modle.setDibsList(dibsList);
					
					
					JSONArray gold = (JSONArray) extractValue(content,
							"JSONArray", "gold");
					List<String> goldList = new ArrayList<String>();
					if (gold != null && gold.length() > 0) {
						for (int i = 0; i < gold.length(); i++) {
							goldList.add(gold.getString(i));
						}
					}
					modle.setGoldList(goldList);
					
					

					JSONArray couponList = (JSONArray) extractValue(content,
							"JSONArray", "couponList");
					ArrayList<MyCardModle> myCardList = new ArrayList<MyCardModle>();
					if (couponList != null && couponList.length() > 0) {
						for (int i = 0; i < couponList.length(); i++) {
							MyCardModle card = new MyCardModle();
							JSONObject cardObj = couponList.getJSONObject(i);
							card.setActid((String) extractValue(cardObj,
									"String", "actid"));
							card.setCoupon_name((String) extractValue(cardObj,
									"String", "coupon_name"));
							card.setUseTime((String) extractValue(cardObj,
									"String", "useTime"));
							myCardList.add(card);
						}
					}
					modle.setMyCardList(myCardList);
					
					
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
			modle = null;
		}

		return modle;
	}
	
	
	// 我的卡券
	public ArrayList<MyCardModle> parseCouponList2(JSONObject json) {

		// Null on failure, and an empty list when status is not 1.
		ArrayList<MyCardModle> myCardList = null;

		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			myCardList = new ArrayList<MyCardModle>();

			if (status == 1) {

				JSONArray couponList = (JSONArray) extractValue(json,
						"JSONArray", "content");

				// A null content array makes this call throw, so the method then returns null
				// instead of an empty list.
				if (couponList.length() > 0) {
					for (int i = 0; i < couponList.length(); i++) {
						JSONObject cardObj = couponList.getJSONObject(i);
						MyCardModle card = new MyCardModle();
						card.setActid((String) extractValue(cardObj, "String",
								"actid"));
						card.setCoupons((String) extractValue(cardObj,
								"String", "coupons"));
						card.setActName((String) extractValue(cardObj,
								"String", "actname"));
						card.setLotteryTime((String) extractValue(cardObj,
								"String", "lotterytime"));

						card.setUrl((String) extractValue(cardObj, "String",
								"url"));
						myCardList.add(card);
					}
				}

			}

		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
			myCardList = null;
		}
		return myCardList;
	}
	
	
	// 钱包信息
	public PersonModle parseWallet(JSONObject json) {
		// Null on failure, and a PersonModle with no fields set when status is not 1.
		PersonModle modle = null;
		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");
			modle = new PersonModle();
			if (status == 1) {

				JSONObject content = (JSONObject) extractValue(json,
						"JSONObject", "content");
				modle.setMoney((String) extractValue(content, "String", "money"));
				modle.setIsDeposit((Integer)extractValue(content, "int", "isDeposit"));
				modle.setIsBinding((Integer)extractValue(content, "int", "isBinding"));
				modle.setValid((Boolean)extractValue(content, "boolean", "isValid"));
				modle.setIsWithdrawpsd((String)extractValue(content, "String", "isWithdrawpsd"));
				modle.setPhone((String)extractValue(content, "String", "phone"));
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
			modle = null;
		}

		return modle;
	}

	// 广告列表
	public List<HashMap<String, Object>> parseAdList(JSONObject json) {
		// Never null. It is empty when status is not 1 or content.adInfo is absent, and keeps
		// earlier entries if a later one fails.
		List<HashMap<String, Object>> adList = new ArrayList<HashMap<String, Object>>();

		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			if (status == 1) {
				JSONObject content = (JSONObject) extractValue(json,
						"JSONObject", "content");
				if (content != null) {
					JSONArray adArray = (JSONArray) extractValue(content,
							"JSONArray", "adInfo");
					if (adArray != null && adArray.length() > 0) {
						for (int i = 0; i < adArray.length(); i++) {
							HashMap<String, Object> info = new HashMap<String, Object>();
							JSONObject jb = adArray.getJSONObject(i);
							info.put("image",
									extractValue(jb, "String", "image"));
							info.put("infotype",
									extractValue(jb, "String",
											"infotype"));
							info.put(
									"infoid",
									extractValue(jb, "String", "infoid"));
							info.put("url",
									extractValue(jb, "String", "url"));
							info.put("title",
									extractValue(jb, "String", "title"));
							info.put(
									"message",
									extractValue(jb, "String",
											"message"));
							info.put(
									"dateline",
									extractValue(jb, "String",
											"dateline"));
							info.put("type",
									extractValue(jb, "String", "type"));
							info.put("time",
									extractValue(jb, "String", "time"));
							adList.add(info);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return adList;
	}

	// 技能列表
	public List<HashMap<String, Object>> parseSkillList(JSONObject json) {
		// Never null, with the same partial-result behaviour as parseAdList.
		List<HashMap<String, Object>> skiiList = new ArrayList<HashMap<String, Object>>();

		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			if (status == 1) {
				JSONArray jArray = (JSONArray) extractValue(json, "JSONArray",
						"content");
				if (jArray != null && jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = jArray.getJSONObject(i);
						map.put("sid", extractValue(obj, "String", "sid"));
						map.put("uid", extractValue(obj, "String", "uid"));
						map.put("skill", extractValue(obj, "String", "skill"));
						map.put("message",
								extractValue(obj, "String", "message"));
						map.put("price", extractValue(obj, "String", "price"));
						map.put("service_time",
								extractValue(obj, "String", "service_time"));
						map.put("aids", extractValue(obj, "String", "aids"));
						map.put("views", extractValue(obj, "String", "views"));
						map.put("sales", extractValue(obj, "String", "sales"));
						map.put("collects",
								extractValue(obj, "String", "collects"));
						map.put("dateline",
								extractValue(obj, "String", "dateline"));
						map.put("uname", extractValue(obj, "String", "uname"));
						map.put("avatar", extractValue(obj, "String", "avatar"));

						JSONArray attachment = (JSONArray) extractValue(obj,
								"JSONArray", "attachs");
						// Stored under "attachs" as a list of maps. In parseMessages the same key
						// holds a plain String, so readers must not share handling across the two.
						List<HashMap<String, Object>> attachList = new ArrayList<HashMap<String, Object>>();
						if (attachment != null && attachment.length() > 0) {
							for (int j = 0; j < attachment.length(); j++) {
								HashMap<String, Object> attachMap = new HashMap<String, Object>();
								JSONObject attachObj = attachment
										.getJSONObject(j);
								attachMap.put("aid",
										extractValue(attachObj, "String", "aid"));
								attachMap.put("attachment",
										extractValue(attachObj, "String",
												"attachment"));
								attachList.add(attachMap);
							}
						}
						map.put("attachs", attachList);

						skiiList.add(map);
					}
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return skiiList;
	}

	// 签到用户列表
	public HashMap<String, Object> parseSignList(JSONObject json) {
		// "list" and "since_time" are put only after the loop. A failure anywhere therefore leaves
		// this map empty rather than half filled.
		HashMap<String, Object> maps = new HashMap<String, Object>();
		List<HashMap<String, Object>> signList = new ArrayList<HashMap<String, Object>>();
		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			if (status == 1) {
				JSONArray jArray = (JSONArray) extractValue(json, "JSONArray",
						"content");
				if (jArray != null && jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = jArray.getJSONObject(i);

						map.put("signs", (String) extractValue(obj, "String",
								"signs"));
						map.put("hearts", (String) extractValue(obj, "String",
								"hearts"));
						map.put("approves", (String) extractValue(obj, "String",
								"approves"));
						map.put("tid",
								(String) extractValue(obj, "String", "tid"));
						map.put("uid",
								(String) extractValue(obj, "String", "uid"));
						map.put("avatar",
								(String) extractValue(obj, "String", "avatar"));
						map.put("uname",
								(String) extractValue(obj, "String", "uname"));

						// The "level" and "grouptitle" keys are absent, not null, when the entry
						// has no level object.
						JSONObject level = (JSONObject) extractValue(obj,
								"JSONObject", "level");
						if (level != null) {
							map.put("level",
									(String) extractValue(level, "String",
											"level"));
							map.put("grouptitle",
									(String) extractValue(level, "String",
											"grouptitle"));
						}

						JSONObject today = (JSONObject) extractValue(obj,
								"JSONObject", "today");
						// An empty today object is treated like a missing one, and no "today" key
						// is stored.
						if (today != null && today.length() > 0) {
							HashMap<String, Object> todayMap = new HashMap<String, Object>();
							todayMap.put("tid",
									(String) extractValue(today, "String",
											"tid"));
							todayMap.put("message",
									(String) extractValue(today, "String",
											"message"));
							todayMap.put("type",
									(String) extractValue(today, "String",
											"type"));

							JSONObject thumb = (JSONObject) extractValue(today,
									"JSONObject", "thumb");
							if (thumb != null) {
								todayMap.put(
										"attachment",
										(String) extractValue(thumb, "String",
												"attachment"));
							}

							todayMap.put("dateline",
									(String) extractValue(today, "String",
											"dateline"));

							JSONObject article = (JSONObject) extractValue(
									today, "JSONObject", "article");
							if (article != null) {
								todayMap.put(
										"articleid",
										(String) extractValue(article,
												"String", "id"));
								todayMap.put(
										"articletitle",
										(String) extractValue(article,
												"String", "title"));
							}
							map.put("today", todayMap);
						}

						signList.add(map);
					}
				}
			}

			maps.put("list", signList);
			// Read whatever the status, so paging data is kept even when the list is empty.
			maps.put("since_time",
					(String) extractValue(json, "String", "since_time"));
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return maps;
	}

	// 轮播/达人接口
	public HashMap<String, Object> parseBannerAndMasters(JSONObject json) {
		// Empty when status is not 1. If masterList parsing fails, "adInfo" is already stored and
		// "masterList" is missing.
		HashMap<String, Object> map = new HashMap<String, Object>();

		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			if (status == 1) {
				List<BannerModle> adList = new ArrayList<BannerModle>();

				JSONArray adInfo = (JSONArray) extractValue(json, "JSONArray",
						"adInfo");
				if (adInfo != null && adInfo.length() > 0) {
					for (int i = 0; i < adInfo.length(); i++) {
						BannerModle modle = new BannerModle();
						JSONObject jb = adInfo.getJSONObject(i);

						// isNull is true for an absent key as well as for JSON null, so missing
						// banner fields become "" instead of throwing and losing the whole banner
						// list.
						String image = jb.isNull("image") ? "" : jb.getString(
								"image").toString().trim();
						String infotype = jb.isNull("infotype") ? "" : jb
								.getString("infotype").toString().trim();
						String infoid = jb.isNull("infoid") ? "" : jb
								.getString("infoid").toString().trim();
						String type = jb.isNull("type") ? "" : jb
								.getString("type").toString().trim();
						String url = jb.isNull("url") ? "" : jb.getString("url")
								.toString().trim();
						String title = jb.isNull("title") ? "" : jb
								.getString("title").toString().trim();

						modle.setImage(image);
						modle.setInfotype(infotype);
						modle.setInfoid(infoid);
						modle.setType(type);
						modle.setUrl(url);
						modle.setTitle(title);

						adList.add(modle);
					}
				}

				map.put("adInfo", adList);

				List<HashMap<String, Object>> masterList = new ArrayList<HashMap<String, Object>>();
				JSONArray masterArray = (JSONArray) extractValue(json,
						"JSONArray", "masterList");
				if (masterArray != null && masterArray.length() > 0) {
					for (int i = 0; i < masterArray.length(); i++) {
						HashMap<String, Object> masterMap = new HashMap<String, Object>();
						JSONObject masterObj = masterArray.getJSONObject(i);
						masterMap.put("uid",
								(String) extractValue(masterObj, "String",
										"uid"));
						masterMap.put("name",
								(String) extractValue(masterObj, "String",
										"name"));
						masterMap.put("head",
								(String) extractValue(masterObj, "String",
										"head"));
						masterMap.put("cover",
								(String) extractValue(masterObj, "String",
										"cover"));
						masterMap.put("strong",
								(String) extractValue(masterObj, "String",
										"strong"));
						masterMap.put("brief",
								(String) extractValue(masterObj, "String",
										"brief"));
						masterList.add(masterMap);
					}
				}
				map.put("masterList", masterList);
			}

		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return map;
	}

	// 店铺详情
	public HashMap<String, Object> parseShopDetail(JSONObject json) {
		// Once content exists, masterInfo and shareInfo are always stored, as empty maps if
		// absent. shopInfo and market are stored only when shopInfo is present.
		HashMap<String, Object> map = new HashMap<String, Object>();

		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			if (status == 1) {
				JSONObject object = (JSONObject) extractValue(json,
						"JSONObject", "content");
				if (object != null) {
					// 达人信息
					JSONObject masterObject = (JSONObject) extractValue(object,
							"JSONObject", "masterInfo");
					HashMap<String, Object> masterMap = new HashMap<String, Object>();
					if (masterObject != null) {
						masterMap.put("uid",
								(String) extractValue(masterObject, "String",
										"uid"));
						masterMap.put("name",
								(String) extractValue(masterObject, "String",
										"name"));
						masterMap.put("head",
								(String) extractValue(masterObject, "String",
										"head"));
						masterMap.put("cover",
								(String) extractValue(masterObject, "String",
										"cover"));
						masterMap.put("strong",
								(String) extractValue(masterObject, "String",
										"strong"));
						masterMap.put("brief",
								(String) extractValue(masterObject, "String",
										"brief"));
						masterMap.put("message",
								(String) extractValue(masterObject, "String",
										"message"));
						masterMap.put("views",
								(String) extractValue(masterObject, "String",
										"views"));
						masterMap.put("fans",
								(String) extractValue(masterObject, "String",
										"fans"));
						masterMap.put("isFollow",
								(String) extractValue(masterObject, "String",
										"isFollow"));
						masterMap.put("url",
								(String) extractValue(masterObject, "String",
										"url"));
					}
					map.put("masterInfo", masterMap);

					// 店铺信息
					JSONObject shopObject = (JSONObject) extractValue(object,
							"JSONObject", "shopInfo");
					HashMap<String, Object> shopMap = new HashMap<String, Object>();
					if (shopObject != null) {
						shopMap.put("shopid",
								(String) extractValue(shopObject, "String",
										"shopid"));
						shopMap.put("logo",
								(String) extractValue(shopObject, "String",
										"logo"));
						shopMap.put("title",
								(String) extractValue(shopObject, "String",
										"title"));
						shopMap.put("collects",
								(String) extractValue(shopObject, "String",
										"collects"));
						shopMap.put("goodsNum",
								(String) extractValue(shopObject, "String",
										"goodsNum"));

						JSONArray sellerArray = (JSONArray) extractValue(
								shopObject, "JSONArray", "sellerIcon");
						List<HashMap<String, Object>> sellerList = new ArrayList<HashMap<String, Object>>();
						if (sellerArray != null && sellerArray.length() > 0) {
							for (int i = 0; i < sellerArray.length(); i++) {
								HashMap<String, Object> sellerMap = new HashMap<String, Object>();
								JSONObject sellerObj = sellerArray
										.getJSONObject(i);
								sellerMap
										.put("title",
												(String) getInstance()
														.extractValue(
																sellerObj,
																"String",
																"title"));
								sellerMap.put("type",
										(String) getInstance().extractValue(
												sellerObj, "String", "type"));
								sellerMap.put("logo",
										(String) getInstance().extractValue(
												sellerObj, "String", "logo"));
								sellerMap.put("url",
										(String) getInstance().extractValue(
												sellerObj, "String", "url"));
								sellerList.add(sellerMap);
							}
						}

						shopMap.put("sellerIcon", sellerList);

						// Stored before market is parsed, so a failure in the market loop still
						// leaves shopInfo in the result.
						map.put("shopInfo", shopMap);

						// 店铺商品
						JSONArray marketArray = (JSONArray) extractValue(
								shopObject, "JSONArray", "market");
						List<HashMap<String, Object>> marketList = new ArrayList<HashMap<String, Object>>();
						if (marketArray != null && marketArray.length() > 0) {
							for (int i = 0; i < marketArray.length(); i++) {
								HashMap<String, Object> marketMap = new HashMap<String, Object>();
								JSONObject marketObj = marketArray
										.getJSONObject(i);
								marketMap.put("gid",
										extractValue(marketObj, "String", "gid"));
								marketMap.put("type", extractValue(marketObj,
										"String", "type"));
								marketMap.put(
										"price",
										extractValue(marketObj, "String",
												"price"));
								marketMap.put(
										"message",
										extractValue(marketObj, "String",
												"message"));

								JSONObject attachs = (JSONObject) extractValue(
										marketObj, "JSONObject", "attachs");
								// The "attachment" key is missing when a goods item has no attachs
								// object.
								if (attachs != null) {
									marketMap.put(
											"attachment",
											extractValue(attachs, "String",
													"attachment"));
								}

								marketList.add(marketMap);
							}
						}
						// Put only inside the shopInfo branch, so callers must expect "market" to
						// be missing.
						map.put("market", marketList);
					}

					// 分享信息
					JSONObject shareObject = (JSONObject) extractValue(object,
							"JSONObject", "shareInfo");
					HashMap<String, Object> shareMap = new HashMap<String, Object>();
					if (shareObject != null) {
						shareMap.put("shareUrl",
								(String) extractValue(shareObject, "String",
										"shareUrl"));
						shareMap.put("shareTitle",
								(String) extractValue(shareObject, "String",
										"shareTitle"));
						shareMap.put("shareMessage",
								(String) extractValue(shareObject, "String",
										"shareMessage"));
						shareMap.put("shareImage",
								(String) extractValue(shareObject, "String",
										"shareImage"));
					}
					map.put("shareInfo", shareMap);
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return map;
	}

    // Turns JSON API responses into lists and maps for groups, services, orders,
    // coupons, chats, tags, friends and articles. Values are read with
    // extractValue(json, type, key), where type names the expected JSON type.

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

    /**
     * @Description: 将数据解析成对应的数据类型
     */

    /**
     * 解析得到删除模块 删除理由列表
     */
    public List<HashMap<String, Object>> getDeleteReasons(JSONObject objectData) {
        try {
            List<HashMap<String, Object>> list = new ArrayList<>();
            // The (int) cast unboxes the result; if status comes back null it throws, and the
            // catch returns null. Every parser here reads status this way.
            int status = (int) extractValue(objectData, "int", "status");
            String msg = (String) extractValue(objectData, "String", "msg");
            if (status == 1) {
                JSONArray contentArray = (JSONArray) extractValue(objectData, "JSONArray", "content");
                // A status other than 1, or a missing or empty content array, gives an empty list.
                // Only an exception gives null.
                if (contentArray != null && contentArray.length() > 0) {
                    HashMap<String, Object> moduleMap = null;
                    //手动添加"无删除理由"选项
                    moduleMap = new HashMap<String, Object>();
                    // A fixed "no reason" option always comes first. The returned list is
                    // therefore one longer than content, and server reason i sits at index i + 1.
                    // For example, three reasons from the server give four rows, with the third
                    // reason at index 3. The option is only added when content has at least one
                    // entry.
                    moduleMap.put("detail", "无删除理由");
                    moduleMap.put("isSelect", false);
                    list.add(moduleMap);

                    for (int i = 0; i < contentArray.length(); i++) {
                        moduleMap = new HashMap<String, Object>();
                        // Every row starts unselected. trim strips whitespace around the server
                        // text.
                        moduleMap.put("detail", contentArray.getString(i).trim());
                        moduleMap.put("isSelect", false);
                        list.add(moduleMap);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            // null here means an exception was thrown. A status other than 1 gives an empty list
            // instead.
            return null;
        }
    }
    /**
     * 解析得到SelfSellInfo
     */
    public HashMap<String, Object> getSelfSellInfo(JSONObject objectData) {
        try {
            HashMap<String, Object> selfSellInfoMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            String msg = (String) extractValue(objectData, "String", "msg");
            // A status other than 1 returns null here, not an empty map.
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                selfSellInfoMap.put("goodsNum", extractValue(content, "String", "goodsNum"));
                selfSellInfoMap.put("username", extractValue(content, "String", "username"));
                selfSellInfoMap.put("mobile", extractValue(content, "String", "mobile"));
                selfSellInfoMap.put("orderNum", extractValue(content, "String", "orderNum"));
                selfSellInfoMap.put("serviceNum", extractValue(content, "String", "serviceNum"));
                selfSellInfoMap.put("auctionNum", extractValue(content, "String", "auctionNum"));
                selfSellInfoMap.put("state", extractValue(content, "String", "state"));
                selfSellInfoMap.put("shopid", extractValue(content, "String", "shopid"));
                selfSellInfoMap.put("uid", extractValue(content, "String", "uid"));
                selfSellInfoMap.put("isShop", extractValue(content, "String", "isShop"));
                selfSellInfoMap.put("title", extractValue(content, "String", "title"));
                selfSellInfoMap.put("views", extractValue(content, "String", "views"));
                selfSellInfoMap.put("isChange", extractValue(content, "String", "isChange"));
                selfSellInfoMap.put("yesterdayViews", extractValue(content, "String", "yesterdayViews"));
                selfSellInfoMap.put("favouriteNum", extractValue(content, "String", "favouriteNum"));
                selfSellInfoMap.put("collects", extractValue(content, "String", "collects"));
                selfSellInfoMap.put("authSurplus", extractValue(content, "String", "authSurplus"));
                //店铺的logo和cover
                selfSellInfoMap.put("logo", extractValue(content, "String", "logo"));
                selfSellInfoMap.put("cover", extractValue(content, "String", "cover"));
                selfSellInfoMap.put("pricecarriage", extractValue(content, "String", "pricecarriage"));
                //服务号的数据
                selfSellInfoMap.put("isAdd", extractValue(content, "boolean", "isAdd"));
                selfSellInfoMap.put("serviceNums", extractValue(content, "String", "serviceNums"));
                selfSellInfoMap.put("orderNums", extractValue(content, "String", "orderNums"));
                selfSellInfoMap.put("auctionNums", extractValue(content, "String", "auctionNums"));
                selfSellInfoMap.put("coupons", extractValue(content, "String", "coupons"));
                // The full map is logged before it is returned, including username and mobile.
                LogUtils.log("SelfPlaySellActivity", selfSellInfoMap.toString());
            } else {
                return null;
            }
            return selfSellInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }

    /**
     * 解析我的小店 (Shop/shopManage): the shop's counts, name, logo and carriage, with the keys and
     * shape of getSelfSellInfo. null when status is not 1 or the reply does not parse.
     */
    public HashMap<String, Object> parseShopManage(JSONObject objectData) {
        return getSelfSellInfo(objectData);
    }

    /**
     * 解析得到ShopInfo
     */
    public Object getShopInfo(JSONObject objectData) {
        try {
            HashMap<String, Object> shopInfoMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                // The return type is Object, so the flag entry is what marks this map as shop
                // info. A status other than 1 returns null.
                shopInfoMap.put("flag", "ShopInfo");
                shopInfoMap.put("shopid", extractValue(content, "String", "shopid"));
                shopInfoMap.put("uid", extractValue(content, "String", "uid"));
                shopInfoMap.put("relName", extractValue(content, "String", "relName"));
                shopInfoMap.put("isShop", extractValue(content, "String", "isShop"));
                shopInfoMap.put("title", extractValue(content, "String", "title"));
                shopInfoMap.put("mobile", extractValue(content, "String", "mobile"));
                shopInfoMap.put("logo", extractValue(content, "String", "logo"));
                shopInfoMap.put("isChange", extractValue(content, "String", "isChange"));
                shopInfoMap.put("addressDetail", extractValue(content, "String", "addressDetail"));
                return shopInfoMap;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }
    /**
     * 解析得到ShopInfoChange
     */
    public Object getShopInfoChange(JSONObject objectData) {
        try {
            HashMap<String, Object> shopInfoChangeMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            String msg = (String) extractValue(objectData, "String", "msg");
            if (status == 1) {
                // Only the flag and the server msg are returned. A status other than 1 and an
                // exception both give null, so a null result does not say which happened.
                shopInfoChangeMap.put("flag", "ShopInfoChange");
                shopInfoChangeMap.put("msg", msg);
                return shopInfoChangeMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }
    /**
     * 解析得到StatusOkFlag
     */
    public Object getStatusOkFlag(JSONObject objectData) {
        try {
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                // Success is reported as the string "1", not a boolean. Any other status, or an
                // exception, gives null.
                return "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * 解析得到statusReturn状态
     */
    public Object getMessageIfOk(JSONObject objectData) {
        try {
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                // msg is only read when status is 1. Null covers other statuses and exceptions
                // alike.
                String message = (String) extractValue(objectData, "String", "msg");
                return message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * 解析得到BuyGoodsInfo
     */
    public HashMap<String, Object> getBuyGoodsInfo(JSONObject objectData) {
        JSONObject goodsInfo = null;
        JSONObject shopInfo = null;
        JSONObject addressInfo = null;
        try {
            HashMap<String, Object> buyGoodsInfoMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                //商品信息
                goodsInfo = (JSONObject) extractValue(content, "JSONObject", "goodsInfo");
                // The flag entry marks this map as buy-goods data. The goods, shop and address
                // blocks are merged into this one map, so their key names must stay distinct.
                buyGoodsInfoMap.put("flag", "buyGoods");
                buyGoodsInfoMap.put("message", extractValue(goodsInfo, "String", "message"));
                buyGoodsInfoMap.put("sum", extractValue(goodsInfo, "String", "sum"));
                buyGoodsInfoMap.put("gid", extractValue(goodsInfo, "String", "gid"));
                buyGoodsInfoMap.put("thumb", extractValue(goodsInfo, "String", "thumb"));
                buyGoodsInfoMap.put("price", extractValue(goodsInfo, "String", "price"));
                buyGoodsInfoMap.put("pricecarriage", extractValue(goodsInfo, "String", "pricecarriage"));
                buyGoodsInfoMap.put("num", extractValue(goodsInfo, "String", "num"));
                //店铺信息
                shopInfo = (JSONObject) extractValue(content, "JSONObject", "shopInfo");
                buyGoodsInfoMap.put("shopid", extractValue(shopInfo, "String", "shopid"));
                buyGoodsInfoMap.put("logo", extractValue(shopInfo, "String", "logo"));
                buyGoodsInfoMap.put("title", extractValue(shopInfo, "String", "title"));
                //是否存在默认地址
                boolean existAdress = (Boolean) extractValue(content, "boolean", "existAdress");
                buyGoodsInfoMap.put("existAddress", existAdress);
                // The address keys are only written when a default address exists, so osaid, uid,
                // username, detail and mobile are absent otherwise. These values come from
                // addressInfo, not from the goods or shop blocks sharing this map.
                if (existAdress) {
                    addressInfo = (JSONObject) extractValue(content, "JSONObject", "addressInfo");
                    buyGoodsInfoMap.put("osaid", extractValue(addressInfo, "String", "osaid"));
                    buyGoodsInfoMap.put("uid", extractValue(addressInfo, "String", "uid"));
                    buyGoodsInfoMap.put("username", extractValue(addressInfo, "String", "username"));
                    buyGoodsInfoMap.put("detail", extractValue(addressInfo, "String", "detail"));
                    buyGoodsInfoMap.put("mobile", extractValue(addressInfo, "String", "mobile"));
                }
                LogUtils.log("status", status + "");
            } else {
                return null;
            }
            return buyGoodsInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }

    /**
     * 解析得到OrderConfirmInfo
     */
    public Object getOrderConfirmInfo(JSONObject objectData) {
        try {
            HashMap<String, Object> OrderComfirmInfoMap = new HashMap<>();
            // The whole payload is logged before status is checked. A null objectData throws on
            // toString, and the catch returns null.
            LogUtils.log("OrderComfirmActivity", objectData.toString());
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                //订单信息
                JSONObject orderInfo = (JSONObject) extractValue(content, "JSONObject", "orderInfo");
                OrderComfirmInfoMap.put("title", extractValue(orderInfo, "String", "title"));
                OrderComfirmInfoMap.put("ordersn", extractValue(orderInfo, "String", "ordersn"));
                OrderComfirmInfoMap.put("num", extractValue(orderInfo, "String", "num"));
                OrderComfirmInfoMap.put("thumb", extractValue(orderInfo, "String", "thumb"));
                OrderComfirmInfoMap.put("price", extractValue(orderInfo, "String", "price"));
                OrderComfirmInfoMap.put("pricecarriage", extractValue(orderInfo, "String", "pricecarriage"));
                OrderComfirmInfoMap.put("sum", extractValue(orderInfo, "String", "sum"));
                OrderComfirmInfoMap.put("gid", extractValue(orderInfo, "String", "gid"));
            }
            // A status other than 1 returns an empty map here, not null. Only an exception gives
            // null.
            return OrderComfirmInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }
    /**
     * 解析得到WxPayInfo
     */
    public Object getWxPayInfo(JSONObject objectData) {
        try {
            HashMap<String, Object> wxPayInfoMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                // The type entry marks this map as a WXPay result. A status other than 1 returns
                // an empty map without it.
                wxPayInfoMap.put("type", "WXPay");
                JSONObject wxReturn = (JSONObject) extractValue(content, "JSONObject", "wxReturn");
                wxPayInfoMap.put("return_code", extractValue(wxReturn, "String", "return_code"));
                wxPayInfoMap.put("return_msg", extractValue(wxReturn, "String", "return_msg"));
                wxPayInfoMap.put("appid", extractValue(wxReturn, "String", "appid"));
                wxPayInfoMap.put("mch_id", extractValue(wxReturn, "String", "mch_id"));
                wxPayInfoMap.put("nonce_str", extractValue(wxReturn, "String", "nonce_str"));
                wxPayInfoMap.put("sign", extractValue(wxReturn, "String", "sign"));
                wxPayInfoMap.put("result_code", extractValue(wxReturn, "String", "result_code"));
                wxPayInfoMap.put("prepay_id", extractValue(wxReturn, "String", "prepay_id"));
                wxPayInfoMap.put("trade_type", extractValue(wxReturn, "String", "trade_type"));
                wxPayInfoMap.put("time_stamp", extractValue(wxReturn, "String", "time_stamp"));
                wxPayInfoMap.put("package", extractValue(wxReturn, "String", "package"));
                //订单号
                wxPayInfoMap.put("ordersn", extractValue(content, "String", "ordersn"));
            }
            return wxPayInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }
    /**
     * 解析得到TradeStateInfo
     */
    public HashMap<String, Object> getTradeStateInfo(JSONObject objectData) {
        try {
            HashMap<String, Object> tradeStateInfoMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                JSONObject goodsInfo = (JSONObject) extractValue(content, "JSONObject", "goodsInfo");
                // tradeState is unboxed and boxed again. A null value throws, and the whole result
                // becomes null, goodsInfo fields included.
                tradeStateInfoMap.put("tradeState", ((Boolean) extractValue(content, "boolean", "tradeState")).booleanValue());
                tradeStateInfoMap.put("title", extractValue(goodsInfo, "String", "title"));
                tradeStateInfoMap.put("ordersn", extractValue(goodsInfo, "String", "ordersn"));
                tradeStateInfoMap.put("num", extractValue(goodsInfo, "String", "num"));
                tradeStateInfoMap.put("thumb", extractValue(goodsInfo, "String", "thumb"));
                tradeStateInfoMap.put("price", extractValue(goodsInfo, "String", "price"));
                tradeStateInfoMap.put("sum", extractValue(goodsInfo, "String", "sum"));
                tradeStateInfoMap.put("gid", extractValue(goodsInfo, "String", "gid"));
                tradeStateInfoMap.put("payType", extractValue(goodsInfo, "String", "payType"));
                tradeStateInfoMap.put("payTime", extractValue(goodsInfo, "String", "payTime"));
            }
            // A status other than 1 returns an empty map, with no tradeState entry.
            return tradeStateInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }
    /**
     * 解析得到买家订单信息(订单列表)
     */
    public List<HashMap<String, Object>> getBuyerOrderList(JSONObject objectData) {
        HashMap<String, Object> buyerOrderMap = null;
        try {
            List<HashMap<String, Object>> buyerOrderList = new ArrayList<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                JSONArray listArray = (JSONArray) extractValue(content, "JSONArray", "list");
                if (listArray != null && listArray.length() > 0) {
                    JSONObject tempObject = null;
                    // A list element that is not a JSON object makes getJSONObject throw, and the
                    // whole list is lost to a null result. A status other than 1 returns null. An
                    // absent or empty list returns an empty list.
                    for (int i = 0; i < listArray.length(); i++) {
                        buyerOrderMap = new HashMap<>();
                        tempObject = listArray.getJSONObject(i);
                        buyerOrderMap.put("ordersn", extractValue(tempObject, "String", "ordersn"));
                        buyerOrderMap.put("dateline", extractValue(tempObject, "String", "dateline"));
                        buyerOrderMap.put("buy_username", extractValue(tempObject, "String", "buy_username"));
                        buyerOrderMap.put("price", extractValue(tempObject, "String", "price"));
                        buyerOrderMap.put("title", extractValue(tempObject, "String", "title"));
                        buyerOrderMap.put("thumb", extractValue(tempObject, "String", "thumb"));
                        buyerOrderMap.put("num", extractValue(tempObject, "String", "num"));
                        buyerOrderMap.put("sum", extractValue(tempObject, "String", "sum"));
                        buyerOrderMap.put("stat", extractValue(tempObject, "String", "stat"));
                        buyerOrderMap.put("statTip", extractValue(tempObject, "String", "statTip"));
                        buyerOrderMap.put("preNav", extractValue(tempObject, "String", "preNav"));
                        buyerOrderMap.put("deliveryurl", extractValue(tempObject, "String", "deliveryurl"));
                        buyerOrderList.add(buyerOrderMap);
                    }
                }
            } else {
                return null;
            }
            return buyerOrderList;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }

    /**
     * 解析得到卖家订单信息(订单详情)
     */
    public HashMap<String, Object> getSellerOrderDetail(JSONObject objectData) {
        HashMap<String, Object> sellerOrderMap = null;
        try {
            sellerOrderMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                // A status other than 1 returns an empty map with no flag entry. Only an exception
                // returns null.
                sellerOrderMap.put("flag", "sellerOrderDetail");
                //买家信息
                JSONObject userInfo = (JSONObject) extractValue(content, "JSONObject", "userInfo");
                sellerOrderMap.put("buyerUid", extractValue(userInfo, "String", "buyerUid"));
                sellerOrderMap.put("buyerAddress", extractValue(userInfo, "String", "buyerAddress"));
                sellerOrderMap.put("buyerName", extractValue(userInfo, "String", "buyerName"));
                sellerOrderMap.put("mobile", extractValue(userInfo, "String", "mobile"));
                sellerOrderMap.put("buyerMessage", extractValue(userInfo, "String", "buyerMessage"));
                sellerOrderMap.put("officialuid", extractValue(userInfo, "String", "officialuid"));
                //商品参数
                JSONObject goods = (JSONObject) extractValue(content, "JSONObject", "goods");
                sellerOrderMap.put("price", extractValue(goods, "String", "price"));
                sellerOrderMap.put("thumb", extractValue(goods, "String", "thumb"));
                sellerOrderMap.put("num", extractValue(goods, "String", "num"));
                // Both goods and shopInfo carry "title", and both go into one flat map. So they
                // are stored as goods_title and shopInfo_title, and one does not overwrite the
                // other. Renaming either key changes what readers of this map must look up.
                sellerOrderMap.put("goods_title", extractValue(goods, "String", "title"));
                sellerOrderMap.put("gid", extractValue(goods, "String", "gid"));
                sellerOrderMap.put("pricecarriage", extractValue(goods, "String", "pricecarriage"));
                sellerOrderMap.put("sum", extractValue(goods, "String", "sum"));
                sellerOrderMap.put("type", extractValue(goods, "String", "type"));
                //订单参数
                JSONObject order = (JSONObject) extractValue(content, "JSONObject", "order");
                sellerOrderMap.put("sendTime", extractValue(order, "String", "sendTime"));
                sellerOrderMap.put("orderTime", extractValue(order, "String", "orderTime"));
                sellerOrderMap.put("nav", extractValue(order, "String", "nav"));
                sellerOrderMap.put("preNav", extractValue(order, "String", "preNav"));
                sellerOrderMap.put("statTip", extractValue(order, "String", "statTip"));
                sellerOrderMap.put("countdownTip", extractValue(order, "String", "countdownTip"));
                sellerOrderMap.put("deliverysn", extractValue(order, "String", "deliverysn"));
                sellerOrderMap.put("deliverytitle", extractValue(order, "String", "deliverytitle"));
                sellerOrderMap.put("deliverycon", extractValue(order, "String", "deliverycon"));
                sellerOrderMap.put("deliverytime", extractValue(order, "String", "deliverytime"));
                sellerOrderMap.put("stat", extractValue(order, "String", "stat"));
                sellerOrderMap.put("deliveryurl", extractValue(order, "String", "deliveryurl"));
                //获取使用优惠券的面额
                sellerOrderMap.put("couponAmount", extractValue(order, "String", "couponAmount"));
                //店铺信息
                JSONObject shopInfo = (JSONObject) extractValue(content, "JSONObject", "shopInfo");
                sellerOrderMap.put("shopid", extractValue(shopInfo, "String", "shopid"));
                sellerOrderMap.put("shopInfo_title", extractValue(shopInfo, "String", "title"));
                sellerOrderMap.put("logo", extractValue(shopInfo, "String", "logo"));
                //申请信息
                JSONObject apply = (JSONObject) extractValue(content, "JSONObject", "apply");
                sellerOrderMap.put("reason", extractValue(apply, "String", "reason"));
                sellerOrderMap.put("amount", extractValue(apply, "String", "amount"));
                sellerOrderMap.put("reaMessage", extractValue(apply, "String", "reaMessage"));
                JSONArray image = (JSONArray) extractValue(apply, "JSONArray", "image");
                List<String> attachment = new ArrayList<>();
                // The attachment key is only put when at least one image exists. With no images,
                // get("attachment") returns null, not an empty list.
                if (image != null && image.length() > 0) {
                    for (int i = 0; i < image.length(); i++) {
                        // Each image entry must be a JSON object holding an "attachment" string.
                        // org.json's getJSONObject throws on any other element, and the catch then
                        // drops the whole detail map and returns null.
                        JSONObject tempObject = image.getJSONObject(i);
                        String photoItem = (String) extractValue(tempObject, "String", "attachment");
                        attachment.add(photoItem);
                    }
                    sellerOrderMap.put("attachment", attachment);
                }
                //拒绝内容
                JSONObject refuse = (JSONObject) extractValue(content, "JSONObject", "refuse");
                // Both apply and refuse use "reason", "reaMessage" and "image". The refuse values
                // get a refuse prefix so that the apply values stored above survive in the same
                // map.
                sellerOrderMap.put("refuseReason", extractValue(refuse, "String", "reason"));
                sellerOrderMap.put("refuseReaMessage", extractValue(refuse, "String", "reaMessage"));
                JSONArray refuseImage = (JSONArray) extractValue(refuse, "JSONArray", "image");
                List<String> refuseAttachment = new ArrayList<>();
                // Same rule as attachment: refuseAttachment is absent, not empty, when there are
                // no refuse images.
                if (refuseImage != null && refuseImage.length() > 0) {
                    for (int i = 0; i < refuseImage.length(); i++) {
                        JSONObject tempObject = refuseImage.getJSONObject(i);
                        String photoItem = (String) extractValue(tempObject, "String", "attachment");
                        refuseAttachment.add(photoItem);
                    }
                    sellerOrderMap.put("refuseAttachment", refuseAttachment);
                }
                //卖家信息
                JSONObject sellerInfo = (JSONObject) extractValue(content, "JSONObject", "sellerInfo");
                sellerOrderMap.put("sellerAddress", extractValue(sellerInfo, "String", "sellerAddress"));
                sellerOrderMap.put("sellerName", extractValue(sellerInfo, "String", "sellerName"));
                sellerOrderMap.put("sellerMobile", extractValue(sellerInfo, "String", "sellerMobile"));
            }
            return sellerOrderMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }
    /**
     * 解析得到卖家订单信息(订单列表)
     */
    public List<HashMap<String, Object>> getSellerOrderList(JSONObject objectData) {
        HashMap<String, Object> sellerOrderMap = null;
        JSONObject tempObject = null;
        try {
            List<HashMap<String, Object>> sellerOrderList = new ArrayList<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                JSONArray listArray = (JSONArray) extractValue(content, "JSONArray", "list");
                if (listArray != null && listArray.length() > 0) {
                    // A list element that is not a JSON object makes getJSONObject throw, which
                    // drops the whole list and returns null. A status other than 1 also returns
                    // null. An absent or empty list returns an empty list.
                    for (int i = 0; i < listArray.length(); i++) {
                        sellerOrderMap = new HashMap<>();
                        tempObject = listArray.getJSONObject(i);
                        sellerOrderMap.put("ordersn", extractValue(tempObject, "String", "ordersn"));
                        sellerOrderMap.put("dateline", extractValue(tempObject, "String", "dateline"));
                        sellerOrderMap.put("price", extractValue(tempObject, "String", "price"));
                        // This row uses the same goods_title key as getSellerOrderDetail. The
                        // title from shopInfo is stored as shopInfo_title.
                        sellerOrderMap.put("goods_title", extractValue(tempObject, "String", "title"));
                        sellerOrderMap.put("thumb", extractValue(tempObject, "String", "thumb"));
                        sellerOrderMap.put("num", extractValue(tempObject, "String", "num"));
                        sellerOrderMap.put("shopid", extractValue(tempObject, "String", "shopid"));
                        sellerOrderMap.put("gid", extractValue(tempObject, "String", "gid"));
                        sellerOrderMap.put("type", extractValue(tempObject, "String", "type"));
                        sellerOrderMap.put("sum", extractValue(tempObject, "String", "sum"));
                        sellerOrderMap.put("pricecarriage", extractValue(tempObject, "String", "pricecarriage"));
                        sellerOrderMap.put("nav", extractValue(tempObject, "String", "nav"));
                        sellerOrderMap.put("preNav", extractValue(tempObject, "String", "preNav"));
                        sellerOrderMap.put("statTip", extractValue(tempObject, "String", "statTip"));
                        sellerOrderMap.put("isBinding", extractValue(tempObject, "String", "isBinding"));
                        sellerOrderMap.put("stat", extractValue(tempObject, "String", "stat"));
                        sellerOrderMap.put("deliveryurl", extractValue(tempObject, "String", "deliveryurl"));
                        sellerOrderMap.put("deliverytit", extractValue(tempObject, "String", "deliverytit"));
                        JSONObject shopInfoObject = (JSONObject) extractValue(tempObject, "JSONObject", "shopInfo");
                        if (shopInfoObject != null) {
                            sellerOrderMap.put("shopInfo_title", extractValue(shopInfoObject, "String", "title"));
                            sellerOrderMap.put("logo", extractValue(shopInfoObject, "String", "logo"));
                            sellerOrderMap.put("sellerUid", extractValue(shopInfoObject, "String", "sellerUid"));
                        }else {
                            sellerOrderMap.put("shopInfo_title","");
                            sellerOrderMap.put("logo","");
                            sellerOrderMap.put("sellerUid","");
                        }
                        sellerOrderList.add(sellerOrderMap);
                    }
                }
            } else {
                return null;
            }
            return sellerOrderList;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }

    /**
     * Turns server response objects into HashMaps and lists keyed by plain strings. Every method reads
     * "status" as an Integer, and most look at "content" only when that status is 1. Any exception
     * inside a method is caught, logged and turned into a null return, whether it is a failed cast, a
     * NullPointerException or a JSONException from org.json. Callers must therefore treat null as
     * "could not parse".
     */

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

	/**
	 * Turns server JSON responses into HashMaps keyed by the response's own field names. Every parse
	 * method returns null both when status is not 1 and when any step throws, so callers cannot tell a
	 * rejected response from a malformed one. Each result carries a "flag" naming the parser that
	 * built it.
	 */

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

    /**
     * Turns server JSON replies into HashMap and List structures. Each parser reads "status" as an int
     * and treats only 1 as success; any other status gives null. Exceptions never leave a parser: they
     * are printed and logged, and the method returns null, so callers must null-check every result.
     */

    //解析拍卖时间
    public Object parseAuctionTimes (JSONObject jsonObject) {
        // Returns a List of maps, one per auction day, typed as Object, so callers must cast it.
        // obj is assigned only after every day is parsed, so a failure on any entry gives null
        // rather than a partial list.
        Object obj = null;

        try {

            // If status comes back null, unboxing to int throws NullPointerException, and the
            // catch turns that into a null result.
            int code = (Integer) extractValue(jsonObject, "int", "status");

            List<HashMap<String, Object>> rets = new ArrayList<>();

            if (code == 1) {
                // With status 1, an empty content array still yields an empty list, not null.
                JSONArray times = (JSONArray) extractValue(jsonObject, "JSONArray", "content");

                if (times.length() > 0 && times != null) {
                    for(int i = 0; i < times.length(); i++) {
                        HashMap<String,Object> auction = new HashMap<>();
                        JSONObject curTime = times.getJSONObject(i);
                        auction.put("date", extractValue(curTime, "String", "date"));
                        auction.put("timeid", extractValue(curTime, "String", "timeid"));
                        List<String> auctionTimes = new ArrayList<>();
                        JSONArray time = (JSONArray) extractValue(curTime, "JSONArray", "auctionTime");
                        if (time.length() > 0 && time != null) {
                            for (int j = 0; j < time.length(); j++) {
                                // Each slot must be a JSON string. Any other element type throws
                                // ClassCastException, and the whole result becomes null.
                                auctionTimes.add((String) time.get(j));
                            }
                        }
                        auction.put("auctionTime", auctionTimes);
                        rets.add(auction);
                    }
                }

                obj = rets;
            }
        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return obj;
    }
    //解析拍品列表
    public Object parseGoodsList (JSONObject jsonObject) {

        // Same contract as parseAuctionTimes: a List typed as Object, set only after all goods
        // parse, so one bad item discards the whole list.
        Object obj = null;

        try {
            int code = (Integer) extractValue(jsonObject, "int", "status");

            List<HashMap<String,Object>> goodsList = new ArrayList<HashMap<String, Object>>();

            if (code == 1) {
                JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
                JSONArray goods = (JSONArray) extractValue(content, "JSONArray", "goodsList");
                for (int i = 0; i < goods.length(); i++) {
                    HashMap<String,Object> curGoods = new HashMap<>();
                    JSONObject good = goods.getJSONObject(i);
                    // Every item in this list is tagged "3" whatever the server sent, so code
                    // reading "type" here always sees that value.
                    curGoods.put("type", "3");
                    curGoods.put("gid",extractValue(good, "String", "gid"));
                    curGoods.put("uid",extractValue(good, "String", "uid"));
                    curGoods.put("dateline",extractValue(good, "String", "dateline"));
                    curGoods.put("endtime",extractValue(good, "String", "endtime"));
                    curGoods.put("priceNum",extractValue(good, "String", "priceNum"));
                    curGoods.put("followNum",extractValue(good, "String", "followNum"));
                    curGoods.put("popularity",extractValue(good, "String", "popularity"));
                    curGoods.put("status",extractValue(good, "String", "status"));
                    curGoods.put("isEnd",extractValue(good, "String", "isEnd"));
                    curGoods.put("avatar",extractValue(good, "String", "avatar"));
                    curGoods.put("uname",extractValue(good, "String", "uname"));
                    curGoods.put("message",extractValue(good, "String", "message"));
                    // The reply key nowPrice is stored as nowprice, the key the detail and summary
                    // parsers also use.
                    curGoods.put("nowprice",extractValue(good, "String", "nowPrice"));
                    curGoods.put("isBiding", extractValue(good, "String", "isBiding"));
                    // Shop fields are renamed: title becomes shopName and logo becomes shopLogo,
                    // so consumers must read the new names.
                    curGoods.put("shopName", extractValue(good, "String", "title"));
                    curGoods.put("isRealName", extractValue(good, "String", "isRealName"));
                    curGoods.put("shopLogo", extractValue(good, "String", "logo"));
                    curGoods.put("countviews", extractValue(good, "String", "countviews"));
                    List<HashMap<String, Object>> attachs = new ArrayList<>();
                    JSONArray attach = (JSONArray) extractValue(good, "JSONArray", "attachs");
                    for (int j = 0; j < attach.length(); j++) {
                        HashMap<String,Object> curAttach = new HashMap<>();
                        JSONObject att = attach.getJSONObject(j);
                        curAttach.put("aid",extractValue(att, "String", "aid"));
                        curAttach.put("attachment",extractValue(att, "String", "attachment"));
                        // Width and height are kept as strings here but read as ints in
                        // parseAuctionGoodsDetail. Code that sizes images from both lists must
                        // handle both types.
                        curAttach.put("width",extractValue(att, "String", "width"));
                        curAttach.put("height",extractValue(att, "String", "height"));
                        curAttach.put("videoUrl", extractValue(att, "String", "videoUrl"));
                        attachs.add(curAttach);
                    }
                    curGoods.put("attachs", attachs);

                    List<HashMap<String, Object>> logs = new ArrayList<>();
                    // The reply's "post" array is stored under "log", not "post".
                    JSONArray log = (JSONArray) extractValue(good, "JSONArray", "post");
                    for (int j = 0; j < log.length(); j++) {
                        HashMap<String,Object> curLog = new HashMap<>();
                        JSONObject l = log.getJSONObject(j);
                        curLog.put("uid",extractValue(l, "String", "uid"));
                        curLog.put("uname",extractValue(l, "String", "uname"));
                        curLog.put("message",extractValue(l, "String", "message"));
                        logs.add(curLog);
                    }
                    curGoods.put("log", logs);
                    JSONArray icon = (JSONArray) extractValue(good, "JSONArray", "icon");
                    List<HashMap<String, Object>> imgs = new ArrayList<>();
                    for (int j = 0; j < icon.length(); j++) {
                        HashMap<String,Object> curImg = new HashMap<>();
                        JSONObject img = icon.getJSONObject(j);
                        curImg.put("type",extractValue(img, "String", "type"));
                        curImg.put("title",extractValue(img, "String", "title"));
                        curImg.put("logo",extractValue(img, "String", "logo"));
                        curImg.put("url",extractValue(img, "String", "url"));
                        imgs.add(curImg);
                    }
                    curGoods.put("icon", imgs);
                    goodsList.add(curGoods);
                }

                obj = goodsList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return obj;
    }
    //解析拍品详情
    public HashMap<String,Object> parseAuctionGoodsDetail (JSONObject jsonObject) {

        // result stays null until status is 1. It is returned only after every field and list is
        // built, so an exception anywhere gives null, never a half-filled map.
        HashMap<String,Object> result = null;

        try {

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result = new HashMap<>();
                JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
                // The flag tells this map apart from the other flagged parser outputs, such as
                // auctionAddPrice, auctionFollow and time.
                result.put("flag", "auctionGoodsDetail");
                result.put("gid", extractValue(content, "String", "gid"));//商品id
                result.put("shopid", extractValue(content, "String", "shopid"));//店铺id
                result.put("uid", extractValue(content, "String", "uid"));
                result.put("message", extractValue(content, "String", "message"));//商品名称
                result.put("dateline", extractValue(content, "String", "dateline"));//创建时间
                result.put("isBiding", extractValue(content, "String", "isBiding"));//当前是否有出价
                result.put("pricecarriage", extractValue(content, "String", "pricecarriage"));//运费
                result.put("isPost", extractValue(content, "String", "isPost"));
                result.put("isVideo", extractValue(content, "String", "isVideo"));//是否视频拍品
                result.put("strikeuid", extractValue(content, "String", "strikeuid"));//当前出价人id
                result.put("startprice", extractValue(content, "String", "startprice"));//起拍价格
                result.put("stepprice", extractValue(content, "String", "stepprice"));//每次加价范围
                result.put("nowprice", extractValue(content, "String", "nowprice"));//当前拍价
                result.put("endtime", extractValue(content, "String", "endtime"));
                result.put("priceNum", extractValue(content, "String", "priceNum"));
                result.put("followNum", extractValue(content, "String", "followNum"));//关注数
                result.put("popularity", extractValue(content, "String", "popularity"));//人气
                result.put("status", extractValue(content, "String", "status"));
                result.put("logo", extractValue(content, "String", "logo"));
                result.put("title", extractValue(content, "String", "title"));
                result.put("isRealName", extractValue(content, "String", "isRealName"));//是否实名认证
                result.put("evaluateNum", extractValue(content, "String", "evaluateNum"));
                result.put("collectNum", extractValue(content, "String", "collectNum"));
                result.put("isCollect", extractValue(content, "String", "isCollect"));
                result.put("avatar", extractValue(content, "String", "avatar"));
                result.put("uname", extractValue(content, "String", "uname"));
                result.put("isEnd", extractValue(content, "String", "isEnd"));
                result.put("isFollow", extractValue(content, "String", "isFollow"));
                // isAddress is read as a boolean, unlike the string flags around it.
                result.put("isAddress", extractValue(content, "boolean", "isAddress"));//是否有收货地址
                result.put("bailAmount", extractValue(content, "String", "bailAmount"));//保证金
                result.put("isValid", extractValue(content, "String", "isValid"));//是否有效
                result.put("validMsg", extractValue(content, "String", "validMsg"));//无效信息
                result.put("shareTitle", extractValue(content, "String", "shareTitle"));//拍品分享标题
                result.put("shareMessage", extractValue(content, "String", "shareMessage"));//拍品分享信息
                result.put("shareImage", extractValue(content, "String", "shareImage"));//拍品分享图片
                result.put("shareUrl", extractValue(content, "String", "shareUrl"));//拍品分享地址
                result.put("ordersn", extractValue(content, "String", "ordersn"));//订单号
                result.put("havePacket", extractValue(content, "String", "havePacket"));
                result.put("manager", extractValue(content, "String", "manager"));

                JSONArray attach = (JSONArray) extractValue(content, "JSONArray", "attachs");
                List<HashMap<String,Object>> attachList = new ArrayList<>();
                for (int j = 0; j < attach.length(); j++) {
                    HashMap<String,Object> curAttach = new HashMap<>();
                    JSONObject att = attach.getJSONObject(j);
                    curAttach.put("aid",extractValue(att, "String", "aid"));
                    curAttach.put("attachment",extractValue(att, "String", "attachment"));
                    // Here width and height are ints, not strings as in parseGoodsList.
                    curAttach.put("width",extractValue(att, "int", "width"));
                    curAttach.put("height",extractValue(att, "int", "height"));
                    curAttach.put("videoUrl", extractValue(att, "String", "videoUrl"));//视频链接
                    attachList.add(curAttach);
                }
                result.put("attachs", attachList);
                JSONArray post = (JSONArray) extractValue(content, "JSONArray", "post");
                List<HashMap<String,Object>> postList = new ArrayList<>();
                for (int i = 0; i < post.length(); i++) {
                    HashMap<String,Object> curPost = new HashMap<>();
                    JSONObject p = post.getJSONObject(i);
                    curPost.put("uid",extractValue(p, "String", "uid"));
                    curPost.put("auctionTime",extractValue(p, "String", "auctionTime"));
                    curPost.put("avatar",extractValue(p, "String", "avatar"));
                    curPost.put("uname",extractValue(p, "String", "uname"));
                    curPost.put("message",extractValue(p, "String", "message"));
                    curPost.put("isTop",extractValue(p, "String", "isTop"));
                    postList.add(curPost);
                }
                result.put("postList", postList);
                JSONArray evaluate = (JSONArray) extractValue(content, "JSONArray", "evaluateList");
                List<HashMap<String,Object>> evaluateList = new ArrayList<>();
                for (int i = 0; i < evaluate.length(); i++) {
                    HashMap<String,Object> curEvaluate = new HashMap<>();
                    JSONObject eva = evaluate.getJSONObject(i);
                    curEvaluate.put("id", extractValue(eva, "String", "id"));
                    curEvaluate.put("gid", extractValue(eva, "String", "gid"));
                    curEvaluate.put("type", extractValue(eva, "String", "type"));
                    curEvaluate.put("cover", extractValue(eva, "String", "cover"));
                    curEvaluate.put("ordersn", extractValue(eva, "String", "ordersn"));
                    curEvaluate.put("buyeruid", extractValue(eva, "String", "buyeruid"));//评论者
                    curEvaluate.put("level", extractValue(eva, "String", "level"));//评价等级
                    curEvaluate.put("message", extractValue(eva, "String", "message"));
                    curEvaluate.put("selleruid", extractValue(eva, "String", "selleruid"));//被评论商家
                    curEvaluate.put("post", extractValue(eva, "String", "post"));
                    curEvaluate.put("aids", extractValue(eva, "String", "aids"));
                    curEvaluate.put("dateline", extractValue(eva, "String", "dateline"));
                    curEvaluate.put("postTime", extractValue(eva, "String", "postTime"));
                    curEvaluate.put("username", extractValue(eva, "String", "username"));//评价者名字
                    curEvaluate.put("avatar", extractValue(eva, "String", "avatar"));
                    curEvaluate.put("donetime", extractValue(eva, "String", "donetime"));
                    curEvaluate.put("goodsMessage", extractValue(eva, "String", "goodsMessage"));
                    JSONArray evaliAttach = (JSONArray) extractValue(eva, "JSONArray", "attachs");
                    List<HashMap<String,Object>> evaliAttachList = new ArrayList<>();
                    for (int j = 0; j < evaliAttach.length(); j++) {
                        HashMap<String,Object> curEvaliAttach = new HashMap<>();
                        JSONObject evaliAtt = evaliAttach.getJSONObject(j);
                        curEvaliAttach.put("attachment",extractValue(evaliAtt, "String", "attachment"));//评论图片
                        evaliAttachList.add(curEvaliAttach);
                    }
                    curEvaluate.put("attachs", evaliAttachList);
                    evaluateList.add(curEvaluate);
                }
                result.put("evaluateList", evaluateList);
                JSONArray recommend = (JSONArray) extractValue(content, "JSONArray", "recommendList");
                List<HashMap<String,Object>> recommendList = new ArrayList<>();
                for (int i = 0; i < recommend.length(); i++) {
                    HashMap<String,Object> curRecommend = new HashMap<>();
                    JSONObject re = recommend.getJSONObject(i);
                    curRecommend.put("gid",extractValue(re, "String", "gid"));
                    curRecommend.put("message",extractValue(re, "String", "message"));
                    curRecommend.put("price",extractValue(re, "String", "price"));
                    curRecommend.put("type",extractValue(re, "String", "type"));
                    curRecommend.put("cover",extractValue(re, "String", "cover"));
                    curRecommend.put("nowprice",extractValue(re, "String", "nowprice"));
                    curRecommend.put("priceType",extractValue(re, "String", "priceType"));
                    curRecommend.put("tip",extractValue(re, "String", "tip"));
                    recommendList.add(curRecommend);
                }
                result.put("recommendList", recommendList);
                JSONArray icon = (JSONArray) extractValue(content, "JSONArray", "icon");
                List<HashMap<String, Object>> links = new ArrayList<>();
                for (int i = 0; i < icon.length(); i++) {
                    HashMap<String,Object> link = new HashMap<>();
                    JSONObject l = icon.getJSONObject(i);
                    link.put("type",extractValue(l, "String", "type"));//入口类型
                    link.put("title",extractValue(l, "String", "title"));
                    link.put("logo",extractValue(l, "String", "logo"));
                    link.put("url",extractValue(l, "String", "url"));
                    links.add(link);
                }
                result.put("icon", links);
                // A null or empty sellerIcon array gives an empty list under "sellerIcon".
                JSONArray sellericon = (JSONArray) getInstance().extractValue(content, "JSONArray", "sellerIcon");
               List<HashMap<String, Object>> sellerIconArr = new ArrayList<>();
                if(sellericon != null && sellericon.length() > 0){
                    for(int i = 0; i < sellericon.length(); i++){
                        HashMap<String,Object> sellerIcon = new HashMap<>();
                        JSONObject celler = sellericon.getJSONObject(i);
                        sellerIcon.put("title", getInstance().extractValue(celler, "String", "title"));
                        sellerIcon.put("type", getInstance().extractValue(celler, "String", "type"));
                        sellerIcon.put("logo", getInstance().extractValue(celler, "String", "logo"));
                        sellerIcon.put("url", getInstance().extractValue(celler, "String", "url"));
                        sellerIconArr.add(sellerIcon);
                    }
                }
                result.put("sellerIcon", sellerIconArr);
                // allRule is flattened into two top-level keys, allRuleLogo and allRuleUrl. Its
                // other fields are dropped.
                JSONObject allRule = (JSONObject) extractValue(content, "JSONObject", "allRule");
                result.put("allRuleLogo", extractValue(allRule, "String", "logo"));
                result.put("allRuleUrl", extractValue(allRule, "String", "url"));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }

    //解析场次列表
    public ArrayList<HashMap<String,Object>> parseSceneTimeList (JSONObject jsonObject) {

        // Returns one map per log entry. It returns null on a status other than 1 or on any parse
        // failure.
        ArrayList<HashMap<String,Object>> result = null;

        try {

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                // The reply key is spelled "senceTime" and is copied unchanged into every row, so
                // all rows carry the same value.
                String sceneTime = (String) extractValue(jsonObject, "String", "senceTime");
                JSONArray content = (JSONArray) extractValue(jsonObject, "JSONArray", "content");
                result = new ArrayList<>();
                for (int i = 0; i < content.length(); i++) {
                    HashMap<String,Object> res = new HashMap<>();
                    JSONObject log = content.getJSONObject(i);
                    res.put("senceTime", sceneTime);
                    res.put("uid",extractValue(log, "String", "uid"));
                    res.put("auctionTime",extractValue(log, "String", "auctionTime"));
                    res.put("avatar",extractValue(log, "String", "avatar"));
                    res.put("uname",extractValue(log, "String", "uname"));
                    res.put("message",extractValue(log, "String", "message"));
                    res.put("isTop",extractValue(log, "String", "isTop"));
                    result.add(res);
                }
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
    //解析加价结果
    public HashMap<String, Object> parseAddPriceResult (JSONObject jsonObject) {

        // The map and flag are built before status is checked but returned only when status is 1.
        // Otherwise the caller gets null, and the server's msg is not passed on.
        HashMap<String, Object> result = null;

        try {

            result = new HashMap<>();
            result.put("flag", "auctionAddPrice");

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result.put("msg", extractValue(jsonObject, "String", "msg"));
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }

    //解析关注结果
    public HashMap<String, Object> parseFollowResult (JSONObject jsonObject) {

        // Same contract as parseAddPriceResult, flagged auctionFollow: null on any status other
        // than 1, so a failure msg never reaches the caller.
        HashMap<String, Object> result = null;

        try {
            result = new HashMap<>();
            result.put("flag", "auctionFollow");

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result.put("msg", extractValue(jsonObject, "String", "msg"));
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
    //解析取消关注结果
    public HashMap<String, Object> parseRemoveFollowResult (JSONObject jsonObject) {

        // Same contract as parseFollowResult, flagged auctionRemoveFollow.
        HashMap<String, Object> result = null;

        try {
            result = new HashMap<>();
            result.put("flag", "auctionRemoveFollow");

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result.put("msg", extractValue(jsonObject, "String", "msg"));
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
    //我的订单 拍品列表
    public List<HashMap<String, Object>> parseDealList (JSONObject jsonObject) {

        // goods is created before the status check, yet any status other than 1 returns null, not
        // this empty list.
        List<HashMap<String, Object>> goods = null;

        try {

            goods = new ArrayList<>();

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {

                JSONArray content = (JSONArray) extractValue(jsonObject, "JSONArray", "content");

                for (int i = 0; i < content.length(); i++) {
                    // Each element must be a JSON object. Anything else throws ClassCastException,
                    // and the whole result is null.
                    JSONObject item = (JSONObject) content.get(i);
                    HashMap<String, Object> good = new HashMap<>();
                    good.put("gid", extractValue(item, "String", "gid"));
                    good.put("nowprice", extractValue(item, "String", "nowprice"));
                    good.put("endtime", extractValue(item, "String", "endtime"));
                    good.put("priceNum", extractValue(item, "String", "priceNum"));
                    good.put("followNum", extractValue(item, "String", "followNum"));
                    good.put("popularity", extractValue(item, "String", "popularity"));
                    good.put("isEdit", extractValue(item, "String", "isEdit"));
                    good.put("thumb", extractValue(item, "String", "thumb"));
                    good.put("message", extractValue(item, "String", "message"));
                    good.put("isEnd", extractValue(item, "String", "isEnd"));
                    good.put("time", extractValue(item, "String", "time"));
                    good.put("dealerUid", extractValue(item, "String", "dealerUid"));
                    good.put("dealerName", extractValue(item, "String", "dealerName"));
                    // The map key "vaild" matches the reply key exactly, spelling included. Any
                    // code reading it must use the same spelling.
                    good.put("vaild", extractValue(item, "String", "vaild"));
                    good.put("failReason", extractValue(item, "String", "failReason"));
                    good.put("isNotice", extractValue(item, "String", "isNotice"));
                    good.put("shareUrl", extractValue(item, "String", "shareUrl"));
                    good.put("shareTitle", extractValue(item, "String", "shareTitle"));
                    good.put("shareMessage", extractValue(item, "String", "shareMessage"));
                    good.put("shareImage", extractValue(item, "String", "shareImage"));
                    goods.add(good);
                }
                return goods;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
    //拍品摘要列表
    public Object parseGoodsSummaryList (JSONObject jsonObject) {

        // Returns a List typed as Object, assigned only after every item parses. It is null on a
        // status other than 1 or on a failure.
        Object obj = null;

        try {

            List<HashMap<String,Object>> goods = new ArrayList<>();

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {

                JSONArray content = (JSONArray) extractValue(jsonObject, "JSONArray", "content");

                for (int i = 0; i < content.length(); i++) {
                    JSONObject item = (JSONObject) content.get(i);
                    HashMap<String, Object> good = new HashMap<>();
                    good.put("gid", extractValue(item, "String", "gid"));
                    good.put("nowprice", extractValue(item, "String", "nowprice"));
                    good.put("endtime", extractValue(item, "String", "endtime"));
                    good.put("priceNum", extractValue(item, "String", "priceNum"));
                    good.put("followNum", extractValue(item, "String", "followNum"));
                    good.put("popularity", extractValue(item, "String", "popularity"));
                    good.put("thumb", extractValue(item, "String", "thumb"));
                    good.put("message", extractValue(item, "String", "message"));
                    good.put("isEnd", extractValue(item, "String", "isEnd"));
                    goods.add(good);
                }
                obj = goods;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return obj;
    }
    //当前时间
    public HashMap<String, Object> parseCurrentTime (JSONObject jsonObject) {

        // Returns a map flagged "time", or null when status is not 1.
        HashMap<String, Object> res = null;

        try {
            res = new HashMap<>();
            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                res.put("flag", "time");
                // currentTime is kept as the string the server sent. Any arithmetic on it needs
                // the caller to parse it first.
                res.put("currentTime", extractValue(jsonObject, "String", "currentTime"));
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
    //解析收货地址列表
    public List<HashMap<String, Object>> parseAddressList (JSONObject jsonObject) {

        // With status 1, an empty content array gives an empty list. Null means a status other
        // than 1 or a parse failure.
        List<HashMap<String, Object>> result = null;

        try {

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result = new ArrayList<>();
                JSONArray content = (JSONArray) extractValue(jsonObject, "JSONArray", "content");
                for (int i = 0; i < content.length(); i++) {
                    JSONObject address = content.getJSONObject(i);
                    HashMap<String, Object> addressObj = new HashMap<>();
                    addressObj.put("osaid", extractValue(address, "String", "osaid"));//收货地址id
                    addressObj.put("uid", extractValue(address, "String", "uid"));//用户id
                    addressObj.put("username", extractValue(address, "String", "username"));//用户名
                    addressObj.put("detail", extractValue(address, "String", "detail"));//地址信息
                    addressObj.put("mobile", extractValue(address, "String", "mobile"));//手机号
                    addressObj.put("isdefault", extractValue(address, "String", "isdefault"));//是否默认
                    result.add(addressObj);
                }
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }

    //解析评论列表
    public List<HashMap<String, Object>> parseCommentList (JSONObject jsonObject) {

        // With status 1, an empty content array gives an empty list. Null means a status other
        // than 1 or a parse failure.
        List<HashMap<String, Object>> result = null;

        try {

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result = new ArrayList<>();
                JSONArray content = (JSONArray) extractValue(jsonObject, "JSONArray", "content");
                for (int i = 0; i < content.length(); i++) {
                    JSONObject comment = content.getJSONObject(i);
                    HashMap<String, Object> commentObj = new HashMap<>();
                    commentObj.put("id", extractValue(comment, "String", "id"));//评论id
                    commentObj.put("uid", extractValue(comment, "String", "uid"));//用户id
                    commentObj.put("type", extractValue(comment, "String", "type"));
                    commentObj.put("usertype", extractValue(comment, "String", "usertype"));//用户种类
                    commentObj.put("infoid", extractValue(comment, "String", "infoid"));
                    commentObj.put("infotype", extractValue(comment, "String", "infotype"));//消息类型
                    commentObj.put("message", extractValue(comment, "String", "message"));//评论内容
                    commentObj.put("cover", extractValue(comment, "String", "cover"));
                    commentObj.put("toinfoid", extractValue(comment, "String", "toinfoid"));
                    commentObj.put("gid", extractValue(comment, "String", "gid"));//拍品id
                    commentObj.put("fromuid", extractValue(comment, "String", "fromuid"));
                    commentObj.put("dateline", extractValue(comment, "String", "dateline"));//时间
                    commentObj.put("avatar", extractValue(comment, "String", "avatar"));//头像
                    commentObj.put("uname", extractValue(comment, "String", "uname"));//用户名称
                    result.add(commentObj);
                }
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }

	/**
	 * Turns JSON API responses into plain HashMap and list structures keyed by the response's own
	 * field names. Every method keeps one contract: a result only when the top-level "status" equals
	 * 1, and null otherwise.
	 */

	/**
	 *
	 * 函数功能描述:获取标签列表
	 *
	 * @param response
	 * @return
	 *
	 */
	public List<HashMap<String, Object>> getTagList(JSONObject response) {
		// Returns null both when status is not 1 and when any step throws, so callers cannot tell
		// a refused request from a malformed body. An empty "content" array gives an empty list,
		// not null.
		try {
			// The cast unboxes what extractValue returns. If that is not an Integer, the cast
			// throws and the catch below makes the method return null.
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				List<HashMap<String, Object>> list = new ArrayList<>();
				// Here "content" is itself the array of tags. In getGoodsList it is an object that
				// wraps the array instead.
				JSONArray content = (JSONArray) extractValue(response,
						"JSONArray", "content");
				// 遍历列表
				for (int i = 0; i < content.length(); i++) {
					// getJSONObject throws if an element is not an object, which drops the whole
					// list rather than skipping that one entry.
					JSONObject ob = content.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<>();
					map.put("tagid",
							extractValue(ob, "String", "tagid"));
					map.put("tagname",
							extractValue(ob, "String", "tagname"));
					map.put("icon_image",
							extractValue(ob, "String", "icon_image"));
					map.put("relate",
							extractValue(ob, "String", "relate"));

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

	/**
	 *
	 * 函数功能描述:获取用户列表
	 *
	 * @param response
	 * @return
	 *
	 */
	public List<HashMap<String, Object>> getUserList(JSONObject response) {
		// Same contract as getTagList: null on any status other than 1 or on any exception.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				List<HashMap<String, Object>> list = new ArrayList<>();
				JSONArray content = (JSONArray) extractValue(response,
						"JSONArray", "content");
				// 遍历列表
				for (int i = 0; i < content.length(); i++) {
					JSONObject ob = content.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<>();
					map.put("uid", extractValue(ob, "String", "uid"));
					map.put("uname", extractValue(ob, "String", "uname"));
					// fans_num, credit and level are requested as "String" like every other field,
					// so callers convert them if they need numbers.
					map.put("fans_num", extractValue(ob, "String", "fans_num"));
					map.put("credit", extractValue(ob, "String", "credit"));
					map.put("level", extractValue(ob, "String", "level"));
					map.put("avatar", extractValue(ob, "String", "avatar"));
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

	/**
	 *
	 * 函数功能描述:获取购买记录
	 *
	 * @param response
	 * @return
	 *
	 */
	public List<HashMap<String, Object>> getPurchaseRecordList(
			JSONObject response) {
		// Same contract as getTagList. Each record also carries a nested goodsInfo object, which
		// is flattened into the record's own map.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				List<HashMap<String, Object>> list = new ArrayList<>();
				JSONArray content = (JSONArray) extractValue(response,
						"JSONArray", "content");
				// 遍历列表
				for (int i = 0; i < content.length(); i++) {
					JSONObject ob = content.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<>();
					map.put("pid", extractValue(ob, "String", "pid"));
					map.put("gid", extractValue(ob, "String", "gid"));
					map.put("uid", extractValue(ob, "String", "uid"));
					map.put("message", extractValue(ob, "String", "message"));
					map.put("price", extractValue(ob, "String", "price"));
					map.put("isPrice", extractValue(ob, "String", "isPrice"));
					map.put("dateline", extractValue(ob, "String", "dateline"));
					map.put("ppid", extractValue(ob, "String", "ppid"));
					map.put("isBuy", extractValue(ob, "String", "isBuy"));

					JSONObject goodsInfoOb = (JSONObject) extractValue(ob,
							"JSONObject", "goodsInfo");
					// The "goodsInfo_" prefix is needed because the record and its goods share
					// field names such as gid, uid and message; without it the goods values would
					// overwrite the record's.
					map.put("goodsInfo_gid",
							extractValue(goodsInfoOb, "String", "gid"));
					map.put("goodsInfo_uid",
							extractValue(goodsInfoOb, "String", "uid"));
					map.put("goodsInfo_uname",
							extractValue(goodsInfoOb, "String", "uname"));
					map.put("goodsInfo_cover",
							extractValue(goodsInfoOb, "String", "cover"));
					map.put("goodsInfo_message",
							extractValue(goodsInfoOb, "String", "message"));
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

	/**
	 * 获取商品详情
	 * @param response
	 * @return
	 */
	public HashMap<String, Object> getGoodsDetail(JSONObject response) {
		// The map is built before the status check but is returned only when status is 1; any
		// other status falls through to null.
		try {
			HashMap<String, Object> map = new HashMap<>();
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				JSONObject content = (JSONObject) extractValue(response,
						"JSONObject", "content");
				map.put("gid", extractValue(content, "String", "gid"));
				map.put("uid", extractValue(content, "String", "uid"));
				map.put("message", extractValue(content, "String", "message"));
				map.put("catid", extractValue(content, "String", "catid"));
				map.put("catname", extractValue(content, "String", "catname"));
				map.put("attachment_ids", extractValue(content, "String", "attachment_ids"));
				map.put("price", extractValue(content, "String", "price"));
				map.put("pricecarriage", extractValue(content, "String", "pricecarriage"));//运费类型
				map.put("stepprice", extractValue(content, "String", "stepprice"));//加价幅度
				map.put("isBail", extractValue(content, "String", "isBail"));
				map.put("isVideo", extractValue(content, "String", "isVideo"));//是否视频
				map.put("videoUrl", extractValue(content, "String", "videoUrl"));//视频地址

				// "attachs" may be absent or empty here; both cases leave "attachs" as an empty
				// list, so callers can always iterate it.
				JSONArray attachsJsonArray = (JSONArray) extractValue(content,
						"JSONArray", "attachs");
				List<HashMap<String, Object>> attachsList = new ArrayList<>();
				if (attachsJsonArray != null && attachsJsonArray.length() > 0) {
					for (int i = 0; i < attachsJsonArray.length(); i++) {
						// The cast requires each element to be a JSON object; anything else throws
						// and the whole detail becomes null.
						JSONObject object = (JSONObject) attachsJsonArray.get(i);
						HashMap<String, Object> attachsMap = new HashMap<>();
						attachsMap.put("aid", extractValue(object, "String", "aid"));
						attachsMap.put("attachment", extractValue(object, "String", "attachment"));
						attachsMap.put("width", extractValue(object, "String", "width"));
						attachsMap.put("height", extractValue(object, "String", "height"));
						attachsList.add(attachsMap);
					}
				}
				map.put("attachs", attachsList);
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取订单详情
	 *
	 * @param response
	 * @return
	 *
	 */
	public HashMap<String, Object> getOrderDetail(JSONObject response) {
		// Same pattern as getGoodsDetail, but each attachment keeps only the "attachment" field,
		// not aid, width or height.
		try {
			HashMap<String, Object> map = new HashMap<>();
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				JSONObject content = (JSONObject) extractValue(response,
						"JSONObject", "content");
				map.put("gid", extractValue(content, "String", "gid"));
				map.put("ordersn", extractValue(content, "String", "ordersn"));
				map.put("buyeruid", extractValue(content, "String", "buyeruid"));
				map.put("level", extractValue(content, "String", "level"));
				map.put("message", extractValue(content, "String", "message"));
				map.put("selleruid",
						extractValue(content, "String", "selleruid"));
				map.put("post", extractValue(content, "String", "post"));

				JSONArray attachsJsonArray = (JSONArray) extractValue(content,
						"JSONArray", "attachs");
				List<HashMap<String, Object>> attachsList = new ArrayList<>();
				if (attachsJsonArray != null && attachsJsonArray.length() > 0) {
					for (int i = 0; i < attachsJsonArray.length(); i++) {
						JSONObject object = (JSONObject) attachsJsonArray
								.get(i);
						HashMap<String, Object> attachsMap = new HashMap<>();
						attachsMap.put("attachment",
								extractValue(object, "String", "attachment"));
						attachsList.add(attachsMap);
					}
				}
				map.put("attachs", attachsList);
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取订单列表
	 *
	 * @param response
	 * @return
	 *
	 */
	public ArrayList<HashMap<String, Object>> getOrderList(JSONObject response) {
		// Unlike getGoodsDetail, each order's "attachs" is read without a null check, so every
		// order element must carry that array. Otherwise the exception makes the entire list null.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
				HashMap<String, Object> map = null;// 字段信息

				JSONArray array = (JSONArray) extractValue(response,
						"JSONArray", "content");
				//遍历数据
				for (int i = 0; i < array.length(); i++) {
					// A new map per element is required. Reusing the one declared above would make
					// every list entry the same object, holding the last order's values.
					map = new HashMap<>();
					JSONObject object = array.getJSONObject(i);
					map.put("id", extractValue(object, "String", "id"));
					map.put("gid", extractValue(object, "String", "gid"));
					map.put("type", extractValue(object, "String", "type"));
					map.put("cover", extractValue(object, "String", "cover"));
					map.put("ordersn",
							extractValue(object, "String", "ordersn"));
					map.put("buyeruid",
							extractValue(object, "String", "buyeruid"));
					map.put("level", extractValue(object, "String", "level"));
					map.put("message",
							extractValue(object, "String", "message"));
					map.put("selleruid",
							extractValue(object, "String", "selleruid"));
					map.put("post", extractValue(object, "String", "post"));
					map.put("aids", extractValue(object, "String", "aids"));
					map.put("dateline",
							extractValue(object, "String", "dateline"));
					map.put("postTime",
							extractValue(object, "String", "postTime"));
					map.put("username",
							extractValue(object, "String", "username"));
					map.put("avatar", extractValue(object, "String", "avatar"));
					map.put("donetime",
							extractValue(object, "String", "donetime"));
					map.put("goodsMessage",
							extractValue(object, "String", "goodsMessage"));

					JSONArray array1 = (JSONArray) extractValue(object,
							"JSONArray", "attachs");
					ArrayList<HashMap<String, Object>> attachsList = new ArrayList<>();
					for (int j = 0; j < array1.length(); j++) {
						JSONObject object1 = array1.getJSONObject(j);
						HashMap<String, Object> attachsMap = new HashMap<>();
						attachsMap.put("attachment", extractValue(object1,
								"String", "attachment"));
						attachsList.add(attachsMap);
					}
					map.put("attachs", attachsList);
					listData.add(map);
				}
				return listData;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取商品列表
	 *
	 * @param response
	 * @return
	 *
	 */
	public ArrayList<HashMap<String, Object>> getGoodsList(JSONObject response) {
		// Here "content" is an object and the array sits under content.goodsList. A response with
		// the array directly in "content" fails the cast and returns null.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
				HashMap<String, Object> map = null;// 字段信息

				JSONObject content = (JSONObject) extractValue(response,
						"JSONObject", "content");
				JSONArray array = (JSONArray) extractValue(content,
						"JSONArray", "goodsList");
				//遍历数据
				for (int i = 0; i < array.length(); i++) {
					map = new HashMap<>();
					JSONObject object = array.getJSONObject(i);
					map.put("gid", extractValue(object, "String", "gid"));
					map.put("uid", extractValue(object, "String", "uid"));
					map.put("message", extractValue(object, "String", "message"));
					map.put("price", extractValue(object, "String", "price"));
					map.put("isBiding", extractValue(object, "String", "isBiding"));
					map.put("collect_num", extractValue(object, "String", "collect_num"));
					map.put("postNum", extractValue(object, "String", "postNum"));
					map.put("niceNum", extractValue(object, "String", "niceNum"));
					map.put("dateline", extractValue(object, "String", "dateline"));
					map.put("tip", extractValue(object, "String", "tip"));
					map.put("attachment", extractValue(object, "String", "attachment"));
					listData.add(map);
				}
				return listData;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取保证金信息
	 *
	 * @param response
	 * @return
	 *
	 */
	public HashMap<String, Object> getBailInfo(JSONObject response) {
		// "type" is a fixed tag added here, not a response field. getSellerBailInfo uses the same
		// "bail" tag, so the tag alone does not tell the two results apart.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				HashMap<String, Object> map = new HashMap<>();
				JSONObject content = (JSONObject) extractValue(response,
						"JSONObject", "content");
				map.put("type", "bail");
				map.put("isEnough", extractValue(content, "String", "isEnough"));
				map.put("isBail", extractValue(content, "String", "isBail"));
				map.put("isDeposit", extractValue(content, "String", "isDeposit"));
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取卖家保证金信息
	 *
	 * @param response
	 * @return
	 *
	 */
	public HashMap<String, Object> getSellerBailInfo(JSONObject response) {
		// Same fields and the same "bail" tag as getBailInfo, plus sellerBail.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				HashMap<String, Object> map = new HashMap<>();
				JSONObject content = (JSONObject) extractValue(response,
						"JSONObject", "content");
				map.put("type", "bail");
				map.put("isEnough", extractValue(content, "String", "isEnough"));
				map.put("isBail", extractValue(content, "String", "isBail"));
				map.put("isDeposit", extractValue(content, "String", "isDeposit"));
				map.put("sellerBail", extractValue(content, "String", "sellerBail"));
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取余额支付消息
	 *
	 * @param response
	 * @return
	 *
	 */
	public HashMap<String, Object> getMoneyPayResult(JSONObject response) {
		// "msg" is read from the top level of the response, not from "content"; "type" tags the
		// map as a balance-payment result.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("type", "moneyPay");
				map.put("msg", extractValue(response, "String", "msg"));
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取保证金结果
	 *
	 * @param response
	 * @return
	 *
	 */
	public HashMap<String, Object> getBailDepositResult(JSONObject response) {
		// Same shape as getMoneyPayResult, tagged "bailDeposit" instead.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("type", "bailDeposit");
				map.put("msg", extractValue(response, "String", "msg"));
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}


	/**
	 * 获取首页信息界面
	 * @param responsee
	 * @return
	 */
	public HashMap<String, Object> getHomeData(JSONObject responsee) {
		// senceTime is read from the top level of the response. Everything else comes from its
		// "content" object, which this method names response.
		try {
			int status = (int) extractValue(responsee, "int", "status");
			if (status == 1) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("senceTime", extractValue(responsee, "String", "senceTime"));
				JSONObject response = (JSONObject) extractValue(responsee, "JSONObject", "content");
				ArrayList<HashMap<String, Object>> adInfoList = new ArrayList<>();
				JSONArray adInfoJArray = (JSONArray) extractValue(response, "JSONArray", "adInfo");
				for (int i = 0; i < adInfoJArray.length(); i++) {
					HashMap<String, Object> adInfoMap = new HashMap<>();
					JSONObject adInfoOb = (JSONObject) adInfoJArray.getJSONObject(i);
					adInfoMap.put("image", extractValue(adInfoOb, "String", "image"));
					adInfoMap.put("infotype", extractValue(adInfoOb, "String", "infotype"));
					adInfoMap.put("infoid", extractValue(adInfoOb, "String", "infoid"));
					adInfoMap.put("url", extractValue(adInfoOb, "String", "url"));
					adInfoMap.put("title", extractValue(adInfoOb, "String", "title"));
					adInfoMap.put("type", extractValue(adInfoOb, "String", "type"));
					adInfoList.add(adInfoMap);
				}
				map.put("adInfo", adInfoList);

				map.put("icon", extractValue(response, "String", "icon"));
				map.put("goodsCount", extractValue(response, "String", "goodsCount"));
				map.put("AuctionCount", extractValue(response, "String", "AuctionCount"));

				// todayAuction is an object holding two arrays, "list" and "latestList". In their
				// elements "attachs" is a single object, not an array, and its fields are
				// flattened into the element's own map.
				JSONObject todayAuctionOb = (JSONObject) extractValue(response, "JSONObject", "todayAuction");
				ArrayList<HashMap<String, Object>> todayAuctionList = new ArrayList<>();
				JSONArray todayAuctionJArray =  (JSONArray) extractValue(todayAuctionOb, "JSONArray", "list");
				if(todayAuctionOb != null && todayAuctionJArray.length() > 0){
					for (int i = 0; i < todayAuctionJArray.length(); i++) {
						HashMap<String, Object> todayAuctionMap = new HashMap<>();
						JSONObject Ob = (JSONObject) todayAuctionJArray.getJSONObject(i);
						todayAuctionMap.put("gid", extractValue(Ob, "String", "gid"));
						todayAuctionMap.put("dateline", extractValue(Ob, "String", "dateline"));
						todayAuctionMap.put("endtime", extractValue(Ob, "String", "endtime"));
						todayAuctionMap.put("reorder", extractValue(Ob, "String", "reorder"));
						todayAuctionMap.put("nowPrice", extractValue(Ob, "String", "nowPrice"));

						JSONObject OneAttachsOb = (JSONObject) extractValue(Ob, "JSONObject", "attachs");
						todayAuctionMap.put("aid", extractValue(OneAttachsOb, "String", "aid"));
						todayAuctionMap.put("attachment", extractValue(OneAttachsOb, "String", "attachment"));
						todayAuctionMap.put("width", extractValue(OneAttachsOb, "String", "width"));
						todayAuctionMap.put("height", extractValue(OneAttachsOb, "String", "height"));

						todayAuctionList.add(todayAuctionMap);
					}
					// "todayAuctionList" is put only when the array has entries, so callers must
					// treat a missing key as no auctions. The same holds for
					// "todayAuctionLatestList" below.
					map.put("todayAuctionList", todayAuctionList);
				}
				ArrayList<HashMap<String, Object>> todayAuctionLatestList = new ArrayList<>();
				JSONArray todayAuctionLatestJArray =  (JSONArray) extractValue(todayAuctionOb, "JSONArray", "latestList");
				if(todayAuctionOb != null && todayAuctionLatestJArray.length() > 0){
					for (int i = 0; i < todayAuctionLatestJArray.length(); i++) {
						HashMap<String, Object> todayAuctionMap = new HashMap<>();
						JSONObject Ob = (JSONObject) todayAuctionLatestJArray.getJSONObject(i);
						todayAuctionMap.put("gid", extractValue(Ob, "String", "gid"));
						todayAuctionMap.put("dateline", extractValue(Ob, "String", "dateline"));
						todayAuctionMap.put("endtime", extractValue(Ob, "String", "endtime"));
						todayAuctionMap.put("reorder", extractValue(Ob, "String", "reorder"));
						todayAuctionMap.put("nowPrice", extractValue(Ob, "String", "nowPrice"));

						JSONObject OneAttachsOb = (JSONObject) extractValue(Ob, "JSONObject", "attachs");
						todayAuctionMap.put("aid", extractValue(OneAttachsOb, "String", "aid"));
						todayAuctionMap.put("attachment", extractValue(OneAttachsOb, "String", "attachment"));
						todayAuctionMap.put("width", extractValue(OneAttachsOb, "String", "width"));
						todayAuctionMap.put("height", extractValue(OneAttachsOb, "String", "height"));

						todayAuctionLatestList.add(todayAuctionMap);
					}
					map.put("todayAuctionLatestList", todayAuctionLatestList);
				}

				JSONArray listArray = (JSONArray) extractValue(response,
						"JSONArray", "list");
				ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
				for (int i = 0; i < listArray.length(); i++) {
					HashMap<String, Object> listDataMap = new HashMap<>();
					JSONObject object = listArray.getJSONObject(i);
					// isFollow is not read from the response; every entry starts as false.
					listDataMap.put("isFollow", false);
					listDataMap.put("gid", extractValue(object, "String", "gid"));
					listDataMap.put("uid", extractValue(object, "String", "uid"));
					listDataMap.put("shopid", extractValue(object, "String", "shopid"));
					listDataMap.put("type", extractValue(object, "String", "type"));
					listDataMap.put("message", extractValue(object, "String", "message"));
					listDataMap.put("price", extractValue(object, "String", "price"));
					listDataMap.put("favourite_num", extractValue(object, "String", "favourite_num"));
					listDataMap.put("attachment_ids", extractValue(object, "String", "attachment_ids"));
					listDataMap.put("countviews", extractValue(object, "String", "countviews"));
					listDataMap.put("isPost", extractValue(object, "String", "isPost"));
					listDataMap.put("niceNum", extractValue(object, "String", "niceNum"));//被赞数量
					listDataMap.put("postNum", extractValue(object, "String", "postNum"));//被评论次数
					listDataMap.put("dateline", extractValue(object, "String", "dateline"));
					listDataMap.put("isVideo", extractValue(object, "String", "isVideo"));

					// The attachs, log and icon arrays are read without null checks, so each list
					// element must contain all three. Only sellerIcon is optional, and it defaults
					// to an empty list.
					JSONArray attachArray = (JSONArray) extractValue(object,
							"JSONArray", "attachs");

					ArrayList<HashMap<String, Object>> attachsData = new ArrayList<>();
					for (int j = 0; j < attachArray.length(); j++) {
						HashMap<String, Object> aMap = new HashMap<>();
						JSONObject aOb = attachArray.getJSONObject(j);
						aMap.put("aid", extractValue(aOb, "String", "aid"));
						aMap.put("attachment", extractValue(aOb, "String", "attachment"));
						aMap.put("width", extractValue(aOb, "String", "width"));
						aMap.put("height", extractValue(aOb, "String", "height"));
						aMap.put("videoUrl", extractValue(aOb, "String", "videoUrl"));
						attachsData.add(aMap);
					}
					listDataMap.put("attachs", attachsData);

					listDataMap.put("uname", extractValue(object, "String", "uname"));
					listDataMap.put("avatar", extractValue(object, "String", "avatar"));

					listDataMap.put("isFavourite", extractValue(object, "String", "isFavourite"));
					listDataMap.put("collectNum", extractValue(object, "String", "collectNum"));

					listDataMap.put("shopName", extractValue(object, "String", "shopName"));
					listDataMap.put("shopLogo", extractValue(object, "String", "shopLogo"));

					listDataMap.put("isRealName", extractValue(object, "String", "isRealName"));

					listDataMap.put("tip", extractValue(object, "String", "tip"));

					listDataMap.put("isCollect", extractValue(object, "String", "isCollect"));
					// The key is lower-case "nowprice" here but "nowPrice" in the todayAuction
					// entries, because each key copies the response field name exactly.
					listDataMap.put("nowprice", extractValue(object, "String", "nowprice"));
					listDataMap.put("priceType", extractValue(object, "String", "priceType"));
					listDataMap.put("endtime", extractValue(object, "String", "endtime"));

					listDataMap.put("goodsFollowNum", extractValue(object, "String", "goodsFollowNum"));
					listDataMap.put("isShopFollow", extractValue(object, "String", "isShopFollow"));
					listDataMap.put("isGoodsFollow", extractValue(object, "String", "isGoodsFollow"));
					listDataMap.put("isNice", extractValue(object, "String", "isNice"));
					listDataMap.put("isEnd", extractValue(object, "String", "isEnd"));//竞拍是否结束

					JSONArray logArray = (JSONArray) extractValue(object,
							"JSONArray", "log");
					ArrayList<HashMap<String, Object>> logData = new ArrayList<>();
					for (int j = 0; j < logArray.length(); j++) {
						HashMap<String, Object> logDataMap = new HashMap<>();
						JSONObject logOb = logArray.getJSONObject(j);
						logDataMap.put("uid", extractValue(logOb, "String", "uid"));
						logDataMap.put("uname", extractValue(logOb, "String", "uname"));
						logDataMap.put("message", extractValue(logOb, "String", "message"));
						logData.add(logDataMap);
					}
					listDataMap.put("log", logData);

					JSONArray iconArray = (JSONArray) extractValue(object,
							"JSONArray", "icon");
					ArrayList<HashMap<String, Object>> iconData = new ArrayList<>();
					for (int j = 0; j < iconArray.length(); j++) {
						HashMap<String, Object> iconDataMap = new HashMap<>();
						JSONObject iconOb = iconArray.getJSONObject(j);
						iconDataMap.put("type", extractValue(iconOb, "String", "type"));
						iconDataMap.put("title", extractValue(iconOb, "String", "title"));
						iconDataMap.put("logo", extractValue(iconOb, "String", "logo"));
						iconDataMap.put("url", extractValue(iconOb, "String", "url"));
						iconData.add(iconDataMap);
					}
					listDataMap.put("icon", iconData);

					JSONArray sellerIconJArray = (JSONArray) extractValue(object,
							"JSONArray", "sellerIcon");
					List<HashMap<String, Object>> sellerIconList = new ArrayList<>();
					if (sellerIconJArray != null && sellerIconJArray.length() > 0) {
						for (int j = 0; j < sellerIconJArray.length(); j++) {
							HashMap<String, Object> sellerIconMap = new HashMap<>();
							JSONObject oneSellerIconOb = (JSONObject) sellerIconJArray.getJSONObject(j);
							sellerIconMap.put("title", getInstance().extractValue(oneSellerIconOb, "String", "title"));
							sellerIconMap.put("type", getInstance().extractValue(oneSellerIconOb, "String", "type"));
							sellerIconMap.put("logo", getInstance().extractValue(oneSellerIconOb, "String", "logo"));
							sellerIconMap.put("url", getInstance().extractValue(oneSellerIconOb, "String", "url"));
							sellerIconList.add(sellerIconMap);
						}
					}
					listDataMap.put("sellerIcon", sellerIconList);
					listData.add(listDataMap);
				}
				map.put("list", listData);
				return map;
			}
		} catch (Exception e) {
			LogUtils.log("/////////////", e.toString());
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Turns JSON responses into nested HashMap and List structures keyed by field name. Parsers do not
     * throw: exceptions are caught and printed, and the caller gets null. parseRewardList is the
     * exception and returns a list, which may be partial.
     */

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

	/**
	 * Turns server responses into plain maps and lists. A response counts as successful only when the
	 * int "status" is 1. The payload usually sits under "content". Every exception is logged and
	 * turned into a null result.
	 */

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
