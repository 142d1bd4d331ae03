/*
 * Holds one category entry as four string fields. Each field starts as an empty string, so its
 * getter returns "" rather than null until a setter stores something else. toString lists all four
 * fields.
 */
package com.garviria.modle;

import java.io.Serializable;

public class CategoryModle implements Serializable{
	private String tagid="";
	private String icon="";
	private String tagname="";
	private String uses="";
	public String getUses() {
		return uses;
	}
	public void setUses(String uses) {
		this.uses = uses;
	}
	public String getTagid() {
		return tagid;
	}
	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getTagname() {
		return tagname;
	}
	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
	
	@Override
	public String toString() {
		return "CategoryModle [tagid=" + tagid + ", icon=" + icon
				+ ", tagname=" + tagname + ", uses=" + uses + "]";
	}
}
