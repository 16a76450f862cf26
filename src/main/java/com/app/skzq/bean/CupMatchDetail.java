/*
 * Holds one team's cup record as strings: the matches played, the final points, the rounds and the
 * knockout stage name.
 */
package com.app.skzq.bean;

/**
 * Every value is a String, so numeric fields such as MATCHS have to be parsed before any
 * arithmetic.
 */
public class CupMatchDetail {
	private String MATCHS;//比赛总场次
	private String INTEGRALS;//最后的积分
	private String ROUNDS;//参赛轮次
	private String GROUPNAME;//（淘汰赛）“决赛”，“半决赛”，“八强”，“十六强” 
	public String getMATCHS() {
		return MATCHS;
	}
	public void setMATCHS(String mATCHS) {
		MATCHS = mATCHS;
	}
	public String getINTEGRALS() {
		return INTEGRALS;
	}
	public void setINTEGRALS(String iNTEGRALS) {
		INTEGRALS = iNTEGRALS;
	}
	public String getROUNDS() {
		return ROUNDS;
	}
	public void setROUNDS(String rOUNDS) {
		ROUNDS = rOUNDS;
	}
	public String getGROUPNAME() {
		return GROUPNAME;
	}
	public void setGROUPNAME(String gROUPNAME) {
		GROUPNAME = gROUPNAME;
	}
	
}
