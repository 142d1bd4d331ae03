/*
 * Holds one goods entry, either a listed item or a category, as plain strings that are set one at
 * a time and read back through getters; nothing is computed from the fields. Every field starts as
 * "", so a field that is never set reads as an empty string rather than null.
 */
package com.garviria.modle;

import java.io.Serializable;

/**
 * A goods item of a list (UCenter/myCollectGoods) or a goods category (catid, catname, thumb, isskip,
 * children). getFavourite_num gives the collect_num the list carries (收藏数). type and displayorder
 * are not in these replies and stay "".
 */
public class GoodsListModle implements Serializable {
	/**
	 * A getter returns null only when its setter was handed null; the "" defaults cover only
	 * fields that are never set.
	 */
	private String gid = "";
	private String uid = "";
	private String message = "";
	private String price = "";
	private String isBiding = "";
	/**
	 * Read back through getFavourite_num, so the setter and getter of this field do not share a
	 * name.
	 */
	private String collect_num = "";
	private String postNum = "";
	private String niceNum = "";
	private String dateline = "";
	private String tip = "";
	private String attachment = "";
	private String thumb = "";
	private String catid = "";
	private String catname = "";
	private String isskip = "";
	/**
	 * Kept as the one string it was given; the class does not split it into child categories.
	 */
	private String children = "";
	private String type = "";
	private String displayorder = "";

	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setIsBiding(String isBiding) {
		this.isBiding = isBiding;
	}
	/**
	 * Returns collect_num, the same value setCollect_num stored.
	 */
	public String getFavourite_num() {
		return collect_num;
	}
	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}
	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}
	public void setNiceNum(String niceNum) {
		this.niceNum = niceNum;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getAttachment() {
		return attachment;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getCatid() {
		return catid;
	}
	public void setCatid(String catid) {
		this.catid = catid;
	}
	public String getCatname() {
		return catname;
	}
	public void setCatname(String catname) {
		this.catname = catname;
	}
	public String getIsskip() {
		return isskip;
	}
	public void setIsskip(String isskip) {
		this.isskip = isskip;
	}
	public String getChildren() {
		return children;
	}
	public void setChildren(String children) {
		this.children = children;
	}
	public String getType() {
		return type;
	}
	public String getDisplayorder() {
		return displayorder;
	}
}
