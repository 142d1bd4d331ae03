/*
 * Holds one person-related record as a flat set of values with plain getters and setters. There is
 * no logic between fields, so nothing keeps related values such as level and grouptitle
 * consistent. Strings start as "", the two int fields as 0, isValid as false and both lists as
 * empty ArrayLists, so getters return non-null values unless a setter was handed null. achieveList
 * holds further PersonModle instances, so one object can carry nested records of the same shape,
 * and toString walks that nesting.
 */
package com.garviria.modle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable without a declared serialVersionUID, so the runtime computes one from the class's
 * shape; adding, removing or retyping fields changes it, and older serialized forms then fail to
 * load.
 */
public class PersonModle implements Serializable{
	private String pid="";
	private String uid="";
	private String uname="";
	private String avatar="";
	private String message="";		//靓妹日记
	private String dateline="";		//评论时间
	private String approves="";		//区分是否是点赞列表
	private String isSupport="";	//是否点赞
	private String author="";		//用户昵称
	private String money="";		//金额
	/**
	 * isDeposit and isBinding are ints, unlike the string flags around them; the class does not
	 * restrict them to 0 and 1, so callers decide which values mean what.
	 */
	private int isDeposit=0;		//是否有支付密码
	private int isBinding=0;		//是否绑定手机
	private String title="";		//成就标题
	private String titleImage="";	//成就标题小图标
	private String grade="";		//成就等级
	private String gradeImage="";	//点亮前图标
	private String ruleText="";		//距离下等级还差多少
	private String differText="";	//还差什么条件
	private String level="";		//等级
	private String grouptitle="";	//等级描述
	private String isheart="";		//是否点亮该等级
	private String heartUrl="";		//点亮后的图标
	private String contributes="";	//贡献值
	/**
	 * The boolean is read through isValid() and written through setValid, which follows the
	 * JavaBeans pattern for a boolean property named valid.
	 */
	private boolean isValid=false;	//是否有效
	private String isWithdrawpsd="";//是否支持提现
	private String phone="";
	/**
	 * setHonorList and setAchieveList keep the caller's list object itself rather than a copy, and
	 * the getters return that same object, so edits made through either side are shared.
	 */
	private List<String> honorList=new ArrayList<String>();
	private String honorUrl="";	//个人荣誉列表的头像抓地址
	public void setHonorList(List<String> honorList) {
		this.honorList = honorList;
	}
	public String getHonorUrl() {
		return honorUrl;
	}
	public void setHonorUrl(String honorUrl) {
		this.honorUrl = honorUrl;
	}
	public List<String> getHonorList() {
		return honorList;
	}
	public String getIsWithdrawpsd() {
		return isWithdrawpsd;
	}
	public void setIsWithdrawpsd(String isWithdrawpsd) {
		this.isWithdrawpsd = isWithdrawpsd;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public boolean isValid() {
		return isValid;
	}
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	public String getContributes() {
		return contributes;
	}
	public void setContributes(String contributes) {
		this.contributes = contributes;
	}
	public String getHeartUrl() {
		return heartUrl;
	}
	public void setHeartUrl(String heartUrl) {
		this.heartUrl = heartUrl;
	}
	public String getIsheart() {
		return isheart;
	}
	public void setIsheart(String isheart) {
		this.isheart = isheart;
	}
	public int getIsDeposit() {
		return isDeposit;
	}
	public void setIsDeposit(int isDeposit) {
		this.isDeposit = isDeposit;
	}
	public int getIsBinding() {
		return isBinding;
	}
	public void setIsBinding(int isBinding) {
		this.isBinding = isBinding;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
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
	/**
	 * These accessors sit above the achieveList declaration. Java lets methods use a field
	 * declared later in the class, and that field's initializer still runs whenever an instance is
	 * built.
	 */
	public List<PersonModle> getAchieveList() {
		return achieveList;
	}
	public void setAchieveList(List<PersonModle> achieveList) {
		this.achieveList = achieveList;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitleImage() {
		return titleImage;
	}
	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getGradeImage() {
		return gradeImage;
	}
	public void setGradeImage(String gradeImage) {
		this.gradeImage = gradeImage;
	}
	public String getRuleText() {
		return ruleText;
	}
	public void setRuleText(String ruleText) {
		this.ruleText = ruleText;
	}
	public String getDifferText() {
		return differText;
	}
	public void setDifferText(String differText) {
		this.differText = differText;
	}
	/**
	 * toString includes this list, which calls toString on each nested record; an instance that
	 * appears in its own achieveList, directly or deeper, would recurse until the stack overflows.
	 */
	private List<PersonModle> achieveList=new ArrayList<PersonModle>();
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getApproves() {
		return approves;
	}
	public void setApproves(String approves) {
		this.approves = approves;
	}
	public String getIsSupport() {
		return isSupport;
	}
	public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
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
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Every field except honorList and honorUrl appears here, in declaration order.
	 */
	@Override
	public String toString() {
		return "PersonModle [pid=" + pid + ", uid=" + uid + ", uname=" + uname
				+ ", avatar=" + avatar + ", message=" + message + ", dateline="
				+ dateline + ", approves=" + approves + ", isSupport="
				+ isSupport + ", author=" + author + ", money=" + money
				+ ", isDeposit=" + isDeposit + ", isBinding=" + isBinding
				+ ", title=" + title + ", titleImage=" + titleImage
				+ ", grade=" + grade + ", gradeImage=" + gradeImage
				+ ", ruleText=" + ruleText + ", differText=" + differText
				+ ", level=" + level + ", grouptitle=" + grouptitle
				+ ", isheart=" + isheart + ", heartUrl=" + heartUrl
				+ ", contributes=" + contributes + ", isValid=" + isValid
				+ ", isWithdrawpsd=" + isWithdrawpsd + ", phone=" + phone
				+ ", achieveList=" + achieveList + "]";
	}
	
	
	
}
