package com.app.skzq.util;

import java.util.regex.Pattern;

public class PhoneNumberVerify {
	/** 11 digits: 1, then 3 to 9, then nine more digits **/
	private static final Pattern TEL = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * [手机号验证] Whether the text is a mainland China mobile number, digits only.
	 */
	public static boolean isTel(String number) {
		// matches() must cover the whole text, so spaces, a "+86" prefix or dashes give false. A
		// null number throws.
		return TEL.matcher(number).matches();
	}
}
