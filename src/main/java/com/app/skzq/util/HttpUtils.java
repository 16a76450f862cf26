/*
 * Builds a new FinalHttp client per call, tagged with APPVERSION and an android type header.
 */
package com.app.skzq.util;

import net.tsz.afinal.FinalHttp;

public class HttpUtils {
	public static FinalHttp http(){
		FinalHttp http = new FinalHttp();
		http.addHeader("version", APPVERSION);
		http.addHeader("type", "android");
		return http;
	}
	/** 修改此处,上传到应用商店的版本号 **/
	public static final String APPVERSION = "2.2.5";
}
