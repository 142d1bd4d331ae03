/*
 * Holds one tag record: an int type code, a name and id, a numeric x/y pair, several display
 * strings and an optional hotlist of CommunityModle entries. Some accessors are aliases:
 * getType/setType use typeint, and getName/setName use tagname alongside getTagname/setTagname.
 * Strings start as "" and numbers as 0, while hotlist starts null.
 */
package com.garviria.modle;

import java.io.Serializable;
import java.util.List;

public class TagItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized version stable when fields change, so
	 * instances written earlier can still be read as long as the changes stay compatible.
	 */
	private static final long serialVersionUID = 2685507991821634905L;
	private long id;
	private int typeint=0;
	private String tagname="";
	/**
	 * x and y are doubles with no range check, so any value, including a negative or NaN, is
	 * stored as given.
	 */
	private double x=0;
	private double y=0;
	private String tagid="";
	private String direction="";		//方向
	private int recordCount=0;
	private String uses="";
	private String image="";
	private String tag_tip="";
	private String typeString ="";
	private String imgid="";
	private String aid="";				//活动ID
	private String tag_type="";
	private String icon="";				//热门话题图标
	/**
	 * hotlist has no initializer and stays null until setHotlist is called, so readers must check
	 * for null; toString then prints "hotlist=null".
	 */
	private List<CommunityModle> hotlist;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<CommunityModle> getHotlist() {
		return hotlist;
	}

	public void setHotlist(List<CommunityModle> hotlist) {
		this.hotlist = hotlist;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getImgid() {
		return imgid;
	}

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public TagItem() {
	}

	/**
	 * Sets only typeint, tagname and tagid; every other field keeps its default.
	 */
	public TagItem(int type, String name, String tagid) {
		super();
		this.typeint = type;
		this.tagname = name;
		this.tagid = tagid;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	/**
	 * getTagType reads the string tag_type, which is a separate field from the int typeint behind
	 * getType, so the two are not kept in step.
	 */
	public String getTagType() {
		return tag_type;
	}
	public void setTagType(String tag_type) {
		this.tag_type = tag_type;
	}

	public String getUses() {
		return uses;
	}

	public void setUses(String uses) {
		this.uses = uses;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTag_tip() {
		return tag_tip;
	}

	public void setTag_tip(String tag_tip) {
		this.tag_tip = tag_tip;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return typeint;
	}

	public void setType(int type) {
		this.typeint = type;
	}

	public String getName() {
		return tagname;
	}

	public void setName(String name) {
		this.tagname = name;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
	
	@Override
	public String toString() {
		return "TagItem [id=" + id + ", typeint=" + typeint + ", tagname=" + tagname + ", x=" + x + ", y=" + y
				+ ", tagid=" + tagid + ", direction=" + direction + ", recordCount=" + recordCount + ", uses=" + uses
				+ ", image=" + image + ", tag_tip=" + tag_tip + ", typeString=" + typeString + ", imgid=" + imgid
				+ ", aid=" + aid + ", tag_type=" + tag_type + ", icon=" + icon + ", hotlist=" + hotlist + "]";
	}
}
