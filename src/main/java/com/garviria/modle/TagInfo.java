/*
 * Holds one tag's details as strings plus a join_list of PersonModle participants, with plain
 * accessors and no derived values. Every string starts as "" and join_list as an empty ArrayList.
 */
package com.garviria.modle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An instance serializes only while everything in join_list is serializable too; PersonModle
 * implements Serializable, and the runtime computes the version ID because none is declared.
 */
public class TagInfo implements Serializable  {
	private String tagid ="";
	private String tagname = "";
	private String tagmessage = "";
	private String icon_image = "";
	private String background_image = "";
	/**
	 * join_count is kept as a separate string and is never computed from join_list, so the two
	 * match only if callers set both.
	 */
	private String join_count = "";
	private List<PersonModle> join_list = new ArrayList<PersonModle>();
	private String tagfollow  = "";
	private String isAct  = "";
	private String uses  = "";
	private  String threads = "";
	
	public String getThreads() {
		return threads;
	}
	public void setThreads(String threads) {
		this.threads = threads;
	}
	public String getUses() {
		return uses;
	}
	public void setUses(String uses) {
		this.uses = uses;
	}
	public String getIsAct() {
		return isAct;
	}
	public void setIsAct(String isAct) {
		this.isAct = isAct;
	}
	public String getTagfollow() {
		return tagfollow;
	}
	public void setTagfollow(String tagfollow) {
		this.tagfollow = tagfollow;
	}
	public String getTagid() {
		return tagid;
	}
	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
	public String getTagname() {
		return tagname;
	}
	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
	public String getTagmessage() {
		return tagmessage;
	}
	public void setTagmessage(String tagmessage) {
		this.tagmessage = tagmessage;
	}
	public String getIcon_image() {
		return icon_image;
	}
	public void setIcon_image(String icon_image) {
		this.icon_image = icon_image;
	}
	public String getBackground_image() {
		return background_image;
	}
	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}
	public String getJoin_count() {
		return join_count;
	}
	public void setJoin_count(String join_count) {
		this.join_count = join_count;
	}
	public List<PersonModle> getJoin_list() {
		return join_list;
	}
	/**
	 * The given list is stored by reference, and getJoin_list returns that same object, so a
	 * caller's later edits change this tag's list.
	 */
	public void setJoin_list(List<PersonModle> join_list) {
		this.join_list = join_list;
	}
	@Override
	public String toString() {
		return "TagInfo [tagid=" + tagid + ", tagname=" + tagname
				+ ", tagmessage=" + tagmessage + ", icon_image=" + icon_image
				+ ", background_image=" + background_image + ", join_count="
				+ join_count + ", join_list=" + join_list + ", tagfollow="
				+ tagfollow + ", isAct=" + isAct + ", uses=" + uses
				+ ", threads=" + threads + "]";
	}
	
}
