/*
 * Holds a report option's text and its checked state as a string. ReportAdapter treats "0" as
 * unchecked and any other value as checked.
 */
package com.app.skzq.bean;

public class ReportInfo {
    String reportText;
    String isChecked;
	public String getIsChecked() {
		return isChecked;
	}
	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}
	public String getReportText() {
		return reportText;
	}
	public void setReportText(String reportText) {
		this.reportText = reportText;
	}
}
