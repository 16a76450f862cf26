/*
 * Holds the strings for one game entry, made of three parallel groups of date, name and score
 * (unsuffixed, _home and _away). It also holds a title, home and away names, a boolean flag and an
 * int length. Fields are declared among the accessors, which has no effect on behavior, and every
 * member is a plain getter or setter.
 */
package com.app.skzq.bean;

public class TGame {
	/**
	 * Nothing in the class links the unsuffixed, _home and _away groups, so each group is set and
	 * read on its own.
	 */
	private String match_date;
	private String match_name;
	private String match_score;
	private String match_name_home;
	private String match_score_home;
	private String match_date_home;
	private String match_name_away;
	private String match_score_away;
	private String match_date_away;
	public String getMatch_date_home() {
		return match_date_home;
	}

	public void setMatch_date_home(String match_date_home) {
		this.match_date_home = match_date_home;
	}

	public String getMatch_name_home() {
		return match_name_home;
	}

	public void setMatch_name_home(String match_name_home) {
		this.match_name_home = match_name_home;
	}

	public String getMatch_score_home() {
		return match_score_home;
	}

	public void setMatch_score_home(String match_score_home) {
		this.match_score_home = match_score_home;
	}

	public String getMatch_date_away() {
		return match_date_away;
	}

	public void setMatch_date_away(String match_date_away) {
		this.match_date_away = match_date_away;
	}

	public String getMatch_name_away() {
		return match_name_away;
	}

	public void setMatch_name_away(String match_name_away) {
		this.match_name_away = match_name_away;
	}

	public String getMatch_score_away() {
		return match_score_away;
	}

	public void setMatch_score_away(String match_score_away) {
		this.match_score_away = match_score_away;
	}


	/**
	 * Returns the int declared at the end of the class, which is 0 until setLength is called.
	 */
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	private String match_title;

	public String getMatch_title() {
		return match_title;
	}

	public void setMatch_title(String match_title) {
		this.match_title = match_title;
	}
	private String match_away;
	private String match_home;
	
	public String getMatch_away() {
		return match_away;
	}

	public void setMatch_away(String match_away) {
		this.match_away = match_away;
	}

	public String getMatch_home() {
		return match_home;
	}

	public void setMatch_home(String match_home) {
		this.match_home = match_home;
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

	private boolean isTitle;

	public String getMatch_date() {
		return match_date;
	}

	public void setMatch_date(String match_date) {
		this.match_date = match_date;
	}

	public String getMatch_name() {
		return match_name;
	}

	public void setMatch_name(String match_name) {
		this.match_name = match_name;
	}

	public String getMatch_score() {
		return match_score;
	}

	public void setMatch_score(String match_score) {
		this.match_score = match_score;
	}

	/**
	 * Declared last but used by getLength and setLength above.
	 */
	private int length;
}
