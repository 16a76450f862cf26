/*
 * Serializable data holder for one user's entry in a guessing item, linking a userId and a
 * singleGuessingId string to the chosen answer, a state, a date and a source app name; accessors
 * store and return values with no checks.
 */
package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

public class TUserSingleGuessing implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;// 主键
	private String userSingleGuessingId;// 用户竞猜id
	private String userId;// 用户id
	private String singleGuessingId;// 竞猜id
	private String answer;// 用户选项
	/**
	 * Int with no range check; 0 until set.
	 */
	private int state;
	private Date registerDate;// 註冊日期
	private String appName;// 来自平台

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserSingleGuessingId() {
		return userSingleGuessingId;
	}

	public void setUserSingleGuessingId(String userSingleGuessingId) {
		this.userSingleGuessingId = userSingleGuessingId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSingleGuessingId() {
		return singleGuessingId;
	}

	public void setSingleGuessingId(String singleGuessingId) {
		this.singleGuessingId = singleGuessingId;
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

	public Date getRegisterDate() {
		return registerDate;
	}

	/**
	 * Stores the given Date reference itself, so later changes to that object show through
	 * getRegisterDate.
	 */
	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

}
