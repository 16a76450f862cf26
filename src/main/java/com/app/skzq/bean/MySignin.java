package com.app.skzq.bean;

/**
 * One day cell of the sign-in calendar; flag 1 to 5 picks the stage label (group stage, round of
 * 16, quarter-final, semi-final, final), empty for none.
 */
public class MySignin {
	private String years;// 年
	private String month;// 月
	private String day;// 日
	/**
	 * "1" to "5" pick group stage, round of 16, quarter-final, semi-final and final. Empty means
	 * no label.
	 */
	private String flag;// 标签

	public String getYears() {
		return years;
	}

	public void setYears(String years) {
		this.years = years;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
