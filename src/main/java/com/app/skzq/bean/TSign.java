/*
 * Serializable data holder for one sign-in record, carrying point amounts, a club id, a date and a
 * post id; every field has a plain getter and setter with no checks, so any value, null included,
 * is stored and returned as given.
 */
package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

public class TSign implements Serializable {
	/**
	 * Fixed at 1, so Java serialization treats saved forms of this class as matching; a field
	 * change that breaks compatibility needs a new value.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 主键
	private String signId;// 签到id
	private String findId;// 类型id
	private String summary;// 签到描述
	private String dateSummary;// 日期描述
	/**
	 * Holds any int with no range check; unset, it reads as 0, like the other int fields.
	 */
	private int state;
	private int deductIntegral;// 扣多少积分
	private int singleIntegral;// 单次增加积分
	/**
	 * Kept as text, unlike the int point fields, so nothing here parses or checks its format.
	 */
	private String continuityIntegral;// 连续签到积分
	private String leagueId;// 俱乐部id
	private Date signDate;// 签到日期
	private String postBarId;// 发帖id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSignId() {
		return signId;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public String getFindId() {
		return findId;
	}

	public void setFindId(String findId) {
		this.findId = findId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDateSummary() {
		return dateSummary;
	}

	public void setDateSummary(String dateSummary) {
		this.dateSummary = dateSummary;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDeductIntegral() {
		return deductIntegral;
	}

	public void setDeductIntegral(int deductIntegral) {
		this.deductIntegral = deductIntegral;
	}

	public int getSingleIntegral() {
		return singleIntegral;
	}

	public void setSingleIntegral(int singleIntegral) {
		this.singleIntegral = singleIntegral;
	}

	public String getContinuityIntegral() {
		return continuityIntegral;
	}

	public void setContinuityIntegral(String continuityIntegral) {
		this.continuityIntegral = continuityIntegral;
	}

	public String getLeagueId() {
		return leagueId;
	}

	public void setLeagueId(String leagueId) {
		this.leagueId = leagueId;
	}

	public Date getSignDate() {
		return signDate;
	}

	/**
	 * Stores the caller's Date reference as is, so changing that Date later also changes this
	 * record.
	 */
	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public String getPostBarId() {
		return postBarId;
	}

	public void setPostBarId(String postBarId) {
		this.postBarId = postBarId;
	}

}
