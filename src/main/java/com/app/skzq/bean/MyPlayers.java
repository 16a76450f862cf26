/*
 * Holds one row of a two-sided player list, made of the number, position and name of a home player
 * and of an away player, all as strings, plus a boolean flag. All access goes through plain
 * getters and setters with no validation.
 */
package com.app.skzq.bean;

public class MyPlayers {
	private String homePlayerNum;
	private String awayPlayerNum;
	private String homePlayerPosition;
	private String awayPlayerPosition;
	private String homePlayerName;
	private String awayPlayerName;
	/**
	 * The flag defaults to false. Its accessors are isTitle() and setTitle(), so JavaBean
	 * introspection reports a property named title rather than isTitle.
	 */
	private boolean isTitle;
	public String getHomePlayerNum() {
		return homePlayerNum;
	}
	public void setHomePlayerNum(String homePlayerNum) {
		this.homePlayerNum = homePlayerNum;
	}
	public String getAwayPlayerNum() {
		return awayPlayerNum;
	}
	public void setAwayPlayerNum(String awayPlayerNum) {
		this.awayPlayerNum = awayPlayerNum;
	}
	public String getHomePlayerName() {
		return homePlayerName;
	}
	public void setHomePlayerName(String homePlayerName) {
		this.homePlayerName = homePlayerName;
	}
	public String getAwayPlayerName() {
		return awayPlayerName;
	}
	public void setAwayPlayerName(String awayPlayerName) {
		this.awayPlayerName = awayPlayerName;
	}
	public String getHomePlayerPosition() {
		return homePlayerPosition;
	}
	public void setHomePlayerPosition(String homePlayerPosition) {
		this.homePlayerPosition = homePlayerPosition;
	}
	public String getAwayPlayerPosition() {
		return awayPlayerPosition;
	}
	public void setAwayPlayerPosition(String awayPlayerPosition) {
		this.awayPlayerPosition = awayPlayerPosition;
	}
	public boolean isTitle() {
		return isTitle;
	}
	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}
	
}
