/*
 * Holds one user's answer to a quiz with its settlement state, prize money and the contact and
 * payout details, all as plain properties. Nothing here checks the values or enforces the order of
 * the state codes, so any int can be set. Instances are Serializable, so they can be written out
 * and read back whole.
 */
package com.app.skzq.bean;

import java.io.Serializable;

/**
 * A user's answer to a TGuessing. state: 0 not settled, 1 won (contact data to fill in), 2 lost,
 * 3 won (data filled in), 4 prize sent.
 */
public class TUserGuessing implements Serializable {
	/**
	 * A fixed version id of the serialized form; changing it makes copies written before the
	 * change fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String userGuessingId;// 用户竞猜id
	private String answer;// 用户答案
	private int state;// 状态
	/**
	 * A double, so amounts may carry binary rounding; format it for display rather than printing
	 * it raw.
	 */
	private double prizeMoney;// 奖金
	private String userName;// 姓名
	private String tel;// 电话
	/**
	 * Stored as given, with no format check.
	 */
	private String aliPly;// 支付宝账号
	private String appName;// 昵称
	private String imgAddress;// 头像地址

	public String getUserGuessingId() {
		return userGuessingId;
	}

	public void setUserGuessingId(String userGuessingId) {
		this.userGuessingId = userGuessingId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public double getPrizeMoney() {
		return prizeMoney;
	}

	public void setPrizeMoney(double prizeMoney) {
		this.prizeMoney = prizeMoney;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAliPly() {
		return aliPly;
	}

	public void setAliPly(String aliPly) {
		this.aliPly = aliPly;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}
}
