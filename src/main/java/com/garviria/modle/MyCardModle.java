/*
 * Carries one card record made of strings, a selection flag, two string lists and a nested list of
 * further MyCardModle records, so one instance can stand for a group of cards. Every field starts
 * non-null: the strings as "", the lists as empty ArrayLists and select as false. Some accessor
 * pairs share one field.
 */
package com.garviria.modle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCardModle  implements Serializable{
	private String coupons="";		//券ID
	private String actid="";		//活动ID
	private String actname="";		//上传活动名称
	private String lotterytime="";
	private String url="";			//图片地址
	private String coupon_name="";	//券名称
	private String useTime="";
	private boolean select;
	/**
	 * The list setters store the given reference as is, and the getters hand back that same live
	 * list, so a caller's edits show up in this object.
	 */
	private List<String> dibsList=new ArrayList<String>();
	private List<String> goldList=new ArrayList<String>();
	/**
	 * toString prints this list, which calls toString on each nested card; an instance placed
	 * inside its own list, at any depth, would recurse until the stack overflows.
	 */
	private List<MyCardModle> myCardList=new ArrayList<MyCardModle>();
	
	public boolean isSelect() {
		return select;
	}
	public List<String> getGoldList() {
		return goldList;
	}
	public void setGoldList(List<String> goldList) {
		this.goldList = goldList;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	public List<MyCardModle> getMyCardList() {
		return myCardList;
	}
	public void setMyCardList(List<MyCardModle> myCardList) {
		this.myCardList = myCardList;
	}
	public String getActname() {
		return actname;
	}
	public void setActname(String actname) {
		this.actname = actname;
	}
	public String getLotterytime() {
		return lotterytime;
	}
	public void setLotterytime(String lotterytime) {
		this.lotterytime = lotterytime;
	}
	public String getCoupon_name() {
		return coupon_name;
	}
	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}
	public String getUseTime() {
		return useTime;
	}
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
	public List<String> getDibsList() {
		return dibsList;
	}
	public void setDibsList(List<String> dibsList) {
		this.dibsList = dibsList;
	}
	public String getCoupons() {
		return coupons;
	}
	public void setCoupons(String coupons) {
		this.coupons = coupons;
	}
	public String getActid() {
		return actid;
	}
	public void setActid(String actid) {
		this.actid = actid;
	}
	/**
	 * getActName/setActName read and write the same actname field as getActname/setActname, so
	 * each pair sees the other's changes; the LotteryTime pair below shares lotterytime the same
	 * way.
	 */
	public String getActName() {
		return actname;
	}
	public void setActName(String actname) {
		this.actname = actname;
	}
	public String getLotteryTime() {
		return lotterytime;
	}
	public void setLotteryTime(String lotterytime) {
		this.lotterytime = lotterytime;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * goldList is left out of this text, while every other field is included.
	 */
	@Override
	public String toString() {
		return "MyCardModle [coupons=" + coupons + ", actid=" + actid
				+ ", actname=" + actname + ", lotterytime=" + lotterytime
				+ ", url=" + url + ", coupon_name=" + coupon_name
				+ ", useTime=" + useTime + ", select=" + select
				+ ", dibsList=" + dibsList + ", myCardList=" + myCardList + "]";
	}
	
	
	
}
