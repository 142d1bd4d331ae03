package com.garviria.api;

import com.garviria.modle.BannerModle;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.modle.TagItem;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//解析返回的数据
public class ResponseParser {

    public static ResponseParser instance;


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


}
