/*
 * Holds string data for two teams: home and away history, home and away future entries, a
 * head-to-head value, the team names, a title and a boolean flag. All of it passes through plain
 * getters and setters.
 */
package com.app.skzq.bean;

public class THistory {
	/**
	 * The fields have no access modifier, so code in the same package can read or write them
	 * directly and skip the accessors.
	 */
	String homehistory;
	String homeFuture;
	String vshistory;
	String awayhistory;
	String awayFuture;
	String homeTeam;
	String awayTeam;
	public String getAwayFuture() {
		return awayFuture;
	}
	public void setAwayFuture(String awayFuture) {
		this.awayFuture = awayFuture;
	}
	public String getAwayhistory() {
		return awayhistory;
	}
	public void setAwayhistory(String awayhistory) {
		this.awayhistory = awayhistory;
	}
	public String getHomeFuture() {
		return homeFuture;
	}
	public void setHomeFuture(String homeFuture) {
		this.homeFuture = homeFuture;
	}
	public String getHomehistory() {
		return homehistory;
	}
	public void setHomehistory(String homehistory) {
		this.homehistory = homehistory;
	}
	public String getVshistory() {
		return vshistory;
	}
	public void setVshistory(String vshistory) {
		this.vshistory = vshistory;
	}
	/**
	 * The flag defaults to false. Because its accessors are isTitle() and setTitle(), bean tools
	 * see a property named title.
	 */
	public boolean isTitle() {
		return isTitle;
	}
	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}
	boolean isTitle;
	String matchTitle;
	public String getMatchTitle() {
		return matchTitle;
	}
	public void setMatchTitle(String matchTitle) {
		this.matchTitle = matchTitle;
	}
	public String getHomeTeam() {
		return homeTeam;
	}
	public void setHomeTeam(String homeTeam) {
		this.homeTeam = homeTeam;
	}
	public String getAwayTeam() {
		return awayTeam;
	}
	public void setAwayTeam(String awayTeam) {
		this.awayTeam = awayTeam;
	}
	
}
