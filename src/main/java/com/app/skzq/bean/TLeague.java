package com.app.skzq.bean;

import java.io.Serializable;

/**
 * A league of the match-data tab. type 0 is a league with a standings table.
 */
public class TLeague implements Serializable {
	private static final long serialVersionUID = 1L;

	private String leagueName;// 联赛名称
	private int type;// 类型 0.联赛

	public String getLeagueName() {
		return leagueName;
	}

	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
