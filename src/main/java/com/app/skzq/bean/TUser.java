package com.app.skzq.bean;

import java.util.Date;

/**
 * The user. Kept logged in as WelcomeActivity.USER and saved as JSON in the preferences, so every
 * property has a getter and a setter. navigation and keyword are comma-separated lists; user is
 * the profile that the counts answer (user_getPersonalDataNum) wraps.
 */
public class TUser {
	private String userId;// 用户id
	private String name;// 昵称
	private String tel;// 电话
	private String sex;// 性别
	private Date birthday;// 生日
	private String address;// 地址
	private String summary;// 个性签名
	private String imgAddress;// 头像地址
	private int integral;// 积分
	private String navigation;// 频道
	private String keyword;// 订阅关键字
	private int postNum;// 发帖数
	private int followNum;// 关注数
	private int fansNum;// 粉丝数
	private TUser user;// 用户资料

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getNavigation() {
		return navigation;
	}

	public void setNavigation(String navigation) {
		this.navigation = navigation;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getPostNum() {
		return postNum;
	}

	public void setPostNum(int postNum) {
		this.postNum = postNum;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public TUser getUser() {
		return user;
	}

	public void setUser(TUser user) {
		this.user = user;
	}
}
