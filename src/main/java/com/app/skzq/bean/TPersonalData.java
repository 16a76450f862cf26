/*
 * Holds one scorer-list row as plain properties with no logic or checks; the three counts are
 * primitive ints, so a row built without them reads 0, not null.
 */
package com.app.skzq.bean;

/**
 * A player's row of the scorer list.
 */
public class TPersonalData {
	private String name;// 球员名称
	private String teamName;// 球队名称
	/**
	 * Only the address string is held; nothing here loads or checks the picture.
	 */
	private String logoAddress;// 队标地址
	/**
	 * goalNum and penaltyNum are separate values, and nothing here ties one to the other.
	 */
	private int goalNum;// 进球数
	private int penaltyNum;// 点球数
	private int outNum;// 出场数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getLogoAddress() {
		return logoAddress;
	}

	public void setLogoAddress(String logoAddress) {
		this.logoAddress = logoAddress;
	}

	public int getGoalNum() {
		return goalNum;
	}

	public void setGoalNum(int goalNum) {
		this.goalNum = goalNum;
	}

	public int getPenaltyNum() {
		return penaltyNum;
	}

	public void setPenaltyNum(int penaltyNum) {
		this.penaltyNum = penaltyNum;
	}

	public int getOutNum() {
		return outNum;
	}

	public void setOutNum(int outNum) {
		this.outNum = outNum;
	}
}
