/*
 * Carries three string values for a cup competition: preliminary-stage data, elimination-stage
 * data and team points. Each has a plain getter and setter, with no checks or conversion.
 */
package com.app.skzq.bean;

public class CupMatchInfo {
	private String preliminary;
	private String elimination;
	private String teamIntegrals;
	public String getElimination() {
		return elimination;
	}
	public void setElimination(String elimination) {
		this.elimination = elimination;
	}
	public String getPreliminary() {
		return preliminary;
	}
	public void setPreliminary(String preliminary) {
		this.preliminary = preliminary;
	}
	public String getTeamIntegrals() {
		return teamIntegrals;
	}
	public void setTeamIntegrals(String teamIntegrals) {
		this.teamIntegrals = teamIntegrals;
	}
}
