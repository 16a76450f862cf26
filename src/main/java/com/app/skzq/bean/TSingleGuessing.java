/*
 * Serializable data holder for one guessing item: title, image and prize addresses, home and away
 * team names and logos, the guessing and match dates, a state and the result answer. Fields are
 * set and read through plain accessors with no validation, so nulls and any ints pass through
 * unchanged.
 */
package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

public class TSingleGuessing implements Serializable {
	/**
	 * Fixed serialization version; stored instances stay readable only while field changes remain
	 * compatible with it.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 主键
	private String singleGuessingId;// 竞猜id
	private String findId;// 类型id
	private String imgAddress;// 图片地址
	private String title;// 标题
	/**
	 * Both dates are kept as separate fields and no order between them is enforced here.
	 */
	private Date guessingDate;// 竞猜时间
	private Date matchDate;// 赛事时间
	private String summary;// 内容
	private String teamName;// 主队名称
	private String toTeamName;// 客队名称
	private String logoAddress;// 主队logo地址
	private String toLogoAddress;// 客队logo地址
	/**
	 * Plain int with no range check; defaults to 0 when never set.
	 */
	private int state;
	/**
	 * Stored as a String, the same type as the user's choice in TUserSingleGuessing.answer.
	 */
	private String answer;// 竞猜结果
	private String prizeAddress;// 奖品地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSingleGuessingId() {
		return singleGuessingId;
	}

	public void setSingleGuessingId(String singleGuessingId) {
		this.singleGuessingId = singleGuessingId;
	}

	public String getFindId() {
		return findId;
	}

	public void setFindId(String findId) {
		this.findId = findId;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getGuessingDate() {
		return guessingDate;
	}

	/**
	 * Keeps the passed Date reference rather than a copy, and the getter hands that same object
	 * back; the same holds for setMatchDate.
	 */
	public void setGuessingDate(Date guessingDate) {
		this.guessingDate = guessingDate;
	}

	public Date getMatchDate() {
		return matchDate;
	}

	public void setMatchDate(Date matchDate) {
		this.matchDate = matchDate;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getToTeamName() {
		return toTeamName;
	}

	public void setToTeamName(String toTeamName) {
		this.toTeamName = toTeamName;
	}

	public String getLogoAddress() {
		return logoAddress;
	}

	public void setLogoAddress(String logoAddress) {
		this.logoAddress = logoAddress;
	}

	public String getToLogoAddress() {
		return toLogoAddress;
	}

	public void setToLogoAddress(String toLogoAddress) {
		this.toLogoAddress = toLogoAddress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getPrizeAddress() {
		return prizeAddress;
	}

	public void setPrizeAddress(String prizeAddress) {
		this.prizeAddress = prizeAddress;
	}

}
