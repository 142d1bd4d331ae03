/*
 * Carries one thread between parsing and display as plain mutable fields behind getters and
 * setters, with no logic of its own. Java serialization writes the whole object graph, so every
 * TagItem, PersonModle and map value held here has to be serializable as well. With no
 * serialVersionUID declared, the stream identifier is computed from the class shape and changes
 * whenever a field is added or removed. Two models are equal only when they are the same object,
 * since equals is not overridden.
 */
package com.garviria.modle;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One community thread as the feed, topic and ranking parsers fill it: texts start as "", lists as
 * empty lists; a field the reply lacks keeps that default.
 */
public class CommunityModle implements Serializable {
	/**
	 * tid, uid and articleid are kept as received; nothing here checks their form or whether they
	 * are set.
	 */
	private String tid = "";
	private String type = "";
	private String message = "";
	private String dateline = "";
	private String uid = "";
	private String uname = "";
	private String avatar = "";
	private String fromtype = "";
	private String articleid = "";
	private String articletype = "";
	private String articletitle = "";
	private String articlebrief = "";
	/**
	 * Counts such as views, replies, approves and attach_count are kept as Strings, so a reader
	 * parses them itself and must allow for text that is not a number.
	 */
	private String views = "";
	private String replies = "";
	private String approves = "";
	private String follow = "";
	private String populars = "";
	private String isnice = "";
	private String tip = "";
	private String location = "";
	private String rankIcon = "";
	private String level = "";
	private String grouptitle = "";
	private String attachment = "";
	/**
	 * attach_count is set on its own; nothing here keeps it equal to the size of allattachList.
	 */
	private String attach_count = "";
	private String honorUrl = "";
	private String rightUrl = "";
	private String tagListType = "";
	/**
	 * tagInfo is the one object field that starts as null rather than with a default, so
	 * getTagInfo returns null until setTagInfo runs.
	 */
	private TagItem tagInfo;
	/**
	 * Each list field gets its own ArrayList per instance, so two models never share a default
	 * list.
	 */
	private List<String> askList = new ArrayList<String>();
	private List<String> honorList = new ArrayList<String>();
	private List<TagItem> tags = new ArrayList<TagItem>();
	private List<TagItem> allTagList = new ArrayList<TagItem>();
	/**
	 * Attachment entries are untyped maps; a reader casts each value and must handle a missing
	 * key, since HashMap.get returns null for it.
	 */
	private List<HashMap<String, Object>> allattachList = new ArrayList<HashMap<String, Object>>();
	private List<PersonModle> nice = new ArrayList<PersonModle>();
	private List<PersonModle> post = new ArrayList<PersonModle>();
	private List<PersonModle> aePost = new ArrayList<PersonModle>();
	private List<PersonModle> achieveList = new ArrayList<PersonModle>();
	private List<PersonModle> contributesList = new ArrayList<PersonModle>();
	private List<PersonModle> managerList = new ArrayList<PersonModle>();

	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDateline() {
		return dateline;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getFromtype() {
		return fromtype;
	}
	public void setFromtype(String fromtype) {
		this.fromtype = fromtype;
	}
	public String getArticleid() {
		return articleid;
	}
	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}
	public void setArticletype(String articletype) {
		this.articletype = articletype;
	}
	public String getArticletitle() {
		return articletitle;
	}
	public void setArticletitle(String articletitle) {
		this.articletitle = articletitle;
	}
	public String getArticlebrief() {
		return articlebrief;
	}
	public void setArticlebrief(String articlebrief) {
		this.articlebrief = articlebrief;
	}
	public String getViews() {
		return views;
	}
	public void setViews(String views) {
		this.views = views;
	}
	public String getReplies() {
		return replies;
	}
	public void setReplies(String replies) {
		this.replies = replies;
	}
	public String getApproves() {
		return approves;
	}
	public void setApproves(String approves) {
		this.approves = approves;
	}
	public String getFollow() {
		return follow;
	}
	public void setFollow(String follow) {
		this.follow = follow;
	}
	public String getPopulars() {
		return populars;
	}
	public void setPopulars(String populars) {
		this.populars = populars;
	}
	public String getIsnice() {
		return isnice;
	}
	public void setIsnice(String isnice) {
		this.isnice = isnice;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getRankIcon() {
		return rankIcon;
	}
	public void setRankIcon(String rankIcon) {
		this.rankIcon = rankIcon;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getGrouptitle() {
		return grouptitle;
	}
	public void setGrouptitle(String grouptitle) {
		this.grouptitle = grouptitle;
	}
	public String getAttachment() {
		return attachment;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public String getAttach_count() {
		return attach_count;
	}
	public void setAttach_count(String attach_count) {
		this.attach_count = attach_count;
	}
	public String getHonorUrl() {
		return honorUrl;
	}
	public void setHonorUrl(String honorUrl) {
		this.honorUrl = honorUrl;
	}
	public String getRightUrl() {
		return rightUrl;
	}
	public void setRightUrl(String rightUrl) {
		this.rightUrl = rightUrl;
	}
	public String getTagListType() {
		return tagListType;
	}
	public void setTagListType(String tagListType) {
		this.tagListType = tagListType;
	}
	public TagItem getTagInfo() {
		return tagInfo;
	}
	/**
	 * Stores the reference, so later changes to that TagItem are seen through getTagInfo.
	 */
	public void setTagInfo(TagItem tagInfo) {
		this.tagInfo = tagInfo;
	}
	public void setAskList(List<String> askList) {
		this.askList = askList;
	}
	public List<String> getHonorList() {
		return honorList;
	}
	public void setHonorList(List<String> honorList) {
		this.honorList = honorList;
	}
	/**
	 * List getters hand out the stored list itself, so adding to or clearing the result changes
	 * this model and anything else holding the same list.
	 */
	public List<TagItem> getTags() {
		return tags;
	}
	/**
	 * List setters store the reference as given: the caller's later changes show through, and
	 * passing null makes the matching getter return null instead of an empty list.
	 */
	public void setTags(List<TagItem> tags) {
		this.tags = tags;
	}
	public List<TagItem> getAllTagList() {
		return allTagList;
	}
	public void setAllTagList(List<TagItem> allTagList) {
		this.allTagList = allTagList;
	}
	public List<HashMap<String, Object>> getAllattachList() {
		return allattachList;
	}
	public void setAllattachList(List<HashMap<String, Object>> allattachList) {
		this.allattachList = allattachList;
	}
	public List<PersonModle> getNice() {
		return nice;
	}
	public void setNice(List<PersonModle> nice) {
		this.nice = nice;
	}
	public List<PersonModle> getPost() {
		return post;
	}
	public void setPost(List<PersonModle> post) {
		this.post = post;
	}
	public List<PersonModle> getAePost() {
		return aePost;
	}
	public void setAePost(List<PersonModle> aePost) {
		this.aePost = aePost;
	}
	public List<PersonModle> getAchieveList() {
		return achieveList;
	}
	public void setAchieveList(List<PersonModle> achieveList) {
		this.achieveList = achieveList;
	}
	public List<PersonModle> getContributesList() {
		return contributesList;
	}
	public void setContributesList(List<PersonModle> contributesList) {
		this.contributesList = contributesList;
	}
	public List<PersonModle> getManagerList() {
		return managerList;
	}
	/**
	 * Replacing a list leaves the old one untouched, so code still holding it no longer sees this
	 * model's contents.
	 */
	public void setManagerList(List<PersonModle> managerList) {
		this.managerList = managerList;
	}
}
