package com.app.skzq.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The password is sent at log-in (and kept by the server) as its MD5 in 32 lower-case hex digits. */
public class MD5UtilsTest {

	@Test
	public void passwordIsLowerCaseHexMd5WithLeadingZeros() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.getMD5Password("123456"));
		assertEquals("006f52e9102a8d3be2fe5614f42ba989", MD5Utils.getMD5Password("168"));
	}
}
